/*
 * Carries one chat message with its sender details, optional image and audio parts, send time and
 * reply context. All values go through plain getters and setters with no checks.
 */
package com.renralia.hrmwbkslite.model;

public class PrevChatsModel {

    /**
     * Every field has no access modifier, so code in this package can read or change them directly
     * and skip the setters.
     */
    String message;
    String user_name;
    String messageID;
    String usercode;
    String chat_image;
    String audio_url;
    String date_sent;
    String profile;
    String user_email;
    /**
     * Kept beside date_sent, but nothing here derives one from the other. A caller that changes
     * one must update the other itself.
     */
    long timestamp;
    // Reply to model
    String replyTo; // user to reply to
    String messageRepliedTo; //message being replied to
    String chatImageRepliedTo; //chat image being replied to
    // audio duration
    String audio_duration;

    /**
     * Leaves every String null and timestamp at 0, so an instance built this way must be filled
     * through the setters before its fields are used.
     */
    public PrevChatsModel(){ }

    /**
     * Takes fourteen arguments in a fixed order: nine Strings from message to user_email, then the
     * long timestamp, then the four reply and audio Strings. Since nearly all are Strings, a
     * misordered call still compiles and fills the wrong fields; for example, passing user_email
     * before profile stores the email as the profile.
     */
    public PrevChatsModel(String message, String user_name, String messageID, String usercode, String chat_image,
                          String audio_url, String date_sent, String profile, String user_email,long timestamp,
                          String replyTo,String messageRepliedTo, String chatImageRepliedTo, String audio_duration) {
        this.message = message;
        this.user_name = user_name;
        this.messageID = messageID;
        this.usercode = usercode;
        this.chat_image = chat_image;
        this.audio_url = audio_url;
        this.date_sent = date_sent;
        this.profile = profile;
        this.user_email = user_email;
        this.timestamp = timestamp;
        this.replyTo = replyTo;
        this.messageRepliedTo = messageRepliedTo;
        this.chatImageRepliedTo = chatImageRepliedTo;
        this.audio_duration = audio_duration;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getChat_image() {
        return chat_image;
    }

    public void setChat_image(String chat_image) {
        this.chat_image = chat_image;
    }

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public String getDate_sent() {
        return date_sent;
    }

    public void setDate_sent(String date_sent) {
        this.date_sent = date_sent;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public String getMessageRepliedTo() {
        return messageRepliedTo;
    }

    public void setMessageRepliedTo(String messageRepliedTo) {
        this.messageRepliedTo = messageRepliedTo;
    }

    public String getChatImageRepliedTo() {
        return chatImageRepliedTo;
    }

    public void setChatImageRepliedTo(String chatImageRepliedTo) {
        this.chatImageRepliedTo = chatImageRepliedTo;
    }

    public String getAudio_duration() {
        return audio_duration;
    }

    public void setAudio_duration(String audio_duration) {
        this.audio_duration = audio_duration;
    }
}
