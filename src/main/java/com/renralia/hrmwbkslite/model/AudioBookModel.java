/*
 * Holds one audio book entry: cover, title, url and id strings, the four int counters stream,
 * shares, rate and downloads, a download flag, an ad flag and an int distance. The full
 * constructor sets everything except distance, which stays 0 until setDistance is called. The
 * download flag has a getter but no setter, so only the constructor can give it a value.
 */
package com.renralia.hrmwbkslite.model;

public class AudioBookModel {
    private String cover;
    private String title;
    private String url;
    private boolean download;

    /**
     * Neither constructor sets this field, so it starts at 0.
     */
    private int distance;

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    /**
     * Declared after its accessors, isAd and setAd, and passed as the last argument to the full
     * constructor.
     */
    private boolean isAd;
    private String web_audioBook_id;
    private int stream;
    private int shares;
    private int rate;
    private int downloads;

    public AudioBookModel() {
    }

    /**
     * Argument order differs from field order. web_audioBook_id follows url, then come the four
     * counters, and the two booleans come last, download before isAd.
     */
    public AudioBookModel(String cover, String title, String url, String web_audioBook_id,
                          int stream, int shares, int rate, int downloads, boolean download, boolean isAd) {
        this.cover = cover;
        this.title = title;
        this.url = url;
        this.web_audioBook_id = web_audioBook_id;
        this.stream = stream;
        this.shares = shares;
        this.rate =rate;
        this.download =download;
        this.downloads = downloads;
        this.isAd = isAd;
    }

    // Getters and Setters
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String audio_url) {
        this.url = audio_url;
    }

    public String getWeb_audioBook_id() {
        return web_audioBook_id;
    }

    public void setWeb_audioBook_id(String web_audioBook_id) {
        this.web_audioBook_id = web_audioBook_id;
    }

    public boolean isDownload() {
        return download;
    }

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

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
