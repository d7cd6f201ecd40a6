/*
 * Shows the user's reading history as a list of book rows, each with a cover, the time since it
 * was last read and an editable completed count. Each row can reopen its book, save a new
 * completed count through BookReadingTracker, or expand a ViewStub that shows the latest
 * time-spent entry for that book. That entry is read from TimeSpentOnBookDB on a shared thread
 * pool, and the result is handed back to the main thread through a main-looper Handler. The owner
 * should call ShutDownExecutorsAndHandlerCallbacks when the list goes away, so no pool threads
 * keep running and no queued UI updates run afterwards.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renralia.hrmwbkslite.Databases.BookReadingTracker;
import com.renralia.hrmwbkslite.Databases.TimeSpentOnBookDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.UtilityClass.GeneralFunctionalClass;
import com.renralia.hrmwbkslite.bottomsheets.ViewAllTimeSpentOnBook;
import com.renralia.hrmwbkslite.model.BookHistoryModel;
import com.renralia.hrmwbkslite.model.TimeSpentOnBooksModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BookHistoryAdapter extends RecyclerView.Adapter<BookHistoryAdapter.BookHistoryViewHolder> {

    /**
     * Used here for formatting the last-read timestamp and for handling the revisit button.
     */
    GeneralFunctionalClass functionalClass = new GeneralFunctionalClass();
    /**
     * One pool for every row, sized to the number of available processors. It keeps its threads
     * until ShutDownExecutorsAndHandlerCallbacks shuts it down.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Bound to the main looper so that results from pool threads are applied to views on the UI
     * thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    ArrayList<BookHistoryModel> historyModels;

    public BookHistoryAdapter(Context context, ArrayList<BookHistoryModel> historyModels) {
        this.context = context;
        this.historyModels = historyModels;
    }

    @NonNull
    @Override
    public BookHistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.book_activity_history_content, parent, false);
        return new BookHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookHistoryViewHolder holder, int position) {
        BookHistoryModel model = historyModels.get(position);

        holder.bookTitle.setText(model.getBookTitle());
        // A last-read value of 0 leaves the label unset. A formatted result of exactly "54 years"
        // is shown as "Just now", and any other result gets the "Last Read: " prefix.
        if (model.getLastRead() != 0) {
            String lastRead = functionalClass.formatTimePassedTimestamp(model.getLastRead());
            String setLastRead = lastRead.equals("54 years") ? "Just now" : "Last Read: " + lastRead;
            holder.lastRead.setText(setLastRead);
        }

        // The count label is shown only for a non-zero count, e.g. 3 gives "Completed: 3 time(s)";
        // a zero count hides it.
        if (model.getComplete_count() != 0){
            String completeCount = "Completed: " + model.getComplete_count() + " time(s)";
            holder.complete_count.setText(completeCount);
            holder.complete_count.setVisibility(View.VISIBLE);
        } else {
            holder.complete_count.setVisibility(View.GONE);
        }

        // The cover is requested only when the model has a non-empty cover string.
        if (model.getBookCover() != null && !model.getBookCover().isEmpty()){
            Glide.with(holder.bookCover.getContext().getApplicationContext())
                    .load(model.getBookCover())
                    .into(holder.bookCover);
        }

        //track the completed count entered by the user
        storeValueInEditText(holder.editText, holder.complete_count, model.getBookTitle());
        // Reopens the book with its title, cover, url and web id, and passes the "continue
        // reading" string resource as the last argument.
        holder.revisit.setOnClickListener(v -> functionalClass.handleReadingButtonClicked(context, model.getBookTitle(), model.getBookCover(), model.getBookUrl(), model.getWebBookId(),context.getString(R.string.continue_reading_book)));

        // A reused row may hold the log of the book it showed before: the stub takes its place
        // again, so a tap loads this book's log.
        View shownLog = holder.itemView.findViewById(R.id.timeSpentLog);
        if (shownLog != null) {
            ViewGroup row = (ViewGroup) shownLog.getParent();
            int at = row.indexOfChild(shownLog);
            row.removeViewAt(at);
            row.addView(holder.viewStub, at);
        }
        // Re-enabled on every bind because a tap on the book this row showed earlier disabled the
        // button.
        holder.showTimeSpentOnBook.setEnabled(true);
        //show time spent on book
        holder.showTimeSpentOnBook.setOnClickListener(v -> {
            // Set before inflate() so that it runs during inflation and receives the freshly
            // inflated layout.
            holder.viewStub.setOnInflateListener((viewStub, inflated) -> {
                RecyclerView recyclerView = inflated.findViewById(R.id.recyclerview);
                Button evenMore = inflated.findViewById(R.id.more_btn);
                TextView bookEmptyTitle = inflated.findViewById(R.id.bookTitle);

                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                ArrayList<TimeSpentOnBooksModel> timeSpentOnBooksModels = new ArrayList<>();
                // Fills the list asynchronously; the inflated RecyclerView has no adapter until
                // the background read posts one.
                getTimeSpent(model.getBookTitle(), timeSpentOnBooksModels, recyclerView);

                // The inflated layout has its own bookTitle view, which is hidden here.
                bookEmptyTitle.setVisibility(View.GONE);

                // The context must be an AppCompatActivity for its fragment manager to be reached;
                // any other context makes this cast throw.
                evenMore.setOnClickListener(v1 -> new ViewAllTimeSpentOnBook(model.getBookTitle())
                        .show(((AppCompatActivity) context).getSupportFragmentManager(), "time spent on book"));
            });

            holder.viewStub.inflate();
            // A ViewStub can be inflated only once while it sits in the row, so a second tap would
            // throw; disabling the button blocks that.
            holder.showTimeSpentOnBook.setEnabled(false); //disable btn
        });

        // Only non-empty input is saved. Text that Integer.parseInt rejects throws inside the try,
        // so it is logged and no toast appears.
        holder.save.setOnClickListener(v -> {
            String inputValue = holder.editText.getText().toString();
            if (inputValue != null && !inputValue.isEmpty()) {
                // try-with-resources closes the tracker after the update, whether or not the
                // update throws.
                try (BookReadingTracker bookReadingTracker = new BookReadingTracker(context)) {
                    bookReadingTracker.UpdateCompletedCount(
                            model.getBookTitle(),
                            Integer.parseInt(inputValue)
                    );
                    Toast.makeText(context, "Saved", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.e("book reading tracker", "unable to update completed count");
                }
            } else {
                // Empty input leaves the stored count unchanged, flags the field and moves focus
                // to it.
                holder.editText.setError("record the number here.");
                holder.editText.requestFocus();
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyModels.size();
    }

    /**
     * Caches the row's views once per inflated row. The textView field is looked up but never used
     * in this adapter.
     */
    public static class BookHistoryViewHolder extends RecyclerView.ViewHolder{
        ImageView bookCover;
        TextView bookTitle, lastRead, textView, complete_count;
        EditText editText;
        Button revisit, showTimeSpentOnBook, save;
        ViewStub viewStub;
        public BookHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            bookTitle = itemView.findViewById(R.id.bookTitle);
            bookCover = itemView.findViewById(R.id.bookCover);
            lastRead = itemView.findViewById(R.id.lastRead);
            complete_count = itemView.findViewById(R.id.complete_count);
            showTimeSpentOnBook = itemView.findViewById(R.id.showTimeSpentOnBook);
            textView = itemView.findViewById(R.id.textView);
            editText = itemView.findViewById(R.id.editText);
            revisit = itemView.findViewById(R.id.revisit);
            viewStub = itemView.findViewById(R.id.viewStub);
            save = itemView.findViewById(R.id.save);
        }
    }

    /**
     * Reads only the first row of the latest-time-spent cursor, so the inline list holds at most
     * one entry; the full history is reached through the "more" button. When the cursor is empty,
     * nothing is posted and the list stays empty.
     */
    private void getTimeSpent(String bookTitle, ArrayList<TimeSpentOnBooksModel> timeSpentOnBooksModels, RecyclerView timeSpentOnBookRv) {
        // The database is closed by the background task once it has read from it.
        try {
            TimeSpentOnBookDB timeSpentOnBookDB = new TimeSpentOnBookDB(context);
            // The catch below covers only opening the database and submitting the task; the task
            // body runs later on a pool thread.
            executorService.execute(() -> {
                try {
                Cursor latest = timeSpentOnBookDB.getLatestTimeSpent(bookTitle);

                if (latest.getCount() > 0) {
                    List<TimeSpentOnBooksModel> models = new ArrayList<>();

                    if (latest.moveToFirst()) {
                        TimeSpentOnBooksModel model1 = new TimeSpentOnBooksModel();
                        // Cursor columns by index: 0 is the date, 1 is the title, 2 is the time
                        // spent and 3 is the last page. A null last page is stored as 0.
                        model1.setDate(latest.getString(0));
                        model1.setBookTitle(latest.getString(1));
                        model1.setTimeSpent(latest.getInt(2));
                        int numPages = !latest.isNull(3) ? latest.getInt(3) : 0;
                        model1.setLastPageRead(numPages);
                        models.add(model1);
                    }

                    // The shared list and the RecyclerView are updated only on the main thread,
                    // and a new adapter is attached each time.
                    handler.post(() -> {
                        timeSpentOnBooksModels.addAll(models);
                        TimeSpentOnBooksAdapter timeSpentOnBooksAdapter = new TimeSpentOnBooksAdapter(context, timeSpentOnBooksModels);

                        timeSpentOnBookRv.setAdapter(timeSpentOnBooksAdapter);
                        timeSpentOnBooksAdapter.notifyDataSetChanged();
                    });
                }
                } finally {
                    timeSpentOnBookDB.close();
                }
            });
        } catch (Exception e) {
            Log.e("DB error", "time spent retrieval error");
        }
    }

    //stops background work and drops pending main-thread callbacks
    public void ShutDownExecutorsAndHandlerCallbacks(){
        // shutdown() lets tasks already submitted finish but accepts no new ones. A later tap on a
        // row would then make execute throw, which getTimeSpent's catch logs.
        if (executorService != null) {
            executorService.shutdown();
        }
        if (handler != null){
            // Passing null removes every pending callback and message on this handler, including
            // time-spent results not yet applied.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Mirrors the typed text into the completed count label.
     */
    private void storeValueInEditText(EditText editText, TextView complete_reading_count, String bookTitle) {
        // Every keystroke rewrites the label, e.g. typing "4" shows "Completed: 4 time(s)". The
        // label is revealed after the edit, because onBindViewHolder hides it when the stored
        // count is zero.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String complete_count_string = "Completed: " + s.toString() + " time(s)";
                complete_reading_count.setText(complete_count_string);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (complete_reading_count.getVisibility() == View.GONE){
                    complete_reading_count.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}
