/*
 * Holds string constants shared across the app: Firebase paths, preference names, intent keys,
 * push topic names and broadcast action names. Senders and receivers both read them from here, so
 * a value must match on both sides.
 */
package com.renralia.hrmwbkslite.UtilityClass;

public class StaticStringVariables {
    public static final String BOOK_NAME = "bookName";
    /**
     * This one and the next are Firebase database paths.
     */
    public static final String LIVE_CHATS_PATH = "Live Tv Chats";
    public static final String CHATS_PATH = "CHAT3";
    /**
     * This one and the next few are key and preference-name strings. Changing one makes data saved
     * under the old name unreachable.
     */
    public static final String SHORTS_CONTEXT = "shorts_context";
    public static final String PWD_PREF = "account with pwd";
    public static final String AUDIO_MUTE_PREF = "audio mute pref";
    public static final String BROWSE_SHORT_VIDEOS_PREF = "browse short videos pref";
    public static final String AUDIOBOOK_LISTENING_PREF = "audiobook listening pref";
    public static final String READING_ACTIVITY_PREF ="reading activity pref";
    //topic names for push notifications
    public static final String REVIEWS_TOPIC="reviews_topic_v1";
    public static final String CHAT_ROOM_TOPIC="chat_room_topic_v1";
    public static final String DEVELOPERS_TOPIC="developers_topic_v1";
    public static final String DIVINE_BLOGS_TOPIC="divine_blogs_topic_v1";
    //comment activity keywords
    public static final String REPLY_SHORTS="reply to shorts comment";
    public static final String REPLY_BLOGS="reply to blog comments";
    //audio book player broadcast actions
    public static final String ACTION_UPDATE_SEEKBAR = "com.renralia.hrmwbkslite.UPDATE_SEEKBAR";
    public static final String ACTION_UPDATE_AUDIO_PLAYER_UI="com.renralia.hrmwbkslite.UPDATE_AUDIO_PLAYER_UI";
    public static final String ACTION_UPDATE_QUEUE_LIST="com.renralia.hrmwbkslite.UPDATE_QUEUE_LIST";
    public static final String ACTION_UPDATE_QUEUED_ITEM_POSITION="com.renralia.hrmwbkslite.UPDATE_QUEUED_ITEM_POSITION";
    public static final String ACTION_UPDATE_BOOK_DATA_UI="com.renralia.hrmwbkslite.UPDATE_BOOK_DATA_UI";
    public static final String ACTION_AUDIO_DURATION = "com.renralia.hrmwbkslite.AUDIO_DURATION";
    //shorts video TILE_VIEW
    public static final String ACTION_FETCH_MORE_VIDEOS_IN_TILEVIEW="com.renralia.hrmwbkslite.FETCH_MORE_VIDEOS_TILE_VIEW";
    //connection status
    public static final String ACTION_CONNECTION_STATUS = "com.renralia.hrmwbkslite.CONNECTION_STATUS";
    //chat room broadcast actions
    public static final String ACTION_CHAT_DELETED = "com.renralia.hrmwbkslite.ACTION_CHAT_DELETED";
    public static final String ACTION_CHAT_SELECTION = "com.renralia.hrmwbkslite.ACTION_CHAT_SELECTION";
}
