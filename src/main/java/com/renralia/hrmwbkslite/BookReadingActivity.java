/*
 * Opens one book as a PDF and shows it in a PDFView, with settings to change how it is read. The
 * book comes from one of two places: a link (ACTION_VIEW, whose language and booktitle query
 * parameters select a Firebase Realtime Database record), or the intent extras. BackgroundTask
 * runs on a single background executor and opens a stream to a local copy or to the book's URL.
 * The shared inputStream field is then passed to the PDFView builder on the main thread, using the
 * swipe mode saved in ReadingModeDB and the resume page saved in StoreBookPageDB. Page callbacks
 * update a page counter and open a near-end dialog. A bottom menu switches theme or swipe mode,
 * writes notes, posts a screenshot to the chat room or shares the book. onDestroy saves the page
 * and the reading time, then closes every database.
 */
package com.renralia.hrmwbkslite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.NestedScrollView;

import com.renralia.hrmwbkslite.Databases.BookReadingTracker;
import com.renralia.hrmwbkslite.Databases.ChatRoomStore;
import com.renralia.hrmwbkslite.Databases.ReadingModeDB;
import com.renralia.hrmwbkslite.Databases.StoreBookPageDB;
import com.renralia.hrmwbkslite.Databases.TimeSpentOnBookDB;
import com.renralia.hrmwbkslite.UtilityClass.BookReadingUtilityClass;
import com.renralia.hrmwbkslite.UtilityClass.CheckNetwork;
import com.renralia.hrmwbkslite.UtilityClass.CustomAlertDialog;
import com.renralia.hrmwbkslite.UtilityClass.DialogAction;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.HandleStoreDocID;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NotesDatabase;
import com.renralia.hrmwbkslite.UtilityClass.UserRegDB;
import com.renralia.hrmwbkslite.bottomsheets.NotesBottomSheet;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.Timestamp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements the four PDFView listener interfaces, so every load path can pass this to the
 * builder. loadComplete records the page count, which save_page and LastPageReached depend on.
 * onPageChanged feeds currentPage to the counter and to the near-end check.
 */
public class BookReadingActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener, OnRenderListener {

    /**
     * One thread means each queued open (BackgroundTask plus Resume_page) runs to the end before
     * the next starts. onDestroy shuts it down.
     */
    ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper so that the PDFView builder, the snackbars and the view changes
     * posted from executor tasks run on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    LinearProgressIndicator progressBar;
    PDFView pdfView;
    ConstraintLayout constraintLayout, titleBar;
    TextView bookTitleTextView, countPageOfPages;
    CircleImageView showDialog, appLogo, rotateScreen, clear_note, save_note;
    /**
     * bookTitle, bookUrl, webBookID and bookCover come from the intent extras or from the matched
     * database record. getReadingStatus is compared with localized labels to choose between
     * resuming the book and starting it from the first page.
     */
    String bookUrl, bookTitle, webBookID, getReadingStatus, dialogText, inputValue, bookCover;
    /**
     * currentPage is zero-based and set by onPageChanged. totalPages stays 0 until loadComplete.
     * lastReadPage is filled by Resume_page and passed to defaultPage.
     */
    int currentPage, totalPages, lastReadPage;
    /**
     * Shared by every load path. BackgroundTask overwrites it before each load, and if opening
     * fails it is null.
     */
    InputStream inputStream;
    /**
     * Animation read back from the rotate icon after rotateSideBySide, and started again when a
     * tap on the PDF shows the icon.
     */
    RotateAnimation rotate;
     /**
      * Holds one saved page per book title, written by save_page and read by Resume_page.
      */
     StoreBookPageDB bookPageDB;
    HandleStoreDocID handleStoreDocID;
    /**
     * The setting for the mode of reading. The default setting is set to horizontal reading.
     *
     */
    public static String HORIZONTAL_SWIPE_ID = "horizontal swipe";
    /**
     * Used, like HORIZONTAL_SWIPE_ID, as a row key in ReadingModeDB. The menu saves one key and
     * removes the other, so loadBookContent can tell which mode was last chosen.
     */
    public static String VERTICAL_SWIPE_ID = "vertical swipe";
    /**
     * These two flags are set together at the end of each successful load callback. The menu reads
     * them to skip a reload when the chosen mode is already active. A load that fails before the
     * builder runs leaves them unchanged.
     */
    private boolean isHorizontalScroll = true;
    private boolean isVerticalScroll = false;
    /**
     * Set in onConfigurationChanged. While true, taps on the PDF leave the rotate icon alone.
     */
    private boolean isLandscape = false;
    /**
     * Reading theme for the page colours, loaded from the "choice Theme" preferences and applied
     * with setNightMode after each load.
     */
    private boolean isDarkMode = false;
    /**
     * Written by BackgroundTask on the executor thread. Read on the main thread by the load
     * callbacks (for the online-reading notice) and by the offline handler.
     */
    private boolean isOnlineReading = false;
    /**
     * Once true, LastPageReached stops opening the end-of-reading dialog for the rest of this
     * activity instance.
     */
    private boolean alertDialogCancelled = false;
    /**
     * Index into the theme list {"System Default", "Dark"}: 0 means default and 1 means dark. It
     * preselects the current choice in the theme dialog.
     */
    private int themeSelected=0;

    ReadingModeDB readingModeDB;
    /**
     * sharedPreferences ("Theme type selected") controls the app chrome, such as the progress
     * track and the menu background. readingThemePref ("choice Theme") controls only the PDF page
     * colours.
     */
    SharedPreferences sharedPreferences, readingThemePref;
    boolean isNightModeChecked;
    BookReadingTracker bookReadingTracker;

    /**
     * Epoch milliseconds, refreshed on every tick of updateLastRead and written to the tracker in
     * onDestroy.
     */
    long lastRead = new Date().getTime();
    /**
     * Counts the one-second ticks of updateLastRead, so a value of 120 means about two minutes of
     * reading. It is passed to RecordTimeSpent in onDestroy.
     */
    int timeElapsed=0;
    private Runnable updateLastRead;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. The tick runnable therefore runs on the UI thread.
     */
    Handler updateTimeHandler = new Handler();
    /**
     * customDialog starts as the loading dialog and is dismissed in loadComplete or
     * onBookLoadFailed. sendScreenShotToChat replaces it with a "sending message..." dialog.
     * end_of_reading_dialog holds the near-end dialog so it can be dismissed before a new one
     * opens.
     */
    Dialog customDialog,end_of_reading_dialog;
    ChatRoomStore chatRoomStore;
    /**
     * Note text field. It sits inside nestedScrollViewForNotes, which the menu shows and the close
     * and save buttons hide.
     */
    TextInputEditText notes;
    NestedScrollView nestedScrollViewForNotes;
    GeneralFunctionalClass generalFunctionalClass;

    /**
     * JPEG bytes of the last screenshot, set by the share-in-chat action just before
     * sendScreenShotToChat. That method previews these bytes and uploads them.
     */
    byte[] byteArray;
    SharedPreferences.Editor editor;

    UserRegDB db;



    public BookReadingActivity() {
    }

    @Override

    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise the request fails.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_viewpdfeng);



        //inflate views
        initViews();

        // Progress dialog shown while the book opens. Both the success path (loadComplete) and the
        // failure path (onBookLoadFailed) dismiss it.
        customDialog = GeneralFunctionalClass.CustomProgressDialog(this,
                "",
                true,
                true);


        //let the device sensor decide the screen orientation
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        //call DB class to open and make changes to the database
         db = new UserRegDB(this);
        handleStoreDocID = new HandleStoreDocID(this);
        readingModeDB = new ReadingModeDB(this);
        bookPageDB = new StoreBookPageDB(this);
        chatRoomStore = new ChatRoomStore(this);
        generalFunctionalClass = new GeneralFunctionalClass();
        bookReadingTracker = new BookReadingTracker(this);
        timeSpentOnBookDB = new TimeSpentOnBookDB(this);

        // setIndeterminate(true) runs last, so the bar animates without a fixed value until
        // progressBar.hide() is called.
        progressBar.setProgressCompat(50,true);
        progressBar.setIndeterminate(true);

        try {
            BookReadingUtilityClass bruc = new BookReadingUtilityClass(this);
            // Get a random congratulatory text from EndOfBookReadingCongratulatoryText
            Random random = new Random();
            // nextInt(length) returns a value from 0 to length-1; with 5 texts the index is 0 to
            // 4. An empty array makes nextInt throw, the catch below logs it, and dialogText stays
            // null.
            int randomIndex = random.nextInt(bruc.EndOfBookReadingCongratulatoryText.length);
            dialogText = bruc.EndOfBookReadingCongratulatoryText[randomIndex];
        }
        catch (Exception e){
            Log.e("book reading", "unable to initialize of end of reading congratulatory message");
        }


        //event listeners
        handleEventListener();

        // On the link path this returns before the database lookup finishes, so bookTitle is still
        // null when it is set on the title view below. The lookup callback sets the title again
        // once the record arrives.
        getIntentValues();

        // Listeners for the note pad's close and save buttons.
        handleNotesWriteUp();

        // Sets isNightModeChecked, which openBottomDialogMenu reads later to pick the menu
        // background.
        AppThemePreference();

        //set book title on the top
        bookTitleTextView.setText(bookTitle);
        // Selecting the TextView lets a marquee ellipsize scroll a long title.
        bookTitleTextView.setSelected(true);


        //call on back pressed, instead of manual override on back press
        MyGeneralClass.CallOnBackPressed(this,null,true);


    }


    /**
     * Binds every view from activity_viewpdfeng. No other method looks these ids up, so a new view
     * needs its field assigned here.
     */
    private void initViews(){
        progressBar = findViewById(R.id.progressInPreparingBook);
        pdfView = findViewById(R.id.onlinePdfView);
        constraintLayout = findViewById(R.id.ViewPdfComponent);
        bookTitleTextView = findViewById(R.id.displayBookTitle);
        showDialog = findViewById(R.id.showBottomDialog_AllBooks);
        titleBar = findViewById(R.id.EnglishBookTitleBar);
        appLogo = findViewById(R.id.applogo);
        rotateScreen = findViewById(R.id.rotateScreen);
        countPageOfPages = findViewById(R.id.bookPageCount);
        nestedScrollViewForNotes = findViewById(R.id.notesScrollView);
        notes = findViewById(R.id.pdfNotes);
        save_note = findViewById(R.id.saveNote);
        clear_note = findViewById(R.id.closeNotePad);
    }


    /**
     * Reads the app-wide "night mode" flag (default false) and makes the progress track black in
     * night mode and white otherwise, against the app background.
     */
    private void AppThemePreference(){
        sharedPreferences = getSharedPreferences("Theme type selected", Context.MODE_PRIVATE);
        isNightModeChecked= sharedPreferences.getBoolean("night mode", false);

        if(isNightModeChecked){
           progressBar.setTrackColor(getResources().getColor(R.color.black));
        }
        else{
            progressBar.setTrackColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Fills the book fields, then starts loading. Extras are read at once on the calling thread. A
     * link goes through a database query, and loadBookContent runs only after a matching record is
     * posted back to the main thread.
     */
    private void getIntentValues(){
        /* Receive book details from a link, otherwise from the intent extras */
        Intent receive_intent = getIntent();
        String action = receive_intent.getAction();
        Uri data = receive_intent.getData();

        // A link must have the VIEW action and a data URI; anything else is treated as an in-app
        // launch with extras.
        if(Intent.ACTION_VIEW.equals(action) && data != null){

            // Only the query setup runs on the executor. The listener's results still reach the UI
            // through the explicit main-looper posts below.
            executor.execute(()->{
                String language = data.getQueryParameter("language");
                // The title is matched exactly against each record's "name" child, so it must
                // equal the stored name once any "%20" is turned into a space.
                String bookName = data.getQueryParameter("booktitle").replace("%20", " ");

                String referenceLocation = null;
                // The language picks the database node; for example, "french" maps to "Books
                // french". Any value not listed here falls through to "Books hindi".
                if(language.equals("english"))referenceLocation = "Books english";
                else if(language.equals("french"))referenceLocation = "Books french";
                else if(language.equals("filipino"))referenceLocation = "Books filipino";
                else if(language.equals("spanish"))referenceLocation = "Books spanish";
                else if(language.equals("german"))referenceLocation = "Books german";
                else referenceLocation = "Books hindi";

                DatabaseReference databaseReference = FirebaseDatabase.getInstance()
                        .getReference(referenceLocation);

                // A single-value query on the "name" index. If several records share the name, the
                // loop below keeps the fields of the last one.
                databaseReference.orderByChild("name")
                        .equalTo(bookName)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                if(snapshot.exists()){
                                    for(DataSnapshot dataSnapshot:snapshot.getChildren()){
                                        bookTitle = dataSnapshot.child("name").getValue(String.class);
                                        bookUrl = dataSnapshot.child("url").getValue(String.class);
                                        webBookID = dataSnapshot.child("webid").getValue(String.class);
                                        bookCover = dataSnapshot.child("bookcover").getValue(String.class);
                                    }

                                    // Views and loadBookContent must run on the main thread. The
                                    // reading status is forced to the "continue" label, so the
                                    // swipe task takes the resume branch.
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        getReadingStatus = getString(R.string.continue_reading_book);
                                        bookTitleTextView.setText(bookTitle);

                                        loadBookContent();
                                    });

                                }
                                else{
                                    // No matching record: the dialog's Ok button opens AllBooks
                                    // and finishes this activity.
                                    new Handler(Looper.getMainLooper()).post(()->{
                                        new MaterialAlertDialogBuilder(BookReadingActivity.this)
                                                .setTitle("Book not found")
                                                .setMessage("Book request failed. Please try again or send a feedback")
                                                .setPositiveButton("Ok", (dialogInterface, i) -> {
                                                    startActivity(new Intent(BookReadingActivity.this, AllBooks.class));
                                                    finish();
                                                })
                                                .show();
                                    });
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });
            });

        }else{
            // Extras keys used by launching screens. getReadingStatus must hold one of the labels
            // that the swipe tasks compare against, or no load starts.
            bookTitle = getIntent().getStringExtra("title");
            bookUrl = getIntent().getStringExtra("url");
            webBookID = getIntent().getStringExtra("web_book_id");
            getReadingStatus = getIntent().getStringExtra("reading status");
            bookCover = getIntent().getStringExtra("cover");
            loadBookContent();

        }

    }

    /**
     * Sets the reading theme and then starts the load in the saved swipe mode. It runs once per
     * book, so reading tracking starts at most once.
     */
    private void loadBookContent(){
        //get Theme
        readingThemePref = getSharedPreferences("choice Theme", Context.MODE_PRIVATE);
        boolean defaultTheme = readingThemePref.getBoolean("default", false);
        boolean darkMode = readingThemePref.getBoolean("dark", false);

        // Both flags are checked in turn. If both were stored as true, dark wins because its check
        // runs second. If neither is stored, isDarkMode keeps its false default. The theme menu
        // writes one key and removes the other.
        if (defaultTheme) {
            isDarkMode = false;
            themeSelected=0;
            Log.d("reading theme", "default");
        }
        if (darkMode) {
            // dark mode is on
            isDarkMode = true;
            themeSelected=1;
            Log.d("reading theme", "dark");

        }

        // Presence checks only: a row count above zero means the mode was saved. Horizontal is
        // tested first, so it wins if both rows exist.
        Cursor cr_checkSwipe = readingModeDB.getReadingMode(VERTICAL_SWIPE_ID);
        Cursor cr_checkHorizontalSwipe = readingModeDB.getReadingMode(HORIZONTAL_SWIPE_ID);
        if(cr_checkHorizontalSwipe.getCount()>0){
            //get horizontal swipe
            horizontalSwipeTask();
        }
        else if(cr_checkSwipe.getCount()>0){
            verticalSwipeTask();
        }
        else {
            //Initially assume that horizontal reading is default
            horizontalSwipeTask();

            //save the value as horizontal at this point
            readingModeDB.saveReadingMode(HORIZONTAL_SWIPE_ID);
        }
        // Both cursors are closed on every branch, since they were queried before the branch.
        cr_checkSwipe.close();
        cr_checkHorizontalSwipe.close();

        //----------------track the reading time spent on the current book--
        if (getSharedPreferences("reading activity pref", Context.MODE_PRIVATE).getBoolean("track reading", true)) {
            startBookReadingTracker();
        }
    }

    private void handleEventListener(){
        // The arrow points up while the menu is open; the menu's dismiss listener sets it back to
        // down.
        showDialog.setOnClickListener(v->{
            showDialog.setImageResource(R.drawable.baseline_arrow_drop_up_white);
            openBottomDialogMenu();
        });
        rotateScreen.setOnClickListener(v->{
            // Shows the rotate icon's explanation as a popup anchored to the tapped view, in the
            // teal-green colour.
            GeneralFunctionalClass.showPopupWindow(constraintLayout,
                    this,
                    v,
                    "The screen is sensor-equipped. The layout will automatically rotate based on device position or device orientation.",
                    "",
                    "",
                    "",
                    "",
                    "",
                    R.color.Teal_Green);
        });


        GeneralFunctionalClass.rotateSideBySide(rotateScreen);
        // Kept so the sway can be restarted after the icon is hidden and shown again.
        rotate = (RotateAnimation) rotateScreen.getAnimation();

        //click pdf view to toggle the title bar, the page counter
        //and, when not in landscape mode, the rotate icon
        pdfView.setOnClickListener(v ->{

            // A tap toggles the title bar. When shown, draw_out plays. When hidden, draw_in plays
            // first and the bar is set to GONE 340 ms later, so the animation can run before the
            // bar disappears.
            if (titleBar.getVisibility() == View.GONE) {
                titleBar.setVisibility(View.VISIBLE);
                titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.draw_out));

            } else if (titleBar.getVisibility() == View.VISIBLE) {

                titleBar.startAnimation(AnimationUtils.loadAnimation(this, R.anim.draw_in));
                new Handler().postDelayed(() -> titleBar.setVisibility(View.GONE), 340);

            }

            //toggle the rotate icon only in portrait mode

             if (!isLandscape) {

               // clearAnimation stops the sway before hiding the icon. Showing it restarts the
               // saved rotate animation.
               if(rotateScreen.getVisibility()==View.VISIBLE){
                   rotateScreen.clearAnimation();
                   rotateScreen.setVisibility(View.GONE);
               } else if (rotateScreen.getVisibility() == View.GONE) {
                    rotateScreen.setVisibility(View.VISIBLE);
                   rotateScreen.startAnimation(rotate);
               }
            }


            // The page counter toggles in step with the title bar, sliding out at the bottom or
            // sliding back in.
            if(countPageOfPages.getVisibility()==View.VISIBLE){
                countPageOfPages.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_out_buttom));
                countPageOfPages.setVisibility(View.GONE);
            }
            else if (countPageOfPages.getVisibility() == View.GONE){
                countPageOfPages.setVisibility(View.VISIBLE);
                countPageOfPages.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom));
            }
        });

        //======================check for network connection============================================
        new CheckNetwork(this,new NetworkAction() {
            @Override
            public void whenOffline() {
                boolean isOnlineReading2 = isOnlineReading;
                CharSequence message = "you are trying to read online; Your internet connection is off. Check your network.";
                if(isOnlineReading2){
                    // An indefinite snackbar stays until dismissed. Its Ok action only shows a
                    // reminder toast.
                    Snackbar snackbar = Snackbar.make(constraintLayout, message
                            , Snackbar.LENGTH_INDEFINITE);
                    snackbar.setTextMaxLines(10);
                    snackbar.setAction("Ok", v->{
                        Toast toast = Toast.makeText(BookReadingActivity.this, "Check your internet Connection", Toast.LENGTH_LONG);
                        toast.show();
                    });
                    snackbar.show();
                }

            }

            @Override
            public void whenOnline() {

            }
        }).callNetworkAction();

    }


    /**
     * Wires the note pad's two buttons. Close slides the pad out and hides it after 340 ms; save
     * writes the note to NotesDatabase, keyed by the book title.
     */
    private void handleNotesWriteUp(){
        clear_note.setOnClickListener(view->{

            // The slide-out animation starts first and the GONE change is delayed, so the pad
            // stays visible while it animates.
            nestedScrollViewForNotes.startAnimation(AnimationUtils.loadAnimation(this , R.anim.slide_out_buttom));
            new Handler().postDelayed(()->nestedScrollViewForNotes.setVisibility(View.GONE), 340);

            save_note.setVisibility(View.GONE);
            clear_note.setVisibility(View.GONE);
        });

        save_note.setOnClickListener(view ->{
            NotesDatabase ndb = new NotesDatabase(BookReadingActivity.this);
            // The note text is read from the field; the book key is the title shown on screen,
            // held in a local that hides the bookTitle field.
            String notesText = Objects.requireNonNull(notes.getText()).toString();
            String bookTitle = bookTitleTextView.getText().toString();
            String timestamp = String.valueOf(new Date().getTime());

        // addNotes returning true means a new note was stored. False sends control to the append
        // branch, which merges the text into the note already saved for this title.
        boolean notesSaved = ndb.addNotes(bookTitle,notesText,timestamp);
            if (notesSaved) {
                //new note saved for the current book reading
                Snackbar snackbar = Snackbar.make(
                        view,
                        "Notes saved successfully, click on View Notes to view your saved notes at any time",
                        Snackbar.LENGTH_INDEFINITE);
                snackbar.setTextMaxLines(10);
                snackbar.setBackgroundTint(getResources().getColor(R.color.Bangladesh_Green));
                snackbar.setTextColor(Color.WHITE);
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.setAction("Ok", v -> {
                    //close notes window
                    nestedScrollViewForNotes.startAnimation(AnimationUtils.loadAnimation(this , R.anim.slide_out_buttom));
                    new Handler().postDelayed(()->nestedScrollViewForNotes.setVisibility(View.GONE), 340);

                    //hide buttons
                    save_note.setVisibility(View.GONE);
                    clear_note.setVisibility(View.GONE);
                });
                snackbar.show();

            } else {

                //append the new note to the existing note of the current book reading
                Cursor cr = ndb.getCurrentNote(bookTitle);
                if(cr.getCount()>0) {

                    // Every matching row is merged and updated in turn, each with the same new
                    // timestamp. If no row exists, nothing is saved and no message appears.
                    while (cr.moveToNext()) {
                        String combinedNote = cr.getString(1)+"\n\n"+notesText;
                        boolean update = ndb.updateNotes(bookTitle, combinedNote, timestamp);
                        if(update){
                            Snackbar snackbar = Snackbar.make(view,
                                    "Notes Updated successfully for the current book reading. Add more notes at any time",
                                    Snackbar.LENGTH_INDEFINITE);
                            snackbar.setTextMaxLines(10);
                            snackbar.setAction("Ok", v->{
                                nestedScrollViewForNotes.startAnimation(AnimationUtils.loadAnimation(this , R.anim.slide_out_buttom));
                                new Handler().postDelayed(()->nestedScrollViewForNotes.setVisibility(View.GONE), 340);

                                //hide buttons
                                save_note.setVisibility(View.GONE);
                                clear_note.setVisibility(View.GONE);
                            });

                            snackbar.show();
                        }
                    }
                    cr.close();

                }

            }

        });
    }


    /**
     * Loads the book in horizontal swipe mode. The reading status must equal a continue label in
     * one of the supported languages, which resumes at the saved page, or a read label, which
     * opens the first page. Any other status starts no load, so the progress bar keeps spinning.
     */
    private void horizontalSwipeTask(){

        //---------Initially assume that horizontal reading is default

        //check if book page had already been read
        if (
                getReadingStatus.equals(getString(R.string.continue_reading_book)) || getReadingStatus.equals("ipagpatuloy ang pagbabasa")
                        || getReadingStatus.equals("Continuer la lecture")|| getReadingStatus.equals("Weiterlesen") || getReadingStatus.equals("\u091c\u093e\u0930\u0940 \u0930\u0916\u0947\u0902 \u092a\u0922\u093c \u0930\u0939\u0947 \u0939\u0948\u0902") || getReadingStatus.equals("Sigue leyendo")) {

            //resume book

            // Execute the background task
            progressBar.show();
            // The file or network open and the SQLite page read both run off the main thread, in
            // that order. Only after both finish is the builder posted to the UI thread.
            executor.execute(() -> {
                // Background Task
                BackgroundTask();
                Resume_page();

                handler.post(()->{
                        // A null stream means BackgroundTask could not open the file or URL, so
                        // the load is abandoned and the failure message shown.
                        if (inputStream == null) { onBookLoadFailed(); return; }
                        // defaultPage takes the zero-based lastReadPage. load() reads the stream
                        // and then calls loadComplete, onPageChange and onRender on this activity.
                        pdfView.fromStream(inputStream)
                                .enableAnnotationRendering(true)
                                .onPageChange(this)
                                .onLoad(this)
                                .onPageError(this)
                                .onRender(this)
                                .enableAntialiasing(true)
                                .enableDoubletap(true)
                                .defaultPage(lastReadPage)
                                .swipeHorizontal(true)
                                .pageFitPolicy(FitPolicy.BOTH)
                                .spacing(10)
                                .load();

                        // The online-reading advisory shows only when the book is streamed rather
                        // than read from a local copy.
                        if(isOnlineReading) {
                            Snackbar.make(constraintLayout, getString(R.string.online_reading_advisor_text), Snackbar.LENGTH_INDEFINITE)
                                    .setTextMaxLines(10)
                                    .setAction("Cancel", v -> {
                                        Toast.makeText(this, "Happy Reading", Toast.LENGTH_SHORT).show();
                                    }).show();
                        }
                        // Night mode is set after load() and matches the reading theme. The rotate
                        // icon switches to a light or dark drawable so it stays visible on the
                        // page colour.
                        if(isDarkMode){
                            pdfView.setNightMode(true);
                            rotateScreen.setImageResource(R.drawable.baseline_screen_rotation_24);
                        }
                        else{
                            rotateScreen.setImageResource(R.drawable.baseline_screen_rotation_24_black);

                        }

                        isHorizontalScroll =true;
                        isVerticalScroll =false;
                });
            });



        }
        else if(getReadingStatus.equals(getString(R.string.read_book)) || getReadingStatus.equals("Basahin")
                || getReadingStatus.equals("Lire")|| getReadingStatus.equals("Lesen")|| getReadingStatus.equals("\u092a\u0922\u093c\u0928\u093e")|| getReadingStatus.equals("Leer")
        ) {
            // The fresh-start branch skips Resume_page and sets no defaultPage, so the viewer
            // opens at the first page.
            progressBar.show();
            //book not read, would not resume book from last reading
            executor.execute(() -> {
                // Background Task
                BackgroundTask();

                handler.post(()-> {
                        if (inputStream == null) { onBookLoadFailed(); return; }
                        pdfView.fromStream(inputStream)
                                .enableAnnotationRendering(true)
                                .onPageChange(this)
                                .onLoad(this)
                                .onPageError(this)
                                .onRender(this)
                                .enableAntialiasing(true)
                                .enableDoubletap(true)
                                .swipeHorizontal(true)
                                .pageFitPolicy(FitPolicy.BOTH)
                                .spacing(10)
                                .load();

                        if(isOnlineReading) {
                            Snackbar.make(constraintLayout,
                                            getString(R.string.online_reading_advisor_text), Snackbar.LENGTH_INDEFINITE)
                                    .setTextMaxLines(40)
                                    .setAction("Cancel", v -> Toast.makeText(this, "Happy Reading", Toast.LENGTH_SHORT).show()).show();
                        }
                        if(isDarkMode){
                            pdfView.setNightMode(true);
                        }

                        isHorizontalScroll =true;
                        isVerticalScroll =false;


                });
            });

        }
    }

    /**
     * Vertical counterpart of horizontalSwipeTask. It omits swipeHorizontal, so the viewer scrolls
     * vertically, and it adds a DefaultScrollHandle for dragging through pages. The reading-status
     * labels work the same way.
     */
    private void verticalSwipeTask(){
        if (
                getReadingStatus.equals(getString(R.string.continue_reading_book)) || getReadingStatus.equals("ipagpatuloy ang pagbabasa")
                || getReadingStatus.equals("Continuer la lecture")|| getReadingStatus.equals("Weiterlesen") || getReadingStatus.equals("\u091c\u093e\u0930\u0940 \u0930\u0916\u0947\u0902 \u092a\u0922\u093c \u0930\u0939\u0947 \u0939\u0948\u0902") || getReadingStatus.equals("Sigue leyendo")){

            progressBar.show();
            //resume book
            executor.execute(() -> {
                    // Background Task
                    BackgroundTask();
                    // Resume_page runs only on this branch, filling lastReadPage before the
                    // builder reads it.
                    Resume_page();

                handler.post(()->{
                        if (inputStream == null) { onBookLoadFailed(); return; }
                        pdfView.fromStream(inputStream)
                                .enableAnnotationRendering(true)
                                .enableAntialiasing(true)
                                .enableDoubletap(true)
                                .defaultPage(lastReadPage)
                                .scrollHandle(new DefaultScrollHandle(this))
                                .onPageChange(this)
                                .onLoad(this)
                                .onPageError(this)
                                .onRender(this)
                                .pageFitPolicy(FitPolicy.BOTH)
                                .spacing(10)
                                .load();
                        // Tells the reader that vertical mode is active.
                        Snackbar.make(constraintLayout, "Horizontal scroll disabled", Snackbar.LENGTH_LONG).show();
                        if(isOnlineReading){
                            Snackbar.make(constraintLayout, getString(R.string.online_reading_advisor_text), Snackbar.LENGTH_INDEFINITE)
                                    .setTextMaxLines(40)
                                    .setAction("Cancel", v->{
                                        Toast.makeText(this, "Happy Reading", Toast.LENGTH_SHORT).show();
                                    }).show();
                        }
                        if(isDarkMode){
                            pdfView.setNightMode(true);
                            rotateScreen.setImageResource(R.drawable.baseline_screen_rotation_24);
                        }
                        else{
                            rotateScreen.setImageResource(R.drawable.baseline_screen_rotation_24_black);
                        }

                        isHorizontalScroll =false;
                        isVerticalScroll =true;
                });
            });
            }
        else if(getReadingStatus.equals(getString(R.string.read_book)) || getReadingStatus.equals("Basahin")
                || getReadingStatus.equals("Lire")|| getReadingStatus.equals("Lesen")|| getReadingStatus.equals("\u092a\u0922\u093c\u0928\u093e")|| getReadingStatus.equals("Leer")
        ) {
            // The fresh-start vertical load never calls Resume_page and sets no default page.
            progressBar.show();
            executor.execute(() -> {
                    // Background Task
                    BackgroundTask();

                handler.post(()->{
                    if (inputStream == null) { onBookLoadFailed(); return; }
                    pdfView.fromStream(inputStream)
                            .enableAnnotationRendering(true)
                            .enableAntialiasing(true)
                            .enableDoubletap(true)
                            .scrollHandle(new DefaultScrollHandle(this))
                            .onPageChange(this)
                            .onLoad(this)
                            .onPageError(this)
                            .onRender(this)
                            .pageFitPolicy(FitPolicy.BOTH)
                            .spacing(10)
                            .load();
                        if(isOnlineReading){
                            Snackbar.make(constraintLayout,
                                            getString(R.string.online_reading_advisor_text), Snackbar.LENGTH_INDEFINITE)
                                    .setTextMaxLines(40)
                                    .setAction("Cancel", v->{
                                        Toast.makeText(this, "Happy Reading", Toast.LENGTH_SHORT).show();
                                    }).show();
                        }
                        if(isDarkMode){
                            pdfView.setNightMode(true);
                            rotateScreen.setImageResource(R.drawable.baseline_screen_rotation_24);
                        }
                        else{
                            rotateScreen.setImageResource(R.drawable.baseline_screen_rotation_24_black);
                        }
                        isHorizontalScroll =false;
                        isVerticalScroll =true;
                });
            });
        }
    }


    /**
     * Starts a once-per-second tick that refreshes lastRead and counts timeElapsed, and records
     * the book once with the start time. onDestroy writes the final values and stops the tick.
     */
    private void startBookReadingTracker(){

        updateLastRead = new Runnable() {
            @Override
            public void run() {
                lastRead = new Date().getTime();
                timeElapsed+=1;
                // Reposting itself keeps the runnable ticking until onDestroy removes its
                // callbacks.
                updateTimeHandler.postDelayed(this, 1000);
            }
        };
        updateTimeHandler.post(updateLastRead);
        // Receives the lastRead captured before the first tick runs. Later updates reach the
        // tracker only through UpdateTrackingRecords in onDestroy.
        bookReadingTracker.TrackBookReading(bookTitle, bookCover, bookUrl, webBookID, lastRead);
    }

    /**
     * Opens a stream for the book and leaves it in inputStream, or leaves null on any failure. A
     * local copy named after the title (for example, a title of "Grace" looks for Grace.pdf in the
     * app's external files directory) is preferred over the network.
     */
    private void BackgroundTask() {
        //---------Background Task-----------------------------------------------------------------------------------
        inputStream = null;


        File bookPath = new File(getExternalFilesDir(null), bookTitle + ".pdf"); //pull path to check if book exist in local drive

        if (bookPath.exists()){
            isOnlineReading = false;
            try {
                // Files.newInputStream needs API 26; older devices fall back to FileInputStream.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                    inputStream = Files.newInputStream(bookPath.toPath());
                }
                else{
                    inputStream = new FileInputStream(bookPath);
                }


            }
            catch (Exception e){
                Log.e("failed to get book", String.valueOf(e.getMessage()));
            }
        }
        else {

            // With no local copy the book is streamed, which also turns on the online advisory and
            // the offline snackbar.
            isOnlineReading = true;
            try {
                URL url = new URL(bookUrl);

                // getResponseCode performs the request, so the status is known before the body
                // stream is taken.
                HttpURLConnection httpURLConnection = (HttpsURLConnection) url.openConnection();
                // Any non-200 status is handled like a failed open.
                if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The response body is buffered and handed to PDFView, which reads it on the
                    // main thread's load call.
                    inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                }
                else {
                    throw new IOException("HTTP " + httpURLConnection.getResponseCode());
                }
            }
            catch (IOException e) {
                Log.e("failed to get book", String.valueOf(e.getMessage()));
            }

        }
    }

    /**
     * Runs on the main thread when the stream is null. It stops the progress indicators so the
     * screen is not left spinning, then explains the failure.
     */
    private void onBookLoadFailed() {
        progressBar.hide();
        customDialog.dismiss();
        Snackbar.make(constraintLayout, "Unable to open the book. Check your internet connection and try again.", Snackbar.LENGTH_LONG).show();
    }

    /**
     * Stores the viewer's zero-based current page as text under the book title. Resume_page reads
     * it back with parseInt.
     */
    private void save_page() {
        // Before the book has loaded the viewer is at page 0, which must not overwrite the saved page.
        if (totalPages <= 0) return;
        if (bookTitle == null || bookTitle.isEmpty()) {
            Toast.makeText(this, "Book Title is null!", Toast.LENGTH_SHORT).show();
            return;
        }
        // When the insert reports false, the existing row for this title is updated instead, so
        // each title keeps one page.
        boolean status = bookPageDB.saveBookPage(bookTitle, String.valueOf(pdfView.getCurrentPage()));


        if (!status) {
           bookPageDB.updateBookPage(bookTitle, String.valueOf(pdfView.getCurrentPage()));
        }

    }

    /**
     * Sets lastReadPage from the saved page for bookTitle, or 0 if none is saved. If several rows
     * come back, the last one wins. A stored "12" opens zero-based page 12, shown as "page 13 of
     * N".
     */
    private void Resume_page() {

        Cursor cr = bookPageDB.getCurrentPage(bookTitle);
        if (cr != null && cr.getCount() > 0) {
            while (cr.moveToNext()) {
                String page = cr.getString(1);

                lastReadPage = Integer.parseInt(page);
            }
            cr.close();
        } else {
            lastReadPage = 0;
            if (cr != null) {
                cr.close();
            }
        }
    }

    /**
     * Reloads the open book in horizontal mode from the menu. It always resumes from the saved
     * page, whatever the reading status. The menu calls save_page just before, so Resume_page
     * picks up the page that was on screen. Unlike the initial load, it sets no fit policy and
     * leaves the rotate icon as it is.
     */
    private void handleHorizonSwitchRealtime(){

        progressBar.show();
        executor.execute(() -> {
            // Background Task
            BackgroundTask();
            Resume_page();

            handler.post(()->{
                if (inputStream == null) { onBookLoadFailed(); return; }
                pdfView.fromStream(inputStream)
                        .enableAnnotationRendering(true)
                        .enableAntialiasing(true)
                        .enableDoubletap(true)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .swipeHorizontal(true)
                        .defaultPage(lastReadPage)
                        .onPageChange(this)
                        .onLoad(this)
                        .onPageError(this)
                        .onRender(this)
                        .spacing(10)
                        .load();
                if(isDarkMode){
                    pdfView.setNightMode(true);
                }

                isHorizontalScroll =true;
                isVerticalScroll =false;
            });
        });
    }


    /**
     * Menu-triggered reload in vertical mode. Like the horizontal switch, it relies on save_page
     * having run first and always resumes at the saved page.
     */
    private void handleVertSwitchRealtime() {
        //----------loading pdf document in Vertical swipe---------------------------------------
        progressBar.show();
        executor.execute(() -> {

            // Background Task
            BackgroundTask();
            Resume_page();
            handler.post(()->{
                if (inputStream == null) { onBookLoadFailed(); return; }
                pdfView.fromStream(inputStream)
                        .enableAnnotationRendering(true)
                        .enableAntialiasing(true)
                        .enableDoubletap(true)
                        .defaultPage(lastReadPage)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .onPageChange(this)
                        .onLoad(this)
                        .onPageError(this)
                        .onRender(this)
                        .spacing(10)
                        .load();
                Snackbar.make(constraintLayout, "Horizontal scroll disabled", Snackbar.LENGTH_LONG).show();

                if(isDarkMode){
                    pdfView.setNightMode(true);
                }

                isHorizontalScroll =false;
                isVerticalScroll =true;
            });

        });
    }

    /**
     * Builds a new settings dialog on each open. The window layout, transparent background,
     * animation and bottom gravity are applied after show(), so it appears as a full-width sheet
     * anchored at the bottom of the screen.
     */
    private void openBottomDialogMenu() {
        Dialog settingBottomDialog = new Dialog(this);
        settingBottomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingBottomDialog.setContentView(R.layout.dialog_sheet_allbooks);
        LinearLayout dialogParent = settingBottomDialog.findViewById(R.id.dialogParentLayout);
        LinearLayoutCompat changeThemeLayout = settingBottomDialog.findViewById(R.id.changeTheme_devotion_allBooks);
        LinearLayoutCompat horizontalSwipeLayout = settingBottomDialog.findViewById(R.id.reading_horizontal_allBooks);
        LinearLayoutCompat verticalSwipeLayout = settingBottomDialog.findViewById(R.id.reading_vertical_allBooks);
        LinearLayoutCompat writeNotesLayout = settingBottomDialog.findViewById(R.id.write_notes_allBooks);
        LinearLayoutCompat shareInChatLayout = settingBottomDialog.findViewById(R.id.post_in_chat_fromAllBooks);
        LinearLayoutCompat viewSavedNotesLayout = settingBottomDialog.findViewById(R.id.View_notes_allBooks);
        ImageView cancel = settingBottomDialog.findViewById(R.id.cancel_bottom_sheet_allBooks);
        LinearLayoutCompat shareBook = settingBottomDialog.findViewById(R.id.shareBook);

        // The sheet background follows the app-wide night-mode flag, not the reading theme.
        if(isNightModeChecked){
            dialogParent.setBackground(ResourcesCompat.getDrawable(
                    getResources(),
                    R.drawable.bottom_sheet_background_dark,
                    null
            ));

        }
        else{
            dialogParent.setBackground(ResourcesCompat.getDrawable(
                    getResources(),
                    R.drawable.bottom_sheet_background_white,
                    null
            ));
        }

        // The theme chooser preselects themeSelected and shows a sun or moon icon for it. The
        // settings sheet is dismissed straight after the chooser opens.
        changeThemeLayout.setOnClickListener(v->{
            String[] themeTypes = {"System Default", "Dark"};

            MaterialAlertDialogBuilder themeSelector = new MaterialAlertDialogBuilder(this);
            themeSelector.setTitle("Choose Theme");

            if(themeSelected == 0)themeSelector.setIcon(R.drawable.baseline_light_mode_24);
            else if (themeSelected == 1) themeSelector.setIcon(R.drawable.baseline_night_24);

            // Choice 0 turns night mode off, and choice 1 turns it on. Each writes its key and
            // removes the other, so loadBookContent later finds only one flag. invalidate redraws
            // the pages already shown in the new colours.
            themeSelector.setSingleChoiceItems(themeTypes, themeSelected, (dialogInterface, i) -> {
                if(i ==0){
                    themeSelected=0;
                    isDarkMode = false;

                    //start of intercepting
                            pdfView.setNightMode(false);
                            pdfView.invalidate();

                            editor = readingThemePref.edit();
                            editor.putBoolean("default", true);
                            editor.remove("dark");
                            editor.apply();
                            rotateScreen.setImageResource(R.drawable.baseline_screen_rotation_24_black);

                    dialogInterface.dismiss();            //close dialog
                }
                if(i ==1){
                    themeSelected=1;
                    isDarkMode = true;
                    //start of intercepting
                            pdfView.setNightMode(true);
                            pdfView.invalidate();
                            editor = readingThemePref.edit();
                            editor.putBoolean("dark", true);
                            editor.remove("default");
                            editor.apply();
                            rotateScreen.setImageResource(R.drawable.baseline_screen_rotation_24);

                    dialogInterface.dismiss();          //close dialog
                }

            });

            themeSelector.create();
            themeSelector.show();
            settingBottomDialog.dismiss();

        });

        // Switching modes saves the new mode row and removes the old one, so the next launch opens
        // in this mode. The current page is then saved before the reload reads it.
        horizontalSwipeLayout.setOnClickListener(v->{

            if(!isHorizontalScroll) {   //if horizontal scroll is not checked

                readingModeDB.saveReadingMode(HORIZONTAL_SWIPE_ID);//mark horizontal swipe in database
                readingModeDB.removeMode(VERTICAL_SWIPE_ID);//to check on later visit if was horizontal swip is set

                save_page();    //save book page
                handleHorizonSwitchRealtime();        //turn on horizontal scroll reading
                settingBottomDialog.dismiss();
            }
            else {
                Snackbar.make(constraintLayout, "Currently in horizontal swipe mode", Snackbar.LENGTH_LONG)
                        .setBackgroundTint(Color.parseColor("#075E54"))
                        .setTextColor(Color.WHITE)
                        .setTextMaxLines(3)
                        .show();
                settingBottomDialog.dismiss();
            }
        });

        verticalSwipeLayout.setOnClickListener(v->{

            // Same sequence as the horizontal switch, with the mode rows reversed.
            if(!isVerticalScroll){
                readingModeDB.saveReadingMode(VERTICAL_SWIPE_ID);
                readingModeDB.removeMode(HORIZONTAL_SWIPE_ID);

                save_page();
                handleVertSwitchRealtime();
                settingBottomDialog.dismiss();
            }
            else {
                Snackbar.make(constraintLayout,  "Currently in vertical swipe mode", Snackbar.LENGTH_LONG)
                        .setBackgroundTint(Color.parseColor("#075E54"))
                        .setTextMaxLines(3)
                        .setTextColor(Color.WHITE).show();

                settingBottomDialog.dismiss();
            }
        });

        // Shows the note pad and its two buttons; handleNotesWriteUp wires what they do.
        writeNotesLayout.setOnClickListener(v->{

            //open notes window
            settingBottomDialog.dismiss();
            nestedScrollViewForNotes.setVisibility(View.VISIBLE);

            //show buttons
            save_note.setVisibility(View.VISIBLE);
            clear_note.setVisibility(View.VISIBLE);

        });

        shareInChatLayout.setOnClickListener(v->{
            //get view for screenshot package
            View v1 = getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 100. The bytes are kept in byteArray for the preview and the upload.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();

            sendScreenShotToChat();

            settingBottomDialog.dismiss();
        });

        viewSavedNotesLayout.setOnClickListener(v->{

            //send book title
            NotesBottomSheet notesBottomSheet = new NotesBottomSheet(bookTitle);
            notesBottomSheet.show(getSupportFragmentManager(),
                    "saved notes");

            //close dialog
            settingBottomDialog.dismiss();
        });

        shareBook.setOnClickListener(v->{

            // Lower-casing the title makes the blocked-title check case-insensitive; a matching
            // title shows a dialog and stops before sharing.
            if(bookTitle.toLowerCase().contains("fire bible commentary note")){
                new MaterialAlertDialogBuilder(this)
                        .setTitle("Not allowed")
                        .setIcon(R.drawable.baseline_info_24)
                        .setMessage("This book is not allowed to be shared")
                        .setPositiveButton("Ok",(dialogInterface, i)-> dialogInterface.dismiss())
                        .show();
                 return;
            }

            // Shares the book using its title, web id and cover.
            generalFunctionalClass.ShareBookAsWebLink(this, bookTitle, webBookID, bookCover);


        });

        cancel.setOnClickListener(v->settingBottomDialog.dismiss());
        // Runs on every kind of dismissal, so the arrow always returns to its down state.
        settingBottomDialog.setOnDismissListener(dialogInterface -> {
            showDialog.setImageResource(R.drawable.baseline_arrow_drop_down_white);
        });
        settingBottomDialog.show();

        settingBottomDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        settingBottomDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
        );


        settingBottomDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        settingBottomDialog.getWindow().setGravity(Gravity.BOTTOM);

    }


    /**
     * Previews the screenshot and, on send, posts it to the chat room. A signed-in user, meaning a
     * non-empty registered email, gets this chain: upload the JPEG to Storage, get its download
     * URL, write the message document, read it back for the server timestamp, store the message
     * locally, then notify. Each step starts only when the previous one succeeds. A user without
     * an email is sent to the register prompt.
     */
    private void sendScreenShotToChat() {
        //-initialize dialog box-
        Dialog screenshotDialog = new Dialog(this);
        screenshotDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        screenshotDialog.setContentView(R.layout.dialog_screenshot_imageview);

        //get screenshot
        ImageView screenshot = screenshotDialog.findViewById(R.id.uploadScreenShot);
        EditText descriptionBookPage = screenshotDialog.findViewById(R.id.screenshot_description);
        ImageButton btnSendBookPage = screenshotDialog.findViewById(R.id.send_screenshot);

        // User details are read once, when the dialog opens. The send handler uses them for the
        // permission check and for every message field.
        GeneralFunctionalClass.User userDetailsOnly = generalFunctionalClass.getUserDetailsOnly(this);

        //add screenshot to view
        screenshot.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));
        btnSendBookPage.setOnClickListener(v -> {


            if (userDetailsOnly.regEmail != null && !userDetailsOnly.regEmail.isEmpty()) {
                customDialog = GeneralFunctionalClass.CustomProgressDialog(this,
                        "sending message...",
                        true,
                        false);

                FirebaseFirestore CHAT2 = FirebaseFirestore.getInstance();

                String descripDesc = descriptionBookPage.getText().toString().trim();
                // An empty description is replaced with a default prompt that names the book.
                if (descripDesc.isEmpty()) {
                    descripDesc = "share your thought on this extract from the book " + bookTitle;
                }
                String date_sent = GeneralFunctionalClass.GetCurrentDate24Hour();

                // One id is used as the Storage file name, the Firestore document id and the local
                // record key, so all three stay linked.
                String messageID = GeneralFunctionalClass.timeID();
                // A placeholder that the Firestore server replaces with its own time. The document
                // is therefore read back after writing, to get the real value.
                FieldValue timestamp = FieldValue.serverTimestamp();

                String messageText = descripDesc;

                //sent information to database
                // Upload the image to Firebase Storage
                StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("chat_pics").child(messageID + ".jpg");
                // Only a successful upload continues to the download URL and the Firestore write.
                storageReference.putBytes(byteArray).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        storageReference.getDownloadUrl().addOnSuccessListener(uri -> {
                            String imageUrl = uri.toString();

                            // Create a message object containing the image URL and other data
                            HashMap<String, Object> chatMessages = new HashMap<>();
                            chatMessages.put("date_sent",  date_sent);
                            chatMessages.put("message",  messageText);
                            chatMessages.put("user_name",  userDetailsOnly.regUserName);
                            chatMessages.put("timestamp",  timestamp);
                            chatMessages.put("messageID", messageID);
                            chatMessages.put("user_email",  userDetailsOnly.regEmail);
                            chatMessages.put("usercode",  userDetailsOnly.regUserID);
                            // The image field holds the download URL; the audio and reply fields
                            // are stored empty for a plain image message.
                            chatMessages.put("chat_image", uri.toString());
                            chatMessages.put("audio_url", "");
                            chatMessages.put("profile", userDetailsOnly.regProfilePic);
                            chatMessages.put("replyTo", "");
                            chatMessages.put("messageRepliedTo", "");
                            chatMessages.put("chatImageRepliedTo", "");


                            CHAT2.collection("CHAT3")
                                    .document(messageID)
                                    .set(chatMessages)
                                    .addOnSuccessListener(aVoid -> {
                                        CHAT2.collection("CHAT3")
                                                .document(messageID)
                                                .get()
                                                .addOnSuccessListener(it -> {

                                                    // The local records, snackbar, notification and
                                                    // dialog closing all depend on the read-back
                                                    // document carrying a resolved timestamp.
                                                    Timestamp timestamp2 = it.getTimestamp("timestamp");
                                                    if (timestamp2 != null) {
                                                        // The server time in epoch milliseconds, passed as
                                                        // the last argument to StoreChatDocument.
                                                        long epochMilli = timestamp2.toDate().getTime();

                                                        // Store the messageID and timestamp in the SQLite database
                                                        String messageIDStr =  messageID;
                                                        String timestampStr = date_sent;
                                                        String messageStr =  messageText;
                                                        String userNameStr =  userDetailsOnly.regUserName;
                                                        String userCodeStr =  userDetailsOnly.regUserID;
                                                        String chatImageStr = uri.toString();

                                                        String emailStr =  userDetailsOnly.regEmail;

                                                        // Saves the sent message locally. The date string
                                                        // serves as its timestamp text, and the unused
                                                        // fields are passed as empty strings.
                                                        chatRoomStore.StoreChatDocument(
                                                                messageIDStr,
                                                                timestampStr,
                                                                messageStr,
                                                                userNameStr,
                                                                userCodeStr,
                                                                chatImageStr,
                                                                "",
                                                                emailStr,
                                                                "", "","", epochMilli);
                                                        handleStoreDocID.storeDocID( messageID,  timestampStr);


                                                        // Handle the success scenario
                                                        Snackbar snackbar = Snackbar.make(constraintLayout, "you have opened a new discussion in the chat room based on the captured book page you just sent. Visit the chat room to join the conversation.",
                                                                Snackbar.LENGTH_INDEFINITE);
                                                        snackbar.setTextMaxLines(20);

                                                        snackbar.setAction("Visit", v2 -> {
                                                            Intent intent = new Intent(this, ChatRoom.class);
                                                            startActivity(intent);

                                                        });
                                                        snackbar.show();

                                                        // Checked before dismissing, since the progress
                                                        // dialog may already be closed.
                                                        if (customDialog.isShowing()) {
                                                            customDialog.dismiss();
                                                        }

                                                        // A notification failure is only logged, so it does
                                                        // not stop the screenshot dialog from closing below.
                                                        try {

                                                            SendNotification sendNotification = new SendNotification(this);
                                                            String Channel = "chat_room_topic_v1";
                                                            String title = getString(R.string.chat_room);
                                                            sendNotification.sendNotification(title, messageText, imageUrl, Channel);
                                                        }catch (Exception e){Log.e("notificationErr", "failed to send");}
                                                        screenshotDialog.dismiss();
                                                    }

                                                });

                                    });
                        });
                    }
                });


            } else {

                MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
                alert.setTitle("User not Found");
                alert.setIcon(R.drawable.baseline_info_24);
                alert.setMessage("Only users with an account are allowed to post contents in the chat room.");
                // The Create button opens registration; Cancel closes both the alert and the
                // screenshot dialog.
                alert.setPositiveButton("Create", (dialog1, which) -> startActivity(new Intent(this, RegisterPage.class)));
                alert.setNegativeButton("Cancel", (dialog1, which) -> {
                    dialog1.dismiss();
                    screenshotDialog.dismiss();
                });
                alert.show();
            }
        });
        screenshotDialog.show();

        screenshotDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );

        screenshotDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT)
        );

        screenshotDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        screenshotDialog.getWindow().setGravity(Gravity.BOTTOM);

    }

    /**
     * Keeps isLandscape current. Entering landscape hides the rotate icon, and readers not already
     * in vertical mode get a suggestion to switch. Returning to portrait does not show the icon;
     * the next tap on the page toggles it back, since isLandscape is then false.
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            rotateScreen.setVisibility(View.GONE);
            isLandscape=true;

            if(!isVerticalScroll) {
                Snackbar.make(constraintLayout, "we recommend setting your reading style to vertical reading while your device is in landscape mode." +
                        " Click on the drop down arrow on top of your reading screen to open the settings menu", Snackbar.LENGTH_INDEFINITE)
                        .setTextMaxLines(10)
                        .setAction("Ok, Got it", v -> {

                        }).show();
            }

        }
        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){

            isLandscape=false;
        }
    }

    @Override
    protected void onDestroy() {
        // Tracking is written only if the timer was started, meaning loadBookContent ran with
        // reading tracking on. Its callbacks are then removed so the runnable does not keep
        // running after the activity is gone.
        super.onDestroy();

        // Time spent is recorded against the one-based page: a zero-based currentPage of 41 is
        // saved as page 42.
        if(updateLastRead!=null) {
            bookReadingTracker.UpdateTrackingRecords(bookTitle, bookCover, bookUrl, webBookID, lastRead);
            timeSpentOnBookDB.RecordTimeSpent(bookTitle,GeneralFunctionalClass.GetCurrentDate12Hour(),timeElapsed,currentPage+1);
            updateTimeHandler.removeCallbacks(updateLastRead);
        }

        // save_page does nothing while totalPages is still 0, so leaving before the book loads
        // keeps the earlier saved page. shutdown lets queued opens finish but accepts no new ones.
        save_page();
        executor.shutdown();
        db.close();
        readingModeDB.close();
        bookPageDB.close();
        handleStoreDocID.close();
        bookReadingTracker.close();
        timeSpentOnBookDB.close();
        chatRoomStore.close();


    }

    /**
     * Assigned in onCreate and closed in onDestroy, together with the other databases.
     */
    TimeSpentOnBookDB timeSpentOnBookDB;

    /**
     * Opens the end-of-reading dialog once the page reaches 95% of the book. The threshold is
     * truncated: 200 pages gives 190, so zero-based page 190 (shown as page 191) triggers it; 10
     * pages gives 9.
     */
    private void LastPageReached(){

        int lastPageFromTotal = (int) (0.95*totalPages);

        // Until the reader cancels or saves a valid number, each page change at or past the
        // threshold replaces any open dialog with a new one.
        if((currentPage>=lastPageFromTotal) && !alertDialogCancelled){
            //ask user to enter the number of book read
            CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, new DialogAction() {
                @Override
                public void positiveAction() {
                    // The completed count is saved only for a non-empty input, which is parsed as
                    // an integer. An empty save leaves the dialog open and the flag false.
                    if (inputValue!=null && !inputValue.isEmpty()){
                        bookReadingTracker.UpdateCompletedCount(bookTitle,Integer.parseInt(inputValue));
                        end_of_reading_dialog.dismiss();
                        alertDialogCancelled = true;
                    }
                }

                @Override
                public void negativeAction() {
                    // Cancelling stops the dialog from opening again for this session.
                    alertDialogCancelled = true;
                }

                @Override
                public void getTextInput(String input) {
                    inputValue=input;
                }
            });
            // Dismissing the previous dialog first keeps more than one near-end dialog from
            // stacking.
            if(end_of_reading_dialog!=null && end_of_reading_dialog.isShowing()){
                end_of_reading_dialog.dismiss();
            }
            // Shows the congratulatory text chosen in onCreate.
            end_of_reading_dialog = customAlertDialog.openAlertDialog(dialogText,"save","cancel", true,true,"number here",2);

        }
    }



    /**
     * Called by PDFView after load(). Recording the page count enables save_page and the 95%
     * threshold, and the counter and progress indicators switch from loading to reading.
     */
    @Override
    public void loadComplete(int nbPages) {
        totalPages = nbPages;
        countPageOfPages.setVisibility(View.VISIBLE);


        progressBar.hide();
        customDialog.dismiss();

    }

    @Override
    public void onPageChanged(int currentPage, int pageCount) {

        // Stored for LastPageReached and for the time-spent record in onDestroy.
        this.currentPage = currentPage;
        // currentPage is zero-based here; the count shown starts at 1, "page 1 of N".
        String value = "page "+(currentPage+1)+" of "+pageCount;
        countPageOfPages.setText(value);
        // check if the end of the book is near
        LastPageReached();

    }

    /**
     * Reports the page index that failed to render in an indefinite snackbar, and logs it.
     */
    @Override
    public void onPageError(int i, Throwable throwable) {
        Snackbar snackbar = Snackbar.make(constraintLayout, "error encountered while loading page "+i, Snackbar.LENGTH_INDEFINITE);
        snackbar.setTextMaxLines(6);
        snackbar.setAction("Ok", v->{
            Toast.makeText(this, "Check your internet Connection", Toast.LENGTH_LONG).show();
        });
        snackbar.show();
        Log.e("PAGE error", "error occurred while loading page");
    }

    @Override
    public void onInitiallyRendered(int i) {

    }




}
