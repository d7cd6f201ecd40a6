/*
 * Shows saved search words as tappable cards in a RecyclerView and reports a tapped word through
 * BooksCallback. Binding and item count read suggestionModels, while getFilter lazily builds one
 * FilterOfflineSearchSuggestions over filterSuggestions and this adapter, then reuses it.
 */
package com.renralia.hrmwbkslite.UtilityClass2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.renralia.hrmwbkslite.R;
import com.renralia.hrmwbkslite.interfaces.BooksCallback;
import com.renralia.hrmwbkslite.model.SearchHistoryModel;

import java.util.ArrayList;

public class OfflineBooksSearchFilter extends RecyclerView.Adapter<OfflineBooksSearchFilter.SuggestionViewHolder> implements Filterable {

    private Context context;
    public ArrayList<SearchHistoryModel> suggestionModels;
    public ArrayList<SearchHistoryModel> filterSuggestions;
    private BooksCallback callback;
    FilterOfflineSearchSuggestions filter;

    public OfflineBooksSearchFilter(Context context, ArrayList<SearchHistoryModel> suggestionModels, BooksCallback callback) {
        this.context = context;
        this.suggestionModels = suggestionModels;
        // Both lists start as the same ArrayList object, so until one field is reassigned, changes
        // made through either are seen by the other.
        this.filterSuggestions = suggestionModels;
        this.callback = callback;
        this.filter = filter;
    }

    @NonNull
    @Override
    public SuggestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_words_view, parent, false);

        return new SuggestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SuggestionViewHolder holder, int position) {
        // Position indexes suggestionModels, so getItemCount must report that same list's size to
        // keep binds in range.
        SearchHistoryModel model = suggestionModels.get(position);

        holder.textView.setText(model.getSearchItem());
        // The click passes the word's text, not the model, to the callback.
        holder.cardView.setOnClickListener(v ->
                callback.onSearchWordClicked(model.getSearchItem()));
    }

    @Override
    public int getItemCount() {
        return suggestionModels.size();
    }

    @Override
    public Filter getFilter() {
        // Created on the first call only; later calls return the same filter, which keeps the list
        // reference it was given then.
        if (filter == null) {
            filter = new FilterOfflineSearchSuggestions(filterSuggestions, this);
        }
        return filter;
    }

    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView textView;

        public SuggestionViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardview);
            textView = itemView.findViewById(R.id.textview);
        }
    }
}
