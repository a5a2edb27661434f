/*
 * Pinch-zoom handler for the elevation map selection view that holds the zoom between the view's
 * minimum and 8.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.view.ScaleGestureDetector;

public final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ElevMapSelectView view;
    final ElevDownloadMapSelectNew mapSelect;

    public ScaleListener(ElevMapSelectView view, ElevDownloadMapSelectNew mapSelect) {
        super();
        this.view = view;
        this.mapSelect = mapSelect;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();
        float[] values = new float[9];
        ElevMapSelectView.getMatrix(view).getValues(values);
        // Index 0 of the matrix values is the x scale, which is used as the current zoom.
        float currentScale = values[0];
        float minZoom = ElevMapSelectView.getMinZoom(view);
        float maxZoom = 8.0F;
        float newScale = Math.max(minZoom, Math.min(maxZoom, scaleFactor * currentScale));
        // The relative factor lands exactly on the clamped scale. At scale 7 with a gesture factor
        // of 1.5, 10.5 is clamped to 8 and postScale receives 8/7.
        float factor = newScale / currentScale;
        ElevMapSelectView.getMatrix(view).postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
        this.view.centerMatrix();
        this.view.invalidate();
        return true;
    }
}
