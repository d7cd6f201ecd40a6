/*
 * Describes one queued audio book (title, cover, url, id) plus a playing flag. It implements
 * Parcelable, so instances can be written into an Android Parcel and rebuilt from it.
 */
package com.renralia.hrmwbkslite.model;

import android.os.Parcel;
import android.os.Parcelable;

public class QueuedAudioBooksModel implements Parcelable {

    /**
     * Not written by writeToParcel, so a copy rebuilt from a parcel always has it false, whatever
     * the original held.
     */
    private boolean isPlaying; // For showing if a list item is currently being played

    private String title;

    private String bookCover;

    private String url;

    private String web_audioBook_id;

    public QueuedAudioBooksModel(){

    }



    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWeb_audioBook_id() {
        return web_audioBook_id;
    }

    public void setWeb_audioBook_id(String web_audioBook_id) {
        this.web_audioBook_id = web_audioBook_id;
    }

    public QueuedAudioBooksModel(String title, String bookCover, String url, String web_audioBook_id) {
        this.title = title;
        this.bookCover = bookCover;
        this.url = url;
        this.web_audioBook_id = web_audioBook_id;
    }

    /**
     * Reads the four strings in the same order that writeToParcel writes them. Reordering either
     * side without the other would put each value into the wrong field.
     */
    protected QueuedAudioBooksModel(Parcel in) {
        title = in.readString();
        bookCover = in.readString();
        url = in.readString();
        web_audioBook_id = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances. newArray returns an array of
     * nulls of the given size.
     */
    public static final Creator<QueuedAudioBooksModel> CREATOR = new Creator<QueuedAudioBooksModel>() {
        @Override
        public QueuedAudioBooksModel createFromParcel(Parcel in) {
            return new QueuedAudioBooksModel(in);
        }

        @Override
        public QueuedAudioBooksModel[] newArray(int size) {
            return new QueuedAudioBooksModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(bookCover);
        dest.writeString(url);
        dest.writeString(web_audioBook_id);

    }
}
