/*
 * Hands back the suggestion text the user selected.
 */
package com.renralia.hrmwbkslite.interfaces;

public interface SuggestionCallback {

    void onSuggestionSelected(String suggestedText);
}
