/*
 * Stores audio book entries (title, url, cover and web version id) in a local SQLite table, one
 * row per title. storeAudioBook and deleteAudioBook are the write paths, and they rethrow any
 * exception as an unchecked RuntimeException. The two read methods return open Cursors over the
 * same table, and the caller reads and closes them.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class AudioBookDB extends SQLiteOpenHelper {
    public AudioBookDB(@Nullable Context context){
        // Opens or creates the file "AudioBookStore" at schema version 1; onCreate runs only when
        // the file does not exist yet.
        super(context, "AudioBookStore",null,1);
    }
    @Override
    public void onCreate(SQLiteDatabase bookstore) {
        // title is the primary key, so each title has at most one row.
        bookstore.execSQL("Create Table AudioBookTable(title TEXT primary key," +
                "url TEXT,cover TEXT, web_version_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public boolean storeAudioBook( String bookTitle,String url, String bookCover,String bkVersionID){
        try {
            SQLiteDatabase sqLiteDatabase =  getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", bookTitle);
            contentValues.put("url", url);
            contentValues.put("cover", bookCover);
            contentValues.put("web_version_id",bkVersionID);

            // CONFLICT_REPLACE makes saving a title that is already stored overwrite its url,
            // cover and version id instead of failing. insertWithOnConflict returns -1 on failure,
            // which gives false.
            long response = sqLiteDatabase.insertWithOnConflict("AudioBookTable", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            return response != -1;
        } catch (Exception error){
            throw new RuntimeException(error);
        }
    }

    public boolean deleteAudioBook(String bookTitle){
        try {
            SQLiteDatabase sqLiteDatabase =  getWritableDatabase();
            // delete returns the number of rows removed, which is 0 when no row has this title.
            long response = sqLiteDatabase.delete("AudioBookTable", "title=?", new String[]{bookTitle});
            return response != -1;

        } catch (Exception error){
            throw new RuntimeException(error);
        }
    }

    public Cursor getAudioBooks(){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        return sqLiteDatabase.rawQuery("Select * from AudioBookTable", null);
    }

    public Cursor getSingleAudioBook(String bookTitle){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // The title goes in as a bound argument, so quotes inside a title need no escaping.
        return sqLiteDatabase.rawQuery("Select * from AudioBookTable where title=?" +
                "", new String[]{bookTitle});
    }

}
