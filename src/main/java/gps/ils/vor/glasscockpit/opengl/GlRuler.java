package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import geo.NavItem;

import javax.microedition.khronos.opengles.GL10;

/**
 * Ruler — orthodrome line drawn between two points, shown for a limited time
 * after the last change.
 */
public final class GlRuler {

    /**
     * After this many milliseconds with no change the ruler stops drawing, measured on the
     * elapsedRealtime clock.
     */
    public static final long  SHOW_TIME_MS = 10_000L;
    public static final float LEG_LABEL_SIZE_K = 1.44f;
    public static final float FILL_R = 0.00f;
    public static final float FILL_G = 0.00f;
    public static final float FILL_B = 1.00f;
    public static final float FILL_A = 1.00f;
    public static final float OUTLINE_R = 1.00f;
    public static final float OUTLINE_G = 1.00f;
    public static final float OUTLINE_B = 1.00f;
    public static final float OUTLINE_A = 1.00f;
    private static final float OUTLINE_BORDER_K = 0.5f;

    // Drag state: dragIndex is the endpoint being moved (0 or 1), or DRAG_NONE.
    private static final int DRAG_NONE = -1;
    private static volatile double[] endLatLon = null;   // [lat0, lon0, lat1, lon1]
    private static volatile long     showUntil = 0;
    /**
     * Shared across instances; the constructor overwrites these from preferences, so each new
     * GlRuler reloads saved colors.
     */
    private static ColorRgba fillColor = new ColorRgba(0f, 0f, 1f, 1f);
    private static ColorRgba outlineColor = new ColorRgba(1f, 1f, 1f, 1f);
    // Line renderer for the segment between the endpoints.
    private final RouteLineRenderer orthodrome;

    private static volatile int  dragIndex = DRAG_NONE;
    private static volatile boolean dragMoved = false;
    // Drag start position — used for movement detection.
    private static float dragStartGlX, dragStartGlY;
    // stateStamp is bumped whenever endpoints or drag index change; draw() rebuilds
    // the renderer when builtStamp no longer matches it.
    private int builtStamp = -1;
    /**
     * Written on the main thread and compared on the GL thread; any endpoint or drag change must
     * increment it or the rebuild is skipped.
     */
    private static volatile int stateStamp = 0;

    public GlRuler(Context ctx) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);

        // Load saved colors
        fillColor.loadFrom(preferences, "OpenGLRulerFill", 0f, 0f, 1f);   // blue default
        outlineColor.loadFrom(preferences, "OpenGLRulerOutline", 1f, 1f, 1f); // white default

        // The renderer receives the shared color objects, so copyFrom in the setters changes what
        // it draws.
        orthodrome = new RouteLineRenderer(fillColor, outlineColor);
        orthodrome.enableWptDots();
        orthodrome.enableDirectionArrows();
        orthodrome.enableLegLabels();
        orthodrome.enableStandaloneLine();
        orthodrome.completeSetup();
    }

    // ---- main-thread API ----

    public static void setEndpoints(double lat1, double lon1, double lat2, double lon2) {
        endLatLon = new double[]{lat1, lon1, lat2, lon2};
        dragIndex = DRAG_NONE;
        dragMoved = false;
        stateStamp++;
        showUntil = SystemClock.elapsedRealtime() + SHOW_TIME_MS;
    }

    /**
     * Begin a drag. Returns true if the touch was near enough to an endpoint to
     * start dragging that endpoint, or near enough to the line to clear the ruler.
     * Caller already converted to glPos.
     */
    public static boolean startDrag(float[] glPos, double[] touchLatLon, float ho) {
        // Snapshot the volatile array once so the null check and index reads see the same
        // endpoints even if the main thread replaces it meanwhile.
        double[] e = endLatLon;
        if (e == null || !isVisible()) return false;
        // hit threshold in map coordinates: 0.1*ho
        float threshold = 0.1f * ho;
        double distStart = NavigationState.calculateDistance(e[0], e[1], touchLatLon[0], touchLatLon[1]);
        double distEnd   = NavigationState.calculateDistance(e[2], e[3], touchLatLon[0], touchLatLon[1]);
        double minDist = Math.min(distStart, distEnd);
        if (minDist <= threshold) {
            dragStartGlX = glPos[0];
            dragStartGlY = glPos[1];
            dragMoved = false;
            // Ties go to the start point; the stamp bump makes draw() rebuild with the dragged
            // endpoint marked.
            dragIndex = (distStart <= distEnd) ? 0 : 1;
            stateStamp++;
            showUntil = SystemClock.elapsedRealtime() + SHOW_TIME_MS;
            return true;
        }
        // If the drag-start point is on the ruler line but not near an endpoint,
        // touching the segment clears the ruler.
        double distance = AirspaceItem.distanceToEdgeMeters(touchLatLon[0], touchLatLon[1],
                e[0], e[1], e[2], e[3]);
        // Reached only when no endpoint is within the threshold, so touching an endpoint drags it
        // rather than clearing the ruler.
        if (distance < threshold) {
            endLatLon = null;
            dragIndex = DRAG_NONE;
            dragMoved = false;
            stateStamp++;
            return true;
        }
        return false;
    }

    /**
     * Update dragged endpoint to the new finger position. Returns true if the
     * ruler is being dragged (endpoint updated), false otherwise.
     */
    public static boolean moveDraggedEndpoint(float[] glPos, double[] touchLatLon) {
        int idx = dragIndex;
        double[] e = endLatLon;
        if (idx == DRAG_NONE || e == null) return false;

        if (!dragMoved) {
            float dx = glPos[0] - dragStartGlX;
            float dy = glPos[1] - dragStartGlY;
            // Movement below this distance in GL units counts as a tap, not a drag, so a slight
            // finger jitter leaves the endpoint where it was.
            if (Math.sqrt(dx * dx + dy * dy) <= 0.03333333507180214) {
                return false;
            }
            dragMoved = true;
        }

        // Endpoints are never mutated in place; a fresh array is published so the GL thread always
        // reads a complete set of four coordinates.
        double[] updated = new double[]{e[0], e[1], e[2], e[3]};
        // Endpoint idx occupies slots idx*2 (lat) and idx*2+1 (lon); for idx 1 that is slots 2 and
        // 3.
        updated[idx * 2] = touchLatLon[0];
        updated[idx * 2 + 1] = touchLatLon[1];
        endLatLon = updated;
        stateStamp++;
        showUntil = SystemClock.elapsedRealtime() + SHOW_TIME_MS;
        return true;
    }

    /**
     * End drag. If the dragged endpoint was moved and lies within 0.1 * ho of a
     * nearby object, snap that endpoint to the object's coordinates. Returns true
     * if snapped. Clears drag state.
     */
    public static boolean endDrag(float ho, GlScreenRenderer map) {
        int idx = dragIndex;
        double[] e = endLatLon;
        boolean snapped = false;
        // Snapping happens only after real movement, so a tap-and-release on an endpoint never
        // relocates it.
        if (idx != DRAG_NONE && dragMoved && e != null && map != null) {
            NearbyObjects objs = map.geoMap.mObjects;
            // Coordinates are narrowed to float for the lookup; the snap radius uses the same 0.1
            // * ho as the drag hit test.
            NavItem snap = objs.findNearestItem((float) e[idx * 2], (float) e[idx * 2 + 1], 0.1f * ho, null, null);
            if (snap != null) {
                double[] updated = new double[]{e[0], e[1], e[2], e[3]};
                updated[idx * 2] = snap.latitude;
                updated[idx * 2 + 1] = snap.longitude;
                endLatLon = updated;
                stateStamp++;
                snapped = true;
            }
        }
        dragIndex = DRAG_NONE;
        dragMoved = false;
        // Always bumped, even without a snap, because the drag index change alters how draw()
        // marks the endpoints.
        stateStamp++;
        showUntil = SystemClock.elapsedRealtime() + SHOW_TIME_MS;
        return snapped;
    }

    /** Cancel drag without snapping. */
    public static void cancelDrag() {
        dragIndex = DRAG_NONE;
        dragMoved = false;
        stateStamp++;
    }

    /** Returns true if a drag is in progress. */
    public static boolean isDragging() { return isVisible() && dragIndex != DRAG_NONE; }

    /** Writes the latlon of the dragged endpoint into out; returns false if not dragging. */
    public static boolean getDraggedPoint(double[] out) {
        int idx = dragIndex;
        double[] e = endLatLon;
        if (idx == DRAG_NONE || e == null) return false;
        out[0] = e[idx * 2]; out[1] = e[idx * 2 + 1];
        return true;
    }

    public static boolean isVisible() {
        // Visibility lapses by time alone; endLatLon stays set, so the next setEndpoints or drag
        // restarts the timer.
        return endLatLon != null && SystemClock.elapsedRealtime() < showUntil;
    }

    public static ColorRgba getFillColor() { return fillColor; }
    public static ColorRgba getOutlineColor() { return outlineColor; }
    public static void setFillColor(ColorRgba color, ScreenCustomizePager ctx) {
        fillColor.copyFrom(color);
        // Both colors are written in one commit so the stored pair always matches the in-memory
        // pair.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        fillColor.saveTo(editor, "OpenGLRulerFill");
        // Also save current outline color so both are persisted together
        outlineColor.saveTo(editor, "OpenGLRulerOutline");
        editor.commit();
    }
    public static void setOutlineColor(ColorRgba color, ScreenCustomizePager ctx) {
        outlineColor.copyFrom(color);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        // Also save current fill color so both are persisted together
        fillColor.saveTo(editor, "OpenGLRulerFill");
        outlineColor.saveTo(editor, "OpenGLRulerOutline");
        editor.commit();
    }

    // ---- GL-thread API ----

    /** Releases the renderer's leg label resources. */
    public final void releaseBuffers() {
        orthodrome.releaseLegLabels();
    }

    /** Forwards the line width to the renderer's leg label text height. */
    public final void setLineWidth(float lineWidth) {
        orthodrome.setLegLabelTextHeight(lineWidth);
    }

    /**
     * Upload latest logical coordinates, then set up the orthodrome renderer
     * for this frame.
     */
    public final void draw(GL10 gl, float lat, float lon, float bearing) {
        double[] e = endLatLon;
        // When expired or cleared, renderer geometry is dropped once; builtStamp -1 forces a
        // rebuild if the ruler returns.
        if (e == null || SystemClock.elapsedRealtime() >= showUntil) {
            if (builtStamp != -1) {
                orthodrome.clearPoints();
                orthodrome.clearShapes();
                builtStamp = -1;
            }
            return;
        }

        // Rebuilds only on state change, avoiding segment recomputation every frame while the
        // ruler is idle.
        if (builtStamp != stateStamp) {
            // DRAG_NONE (-1) is passed through unchanged when no endpoint is being dragged.
            orthodrome.setHollowWptOrder(dragIndex);
            orthodrome.setSegment(e[0], e[1], e[2], e[3]);
            builtStamp = stateStamp;
        }

        orthodrome.draw(gl, lat, lon, bearing, false);
    }

    /** Passes the current projection dimensions to the renderer. */
    public final void setProjection(float wd, float hd, float ho, float sd, float ha, float hb) {
        orthodrome.setScale(wd, hd, ho, sd, ha, hb);
    }
}
