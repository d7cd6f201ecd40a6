/*
 * Keeps books saved for offline reading in a local SQLite database, one OfflineBooksTable row per
 * book title. addBookToDatabase inserts or overwrites a row, removeBookFromDB deletes one, and the
 * two query methods return Cursors that the caller must close. The book title is the primary key,
 * and it is the only field used to find or replace rows.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BookmarkListsDB extends SQLiteOpenHelper {

    public BookmarkListsDB(Context context) {
        // Database name and version 1; raising the version makes SQLiteOpenHelper call onUpgrade
        // on the next open.
        super(context, "offlineHbrBooksStore", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("Create Table OfflineBooksTable(bookTitle TEXT primary key, bookImage TEXT, " +
                "readCaption TEXT, continueCaption TEXT, aboutBook TEXT, aboutAuthor TEXT,authorPic TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        sqLiteDatabase.execSQL("drop Table if exists OfflineBooksTable");

    }

    public boolean addBookToDatabase(String bookTitle, String bookImage, String readCaption,
                                     String continueCaption, String aboutBook, String aboutAuthor, String authorPic) {
        long result;

        // try-with-resources closes the database once the insert is done, including when it
        // throws.
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("bookTitle", bookTitle);
            contentValues.put("bookImage", bookImage);
            contentValues.put("readCaption", readCaption);
            contentValues.put("continueCaption", continueCaption);
            contentValues.put("aboutBook", aboutBook);
            contentValues.put("aboutAuthor", aboutAuthor);
            contentValues.put("authorPic", authorPic);
            // CONFLICT_REPLACE deletes any row with the same bookTitle and inserts the new one, so
            // saving a book twice updates it rather than failing; a result of -1 means the insert
            // failed.
            result = db.insertWithOnConflict("OfflineBooksTable", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);

        } catch (Exception e) {
            Log.e("DatabaseErr", e.getMessage());
            return false;
        }
        return result != -1;
    }

    public boolean removeBookFromDB(String bookTitle){
        SQLiteDatabase db = this.getWritableDatabase();
        // The title is looked up first, so a title that is not stored returns false without any
        // delete.
        Cursor cursor = db.rawQuery("Select * from OfflineBooksTable where bookTitle=?",new String[]{bookTitle});
        if(cursor.getCount()>0){
            long result = db.delete("OfflineBooksTable", "bookTitle=?", new String[]{bookTitle});
            if(result==-1){
                cursor.close();
                return false;
            }
            else {
                cursor.close();
                return true;
            }
        }
        else {
            cursor.close();
            return false;
        }
    }

    /**
     * The Cursor holds at most one row, because bookTitle is the primary key; the caller closes
     * it.
     */
    public Cursor getSpecificBook(String bookTitle){
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("Select * from OfflineBooksTable where bookTitle=?",new String[]{bookTitle});
    }

    public Cursor getOfflineBooks(){
        SQLiteDatabase db = this.getWritableDatabase();

        // Returns all saved books, sorted by title in ascending order.
        return db.rawQuery("Select * from OfflineBooksTable ORDER BY bookTitle ASC",null);
    }
}
