/*
 * Stores and reads back a single long timestamp under one key; before anything is saved,
 * getVisitTime returns the current time from Date, so a first check sees no elapsed time.
 */
package com.renralia.hrmwbkslite.UtilityClass2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class LastNotificationCheckTime {
    SharedPreferences sharedPreferences;

    public LastNotificationCheckTime(Context context) {
        sharedPreferences = context.getSharedPreferences("last_notification_check_time", Context.MODE_PRIVATE);
    }

    public void setVisitTime(long number) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("number", number);
        editor.apply();
    }
    public long getVisitTime() {
        return sharedPreferences.getLong("number", new Date().getTime());
    }
}
