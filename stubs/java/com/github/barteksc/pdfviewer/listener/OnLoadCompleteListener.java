// Stand-in for AndroidPdfViewer's OnLoadCompleteListener (com.github.barteksc.pdfviewer.listener); the served
// viewer needs the Android-only pdfium library, so stubs/ holds the viewer (see PDFView).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
