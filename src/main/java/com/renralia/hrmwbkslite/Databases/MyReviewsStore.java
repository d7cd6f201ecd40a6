/*
 * Remembers ids of reviews as a set. storeReviewId adds an id, and getMyReview returns a Cursor
 * with one row when that id is stored and none otherwise.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class MyReviewsStore extends SQLiteOpenHelper {
    public MyReviewsStore( @Nullable Context context){
        super(context, "MyReviewStore", null, 1);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The only column is the primary key, so each review id is stored once.
        sqLiteDatabase.execSQL("create Table MyReviewsTable(reviewID TEXT primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public boolean storeReviewId(String revid){
        // try-with-resources closes the database after the write, and errors are logged under
        // "DBErr".
        try (SQLiteDatabase sqLiteDatabase = getWritableDatabase()){
            ContentValues cv = new ContentValues();
            cv.put("reviewID", revid);
            // With CONFLICT_REPLACE, storing the same id twice still leaves exactly one row.
            sqLiteDatabase.insertWithOnConflict("MyReviewsTable", null,
                    cv, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception error){
            Log.e("DBErr", error.getMessage());
        }
        return false;
    }

    public Cursor getMyReview(String reviewID) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
       // The review id is a bound argument, so the lookup matches it exactly.
       return sqLiteDatabase.rawQuery("Select * from MyReviewsTable where reviewID=?",
               new String[]{reviewID});
    }
}
