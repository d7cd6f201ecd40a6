/*
 * Reuses the parent filter's matching over the suggestion list but sends the published results to
 * OfflineBooksSearchFilter. Its suggestionModels list is replaced and the adapter refreshed.
 */
package com.renralia.hrmwbkslite.UtilityClass2;

import com.renralia.hrmwbkslite.UtilityClass.FilterSearchHistory;
import com.renralia.hrmwbkslite.model.SearchHistoryModel;

import java.util.ArrayList;

/**
 * Matches search suggestions for offline books the same way as the search history filter, and
 * shows the matches in the suggestion adapter.
 */
public class FilterOfflineSearchSuggestions extends FilterSearchHistory {
    OfflineBooksSearchFilter offlineBooksSearchFilter;

    public FilterOfflineSearchSuggestions(ArrayList<SearchHistoryModel> suggestionModels, OfflineBooksSearchFilter offlineBooksSearchFilter) {
        // The history adapter is not used: the results go to the suggestion adapter below.
        super(suggestionModels, null);
        this.offlineBooksSearchFilter = offlineBooksSearchFilter;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        // The cast holds only if the parent's performFiltering stores an
        // ArrayList<SearchHistoryModel> in values; otherwise it throws ClassCastException.
        offlineBooksSearchFilter.suggestionModels = (ArrayList<SearchHistoryModel>) filterResults.values;
        offlineBooksSearchFilter.notifyDataSetChanged();
    }
}
