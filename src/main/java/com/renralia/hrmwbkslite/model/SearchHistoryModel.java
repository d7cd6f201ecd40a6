/*
 * Pairs a search string with an int distance, set through the constructor or the setters. Nothing
 * here computes or checks the distance, and the empty constructor leaves it 0.
 */
package com.renralia.hrmwbkslite.model;

public class SearchHistoryModel {
    private String searchItem;
    private int distance;

    public SearchHistoryModel(){}

    public SearchHistoryModel(String searchItem, int distance) {
        this.searchItem = searchItem;
        this.distance = distance;
    }

    public String getSearchItem() {
        return searchItem;
    }

    public void setSearchItem(String searchItem) {
        this.searchItem = searchItem;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
