package gps.ils.vor.glasscockpit.views;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Point on the weight and balance graph. Canvas values are private and set by GraphView through
 * the static accessors.
 */
public final class WeightBalancePoint {

    // Point can have a label and it can be drawn at different position to point
    final static public int TEXT_OVER = 0;
    final static public int TEXT_UNDER = 1;
    final static public int TEXT_LEFT = 2;
    final static public int TEXT_RIGHT = 3;

    final GraphView weightAndBalanceGraph;

    public float x = 0.0f;      // X value of the point (in original units)
    public float y = 0.0f;      // Y value of the point (in original units)
    public int color = Color.WHITE;        // Point color
    /**
     * Scaled by the canvas diagonal: 0.03 on 1000 px gives a 30 px radius.
     */
    public float radius = 0.03f;           // Point radius (ratio to ChartWidth diagonal, for example 0.1 is 10%)
    public String label = "";              // Label for point
    public float textSize = 0.02f;         // text size relative to ChartWidth diagonal
    /**
     * Only TEXT_LEFT and TEXT_RIGHT get an offset; any other value draws the label at the point's
     * centre.
     */
    public int labelPos = 3;              // Position of label, relative to point, default is to right

    private boolean isReadyForDraw = false; // if point data is converted and ready for draw to canvas
    private Paint pointPaint = new Paint();
    /**
     * These hold the last drawAll results and are stale until the next draw.
     */
    private float canvasX = 0.0f;      // X value converted from X to canvas coordinates
    private float canvasY = 0.0f;      // Y value converted from Y to canvas coordinates
    private float canvasRadius = 0.0f; // Radius converted from Radius to canvas coordinates
    private Paint textPaint = new Paint();

    public WeightBalancePoint(WeightAndBalaceGraph weightAndBalanceGraph) {
        this.weightAndBalanceGraph = weightAndBalanceGraph;
    }

    /**
     * Static accessors so GraphView can set and read the private draw state.
     */
    public static float getCanvasRadius(WeightBalancePoint weightBalancePoint) {
        return weightBalancePoint.canvasRadius;
    }

    public static void setCanvasRadius(WeightBalancePoint weightBalancePoint, float canvasRadius) {
        weightBalancePoint.canvasRadius = canvasRadius;
    }

    public static boolean isReadyForDraw(WeightBalancePoint weightBalancePoint) {
        return weightBalancePoint.isReadyForDraw;
    }

    public static void setReadyForDraw(WeightBalancePoint weightBalancePoint, boolean readyForDraw) {
        weightBalancePoint.isReadyForDraw = readyForDraw;
    }

    public static float getCanvasX(WeightBalancePoint weightBalancePoint) {
        return weightBalancePoint.canvasX;
    }

    public static void setCanvasX(WeightBalancePoint weightBalancePoint, float canvasX) {
        weightBalancePoint.canvasX = canvasX;
    }

    public static float getCanvasY(WeightBalancePoint weightBalancePoint) {
        return weightBalancePoint.canvasY;
    }

    public static void setCanvasY(WeightBalancePoint weightBalancePoint, float canvasY) {
        weightBalancePoint.canvasY = canvasY;
    }

    public static Paint getPointPaint(WeightBalancePoint weightBalancePoint) {
        return weightBalancePoint.pointPaint;
    }

    public static Paint getTextPaint(WeightBalancePoint weightBalancePoint) {
        return weightBalancePoint.textPaint;
    }
}
