/*
 * Draws a vertical altitude scale on which the user sets two terrain-warning thresholds: red from
 * the ground up to redFt, yellow up to greenFt, and above that a green band, or a black one when
 * safeColor is nonzero. A magenta terrain band sits below the ground line. Altitudes are kept in
 * feet and mapped to pixels by ftToY, with rangeFt at the top of the body. onTouchEvent picks a
 * mode on ACTION_DOWN and then drags a threshold line through setThresholdFromY, rescales rangeFt
 * from the left strip, or reports a tap on a label to the listener. The setters and gesture
 * handlers call invalidate after a change so onDraw repaints.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ToggleListener;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

public class TerrainColorsView extends View {

    /**
     * Depth below ground, in metres, over which the terrain band is shaded; onDraw multiplies it
     * by 3.28084 to get feet.
     */
    private static final float BELOW_SHADE_RANGE_M = 700f;

    /**
     * Touch modes are chosen on ACTION_DOWN. The drag modes move a threshold line. The label modes
     * mark a label that is pressed but not yet moved: a tap toggles, and a move turns it into a
     * drag. The scale mode rescales the range from the left strip.
     */
    private static final int MODE_DRAG_GREEN = 3;
    private static final int MODE_DRAG_RED = 2;
    private static final int MODE_LABEL_GREEN = 5;
    private static final int MODE_LABEL_RED = 4;
    private static final int MODE_NONE = 0;

    private static final int MODE_SCALE = 1;

    private static final float MAX_RANGE_FT = 20000f;
    private static final float MIN_RANGE_FT = 300f;
    /**
     * Fraction of the body height at which the green line sits after a refit, since rangeFt =
     * greenFt / 0.7; the default greenFt of 1000 gives the initial rangeFt of 1428.5714.
     */
    private static final float GREEN_FIT_POS = 0.7f;
    private static final float GROUND_FRACTION = 0.12f;
    /**
     * Altitude span, in metres, above greenFt over which the green band's shading runs.
     */
    private static final float SAFE_SHADE_RANGE_M = 700f;
    /**
     * Share of the view width taken by the left scale strip; touches left of it rescale instead of
     * dragging a line.
     */
    private static final float SCALE_STRIP_FRACTION = 0.16f;

    /**
     * Snapping steps in the display unit: 10 ft, or 5 m.
     */
    private static final int STEP_FEET = 10;
    private static final int STEP_METRE = 5;

    /**
     * Thresholds are held in feet whatever the display unit; clampThresholds keeps redFt at least
     * one step up and greenFt at least one step above redFt.
     */
    private float redFt = 500f;
    private float greenFt = 1000f;
    /**
     * Only tested against zero: a nonzero value draws the band above greenFt in black instead of
     * green.
     */
    private int safeColor = 0;
    /**
     * Altitude shown at the top of the body; it is kept within MIN_RANGE_FT and MAX_RANGE_FT when
     * it is refitted or rescaled.
     */
    private float rangeFt = 1428.5714f;
    private int altUnit = UnitConverter.getAltUnit();
    private MarkerListener listener = null;

    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint lineShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF rect = new RectF();
    /**
     * Hit areas of the two altitude labels. Each drawn frame refills them and onTouchEvent reads
     * them, so a touch before the first draw finds them empty.
     */
    private final RectF redLabelRect = new RectF();
    private final RectF greenLabelRect = new RectF();

    private float density = 1f;
    private float textHeight = 0;
    private float touchSlop = 0;
    private int mode = MODE_NONE;
    private boolean moved = false;
    private float downX;
    private float downY;
    /**
     * Altitude under the first touch of a scale gesture; -1000000 marks it as unset until the
     * first move past the slop.
     */
    private float scaleAnchorFt = -1000000f;

    public TerrainColorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        textHeight = getResources().getDimension(R.dimen.dimenSmallTextSize);

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(1f * density);
        outlinePaint.setColor(0xFF808080);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f * density);
        linePaint.setColor(0xFFFFFFFF);
        lineShadowPaint.setStyle(Paint.Style.STROKE);
        lineShadowPaint.setStrokeWidth(4f * density);
        lineShadowPaint.setColor(0xA0000000);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f * density);
        gridPaint.setColor(0x60FFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(textHeight);
        textStrokePaint.setColor(0xFF000000);
        textStrokePaint.setTextSize(textHeight);
        textStrokePaint.setStyle(Paint.Style.STROKE);
        textStrokePaint.setStrokeWidth(3f * density);
        labelBgPaint.setColor(0xC0000000);
    }

    private float getBodyHeight() {
        return getGroundY() - getTopPad();
    }

    private float getGroundY() {
        // The ground line sits above the bottom by 12% of the height, or 30dp if that is more,
        // leaving room for the terrain band; e.g. 500px tall at density 2 gives max(60, 60) and a
        // groundY of 440.
        return getHeight() - Math.max(getHeight() * GROUND_FRACTION, 30f * density);
    }

    private float getStepFt() {
        // unit 0 is feet, unit 1 is metres
        if (altUnit == 0) {
            return STEP_FEET;
        } else {
            // In metre mode the step is 5 m expressed in feet, so the minimum thresholds match the
            // 5 m display step.
            return UnitConverter.convertAltitude(STEP_METRE, UnitConverter.M, UnitConverter.FEET);
        }
    }

    private float getStripWidth() {
        return getWidth() * SCALE_STRIP_FRACTION;
    }

    private float getTopPad() {
        return 0f;
    }

    /**
     * Enforces redFt >= step and greenFt >= redFt + step; forGreen says which threshold was just
     * set, and the other one yields. E.g. in feet, with red at 500 and green dragged to 400, red
     * becomes max(10, 390) = 390; with forGreen false, green would instead rise to 510. The last
     * check catches a green so low that red hit its floor, and resets them to two steps and one
     * step.
     */
    public final void clampThresholds(boolean forGreen) {
        float stepFt = getStepFt();
        if (redFt < stepFt) {
            redFt = stepFt;
        }
        if (greenFt < redFt + stepFt) {
            if (forGreen) {
                redFt = Math.max(stepFt, greenFt - stepFt);
            } else {
                greenFt = redFt + stepFt;
            }
        }
        if (greenFt < 2f * stepFt) {
            greenFt = 2f * stepFt;
            redFt = stepFt;
        }
    }

    public final void setThresholdFromY(float y, boolean green) {
        // Inverse of ftToY: the pixels above the ground as a share of the body height, times
        // rangeFt. Touches below the ground come out negative, and clampThresholds lifts them.
        float altFt = (getGroundY() - y) / getBodyHeight() * rangeFt;
        float newFt = snapToStep(altFt);
        if (newFt > rangeFt) {
            newFt = snapToStep(rangeFt);
        }
        if (green) {
            // An unchanged snapped value returns early, so moves within one step skip the clamping
            // and the redraw.
            if (newFt == greenFt) {
                return;
            }
            greenFt = newFt;
        } else {
            if (newFt == redFt) {
                return;
            }
            redFt = newFt;
        }
        clampThresholds(green);
        invalidate();
    }

    public final void drawBand(Canvas canvas,
                          float left, float right, float top, float bottom,
                          int r, int g, int b,
                          float topAlt, float bottomAlt,
                          float rangeBottomAlt, float rangeTopAlt) {
        if (bottom <= top) {
            return;
        }

        // The shade factor is the red channel of white shaded by AirDataHelper at this altitude. A
        // zero or inverted range is widened to one foot so the helper gets a nonempty span.
        float topMultiplier = AirDataHelper.getShadedColor(
                1, 1, 1,
                topAlt, rangeBottomAlt, rangeTopAlt <= rangeBottomAlt ? rangeBottomAlt + 1 : rangeTopAlt).r;
        int topColor = Color.rgb(
                (int) (r * topMultiplier),
                (int) (g * topMultiplier),
                (int) (b * topMultiplier));

        float bottomMultiplier = AirDataHelper.getShadedColor(
                1, 1, 1,
                bottomAlt, rangeBottomAlt, rangeTopAlt <= rangeBottomAlt ? rangeBottomAlt + 1 : rangeTopAlt).r;
        int bottomColor = Color.rgb(
                (int) (r * bottomMultiplier),
                (int) (g * bottomMultiplier),
                (int) (b * bottomMultiplier));

        // The gradient runs from the bottomAlt colour at screen y=top to the topAlt colour at
        // y=bottom. onDraw passes the lower altitude as topAlt, so each band's upper edge takes
        // the higher altitude's shade.
        bandPaint.setShader(new LinearGradient(0, top, 0, bottom, bottomColor, topColor, Shader.TileMode.CLAMP));
        rect.set(left, top, right, bottom);
        canvas.drawRect(rect, bandPaint);
        // The shader is cleared because bandPaint is shared with the solid fills in
        // drawAltitudeLabel and in the safe-mode band.
        bandPaint.setShader(null);
    }

    public final float ftToY(float ft) {
        // Linear map from feet to pixels, with 0 ft at groundY and rangeFt at the top of the body.
        // E.g. a range of 1428.57, a body of 440 and a groundY of 440 put greenFt 1000 at y = 440
        // - 0.7*440 = 132.
        return getGroundY() - (ft / rangeFt) * getBodyHeight();
    }

    public final void drawLabelIfFits(Canvas canvas, String text,
                                 float left, float right, float top, float bottom) {
        // Labels are skipped when the band is under 1.6 text heights tall, so they never overflow
        // it.
        if ((bottom - top) < textHeight * 1.6f) {
            return;
        }
        drawCenteredText(canvas, text, (left + right) / 2f, (top + bottom) / 2f);
    }

    public final void drawAltitudeLabel(Canvas canvas,
                                   float bandLeft, int viewWidth, float y, float topPad,
                                   float altFt, RectF touchRect) {
        // Cleared first so that a line above the visible body leaves no stale hit area from the
        // last frame.
        touchRect.setEmpty();
        if (y < topPad) {
            return;
        }

        canvas.drawLine(bandLeft, y, viewWidth, y, lineShadowPaint);
        canvas.drawLine(bandLeft, y, viewWidth, y, linePaint);

        // The white disc at the right edge is the drag handle, and the label box sits to its left.
        float circleRadius = 7f * density;
        float circleCenterX = viewWidth - circleRadius - 3f * density;
        canvas.drawCircle(circleCenterX, y, circleRadius + 1.5f * density, lineShadowPaint);
        bandPaint.setShader(null);
        bandPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(circleCenterX, y, circleRadius, bandPaint);

        String labelText = Math.round(UnitConverter.convertAltitude(
                altFt, 0, altUnit)) + " " + UnitConverter.getAltUnitLabel(altUnit);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        float textWidth = textPaint.measureText(labelText);
        float padX = 5f * density;
        float padY = 2f * density;
        float right = circleCenterX - circleRadius - 4f * density;
        float left = right - textWidth - 2f * padX;
        float halfTextHeight = textHeight / 2f;
        // The box top gets padY twice, so the box is slightly taller above the text than below it.
        float boxTop = y - halfTextHeight - padY - padY;
        float boxBottom = y + halfTextHeight + padY;
        rect.set(left, boxTop, right, boxBottom);
        canvas.drawRoundRect(rect, 3f * density, 3f * density, labelBgPaint);

        // Shifting by half of descent plus ascent centres the glyphs vertically on the line y.
        float baseline = y - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(labelText, right - padX, baseline, textPaint);

        // enlarged area that accepts touches on the label
        float hitPad = 8f * density;
        // Spans from the box's left edge to the disc's right edge; onTouchEvent checks it before
        // the line tolerance.
        touchRect.set(left - hitPad, boxTop - hitPad, circleCenterX + circleRadius + hitPad, boxBottom + hitPad);
    }

    public final void drawCenteredText(Canvas canvas, String text, float centerX, float centerY) {
        textPaint.setTextAlign(Paint.Align.CENTER);
        textStrokePaint.setTextAlign(Paint.Align.CENTER);
        float y = centerY - (textPaint.descent() + textPaint.ascent()) / 2f;
        // The stroke is drawn first and the fill over it, giving the white text a black outline on
        // any band colour.
        canvas.drawText(text, centerX, y, textStrokePaint);
        canvas.drawText(text, centerX, y, textPaint);
    }

    public final int getDisplayThreshold(boolean forGreen) {
        // Threshold in the current display unit, rounded to an integer.
        return Math.round(UnitConverter.convertAltitude(
                forGreen ? greenFt : redFt, 0, altUnit));
    }

    public int getGreenFt() {
        return Math.round(greenFt);
    }

    public int getRedFt() {
        return Math.round(redFt);
    }

    public int getSafeColor() {
        return safeColor;
    }

    public final float snapToStep(float altFt) {
        // Rounds in the display unit, not in feet, so metre users get multiples of 5 m. E.g. 1234
        // ft snaps to 1230 ft, while in metres 1000 ft is 304.8 m, which becomes 305 m and is
        // converted back to feet.
        float altUnitValue = UnitConverter.convertAltitude(altFt, 0, altUnit);
        int stepUnitValue = (altUnit == 0) ? STEP_FEET : STEP_METRE;
        float snappedUnit = Math.round(altUnitValue / stepUnitValue) * stepUnitValue;
        return UnitConverter.convertAltitude(snappedUnit, altUnit, UnitConverter.FEET);
    }

    public final void setThresholdFt(float altFt, boolean green) {
        // altFt is given in the current display unit and is converted to feet here.
        float convertedFt = UnitConverter.convertAltitude(altFt, altUnit, UnitConverter.FEET);
        if (green) {
            greenFt = convertedFt;
        } else {
            redFt = convertedFt;
        }
        clampThresholds(green);
        // Here the range only grows, to refit a green line that is above the top, and never
        // shrinks; e.g. green at 3000 ft over a 1428 ft range gives 3000/0.7 ≈ 4286 ft.
        if (greenFt > rangeFt) {
            rangeFt = Math.min(MAX_RANGE_FT, Math.max(MIN_RANGE_FT, greenFt / GREEN_FIT_POS));
        }
        invalidate();
    }

    public void setListener(MarkerListener listener) {
        this.listener = listener;
    }

    public final void setThresholds(float redFt, float greenFt, int safeColor) {
        this.safeColor = safeColor;
        this.greenFt = greenFt;
        this.redFt = redFt;
        // The values arrive in feet; clamping with forGreen true means a red above green is pushed
        // down below it.
        clampThresholds(true);
        // Unlike setThresholdFt, this always refits the range so that green sits at 70% of the
        // body, within 300 to 20000 ft.
        rangeFt = Math.min(MAX_RANGE_FT, Math.max(MIN_RANGE_FT, this.greenFt / GREEN_FIT_POS));
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // Nothing is drawn before layout gives the view a size.
        if (w <= 0 || h <= 0) {
            return;
        }

        float bandLeft = getStripWidth();
        float rightPos = w;
        float topPad = getTopPad();
        float groundY = getGroundY();
        float redY = ftToY(redFt);
        float greenY = ftToY(greenFt);
        boolean safeMode = (safeColor != 0);

        // Band edges are held at topPad, so parts above rangeFt are cut off at the top of the
        // body. Bands lying wholly above it become empty, and drawBand skips them.
        drawBand(canvas, bandLeft, rightPos, Math.max(redY, topPad), groundY,
                255, 0, 0, 0f, redFt, 0f, redFt);
        drawBand(canvas, bandLeft, rightPos, Math.max(greenY, topPad), Math.max(redY, topPad),
                255, 255, 0, redFt, greenFt, redFt, greenFt);

        // Safe mode fills everything above greenFt in flat black with a grey outline instead of a
        // shaded green band.
        if (safeMode) {
            rect.set(bandLeft, topPad, rightPos, Math.max(greenY, topPad));
            bandPaint.setShader(null);
            bandPaint.setColor(0xFF000000);
            canvas.drawRect(rect, bandPaint);
            canvas.drawRect(rect, outlinePaint);
        } else {
            drawBand(canvas, bandLeft, rightPos, topPad, Math.max(greenY, topPad),
                    0, 255, 0, greenFt, rangeFt, greenFt, greenFt + SAFE_SHADE_RANGE_M * 3.28084f);
        }

        // Terrain band below the ground line, shaded from 700 m below ground up to just under
        // zero.
        drawBand(canvas, bandLeft, rightPos, groundY, h,
                255, 0, 255, -BELOW_SHADE_RANGE_M * 3.28084f, -0.1f, -BELOW_SHADE_RANGE_M * 3.28084f, -0.1f);

        canvas.drawLine(bandLeft, groundY, rightPos, groundY, lineShadowPaint);
        canvas.drawLine(bandLeft, groundY, rightPos, groundY, linePaint);

        drawCenteredText(canvas, getContext().getString(R.string.terrainColors_Terrain),
                (bandLeft + rightPos) / 2f, (h + groundY) / 2f);
        drawLabelIfFits(canvas, getContext().getString(R.string.colors_Red),
                bandLeft, rightPos, Math.max(redY, topPad), groundY);
        drawLabelIfFits(canvas, getContext().getString(R.string.colors_Yellow),
                bandLeft, rightPos, Math.max(greenY, topPad), Math.max(redY, topPad));
        drawLabelIfFits(canvas, getContext().getString(safeMode ? R.string.colors_Black : R.string.colors_Green),
                bandLeft, rightPos, topPad, Math.max(greenY, topPad));

        // Left edge of the bands; the ticks and their labels are drawn to its left, in the strip.
        canvas.drawLine(bandLeft, topPad, bandLeft, groundY, linePaint);
        // grid step derived from the altitude (in metres) spanned by about two text lines
        float meterY = groundY - textHeight * 2.2f;
        float pitchApprox = (getGroundY() - meterY) / getBodyHeight() * rangeFt * 0.3048f;
        float stepFt = (float) MapZoom.nearestGridStep(pitchApprox, altUnit) / 0.3048f;
        // A non-positive step would never advance the loop, so the grid is skipped.
        if (!(stepFt <= 0f)) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            float tickLabelPad = 4f * density;
            // The 1% tolerance keeps a tick that lands exactly on rangeFt despite float rounding.
            // The loop breaks once a tick would sit more than half a text height above the top.
            for (float altTickFt = 0f; altTickFt <= rangeFt + stepFt * 0.01f; altTickFt += stepFt) {
                float ty = ftToY(altTickFt);
                if (ty < topPad - textHeight * 0.5f) {
                    break;
                }
                // No grid line is drawn at 0 ft, where the ground line already is.
                if (altTickFt > 0f) {
                    canvas.drawLine(bandLeft, ty, rightPos, ty, gridPaint);
                }
                canvas.drawLine(bandLeft - tickLabelPad, ty, bandLeft, ty, linePaint);
                // Ticks too near the top edge keep their mark but drop the label, which would be
                // cut off.
                if (ty < textHeight * 0.55f) {
                    continue;
                }
                String label = String.valueOf(Math.round(
                        UnitConverter.convertAltitude(altTickFt, 0, altUnit)));
                float lblBaseline = ty - (textPaint.descent() + textPaint.ascent()) / 2f;
                canvas.drawText(label, bandLeft - tickLabelPad - 2f * density, lblBaseline, textPaint);
            }
        }

        // Threshold lines and labels are drawn last so they sit above the bands, the grid and the
        // band names; drawing them also refreshes the hit rects.
        drawAltitudeLabel(canvas, bandLeft, w, redY, topPad, redFt, redLabelRect);
        drawAltitudeLabel(canvas, bandLeft, w, greenY, topPad, greenFt, greenLabelRect);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downX = x;
                downY = y;
                moved = false;
                scaleAnchorFt = -1000000f;
                // The order matters: the scale strip wins, then the green label, then the red
                // label, then the nearer threshold line within 24dp.
                if (x < getStripWidth()) {
                    mode = MODE_SCALE;
                } else if (greenLabelRect.contains(x, y)) {
                    mode = MODE_LABEL_GREEN;
                } else if (redLabelRect.contains(x, y)) {
                    mode = MODE_LABEL_RED;
                } else {
                    float tolerancePx = 24f * density;
                    float distRed = Math.abs(y - ftToY(redFt));
                    float distGreen = Math.abs(y - ftToY(greenFt));
                    if (distRed <= tolerancePx || distGreen <= tolerancePx) {
                        // When both lines are equally near, e.g. when they overlap, a touch above
                        // the red line takes green and one at or below it takes red, so the lines
                        // can be pulled apart.
                        if (distGreen < distRed || (!(distRed < distGreen) && y < ftToY(redFt))) {
                            mode = MODE_DRAG_GREEN;
                        } else {
                            mode = MODE_DRAG_RED;
                        }
                    } else {
                        mode = MODE_NONE;
                    }
                }
                if (mode == MODE_NONE) {
                    // Returning false on ACTION_DOWN gives up the rest of the gesture, so touches
                    // away from any control pass through.
                    return false;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_NONE) {
                    return false;
                }
                // Nothing changes until the finger leaves the touch slop, so a label press can
                // still count as a tap; once the finger moves, a label press becomes a drag of its
                // line.
                if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    if (mode == MODE_LABEL_RED) {
                        mode = MODE_DRAG_RED;
                    }
                    if (mode == MODE_LABEL_GREEN) {
                        mode = MODE_DRAG_GREEN;
                    }
                }
                if (!moved) {
                    return true;
                }
                if (mode == MODE_SCALE) {
                    if (scaleAnchorFt == -1000000f) {
                        // The altitude under the first touch is captured once per gesture, using
                        // the range from before any rescale.
                        scaleAnchorFt = (getGroundY() - downY) / getBodyHeight() * rangeFt;
                    }
                    float newHeightPx = getGroundY() - y;
                    if (newHeightPx >= getBodyHeight() * 0.02f && scaleAnchorFt > 0f) {
                        // Rescales so the anchored altitude follows the finger; e.g. an anchor of
                        // 500 ft, a 440px body and a finger 220px above ground give 500*440/220 =
                        // 1000 ft. Moves within 2% of the ground, or an anchor at or below the
                        // ground, are ignored, which avoids dividing by near-zero heights.
                        float newRangeFt = scaleAnchorFt * getBodyHeight() / newHeightPx;
                        newRangeFt = Math.min(MAX_RANGE_FT, Math.max(MIN_RANGE_FT, newRangeFt));
                        if (newRangeFt != rangeFt) {
                            rangeFt = newRangeFt;
                            invalidate();
                        }
                    }
                } else if (mode == MODE_DRAG_RED) {
                    setThresholdFromY(y, false);
                } else if (mode == MODE_DRAG_GREEN) {
                    setThresholdFromY(y, true);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A tap without movement on a label calls the listener as a ToggleListener, with
                // false for the red label and true for the green one.
                if (!moved && listener != null) {
                    if (mode == MODE_LABEL_RED) {
                        ((ToggleListener) listener).onEnabledChanged(false);
                    }
                    if (mode == MODE_LABEL_GREEN) {
                        ((ToggleListener) listener).onEnabledChanged(true);
                    }
                }
                mode = MODE_NONE;
                // performClick runs on every release, so the view's click handling and
                // accessibility click event fire too.
                super.performClick();
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            // A second finger or a cancel ends the gesture, and later moves are ignored until the
            // next ACTION_DOWN.
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
