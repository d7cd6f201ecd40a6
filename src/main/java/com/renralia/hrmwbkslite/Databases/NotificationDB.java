/*
 * Stores received notifications keyed by document id. Each row holds title, body, image url, post
 * id, topic, user email, timestamp and an extra otherID. addMessageToDB upserts a row,
 * updateDatabase rewrites an existing one, deleteNotification removes one, and
 * getNotificationFromDB returns all rows newest first. Write errors are logged and not thrown.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class NotificationDB extends SQLiteOpenHelper {
    public NotificationDB(@Nullable Context context){
        // Version 2: onCreate already includes otherID, and onUpgrade adds that column to files
        // created at version 1.
        super(context, "notifications store",null,2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
         sqLiteDatabase.execSQL("Create Table notificationTable(docID TEXT primary key," +
                 " title TEXT, body TEXT, imageUrl TEXT, postID TEXT, topic TEXT, user_email" +
                 " TEXT, timestamp INTEGER, otherID TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldv, int newv) {
        // Upgrading from version 1 keeps the existing rows and leaves otherID null in them.
        if(oldv < 2){
            sqLiteDatabase.execSQL("ALTER TABLE notificationTable ADD COLUMN otherID TEXT");
        }
    }

    public void addMessageToDB(String documentID, String title,String body, String imageUrl,
                               String postID, String topic, String userEmail, String otherID,
                               long timestamp) {
        try (SQLiteDatabase sqLiteDatabase =  getWritableDatabase()) {

            ContentValues values = new ContentValues();
            values.put("docID", documentID);
            values.put("title", title);
            values.put("body", body);
            values.put("imageUrl", imageUrl);
            values.put("postID", postID);
            values.put("topic", topic);
            values.put("user_email", userEmail);
            values.put("timestamp", timestamp);
            values.put("otherID", otherID);
           // CONFLICT_REPLACE lets a notification delivered again with the same docID replace the
           // stored row, otherID included.
           sqLiteDatabase.insertWithOnConflict("notificationTable", null, values, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception error) {
            Log.e("notification database", "database error");
        }
    }

    public void updateDatabase(String docID, String newTitle,String newBody, String newImageUrl,
                               String postId, String topic, String userEmail, long timestamp) {
        try (SQLiteDatabase sqLiteDatabase = getWritableDatabase()) {

            ContentValues values = new ContentValues();
            values.put("docID", docID);
            values.put("title", newTitle);
            values.put("body", newBody);
            values.put("imageUrl", newImageUrl);
            values.put("postID", postId);
            values.put("topic", topic);
            values.put("user_email", userEmail);
            values.put("timestamp", timestamp);
            // otherID is not among the values, so the update keeps the stored otherID. A docID
            // with no row creates nothing.
            sqLiteDatabase.update("notificationTable", values, "docID=?", new String[]{docID});

        } catch (Exception error) {
            Log.e("notification database", "update database values error");
        }
    }

    public boolean deleteNotification(String docID) {
        try (SQLiteDatabase sqLiteDatabase = getWritableDatabase()) {
            long  check = sqLiteDatabase.delete("notificationTable", "docID=?", new String[]{docID});
            // delete returns the number of rows removed, which is 0 when the docID is absent.
            return check != -1;
        } catch (Exception error){
            Log.e("TAG","failed to delete notification");
            return false;
        }
    }

    public Cursor getNotificationFromDB() {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Sorting timestamp in descending order lists the newest first, for example 300, 200, 100.
        return sqLiteDatabase.rawQuery("Select * from notificationTable ORDER BY timestamp DESC", null);
    }
}
