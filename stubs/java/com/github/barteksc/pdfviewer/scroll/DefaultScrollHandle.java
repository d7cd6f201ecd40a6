// Stand-in for AndroidPdfViewer's DefaultScrollHandle (com.github.barteksc.pdfviewer.scroll); the served
// viewer needs the Android-only pdfium library, so stubs/ holds the viewer (see PDFView). A plain stand-in:
// the page placeholder of PDFView already shows the page number, so the handle draws nothing itself.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

/**
 * Not a View here, unlike the library's RelativeLayout-based handle.
 */
public class DefaultScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
