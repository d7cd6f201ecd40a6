/*
 * Wraps one suggestion string, set only through the constructor since no setter exists.
 */
package com.renralia.hrmwbkslite.model;

public class SuggestionModel {
    private String suggestion;

    public SuggestionModel(){}

    public SuggestionModel(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getSuggestion() {
        return suggestion;
    }
}
