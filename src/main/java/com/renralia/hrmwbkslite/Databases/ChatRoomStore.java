/*
 * Caches chat room messages keyed by messageID. Each row holds sender details, an optional image
 * or audio url, reply context and a numeric timestamp. StoreChatDocument upserts one message,
 * deleteChatDocument removes one and reports whether a row went away, and getAllChatDocuments
 * returns an open Cursor over every cached message. Write errors are logged under "DBErr" and are
 * not thrown.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class ChatRoomStore extends SQLiteOpenHelper {
    public ChatRoomStore(@Nullable Context context){
        // Version 4. onCreate builds the same ChatDocuments4 table that onUpgrade creates, so
        // fresh installs and upgraded files end with the same schema.
        super(context, "ChatRoomStore",null,4);
    }
    @Override
    public void onCreate(SQLiteDatabase chatRoomStore) {
        chatRoomStore.execSQL("Create Table ChatDocuments4(messageID TEXT primary key, date TEXT," +
                " message TEXT, user_name TEXT, usercode TEXT, chat_image TEXT, audio_url TEXT," +
                " user_email TEXT, replyTo TEXT, messageRepliedTo TEXT, chatImageRepliedTo TEXT," +
                " timestamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVers, int newVers) {
        // Any file older than version 4 gets the new table and drops ChatDocuments together with
        // its rows; no rows are copied across.
        if (oldVers < 4){
            sqLiteDatabase.execSQL("Create Table ChatDocuments4(messageID TEXT primary key," +
                    " date TEXT, message TEXT, user_name TEXT, usercode TEXT, chat_image TEXT," +
                    " audio_url TEXT, user_email TEXT, replyTo TEXT, messageRepliedTo TEXT," +
                    " chatImageRepliedTo TEXT, timestamp INTEGER)");
            sqLiteDatabase.execSQL("Drop Table if exists ChatDocuments");
        }
    }

    public void StoreChatDocument(String messageID, String date, String message, String userName,
                                  String userCode, String chatImage, String audioURL, String userEmail,
                                  String replyingTo, String messageRepliedTo, String chatImageRepliedTo,
                                  long timestamp){
        try {
            SQLiteDatabase sqLiteDatabase = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("messageID", messageID);
            values.put("date", date);
            values.put("message", message);
            values.put("user_name", userName);
            values.put("usercode", userCode);
            values.put("chat_image", chatImage);
            values.put("audio_url", audioURL);
            values.put("user_email", userEmail);
            values.put("replyTo", replyingTo);
            values.put("messageRepliedTo", messageRepliedTo);
            values.put("chatImageRepliedTo", chatImageRepliedTo);
            values.put("timestamp", timestamp);

            // CONFLICT_REPLACE lets a message that is received again overwrite the stored row with
            // the same messageID.
            sqLiteDatabase.insertWithOnConflict("ChatDocuments4", null, values,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception error){
            Log.e("DBErr", error.getMessage());
        }
    }

    public boolean deleteChatDocument(String messageID){
        try (SQLiteDatabase sqLiteDatabase = getWritableDatabase()) {
            long check = sqLiteDatabase.delete("ChatDocuments4", "messageID=?", new String[]{messageID});
            // delete returns the number of rows removed, so the result is true only when the
            // messageID existed.
            return check > 0;
        } catch (Exception error){
            Log.e("DBErr", error.getMessage());
        }
        // Reached only when opening the database or the delete threw.
        return false;
    }

    public Cursor getAllChatDocuments() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        return sqLiteDatabase.rawQuery("Select * from ChatDocuments4", null);
    }
}
