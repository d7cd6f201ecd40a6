/*
 * Holds a single url string, null until setUrl runs; the no-argument constructor allows mapping by
 * property name.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One animated emoji of the "emojis" node.
 */
public class InflateEmojisModel {
    // GIF url
    private String url;

    public InflateEmojisModel() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
