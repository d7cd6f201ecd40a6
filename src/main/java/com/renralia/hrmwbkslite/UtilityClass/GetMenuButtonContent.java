/*
 * Builds the ten menu entries once in the constructor from string resources and drawable ids, and
 * hands out that same list through ButtonContents.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.content.Context;

import com.renralia.hrmwbkslite.R;

import java.util.ArrayList;
import java.util.List;

public class GetMenuButtonContent {
    private final List<AppButtonContents> buttonContents;
    public GetMenuButtonContent(Context context){
        // Reads the "night mode" flag from the "Theme type selected" preferences, false when
        // unset; it only changes the first entry's icon.
        boolean isActive = context.getSharedPreferences("Theme type selected", Context.MODE_PRIVATE).getBoolean("night mode", false);
        buttonContents = new ArrayList<>();

        buttonContents.add(new AppButtonContents(context.getString(R.string.create_account), isActive ? R.drawable.baseline_add_24 : R.drawable.baseline_add_blog));
        // This entry and the next get -1 instead of a drawable id.
        buttonContents.add(new AppButtonContents(context.getString(R.string.account_settings),-1));
        buttonContents.add(new AppButtonContents(context.getString(R.string.view_profile), -1));
        buttonContents.add(new AppButtonContents(context.getString(R.string.privacy_settings), R.drawable.baseline_privacy_tip_24));
        buttonContents.add(new AppButtonContents(context.getString(R.string.general_settings), R.drawable.ic_baseline_settings_24));
        buttonContents.add(new AppButtonContents(context.getString(R.string.about_the_app), R.drawable.baseline_description_24));
        buttonContents.add(new AppButtonContents(context.getString(R.string.feedback), R.drawable.baseline_feedback_24));
        buttonContents.add(new AppButtonContents(context.getString(R.string.visit_our_website), R.drawable.baseline_globe));
        buttonContents.add(new AppButtonContents(context.getString(R.string.invite_friends),R.drawable.baseline_menu_share));
        buttonContents.add(new AppButtonContents(context.getString(R.string.release_note), R.drawable.baseline_new_releases_24));
    }

    public List<AppButtonContents> ButtonContents(){
        // Returns the internal list itself, in insertion order starting with create account, so
        // any change a caller makes shows in later calls.
        return buttonContents;
    }
}
