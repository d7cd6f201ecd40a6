/*
 * Holds one scheduled show as a bean: title, thumbnail and video address as text, plus start and
 * end instants in epoch milliseconds. Whether a show is on now is not decided here; a reader
 * compares the current time against startTime and endTime.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One scheduled show of the "TvShows" node.
 */
public class TodayShowsModel {
    private String videoTitle;
    private String videoThumbNail;
    private String videoUrl;
    // epoch milliseconds
    private long startTime;
    // epoch milliseconds
    private long endTime;

    public TodayShowsModel() {
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoThumbNail() {
        return videoThumbNail;
    }

    public void setVideoThumbNail(String videoThumbNail) {
        this.videoThumbNail = videoThumbNail;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The long type is needed because epoch milliseconds exceed the int range; nothing here checks
     * that endTime comes after startTime.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
