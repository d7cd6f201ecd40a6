/*
 * Plain data holder with a no-argument constructor and a getter and setter for each field. All
 * four fields are strings and stay null until set.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One chat line with the assistant, as kept in ChatHistoryDB; username is "You" or "hbrAi".
 */
public class ChatGeminiMsgModel {
    private String message;
    /**
     * The date is held as text, so sorting by it follows string order, which matches time order
     * only if the format sorts chronologically.
     */
    private String date;
    private String username;
    private String profilePic;

    public ChatGeminiMsgModel() {
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
