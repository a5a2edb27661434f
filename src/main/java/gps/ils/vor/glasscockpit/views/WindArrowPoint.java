package gps.ils.vor.glasscockpit.views;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Single wind marker drawn on the weather chart; this class just
 * carries the data the painter needs.
 */
public final class WindArrowPoint {

    // Where to draw the label relative to the arrow.
    public static final int TEXT_OVER  = 0;
    /**
     * labelPos takes one of these; 3 (right) is the default.
     */
    public static final int TEXT_UNDER = 1;
    public static final int TEXT_LEFT  = 2;
    public static final int TEXT_RIGHT = 3;

    final WeatherGraphView weatherGraphView;

    public float x = 0.0f;      // X value of the point (in original units)
    public float y = 0.0f;      // Y value of the point (in original units)
    public float topIconY = 0.0f; // Y slot of this point's sky icon
    public int color = Color.WHITE;      // Point and label color
    /**
     * Scaled by the canvas diagonal: 0.03 on 1000 px gives a 30 px radius.
     */
    public float radius = 0.03f;         // Point radius (ratio of ChartWidth diagonal)
    public int labelPos = 3;             // TEXT_OVER / TEXT_UNDER / TEXT_LEFT / TEXT_RIGHT relative to point
    public String skyCover = "";         // sky cover code

    // Optional outer ring drawn around the point
    public boolean isRing = false;

    // Wind data (-1000000 when missing)
    public float arrowDir     = -1000000.0f;
    /**
     * -1000000 marks a missing value; test for it before using any of these.
     */
    public float arrowSpeed_ms = -1000000.0f;   // mean wind m/s
    public float arrowGust_ms  = -1000000.0f;   // peak gust m/s
    public String label = "";             // label text

    public float textSize = 0.02f;        // text size relative to ChartWidth diagonal

    /*******************************************/
    /* Variables used internally by chart code */

    boolean isReadyForDraw = false; // if point data is converted and ready for draw to canvas
    Paint pointPaint = new Paint();
    float canvasX = 0.0f;      // X value converted to canvas coordinates
    float canvasY = 0.0f;      // Y value converted to canvas coordinates
    float canvasRadius = 0.0f; // Radius converted to canvas coordinates
    float canvasArrowY = 0.0f; // Absolute Y where the arrow reference point should land
    Paint blackPaint = new Paint();
    Paint textPaint = new Paint();

    /**
     * The parameter is a WeatherChart but is stored as a WeatherGraphView.
     */
    public WindArrowPoint(WeatherChart weatherChart) {
        this.weatherGraphView = weatherChart;
    }

    // accessors the chart base class uses
    static boolean isReadyForDraw(WindArrowPoint p) { return p.isReadyForDraw; }
    static void setReadyForDraw(WindArrowPoint p, boolean ready) { p.isReadyForDraw = ready; }
    static Paint getPointPaint(WindArrowPoint p) { return p.pointPaint; }
    static Paint getBlackPaint(WindArrowPoint p) { return p.blackPaint; }
    static Paint getTextPaint(WindArrowPoint p) { return p.textPaint; }
    static float getCanvasX(WindArrowPoint p) { return p.canvasX; }
    static void setCanvasX(WindArrowPoint p, float x) { p.canvasX = x; }
    static float getCanvasY(WindArrowPoint p) { return p.canvasY; }
    static void setCanvasY(WindArrowPoint p, float y) { p.canvasY = y; }
    static float getCanvasRadius(WindArrowPoint p) { return p.canvasRadius; }
    static void setCanvasRadius(WindArrowPoint p, float r) { p.canvasRadius = r; }
    static float getCanvasArrowY(WindArrowPoint p) { return p.canvasArrowY; }
    static void setCanvasArrowY(WindArrowPoint p, float y) { p.canvasArrowY = y; }
}
