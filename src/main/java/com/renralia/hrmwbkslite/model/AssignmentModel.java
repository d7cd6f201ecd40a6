/*
 * Holds one assignment record as eleven strings: the user, state and city, several recorded
 * values, other records and the year. Every field is a String, including fastingCount, so any
 * numeric value is kept as text and must be parsed before arithmetic. The no-argument constructor
 * leaves every field null, and the full constructor fills all of them.
 */
package com.renralia.hrmwbkslite.model;

public class AssignmentModel {
    private String username;
    private String state;
    private String city;
    private String messages;
    private String souls;
    private String prayers;
    private String books;
    private String bible;
    private String fastingCount;
    private String otherRecords;
    private String year;

    public AssignmentModel() {
    }

    /**
     * Arguments map one-to-one onto the fields in their declared order. Because all eleven are
     * strings, swapping two adjacent arguments still compiles but stores the values in the wrong
     * fields.
     */
    public AssignmentModel(String username, String state, String city, String messages, String souls,
                           String prayers, String books, String bible, String fastingCount,
                           String otherRecords, String year) {
        this.username = username;
        this.state = state;
        this.city = city;
        this.messages = messages;
        this.souls = souls;
        this.prayers = prayers;
        this.books = books;
        this.bible = bible;
        this.fastingCount = fastingCount;
        this.otherRecords = otherRecords;
        this.year = year;
    }

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }

    public String getState() { return state; }
    public void setState(String state) { this.state = state; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    public String getMessages() { return messages; }
    public void setMessages(String messages) { this.messages = messages; }

    public String getSouls() { return souls; }
    public void setSouls(String souls) { this.souls = souls; }

    public String getPrayers() { return prayers; }
    public void setPrayers(String prayers) { this.prayers = prayers; }

    public String getBooks() { return books; }
    public void setBooks(String books) { this.books = books; }

    public String getBible() { return bible; }
    public void setBible(String bible) { this.bible = bible; }

    public String getFastingCount() { return fastingCount; }
    public void setFastingCount(String fastingCount) { this.fastingCount = fastingCount; }

    public String getOtherRecords() { return otherRecords; }
    public void setOtherRecords(String otherRecords) { this.otherRecords = otherRecords; }

    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }
}
