/*
 * Holds the selected wallpaper as a row of id, title and image URL. addWallpaperToDB writes or
 * overwrites a row by its wpId, deleteWallpaper empties the whole table, and getWallpaper returns
 * a Cursor over all rows. Rows with different wpIds do not replace each other, so the table holds
 * a single wallpaper only when deleteWallpaper runs before each new add.
 */
package com.renralia.hrmwbkslite.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

public class SelectedWallpaperStoreDB extends SQLiteOpenHelper {
    public SelectedWallpaperStoreDB(@Nullable Context context) {
        super(context, "WallpaperStoreDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("Create Table WallPaperStoreTable(wpId TEXT primary key, title TEXT, imageUrl TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }
    public boolean addWallpaperToDB(String wpId, String title, String imageUrl){
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            ContentValues cv = new ContentValues();
            cv.put("wpId", wpId);
            cv.put("title", title);
            cv.put("imageUrl", imageUrl);
            // A row with the same wpId is replaced, so re-selecting wallpaper "w1" with a new URL
            // leaves one row for "w1" holding that URL.
            long result = db.insertWithOnConflict("WallPaperStoreTable", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            return result != -1;
        }catch (Exception e){
            Log.e("DBErr", e.getMessage());
            return false;
        }
    }
    public void deleteWallpaper(){
        try(SQLiteDatabase db = this.getWritableDatabase()) {
            // A null where-clause with null arguments deletes every row in the table.
            db.delete("WallPaperStoreTable", null, null);
        }catch (Exception e){
            Log.e("DBErr", e.getMessage());
        }
    }
    public Cursor getWallpaper(){
        SQLiteDatabase db = this.getWritableDatabase();
        // The Cursor carries the columns wpId, title and imageUrl; the caller must close it.
        return db.rawQuery("Select * from WallPaperStoreTable", null);
    }
}
