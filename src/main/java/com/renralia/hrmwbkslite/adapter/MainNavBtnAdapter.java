/*
 * Binds the main menu's navigation cards in a RecyclerView and routes each tap by comparing the
 * card's text with string resources, so the label decides what opens, not the position. Each tap
 * also saves the tapped position in SharedPreferences, and binding reads that value back to draw
 * one card in the highlight colours. The All books card goes through a language dialog whose
 * choice is stored as six boolean flags; these are read at construction into bookLangSelected to
 * preselect the dialog. Web destinations open in a Custom Tab through GeneralFunctionalClass and
 * fall back to a plain ACTION_VIEW intent for the same URL if that throws.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.AllBooks;
import com.renralia.hrmwbkslite.ChatRoom;
import com.renralia.hrmwbkslite.DevotionFrontPage;
import com.renralia.hrmwbkslite.Posts;
import com.renralia.hrmwbkslite.QuizFrontPage;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.AssignmentInfo;
import com.renralia.hrmwbkslite.UtilityClass.AudioBooks;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.model.MainNavBtnModel;
import com.renralia.hrmwbkslite.newActivities.BibleCommentaryList;
import com.renralia.hrmwbkslite.newActivities.LiveStream;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class MainNavBtnAdapter extends RecyclerView.Adapter<MainNavBtnAdapter.MyBtnViewHolder> {

    Context context;
    ArrayList<MainNavBtnModel> mainNavBtnModels;
    /**
     * File name opened first in the constructor; preferredBookLang() then replaces the handle, so
     * later reads and writes of the card key go to the PREFS file instead.
     */
    private static final String CARD_SELECTED_PREF = "card clicked pref body";
    /**
     * One handle shared by binding, taps and the language dialog; after construction it points at
     * the PREFS file, so the clicked-card key and the language flags live side by side there.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Holds one boolean per book language under the keys english, french, german, hindi, spanish
     * and filipino; the dialog writes them and preferredBookLang() reads them.
     */
    private static final String PREFS = "book selected prefs";
    private final int toolbarColor = Color.parseColor("#075E54");
    private final int toolbarColor2 = Color.parseColor("#ECE5DD");
    /**
     * Toolbar scheme used only by the second radio channel in onlineRadioInfo().
     */
    private final CustomTabColorSchemeParams defaultColorSchemeParams = new CustomTabColorSchemeParams.Builder()
            .setToolbarColor(toolbarColor)
            .build();
    /**
     * Toolbar scheme used only by the third radio channel in onlineRadioInfo().
     */
    private final CustomTabColorSchemeParams defaultColorSchemeParams2 = new CustomTabColorSchemeParams.Builder()
            .setToolbarColor(toolbarColor2)
            .build();
    /**
     * Reused across taps; every write first takes a fresh edit() from the current
     * sharedPreferences handle.
     */
    private SharedPreferences.Editor editor;
    /**
     * Index into the languages array of AllBooksLanguagePreferred(): 0 is English through 5
     * Filipino, in the same order preferredBookLang() assigns them. It stays 0 when no flag is
     * stored.
     */
    private int bookLangSelected;
    /**
     * Opens Custom Tabs; every caller here wraps it in try/catch and answers an exception with a
     * plain browser intent.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();

    /**
     * The context must be able to start activities and host dialogs, since taps call startActivity
     * and build dialogs from it. The list is kept by reference, so getItemCount() reports its
     * current size.
     */
    public MainNavBtnAdapter(Context context, ArrayList<MainNavBtnModel> mainNavBtnModels) {
        this.context = context;
        this.mainNavBtnModels = mainNavBtnModels;
        this.sharedPreferences = context.getSharedPreferences(CARD_SELECTED_PREF, Context.MODE_PRIVATE);
        // Must run after context is stored because it opens preferences through it; it also swaps
        // sharedPreferences to the PREFS handle that the rest of the adapter uses.
        preferredBookLang();
    }

    @NonNull
    @Override
    public MyBtnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, while parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_navigation_buttons, parent, false);
        return new MyBtnViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyBtnViewHolder holder, int position) {
        // Captured by the click listener below, so a tap acts on the model and position bound
        // here.
        final MainNavBtnModel currentValue = mainNavBtnModels.get(position);
        holder.imageView.setImageResource(currentValue.getCardImageView());
        holder.cardTitle.setText(currentValue.getCardText());

        // With -1 as the default, no position matches before the first tap and every card is drawn
        // plain. The else branch resets colours because holders are recycled and may still carry
        // another row's highlight.
        if (position == sharedPreferences.getInt("card clicked key", -1)) {
            holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
            holder.cardTitle.setTextColor(Color.WHITE);
            holder.imageView.setBackgroundColor(Color.WHITE);
        } else {
            holder.cardView.setBackgroundColor(Color.parseColor("#f3f3f3"));
            holder.cardTitle.setTextColor(Color.parseColor("#000000"));
            holder.imageView.setBackgroundColor(0x00000000);
        }

        // Branches match the card text, so a card whose text equals none of these strings only
        // records its position. The audio messages branch shows a notice and leaves the colours
        // unchanged, but its position is still saved. Highlights set in a branch reach this holder
        // only; other rows pick up the new saved position when they are next bound.
        holder.itemView.setOnClickListener(view -> {
            if(currentValue.getCardText().equals(context.getString(R.string.daily_devotion))) {
                Intent intent = new Intent(context, DevotionFrontPage.class);
                context.startActivity(intent);
                // Highlight is applied at once so the tapped card shows it without waiting for a
                // rebind.
                holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
                holder.cardTitle.setTextColor(Color.WHITE);
                holder.imageView.setBackgroundColor(Color.WHITE);
            }

            else if(currentValue.getCardText().equals(context.getString(R.string.all_books))) {

                //Ask for the book language, then open the All books activity

                AllBooksLanguagePreferred(view);
                // The highlight is set even though the language dialog may be dismissed without
                // opening anything.
                holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
                holder.cardTitle.setTextColor(Color.WHITE);
                holder.imageView.setBackgroundColor(Color.WHITE);
            }

            else if(currentValue.getCardText().equals(context.getString(R.string.bible_quiz))) {

                //Open the bible quiz activity

                Intent intent = new Intent(context, QuizFrontPage.class);
                context.startActivity(intent);
                holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
                holder.cardTitle.setTextColor(Color.WHITE);
                holder.imageView.setBackgroundColor(Color.WHITE);
            }

            else if(currentValue.getCardText().equals(context.getString(R.string.audio_messages_btn))) {

                //Show a notice that audio messages are not available yet

                GeneralFunctionalClass.showPopupWindow(null, context, view,
                        "We are currently working on the audio messages component to enhance user experience.\n\nThe audio messages component will be available in next update.","","","","",
                        "", R.color.hbrLogoPink);
            }

            else if(currentValue.getCardText().equals(context.getString(R.string.audio_books))) {

                //Open the Audio books activity

                Intent intent = new Intent(context, AudioBooks.class);
                context.startActivity(intent);
                holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
                holder.cardTitle.setTextColor(Color.WHITE);
                holder.imageView.setBackgroundColor(Color.WHITE);
            }

            else if(currentValue.getCardText().equals(context.getString(R.string.chat_room))) {

                //Open the chat room activity

                Intent intent = new Intent(context, ChatRoom.class);
                context.startActivity(intent);
                holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
                holder.cardTitle.setTextColor(Color.WHITE);
                holder.imageView.setBackgroundColor(Color.WHITE);
            }
            else if(currentValue.getCardText().equals(context.getString(R.string.video_messages_navigator))) {

                //Open the video messages
                holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
                holder.cardTitle.setTextColor(Color.WHITE);
                holder.imageView.setBackgroundColor(Color.WHITE);

                // Built on each tap with its own toolbar colour instead of reusing the adapter's
                // two shared schemes.
                CustomTabColorSchemeParams defaultColorSchemeParams3 = new CustomTabColorSchemeParams.Builder()
                                .setToolbarColor(Color.parseColor("#011F36"))
                                .build();
                // Any exception from building or opening the tab is caught, and the same URL is
                // then sent to ACTION_VIEW so some browser can still show it.
                try {
                    CustomTabsIntent.Builder customBuilder = new CustomTabsIntent.Builder();
                    customBuilder.setShowTitle(true);
                    customBuilder.setUrlBarHidingEnabled(true);
                    // Turns off the tab's share menu entry.
                    customBuilder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                    customBuilder.setDefaultColorSchemeParams(defaultColorSchemeParams3);
                    functionalClass.openCustomTabGeneral(context, customBuilder.build(), Uri.parse("https://readerlite.example/video_messages"));
                } catch (Exception e) {
                    Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://readerlite.example/video_messages"));
                    context.startActivity(newIntent);
                    // getMessage() may be null here, so it is passed through String.valueOf.
                    Log.e("customTabErr", String.valueOf(e.getMessage()));
                }
            }
            else if(currentValue.getCardText().equals(context.getString(R.string.DivineAssignment))) {

                //Open the Divine assignment activity
                Intent intent = new Intent(view.getContext(), AssignmentInfo.class);
                context.startActivity(intent);
                holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
                holder.cardTitle.setTextColor(Color.WHITE);
                holder.imageView.setBackgroundColor(Color.WHITE);
            }

            else if(currentValue.getCardText().equals(context.getString(R.string.bible_ncommentary))) {

                //Open the Bible commentary activity

                Intent intent = new Intent(view.getContext(), BibleCommentaryList.class);
                context.startActivity(intent);
                holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
                holder.cardTitle.setTextColor(Color.WHITE);
                holder.imageView.setBackgroundColor(Color.WHITE);
            }
            else if(currentValue.getCardText().equals(context.getString(R.string.divine_blogs_full))) {

                //Open post activity

                context.startActivity(new Intent(context,Posts.class));
                holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
                holder.cardTitle.setTextColor(Color.WHITE);
                holder.imageView.setBackgroundColor(Color.WHITE);
            }

            else if(currentValue.getCardText().equals(context.getString(R.string.live_video_text))) {

                //just open the live stream activity without checking the program live status
                context.startActivity(new Intent(context, LiveStream.class));
                holder.cardView.setBackgroundColor(Color.parseColor("#FE485A"));
                holder.cardTitle.setTextColor(Color.WHITE);
                holder.imageView.setBackgroundColor(Color.WHITE);
            }


            // Runs after every branch, including unmatched text. apply() writes in the background,
            // but the new value is visible at once to the getInt in onBindViewHolder.
            editor = sharedPreferences.edit();
            editor.putInt("card clicked key", position);
            editor.apply();
        });
    }

    @Override
    public int getItemCount() {
        // One card per model, so the list must be non-null when RecyclerView first asks.
        return mainNavBtnModels.size();
    }

    /**
     * Looks up the three views once per inflated row, so binding only sets values on them.
     */
    public static class MyBtnViewHolder extends RecyclerView.ViewHolder{
        ImageView imageView;
        TextView cardTitle;
        RelativeLayout cardView;
        public MyBtnViewHolder(@NonNull View itemView){
            super(itemView);
            imageView = itemView.findViewById(R.id.cardImageView);
            cardTitle = itemView.findViewById(R.id.cardTextView);
            cardView = itemView.findViewById(R.id.cardRelativeLayout);
        }
    }

    /**
     * Reads the six flags and keeps the last true one in check order: english and spanish both
     * true give 4. With no flag true the field keeps its default 0, so the dialog preselects
     * English. The handle reassignment here is what points sharedPreferences at PREFS for the rest
     * of the adapter's life.
     */
    private void preferredBookLang() {
        sharedPreferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean englishSelected = sharedPreferences.getBoolean("english", false);
        boolean frenchSelected = sharedPreferences.getBoolean("french", false);
        boolean germanSelected = sharedPreferences.getBoolean("german", false);
        boolean hindiSelected = sharedPreferences.getBoolean("hindi", false);
        boolean spanishSelected = sharedPreferences.getBoolean("spanish", false);
        boolean filipinoSelected = sharedPreferences.getBoolean("filipino", false);

        if (englishSelected) {bookLangSelected = 0;}
        if (frenchSelected) {bookLangSelected = 1;}
        if (germanSelected) {bookLangSelected = 2;}
        if (hindiSelected) {bookLangSelected = 3;}
        if (spanishSelected) {bookLangSelected = 4;}
        if (filipinoSelected) {bookLangSelected = 5;}
    }

    private void AllBooksLanguagePreferred(View view) {
        // Order must match the indexes 0 to 5 used by preferredBookLang() and by the which checks
        // below.
        String[] languages = {
                "Read in English",
                "Lire en français",
                "Auf Deutsch lesen",
                "हिंदी में पढ़ें",
                "leer en español",
                "Basahin sa filipino"
        };
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // Back press or an outside tap closes the dialog without touching bookLangSelected or the
        // stored flags.
        builder.setCancelable(true);
        builder.setTitle("Select Book Language");

        // set single choice items
        builder.setSingleChoiceItems(languages, bookLangSelected, (dialog, which) -> {

            // which is the tapped row index. Only row 0 is acted on: it becomes the preselected
            // index for the next opening, the dialog closes, and the flags are rewritten so
            // english is the only one left.
            if (which == 0){
                bookLangSelected = 0;
                dialog.dismiss();
                editor = sharedPreferences.edit();
                editor.putBoolean("english", true);
                editor.remove("french");
                editor.remove("german");
                editor.remove("hindi");
                editor.remove("spanish");
                editor.remove("filipino");
                // commit() writes synchronously, so the flag is stored before AllBooks starts.
                editor.commit();
                context.startActivity(new Intent(context, AllBooks.class));
            }

            // Rows 1 to 5 only show a Snackbar anchored to the tapped card; the dialog stays open
            // and neither the field nor the flags change.
            if (which == 1) {
                Snackbar.make(view, "we are currently working on it", Snackbar.LENGTH_LONG).show();
            }

            if (which == 2) {
                Snackbar.make(view, "we are currently working on it", Snackbar.LENGTH_LONG).show();
            }

            if (which == 3) {
                Snackbar.make(view, "we are currently working on it", Snackbar.LENGTH_LONG).show();
            }

            if (which == 4) {
                Snackbar.make(view, "we are currently working on it", Snackbar.LENGTH_LONG).show();
            }

            if (which == 5) {
                Snackbar.make(view, "we are currently working on it", Snackbar.LENGTH_LONG).show();
            }
        });

        builder.show();
    }

    /**
     * Lists three radio channels; each choice opens its stream URL in a Custom Tab with its own
     * toolbar scheme. Any exception from the tab falls back to an ACTION_VIEW intent for the same
     * URL.
     */
    private void onlineRadioInfo(){
        String[] radioList = {"English Channel", "chaîne française", "Yoruba ikanni"};

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // setItems closes the dialog after a tap, unlike the single-choice list above, which stays
        // open until dismissed.
        builder.setItems(radioList, (dialog, which) -> {
            if (which == 0) {
                // Scheme built here for the first channel only; channels 1 and 2 reuse the two
                // shared adapter schemes.
                int toolbarColor3 = Color.parseColor("#128C7E");
                final  CustomTabColorSchemeParams defaultColorSchemeParams3 = new CustomTabColorSchemeParams.Builder()
                        .setToolbarColor(toolbarColor3)
                        .build();
                try {
                    CustomTabsIntent.Builder customBuilder = new CustomTabsIntent.Builder();
                    customBuilder.setShowTitle(true);
                    customBuilder.setUrlBarHidingEnabled(true);
                    customBuilder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                    customBuilder.setDefaultColorSchemeParams(defaultColorSchemeParams3);
                    functionalClass.openCustomTabGeneral(context, customBuilder.build(), Uri.parse("https://stream-52.zeno.fm/STATION_ID_ENGLISH?zs=STREAM_TOKEN_ENGLISH"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://stream-52.zeno.fm/STATION_ID_ENGLISH?zs=STREAM_TOKEN_ENGLISH"));
                    context.startActivity(newIntent);
                }
            }

            if (which == 1) {
                try {
                    CustomTabsIntent.Builder customBuilder = new CustomTabsIntent.Builder();
                    customBuilder.setShowTitle(true);
                    customBuilder.setUrlBarHidingEnabled(true);
                    customBuilder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                    customBuilder.setDefaultColorSchemeParams(defaultColorSchemeParams);
                    functionalClass.openCustomTabGeneral(context, customBuilder.build(), Uri.parse("https://stream-032.zeno.fm/STATION_ID_FRENCH?zs=STREAM_TOKEN_FRENCH"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://stream-032.zeno.fm/STATION_ID_FRENCH?zs=STREAM_TOKEN_FRENCH"));
                    context.startActivity(newIntent);
                }
            }

            if (which == 2) {
                try {
                    CustomTabsIntent.Builder customBuilder = new CustomTabsIntent.Builder();
                    customBuilder.setShowTitle(true);
                    customBuilder.setUrlBarHidingEnabled(true);
                    customBuilder.setShareState(CustomTabsIntent.SHARE_STATE_OFF);
                    customBuilder.setDefaultColorSchemeParams(defaultColorSchemeParams2);
                    functionalClass.openCustomTabGeneral(context, customBuilder.build(), Uri.parse("https://stream-052.zeno.fm/STATION_ID_YORUBA?zs=STREAM_TOKEN_YORUBA"));
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://stream-052.zeno.fm/STATION_ID_YORUBA?zs=STREAM_TOKEN_YORUBA"));
                    context.startActivity(newIntent);
                }
            }
        });

        builder.show();
    }
}
