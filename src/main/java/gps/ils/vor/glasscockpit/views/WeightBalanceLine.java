package gps.ils.vor.glasscockpit.views;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import gps.ils.vor.glasscockpit.tools.ChartPoint;

/**
 * Line for the weight and balance graph. Drawing state is private and reached through the static
 * accessors used by GraphView.
 */
public final class WeightBalanceLine {

    final GraphView weightAndBalanceGraph;

    public ChartPoint[] xyArr = null;

    // Color and line style
    public int color = Color.WHITE;       // Line color
    /**
     * Scaled by the canvas diagonal: 0.01 on a 1000 px diagonal gives 10 px.
     */
    public float width = 0.01f;           // Line width (ratio to ChartWidth diagonal, for example 0.1 is 10%)

    // Other line properties
    public boolean isClosed = false;       // should be line closed (for example area under the line)

    private boolean isReadyForDraw = false; // if line data is converted and ready for draw to canvas
    private Paint paint = new Paint();
    private Path path = null;

    public WeightBalanceLine(WeightAndBalaceGraph weightAndBalanceGraph) {
        path = new Path();
        this.weightAndBalanceGraph = weightAndBalanceGraph;
    }

    /**
     * Static accessors let GraphView read private draw state without instance getters.
     */
    public static boolean isReadyForDraw(WeightBalanceLine weightBalanceLine) {
        return weightBalanceLine.isReadyForDraw;
    }

    public static void setReadyForDraw(WeightBalanceLine weightBalanceLine, boolean readyForDraw) {
        weightBalanceLine.isReadyForDraw = readyForDraw;
    }

    public static Paint getPaint(WeightBalanceLine weightBalanceLine) {
        return weightBalanceLine.paint;
    }

    public static Path getPath(WeightBalanceLine weightBalanceLine) {
        return weightBalanceLine.path;
    }
}
