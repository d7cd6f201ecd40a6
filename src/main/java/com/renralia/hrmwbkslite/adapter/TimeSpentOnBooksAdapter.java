/*
 * Lists reading sessions, each showing a date, the time spent in words, and the last page read
 * when one is recorded. Labels come from string resources, and FormatTimeSpent turns a count of
 * seconds into a single unit.
 */
package com.renralia.hrmwbkslite.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.model.TimeSpentOnBooksModel;

import java.util.ArrayList;

public class TimeSpentOnBooksAdapter extends RecyclerView.Adapter<TimeSpentOnBooksAdapter.TimeSpentViewHolder> {
    Context context;
    ArrayList<TimeSpentOnBooksModel> timeSpentOnBooksModels;

    public TimeSpentOnBooksAdapter(Context context, ArrayList<TimeSpentOnBooksModel> timeSpentOnBooksModels) {
        this.context = context;
        this.timeSpentOnBooksModels = timeSpentOnBooksModels;
    }

    public static class TimeSpentViewHolder extends RecyclerView.ViewHolder{
        TextView date, timeSpent, last_page_read;

        public TimeSpentViewHolder(@NonNull View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.dateCreated);
            timeSpent = itemView.findViewById(R.id.time_spent);
            last_page_read = itemView.findViewById(R.id.last_page_read);
        }
    }

    @NonNull
    @Override
    public TimeSpentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_spent_on_books_layout, parent, false);
        return new TimeSpentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeSpentViewHolder holder, int position) {
        TimeSpentOnBooksModel model = timeSpentOnBooksModels.get(position);
        // Each line pairs a resource label with its value, separated by a colon.
        String date = context.getString(R.string.date_textview) +": "+ model.getDate();
        String timeSpent = context.getString(R.string.time_spent) +": "+ FormatTimeSpent(model.getTimeSpent());
        String last_page_read;
        // A last page of 0 is treated as not recorded, and the row is hidden. Visibility is set on
        // every bind, so a reused holder never keeps a stale state.
        if (model.getLastPageRead() != 0){
            // The word "page" is fixed text, not a string resource.
            last_page_read = context.getString(R.string.last_page_read) +" page "+ model.getLastPageRead();
            holder.last_page_read.setText(last_page_read);
            holder.last_page_read.setVisibility(View.VISIBLE);
        }else {
            holder.last_page_read.setVisibility(View.GONE);
        }

        holder.date.setText(date);
        holder.timeSpent.setText(timeSpent);
    }

    @Override
    public int getItemCount() {
        return timeSpentOnBooksModels.size();
    }
    @SuppressLint("DefaultLocale")
    private String FormatTimeSpent(int totalSeconds) {
        if (totalSeconds < 60) {
            return totalSeconds + " second"+(totalSeconds <= 1? "":"s");
        } else if (totalSeconds < 3600) {  // Less than an hour
            return (totalSeconds/60) + " minute"+((totalSeconds/60) <=1? "":"s");
        } else {  // More than an hour
            return (totalSeconds / 3600) +" hour"+((totalSeconds/3600) <=1? "":"s");
        }
    }
}
