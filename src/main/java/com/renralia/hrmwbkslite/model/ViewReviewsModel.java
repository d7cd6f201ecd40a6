/*
 * Bean for one book review: reviewer name, email, country and picture, the message, the reviewed
 * book's title, a list of star entries, a time in epoch milliseconds and the review's own id.
 * Underscored names such as book_title are kept in the accessors, so name-based mapping matches
 * them unchanged. Every field starts null or zero until its setter runs.
 */
package com.renralia.hrmwbkslite.model;

import java.util.List;

/**
 * One document of the "book reviews" collection.
 */
public class ViewReviewsModel {
    private String name;
    private String email;
    private String message;
    private String book_title;
    private String country;
    // reviewer's profile image
    private String personImage;
    // the selected stars
    private List<String> rate;
    // epoch milliseconds
    private long timestamp;
    /**
     * Set on its own and not derived from the other fields here; it is what tells one review apart
     * from another.
     */
    private String reviewID;

    public ViewReviewsModel() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getBook_title() {
        return book_title;
    }

    public void setBook_title(String book_title) {
        this.book_title = book_title;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPersonImage() {
        return personImage;
    }

    public void setPersonImage(String personImage) {
        this.personImage = personImage;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object; it is null when never set.
     */
    public List<String> getRate() {
        return rate;
    }

    public void setRate(List<String> rate) {
        this.rate = rate;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getReviewID() {
        return reviewID;
    }

    public void setReviewID(String reviewID) {
        this.reviewID = reviewID;
    }
}
