/*
 * Plain bean for one note, with a no-argument constructor and a getter and setter for each field.
 */
package com.renralia.hrmwbkslite.model;

/**
 * One note row of NotesDatabase.
 */
public class NotesModel {
    private String noteTitle;
    private String noteBody;
    // epoch milliseconds as text
    private String dateCreated;

    public NotesModel() {
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public String getNoteBody() {
        return noteBody;
    }

    public void setNoteBody(String noteBody) {
        this.noteBody = noteBody;
    }

    /**
     * The value is text, so it must be parsed, e.g. with Long.parseLong, before use as a time.
     * String order differs from numeric order when digit counts differ.
     */
    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
