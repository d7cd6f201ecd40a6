/*
 * Bean for one share or view record of a blog post: who acted (name, user_id), which post
 * (post_doc_id), the record's own id (docID) and when, as both a date string and epoch
 * milliseconds. The accessors keep the fields' underscores, so property-name mapping matches
 * user_id and post_doc_id as written.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One person who shared or viewed a blog post.
 */
public class ViewPostInteractionsModel {
    private String docID;
    private String name;
    private String user_id;
    /**
     * The text form of the moment; timestamp holds the numeric form, and nothing here keeps the
     * two in step.
     */
    private String date;
    private String post_doc_id;
    // epoch milliseconds
    private long timestamp;

    public ViewPostInteractionsModel() {
    }

    public String getDocID() {
        return docID;
    }

    public void setDocID(String docID) {
        this.docID = docID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPost_doc_id() {
        return post_doc_id;
    }

    public void setPost_doc_id(String post_doc_id) {
        this.post_doc_id = post_doc_id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
