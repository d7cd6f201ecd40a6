/*
 * Holds one saved blog post: its id, author details, text, image list, video url and thumbnail,
 * date, category and timestamp. All values go through getters and setters without checks.
 */
package com.renralia.hrmwbkslite.model;

import java.util.List;

public class SavedBlogsModel {

    // blog content
    private String postID;
    private String blogger_name;
    private String blog_message;
    // blog pictures
    private List<String> images;
    // blogger's profile picture
    private String blogger_profile_pic;
    // blog date posted
    private String blog_date;

    private String blogger_email;
    // blogpage id
    private String bloggerpageid;


    /**
     * Not taken by the twelve-argument constructor, so it stays null until setBlogger_id is
     * called.
     */
    private String blogger_id;
    // video info: url & thumbnail
    private String video_url;
    private String video_thumb;
    // category of the blogs
    private String year;

    /**
     * Has no access modifier, so same-package code can change it directly. blog_date is kept as
     * separate text and is not derived from it.
     */
    long timestamp;

    /**
     * Leaves images null rather than an empty list, so code that calls getImages on such an
     * instance must handle null.
     */
    public SavedBlogsModel(){
        // default constructor
    }

    /**
     * Takes twelve arguments whose order differs from the field order, with images last after the
     * long timestamp. Ten are Strings, so swapping two of them, say video_url and video_thumb,
     * still compiles and stores each value in the other's field.
     */
    public SavedBlogsModel(String postID, String blogger_name, String blog_message, String blogger_profile_pic,
                           String blog_date, String blogger_email, String bloggerpageid, String video_url, String video_thumb,
                           String year, long timestamp, List<String> images) {
        this.postID = postID;
        this.blogger_name = blogger_name;
        this.blog_message = blog_message;
        this.blogger_profile_pic = blogger_profile_pic;
        this.blog_date = blog_date;
        this.blogger_email = blogger_email;
        this.bloggerpageid = bloggerpageid;
        this.video_url = video_url;
        this.video_thumb = video_thumb;
        this.year = year;
        this.timestamp = timestamp;
        this.images = images;
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public String getBlogger_name() {
        return blogger_name;
    }

    public void setBlogger_name(String blogger_name) {
        this.blogger_name = blogger_name;
    }

    public String getBlog_message() {
        return blog_message;
    }

    public void setBlog_message(String blog_message) {
        this.blog_message = blog_message;
    }

    public String getBlogger_profile_pic() {
        return blogger_profile_pic;
    }

    public void setBlogger_profile_pic(String blogger_profile_pic) {
        this.blogger_profile_pic = blogger_profile_pic;
    }

    public String getBlog_date() {
        return blog_date;
    }

    public void setBlog_date(String blog_date) {
        this.blog_date = blog_date;
    }

    public String getBlogger_email() {
        return blogger_email;
    }

    public void setBlogger_email(String blogger_email) {
        this.blogger_email = blogger_email;
    }

    public String getBloggerpageid() {
        return bloggerpageid;
    }

    public void setBloggerpageid(String bloggerpageid) {
        this.bloggerpageid = bloggerpageid;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_thumb() {
        return video_thumb;
    }

    public void setVideo_thumb(String video_thumb) {
        this.video_thumb = video_thumb;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getBlogger_id() {
        return blogger_id;
    }

    public void setBlogger_id(String blogger_id) {
        this.blogger_id = blogger_id;
    }
}
