/*
 * Carries one blog post with a video: the post text, the blogger's name, email and profile
 * picture, a date string, video and thumbnail strings, a post ID, an ad flag and a numeric
 * timestamp. There is only the implicit no-argument constructor, so every value arrives through a
 * setter. Until then the strings stay null, the flag false and the timestamp zero.
 */
package com.renralia.hrmwbkslite.models2;

public class BlogVideosModel {
    private String blog_message, blogger_name, blogger_email, blogger_profile_pic, blog_date, video_url, video_thumb, postID;
    private boolean isAD;
    /**
     * Unlike the other fields this one has package-private access, so classes in the same package
     * can read or write it without the accessors.
     */
    long timestamp;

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

    /**
     * The timestamp is a long while blog_date is a free string, and nothing here keeps the two
     * consistent, so ordering by time and showing a date rely on different fields.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isAD() {
        return isAD;
    }

    public void setAD(boolean AD) {
        isAD = AD;
    }
}
