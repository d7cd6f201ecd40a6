/*
 * Loads four congratulatory messages from string resources into a public array at construction,
 * for callers to pick by index.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.Context;

import com.renralia.hrmwbkslite.R;

public class BookReadingUtilityClass {

    Context context;
    public String[] EndOfBookReadingCongratulatoryText;

    public BookReadingUtilityClass(Context context){
        this.context = context;
        // The strings are resolved once, here, in the context's locale at construction time; their
        // order fixes each message's index.
        EndOfBookReadingCongratulatoryText = new String[]{
                context.getString(R.string.you_are_cruising_through),
                context.getString(R.string.you_are_on_the_home_stretch),
                context.getString(R.string.you_are_almost_there),
                context.getString(R.string.congratulations_you_are_on_the_way)
        };
    }

}
