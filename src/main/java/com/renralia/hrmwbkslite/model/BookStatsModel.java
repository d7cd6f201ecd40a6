/*
 * The no-argument constructor and the getter and setter pairs let a mapper that works by property
 * name fill it. Each counter is 0 until set.
 */
package com.renralia.hrmwbkslite.model;

/**
 * The four book counters under bookStats/<title>, without title or URL; the values are copied into
 * BookModel.
 */
public class BookStatsModel {
    private int reads;
    private int shares;
    private int bookmarks;
    /**
     * rate is a whole number like the other counters, so it cannot hold fractional values.
     */
    private int rate;

    public BookStatsModel() {
    }

    public int getReads() {
        return reads;
    }

    public void setReads(int reads) {
        this.reads = reads;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(int bookmarks) {
        this.bookmarks = bookmarks;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }
}
