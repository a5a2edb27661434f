package gps.ils.vor.glasscockpit.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Low-level page helper for the PDF exporters.
 *
 * <p>Owns the {@link PdfDocument}, hands out one {@link Canvas} per page, draws the shared
 * header/footer and the north arrow, and writes the document to a file.
 *
 * <p>In two-up mode two portrait pages are placed side by side on one landscape sheet: the
 * first page of a pair fills the left half, the second the right half. Page coordinates stay
 * portrait; {@link #beginPage()} translates into the right half.
 */
public final class BriefingPdf {

    private static final String TAG = "BriefingPdf";

    /** A5 sheet size in points. */
    public static final int A5_WIDTH_PT = 420;
    public static final int A5_HEIGHT_PT = 595;

    /** A4 sheet size in points. */
    public static final int A4_WIDTH_PT = 595;
    public static final int A4_HEIGHT_PT = 842;

    /** Outer page frame margin. */
    public static final float MARGIN_PT = 20f;
    private static final float HEADER_TEXT_PT = 11f;
    private static final float HEADER_HEIGHT_PT = 22f;
    private static final float FOOTER_HEIGHT_PT = 16f;
    private static final float FOOTER_TEXT_PT = 7.5f;

    /** Offset of the north arrow from the corner of its bounds. */
    public static final float NORTH_CORNER_PT = 12f;

    /** Half the height of the north arrow. */
    public static final float NORTH_HALF_PT = 10.8f;

    /** Size of one page in points. */
    public final int pageWidth;
    public final int pageHeight;
    /**
     * Two pages side by side on each landscape sheet; an odd last page leaves the right half
     * empty.
     */
    private final boolean twoUp;
    private final PdfDocument pdf;
    private final Paint paint;

    /** The PDF page currently being drawn; in two-up mode it stays open for both halves. */
    private PdfDocument.Page openSheet = null;
    /**
     * pageOpen can be false while openSheet is still set, between the two halves of a two-up
     * sheet.
     */
    private boolean pageOpen = false;

    /** Number of pages finished so far. */
    private int pageCount = 0;

    /**
     * @param twoUp  place two pages side by side on each sheet
     */
    public BriefingPdf(int pageWidth, int pageHeight, boolean twoUp) {
        this.pdf = new PdfDocument();
        // This one Paint is reused for all header and footer text, so drawPageFrame sets every
        // property it relies on before drawing.
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.LINEAR_TEXT_FLAG);
        // The width and height describe one portrait page; in two-up mode the sheet is twice as
        // wide, so A5 pages give an 840 by 595 sheet.
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.twoUp = twoUp;
    }

    /**
     * Draws a white, black-outlined north arrow with an "N" label near the top-left corner of
     * {@code bounds}.
     */
    public static void drawNorthArrow(Canvas canvas, RectF bounds) {
        // The arrow's centre sits one corner offset plus its half-width in from the left and its
        // half-height down from the top, so the whole shape stays inside bounds.
        float cx = bounds.left + NORTH_CORNER_PT + NORTH_HALF_PT * 0.7f;
        // With the constants the centre lies 12 + 10.8 = 22.8 points below the top and 12 + 7.56 =
        // 19.56 points right of the left edge.
        float cy = bounds.top + NORTH_CORNER_PT + NORTH_HALF_PT;

        Path arrow = new Path();
        arrow.moveTo(cx, cy - NORTH_HALF_PT);
        // The arrow's half-width is 0.7 of its half-height: 7.56 points to each side of cx.
        arrow.lineTo(cx + NORTH_HALF_PT * 0.7f, cy + NORTH_HALF_PT);
        // The tail notch rises back toward the centre, giving a chevron rather than a plain
        // triangle.
        arrow.lineTo(cx, cy + NORTH_HALF_PT - 3.6000001f);
        arrow.lineTo(cx - NORTH_HALF_PT * 0.7f, cy + NORTH_HALF_PT);
        arrow.close();

        // A fresh Paint is used so the shared page paint keeps its header and footer settings.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        // Filled white first and outlined black second, so the outline stays visible over the
        // fill.
        canvas.drawPath(arrow, p);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeWidth(1f);
        p.setColor(Color.BLACK);
        canvas.drawPath(arrow, p);

        p.setStyle(Paint.Style.FILL);
        p.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        // The label size and offset are fixed numbers, so changing NORTH_HALF_PT does not rescale
        // the "N".
        p.setTextSize(7.7760005f);
        p.setTextAlign(Paint.Align.CENTER);
        // The "N" is centred on cx and its baseline lies below cy, so the label sits inside the
        // lower body of the arrow.
        canvas.drawText("N", cx, cy + 4.9680004f, p);
    }

    /**
     * Starts the next page (a whole sheet, or one half of a two-up sheet), saves the canvas and
     * clips it to the page area. Finishes any still-open page first.
     */
    public Canvas beginPage() {
        if (pageOpen) finishPage();

        // pageCount counts finished pages, so it is also the zero-based index of the page being
        // started.
        int physical = pageCount;
        // In two-up mode, even page counts start a new sheet and use its left half.
        boolean leftHalf = (physical % 2 == 0);

        if (!twoUp) {
            // PDF page numbers are one-based: the first page gets number 1.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, physical + 1).create();
            // PdfDocument allows only one started page at a time, so the previous sheet must be
            // finished before this call.
            openSheet = pdf.startPage(pageInfo);
        } else if (leftHalf) {
            // The sheet is twice the page width and numbered per pair; page indices 2 and 3 both
            // land on sheet 2.
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(pageWidth * 2, pageHeight, physical / 2 + 1).create();
            openSheet = pdf.startPage(pageInfo);
        } // the right half just draws onto the sheet opened by its left half
        // On a right half openSheet still holds the sheet from the left half; finishPage keeps it
        // open after an even index.
        Canvas canvas = openSheet.getCanvas();

        // This save is undone by the restore in finishPage, which also drops the translate and the
        // clip.
        canvas.save();
        // The right half is shifted by one page width so callers keep drawing in portrait
        // coordinates starting at 0,0.
        if (twoUp && !leftHalf) canvas.translate(pageWidth, 0);
        // The clip stops drawing on one half from spilling into the other.
        canvas.clipRect(0, 0, pageWidth, pageHeight);
        pageOpen = true;
        // The canvas belongs to the open sheet and must not be used after that sheet is committed.
        return canvas;
    }

    /**
     * Finishes the current page. In two-up mode the sheet stays open after a left half so the
     * next page can use its right half.
     */
    public void finishPage() {
        // Calling it again without a new beginPage does nothing, so the count rises once per page.
        if (!pageOpen) return;
        // Balance save() before the page is committed into the PdfDocument.
        openSheet.getCanvas().restore();
        pageOpen = false;
        pageCount++;
        // After a left half pageCount is odd, so the sheet stays open for the right half.
        if (twoUp && pageCount % 2 != 0) return; // left half: the right half is still due
        pdf.finishPage(openSheet);
        // A null sheet means nothing is left to commit; writeToFile checks for this.
        openSheet = null;
    }

    /** The y coordinate where the footer band begins; page content ends above it. */
    public float contentHeight() {
        // With A4 height 842 this gives 842 - 20 - 16 = 806.
        return pageHeight - MARGIN_PT - FOOTER_HEIGHT_PT;
    }

    /** Pages finished so far (each half of a two-up sheet counts). */
    public int getPageCount() {
        // This counts pages, not sheets: five two-up pages fill three sheets.
        return pageCount;
    }

    /**
     * Draws the shared page frame onto {@code canvas}: title and "n / N" in the header above a
     * rule, and left and right footer texts below a grey rule.
     */
    public void drawPageFrame(Canvas canvas, String header, int pageNumber, int totalPages,
                              String footerLeft, String footerRight) {
        // On A4 the right edge is 595 - 20 = 575.
        float right = pageWidth - MARGIN_PT;

        // Header: title left, "n / N" right, under a solid rule.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextSize(HEADER_TEXT_PT);
        paint.setTextAlign(Paint.Align.LEFT);
        // The baseline sits at 20 + 22 - 11 = 31, and the rule below it at 35.
        canvas.drawText(header, MARGIN_PT, MARGIN_PT + HEADER_HEIGHT_PT - 11f, paint);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.RIGHT);
        // The page numbers come from the caller and are not checked against getPageCount.
        canvas.drawText(pageNumber + " / " + totalPages, right, MARGIN_PT + HEADER_HEIGHT_PT - 11f, paint);
        paint.setStrokeWidth(0.8f);
        canvas.drawLine(MARGIN_PT, MARGIN_PT + HEADER_HEIGHT_PT - 7f, right, MARGIN_PT + HEADER_HEIGHT_PT - 7f, paint);

        // Footer: small left and right texts under a grey rule.
        paint.setColor(0xFF606060);
        paint.setStrokeWidth(0.4f);
        // This equals contentHeight(), 806 on A4.
        float footerTop = pageHeight - MARGIN_PT - FOOTER_HEIGHT_PT;
        // The grey rule lies 5 points into the footer band, above the footer baseline.
        canvas.drawLine(MARGIN_PT, footerTop + 5f, right, footerTop + 5f, paint);
        paint.setTextSize(FOOTER_TEXT_PT);
        // The footer baseline sits one point above the bottom margin: 842 - 20 - 1 = 821 on A4.
        float baseline = pageHeight - MARGIN_PT - 1f;
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(footerLeft, MARGIN_PT, baseline, paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(footerRight, right, baseline, paint);
        // Left alignment is restored because the shared paint keeps whatever was set last.
        paint.setTextAlign(Paint.Align.LEFT);
    }

    /**
     * Finishes any open page and writes the document to {@code dest}, replacing its content.
     *
     * @return whether the write succeeded
     */
    public boolean writeToFile(File dest) {
        try {
            // PdfDocument cannot write while a page is still started, so every open page and sheet
            // is committed first.
            if (pageOpen) finishPage();
            // An odd last page in two-up mode leaves the sheet open after its left half; it is
            // committed here with the right half empty.
            if (openSheet != null) { pdf.finishPage(openSheet); openSheet = null; }
            // Passing false truncates any existing file instead of appending to it.
            FileOutputStream out = new FileOutputStream(dest, false);
            try {
                pdf.writeTo(out);
            } catch (Throwable t) {
                // The stream is closed on failure too, and the error is rethrown so the outer
                // handler logs it and returns false.
                out.close();
                throw t;
            }
            out.close();
            return true;
        } catch (Throwable t) {
            // The caller sees only false; the cause goes to the log.
            Log.e(TAG, "writeTo error: " + t);
            return false;
        }
    }

    /** Close the {@link PdfDocument}, silencing any error (best-effort teardown). */
    public void close() {
        // After close the document cannot start pages or be written again.
        try { pdf.close(); } catch (Throwable t) {}
    }

}
