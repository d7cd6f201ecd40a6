/*
 * Tracks which short videos have been viewed, storing each video ID once in a SQLite table.
 * addVideoToViewsDB marks an ID, and getVideoWatched returns a Cursor with one row when that ID
 * was marked and none otherwise.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class VideoViewedStore extends SQLiteOpenHelper {
    public VideoViewedStore(@Nullable Context context) {
        super(context,"ShortVideoViews",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("Create Table shortVideoTable(videoId TEXT primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        sqLiteDatabase.execSQL("drop Table if exists shortVideoTable");
    }
    public void addVideoToViewsDB(String postID){
        try (SQLiteDatabase db = this.getWritableDatabase()){
            ContentValues c = new ContentValues();
            // The postID argument is stored in the videoId column, so lookups must pass the same
            // ID.
            c.put("videoId", postID);
            // Replace-on-conflict means viewing the same video again leaves a single row for it.
            db.insertWithOnConflict("shortVideoTable", null, c, SQLiteDatabase.CONFLICT_REPLACE);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    public Cursor getVideoWatched(String postID){
        SQLiteDatabase db = this.getWritableDatabase();
        // Callers test the row count or moveToFirst to learn whether the video was watched, then
        // close the Cursor.
        return db.rawQuery("Select * from shortVideoTable where videoId=?", new String[]{postID});
    }
}
