/*
 * Describes one book by seven text fields, among them the cover, title, download url, author
 * details and summary. Each field has a getter and a setter and no checks.
 */
package com.renralia.hrmwbkslite.model;

/**
 * Declares no constructor, so only the implicit no-argument one exists and every field starts null
 * until its setter is called. Callers must fill each field they later read.
 */
public class OfflineBooksModel {
    /**
     * Kept as plain text and set only through setBookcover; nothing in the class checks its form.
     */
    private String bookcover;
    // book title
    private String name;
    // downloadable url
    private String url;
    // author's info
    private String authorinfo;
    // author's pic
    private String authorpic;
    // short summary of the book
    private String summary;
    // id of the book's web page (the PdfCollection* nodes carry it)
    private String webid;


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
}
