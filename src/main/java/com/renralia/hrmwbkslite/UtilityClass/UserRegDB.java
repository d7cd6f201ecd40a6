/*
 * Keeps the signed-in user in a single-row SQLite table, created on first open and dropped and
 * rebuilt on any version change. addUserDetails empties the table before inserting, and
 * updateUserDetails rewrites whatever row exists. getUserDetails returns a raw cursor in fixed
 * column order.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import androidx.annotation.Nullable;

/**
 * Holds the one registered user of this device: user code, email, user name, profile picture and
 * bio, in that column order. Registering or logging in again replaces the stored user.
 */
public class UserRegDB extends SQLiteOpenHelper {
    public UserRegDB(@Nullable Context context) {
        // Version 1 of the database file "userRegDB"; raising this number makes onUpgrade discard
        // the stored user.
        super(context, "userRegDB", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("Create Table UserRegTable(userId TEXT primary key, email TEXT, userName TEXT, profilePic TEXT, bio TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table loses the stored user, so after an upgrade a user exists again only
        // once addUserDetails runs.
        db.execSQL("Drop Table if exists UserRegTable");
        onCreate(db);
    }

    /**
     * Stores the user in place of any user stored before, so a login after registering still
     * succeeds. Callers pass an empty userId; the email as sanitizeText makes it is then kept as
     * the user code, the same key the users node uses.
     */
    public boolean addUserDetails(String userId, String email, String userName, String profilePic, String bio) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // When userId is null or empty, the user code is derived from email through sanitizeText;
        // a non-empty userId is stored as given.
        contentValues.put("userId", userId == null || userId.isEmpty() ? new CustomTextTrimmer().sanitizeText(email) : userId);
        contentValues.put("email", email);
        contentValues.put("userName", userName);
        contentValues.put("profilePic", profilePic);
        contentValues.put("bio", bio);
        long result;
        // The delete and the insert share one transaction. If the insert returns -1, the
        // transaction is never marked successful, so endTransaction rolls back the delete and the
        // earlier user stays in place.
        db.beginTransaction();
        try {
            db.delete("UserRegTable", null, null);
            result = db.insert("UserRegTable", null, contentValues);
            if (result != -1)
                db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("SQL error", e.getMessage());
            return false;
        } finally {
            db.endTransaction();
        }
        // The catch returns early, so this line is reached only after the insert has run and set
        // result.
        return result != -1;
    }

    /**
     * Updates the stored user. An empty profilePic means the picture was not changed, so the
     * stored one is kept; an empty userId keeps the stored user code.
     */
    public boolean updateUserDetails(String userId, String email, String userName, String profilePic, String bio) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Leaving userId out of the values means the update does not touch that column.
        if (userId != null && !userId.isEmpty())
            contentValues.put("userId", userId);
        contentValues.put("email", email);
        contentValues.put("userName", userName);
        if (profilePic != null && !profilePic.isEmpty())
            contentValues.put("profilePic", profilePic);
        contentValues.put("bio", bio);
        try {
            // The table holds a single user, so the update applies to that row.
            return db.update("UserRegTable", contentValues, null, null) > 0;
        } catch (Exception e) {
            Log.e("SQL error", e.getMessage());
            return false;
        }
    }

    /**
     * Columns: 0 user code, 1 email, 2 user name, 3 profile picture, 4 bio. The caller must close
     * the returned cursor.
     */
    public Cursor getUserDetails() {
        // Returns zero rows before any addUserDetails, so callers check moveToFirst before reading
        // columns.
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("Select userId, email, userName, profilePic, bio from UserRegTable", null);
    }
}
