/*
 * Carries one reading session as a bean: date and book title as text, duration and last page as
 * ints, all written through setters and returned unchanged.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One reading session row of TimeSpentOnBookDB.
 */
public class TimeSpentOnBooksModel {
    /**
     * Kept as text, so any ordering or parsing of it is left to whoever reads it.
     */
    private String date;
    private String bookTitle;
    // seconds
    private int timeSpent;
    // 0 when none
    private int lastPageRead;

    public TimeSpentOnBooksModel() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    /**
     * No range check: a negative value is stored as given, and a total beyond int range must be
     * capped before it gets here.
     */
    public void setTimeSpent(int timeSpent) {
        this.timeSpent = timeSpent;
    }

    public int getLastPageRead() {
        return lastPageRead;
    }

    public void setLastPageRead(int lastPageRead) {
        this.lastPageRead = lastPageRead;
    }
}
