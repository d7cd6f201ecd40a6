/*
 * Three string fields, a no-argument constructor and setters, so the same object can be filled
 * from the remote node or from a local database row.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One devotion book of the "Devotion" node or of DevotionSqlDB.
 */
public class DevotionModel {
    private String language;
    private String cover;
    // downloadable url
    private String url;

    public DevotionModel() {
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
