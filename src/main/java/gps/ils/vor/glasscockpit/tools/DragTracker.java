package gps.ils.vor.glasscockpit.tools;

/**
 * Shared drag state.
 * The flags and the position are volatile for cross-thread visibility.
 */
public class DragTracker {
    /**
     * Static, so only one drag exists across the app at a time.
     */
    private static volatile boolean active = false;
    private static volatile boolean moved = false;
    /**
     * Replaced with a new array on each update, never mutated, so a reader that copies the
     * reference sees a consistent pair.
     */
    private static volatile double[] latLon = null;

    private static float startGlX, startGlY;

    /**
     * Screen-space distance the pointer must travel before a press counts as a drag.
     */
    private static final float DRAG_THRESHOLD = 2.0f / 60f;

    /** Starts a drag at the given GL point and position. */
    public static void startDrag(float[] glPt, double[] ll) {
        startGlX = glPt[0];
        startGlY = glPt[1];
        // The position is copied so later changes to the caller's array do not leak in.
        latLon = new double[]{ll[0], ll[1]};
        moved = false;
        active = true;
    }

    /** Updates the drag position. Returns true once the drag threshold has been exceeded. */
    public static boolean updateDrag(float[] glPt, double[] ll) {
        if (!active) return false;

        // Once past the threshold, moved stays true until reset, so small jitter later still
        // updates the position.
        if (!moved) {
            float dx = glPt[0] - startGlX;
            float dy = glPt[1] - startGlY;
            if (Math.sqrt(dx * dx + dy * dy) <= DRAG_THRESHOLD) return false;
            moved = true;
        }

        latLon = new double[]{ll[0], ll[1]};
        return true;
    }

    /** Ends the drag. */
    public static void reset() {
        active = false;
        moved = false;
        latLon = null;
    }

    /** Copies the current drag position, if a drag is active and has moved. */
    public static boolean getDragLatLon(double[] outLatLon) {
        // Reads the reference once so the null check and both copies use the same array.
        double[] ll = latLon;
        if (!active || !moved || ll == null) return false;
        outLatLon[0] = ll[0];
        outLatLon[1] = ll[1];
        return true;
    }

    public static boolean isActive() {
        return active;
    }

    public static boolean isMoved() {
        return active && moved;
    }
}
