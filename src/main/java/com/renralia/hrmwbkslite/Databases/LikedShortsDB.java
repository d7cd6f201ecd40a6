/*
 * Records liked short videos as a set of video ids. addLikedVideoToDB adds an id, and
 * removeLikedVideoId deletes it when it is present. getLikedVideo returns a Cursor whose row count
 * is 1 for a liked video and 0 otherwise.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class LikedShortsDB extends SQLiteOpenHelper {
    public LikedShortsDB(@Nullable Context context){
        super(context, "LikedShortsDB",null,1);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A single primary key column, so each video id appears at most once.
        sqLiteDatabase.execSQL("Create Table LikedShortsTable(videoId TEXT primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // On a version change the table is dropped and the stored liked ids are discarded.
        sqLiteDatabase.execSQL("drop Table if exists LikedShortsTable");
    }

    public void addLikedVideoToDB(String videoId){
        try ( SQLiteDatabase sqLiteDatabase = getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("videoId", videoId);
            // Adding a video id that is already stored hits the primary key: insert returns -1 and
            // the existing row stays unchanged.
            sqLiteDatabase.insert("LikedShortsTable", null, values);
        } catch (Exception error){
            Log.e("DBErr", error.getMessage());
        }
    }

    public void removeLikedVideoId(String videoId){
        try ( SQLiteDatabase sqLiteDatabase = getWritableDatabase()) {
            Cursor cursor = sqLiteDatabase.rawQuery("Select * from LikedShortsTable where videoId=?",
                    new String[]{videoId});
            // Deletes only when the lookup finds the id.
            if (cursor.getCount() > 0) {
                sqLiteDatabase.delete("LikedShortsTable", "videoId=?", new String[]{videoId});
                cursor.close();
            }
        } catch (Exception error){
            Log.e("DBErr", error.getMessage());
        }
    }

    public Cursor getLikedVideo(String videoID) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Note the parameter is videoID while the column is videoId; SQLite column names are
        // matched without regard to case anyway.
        return sqLiteDatabase.rawQuery("Select * from LikedShortsTable where videoId=?", new String[]{videoID});
    }
}
