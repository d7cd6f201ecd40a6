/*
 * Keeps a user ID and username in a one-table local SQLite database: addDetailsToTempDB writes a
 * row, and getUserTempDetails returns all rows as an open cursor.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class TempUserRegDB extends SQLiteOpenHelper {
    public TempUserRegDB(@Nullable Context context) {
        super(context, "tempUserRegDB", null, 1);
    }
    @Override
    public void onCreate(@Nullable SQLiteDatabase db) {
        // userId is the primary key, so only one row per ID can be stored.
        String tempDB="Create Table TempUserRegTable(userId TEXT primary key,username TEXT)";
        db.execSQL(tempDB);
    }
    @Override
    public void onUpgrade(@Nullable SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("Drop Table if exists TempUserRegTable");
    }
    public void addDetailsToTempDB(String userId,String usrname){
        SQLiteDatabase sqLiteDatabase=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();
        contentValues.put("userId",userId);
        contentValues.put("username",usrname);
        try {
            // A duplicate userId makes insert return -1 rather than throw, so such a row is
            // dropped silently and the catch does not run.
            sqLiteDatabase.insert("TempUserRegTable",null,contentValues);

        }catch (Exception e){
            Log.e("SQL error",e.getMessage());
        }
    }
    public Cursor getUserTempDetails(){
        SQLiteDatabase myDB=this.getWritableDatabase();
        // The cursor is returned open, so the caller reads and closes it.
        return myDB.rawQuery("Select * from TempUserRegTable",null);
    }
}
