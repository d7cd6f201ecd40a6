/*
 * Builds the fixed list of six grid button labels from string resources, once in the constructor,
 * and hands the same list back to callers.
 */
package com.renralia.hrmwbkslite.UtilityClass2;

import android.content.Context;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.models2.GridButtonsContent;

import java.util.ArrayList;
import java.util.List;

public class GetGridButtonText {
    Context context;
    List<GridButtonsContent> buttonsContentList;

    public GetGridButtonText(Context context) {
        this.context = context;
        buttonsContentList = new ArrayList<>();

        buttonsContentList.add(new GridButtonsContent(context.getString(R.string.saved_blogs)));
        buttonsContentList.add(new GridButtonsContent(context.getString(R.string.reading_history)));
        buttonsContentList.add(new GridButtonsContent(context.getString(R.string.my_library)));
        buttonsContentList.add(new GridButtonsContent(context.getString(R.string.post)));
        buttonsContentList.add(new GridButtonsContent(context.getString(R.string.shorts)));
        buttonsContentList.add(new GridButtonsContent(context.getString(R.string.saved_videos)));
    }

    /**
     * Returns the list built in the constructor rather than a copy, so a change one caller makes
     * is seen by later callers of this instance.
     */
    public List<GridButtonsContent> gridButtonsContents() {
        return buttonsContentList;
    }
}
