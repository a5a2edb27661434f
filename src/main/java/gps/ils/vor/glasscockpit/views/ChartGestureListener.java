/*
 * Moves a WeatherGraphView's cursor to the x position of a single tap, then runs the view's click
 * handling.
 */
package gps.ils.vor.glasscockpit.views;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Handles taps on the weather chart.
 */
public final class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final WeatherGraphView V;

    public ChartGestureListener(WeatherGraphView v) { V = v; }

    /**
     * Returning true on the down event claims the gesture, so the detector goes on to report the
     * tap.
     */
    @Override
    public boolean onDown(MotionEvent e) { return true; }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        WeatherGraphView.updateCursorFromTouch(V, e.getX());
        V.performClick();
        return true;
    }
}
