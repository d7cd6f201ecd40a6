/*
 * Keeps devotion books for offline reading, one row per title with its cover and url.
 * addBookToDatabase adds a row, and getOfflineDevotionBooks returns an open Cursor over all rows.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class DevotionSqlDB extends SQLiteOpenHelper {
    public DevotionSqlDB(@Nullable Context context){
        super(context, "DevotionBkStore",null,1);
    }
    @Override
    public void onCreate(SQLiteDatabase BkStore) {
        // bookTitle is the primary key, so each title is stored once.
        BkStore.execSQL("Create Table DevotionBooksTable(bookTitle TEXT primary key,bookCover TEXT, url TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public boolean addBookToDatabase(String bookTitle, String bookCover, String url){
        SQLiteDatabase sqLiteDatabase =  this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("bookTitle", bookTitle);
        cv.put("bookCover", bookCover);
        cv.put("url", url);
        // Plain insert: adding a title that is already stored makes insert return -1, so the
        // method returns false and the old row stays.
        long response = sqLiteDatabase.insert("DevotionBooksTable", null, cv);
        return response != -1;
    }

    public Cursor getOfflineDevotionBooks(){
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        return sqLiteDatabase.rawQuery("Select * from DevotionBooksTable",  null);
    }

}
