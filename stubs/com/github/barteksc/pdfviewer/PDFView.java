package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.File;

/**
 * Stand-in for com.github.barteksc.pdfviewer.PDFView (PDF viewer library, not on Maven Central; the
 * served fork needs a native pdfium): shows the pages of a PDF file one below the other in a
 * vertical scroll, each page drawn with android.graphics.pdf.PdfRenderer at the view's width.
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
    static Bitmap[] renderPages(File file, int width) throws Exception {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            Bitmap[] bitmaps = new Bitmap[renderer.getPageCount()];
            for (int i = 0; i < bitmaps.length; i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    int height = Math.max(1, Math.round(width * (float) page.getHeight() / Math.max(1, page.getWidth())));
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    bitmaps[i] = bitmap;
                }
            }
            return bitmaps;
        }
    }

    void show(File file, int spacingDp, OnErrorListener onError) {
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        try {
            Bitmap[] bitmaps = renderPages(file, width);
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
