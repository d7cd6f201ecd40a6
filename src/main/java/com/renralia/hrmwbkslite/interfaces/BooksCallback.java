/*
 * Reports a clicked search word, passing the word as a string.
 */
package com.renralia.hrmwbkslite.interfaces;

public interface BooksCallback {

    void onSearchWordClicked(String word);
}
