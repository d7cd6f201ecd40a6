package com.renralia.hrmwbkslite.interfaces;

/**
 * Callbacks for chat room events; each method reports one event.
 */
public interface ChatRoomActivityCallback {

    /**
     * Reports a long-pressed chat: its document id, image URL, audio URL and message, whether it
     * belongs to the current chats (true) or the previous chats (false), a flag both adapters pass
     * as true, and its adapter position.
     */
    void onChatSelected(String chatDocumentID, String chatDocImage,
                        String chatDocAudio, String chatDocMessage, boolean isCurrentChatSelected,
                        boolean isPreviousChatSelected, int chatDocPosition);

    /**
     * Called when recording starts; recordingStarted says whether it has started (the recorder
     * passes true).
     */
    void onRecordingStarted(boolean recordingStarted);

    /**
     * Carries the chat being replied to: its message, the sender's name, its image URL and its
     * audio URL, in the order given here.
     */
    void onReplyChat(String message, String name, String image, String audioUrl);

    void onFileUploaded(String Url);

    void onRecordingStopped();

    void onRecordingCancelled();

    void onRecordingPaused();

    void onRecordingResumed();

    void onWallpaperApplied(String result);

}
