// Stand-in for AndroidPdfViewer's FitPolicy (com.github.barteksc.pdfviewer.util); the served viewer needs the
// Android-only pdfium library, so stubs/ holds the viewer (see PDFView). Only the policy the app names.
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    BOTH
}
