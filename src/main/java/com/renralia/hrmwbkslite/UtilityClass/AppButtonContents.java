/*
 * Holds a button's label text and drawable resource id as a mutable pair with getters and setters.
 */
package com.renralia.hrmwbkslite.UtilityClass;

public class AppButtonContents {
    private String button_text;
    /**
     * Stored as an int resource id, not as a Drawable.
     */
    private int button_drawable;

    public AppButtonContents(String button_text, int button_drawable) {
        this.button_text = button_text;
        this.button_drawable = button_drawable;
    }

    public String getButton_text() {
        return button_text;
    }

    public void setButton_text(String button_text) {
        this.button_text = button_text;
    }

    public int getButton_drawable() {
        return button_drawable;
    }

    public void setButton_drawable(int button_drawable) {
        this.button_drawable = button_drawable;
    }
}
