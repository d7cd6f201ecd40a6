// Stand-in for AndroidPdfViewer's OnPageChangeListener (com.github.barteksc.pdfviewer.listener); the served
// viewer needs the Android-only pdfium library, so stubs/ holds the viewer (see PDFView).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    /** page is zero-based. */
    void onPageChanged(int page, int pageCount);
}
