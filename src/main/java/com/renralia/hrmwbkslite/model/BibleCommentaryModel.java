/*
 * Holds one commentary entry as six strings: a cover, a title, a url, an about text, an
 * about-author text and an author picture. The fields are package-private, so code in the same
 * package can reach them directly as well as through the getters and setters.
 */
package com.renralia.hrmwbkslite.model;

public class BibleCommentaryModel {

    String commentaryCover;
    String commentaryTitle;
    String commentaryUrl;
    String about;
    String aboutAuthor;
    String authorPic;

    public BibleCommentaryModel() {
    }

    /**
     * Arguments follow the declared field order. The no-argument constructor leaves all six fields
     * null.
     */
    public BibleCommentaryModel(String commentaryCover,
                          String commentaryTitle, String commentaryUrl,
                          String about, String aboutAuthor, String authorPic) {
        this.commentaryCover = commentaryCover;
        this.commentaryTitle = commentaryTitle;
        this.commentaryUrl = commentaryUrl;
        this.about = about;
        this.aboutAuthor = aboutAuthor;
        this.authorPic = authorPic;
    }

    public String getCommentaryCover() {
        return commentaryCover;
    }

    public void setCommentaryCover(String commentaryCover) {
        this.commentaryCover = commentaryCover;
    }

    public String getCommentaryTitle() {
        return commentaryTitle;
    }

    public void setCommentaryTitle(String commentaryTitle) {
        this.commentaryTitle = commentaryTitle;
    }

    /**
     * Returns the stored url string exactly as it was set; nothing here checks or formats it.
     */
    public String getCommentaryUrl() {
        return commentaryUrl;
    }

    public void setCommentaryUrl(String commentaryUrl) {
        this.commentaryUrl = commentaryUrl;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAboutAuthor() {
        return aboutAuthor;
    }

    public void setAboutAuthor(String aboutAuthor) {
        this.aboutAuthor = aboutAuthor;
    }

    public String getAuthorPic() {
        return authorPic;
    }

    public void setAuthorPic(String authorPic) {
        this.authorPic = authorPic;
    }
}
