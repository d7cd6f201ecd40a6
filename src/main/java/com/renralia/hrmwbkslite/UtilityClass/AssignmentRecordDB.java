/*
 * Stores yearly assignment records in a local SQLite table, AssignmentRecords, with one row per
 * year text, and offers insert, replace, update, delete and query helpers. Most write methods open
 * the writable database in try-with-resources, so it is closed when the call ends. They report the
 * outcome as a boolean and log, then return false, on an exception. The two query methods return
 * open cursors that the caller reads and closes.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class AssignmentRecordDB extends SQLiteOpenHelper {
    public AssignmentRecordDB(@Nullable Context context) {
        // Database file name and schema version 1. onCreate runs only when this file does not
        // exist yet.
        super(context, "Hrmw Record Database2", null,1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // year is the primary key, so the table holds at most one row per year. Every column,
        // counts included, is TEXT.
        db.execSQL("Create Table " +
                "AssignmentRecords(year TEXT primary key," +
                "UserName TEXT," + "country TEXT," + "city TEXT," +
                "messages " + "TEXT," + "souls TEXT," +
                "prayerTime " + "TEXT," + "book TEXT," + "bible TEXT," +
                "fastingCount " + "TEXT," +  "otherDetails TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * With CONFLICT_REPLACE, a row that has the same year is removed and replaced by the given
     * values, so restored records overwrite local ones instead of failing. The result is true
     * unless the insert returns -1.
     */
    public boolean AddBackupRecords(ContentValues values) {
        try(SQLiteDatabase db  = getWritableDatabase()) {
            return db.insertWithOnConflict("AssignmentRecords", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            Log.e("Assignment Record", "unable to add retrieved records to local database");
        }
        return false;
    }
    /**
     * Saves one year's record; a year that already has a row fails on the duplicate key and gives
     * false.
     */
    public boolean addRecord (String userName, String country, String city,String messages, String souls,
                              String prayerTime, String book, String bible, String year,
                              String fastingCount, String otherDetails){

        try(SQLiteDatabase db = getWritableDatabase()) {
            ContentValues contentValues = new ContentValues();
            // SQLite matches column names without regard to case, so the key "userName" fills the
            // UserName column.
            contentValues.put("userName", userName);
            contentValues.put("country", country);
            contentValues.put("city", city);
            contentValues.put("messages", messages);
            contentValues.put("souls", souls);
            contentValues.put("prayerTime", prayerTime);
            contentValues.put("book", book);
            contentValues.put("bible", bible);
            contentValues.put("year", year);
            contentValues.put("fastingCount", fastingCount);
            contentValues.put("otherDetails", otherDetails);
            // insert returns -1 when the row is rejected, for example when that year already
            // exists.
            return db.insert("AssignmentRecords", null, contentValues) != -1;
        } catch (Exception e){
            Log.e("Assignment Record", "unable to add record to local database");
        }
        return false;
    }
    public boolean updateRecord(String userName, String country, String city,String messages, String souls,
                                String prayerTime, String book, String bible, String year,
                                String fastingCount, String otherDetails) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("userName", userName);
            contentValues.put("country", country);
            contentValues.put("city", city);
            contentValues.put("messages", messages);
            contentValues.put("souls", souls);
            contentValues.put("prayerTime", prayerTime);
            contentValues.put("book", book);
            contentValues.put("bible", bible);
            contentValues.put("year", year);
            contentValues.put("fastingCount", fastingCount);
            contentValues.put("otherDetails", otherDetails);

            // The existence check means a year with no row gives false without attempting an
            // update.
            Cursor cursor = db.rawQuery("Select * from AssignmentRecords where year=?", new String[]{year});
            if (cursor.getCount() > 0) {
                // Overwrites every column of the matching row with the given values, including
                // year itself.
                return db.update("AssignmentRecords", contentValues, "year=?", new String[]{year}) != -1;
            }
        } catch (Exception e){
            Log.e("Assignment Record", "failed to update record in local database");
        }
        return false;
    }

    public boolean deleteRecord (String year) {
        try(SQLiteDatabase db = getWritableDatabase()) {
            // A year with no row skips the delete and returns false.
            Cursor cursor = db.rawQuery("Select * from AssignmentRecords where year=?", new String[]{year});
            if (cursor.getCount() > 0) {
                return db.delete("AssignmentRecords", "year=?", new String[]{year}) != -1;
            }
        } catch (Exception e) {
            Log.e("Assignment Record", "failed to delete record from local database");
        }
        return false;
    }

    public boolean deleteAllRecord(String year) {
        SQLiteDatabase db = getWritableDatabase();
        // Counts all rows first, so an empty table returns false without running the delete.
        Cursor cursor = db.rawQuery("Select * from AssignmentRecords", null);
        if (cursor.getCount() > 0) {
            try {
                // A null where clause deletes every row in the table.
                return db.delete("AssignmentRecords", null, null) != -1;
            } catch (Exception e) {
                Log.e("TAG", "error encountered while deleting record " + e.getMessage());
                cursor.close();
            }
        } else {
            cursor.close();
        }
        return false;
    }

    public Cursor getAllRecord(){
        SQLiteDatabase db =getWritableDatabase();
        // Returns every row in table order.
        return db.rawQuery("Select * from AssignmentRecords", null);
    }

    public Cursor getLatestRecord() {
        SQLiteDatabase db =getWritableDatabase();
        // year is TEXT, so DESC sorts by string comparison: with rows for "2022" and "2023" the
        // cursor holds only the "2023" row. An empty table gives an empty cursor.
        return db.rawQuery("Select * from AssignmentRecords ORDER BY year DESC LIMIT 1", null);

    }
}
