/*
 * Holds one video ad as a title, a video address and the key it was stored under; all three are
 * text and null until set.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One video ad of the "TvAdShow" node; childKey is the node's key, used for ordering.
 */
public class TvVideoAdsModel {
    private String videoTitle;
    private String videoUrl;
    /**
     * Kept as a String, so any ordering by it is lexicographic: "10" sorts before "9".
     */
    private String childKey;

    public TvVideoAdsModel() {
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getChildKey() {
        return childKey;
    }

    public void setChildKey(String childKey) {
        this.childKey = childKey;
    }
}
