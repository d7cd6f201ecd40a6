/*
 * Lists the books saved in the local bookmark database and lets the user search them through a
 * SearchView with a suggestion popup. booksFromLocalDB reads the rows on a worker thread, builds
 * one book model and one suggestion entry (the book name) per row, then on the main thread fills
 * the list, the count label and the suggestion data. Typing filters both the book adapter and the
 * suggestion adapter; isTyping then decides whether handleQuerySuggestions shows the popup under
 * the search card or dismisses it. A "bookName" extra in the launch intent is submitted as a
 * search once loading finishes, and an empty library shows a dialog that closes the screen.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.BookmarkListsDB;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.UtilityClass2.OfflineBooksSearchFilter;
import com.renralia.hrmwbkslite.adapter.OfflineBooksAdapter;
import com.renralia.hrmwbkslite.model.OfflineBooksModel;
import com.renralia.hrmwbkslite.model.SearchHistoryModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OfflineBooks extends AppCompatActivity {
    OfflineBooksAdapter adapter;
    RecyclerView recyclerView, querySuggestionView;
    TextView countItems,recentSearches;
    Dialog progressDialog;
    CoordinatorLayout coordinatorLayout;
    SearchView searchView;
    ArrayList<OfflineBooksModel> offlineBooksModels;
    ArrayList<SearchHistoryModel> querySuggestionModels;
    BookmarkListsDB bookmarkListsDB;
    ExecutorService executorService = Executors.newSingleThreadExecutor();
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set once the popup view has been inflated, so it is built a single time and reused for every
     * later query.
     */
    private boolean isInflated = false;
    /**
     * True while the user types text that is not empty; handleQuerySuggestions shows the popup
     * only while it is true.
     */
    private boolean isTyping = false;
    /**
     * Optional name passed in the launch intent; when present it is submitted as a search once the
     * books are loaded.
     */
    String bookNameFromIntent;
    PopupWindow popupWindow;
    OfflineBooksSearchFilter suggestionAdapter;
    CardView cardView;

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_offline_books);
        bookmarkListsDB=new BookmarkListsDB(OfflineBooks.this);

        recyclerView=findViewById(R.id.bookmarkListView);
        countItems=findViewById(R.id.bookmark_count);
        coordinatorLayout = findViewById(R.id.offlineListLayout);
        searchView = findViewById(R.id.searchView);
        cardView=findViewById(R.id.cardview);

        searchView.setQueryHint("Search Library");
        searchView.setIconifiedByDefault(false);
        offlineBooksModels=new ArrayList<>();
        querySuggestionModels=new ArrayList<>();
        // Picking a suggestion submits it as the query, then clears isTyping so the next
        // handleQuerySuggestions call dismisses the popup.
        suggestionAdapter=new OfflineBooksSearchFilter(this, querySuggestionModels, query -> {
            searchView.setQuery(query, true);
            isTyping=false;
        });

        // Dismissed either by the posted load runnable or by checkIfListEmpty, whichever path the
        // load takes.
        progressDialog=GeneralFunctionalClass.CustomProgressDialog(this,"",true, true);
        bookNameFromIntent=getIntent().getStringExtra("bookName");
        booksFromLocalDB();
        performSearch();
    }
    /**
     * Attaches the listener that keeps the book list, the suggestions and the popup in step with
     * the search text.
     */
    private void performSearch(){
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false for an empty or null submit lets SearchView apply its default
                // handling.
                if(query != null && !query.isEmpty()){
                    // adapter stays null until booksFromLocalDB has posted its results, so queries
                    // typed before that only filter the suggestions.
                    if(adapter != null) adapter.getFilter().filter(query);
                    suggestionAdapter.getFilter().filter(query);
                    isTyping=false;
                    return true;
                }
                return false;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public boolean onQueryTextChange(String newText) {
                // A non-empty query filters both the book list and the suggestions. An empty one
                // shows every saved book again and hides the popup.
                if(newText != null && !newText.isEmpty()){
                    isTyping=true;
                    if(adapter != null) adapter.getFilter().filter(newText);
                    // The popup is refreshed from the filter's completion callback, so the header
                    // count reflects the filtered suggestions rather than the previous ones.
                    suggestionAdapter.getFilter().filter(newText, count -> handleQuerySuggestions());
                }else{
                    isTyping=false;
                    if(adapter != null) adapter.getFilter().filter(newText);
                    handleQuerySuggestions();
                    //Toggle the keyboard when the query is cleared
                    InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Toggles the soft keyboard when the query is cleared.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
                }
                return true;
            }
        });
    }
    /**
     * Builds the popup on the first call, then updates its header count and shows or dismisses it
     * based on isTyping.
     */
    private void handleQuerySuggestions(){
        if(!isInflated){
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView = inflater.inflate(R.layout.search_history_layout, coordinatorLayout, false);

            querySuggestionView = popView.findViewById(R.id.search_history_recyclerview);
            recentSearches=popView.findViewById(R.id.search_history_top_textview);

            querySuggestionView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false));
            querySuggestionView.setAdapter(suggestionAdapter);
            suggestionAdapter.notifyDataSetChanged();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The popup takes half the screen height; for example, a 2400-pixel-tall display gives
            // a 1200-pixel popup.
            int height = (int) (displayMetrics.heightPixels/2);

            // Full width, and it closes on touches outside it.
            popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.MATCH_PARENT, height);
            popupWindow.setOutsideTouchable(true);

            isInflated=true;
        }
        //Shows the number of query suggestions
        if (recentSearches != null) {
            // With three matching suggestions the header reads "Suggestions(3)".
            String suggestions = "Suggestions(" + suggestionAdapter.getItemCount() + ")";
            recentSearches.setText(suggestions);
        }

        if(!isTyping)
        {
            if(popupWindow != null){
                popupWindow.dismiss();
            }
        }else{
            if(popupWindow != null){
                // Anchored below the search card so the suggestions drop down from the search
                // field.
                popupWindow.showAsDropDown(cardView);
            }
        }
    }
    @SuppressLint("NotifyDataSetChanged")
    private void booksFromLocalDB() {
        executorService.execute(() ->{
            List<OfflineBooksModel> models = new ArrayList<>();
            List<SearchHistoryModel> searchModels = new ArrayList<>();
            Cursor dataSaved = bookmarkListsDB.getOfflineBooks();
            if (dataSaved.getCount() > 0) {
                while (dataSaved.moveToNext()) {
                    // Column 0, the book name, fills both the book model and the matching search
                    // suggestion; columns 1, 4, 5 and 6 give the cover, summary, author info and
                    // author picture.
                    String searchItem = dataSaved.getString(0);
                    SearchHistoryModel searchModel = new SearchHistoryModel();
                    OfflineBooksModel booksModel = new OfflineBooksModel();
                    booksModel.setName(dataSaved.getString(0));
                    booksModel.setBookcover(dataSaved.getString(1));
                    booksModel.setSummary(dataSaved.getString(4));
                    booksModel.setAuthorinfo(dataSaved.getString(5));
                    booksModel.setAuthorpic(dataSaved.getString(6));

                    models.add(booksModel);

                    searchModel.setSearchItem(searchItem);
                    searchModels.add(searchModel);
                }
                //Passes the loaded books to the adapter on the main thread
                 handler.post(() ->{
                     if (!offlineBooksModels.isEmpty())
                         offlineBooksModels.clear();

                     offlineBooksModels.addAll(models);
                     adapter = new OfflineBooksAdapter(OfflineBooks.this, offlineBooksModels);
                     recyclerView.setLayoutManager(new LinearLayoutManager(OfflineBooks.this, LinearLayoutManager.VERTICAL, false));
                     recyclerView.setAdapter(adapter);
                     adapter.notifyDataSetChanged();
                     // For example, two books read as "My Library: 2 books".
                     String textItems = offlineBooksModels.size() == 1 ? "book" : offlineBooksModels.size() > 1 ? "books" : "empty";
                     String myBooks = OfflineBooks.this.getString(R.string.my_library) + ": " + adapter.getItemCount() + " " + textItems;
                     countItems.setText(myBooks);

                     querySuggestionModels.addAll(searchModels);

                     // Submitting the intent's book name filters the list right away; isTyping is
                     // then cleared so the popup is dismissed rather than shown.
                     if (bookNameFromIntent != null && !bookNameFromIntent.isEmpty()) {
                         searchView.setQuery(bookNameFromIntent, true);
                         isTyping = false;
                         handleQuerySuggestions();
                     }
                     progressDialog.dismiss();
                 });
            }
            // Closed on the worker thread after every row has been copied into models.
            dataSaved.close();

            // Check for an empty library once loading is done
            handler.post(this::checkIfListEmpty);
        });
    }
    private void checkIfListEmpty(){
        // adapter is null when the table had no rows, because the load runnable was never posted.
        if(adapter == null || offlineBooksModels.isEmpty())
        {
            // Not cancelable, so the only way out is the button, which closes the screen.
            new MaterialAlertDialogBuilder(OfflineBooks.this)
                    .setTitle("Empty Library")
                    .setMessage("Bookmark some of the online books to show here in your library. To add a book to your library, click on the bookmark icon beside a book.")
                    .setCancelable(false)
                    .setNegativeButton("Cancel", (dialog, i) -> finish())
                    .show();

            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The worker is shut down and queued main-thread posts are dropped before the database is
        // closed, so a pending load cannot touch a closed BookmarkListsDB.
        executorService.shutdown();
        handler.removeCallbacksAndMessages(null);
        if(popupWindow != null){
            popupWindow.dismiss();
        }
        if(bookmarkListsDB != null){
            bookmarkListsDB.close();
        }
    }
}
