package com.renralia.hrmwbkslite.model;

/**
 * One book of the "Books german" node; same shape as OfflineBooksModel (name, url, bookcover, webid).
 */
public class PdfCollectionGerman extends OfflineBooksModel {
}
