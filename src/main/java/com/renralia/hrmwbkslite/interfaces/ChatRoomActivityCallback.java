package com.renralia.hrmwbkslite.interfaces;

/**
 * Callbacks for chat room events; each method reports one event.
 */
public interface ChatRoomActivityCallback {

    /**
     * Passes everything needed to show a selected chat, including whether it is an ad or a URL and
     * an int distance.
     */
    void onChatSelected(String ImageUrl, String imageHolderText,
                        String preLoadingBackground, String chatText, boolean isAd, boolean isUrl, int distance);

    /**
     * Called when recording starts; repeat tells the receiver whether this start repeats an
     * earlier one.
     */
    void onRecordingStarted(boolean repeat);

    /**
     * Carries the image, text and reply target for a reply, in the order given here.
     */
    void onReplyChat(String ImageUrl, String chatText, String replyTo, String messageRepliedTo);

    void onFileUploaded(String Url);

    void onRecordingStopped();

    void onRecordingCancelled();

    void onRecordingPaused();

    void onRecordingResumed();

    void onWallpaperApplied(String result);

}
