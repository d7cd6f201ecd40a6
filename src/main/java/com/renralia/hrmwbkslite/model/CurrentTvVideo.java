/*
 * Holds a video url, a description and a float playback position as public fields with no
 * accessors.
 */
package com.renralia.hrmwbkslite.model;

public class CurrentTvVideo {

    public String videoUrl;
    public String videoDesc;
    public float playbackPosition;
}
