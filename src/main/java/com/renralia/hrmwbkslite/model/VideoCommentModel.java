/*
 * Holds one video comment: the commenter's name, the text, a message title, a date string, a
 * document id and a timestamp. Each field has a getter and a setter and no checks.
 */
package com.renralia.hrmwbkslite.model;

public class VideoCommentModel {
    private String userName;
    private String comment;
    private String message_title;
    private String date_sent;
    private String docID;

    /**
     * Has no access modifier, so same-package code can change it without setTimestamp. date_sent
     * is separate text, and nothing here derives it from the timestamp.
     */
    long timestamp;

    public VideoCommentModel() {
    }

    /**
     * Takes the five Strings in field order before the long timestamp. Swapping two of them, such
     * as comment and message_title, still compiles and fills the wrong fields.
     */
    public VideoCommentModel(String userName, String comment, String message_title, String date_sent, String docID,
                             long timestamp) {
        this.userName = userName;
        this.comment = comment;
        this.message_title = message_title;
        this.date_sent = date_sent;
        this.docID = docID;
        this.timestamp = timestamp;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getMessage_title() {
        return message_title;
    }

    public void setMessage_title(String message_title) {
        this.message_title = message_title;
    }

    public String getDate_sent() {
        return date_sent;
    }

    public void setDate_sent(String date_sent) {
        this.date_sent = date_sent;
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
