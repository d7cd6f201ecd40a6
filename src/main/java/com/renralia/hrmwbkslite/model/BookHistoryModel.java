/*
 * Records one book a user has read: title, cover, url and web book id strings, a long lastRead and
 * an int complete_count. Only a no-argument constructor exists, so every value is filled through
 * setters and starts as null or 0.
 */
package com.renralia.hrmwbkslite.model;

public class BookHistoryModel {

    private String bookTitle;
    private String bookCover;
    /**
     * Package-private, as is complete_count.
     */
    long lastRead;
    int complete_count;
    private String bookUrl;
    private String webBookId;

    public BookHistoryModel() {
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public long getLastRead() {
        return lastRead;
    }

    public void setLastRead(long lastRead) {
        this.lastRead = lastRead;
    }

    public int getComplete_count() {
        return complete_count;
    }

    public void setComplete_count(int complete_count) {
        this.complete_count = complete_count;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public String getWebBookId() {
        return webBookId;
    }

    public void setWebBookId(String webBookId) {
        this.webBookId = webBookId;
    }
}
