/*
 * Saves chat messages keyed by a date string, with the message text, user name and profile
 * picture. Both delete methods first query for matching rows and return false when there are none,
 * so their result tells whether anything was there to remove. getChatHistory returns an open
 * Cursor over all rows, and the caller reads and closes it.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class ChatHistoryDB extends SQLiteOpenHelper {
    public ChatHistoryDB(@Nullable Context context){
        super(context, "ChatHistory.db",null,1);
    }
    @Override
    public void onCreate(SQLiteDatabase chatHistory) {
        // date is the primary key, so two messages with the same date string cannot both be
        // stored.
        chatHistory.execSQL("Create Table ChatHistoryTable(date TEXT primary key," +
                "message TEXT, username TEXT, profilePic TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public void saveChatHistory(String date, String message, String userName, String profilePic){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", date);
        contentValues.put("message", message);
        contentValues.put("username", userName);
        contentValues.put("profilePic", profilePic);
        // Plain insert: for a date that is already stored, the first message stays and the
        // platform's insert returns -1.
        sqLiteDatabase.insert("ChatHistoryTable", null, contentValues);
    }

    public boolean deleteChatHistory(){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("Select * from ChatHistoryTable", null);
        // An empty table returns false without deleting, for example on a second call in a row.
        if(cursor.getCount() > 0) {
            // A null where clause removes every row in the table.
            long response = sqLiteDatabase.delete("ChatHistoryTable", null, null);
            if(response == -1) {
                cursor.close();
                return false;
            } else {
                cursor.close();
                return true;
            }
        } else {
            cursor.close();
            return false;
        }
    }

    public boolean deleteSpecificChat(String date){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("Select * from ChatHistoryTable where date=?",
                new String[]{date});
        // Looks up the date first, so a message that is not there gives false.
        if(cursor.getCount() > 0){
            long response = sqLiteDatabase.delete("ChatHistoryTable", "date=?",
                    new String[]{date});
            if(response == -1) {
                cursor.close();
                return false;
            } else {
                cursor.close();
                return true;
            }
        } else {
            cursor.close();
            return false;
        }
    }

    public Cursor getChatHistory(){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        return sqLiteDatabase.rawQuery("Select * from ChatHistoryTable", null);
    }
}
