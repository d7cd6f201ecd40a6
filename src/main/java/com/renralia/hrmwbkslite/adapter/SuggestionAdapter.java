/*
 * Shows a list of suggestion texts and hands the text of a tapped row to the SuggestionCallback
 * given at construction. Each row is a single TextView filled from its model.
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
import com.renralia.hrmwbkslite.interfaces.SuggestionCallback;
import com.renralia.hrmwbkslite.model.SuggestionModel;

import java.util.ArrayList;

public class SuggestionAdapter extends RecyclerView.Adapter<SuggestionAdapter.SuggestionViewHolder> {
    Context context;
    ArrayList<SuggestionModel> suggestionModels;
    /**
     * Receives the tapped suggestion; it is set once in the constructor and used on every row
     * click.
     */
    SuggestionCallback callback;

    public SuggestionAdapter(Context context, ArrayList<SuggestionModel> suggestionModels, SuggestionCallback callback) {
        this.context = context;
        this.suggestionModels = suggestionModels;
        this.callback = callback;
    }

    public class SuggestionViewHolder extends RecyclerView.ViewHolder{
        TextView suggestionText;
        public SuggestionViewHolder(@NonNull View itemView) {
            super(itemView);
            suggestionText = itemView.findViewById(R.id.suggestionText);
        }
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's own context instead of the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.gemini_suggestion_layout,parent, false);
        return new SuggestionViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        SuggestionModel suggestionModel = suggestionModels.get(position);
        holder.suggestionText.setText(suggestionModel.getSuggestion());

        // Reads the text from the model at tap time, so the callback receives the same string the
        // row displays.
        holder.itemView.setOnClickListener(view -> {
            callback.onSuggestionSelected(suggestionModel.getSuggestion());
        });

    }

    @Override
    public int getItemCount() {
        // One row per model, with no header or footer rows.
        return suggestionModels.size();
    }

}
