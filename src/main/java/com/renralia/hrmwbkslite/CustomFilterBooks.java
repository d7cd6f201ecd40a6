/*
 * Narrows the offline-book list to the books whose title contains the query. Android runs
 * performFiltering off the main thread to build the matches from the constructor's list, then runs
 * publishResults on the main thread to hand them to OfflineBooksAdapter and refresh it. The source
 * list is only read, so each query starts again from every book.
 */
package com.renralia.hrmwbkslite;

import android.widget.Filter;

import com.renralia.hrmwbkslite.adapter.OfflineBooksAdapter;
import com.renralia.hrmwbkslite.model.OfflineBooksModel;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Case-insensitive substring search on the titles of books saved for offline reading. It replaces
 * the adapter's list with the matches.
 */
public class CustomFilterBooks extends Filter {
    /**
     * Source for every query; publishResults replaces the adapter's list and never this one.
     */
    ArrayList<OfflineBooksModel> filterBooks;
    OfflineBooksAdapter offlineBooksAdapter;

    public CustomFilterBooks(ArrayList<OfflineBooksModel> filterBooks, OfflineBooksAdapter offlineBooksAdapter) {
        this.filterBooks = filterBooks;
        this.offlineBooksAdapter = offlineBooksAdapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();

        if (constraint != null && constraint.length() > 0) {
            // Both sides are upper-cased with Locale.ROOT, so "gra" matches "Grace" whatever the
            // device language.
            constraint = constraint.toString().toUpperCase(Locale.ROOT);
            ArrayList<OfflineBooksModel> filteredBooks = new ArrayList<>();

            for (int i = 0; i < filterBooks.size(); i++) {
                if (filterBooks.get(i).getName().toUpperCase(Locale.ROOT).contains(constraint)) {
                    filteredBooks.add(filterBooks.get(i));
                }
            }

            filterResults.count = filteredBooks.size();
            filterResults.values = filteredBooks;
        } else {
            // An empty query gives back the full source list.
            filterResults.count = filterBooks.size();
            filterResults.values = filterBooks;
        }

        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // After an empty query this is the filterBooks object itself, so the filter and the
        // adapter then hold one list.
        offlineBooksAdapter.offlineBooksModels = (ArrayList<OfflineBooksModel>) results.values;
        offlineBooksAdapter.notifyDataSetChanged();
    }
}
