/*
 * Draws time charts on a View using a graph-relative coordinate system: 0..1 spans the plotting
 * area, and the label margins lie outside that range. drawContent recomputes the margins on every
 * frame and derives graphValueMin/Max from them. All relative positions are then converted through
 * toPixelX and toPixelY. Axes, chart lines and points cache their pixel paths until onSizeChanged,
 * or a switch of the now state, marks them stale. drawContent reads the protected pathList,
 * pointList and DataRange fields, and setLabelLayout sizes the margins. While a now time is set,
 * touches go through a gesture detector, and updateCursorFromTouch moves or clears the cursor and
 * reports it to a TickListener.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.ChartPoint;
import gps.ils.vor.glasscockpit.tools.WindBarbDrawer;
import gps.ils.vor.glasscockpit.tools.StringUtils;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Base class for views that draw time charts: a time axis, left and right value axes,
 * chart lines and chart points. A point can be drawn as a circle or a ring, with a wind
 * barb, a text label or a sky cover symbol. When a now time is set, a now/cursor line is
 * drawn and the cursor can be moved by touch.
 */
public abstract class WeatherGraphView extends View {

    /**
     * Chart lines drawn in list order before the points; this list is also the lock that onDraw
     * and onSizeChanged hold.
     */
    protected ArrayList<ChartLine> pathList;
    /**
     * Points drawn after the lines; getArrowSpacing compares neighbours in list order, so the list
     * is expected to be ordered by X.
     */
    protected ArrayList<WindArrowPoint> pointList;

    /**
     * Height of the '0' glyph in the label paint, set in drawContent; used to centre value labels
     * on their ticks and to place the unit label.
     */
    private float digitHeight_px = 0.0f;
    /**
     * Pixel X of the graph's left and right edges, set in drawContent before drawAxisLabels draws
     * the horizontal grid lines between them.
     */
    private float startGraphX_px, endGraphX_px;
    /**
     * Baseline Y shared by the time labels and the time zone label.
     */
    private float bottomAxisLabelY_px;
    /**
     * X of the right edge of the value labels, which are drawn right-aligned.
     */
    private float leftAxesLabelX_px, rightAxesLabelX_px;

    // relative values at the canvas edges; 0.0 - 1.0 is the graph area
    private float graphValueMinX = 0.0f, graphValueMaxX = 1.0f;
    private float graphValueMinY = 0.0f, graphValueMaxY = 1.0f;

    // spacePx expressed in relative units
    protected float horizontalSpace = 0.0f;
    protected float verticalSpace = 0.0f;

    /**
     * Cached axis lines in pixel form; null means the axis is rebuilt from the current layout on
     * the next draw.
     */
    private ChartLine leftAxis = null;
    private ChartLine rightAxis = null;
    private ChartLine bottomAxis = null;

    private float spacePx; // space between elements in canvas pixels, calculated from dimens

    /**
     * The zone in which time labels and the cursor label are formatted; while it is null no time
     * labels or zone label are drawn, only gridlines.
     */
    protected TimeZone timeZone = null;
    /**
     * Values not above 0 mean no now time: no now line, no label space above the graph and no
     * touch handling.
     */
    private long nowTimeMs = -1;
    /**
     * Cursor time in ms; values not above 0 mean the line is drawn at nowTimeMs instead.
     */
    private long cursorTimeMs = -1;
    private TickListener cursorTimeListener = null;
    private GestureDetector gestureDetector = null;

    // value ranges of the time axis and of the left and right value axes
    protected DataRange timeMinMax = new DataRange();
    protected DataRange leftAxisMinMax = new DataRange();
    protected DataRange rightAxisMinMax = new DataRange();

    /**
     * Shared label paint; drawAxisLabels and drawContent change its colour and alignment for each
     * kind of text, so each step sets both before drawing.
     */
    private Paint axisLabelPaint = new Paint();
    /**
     * Set to a white fill with a black outline by swapColors in the constructor.
     */
    private final WindBarbDrawer windBarb = new WindBarbDrawer();

    /**
     * Closest horizontal distance between arrow points in pixels, recomputed on every draw; 0
     * leaves arrow size unlimited.
     */
    private float arrowSpacing = 0.0f;

    /**
     * Label widths counted in digits; a right count of 0 hides the right axis and its labels and
     * changes the right margin.
     */
    private int leftLabelsCharNum = 0;
    private int rightLabelsCharNum = 0;
    private int bottomLabelsCharNum = 0;
    /**
     * Top icons reserve 2.5 digit widths and graph icons one digit width, on both sides of the
     * graph; top icons win when both are set.
     */
    private boolean hasTopIcons = false;
    private boolean hasGraphIcons = false;

    /**
     * Target number of value labels; also used as the initial capacity of pathList.
     */
    private static final int MAX_Y_AXIS_VALUES = 5;
    /**
     * Target number of time labels; also used as the initial capacity of pointList.
     */
    private static final int MAX_TIME_VALUES = 5;
    /**
     * Dash on and off lengths as fractions of the canvas diagonal.
     */
    private static final float DASH_ON = 0.015f;
    private static final float DASH_OFF = 0.01f;
    private static final int AXIS_COLOR = Color.WHITE;
    /**
     * Fraction of the canvas diagonal, as are NOW_LINE_WIDTH and the chart line widths.
     */
    private static final float AXIS_LINE_WIDTH = 0.003f;
    private static final int VALUE_LINE_COLOR = Color.argb(0x64, 0xFF, 0xFF, 0xFF);
    private static final int NOW_LINE_COLOR = Color.rgb(0xFF, 0xA5, 0x00);
    private static final float NOW_LINE_WIDTH = 0.005f;
    private static final float NOW_LABEL_TEXT_K = 0.8f;
    private static final float NOW_LABEL_GAP_K = 0.8f;
    /**
     * Distance in graph-relative X within which a tap on the shown line clears the cursor instead
     * of moving it.
     */
    private static final float CURSOR_TAP_TOLERANCE = 0.04f;
    /**
     * Five minutes; cursor times are rounded to multiples of this.
     */
    private static final long CURSOR_ROUND_MS = 300_000L;

    // wind arrow size relative to the point radius
    private static final float ARROW_SIZE_K = 6.0f;
    // maximal wind arrow size relative to the distance between wind arrows
    private static final float ARROW_SPACING_K = 0.72f;
    // ring thickness relative to the point radius
    private static final float RING_WIDTH_K = 0.4f;
    // space for icons beside the graph relative to the digit width
    private static final float TOP_ICONS_SPACE_K = 2.5f;

    /**
     * DataRange tags; drawAxisLabels picks the step rounding, label format and grid lines from
     * them, and an unknown tag draws "???" labels.
     */
    protected static final String TAG_WIND = "Wind";
    protected static final String TAG_CLOUDS = "Clouds";
    protected static final String TAG_VISIBILITY = "Visibility";
    protected static final String TAG_TEMPERATURE = "Temperature";
    protected static final String TAG_QNH = "QNH";

    /**
     * Constructor
     *
     * @param context is view context for constructing
     * @param attrs is view attributes
     */
    public WeatherGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pathList = new ArrayList<>(MAX_Y_AXIS_VALUES);
        pointList = new ArrayList<>(MAX_TIME_VALUES);
        axisLabelPaint.setColor(Color.WHITE);
        axisLabelPaint.setStyle(Paint.Style.FILL);
        axisLabelPaint.setAntiAlias(true);
        // The label text size comes from a dimension resource and is truncated to whole pixels.
        float textSize = getResources().getDimension(R.dimen.dimen15);
        axisLabelPaint.setTextSize((int)textSize);
        // The detector only ever sees events passed on by onTouchEvent, which happens while a now
        // time is set.
        gestureDetector = new GestureDetector(context, new ChartGestureListener(this));
        windBarb.swapColors();
    }

    /**
     * Moves the cursor to the touched time, or clears it when the touch is near the current
     * cursor/now position or outside the graph area.
     * @param graph chart that was touched
     * @param touchX touch X coordinate in view pixels
     */
    public static void updateCursorFromTouch(WeatherGraphView graph, float touchX) {
        // No data or a zero-length time range returns before the listener is told anything, and
        // also avoids dividing by zero below.
        if (!graph.timeMinMax.hasData() || graph.timeMinMax.max <= graph.timeMinMax.min) {
            return;
        }
        // A view not yet laid out has zero width, which would make touchX / width undefined.
        if (graph.getWidth() <= 0) {
            return;
        }
        // Maps the touch fraction of the view width into graph-relative units, where 0..1 is the
        // graph area and the margins lie outside it. Example: with graphValueMinX = -0.1 and
        // graphValueMaxX = 1.1, a touch at half the width gives 0.5.
        float x = StringUtils.interpolate(
                    graph.graphValueMaxX, graph.graphValueMinX, touchX / graph.getWidth(),
                    graph.graphValueMinX
                );
        long desiredTimeMs = -1;
        if (x >= 0.0f && x <= 1.0f) {
            // A cursor time above 0 takes precedence; otherwise the tap is compared with the now
            // line position.
            long currentTimeMs = graph.cursorTimeMs > 0 ? graph.cursorTimeMs : graph.nowTimeMs;
            // Example: with the cursor at 25% of the range, a tap at 0.27 is within 0.04 and
            // clears the cursor, while a tap at 0.30 moves it.
            float currentX = (float) ((currentTimeMs - graph.timeMinMax.min) / (graph.timeMinMax.max - graph.timeMinMax.min));
            // A tap within the tolerance of the line currently shown, or any tap outside 0..1,
            // leaves desiredTimeMs at -1, which clears the cursor and shows the now time again.
            if (Math.abs(x - currentX) > CURSOR_TAP_TOLERANCE) {
                // Maps x back to a time between min and max, using the same argument order as the
                // touch mapping above.
                desiredTimeMs = (long) ListUtils.interpolate(graph.timeMinMax.max, graph.timeMinMax.min, x, graph.timeMinMax.min);
                // Snaps the cursor to the nearest 5 minute mark. Example: 12:07:40 rounds to
                // 12:10:00, and 12:07:20 rounds to 12:05:00.
                desiredTimeMs = Math.round(desiredTimeMs / (double)CURSOR_ROUND_MS) * CURSOR_ROUND_MS;
            }
        }
        // The listener is told the new value even when setCursorTime skipped it because it had not
        // changed, so -1 reaches the listener when the cursor is cleared.
        graph.setCursorTime(desiredTimeMs);
        if (graph.cursorTimeListener != null) {
            graph.cursorTimeListener.onTick(desiredTimeMs);
        }
    }

    /**
     * @return smallest horizontal distance between drawn wind arrows, or 0 if unknown
     */
    private float getArrowSpacing() {
        // NaN marks that no arrow point has been seen yet, so the first one only sets lastX.
        float lastX = Float.NaN;
        float spacing = Float.MAX_VALUE;
        for (WindArrowPoint point : pointList) {
            if (!WindArrowPoint.isReadyForDraw(point)) { continue; }
            // -1.0E6f marks a missing wind direction or speed; such points get no arrow, so they
            // do not count toward the spacing.
            if (point.arrowDir == -1.0E6f ||
                    point.arrowSpeed_ms == -1.0E6f) { continue; }
            // Points less than half a pixel apart are treated as being at the same X, so their
            // distance cannot shrink the spacing to zero. The loop relies on pointList being
            // ordered by X, because it compares only neighbours in list order.
            if (!Float.isNaN(lastX) && Math.abs(WindArrowPoint.getCanvasX(point) - lastX) > 0.5f) {
                spacing = Math.min(spacing, Math.abs(WindArrowPoint.getCanvasX(point) - lastX));
            }
            // lastX moves on even when the distance was ignored, so each arrow point is compared
            // only with the previous one.
            lastX = WindArrowPoint.getCanvasX(point);
        }
        // Fewer than two arrow points at distinct X positions leave no spacing; 0 tells the caller
        // not to limit the arrow size.
        if (spacing == Float.MAX_VALUE) {
            spacing = 0.0f;
        }
        return spacing;
    }

    /**
     * @return now label paint created from the axis labels paint
     * by changing color, alignment and size
     */
    private Paint getNowLabelPaint() {
        // The copy is made from axisLabelPaint, so it takes that paint's current state;
        // drawAxisLabels changes its color and alignment while drawing.
        final Paint nowPaint = new Paint(axisLabelPaint);
        nowPaint.setColor(NOW_LINE_COLOR);
        nowPaint.setTextAlign(Paint.Align.CENTER);
        // The now label uses 80% of the label text size, centred on the now line.
        nowPaint.setTextSize(axisLabelPaint.getTextSize() * NOW_LABEL_TEXT_K);
        return nowPaint;
    }

    /**
     * @return time step between time axis labels in milliseconds, a multiple of 30 minutes
     */
    private long getTimeStepForDravingAxixLabelsMilis() {
        // labels are drawn at half-hour marks counted back from the end of the range
        long timeMs = ((long)timeMinMax.max / 1800000) * 1800000;
        // Example: a range that ends at 14:40 starts counting from 14:30, and a 14:30 mark reached
        // from a 6 hour earlier minimum gives dt_min = 360 and a step of 72 minutes, which rounds
        // up to three units, so the step is 90 minutes.
        long dt_min = (timeMs - (long)timeMinMax.min) / 60000;
        long timeStep_min = dt_min / MAX_TIME_VALUES;
        // round the step up to whole 30 minute units
        long timeStepHoursHeavyCorr = timeStep_min / 30;
        if ((timeStep_min % 30) > 0) {
            timeStepHoursHeavyCorr += 1;
        }
        // A range shorter than MAX_TIME_VALUES minutes gives a zero step, and a zero step would
        // never end the label loop in drawContent.
        if (timeStepHoursHeavyCorr <= 0) {
            timeStepHoursHeavyCorr = 1; // at least one 30 minute unit
        }
        // Converts the count of half hours to milliseconds; the result is never below 30 minutes.
        return timeStepHoursHeavyCorr * 1_800_000;
    }

    /**
     * Add one point
     *
     * @param point is point for adding
     */
    public final void addPoint(WindArrowPoint point) {
        // Neither locks pathList nor invalidates the view; the point is prepared and shown on the
        // next draw, and callers on other threads need the lock onDraw holds.
        pointList.add(point);
    }

    /**
     * Draws an axis of the chart with axis labels and numbers
     */
    public final void drawAxisLabels (
            Canvas canvas, Rect chartRect, float canvasAxisLen_px,
            DataRange values, int labelWidth
    ) {
        Log.d("AAA", values.tag);
        double range = values.max - values.min;
        Log.d("AAA", String.format("min = %.2f  max = %.2f  range = %.2f", values.min, values.max, range));
        // The step is chosen from a fixed ladder so that roughly MAX_Y_AXIS_VALUES labels fit.
        // Example: a range of 30 gives a tickRange of 6 and a step of 1.
        double tickRange = range / MAX_Y_AXIS_VALUES;
        double step;
        // Example: a range of 1000 gives a tickRange of 200, which is above 70 but not above 500,
        // so the step is 50.
        if      (tickRange > (500 * 4))     step = 500 * 2;
        else if (tickRange > (500 * 1.4))   step = 500;
        else if (tickRange > (100 * 5))     step = 100;
        else if (tickRange > (100 * 0.7))   step = 50;
        else if (tickRange > (10 * 5))      step = 10;
        else if (tickRange > 10)            step = 5;
        else if (tickRange > 5)             step = 1;
        else if (tickRange > 1)             step = .5;
        else if (tickRange > .5)            step = .1;
        else                                step = .01;

        // Wind, QNH in units 0 and 2, and temperature are labelled as whole numbers, so a
        // fractional step is raised to at least 1.
        if (values.tag.equals(TAG_WIND)) {
            // Adding 0.99999 before the cast raises a fractional step to 1 (0.5, 0.1 and 0.01 all
            // become 1) and keeps whole steps as they are.
            step = (int) (step + 0.99999);
        } else if (values.tag.equals(TAG_QNH)
                && ((AirDataHelper.mPressureUnit == 0) || (AirDataHelper.mPressureUnit == 2))) {
            step = (int) (step + 0.99999);
        } else if (values.tag.equals(TAG_TEMPERATURE)) {
            step = (int) (step + 0.99999);
        }

        // Labels are drawn every stepsTotal * step, a multiple of the step that covers about one
        // fifth of the range. Example: a tickRange of 6 and a step of 1 give labels every 6.
        double stepsTotal = (int) (tickRange / step + 0.9);
        // A range much smaller than the step still advances by at least one step per label.
        if (stepsTotal < 1) {
            stepsTotal = 1;
        }
        // The first label is the lowest value near min that lies on the step grid, since adding
        // 0.9 before the cast rounds most fractions up. Example: min 3.2 with step 1 starts at 4.
        double tickValue = (int) (values.min / step + 0.9);
        // For a negative min the cast truncates toward zero: -3.2 with step 1 gives -2.3, so the
        // first label is -2.
        tickValue *= step;
        Paint horizontalLinesPaint = new Paint();
        horizontalLinesPaint.setColor(VALUE_LINE_COLOR);
        horizontalLinesPaint.setStyle(Paint.Style.STROKE);
        // The grid line width scales with the length passed in, which drawContent gives as the
        // canvas diagonal.
        horizontalLinesPaint.setStrokeWidth(AXIS_LINE_WIDTH * canvasAxisLen_px);
        // Labels take the DataRange's colour and are right-aligned, so labelWidth is the X where
        // each label ends.
        axisLabelPaint.setColor(values.textColor);
        axisLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // draw unit label
        canvas.drawText(values.unit, labelWidth, 1.5F * digitHeight_px, axisLabelPaint);
        // The loop runs about a third of a label interval past max, so a label near the top edge
        // is still drawn.
        while (tickValue < values.max + stepsTotal * step / 3) {
            // The value is mapped into the axis range set by the DataRange, then into pixels
            // through the graph-relative Y mapping.
            float screenY = (int) toPixelY(values.mapToFloat(tickValue, values.minChartValueY, values.maxChartValueY), chartRect);
            String drawText = "";
            switch (values.tag) {
                case TAG_WIND:
                    drawText = "" + (int)tickValue;
                    break;
                case TAG_CLOUDS:
                    drawText = "" + (int)tickValue;
                    break;
                case TAG_VISIBILITY:
                    // String.format uses the default locale, so the decimal separator can be a
                    // comma.
                    drawText = "" + String.format("%.1f", tickValue);
                    break;
                case TAG_TEMPERATURE:
                    drawText = "" + String.format("%.0f", tickValue);
                    break;
                case TAG_QNH:
                    switch (AirDataHelper.mPressureUnit) {
                        // QNH labels follow the global pressure unit: 1 shows two decimals, 2
                        // shows three rounded digits, and 0 shows four rounded digits. Any other
                        // unit leaves the label empty.
                        case 1:
                            drawText = ""+String.format("%.2f", (float) tickValue);
                            break;
                        case 2:
                            // The +0.5 rounds positive values half up, so 995.6 becomes 996; %03d
                            // pads to at least three digits and does not shorten longer numbers.
                            drawText = "" + String.format("%03d", (int) ((float) tickValue + 0.5));
                            break;
                        case 0:
                            drawText = "" + String.format("%04d", (int) ((float) tickValue + 0.5));
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    // An unknown tag still draws a placeholder label at every tick.
                    drawText = "???";
            }
            // Half the digit height is added to the baseline so the digits are centred on the
            // tick's Y.
            canvas.drawText(drawText, labelWidth, screenY + digitHeight_px / 2, axisLabelPaint);
            // Only these value types draw a horizontal grid line; it extends one spacePx past the
            // left of the graph, toward the labels.
            switch (values.tag) {
                case TAG_QNH:
                case TAG_CLOUDS:
                case TAG_TEMPERATURE:
                    Path drawLine = new Path();
                    drawLine.moveTo(startGraphX_px - spacePx, screenY);
                    drawLine.lineTo(endGraphX_px, screenY);
                    canvas.drawPath(drawLine, horizontalLinesPaint);
                    break;
                default:
                    break;
            }
            // Advances by the label interval, stepsTotal steps at a time, not by a single step.
            tickValue += stepsTotal * step;
        }
    }

    /**
     * Calculates the layout for the canvas size and draws the axes, axis labels,
     * chart lines, chart points and the now/cursor line.
     *
     * @param canvas is application Canvas object for drawing in it
     */
    public final void drawContent(Canvas canvas) {
        // The chart rect is the whole canvas; margins are expressed by widening the relative range
        // below rather than by shrinking this rect.
        int x = 0, y = 0;
        int width = canvas.getWidth(), height = canvas.getHeight();
        final Rect chartRect = new Rect();
        chartRect.left = x;
        chartRect.right = width;
        chartRect.bottom = height;
        chartRect.top = y;
        // The diagonal scales line widths, dash lengths, point radii and text sizes so they follow
        // the view size.
        float diagonal_px = (float)Math.sqrt(
                (chartRect.right - chartRect.left) * (chartRect.right - chartRect.left)
                        + (chartRect.bottom - chartRect.top) * (chartRect.bottom - chartRect.top)
        );
        float canvasWidth_px  = chartRect.right - chartRect.left;
        float canvasHeight_px = chartRect.bottom - chartRect.top;
        // The layout is recomputed on every draw from dimens and the width of the "0" glyph, so
        // text size changes take effect on the next frame.
        spacePx = (int)getResources().getDimension(R.dimen.dimen5);
        Rect textsize = new Rect();
        axisLabelPaint.getTextBounds("0", 0, 1, textsize);
        float textHeightPx = textsize.height();
        // The bottom margin holds one row of time labels plus 1.5 spacings, and another two
        // spacings are added as a gap.
        float bottomAxesSpacePx = spacePx * 1.5F + textHeightPx;
        float leftIconSpacePx = hasGraphIcons ? textsize.width() : 0.0f;
        // Top icons take precedence over graph icons; the same icon space is reserved on both
        // sides of the graph.
        leftIconSpacePx = hasTopIcons ? textsize.width() * TOP_ICONS_SPACE_K : leftIconSpacePx;
        // The space above the graph grows by the now label's height only while a now time is set;
        // setNowTime clears the cached axes when that state flips.
        float topAxesSpacePx = getNowLabelSpacePx() + spacePx * 2.0F;
        float bottomAxesGapPx = spacePx * 2.0F;
        float fontSpacePx = bottomAxesSpacePx + bottomAxesGapPx;
        float leftAxesGapPx = spacePx * 3.0F;
        float leftAxesSpacePx = leftAxesGapPx + leftIconSpacePx;
        // Label widths are measured as runs of '0' of the configured length, so wider glyphs in
        // real labels are not accounted for.
        leftAxesSpacePx += measureDigitsWidth(leftLabelsCharNum);
        float rightAxesGapPx = spacePx * 2.5F;
        float rightAxesSpacePx = rightAxesGapPx + leftIconSpacePx;
        rightAxesSpacePx += measureDigitsWidth(rightLabelsCharNum);
        // Example: a 1000 px canvas with a 120 px left and an 80 px right margin leaves an 800 px
        // graph; the relative mapping divides by these two sizes.
        float graphHorizWidth_px = canvasWidth_px - leftAxesSpacePx - rightAxesSpacePx;
        float graphVertWidth_px = canvasHeight_px - topAxesSpacePx - fontSpacePx;
        // This is added after the graph width has been computed, so with no right axis the graph
        // keeps its width and only the right edge mapping changes.
        if (rightLabelsCharNum == 0) { rightAxesSpacePx += 2 * textsize.width(); }
        // Time labels sit 1.5 spacings above the bottom edge of the canvas.
        bottomAxisLabelY_px = canvasHeight_px - 1.5F * spacePx;
        startGraphX_px = leftAxesSpacePx;
        endGraphX_px = canvasWidth_px - rightAxesSpacePx;
        // Left labels end 2.5 spacings left of the graph, and any icon space also lies between
        // them and the graph.
        leftAxesLabelX_px = leftAxesSpacePx - 2.5F*spacePx - leftIconSpacePx;
        // Right labels end 1.5 spacings from the right edge of the canvas.
        rightAxesLabelX_px = canvasWidth_px - 1.5F*spacePx;
        digitHeight_px = textsize.height();
        // The graph-relative range is widened past 0..1 so that the margins map onto the canvas
        // edges. Example: a 100 px left margin and an 800 px graph give graphValueMinX = -0.125.
        graphValueMinX = 0.0F - leftAxesSpacePx / graphHorizWidth_px;
        graphValueMaxX = 1.0F + rightAxesSpacePx / graphHorizWidth_px;
        graphValueMinY = 0.0F - fontSpacePx / graphVertWidth_px;
        graphValueMaxY = 1.0F + topAxesSpacePx / graphVertWidth_px;
        // One spacing in relative units, used to extend the axes past the graph and the grid lines
        // past its left edge.
        horizontalSpace = spacePx / graphHorizWidth_px;
        verticalSpace = spacePx / graphVertWidth_px;
        // Axes are built once and cached; onSizeChanged and a change of the now state set them
        // back to null so they are rebuilt with the new layout.
        if (leftAxis == null) {
            // The vertical axes extend one spacing beyond the graph at each end, and the bottom
            // axis does the same horizontally.
            ChartPoint v1 = new ChartPoint(0.0F, 0.0F - verticalSpace);
            ChartPoint v2 = new ChartPoint(0.0F, 1.0F + verticalSpace);
            leftAxis = new ChartLine(this);
            // initAxis builds the axis path at once from the layout just computed, so it is cached
            // in pixel form until reset.
            initAxis(chartRect, diagonal_px, leftAxis, v1, v2);
        }
        ChartLine drawAxis = leftAxis;
        if (ChartLine.isReadyForDraw(drawAxis)) {
            canvas.drawPath(ChartLine.getPath(drawAxis), ChartLine.getPaint(drawAxis));
        }
        // The right axis is built and drawn only when right labels are configured.
        if (rightLabelsCharNum > 0) {
            if (rightAxis == null) {
                ChartPoint v1 = new ChartPoint(1.0F, 0.0F - verticalSpace);
                ChartPoint v2 = new ChartPoint(1.0F, 1.0F + verticalSpace);
                rightAxis = new ChartLine(this);
                initAxis(chartRect, diagonal_px, rightAxis, v1, v2);
            }
            drawAxis = rightAxis;
            if (ChartLine.isReadyForDraw(drawAxis)) {
                canvas.drawPath(ChartLine.getPath(drawAxis), ChartLine.getPaint(drawAxis));
            }
        }
        if (bottomAxis == null) {
            ChartPoint v1 = new ChartPoint(0.0F - horizontalSpace, 0.0F);
            ChartPoint v2 = new ChartPoint(1.0F + horizontalSpace, 0.0F);
            bottomAxis = new ChartLine(this);
            initAxis(chartRect, diagonal_px, bottomAxis, v1, v2);
        }
        drawAxis = bottomAxis;
        if (ChartLine.isReadyForDraw(drawAxis)) {
            canvas.drawPath(ChartLine.getPath(drawAxis), ChartLine.getPaint(drawAxis));
        }
        if (timeMinMax.hasData()) {
            axisLabelPaint.setTextAlign(Paint.Align.CENTER);
            long timeStepMs = getTimeStepForDravingAxixLabelsMilis();
            Paint horizontalLinesPaint = new Paint();
            horizontalLinesPaint.setColor(VALUE_LINE_COLOR);
            horizontalLinesPaint.setStyle(Paint.Style.STROKE);
            // Time gridlines are as wide as the value grid lines, both scaled by the diagonal.
            horizontalLinesPaint.setStrokeWidth(AXIS_LINE_WIDTH * diagonal_px);
            axisLabelPaint.setTextAlign(Paint.Align.CENTER);
            axisLabelPaint.setColor(Color.WHITE);
            String drawText;
            // right edge of the time zone label; time labels must not overlap it
            float emptySpaceTextWidth  = 0;
            // draw the time zone label to the left of the time axis labels
            if (timeZone == null) {
                emptySpaceTextWidth  = 0;
            } else {
                // Only the IDs GMT and UTC count as UTC; any other zone, even one with zero
                // offset, is labelled as local time.
                boolean isUTC = timeZone.getID().equals("GMT") || timeZone.getID().equals("UTC");
                drawText = getContext().getString(
                        isUTC ? R.string.unit_UTC : R.string.unit_LT
                );
                axisLabelPaint.setTextAlign(Paint.Align.RIGHT);
                axisLabelPaint.setColor(Color.WHITE);
                canvas.drawText(
                        drawText, leftAxesLabelX_px, bottomAxisLabelY_px, axisLabelPaint
                );
                // Time labels whose left edge comes within one spacing of this X are skipped, so
                // they do not run into the zone label.
                emptySpaceTextWidth  = leftAxesLabelX_px;
            }
            axisLabelPaint.setTextAlign(Paint.Align.CENTER);
            axisLabelPaint.setColor(Color.WHITE);
            double datetime_range = timeMinMax.max - timeMinMax.min;
            // Labels step backwards from the last half-hour mark, so the newest mark always gets a
            // gridline even when the oldest does not fall on a step.
            long datetime = ((long)timeMinMax.max / 1800_000) * 1800_000; // latest half-hour mark not after the end of the range
            while (datetime >= timeMinMax.min) {
                // Example: a mark halfway between min and max maps to 0.5, the middle of the
                // graph, before conversion to pixels.
                float screenX = (int) toPixelX((float)((datetime - timeMinMax.min) / datetime_range), chartRect);
                Path grid = new Path();
                // Gridlines start slightly below the bottom axis, at relative -0.03, and end at
                // the graph top.
                float screenY = (int) toPixelY(-0.03F, chartRect);
                grid.moveTo(screenX, screenY);
                grid.lineTo(screenX, (int) toPixelY(1.0F, chartRect));
                canvas.drawPath(grid, horizontalLinesPaint);
                // Time labels are drawn only when a time zone is set; gridlines are drawn in
                // either case.
                boolean invisible_last_timestep_label = (timeZone != null) && (
                    screenX - axisLabelPaint.measureText(AppUtils.formatTimeHourMinute(datetime, timeZone)) / 2.0F
                    < emptySpaceTextWidth  + spacePx
                );
                if (!invisible_last_timestep_label) {
                    int ty = (int) bottomAxisLabelY_px;
                    int tx = (int) screenX;
                    if (timeZone != null) {
                        canvas.drawText(
                                AppUtils.formatTimeHourMinute(datetime, timeZone), (float) tx, (float) ty, axisLabelPaint);
                    }
                }
                datetime -= timeStepMs;
            }
        }
        // Both value axes pass the diagonal, so their grid line widths match the time gridlines.
        drawAxisLabels(canvas, chartRect, diagonal_px, leftAxisMinMax, (int) leftAxesLabelX_px);
        if (rightLabelsCharNum > 0) {
            drawAxisLabels(canvas, chartRect, diagonal_px, rightAxisMinMax, (int) rightAxesLabelX_px);
        }
        for (ChartLine str : pathList) {
            // Lines are built lazily; a line that is not ready, including one just added, gets its
            // path from the current layout.
            if (!ChartLine.isReadyForDraw(str)) { buildPath(str, chartRect, diagonal_px); }
            if (ChartLine.isReadyForDraw(str)) {
                canvas.drawPath(ChartLine.getPath(str), ChartLine.getPaint(str));
            }
        }
        // All points are prepared before the spacing is measured, because getArrowSpacing skips
        // points that are not ready.
        for (WindArrowPoint point : pointList) {
            if (!WindArrowPoint.isReadyForDraw(point)) { preparePoint(point, chartRect, diagonal_px); }
        }
        arrowSpacing = getArrowSpacing();
        for(WindArrowPoint wind : pointList) {
            if (!WindArrowPoint.isReadyForDraw(wind)) {
                preparePoint(wind, chartRect, diagonal_px);
            }
            // The draws below use each point's cached canvas values; skyCover and label are read
            // with isEmpty, so neither may be null.
            if (!WindArrowPoint.isReadyForDraw(wind)) { continue; }
            // A point with a sky cover draws only the cover symbol, with no circle, arrow or
            // label.
            if (!wind.skyCover.isEmpty()) {
                RectF rect = new RectF();
                // The tile is a square twice the point radius wide, with corners rounded by half
                // the radius.
                float boxRadius = WindArrowPoint.getCanvasRadius(wind);
                rect.left = WindArrowPoint.getCanvasX(wind) - boxRadius;
                rect.right = WindArrowPoint.getCanvasX(wind) + boxRadius;
                // top and bottom are swapped here; drawRoundRect uses this box for the background
                // tile.
                rect.top = WindArrowPoint.getCanvasY(wind) + boxRadius;
                rect.bottom = WindArrowPoint.getCanvasY(wind) - boxRadius;
                canvas.drawRoundRect(rect, boxRadius / 2, boxRadius / 2, WindArrowPoint.getPointPaint(wind));
                // A black disc of 0.8 radii inside the tile forms the cover symbol's background.
                canvas.drawCircle(WindArrowPoint.getCanvasX(wind), WindArrowPoint.getCanvasY(wind), boxRadius * 0.8f, WindArrowPoint.getBlackPaint(wind));
                // the colored sector shrinks as the cloud cover grows; overcast leaves the circle black
                float cloudStartAngle = 0.0f;
                float cloudSweepAngle = 270.0F;
                switch(wind.skyCover){
                    case "FEW":
                        break;
                    case "SCT":
                        cloudStartAngle = 90.0F;
                        cloudSweepAngle = 180.0F;
                        break;
                    case "BKN":
                        cloudStartAngle = 180.0F;
                        cloudSweepAngle = 90.0F;
                        break;
                    // Overcast and unknown covers leave only the black circle inside the tile and
                    // go on to the next point.
                    case "OVC":
                    case "OVX":
                        continue;
                    default:
                        continue;
                }
                // The coloured sector has 0.6 radii, leaving a black ring around it inside the
                // disc.
                float circleRadius = WindArrowPoint.getCanvasRadius(wind) * 0.6f;
                rect.left = WindArrowPoint.getCanvasX(wind) - circleRadius;
                rect.right = WindArrowPoint.getCanvasX(wind) + circleRadius;
                rect.top = WindArrowPoint.getCanvasY(wind) - circleRadius;
                rect.bottom = WindArrowPoint.getCanvasY(wind) + circleRadius;
                // Android angles start at 3 o'clock and run clockwise, so FEW leaves the upper
                // right quarter black and BKN colors only the lower left quarter.
                canvas.drawArc(rect, cloudStartAngle, cloudSweepAngle, true, WindArrowPoint.getPointPaint(wind));
                continue;
            }
            // Points without sky cover draw a filled disc or a ring, then optionally a wind arrow
            // and a label.
            if (!wind.isRing) {
                canvas.drawCircle(WindArrowPoint.getCanvasX(wind), WindArrowPoint.getCanvasY(wind), WindArrowPoint.getCanvasRadius(wind), WindArrowPoint.getPointPaint(wind));
            } else {
                Paint ringPaint = new Paint(WindArrowPoint.getPointPaint(wind));
                float ringWidth = WindArrowPoint.getCanvasRadius(wind) * RING_WIDTH_K;
                ringPaint.setStyle(Paint.Style.STROKE);
                ringPaint.setStrokeWidth(ringWidth);
                ringPaint.setAntiAlias(true);
                // The radius is reduced by half the stroke width so the outer edge of the ring
                // matches the radius of a filled point.
                canvas.drawCircle(WindArrowPoint.getCanvasX(wind), WindArrowPoint.getCanvasY(wind), WindArrowPoint.getCanvasRadius(wind) - ringWidth / 2.0F, ringPaint);
            }
            // The default arrow size is six point radii. Example: a 5 px radius gives 30 px, which
            // is cut to 28.8 px when the closest arrows are 40 px apart.
            float arrowSize_px = WindArrowPoint.getCanvasRadius(wind) * ARROW_SIZE_K;
            // draw arrow if are valid wind values
            if (wind.arrowDir != -1.0E6f
                && wind.arrowSpeed_ms != -1.0E6f
            ) {
                // Arrows are limited to a share of the closest distance between arrows so that
                // neighbouring barbs do not overlap.
                if (arrowSpacing > 0)
                    arrowSize_px = Math.min(arrowSize_px, arrowSpacing * ARROW_SPACING_K);
                // The arrow is drawn at the point's X but on its topIconY row, not at the point's
                // own Y.
                windBarb.drawWindArrow(
                        canvas, WindArrowPoint.getCanvasX(wind), WindArrowPoint.getCanvasArrowY(wind),
                        arrowSize_px, wind.arrowDir, wind.arrowSpeed_ms, wind.arrowGust_ms
                );
            }
            if (!wind.label.isEmpty())
            {
                ChartPoint textpos = new ChartPoint();
                Rect textRect = new Rect();
                WindArrowPoint.getTextPaint(wind).getTextBounds(wind.label, 0, wind.label.length(), textRect);
                // labelPos 2 puts the label left of the point and 3 puts it right; in both cases
                // it is centered on the point's height. Any other value draws the text at the
                // point.
                switch (wind.labelPos) {
                    case 2:
                        textpos.x = WindArrowPoint.getCanvasX(wind) - 3.0F * WindArrowPoint.getCanvasRadius(wind) - (textRect.right - textRect.left);
                        // textRect.top is negative above the baseline, so subtracting half of top
                        // minus bottom moves the baseline down by half the text height, centring
                        // the text on the point.
                        textpos.y = WindArrowPoint.getCanvasY(wind) - (float) ((textRect.top - textRect.bottom) / 2.0);
                        break;
                    case 3:
                        textpos.x = WindArrowPoint.getCanvasX(wind) + 3.0f * WindArrowPoint.getCanvasRadius(wind);
                        textpos.y = WindArrowPoint.getCanvasY(wind) - (float) ((textRect.top - textRect.bottom) / 2.0);
                        break;
                    default:
                        textpos.x = WindArrowPoint.getCanvasX(wind);
                        textpos.y = WindArrowPoint.getCanvasY(wind);
                        break;
                }
                canvas.drawText(wind.label, textpos.x, textpos.y, WindArrowPoint.getTextPaint(wind));
            }
        }
        // draw the now/cursor line with its label above the graph
        if ((nowTimeMs > 0) && (timeMinMax.hasData()) && (timeMinMax.max > timeMinMax.min)) {
            long currentMs = cursorTimeMs > 0 ? cursorTimeMs : nowTimeMs;
            // A current time outside the range draws neither the line nor its label.
            if (currentMs >= timeMinMax.min && currentMs <= timeMinMax.max) {
                float position = (float)((currentMs - timeMinMax.min) / (timeMinMax.max - timeMinMax.min));
                float lineX = toPixelX(position, chartRect);
                float axisTopY = toPixelY(1.0F, chartRect);
                Paint nowLinePaint = new Paint();
                nowLinePaint.setColor(NOW_LINE_COLOR);
                nowLinePaint.setStyle(Paint.Style.STROKE);
                nowLinePaint.setStrokeWidth(NOW_LINE_WIDTH * diagonal_px);
                // The line spans the graph height from relative 0 to 1.
                canvas.drawLine(lineX, toPixelY(0.0F, chartRect), lineX, axisTopY, nowLinePaint);
                Paint labelPaint = getNowLabelPaint();
                // The cursor is labelled with its clock time only when a time zone is known;
                // otherwise the label is the now text.
                String label = cursorTimeMs > 0 && timeZone != null
                        ? AppUtils.formatTimeHourMinute(cursorTimeMs, timeZone)
                        :
                getContext().getString(R.string.screen_WindTimeNow);
                float halfText = labelPaint.measureText(label) / 2.0F;
                // The label baseline sits a little above the graph top, inside the space
                // getNowLabelSpacePx reserved.
                float labelTopY = axisTopY - spacePx * NOW_LABEL_GAP_K;
                // The label is clamped horizontally so it stays fully on the canvas near the
                // edges.
                float labelX = Math.max(halfText, Math.min(canvas.getWidth() - halfText, lineX));
                canvas.drawText(label, labelX, labelTopY, labelPaint);
            }
        }
    }

    /**
     * Returns the text width of a string of the given number of '0' digits.
     * @param textLen is length of string
     * @return width of string
     */
    public final int measureDigitsWidth(int textLen) {
        // Lengths above 6 fall through the switch and measure an empty string, which gives a width
        // of 0.
        if (textLen <= 0) {
            return 0;
        }
        String digits = "";
        switch (textLen) {
            case 1: digits = "0"; break;
            case 2: digits = "00"; break;
            case 3: digits = "000"; break;
            case 4: digits = "0000"; break;
            case 5: digits = "00000"; break;
            case 6: digits = "000000"; break;
        }
        // Widths are truncated to whole pixels.
        return (int)axisLabelPaint.measureText(digits, 0, digits.length());
    }

    //==============================================================================================
    // Layout and position calculation
    //==============================================================================================

    /**
     * Set the label layout around the graph
     * @param left is number of characters of the left axis labels
     * @param right is number of characters of the right axis labels (0 hides the right axis)
     * @param hasTopLab reserves space for top icons
     * @param hasSideLab reserves space for graph icons
     */
    public final void setLabelLayout(int left, int right, boolean hasTopLab, boolean hasSideLab) {
        // Takes effect on the next draw, but neither invalidates the view nor resets the cached
        // axes, so the axes keep their old pixel positions until a resize or a now-state switch.
        leftLabelsCharNum = left;
        rightLabelsCharNum = right;
        // bottomLabelsCharNum is fixed here and is not taken from the arguments.
        bottomLabelsCharNum = 5;
        hasTopIcons = hasTopLab;
        hasGraphIcons = hasSideLab;
    }

    public final void initAxis (Rect chartRect, float diagonal_px, ChartLine axis, ChartPoint v1, ChartPoint v2) {
        // Axes share the axis colour and width and are open two-point lines; buildPath marks them
        // ready.
        axis.color = AXIS_COLOR;
        axis.width = AXIS_LINE_WIDTH;
        axis.isClosed = false;
        axis.xyArr = new ChartPoint[2];
        axis.xyArr[0] = v1;
        axis.xyArr[1] = v2;
        buildPath(axis, chartRect, diagonal_px);
    }

    /**
     * Builds the line's path and paint from its relative vertices and marks it ready for drawing.
     */
    public final void buildPath(ChartLine line, Rect place, float diagonal_px) {
        // The Path and Paint come from ChartLine and are reused, which is why the path is reset. A
        // dash effect, once set, is not removed when isDashed later becomes false.
        Path path = ChartLine.getPath(line);
        Paint paint = ChartLine.getPaint(line);
        path.reset();
        paint.setColor(line.color);
        paint.setStyle(line.isFilled ? Paint.Style.FILL : Paint.Style.STROKE);
        // Line widths and dash lengths are fractions of the canvas diagonal, so they scale with
        // the view size.
        paint.setStrokeWidth(line.width * diagonal_px);
        if (line.isDashed) {
            paint.setPathEffect(new DashPathEffect(new float[] {DASH_ON * diagonal_px, DASH_OFF * diagonal_px}, 0));
        }
        int i = 0;
        // The first vertex starts the path and each later one adds a segment; an empty xyArr
        // leaves an empty path that is still marked ready.
        for (ChartPoint vert : line.xyArr) {
            if (i == 0) {
                path.moveTo(toPixelX(line.xyArr[i].x, place), toPixelY(line.xyArr[i].y, place));
            } else {
                path.lineTo(toPixelX(line.xyArr[i].x, place), toPixelY(line.xyArr[i].y, place));
            }
            i++;
        }
        if (line.isClosed) {
            path.close();
        }
        // A ready line is not rebuilt until onSizeChanged clears this flag.
        ChartLine.setReadyForDraw(line,true);
    }

    /**
     * Prepares the point's paints and canvas coordinates before drawing
     *
     * @param point point to prepare
     * @param place is the whole display
     * @param diag is diagonal of graph
     */
    public final void preparePoint(WindArrowPoint point, Rect place, float diag) {
        WindArrowPoint.getPointPaint(point).setColor(point.color);
        WindArrowPoint.getPointPaint(point).setStyle(Paint.Style.FILL);
        WindArrowPoint.getBlackPaint(point).setColor(Color.BLACK);
        WindArrowPoint.getBlackPaint(point).setStyle(Paint.Style.FILL);
        // Canvas coordinates are cached, so they reflect the layout of the draw in which the point
        // was prepared.
        WindArrowPoint.setCanvasX(point, toPixelX(point.x, place));
        WindArrowPoint.setCanvasY(point, toPixelY(point.y, place));
        // Radius and text size are fractions of the diagonal.
        WindArrowPoint.setCanvasRadius(point, point.radius * diag);
        // topIconY is the relative Y row on which this point's wind arrow is drawn.
        WindArrowPoint.setCanvasArrowY(point, toPixelY(point.topIconY, place));
        WindArrowPoint.getTextPaint(point).setColor(point.color);
        WindArrowPoint.getTextPaint(point).setStyle(Paint.Style.FILL);
        WindArrowPoint.getTextPaint(point).setAntiAlias(true);
        WindArrowPoint.getTextPaint(point).setTextSize(point.textSize * diag);
        WindArrowPoint.setReadyForDraw(point,true);
    }

    /**
     * Transforms relative X value to X value in pixels
     *
     * @param value is relative value (from 0.0 to 1.0 inclusive)
     * @param p is area of the whole display (NOT only visible area from 0.0 to 1.0)
     * @return value of screen X
     */
    public final float toPixelX(float value, Rect p) {
        // Example: with graphValueMinX -0.125 and graphValueMaxX 1.1 on a 1000 px rect, value 0
        // maps to 0.125/1.225 of the width, about 102 px.
        float percentX = (value - graphValueMinX) / (graphValueMaxX - graphValueMinX);
        return percentX * (p.right - p.left) + p.left;
    }

    /**
     * Transforms relative Y value to Y value in pixels
     *
     * @param value is relative value (from 0.0 to 1.0 inclusive)
     * @param p is area of the whole display (NOT only visible area from 0.0 to 1.0)
     * @return value of screen Y
     */
    public final float toPixelY(float value, Rect p) {
        float percentY = (value - graphValueMinY) / (graphValueMaxY - graphValueMinY);
        // Y is flipped, so relative 0 is at the bottom and larger values go up the screen.
        return percentY * (p.top - p.bottom) + p.bottom;
    }

    //==============================================================================================
    // Override methods for this (View) class
    //==============================================================================================
    /** {@inheritDoc} */
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing and size changes lock pathList; other code that edits the lists needs to hold
        // the same lock.
        synchronized (pathList) {
            drawContent(canvas);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (pathList) {
            // After a resize the cached pixel paths and point positions are stale, so everything
            // is rebuilt on the next draw.
            leftAxis = rightAxis = bottomAxis = null;
            for (ChartLine line : pathList) {
                ChartLine.setReadyForDraw(line,false);
            }
            for (WindArrowPoint point : pointList) {
                WindArrowPoint.setReadyForDraw(point, false);
            }
        }
    }

    //==============================================================================================
    // Chart cursor and touch events
    //==============================================================================================

    // Touch events go to the gesture detector only while a now time is set
    @Override
    public final boolean onTouchEvent(MotionEvent me) {
        // Without a now time, touches get the default View handling.
        if (nowTimeMs <= 0) { return super.onTouchEvent(me); }
        // The event is always consumed, so any default touch handling in View does not run while
        // the chart is interactive.
        gestureDetector.onTouchEvent(me);
        return true;
    }

    /**
     * Set the current cursor time and redraw the view if it changed.
     * @param timeMs time in milliseconds, or a value not above 0 to show the now time
     */
    public void setCursorTime(long timeMs) {
        // An unchanged value returns before invalidate, so repeated taps on the same spot cause no
        // redraw.
        if (cursorTimeMs == timeMs) { return; }
        cursorTimeMs = timeMs;
        // invalidate schedules onDraw, which reads cursorTimeMs for the line position and label.
        invalidate();
    }

    public void setNowTime(long timeMs) {
        // Axes are rebuilt only when the now time turns on or off, because the space for the now
        // label changes the layout. This method does not invalidate the view.
        if ((nowTimeMs > 0) != (timeMs > 0)) {
            leftAxis = rightAxis = bottomAxis = null; }
        nowTimeMs = timeMs;
    }

    /**
     * Assigns the listener that is informed when the cursor time is changed by touch.
     * @param cursorTimeListener is listener for cursor time changes
     */
    public void setOnCursorTimeListener(TickListener cursorTimeListener) {
        // Null removes the listener; in this class it is called only from updateCursorFromTouch.
        this.cursorTimeListener = cursorTimeListener;
    }

    /**
     * @return vertical space needed for the now label, or 0 when no now time is set
     */
    private float getNowLabelSpacePx() {
        if (nowTimeMs <= 0) { return 0; }
        Rect bounds = new Rect();
        getNowLabelPaint().getTextBounds("0", 0, 1, bounds);
        // The height of a '0' in the smaller now paint, plus the same gap drawContent leaves
        // between the label and the graph top.
        return bounds.height() + spacePx * NOW_LABEL_GAP_K;
    }
}
