/*
 * Filters the search history for an adapter. The query is upper-cased, and each stored item within
 * the edit-distance threshold is kept if it contains any query word that is not a stop word.
 * publishResults swaps the adapter's list and refreshes it. A null or empty query returns the full
 * list.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.widget.Filter;

import com.renralia.hrmwbkslite.adapter.SearchHistoryAdapter;
import com.renralia.hrmwbkslite.model.SearchHistoryModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class FilterSearchHistory extends Filter {

    /**
     * Lower-case words skipped when matching, since each query word is lower-cased before the
     * lookup.
     */
    String[] sWords = new String[]{"the","and","is","for","his","her","a","an","of","in","to","with","on","at","by","from","up","down","out","over","under","again","further","then"};
    Set<String> stopWords = new HashSet<>(Arrays.asList(sWords));
    ArrayList<SearchHistoryModel> historyModels;
    SearchHistoryAdapter searchHistoryAdapter;
    /**
     * Largest edit distance between the whole query and an item that still lets the item reach the
     * word check.
     */
    int THRESHOLD = 40;
    public FilterSearchHistory(ArrayList<SearchHistoryModel> historyModels, SearchHistoryAdapter searchHistoryAdapter) {
        this.historyModels = historyModels;
        this.searchHistoryAdapter = searchHistoryAdapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults filterResults = new FilterResults();
        if (charSequence!=null && charSequence.length()>0){
            charSequence=charSequence.toString().toUpperCase(Locale.ROOT);
            ArrayList<SearchHistoryModel> searchResults = new ArrayList<>();

            if (!historyModels.isEmpty()) {
                String[] split = charSequence.toString().split(" ");

                for (SearchHistoryModel model : historyModels) {
                     String search = model.getSearchItem();

                        int distance = LavenshteinAlgorithm.levenshteinDistance(charSequence.toString(), search);

                        if (distance <= THRESHOLD) {
                            for (String word : split) {

                                // Example: query "the Math!" becomes "THE MATH!", splits into
                                // "THE" and "MATH!", and formats to "the", a skipped stop word,
                                // and "math", which matches an item "Math notes" because the item
                                // is lower-cased too.
                                String formattedWord = word.toLowerCase().trim().replaceAll("[^a-zA-Z0-9]","");

                                if (!formattedWord.isEmpty() && !stopWords.contains(formattedWord) && search.toLowerCase().trim().contains(formattedWord)) {
                                    SearchHistoryModel searchHistoryModel = new SearchHistoryModel(search, distance);
                                    searchResults.add(searchHistoryModel);
                                    // break adds each item at most once even when several query
                                    // words match it.
                                    break;
                                }
                            }
                        }
                    }
            }
            filterResults.count = searchResults.size();
            filterResults.values = searchResults;

        }else {
            // An empty query hands back the original list object itself, not a copy.
            filterResults.count = historyModels.size();
            filterResults.values = historyModels;
        }
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // Raw cast; values holds either the new filtered list or historyModels itself.
        searchHistoryAdapter.searchHistoryModels = (ArrayList) filterResults.values;
        searchHistoryAdapter.notifyDataSetChanged(); // refresh adapter with filter data
    }


}
