package com.renralia.hrmwbkslite.model;

/**
 * One book of the "Books french" node; same shape as OfflineBooksModel (name, url, bookcover, webid).
 */
public class PdfCollectionFrench extends OfflineBooksModel {
}
