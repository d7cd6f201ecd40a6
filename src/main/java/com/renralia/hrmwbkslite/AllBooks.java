/*
 * Shows the book catalogue from Firebase Realtime Database as a paged list, with search,
 * count-based sorting, category filters and a popup of recent searches. A network receiver set up
 * by LoadContents drives loading: while online it calls startLoadingBooks, which loads either the
 * one book named in the launch intent or the first page by key, and while offline it hides the
 * list. Each loader reads book nodes on the executor, fills a map keyed by purified book name,
 * joins the analytics node on that same key, and posts the UI update to the main-thread handler.
 * The shared state is englishBookCollection, booksAdapter, lastKey, currentModelSize and
 * adPositions. A first page must be on screen before LoadMoreBooks, search or category results
 * run, because those reuse that list and adapter.
 */
package com.renralia.hrmwbkslite;

import static com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass.purifyTextForRealTimeDB;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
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
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass.LavenshteinAlgorithm;
import com.renralia.hrmwbkslite.UtilityClass.MyGeneralClass;
import com.renralia.hrmwbkslite.UtilityClass.NetworkChangeReceiver;
import com.renralia.hrmwbkslite.adapter.SearchHistoryAdapter;
import com.renralia.hrmwbkslite.bottomsheets.ViewReviewsSheet;
import com.renralia.hrmwbkslite.interfaces.NetworkAction;
import com.renralia.hrmwbkslite.model.BookStatsModel;
import com.renralia.hrmwbkslite.model.SearchHistoryModel;
import com.renralia.hrmwbkslite.newActivities.OfflineBooks;
import com.renralia.hrmwbkslite.newActivities.ReadingHistory;
import com.renralia.hrmwbkslite.securityClass.Helper;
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

public class AllBooks extends AppCompatActivity {

    CoordinatorLayout parentLayout;
    Dialog customDialog;
    Button sort;
    /**
     * Set true by every count or default sort option so that startLoadingBooks ignores the launch
     * intent's book name and reads from the whole book node. Nothing in this class sets it back to
     * false.
     */
    private boolean isSorting = false;
    Button reviews;
    TextView displaySortSelected;
    /**
     * Null or empty means A–Z order and a first page of 10 books. Otherwise it holds one of the
     * most_* strings, which startLoadingBooks and LoadMoreBooks pass to sortBooks and which makes
     * the first load read every book.
     */
    String sortTypeSelected;
    /**
     * Database paths come from Helper. Book entries and analytics entries are joined on the
     * purified book name.
     */
    String booksRef, booksAnalyticsRef;
    SearchView searchView;
    RecyclerView mRecyclerView, searchHistoryRecyclerView;
    BooksAdapter booksAdapter;
    SearchHistoryAdapter searchHistoryAdapter;
    DatabaseReference databaseReference;
    ViewStub viewStub;
    /**
     * Runs the query setup off the main thread. Every result that touches views or the shared list
     * is posted back through handler.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    Handler handler = new Handler(Looper.getMainLooper());
    CardView searchCardHolder;
    SwipeRefreshLayout swipeRefreshLayout;
    Button read_offline;
    /**
     * True while the search field holds text that has not been submitted. SearchHistoryVisibility
     * shows the history popup when it is true and dismisses it when it is false.
     */
    private boolean typingInSearchField = false;
    /**
     * Makes sure the history popup is built and the history is fetched once per activity instance.
     */
    private boolean isInflated = false;
    /**
     * Cleared when a query comes from tapping a history entry, so DisplaySearchResults does not
     * store that query again. It is set back to true after every search result.
     */
    private boolean isSearchUnique = true;
    /**
     * Holds the list index where the next ad placeholder goes. generateAdPosition fills it and the
     * insertion loops remove each value once it is used.
     */
    Set<Integer> adPositions = new HashSet<>();
    Button history;
    /**
     * Largest edit distance between a book's full name and the whole query that still lets the
     * book pass on to the keyword check.
     */
    private final int THRESHOLD = 500;
    TextView recentSearches;
    String publishType;
    boolean isNightModeChecked;
    PopupWindow popupWindow;
    String bookSelectedFromMainPage;
    /**
     * The three category ids are matched as substrings of each book's publishID in
     * FetchBooksByPublishID.
     */
    private static final String newPublishID = "nphbr1001";
    private static final String newBooksID = "nbhbr1002";
    private static final String classicsID = "clhbr1003";

    /**
     * Key of the last book in the most recent page. LoadMoreBooks asks for the 10 keys that follow
     * it.
     */
    String lastKey;
    /**
     * Backing list for booksAdapter, holding books and "Ad" placeholders. It stays null until the
     * first load's results are posted.
     */
    ArrayList<BookModel> englishBookCollection;
    /**
     * List size, ads included, after the last page was shown. generateAdPosition uses it as the
     * lowest allowed index, so each page's ad lands in or right after the newly added range.
     */
    private int currentModelSize = 0;
    TextView bottom_screen_textView;
    private NetworkChangeReceiver networkChangeReceiver;
    Button more_books_btn;
    /**
     * Raw history entries from the database. They are copied into searchHistoryModel, which is the
     * list given to SearchHistoryAdapter.
     */
    List<SearchHistoryModel> initialSearchHistory = new ArrayList<>();
    ArrayList<SearchHistoryModel> searchHistoryModel = new ArrayList<>();

    /**
     * Keywords equal to one of these after normalising are never matched against book names, so
     * "the" alone cannot pull in every title that contains it.
     */
    String[] stopWords = {"the", "and", "is", "for", "his", "her", "a", "an",
            "of", "in", "to", "with", "on", "at", "by", "from", "up", "down",
            "out", "over", "under", "again", "further", "then"};
    Set<String> skippedWords = new HashSet<>(Arrays.asList(stopWords));

    Helper helper;

    /**
     * Helper must exist before onCreate, since onCreate reads both database paths from it.
     */
    public AllBooks() {
        helper = new Helper();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_all_books);

        // instantiating interfaces
        customDialog = GeneralFunctionalClass.CustomProgressDialog(this, getString(R.string.loadingbooktext),  true, false);
        // All views are looked up here before LoadContents, because the network callbacks and the
        // theme code use them.
        parentLayout = findViewById(R.id.engBooksParentLayout);
        searchCardHolder = findViewById(R.id.searchHolderForEnglishBooks);
        searchView = findViewById(R.id.searchView_Eng);
        displaySortSelected = findViewById(R.id.sortingTypeTextview);
        bottom_screen_textView = findViewById(R.id.textview);
        read_offline = findViewById(R.id.linkToBookmark);
        mRecyclerView = findViewById(R.id.recyclerView_Eng);
        sort = findViewById(R.id.sort);
        reviews = findViewById(R.id.reviews);
        more_books_btn = findViewById(R.id.loadMoreBooks);
        swipeRefreshLayout = findViewById(R.id.refreshLayout);
        viewStub = findViewById(R.id.viewStub);
        history = findViewById(R.id.history_btn);

        // realtime db path: for booksCollection and Analytics
        booksRef = helper.BooksPath();
        // Both paths are set before LoadContents registers the receiver whose callback starts the
        // queries.
        booksAnalyticsRef = helper.BooksAnalytics();

        searchView.setQueryHint("search");

        // This is the only place the first load is started: LoadContents registers the receiver,
        // and its online callback calls startLoadingBooks.
        LoadContents();

        SearchQuery();

        handleClickListeners();

        handleSortingEvents();

        // handle back press
        MyGeneralClass.CallOnBackPressed(AllBooks.this, null, true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // handle night mode preference
        AppThemePreference();
    }

    /**
     * Reads the boolean "night mode" from the "Theme type selected" preferences, which defaults to
     * false, i.e. light styling. It restyles only this screen's footer, button tints and two
     * button icons; the rest of the theme is not touched here.
     */
    private void AppThemePreference() {
        SharedPreferences nightModePref = getSharedPreferences("Theme type selected", MODE_PRIVATE);
        isNightModeChecked = nightModePref.getBoolean("night mode", false);
        if (isNightModeChecked) {
            bottom_screen_textView.setBackgroundColor(getResources().getColor(R.color.veryDarkGrey));
            read_offline.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white_opacity_ten)));
            history.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white_opacity_ten)));
            sort.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white_opacity_ten)));
            reviews.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.white_opacity_ten)));
            Drawable history_icon = ContextCompat.getDrawable(this, R.drawable.outline_history_24);
            Drawable sort_icon = ContextCompat.getDrawable(this, R.drawable.baseline_sort_24_white);
            history.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, history_icon,null);
            sort.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, sort_icon,null);
        } else {
            bottom_screen_textView.setBackgroundColor(getResources().getColor(R.color.efSmoke));
            read_offline.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_opacity_ten)));
            history.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_opacity_ten)));
            sort.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_opacity_ten)));
            reviews.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.black_opacity_ten)));
            Drawable history_icon = ContextCompat.getDrawable(this, R.drawable.baseline_history_24);
            Drawable sort_icon = ContextCompat.getDrawable(this, R.drawable.sort_icon_large);
            history.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, history_icon,null);
            sort.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, sort_icon,null);
        }
    }

    /**
     * Submitting a non-empty query runs performSearch and hides the popup. Typing filters the
     * history list and shows the popup. Clearing the field hides the popup and toggles the soft
     * keyboard.
     */
    private void SearchQuery() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query != null && !query.isEmpty()) {
                    performSearch(query);
                    typingInSearchField = false;
                    SearchHistoryVisibility();
                    return true;
                } else {
                    // Returning false for an empty submit leaves it to SearchView's default
                    // handling.
                    return false;
                }
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText != null && !newText.isEmpty()) {
                    try {
                        typingInSearchField = true;
                        SearchHistoryVisibility();
                        // searchHistoryAdapter stays null until the history query returns. Typing
                        // before that ends in the catch below and only logs.
                        searchHistoryAdapter.getFilter().filter(newText);
                    } catch (Exception e) {
                        Log.e("TAG", "query text change error");
                    }

                } else {
                    try {
                        typingInSearchField = false;
                        SearchHistoryVisibility();
                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // SHOW_IMPLICIT with flag 0 toggles the keyboard, so clearing the field
                        // can hide it or show it depending on its current state.
                        mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    } catch (Exception e) {
                        Log.e("TAG", "query text change error");
                    }
                }
                return true;
            }
        });
    }

    /**
     * Picks one index from currentModelSize to size() inclusive. For example, with
     * currentModelSize 11 and 21 entries, nextInt(11) + 11 gives 11 to 21, and on the first page
     * (0 and 10) it gives 0 to 10. The while loop adds a value only when the set is empty, so at
     * most one ad is pending. A null list or a bound of zero or less throws, is caught and logged,
     * and leaves the set as it was.
     */
    private void generateAdPosition() {
        try {
            Random random = new Random();
            if (!englishBookCollection.isEmpty()) {
                while (adPositions.isEmpty()) {
                    int adPosition = random.nextInt(englishBookCollection.size() - currentModelSize + 1) + currentModelSize;
                    adPositions.add(adPosition);
                }
            }
        } catch (Exception e) {
            Log.e("TAG", "index out of bounds");
        }
    }

    /**
     * On its first call it inflates the popup, sizes it to the full width and half the screen
     * height, and starts a one-time history fetch. On every call it refreshes the count label and
     * then shows or hides the popup depending on typingInSearchField.
     */
    private void SearchHistoryVisibility() {

        if (!isInflated) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popup = inflater.inflate(R.layout.search_history_layout, parentLayout, false);
            searchHistoryRecyclerView = popup.findViewById(R.id.search_history_recyclerview);
            recentSearches = popup.findViewById(R.id.search_history_top_textview);

            // Fetch search history on a background thread
            executorService.execute(() -> {
                // Reads the last 100 history children in key order. Each result is added to
                // initialSearchHistory before the UI is touched.
                FirebaseDatabase.getInstance().getReference("search history").orderByKey().limitToLast(100)
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                for (DataSnapshot searchItem : snapshot.getChildren()) {
                                    SearchHistoryModel searchedResult = searchItem.getValue(SearchHistoryModel.class);
                                    initialSearchHistory.add(searchedResult);
                                }
                                handler.post(()-> {
                                    // Adapter setup is posted to the main thread because it
                                    // changes views.
                                    searchHistoryModel.addAll(initialSearchHistory);
                                    // Create adapter and set up RecyclerView on the main thread
                                    searchHistoryAdapter = new SearchHistoryAdapter(
                                            AllBooks.this, searchHistoryModel, searchText -> {
                                        // Tapping an entry puts its text in the field and submits
                                        // it, which runs performSearch. The flag set just after
                                        // makes sure the query is not written to history again.
                                        searchView.setQuery(searchText, true);
                                        isSearchUnique = false;
                                    });

                                    searchHistoryRecyclerView.setLayoutManager(new LinearLayoutManager(AllBooks.this, LinearLayoutManager.VERTICAL, false));
                                    searchHistoryRecyclerView.setAdapter(searchHistoryAdapter);

                                    int selection = searchHistoryAdapter.getItemCount();
                                    // The label shows the adapter's item count, for example
                                    // "Recent searches(37)" after 37 entries load.
                                    String string1 = "Recent searches("+ selection + ")";
                                    recentSearches.setText(string1);

                                    searchHistoryAdapter.notifyDataSetChanged();
                                });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
            });
            // Set up PopupWindow
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenHeight = displayMetrics.heightPixels;
            int halfScreen = screenHeight / 2;
            popupWindow = new PopupWindow(
                    popup,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (halfScreen));
            popupWindow.setOutsideTouchable(true);
            // Set before the fetch returns, so a later call cannot start a second fetch or build a
            // second popup.
            isInflated = true;
        }

        if(recentSearches != null) {
            searchView.setIconifiedByDefault(false);
            // This count can read 0 until the history fetch has posted its entries.
            String string = "Recent searches(" + searchHistoryModel.size() + ")";
            recentSearches.setText(string);
        }

        if (typingInSearchField) {

            if (popupWindow != null) {
                // The popup is anchored just below the search field.
                popupWindow.showAsDropDown(searchView);
            }

        } else {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Splits the query on single spaces and reads the whole book node. A book is kept when its
     * name is within THRESHOLD edits of the query and its lowercased name contains at least one
     * keyword that is not a stop word. Kept books are then joined with analytics and shown through
     * DisplaySearchResults. For example, "Lord of the Rings" gives the keywords lord, of, the and
     * rings; of and the are skipped, so any name that contains "lord" or "rings" matches.
     */
    private void performSearch(String query) {
        typingInSearchField = false;
        SearchHistoryVisibility();
        // A new progress dialog replaces the field, so DisplaySearchResults dismisses the search
        // dialog and not the one from the first load.
        customDialog = GeneralFunctionalClass.CustomProgressDialog(AllBooks.this, "searching for..." + query,  true, false);
        // Split the query into keywords
        String[] keywords = query.split(" ");

        executorService.execute(() -> {

            // Every book is read so that the match can be checked against every name on the client
            // side.
            databaseReference = FirebaseDatabase.getInstance().getReference(booksRef);

            // Query the database
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {

                        // Keyed by purified name so that the analytics children, which use the
                        // same key, can be looked up directly. A book that matches several
                        // keywords is put again under the same key and still appears once.
                        Map<String, Pair<BookModel, Integer>> searchedBooks = new HashMap<>();
                        for (DataSnapshot item : snapshot.getChildren()) {

                            String name = item.child("name").getValue(String.class);

                                if(name != null) {

                                    // The distance is computed once per book and stored with the
                                    // match, so results can be ordered by closeness later.
                                    int distance = LavenshteinAlgorithm.levenshteinDistance(name, query);

                                    // check if searched string is falling below the threshold and then match to know which name is matching to it.
                                    if (distance <= THRESHOLD) {
                                        for (String keyword : keywords) {
                                            // Lowercases and strips non-alphanumerics, so "Rings,"
                                            // becomes "rings". A keyword that ends up empty, such
                                            // as "--" or the gap between two spaces, is skipped.
                                            String formattedKeyword = keyword.toLowerCase().trim().replaceAll("[^a-zA-Z0-9]", "");
                                            // This excludes words such as (the, and, is, for,..)
                                            if (!formattedKeyword.isEmpty() && !skippedWords.contains(formattedKeyword)) {
                                                if (name.toLowerCase().trim().contains(formattedKeyword)) {
                                                    // The full model is parsed only when a keyword
                                                    // matches, not for every child.
                                                    BookModel bookModel = item.getValue(BookModel.class);
                                                    if (bookModel != null) {
                                                        searchedBooks.put(purifyTextForRealTimeDB(bookModel.getName()), new Pair<>(bookModel, distance));
                                                    }

                                                }
                                            } else {
                                                continue;
                                            }
                                        }
                                    }
                                }
                        }

                        // fetching analytics
                        FirebaseDatabase.getInstance().getReference(booksAnalyticsRef).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                for (DataSnapshot item : snapshot.getChildren()) {
                                    BookStatsModel analyticsModel = item.getValue(BookStatsModel.class);
                                    if(searchedBooks.containsKey(item.getKey())) {
                                        BookModel resultModel = searchedBooks.get(item.getKey()).first;
                                        int dis = searchedBooks.get(item.getKey()).second;
                                        if (resultModel != null) {
                                            resultModel.setReads(analyticsModel.getReads());
                                            resultModel.setShares(analyticsModel.getShares());
                                            resultModel.setBookmarks(analyticsModel.getBookmarks());
                                            resultModel.setRate(analyticsModel.getRate());
                                            // setDistance runs only here, so a matched book with
                                            // no analytics entry keeps whatever distance its model
                                            // already had.
                                            resultModel.setDistance(dis);
                                        }
                                    }
                                }
                                handler.post(() -> {
                                    // Moves to the main thread because the shared list and its
                                    // adapter are changed next.
                                    DisplaySearchResults(searchedBooks);
                                });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    }

                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        });
    }

    /**
     * Clears and refills englishBookCollection, which is the list passed to booksAdapter, then
     * notifies that adapter. The header shows the match count, old ads are removed by the clear,
     * and no new ad is inserted. Results go in ascending distance order, so distances 12, 0 and 3
     * are shown as 0, 3, 12.
     */
    private void DisplaySearchResults(Map<String, Pair<BookModel, Integer>> searchedBooks) {
        englishBookCollection.clear();
        List<BookModel> bookList = new ArrayList<>();
        for (Pair<BookModel, Integer> bookModel : searchedBooks.values()) {
            bookList.add(bookModel.first);
        }
        if (bookList.isEmpty()) {
            // show no results found
            displaySortSelected.setText("Search results (0). Check the spelling or Try a more broader search.");
        } else {
            String select = "search results (" + bookList.size()+")";
            displaySortSelected.setText(select);
        }
        englishBookCollection.addAll(bookList);
        // comparator that sort based on distance
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Comparator.comparingInt and method references need API 24. Older devices use the
            // subtraction lambda, which gives the same order.
            Collections.sort(englishBookCollection, Comparator.comparingInt(BookModel::getDistance));
        } else {
            Collections.sort(englishBookCollection, (b1, b2) -> b1.getDistance() - b2.getDistance());
        }
        booksAdapter.notifyDataSetChanged();
        customDialog.dismiss();

        // map reference that handles searchCache and stores on the db
        // we don't want to store repeated searched item
        if (isSearchUnique) {
            // The entry is stored under a key from GeneralFunctionalClass.timeID(), with the
            // submitted text under "searchItem".
            Map<String, String> mapRef = new HashMap<>();
            mapRef.put("searchItem", searchView.getQuery().toString());
            FirebaseDatabase.getInstance().getReference("search history").child(GeneralFunctionalClass.timeID()).setValue(mapRef);
        }
        // set to true after every unique search
        isSearchUnique = true;
    }

    /**
     * Loads only the books whose name equals the intent's value, joins their analytics, and swaps
     * in a new list and a new adapter. This path does no sorting, inserts no ad, leaves lastKey
     * unset and does not show the load-more button.
     */
    private void handleIncomingIntent(String bookNameSentFromStartActivityIntent) {
        executorService.execute(() -> {

            databaseReference = FirebaseDatabase.getInstance().getReference(booksRef);

            // Exact match on the "name" child; a name that is stored differently returns no
            // snapshot and the dialog is then dismissed with nothing loaded.
            databaseReference.orderByChild("name").equalTo(bookNameSentFromStartActivityIntent).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // Keyed by purified name to line up with the analytics keys. Books whose
                        // purified names are the same keep only the last one read.
                        Map<String, BookModel> booksList = new HashMap<>();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {

                            BookModel bookModel = dataSnapshot.getValue(BookModel.class);
                            if (bookModel != null) {
                                booksList.put(purifyTextForRealTimeDB(bookModel.getName()), bookModel);
                            }
                        }

                        // fetching analytics
                        FirebaseDatabase.getInstance().getReference(booksAnalyticsRef).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                for (DataSnapshot item : snapshot.getChildren()) {
                                    BookStatsModel analyticsModel = item.getValue(BookStatsModel.class);
                                    BookModel resultModel = booksList.get(item.getKey());
                                    if (resultModel != null) {
                                        resultModel.setReads(analyticsModel.getReads());
                                        resultModel.setShares(analyticsModel.getShares());
                                        resultModel.setBookmarks(analyticsModel.getBookmarks());
                                        resultModel.setRate(analyticsModel.getRate());
                                    }
                                }

                                handler.post(() -> {
                                    // A new list is built instead of clearing the old one, because
                                    // englishBookCollection can still be null this early.
                                    englishBookCollection = new ArrayList<>(booksList.values());
                                    booksAdapter = new BooksAdapter(AllBooks.this, englishBookCollection);
                                    mRecyclerView.setAdapter(booksAdapter);
                                    booksAdapter.notifyDataSetChanged();
                                    // Dismisses whatever dialog is held in customDialog at this
                                    // moment, which on first launch is the one created in
                                    // onCreate.
                                    customDialog.dismiss();
                                });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    } else {
                        handler.post(() -> customDialog.dismiss());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        });
    }

    /**
     * Chooses between the launch-intent path and the general path. The general path reads books by
     * key (all of them when a count sort is chosen, otherwise 10), joins analytics, sorts, inserts
     * one ad placeholder and installs a new adapter.
     */
    private void startLoadingBooks() {
        // Retrieve the book name from the intent
        bookSelectedFromMainPage = getIntent().getStringExtra("bookName");

        // check if the bookSelectedFromMainPage is available and not empty and it's not being sorted, especially when the sorting has its intent having the booksSelectedFromMainPage as null|empty and sorting fetches from all node not the selected book
        if (!isSorting && bookSelectedFromMainPage != null && !bookSelectedFromMainPage.isEmpty()) {
            handleIncomingIntent(bookSelectedFromMainPage);
            // The footer text is set right away, before the single-book query has returned.
            bottom_screen_textView.setText(getString(R.string.books_page_footer2));
        } else {
            executorService.execute(() -> {
                databaseReference = FirebaseDatabase.getInstance().getReference(booksRef);

                DatabaseReference analyticsRef = FirebaseDatabase.getInstance().getReference(booksAnalyticsRef);

                /*
                 * By ordering the data with orderByKey(), the query returns the books in key order, the order LoadMoreBooks continues from.
                 * By chaining .limitToFirst(10), only the first 10 items in that order will be returned;
                 * a sort by count needs every book, so it takes them all
                 */
                (sortTypeSelected != null && !sortTypeSelected.isEmpty() ? databaseReference.orderByKey()
                        : databaseReference.orderByKey().limitToFirst(10)).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        Map<String, BookModel> booksList = new HashMap<>();
                        // After the loop this holds the key of the last child in key order, which
                        // becomes the cursor for LoadMoreBooks.
                        String itemKey = null;
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            BookModel bookModel = dataSnapshot.getValue(BookModel.class);
                            // A purified name that occurs twice keeps only the later book. The key
                            // recorded next still moves forward for both.
                            booksList.put(purifyTextForRealTimeDB(bookModel.getName()), bookModel);
                            itemKey = dataSnapshot.getKey();
                        }

                        // Copied into an effectively final local so the anonymous listener can
                        // capture it.
                        String finalItemKey = itemKey;
                        analyticsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                for (DataSnapshot item : snapshot.getChildren()) {
                                    BookStatsModel analyticsModel = item.getValue(BookStatsModel.class);
                                    BookModel resultModel = booksList.get(item.getKey());
                                    if (resultModel != null) {
                                        resultModel.setReads(analyticsModel.getReads());
                                        resultModel.setShares(analyticsModel.getShares());
                                        resultModel.setBookmarks(analyticsModel.getBookmarks());
                                        resultModel.setRate(analyticsModel.getRate());
                                    }
                                }

                                handler.post(() -> {
                                    // Set on the main thread, alongside the list it describes.
                                    lastKey = finalItemKey;
                                    // clear previous data
                                    if (englishBookCollection != null) {
                                        // The old list is emptied before englishBookCollection is
                                        // pointed at a new one.
                                        englishBookCollection.clear();
                                    }
                                    // HashMap values have no defined order, so the list is always
                                    // sorted next.
                                    englishBookCollection = new ArrayList<>(booksList.values());
                                    if (sortTypeSelected != null && !sortTypeSelected.isEmpty()) {
                                        sortBooks(sortTypeSelected);
                                        displaySortSelected.setVisibility(View.VISIBLE);
                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            // String.compareTo is case-sensitive, so "Zebra" sorts
                                            // before "apple" because capitals have lower code
                                            // points.
                                            Collections.sort(englishBookCollection, Comparator.comparing(BookModel::getName));
                                        } else {
                                            Collections.sort(englishBookCollection, (book1, book2) -> book1.getName().compareTo(book2.getName()));
                                        }
                                    }

                                    // A position equal to size() is reached too, and puts the ad
                                    // after the last book.
                                    try {
                                        generateAdPosition();
                                        // The bound is read again on each pass, so it grows by one
                                        // after an insert. Inserting at i moves every later entry
                                        // up by one: with 10 books and position 4, the ad becomes
                                        // index 4 and the old fifth book becomes index 5.
                                        for (int i = 0; i <= englishBookCollection.size(); i++) {
                                            if (adPositions.contains(i)) {
                                                BookModel bk = new BookModel();
                                                bk.setName("Ad");
                                                bk.setPublishID("none");
                                                bk.setRate(0);
                                                bk.setBookmarks(0);
                                                bk.setShares(0);
                                                bk.setReads(0);
                                                bk.setAd(true);
                                                englishBookCollection.add(i, bk);
                                                // Set.remove takes the boxed value i, so the used
                                                // position is dropped and the next call to
                                                // generateAdPosition picks a new one.
                                                adPositions.remove(i);
                                                if (adPositions.isEmpty()) {
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        Log.e("TAG", "unable to add ads");
                                    }

                                    // A new adapter is installed because the list object was
                                    // replaced above.
                                    booksAdapter = new BooksAdapter(AllBooks.this, englishBookCollection);
                                    mRecyclerView.setAdapter(booksAdapter);
                                    // Counts the inserted ad, for example 11 after 10 books and
                                    // one ad, so the next page's ad position starts at 11.
                                    currentModelSize = englishBookCollection.size();
                                    booksAdapter.notifyDataSetChanged();
                                    // The button only appears after a general load, so
                                    // LoadMoreBooks always finds a lastKey set by that load.
                                    more_books_btn.setVisibility(View.VISIBLE);
                                    customDialog.dismiss();
                                });

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                            }
                        });
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                    }
                });
            });
        }
    }

    /**
     * Appends the next 10 books by key after lastKey to the shared list. It joins their analytics,
     * sorts the whole list again the same way as the first page, inserts one more ad and notifies
     * the existing adapter.
     */
    private void LoadMoreBooks() {
        customDialog = GeneralFunctionalClass.CustomProgressDialog(AllBooks.this, "Loading more books", true, false);
        executorService.execute(() -> {
            databaseReference = FirebaseDatabase.getInstance().getReference(booksRef);
            DatabaseReference analyticsRef = FirebaseDatabase.getInstance().getReference(booksAnalyticsRef);
            // Pagination here follows key order, as the first page does, so it goes on after lastKey.
            databaseReference.orderByKey().startAfter(lastKey).limitToFirst(10).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // An empty page means the key order is used up, so the button is hidden and
                    // nothing is appended.
                    if (snapshot.getChildrenCount() == 0) {
                        // stop loading when ends is reached
                        handler.post(() -> {
                            customDialog.dismiss();
                            more_books_btn.setVisibility(View.GONE);
                        });
                    } else {
                        Map<String, BookModel> booksList = new HashMap<>();

                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            BookModel bookModel = dataSnapshot.getValue(BookModel.class);
                            booksList.put(purifyTextForRealTimeDB(bookModel.getName()), bookModel);
                            // One post is queued per child, in key order, so the last one to run
                            // leaves lastKey at this page's final key.
                            handler.post(() -> {
                                // set last item ref to be used to continue pagination for more books after the lastKey item
                                lastKey = dataSnapshot.getKey();
                            });
                        }

                        analyticsRef.addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                for (DataSnapshot item : snapshot.getChildren()) {
                                    BookStatsModel analyticsModel = item.getValue(BookStatsModel.class);
                                    BookModel resultModel = booksList.get(item.getKey());
                                    if (resultModel != null) {
                                        resultModel.setReads(analyticsModel.getReads());
                                        resultModel.setShares(analyticsModel.getShares());
                                        resultModel.setBookmarks(analyticsModel.getBookmarks());
                                        resultModel.setRate(analyticsModel.getRate());
                                    }
                                }

                                handler.post(() -> {
                                    List<BookModel> bookList = new ArrayList<>(booksList.values());
                                    // Added to the same list the adapter already holds, so a
                                    // notify is enough and no new adapter is needed.
                                    englishBookCollection.addAll(bookList);
                                    if (sortTypeSelected != null && !sortTypeSelected.isEmpty()) {
                                        sortBooks(sortTypeSelected);
                                        displaySortSelected.setVisibility(View.VISIBLE);
                                    } else {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            Collections.sort(englishBookCollection, Comparator.comparing(BookModel::getName));
                                        } else {
                                            Collections.sort(englishBookCollection, (book1, book2) -> book1.getName().compareTo(book2.getName()));
                                        }
                                    }
                                    // currentModelSize still holds the size before this page, so
                                    // the ad goes from there to the new end. With 11 entries
                                    // before and 10 books added, that is index 11 to 21.
                                    generateAdPosition();

                                    for (int i = 0; i <= englishBookCollection.size(); i++) {
                                        if (adPositions.contains(i)) {
                                            BookModel bk = new BookModel();
                                            bk.setName("Ad");
                                            bk.setPublishID("none");
                                            bk.setRate(0);
                                            bk.setBookmarks(0);
                                            bk.setShares(0);
                                            bk.setReads(0);
                                            bk.setAd(true);
                                            englishBookCollection.add(i, bk);
                                            adPositions.remove(i);
                                            if (adPositions.isEmpty()) {
                                                break;
                                            }
                                        }
                                    }
                                    // Saved after the insert so the next page's lower bound
                                    // includes this ad.
                                    currentModelSize = englishBookCollection.size();
                                    booksAdapter.notifyDataSetChanged();
                                    customDialog.dismiss();
                                });
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        });
    }

    /**
     * Reads every book and keeps those whose publishID contains the given id, joins their
     * analytics, and replaces the shared list's contents in place. The result is not paged, which
     * is why the load-more button is hidden.
     */
    private void FetchBooksByPublishID(String publishID) {
        customDialog = GeneralFunctionalClass.CustomProgressDialog(AllBooks.this, "Loading...", true, false);
        executorService.execute(() -> {
            databaseReference = FirebaseDatabase.getInstance().getReference(booksRef);
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if(snapshot.exists()) {
                        Map<String, BookModel> bookMap = new HashMap<>();
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            String pubID = dataSnapshot.child("publishID").getValue(String.class);
                            // contains is a substring match, so the id can appear anywhere in a
                            // book's publishID.
                            if(pubID != null && pubID.contains(publishID)) {
                                BookModel bookModel = dataSnapshot.getValue(BookModel.class);
                                if(bookModel != null) {
                                    bookMap.put(purifyTextForRealTimeDB(bookModel.getName()), bookModel);
                                }
                            }
                        }

                        // fetching analytics
                        FirebaseDatabase.getInstance().getReference(booksAnalyticsRef).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                for (DataSnapshot item : snapshot.getChildren()) {
                                    BookStatsModel analyticsModel = item.getValue(BookStatsModel.class);
                                    BookModel resultModel = bookMap.get(item.getKey());
                                    if (resultModel != null) {
                                        resultModel.setReads(analyticsModel.getReads());
                                        resultModel.setShares(analyticsModel.getShares());
                                        resultModel.setBookmarks(analyticsModel.getBookmarks());
                                        resultModel.setRate(analyticsModel.getRate());
                                    }
                                }

                                handler.post(()-> {
                                    // This list is unsorted and gets no ads; it holds the whole
                                    // category, so "load more" is hidden.
                                    more_books_btn.setVisibility(View.GONE);
                                    englishBookCollection.clear();
                                    List<BookModel> booksList = new ArrayList<>(bookMap.values());
                                    // The header shows the category label and its count, for
                                    // example the newly published label followed by " (7)" when
                                    // seven books match.
                                    String string = publishType + " (" + booksList.size() + ")";
                                    displaySortSelected.setText(string);
                                    englishBookCollection.addAll(booksList);
                                    booksAdapter.notifyDataSetChanged();
                                    customDialog.dismiss();
                                });

                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {

                            }
                        });

                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                }
            });
        });
    }

    /**
     * Called from onCreate, from pull-to-refresh and from each count or default sort option. Each
     * call replaces the receiver, and the new receiver's online callback reloads through
     * startLoadingBooks, picking up whatever sortTypeSelected and isSorting hold at that moment.
     */
    private void LoadContents() {

        // drop the previous listener so only one stays registered
        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }

        // listen if online or offline
        networkChangeReceiver = new NetworkChangeReceiver(new NetworkAction() {
            @Override
            public void whenOnline() {
                try {
                    // The load runs first. SearchHistoryVisibility then builds the history popup
                    // and starts its fetch the first time the device is online, and dismisses the
                    // popup because typingInSearchField is false.
                    startLoadingBooks();
                    SearchHistoryVisibility();
                    if(mRecyclerView.getVisibility() == View.GONE) mRecyclerView.setVisibility(View.VISIBLE);
                    if(bottom_screen_textView.getVisibility() == View.GONE) {
                        bottom_screen_textView.setVisibility(View.VISIBLE);
                    }
                    if(searchView.getVisibility() == View.GONE) searchView.setVisibility(View.VISIBLE);
                    // The two buttons are disabled and enabled together, so checking one of them
                    // covers both.
                    if(!sort.isEnabled()) {
                        sort.setEnabled(true);
                        reviews.setEnabled(true);
                    }
                } catch (Exception e) {
                    Log.e("TAG", "unable to receive broadcast");
                }
            }

            @Override
            public void whenOffline() {
                try {
                    Snackbar
                            .make(parentLayout, "You're offline \uD83D\uDCF6\u274C. Some features are disabled until you're back online. Click on \"Offline Reading\" to navigate to the offline reading section to read any saved book.", Snackbar.LENGTH_INDEFINITE)
                            .setTextMaxLines(20)
                            .setAction("Ok", view -> {

                            })
                            .show();
                    // Search, paging, the list and the count-based actions all need the database,
                    // so they are hidden or disabled until whenOnline runs.
                    searchView.setVisibility(View.GONE);
                    more_books_btn.setVisibility(View.GONE);
                    bottom_screen_textView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    sort.setEnabled(false);
                    reviews.setEnabled(false);

                    // Closes a progress dialog that a pending query would otherwise have
                    // dismissed.
                    if(customDialog.isShowing()) customDialog.dismiss();

                } catch (Exception e) {
                    Log.e("TAG", "unable to receive broadcast");
                }
            }
        });
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with the unregisterReceiver in onDestroy and at the top of this method, so only
        // one receiver stays registered.
        registerReceiver(networkChangeReceiver, filter);
    }

    /**
     * Sorts the shared list in place, highest count first, by comparing b2 with b1. Reads of 5, 40
     * and 12 become 40, 12, 5. An option string that matches none of the four leaves the order
     * unchanged.
     */
    private void sortBooks(String sortOption) {
        if (sortOption.equals(getString(R.string.most_read))) {
            Collections.sort(englishBookCollection, new Comparator<BookModel>() {
                @Override
                public int compare(BookModel b1, BookModel b2) {
                    return Integer.compare(b2.getReads(), b1.getReads());
                }
            });
        } else if (sortOption.equals(getString(R.string.most_shared))) {
            Collections.sort(englishBookCollection, (b1, b2) -> Integer.compare(b2.getShares(), b1.getShares()));
        } else if (sortOption.equals(getString(R.string.most_bookmarked))) {
            Collections.sort(englishBookCollection, (b1, b2) -> Integer.compare(b2.getBookmarks(), b1.getBookmarks()));
        } else if (sortOption.equals(getString(R.string.most_rated))) {
            Collections.sort(englishBookCollection, (b1,b2) -> Integer.compare(b2.getRate(), b1.getRate()));
        }
    }

    private void handleClickListeners() {
        read_offline.setOnClickListener(view-> {
            startActivity(new Intent(this, OfflineBooks.class));
        });


        swipeRefreshLayout.setOnRefreshListener(()-> {
            // Refreshing re-registers the receiver, and its online callback reloads the page. The
            // spinner is stopped right away rather than when the data arrives.
            LoadContents();
            bookSelectedFromMainPage = null;
            swipeRefreshLayout.setRefreshing(false);
        });


        reviews.setOnClickListener(view-> {
            new ViewReviewsSheet("").show(getSupportFragmentManager(), "");
        });


        // Each tap asks for the next page after lastKey.
        more_books_btn.setOnClickListener(view-> {
            LoadMoreBooks();
        });

        history.setOnClickListener(view-> {
            startActivity(new Intent(this, ReadingHistory.class));
        });

    }

    /**
     * Count options and the default option store the sort, set isSorting and reload through
     * LoadContents. Only the count options make the load read all books; the default option
     * reloads the 10-book A–Z first page. The three category options skip the reload and call
     * FetchBooksByPublishID with their own id and header label.
     */
    private void handleSortingEvents() {
        sort.setOnClickListener(view -> {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(AllBooks.this, R.style.ContextMenuStyle);
            PopupMenu menu = new PopupMenu(contextThemeWrapper, view);
            menu.inflate(R.menu.sort_menu);
            menu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.mostReads) {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "", true, true);
                    sortTypeSelected = getString(R.string.most_read);
                    isSorting = true;
                    LoadContents();
                    displaySortSelected.setText(getString(R.string.most_read));
                    return true;
                } else if (item.getItemId() == R.id.mostShared) {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "", true, true);
                    sortTypeSelected = getString(R.string.most_shared);
                    isSorting = true;
                    LoadContents();
                    displaySortSelected.setText(getString(R.string.most_shared));
                    return true;
                } else if (item.getItemId() == R.id.mostBookmarked) {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "", true, true);
                    sortTypeSelected = getString(R.string.most_bookmarked);
                    displaySortSelected.setText(getString(R.string.most_bookmarked));
                    isSorting = true;
                    LoadContents();
                    return true;
                } else if (item.getItemId() == R.id.defaultSort) {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "", true, true);
                    // An empty string selects the A–Z branch and the 10-book first page, while
                    // isSorting still keeps the intent's book out.
                    sortTypeSelected = "";
                    displaySortSelected.setText(getString(R.string.default_a_z));
                    isSorting = true;
                    LoadContents();
                    return true;
                } else if (item.getItemId() == R.id.newPublish) {
                    publishType = getString(R.string.newly_published);
                    FetchBooksByPublishID(newPublishID);
                    return true;
                } else if (item.getItemId() == R.id.newBooks) {
                    publishType = getString(R.string.new_books);
                    FetchBooksByPublishID(newBooksID);
                    return true;
                } else if (item.getItemId() == R.id.classics) {
                    publishType = getString(R.string.classic_books);
                    FetchBooksByPublishID(classicsID);
                    return true;
                } else if (item.getItemId() == R.id.most_rated) {
                    customDialog = GeneralFunctionalClass.CustomProgressDialog(this, "", true, true);
                    sortTypeSelected = getString(R.string.most_rated);
                    displaySortSelected.setText(getString(R.string.most_rated));
                    isSorting = true;
                    LoadContents();
                    return true;
                }
                return false;
            });
            menu.show();
        });

    }

    /**
     * Once shutdown is called the executor accepts no new tasks. Removing all handler callbacks
     * drops any posted UI updates, and the receiver and popup are released along with the
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        executorService.shutdown();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(networkChangeReceiver);
        if(popupWindow != null) popupWindow.dismiss();
    }
}
