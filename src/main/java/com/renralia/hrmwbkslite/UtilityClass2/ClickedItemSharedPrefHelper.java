/*
 * Persists a per-item boolean "clicked" flag in a private SharedPreferences file, keyed by the
 * item ID string, and returns false for any ID never saved.
 */
package com.renralia.hrmwbkslite.UtilityClass2;

import android.content.Context;
import android.content.SharedPreferences;

public class ClickedItemSharedPrefHelper {
    private Context context;
    private static final String PREF_NAME = "clicked adapter item";

    SharedPreferences sharedPreferences;

    /**
     * Leaves sharedPreferences null, so only instances made with the Context constructor can read
     * or save states.
     */
    public ClickedItemSharedPrefHelper() {

    }

    public ClickedItemSharedPrefHelper(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getItemClickedState(String itemId) {
        return sharedPreferences.getBoolean(itemId, false);
    }

    public void saveClickedState(String itemId, boolean isClicked) {
        sharedPreferences.edit().putBoolean(itemId, isClicked).apply();
    }
}
