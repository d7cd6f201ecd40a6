/*
 * Holds the current contest entry: contest id, contestant name and country. The table has at most
 * one row, and getContestIdFromLocalDB returns it through an open Cursor.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class ContestIDstore extends SQLiteOpenHelper {
    public ContestIDstore(@Nullable Context context){
        super(context, "contestantInfo", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The shown save path writes only "1" to id; contestId carries the actual contest value.
        sqLiteDatabase.execSQL("CREATE TABLE contestIdTable (id TEXT primary key, contestId TEXT, contestantName TEXT, country TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public void saveContestIdToLocalDB(String contestID, String contestName, String contestCountry) {
        // try-with-resources closes the database after the write, and errors are logged rather
        // than thrown.
        try(SQLiteDatabase sqLiteDatabase = getWritableDatabase()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", "1");
            contentValues.put("contestId", contestID);
            contentValues.put("contestantName", contestName);
            contentValues.put("country", contestCountry);

            // Always stored under id "1", so a new entry replaces the previous one
            sqLiteDatabase.insertWithOnConflict("contestIdTable", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception error){
            Log.e("DBErr", error.getMessage());
        }
    }

    public Cursor getContestIdFromLocalDB(){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // Returns zero rows until the first save and one row after it.
        return sqLiteDatabase.rawQuery("Select * from contestIdTable", null);
    }
}
