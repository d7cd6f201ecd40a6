/*
 * Persists one playback time per audiobook title in a local SQLite database, so saving a title
 * again overwrites its earlier time. saveAudioTime writes through a short-lived writable handle
 * and reports success as a boolean, while getAudioTime returns an open Cursor over the matching
 * row, or an empty one when nothing was saved for that title.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class SavedAudioBookTimeDB extends SQLiteOpenHelper {
    public SavedAudioBookTimeDB(@Nullable Context context) {
        super(context, "SavedAudioBookTimeDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // title is the primary key, which is what lets the replace-on-conflict insert keep a
        // single row per book.
        sqLiteDatabase.execSQL("Create Table AudioBookTable(title TEXT primary key,audioTime INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("drop Table if exists AudioBookTable");
    }
    public boolean saveAudioTime(String title, int count){
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            ContentValues cv = new ContentValues();
            cv.put("title", title);
            cv.put("audioTime", count);
            // CONFLICT_REPLACE removes any row with the same title before inserting, so saving
            // "Book A" with 120 and then 300 leaves one row holding 300; a result of -1 means the
            // insert failed.
            long result =  db.insertWithOnConflict("AudioBookTable", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            return result != -1;
        }catch (Exception e){
            Log.e("DBErr", e.getMessage());
            return false;
        }
    }
    public Cursor getAudioTime(String title){
        SQLiteDatabase db = this.getWritableDatabase();
        // At most one row can match because title is the primary key; the caller owns the Cursor
        // and must close it.
        return db.rawQuery("Select * from AudioBookTable where title=?", new String[]{title});
    }
}
