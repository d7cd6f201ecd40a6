/*
 * Holds one viewed-message entry as four strings: an ID, a name, a visit date and a video
 * thumbnail. They are set either all at once through the four-argument constructor, or one by one
 * through the setters after the empty constructor, and nothing is validated, so any field may stay
 * null.
 */
package com.renralia.hrmwbkslite.model;

public class ViewedMessagesListModel {
    private String message_name, date_visited, video_thumbnail, messageID;

    /**
     * Leaves every field null until the setters fill it.
     */
    public ViewedMessagesListModel() {
    }

    /**
     * The ID comes first here, unlike in the field declaration, so positional callers must pass
     * messageID before message_name.
     */
    public ViewedMessagesListModel(String messageID, String message_name, String date_visited, String video_thumbnail) {
        this.message_name = message_name;
        this.date_visited = date_visited;
        this.video_thumbnail = video_thumbnail;
        this.messageID = messageID;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessage_name() {
        return message_name;
    }

    public void setMessage_name(String message_name) {
        this.message_name = message_name;
    }

    public String getDate_visited() {
        return date_visited;
    }

    public void setDate_visited(String date_visited) {
        this.date_visited = date_visited;
    }

    public String getVideo_thumbnail() {
        return video_thumbnail;
    }

    public void setVideo_thumbnail(String video_thumbnail) {
        this.video_thumbnail = video_thumbnail;
    }
}
