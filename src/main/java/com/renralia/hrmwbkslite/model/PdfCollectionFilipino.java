package com.renralia.hrmwbkslite.model;

/**
 * One book of the "Books filipino" node; same shape as OfflineBooksModel (name, url, bookcover, webid).
 */
public class PdfCollectionFilipino extends OfflineBooksModel {
}
