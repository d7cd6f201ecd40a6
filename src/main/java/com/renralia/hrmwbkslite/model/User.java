/*
 * Holds one stream key string, set by the constructor or the setter; same-package code can also
 * reach the field directly.
 */
package com.renralia.hrmwbkslite.model;

public class User {

    String streamKey;

    public User() {
    }

    public User(String streamKey) {
        this.streamKey = streamKey;
    }

    public String getStreamKey() {
        return streamKey;
    }

    public void setStreamKey(String streamKey) {
        this.streamKey = streamKey;
    }
}
