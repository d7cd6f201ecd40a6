/*
 * Wraps one picked image reference as a String so a list of picks can be held as plain beans;
 * imageUri is null until set.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One picked blog image.
 */
public class SelectedImagesUriModel {
    // content:// uri as text
    private String imageUri;

    public SelectedImagesUriModel() {
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }
}
