/*
 * Holds one short video entry: its video and thumbnail links, description, uploader details, ids,
 * date, category and timestamp, plus five boolean flags. Data fields come in through the
 * thirteen-argument constructor or the setters. No method here computes or checks a value.
 */
package com.renralia.hrmwbkslite.model;

public class ShortsModel {
    // link to shorts video
    private String shorts_vid;
    // link to shorts thumbnail
    private String shorts_thumbnail;
    // shorts description
    private String shorts_desc;
    // shorts uploader's name
    private String shorts_name;
    // shorts unique id
    private String shorts_id;
    // shorts date
    private String shorts_date;
    // user action
    private String action_text;
    // shorts profile (url to picture)
    private String shorts_profile;
    // email of uploader
    private String shorts_email;
    // shorts category
    private String year;
    // own pic url holder
    private String userOwnPic;

    /**
     * Has no access modifier, so same-package code can set it directly. shorts_date is separate
     * text, and no code here derives either one from the other.
     */
    long timestamp;
    // user unique id
    private String user_id;

    /**
     * All five flags are private and start false. None of them is an argument of any constructor,
     * so an item built with the full constructor still has every flag false until its setter runs.
     */
    private boolean isAD, isVideoPlayerPaused, isLastPagerItem, showArrowToMoreVideos, useOptimisticView;

    /**
     * Leaves every String null, timestamp 0 and each flag false.
     */
    public ShortsModel() {

    }

    /**
     * Takes shorts_email after year and userOwnPic, not in field order, and twelve of the thirteen
     * arguments are Strings. A swapped pair, for example userOwnPic and shorts_email, still
     * compiles and stores each value in the other's field.
     */
    public ShortsModel(String shorts_vid, String shorts_thumbnail, String shorts_desc, String shorts_name, String shorts_id,
                       String shorts_date, String action_text, String shorts_profile, String year, String userOwnPic, String shorts_email,
                       String user_id, long timestamp) {
        this.shorts_vid = shorts_vid;
        this.shorts_thumbnail = shorts_thumbnail;
        this.shorts_desc = shorts_desc;
        this.shorts_name = shorts_name;
        this.shorts_id = shorts_id;
        this.shorts_date = shorts_date;
        this.action_text = action_text;
        this.shorts_profile = shorts_profile;
        this.shorts_email = shorts_email;
        this.year = year;
        this.userOwnPic = userOwnPic;
        this.timestamp = timestamp;
        this.user_id = user_id;
    }

    public String getShorts_vid() {
        return shorts_vid;
    }

    public void setShorts_vid(String shorts_vid) {
        this.shorts_vid = shorts_vid;
    }

    public String getShorts_thumbnail() {
        return shorts_thumbnail;
    }

    public void setShorts_thumbnail(String shorts_thumbnail) {
        this.shorts_thumbnail = shorts_thumbnail;
    }

    public String getShorts_desc() {
        return shorts_desc;
    }

    public void setShorts_desc(String shorts_desc) {
        this.shorts_desc = shorts_desc;
    }

    public String getShorts_name() {
        return shorts_name;
    }

    public void setShorts_name(String shorts_name) {
        this.shorts_name = shorts_name;
    }

    public String getShorts_id() {
        return shorts_id;
    }

    public void setShorts_id(String shorts_id) {
        this.shorts_id = shorts_id;
    }

    public String getShorts_date() {
        return shorts_date;
    }

    public void setShorts_date(String shorts_date) {
        this.shorts_date = shorts_date;
    }

    public String getAction_text() {
        return action_text;
    }

    public void setAction_text(String action_text) {
        this.action_text = action_text;
    }

    public String getShorts_profile() {
        return shorts_profile;
    }

    public void setShorts_profile(String shorts_profile) {
        this.shorts_profile = shorts_profile;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getUserOwnPic() {
        return userOwnPic;
    }

    public void setUserOwnPic(String userOwnPic) {
        this.userOwnPic = userOwnPic;
    }

    public String getShorts_email() {
        return shorts_email;
    }

    public void setShorts_email(String shorts_email) {
        this.shorts_email = shorts_email;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public boolean isAD() {
        return isAD;
    }

    /**
     * The setter is named setAD while the getter is isAD; both act on the same private flag.
     */
    public void setAD(boolean AD) {
        isAD = AD;
    }

    public boolean isVideoPlayerPaused() {
        return isVideoPlayerPaused;
    }

    /**
     * Only stores the flag; nothing in this class pauses or resumes playback.
     */
    public void setVideoPlayerPaused(boolean videoPlayerPaused) {
        isVideoPlayerPaused = videoPlayerPaused;
    }

    public boolean isLastPagerItem() {
        return isLastPagerItem;
    }

    /**
     * Only records the flag; this class does not check it against any list position.
     */
    public void setLastPagerItem(boolean lastPagerItem) {
        isLastPagerItem = lastPagerItem;
    }

    public boolean isShowArrowToMoreVideos() {
        return showArrowToMoreVideos;
    }

    public void setShowArrowToMoreVideos(boolean showArrowToMoreVideos) {
        this.showArrowToMoreVideos = showArrowToMoreVideos;
    }

    public boolean isUseOptimisticView() {
        return useOptimisticView;
    }

    public void setUseOptimisticView(boolean useOptimisticView) {
        this.useOptimisticView = useOptimisticView;
    }
}
