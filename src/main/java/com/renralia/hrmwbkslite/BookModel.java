/*
 * Holds one book entry as a mutable bean with string fields for cover, name, url, author info and
 * picture, summary and two ids, int counters for reads, shares, bookmarks, rate and distance, and
 * an ad flag. Every getter returns its field as stored, and every setter overwrites it with no
 * checks, so null strings and negative counts pass through.
 */
package com.renralia.hrmwbkslite;

public class BookModel {
    private String bookcover,name, url, authorinfo, authorpic, summary, webid, publishID;
    /**
     * Neither constructor sets distance; it stays 0 until setDistance is called.
     */
    private int reads, shares, bookmarks, rate, distance;
    /**
     * Stays false in both constructors; only setAd changes it.
     */
    private boolean isAd;


    /**
     * Leaves every string null, every int 0 and isAd false; callers fill the fields through the
     * setters.
     */
    public BookModel() {
    }

    /**
     * Takes publishID before the counters but assigns it among them; the order of assignments has
     * no effect, since each one writes a distinct field.
     */
    public BookModel(String bookcover, String name, String url, String authorinfo, String authorpic, String summary, String webid, String publishID, int reads, int shares, int bookmarks, int rate) {
        this.bookcover = bookcover;
        this.name = name;
        this.url = url;
        this.authorinfo = authorinfo;
        this.authorpic = authorpic;
        this.summary = summary;
        this.webid = webid;
        this.reads = reads;
        this.shares = shares;
        this.publishID = publishID;
        this.bookmarks = bookmarks;
        this.rate = rate;

    }

    public String getBookcover() {
        return bookcover;
    }

    public void setBookcover(String bookcover) {
        this.bookcover = bookcover;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthorinfo() {
        return authorinfo;
    }

    public void setAuthorinfo(String authorinfo) {
        this.authorinfo = authorinfo;
    }

    public String getAuthorpic() {
        return authorpic;
    }

    public void setAuthorpic(String authorpic) {
        this.authorpic = authorpic;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getWebid() {
        return webid;
    }

    public void setWebid(String webid) {
        this.webid = webid;
    }

    public int getReads() {
        return reads;
    }

    public void setReads(int reads) {
        this.reads = reads;
    }

    public int getShares() {
        return shares;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public String getPublishID() {
        return publishID;
    }

    public void setPublishID(String publishID) {
        this.publishID = publishID;
    }

    public int getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(int bookmarks) {
        this.bookmarks = bookmarks;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    /**
     * isAd and setAd form the bean property named ad, not isAd.
     */
    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }
}
