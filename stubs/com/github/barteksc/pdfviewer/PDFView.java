package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.ImageType;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;

/**
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (PDF viewer library, not on Maven Central; the
 * served fork needs a native pdfium): shows the pages of a PDF file one below the other in a
 * vertical scroll, each page drawn with PdfBox-Android (com.tom-roush:pdfbox-android, plain Java, so it
 * also runs where android.graphics.pdf.PdfRenderer's native pdfium is missing) at the view's width.
 * Loading goes through fromFile(file)...load(), as in the library.
 */
public class PDFView extends ScrollView {

    private static final String TAG = "PDFView";
    private final LinearLayout pages;
    private float minZoom = 1f;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        pages.setBackgroundColor(Color.LTGRAY);
        addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Smallest zoom the pages may be shown at (pages are shown at the view's width). */
    public void setMinZoom(float minZoom) {
        this.minZoom = minZoom;
    }

    public float getMinZoom() {
        return minZoom;
    }

    public int getPageCount() {
        return pages.getChildCount();
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Renders every page of file into a bitmap of the given width (height by the page's ratio). */
    static Bitmap[] renderPages(Context context, File file, int width) throws Exception {
        PDFBoxResourceLoader.init(context);
        try (PDDocument document = PDDocument.load(file)) {
            PDFRenderer renderer = new PDFRenderer(document);
            Bitmap[] bitmaps = new Bitmap[document.getNumberOfPages()];
            for (int i = 0; i < bitmaps.length; i++) {
                float scale = width / Math.max(1f, document.getPage(i).getMediaBox().getWidth());
                bitmaps[i] = renderer.renderImage(i, scale, ImageType.RGB);
            }
            return bitmaps;
        }
    }

    void show(File file, int spacingDp, OnErrorListener onError) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        try {
            Bitmap[] bitmaps = renderPages(getContext(), file, width);
            pages.removeAllViews();
            int spacing = Math.round(spacingDp * getResources().getDisplayMetrics().density);
            for (int i = 0; i < bitmaps.length; i++) {
                ImageView image = new ImageView(getContext());
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmaps[i]);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (i > 0) lp.topMargin = spacing;
                pages.addView(image, lp);
            }
        } catch (Throwable t) {
            Log.e(TAG, "cannot show " + file, t);
            if (onError != null) onError.onError(t);
        }
    }

    /** The load settings of one document, as the library's PDFView.Configurator. */
    public class Configurator {
        private final File file;
        private int spacing;
        private OnErrorListener onErrorListener;

        Configurator(File file) {
            this.file = file;
        }

        /** Space between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public void load() {
            if (getWidth() > 0) {
                show(file, spacing, onErrorListener);
            } else {
                post(() -> show(file, spacing, onErrorListener));
            }
        }
    }
}
