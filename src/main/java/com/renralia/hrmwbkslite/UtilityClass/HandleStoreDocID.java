/*
 * Keeps a local SQLite record of document IDs, each with the date it was sent, in table
 * HandleDeleteBase of database HandleDelete. storeDocID adds one row per ID, and getSpecificDocID
 * returns a cursor over the rows that match one ID.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HandleStoreDocID extends SQLiteOpenHelper {

    public HandleStoreDocID(Context context) {
        super(context, "HandleDelete", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // documentID is the primary key, so each ID can be stored at most once.
        String createTableStatement="Create Table HandleDeleteBase(documentID TEXT primary key,dateSent TEXT)";
        db.execSQL(createTableStatement);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropTableStatement="Drop Table if exists HandleDeleteBase";
        db.execSQL(dropTableStatement);
    }

    public void storeDocID(String documentID,String dateSent) {
        try(SQLiteDatabase db = this.getWritableDatabase()){
            ContentValues contentValues=new ContentValues();
            contentValues.put("documentID",documentID);
            contentValues.put("dateSent",dateSent);
            // SQLiteDatabase.insert returns -1 rather than throwing on a constraint error, so
            // storing an existing documentID keeps the old row and its old dateSent. The catch
            // below only rethrows other failures, such as opening the database.
            db.insert("HandleDeleteBase",null,contentValues);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    public Cursor getSpecificDocID(String documentID){
        SQLiteDatabase db = this.getWritableDatabase();
        String queryStatement="Select * from "+"HandleDeleteBase"+" where documentID=?";
        // The cursor is empty when the ID was never stored, and the caller owns it and must close
        // it.
        return db.rawQuery(queryStatement, new String[]{documentID});
    }

}
