/*
 * Keeps a reading history per book title: image, url, web book id, last read time and a completed
 * count. TrackBookReading inserts a new row. UpdateTrackingRecords and UpdateCompletedCount change
 * an existing row matched by title, and getAllBookActivityHistory lists rows newest first by
 * lastRead. Each write opens the writable database in try-with-resources, so it is closed when the
 * write ends, and failures are only logged.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class BookReadingTracker extends SQLiteOpenHelper {
    public BookReadingTracker(@Nullable Context context){
        // Schema version 2, but onUpgrade does nothing, so an existing file keeps whatever table
        // it already had.
        super(context, "book_tracker.db",null,2);
    }
    @Override
    public void onCreate(SQLiteDatabase bookTrackerStore) {
        // completed is not set by the insert path, so it stays null until UpdateCompletedCount
        // writes it.
        bookTrackerStore.execSQL("Create Table BookTrackerTable(bookTitle TEXT primary key, " +
                "bookImage TEXT, bookUrl TEXT, web_book_id TEXT, lastRead INTEGER, completed INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public void TrackBookReading( String title, String image, String url,String webBookId, long lastTimeRead){
        try ( SQLiteDatabase bookTrackerStore = getWritableDatabase()) {
           ContentValues contentValues =  new ContentValues();
            contentValues.put("bookTitle", title);
            contentValues.put("bookImage", image);
            contentValues.put("lastRead", lastTimeRead);
            contentValues.put("bookUrl", url);
            contentValues.put("web_book_id", webBookId);
            // Plain insert: a title that is already tracked hits the primary key, and the
            // platform's insert returns -1 instead of adding a row. Titles already present have to
            // go through UpdateTrackingRecords.
            bookTrackerStore.insert("BookTrackerTable", null, contentValues);
       } catch (Exception error){
           Log.e("track book", "failed to add book to track db");
       }
    }

    public void UpdateTrackingRecords( String title, String image, String url,String webBookId, long lastTimeRead){
        try ( SQLiteDatabase bookTrackerStore = getWritableDatabase()) {
            ContentValues contentValues =  new ContentValues();
            contentValues.put("bookTitle", title);
            contentValues.put("bookImage", image);
            contentValues.put("lastRead", lastTimeRead);
            contentValues.put("bookUrl", url);
            contentValues.put("web_book_id", webBookId);
            // Matches on title, and a title with no row changes nothing. completed is not among
            // the values, so its stored count is kept.
            bookTrackerStore.update("BookTrackerTable", contentValues, "bookTitle=?", new String[]{title});
        } catch (Exception error){
            Log.e("track book", "failed to update tracking records");
        }
    }


    public void UpdateCompletedCount( String title, int count){
        try ( SQLiteDatabase bookTrackerStore = getWritableDatabase()) {
            ContentValues contentValues =  new ContentValues();
            contentValues.put("bookTitle", title);
            contentValues.put("completed", count);
            // Only bookTitle and completed are written; image, url, web id and lastRead stay as
            // stored.
            bookTrackerStore.update("BookTrackerTable", contentValues, "bookTitle=?", new String[]{title});
        } catch (Exception error){
            Log.e("track book", "failed to update completed book reading count");
        }
    }

    public Cursor getTrackingRecordForABook(String bookTitle){
        SQLiteDatabase bookTrackerStore = getWritableDatabase();
        return bookTrackerStore.rawQuery("Select * from BookTrackerTable where bookTitle=?", new String[]{bookTitle});
    }

    public Cursor getAllBookActivityHistory(){
        SQLiteDatabase bookTrackerStore = getWritableDatabase();
        // Sorting lastRead in descending order puts the most recently read book first, for example
        // times 200, 150, 100.
        return bookTrackerStore.rawQuery("Select * from BookTrackerTable ORDER BY lastRead DESC", null);
    }
}
