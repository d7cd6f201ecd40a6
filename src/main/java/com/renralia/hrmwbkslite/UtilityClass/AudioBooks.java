/*
 * Shows a list of audio books, read from a Firebase Realtime Database when a connectivity
 * broadcast reports the device online and from a local SQLite table when it reports offline.
 * Online loading fetches books in pages of 10 ordered by key, merges play, share, rate and
 * download counts from a second stats node keyed by the purified title plus an audio-book suffix,
 * sorts the page and inserts one ad placeholder entry. Search reads every book, keeps titles that
 * pass a Levenshtein limit and contain a non-stop keyword, sorts them by distance and saves new
 * queries to a search-history node, whose entries a popup filters while the user types. Network
 * reads start on executorService and all list and view changes are posted back through handler, so
 * audioCollection, lastAudioBookKey, currentModelSize and adPositions are only changed on the main
 * thread. A second popup reads the queued books from SQLite, lets them be reordered by drag and
 * hands the list to the player.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renralia.hrmwbkslite.Databases.AudioBookDB;
import com.renralia.hrmwbkslite.Databases.QueuedAudioBooksDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.AudioBookAdapter;
import com.renralia.hrmwbkslite.adapter.QueuedAudioBookAdapter;
import com.renralia.hrmwbkslite.adapter.SearchHistoryAdapter;
import com.renralia.hrmwbkslite.bottomsheets.ViewReviewsSheet;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.AudioBookModel;
import com.renralia.hrmwbkslite.model.AudioBookStatsModel;
import com.renralia.hrmwbkslite.model.QueuedAudioBooksModel;
import com.renralia.hrmwbkslite.model.SearchHistoryModel;
import com.renralia.hrmwbkslite.securityClass.Helper;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Firebase references and lastAudioBookKey are only set once the connectivity receiver has
 * called whenOnline, so every online load, search and load-more depends on that callback having
 * run first.
 */
public class AudioBooks extends AppCompatActivity {
    /**
     * Database path for the book records, taken from Helper in onCreate; performSearch builds its
     * own reference from it, while the other online loads use audioBooksRef.
     */
    String booksRef;
    /**
     * Path of the stats node whose child keys have the form purified title + " - Audio book 🎧",
     * the same key format this class builds for each book before merging.
     */
    String booksAnalyticsRef;
    /**
     * Both references are rebuilt on every whenOnline call; getAudioBooksOnline,
     * LoadMoreAudioBooks and handleIncomingIntent read them, and performSearch reassigns
     * audioBooksRef.
     */
    DatabaseReference audioBooksRef;
    DatabaseReference audioBooksAnalytics;

    AudioBookAdapter audioBookAdapter;
    /**
     * Backing list of the current adapter. The first online page, the single-book view and offline
     * loading replace it with a new list and a new adapter, while LoadMoreAudioBooks appends to it
     * and DisplaySearchResult clears and refills it in place, so those two only need a notify
     * call.
     */
    ArrayList<AudioBookModel> audioCollection;
    /**
     * Key of the last book with a non-empty title in the most recent page; LoadMoreAudioBooks
     * passes it to startAfter, so it must be set by a first page before the load-more button is
     * used.
     */
    String lastAudioBookKey;

    AudioBookDB audioBookDB;
    QueuedAudioBooksDB queuedAudioBooksDB;

    RecyclerView recyclerview;
    RecyclerView queuedListView;
    RecyclerView searchHistoryRecyclerView;

    String bookToFetch;
    boolean isNightModeChecked;
    /**
     * Holds at most one pending ad index. generateAdPosition adds one only when the set is empty,
     * and the insertion loop removes it once the ad is placed, so an index beyond the list stays
     * for the next page.
     */
    Set<Integer> adPositions = new HashSet<>();
    /**
     * Largest Levenshtein distance between a title and the full query that still lets the title go
     * on to keyword matching; titles farther away are dropped before any keyword is checked.
     */
    private final int THRESHOLD = 500;

    CoordinatorLayout parentLayout;

    TextView audioBooksCount, displaySortSelected;
    TextView bottom_screen_textView;
    Button sort,queuedList, reviews, more_books_btn;
    PopupWindow queuedAudioListPopup;
    SwipeRefreshLayout refreshLayout;

    /**
     * Shared by the queue adapter, the drag callback and the Play all intent; it is refilled in
     * place so all three keep seeing the same object.
     */
    ArrayList<QueuedAudioBooksModel> queuedAudioBooks;
    QueuedAudioBookAdapter queuedAudioBooksAdapter;

    //to display custom dialog
    Dialog customDialog;

    //helps in synchronizing connection type
    private NetworkChangeReceiver networkChangeReceiver;

    //helps concurrency operation
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    //handler that allows ability to update UI thread or handle any UI related task
    Handler handler = new Handler(Looper.getMainLooper());

    //search related properties
    SearchView searchView;
    ViewStub viewStub;
    /**
     * True while the search field holds text; SearchHistoryVisibility shows the history popup when
     * it is true and dismisses it otherwise.
     */
    private boolean typingInSearchField = false;
    /**
     * isInflated makes the history popup and its Firebase request happen once; isSearchUnique is
     * false only when the query came from a history item, so that query is not saved again;
     * isSorting stays true once any sort is picked, after which the bookName extra is ignored.
     */
    private boolean isInflated = false, isSearchUnique = true, isSorting = false;
    /**
     * Size of audioCollection after the last page and its ad were added; generateAdPosition uses
     * it as the lowest index for the next ad. Example: a first page of 10 books plus one ad leaves
     * it at 11.
     */
    private int currentModelSize = 0;
    SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Raw history entries as read from Firebase; they are copied into searchHistoryModel, which is
     * the list the history adapter holds.
     */
    List<SearchHistoryModel> initialSearchHistory = new ArrayList<>();
    ArrayList<SearchHistoryModel> searchHistoryModel = new ArrayList<>();
    TextView recentSearches;
    // arrays list of words to skip in a user search query, they help to avoid confusing the algorithm.
    String[] stopWords = {"the", "and", "is", "for", "his","her", "a", "an", "of", "in", "to", "with", "on", "at", "by", "from", "up", "down", "out", "over", "under", "again", "further", "then"};
    /**
     * Keywords are lowercased and stripped of non-alphanumerics before this lookup, so entries
     * here must be lowercase words to match.
     */
    Set<String> skippedWords = new HashSet<>(Arrays.asList(stopWords));
    PopupWindow searchHistoryPopup;
    /**
     * Display text of the chosen sort, taken from string resources; it both picks the comparator
     * in sortBooks and becomes the label. Null before any choice and empty after the default
     * choice, both of which mean A–Z by title.
     */
    String sortTypeSelected;

    /**
     * The steps below run in a fixed order: views first, then the database paths and the progress
     * dialog, then the SQLite helpers, and only then LoadContents, whose receiver callbacks use
     * all of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide the title and overlay the action bar
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // Window features have to be requested before setContentView adds content, so these calls
        // come first.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);

        setContentView(R.layout.activity_audio_books);

        // Every later step, including the search hint and the click listeners, uses fields
        // assigned here.
        initViews();

        //set the hint of the search view
        searchView.setQueryHint("search");

        //get the path to the remote database containing all audio books data available to user
        Helper helper = new Helper();
        // Read before LoadContents because whenOnline builds both database references from these
        // two paths.
        booksRef = helper.AudioBooksPath();
        booksAnalyticsRef = helper.AudioBooksAnalytics();

        //display custom dialog
        customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "Loading audio books...", true, false);

        //change layout of the main recyclerview to linear
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(llm);

        // Created before LoadContents so that an offline callback can read audioBookDB straight
        // away.
        audioBookDB = new AudioBookDB(this);
        queuedAudioBooksDB = new QueuedAudioBooksDB(this);
        // Starts empty; fetchQueuedAudioBooks fills it each time the queue popup is opened.
        queuedAudioBooks = new ArrayList<>();

        //load data either offline or online based on the internet connection
        LoadContents();

        //handle click listener
        handleClickListener();

        //handle click event on the sort button
        handleSortingEvents();

        //handle search query here
        SearchQuery();

        //shared preference for theme type helps change some icons color if night mode is enabled
        handleSharedPreference();


    }

    /**
     * Binds every view field used by this class; viewStub is looked up here as well.
     */
    private void initViews(){
        audioBooksCount = findViewById(R.id.totalAudioMsgs);
        recyclerview = findViewById(R.id.bookCollection);
        refreshLayout = findViewById(R.id.refreshLayout);
        reviews = findViewById(R.id.reviews);
        parentLayout = findViewById(R.id.audioBooksParentLayout);
        sort = findViewById(R.id.sort);
        displaySortSelected = findViewById(R.id.sortingTypeTextview);
        searchView = findViewById(R.id.searchView);
        queuedList = findViewById(R.id.queuedList_button);
        more_books_btn = findViewById(R.id.loadMoreBooks);
        bottom_screen_textView = findViewById(R.id.textview);
        viewStub = findViewById(R.id.viewStub);
    }

    /**
     * Reads the night-mode flag saved under "Theme type selected" (default false) and picks the
     * white or the dark drop-down arrow for the queue button; the flag is reused when the arrow
     * flips on opening and closing the popup.
     */
    private void handleSharedPreference(){
        SharedPreferences preferences = getSharedPreferences("Theme type selected", MODE_PRIVATE);
        isNightModeChecked = preferences.getBoolean("night mode", false);
        if(isNightModeChecked){
            Drawable rightDrawable = ContextCompat.getDrawable(AudioBooks.this, R.drawable.baseline_arrow_drop_down_white);
            queuedList.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
        }else{
            Drawable rightDrawable = ContextCompat.getDrawable(AudioBooks.this, R.drawable.outline_arrow_drop_down_24);
            queuedList.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
        }
    }

    /**
     * Builds a new popup each time the queue button is tapped: inflates the layout, reloads the
     * queue from SQLite, attaches the adapter and drag support, disables both buttons when the
     * queue is empty, and shows the popup below the tapped view.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void inflateQueuedAudioBooksView(View anchorView) {
        View popupView = getLayoutInflater().inflate(R.layout.queued_list_view, parentLayout, false);
        queuedListView = popupView.findViewById(R.id.recyclerview);
        Button close = popupView.findViewById(R.id.clear_queue);
        Button playAll = popupView.findViewById(R.id.play_all);
        TextView zeroQueuedAudioText = popupView.findViewById(R.id.textview);

        // A new layout manager, animator and divider are set up on each open, because each open
        // inflates a fresh RecyclerView.
        queuedListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        queuedListView.setItemAnimator(new DefaultItemAnimator());
        queuedListView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        //fetch the already updated list of queued audio books
        fetchQueuedAudioBooks();

        // The adapter is created after fetchQueuedAudioBooks so that it starts with the rows just
        // read and so that the empty check below sees the same list.
        queuedAudioBooksAdapter = new QueuedAudioBookAdapter(this, queuedAudioBooks);
        queuedListView.setAdapter(queuedAudioBooksAdapter);

        // Drag to change item position
        moveToChangeItemQueuePosition();

        //this is to disable the play and clear button in case the queue list has no item
        if(queuedAudioBooks.isEmpty()){
            // When the queue is empty, both buttons are disabled and this message is shown in
            // their place.
            zeroQueuedAudioText.setText("Your queued list or playlist is empty, check the queue box beside any book to add them to the list.");
            playAll.setEnabled(false);
            close.setEnabled(false);
        }

        // The player starts with the first queued book and receives the whole list; nextIndex 1
        // points at the entry after it. Example: with three queued books, index 0 plays first and
        // indices 1 and 2 follow.
        playAll.setOnClickListener(v -> {
            if (!queuedAudioBooks.isEmpty()) {
                Intent intent = new Intent(AudioBooks.this, AudioBookPlayer.class);
                intent.putExtra("title", queuedAudioBooks.get(0).getTitle());
                intent.putExtra("url", queuedAudioBooks.get(0).getUrl());
                intent.putExtra("book cover url", queuedAudioBooks.get(0).getBookCover());
                intent.putExtra("web_audioBook_id", queuedAudioBooks.get(0).getWeb_audioBook_id());
                intent.putExtra("nextIndex", 1); //it is set to one because, we already playing the first item here
                intent.putParcelableArrayListExtra("queuedAudioBooks", queuedAudioBooks);

                //launch the audio player from here
                startActivity(intent);
            }
        });

        close.setOnClickListener(v -> {
            // The SQLite table is cleared first; the in-memory list is only emptied when the
            // helper reports success, so the popup never shows an empty queue while rows still
            // exist.
            boolean clean = queuedAudioBooksDB.cleanAllData();
            if(clean){
                queuedAudioBooks.clear();
                queuedAudioBooksAdapter.notifyDataSetChanged();
            }
        });

        // Create a PopupWindow
        queuedAudioListPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The popup is created non-focusable and outside-touchable, so a touch outside it closes
        // it without taking focus from the screen.
        queuedAudioListPopup.setOutsideTouchable(true);

        // Turns the arrow back to pointing down on close, choosing the same icons as
        // handleSharedPreference; the click listener sets the up arrow when the popup opens.
        queuedAudioListPopup.setOnDismissListener(() -> {
            if(isNightModeChecked){
                Drawable rightDrawable = ContextCompat.getDrawable(AudioBooks.this, R.drawable.baseline_arrow_drop_down_white);
                queuedList.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
            }else{
                Drawable rightDrawable = ContextCompat.getDrawable(AudioBooks.this, R.drawable.outline_arrow_drop_down_24);
                queuedList.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
            }
        });

        //show the popup as dropdown
        queuedAudioListPopup.showAsDropDown(anchorView);
    }

    /**
     * Reloads the queue from SQLite before the popup reads it (its empty check and Play all use
     * the list right away). The columns are read by position: 0 title, 1 url, 2 cover, 3 id. When
     * the table is empty, the current list is left unchanged.
     */
    private void fetchQueuedAudioBooks(){
        // Columns are read by position, so the query behind getQueuedAudioBooks has to keep
        // returning them in the order title, url, cover, id.
        Cursor cursor = queuedAudioBooksDB.getQueuedAudioBooks();
        if(cursor.getCount() > 0){
            List<QueuedAudioBooksModel> tempList = new ArrayList<>();
            if(cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    String title = cursor.getString(0);
                    String url = cursor.getString(1);
                    String coverUrl = cursor.getString(2);
                    String web_id = cursor.getString(3);
                    // The model constructor takes cover before url, which is the reverse of the
                    // column order read above.
                    tempList.add(new QueuedAudioBooksModel(title, coverUrl, url, web_id));
                }
                // Clear and addAll keep the same list object that the adapter and the Play all
                // intent hold.
                queuedAudioBooks.clear();
                queuedAudioBooks.addAll(tempList);
                cursor.close();
            }
        }
    }

    //Drag to change item position method
    @SuppressLint("NotifyDataSetChanged")
    private void moveToChangeItemQueuePosition() {
        // Item touch helper for drag and drop
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            // Allows dragging only up and down; the swipe flags are zero, so onSwiped is never
            // called.
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source, @NonNull RecyclerView.ViewHolder target) {
                // Absolute positions are used so the indices refer to the adapter's data and not
                // to any nested adapter.
                int sourcePosition = source.getAbsoluteAdapterPosition();
                int targetPosition = target.getAbsoluteAdapterPosition();

                queuedAudioBooksAdapter.onItemMove(sourcePosition, targetPosition);
                // Returning true tells ItemTouchHelper that the move was accepted, so it keeps
                // tracking the drag from the new position.
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // swiping is not used
            }
        });

        // Attached to the popup's RecyclerView, which has to be assigned before this method is
        // called.
        itemTouchHelper.attachToRecyclerView(queuedListView);
    }

    /**
     * Installs a connectivity receiver whose callbacks drive all loading: whenOnline sets up
     * references, the history popup and the first online page, and whenOffline shows local books
     * and hides online-only controls. Pull-to-refresh calls this again.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void LoadContents(){
        //drop the previous registration before registering again (e.g. on refresh)
        if(networkChangeReceiver != null){
            // Without this, each refresh would leave an extra receiver registered and every later
            // connectivity change would reload the list once per receiver.
            unregisterReceiver(networkChangeReceiver);
        }

        //registering broadcast
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            // Re-shows every control that whenOffline hides, so switching from offline back to
            // online restores the full screen.
            @Override
            public void whenOnline() {
                try{
                    // Called with typingInSearchField unchanged, which on first use builds the
                    // history popup and starts loading the history, and otherwise only shows or
                    // dismisses the popup.
                    SearchHistoryVisibility();
                    // New references are made on each online callback, and the loads that follow
                    // read them.
                    audioBooksRef = FirebaseDatabase.getInstance().getReference(booksRef);
                    audioBooksAnalytics = FirebaseDatabase.getInstance().getReference(booksAnalyticsRef);
                    // Runs asynchronously; the progress dialog is dismissed by the posted display
                    // step once the page and its stats have arrived.
                    getAudioBooksOnline();
                    
                    //show the book list again
                    if(recyclerview.getVisibility() == View.GONE){
                        recyclerview.setVisibility(View.VISIBLE);
                    }

                    //don't forget to enable the reviews button
                    if(reviews.getVisibility() == View.GONE){
                        reviews.setVisibility(View.VISIBLE);
                        sort.setVisibility(View.VISIBLE);
                        displaySortSelected.setVisibility(View.VISIBLE);
                    }

                    //enable the visibility of the bottom screen status
                    if(bottom_screen_textView.getVisibility() == View.GONE){
                        bottom_screen_textView.setVisibility(View.VISIBLE);
                    }

                    //re-enable the visibility of the search view
                    if(searchView.getVisibility() == View.GONE){
                        searchView.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e){
                    Log.e("TAG","unable to receive broadcast");
                }
            }

            // Loads the locally saved books and hides sorting, reviews, load-more, the footer and
            // search, since those need the online database.
            @Override
            public void whenOffline() {
                try{
                    // Starts the background SQLite read before the views are hidden; the rows
                    // reach the screen later through handler.
                    getAudioBooksOffline();
                    //remove/hide the sort button and the reviews button when there's no internet connection
                    reviews.setVisibility(View.GONE);
                    sort.setVisibility(View.GONE);
                    displaySortSelected.setVisibility(View.GONE);
                    //hide the load more button when offline
                    more_books_btn.setVisibility(View.GONE);

                    //hide the features about the bottom screen status textView
                    bottom_screen_textView.setVisibility(View.GONE);

                    //hide away search view
                    searchView.setVisibility(View.GONE);

                    //display a message to inform user
                    String message = "You're offline \uD83D\uDCF6\u274C. Some features are disabled until you're back online. " +
                            "Online Audio books can be downloaded and streamed offline. Connect to the internet and try it out.";
                    // LENGTH_INDEFINITE keeps the message visible until the user acts on it; the
                    // empty Ok action only exists so that tapping it closes the bar.
                    Snackbar snackbar = Snackbar.make(parentLayout, message, BaseTransientBottomBar.LENGTH_INDEFINITE);
                    snackbar.setTextMaxLines(20);
                    snackbar.setAction("Ok", view -> {});
                    snackbar.show();

                    //dismiss the progress dialog
                    if(customDialog.isShowing()){
                        customDialog.dismiss();
                    }
                }catch (Exception e){
                    Log.e("TAG","unable to receive broadcast");
                }
            }
        });

        // Register BroadcastReceiver
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered dynamically with CONNECTIVITY_ACTION; onDestroy unregisters the last receiver
        // stored in networkChangeReceiver.
        registerReceiver(networkChangeReceiver, intentFilter);
    }

    /**
     * Picks a random ad index in the range from currentModelSize to audioCollection.size(),
     * inclusive. Example: a first page of 10 with currentModelSize 0 gives nextInt(11), so 0 to
     * 10; a second page that brings the list to 21 with currentModelSize 11 gives 11 to 21.
     */
    private void generateAdPosition(){
        try {
            Random random = new Random();
            // Adding to an empty set always makes it non-empty, so the loop body runs once when
            // the set is empty and not at all when an index is already waiting.
            while(adPositions.isEmpty()) {
                // pick a random position among the newly loaded items
                int generatedDigit = random.nextInt((audioCollection.size() - currentModelSize)+1) + currentModelSize;
                adPositions.add(generatedDigit);
            }
        }catch (Exception e){
            Log.e("TAG","error generating random number");
        }
    }

    /**
     * Connects the search field to the history popup and to performSearch; the field is kept
     * expanded instead of showing only an icon.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void SearchQuery(){
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Empty or null submissions return false and start nothing; a real query starts
                // the search and then hides the history popup.
                if(s != null && !s.isEmpty()){
                    performSearch(s);
                    typingInSearchField = false;
                    SearchHistoryVisibility();
                    return true;
                }else{
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if(s != null && !s.isEmpty()) {
                    // searchHistoryAdapter is only assigned once the history request returns, so
                    // calls on it before then throw, and this catch logs the error while the typed
                    // text stays.
                    try {
                        typingInSearchField = true;
                        SearchHistoryVisibility();
                        searchHistoryAdapter.getFilter().filter(s);

                        // The heading shows the adapter's item count as read right after the
                        // filter call.
                        String text = "Recent searches("+searchHistoryAdapter.getItemCount()+")";
                        recentSearches.setText(text);
                    }catch (Exception e){
                        Log.e("TAG","onQueryTextChange error");
                    }
                    return true;
                }else{
                    // Clearing the field hides the history popup and calls toggleSoftInput with
                    // SHOW_IMPLICIT.
                    try{
                        typingInSearchField = false;
                        SearchHistoryVisibility();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    }catch (Exception e){
                        Log.e("TAG","onQueryTextChange error");
                    }
                    return true;
                }
            }
        });
        // With this set to false the search field is shown expanded at all times.
        searchView.setIconifiedByDefault(false);
    }

    /**
     * The first call inflates the history layout, starts one request for the saved searches and
     * creates a popup a third of the screen high; every call then shows the popup under the search
     * field while the user types, and dismisses it otherwise.
     */
    @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
    private void SearchHistoryVisibility() {
        if(!isInflated){
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View searchLayout = inflater.inflate(R.layout.search_history_layout, parentLayout, false);
            searchHistoryRecyclerView = searchLayout.findViewById(R.id.search_history_recyclerview);
            recentSearches = searchLayout.findViewById(R.id.search_history_top_textview);

            // Reads the 100 entries with the highest keys from "search history"; the listener adds
            // each entry to initialSearchHistory and then posts the adapter setup to the main
            // thread.
            executorService.execute(()-> FirebaseDatabase.getInstance().getReference("search history")
                    .orderByKey()
                    .limitToLast(100)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                SearchHistoryModel queryModel = dataSnapshot.getValue(SearchHistoryModel.class);
                                initialSearchHistory.add(queryModel);
                            }
                            handler.post(()->{
                                searchHistoryModel.addAll(initialSearchHistory);
                                // Tapping a history item only puts its text into the field without
                                // submitting it, and marks the next search as not unique so
                                // DisplaySearchResult does not save that text again.
                                searchHistoryAdapter = new SearchHistoryAdapter(AudioBooks.this, searchHistoryModel, query -> {
                                    searchView.setQuery(query, false);
                                    isSearchUnique = false;
                                });
                                searchHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(AudioBooks.this,RecyclerView.VERTICAL,false));
                                searchHistoryRecyclerView.setAdapter(searchHistoryAdapter);

                                String text = "Recent searches("+searchHistoryAdapter.getItemCount()+")";
                                recentSearches.setText(text);

                                searchHistoryAdapter.notifyDataSetChanged();
                            });

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {}
                    }));

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Get the height of the screen
            int screenHeight = displayMetrics.heightPixels;
            // Example: a screen 2400 pixels high gives a popup 800 pixels high.
            int popHeight = screenHeight/3;
            searchHistoryPopup = new PopupWindow(searchLayout, ViewGroup.LayoutParams.MATCH_PARENT, popHeight);
            // Set right away, not in the callback, so that a second call made before the history
            // arrives does not inflate another layout or start another request.
            isInflated = true;
        }

        // The popup exists once the block above has run; the null checks only matter if inflation
        // threw.
        if(typingInSearchField){
            if(searchHistoryPopup != null){
                searchHistoryPopup.showAsDropDown(searchView);
            }
        }else{
            if(searchHistoryPopup != null){
                searchHistoryPopup.dismiss();
            }
        }
    }

    /**
     * Hides the history popup, shows a progress dialog, reads every child of the books node, keeps
     * matching titles with their distance, adds their stats from the stats node and posts the
     * result to DisplaySearchResult.
     */
    private void performSearch(String query) {
        typingInSearchField = false;
        SearchHistoryVisibility();
        customDialog = GeneralFunctionalClass.CustomProgressDialog(AudioBooks.this, "searching for... "+query, true, false);

        // The query is split on single spaces. Repeated spaces give empty keywords, which are
        // skipped during matching.
        String[] keywords = query.split(" ");

        // audioBooksRef is rebuilt here from booksRef, so a search does not depend on whenOnline
        // having set it.
        executorService.execute(() -> {
            audioBooksRef = FirebaseDatabase.getInstance().getReference(booksRef);
            audioBooksRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Keyed by purified title plus suffix, the same key format as the stats node.
                    // Books whose purified titles are equal end up as one entry, the last one read
                    // winning, and a book matched by several keywords is stored once.
                    Map<String, Pair<AudioBookModel,Integer>> sortedQueryItem = new HashMap<>();
                    for (DataSnapshot audioBookSnapshot : dataSnapshot.getChildren()) {
                        String title = audioBookSnapshot.child("title").getValue(String.class);
                        if (title != null) {
                            //measure level of similarity between search item and the database list
                            int levenshteinDistance = LavenshteinAlgorithm.levenshteinDistance(title, query);
                            if (levenshteinDistance <= THRESHOLD ) {
                                for (String keyword : keywords) {
                                    // A keyword is lowercased, trimmed and stripped of anything
                                    // but letters and digits. Example: "Harry's," becomes
                                    // "harrys"; a repeated space gives an empty keyword, and "The"
                                    // becomes the stop word "the", and both are skipped.
                                    String handleSpecialChars = keyword.toLowerCase().trim().replaceAll("[^a-zA-Z0-9]", "");
                                    if(!handleSpecialChars.isEmpty() && !skippedWords.contains(handleSpecialChars)){
                                        // The title is only lowercased and trimmed, not stripped,
                                        // so a stripped keyword such as "harrys" does not match a
                                        // title containing "harry's".
                                        if (title.toLowerCase().trim().contains(handleSpecialChars)) {
                                            AudioBookModel audioBookModel = audioBookSnapshot.getValue(AudioBookModel.class);
                                            if (audioBookModel.getTitle() != null && !audioBookModel.getTitle().isEmpty()) {
                                                String key = GeneralFunctionalClass.purifyTextForRealTimeDB(audioBookModel.getTitle()) + " - Audio book 🎧";
                                                // The Pair keeps the distance next to the book until
                                                // the stats step copies it onto the model.
                                                sortedQueryItem.put(key, new Pair<>(audioBookModel, levenshteinDistance));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                   // Every child of the stats node is read, and only the keys present in the
                   // result map are used.
                   DatabaseReference reference = FirebaseDatabase.getInstance().getReference(booksAnalyticsRef);
                    reference.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                            for (DataSnapshot contentSnapshot : dataSnapshot.getChildren()) {
                                AudioBookStatsModel audioBookStatsModel = contentSnapshot.getValue(AudioBookStatsModel.class);
                                // Stats entries for books that did not match are skipped; matched
                                // books without a stats entry keep their deserialized counts and
                                // never get setDistance called.
                                if (sortedQueryItem.containsKey(contentSnapshot.getKey())) {
                                    AudioBookModel audioBookModel = sortedQueryItem.get(contentSnapshot.getKey()).first;
                                    int levenshteinScore = sortedQueryItem.get(contentSnapshot.getKey()).second;
                                    if (audioBookModel != null) {
                                        audioBookModel.setStream(audioBookStatsModel.getStream());
                                        audioBookModel.setShares(audioBookStatsModel.getShares());
                                        audioBookModel.setRate(audioBookStatsModel.getRate());
                                        audioBookModel.setDownloads(audioBookStatsModel.getDownloads());
                                        audioBookModel.setDistance(levenshteinScore);
                                    }
                                }
                            }
                             // The map is handed to the main thread only after both reads have
                             // finished, so the displayed results already carry their stats.
                             handler.post(()-> DisplaySearchResult(sortedQueryItem));
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {}
                    });
                }
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {}
            });
        });
    }

    /**
     * Replaces the list contents with the search results sorted by ascending distance, sets the
     * result count as the label, and saves the query under a timeID key unless it came from a
     * history tap.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void DisplaySearchResult(Map<String, Pair<AudioBookModel,Integer>> queryModel){
        // Cleared in place because the current adapter holds this list; results carry no ad entry
        // and currentModelSize is left as it was.
        audioCollection.clear();
        List<AudioBookModel> tempList = new ArrayList<>();
        for(Pair<AudioBookModel,Integer> value : queryModel.values()){
            tempList.add(value.first);
        }

        // An empty result set gets an explanatory label instead of a count of zero.
        if(tempList.isEmpty()){
            String text = "Search results (0). Check the spelling or Try a more broader search.";
            displaySortSelected.setText(text);
        }else{
            String text = "search results ("+tempList.size()+")";
            displaySortSelected.setText(text);
        }

        audioCollection.addAll(tempList);
        // sort the list before displaying based on distance in ascending order
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // Both branches sort the same way, ascending by distance, so the closest title comes
            // first; the lambda branch serves releases older than API 24, which lack List.sort.
            audioCollection.sort(Comparator.comparingInt(AudioBookModel::getDistance));
        }else{
            Collections.sort(audioCollection, (o1, o2) -> o1.getDistance() - o2.getDistance());
        }
        audioBookAdapter.notifyDataSetChanged();
        customDialog.dismiss();

        // Only a query typed by the user is written to history; the flag is reset afterwards so
        // the next typed search is saved again.
        if(isSearchUnique){
            //add search item here
            Map<String, Object> search_value = new HashMap<>();
            search_value.put("searchItem", searchView.getQuery().toString());
            String timeID = GeneralFunctionalClass.timeID();
            FirebaseDatabase.getInstance().getReference("search history").child(timeID).setValue(search_value);
        }
        isSearchUnique = true;
    }

    /**
     * Shows only the books whose title child equals the given name exactly, merges their stats,
     * and replaces the list and adapter without adding an ad; it uses audioBooksRef and
     * audioBooksAnalytics, so whenOnline must have run.
     */
    private void handleIncomingIntent(String query){
        audioBooksRef.orderByChild("title").equalTo(query).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Map<String, AudioBookModel> sortedQueryItem = new HashMap<>();
                for (DataSnapshot audioBookSnapshot : dataSnapshot.getChildren()) {
                    AudioBookModel audioBookModel = audioBookSnapshot.getValue(AudioBookModel.class);
                    if (audioBookModel.getTitle() != null && !audioBookModel.getTitle().isEmpty()) {
                        String key = GeneralFunctionalClass.purifyTextForRealTimeDB(audioBookModel.getTitle()) + " - Audio book 🎧";
                        sortedQueryItem.put(key, audioBookModel);
                        // Posted so the key changes on the main thread, in the same queue as the
                        // later display post, which therefore always runs after it.
                        handler.post(()-> lastAudioBookKey = audioBookSnapshot.getKey());
                    }
                }

                audioBooksAnalytics.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        for (DataSnapshot contentSnapshot : snapshot.getChildren()) {
                            AudioBookStatsModel audioBookStatsModel = contentSnapshot.getValue(AudioBookStatsModel.class);
                            AudioBookModel audioBookModel = sortedQueryItem.get(contentSnapshot.getKey());
                            if(audioBookModel != null) {
                                audioBookModel.setStream(audioBookStatsModel.getStream());
                                audioBookModel.setShares(audioBookStatsModel.getShares());
                                audioBookModel.setRate(audioBookStatsModel.getRate());
                                audioBookModel.setDownloads(audioBookStatsModel.getDownloads());
                            }
                        }

                        handler.post(()->{
                            // A new list and a new adapter replace the old ones, so any earlier
                            // paging state other than lastAudioBookKey is not carried over.
                            audioCollection = new ArrayList<>(sortedQueryItem.values());
                            audioBookAdapter = new AudioBookAdapter(AudioBooks.this, audioCollection, false);
                            recyclerview.setAdapter(audioBookAdapter);
                            audioBookAdapter.notifyDataSetChanged();
                            customDialog.dismiss();
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {}
                });
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) { }
        });
    }

    /**
     * Loads the first 10 books by key, merges in their stats, applies the chosen sort, and
     * inserts one ad. If the activity was opened for a specific book and no sort was picked, only
     * that book is shown.
     */
    @SuppressLint({"NotifyDataSetChanged","SetTextI18n"})
    private void getAudioBooksOnline() {
        // Read again on every call, so the same extra applies on each refresh until a sort sets
        // isSorting.
        bookToFetch = getIntent().getStringExtra("bookName");
        // The normal paged list loads when a sort has been chosen or when no book name came with
        // the intent; otherwise only the named book is shown.
        if(isSorting || bookToFetch == null || bookToFetch.isEmpty()){
            // Retrieve bookPages ordered by key, the order LoadMoreAudioBooks continues from
            executorService.execute(()-> audioBooksRef.orderByKey().limitToFirst(10).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // A HashMap does not keep the key order, which is why the page is always
                    // sorted before it is shown.
                    Map<String, AudioBookModel> sortedAudioBooks = new HashMap<>();
                    for (DataSnapshot audioBookSnapshot : dataSnapshot.getChildren()) {
                        AudioBookModel audioBookModel = audioBookSnapshot.getValue(AudioBookModel.class);
                        if (audioBookModel.getTitle() != null && !audioBookModel.getTitle().isEmpty()) {
                            String key = GeneralFunctionalClass.purifyTextForRealTimeDB(audioBookModel.getTitle()) + " - Audio book 🎧";
                            sortedAudioBooks.put(key,  audioBookModel);
                            // getChildren follows the query order, here ascending keys, so after
                            // the loop the last posted value is the highest key with a non-empty
                            // title, and this becomes the load-more cursor.
                            handler.post(()-> lastAudioBookKey = audioBookSnapshot.getKey());
                        }
                    }

                    // Merged per page: only books of this page are found in sortedAudioBooks, and
                    // all other stats entries are ignored.
                    audioBooksAnalytics.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot contentSnapshot : snapshot.getChildren()) {
                                AudioBookStatsModel audioBookStatsModel = contentSnapshot.getValue(AudioBookStatsModel.class);
                                AudioBookModel audioBookModel = sortedAudioBooks.get(contentSnapshot.getKey());
                                if(audioBookModel != null) {
                                    audioBookModel.setStream(audioBookStatsModel.getStream());
                                    audioBookModel.setShares(audioBookStatsModel.getShares());
                                    audioBookModel.setRate(audioBookStatsModel.getRate());
                                    audioBookModel.setDownloads(audioBookStatsModel.getDownloads());
                                }
                            }

                            handler.post(()-> {
                                // A new list is built, so a new adapter is attached below rather
                                // than notifying the old one.
                                audioCollection = new ArrayList<>(sortedAudioBooks.values());
                                // Sorting applies only to the 10 books with the lowest keys, since
                                // the query fetched by key before sorting.
                                if(sortTypeSelected != null && !sortTypeSelected.isEmpty()){
                                    sortBooks(sortTypeSelected);
                                    displaySortSelected.setText(sortTypeSelected);
                                }else{
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        audioCollection.sort(Comparator.comparing(AudioBookModel::getTitle));
                                    } else {
                                        // Implement sorting manually for older versions
                                        Collections.sort(audioCollection, (o1, o2) -> o1.getTitle().compareTo(o2.getTitle()));
                                    }
                                    displaySortSelected.setText(getString(R.string.default_a_z));
                                }

                                //insert ads in between pages
                                generateAdPosition();
                                // Inserting shifts every later book up by one. Example: 10 books
                                // with ad index 4 put the ad at 4, move books 4 to 9 to 5 to 10,
                                // and leave 11 entries; an index equal to the list size, such as
                                // 10 here, is never reached, so it stays in adPositions for the
                                // next page.
                                for(int i = 0; i < audioCollection.size(); i++){
                                    if(adPositions.contains(i)){
                                        AudioBookModel adModel = new AudioBookModel();
                                        adModel.setAd(true);
                                        adModel.setTitle("Ads");
                                        adModel.setRate(0);
                                        adModel.setShares(0);
                                        adModel.setStream(0);
                                        adModel.setDownloads(0);

                                        // The placeholder is a plain model with the ad flag set,
                                        // title "Ads" and all counts zero, so the sorts in later
                                        // pages place it by those values.
                                        audioCollection.add(i, adModel);
                                        // Removing the used index empties the set, so the break
                                        // ends the loop after a single ad.
                                        adPositions.remove(i);
                                        if(adPositions.isEmpty()){
                                            break;
                                        }
                                    }
                                }

                                // A new adapter is needed because audioCollection was replaced
                                // with a new list above.
                                audioBookAdapter = new AudioBookAdapter(AudioBooks.this, audioCollection,false);
                                recyclerview.setAdapter(audioBookAdapter);

                                // Counted after the ad is inserted, so the next page's ad index
                                // starts past everything already shown.
                                currentModelSize = audioCollection.size();
                                audioBookAdapter.notifyDataSetChanged();
                                customDialog.dismiss();
                                // The load-more button only appears after a first page, which
                                // guarantees that lastAudioBookKey has been set before it is used.
                                more_books_btn.setVisibility(View.VISIBLE);
                            });
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {}
                    });
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                }
            }));
        }else{
            // Single-book view; the load-more button is not made visible on this path.
            handleIncomingIntent(bookToFetch);
            bottom_screen_textView.setText(getString(R.string.books_page_footer2));
        }
    }

    /**
     * Replaces the list with the books saved in SQLite, reading on the executor and attaching a
     * new adapter on the main thread; no stats, sort or ad are applied. With no rows, nothing is
     * posted and the list stays empty.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void getAudioBooksOffline(){
        //Initializing the arraylist
        audioCollection = new ArrayList<>();
        //fetching the audio books from the sqlite database and storing in arrayList
        executorService.execute(()-> {
            List<AudioBookModel> tempList = new ArrayList<>();
            // Columns are read by position: 0 title, 1 url, 2 cover, 3 id.
            Cursor cursor = audioBookDB.getAudioBooks();
            if(cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    AudioBookModel audioBookModel = new AudioBookModel();
                    // The suffix added to stored titles is removed for display.
                    audioBookModel.setTitle(cursor.getString(0).replace(" - Audio book 🎧", ""));
                    audioBookModel.setUrl(cursor.getString(1));
                    audioBookModel.setCover(cursor.getString(2));
                    audioBookModel.setWeb_audioBook_id(cursor.getString(3));
                    tempList.add(audioBookModel);
                }
                // The posted block only uses tempList, so the cursor can be closed right after
                // posting, before the block runs.
                handler.post(()->{
                    audioCollection.addAll(tempList);
                    //creating adapter object and setting it to recyclerview
                    audioBookAdapter = new AudioBookAdapter(AudioBooks.this, audioCollection,false);
                    recyclerview.setAdapter(audioBookAdapter);
                    audioBookAdapter.notifyItemInserted(audioBookAdapter.getItemCount());
                    if(customDialog != null){
                        customDialog.dismiss();
                    }
                });
                cursor.close();
            }
        });
    }

    /**
     * Fetches the next 10 books after lastAudioBookKey, merges their stats, appends them to the
     * current list, sorts the whole list again, inserts one more ad and notifies the existing
     * adapter. An empty result hides the button.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void LoadMoreAudioBooks(){
        // A new dialog is created each time; it is dismissed in both the empty-page branch and the
        // display step.
        customDialog = GeneralFunctionalClass.CustomProgressDialog(AudioBooks.this, "Loading more books...", true, false);
        // Retrieve bookPages ordered by key, starting after the last book key
        executorService.execute(()-> audioBooksRef.orderByKey().startAfter(lastAudioBookKey).limitToFirst(10).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Zero children means the cursor is past the last key, so the button is hidden for
                // good until an online reload shows it again.
                if(dataSnapshot.getChildrenCount() == 0){
                    handler.post(()->{
                        customDialog.dismiss();
                        more_books_btn.setVisibility(View.GONE);
                    });
                }else{
                    Map<String, AudioBookModel> sortedAudioBooks = new HashMap<>();

                    // Filter out audio books with null or empty titles
                    for (DataSnapshot audioBookSnapshot : dataSnapshot.getChildren()) {
                        AudioBookModel audioBookModel = audioBookSnapshot.getValue(AudioBookModel.class);
                        if (audioBookModel.getTitle() != null && !audioBookModel.getTitle().isEmpty()) {
                            String key = GeneralFunctionalClass.purifyTextForRealTimeDB(audioBookModel.getTitle()) + " - Audio book 🎧";
                            sortedAudioBooks.put(key,  audioBookModel);
                            // Each accepted book moves the cursor forward, so the next call starts
                            // after the highest key in this page with a non-empty title.
                            handler.post(()-> lastAudioBookKey = audioBookSnapshot.getKey());
                        }
                    }

                    audioBooksAnalytics.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            for (DataSnapshot contentSnapshot : snapshot.getChildren()) {
                                AudioBookStatsModel audioBookStatsModel = contentSnapshot.getValue(AudioBookStatsModel.class);
                                AudioBookModel audioBookModel = sortedAudioBooks.get(contentSnapshot.getKey());
                                if(audioBookModel != null) {
                                    audioBookModel.setStream(audioBookStatsModel.getStream());
                                    audioBookModel.setShares(audioBookStatsModel.getShares());
                                    audioBookModel.setRate(audioBookStatsModel.getRate());
                                    audioBookModel.setDownloads(audioBookStatsModel.getDownloads());
                                }
                            }

                            handler.post(()-> {
                                ArrayList<AudioBookModel> tempList = new ArrayList<>(sortedAudioBooks.values());
                                // Appended to the list the current adapter holds, so a notify call
                                // is enough and no new adapter is needed.
                                audioCollection.addAll(tempList);

                                // The sort covers the whole list, earlier pages and ad entries
                                // included, so books from different pages mix and earlier ads move
                                // to wherever their title or zero counts place them.
                                if(sortTypeSelected != null && !sortTypeSelected.isEmpty()){
                                    sortBooks(sortTypeSelected);
                                    displaySortSelected.setText(sortTypeSelected);
                                }else{
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        audioCollection.sort(Comparator.comparing(AudioBookModel::getTitle));
                                    } else {
                                        // Implement sorting manually for older versions
                                        Collections.sort(audioCollection, (o1, o2) -> o1.getTitle().compareTo(o2.getTitle()));
                                    }
                                    displaySortSelected.setText(getString(R.string.default_a_z));
                                }

                                // The new ad index is drawn from currentModelSize to the new size.
                                // Example: 11 entries before and 10 new books make 21, giving an
                                // index from 11 to 21.
                                generateAdPosition();
                                for(int i = 0; i < audioCollection.size(); i++){
                                    if(adPositions.contains(i)){
                                        AudioBookModel adModel = new AudioBookModel();
                                        adModel.setAd(true);
                                        adModel.setTitle("Ads");
                                        adModel.setRate(0);
                                        adModel.setShares(0);
                                        adModel.setStream(0);
                                        adModel.setDownloads(0);

                                        audioCollection.add(i, adModel);
                                        adPositions.remove(i);
                                        if(adPositions.isEmpty()){
                                            break;
                                        }
                                    }
                                }
                                // Recorded after the ad is inserted, giving the lower bound for
                                // the next page's ad.
                                currentModelSize = audioCollection.size();
                                audioBookAdapter.notifyDataSetChanged();
                                customDialog.dismiss();
                            });
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {}
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        }));
    }

    /**
     * Reorders audioCollection in place by one count in descending order, chosen by comparing
     * sortType with the string resources; any other text, including an empty one, leaves the order
     * unchanged.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void sortBooks(String sortType) {
        if (sortType.equals((getString(R.string.most_streamed)))) {
            // Sort books by stream in descending order
            Collections.sort(audioCollection, new Comparator<AudioBookModel>() {
                @Override
                public int compare(AudioBookModel book1, AudioBookModel book2) {
                    // Arguments are swapped in Integer.compare to get descending order;
                    // Collections.sort is stable, so books with equal counts keep their previous
                    // relative order.
                    return Integer.compare(book2.getStream(), book1.getStream());
                }
            });
        } else if (sortType.equals((getString(R.string.most_shared)))) {
            // Sort books by shares in descending order
            Collections.sort(audioCollection, (book1, book2) -> Integer.compare(book2.getShares(), book1.getShares()));

        } else if (sortType.equals((getString(R.string.most_rated)))) {
            // Sort books by ratings in descending order
            Collections.sort(audioCollection, (book1, book2) -> Integer.compare(book2.getRate(), book1.getRate()));

        } else if (sortType.equals((getString(R.string.most_downloaded)))) {
            // Sort books by downloads in descending order
            Collections.sort(audioCollection, (book1, book2) -> Integer.compare(book2.getDownloads(), book1.getDownloads()));
        }
    }

    /**
     * Wires the queue, reviews, pull-to-refresh and load-more controls.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void handleClickListener(){
        // Opens a new queue popup and switches the arrow to point up; the popup's dismiss listener
        // switches it back.
        queuedList.setOnClickListener(v -> {
            inflateQueuedAudioBooksView(v);
            if(isNightModeChecked){
                Drawable rightDrawable = ContextCompat.getDrawable(AudioBooks.this, R.drawable.baseline_arrow_drop_up_white);
                queuedList.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
            }else{
                Drawable rightDrawable = ContextCompat.getDrawable(AudioBooks.this, R.drawable.baseline_arrow_drop_up_24);
                queuedList.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null);
            }
        });

        reviews.setOnClickListener(v -> {
            try{
                // The reviews sheet is created with an empty argument and shown with an empty
                // fragment tag.
                ViewReviewsSheet reviewSheet = new ViewReviewsSheet("");
                reviewSheet.show(getSupportFragmentManager(),"");
            }catch (Exception e){
                Log.e("TAD","unable to open reviews");
            }
        });

        //pulling down on the activity to refresh
        refreshLayout.setOnRefreshListener(() -> {
            // Refresh does not load directly: it replaces the receiver, and loading happens when
            // the new receiver calls whenOnline or whenOffline.
            LoadContents();
            // The refresh spinner is stopped at once, without waiting for any data to arrive.
            refreshLayout.setRefreshing(false);
        });

        more_books_btn.setOnClickListener(v ->{
            LoadMoreAudioBooks();
        });
    }

    /**
     * Each menu choice stores the sort text, sets isSorting and reloads the first online page with
     * a new progress dialog; the sort itself is applied when that page arrives.
     */
    private void handleSortingEvents(){
        sort.setOnClickListener(v -> {
            PopupMenu popupMenu = new PopupMenu(AudioBooks.this, v);
            popupMenu.inflate(R.menu.sort_audio_book_menu);

            // The checks are separate if statements, each of which returns, so only the first
            // matching id acts.
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                if (menuItem.getItemId() == R.id.mostStreamed) {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(AudioBooks.this, "", true, true);
                    sortTypeSelected=getString(R.string.most_streamed);
                    isSorting = true;
                    getAudioBooksOnline();
                    return true;
                } if (menuItem.getItemId() == R.id.mostShared) {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(AudioBooks.this, "", true, true);
                    sortTypeSelected = getString(R.string.most_shared);
                    isSorting = true;
                    getAudioBooksOnline();
                    return true;
                }  if (menuItem.getItemId() == R.id.defaultSort) {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(AudioBooks.this, "", true, true);
                    // An empty sort text makes the loaders fall back to A–Z by title and show the
                    // default label.
                    sortTypeSelected = "";
                    isSorting = true;
                    getAudioBooksOnline();
                    return true;
                } if (menuItem.getItemId() == R.id.most_rated) {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(AudioBooks.this, "", true, true);
                    sortTypeSelected = getString(R.string.most_rated);
                    isSorting = true;
                    getAudioBooksOnline();
                    return true;
                } if (menuItem.getItemId() == R.id.mostDownloaded) {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(AudioBooks.this, "", true, true);
                    sortTypeSelected = getString(R.string.most_downloaded);
                    isSorting = true;
                    getAudioBooksOnline();
                    return true;
                }
                    // An id not listed above returns false, so the menu does not treat the click
                    // as handled.
                    return false;
            });

            // Show the popup menu
            popupMenu.show();
        });
    }

    /**
     * Stops the executor from accepting new work, drops pending main-thread posts so no queued
     * update touches views after destroy, closes both SQLite helpers, unregisters the receiver and
     * dismisses any open popup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //shutdown the executor service
        executorService.shutdown();

        //remove all pending tasks when activity is destroyed
        handler.removeCallbacksAndMessages(null);

        //close database connections
        queuedAudioBooksDB.close();
        // Background tasks already running may still post to handler after this point;
        // removeCallbacksAndMessages only clears messages that are queued at the time it is
        // called.
        audioBookDB.close();

        //unregister broadcast
        unregisterReceiver(networkChangeReceiver);

        //dismiss all popup windows instantly the activity is destroyed
        if(queuedAudioListPopup != null){
            // Open popups are dismissed here so their windows do not outlive the destroyed
            // activity.
            queuedAudioListPopup.dismiss();
        }
        if(searchHistoryPopup != null){
            searchHistoryPopup.dismiss();
        }
    }
}
