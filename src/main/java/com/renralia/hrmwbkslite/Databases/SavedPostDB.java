/*
 * Keeps the set of saved post IDs in a one-column SQLite table. addToSavedPostDB inserts an ID,
 * deleteSpecificPost removes it, and getAllPosts returns a Cursor over every stored ID for the
 * caller to walk and close. Write errors are rethrown wrapped in a RuntimeException rather than
 * logged.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class SavedPostDB extends SQLiteOpenHelper {
    public SavedPostDB( @Nullable Context context) {
        super(context,"Saved PostsDB",null,1);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // postID is the primary key, so each post can be stored only once.
        db.execSQL("Create Table savePostTable(postID TEXT primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("Drop Table if exists savePostTable");
    }

    public boolean addToSavedPostDB(String postID){
        try (SQLiteDatabase db = this.getWritableDatabase()){
            ContentValues c = new ContentValues();
            c.put("postID", postID);
            // A plain insert does not replace: storing an ID already present breaks the primary
            // key, insert returns -1 for that, and the method returns false.
            long result = db.insert("savePostTable", null, c);
            return result != -1;
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    public boolean deleteSpecificPost(String postID){
        try (SQLiteDatabase db = this.getWritableDatabase()){
            // Matches by exact postID, so an ID that is not stored removes nothing.
            long result = db.delete("savePostTable","postID=?", new String[]{postID});
            return result != -1;
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    public Cursor getAllPosts(){
        SQLiteDatabase db = this.getWritableDatabase();
        // There is no ORDER BY, so rows come back in whatever order SQLite yields them.
        return db.rawQuery("Select * from savePostTable", null);
    }
}
