/*
 * Draws a progress ring of arcNum equal sectors. A gray full circle is drawn first, then a green
 * arc for each sector marked true in the array given to setSectorsArr. When a true track is known,
 * every sector is shifted back by that track, rounded down to whole sectors plus half a sector.
 * onDraw and setSectorsArr lock on okColor, so swapping the array and looping over it do not
 * interleave.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public class WindMeasureProgress extends View {
    /**
     * Stroke width as a fraction of the ring radius.
     */
    private static final float STROKE_WIDTH_PERCENT = 0.2f; // fraction of the radius
    /**
     * Ring radius as a fraction of the smaller canvas side.
     */
    private static final float RADIUS_PERCENT = 0.45f;      // fraction of the canvas

    private ColorRgba backgroundColor = new ColorRgba(0.5f, 0.5f, 0.5f, 1.0f);
    private ColorRgba okColor = new ColorRgba(0f, 1f, 0f, 1f);

    /**
     * With 36 sectors, each sector spans 10°.
     */
    private int arcNum = 36;
    private boolean[] arcOkArr = new boolean[arcNum];

    public WindMeasureProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float canvasWidth = canvas.getWidth();
        float canvasHeight = canvas.getHeight();

        float centerX = canvasWidth / 2f;
        float centerY = canvasHeight / 2f;

        // The radius is truncated to whole pixels. A 200x100 canvas gives radius 45 and stroke 9.
        int smallerCanvasDim = (canvasWidth < canvasHeight) ? (int) (canvasWidth * RADIUS_PERCENT) : (int) (canvasHeight * RADIUS_PERCENT);
        float strokeWidth = STROKE_WIDTH_PERCENT * smallerCanvasDim;

        // Bounding square of the ring, centered on the canvas.
        RectF rectF = new RectF(centerX - smallerCanvasDim, centerY - smallerCanvasDim, centerX + smallerCanvasDim, centerY + smallerCanvasDim);

        Paint backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        // toByteComponent converts each float channel of the ColorRgba. Color.argb takes alpha
        // first.
        backgroundPaint.setColor(
                Color.argb(
                        ColorRgba.toByteComponent(backgroundColor.a),
                        ColorRgba.toByteComponent(backgroundColor.r),
                        ColorRgba.toByteComponent(backgroundColor.g),
                        ColorRgba.toByteComponent(backgroundColor.b)
                )
        );
        canvas.drawOval(rectF, backgroundPaint);

        Paint okPaint = new Paint();
        okPaint.setAntiAlias(true);
        okPaint.setStyle(Paint.Style.STROKE);
        okPaint.setStrokeWidth(strokeWidth);
        okPaint.setColor(
                Color.argb(
                        ColorRgba.toByteComponent(okColor.a),
                        ColorRgba.toByteComponent(okColor.r),
                        ColorRgba.toByteComponent(okColor.g),
                        ColorRgba.toByteComponent(okColor.b)
                )
        );


        synchronized (okColor) {
            // A null array draws only the gray ring. Any non-null array must hold at least arcNum
            // entries, or the loop throws.
            if (arcOkArr != null) {
                for (int i = 0; i < arcNum; i++) {
                    if (arcOkArr[i]) {
                        float arcAngle = 360f / arcNum;
                        float sectorNum = 0f;
                        if (NavigationState.trk_true != NavigationState.NONE_FVALUE) {
                            // The track is rounded down to its sector, plus half a sector. For a
                            // track of 95, (int)(9.5) gives 9, so the shift is 5 + 90 = 95.
                            sectorNum = (arcAngle / 2f) + (int)(NavigationState.trk_true / arcAngle) * arcAngle;
                        }
                        // drawArc measures 0° at three o'clock, clockwise. So -90 is the top, and
                        // sector i with no track covers -90+10i to -80+10i.
                        float arcStartAngle = -90 + i * arcAngle - sectorNum;
                        canvas.drawArc(rectF, arcStartAngle, arcAngle, false, okPaint);
                    }
                }

            }
        }
    }

    /**
     * The array is stored as given, not copied. invalidate() schedules a redraw with it.
     */
    public void setSectorsArr(boolean[] arcOkArr) {
        synchronized (okColor) {
            this.arcOkArr = arcOkArr;
            invalidate();
        }
    }
}
