/*
 * Keeps a local playlist of videos in SQLite, keyed by video title and holding a thumbnail and a
 * link. Add, update and delete return booleans. getPlayList returns an open cursor over all rows,
 * which the caller must close.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlayListLocalDB extends SQLiteOpenHelper {
    public PlayListLocalDB( Context context) {
        super(context, "HbrPlayListStore", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Title is the primary key, so adding the same title twice fails and addToPlayList returns
        // false.
        db.execSQL("Create Table PlayListTable(videoTitle TEXT primary key,videoThumbnail TEXT,videoLink TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the playlist table on any version change, discarding every saved entry.
        db.execSQL("drop Table if exists PlayListTable");
    }

    public boolean addToPlayList(String videoTitle,String videoThumbnail,String videoLink){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("videoTitle",videoTitle);
        cv.put("videoThumbnail",videoThumbnail);
        cv.put("videoLink",videoLink);

        long results = db.insert("PlayListTable",null,cv);
        return results != -1;
    }

    public boolean updatePlayList(String videoTitle,String videoThumbnail,String videoLink){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("videoTitle",videoTitle);
        cv.put("videoThumbnail",videoThumbnail);
        cv.put("videoLink",videoLink);

        // The update runs only if a row with this title exists; otherwise the method returns false
        // and leaves the table untouched.
        Cursor cursor = db.rawQuery("Select * from PlayListTable where videoTitle=?",new String[]{videoTitle});

        if(cursor.getCount()>0){
            long results = db.update("PlayListTable",cv,"videoTitle=?",new String[]{videoTitle});
            if(results == -1){
                cursor.close();
                return false;
            }else{
                cursor.close();
                return true;
            }
        }else{
            cursor.close();
            return false;
        }
    }

    public boolean deleteVideo(String videoTitle){
        SQLiteDatabase db = getWritableDatabase();
        // Same existence check as the update: a title with no row gives false without calling
        // delete.
        Cursor cursor = db.rawQuery("Select * from PlayListTable where videoTitle=?",new String[]{videoTitle});
        if(cursor.getCount()>0){
            long results = db.delete("PlayListTable","videoTitle=?",new String[]{videoTitle});
            if(results == -1){
                cursor.close();
                return  false;
            }else {
                cursor.close();
                return true;
            }

        }
        else {
            cursor.close();
            return  false;
        }
    }

    /**
     * Every row comes back in one cursor, and the caller owns it and must close it.
     */
    public Cursor getPlayList(){
        SQLiteDatabase db = getWritableDatabase();
        return db.rawQuery("Select * from PlayListTable",null);
    }
}
