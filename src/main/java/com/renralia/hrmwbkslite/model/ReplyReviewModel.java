/*
 * Holds one reply to a review with its replier, message, ids and timestamp. Only getters exist, so
 * the values are fixed once the eight-argument constructor has run.
 */
package com.renralia.hrmwbkslite.model;

public class ReplyReviewModel {
    // replier's name
    private String name;
    // replier's email
    private String email;
    // reply message
    private String message;
    // reply id
    private String replyID;
    private String reviewID;

    /**
     * Has no access modifier, which makes it the only field here that same-package code can change
     * after construction.
     */
    long timestamp;
    // user being replied
    private String userReplied;
    // replier's profile image
    private String personImage;

    /**
     * Leaves every field null and timestamp 0, and with no setters this class offers no way to
     * fill them later.
     */
    public ReplyReviewModel(){
    }

    public ReplyReviewModel(String name, String email, String message, String replyID, String reviewID,
                            String userReplied, String personImage, long timestamp){
        this.name = name;
        this.email = email;
        this.message = message;
        this.replyID = replyID;
        this.timestamp = timestamp;
        this.userReplied = userReplied;
        this.personImage = personImage;
        this.reviewID = reviewID;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getReplyID() {
        return replyID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUserReplied() {
        return userReplied;
    }

    public String getPersonImage() {
        return personImage;
    }

    public String getReviewID() {
        return reviewID;
    }
}
