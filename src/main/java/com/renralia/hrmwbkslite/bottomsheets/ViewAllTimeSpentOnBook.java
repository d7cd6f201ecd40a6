/*
 * Shows, in a bottom sheet, every reading session stored locally for one book. onViewCreated
 * prepares the list and, when a title was given, calls getTimeSpent. getTimeSpent reads the
 * database on a pool thread, turns each cursor row into a TimeSpentOnBooksModel and posts the
 * finished batch to the main thread, where the rows are added and an adapter is attached.
 * onDismiss shuts the pool and drops any post that has not run yet.
 */
package com.renralia.hrmwbkslite.bottomsheets;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.Databases.TimeSpentOnBookDB;
import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.adapter.TimeSpentOnBooksAdapter;
import com.renralia.hrmwbkslite.model.TimeSpentOnBooksModel;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ViewAllTimeSpentOnBook extends BottomSheetDialogFragment {
    /**
     * Set only by the one-argument constructor. When it is null or empty, neither the query nor
     * the title text runs, and the list stays empty.
     */
    private String bookTitle;
    public ViewAllTimeSpentOnBook(){

    }
    public ViewAllTimeSpentOnBook(String bookTitle){
        this.bookTitle = bookTitle;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.recyclerview_layout,viewGroup,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A sheet rebuilt by the system, after a rotation for one, has lost the values it was
        // opened with, so it closes.
        if (savedInstanceState != null) {
            dismiss();
            return;
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        Button moreBtn = view.findViewById(R.id.more_btn);
        TextView title = view.findViewById(R.id.bookTitle);

        // The shared layout carries a button that this sheet never uses, so it is hidden.
        moreBtn.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));

        // Filled only on the main thread, inside the post made by getTimeSpent.
        ArrayList<TimeSpentOnBooksModel> listOfTimeSpent = new ArrayList<>();

        if (bookTitle != null && !bookTitle.isEmpty()){
            getTimeSpent(bookTitle,listOfTimeSpent,recyclerView);
            title.setText(getContext().getString(R.string.time_spent_on_reading) + " " + bookTitle);
        }
    }
    /**
     * Sized to the processor count and created with each sheet instance. Each getTimeSpent call
     * submits one task to it.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
    /**
     * Bound to the main looper, so the list and RecyclerView are touched only on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    private void getTimeSpent(String bookTitle,ArrayList<TimeSpentOnBooksModel> listOfTimeSpent,
                              RecyclerView timeSpent){
        try {
            TimeSpentOnBookDB timeSpentOnBookDB = new TimeSpentOnBookDB(getContext());
            /*multi-threading*/
            executorService.execute(()->{
                // db and timeSpentOnBookDB are the same helper. The try block closes it when the
                // task ends, whether the loop finishes or throws.
                try (TimeSpentOnBookDB db = timeSpentOnBookDB) {
                Cursor result =  timeSpentOnBookDB.getAllTimeSpent(bookTitle);
                    /*turn result into an object*/
                if (result.getCount() > 0){

                    List<TimeSpentOnBooksModel> listContents = new ArrayList<>();
                    while (result.moveToNext()){
                        TimeSpentOnBooksModel timeSpentOnBooksModel = new TimeSpentOnBooksModel();

                        // Columns are read by position: 0 date, 1 title, 2 time spent, 3 last page
                        // read. A null last page becomes 0.
                        timeSpentOnBooksModel.setDate(result.getString(0));
                        timeSpentOnBooksModel.setBookTitle(result.getString(1));
                        timeSpentOnBooksModel.setTimeSpent(result.getInt(2));
                        timeSpentOnBooksModel.setLastPageRead(result.isNull(3) ? 0 : result.getInt(3));

                        listContents.add(timeSpentOnBooksModel);
                    }
                    handler.post(()->{
                        // The sheet may have been closed while the query ran. Stopping here keeps
                        // getContext from being used after detachment.
                        if(!isAdded()) return;
                        listOfTimeSpent.addAll(listContents);
                        TimeSpentOnBooksAdapter adapter = new TimeSpentOnBooksAdapter(getContext(),listOfTimeSpent);
                        timeSpent.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    });
                }
                }
            });
        } catch (Exception e) {
            // Only a failure raised while creating the database helper or submitting the task
            // lands here; errors inside the worker task, including closing the database, do not.
            Log.e("DB error","time spent retrieval error");
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Running tasks may finish, but no new ones are accepted. Passing null removes every
        // callback, which discards a batch post that has not run yet.
        executorService.shutdown();
        handler.removeCallbacksAndMessages(null);
    }
}
