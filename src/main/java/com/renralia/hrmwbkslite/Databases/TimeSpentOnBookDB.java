/*
 * Logs reading sessions per book, each with a date string, elapsed time and last page reached, in
 * a SQLite database at schema version 2. RecordTimeSpent writes a session, getLatestTimeSpent
 * returns the most recently written one for a title, and getAllTimeSpent returns all of them
 * newest first. The key is the date alone, so a second record with the same date replaces the
 * first even if it is for another book.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class TimeSpentOnBookDB extends SQLiteOpenHelper {

    public TimeSpentOnBookDB(@Nullable Context context) {
        // Version 2 is what makes onUpgrade run and add lastPageRead to databases created at
        // version 1.
        super(context, "timeSpentOnBook", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("Create Table TimeSpentOnBook(date TEXT primary key, bookTitle TEXT, elapseTime INTEGER, lastPageRead INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Only databases older than version 2 lack the column; new installs get it from onCreate,
        // and rows written before the upgrade keep lastPageRead as null.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL("ALTER TABLE TimeSpentOnBook ADD COLUMN lastPageRead INTEGER");
        }
    }

    public void RecordTimeSpent(String bookTitle, String date, int elapseTime, int lastPageRead) {
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            ContentValues cv = new ContentValues();
            cv.put("bookTitle", bookTitle);
            cv.put("date", date);
            cv.put("elapseTime", elapseTime);
            cv.put("lastPageRead", lastPageRead);
            // A replaced row is deleted and inserted again, so a session re-recorded under the
            // same date lands after the other rows in the rowid ordering used by the queries
            // below.
            db.insertWithOnConflict("TimeSpentOnBook", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e("track book", "failed to update time");
        }
    }
    public Cursor getLatestTimeSpent(String title){
        SQLiteDatabase db = this.getWritableDatabase();
        // Newest first in the order the sessions were recorded: the TEXT date does not sort by time.
        return db.rawQuery("Select * from TimeSpentOnBook where bookTitle=? ORDER BY rowid DESC LIMIT 1", new String[]{title});
    }
    public Cursor getAllTimeSpent(String title){
        SQLiteDatabase db = this.getWritableDatabase();
        // Same title filter as above without the LIMIT, so every session comes back; the caller
        // closes the Cursor.
        return db.rawQuery("Select * from TimeSpentOnBook where bookTitle=? ORDER BY rowid DESC", new String[]{title});
    }}
