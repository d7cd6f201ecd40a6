/*
 * Keeps wallpapers the user has added, each with an auto-numbered id, a name and a URL.
 * storeUserWallpaper appends a row, deleteUserWallpaper removes rows by name, and
 * getUserUploadedWallpapers returns all rows through a readable handle. Write errors are logged
 * and reported as false.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class UserWallpaperStore extends SQLiteOpenHelper {
    public UserWallpaperStore(@Nullable  Context context) {
        super(context,"UserWallpaperStore", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Only id is a key: AUTOINCREMENT numbers rows without reusing a deleted row's id, while
        // name has no unique rule, so two wallpapers may share a name.
        sqLiteDatabase.execSQL("Create Table UserWallpaperTable(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,wallpaperUrl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
    public boolean storeUserWallpaper(String name, String wallpaperUrl){
        try (SQLiteDatabase db = this.getWritableDatabase()){
            ContentValues c = new ContentValues();
            c.put("name", name);
            c.put("wallpaperUrl", wallpaperUrl);
            // Every call adds a new row, even when the name is already stored.
            long result = db.insert("UserWallpaperTable", null, c);
            return result != -1;
        }catch (Exception e){
            Log.e("DBerr", e.getMessage());
            return false;
        }
    }
    public boolean deleteUserWallpaper(String name){
        try (SQLiteDatabase db = this.getWritableDatabase()){
            // Removes every row with that name, so two wallpapers both named "Sky" are deleted
            // together.
            long result = db.delete("UserWallpaperTable", "name=?", new String[]{name});
            return result != -1;
        }catch (Exception e){
            Log.e("DBerr", e.getMessage());
            return false;
        }
    }
    public Cursor getUserUploadedWallpapers(){
        SQLiteDatabase db = this.getReadableDatabase();
        // No ORDER BY is given; the caller walks and closes the Cursor.
        return db.rawQuery("Select * from UserWallpaperTable", null);
    }
}
