/*
 * Lists past search words as tappable cards and passes the tapped word to a BooksCallback. It also
 * provides a FilterSearchHistory built over the list given at construction. Binding and the item
 * count read searchHistoryModels, so what the list shows follows whatever that field holds at the
 * time.
 */
package com.renralia.hrmwbkslite.adapter;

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
import com.renralia.hrmwbkslite.UtilityClass.FilterSearchHistory;
import com.renralia.hrmwbkslite.interfaces.BooksCallback;
import com.renralia.hrmwbkslite.model.SearchHistoryModel;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchViewHolder> implements Filterable {

    public ArrayList<SearchHistoryModel> searchHistoryModels, filterSearchHistoryModels;
    Context context;
    private BooksCallback callback;
    FilterSearchHistory filter;

    public SearchHistoryAdapter(Context context, ArrayList<SearchHistoryModel> searchHistoryModels, BooksCallback callback) {
        this.context = context;
        this.searchHistoryModels = searchHistoryModels;
        // Both fields start as the same list object, so until one of them is reassigned, changes
        // made through either are seen through the other.
        this.filterSearchHistoryModels = searchHistoryModels;
        this.callback = callback;
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView textView;

        public SearchViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardview);
            textView = itemView.findViewById(R.id.textview);
        }
    }

    @NonNull
    @Override
    public SearchHistoryAdapter.SearchViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_words_view,parent, false);
        return new SearchHistoryAdapter.SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SearchViewHolder holder, int position) {
        SearchHistoryModel model = searchHistoryModels.get(position);
        holder.textView.setText(model.getSearchItem());
        // The word is read from the model captured at bind time and sent unchanged to the
        // callback.
        holder.cardView.setOnClickListener(view -> {
            callback.onSearchWordClicked(model.getSearchItem());
        });
    }

    @Override
    public int getItemCount() {
        return searchHistoryModels.size();
    }

    @Override
    public Filter getFilter() {
        // Created once, on the first request, and reused after that; it keeps the list that
        // filterSearchHistoryModels held at that moment.
        if (filter == null) {
            filter = new FilterSearchHistory(filterSearchHistoryModels, this);
        }
        return filter;
    }
}
