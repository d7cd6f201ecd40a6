/*
 * Holds one reaction record: who reacted (name, picture, email, id), which post, when, and under
 * what id. Values are read and written only through plain getters and setters, with no checks and
 * no derived values.
 */
package com.renralia.hrmwbkslite.model;

public class EdifiedModel {
    private String edifiedID;
    private String name;
    private String date_reacted;
    private String post_reactedTo;
    private String display_picture;
    private String user_email;
    private String user_id;

    /**
     * Has no access modifier, so code in this package can read or change it without the accessors.
     * Nothing here keeps it in step with date_reacted, which is held separately as text.
     */
    long timestamp;

    public EdifiedModel() {
    }

    /**
     * Takes user_id before user_email, the reverse of the field order. Both are Strings, so
     * swapping the two arguments still compiles and stores each value in the other's field.
     */
    public EdifiedModel(String edifiedID, String name, String date_reacted, String post_reactedTo, String display_picture,
                        String user_id, String user_email, long timestamp) {
        this.edifiedID = edifiedID;
        this.name = name;
        this.date_reacted = date_reacted;
        this.post_reactedTo = post_reactedTo;
        this.display_picture = display_picture;
        this.timestamp = timestamp;
        this.user_id = user_id;
        this.user_email = user_email;
    }

    public String getEdifiedID() {
        return edifiedID;
    }

    public void setEdifiedID(String edifiedID) {
        this.edifiedID = edifiedID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate_reacted() {
        return date_reacted;
    }

    public void setDate_reacted(String date_reacted) {
        this.date_reacted = date_reacted;
    }

    public String getPost_reactedTo() {
        return post_reactedTo;
    }

    public void setPost_reactedTo(String post_reactedTo) {
        this.post_reactedTo = post_reactedTo;
    }

    public String getDisplay_picture() {
        return display_picture;
    }

    public void setDisplay_picture(String display_picture) {
        this.display_picture = display_picture;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }
}
