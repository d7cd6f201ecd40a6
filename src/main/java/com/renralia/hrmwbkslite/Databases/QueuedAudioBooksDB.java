/*
 * Keeps a queue of audio books, one row per title with its url, cover and version id. addToQueue
 * upserts a title, unQueueAudioBook removes one, and cleanAllData empties the table. Two query
 * methods return open Cursors over one title or over all titles. The write methods close the
 * database through try-with-resources and rethrow any exception as a RuntimeException.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class QueuedAudioBooksDB extends SQLiteOpenHelper {
    public QueuedAudioBooksDB(@Nullable Context context){
        super(context, "QueuedAudioBooks",null,1);
    }
    @Override
    public void onCreate(SQLiteDatabase audioBookStore) {
        // title is the primary key, so a book can be in the queue only once.
        audioBookStore.execSQL("Create Table QueuedAudioBooksTable(title TEXT primary key," +
                "url TEXT,cover TEXT, web_version_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public boolean addToQueue( String bookTitle,String url, String bookCover,String bkVersionID){
        try (SQLiteDatabase sqLiteDatabase =  getWritableDatabase()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", bookTitle);
            contentValues.put("url", url);
            contentValues.put("cover", bookCover);
            contentValues.put("web_version_id",bkVersionID);

            // With CONFLICT_REPLACE, queuing a title again updates its url, cover and version id
            // instead of failing.
            long response = sqLiteDatabase.insertWithOnConflict("QueuedAudioBooksTable", null,
                    contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            return response != -1;
        } catch (Exception error){
            throw new RuntimeException(error);
        }
    }

    public boolean unQueueAudioBook(String bookTitle){
        try (SQLiteDatabase sqLiteDatabase =  getWritableDatabase()){
            // delete returns the number of rows removed, which is 0 when the title was not queued.
            long response = sqLiteDatabase.delete("QueuedAudioBooksTable", "title=?",
                    new String[]{bookTitle});
            return response != -1;

        } catch (Exception error){
            throw new RuntimeException(error);
        }
    }

    public boolean cleanAllData(){
        try (SQLiteDatabase sqLiteDatabase =  getWritableDatabase()){
            // A null where clause removes every queued row.
            long response = sqLiteDatabase.delete("QueuedAudioBooksTable", null, null);
            return response != -1;

        } catch (Exception error){
            throw new RuntimeException(error);
        }
    }

    public Cursor getQueuedAudioBook(String bookTitle){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // The title is a bound argument; the Cursor has one row when the title is queued.
        return sqLiteDatabase.rawQuery("Select * from QueuedAudioBooksTable where title=?" +
                "", new String[]{bookTitle});
    }

    public Cursor getQueuedAudioBooks(){
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // There is no ORDER BY, so SQL does not guarantee that rows come back in the order they
        // were queued.
        return sqLiteDatabase.rawQuery("Select * from QueuedAudioBooksTable", null);
    }

}
