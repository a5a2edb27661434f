/*
 * Draws a chart of lines and labelled points. Subclasses fill pathList and pointList in graph
 * units, setGraphRange fixes the value window, and onDraw maps everything onto the full canvas.
 * Each pass rebuilds every path, position and paint from the public fields, so changes to those
 * fields show on the next redraw. Stroke width, radius and text size are fractions of the canvas
 * diagonal.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import gps.ils.vor.glasscockpit.tools.ChartPoint;

import java.util.ArrayList;

public abstract class GraphView extends View {

    // Graph state
    private float graphValueMinX = -1000000.0f;
    private float graphValueMaxX = -1000000.0f;
    private float graphValueMinY = -1000000.0f;
    private float graphValueMaxY = -1000000.0f;
    private String notReadyString = "";

    /**
     * Lines are drawn before points, so points sit on top, and each list is drawn in insertion
     * order.
     */
    protected ArrayList<WeightBalanceLine> pathList = new ArrayList<>(5);
    protected ArrayList<WeightBalancePoint> pointList = new ArrayList<>(5);

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * True only when at least one line exists and setGraphRange has moved graphValueMinX off its
     * sentinel; points alone never count, so a chart with only points draws nothing.
     */
    public final boolean hasData () {
        if (pathList.size() == 0) {
            return false;
        }

        return (graphValueMinX != -1000000.0f);
    }

    public final void drawAll (Canvas canvas) {
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        Rect chartArea = new Rect();
        chartArea.left = 0;
        chartArea.right = canvasWidth;
        chartArea.bottom = canvasHeight;
        chartArea.top = 0;

        // Size of canvas (to convert all graphics which should use % of canvas (like line width)
        float d = (float) (Math.sqrt( ((float) canvasWidth * canvasWidth) + ((float) canvasHeight * canvasHeight)));

        // Draw all lines
        for (WeightBalanceLine line : pathList) {
            // Cleared first, so a line is drawn only when its path was rebuilt in this pass and
            // never from a stale path.
            WeightBalanceLine.setReadyForDraw(line, false);

            if (hasData()) {
                WeightBalanceLine.getPath(line).reset();
                WeightBalanceLine.getPaint(line).setColor(line.color);
                WeightBalanceLine.getPaint(line).setStyle(Paint.Style.STROKE);
                // The diagonal d of a 300 by 400 canvas is 500, so the default width of 0.01 gives
                // a 5 px stroke.
                WeightBalanceLine.getPaint(line).setStrokeWidth(line.width * d);

                // The first point starts the path and each later point extends it; xyArr must be
                // non-null here, and an empty array leaves an empty path.
                for (int i = 0; i < line.xyArr.length; i++) {
                    if (i == 0) {
                        WeightBalanceLine.getPath(line).moveTo(toCanvasX(line.xyArr[i].x, chartArea), toCanvasY(line.xyArr[i].y, chartArea));
                    } else {
                        WeightBalanceLine.getPath(line).lineTo(toCanvasX(line.xyArr[i].x, chartArea),toCanvasY(line.xyArr[i].y, chartArea));
                    }
                }

                // If line is closed, close the path
                if (line.isClosed) {
                    // Closing joins the last point back to the first.
                    WeightBalanceLine.getPath(line).close();
                }

                WeightBalanceLine.setReadyForDraw(line, true);
            }

            // Draw line if it is ready
            if (WeightBalanceLine.isReadyForDraw(line)) {
                canvas.drawPath(WeightBalanceLine.getPath(line), WeightBalanceLine.getPaint(line));
            }
        }

        // Draw all points
        for (WeightBalancePoint point : pointList) {
            WeightBalancePoint.setReadyForDraw(point, false);

            // Convert data to canvas coordinates and drawing tools if we can draw it
            if (hasData()) {
                WeightBalancePoint.getPointPaint(point).setColor(point.color);
                WeightBalancePoint.getPointPaint(point).setStyle(Paint.Style.FILL);
                WeightBalancePoint.setCanvasX(point, toCanvasX(point.x, chartArea));
                WeightBalancePoint.setCanvasY(point, toCanvasY(point.y, chartArea));
                WeightBalancePoint.setCanvasRadius(point, (float) (point.radius * d));
                WeightBalancePoint.getTextPaint(point).setColor(point.color);
                WeightBalancePoint.getTextPaint(point).setStyle(Paint.Style.FILL);
                WeightBalancePoint.getTextPaint(point).setAntiAlias(true);
                WeightBalancePoint.getTextPaint(point).setTextSize((float) (point.textSize * d));

                WeightBalancePoint.setReadyForDraw(point, true);
            }

            // Draw point if it is ready
            if (WeightBalancePoint.isReadyForDraw(point)) {
                canvas.drawCircle(WeightBalancePoint.getCanvasX(point), WeightBalancePoint.getCanvasY(point), WeightBalancePoint.getCanvasRadius(point), WeightBalancePoint.getPointPaint(point));

                // Draw point label, if label should be draw
                if (!point.label.isEmpty()) {
                    ChartPoint textPoint = new ChartPoint();
                    Rect bounds = new Rect();
                    WeightBalancePoint.getTextPaint(point).getTextBounds(point.label, 0, point.label.length(), bounds);
                    // TEXT_LEFT and TEXT_RIGHT keep a gap of three radii from the centre; any
                    // other labelPos, TEXT_OVER and TEXT_UNDER included, puts the text at the
                    // point's centre.
                    switch (point.labelPos) {
                        case WeightBalancePoint.TEXT_LEFT  : {
                            // With centre x 200, radius 15 and text width 60, the label starts at
                            // 200 - 45 - 60 = 95, so it ends at the gap.
                            textPoint.x = WeightBalancePoint.getCanvasX(point) - (3 * WeightBalancePoint.getCanvasRadius(point)) -  (bounds.right - bounds.left);
                            // bounds.top lies above the baseline, so (top - bottom) / 2 is minus
                            // half the text height: with top -10 and bottom 2 the baseline moves
                            // down 6 px, centring the text on the point.
                            textPoint.y = WeightBalancePoint.getCanvasY(point) - (float) ((bounds.top - bounds.bottom) / 2.0);
                            break;
                        }
                        case WeightBalancePoint.TEXT_RIGHT : {
                            textPoint.x = WeightBalancePoint.getCanvasX(point) + (3 * WeightBalancePoint.getCanvasRadius(point));
                            textPoint.y = WeightBalancePoint.getCanvasY(point) - (float) ((bounds.top - bounds.bottom) / 2.0);
                            break;
                        }
                        default: {
                            textPoint.x = WeightBalancePoint.getCanvasX(point);
                            textPoint.y = WeightBalancePoint.getCanvasY(point);
                            break;
                        }
                    }
                    canvas.drawText(point.label, textPoint.x, textPoint.y, WeightBalancePoint.getTextPaint(point));
                }
            }
        }

    }

    // Set graph coordinate range. This will be used to convert values between graph and canvas coordinates
    public void setGraphRange(float graphValueMinX, float graphValueMaxX, float graphValueMinY, float graphValueMaxY) {
        // No checks are made; the min and max of each axis must differ, because toCanvasX and
        // toCanvasY divide by their difference.
        this.graphValueMinX = graphValueMinX;
        this.graphValueMaxX = graphValueMaxX;
        this.graphValueMinY = graphValueMinY;
        this.graphValueMaxY = graphValueMaxY;
    }

    // Following methods are used to convert between the graph coordinates (usually from 0-100) and canvas coordinates (which has as 0,0 upper left cornel
    public final float toCanvasX(float inPoint, Rect chartArea) {
        // With a range of 0 to 100 on a 200 px wide area, x = 25 maps to 0.25 * 200 + 0 = 50.
        float outPoint = (inPoint - graphValueMinX) / (graphValueMaxX - graphValueMinX);

        outPoint = (outPoint * (chartArea.right - chartArea.left)) + chartArea.left;
        return outPoint;
    }

    // Following methods are used to convert between the graph coordinates (usually from 0-100) and canvas coordinates (which has as 0,0 upper left cornel)
    public final float toCanvasY(float inPoint, Rect chartArea) {
        float outPoint = (inPoint - graphValueMinY) / (graphValueMaxY - graphValueMinY);

        // Scaling by top - bottom flips the axis so that larger values go up: a range of 0 to 100
        // on a 400 px tall area maps y = 25 to 0.25 * (0 - 400) + 400 = 300.
        outPoint = (outPoint * (chartArea.top - chartArea.bottom)) + chartArea.bottom;
        return outPoint;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d("AAA", "draphGraph, " + hasData());

        if (hasData()) {
            // Drawing holds the pathList monitor, so code that changes the lists from another
            // thread must lock pathList too.
            synchronized (pathList) {
                drawAll(canvas);
            }
        }
    }

    public void setNotReadyString (String notReadyString) {
        this.notReadyString = notReadyString;
    }
}
