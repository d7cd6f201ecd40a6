// Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer). The served viewer renders with
// pdfium, an Android-native library that can't run here, so this plain stand-in does not render pages: load()
// reads the whole stream on a background thread, counts the PDF's page objects, keeps the current page and calls
// the listeners on the main looper. A swipe moves to the next or previous page. It draws a blank page with
// "page i / n" on it, so that a screenshot shows where the document is.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class PDFView extends View {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");
    private static final Pattern OBJECT_STREAM = Pattern.compile("/Type\\s*/ObjStm");
    /** Height over width of the placeholder page (A4). */
    private static final float PAGE_RATIO = 1.414f;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint pagePaint = new Paint();
    private final Paint textPaint = new Paint();
    private Configurator config;
    private int loadId;
    private int pageCount;
    private int currentPage;
    private boolean nightMode;
    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public void setNightMode(boolean nightMode) {
        // The AndroidPdfViewer view inverts the colours of rendered pages; in this stub night mode
        // only switches the blank page to black and the text to light grey.
        this.nightMode = nightMode;
    }

    /** Zero-based, 0 until a document has loaded. */
    public int getCurrentPage() {
        return currentPage;
    }

    private void load(Configurator configurator) {
        int id = ++loadId;
        config = configurator;
        pageCount = 0;
        currentPage = 0;
        invalidate();
        Thread reader = new Thread(() -> {
            int pages = 0;
            Exception error = null;
            try {
                pages = countPages(readAll(configurator.stream));
            } catch (Exception e) {
                error = e;
            }
            int loaded = pages;
            Exception failure = error;
            mainHandler.post(() -> {
                if (id == loadId) {
                    if (failure == null) {
                        loaded(loaded);
                    } else {
                        failed(failure);
                    }
                }
            });
        }, "pdf-load");
        reader.setDaemon(true);
        reader.start();
    }

    private void loaded(int pages) {
        pageCount = pages;
        currentPage = Math.max(0, Math.min(pages - 1, config.defaultPage));
        invalidate();
        if (config.onLoad != null) {
            config.onLoad.loadComplete(pages);
        }
        if (config.onRender != null) {
            config.onRender.onInitiallyRendered(pages);
        }
        if (config.onPageChange != null) {
            config.onPageChange.onPageChanged(currentPage, pages);
        }
    }

    /**
     * Load failures go to onPageError with page 0 in this stub; AndroidPdfViewer reports them to
     * its onError listener instead and logs only when that listener is missing.
     */
    private void failed(Exception error) {
        if (config.onPageError != null) {
            config.onPageError.onPageError(0, error);
        } else {
            Log.e("PDFView", "load pdf error", error);
        }
    }

    private void showPage(int page) {
        int target = Math.max(0, Math.min(pageCount - 1, page));
        if (target == currentPage) {
            return;
        }
        currentPage = target;
        invalidate();
        if (config.onPageChange != null) {
            config.onPageChange.onPageChanged(currentPage, pageCount);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A load still reading when the view goes away is dropped.
        loadId++;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pageCount > 0 && config.swipe) {
            float moved = config.swipeHorizontal ? event.getX() - downX : event.getY() - downY;
            float length = config.swipeHorizontal ? getWidth() : getHeight();
            if (Math.abs(moved) > Math.max(ViewConfiguration.get(getContext()).getScaledTouchSlop(), length / 8)) {
                showPage(currentPage + (moved < 0 ? 1 : -1));
                // A swipe is not a click.
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No page is rendered in this stub: only a blank rectangle and the "page i / n" label are
        // drawn, where AndroidPdfViewer renders the page content through pdfium.
        if (pageCount == 0) {
            return;
        }
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, config.spacing,
                getResources().getDisplayMetrics());
        float width = getWidth() - 2 * margin;
        float height = getHeight() - 2 * margin;
        if (width <= 0 || height <= 0) {
            return;
        }
        // Fit the page in both directions.
        float pageWidth = Math.min(width, height / PAGE_RATIO);
        float pageHeight = pageWidth * PAGE_RATIO;
        float left = (getWidth() - pageWidth) / 2;
        float top = (getHeight() - pageHeight) / 2;
        pagePaint.setColor(nightMode ? Color.BLACK : Color.WHITE);
        textPaint.setColor(nightMode ? Color.LTGRAY : Color.DKGRAY);
        textPaint.setAntiAlias(config.antialiasing);
        canvas.drawRect(left, top, left + pageWidth, top + pageHeight, pagePaint);
        canvas.drawText("page " + (currentPage + 1) + " / " + pageCount, getWidth() / 2f,
                top + pageHeight - textPaint.getTextSize(), textPaint);
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        if (stream == null) {
            throw new IOException("no PDF stream to read");
        }
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /**
     * Counts the page objects ("/Type /Page", not "/Pages"), also inside compressed object streams.
     */
    static int countPages(byte[] data) throws IOException {
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("not a PDF document");
        }
        int pages = count(text);
        Matcher objectStream = OBJECT_STREAM.matcher(text);
        while (objectStream.find()) {
            int start = text.indexOf("stream", objectStream.end());
            if (start < 0) {
                break;
            }
            start += "stream".length();
            if (start < text.length() && text.charAt(start) == '\r') {
                start++;
            }
            if (start < text.length() && text.charAt(start) == '\n') {
                start++;
            }
            int end = text.indexOf("endstream", start);
            if (end < 0) {
                break;
            }
            pages += count(inflate(data, start, end - start));
        }
        if (pages == 0) {
            throw new IOException("no pages found in the PDF document");
        }
        return pages;
    }

    private static int count(String text) {
        int pages = 0;
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pages++;
        }
        return pages;
    }

    private static String inflate(byte[] data, int offset, int length) {
        Inflater inflater = new Inflater();
        inflater.setInput(data, offset, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished() && !inflater.needsInput()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && inflater.needsDictionary()) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            // Not a Flate stream: nothing readable in it.
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The load settings, applied by load(). */
    public class Configurator {
        private final InputStream stream;
        private int defaultPage;
        private boolean swipe = true;
        private boolean swipeHorizontal;
        private boolean antialiasing = true;
        private int spacing;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;
        private OnPageErrorListener onPageError;
        private OnRenderListener onRender;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        /** Annotations are not drawn by the placeholder. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            antialiasing = enable;
            return this;
        }

        /** There is no zoom in the placeholder. */
        public Configurator enableDoubletap(boolean enable) {
            // AndroidPdfViewer zooms on a double tap when this is enabled; the stub ignores the
            // flag.
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            swipeHorizontal = horizontal;
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /**
         * The handle is ignored here, so no scroll handle is ever attached, unlike in
         * AndroidPdfViewer.
         */
        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageError = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRender = listener;
            return this;
        }

        /** The placeholder page always fits both ways. */
        public Configurator pageFitPolicy(FitPolicy policy) {
            // AndroidPdfViewer fits pages to the width, the height or both according to the
            // policy; this stub ignores the policy.
            return this;
        }

        /** In dp, around the placeholder page. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
