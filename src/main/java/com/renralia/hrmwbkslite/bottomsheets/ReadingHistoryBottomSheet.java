/*
 * Shows a bottom sheet of reading history from the local BookReadingTracker database, for one book
 * when bookTitle is non-empty and for every book otherwise. The cursor is read on a pool thread
 * into a temporary list. The main-thread handler then copies that list into the one given to a new
 * BookHistoryAdapter. onDismiss shuts the pool down, closes the tracker on its own thread once
 * queued work has ended, drops pending handler posts and tells the adapter to stop its own work.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import static android.content.Context.MODE_PRIVATE;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Databases.BookReadingTracker;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.BookHistoryAdapter;
import com.renralia.hrmwbkslite.model.BookHistoryModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class ReadingHistoryBottomSheet extends BottomSheetDialogFragment {

    private String bookTitle;
    BookReadingTracker readingTracker;
    BookHistoryAdapter adapter;
    /**
     * The pool is sized to the processor count, but each view creation submits only one read task.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Posts back to the main thread, where the RecyclerView may be changed.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set in onViewCreated from bookTitle and read by the background task to choose the query.
     */
    boolean singleBookQuery = false;

    public ReadingHistoryBottomSheet() {
    }


    public ReadingHistoryBottomSheet(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.book_reading_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences sharedPrefForNightMode = getContext().getSharedPreferences("Theme type selected", MODE_PRIVATE);
        boolean darkMode = sharedPrefForNightMode.getBoolean("night mode", false);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        TextView headline = view.findViewById(R.id.textview);
        ArrayList<BookHistoryModel> models = new ArrayList<>();

        // A null or empty title, for example from the no-argument constructor, gives false and
        // selects the all-books query.
        singleBookQuery = bookTitle != null && !bookTitle.isEmpty();
        readingTracker = new BookReadingTracker(getContext());
        // A sheet rebuilt by the system, after a rotation for one, has lost the values it was
        // opened with, so it closes; the tracker above is opened first, as onDismiss closes it.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }

        // The database read runs off the main thread; only the finished list crosses back through
        // the handler.
        executorService.execute(()->{

            List<BookHistoryModel> tempModels = new ArrayList<>();

           Cursor cursor;
           if(singleBookQuery){
               cursor = readingTracker.getTrackingRecordForABook(bookTitle);
           }else{
               cursor = readingTracker.getAllBookActivityHistory();
           }
            // With zero rows the temporary list stays empty and an adapter is still created with
            // an empty list.
            if(cursor.getCount() > 0){
                while(cursor.moveToNext()){
                    // Column 5 holds the completion count; a zero leaves the model's own default,
                    // and columns 0 to 4 are read as title, cover, URL, web book ID and last-read
                    // time.
                    int completed_bit = cursor.getInt(5);
                    BookHistoryModel model = new BookHistoryModel();
                    model.setBookTitle(cursor.getString(0));
                    model.setBookCover(cursor.getString(1));
                    model.setBookUrl(cursor.getString(2));
                    model.setWebBookId(cursor.getString(3));
                    model.setLastRead(cursor.getLong(4));
                    if(completed_bit != 0){
                        model.setComplete_count(completed_bit);
                    }

                    tempModels.add(model);
                }
            }

            handler.post(()->{
                // The read can finish after the sheet has been removed; this check stops it from
                // touching views or a null context.
                if(!isAdded()) return;
                // models is captured by both lambdas; clearing it first keeps a second post from
                // duplicating rows.
                if(!models.isEmpty()){
                    models.clear();
                }
                models.addAll(tempModels);

                // Kept in the field so onDismiss can tell this adapter to stop its work.
                adapter = new BookHistoryAdapter(getContext(),models);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
                adapter.notifyDataSetChanged();
            });
        });


        // The history icon goes at the end of the headline, with a different drawable for each
        // theme.
        if(darkMode){
            headline.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,ContextCompat.getDrawable(getContext(),R.drawable.outline_history_24),null);
        }else{
            headline.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,ContextCompat.getDrawable(getContext(),R.drawable.baseline_history_24),null);
        }


    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Shutting down the pool, closing the tracker once queued work has finished and clearing
        // the handler callbacks stop queued work from using the closed database or the dismissed views.
        executorService.shutdown();
        // A local copy is captured so the closing thread always closes the tracker that was open
        // at dismissal.
        BookReadingTracker tracker = readingTracker;
        new Thread(() -> {
            try {
                // Waiting runs on a separate thread so onDismiss does not block the main thread
                // while the read finishes.
                executorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
            // The tracker is closed after the wait, including when the wait is interrupted.
            tracker.close();
        }).start();
        // Passing null removes every pending post, so a list delivered after dismissal is dropped.
        handler.removeCallbacksAndMessages(null);
        if(adapter != null){
            adapter.ShutDownExecutorsAndHandlerCallbacks();
        }
    }
}
