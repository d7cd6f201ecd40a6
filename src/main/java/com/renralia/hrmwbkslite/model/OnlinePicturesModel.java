/*
 * Wraps one picture string that only the constructor sets, since no setter exists.
 */
package com.renralia.hrmwbkslite.model;

public class OnlinePicturesModel {
    private String pic;

    public OnlinePicturesModel(){ }

    public OnlinePicturesModel(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }
}
