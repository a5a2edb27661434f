/*
 * Draws the visible sheets of an HSSF workbook onto PDF pages through an Android Canvas.
 * renderWorkbook filters the sheets and hands each one to renderSheet, passing a running page
 * count through. renderSheet finds the printed cell range, builds cumulative column and row edge
 * arrays in points, maps merged regions, picks a scale, splits rows into pages and draws each page
 * in three passes: fills, then texts, then borders. The per-sheet fields are overwritten on every
 * renderSheet call, and getCell reads them, so it only gives results after renderSheet has set
 * them. The text pass must run before the border pass because it records which borders spilled
 * text covers.
 */
package gps.ils.vor.glasscockpit.tools;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * Renders the visible sheets of an xls workbook onto PDF pages: cell
 * fills, texts and borders, paged by rows that fit the page height and
 * by the sheet's manual row breaks.
 */
public final class XlsPdfRenderer
{
    private static final String TAG = "XlsPdfRenderer";

    /** Pixels (96dpi column widths) to PDF points (72dpi). */
    private static final float PX_TO_PT = 72f / 96f;

    /** page margin in points */
    private static final float MARGIN_PT = 20f;

    /** small inner padding for text cells so glyphs don't touch borders */
    private static final float CELL_PAD_PT = 2f;

    /** upper bound for the content scale factor */
    private static final float MAX_SCALE = 2.0f;

    /**
     * Slight-overflow tolerance: content whose height overflows the page
     * by no more than this fraction is shrunk to fit a single page.
     */
    private static final float ONE_PAGE_OVERFLOW = 0.25f;

    /** palette index of the automatic colour */
    private static final short COLOR_AUTOMATIC = 64;

    /**
     * The palette, evaluator and paints are created once and reused for every sheet and cell. Each
     * paint is reconfigured before use, so settings from the previous cell must be overwritten
     * rather than assumed.
     */
    private final HSSFWorkbook workbook;
    private final HSSFPalette palette;
    private final DataFormatter formatter = new DataFormatter();
    private final FormulaEvaluator evaluator;
    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(
            Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG
                    | Paint.SUBPIXEL_TEXT_FLAG);

    /**
     * Renders all not-hidden sheets into the PDF.
     *
     * @param workbook         the workbook to render
     * @param page             the PDF to append pages to
     * @param referenceRow     row reference passed to the sheet filter
     */
    public static void renderWorkbook(HSSFWorkbook workbook,
            BriefingPdf page, int referenceRow)
    {
        // any unexpected POI state must not crash the caller
        try
        {
            // One renderer serves all sheets, so its palette and formula evaluator are shared
            // across them.
            XlsPdfRenderer renderer = new XlsPdfRenderer(workbook);
            // Threaded through renderSheet so each call returns the total after its own pages.
            int pageCount = 0;
            for (int sheet = 0; sheet < workbook.getNumberOfSheets(); sheet++)
            {
                // Hidden sheets are skipped, but the loop still runs on workbook indices because
                // renderSheet needs the index to look up the print area.
                if (workbook.isSheetHidden(sheet)
                        || workbook.isSheetVeryHidden(sheet))
                {
                    continue;
                }
                HSSFSheet s = workbook.getSheetAt(sheet);
                // sheets named "raw_data" are not rendered
                if (s.getSheetName().equalsIgnoreCase("raw_data"))
                {
                    continue;
                }
                // sheets flagged for the row reference are not rendered
                if (RouteXlsExporter.hasRowRefRun(s, referenceRow))
                {
                    continue;
                }
                // renderSheet returns the updated count, which becomes the input for the next
                // sheet.
                pageCount = renderer.renderSheet(page, s, sheet,
                        page.pageWidth, page.pageHeight, pageCount);
            }
        }
        catch (Throwable t)
        {
            // The catch sits outside the sheet loop, so the first failure stops every remaining
            // sheet from rendering; pages already finished stay in the PDF.
            Log.e(TAG, "render error: " + t);
            t.printStackTrace();
        }
    }


    public XlsPdfRenderer(HSSFWorkbook workbook)
    {
        // Only the workbook-level helpers are set up here; everything about a particular sheet is
        // filled in by renderSheet.
        this.workbook = workbook;
        palette = workbook.getCustomPalette();
        evaluator = workbook.getCreationHelper()
                .createFormulaEvaluator();
        // Styles are fixed once here; colour, width and dash effect are set per use.
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Inclusive sheet row and column numbers of the printed range, set by renderSheet. Every array
     * index used below is an offset from firstRow or firstCol.
     */
    private int firstRow;
    private int lastRow;
    private int firstCol;
    private int lastCol;

    /** x coordinates (points) of column borders, index 0 = page left */
    private float[] colX;

    /** y coordinates (points) of row borders, index 0 = page top */
    private float[] rowY;

    /**
     * The sheet currently being rendered, which getCell reads.
     */
    private HSSFSheet sheet;

    /**
     * Regions that overlap the printed range, in the order found; the values in mergedIndex are
     * positions in this list.
     */
    private final ArrayList<CellRangeAddress> merged
            = new ArrayList<CellRangeAddress>();

    /** for every cell within the printed range: merge index or -1 */
    private int[][] mergedIndex;

    /**
     * For every cell within the printed range: whether a neighbour's
     * text spills over its right edge, so that border is not drawn.
     */
    private boolean[][] textOverRight;


    /** @return the cell at page coordinates (row-major), may be null */
    public final HSSFCell getCell(final int row, final int col)
    {
        // row and col are offsets into rowY and colX, so they are shifted back to sheet numbers
        // here. Both a missing row and a missing cell give null.
        HSSFRow r = sheet.getRow(firstRow + row);
        return r == null ? null : r.getCell(firstCol + col);
    }

    public final int getRgbColor(final short colorIndex)
    {
        // automatic colour means: no colour
        if (colorIndex == COLOR_AUTOMATIC)
        {
            // Zero can safely mean "none": Color.rgb always sets full alpha, so even black becomes
            // 0xFF000000, which is never zero.
            return 0;
        }

        try
        {
            // An index the palette does not define gives null, which is treated like the automatic
            // colour.
            HSSFColor color = palette.getColor(colorIndex);
            if (color == null)
            {
                return 0;
            }

            short[] rgb = color.getTriplet();
            return Color.rgb(rgb[0], rgb[1], rgb[2]);
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /** @return the POI display text of a cell */
    public final String getCellText(final HSSFCell cell)
    {
        // Text is resolved in this order: blank cells give an empty string; formulas with a cached
        // string or error are answered from the cache; all other cells go through the
        // DataFormatter with the evaluator; if that throws, the raw value is read instead.
        int type = cell.getCellType();
        if (type == HSSFCell.CELL_TYPE_BLANK)
        {
            return "";
        }

        // the POI DataFormatter may throw on exotic cells - fall back
        // to the raw values then
        try
        {
            if (type == HSSFCell.CELL_TYPE_FORMULA)
            {
                int cachedType = cell.getCachedFormulaResultType();
                if (cachedType == HSSFCell.CELL_TYPE_STRING)
                {
                    // The cached string is returned directly and not formatted.
                    return cell.getRichStringCellValue().getString();
                }
                if (cachedType == HSSFCell.CELL_TYPE_ERROR)
                {
                    // Error results render as empty text and not as an error code.
                    return "";
                }
            }

            // Passing the evaluator lets the formatter work out formula values instead of showing
            // the formula text.
            String text = formatter.formatCellValue(cell, evaluator);
            if (text != null)
            {
                return text;
            }
        }
        catch (Throwable t)
        {
            try
            {
                if (type == HSSFCell.CELL_TYPE_FORMULA)
                {
                    // In the fallback path a formula is read through its cached result type.
                    type = cell.getCachedFormulaResultType();
                }
                if (type == HSSFCell.CELL_TYPE_NUMERIC)
                {
                    // integers without a decimal point
                    double value = cell.getNumericCellValue();
                    // Example: 3.0 gives "3" and 2.5 gives "2.5".
                    return (value == Math.rint(value))
                            ? String.valueOf((long) value)
                            : String.valueOf(value);
                }
                if (type == HSSFCell.CELL_TYPE_STRING)
                {
                    return cell.getRichStringCellValue().getString();
                }
                if (type == HSSFCell.CELL_TYPE_BOOLEAN)
                {
                    return String.valueOf(cell.getBooleanCellValue());
                }
            }
            catch (Exception e)
            {
                // unreadable value - render empty rather than crash
            }
        }
        // Reached when the formatter returned null, or when the fallback met an unreadable value
        // or a type it does not handle.
        return "";
    }

    /** @return true if the cell carries any visible framing or content */
    public final boolean isCellVisible(final HSSFCell cell)
    {
        // Any non-blank cell counts, even one whose text formats to an empty string.
        if (cell.getCellType() != HSSFCell.CELL_TYPE_BLANK)
        {
            return true;
        }

        // a blank cell is invisible unless its style draws something
        HSSFCellStyle style = cell.getCellStyle();
        if (style.getBorderTopEnum() != BorderStyle.NONE
                || style.getBorderBottomEnum() != BorderStyle.NONE
                || style.getBorderLeftEnum() != BorderStyle.NONE
                || style.getBorderRightEnum() != BorderStyle.NONE)
        {
            return true;
        }

        FillPatternType pattern = style.getFillPatternEnum();
        // A fill makes a blank cell visible only if it has a pattern and a palette colour that is
        // not automatic, which matches the condition the fill pass uses.
        return pattern != FillPatternType.NO_FILL
                && getRgbColor(style.getFillForegroundColor()) != 0;
    }

    /** @return the page count after the pages of this sheet were added */
    public final int renderSheet(final BriefingPdf page, final HSSFSheet aSheet,
            final int sheetIndex, final int pageWidth, final int pageHeight,
            int pageCount)
    {
        // Set first because getCell and every later step read this field.
        sheet = aSheet;

        // find the bounding box of the visible content
        firstRow = Integer.MAX_VALUE;
        // The bounds start inverted, so the first visible cell sets all four. If no cell is
        // visible, lastRow stays -1.
        lastRow = -1;
        firstCol = Integer.MAX_VALUE;
        lastCol = -1;
        for (int r = sheet.getFirstRowNum(); r <= sheet.getLastRowNum(); r++)
        {
            HSSFRow row = sheet.getRow(r);
            if (row == null)
            {
                continue;
            }
            // POI returns -1 from getFirstCellNum for a row with no cells, so the start is
            // clamped. getLastCellNum is one past the last cell, so the test uses <.
            for (int c = Math.max(0,row.getFirstCellNum());
                    c < row.getLastCellNum(); c++)
            {
                HSSFCell cell = row.getCell(c);
                if (cell == null || !isCellVisible(cell))
                {
                    continue;
                }
                firstRow = Math.min(firstRow, r);
                lastRow = Math.max(lastRow, r);
                firstCol = Math.min(firstCol, c);
                lastCol = Math.max(lastCol, c);
            }
        }

        // a single-range print area replaces the content bounds
        if (lastRow >= 0)
        {
            // The print area is consulted only when the sheet has visible content. A comma means
            // several ranges, and that case keeps the content bounds.
            try
            {
                String printArea = workbook.getPrintArea(sheetIndex);
                if (printArea != null && !printArea.contains(","))
                {
                    // Example: "Sheet1!$A$1:$F$40" has its sheet prefix and dollar signs removed
                    // to give "A1:F40".
                    CellRangeAddress area = CellRangeAddress.valueOf(
                            printArea.substring(printArea.lastIndexOf('!') + 1)
                                    .replace("$", ""));
                    // Each axis is replaced only when the area gives a valid range for it, so one
                    // axis can come from the print area and the other from the content.
                    if (area.getFirstColumn() >= 0
                            && area.getLastColumn() >= area.getFirstColumn())
                    {
                        firstCol = area.getFirstColumn();
                        lastCol = area.getLastColumn();
                    }
                    if (area.getFirstRow() >= 0
                            && area.getLastRow() >= area.getFirstRow())
                    {
                        firstRow = area.getFirstRow();
                        lastRow = area.getLastRow();
                    }
                }
            }
            catch (Exception e)
            {
                // malformed print area - keep the content bounds
            }
        }

        // Also covers an empty sheet, where firstRow is still MAX_VALUE and lastRow is -1.
        if (lastRow < firstRow || lastCol < firstCol)
        {
            return pageCount;   // nothing printable on this sheet
        }

        int colCount = lastCol - firstCol + 1;
        int rowCount = lastRow - firstRow + 1;

        // colX holds cumulative left edges, so colX[c] to colX[c + 1] spans column c. Hidden
        // columns add zero width. Example: widths of 64px, a hidden column and 128px give 0, 48,
        // 48 and 144.
        colX = new float[colCount + 1];
        for (int c = 0; c < colCount; c++)
        {
            colX[c + 1] = colX[c] + (sheet.isColumnHidden(firstCol + c)
                    ? 0 : sheet.getColumnWidthInPixels(firstCol + c)
                            * PX_TO_PT);
        }

        // A missing row gets the sheet's default height and a zero-height row gets 0, so rowY
        // works the same way as colX.
        rowY = new float[rowCount + 1];
        for (int r = 0; r < rowCount; r++)
        {
            HSSFRow row = sheet.getRow(firstRow + r);
            float height;
            if (row == null)
            {
                height = sheet.getDefaultRowHeightInPoints();
            }
            else
            {
                height = row.getZeroHeight()
                        ? 0 : row.getHeightInPoints();
            }
            rowY[r + 1] = rowY[r] + height;
        }

        // map every cell of the printed range to its merged region
        merged.clear();
        // New arrays are made for each sheet so that spill flags and merge indices from the
        // previous sheet do not carry over; -1 marks a cell that is not merged.
        mergedIndex = new int[rowCount][colCount];
        textOverRight = new boolean[rowCount][colCount];
        for (int r = 0; r < rowCount; r++)
        {
            for (int c = 0; c < colCount; c++)
            {
                mergedIndex[r][c] = -1;
            }
        }
        // Regions that only partly overlap are kept whole in merged but mapped only over the cells
        // inside the range. Where regions overlap, the later one overwrites the earlier.
        for (int m = 0; m < sheet.getNumMergedRegions(); m++)
        {
            CellRangeAddress region = sheet.getMergedRegion(m);
            if (region.getLastRow() < firstRow || region.getFirstRow() > lastRow
                    || region.getLastColumn() < firstCol
                    || region.getFirstColumn() > lastCol)
            {
                continue;   // entirely outside the printed range
            }
            merged.add(region);
            for (int r = Math.max(firstRow, region.getFirstRow());
                    r <= Math.min(lastRow, region.getLastRow()); r++)
            {
                for (int c = Math.max(firstCol, region.getFirstColumn());
                        c <= Math.min(lastCol, region.getLastColumn()); c++)
                {
                    mergedIndex[r - firstRow][c - firstCol] = merged.size() - 1;
                }
            }
        }

        float contentWidthPt = colX[colCount];
        // All columns hidden: nothing can be drawn, and no page is added.
        if (contentWidthPt <= 0)
        {
            return pageCount;
        }
        float contentHeightPt = rowY[rowCount];

        // fit the width, capped at MAX_SCALE
        float scale = Math.min(MAX_SCALE,
                (pageWidth - 2 * MARGIN_PT) / contentWidthPt);
        // Example: a 595pt page with 400pt of content gives (595 - 40) / 400 = 1.3875. With zero
        // content height, the height scale equals the width scale, so it never triggers shrinking.
        float heightScale = contentHeightPt > 0
                ? (pageHeight - 2 * MARGIN_PT) / contentHeightPt
                : scale;

        // fit-to-one-page-height sheets and slight overflows shrink onto
        // a single page
        boolean fitPageHeight = sheet.getFitToPage()
                && sheet.getPrintSetup().getFitHeight() == 1;
        // Shrinks to the height scale when the sheet asks for one page of height or the overflow
        // is within ONE_PAGE_OVERFLOW. The 0.999 factor keeps rounding from pushing the last row
        // past pageContentHeight in the paging loop below.
        if (heightScale < scale && (fitPageHeight
                || scale / heightScale <= 1 + ONE_PAGE_OVERFLOW))
        {
            scale = heightScale * 0.999f;
        }

        // The usable page height expressed in unscaled content points, which is the unit of rowY.
        // Example: an 842pt page at scale 1.2 holds (842 - 40) / 1.2 ≈ 668pt of rows.
        float pageContentHeight = (pageHeight - 2 * MARGIN_PT) / scale;
        // Centres the scaled content horizontally, which matters when MAX_SCALE caps the width
        // fit.
        float offsetX = (pageWidth - contentWidthPt * scale) / 2f;
        // Break values are sheet row numbers, and a page ends after the row named; they are
        // compared with firstRow + end.
        int[] rowBreaks = sheet.getRowBreaks();

        int next;
        for (int start = 0; start < rowCount; start = next)
        {
            // a page takes the rows that fit its height, up to a manual
            // row break
            int end = start;
            // rowY[end + 2] - rowY[start] is the height of rows start through end + 1, so a row is
            // added only if it still fits. A single row taller than the page still makes a page of
            // its own, because end starts at start. A break on the current last row stops the page
            // before the next row is added.
            while (end + 1 < rowCount
                    && rowY[end + 2] - rowY[start] <= pageContentHeight)
            {
                boolean manualBreak = false;
                if (rowBreaks != null)
                {
                    for (int rowBreak : rowBreaks)
                    {
                        if (rowBreak == firstRow + end)
                        {
                            manualBreak = true;
                            break;
                        }
                    }
                }
                if (manualBreak)
                {
                    break;
                }
                end++;
            }
            // Set before any continue below, so a skipped page still advances the loop.
            next = end + 1;

            // pages without any visible cell are skipped
            boolean visible = false;
            // Only rows of this page are checked; a page with nothing visible is neither drawn nor
            // counted.
            for (int r = start; r <= end && !visible; r++)
            {
                for (int c = 0; c < colCount; c++)
                {
                    HSSFCell cell = getCell(r, c);
                    if (cell != null && isCellVisible(cell))
                    {
                        visible = true;
                        break;
                    }
                }
            }
            if (!visible)
            {
                continue;
            }

            Canvas canvas = page.beginPage();
            pageCount++;
            canvas.save();
            // The order is margin offset, then scale, then a shift up by rowY[start], so this
            // page's first row lands at the top margin. The clip keeps later rows from showing on
            // this page.
            canvas.translate(offsetX, MARGIN_PT);
            canvas.scale(scale, scale);
            canvas.translate(0f, -rowY[start]);
            canvas.clipRect(0f, rowY[start], contentWidthPt, rowY[next]);

            // cell fills
            for (int r = start; r <= end; r++)
            {
                for (int c = 0; c < colCount; c++)
                {
                    HSSFCell cell = getCell(r, c);
                    if (cell == null)
                    {
                        continue;
                    }
                    HSSFCellStyle style = cell.getCellStyle();
                    // Each cell is filled from its own style, including the cells inside a merged
                    // region. Fills are drawn first so texts and borders sit on top.
                    int fill = style.getFillPatternEnum() == FillPatternType.NO_FILL
                            ? 0 : getRgbColor(style.getFillForegroundColor());
                    if (fill != 0)
                    {
                        fillPaint.setColor(fill);
                        canvas.drawRect(colX[c], rowY[r], colX[c + 1],
                                rowY[r + 1], fillPaint);
                    }
                }
            }

            // cell texts
            for (int r = start; r <= end; r++)
            {
                for (int c = 0; c < colCount; c++)
                {
                    HSSFCell cell = getCell(r, c);
                    if (cell == null)
                    {
                        continue;
                    }
                    // Merged text is laid out over the region's whole span from its top-left cell;
                    // the other cells of the region are skipped.
                    int index = mergedIndex[r][c];
                    CellRangeAddress region = index < 0 ? null : merged.get(index);
                    // merged texts are drawn from their anchor cell only
                    if (region != null && (firstRow + r != region.getFirstRow()
                            || firstCol + c != region.getFirstColumn()))
                    {
                        continue;
                    }
                    String text = getCellText(cell);
                    if (text.isEmpty())
                    {
                        continue;
                    }

                    int rightCol;
                    int bottomRow;
                    if (region != null)
                    {
                        // The region is clamped to the printed range, and the ++ below turns the
                        // last column and row into edge indices. Example: region C..E with
                        // firstCol at A gives 4, then 5, and colX[5] is E's right edge.
                        rightCol = Math.min(colX.length - 2,
                                region.getLastColumn() - firstCol);
                        bottomRow = Math.min(rowY.length - 2,
                                region.getLastRow() - firstRow);
                    }
                    else
                    {
                        bottomRow = r;
                        rightCol = c;
                    }
                    rightCol++;
                    // A span of zero width or zero height (hidden columns or rows) draws no text.
                    if (colX[rightCol] <= colX[c])
                    {
                        continue;
                    }
                    bottomRow++;
                    if (rowY[bottomRow] <= rowY[r])
                    {
                        continue;
                    }

                    HSSFCellStyle style = cell.getCellStyle();
                    // Fonts always map to sans serif, carrying only bold and italic. The font
                    // height in points is used as the text size in content points, so the canvas
                    // scale enlarges it together with the cells.
                    HSSFFont font = style.getFont(workbook);
                    int typefaceStyle = (font.getBold() ? Typeface.BOLD : 0)
                            | (font.getItalic() ? Typeface.ITALIC : 0);
                    textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF,
                            typefaceStyle));
                    textPaint.setTextSize(font.getFontHeightInPoints());
                    textPaint.setUnderlineText(font.getUnderline() != 0);
                    textPaint.setStrikeThruText(font.getStrikeout());
                    int textColor = getRgbColor(font.getColor());
                    // An automatic or undefined font colour draws as black.
                    textPaint.setColor(textColor == 0 ? Color.BLACK : textColor);

                    // A newline forces the wrapped path, since drawText would not break lines.
                    boolean wrap = style.getWrapText() || text.indexOf('\n') >= 0;

                    // horizontal alignment: 0 centre, 1 right, -1 left
                    HorizontalAlignment horizontal = style.getAlignmentEnum();
                    if (horizontal == null)
                    {
                        horizontal = HorizontalAlignment.GENERAL;
                    }
                    int align;
                    // CENTER_SELECTION is centred within the cell's own span; LEFT, FILL, JUSTIFY
                    // and the rest fall through to left.
                    switch (horizontal)
                    {
                        case CENTER:
                        case CENTER_SELECTION:
                            align = 0;
                            break;
                        case RIGHT:
                            align = 1;
                            break;
                        case GENERAL:
                            {
                                // general alignment puts numbers right
                                int type = cell.getCellType();
                                if (type == HSSFCell.CELL_TYPE_FORMULA)
                                {
                                    // A formula aligns by its cached result, so numeric results go
                                    // right like numbers.
                                    type = cell.getCachedFormulaResultType();
                                }
                                align = type == HSSFCell.CELL_TYPE_NUMERIC ? 1 : -1;
                                break;
                            }
                        default:
                            align = -1;
                            break;
                    }

                    float top = rowY[r];
                    float bottom = rowY[bottomRow];
                    if (wrap)
                    {
                        float left = colX[c];
                        float right = colX[rightCol];
                        VerticalAlignment vertical = style.getVerticalAlignmentEnum();
                        // Padding is taken from both sides. Example: a 3pt wide cell gives -1, and
                        // its text is not drawn.
                        int layoutWidth = (int) Math.floor(right - left
                                - 2 * CELL_PAD_PT);
                        if (layoutWidth > 0)
                        {
                            Layout.Alignment alignment = align == 0
                                    ? Layout.Alignment.ALIGN_CENTER
                                    : align > 0 ? Layout.Alignment.ALIGN_OPPOSITE
                                    : Layout.Alignment.ALIGN_NORMAL;
                            // Line spacing multiplier 1, extra spacing 0 and no font padding, so
                            // the layout height is just the lines' heights.
                            Layout layout = new StaticLayout(text, textPaint,
                                    layoutWidth, alignment, 1f, 0f, false);
                            float y;
                            switch (vertical)
                            {
                                case TOP:
                                    y = top + 1f;
                                    break;
                                case CENTER:
                                case JUSTIFY:
                                case DISTRIBUTED:
                                    // Puts the layout's middle at the cell's middle; JUSTIFY and
                                    // DISTRIBUTED are treated as centre.
                                    y = (top + bottom - layout.getHeight()) / 2f;
                                    break;
                                default:
                                    // Any other alignment, including BOTTOM, rests the text 1pt
                                    // above the bottom edge.
                                    y = bottom - 1f - layout.getHeight();
                                    break;
                            }
                            if (y < top)
                            {
                                // Text taller than the cell starts at the top, and the clip below
                                // cuts off the overflow at the bottom.
                                y = top;
                            }
                            canvas.save();
                            canvas.clipRect(left, top, right, bottom);
                            canvas.translate(left + CELL_PAD_PT, y);
                            layout.draw(canvas);
                            canvas.restore();
                        }
                    }
                    else
                    {
                        float textWidth = textPaint.measureText(text);
                        float left = colX[c];
                        float right = colX[rightCol];

                        // non-numeric text too wide for its cell spills
                        // into empty, unmerged neighbour cells
                        if (region == null && textWidth > right - left
                                - 2 * CELL_PAD_PT)
                        {
                            // Spilling applies only to unmerged cells whose text is wider than the
                            // padded cell. Formulas are judged by their cached result type.
                            int type = cell.getCellType();
                            if (type == HSSFCell.CELL_TYPE_FORMULA)
                            {
                                type = cell.getCachedFormulaResultType();
                            }
                            // Numbers never spill; they stay clipped to their own cell.
                            if (type != HSSFCell.CELL_TYPE_NUMERIC)
                            {
                                // Left and general-left text spill rightward and right text spills
                                // leftward. Centred text, align 0, meets both tests and spills
                                // both ways.
                                if (align <= 0)
                                {
                                    // The span grows one column at a time. It stops at a merged or
                                    // non-empty neighbour, or once the padded span holds the text.
                                    // Example: 100pt of text in 48pt columns grows to 96pt, still
                                    // short, then 144pt, and stops there.
                                    for (int col = c + 1; col < colCount; col++)
                                    {
                                        boolean free = false;
                                        if (mergedIndex[r][col] < 0)
                                        {
                                            HSSFCell neighbour = getCell(r, col);
                                            free = neighbour == null
                                                    || getCellText(neighbour).isEmpty();
                                        }
                                        if (!free)
                                        {
                                            break;
                                        }
                                        if (!(right - colX[c] - 2 * CELL_PAD_PT
                                                < textWidth))
                                        {
                                            break;
                                        }
                                        right = colX[col + 1];
                                        // Marks the right edge of column col - 1 as crossed so the
                                        // border pass skips it.
                                        textOverRight[r][col - 1] = true;
                                    }
                                }
                                if (align >= 0)
                                {
                                    // The width test uses the cell's original right edge, so for
                                    // centred text each side grows independently until that side
                                    // alone makes the text fit.
                                    for (int col = c - 1; col >= 0; col--)
                                    {
                                        boolean free = false;
                                        if (mergedIndex[r][col] < 0)
                                        {
                                            HSSFCell neighbour = getCell(r, col);
                                            free = neighbour == null
                                                    || getCellText(neighbour).isEmpty();
                                        }
                                        if (!free)
                                        {
                                            break;
                                        }
                                        if (!(colX[rightCol] - left - 2 * CELL_PAD_PT
                                                < textWidth))
                                        {
                                            break;
                                        }
                                        left = colX[col];
                                        // Here the crossed edge is the right edge of column col,
                                        // between it and the cell it widened into.
                                        textOverRight[r][col] = true;
                                    }
                                }
                            }
                        }

                        float x;
                        if (align == 0)
                        {
                            // Centre and right positions use the cell's own span and not the
                            // spilled one, so centred text overflows evenly on both sides.
                            x = (colX[c] + colX[rightCol] - textWidth) / 2f;
                        }
                        else if (align == 1)
                        {
                            x = colX[rightCol] - CELL_PAD_PT - textWidth;
                        }
                        else
                        {
                            // Indentation is indent level × text size × 0.6. Example: a 10pt font
                            // at indent 2 starts 12pt plus 2pt padding from the left edge.
                            x = textPaint.getTextSize() * style.getIndention()
                                    * 0.6f + (colX[c] + CELL_PAD_PT);
                        }

                        // ascent is negative in Android font metrics, so subtracting it moves the
                        // baseline down below the top edge.
                        Paint.FontMetrics metrics = textPaint.getFontMetrics();
                        float baseline;
                        switch (style.getVerticalAlignmentEnum())
                        {
                            case TOP:
                                baseline = top + 1f - metrics.ascent;
                                break;
                            case CENTER:
                            case JUSTIFY:
                            case DISTRIBUTED:
                                baseline = (top + bottom
                                        - (metrics.descent - metrics.ascent)) / 2f
                                        - metrics.ascent;
                                break;
                            default:
                                // Bottom, the default, keeps descenders 1pt above the bottom edge.
                                baseline = bottom - 1f - metrics.descent;
                                break;
                        }
                        canvas.save();
                        // Clips to the possibly widened spill span, so text that still does not
                        // fit is cut off.
                        canvas.clipRect(left, top, right, bottom);
                        canvas.drawText(text, x, baseline, textPaint);
                        canvas.restore();
                    }
                }
            }

            // cell borders: merged regions only frame their outer edges,
            // spilled text hides the borders it runs over
            for (int r = start; r <= end; r++)
            {
                for (int c = 0; c < colCount; c++)
                {
                    HSSFCell cell = getCell(r, c);
                    if (cell == null)
                    {
                        continue;
                    }
                    // Zero-width or zero-height cells draw no borders.
                    if (colX[c + 1] <= colX[c] || rowY[r + 1] <= rowY[r])
                    {
                        continue;
                    }
                    HSSFCellStyle style = cell.getCellStyle();
                    int index = mergedIndex[r][c];
                    CellRangeAddress region = index < 0 ? null : merged.get(index);
                    // Each cell draws borders from its own style, so an edge shared by two cells
                    // may be drawn twice, and the later one is drawn over the earlier.
                    boolean drawTop = region == null
                            || firstRow + r == region.getFirstRow();
                    boolean drawBottom = region == null
                            || firstRow + r == region.getLastRow();
                    // The left edge is skipped inside a merged region unless the cell is in the
                    // region's first column, and also when the left neighbour's right edge is
                    // marked as crossed. The c > 0 test keeps the index in range.
                    boolean drawLeft = !(region != null
                            && firstCol + c != region.getFirstColumn()
                            || c > 0 && textOverRight[r][c - 1]);
                    // The right edge uses this cell's own spill flag, the same flag the left test
                    // reads from the next column.
                    boolean drawRight = !(region != null
                            && firstCol + c != region.getLastColumn()
                            || textOverRight[r][c]);
                    if (drawTop && setupBorderPaint(style.getBorderTopEnum(),
                            style.getTopBorderColor()))
                    {
                        canvas.drawLine(colX[c], rowY[r], colX[c + 1], rowY[r],
                                linePaint);
                    }
                    if (drawBottom && setupBorderPaint(style.getBorderBottomEnum(),
                            style.getBottomBorderColor()))
                    {
                        canvas.drawLine(colX[c], rowY[r + 1], colX[c + 1],
                                rowY[r + 1], linePaint);
                    }
                    if (drawLeft && setupBorderPaint(style.getBorderLeftEnum(),
                            style.getLeftBorderColor()))
                    {
                        canvas.drawLine(colX[c], rowY[r], colX[c], rowY[r + 1],
                                linePaint);
                    }
                    if (drawRight && setupBorderPaint(style.getBorderRightEnum(),
                            style.getRightBorderColor()))
                    {
                        canvas.drawLine(colX[c + 1], rowY[r], colX[c + 1],
                                rowY[r + 1], linePaint);
                    }
                }
            }

            // Restores the save made when the page began, before the page is finished.
            canvas.restore();
            page.finishPage();
        }
        return pageCount;
    }

    /**
     * Prepares the line paint for a border.
     *
     * @return false if the border is not drawn
     */
    public final boolean setupBorderPaint(final BorderStyle style,
            final short colorIndex)
    {
        // Maps a border style to a stroke width and dash pattern in content points, which the
        // canvas scale then enlarges. The return value tells the caller whether to draw the line
        // at all.
        if (style == null || style == BorderStyle.NONE)
        {
            return false;
        }

        float width = 1.2f;
        float[] dashes;
        switch (style)
        {
            case HAIR:
                width = 0.25f;
                dashes = null;
                break;
            case DOTTED:
                dashes = new float[]{1f, 1f};
                width = 0.5f;
                break;
            case DASHED:
            case DASH_DOT:
            case DASH_DOT_DOT:
                dashes = new float[]{3f, 2f};
                width = 0.5f;
                break;
            case MEDIUM:
            case DOUBLE:
                // MEDIUM and DOUBLE keep the default 1.2pt solid line, so a double border draws as
                // one line.
                dashes = null;
                break;
            case MEDIUM_DASHED:
            case MEDIUM_DASH_DOT:
            case MEDIUM_DASH_DOT_DOT:
            case SLANTED_DASH_DOT:
                // Medium dashed styles keep the 1.2pt default width with a 4pt on, 2pt off
                // pattern.
                dashes = new float[]{4f, 2f};
                break;
            case THICK:
                dashes = null;
                width = 2f;
                break;
            default:
                dashes = null;
                // Any other style, including THIN, becomes a plain 0.5pt line.
                width = 0.5f;
                break;
        }

        int color = getRgbColor(colorIndex);
        // An automatic or undefined border colour draws as black.
        linePaint.setColor(color == 0 ? Color.BLACK : color);
        linePaint.setStrokeWidth(width);
        // Square caps extend each line end by half the stroke, so the edges of neighbouring cells
        // meet at the corners.
        linePaint.setStrokeCap(Paint.Cap.SQUARE);
        // The path effect is always set, clearing a previous border's dashes before a solid line,
        // because linePaint is shared.
        linePaint.setPathEffect(dashes != null
                ? new DashPathEffect(dashes, 0f) : null);
        return true;
    }
}
