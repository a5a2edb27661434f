/*
 * Shows a world-map bitmap under a pan/zoom Matrix, draws a 72-column grid with latitude rows, and
 * colours each 5-degree cell from the status array mTileStatus held by the parent
 * ElevDownloadMapSelectNew. The view both reads and writes that shared array: onDraw paints
 * statuses 10, 12 and 13, and a tap flips a cell between paired statuses. onSizeChanged sets the
 * first zoom once, a one-finger drag translates the matrix, ScaleListener receives pinch gestures,
 * and centerMatrix clamps or centres the translation after each change. Grid drawing and tap
 * hit-testing use fixed bitmap-space sizes of 2868 by 1958, mapped to the screen through the
 * matrix.
 */
package gps.ils.vor.glasscockpit.activities.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import gps.ils.vor.glasscockpit.R;

/**
 * Interactive map view for selecting areas to download or delete elevation
 * tiles. Displays a world map divided into 5-degree lat/lon cells and allows
 * toggling individual areas via tap.
 */
public final class ElevMapSelectView extends View {

    /**
     * Upper bound applied to the initial zoom in onSizeChanged.
     */
    private static final float MAX_ZOOM = 8f;

    private Bitmap mMapBitmap;

    private final Matrix mMatrix;
    /**
     * Scale at which the whole bitmap fits the view; it stays 1 until onSizeChanged first runs
     * with a real size.
     */
    private float mMinZoom;
    /**
     * Makes onSizeChanged set the initial zoom only once, so later size changes keep the user's
     * pan and zoom.
     */
    private boolean mMatrixInitDone;

    /**
     * Returns the live matrix itself, so a caller changing it changes what this view draws.
     */
    static Matrix getMatrix(ElevMapSelectView view) {
        return view.mMatrix;
    }

    // Touch tracking state
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Position of ACTION_DOWN; the tap slop is measured from here, not between successive moves.
     */
    private float mDownX;
    private float mDownY;
    /**
     * Once true, the current gesture's ACTION_UP toggles no tile; each ACTION_DOWN resets it.
     */
    private boolean mIsDragging;
    /**
     * Pointer count of the latest event; panning runs only while it is 1.
     */
    private int mActivePointerCount;

    // Paint objects
    private final Paint mImportedPaint;
    private final Paint mToDownloadPaint;
    private final Paint mToDeletePaint;
    private final Paint mGridPaint;

    // Scale gesture detector
    private final ScaleGestureDetector mScaleDetector;

    // Tap slop in pixels
    private static final float TAP_SLOP = 20f;

    // Parent activity reference
    private final ElevDownloadMapSelectNew mapSelect;

    /**
     * Constructor.
     *
     * @param mapSelect parent activity
     * @param ctx       context
     */
    public ElevMapSelectView(ElevDownloadMapSelectNew mapSelect, ElevDownloadMapSelectNew ctx) {
        // The ctx argument serves as the View context and as the scale detector's context.
        super(ctx);
        this.mapSelect = mapSelect;
        mMatrix = new Matrix();
        mMinZoom = 1f;
        mMatrixInitDone = false;
        mIsDragging = false;
        mActivePointerCount = 0;
        mMapBitmap = null;

        // Load map bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Turns off density scaling so the bitmap's pixel size does not depend on the screen; the
        // grid and hit-test use fixed bitmap-space coordinates.
        options.inScaled = false;
        mMapBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.world_map_new, options);

        // Create Paint objects
        mImportedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mImportedPaint.setColor(Color.argb(150, 0, 255, 0)); // green transparent

        mToDownloadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mToDownloadPaint.setColor(Color.argb(150, 255, 255, 0)); // yellow transparent

        mToDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mToDeletePaint.setColor(Color.argb(150, 255, 0, 0)); // red transparent

        mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGridPaint.setColor(Color.BLACK); // black
        // The stroke is set in bitmap space because lines are drawn after concat, so on screen it
        // grows with zoom.
        mGridPaint.setStrokeWidth(0.5f);

        // Setup scale gesture detector
        mScaleDetector = new ScaleGestureDetector(ctx, new ScaleListener(this, mapSelect));
    }

    /**
     * Returns the same matrix object as getMatrix.
     */
    public static Matrix getZoomMatrix(ElevMapSelectView view) {
        return view.mMatrix;
    }

    public static float getMinZoom(ElevMapSelectView view) {
        return view.mMinZoom;
    }

    /**
     * Centers the matrix so the bitmap fits the view.
     */
    public final void centerMatrix() {
        // Before layout, or without a decoded bitmap, there is nothing to centre.
        if (getWidth() == 0 || getHeight() == 0 || mMapBitmap == null) {
            return;
        }

        float[] values = new float[9];
        mMatrix.getValues(values);
        // Only the X scale is read and used for both axes, which holds while the matrix keeps a
        // uniform scale with no rotation, as setScale in onSizeChanged sets up.
        float scale = values[Matrix.MSCALE_X];
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        float scaledW = mMapBitmap.getWidth() * scale;
        float scaledH = mMapBitmap.getHeight() * scale;

        // Horizontal centering
        if (scaledW <= getWidth()) {
            // Narrower than the view: centre it, e.g. view 1000, bitmap 2868 at scale 0.25 gives
            // scaledW 717 and transX 141.5.
            transX = (getWidth() - scaledW) / 2f;
        } else {
            // Wider than the view: clamp so no gap shows at either edge, e.g. view 1000, scaledW
            // 2868, transX -2000 becomes -1868.
            if (transX > 0) transX = 0;
            if (transX + scaledW < getWidth()) transX = getWidth() - scaledW;
        }

        // Vertical centering
        if (scaledH <= getHeight()) {
            transY = (getHeight() - scaledH) / 2f;
        } else {
            // The same clamping applied vertically.
            if (transY > 0) transY = 0;
            if (transY + scaledH < getHeight()) transY = getHeight() - scaledH;
        }

        values[Matrix.MTRANS_X] = transX;
        values[Matrix.MTRANS_Y] = transY;
        // Only the translation is written back; the scale is left as it was.
        mMatrix.setValues(values);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Returns before canvas.save, so no save/restore pair is left open; nothing is drawn until
        // the activity supplies mTileStatus.
        if (mMapBitmap == null || mapSelect.mTileStatus == null) {
            return;
        }

        canvas.save();
        canvas.concat(mMatrix);

        // Draw map bitmap at (0, 0)
        canvas.drawBitmap(mMapBitmap, 0, 0, null);

        // Draw grid lines (5x5 degree)
        for (int i = 0; i <= 72; i++) {
            // 73 lines bound the 72 columns, each 2868/72 = 39.83 bitmap pixels wide.
            float x = i * (2868f / 72f);
            canvas.drawLine(x, 0, x, 1958f, mGridPaint);
        }
        for (int i = 0; i < ElevDownloadMapSelectNew.LAT_DIFS.length; i++) {
            // Row boundaries come from latIndexToY with i and -i, mirrored about the equator, so
            // rows need not be equal in height; i = 0 draws the equator line twice.
            float y = ElevDownloadMapSelectNew.latIndexToY(i);
            canvas.drawLine(0, y, 2868f, y, mGridPaint);
            float y2 = ElevDownloadMapSelectNew.latIndexToY(-i);
            canvas.drawLine(0, y2, 2868f, y2, mGridPaint);
        }

        // Draw colored rectangles for 5x5 degree areas
        for (int lonIdx = 0; lonIdx < 72; lonIdx++) {
            // Per the tap handler and its log line, row r covers latitude r*5-85 upward and column
            // c longitude c*5-180, so row 17 starts at the equator and column 0 at -180.
            for (int latIdx = 0; latIdx < 34; latIdx++) {
                Paint paint = null;
                // Cells with any other status, including 0, get no overlay.
                switch (mapSelect.mTileStatus[lonIdx][latIdx]) {
                    case 10:
                        paint = mToDownloadPaint;
                        break;
                    case 13:
                        paint = mToDeletePaint;
                        break;
                    case 12:
                        paint = mImportedPaint;
                        break;
                    default:
                        // This continue belongs to the inner for loop, skipping the cell without
                        // drawing.
                        continue;
                }

                // Calculate rectangle
                RectF rect = new RectF();
                // A 2-pixel inset on each side keeps the grid lines visible, e.g. column 0 spans 2
                // to 37.83.
                rect.left = lonIdx * 2868f / 72 + 2;
                rect.right = (lonIdx + 1) * 2868f / 72 - 2;
                // Row latIdx lies between boundary indices -(latIdx-17) and one less; for row 17
                // these are 0 and -1.
                rect.bottom = ElevDownloadMapSelectNew.latIndexToY(-(latIdx - 17)) - 2;
                rect.top = ElevDownloadMapSelectNew.latIndexToY(-(latIdx - 17) - 1) + 2;

                canvas.drawRect(rect, paint);
            }
        }

        // Undoes concat so drawing done after this method is not transformed.
        canvas.restore();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first valid size with a bitmap sets the initial zoom.
        if (mMatrixInitDone || w <= 0 || h <= 0 || mMapBitmap == null) {
            return;
        }

        mMatrixInitDone = true;

        // Calculate minZoom
        float scaleX = (float) w / mMapBitmap.getWidth();
        float scaleY = (float) h / mMapBitmap.getHeight();
        // The smaller ratio fits both directions, e.g. a 1080x1920 view gives 1080/2868 = 0.377
        // and 1920/1958 = 0.98, so 0.377.
        mMinZoom = Math.min(scaleX, scaleY);

        // Calculate initial zoom (28dp converted to bitmap pixels)
        float initialZoomDp = 28f;
        float cellWidth = 2868f / 72f;
        float density = getResources().getDisplayMetrics().density;
        // Zoom at which one 39.83-pixel cell spans 28 dp, e.g. density 2.75 gives 77 px / 39.83 =
        // 1.93.
        float initialZoomBitmapPx = initialZoomDp * density / cellWidth;

        float initialZoom = Math.max(initialZoomBitmapPx, mMinZoom);
        // The result is clamped between mMinZoom and MAX_ZOOM.
        initialZoom = Math.min(initialZoom, MAX_ZOOM);

        // Calculate dynamic translation to center
        float scaledW = mMapBitmap.getWidth() * initialZoom;
        float scaledH = mMapBitmap.getHeight() * initialZoom;
        // Centres the scaled bitmap in the view; the value goes negative when the bitmap is wider
        // than the view.
        float translateX = (w - scaledW) / 2f;
        float translateY = (h - scaledH) / 2f;

        // Apply matrix and center
        mMatrix.setScale(initialZoom, initialZoom);
        mMatrix.postTranslate(translateX, translateY);
        centerMatrix();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // Every event reaches the scale detector first, so isInProgress below reflects this event.
        mScaleDetector.onTouchEvent(ev);
        mActivePointerCount = ev.getPointerCount();

        final int action = ev.getActionMasked();

        switch (action) {
            // A new gesture starts as a possible tap, anchored at the touch point.
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                mDownX = mLastTouchX;
                mDownY = mLastTouchY;
                mIsDragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // The map follows the finger by the delta since the previous event, even within
                // the tap slop.
                if (mActivePointerCount == 1 && !mScaleDetector.isInProgress()) {
                    float dx = ev.getX() - mLastTouchX;
                    float dy = ev.getY() - mLastTouchY;
                    mMatrix.postTranslate(dx, dy);
                    centerMatrix();
                    invalidate();
                    mLastTouchX = ev.getX();
                    mLastTouchY = ev.getY();

                    // Check if we should start dragging
                    if (Math.abs(ev.getX() - mDownX) > TAP_SLOP ||
                        Math.abs(ev.getY() - mDownY) > TAP_SLOP) {
                        // A total travel over 20 px from the down point makes the gesture a drag,
                        // e.g. 15 px then 10 px more.
                        mIsDragging = true;
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger rules out a tap for the rest of this gesture.
                mIsDragging = true;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Update touch point to remaining finger
                int newIndex = (ev.getActionIndex() == 0) ? 1 : 0;
                mLastTouchX = ev.getX(newIndex);
                mLastTouchY = ev.getY(newIndex);
                break;

            case MotionEvent.ACTION_UP:
                // Drags and pinches end here; only taps go on to change a tile.
                if (mIsDragging || mScaleDetector.isInProgress()) {
                    break;
                }

                // Single tap - switch tile
                float touchX = ev.getX();
                float touchY = ev.getY();

                if (mapSelect.mTileStatus == null) {
                    break;
                }

                // Transform touch coordinates to bitmap coordinates
                Matrix inverse = new Matrix();
                // A matrix that cannot be inverted, such as one scaled to zero, gives no mapping,
                // so the tap is dropped.
                if (!mMatrix.invert(inverse)) {
                    break;
                }

                float[] pts = {touchX, touchY};
                // Screen coordinates become bitmap coordinates.
                inverse.mapPoints(pts);
                float bmpX = pts[0];
                float bmpY = pts[1];

                // Quick bounds check
                if (bmpX < 0 || bmpX >= 2868 || bmpY < 0 || bmpY >= 1958) {
                    // Taps off the map are ignored.
                    break;
                }

                // Calculate tile indices
                int longIndex = (int) (bmpX / 2868f * 72);
                if (longIndex < 0) longIndex = 0;
                if (longIndex >= 72) longIndex = 71;

                // Equator lies at bitmap y = 979
                float yFromCenter = (979 - bmpY) / ElevDownloadMapSelectNew.LAT_DIFS_KOEF;

                Log.d("AAA", "switchTile: bmpX=" + bmpX + " bmpY=" + bmpY + " equatorY=979 yFromCenter=" + yFromCenter);

                // yFromCenter, the distance above the equator in LAT_DIFS units, is positive to
                // the north; latIndex stays -1 when no interval holds it.
                int latIndex = -1;
                if (yFromCenter >= 0) {
                    for (int idx = 0; idx < ElevDownloadMapSelectNew.LAT_DIFS.length - 1; idx++) {
                        // North: the interval with LAT_DIFS[idx] <= y < LAT_DIFS[idx+1] gives row
                        // 17+idx, so a tap exactly on the equator counts as north.
                        if (yFromCenter >= ElevDownloadMapSelectNew.LAT_DIFS[idx] && yFromCenter < ElevDownloadMapSelectNew.LAT_DIFS[idx + 1]) {
                            latIndex = 17 + idx;
                            break;
                        }
                    }
                } else if (-yFromCenter <= ElevDownloadMapSelectNew.LAT_DIFS[ElevDownloadMapSelectNew.LAT_DIFS.length - 1]) {
                    for (int idx = ElevDownloadMapSelectNew.LAT_DIFS.length - 1; idx > 0; idx--) {
                        // South: the interval LAT_DIFS[idx-1] < -y <= LAT_DIFS[idx] gives row
                        // length-1-idx, so the interval next to the equator (idx 1) gives row
                        // length-2.
                        if (-yFromCenter <= ElevDownloadMapSelectNew.LAT_DIFS[idx] && -yFromCenter > ElevDownloadMapSelectNew.LAT_DIFS[idx - 1]) {
                            latIndex = ElevDownloadMapSelectNew.LAT_DIFS.length - 1 - idx;
                            break;
                        }
                    }
                }

                Log.d("AAA", "switchTile: tileX=" + longIndex + " tileY=" + latIndex + " \u2192 lat=" + (latIndex * 5 - 85) + " lon=" + (longIndex * 5 - 180));

                // Rows outside 0..33, including the unmatched -1, are ignored.
                if (latIndex < 0 || latIndex >= 34) {
                    break;
                }

                // Toggle states: 0 <-> 10, 12 (unless imported tiles are locked) <-> 13
                switch (mapSelect.mTileStatus[longIndex][latIndex]) {
                    // 0 (no overlay) and 10 (download paint) swap, as do 12 (imported paint) and
                    // 13 (delete paint).
                    case 0:
                        mapSelect.mTileStatus[longIndex][latIndex] = 10;
                        break;
                    case 10:
                        mapSelect.mTileStatus[longIndex][latIndex] = 0;
                        break;
                    case 12:
                        if (ElevDownloadMapSelectNew.isLockImported(mapSelect)) {
                            // A locked imported tile stays as it is and is not redrawn.
                            return true;
                        }
                        mapSelect.mTileStatus[longIndex][latIndex] = 13;
                        break;
                    case 13:
                        mapSelect.mTileStatus[longIndex][latIndex] = 12;
                        break;
                    default:
                        // Any other status is left unchanged and not redrawn.
                        return true;
                }

                // Redraws so the new colour shows.
                invalidate();
                break;
        }

        // Every event is consumed, so the view receives the rest of each gesture.
        return true;
    }
}
