/*
 * Persists the ID of the last chat document fetched as a single row in an SQLite table.
 * StoreLastDocFetched overwrites that row and reports success, and getLastDocFetched reads it back
 * as a cursor.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class LastChatDocStoreDB extends SQLiteOpenHelper {

    public LastChatDocStoreDB(Context context) {
        super(context,"LastChatDocStoreDB",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The integer primary key lets the fixed id 1 act as the one slot for the stored ID.
        String createTableStatement="Create Table LastChatDocStore(id INTEGER primary key, documentID TEXT)";
        db.execSQL(createTableStatement);
    }

    public boolean StoreLastDocFetched(String lastDocumentID){
        try (SQLiteDatabase db = this.getWritableDatabase()) {
            ContentValues contentValues=new ContentValues();

            // a single row with id 1 is kept and replaced on every store
            contentValues.put("id",1);
            contentValues.put("documentID",lastDocumentID);
            // CONFLICT_REPLACE deletes the row that already has id 1 before inserting the new one,
            // so storing "a" and then "b" leaves only the row (1, "b").
            long result=db.insertWithOnConflict("LastChatDocStore",null,contentValues,SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns the new row ID, or -1 on failure, so true means the ID
            // was written.
            return result!=-1;
        }catch (Exception e){
            Log.e("chatStoreErr", e.getMessage());
        }
        // Reached only when an exception was caught, because the try block otherwise returns.
        return false;
    }

    public Cursor getLastDocFetched(){
        SQLiteDatabase db = this.getWritableDatabase(); //instantiating db
        String queryStatement = "Select * from LastChatDocStore";
        // The cursor has no rows before the first store and one row afterwards, and the caller
        // must close it.
        return db.rawQuery(queryStatement, null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
        //reserved
    }

}
