/*
 * Declares callbacks for replying to a review: a user name, a review id and a reply on/off flag.
 */
package com.renralia.hrmwbkslite.interfaces;

public interface ReplyReviewCallback {

    void UserToReply(String user_name);

    void ReviewIdRespondedTo(String reviewID);

    void ReplyAction(boolean value);
}
