/*
 * Holds an audio book's four int counters (stream, shares, rate and downloads), which are the same
 * four that AudioBookModel carries, each with a getter and setter. The no-argument constructor
 * leaves all four at 0.
 */
package com.renralia.hrmwbkslite.model;

public class AudioBookStatsModel {
    private int stream;
    private int shares;
    private int rate;
    private int downloads;

    public AudioBookStatsModel() {
    }

    /**
     * Arguments follow the declared field order, so stream is first and downloads is last.
     */
    public AudioBookStatsModel(int stream, int shares, int rate, int downloads) {
        this.stream = stream;
        this.shares = shares;
        this.rate =rate;
        this.downloads = downloads;
    }

    // Getters and Setters

    public int getStream() {
        return stream;
    }

    public void setStream(int stream) {
        this.stream = stream;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public int getDownloads() {
        return downloads;
    }

    public void setDownloads(int downloads) {
        this.downloads = downloads;
    }
}
