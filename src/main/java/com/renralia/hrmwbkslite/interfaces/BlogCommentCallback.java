/*
 * Declares callbacks for replying to a blog comment: a user name, a comment id and a reply on/off
 * flag.
 */
package com.renralia.hrmwbkslite.interfaces;

public interface BlogCommentCallback {

    void UserToReply(String user_name);

    void CommentIdRespondedTo(String commentID);

    void ReplyAction(boolean value);
}
