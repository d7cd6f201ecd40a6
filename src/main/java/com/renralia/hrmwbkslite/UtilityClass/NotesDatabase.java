/*
 * Keeps notes in a local SQLite table keyed by title, each with a body and a modification date.
 * The helper creates the table on first open and adds the date column when upgrading from schema
 * version 1. Every method opens a writable database on demand. Insert, update and delete report
 * success as a boolean, while the two queries return an open cursor that the caller must close.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class NotesDatabase extends SQLiteOpenHelper {

    /**
     * Version 2 is what makes onUpgrade run for a database that was created at version 1.
     */
    public NotesDatabase(Context context) {
        super(context, "HBR Notes", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Title is the primary key, so adding a second note with an existing title makes insert
        // fail.
        db.execSQL("Create Table HoremowBookReaderNotes(title TEXT primary key,body TEXT,dateModified TEXT)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Check if the oldVersion is 1 and perform the necessary schema changes
        if (oldVersion == 1) {
            // Only a version 1 database lacks this column; its existing rows get null for it.
            db.execSQL("ALTER TABLE HoremowBookReaderNotes ADD COLUMN dateModified TEXT");
        }
    }
    public boolean addNotes(String title, String body,String dateModified){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv  = new ContentValues();
        cv.put("title",title);
        cv.put("body",body);
        cv.put("dateModified",dateModified);
        long result = db.insert("HoremowBookReaderNotes",null , cv);
        // insert returns -1 on failure, such as a duplicate title, so false means nothing was
        // written.
        return result != -1;
    }

    public boolean updateNotes(String title, String body,String dateModified){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv  = new ContentValues();
        cv.put("title",title);
        cv.put("body",body);
        cv.put("dateModified",dateModified);
        // The lookup guards the update, so a title with no row returns false without writing.
        // Title appears both in the values and in the where clause, so the key itself never
        // changes.
        Cursor cursor = db.rawQuery("Select * from HoremowBookReaderNotes where title=?",new String[]{title});
        if(cursor.getCount() > 0){
            long result = db.update("HoremowBookReaderNotes",cv,"title=?",new String[]{title});
            cursor.close();
            return  result != -1;
        }else{
            cursor.close();
            return false;
        }

    }

    public boolean deleteNotes(String title){
        SQLiteDatabase db = getWritableDatabase();
        long result;
        Cursor cursor = db.rawQuery("Select * from HoremowBookReaderNotes where title=?", new String[] {title} );
        if(cursor.getCount() > 0 ){
            try{
                result = db.delete("HoremowBookReaderNotes","title=?", new String[]{title});
            }catch (Exception e){
                Log.e("TAG", e.getMessage());
                cursor.close();
                return false;
            }
            cursor.close();
            return result != -1;
        }else{
            cursor.close();
            return false;
        }

    }


    /**
     * The cursor covers zero or one rows, and the caller owns it and must close it.
     */
    public Cursor getCurrentNote(String title){
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("Select * from HoremowBookReaderNotes where title=?",new String[]{title});
    }
    public Cursor getAllNotes(){
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("Select * from HoremowBookReaderNotes",null);
    }

}
