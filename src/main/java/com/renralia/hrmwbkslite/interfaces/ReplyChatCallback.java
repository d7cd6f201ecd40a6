/*
 * Passes the message, image and replyTo value of a chat being replied to.
 */
package com.renralia.hrmwbkslite.interfaces;

public interface ReplyChatCallback {

    void onReplyChat(String messageRepliedTo, String chatImageRepliedTo, String replyTo);
}
