/*
 * Records which posts have been shared, one row per post ID, in a SQLite database.
 * addPostToSharedDB marks an ID, and getPostShared lets the caller test whether that ID was marked
 * by checking whether the returned Cursor has a row.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class SharedPostStore extends SQLiteOpenHelper {
    public SharedPostStore(@Nullable Context context) {
        super(context,"shared_videos",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("Create Table shared_videos_table(postID TEXT primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
    public void addPostToSharedDB(String postID){
        try (SQLiteDatabase db = this.getWritableDatabase()){
            ContentValues c = new ContentValues();
            c.put("postID", postID);
            // Replace-on-conflict means marking an ID that is already stored just rewrites the
            // same single row.
            db.insertWithOnConflict("shared_videos_table", null, c, SQLiteDatabase.CONFLICT_REPLACE);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    public Cursor getPostShared(String postID){
        SQLiteDatabase db = this.getWritableDatabase();
        // At most one row matches since postID is the primary key; the caller closes the Cursor.
        return db.rawQuery("Select * from shared_videos_table where postID=?", new String[]{postID});
    }
}
