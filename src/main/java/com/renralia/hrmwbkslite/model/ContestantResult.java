/*
 * Holds one contestant's result: name, country, date text, contest id, total questions, registered
 * email and id, int points, int timeUsed, two star counters and a long timestamp. totalQuestions
 * is a String while points and timeUsed are ints, so a ratio between them needs parsing first.
 * fiveStars and fourStars are not constructor arguments and stay 0 until their setters run.
 */
package com.renralia.hrmwbkslite.model;

public class ContestantResult {

    private String user_name;
    private String user_country;
    private String date;
    private String contestID;
    private String totalQuestions;
    private String reg_user_email;
    private String reg_user_id;
    private int points;
    private int timeUsed;
    /**
     * Set only through setFiveStars. The full constructor leaves it at 0, and the same holds for
     * fourStars.
     */
    private int fiveStars;
    private int fourStars;

    /**
     * A package-private long. The constructor assigns it before totalQuestions even though it is
     * the last parameter.
     */
    long timestamp;

    public ContestantResult() {
    }

    /**
     * timestamp is the last parameter, and points then timeUsed come just before it. Both are
     * ints, so swapping them still compiles.
     */
    public ContestantResult(String user_name, String user_country,
                            String date, String contestID, String totalQuestions,
                            String reg_user_email, String reg_user_id,
                            int points, int timeUsed, long timestamp) {
        this.user_name = user_name;
        this.user_country = user_country;
        this.date = date;
        this.contestID = contestID;
        this.timestamp = timestamp;
        this.totalQuestions = totalQuestions;
        this.reg_user_email = reg_user_email;
        this.reg_user_id = reg_user_id;
        this.points = points;
        this.timeUsed = timeUsed;
    }


    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_country() {
        return user_country;
    }

    public void setUser_country(String user_country) {
        this.user_country = user_country;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContestID() {
        return contestID;
    }

    public void setContestID(String contestID) {
        this.contestID = contestID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimeUsed() {
        return timeUsed;
    }

    public void setTimeUsed(int timeUsed) {
        this.timeUsed = timeUsed;
    }

    public String getReg_user_email() {
        return reg_user_email;
    }

    public void setReg_user_email(String reg_user_email) {
        this.reg_user_email = reg_user_email;
    }

    public String getReg_user_id() {
        return reg_user_id;
    }

    public void setReg_user_id(String reg_user_id) {
        this.reg_user_id = reg_user_id;
    }

    public String getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(String totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getFiveStars() {
        return fiveStars;
    }

    public void setFiveStars(int fiveStars) {
        this.fiveStars = fiveStars;
    }

    public int getFourStars() {
        return fourStars;
    }

    public void setFourStars(int fourStars) {
        this.fourStars = fourStars;
    }
}
