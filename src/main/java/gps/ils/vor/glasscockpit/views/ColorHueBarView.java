/*
 * Shows a vertical hue strip and lets the user pick a hue by touching it. onSizeChanged builds a
 * top-to-bottom rainbow gradient that starts and ends at red. onDraw paints the gradient and a
 * horizontal thumb line at hue/360 of the height. Touches set the hue from the touch Y and pass it
 * to ColorPickerDialog.applyHue, using the dialog held by the listener, which is cast to
 * DialogDataWrapper. setHue changes the value without calling the dialog.
 */
package gps.ils.vor.glasscockpit.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.dialogs.DialogDataWrapper;

/**
 * Control for select Hue value of HSV color model
 */

public class ColorHueBarView extends View {

    /**
     * Hue is capped just below 360, so a touch at or below the bottom edge gives 359.99 instead of
     * 360.
     */
    private static final float MAX_HUE = 359.99f;

    public float getHue() {
        return hue;
    }

    private float hue = 0f;
    private Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);;
    private Paint thumbFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint thumbOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    private ViewListener listener = null;

    public ColorHueBarView(Context c, AttributeSet attrs) {
        super(c, attrs);

        // The white thumb line is drawn over a wider black one, which gives it a dark edge on both
        // light and dark parts of the gradient.
        thumbFill.setStyle(Paint.Style.STROKE);
        thumbFill.setColor(0xFFFFFFFF);
        thumbOutline.setStyle(Paint.Style.STROKE);
        thumbOutline.setColor(0xFF000000);
    }


    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = getWidth();
        final int h = getHeight();

        // Nothing is drawn before the view has a positive size.
        if (w > 0 && h > 0) {
            // Compute density scale.
            final float density = getResources().getDisplayMetrics().density;

            rect.set(0f, 0f, w, h);
            canvas.drawRoundRect(rect, 2f * density, 2f * density, gradientPaint);

            // Draw thumb on gradient
            final float yPos = h * (hue / 360.f);
            // The outline is drawn first so the narrower white stroke stays visible on top of it.
            canvas.drawLine(0f, yPos, w, yPos, thumbOutline);
            canvas.drawLine(0f, yPos, w, yPos, thumbFill);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // With a zero size no shader is set, so the gradient only exists after the first layout
        // with a positive size.
        if (w <= 0 || h <= 0) return;
        final int array[] = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
                0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

        // With null positions the seven colors are evenly spaced over the height, one every sixth
        // of it, so equal steps in Y give equal steps in hue.
        gradientPaint.setShader(new LinearGradient(0f, 0f, 0f, h, array, null, Shader.TileMode.CLAMP));
        final float density = getResources().getDisplayMetrics().density;
        thumbFill.setStrokeWidth(3f * density);
        thumbOutline.setStrokeWidth(5f * density);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Without this, a scrolling parent could take over a vertical drag and the hue
                // would stop following the finger.
                if (getParent() != null)
                    // Disallow the touch request for parent scroll on touch of child view
                    getParent().requestDisallowInterceptTouchEvent(true);
                final int h = getHeight();

                if (h > 0) {
                    // Compute the hue value.
                    hue = event.getY() / h * 360f;
                    if (hue < 0f) hue = 0f;
                    else if (hue > MAX_HUE) hue = MAX_HUE;
                    invalidate();
                    // Only the touch path calls the dialog back; the listener must be a
                    // DialogDataWrapper or the cast throws.
                    if (listener != null)
                        ColorPickerDialog.applyHue(((DialogDataWrapper)listener).dialog, hue);
                }

                return true;

            case MotionEvent.ACTION_UP:
                // Ends the gesture as a click so click and accessibility handling still run.
                super.performClick();
                return true;

            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Clamped with the same bounds as touch input, so values outside the range are accepted and
     * stored within 0 to 359.99.
     */
    public void setHue(float hue) {
        this.hue = hue;
        if (this.hue < 0f) this.hue = 0f;
        else if (this.hue > MAX_HUE) this.hue = MAX_HUE;
        invalidate();
    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

}
