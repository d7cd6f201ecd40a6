package com.renralia.hrmwbkslite;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * Keeps the time of the last chat visit in private preferences so it survives restarts.
 */
public class SaveLastVisitToChats {
    SharedPreferences sharedPreferences;

    public SaveLastVisitToChats(Context context)
    {
        sharedPreferences = context.getSharedPreferences("filename", Context.MODE_PRIVATE);
     }
    //stores the last click time; defaults to the current time when none is saved
    public void setClickTime(long clickTimeInMillis) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("number", clickTimeInMillis);
        editor.apply();

    }

    public long getClickTime() {

        // When nothing is saved yet, the current time is returned instead, so a first visit reads
        // as just now.
        return  sharedPreferences.getLong("number", new Date().getTime());
    }
}
