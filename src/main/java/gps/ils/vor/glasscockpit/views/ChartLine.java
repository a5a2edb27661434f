package gps.ils.vor.glasscockpit.views;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import gps.ils.vor.glasscockpit.tools.ChartPoint;

/**
 * Helper class for describing line which can be added to weather chart
 */
public final class ChartLine {
    /**
     * Kept only as the owning chart; this class does no drawing itself.
     */
    private final WeatherGraphView weatherGraphView;

    // Values using original units (values are for example from 0 - 100)
    public ChartPoint[] xyArr = null;

    // Color and line style
    public int color = Color.WHITE;       // Line color
    /**
     * Multiplied by the canvas diagonal: 0.01 on a 1000 px diagonal gives a 10 px stroke.
     */
    public float width = 0.01f;           // Line width (ratio to ChartWidth diagonal, for example 0.1 is 10%)

    // Other line properties
    public boolean isClosed = false;       // should be line closed (for example area under the line)
    public boolean isDashed = false;
    public boolean isFilled = false;

    /*******************************************/
    /* Variables used internally by chart code */

    // Helper variables for drawing line
    boolean isReadyForDraw = false; // if line data is converted and ready for draw to canvas
    /**
     * Paint and path are reused on every draw rather than reallocated.
     */
    Paint paint = new Paint();
    Path path = null;

    public ChartLine(WeatherGraphView weatherGraphView) {
        path = new Path();
        this.weatherGraphView = weatherGraphView;
    }

    // accessors the chart base class uses
    static boolean isReadyForDraw(ChartLine line) { return line.isReadyForDraw; }
    static void setReadyForDraw(ChartLine line, boolean ready) { line.isReadyForDraw = ready; }
    static Path getPath(ChartLine line) { return line.path; }
    static Paint getPaint(ChartLine line) { return line.paint; }
}
