/*
 * Stores the page a reader is on for each book, keyed by book title. saveBookPage inserts the
 * first entry for a title, updateBookPage changes the page of an existing entry, and
 * getCurrentPage reads it back as a Cursor. Because the insert does not replace, a new title needs
 * saveBookPage and an existing one needs updateBookPage; updating a title with no row changes
 * nothing.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class StoreBookPageDB extends SQLiteOpenHelper {
    public StoreBookPageDB( @Nullable Context context) {
        super(context,"bookPageStore",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // bookTitle as primary key allows one stored page per book; pageID is kept as text.
        db.execSQL("Create Table BookPageTable(bookTitle TEXT primary key,pageID TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
    public boolean saveBookPage(String bookTitle, String pageID){
        try (SQLiteDatabase db = this.getWritableDatabase()){
            ContentValues cv = new ContentValues();
            cv.put("bookTitle", bookTitle);
            cv.put("pageID", pageID);
            long res;
            try {
                // A second insert for the same title breaks the primary key, so insert returns -1
                // and the method gives false; the inner catch also turns any thrown insert error
                // into false.
                res = db.insert("BookPageTable", null, cv);
            }catch (Exception e){
                Log.e("TAG", e.getMessage());
                return false;
            }
            return res != -1;
        }catch (Exception e){
            // Only errors from opening or closing the database reach this catch, and they are
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
    public void updateBookPage(String bookTitle, String pageID){
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            ContentValues cv = new ContentValues();
            cv.put("bookTitle", bookTitle);
            cv.put("pageID", pageID);
            try {
                // Rewrites the row whose bookTitle matches, setting bookTitle to the same value;
                // when no row has that title, zero rows change.
                db.update("BookPageTable", cv, "bookTitle=?", new String[]{bookTitle});
            }catch (Exception e){
                Log.e("TAG", e.getMessage());
            }
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    public Cursor getCurrentPage(String bookTitle){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            return db.rawQuery("Select * from BookPageTable where bookTitle=?", new String[]{bookTitle});
        }catch (Exception e){
            Log.e("TAG", e.getMessage());
        }
        // Returns null when opening or querying fails, so callers must check for null before using
        // the Cursor, which they otherwise must close.
        return null;
    }
}
