/*
 * Pairs an image string with a program_info string. Both fields are package-private, so classes in
 * the same package can also read them directly without the getters.
 */
package com.renralia.hrmwbkslite.model;

public class BannerModel {
    String image;
    String program_info;

    public BannerModel() {
    }

    public BannerModel(String image, String program_info) {
        this.image = image;
        this.program_info = program_info;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProgram_info() {
        return program_info;
    }

    public void setProgram_info(String program_info) {
        this.program_info = program_info;
    }
}
