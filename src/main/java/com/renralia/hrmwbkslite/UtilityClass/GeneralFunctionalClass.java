/*
 * Static and instance helpers that screens call directly; apart from the clock counter behind
 * timeID and dateInUtcTimeFormat, they share no state between calls. Book screens use the counters
 * in pairs: displayCount reads a node once and renders it, incrementCount raises it in a
 * transaction, and bookStats or audioBookStats build the node path from a purified title. The
 * bookmark and cover-share flows download from Firebase Storage into the app's external files
 * directory, then update SQLite or open the share sheet from the download listeners. User details
 * are read from UserRegDB on every call and never cached.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.google.android.gms.ads.AdView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.BookReadingActivity;
import com.renralia.hrmwbkslite.Databases.StoreBookPageDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.RegisterPage;
import com.renralia.hrmwbkslite.bottomsheets.ViewReviewsSheet;
import com.renralia.hrmwbkslite.bottomsheets.WriteReviewBottomSheet;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers: the registered user, dates and IDs, dialogs and popups, keyboard and text
 * helpers, animations, and the book actions and counters kept in the Realtime Database under
 * "bookStats/<title>" and "audioBookStats/<title>".
 */
public class GeneralFunctionalClass {

    /**
     * The registered user as stored in UserRegDB. Every field is null when no one is registered.
     */
    public static class User {
        /**
         * Filled from columns 0 to 3 of the UserRegDB cursor, in the order of these fields.
         */
        public String regUserID;
        public String regEmail;
        public String regUserName;
        public String regProfilePic;
    }

    /**
     * Drawables shown by the home slider when the device is offline.
     */
    public static int[] images = {R.drawable.bornagain, R.drawable.waterbaptism, R.drawable.holymarriage,
            R.drawable.whatthebiblesays};

    /**
     * Computed once when the class loads, so a later change of the device language doesn't rename
     * the countries until the process restarts.
     */
    private static final String[] COUNTRIES = loadCountryNames();

    /**
     * Country names, in the device language, for the country pickers.
     */
    public String[] countryList = COUNTRIES;

    /**
     * new Locale("", code) carries only a country, so getDisplayCountry names it in the default
     * locale. Collections.sort orders by String.compareTo, which compares character codes rather
     * than using language-aware collation.
     */
    private static String[] loadCountryNames() {
        List<String> names = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            names.add(new Locale("", code).getDisplayCountry());
        }
        Collections.sort(names);
        return names.toArray(new String[0]);
    }

    /**
     * One generator shared by every GenerateRandomDigits call.
     */
    private static final SecureRandom random = new SecureRandom();
    /**
     * Last millisecond handed out by timeID and dateInUtcTimeFormat, so two calls never share one.
     */
    private static long lastIdTime = 0;

    /**
     * Synchronized, so two threads can't both read the same lastIdTime. When the clock hasn't
     * moved or has gone back, the result is one past the last value: three calls within
     * millisecond 1000 return 1000, 1001 and 1002, so the values can briefly run ahead of the real
     * clock.
     */
    private static synchronized long nextUniqueMillis() {
        long now = System.currentTimeMillis();
        if (now <= lastIdTime)
            now = lastIdTime + 1;
        lastIdTime = now;
        return now;
    }

    /**
     * Opens UserRegDB on every call. Any exception while opening or reading is logged, and the
     * User comes back with the fields set so far, all null if the read failed before the first
     * row.
     */
    public User getUserDetailsOnly(Context context) {
        User user = new User();
        // Try-with-resources closes both the cursor and the database. With several rows the last
        // one wins, as in crop_image_preview.
        try (UserRegDB userRegDB = new UserRegDB(context); Cursor cursor = userRegDB.getUserDetails()) {
            while (cursor.moveToNext()) {
                user.regUserID = cursor.getString(0);
                user.regEmail = cursor.getString(1);
                user.regUserName = cursor.getString(2);
                user.regProfilePic = cursor.getString(3);
            }
        } catch (Exception e) {
            Log.e("UserRegDB", String.valueOf(e.getMessage()));
        }
        return user;
    }

    // ---------------------------------------------------------------- time, date and IDs

    /**
     * A 17-digit local time down to the millisecond, e.g. 20240131143005123. Fixed width, so the
     * IDs sort by time as strings, and each call gets a later millisecond than the one before.
     */
    public static String timeID() {
        // Locale.US keeps the digits ASCII in any device language, which the fixed width and the
        // string sort order rely on. A new SimpleDateFormat is built per call because its
        // instances carry mutable state.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date(nextUniqueMillis()));
    }

    /**
     * Same pattern as the date_sent values written inline elsewhere, e.g. "Wed,Jan 31,2024 14:30:05".
     */
    public static String GetCurrentDate24Hour() {
        // Day and month names follow the device locale and the time is local; HH gives 14:30
        // rather than 02:30.
        return new SimpleDateFormat("EEE,MMM dd,yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * Includes seconds, since the value is the key of a time-spent record.
     */
    public static String GetCurrentDate12Hour() {
        // hh with a gives 12-hour time, so 14:30:05 is written as 02:30:05 followed by the
        // locale's PM marker.
        return new SimpleDateFormat("EEE,MMM dd,yyyy hh:mm:ss a", Locale.getDefault()).format(new Date());
    }

    public static String getCurrentYear() {
        // Uses the default time zone, so around New Year the result is the local year, not the UTC
        // one.
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * UTC date with milliseconds; it keys the AI chat history, so each call gets its own
     * millisecond.
     */
    public static String dateInUtcTimeFormat() {
        // Only the time zone is switched to UTC; the quoted 'UTC' at the end is literal text, not
        // a zone field.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE,MMM dd,yyyy HH:mm:ss.SSS 'UTC'", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(new Date(nextUniqueMillis()));
    }

    /**
     * The clock time of a millisecond timestamp, e.g. "08:30 PM".
     */
    public static String formatDate(long timeInMillis) {
        // Only the clock time is kept, in the device time zone, so timestamps from different days
        // can print the same.
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(timeInMillis));
    }

    /**
     * Time passed since the timestamp, without "ago": "just now", "5 minutes", "1 hour", "3 days",
     * "2 weeks", "4 months", "54 years".
     */
    public String formatTimePassedTimestamp(long timestamp) {
        // Math.max turns a timestamp in the future into zero, which gives "just now". Every unit
        // is whole-number division: 90 minutes gives hours = 1 and "1 hour", and 45 days gives 45
        // / 30 = 1 and "1 month", since months count as 30 days and years as 365.
        long passed = Math.max(0, System.currentTimeMillis() - timestamp);
        long minutes = passed / 60000;
        long hours = minutes / 60;
        long days = hours / 24;
        if (minutes < 1)
            return "just now";
        else if (hours < 1)
            return timeUnit(minutes, "minute");
        else if (days < 1)
            return timeUnit(hours, "hour");
        else if (days < 7)
            return timeUnit(days, "day");
        else if (days < 30)
            return timeUnit(days / 7, "week");
        else if (days < 365)
            return timeUnit(days / 30, "month");
        // Reached from 365 days on, e.g. 400 days gives 400 / 365 = 1 and "1 year".
        return timeUnit(days / 365, "year");
    }

    private String timeUnit(long count, String unit) {
        // Every path from formatTimePassedTimestamp passes a count of at least 1, so only exactly
        // 1 takes the singular: "1 day" but "2 days".
        return count + " " + (count == 1 ? unit : unit + "s");
    }

    public static String GenerateRandomDigits() {
        // nextInt(Integer.MAX_VALUE) gives 0 to 2147483646, and %010d pads with zeros to ten
        // digits, e.g. 42 becomes "0000000042", so the result always has ten characters.
        return String.format(Locale.ROOT, "%010d", random.nextInt(Integer.MAX_VALUE));
    }

    // ---------------------------------------------------------------- dialogs and popups

    /**
     * Shows and returns a progress dialog; callers only dismiss it. An empty message shows the
     * indicator alone.
     */
    public static Dialog CustomProgressDialog(Context context, String message, boolean cancelable, boolean cancelableOnTouchOutside) {
        // The caller owns the returned dialog and must dismiss it; nothing here closes it.
        final Dialog progressDialog = new Dialog(context);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.customprogressdialogstyle);
        TextView progressMessage = progressDialog.findViewById(R.id.progressMessage);
        if (message == null || message.isEmpty())
            progressMessage.setVisibility(View.GONE);
        else
            progressMessage.setText(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        progressDialog.show();

        // The window size and transparent background are applied after show(), as in
        // showPopupWindow, so only the layout's own shape is drawn.
        progressDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return progressDialog;
    }

    /**
     * The dialog isn't returned, so no caller can dismiss it; setCancelable(true) lets the back
     * button close it.
     */
    public static void CustomErrorLayout(Context context, String message) {
        final Dialog errorDialog = new Dialog(context);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.setContentView(R.layout.custom_error_layout);
        TextView errorMessage = errorDialog.findViewById(R.id.errorMessage);
        ImageView serverDownImage = errorDialog.findViewById(R.id.server_down_image);
        errorMessage.setText(message);
        serverDownImage.setImageResource(R.drawable.serverdown);
        errorDialog.setCancelable(true);
        errorDialog.show();
        // Full screen width, with the height of the content.
        errorDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the message and up to five images on a card of colour colorRes. A null or empty image
     * URL hides its slot. The card is shown in a dialog centred on the screen, so the parent
     * layout (may be null) and the anchor view do not change where it appears.
     */
    public static void showPopupWindow(@Nullable ViewGroup parentLayout, Context context, View anchorView, String message,
                                       String image1, String image2, String image3, String image4, String image5,
                                       int colorRes) {
        Dialog popupDialog = new Dialog(context);
        // This has to come before setContentView, or the dialog window throws.
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set the layout the dialog displays
        popupDialog.setContentView(R.layout.popupview_layout);
        TextView showText = popupDialog.findViewById(R.id.popViewText);
        ImageView defaultImg = popupDialog.findViewById(R.id.popViewImage);
        ImageView img2 = popupDialog.findViewById(R.id.popViewImage2);
        ImageView img3 = popupDialog.findViewById(R.id.popViewImage3);
        ImageView img4 = popupDialog.findViewById(R.id.popViewImage4);
        ImageView img5 = popupDialog.findViewById(R.id.popViewImage5);
        // The popup layout has to contain this card and the five image views, or the calls
        // below throw on null.
        MaterialCardView materialCardView = popupDialog.findViewById(R.id.materialCardView);
        // colorRes has to be a colour resource ID, not an ARGB value; ContextCompat.getColor
        // resolves it for this context.
        int colorValue = ContextCompat.getColor(context, colorRes);
        materialCardView.setCardBackgroundColor(colorValue);
        showText.setText(message);
        // URLs and views are paired by index, so image1 goes to popViewImage and image5 to
        // popViewImage5.
        ImageView[] imageViews = {defaultImg, img2, img3, img4, img5};
        String[] imageUrls = {image1, image2, image3, image4, image5};
        for (int i = 0; i < imageViews.length; i++) {
            // Unused image slots of the shared popup layout are hidden.
            if (imageUrls[i] == null || imageUrls[i].isEmpty()) {
                imageViews[i].setVisibility(View.GONE);
            } else {
                // Loading through the application context ties the Glide request to the
                // application's lifecycle rather than to the activity showing the dialog.
                Glide.with(imageViews[i].getContext().getApplicationContext())
                        .load(imageUrls[i])
                        .into(imageViews[i]);
            }
        }
        // Size, background and gravity are set after show(); the transparent background lets
        // the card's own colour and rounded shape show.
        popupDialog.show();
        // Adjust the size of the dialog window
        // to resize use (width,height) match parent/wrapcontent
        popupDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupDialog.getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Copies the text to the clipboard. A tapped ImageView shows a check mark for two seconds.
     */
    public static void CopyText(Context context, String text, @Nullable View copyIcon) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("copied text", text));
        Toast.makeText(context, "Text copied", Toast.LENGTH_SHORT).show();
        // instanceof is also false for null, so passing no icon just copies the text and shows the
        // toast.
        if (copyIcon instanceof ImageView) {
            ImageView icon = (ImageView) copyIcon;
            // The current drawable is kept so that the same icon can be put back after 2000 ms.
            Drawable copyDrawable = icon.getDrawable();
            icon.setImageResource(R.drawable.baseline_check_24);
            // Posted to the main looper, so the icon is restored on the UI thread whichever thread
            // called CopyText.
            new Handler(Looper.getMainLooper()).postDelayed(() -> icon.setImageDrawable(copyDrawable), 2000);
        }
    }

    public static void LinkifyText(Context context, TextView textView) {
        // Only web URLs and email addresses become links; phone numbers and map addresses stay
        // plain text.
        Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        textView.setLinkTextColor(ContextCompat.getColor(context, R.color.zoom_blue));
        // LinkMovementMethod makes the link spans respond to taps; without it they would show in
        // colour but do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Converts dp to pixels, e.g. 10 dp is 30 px on a 3x screen.
     */
    public static int ConvertDpToPixel(Context context, int dp) {
        // applyDimension multiplies by the display density and Math.round goes to the nearest
        // pixel, e.g. 3 dp on a 1.5x screen is 4.5 and becomes 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * A null view (no focused view) falls back to the activity's window.
     */
    public static void hideKeyboard(Context context, @Nullable View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any other context with no view does nothing, because there is no window token to hide
        // the keyboard from.
        if (view == null && context instanceof Activity)
            view = ((Activity) context).getWindow().getDecorView();
        if (inputMethodManager != null && view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus is requested first because showSoftInput opens the keyboard for the focused view;
        // SHOW_IMPLICIT is a request the system may decline.
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Adds bold, italics, strikethrough, bold italics and highlight to the text selection menu.
     * Each wraps the selection in the marker CustomTextTrimmer.insertTextFromDb styles: *x*, _x_,
     * `x`, ^x^ and ~x~.
     */
    public static void handleEditing(EditText editText) {
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Adds the formatting items to the system's selection menu; returning true keeps
                // the action mode open.
                mode.getMenuInflater().inflate(R.menu.highlightmenuactions, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // false tells the system the menu needs no update when the mode is refreshed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int itemId = item.getItemId();
                String marker;
                if (itemId == R.id.bold_menu)
                    marker = "*";
                else if (itemId == R.id.italize_menu)
                    marker = "_";
                else if (itemId == R.id.strike_menu)
                    marker = "`";
                else if (itemId == R.id.boldItalics_menu)
                    marker = "^";
                else if (itemId == R.id.highlight_menu)
                    marker = "~";
                else
                    // Copy, paste and the other system items keep their own handling.
                    return false;

                // min and max order the ends, since dragging backwards leaves the selection start
                // after its end. The start < end test skips an empty selection, where there is
                // nothing to wrap. Example: "word" selected at 4 to 8 with "*" gets inserts at 8
                // and then at 4, giving "*word*" from 4 to 10.
                int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
                int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
                if (start >= 0 && start < end) {
                    Editable text = editText.getText();
                    // The closing marker goes in first, so the start index stays valid.
                    text.insert(end, marker);
                    text.insert(start, marker);
                    // Puts the cursor after the closing marker: end 8 plus two one-character
                    // markers is 10, and the min with the length keeps it in range.
                    editText.setSelection(Math.min(end + 2 * marker.length(), text.length()));
                }
                // The selection menu closes whether or not any text was wrapped.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    /**
     * May throw when no browser supports Custom Tabs; callers fall back to ACTION_VIEW.
     */
    public void openCustomTabGeneral(Context context, CustomTabsIntent customTabsIntent, Uri uri) {
        customTabsIntent.launchUrl(context, uri);
    }

    /**
     * Opens the share sheet with the file, which must be under the app's external files
     * directory (the FileProvider paths), and the text.
     */
    /** Opens the share sheet with the text alone. */
    public static void ShareTextHelper(Context context, String text) {
        // Intent.createChooser always shows the app picker, even when the user has set a default
        // app for sending text.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(share, "share"));
    }

    /** Destroys and removes the ad views an earlier bind left in a recycled ad row. */
    public static void removeOldAdViews(ViewGroup layout) {
        // Walks from the last child down, so removeViewAt doesn't shift the indexes of the
        // children still to be checked; each AdView is destroyed before it is removed, so it
        // releases its resources.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            View child = layout.getChildAt(i);
            if (child instanceof AdView) {
                ((AdView) child).destroy();
                layout.removeViewAt(i);
            }
        }
    }

    public static void ShareMediaHelper(Context context, String mimeType, File file, String text) {
        // The authority is the package name plus ".provider" and has to match the FileProvider the
        // app declares, or getUriForFile throws IllegalArgumentException.
        Uri contentUri = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".provider", file);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(mimeType);
        share.putExtra(Intent.EXTRA_STREAM, contentUri);
        share.putExtra(Intent.EXTRA_TEXT, text);
        // Gives the receiving app temporary read access to the content URI; without it the target
        // couldn't open the file.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, "share via"));
    }

    // ---------------------------------------------------------------- animations

    /**
     * Scales the view to 105% and back once per duration, until clearPulseAnimation.
     */
    public static void pulseAnimation(View view, long duration) {
        // The 0.5 pivots, relative to the view, scale about its centre.
        ScaleAnimation pulse = new ScaleAnimation(1f, 1.05f, 1f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Each half of the pulse takes half the duration, so with REVERSE repeats 1000 ms gives
        // 500 ms growing and 500 ms shrinking.
        pulse.setDuration(duration / 2);
        pulse.setRepeatCount(Animation.INFINITE);
        pulse.setRepeatMode(Animation.REVERSE);
        view.startAnimation(pulse);
    }

    public static void clearPulseAnimation(View view) {
        // clearAnimation stops whatever animation the view runs, including one from
        // rotationAnimation or rotateSideBySide.
        view.clearAnimation();
    }

    /**
     * One full turn about the centre per duration, repeated for as long as the view is shown.
     */
    public static void rotationAnimation(View view, long duration) {
        RotateAnimation rotation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(duration);
        // A linear interpolator keeps the speed constant, so one turn runs into the next without
        // slowing at 360°.
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(rotation);
    }

    public static void rotateSideBySide(View view) {
        // A -30° to +30° sway around the icon's centre that loops for as long as the icon is
        // shown.
        RotateAnimation rotate = new RotateAnimation(
                -30f,//start degree
                30f,//end degree
                Animation.RELATIVE_TO_SELF,
                0.5f,//pivot x at the center
                Animation.RELATIVE_TO_SELF,
                0.5f // pivot y at the center

        );

        // With RESTART each repeat jumps back to -30° instead of swinging back, so the icon makes
        // one 60° sweep per second and then snaps back.
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.RESTART);

        view.startAnimation(rotate);
    }

    // ---------------------------------------------------------------- Realtime Database counters

    /**
     * Removes the characters a Realtime Database key may not hold: . # $ [ ] and /. Spaces, dashes
     * and emoji stay, so "Grace - Audio book 🎧" keeps its suffix.
     */
    public static String purifyTextForRealTimeDB(String text) {
        // Every occurrence is removed, e.g. "St. John" becomes "St John". Titles that differ only
        // by these characters map to the same node, as "A.B" and "AB" do.
        return text.replaceAll("[.#$\\[\\]/]", "");
    }

    /**
     * Reads the count at path once and shows it as "1 <singular>" or "<n> <plural>"; a missing or
     * zero count hides the view.
     */
    static void displayCount(TextView textView, String path, String singular, String plural) {
        CustomTextTrimmer trimmer = new CustomTextTrimmer();
        // Posted to the main looper so the TextView is changed on the UI thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            // getReference treats each slash in path as a child separator, which is why titles are
            // purified before they go into the path.
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(path);
            // A single read: later changes to the counter don't reach the view until displayCount
            // is called again.
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.exists() && snapshot.getValue() != null) {
                                // The existence and null checks above keep this unboxing from
                                // receiving null.
                                int viewCount = snapshot.getValue(Integer.class);
                                // A zero count hides the view instead of showing "0 downloads".
                                if (viewCount == 0) {
                                    textView.setVisibility(View.GONE);
                                    return;
                                }
                                // The singular is used only for exactly 1, e.g. "1 read" but "2
                                // reads".
                                String stats = trimmer.formatNumber(viewCount) + " " + (viewCount == 1 ? singular : plural);
                                textView.setText(stats);
                                // Shown again in case an earlier zero or offline state hid it.
                                textView.setVisibility(View.VISIBLE);
                            } else
                                textView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            String TAG = "DatabaseErr";
                            // Failures are only logged, and the view keeps whatever it showed
                            // before.
                            Log.e(TAG, error.getMessage());
                        }
                    });
        });
    }

    /**
     * Adds one to the count at path.
     */
    static void incrementCount(String path) {
        // Fire and forget: the caller gets no result, and the completion callback below does
        // nothing.
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference(path);
        databaseReference.runTransaction(new Transaction.Handler() {
            @NonNull
            @Override
            public Transaction.Result doTransaction(@NonNull MutableData currentData) {
                // Firebase may run this first against a stale or empty local value and re-run it
                // on conflict, so it only reads and writes currentData. A missing or zero value
                // becomes 1, otherwise it goes up by one.
                Integer value = currentData.getValue(Integer.class);
                if (value == null || value == 0) {
                    currentData.setValue(1);
                }else {
                    currentData.setValue(value + 1);
                }
                // Returning success asks Firebase to commit the new value, and it re-runs
                // doTransaction when another client changed the node in the meantime, so
                // concurrent increments each count.
                return Transaction.success(currentData);
            }

            @Override
            public void onComplete(@Nullable DatabaseError error, boolean committed, @Nullable DataSnapshot currentData) {

            }
        });
    }

    /**
     * Example: "Grace. Abounds" with "reads" gives "bookStats/Grace Abounds/reads".
     */
    private static String bookStats(String bookTitle, String counter) {
        return "bookStats/" + purifyTextForRealTimeDB(bookTitle) + "/" + counter;
    }

    /**
     * Same shape under "audioBookStats", so a book and an audio book with the same title keep
     * separate counters.
     */
    private static String audioBookStats(String bookTitle, String counter) {
        return "audioBookStats/" + purifyTextForRealTimeDB(bookTitle) + "/" + counter;
    }

    public void CountReads(TextView textView, String bookTitle) {
        // handleReadingButtonClicked increments this same node.
        displayCount(textView, bookStats(bookTitle, "reads"), "read", "reads");
    }

    public void CountShares(TextView textView, String bookTitle) {
        // trackBookShares increments this same node.
        displayCount(textView, bookStats(bookTitle, "shares"), "share", "shares");
    }

    public void CountBookmarks(TextView textView, String bookTitle) {
        // trackBookmarkState increments this node after a successful save.
        displayCount(textView, bookStats(bookTitle, "bookmarks"), "bookmark", "bookmarks");
    }

    /**
     * The rate node is the sum of the stars given in reviews.
     */
    public void CountBookRatings(TextView textView, String bookTitle) {
        // Reviews of 4, 5 and 5 stars therefore show "14 stars", a total rather than an average.
        displayCount(textView, bookStats(bookTitle, "rate"), "star", "stars");
    }

    public void countAudioBookStream(TextView textView, String audioBookTitle) {
        // trackAudioBookStream increments this same node.
        displayCount(textView, audioBookStats(audioBookTitle, "stream"), "stream", "streams");
    }

    public void countAudioBookShares(TextView textView, String audioBookTitle) {
        displayCount(textView, audioBookStats(audioBookTitle, "shares"), "share", "shares");
    }

    public void CountAudioBookRatings(TextView textView, String audioBookTitle) {
        displayCount(textView, audioBookStats(audioBookTitle, "rate"), "star", "stars");
    }

    public void trackBookShares(String bookTitle) {
        incrementCount(bookStats(bookTitle, "shares"));
    }

    public void trackAudioBookStream(String audioBookTitle) {
        incrementCount(audioBookStats(audioBookTitle, "stream"));
    }

    // ---------------------------------------------------------------- book actions

    /**
     * Opens the book in BookReadingActivity and counts a read. readingStatus is the read_book or
     * continue_reading_book label, which decides whether the reader resumes.
     */
    public void handleReadingButtonClicked(Context context, String bookTitle, String bookCover, String bookUrl,
                                           String webBookId, String readingStatus) {
        // The extra keys, including the space in "reading status", have to match the keys
        // BookReadingActivity reads, so a rename here alone would break the hand-off.
        Intent intent = new Intent(context, BookReadingActivity.class);
        intent.putExtra("title", bookTitle);
        intent.putExtra("url", bookUrl);
        intent.putExtra("web_book_id", webBookId);
        intent.putExtra("reading status", readingStatus);
        intent.putExtra("cover", bookCover);
        context.startActivity(intent);

        // The read is counted as soon as the activity is started, on both the read and
        // continue-reading taps.
        incrementCount(bookStats(bookTitle, "reads"));
    }

    /**
     * A book with a saved page shows continue reading in place of read.
     */
    public void CheckIfBookIsRead(Context context, String bookTitle, Button read, Button continueReading) {
        // Any row in StoreBookPageDB for the title means a page was saved. Both buttons are set on
        // every path, so exactly one of them is visible.
        StoreBookPageDB storeBookPageDB = new StoreBookPageDB(context);
        Cursor cursor = storeBookPageDB.getCurrentPage(bookTitle);
        if (cursor != null && cursor.getCount() > 0) {
            read.setVisibility(View.GONE);
            continueReading.setVisibility(View.VISIBLE);
        } else {
            read.setVisibility(View.VISIBLE);
            continueReading.setVisibility(View.GONE);
        }
        // The cursor is closed before the database that produced it.
        if (cursor != null)
            cursor.close();
        storeBookPageDB.close();
    }

    /**
     * Saves the book for offline reading: the PDF goes to <external files>/<title>.pdf, the
     * details to BookmarkListsDB, the icons switch to bookmarked and the bookmark count goes up by
     * one. A book already in BookmarkListsDB is left as it is.
     */
    public void trackBookmarkState(Context context, View clickedView, String bookTitle, String bookUrl, String bookCover,
                                   String readCaption, String continueCaption, String aboutBook, String aboutAuthor,
                                   String authorPic, View bookmarkActive, View bookmarkInactive, TextView bookmarkTextView) {
        // getExternalFilesDir(null) is storage private to the app, needs no permission and is
        // removed when the app is uninstalled.
        File bookLocation = new File(context.getExternalFilesDir(null), bookTitle + ".pdf");
        boolean saved;
        // The database and cursor are closed before any download starts; only the boolean is kept.
        try (BookmarkListsDB bookmarkListsDB = new BookmarkListsDB(context); Cursor cursor = bookmarkListsDB.getSpecificBook(bookTitle)) {
            saved = cursor.getCount() > 0;
        }
        // Removing a saved book goes through the active icon, so this tap only re-shows its state.
        if (saved) {
            showBookmarkState(context, true, bookmarkInactive, bookmarkActive, bookmarkTextView);
            return;
        }

        // Back can cancel it but an outside tap can't; cancelling only hides the dialog, and the
        // download keeps going.
        Dialog progressDialog = CustomProgressDialog(context, "saving book to your library", true, false);
        try {
            // getReferenceFromUrl throws for a URL that isn't a Storage URL; the catch below then
            // logs it and closes the dialog.
            StorageReference bookReference = FirebaseStorage.getInstance().getReferenceFromUrl(bookUrl);
            // The storage download runs off the main thread; its listeners run on the main thread.
            bookReference.getFile(bookLocation).addOnSuccessListener(taskSnapshot -> {
                boolean insert;
                try (BookmarkListsDB bookmarkListsDB = new BookmarkListsDB(context)) {
                    // The insert result gates the rest: only a successful insert switches the
                    // icons, shows the snackbar and counts the bookmark.
                    insert = bookmarkListsDB.addBookToDatabase(bookTitle, bookCover, readCaption, continueCaption,
                            aboutBook, aboutAuthor, authorPic);
                }
                // isShowing skips a dialog the user already cancelled.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                if (insert) {
                    showBookmarkState(context, true, bookmarkInactive, bookmarkActive, bookmarkTextView);
                    Snackbar.make(clickedView, bookTitle.concat(" is saved to your library and available offline."), Snackbar.LENGTH_LONG)
                            .setTextMaxLines(20).show();
                    // Counted only after both the file and the row are saved, so a failed save
                    // leaves the count as it was.
                    incrementCount(bookStats(bookTitle, "bookmarks"));
                }
            }).addOnFailureListener(e -> {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                // A part-written file would otherwise be taken for a saved book.
                if (bookLocation.exists() && !bookLocation.delete())
                    Log.e("bookmarkErr", "unable to remove partial download");
                Toast.makeText(context, "unable to save book, check your connection and try again", Toast.LENGTH_LONG).show();
            });
        } catch (Exception e) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Log.e("bookmarkErr", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Shows the bookmarked state when BookmarkListsDB holds the title.
     */
    public void mySavedBooks(Context context, String bookTitle, View bookmarkInactive, View bookmarkActive, TextView bookmarkTextView) {
        // Try-with-resources closes both the cursor and the database, even when the lookup throws.
        try (BookmarkListsDB bookmarkListsDB = new BookmarkListsDB(context); Cursor cursor = bookmarkListsDB.getSpecificBook(bookTitle)) {
            // Any row for the title counts as bookmarked; a lookup error leaves the icons as they
            // were.
            showBookmarkState(context, cursor.getCount() > 0, bookmarkInactive, bookmarkActive, bookmarkTextView);
        } catch (Exception saveErr) {
            Log.e("BookmarkErr", String.valueOf(saveErr.getMessage()));
        }
    }

    /**
     * The two icons and the label are always set together, so exactly one icon is visible.
     */
    private void showBookmarkState(Context context, boolean bookmarked, View bookmarkInactive, View bookmarkActive, TextView bookmarkTextView) {
        if (bookmarked) {
            bookmarkActive.setVisibility(View.VISIBLE);
            bookmarkInactive.setVisibility(View.GONE);
            bookmarkTextView.setText(context.getString(R.string.bookmarked));
        } else {
            bookmarkActive.setVisibility(View.GONE);
            bookmarkInactive.setVisibility(View.VISIBLE);
            bookmarkTextView.setText(context.getString(R.string.bookmark));
        }
    }

    /**
     * Shares the book's cover with a link that BookReadingActivity opens, and counts the share.
     * Only spaces in the title are encoded: "Grace Abounds" gives
     * https://bookreader.example/book?language=english&booktitle=Grace%20Abounds.
     */
    public void ShareBookAsWebLink(Context context, String bookTitle, String webBookId, String bookCoverLink) {
        // The title appears twice: plain on the first line and, with spaces as %20, in the link;
        // blank lines separate the title, the link and the closing line.
        String suggestedSharedMessage = bookTitle.concat("\n\n")
                .concat("https://bookreader.example/book?language=english&booktitle=")
                .concat(bookTitle.replace(" ", "%20"))
                .concat("\n\nShared from hbrlite. Download app from play store to learn and build your spiritual life.");
        shareCoverWithMessage(context, bookCoverLink, suggestedSharedMessage);
        // The share is counted whether the cover path or the text fallback was taken.
        trackBookShares(bookTitle);
    }

    /**
     * Shares the cover at bookCoverLink with the message. A cover saved by an earlier share is
     * reused, so it is downloaded only once; when the download can't start or fails, the message goes as text.
     */
    static void shareCoverWithMessage(Context context, String bookCoverLink, String suggestedSharedMessage) {
        // Cached under the name getNameFromStorageUrl returns, so covers whose URLs give the same
        // name share one file.
        String fileName = MyGeneralClass.getNameFromStorageUrl(bookCoverLink);
        File sharedBookCoverLocation = new File(context.getExternalFilesDir(null), fileName);
        // An existing file is used as it is; the failure path below deletes part-written files, so
        // a failed download leaves none behind.
        if (sharedBookCoverLocation.exists()) {
            ShareMediaHelper(context, "image/jpeg", sharedBookCoverLocation, suggestedSharedMessage);
        } else {
            // The empty message shows only the spinner; back or an outside tap hides it without
            // stopping the download.
            Dialog progressDialog = CustomProgressDialog(context, "", true, true);
            try {
                StorageReference bookCover = FirebaseStorage.getInstance().getReferenceFromUrl(bookCoverLink);
                // The share sheet opens only after the cover file has been written.
                bookCover.getFile(sharedBookCoverLocation).addOnSuccessListener(taskSnapshot -> {
                    ShareMediaHelper(context, "image/jpeg", sharedBookCoverLocation, suggestedSharedMessage);
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                }).addOnFailureListener(e -> {
                    if (progressDialog.isShowing())
                        progressDialog.dismiss();
                    // A part-written file would otherwise be reused as the cover.
                    if (sharedBookCoverLocation.exists() && !sharedBookCoverLocation.delete())
                        Log.e("TAG", "unable to remove partial download");
                    ShareTextHelper(context, suggestedSharedMessage);
                    Log.e("TAG", String.valueOf(e.getMessage()));
                });
            } catch (Exception e) {
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                ShareTextHelper(context, suggestedSharedMessage);
                Log.e("TAG", String.valueOf(e.getMessage()));
            }
        }
    }

    public void handleReviewAction(Context context, View view, String bookName) {
        // Wraps the context in ContextMenuStyle so the popup menu uses that style.
        ContextThemeWrapper popupContext = new ContextThemeWrapper(context, R.style.ContextMenuStyle);
        PopupMenu popupMenu = new PopupMenu(popupContext, view);
        popupMenu.inflate(R.menu.review_menu);
        popupMenu.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();

            if (itemId == R.id.write_review) {
                // The empty strings and false open the review sheet with no review pre-filled.
                WriteReviewBottomSheet writeReviewBottomSheet = new WriteReviewBottomSheet(bookName, "", "", "", "", false);
                // The cast requires context to be an AppCompatActivity; any other context throws
                // ClassCastException when the item is tapped.
                writeReviewBottomSheet.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                return true;

            } else if (itemId == R.id.reviews) {
                ViewReviewsSheet viewReviewsSheet = new ViewReviewsSheet(bookName);
                viewReviewsSheet.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
                return true;
            }
            // Other items return false, so the menu's default handling applies to them.
            return false;
        });
        popupMenu.show();
    }

    /**
     * Builds the reply pop-up for a review; the reply is stored in "reply reviews" with the
     * review's ID and the name replied to.
     */
    public void ShowReplyTextBox(Context context, String userNameToReplyTo, String review_ID) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.reply_textbox_layout);

        EditText replyTextBox = dialog.findViewById(R.id.replyDraft);
        ImageButton sendReply = dialog.findViewById(R.id.sendmessage);
        TextView replyPrefix = dialog.findViewById(R.id.reply_prefix);
        CircularProgressIndicator progressIndicator = dialog.findViewById(R.id.progressIndicator);

        // The determinate value is set and then overridden by switching to indeterminate mode for
        // the upload spinner.
        progressIndicator.setProgressCompat(50, true);
        progressIndicator.setIndeterminate(true);

        String prefix = "Reply @"+userNameToReplyTo;
        replyPrefix.setText(prefix);

        if (replyTextBox.isFocusable()){
            replyTextBox.setMaxLines(5);
        }

        sendReply.setOnClickListener(send->{
            // Read at tap time, so the current draft is sent; whitespace-only drafts are rejected,
            // but a valid draft is sent untrimmed.
            String message = replyTextBox.getText().toString();

            if (message.trim().isEmpty()){
                replyTextBox.setError("write something");
                replyTextBox.requestFocus();
            } else {
                // Looked up on every send, so a user who registers while the box is open can reply
                // on the next tap.
                User user = getUserDetailsOnly(context);
                // Only users with a stored registration email may reply; others are offered the
                // register screen.
                if (user.regEmail == null || user.regEmail.isEmpty()){
                    MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(context);
                    materialAlertDialogBuilder.setMessage("User not found. Only registered users are allowed to reply to a review.");
                    materialAlertDialogBuilder.setPositiveButton("Create account",(dialog2,which)->{
                        context.startActivity(new Intent(context, RegisterPage.class));
                    });
                    materialAlertDialogBuilder.show();
                } else {
                    progressIndicator.show();
                    // The send button stays disabled until the write succeeds, which blocks double
                    // posting; a failed write leaves it disabled.
                    sendReply.setEnabled(false);

                    Date today = new Date();
                    // The second-resolution date string is both the document ID and replyID, so
                    // two replies within the same second overwrite each other.
                    String date = new SimpleDateFormat("yyyyMMddHHmmss").format(today);

                    HashMap<String, Object> chatPackage = new HashMap<>();
                    chatPackage.put("name",user.regUserName);
                    chatPackage.put("email",user.regEmail);
                    chatPackage.put("message",message);
                    chatPackage.put("personImage",user.regProfilePic);
                    // The timestamp is epoch milliseconds from a second Date, so it can fall in a
                    // later second than replyID.
                    chatPackage.put("timestamp",new Date().getTime());
                    chatPackage.put("replyID",date);
                    chatPackage.put("reviewID",review_ID);
                    chatPackage.put("userReplied",userNameToReplyTo);

                    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                    // Replies go to one collection for all reviews; reviewID is what ties each
                    // reply to its review.
                    CollectionReference chatRef = firestore.collection("reply reviews");
                    chatRef.document(date).set(chatPackage)
                            .addOnCompleteListener(task->{
                                if (task.isSuccessful()){
                                    //message sent
                                    replyTextBox.setText("");
                                    progressIndicator.hide();
                                    sendReply.setEnabled(true);
                                    Snackbar.make(send,"Message sent\u2714",Snackbar.LENGTH_LONG).show();
                                }
                            });
                }

            }
        });
        dialog.show();

        // Window size, background and gravity are set after show(), when the dialog window is
        // fully created, so the box spans the width and sits at the bottom.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }
}
