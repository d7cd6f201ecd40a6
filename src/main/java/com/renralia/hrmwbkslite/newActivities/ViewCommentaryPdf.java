/*
 * Shows a commentary PDF, loaded from a local copy in the app's external files directory when one
 * exists and otherwise from a URL passed in the launching intent. The stream is opened on a single
 * background thread, and PDFView is then configured on the main thread through a Handler. The
 * reading page is stored per title in StoreBookPageDB, so a later load or a change of scroll
 * direction starts where the reader stopped. A bottom dialog lets the reader switch between light
 * and dark rendering, switch between horizontal and vertical swiping, and write or view notes kept
 * in NotesDatabase under the same title. onCreate must read the theme and the saved page before
 * the first load starts, because that load reads isDarkMode and currentReadingPage.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.renralia.hrmwbkslite.Databases.StoreBookPageDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.NotesDatabase;
import com.renralia.hrmwbkslite.bottomsheets.NotesBottomSheet;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewCommentaryPdf extends AppCompatActivity implements OnPageChangeListener,
        OnLoadCompleteListener, OnPageErrorListener, OnRenderListener {
    PDFView pdfView;
    /**
     * Written by BackgroundTask on the executor thread and read by the runnable it posts to the
     * main thread. Each load replaces it with a fresh stream or with null.
     */
    InputStream inputStream;
    GeneralFunctionalClass functionalClass;
    LinearProgressIndicator progressIndicator;
    ConstraintLayout constraintLayout;
    CircleImageView showDialog;
    /**
     * Starts true because every first load in ExecuteCommentaryNote uses swipeHorizontal(true). It
     * is kept opposite to isVerticalScroll so the dialog can tell which mode is active.
     */
    boolean isHorizontalScroll = true;
    private boolean isVerticalScroll = false;
    private boolean isDarkMode = false;
    /**
     * Also serves as the checked index in the theme chooser, whose options are "System Default
     * (Light)" at 0 and "Dark" at 1.
     */
    private int themeSelected = 0; // 0 for normal, 1 for dark
    /**
     * Filled by ResumePageReading and passed as defaultPage when a load should resume. It is 1
     * when no page has been stored for the title.
     */
    int currentReadingPage;
    StoreBookPageDB bookPageDB;
    String commentaryTitle;
    Dialog customDialog;
    TextInputEditText notes;
    CircleImageView save_note;
    CircleImageView clear_note;
    NestedScrollView nestedScrollViewForNotes;
    NotesDatabase db;
    /**
     * First points to the "Theme type selected" file and is then reassigned by SaveThemeMode to
     * "ThemeSelected". The theme chooser's edits therefore go to the second file.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    boolean isNightModeChecked;
    /**
     * A single thread runs load tasks one at a time in submission order, so two quick mode
     * switches cannot open streams at the same time.
     */
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Posts work back to the main looper, because the PDFView and the progress indicator are views
     * and must be changed on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or Android throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_view_commentary_pdf);

        db = new NotesDatabase(ViewCommentaryPdf.this);
        bookPageDB = new StoreBookPageDB(ViewCommentaryPdf.this);
        functionalClass = new GeneralFunctionalClass();
        pdfView = findViewById(R.id.pdfViewerCommentary);
        constraintLayout = findViewById(R.id.viewCommentarypdfLayout);
        progressIndicator = findViewById(R.id.progressInPreparingBook);
        showDialog = findViewById(R.id.showBottomDialog);
        nestedScrollViewForNotes = findViewById(R.id.notesScrollView);
        notes = findViewById(R.id.pdfNotes);
        save_note = findViewById(R.id.saveNote);
        clear_note = findViewById(R.id.closeNotePad);
        sharedPreferences = getSharedPreferences("Theme type selected", MODE_PRIVATE);
        // This flag only picks colours for the progress track and the dialog background. PDF night
        // rendering is driven separately by isDarkMode.
        isNightModeChecked = sharedPreferences.getBoolean("night mode", false);
        if (isNightModeChecked){
            progressIndicator.setTrackColor(getResources().getColor(R.color.white));
        }
        else progressIndicator.setTrackColor(getResources().getColor(R.color.black));
        commentaryTitle = getIntent().getStringExtra("title");

        showDialog.setOnClickListener(v ->  openBottomDialog());


        progressIndicator.setProgressCompat(50, true);
        progressIndicator.setIndeterminate(true);
        // The dialog is kept so that loadComplete and showLoadFailure can dismiss it whether the
        // load succeeds or fails.
        customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "", false, true);
        // Order matters here: the theme and the saved page must be known before
        // ExecuteCommentaryNote starts the load that reads them.
        SaveThemeMode();
        ResumePageReading();
        ExecuteCommentaryNote();
        handleNotesWriteUp();
    }

    /**
     * Picks the first load from the "continue reading" extra. The two branches differ only in
     * whether the saved page is passed as defaultPage, and any other value of the extra loads
     * nothing.
     */
    private void ExecuteCommentaryNote() {
        String intentExtra = getIntent().getStringExtra("continue reading");
        if (intentExtra.equals(getString(R.string.continue_reading_book))){
            progressIndicator.show();
            // The stream is opened off the main thread, since BackgroundTask may perform a network
            // request. The PDFView is configured only after the stream has been opened.
            executorService.execute(() -> {
                BackgroundTask();
                handler.post(() -> {
                    // A null stream means the local file and the URL both failed, so the indicator
                    // is hidden and a toast is shown instead of loading.
                    if (inputStream == null) { showLoadFailure(); return; }
                    pdfView.fromStream(inputStream)
                            .enableAnnotationRendering(true)
                            .enableAntialiasing(true)
                            .enableDoubletap(true)
                            .defaultPage(currentReadingPage)
                            .swipeHorizontal(true)
                            .scrollHandle(new DefaultScrollHandle(this))
                            .onPageChange(this)
                            .onLoad(this)
                            .onPageError(this)
                            .onRender(this)
                            .pageFitPolicy(FitPolicy.BOTH)
                            .spacing(10)
                            .load();
                    // Night mode is set after load() is called, based on the preference read by
                    // SaveThemeMode.
                    if (isDarkMode){
                        pdfView.setNightMode(true);
                    }

                    isHorizontalScroll = true;
                    isVerticalScroll = false;
                });
            });
        }
        else if (intentExtra.equals(getString(R.string.read_book))){
            progressIndicator.show();
            executorService.execute(() -> {
                BackgroundTask();
                handler.post(() -> {
                    if (inputStream == null) { showLoadFailure(); return; }
                    pdfView.fromStream(inputStream)
                            .enableAnnotationRendering(true)
                            .enableAntialiasing(true)
                            .enableDoubletap(true)
                            .swipeHorizontal(true)
                            .scrollHandle(new DefaultScrollHandle(this))
                            .onPageChange(this)
                            .onLoad(this)
                            .onPageError(this)
                            .onRender(this)
                            .pageFitPolicy(FitPolicy.BOTH)
                            .spacing(10)
                            .load();
                    if (isDarkMode){
                        pdfView.setNightMode(true);
                    }
                    isHorizontalScroll = true;
                    isVerticalScroll = false;
                });
            });
        }
    }

    /**
     * This sets inputStream, either from <external files dir>/<title>.pdf or from the "url" extra.
     * A failed open or a response other than 200 leaves inputStream null, and the caller then
     * skips the load.
     */
    private void BackgroundTask() {
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // Cleared first so that a stream left over from an earlier load is never handed to PDFView
        // when this attempt fails.
        inputStream = null;
        // The local copy is looked up as "<title>.pdf". For a title of "Genesis", that is
        // Genesis.pdf in the external files directory.
        File file = new File(getExternalFilesDir(null), title+".pdf");
        if (file.exists()){
            try {
                // Files.newInputStream and Path exist only from API 26 (O), so older devices use
                // FileInputStream.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    inputStream = Files.newInputStream(file.toPath());
                }
                else inputStream = new FileInputStream(file);
            }catch (Exception e){
                Log.e("TAG", String.valueOf(e.getMessage()));
            }
        }
        else {
            try {
                URLConnection urlConnection = new URL(url).openConnection();
                // The connection is cast to HttpURLConnection. A URL with another scheme throws
                // here, which the catch below logs, and the stream stays null.
                int responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
                if (responseCode == 200){
                    inputStream = new BufferedInputStream(((HttpURLConnection) urlConnection).getInputStream());
                }
            }catch (Exception e){
                Log.e("failed to load cmt", e.getMessage());
            }
        }
    }

    private void SaveThemeMode() {
        // Reassigns the shared field, so every later edit made by the theme chooser writes to this
        // file.
        sharedPreferences = getSharedPreferences("ThemeSelected", MODE_PRIVATE);
        boolean isSystemDefault = sharedPreferences.getBoolean("system default", false);
        boolean isDarkMode = sharedPreferences.getBoolean("dark mode", false);


        // The two checks run in order. If both keys are true, dark wins because its check comes
        // second. If neither is set, the field defaults (light, index 0) stay.
        if (isSystemDefault){
            this.isDarkMode = false;
            themeSelected = 0;
        }
        if (isDarkMode){
            this.isDarkMode = true;
            themeSelected = 1;
        }
    }

    private void openBottomDialog() {
        // A new dialog is built on each open, so its listeners always capture the current activity
        // state.
        Dialog reading_dialog_allbooks = new Dialog(ViewCommentaryPdf.this);
        reading_dialog_allbooks.requestWindowFeature(Window.FEATURE_NO_TITLE);
        reading_dialog_allbooks.setContentView(R.layout.dialog_sheet_allbooks);

        LinearLayout dialogParentLayout = reading_dialog_allbooks.findViewById(R.id.dialogParentLayout);
        
        LinearLayoutCompat change_theme_allBooks = reading_dialog_allbooks.findViewById(R.id.changeTheme_devotion_allBooks);
        LinearLayoutCompat horizontal_reading_allbooks = reading_dialog_allbooks.findViewById(R.id.reading_horizontal_allBooks);
        LinearLayoutCompat vertical_reading_books = reading_dialog_allbooks.findViewById(R.id.reading_vertical_allBooks);
        LinearLayoutCompat write_Notes_allbooks = reading_dialog_allbooks.findViewById(R.id.write_notes_allBooks);
        LinearLayoutCompat post_in_chat_allbooks = reading_dialog_allbooks.findViewById(R.id.post_in_chat_fromAllBooks);
        LinearLayoutCompat view_Notes_allbooks = reading_dialog_allbooks.findViewById(R.id.View_notes_allBooks);
        LinearLayoutCompat share_book_allbooks = reading_dialog_allbooks.findViewById(R.id.shareBook);
        ImageView notes_book_allbooks_gone = reading_dialog_allbooks.findViewById(R.id.cancel_bottom_sheet_allBooks);

        // The background follows the "night mode" flag read in onCreate, not the in-viewer theme
        // chosen below.
        if (isNightModeChecked){
            dialogParentLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bottom_sheet_background_dark, null));
        }
        else dialogParentLayout.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bottom_sheet_background_white, null));
        // Posting to chat and sharing are hidden for commentaries. Only theme, scroll direction
        // and notes remain.
        post_in_chat_allbooks.setVisibility(View.GONE);
        share_book_allbooks.setVisibility(View.GONE);
        change_theme_allBooks.setOnClickListener(v -> {
            // Define theme options
            String[] themeOptions = {"System Default (Light)", "Dark"};

            // Create an AlertDialog.Builder
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(ViewCommentaryPdf.this);
            builder.setTitle("Choose Theme");
            if (themeSelected == 0){
                builder.setIcon(R.drawable.baseline_light_mode_24);
            }
            if (themeSelected == 1){
                builder.setIcon(R.drawable.baseline_night_24);
            }

            // Set single-choice items with the current selected theme
            builder.setSingleChoiceItems(themeOptions, themeSelected, (dialog, which) -> {
                // Handle theme selection
                if (which == 0) {
                    // System Default (Light) selected
                    themeSelected = 0;
                    isDarkMode = false;
                    // Set the PDF viewer to light mode
                    pdfView.setNightMode(false);
                    pdfView.invalidate();
                    showDialog.setImageResource(R.drawable.baseline_arrow_drop_down_white);
                    // The arrow's icon and circle colour are switched to the light-theme set. The
                    // dark branch below uses the other set.
                    showDialog.setCircleBackgroundColor(getResources().getColor(R.color.veryDarkGrey));
                    editor = sharedPreferences.edit();
                    editor.putBoolean("system default", true);
                    // Removing the other key keeps the two preferences exclusive, so SaveThemeMode
                    // does not read both as true.
                    editor.remove("dark mode");
                    // commit writes synchronously on the main thread. The choice is on disk before
                    // the chooser closes.
                    editor.commit();
                    dialog.dismiss();
                }
                if (which == 1) {
                    // Dark selected
                    themeSelected = 1;
                    isDarkMode = true;
                    // Set the PDF viewer to dark mode
                    pdfView.setNightMode(true);
                    pdfView.invalidate();
                    showDialog.setImageResource(R.drawable.outline_arrow_drop_down_24);
                    showDialog.setCircleBackgroundColor(getResources().getColor(R.color.white));
                    editor = sharedPreferences.edit();
                    editor.putBoolean("dark mode", true);
                    editor.remove("system default");
                    editor.commit();
                    dialog.dismiss();
                }
            });

            // Create and show the dialog
            builder.create();
            builder.show();
            // Only the bottom dialog closes here. The theme chooser shown just before stays open.
            reading_dialog_allbooks.dismiss();
        });
        
        vertical_reading_books.setOnClickListener(v1->{
            // A reload is done only when the mode really changes. Otherwise a snackbar reports the
            // current mode.
            if (!isVerticalScroll){
                // The page must be saved before the switch, because the background task re-reads
                // it through ResumePageReading to use as defaultPage.
                saveCurrentReadingPage1();
                switchToVerticalSwipeModeRealtime();
                reading_dialog_allbooks.dismiss();
            }
            else {
                Snackbar.make(constraintLayout, "Currently in vertical swipe mode", Snackbar.LENGTH_LONG)
                        .setBackgroundTint(Color.parseColor("#075E54"))
                        .setTextMaxLines(3)
                        .setTextColor(Color.WHITE)
                        .show();
                reading_dialog_allbooks.dismiss();
            }
        });
        horizontal_reading_allbooks.setOnClickListener(v2->{
            if (!isHorizontalScroll){
                saveCurrentReadingPage1();
                switchToHorizontalSwipeModeRealtime();
                reading_dialog_allbooks.dismiss();
            }
            else {
                // LENGTH_INDEFINITE keeps the message until the reader taps "Ok" or it is
                // replaced.
                Snackbar.make(constraintLayout, "Currently in horizontal reading Layout. No need to change", BaseTransientBottomBar.LENGTH_INDEFINITE)
                        .setAction("Ok", v->{
                            reading_dialog_allbooks.dismiss();
                        })
                        .setBackgroundTint(Color.parseColor("#075E54"))
                        .setTextColor(Color.WHITE)
                        .setTextMaxLines(3)
                        .setActionTextColor(Color.WHITE)
                        .show();
                reading_dialog_allbooks.dismiss();
            }
        });
        view_Notes_allbooks.setOnClickListener(v3-> {
            // The sheet receives the commentary title, the same key under which save_note stores
            // notes.
            NotesBottomSheet notesBottomSheet = new NotesBottomSheet(commentaryTitle);
            notesBottomSheet.show(getSupportFragmentManager(), "saved notes");
            reading_dialog_allbooks.dismiss();
        });
        write_Notes_allbooks.setOnClickListener(v5->{
            // Writing happens in the notes pad on this screen, not in the dialog. The pad and its
            // two buttons are simply made visible.
            reading_dialog_allbooks.dismiss();
            nestedScrollViewForNotes.setVisibility(View.VISIBLE);
            save_note.setVisibility(View.VISIBLE);
            clear_note.setVisibility(View.VISIBLE);
        });
        notes_book_allbooks_gone.setOnClickListener(v6 ->{reading_dialog_allbooks.dismiss();});
        reading_dialog_allbooks.show();
        // Window layout, background, animation and gravity are set after show(), on the window the
        // dialog now uses. Together they give a full-width sheet anchored to the bottom.
        Objects.requireNonNull(reading_dialog_allbooks.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        reading_dialog_allbooks.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        reading_dialog_allbooks.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        reading_dialog_allbooks.getWindow().setGravity(Gravity.BOTTOM);
    }

    private void handleNotesWriteUp() {
        clear_note.setOnClickListener(v4 -> {
            // The slide-out animation starts on the still-visible view, and the view is set to
            // GONE after 340 ms. Hiding it at once would cut the animation off.
            nestedScrollViewForNotes.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_buttom));
            // Introduce delay and then set visibility to GONE
            new Handler().postDelayed(() -> nestedScrollViewForNotes.setVisibility(View.GONE), 340);

            // The buttons are hidden at once. Only the scroll view waits for the animation.
            save_note.setVisibility(View.GONE);
            clear_note.setVisibility(View.GONE);
        });

        save_note.setOnClickListener(v6 -> {
            // A local NotesDatabase shadows the field of the same name.
            NotesDatabase db = new NotesDatabase(ViewCommentaryPdf.this);
            String fetchedNote = Objects.requireNonNull(notes.getText()).toString();
            // The current time in milliseconds becomes the note id, so two saves made in the same
            // millisecond get equal ids.
            String noteID = String.valueOf(new Date().getTime());
            // A false result from addNotes is taken to mean a note already exists for the title,
            // and the else branch appends to it instead.
            boolean addNotes = db.addNotes(commentaryTitle, fetchedNote, noteID);
            if (addNotes){
                Snackbar.make(v6, "Notes saved successfully, click on View Notes to view your saved notes at any time", Snackbar.LENGTH_INDEFINITE)
                        .setTextMaxLines(10)
                        .setBackgroundTint(getResources().getColor(R.color.Bangladesh_Green))
                        .setTextColor(Color.WHITE)
                        .setActionTextColor(Color.WHITE)
                        .setAction("Ok", val -> {
                            nestedScrollViewForNotes.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_buttom));
                            // Introduce delay and then set visibility to GONE
                            new Handler().postDelayed(() -> nestedScrollViewForNotes.setVisibility(View.GONE), 340);

                            save_note.setVisibility(View.GONE);
                            clear_note.setVisibility(View.GONE);
                        })
                        .show();
            }
            else {
                Cursor cursor = db.getCurrentNote(commentaryTitle);
                if (cursor.getCount() > 0){
                    while (cursor.moveToNext()){
                        // Column 1 holds the stored note text. The new entry is appended after a
                        // blank line, so "A" followed by a new "B" becomes "A\n\nB".
                        String note = cursor.getString(1);
                        String newNote = note + "\n\n" + fetchedNote;
                        // The combined text is written back under the title with the fresh id. One
                        // snackbar is shown for each row that updates successfully.
                        boolean noteUpdated = db.updateNotes(commentaryTitle, newNote, noteID);
                        if (noteUpdated){
                            Snackbar.make(v6, "Notes Updated successfully for the current book reading. Add more notes at any time", Snackbar.LENGTH_INDEFINITE)
                                    .setTextMaxLines(10)
                                    .setAction("Ok", val -> {
                                        nestedScrollViewForNotes.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_buttom));
                                        // Introduce delay and then set visibility to GONE
                                        new Handler().postDelayed(() -> nestedScrollViewForNotes.setVisibility(View.GONE), 340);

                                        save_note.setVisibility(View.GONE);
                                        clear_note.setVisibility(View.GONE);
                                    })
                                    .show();
                        }
                    }
                    cursor.close();
                }
            }
        });
    }

    /**
     * Reloads the document in horizontal swiping, resuming at the page just saved by the dialog.
     * Each reload gets a fresh stream from BackgroundTask.
     */
    private void switchToHorizontalSwipeModeRealtime() {
        progressIndicator.show();
        executorService.execute(() -> {
            BackgroundTask();
            // Runs on the executor thread after the main thread has saved the page, so
            // currentReadingPage holds the page the reader was on.
            ResumePageReading();
            handler.post(()->{
                if (inputStream == null) { showLoadFailure(); return; }
                // Unlike the first load, no pageFitPolicy is set here, so the viewer's default fit
                // is used.
                pdfView.fromStream(inputStream)
                        .enableAnnotationRendering(true)
                        .enableAntialiasing(true)
                        .enableDoubletap(true)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .swipeHorizontal(true)
                        .defaultPage(currentReadingPage)
                        .onPageChange(this)
                        .onLoad(this)
                        .onPageError(this)
                        .onRender(this)
                        .spacing(10)
                        .load();
                if (isDarkMode){
                    pdfView.setNightMode(true);
                }
                isHorizontalScroll = true;
                isVerticalScroll = false;
            });
        });
    }

    /**
     * Mirrors the horizontal switch but leaves out swipeHorizontal, so the library's default
     * vertical scrolling applies. The mode flags are flipped only after load() is called.
     */
    private void switchToVerticalSwipeModeRealtime() {
        progressIndicator.show();
        executorService.execute(() -> {
            BackgroundTask();
            ResumePageReading();
            handler.post(()->{
                if (inputStream == null) { showLoadFailure(); return; }
                pdfView.fromStream(inputStream)
                        .enableAnnotationRendering(true)
                        .enableAntialiasing(true)
                        .enableDoubletap(true)
                        .defaultPage(currentReadingPage)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .onPageChange(this)
                        .onLoad(this)
                        .onPageError(this)
                        .onRender(this)
                        .spacing(10)
                        .load();
                if (isDarkMode){
                    pdfView.setNightMode(true);
                }
                isHorizontalScroll = false;
                isVerticalScroll = true;
            });
        });
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only a hint is shown in landscape while vertical scrolling is off. The layout is not
        // changed.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (!isVerticalScroll){
               Snackbar.make(constraintLayout, "we recommend setting your reading style to vertical reading while your device is in landscape mode. Click on the drop down arrow on top of your reading screen to open the settings menu", Snackbar.LENGTH_INDEFINITE)
                       .setTextMaxLines(10)
                       .setAction("Ok, Got it", val-> {})
                       .show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page is saved before the database is closed, because saving needs the open database.
        saveCurrentReadingPage1();
        bookPageDB.close();
        // shutdown accepts no new tasks but lets a load already submitted finish.
        executorService.shutdown();
    }
    private void saveCurrentReadingPage1(){
        // Tries an insert first and falls back to an update when the insert reports false. The
        // page number is stored as text, such as "12".
        boolean insertData = bookPageDB.saveBookPage(commentaryTitle, String.valueOf(pdfView.getCurrentPage()));
        if(!insertData){
            bookPageDB.updateBookPage(commentaryTitle, String.valueOf(pdfView.getCurrentPage()));
        }
    }
    private void ResumePageReading(){
        // Column 1 holds the page as text. If several rows match the title, the last row read
        // wins.
        Cursor cursor = bookPageDB.getCurrentPage(commentaryTitle);
        if(cursor != null && cursor.getCount() > 0){
            while (cursor.moveToNext()){
                currentReadingPage = Integer.parseInt(cursor.getString(1));
            }
        }
        else currentReadingPage = 1;
        // Close the cursor
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Shared failure path for every load: the indicator and the progress dialog are cleared so the
     * screen does not stay in a loading state.
     */
    private void showLoadFailure() {
        progressIndicator.hide();
        if (customDialog.isShowing()) customDialog.dismiss();
        Toast.makeText(ViewCommentaryPdf.this, "Unable to open this book", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

    }

    /**
     * Called by PDFView once the document is loaded. nbPages is the document's page count and is
     * shown to the reader, after which the loading indicators are removed.
     */
    @Override
    public void loadComplete(int nbPages) {
        if (progressIndicator.isShown()) { progressIndicator.hide(); }
        Toast.makeText(ViewCommentaryPdf.this, nbPages + " pages", Toast.LENGTH_LONG).show();
        if(customDialog.isShowing()){
            customDialog.dismiss();
        }
    }

    @Override
    public void onInitiallyRendered(int nbPages) {

    }

    @Override
    public void onPageError(int page, Throwable t) {
        Snackbar.make(constraintLayout, "error encountered while loading page "+page, Snackbar.LENGTH_INDEFINITE)
                .setTextMaxLines(6)
                .setAction("Ok", v-> {})
                .show();
        Log.e("pageErr", Objects.requireNonNull(t.getMessage()));
    }
}
