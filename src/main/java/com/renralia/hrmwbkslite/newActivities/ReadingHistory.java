/*
 * Shows the user's book reading history in a vertical list, either for every book or, when a title
 * arrives in the launching intent, for that one book only. onCreate wires the views and reads the
 * title extra before calling fetchHistory. fetchHistory queries the BookReadingTracker on a
 * background pool and posts the built models back through a main-looper Handler. The shared
 * historyModels list is only changed inside that main-thread post and is then handed to a fresh
 * BookHistoryAdapter. An empty result shows a dialog whose ok button closes the screen, and
 * onDestroy stops the pool, closes the tracker and clears pending posts and the adapter's own
 * workers.
 */
package com.renralia.hrmwbkslite.newActivities;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renralia.hrmwbkslite.Databases.BookReadingTracker;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.adapter.BookHistoryAdapter;
import com.renralia.hrmwbkslite.model.BookHistoryModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReadingHistory extends AppCompatActivity {
    ExecutorService executorService;
    Handler handler;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Backing list for the adapter; each successful fetch replaces its whole content, always on
     * the main thread.
     */
    ArrayList<BookHistoryModel> historyModels;
    BookHistoryAdapter adapter;
    TextView textView;

    ImageView infoIcon;
    LinearLayout parentLayout;
    ImageView backArrow;
    BookReadingTracker readingTracker;
    private String bookTitle;
    /**
     * Chooses which tracker query fetchHistory runs. It is set in onCreate before fetchHistory is
     * called, so the background task sees the final value.
     */
    boolean singleBookQuery;

    public ReadingHistory(){
       // Pool sized by the processor count. fetchHistory is the one submitter in this class, so
       // one query task runs per launch.
       executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
       // Bound to the main looper, so work posted from the pool thread runs where views may be
       // touched.
       handler = new Handler(Looper.getMainLooper());
       historyModels = new ArrayList<>();
       singleBookQuery = false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_reading_history);

        recyclerView = findViewById(R.id.recyclerview);
        refreshLayout = findViewById(R.id.swipeRefresh);
        textView = findViewById(R.id.textview);
        infoIcon = findViewById(R.id.infoIcon);
        parentLayout = findViewById(R.id.readingHistory);
        backArrow = findViewById(R.id.backArrow);

        // load list into recyclerview
        recyclerView.setLayoutManager(new LinearLayoutManager(ReadingHistory.this,LinearLayoutManager.VERTICAL,false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(ReadingHistory.this,LinearLayoutManager.VERTICAL));

        SharedPreferences getPrefs = getSharedPreferences("Theme type selected",0);
        // The flag is false when it was never saved, so the light-theme icons in the else branch
        // are used on first run.
        boolean isDarkModeOn = getPrefs.getBoolean("night mode",false);

        readingTracker = new BookReadingTracker(ReadingHistory.this);

        bookTitle = getIntent().getStringExtra("title");
        // Example: a missing extra or an empty title gives false, so the whole history is loaded
        // instead of one book's records.
        singleBookQuery = bookTitle != null && !bookTitle.isEmpty();

        // loads either a single book's history or the whole history
        fetchHistory();

        // to refresh the adapter on swipe refresh
        refreshLayout.setOnRefreshListener(() -> {
            // The refresh only redraws from the rows already held in historyModels and does not
            // query the tracker again. The null check covers a swipe before the first result
            // arrived or after an empty result.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            // Nothing asynchronous follows, so the spinner is stopped straight away.
            refreshLayout.setRefreshing(false);
        });

        // exit when the back button is pressed
        backArrow.setOnClickListener(v-> finish());

        infoIcon.setOnClickListener(v->{
            GeneralFunctionalClass.showPopupWindow(parentLayout,ReadingHistory.this,v,
                    getString(R.string.track_reading_history),
                    null,null,null,null,null,R.color.hbrLogoTeal);
        });


        // Dark mode gets the outline and white icon variants; light mode gets the baseline and
        // black ones.
        if(isDarkModeOn){
            Drawable drawable = ContextCompat.getDrawable(ReadingHistory.this,R.drawable.outline_history_24);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,drawable,null);
            infoIcon.setImageResource(R.drawable.baseline_info_outline_24_white);
            backArrow.setImageResource(R.drawable.baseline_arrow_back_24_white);
        }else {
            Drawable drawable = ContextCompat.getDrawable(ReadingHistory.this,R.drawable.baseline_history_24);
            textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,drawable,null);
            infoIcon.setImageResource(R.drawable.baseline_info_outline_24_black);
            backArrow.setImageResource(R.drawable.baseline_arrow_back_24_black);
        }
    }


    /**
     * Builds the rows off the main thread and delivers them to the UI in one post, so the database
     * read never blocks drawing.
     */
    private void fetchHistory(){
        executorService.execute(()->{
            List<BookHistoryModel> models = new ArrayList<>();
            Cursor cursor;
            if(singleBookQuery){
                cursor =readingTracker.getTrackingRecordForABook(bookTitle);
            }else {
                cursor = readingTracker.getAllBookActivityHistory();
            }
            // Columns are read by position, so the chosen query must return title, cover, url, web
            // book id, last-read time and completion count in that order.
            if(cursor.getCount()>0){
                while (cursor.moveToNext()){
                    BookHistoryModel model = new BookHistoryModel();
                    model.setBookTitle(cursor.getString(0));
                    model.setBookCover(cursor.getString(1));
                    model.setBookUrl(cursor.getString(2));
                    model.setWebBookId(cursor.getString(3));
                    model.setLastRead(cursor.getLong(4));
                    // A null completion count is stored as 0.
                    model.setComplete_count(cursor.isNull(5) ?0 :cursor.getInt(5));
                    models.add(model);
                }
            }
            // models is local to the task, so the worker never touches historyModels; the swap
            // happens only inside this main-thread post.
            handler.post(()->{
                if(models.isEmpty()){
                    // the history list is empty
                    new MaterialAlertDialogBuilder(ReadingHistory.this)
                            .setTitle("Empty Book History")
                            .setMessage("Any book you read will be added to your history list here. This feature enables you to track your reading progress and to quickly revisit a book.")
                            .setNegativeButton("ok",(dialog, which) -> finish())
                            .show();
                }else {
                    // Clearing before addAll keeps a repeated fetch from appending the same rows
                    // twice.
                    if(!historyModels.isEmpty()){
                        historyModels.clear();
                    }
                    historyModels.addAll(models);
                    // A new adapter is attached on every fetch rather than reusing the old one.
                    adapter = new BookHistoryAdapter(ReadingHistory.this,historyModels);
                    recyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a running query finish but accepts no new tasks.
        executorService.shutdown();
        readingTracker.close();
        // Drops a result post still queued, so it cannot build a dialog or adapter for a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);

        // to shut down the executors and handler callbacks of the adapter
        if(adapter != null){
            adapter.ShutDownExecutorsAndHandlerCallbacks();
        }
    }
}
