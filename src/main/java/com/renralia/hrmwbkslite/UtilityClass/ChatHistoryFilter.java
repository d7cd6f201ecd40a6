/*
 * Filters chat history for an adapter by matching the query, ignoring case, against each message's
 * text or date. performFiltering builds the matching list from the unfiltered history kept here.
 * publishResults then swaps that list into the adapter's msgModels and refreshes it. Filter runs
 * the first method on a worker thread and the second on the UI thread.
 */
package com.renralia.hrmwbkslite.UtilityClass;

import android.widget.Filter;

import com.renralia.hrmwbkslite.adapter.ChatGeminiMsgAdapter;
import com.renralia.hrmwbkslite.model.ChatGeminiMsgModel;

import java.util.ArrayList;

public class ChatHistoryFilter extends Filter {

    /**
     * Full history; each filtering pass reads from this list, so clearing the query brings
     * everything back.
     */
    private ArrayList<ChatGeminiMsgModel> filterHistory;
    private ChatGeminiMsgAdapter chatGeminiMsgAdapter;

    public ChatHistoryFilter(ArrayList<ChatGeminiMsgModel> filterHistory, ChatGeminiMsgAdapter chatGeminiMsgAdapter) {
        this.filterHistory = filterHistory;
        this.chatGeminiMsgAdapter = chatGeminiMsgAdapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults results = new FilterResults();
        // Both sides are uppercased using the default locale. A query of "jan" becomes "JAN" and
        // matches a date such as "12 Jan"; because of the else-if, an item is added once even when
        // both its message and date match.
        if (charSequence != null && charSequence.length() > 0) {
            charSequence = charSequence.toString().toUpperCase();
            ArrayList<ChatGeminiMsgModel> filteredHistory = new ArrayList<>();

            for (int i = 0; i < filterHistory.size(); i++) {
                if (filterHistory.get(i).getMessage().toUpperCase().contains(charSequence)) {
                    filteredHistory.add(filterHistory.get(i));
                } else if (filterHistory.get(i).getDate().toUpperCase().contains(charSequence)) {
                    filteredHistory.add(filterHistory.get(i));
                }
            }

            results.count = filteredHistory.size();
            results.values = filteredHistory;

        } else {
            // A null or empty query returns the full history list itself, not a copy.
            results.count = filterHistory.size();
            results.values = filterHistory;
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
        chatGeminiMsgAdapter.msgModels = (ArrayList<ChatGeminiMsgModel>) filterResults.values;
        chatGeminiMsgAdapter.notifyDataSetChanged();
    }
}
