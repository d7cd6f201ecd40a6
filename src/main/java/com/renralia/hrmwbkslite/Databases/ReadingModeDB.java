/*
 * Stores reading modes as a set of strings, where a mode counts as on when its row exists.
 * saveReadingMode adds a mode, and removeMode deletes it when it is present. getReadingMode
 * returns a Cursor with one row when the mode is stored and none otherwise.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class ReadingModeDB extends SQLiteOpenHelper {
    public ReadingModeDB(@Nullable Context context){
        super(context, "ReadingModeStore",null,1);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The only column is the primary key, so each mode string is stored once.
        sqLiteDatabase.execSQL("Create Table ReadingModeTable(mode TEXT primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // On a version change the table is dropped and the stored modes are discarded.
        sqLiteDatabase.execSQL("drop Table if exists ReadingModeTable");
    }

    public void saveReadingMode(String mode){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("mode", mode);
        // Saving a mode that is already stored hits the primary key: insert returns -1 and the row
        // stays unchanged.
        sqLiteDatabase.insert("ReadingModeTable",null, contentValues);
    }

    public void removeMode(String mode){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("Select * from ReadingModeTable where mode=?",
                new String[]{mode});
        // Deletes only when the mode is found; both branches close the lookup cursor.
        if(cursor.getCount() > 0){
            sqLiteDatabase.delete("ReadingModeTable", "mode=?", new String[]{mode});
            cursor.close();
        } else {
            cursor.close();
        }
    }

    public  Cursor getReadingMode(String mode){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // The Cursor's row count is 1 for a stored mode and 0 otherwise.
        return sqLiteDatabase.rawQuery("Select * from ReadingModeTable where mode=?",
                new String[]{mode});
    }
}
