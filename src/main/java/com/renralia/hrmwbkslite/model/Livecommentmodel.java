/*
 * Data holder for one live comment, with a no-argument constructor and a getter and setter for
 * each field. Every field is null, or 0 for timestamp, until set.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One document of the "liveComments" collection.
 */
public class Livecommentmodel {
    /**
     * Not derived from the other fields; it stays null until setDocID runs.
     */
    private String docID;
    private String userName;
    private String userID;
    private String message;
    private String userPic;
    // GIF url of a sent emoji
    private String emoji;
    // epoch milliseconds
    private long timestamp;
    // yyyy-MM-dd
    private String date;

    public Livecommentmodel() {
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    /**
     * Use this rather than date for ordering comments, because date holds only the day.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Because the text is yyyy-MM-dd, string order matches day order, and equal strings group
     * comments from the same day.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
