/*
 * Shows one record card per AssignmentModel, copying the model's year, name, location and activity
 * tallies into matching TextViews of the view_assignmnt_rec layout. The model list is held by
 * reference, so its owner must notify the adapter after changing it; every row uses the same
 * layout and holder.
 */
package com.renralia.hrmwbkslite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.model.AssignmentModel;

import java.util.ArrayList;

public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.AssigmntViewHolder> {
    final Context context;
    final ArrayList<AssignmentModel> assignmentModels;

    public AssignmentAdapter(Context context, ArrayList<AssignmentModel> assignmentModels) {
        this.context = context;
        this.assignmentModels = assignmentModels;
    }

    @NonNull
    @Override
    public AssigmntViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_assignmnt_rec, parent, false);
        return new AssigmntViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AssigmntViewHolder holder, int position) {
       // Every field is overwritten on each bind, so a recycled row never keeps text from its
       // previous item.
       AssignmentModel model = assignmentModels.get(position);

        holder.year.setText(model.getYear());
        holder.name.setText(model.getUsername());
        // The state value goes into the view named for country.
        holder.user_country.setText(model.getState());
        holder.city.setText(model.getCity());
        holder.messages.setText(model.getMessages());
        holder.souls.setText(model.getSouls());
        holder.prayers.setText(model.getPrayers());
        holder.books.setText(model.getBooks());
        holder.bible.setText(model.getBible());
        holder.fasting_count.setText(model.getFastingCount());
        holder.other_rec.setText(model.getOtherRecords());
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return assignmentModels.size();
    }

    /**
     * Resolves all eleven TextViews once per inflated row; each id must exist in
     * view_assignmnt_rec, or findViewById returns null and binding fails when setText is called on
     * it.
     */
    public static class AssigmntViewHolder extends RecyclerView.ViewHolder {
        final TextView year, name, user_country, city, messages, books, bible, prayers, souls, fasting_count, other_rec;

        public AssigmntViewHolder(@NonNull View itemView) {
            super(itemView);
            year = itemView.findViewById(R.id.insert_year);
            name = itemView.findViewById(R.id.insert_name);
            user_country = itemView.findViewById(R.id.insert_country);
            city = itemView.findViewById(R.id.insert_city);
            messages = itemView.findViewById(R.id.insert_messages_watched);
            books = itemView.findViewById(R.id.insert_completed_books);
            bible = itemView.findViewById(R.id.insert_bible_reading);
            prayers = itemView.findViewById(R.id.insert_prayer_time);
            souls = itemView.findViewById(R.id.insert_souls);
            fasting_count = itemView.findViewById(R.id.insert_fasting);
            other_rec = itemView.findViewById(R.id.insert_other_rec);
        }
    }
}
