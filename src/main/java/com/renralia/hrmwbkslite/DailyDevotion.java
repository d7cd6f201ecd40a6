/*
 * Shows a PDF devotion book and remembers where the reader stopped. The book comes from a local
 * copy in the app's external files directory when one exists, or otherwise over HTTPS. It is
 * opened on a single-thread executor and then handed to PDFView on the main thread through a
 * Handler. The last page is kept in the "dailyPagePrefs1" preferences and passed as the default
 * page on every load; it is saved before each scroll-mode switch and in onDestroy. A bottom menu
 * switches dark or light page rendering (stored in "ThemeSelected") and reloads the book for
 * horizontal or vertical swiping. The menu can also share the local PDF, or capture the window and
 * post it to the chat room: first a Storage upload, then a Firestore document, then local records.
 */
package com.renralia.hrmwbkslite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.renralia.hrmwbkslite.Databases.ChatRoomStore;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.HandleStoreDocID;
import com.renralia.hrmwbkslite.UtilityClass.StaticStringVariables;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

public class DailyDevotion extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, OnRenderListener {

    /**
     * Page index stored under key "daily" and used as defaultPage on each load. It is 0 (the first
     * page) when nothing has been saved yet.
     */
    private int dailypage;
    PDFView pdfView;
    /**
     * Stream handed to the PDF view. It is set on the executor thread by BackgroundTask and read
     * on the main thread in the posted block. If opening fails it is null.
     */
    InputStream inputStream;
    /**
     * Round button that opens the bottom menu. Its icon and background colour are swapped to
     * contrast with the chosen theme.
     */
    CircleImageView showDialog;

    /**
     * readingThemePref is the "ThemeSelected" file, where the PDF theme keys "system default" and
     * "dark mode" live. sharedPreferences is the "Theme type selected" file, whose "night mode"
     * flag only styles the menu button and the sheet background.
     */
    SharedPreferences readingThemePref, sharedPreferences;
    SharedPreferences.Editor editor;

    boolean isNightModeChecked;
    CollectionReference MAIN_CHAT_DATABASE;
    Dialog customDialog;

    /**
     * JPEG bytes of the window capture. The post_in_chat handler fills this before calling
     * sendScreenShotToChat, which decodes and uploads it, so it must be set first.
     */
    byte[] byteArray;
    UserRegDB db;
    String devotionTitle;
    /**
     * A single thread runs loads one at a time in submission order, so a reload queued during
     * another waits for it to finish.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Posts the PDFView work back to the main thread, because the stream is opened on the executor
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    ConstraintLayout constraintLayout;
    LinearProgressIndicator progressIndicator;
    /**
     * Both scroll flags describe the current layout and are set only inside the posted load
     * blocks. The menu reads them to decide whether a switch is needed.
     */
    boolean isHorizontalScroll = true;
    private boolean isVerticalScroll = false;
    private boolean isDarkMode = false;
    /**
     * 0 means light and 1 means dark. It picks the icon of the theme chooser and is restored from
     * readingThemePref by SaveThemeMode.
     */
    private int themeSelected = 0;
    GeneralFunctionalClass functionalClass;
    HandleStoreDocID handleStoreDocID;

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or the framework rejects
        // them.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_daily_devotion);

        db = new UserRegDB(this);
        handleStoreDocID = new HandleStoreDocID(this);
        pdfView = findViewById(R.id.pdfView_daily2);
        constraintLayout = findViewById(R.id.ViewDevotionComponent);
        showDialog = findViewById(R.id.showBottomDialog);
        progressIndicator = findViewById(R.id.progressInPreparingBook);
        functionalClass = new GeneralFunctionalClass();
        // The same "pdf lang" extra names the local file "<title>.pdf" here for sharing, and in
        // BackgroundTask for loading.
        devotionTitle = getIntent().getStringExtra("pdf lang");

        showDialog.setOnClickListener(v -> openBottomDialog());
        // Order matters. SaveThemeMode sets readingThemePref and isDarkMode before the load block
        // runs and before the theme chooser can write. Resume_Devotion_Data1 sets dailypage before
        // ExecuteDailyDevotionBook uses it as the default page.
        SaveThemeMode();
        Resume_Devotion_Data1();
        ExecuteDailyDevotionBook();

        sharedPreferences = getSharedPreferences("Theme type selected", MODE_PRIVATE);
        // The menu button and the sheet background follow this flag, not isDarkMode. Example: a
        // night-mode user with a light PDF theme gets a white button over light pages.
        isNightModeChecked = sharedPreferences.getBoolean("night mode", false);

        if (isNightModeChecked) {
            showDialog.setImageResource(R.drawable.outline_arrow_drop_down_24);
            showDialog.setCircleBackgroundColor(getResources().getColor(R.color.white));

        }else {
            showDialog.setImageResource(R.drawable.baseline_arrow_drop_down_white);
            showDialog.setCircleBackgroundColor(getResources().getColor(R.color.veryDarkGrey));
        }
    }

    /**
     * Builds a new bottom sheet on each open. The notes entries are hidden, so only the theme,
     * scroll, share, post and close actions are live.
     */
    private void openBottomDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sheet_allbooks);

        LinearLayout layout = dialog.findViewById(R.id.dialogParentLayout);
        LinearLayoutCompat changeTheme = dialog.findViewById(R.id.changeTheme_devotion_allBooks);
        LinearLayoutCompat setReading = dialog.findViewById(R.id.reading_horizontal_allBooks);
        LinearLayoutCompat reading_vertical = dialog.findViewById(R.id.reading_vertical_allBooks);
        LinearLayoutCompat write_notes = dialog.findViewById(R.id.write_notes_allBooks);
        LinearLayoutCompat post_in_chat = dialog.findViewById(R.id.post_in_chat_fromAllBooks);
        LinearLayoutCompat View_notes = dialog.findViewById(R.id.View_notes_allBooks);
        LinearLayoutCompat shareBook = dialog.findViewById(R.id.shareBook);
        ImageView imageView = dialog.findViewById(R.id.cancel_bottom_sheet_allBooks);

        if (isNightModeChecked) {
            layout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bottom_sheet_background_dark, null));
        } else {
            layout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bottom_sheet_background_white, null));
        }

        View_notes.setVisibility(View.GONE);
        write_notes.setVisibility(View.GONE);

        // Each choice writes its own key and removes the other, so the next SaveThemeMode finds at
        // most one of them set. commit writes synchronously, so the key is on disk before the
        // chooser closes.
        changeTheme.setOnClickListener(v -> {
            final String[] item = {"System Default (Light)", "Dark"};
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setTitle("Choose Theme");

            // The chooser icon shows the theme currently in force.
            if (themeSelected == 0) {
                builder.setIcon(R.drawable.baseline_light_mode_24);
            } else if (themeSelected == 1) {
                builder.setIcon(R.drawable.baseline_night_24);
            }

            builder.setItems(item, (dialog1, which) -> {
                if (which == 0) {
                    themeSelected = 0;
                    isDarkMode = false;
                    pdfView.setNightMode(false);
                    pdfView.invalidate();
                    showDialog.setImageResource(R.drawable.baseline_arrow_drop_down_white);
                    showDialog.setCircleBackgroundColor(getResources().getColor(R.color.veryDarkGrey));
                    // Only the PDF theme changes here; the "night mode" flag in the other
                    // preferences file is left alone.
                    editor = readingThemePref.edit();
                    editor.putBoolean("system default", true);
                    editor.remove("dark mode");
                    editor.commit();
                    dialog1.dismiss();
                }
                if (which == 1) {
                    themeSelected = 1;
                    isDarkMode = true;
                    pdfView.setNightMode(true);
                    pdfView.invalidate();
                    showDialog.setImageResource(R.drawable.outline_arrow_drop_down_24);
                    showDialog.setCircleBackgroundColor(getResources().getColor(R.color.white));
                    editor = readingThemePref.edit();
                    editor.putBoolean("dark mode", true);
                    editor.remove("system default");
                    editor.commit();
                    dialog1.dismiss();
                }
            });
            builder.create();
            builder.show();
            // The bottom sheet closes as soon as the chooser appears; the chooser stays open on
            // its own.
            dialog.dismiss();
        });
        // The current page is saved first because the switch method re-reads it from preferences
        // on the executor. apply updates the in-memory preferences at once, so that read sees the
        // new value.
        reading_vertical.setOnClickListener(v -> {
            if (!isVerticalScroll) {
                save_Devotion_Data1();
                switchToVerticalSwipeModeRealtime();
                dialog.dismiss();
            } else {
                Snackbar snackbar = Snackbar.make(constraintLayout, "Currently in vertical swipe mode", Snackbar.LENGTH_LONG)
                        .setBackgroundTint(Color.parseColor("#075E54"))
                        .setTextMaxLines(3)
                        .setTextColor(Color.WHITE);
                snackbar.show();
                dialog.dismiss();
            }
        });

        setReading.setOnClickListener(v -> {
            // Same pattern as the vertical entry: save the page, then reload the book with
            // horizontal swiping.
            if (!isHorizontalScroll) {
                save_Devotion_Data1();
                switchToHorizontalSwipeModeRealtime();
                dialog.dismiss();
            } else {
                Snackbar snackbar = Snackbar.make(constraintLayout, "Currently in horizontal reading Layout. No need to change", Snackbar.LENGTH_INDEFINITE)
                        .setAction("Ok", v1 -> dialog.dismiss())
                        .setBackgroundTint(Color.parseColor("#075E54"))
                        .setTextColor(Color.WHITE)
                        .setTextMaxLines(3)
                        .setActionTextColor(Color.WHITE);
                snackbar.show();
                dialog.dismiss();
            }
        });

        imageView.setOnClickListener(v -> dialog.dismiss());

        // Captures the whole decor view. createBitmap copies the drawing cache, so the copy stays
        // valid after the cache is disabled. The copy is compressed as JPEG at quality 100.
        post_in_chat.setOnClickListener(v -> {
            View rootview = getWindow().getDecorView().getRootView();
            rootview.setDrawingCacheEnabled(true);
            android.graphics.Bitmap bitmap = Bitmap.createBitmap(rootview.getDrawingCache());
            rootview.setDrawingCacheEnabled(false);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byteArray = byteArrayOutputStream.toByteArray();
            sendScreenShotToChat();
            dialog.dismiss();
        });

        // Sharing works only when a local copy "<title>.pdf" exists. A book that was streamed from
        // the URL has no file, so the tap does nothing.
        shareBook.setOnClickListener(v -> {
            String fileName = devotionTitle + ".pdf";
            String message = fileName + "\n\n Shared from horemow book reader. Download app from play store and build your spiritual life.";
            File file = new File(getExternalFilesDir(null), fileName);
            if (file.exists()) {
                GeneralFunctionalClass.ShareMediaHelper(this, "application/pdf", file, message);
            }
        });

        // Window size, transparency, animation and gravity are applied after show. This makes the
        // sheet full width and pinned to the bottom, with only its own drawable visible.
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Shows the captured image with a text box and a send button. Posting needs a registered
     * email; without one, the user is offered the registration page instead.
     */
    private void sendScreenShotToChat() {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_screenshot_imageview);

        ImageView shareImage = dialog.findViewById(R.id.uploadScreenShot);
        EditText shareMessage = dialog.findViewById(R.id.screenshot_description);
        ImageButton sendMessage = dialog.findViewById(R.id.send_screenshot);

        GeneralFunctionalClass.User details = functionalClass.getUserDetailsOnly(this);

        // Decodes the bytes stored by the post_in_chat handler for preview only; the raw byteArray
        // is what gets uploaded.
        Bitmap bitmapImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        shareImage.setImageBitmap(bitmapImage);

        sendMessage.setOnClickListener(v -> {
            if (details.regEmail != null && !details.regEmail.isEmpty()) {
                customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "sending message...", true, false);
                FirebaseFirestore firestore = FirebaseFirestore.getInstance();
                String messageToUpload = shareMessage.getText().toString();
                // A blank or whitespace-only caption is replaced by a fixed prompt, so every chat
                // document carries some text.
                if (messageToUpload.trim().isEmpty()) {
                    messageToUpload = "share your thought on this. let's discuss";
                }

                // The readable date is formatted in UTC. The ID pattern below has no zone set, so
                // it uses the device's default zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE,MMM dd,yyyy HH:mm:ss", Locale.getDefault());
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String dateOfSent = simpleDateFormat.format(new Date());
                // Two sends within the same second produce the same ID. The later putBytes and set
                // then replace the earlier image and document.
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                // The ID is the send time down to the second. It names both the image file in
                // "chat_pics" and the Firestore document in the chat room's collection.
                String messageID = simpleDateFormat1.format(new Date());

                // The steps are chained: upload bytes, fetch the download URL, write the Firestore
                // document, then record it locally. Each step starts only after the previous one
                // succeeds.
                StorageReference reference = FirebaseStorage.getInstance().getReference().child("chat_pics").child(messageID + ".jpg");
                String finalMessageToUpload = messageToUpload;
                // A failed upload also triggers the failure listener at the end of this chain.
                // That listener closes the progress dialog, so the completion branch has nothing
                // to do on failure.
                reference.putBytes(byteArray).addOnCompleteListener(reference_task -> {
                    if (reference_task.isSuccessful()) {
                        reference.getDownloadUrl().addOnSuccessListener(imageurl -> {
                            MAIN_CHAT_DATABASE = firestore.collection(StaticStringVariables.CHATS_PATH);
                            Map<String, Object> userDetailsUpload = new HashMap<>();
                            userDetailsUpload.put("date_sent", dateOfSent);
                            userDetailsUpload.put("message", finalMessageToUpload);
                            userDetailsUpload.put("user_name", details.regUserName);
                            // The server fills in the timestamp when the document is written.
                            // date_sent is the client's own clock, formatted above.
                            userDetailsUpload.put("timestamp", FieldValue.serverTimestamp());
                            userDetailsUpload.put("messageID", messageID);
                            userDetailsUpload.put("user_email", details.regEmail);
                            userDetailsUpload.put("chat_image", imageurl.toString());
                            // Empty reply and audio fields mark this as a standalone image
                            // message, not a reply or a voice note.
                            userDetailsUpload.put("audio_url", "");
                            userDetailsUpload.put("profile", details.regProfilePic);
                            userDetailsUpload.put("replyTo", "");
                            userDetailsUpload.put("messageRepliedTo", "");
                            userDetailsUpload.put("chatImageRepliedTo", "");

                            firestore.collection(StaticStringVariables.CHATS_PATH)
                                    .document(messageID)
                                    .set(userDetailsUpload)
                                    .addOnCompleteListener(task_ -> {
                                        if (task_.isSuccessful()) {
                                            // Local records are written only after Firestore
                                            // confirms the write. ChatRoomStore is closed by
                                            // try-with-resources, and its record also gets the
                                            // send time in epoch milliseconds.
                                            handleStoreDocID.storeDocID(messageID, dateOfSent);
                                            try (ChatRoomStore store = new ChatRoomStore(this)) {
                                                store.StoreChatDocument(messageID, dateOfSent, finalMessageToUpload, details.regUserName,
                                                        details.regUserID, imageurl.toString(), "", details.regEmail, "", "", "", new Date().getTime());
                                            }
                                            if (customDialog.isShowing()) {
                                                customDialog.dismiss();
                                            }
                                            dialog.dismiss();
                                            Snackbar snackbar = Snackbar.make(constraintLayout, "you have opened a new discussion in the chat room based on the captured book page. Visit the chat room to join the conversation.", Snackbar.LENGTH_INDEFINITE)
                                                    .setTextMaxLines(10)
                                                    .setAction("Visit", view -> {
                                                        startActivity(new Intent(this, ChatRoom.class));
                                                    });
                                            snackbar.show();
                                        } else {
                                            if (customDialog.isShowing()) {
                                                customDialog.dismiss();
                                            }
                                            Toast.makeText(this, "failed to send message", Toast.LENGTH_LONG).show();
                                        }
                                    });
                        }).addOnFailureListener(e -> {
                            if (customDialog.isShowing()) {
                                customDialog.dismiss();
                            }
                            Toast.makeText(this, "failed to send message", Toast.LENGTH_LONG).show();
                        });
                    }
                }).addOnFailureListener(e -> {
                    if (customDialog.isShowing()) {
                        customDialog.dismiss();
                    }
                    Toast.makeText(this, "failed to send message", Toast.LENGTH_LONG).show();
                    Log.e("TAD", Objects.requireNonNull(e.getMessage()));
                });
            } else {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
                builder.setTitle("User not Found");
                builder.setIcon(R.drawable.baseline_info_24);
                builder.setCancelable(false);
                builder.setMessage("Only users with an account are allowed to post contents in the chat room.");
                // Opens registration but leaves the screenshot dialog open behind it, so the user
                // can come back and send.
                builder.setPositiveButton("Create", (dialog12, which) -> {
                    startActivity(new Intent(this, RegisterPage.class));
                });
                builder.setNegativeButton("Cancel", (dialog1, which) -> {
                    dialog1.dismiss();
                    dialog.dismiss();
                });
                builder.show();
            }
        });

        dialog.show();
        // Unlike the menu sheet, this dialog fills the whole screen in both directions.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    /**
     * Restores the PDF theme. If neither key is set, the light defaults stay. If both were true,
     * dark wins because its check runs second.
     */
    private void SaveThemeMode() {
        readingThemePref = getSharedPreferences("ThemeSelected", MODE_PRIVATE);
        boolean systemTheme = readingThemePref.getBoolean("system default", false);
        boolean nightTheme = readingThemePref.getBoolean("dark mode", false);

        if (systemTheme) {
            isDarkMode = false;
            themeSelected = 0;
        }
        if (nightTheme) {
            isDarkMode = true;
            themeSelected = 1;
        }
    }

    /**
     * Reloads the whole book with horizontal swiping. The stream and the saved page are fetched on
     * the executor; PDFView is set up on the main thread.
     */
    private void switchToHorizontalSwipeModeRealtime() {
        progressIndicator.show();
        // The progress dialog is created before the task is queued, so loadComplete or
        // onBookLoadFailed can close it later.
        customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "", false, true);
        executor.execute(() -> {
            BackgroundTask();
            Resume_Devotion_Data1();
            handler.post(() -> {
                // A null stream means the local file or the download could not be opened. The
                // failure path closes both progress indicators and stops before PDFView is
                // touched.
                if (inputStream == null) { onBookLoadFailed(); return; }
                pdfView.fromStream(inputStream)
                        .enableAnnotationRendering(true)
                        .enableAntialiasing(true)
                        .enableDoubletap(true)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .swipeHorizontal(true)
                        .defaultPage(dailypage)
                        .onPageChange(this)
                        .onLoad(this)
                        .onPageError(this)
                        .onRender(this)
                        .spacing(10)
                        .load();
                // Night mode is applied again after each load, so the chosen dark theme survives
                // the reload.
                if (isDarkMode) {
                    pdfView.setNightMode(true);
                }
                isHorizontalScroll = true;
                isVerticalScroll = false;
            });
        });
    }

    /**
     * Same flow as the horizontal switch, but without swipeHorizontal, so the library keeps its
     * vertical scrolling.
     */
    private void switchToVerticalSwipeModeRealtime() {
        progressIndicator.show();
        customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "", false, true);
        executor.execute(() -> {
            BackgroundTask();
            Resume_Devotion_Data1();
            handler.post(() -> {
                if (inputStream == null) { onBookLoadFailed(); return; }
                pdfView.fromStream(inputStream)
                        .enableAnnotationRendering(true)
                        .enableAntialiasing(true)
                        .enableDoubletap(true)
                        .defaultPage(dailypage)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .onPageChange(this)
                        .onLoad(this)
                        .onPageError(this)
                        .onRender(this)
                        .spacing(10)
                        .load();
                Snackbar snackbar = Snackbar.make(constraintLayout, "Horizontal scroll disabled", Snackbar.LENGTH_LONG);
                snackbar.show();
                if (isDarkMode) {
                    pdfView.setNightMode(true);
                }
                isHorizontalScroll = false;
                isVerticalScroll = true;
            });
        });
    }

    /**
     * Initial load from onCreate. It does not re-read the page because onCreate has already called
     * Resume_Devotion_Data1. FitPolicy.BOTH sizes each page to fit both width and height.
     */
    private void ExecuteDailyDevotionBook() {
        progressIndicator.show();
        customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "", false, true);
        executor.execute(() -> {
            BackgroundTask();
            handler.post(() -> {
                if (inputStream == null) { onBookLoadFailed(); return; }
                pdfView.fromStream(inputStream)
                            .swipeHorizontal(true)
                            .enableSwipe(true)
                            .enableAntialiasing(true)
                            .enableDoubletap(true)
                            .enableAnnotationRendering(true)
                            .scrollHandle(new DefaultScrollHandle(this))
                            .onPageChange(this)
                            .onLoad(this)
                            .onPageError(this)
                            .onRender(this)
                            .pageFitPolicy(FitPolicy.BOTH)
                            .spacing(10)
                            .defaultPage(dailypage)
                            .load();
                if (isDarkMode) {
                    pdfView.setNightMode(true);
                }
                isHorizontalScroll = true;
                isVerticalScroll = false;
            });
        });
    }

    /**
     * Shared failure path for all three loaders. Each loader sets customDialog before queuing its
     * task, so it is present here.
     */
    private void onBookLoadFailed() {
        if (progressIndicator.isShown()) {
            progressIndicator.hide();
        }
        if (customDialog.isShowing()) {
            customDialog.dismiss();
        }
        Toast.makeText(this, "failed to open book", Toast.LENGTH_LONG).show();
    }

    // Opens the book from the local copy if present, otherwise streams it from the given URL
    private void BackgroundTask() {
        // Cleared first so a failed open cannot leave the previous load's stream in place.
        inputStream = null;
        String pdfLanguage1 = getIntent().getStringExtra("url");
        String pdfLang = getIntent().getStringExtra("pdf lang");
        // The local copy is preferred. The "url" extra is used only when "<pdf lang>.pdf" is
        // missing from the external files directory.
        File file = new File(getExternalFilesDir(null), pdfLang + ".pdf");
        if (file.exists()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    inputStream = Files.newInputStream(file.toPath());
                } else {
                    inputStream = new FileInputStream(file);
                }
            } catch (Exception e) {
                Log.e("TAG", String.valueOf(e.getMessage()));
            }
        } else {
            // Runs on the executor thread; Android forbids network access on the main thread.
            try {
                URL url = new URL(pdfLanguage1);
                // The cast expects an https URL. A plain http URL, a malformed one or a connection
                // error ends in the catch and leaves inputStream null.
                HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                // The body is read only on HTTP 200. Any other status leaves inputStream
                // null.
                if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }
            } catch (Exception e) {
                Log.e("TAG", String.valueOf(e.getMessage()));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the page before the executor stops. shutdown lets a running task finish but
        // accepts no new ones. Removing callbacks drops any load block still waiting to run.
        save_Devotion_Data1();
        executor.shutdown();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    @Override
    public void onInitiallyRendered(int nbPages) {
    }

    /**
     * Fires when PDFView finishes parsing the stream. It closes both progress indicators and
     * reports the page count, for example "42 pages".
     */
    @Override
    public void loadComplete(int nbPages) {
        if (progressIndicator.isShown()) {
            progressIndicator.hide();
        }
        if (customDialog.isShowing()) {
            customDialog.dismiss();
        }
        Toast.makeText(this, nbPages + " pages", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPageError(int page, Throwable t) {
        // The snackbar stays until the user acts. Its "Ok" action only shows a connection hint and
        // does not retry the page.
        Snackbar snackbar = Snackbar.make(constraintLayout, "error encountered while loading page " + page, Snackbar.LENGTH_INDEFINITE)
                .setTextMaxLines(6)
                .setAction("Ok", v -> Toast.makeText(this, "Check your internet Connection", Toast.LENGTH_LONG).show());
        snackbar.show();
        Log.e("PAGEERR", Objects.requireNonNull(t.getMessage()));
    }

    public void save_Devotion_Data1() {
        // Reads the page currently shown by PDFView and writes it with apply, which updates memory
        // at once and disk later.
        dailypage = pdfView.getCurrentPage();
        SharedPreferences sharedPreferences = getSharedPreferences("dailyPagePrefs1", MODE_PRIVATE);
        SharedPreferences.Editor editors = sharedPreferences.edit();
        editors.putInt("daily", dailypage);
        editors.apply();
    }

    public void Resume_Devotion_Data1() {
        SharedPreferences sharedPreferences = getSharedPreferences("dailyPagePrefs1", MODE_PRIVATE);
        // Falls back to 0, the first page, when no page has been saved.
        dailypage = sharedPreferences.getInt("daily", 0);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!isVerticalScroll) {
                Snackbar snackbar = Snackbar.make(constraintLayout, "we recommend setting your reading style to vertical reading while your device is in landscape mode. Click on the drop down arrow on top of your reading screen to open the settings menu", Snackbar.LENGTH_INDEFINITE)
                        .setTextMaxLines(10)
                        .setAction("Ok, Got it", v -> {
                        });
                snackbar.show();
            }

        }

    }
}
