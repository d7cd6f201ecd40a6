/*
 * Holds one comment on a blog post: an id, the commenter's name, a date text, the comment text, an
 * email, a profile picture, the blogOnFocus value, the commenter's user id and a long timestamp.
 * The date is kept both as text and as the timestamp number, and nothing here keeps the two in
 * step. With the no-argument constructor every string starts null and timestamp starts at 0.
 */
package com.renralia.hrmwbkslite.model;

public class BlogCommentModel {

    private String post_commentID;
    private String post_comment_name;
    private String post_comment_date;
    private String post_comment_text;
    private String post_comment_email;
    private String commenterProfilePic;
    private String blogOnFocus;
    /**
     * This field is package-private, unlike the other fields, so code in the same package can read
     * it without the getter.
     */
    long timestamp;
    private String user_id;

    public BlogCommentModel() {
    }

    /**
     * user_id is declared after timestamp but comes before it in the arguments. They are the last
     * two parameters, so a call site passes the id string and then the long.
     */
    public BlogCommentModel(String post_commentID, String post_comment_name,
                            String post_comment_date, String post_comment_text,
                            String post_comment_email, String commenterProfilePic,
                            String blogOnFocus, String user_id, long timestamp) {
        this.post_commentID = post_commentID;
        this.post_comment_name = post_comment_name;
        this.post_comment_date = post_comment_date;
        this.post_comment_text = post_comment_text;
        this.post_comment_email = post_comment_email;
        this.commenterProfilePic = commenterProfilePic;
        this.blogOnFocus = blogOnFocus;
        this.timestamp = timestamp;
        this.user_id = user_id;
    }

    public String getPost_commentID() {
        return post_commentID;
    }

    public void setPost_commentID(String post_commentID) {
        this.post_commentID = post_commentID;
    }

    public String getPost_comment_name() {
        return post_comment_name;
    }

    public void setPost_comment_name(String post_comment_name) {
        this.post_comment_name = post_comment_name;
    }

    public String getPost_comment_date() {
        return post_comment_date;
    }

    public void setPost_comment_date(String post_comment_date) {
        this.post_comment_date = post_comment_date;
    }

    public String getPost_comment_text() {
        return post_comment_text;
    }

    public void setPost_comment_text(String post_comment_text) {
        this.post_comment_text = post_comment_text;
    }

    public String getPost_comment_email() {
        return post_comment_email;
    }

    public void setPost_comment_email(String post_comment_email) {
        this.post_comment_email = post_comment_email;
    }

    public String getCommenterProfilePic() {
        return commenterProfilePic;
    }

    public void setCommenterProfilePic(String commenterProfilePic) {
        this.commenterProfilePic = commenterProfilePic;
    }

    public String getBlogOnFocus() {
        return blogOnFocus;
    }

    public void setBlogOnFocus(String blogOnFocus) {
        this.blogOnFocus = blogOnFocus;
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
}
