/*
 * Stores one timestamp for the divine blogs in a private SharedPreferences file. saveLastSeenTime
 * writes it, and getSavedLastSeenDate reads it back.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class LastSeenDivineBlogs {

    private static final String LASTSEENPREFS = "last seen";
    private static final String STORELASTSEENDATA = "last seen data";
    private final SharedPreferences sharedPreferences;

    public LastSeenDivineBlogs(Context context) {

        sharedPreferences = context.getSharedPreferences(LASTSEENPREFS, Context.MODE_PRIVATE);

    }

    public void saveLastSeenTime(long timestamp){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(STORELASTSEENDATA, timestamp);
        // apply writes to disk in the background, but a read made straight after already sees the
        // new value.
        editor.apply();

    }

    public long getSavedLastSeenDate(){

        // Until something is saved, this returns the current time, not 0, so the value differs on
        // every call.
        return sharedPreferences.getLong(STORELASTSEENDATA, new Date().getTime());

    }

}
