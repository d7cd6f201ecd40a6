/*
 * Holds one blog post: author details, the message, a date text, the year, an optional video url
 * and thumbnail, the edifiedby list, the images list, an ad flag and a long timestamp.
 * useOptimisticView is not set by any constructor and stays false until setUseOptimisticView is
 * called. Both lists are stored and returned as the same instances that were passed in, so changes
 * made through a getter's result show up in this object.
 */
package com.renralia.hrmwbkslite.model;

import java.util.List;

public class BlogPostModel {

    private String postID;
    private String blogger_name;
    private String blog_message;
    private String blogger_profile_pic;
    private String blog_date;
    private String blogger_email;
    private String bloggerpageid;
    private String year;
    private String video_url;
    private String video_thumb;
    /**
     * Null after the no-argument constructor until setEdifiedby is called. The same holds for
     * images.
     */
    private List<String> edifiedby;
    private List<String> images;
    /**
     * Not a constructor argument, so it defaults to false.
     */
    private boolean useOptimisticView;

    /**
     * A package-private long that stays 0 unless it is set.
     */
    long timestamp;

    private String blogger_id;
    /**
     * Its accessors are named isAD and setAD, following the field name.
     */
    private boolean isAD;

    public BlogPostModel() {
    }

    /**
     * Parameter order differs from declaration order: blogger_id comes right after video_thumb,
     * then the two lists, with isAD and timestamp last. The two string lists sit side by side,
     * edifiedby first, so swapping them still compiles.
     */
    public BlogPostModel(String postID, String blogger_name,
                         String blog_message, String blogger_profile_pic,
                         String blog_date, String blogger_email,
                         String bloggerpageid, String year, String video_url,
                         String video_thumb, String blogger_id,
                         List<String> edifiedby, List<String> images, boolean isAD,
                         long timestamp) {
        this.postID = postID;
        this.blogger_name = blogger_name;
        this.blog_message = blog_message;
        this.blogger_profile_pic = blogger_profile_pic;
        this.blog_date = blog_date;
        this.blogger_email = blogger_email;
        this.bloggerpageid = bloggerpageid;
        this.year = year;
        this.video_url = video_url;
        this.video_thumb = video_thumb;
        this.edifiedby = edifiedby;
        this.images = images;
        this.timestamp = timestamp;
        this.blogger_id = blogger_id;
        this.isAD = isAD;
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

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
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

    public List<String> getEdifiedby() {
        return edifiedby;
    }

    public void setEdifiedby(List<String> edifiedby) {
        this.edifiedby = edifiedby;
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

    public boolean isAD() {
        return isAD;
    }

    public void setAD(boolean AD) {
        isAD = AD;
    }

    public boolean isUseOptimisticView() {
        return useOptimisticView;
    }

    public void setUseOptimisticView(boolean useOptimisticView) {
        this.useOptimisticView = useOptimisticView;
    }
}
