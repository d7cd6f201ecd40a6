/*
 * Holds one reply to a blog comment: the comment's id, author name, date, text, email and profile
 * picture, plus the reply's own id, the user replied to, a user id and a timestamp. Each field has
 * a getter and a setter and no checks.
 */
package com.renralia.hrmwbkslite.model;

public class ReplyBlogCommentModel {

    private String replyID;
    // the user that was replied
    private String userRepliedTo;
    // comment info
    private String post_commentID;
    private String post_comment_name;
    private String post_comment_date;
    private String post_comment_text;
    private String post_comment_email;
    private String commenterProfilePic;

    /**
     * A separate field from post_comment_email and userRepliedTo. Nothing here links them, so each
     * must be set on its own.
     */
    private String user_id;

    /**
     * Has no access modifier, so same-package code can change it without setTimestamp. It sits
     * beside post_comment_date, which is text and is not derived from it.
     */
    long timestamp;

    /**
     * Leaves all fields null and timestamp 0 until the setters are called.
     */
    public ReplyBlogCommentModel(){
    }

    /**
     * Takes the six comment fields first, then replyID, userRepliedTo, user_id and timestamp,
     * which is not the declaration order. Nine of the ten arguments are Strings, so a swapped pair
     * still compiles; for example, passing userRepliedTo where replyID belongs stores each value
     * in the other's field.
     */
    public ReplyBlogCommentModel(String post_commentID, String post_comment_name, String post_comment_date, String post_comment_text,
                                 String post_comment_email, String commenterProfilePic, String replyID, String userRepliedTo,
                                 String user_id, long timestamp) {
        this.post_commentID = post_commentID;
        this.post_comment_name = post_comment_name;
        this.post_comment_date = post_comment_date;
        this.post_comment_text = post_comment_text;
        this.post_comment_email = post_comment_email;
        this.commenterProfilePic = commenterProfilePic;
        this.replyID = replyID;
        this.userRepliedTo = userRepliedTo;
        this.user_id = user_id;
        this.timestamp = timestamp;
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

    public String getReplyID() {
        return replyID;
    }

    public void setReplyID(String replyID) {
        this.replyID = replyID;
    }

    public String getUserRepliedTo() {
        return userRepliedTo;
    }

    public void setUserRepliedTo(String userRepliedTo) {
        this.userRepliedTo = userRepliedTo;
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
