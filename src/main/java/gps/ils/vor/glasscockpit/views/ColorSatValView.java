/*
 * Shows a saturation–value square for the current hue and lets the user pick both by touch.
 * updateGradient multiplies a horizontal white-to-pure-hue gradient by a vertical white-to-black
 * gradient, and it is rebuilt whenever the size or the hue changes. onDraw marks the chosen point
 * with a circle at (sat × width, (1 − val) × height). Touch input updates sat and val and sends
 * them to ColorPickerDialog.applySatVal through the listener, which is cast to DialogDataWrapper.
 * setSatVal and setHue update the view without calling back.
 */
package gps.ils.vor.glasscockpit.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.dialogs.DialogDataWrapper;

/**
 * Control for select values of Sat and Val in HSV color model
 */

public class ColorSatValView extends View {

    /**
     * The defaults, sat 0 and val 1, place the thumb at the top-left corner, which is white.
     */
    private float hue = 0f;
    private float sat = 0f;
    private float val = 1f;
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private TitleListener listener = null;

    public ColorSatValView(Context c, AttributeSet attrs) {
        super(c, attrs);
        thumbFill.setStyle(Paint.Style.STROKE);
        thumbFill.setColor(0xFFFFFFFF);
        thumbOutline.setStyle(Paint.Style.STROKE);
        thumbOutline.setColor(0xFF000000);
    }


    /**
     * Limits a fraction to 0 through 1; touch and setSatVal use it, so stored sat and val always
     * stay in that range.
     */
    public static float clamp(float value) {
        if (value < 0f) return 0f;
        if (value > 1f) return 1f;
        return value;
    }

    public final void updateGradient() {
        final int w = getWidth();
        final int h = getHeight();
        // Skipped before layout; onSizeChanged calls this again once a size is known, and onDraw
        // also draws nothing until then.
        if (w <= 0 || h <= 0)
            return;

        // Saturation goes from white to the fully saturated hue color from left to right
        final int satColor = Color.HSVToColor(new float[] { hue, 1f, 1f });
        final LinearGradient satShader = new LinearGradient(0f, 0f,
                w, 0f, 0xFFFFFFFF, satColor, Shader.TileMode.CLAMP);

        // Value goes from white to black top to button
        final LinearGradient valShader = new LinearGradient(0f, 0f,
                0f, h, 0xFFFFFFFF, 0xFF000000, Shader.TileMode.CLAMP);

        // Compose them with multiply mode for both of them to be visible
        fillPaint.setShader(new ComposeShader(valShader, satShader, PorterDuff.Mode.MULTIPLY));
    }


    /**
     * Clamped to 0..1 and redrawn; unlike a touch, this does not notify the dialog.
     */
    public final void setSatVal(float sat, float val) {
        this.sat = clamp(sat);
        this.val = clamp(val);
        invalidate();
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();
        if (w > 0 && h > 0) {
            /**
             * Compute density scale.
             */
            final float density = getResources().getDisplayMetrics().density;
            /**
             * Draw rounded rectangle image.
             */
            rect.set(0f, 0f, (float)w, (float)h);
            canvas.drawRoundRect(rect, 2f * density, 2f * density, fillPaint);
            /**
             * Draw current color representation
             */
            final float kX = w * sat;
            final float kY = h * (1f - val);
            final float kR = 8f * density;
            canvas.drawCircle(kX, kY, kR, thumbOutline);
            canvas.drawCircle(kX, kY, kR, thumbFill);
        }
    }


    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilds the gradient for the new size before the stroke widths are scaled to the screen
        // density.
        updateGradient();
        final float density = getResources().getDisplayMetrics().density;
        thumbFill.setStrokeWidth(2f * density);
        thumbOutline.setStrokeWidth(4f * density);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (getParent() != null)
                    // Disallow the touch request for parent scroll on touch of child view
                    getParent().requestDisallowInterceptTouchEvent(true);
                final int w = getWidth();
                final int h = getHeight();
                if (w > 0 && h > 0) {

                    /**
                     * Compute saturation and value from the touch point.
                     */
                    sat = clamp(event.getX() / w);
                    // Y is inverted, so the top edge gives val 1 (brightest) and the bottom edge
                    // gives val 0.
                    val = 1f - clamp(event.getY() / h);
                    invalidate();
                    // The listener must be a DialogDataWrapper, because the dialog receives the
                    // new pair through that cast.
                    if (listener != null)
                        ColorPickerDialog.applySatVal(((DialogDataWrapper)listener).dialog, sat, val);
                }
                return true;
            case MotionEvent.ACTION_UP:
                super.performClick();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * The hue is not clamped here; only the gradient depends on it, so it is rebuilt before the
     * redraw.
     */
    public void setHue(float hue) {
        this.hue = hue;
        updateGradient();
        invalidate();
    }

    public void setListener(TitleListener listener){
        this.listener = listener;
    }
}
