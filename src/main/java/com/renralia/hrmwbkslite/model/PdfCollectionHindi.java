package com.renralia.hrmwbkslite.model;

/**
 * One book of the "Books hindi" node; same shape as OfflineBooksModel (name, url, bookcover, webid).
 */
public class PdfCollectionHindi extends OfflineBooksModel {
}
