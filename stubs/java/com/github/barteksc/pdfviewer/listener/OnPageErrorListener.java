// Stand-in for AndroidPdfViewer's OnPageErrorListener (com.github.barteksc.pdfviewer.listener); the served
// viewer needs the Android-only pdfium library, so stubs/ holds the viewer (see PDFView).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
