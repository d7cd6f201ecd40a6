/*
 * Keeps saved short videos in a local SQLite table, one row per shortsID. The add and delete
 * methods open a database and close it when they finish, and turn any exception into a
 * RuntimeException. The fetch methods return an open Cursor that the caller reads and closes.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class ShortsSavedDB extends SQLiteOpenHelper {
    public ShortsSavedDB(@Nullable Context context) {
        // Version 1 of the database file; onUpgrade runs only when this number is raised.
        super(context, "shortsDB", null, 1);
    }

    @Override
    public void onCreate(@Nullable SQLiteDatabase db) {
        // shortsID is the primary key, so a second insert with the same ID is rejected.
        String shortsBooks = "Create Table shortVideosTable(shortsID TEXT primary key,shortsDate TEXT,shortsVidUrl TEXT,shortsThumbnail TEXT,shortsDesc TETXT,shortsName TEXT,shortsProfile TEXT,shortsEmail TEXT,year TEXT)";
        db.execSQL(shortsBooks);
    }

    @Override
    public void onUpgrade(@Nullable SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table and recreates it, so a version bump clears the saved shorts.
        db.execSQL("Drop Table if exists shortVideosTable");
        onCreate(db);
    }

    //add shorts to DB
    public boolean addShortsToDB(String shortsID,String shortsTimeStamp,String shortsDownloadURL,String downThumbNailURL,String descr,String accName,String accprofile,String email,String date){
        // The try-with-resources closes the database the helper opened, so the next call opens it
        // again.
        try (SQLiteDatabase myDB = this.getWritableDatabase()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("shortsID",shortsID);
            contentValues.put("shortsDate", shortsTimeStamp);
            contentValues.put("shortsVidUrl", shortsDownloadURL);
            contentValues.put("shortsThumbnail", downThumbNailURL);
            contentValues.put("shortsDesc", descr);
            contentValues.put("shortsName", accName);
            contentValues.put("shortsProfile", accprofile);
            contentValues.put("shortsEmail", email);
            contentValues.put("year", date);
            // insert returns -1 instead of throwing when the row is rejected, for example for a
            // duplicate shortsID, so the method returns false in that case.
            long createdTable = myDB.insert("shortVideosTable", null, contentValues);
            return createdTable != -1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    //delete specific shorts video
    public boolean deleteSpecificShort(String shortsID) {
        try (SQLiteDatabase myDB = this.getWritableDatabase();
             Cursor deleteQuery = myDB.rawQuery("Select * from shortVideosTable where shortsID=?", new String[]{shortsID})) {
            // The lookup runs first, so an ID that is not stored returns false without a delete.
            if (deleteQuery.getCount() > 0) {
                long D = myDB.delete("shortVideosTable", "shortsID=?", new String[]{shortsID});
                return D != -1;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    //fetch all shorts videos
    public Cursor getAllShortsVideosASC(){
        // The cursor is returned still open, so the caller must close it.
        SQLiteDatabase myDB=this.getWritableDatabase();
        return myDB.rawQuery("Select * from shortVideosTable",null);
    }
    //fetch specific shorts video
    public Cursor getSpecificShortVid(String shortsID) {
        SQLiteDatabase myDB = this.getWritableDatabase();
        return myDB.rawQuery("Select * from shortVideosTable where shortsID=?", new String[]{shortsID});
    }
    //fetch all shorts videos ordered by ID, descending
    public Cursor getALLShortSVideosDesc(){
        SQLiteDatabase myDB=this.getWritableDatabase();
        // shortsID is TEXT, so the order is by text, not number: "9" comes before "10" because '9'
        // sorts above '1'.
        return myDB.rawQuery("Select * from shortVideosTable ORDER BY shortsID DESC",null);
    }
}
