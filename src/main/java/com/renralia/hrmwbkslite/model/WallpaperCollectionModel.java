/*
 * Bean pairing a wallpaper title with its image reference; the same String holds either a remote
 * address or a local path, and nothing here marks which kind it is.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One wallpaper, remote ("wallpapers" node, https image) or saved locally.
 */
public class WallpaperCollectionModel {
    private String title;
    private String image;

    public WallpaperCollectionModel() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
