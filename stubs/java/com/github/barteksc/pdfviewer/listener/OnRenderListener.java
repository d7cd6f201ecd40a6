// Stand-in for AndroidPdfViewer's OnRenderListener (com.github.barteksc.pdfviewer.listener); the served
// viewer needs the Android-only pdfium library, so stubs/ holds the viewer (see PDFView).
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}
