/*
 * Bean for one notification, whatever its source: title, message text, image address, the
 * recipient's email, a topic, three ids that tie it to other records, and a time in epoch
 * milliseconds. All fields start null or zero and are filled through setters, so one shape serves
 * every source and values a source lacks simply stay unset.
 */
package com.renralia.hrmwbkslite.models2;

/**
 * One notification, from FCM, the notifications collection or NotificationDB.
 */
public class NotificationModel {
    private String title;
    // stored as "body"
    private String message;
    private String imageUrl;
    /**
     * The accessors keep the underscored name, so name-based mapping reads user_email as written.
     */
    private String user_email;
    private String topic;
    /**
     * postID, docID and otherID are independent references; nothing here requires any of them to
     * be set.
     */
    private String postID;
    private String docID;
    private String otherID;
    // epoch milliseconds
    private long timestamp;

    public NotificationModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getOtherID() {
        return otherID;
    }

    public void setOtherID(String otherID) {
        this.otherID = otherID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
