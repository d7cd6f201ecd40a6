/*
 * Stores one last-watch timestamp in its own private SharedPreferences file. saveLastWatchTime
 * writes it, and getSavedLastWatchDate reads it back.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class LastWatchTime {

    private static final String LASTWATCHPREFS = "last watch time";
    private static final String STORELASTWATCHDATA = "last watch data";
    private final SharedPreferences sharedPreferences;

    public LastWatchTime(Context context) {

        sharedPreferences = context.getSharedPreferences(LASTWATCHPREFS, Context.MODE_PRIVATE);

    }

    public void saveLastWatchTime(long timestamp){

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(STORELASTWATCHDATA, timestamp);
        // apply commits in the background, and the in-memory value is updated right away for later
        // reads.
        editor.apply();

    }

    public long getSavedLastWatchDate(){

        // When nothing has been saved, this returns the current time, not 0, so the default moves
        // forward with each call.
        return sharedPreferences.getLong(STORELASTWATCHDATA, new Date().getTime());

    }

}
