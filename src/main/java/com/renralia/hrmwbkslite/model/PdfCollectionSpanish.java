package com.renralia.hrmwbkslite.model;

/**
 * One book of the "Books spanish" node; same shape as OfflineBooksModel (name, url, bookcover, webid).
 */
public class PdfCollectionSpanish extends OfflineBooksModel {
}
