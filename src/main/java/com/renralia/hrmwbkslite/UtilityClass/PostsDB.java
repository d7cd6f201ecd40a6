/*
 * Caches posts locally in SQLite, with one row per post keyed by postID and a separate images
 * table that holds any number of image URLs per post. Adding a post inserts the post row and then
 * one image row per URL. Updating rewrites the post row and replaces all of its image rows with up
 * to six non-null URLs. Deleting removes rows from both tables, and a schema version change drops
 * older post tables and builds the current schema.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.List;

public class PostsDB extends SQLiteOpenHelper {
    public PostsDB( Context context) {
        // Opening a database stored at a lower version than 3 runs onUpgrade.
        super(context, "postsDBStore1", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL("Create Table blogPostTable3(postID TEXT primary key,postDate TEXT,name TEXT,postText TEXT,profilePicture TEXT,email TEXT,bloggerPageId TEXT,videoUrl1 TEXT,videoUrl2 TEXT)");

        // Create a table for the image urls of each post
        db.execSQL("CREATE TABLE ImagesTable(imageID INTEGER PRIMARY KEY AUTOINCREMENT, postID TEXT, imageUrl TEXT, FOREIGN KEY(postID) REFERENCES blogPostTable2(postID))");


    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Removes the post tables of earlier schema versions before the current tables are
        // created.
        db.execSQL("Drop Table if exists blogPostTable");
        db.execSQL("Drop Table if exists blogPostTable2");
        db.execSQL("Create Table blogPostTable3(postID TEXT primary key,postDate TEXT,name TEXT,postText TEXT,profilePicture TEXT,email TEXT,bloggerPageId TEXT,videoUrl1 TEXT,videoUrl2 TEXT)");
        db.execSQL("CREATE TABLE ImagesTable(imageID INTEGER PRIMARY KEY AUTOINCREMENT, postID TEXT, imageUrl TEXT, FOREIGN KEY(postID) REFERENCES blogPostTable2(postID))");
    }

    public boolean addPostToDB(String postID,String postDate, String name, String postText,
                               String videoUrl1, String videoUrl2, String profilePicture, String email, String bloggerPageId, List<String> images){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("postID",postID);
        cv.put("name",name);
        cv.put("postDate",  postDate);
        cv.put("postText",postText);
        cv.put("videoUrl1",videoUrl1);
        cv.put("videoUrl2",videoUrl2);
        cv.put("profilePicture",profilePicture);
        cv.put("email",email);
        cv.put("bloggerPageId",bloggerPageId);
        try{
            // The return value reflects only this post row insert; the image inserts below are not
            // checked.
            long result = db.insert("blogPostTable3",null,cv);

            // Insert each URL into the images table with the corresponding postID
            for (String imageUrl : images) {
                ContentValues cv1 = new ContentValues();
                cv1.put("postID",postID);
                cv1.put("imageUrl",imageUrl);
                db.insert("ImagesTable", null, cv1);
            }

            return result != -1;
        }catch (Exception e){
            Log.e("TAG", e.getMessage());
        }
        return false;
    }

    /**
     * Does nothing when no row with this postID exists. Otherwise the post row is rewritten and
     * its image rows are rebuilt from the six image arguments.
     */
    public void updatePost(String postID,String postDate, String name, String postText,
                           String videoUrl1, String videoUrl2, String image1, String image2,
                           String image3,String image4,String image5,String image6,String profilePicture, String email, String bloggerPageId){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("postID",postID);
        cv.put("name",name);
        cv.put("postDate",  postDate);
        cv.put("postText",postText);
        cv.put("videoUrl1",videoUrl1);
        cv.put("videoUrl2",videoUrl2);
        cv.put("profilePicture",profilePicture);
        cv.put("email",email);
        cv.put("bloggerPageId",bloggerPageId);
        Cursor cursor = db.rawQuery("Select * from blogPostTable3 where postID=?",new String[]{postID});
        if(cursor.getCount()>0) {
            try {
                db.update("blogPostTable3", cv, "postID=?", new String[]{postID});

                // Replace the image urls of this post in the images table
                db.delete("ImagesTable","postID=?",new String[]{postID});
                for (String imageUrl : new String[]{image1,image2,image3,image4,image5,image6}) {
                    if (imageUrl != null) {
                        ContentValues cv1 = new ContentValues();
                        cv1.put("postID",postID);
                        cv1.put("imageUrl",imageUrl);
                        db.insert("ImagesTable", null, cv1);
                    }
                }
            }catch (Exception e){
                Log.e("TAG", e.getMessage());
            }
            cursor.close();
        }else{
            cursor.close();
        }
    }

    public boolean deleteSpecificPost(String postID){
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from blogPostTable3 where postID=?",new String[]{postID});
        if(cursor.getCount()>0){
            // Image rows with the same postID are removed as well. The return value reflects only
            // the post row delete.
            long results = db.delete("blogPostTable3","postID=?",new String[]{postID});

            db.delete("ImagesTable","postID=?",new String[]{postID});

            cursor.close();
            return results != -1;
        }
        else {
            cursor.close();
            return false;
        }

    }



    /**
     * Clears both tables, but only when the post table has rows. If the post table is already
     * empty it returns false and leaves the images table as it is.
     */
    public boolean deleteAllPost(){
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("Select * from blogPostTable3",null);
        if(cursor.getCount()>0){
            long results = db.delete("blogPostTable3",null,null);
            db.delete("ImagesTable",null,null);
            if(results == -1) {
                cursor.close();
                return false;
            }else{
                cursor.close();
                return true;
            }
        }
        else {
            cursor.close();
            return false;
        }

    }
}
