/*
 * Records liked blog posts as a set of post ids. saveLikedPostID adds an id, and removeLikedPostID
 * deletes it when it is present. getLikedPostID returns a Cursor whose row count is 1 for a liked
 * post and 0 otherwise.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class LikedBlogDB extends SQLiteOpenHelper {
    public LikedBlogDB(@Nullable Context context){
        super(context, "likedBlogDB",null,1);
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // A single primary key column, so each post id appears at most once.
        sqLiteDatabase.execSQL("Create Table LikedBlogTable(postID TEXT primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        // On a version change the table is dropped and the stored liked ids are discarded.
        sqLiteDatabase.execSQL("drop Table if exists LikedBlogTable");
    }

    public void saveLikedPostID(String postID){
        try ( SQLiteDatabase sqLiteDatabase = getWritableDatabase()) {
            ContentValues values = new ContentValues();
            values.put("postID", postID);
            // Liking a post that is already liked hits the primary key: insert returns -1 and the
            // existing row stays, so the call changes nothing.
            sqLiteDatabase.insert("LikedBlogTable", null, values);
        } catch (Exception error){
            Log.e("DBErr", error.getMessage());
        }
    }

    public void removeLikedPostID(String postID){
        try ( SQLiteDatabase sqLiteDatabase = getWritableDatabase()) {
            Cursor cursor = sqLiteDatabase.rawQuery("Select * from LikedBlogTable where postID=?",
                    new String[]{postID});
            // Deletes only when the lookup finds the id.
            if (cursor.getCount() > 0) {
                sqLiteDatabase.delete("LikedBlogTable", "postID=?", new String[]{postID});
                cursor.close();
            }
        } catch (Exception error){
            Log.e("DBErr", error.getMessage());
        }
    }

    public Cursor getLikedPostID(String postID) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        // The post id is a bound argument; the Cursor holds one row when the id is stored.
        return sqLiteDatabase.rawQuery("Select * from LikedBlogTable where postID=?", new String[]{postID});
    }
}
