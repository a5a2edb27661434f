/*
 * Draws a weather-style time chart on a canvas: a bottom time axis, a left value axis, an optional
 * right value axis, and caller-supplied line paths and points such as circles, arrows and cloud
 * symbols. Each draw first works out pixel margins from label character counts and text size. From
 * those margins it sets a chart coordinate range in which 0..1 on both axes is the plot area
 * inside the margins. Callers fill the MinMax ranges, add GraphPath and GraphPoint objects, then
 * let onDraw map chart coordinates to pixels through toGraphX and toGraphY. Paths, points and axes
 * are converted to pixels once, on their first draw, and then reused.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.XY;

import java.util.ArrayList;
import java.util.TimeZone;

public class ChartView extends View {

    /**
     * Fraction of the canvas diagonal, so axis and grid strokes scale with the view size.
     */
    private static final float AXIS_LINE_WIDTH = 0.003f;
    /**
     * Semi-transparent white, used for the horizontal and vertical grid lines drawn behind the
     * data.
     */
    private static final int VALUE_LINE_COLOR = Color.argb(100, 255, 255, 255);
    private static final int AXIS_COLOR = Color.WHITE;
    /**
     * Tag values compared in getStep, getValueStr and drawAxisLabels to choose label rounding,
     * text format and whether grid lines are drawn.
     */
    protected static final String TAG_TEMPERATURE="Temperature";
    protected static final String TAG_QNH="QNH";
    protected static final String TAG_VISIBILITY="Visibility";
    protected static final String TAG_CLOUDS="Clouds";
    protected static final String TAG_WIND="Wind";
    /**
     * Divisor that sets the approximate number of time labels; also used as the initial list
     * capacity.
     */
    private static final int MAX_TIME_VALUES = 5;
    private static final int MAX_Y_AXIS_VALUES = 5;
    /**
     * Chart-unit values at the canvas edges; calculateMinMax overwrites them on every draw so that
     * 0..1 falls inside the margins.
     */
    private float graphValueMinX = 0;
    private float graphValueMaxX = 1;
    private float graphValueMinY = 0;
    private float graphValueMaxY = 1;
    /**
     * One spacePx margin expressed in chart units, used to extend the axis lines slightly past the
     * plot area.
     */
    protected float horizontalSpace = 0;
    protected float verticalSpace = 0;
    private GraphPath leftAxis = null;
    private GraphPath rightAxis = null;
    private GraphPath bottomAxis = null;

    /**
     * When null, time label text is skipped, but the vertical time grid lines are still drawn.
     */
    protected TimeZone timeZone = null;

    /**
     * Time range in milliseconds; drawTimeLabels needs both min and max set, checked through
     * validate.
     */
    protected MinMax timeMinMax = new MinMax();
    protected MinMax leftAxisMinMax = new MinMax();
    protected MinMax rightAxisMinMax = new MinMax();
    private Paint axisLabelPaint = new Paint();
    protected ArrayList<GraphPath> pathList = new ArrayList<GraphPath>(MAX_TIME_VALUES);
    protected ArrayList<GraphPoint> pointList = new ArrayList<GraphPoint>(MAX_TIME_VALUES);
    /**
     * Pixel positions computed by calculateMinMax and read by the label and grid drawing code.
     */
    private float startGraphX_px, endGraphX_px;
    private float bottomAxisLabelY_px;
    private float leftAxesLabelX_px, rightAxesLabelX_px;
    private float spacePx;
    private float digitHeight_px;
    /**
     * Expected label widths in characters, set through setBaseInfo; a right count of zero hides
     * the right axis and its labels.
     */
    private int leftLabelsCharNum=0;
    private int rightLabelsCharNum=0;
    private int bottomLabelsCharNum=0;
    private boolean hasTopIcons=false;
    private boolean hasGraphIcons=false;

    /**
     * Label text size comes from a dimension resource, so label margins follow screen density.
     */
    public ChartView(Context context, AttributeSet attrs) {
        super(context,  attrs);
        init();
        axisLabelPaint.setColor(Color.WHITE);
        axisLabelPaint.setStyle(Paint.Style.FILL);
        axisLabelPaint.setAntiAlias(true);
        axisLabelPaint.setTextSize((int)this.getResources().getDimension(R.dimen.dimen15));

    }

    /**
     * Sizes the margins around the plot from the height and width of a "0" glyph and the label
     * character counts. It then derives the chart range: for example, with w=1000, spaceL=100,
     * spaceR=50 and gw=850, graphValueMinX is about -0.1176 and graphValueMaxX is about 1.0588, so
     * toGraphX(0) gives pixel 100.
     */
    private void calculateMinMax( Canvas canvas, float w, float h)
    {
        spacePx=(int)this.getResources().getDimension(R.dimen.dimen5);
        Rect baseTextBound=new Rect();
        axisLabelPaint.getTextBounds("0", 0, 1, baseTextBound);

        // Height reserved under the plot for the bottom time labels.
        float labelSpace=baseTextBound.height() + 1.5f * spacePx;
        float iconW=0;
        if (hasGraphIcons) iconW += baseTextBound.width();
        float spaceAbove=2 * spacePx;
        float spaceBelow=2 * spacePx + labelSpace;
        float spaceL=3 * spacePx + iconW + getTextWidth(leftLabelsCharNum);
        float spaceR=2.5f * spacePx + iconW + getTextWidth(rightLabelsCharNum);
        float gw=w-spaceL-spaceR;
        float gh=h-spaceAbove-spaceBelow;
        // This padding is added after gw is taken, so it moves endGraphX_px and graphValueMaxX
        // without changing gw.
        if (rightLabelsCharNum==0) {
            spaceR+=2*baseTextBound.width();
        }
        bottomAxisLabelY_px = h-spacePx * 1.5f;
        startGraphX_px=spaceL;
        endGraphX_px=w-spaceR;
        leftAxesLabelX_px=spaceL-2.5f*spacePx-iconW;
        rightAxesLabelX_px=w-1.5f*spacePx;

        digitHeight_px = baseTextBound.height();

        // Dividing each margin by the plot size expresses it in chart units, so chart value 0
        // lands exactly on the inner edge of the margin.
        graphValueMinX=0-spaceL / gw;
        graphValueMaxX=1+spaceR/gw;
        graphValueMinY=0-spaceBelow/gh;
        graphValueMaxY=1+spaceAbove/gh;

        // Set last because both values depend on gw and gh from above.
        horizontalSpace=spacePx/gw;
        verticalSpace=spacePx/gh;
    }

    /**
     * Picks a rounding unit from one fifth of the range, rounds the step to that unit, and stores
     * the first label value in ret. For example, range 117 gives a step of 23.4, which is above
     * 10, so roundTo is 5; roundUpTo(23.4, 5) then returns 25.
     */
    private static double getStep(MinMax item, double range, VerticalLoopValues ret) {
        double step = range;
        step/=MAX_Y_AXIS_VALUES;  // Max nr. of values on Y
        if (step> 2000) ret.roundTo = 1000;
        else if (step> 700) ret.roundTo = 500;
        else if (step> 500) ret.roundTo = 100;
        else if (step> 70) ret.roundTo = 50;
        else if (step> 50) ret.roundTo = 10;
        else if (step> 10) ret.roundTo = 5;
        else if (step> 5) ret.roundTo = 1;
        else if (step> 1) ret.roundTo = 0.5;
        else if (step> 0.5) ret.roundTo = 0.1;
        else ret.roundTo = 0.01;

        // Wind and temperature labels, and QNH labels in pressure units 0 and 2, use whole-number
        // rounding: 0.5 and 0.01 both become 1.
        switch (item.tag) {
            case TAG_WIND:
            case TAG_TEMPERATURE: {
                ret.roundTo = roundUp(ret.roundTo);
                break;
            }
            case TAG_QNH: {
                 // Whole-number steps only for pressure units 0 and 2
                 if ( (AltitudeEngine.mPressureUnit == 0) || (AltitudeEngine.mPressureUnit == 2) )
                     ret.roundTo=roundUp(ret.roundTo);
                break;
            }
        }

        step = roundUpTo(step, ret.roundTo);
        // A range much smaller than the rounding unit still advances by one unit per label.
        if (step <= 0) step = ret.roundTo;
        ret.step = step;
        // The first label is the minimum rounded to the unit, so labels fall on multiples of
        // roundTo.
        ret.firstValue = roundUpTo(item.min,ret.roundTo);
        return step;
    }

    /**
     * Ceiling for small positive values: 0.5 becomes 1, 0.01 becomes 1, and 5 stays 5.
     */
    private static int roundUp(double value)
    {
        return (int)(value + .99999);
    }

    /**
     * Floors a timestamp to a 30-minute boundary, so labels sit on round half hours; for example,
     * 10:47 becomes 10:30.
     */
    private static long getTimeEndForDrawingAxixLabelsMilis(long etaMilis_UTC) {
            long finishTime_milis= 30*60*1000;  // 30 min
        return (etaMilis_UTC/finishTime_milis)*finishTime_milis;
    }

    private long getTimeStepForDravingAxixLabelsMilis() {
        // If the whole span is under MAX_TIME_VALUES minutes, step is 0 and n is raised to 1, so
        // the time step is never zero.
        long step = (getTimeEndForDrawingAxixLabelsMilis((long)timeMinMax.max)-(long)timeMinMax.min)/60000/(long)MAX_TIME_VALUES;
        // Example: a 240-minute span gives a step of 48 minutes; 48/30 leaves a remainder, so n
        // becomes 2 and the step is 60 minutes.
        long n=step/30;
        if (step%30>0 || n==0) n++;
        return n*30*60*1000;
    }

    /**
     * Adds 0.90 before truncating, so the value rounds up only when its fractional part is at
     * least 0.10. For example, 23.4/5 = 4.68 gives 5, so 25; 20.3/5 = 4.06 gives 4, so 20.
     */
    private static double roundUpTo(double value,double roundTo) {
        return ((long) (( int)(value/roundTo + 0.90))) *roundTo;
    }

    /**
     * One plotted marker, given in chart coordinates, which the drawing code turns into pixels
     * once on its first draw.
     */
    public class GraphPoint {
        public float x = 0;          // Relative to the min/max range (0..1)
        public float y = 0;
        /**
         * Chart Y value at which the wind arrow is centered; it is separate from y.
         */
        public float topIconY = 0;
        public int color = Color.WHITE;
        public float radius = 0.03f;
        /**
         * When non-empty, a cloud symbol is drawn instead of the circle, arrow and label.
         */
        public String skyCover = "";
        /**
         * -1000000 means no arrow; any other value is a rotation in degrees.
         */
        public float arrowDir=-1000000;
        public String label = "";
        public float textSize = 0.02f;

        public static final int TEXT_OVER = 0;
        public static final int TEXT_UNDER = 1;
        public static final int TEXT_LEFT = 2;
        public static final int TEXT_RIGHT = 3;
        /**
         * Only TEXT_LEFT and TEXT_RIGHT move the label; TEXT_OVER and TEXT_UNDER draw it at the
         * point center.
         */
        public int labelPos=TEXT_RIGHT;
        private Paint pointPaint = new Paint();
        private Paint blackPaint = new Paint();
        private float canvasX = 0f;
        private float canvasY = 0f;
        private float canvasRadius = 0f;
        private float canvasArrowY=0f;

        private Paint textPaint = new Paint();

        /**
         * Set once the pixel fields are filled; after that, changes to the public fields do not
         * affect drawing.
         */
        private boolean isReadyForDraw = false;
    }

/**
 * A polyline in chart coordinates; its Android Path is built once, on its first draw.
 */
public class GraphPath {
    /**
     * Must be non-null before the first draw; an empty array gives an empty path.
     */
    public XY[] xyArr = null;
    public int color = Color.WHITE;
    /**
     * Stroke width as a fraction of the canvas diagonal.
     */
    public float width = 0.01f;
    public boolean isClosed = false;

    private boolean isReadyForDraw = false;
    private Paint paint = new Paint();
    private Path path = new Path();

    }

    private boolean isReadyForDraw() {
        return true;
    }

    /**
     * Linear map from the chart range to pixels; graphValueMinX maps to area.left and
     * graphValueMaxX maps to area.right.
     */
    private float toGraphX(float x, Rect area) {
        float fraction = (x - graphValueMinX) / (graphValueMaxX - graphValueMinX);
        float realWidth = area.right - area.left;
        return area.left + fraction * realWidth;
    }

    /**
     * Chart value graphValueMinY maps to the bottom pixel row, and larger values move up the
     * screen.
     */
    private float toGraphY(float y, Rect area) {
        float fraction = (y - graphValueMinY) / (graphValueMaxY - graphValueMinY);
        float realHeight = area.top - area.bottom; // Negative: screen Y grows downwards
        return area.bottom + fraction * realHeight;
    }

    /**
     * The point is converted to pixels on the next draw; edits made after that are ignored.
     */
    public void addPoint(GraphPoint p) {
        pointList.add(p);
    }

    public  void addPath(GraphPath path) {pathList.add(path);}


    private void init() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isReadyForDraw()) {
            // The draw holds the pathList monitor; other threads that change either list should
            // hold the same lock, or the iteration may fail.
            synchronized (pathList) {
                drawGraph(canvas);
            }
        } else {
            drawNotReady(canvas);
        }
    }

    /**
     * Sets the stroke paint and adds moveTo/lineTo segments to the stored Path. Because segments
     * accumulate, drawGraph calls this only while isReadyForDraw is false.
     */
    private boolean setPathForDrawing(GraphPath path, Rect area, float diagonal) {
        if (!isReadyForDraw()) return false;
        path.paint.setColor(path.color);
        path.paint.setStyle(Paint.Style.STROKE);
        path.paint.setStrokeWidth(path.width * diagonal);
        for (int i = 0; i < path.xyArr.length; i++) {
            if (i == 0) {
                path.path.moveTo(toGraphX(path.xyArr[i].x, area), toGraphY(path.xyArr[i].y, area));
            } else {
                path.path.lineTo(toGraphX(path.xyArr[i].x, area), toGraphY(path.xyArr[i].y, area));
            }
        }
        if (path.isClosed) {
            path.path.close();
        }
        path.isReadyForDraw = true;
        return true;
    }

    /**
     * Caches pixel center, radius, arrow Y and text size for a point; radius and text size scale
     * with the diagonal.
     */
    private boolean setPointForDrawing(GraphPoint point, Rect area, float diagonal) {
        if (!isReadyForDraw()) return false;
        point.pointPaint.setColor(point.color);
        point.pointPaint.setStyle(Paint.Style.FILL);
        point.blackPaint.setColor(Color.BLACK);
        point.blackPaint.setStyle(Paint.Style.FILL);
        point.canvasX = toGraphX(point.x, area);
        point.canvasY = toGraphY(point.y, area);
        point.canvasRadius = point.radius * diagonal;
        point.canvasArrowY=toGraphY(point.topIconY,area);

        point.textPaint.setColor(point.color);
        point.textPaint.setStyle(Paint.Style.FILL);
        point.textPaint.setAntiAlias(true);
        point.textPaint.setTextSize(point.textSize*diagonal);
        point.isReadyForDraw = true;
        return true;
    }

    /**
     * Turns a cached axis GraphPath into a two-point white line between the given chart
     * coordinates.
     */
    private void prepareAxis(Canvas canvas, Rect area, float diagonal, GraphPath path, XY top, XY bottom) {
        path.color = AXIS_COLOR;
        path.width = AXIS_LINE_WIDTH;
        path.isClosed = false;
        path.xyArr = new XY[2];
        path.xyArr[0] = top;
        path.xyArr[1] = bottom;
        setPathForDrawing(path, area, diagonal);
    }

    /**
     * The area is the whole canvas; the margins are handled through the chart range, not by
     * shrinking this rect.
     */
    private Rect getGraphArea(int w, int h) {
    Rect ret = new Rect();
    ret.left = 0;
    ret.right = w;
    ret.bottom = h;
    ret.top = 0;
    return ret;
    }

    /**
     * Height is negative here, but squaring makes the sign irrelevant.
     */
    private float getDiagonal(Rect area) {
        float w = area.right - area.left;
        float h = area.top - area.bottom;
        return (float)Math.sqrt(w * w + h * h);
    }

    private void drawNotReady(Canvas canvas) {
    }

    /**
     * Each axis path is built only on the first draw and then reused, so its pixel position
     * reflects the margins from that time.
     */
    private void drawAxes(Canvas canvas, Rect area, float diagonal) {
    if (leftAxis == null) {
        // Extends the axis by one spacePx past the top and bottom of the plot.
        XY top = new XY(0, -verticalSpace);
        XY bottom = new XY(0, 1 + verticalSpace);
        leftAxis = new GraphPath();
        prepareAxis(canvas, area, diagonal, leftAxis, top, bottom);
    }
    if (leftAxis.isReadyForDraw) {
        canvas.drawPath(leftAxis.path, leftAxis.paint);
    }

        // The right axis exists only when right label characters were declared.
        if (rightLabelsCharNum > 0) {
            if (rightAxis == null) {
                XY top = new XY(1, -verticalSpace);
                XY bottom = new XY(1, 1 + verticalSpace);
                rightAxis = new GraphPath();
                prepareAxis(canvas, area, diagonal, rightAxis, top, bottom);
            }
            if (rightAxis.isReadyForDraw) {
                canvas.drawPath(rightAxis.path, rightAxis.paint);
            }
        }

            // Runs from just left of x=0 to just right of x=1 along chart Y 0.
            if (bottomAxis == null) {
            XY left = new XY(-horizontalSpace, 0);
            XY right = new XY(1 + horizontalSpace, 0);
            bottomAxis = new GraphPath();
            prepareAxis(canvas, area, diagonal, bottomAxis, left, right);
    }
    if (bottomAxis.isReadyForDraw) {
        canvas.drawPath(bottomAxis.path, bottomAxis.paint);
    }
    }

    /**
     * The left labels are right-aligned to an x position just left of the left axis.
     */
    private void drawLeftAxisLabels(Canvas canvas, Rect area, float diagonal)
    {
        drawAxisLabels(canvas, area, diagonal, leftAxisMinMax, (int)leftAxesLabelX_px);
    }

    private void drawRightAxisLabels(Canvas canvas, Rect area, float diagonal)
    {
        if (rightLabelsCharNum <= 0) return;
        drawAxisLabels(canvas, area, diagonal, rightAxisMinMax, (int)rightAxesLabelX_px);
    }

    /**
     * Formats a label value by tag: wind and cloud values are truncated to integers, temperature
     * is rounded with no decimals, visibility has one decimal, and QNH uses the current pressure
     * unit.
     */
    private static String getValueStr(double value,String tag)
    {
        switch (tag){
            case TAG_WIND:
            {
                return "" + (int) value;
            }
            case  TAG_TEMPERATURE:
            {
                return String.format("%.0f",value);
            }
            case  TAG_VISIBILITY:
            {
                return String.format("%.1f",value);
            }
            case TAG_QNH:
            {
                return AltitudeEngine.formatPressureToString(AltitudeEngine.mPressureUnit,(float)value);
            }
            case  TAG_CLOUDS:
            {
                return "" + (int) value;
            }
        }
        // Any tag not listed produces this placeholder.
        return "???";
    }

    /**
     * Draws the unit near the top, then a value label on each step from firstValue upward, placing
     * each label through the item's own Y mapping. axisLabelPaint is shared, so its color and
     * alignment are set here before drawing.
     */
    private void drawAxisLabels(Canvas canvas, Rect area, float diagonal, MinMax item, int labelX)
    {
        Log.d("AAA",item.tag);
        VerticalLoopValues loopVals=calculateVerticalLabelValues(item);
        Paint textPaint = new Paint();
        textPaint.setColor(VALUE_LINE_COLOR);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(AXIS_LINE_WIDTH * diagonal);
        axisLabelPaint.setColor(item.textColor);
        axisLabelPaint.setTextAlign(Paint.Align.RIGHT);
        // Baseline 1.5 digit heights from the top, which keeps the unit text inside the top
        // margin.
        canvas.drawText(item.unit,labelX,3 * digitHeight_px/2.0f,axisLabelPaint);
        double maxValue=item.max;
        double minValue=item.min;
        // The loop stops one third of a step past max. For example, with min 12 and max 38,
        // firstValue 15 and step 10, it draws labels at 15, 25, 35 and 45, because 45 is below
        // 41.33.
        for (double y = loopVals.firstValue; y < item.max+loopVals.step/3.0; y += loopVals.step) {
            double xxx=item.min;
            // Maps the value to chart Y with translateValue, then to pixels.
            int yPx = (int) toGraphY((float)item.translateValue(y, item.minChartValueY, item.maxChartValueY), area);
            String sValue= getValueStr(y, item.tag);
            canvas.drawText(sValue, labelX, (float) (yPx + digitHeight_px / 2.0), axisLabelPaint);
            // Only temperature, QNH and cloud labels get horizontal grid lines across the plot.
            switch (item.tag) {
                case TAG_TEMPERATURE:
                case TAG_QNH:
                case TAG_CLOUDS: {
                    Path ValuePath = new Path();
                    ValuePath.moveTo(startGraphX_px - spacePx, yPx);
                    ValuePath.lineTo(endGraphX_px, yPx);
                    canvas.drawPath(ValuePath, textPaint);
                    break;
                }
            }
        }
    }


    /**
     * Tracks a value range for one series, plus the label settings used for its axis.
     */
    public static class MinMax
    {
        public String tag="";
        public int textColor=Color.WHITE;
        /**
         * The sentinels make the first checkValue call set both ends.
         */
        public double min=Double.MAX_VALUE;
        public double max=-Double.MAX_VALUE;
        /**
         * Chart Y values that min and max map to, so several series can share one plot at
         * different heights.
         */
        public double minChartValueY=-10000000; // Y value of MIN in output Y
        public double maxChartValueY=10000000;  // Y value of MAX in output Y
        public String unit="";                  // Text UNIT to be put in the label
        /**
         * True only after at least one value has been recorded.
         */
        public boolean validate() {
            if (min == Double.MAX_VALUE) return false;
            if (max == -Double.MAX_VALUE) return false;
            return true;
        }
        /**
         * Clears the range and chart mapping; tag, unit and text color are kept.
         */
        public void reset() {
            min = Double.MAX_VALUE;
            max = -Double.MAX_VALUE;
            minChartValueY=-10000000;
            maxChartValueY=10000000;
        }

        /**
         * Widens a zero-width range, for example a single value of 5 with dif 1 becomes 4..6, so
         * translateValue does not divide by zero.
         */
        public void checkMinMaxRange(double dif) {
             if (min>= max) {
                     min-=dif;
                     max+=dif;
             }
        }

        public void checkValue(double value) {
            if (value < min) min = value;
            if (value > max) max = value;
        }

        public double getMin() {
            return min;
        }
        public double getMax() {
            return max;
        }
        /**
         * Linear map from min..max to minY..maxY; for example, with min 10, max 20, minY 0 and
         * maxY 1, the value 15 gives 0.5.
         */
        public float translateValue(double value, double minY, double maxY) {
            return (float) (((value -  getMin()) * (maxY - minY) / (max - min)) + minY);
        }
    }

    /**
     * Builds a fresh step, rounding unit and first value for one axis from the item's current
     * range.
     */
    private VerticalLoopValues calculateVerticalLabelValues(MinMax item)
    {
        VerticalLoopValues ret = new VerticalLoopValues();
        double range = item.max - item.min; // Range to display on Y axis
        Log.d("AAA",String.format("min = %.2f  max = %.2f  range = %.2f",item.min,item.max,range));
        getStep(item, range,ret);
        return ret;
    }

    /**
     * Draws the time text using axisLabelPaint as drawTimeLabels last configured it.
     */
    private void drawTime(Canvas canvas, int xval,int tY,long etaMilis)
    {
        if (timeZone==null) return;
        String sETA = AppUtils.formatTimeHourMinute(etaMilis, timeZone);
        canvas.drawText(sETA,xval, tY,axisLabelPaint);
    }

    /**
     * Walks backward from the last half-hour boundary at or before max, one time step at a time,
     * until it passes min. Each step draws a vertical grid line and a time label.
     */
    private void drawTimeLabels(Canvas canvas, Rect area, float diagonal) {
        if (!timeMinMax.validate()) return;
        axisLabelPaint.setTextAlign(Paint.Align.CENTER);
        long timeStep = getTimeStepForDravingAxixLabelsMilis();
        Paint textPaint = new Paint();
        textPaint.setColor(VALUE_LINE_COLOR);
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setStrokeWidth(AXIS_LINE_WIDTH * diagonal);
        axisLabelPaint.setTextAlign(Paint.Align.CENTER);
        axisLabelPaint.setColor(Color.WHITE);
        double range = timeMinMax.max - timeMinMax.min;

        long etaMilis= getTimeEndForDrawingAxixLabelsMilis((long)timeMinMax.max);
        while (etaMilis>= timeMinMax.min){
            // Position of the label time within the time range, 0 at min and 1 at max.
            double xValue = (etaMilis - timeMinMax.min) / range;
            int xval = (int) toGraphX((float) xValue, area);
            Path ValuePath = new Path();
            // The grid line starts slightly below the bottom axis, at chart Y -0.03, and ends at
            // the top of the plot.
            ValuePath.moveTo(xval, (int) toGraphY((float)-0.03, area));
            ValuePath.lineTo(xval, (int) toGraphY((float)1.0, area));
            canvas.drawPath(ValuePath, textPaint);
            drawTime(canvas,xval,(int)bottomAxisLabelY_px,etaMilis);
            etaMilis-=timeStep;
        }
    }



    /**
     * Result of getStep: label start value, spacing and rounding unit.
     */
    private class VerticalLoopValues
    {
        double firstValue;
        double step;
        double roundTo;
    }

    /**
     * Draw order matters: margins and chart range are computed first, then axes, labels, paths and
     * points are layered so that data sits on top of the grid.
     */
    private void drawGraph(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();

        Rect area = getGraphArea(w, h);
        float diagonal = getDiagonal(area);
        calculateMinMax(canvas,w,h);
        drawAxes(canvas, area, diagonal);
        drawTimeLabels(canvas,area,diagonal);
        drawLeftAxisLabels(canvas,area,diagonal);
        drawRightAxisLabels(canvas,area,diagonal);
        // A path is prepared only once; later draws reuse its Path and Paint.
        for (GraphPath path : pathList) {
            if (!path.isReadyForDraw) {
                setPathForDrawing(path, area, diagonal);
            }
            if (path.isReadyForDraw) {
                canvas.drawPath(path.path, path.paint);
            }
        }

        for (GraphPoint point : pointList) {
            if (!point.isReadyForDraw) {
                setPointForDrawing(point, area, diagonal);
            }
            if (point.isReadyForDraw) {
                // A point with a sky cover draws only the cloud symbol; otherwise it draws a
                // circle, an optional arrow and an optional label.
                if (point.skyCover.isEmpty()) {
                    canvas.drawCircle(point.canvasX, point.canvasY, point.canvasRadius, point.pointPaint);
                    if(point.arrowDir!=-1000000){
                        drawArrow(canvas,point);
                    }
                    if (!point.label.isEmpty()) {
                         XY r=getXyForPointText(canvas,point);
                        canvas.drawText(point.label, r.x,r.y , point.textPaint);
                    }

                } else {
                    drawCloudSymbol(canvas,point);
                }
            }
        }
    }

    /**
     * Places label text three radii to the side of the point. Adding half the text height to the
     * center Y centers the glyphs vertically.
     */
    private XY getXyForPointText(Canvas canvas, GraphPoint point) {
        XY ret=new XY();
        Rect bounds = new Rect();
        point.textPaint.getTextBounds(point.label, 0, point.label.length(), bounds);
        switch (point.labelPos) {
            case  GraphPoint.TEXT_LEFT:{
                ret.x = point.canvasX - 3*point.canvasRadius - (bounds.right-bounds.left);
                // bounds.top - bounds.bottom is negative, so subtracting half of it moves the
                // baseline down.
                ret.y = point.canvasY -(float) ((bounds.top-bounds.bottom)/2.0);
                break;
            }
            case  GraphPoint.TEXT_RIGHT:{
                ret.x = point.canvasX + 3*point.canvasRadius;
                ret.y = point.canvasY -(float) ((bounds.top-bounds.bottom)/2.0);
                break;
            }
            // Used for TEXT_OVER and TEXT_UNDER.
            default:{
                ret.x = point.canvasX;
                ret.y = point.canvasY;
                break;
            }
        }
        return  ret;
    }

    /**
     * Draws an arrow 4 radii long and centered at canvasArrowY, with a shaft 0.5 radii wide and a
     * head 1.2 radii tall. The head points down before rotation, and canvas.rotate then turns it
     * by arrowDir degrees around its center.
     */
    private void drawArrow(Canvas canvas, GraphPoint circle) {
        float tY=circle.canvasArrowY;
        float w = circle.canvasRadius * 0.5f;
        float h = circle.canvasRadius * 4.0f;
        float t = circle.canvasRadius*1.2f;
        float l = circle.canvasRadius*0.9f;
        Path p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);
        p.moveTo(circle.canvasX - w / 2, tY - h / 2);
        p.lineTo(circle.canvasX + w / 2, tY - h / 2);
        p.lineTo(circle.canvasX + w / 2, tY + h / 2 -t);
        p.lineTo(circle.canvasX + w / 2+l, tY + h / 2-t);
        p.lineTo(circle.canvasX, tY + h / 2 );
        p.lineTo(circle.canvasX - w / 2-l, tY + h / 2-t);
        p.lineTo(circle.canvasX - w / 2, tY + h / 2-t);
        p.lineTo(circle.canvasX - w / 2, tY + h / 2 );
        p.lineTo(circle.canvasX - w / 2, tY - h / 2 );

        // save and restore keep the rotation from affecting later drawing.
        canvas.save();
        canvas.rotate(circle.arrowDir, circle.canvasX, tY);
        canvas.drawPath(p, circle.pointPaint);
        canvas.restore();
     }


    /**
     * Draws a filled rounded square with a black disk inside, leaving a ring. For known cover
     * codes it then fills a sector whose size depends on the code.
     */
    private void drawCloudSymbol(Canvas canvas, GraphPoint circle) {
        RectF r= new RectF();
        r.left = circle.canvasX - circle.canvasRadius;
        r.right = circle.canvasX + circle.canvasRadius;
        r.top = circle.canvasY + circle.canvasRadius;
        r.bottom = circle.canvasY - circle.canvasRadius;
        canvas.drawRoundRect(r,circle.canvasRadius/2,circle.canvasRadius/2,circle.pointPaint);
        // The black disk of radius 0.8 hollows out the square so that sectors show against black.
        canvas.drawCircle(circle.canvasX, circle.canvasY, 0.8f*circle.canvasRadius, circle.blackPaint);
        float angle=90;
        float start=0;
        // FEW sweeps 270 degrees, SCT 180 and BKN 90; OVC, OVX and unknown codes stop with only
        // the ring drawn.
        switch (circle.skyCover){
            case "SCT":{
                angle=180;
                start=90;
                break;
            }
            case "BKN":{
                angle = 90;
                start=180;
                break;
            }
            case "OVC":
            {
                return;
            }
            case "OVX":
            {
                return;
            }
            case "FEW":{
                angle = 270;
                start=0;
                break;
            }
            default:
            {
                return;
            }

        }
        // The sector radius is 0.6, leaving a black gap inside the 0.8 hollow.
        float arcRadius = circle.canvasRadius * 0.60f;
        r.left = circle.canvasX - arcRadius;
        r.right = circle.canvasX + arcRadius;
        r.top = circle.canvasY - arcRadius;
        r.bottom = circle.canvasY + arcRadius;
        canvas.drawArc(r, start, angle, true, circle.pointPaint);

     }

    /**
     * Sets the label character counts and icon flags that calculateMinMax uses to size the margins
     * on the next draw.
     */
    public void setBaseInfo(int leftCharCount, int rightCharCount, int bottomCharCount, boolean hasTopImages, boolean hasGraphImages) {
        leftLabelsCharNum=leftCharCount;
        rightLabelsCharNum=rightCharCount;
        bottomLabelsCharNum=bottomCharCount;
        hasTopIcons=hasTopImages;
        hasGraphIcons=hasGraphImages;
    }

    /**
     * drawGraph calls calculateMinMax before drawing, so values set here are replaced on the next
     * draw.
     */
    public void setGraphMinMax( float minX, float maxX, float minY, float maxY) {
        graphValueMinX = minX;
        graphValueMaxX = maxX;
        graphValueMinY = minY;
        graphValueMaxY = maxY;
    }

    /**
     * Removes every path and point; the axes and ranges are kept.
     */
    public void clearData() {
        pathList.clear();
        pointList.clear();
    }

    /**
     * Uses the width of a run of zeros as the label width; counts above six give an empty string,
     * and so a width of zero.
     */
    private int getTextWidth(int charCount) {
        if (charCount<=0) return 0;
        String sVal="";
        switch (charCount) {
            case 1: sVal="0"; break;
            case 2: sVal="00"; break;
            case 3: sVal="000"; break;
            case 4: sVal="0000"; break;
            case 5: sVal="00000"; break;
            case 6: sVal="000000"; break;
        }
        return (int)axisLabelPaint.measureText(sVal, 0, sVal.length());
    }
}
