/*
 * Pairs a button's text with an int for its image, set through the two-argument constructor or the
 * setters. The empty constructor leaves the text null and the int 0.
 */
package com.renralia.hrmwbkslite.model;

public class MainScreenTopModel {
    private String btn_text;
    private int btn_image;

    public MainScreenTopModel(){

    }

    public MainScreenTopModel(String btn_text, int btn_image) {
        this.btn_text = btn_text;
        this.btn_image = btn_image;
    }

    public String getBtn_text() {
        return btn_text;
    }

    public void setBtn_text(String btn_text) {
        this.btn_text = btn_text;
    }

    public int getBtn_image() {
        return btn_image;
    }

    public void setBtn_image(int btn_image) {
        this.btn_image = btn_image;
    }
}
