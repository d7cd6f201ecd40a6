/*
 * Builds and shows a full-screen side menu dialog. It lists the buttons from GetMenuButtonContent
 * in a RecyclerView, has a night-mode switch saved to SharedPreferences, and shows a footer with
 * the current year. The constructor only keeps the context, and each menuDialog call creates a new
 * Dialog and rebinds every view field to it. initViews must run before any of those fields are
 * touched.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.AppMenuAdapter;
import com.renralia.hrmwbkslite.model.AppMenuModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MainMenuDialog {

    TextView engineersInfo;
    CircleImageView cancelMenuLayout;
    RecyclerView recyclerView;
    ArrayList<AppMenuModel> appMenuModel = new ArrayList<>();
    AppMenuAdapter appMenuAdapter;
    GetMenuButtonContent getMenuButtonContent;
    SwitchCompat app_theme;
    ConstraintLayout constraintLayout;
    /**
     * The context from the constructor creates the dialog, the adapter and the resource lookups.
     * The context passed to menuDialog is used only by GetMenuButtonContent.
     */
    Context context;

    public MainMenuDialog(Context context){

        this.context = context;

    }

    /**
     * Each call rebuilds the whole menu, re-reads the saved theme and shows a fresh dialog.
     */
    public void menuDialog(Context context) {

        // initiating the dialog
        Dialog menuDialog = new Dialog(this.context);
        // requestWindowFeature must come before setContentView, because Android throws if a window
        // feature is requested after content has been added.
        menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        menuDialog.setContentView(R.layout.app_menu_layout);

        // initiating widgets
        initViews(menuDialog);

        // Get the button content from the method
        getMenuButtonContent = new GetMenuButtonContent(context);
        // The order of this list becomes the order of the rows in the menu.
        List<AppButtonContents> buttonContents = getMenuButtonContent.ButtonContents();

        // Adding the content to the model class to be displayed in the recycler view
        List<AppMenuModel> contentOfButton = new ArrayList<>();
        // Each entry's text and drawable are copied into an AppMenuModel, the type the adapter
        // displays.
        for (AppButtonContents attributes : buttonContents) {
            String buttonAttributes = attributes.getButton_text();
            int buttonAttributeDrawable = attributes.getButton_drawable();

            AppMenuModel appMenuModelAttributes = new AppMenuModel();
            appMenuModelAttributes.setButtonName(buttonAttributes);
            appMenuModelAttributes.setDrawable(buttonAttributeDrawable);

            contentOfButton.add(appMenuModelAttributes);
        }

        // Replace the button contents list with the new entries
        appMenuModel.clear();
        // appMenuModel is a field kept across calls, so clearing it first stops a second
        // menuDialog call from appending a second copy of every button.
        appMenuModel.addAll(contentOfButton);

        // Initialize the adapter
        appMenuAdapter = new AppMenuAdapter(this.context, appMenuModel, position -> {
            // When the adapter reports a position, that item is removed in a later main-thread
            // step, after the current callback returns. notifyItemRangeChanged then rebinds the
            // shifted rows: removing position 2 of 5 leaves 4 items, and the rows that were 3 and
            // 4 become 2 and 3.
            recyclerView.post(() -> {
                new Handler(Looper.getMainLooper()).post(() -> {
                    appMenuModel.remove(position);
                    appMenuAdapter.notifyItemRemoved(position);
                    appMenuAdapter.notifyItemRangeChanged(position, appMenuModel.size());
                });
            });
        });

        // Set the adapter to the recyclerView AFTER updating the data
        recyclerView.setAdapter(appMenuAdapter);

        // Notify the adapter that data has changed
        appMenuAdapter.notifyDataSetChanged();

        //Implementing dynamic night mode
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("Theme type selected",Context.MODE_PRIVATE);
        // When nothing has been saved, the default is false, so the menu opens in light colours.
        boolean isNightModeOn = sharedPreferences.getBoolean("night mode",false);

        // The switch state is set here, before its change listener is attached below, so this
        // setChecked does not save the preference or change the night mode.
        if (isNightModeOn){

            app_theme.setChecked(true);
            app_theme.setText(this.context.getString(R.string.day_time));
            constraintLayout.setBackgroundColor(ContextCompat.getColor(this.context,R.color.veryDarkGrey));
            cancelMenuLayout.setImageResource(R.drawable.ic_outline_cancel_24);

        }else{

            app_theme.setChecked(false);
            app_theme.setText(this.context.getString(R.string.night_mode));
            cancelMenuLayout.setImageResource(R.drawable.ic_outline_cancel_dark);
            constraintLayout.setBackgroundColor(ContextCompat.getColor(this.context,R.color.white));

        }

        //Implementing dynamic night mode
        app_theme.setOnCheckedChangeListener((buttonView, isChecked) -> {

            // The choice is saved first so the next menuDialog call reads it.
            // AppCompatDelegate.setDefaultNightMode then applies the mode app-wide, which
            // recreates running activities.
            if (isChecked){

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("night mode",true);
                editor.apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);

            }else {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("night mode",false);
                editor.apply();
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

            }

        });

        // Close the dialog when the user taps the cancel icon
        cancelMenuLayout.setOnClickListener(v -> menuDialog.dismiss());

        // Used to set the current year in eng_info
        String value = this.context.getString(R.string.engineers_info) + " | " + GeneralFunctionalClass.getCurrentYear();
        // The footer is the engineers_info string, then " | ", then the year from
        // GeneralFunctionalClass.
        engineersInfo.setText(value);

        menuDialog.setOnDismissListener(dialog -> {
            // Close the dialog
            dialog.dismiss();
        });

        // The window size, animation, background and gravity are set after show, on the window the
        // dialog has just displayed.
        menuDialog.show();

        // Set the dialog window width and height
        menuDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Apply the animation style to the dialog window
        menuDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimationFromSide;

        // set the window background to match the theme
        if (isNightModeOn){

            // The window background uses the same isNightModeOn value read above, so it matches
            // the colours given to constraintLayout.
            menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1a1a1a")));

        } else {

            menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        }
        // Set the dialog gravity to end (right side)
        menuDialog.getWindow().setGravity(Gravity.END);

    }

    /**
     * This must run after setContentView, because findViewById on the dialog returns null for
     * views it does not contain yet.
     */
    private void initViews(Dialog menuDialog) {

        cancelMenuLayout = menuDialog.findViewById(R.id.dropMenuOut);
        engineersInfo = menuDialog.findViewById(R.id.engineersInfo);
        recyclerView = menuDialog.findViewById(R.id.recyclerview);
        app_theme = menuDialog.findViewById(R.id.app_theme_switch);
        constraintLayout = menuDialog.findViewById(R.id.constraintLayout);

    }

}
