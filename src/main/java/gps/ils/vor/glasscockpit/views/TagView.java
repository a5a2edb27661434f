/*
 * Draws a tag shape with Canvas paths: a rectangle with a pointed right end, rounded corners and
 * an optional circle, all sized from fractions of the view. Colors, the circle and the scale type
 * come from XML attributes, applyTheme or the setters, and each setter requests a redraw. onDraw
 * fits a drawing box into the padded area and derives the tag bounds, outline width and corner
 * radius from it. It then rebuilds shapePath and paints the fill, then the outline, then the
 * circle. Colors are kept as ColorRgba and converted to packed ARGB ints on every draw.
 */
package gps.ils.vor.glasscockpit.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.opengl.AirspaceStateStyle;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public class TagView extends View {
    /** Draw the tag in a square centered in the view. */
    public static final int SCALE_FIT_CENTER = 0;
    /** Stretch the tag over the whole view box (non-uniform scaling). */
    public static final int SCALE_FIT_XY = 1;

    /**
     * Default colors: an opaque white outline and an opaque dark gray fill.
     */
    private ColorRgba outlineColor = new ColorRgba(1f, 1f, 1f, 1f);
    private ColorRgba fillColor = new ColorRgba(0.19f, 0.19f, 0.19f, 1f);
    private boolean drawCircle = true;
    private int scaleType = SCALE_FIT_CENTER;

    /**
     * Paints and the path are created once and reconfigured on every draw.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path shapePath = new Path();

    /**
     * Outer tag bounds as fractions of the drawing box.
     */
    private static final float TAG_LEFT_FRAC = 0.013888889f;
    private static final float TAG_RIGHT_FRAC = 0.9930556f;
    private static final float TAG_TOP_FRAC = 0.1388889f;
    private static final float TAG_BOTTOM_FRAC = 0.875f;
    /** Scale of the tag height around its vertical center. */
    private static final float TAG_HEIGHT_SCALE = 1.07f;

    /** Depth of the point, as a fraction of the tag width. */
    private static final float POINT_DEPTH_FRAC = 0.34f;
    /** Outline width, as a fraction of the smaller tag dimension. */
    private static final float OUTLINE_WIDTH_FRAC = 0.07f;
    /** Corner radius, as a fraction of the smaller tag dimension. */
    private static final float CORNER_RADIUS_FRAC = 0.12f;
    /** Circle radius, as a fraction of the tag height. */
    private static final float CIRCLE_RADIUS_FRAC = 0.13f;
    private static final float CIRCLE_WIDTH_FRAC = 0.07f;

    /** Circle center, as a fraction of the tag width from its left edge. */
    private static final float CIRCLE_CX_FRAC = 0.7f;
    /** Shift of the circle center to the left, in outline widths. */
    private static final float CIRCLE_TIP_OFFSET = 0.8f;

    /** Upper limit of the fill alpha of the themed tag. */
    private static final float MAX_TAG_FILL_ALPHA = 0.5f;

    public TagView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagViewAttrs, 0, 0);
            try {
                // Index 3 holds the outline color and index 2 the fill. Colors change only when
                // their attribute is present, while the circle flag (index 1) and the scale type
                // (index 0) fall back to their field defaults.
                if (ta.hasValue(3))
                    outlineColor = fromColorInt(ta.getColor(3, Color.WHITE));
                if (ta.hasValue(2))
                    fillColor = fromColorInt(ta.getColor(2, Color.DKGRAY));
                drawCircle = ta.getBoolean(1, drawCircle);
                scaleType = ta.getInt(0, scaleType);
            } finally {
                ta.recycle();
            }
        }

        fillPaint.setStyle(Paint.Style.FILL);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        circlePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Splits a packed ARGB int into four 0–255 channels; e.g. 0x80FF0000 gives red 255, green 0,
     * blue 0 and alpha 128.
     */
    public static ColorRgba fromColorInt(final int argb) {
        return ColorRgba.fromComponents255(
                Color.red(argb),
                Color.green(argb),
                Color.blue(argb),
                Color.alpha(argb));
    }

    /**
     * Inverse of fromColorInt; Color.argb takes alpha first, unlike the r, g, b, a field order.
     */
    public static int toArgb(final ColorRgba c) {
        return Color.argb(
                ColorRgba.toByteComponent(c.a),
                ColorRgba.toByteComponent(c.r),
                ColorRgba.toByteComponent(c.g),
                ColorRgba.toByteComponent(c.b));
    }

    /**
     * Theme 1 takes its colors from the airspace user-tag style, with fill alpha capped at
     * MAX_TAG_FILL_ALPHA, so 0.8 becomes 0.5. Any other theme uses the tag_outline and
     * tag_background color resources.
     */
    public final void applyTheme(final int theme) {
        if (theme == 1) {
            AirspaceStateStyle style = AirspaceStyles.userTagStyle(getContext());
            ColorRgba fill = style.getFill();

            // Limit the fill alpha
            if (fill.a > MAX_TAG_FILL_ALPHA)
                fill.a = MAX_TAG_FILL_ALPHA;
            ColorRgba outline = style.getOutline();
            outlineColor = new ColorRgba(outline);
            fillColor = new ColorRgba(fill);
            invalidate();
        } else {
            outlineColor = new ColorRgba(fromColorInt(getContext().getColor(R.color.tag_outline)));
            fillColor = new ColorRgba(fromColorInt(getContext().getColor(R.color.tag_background)));
            invalidate();
        }
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        final float l = getPaddingLeft();
        final float t = getPaddingTop();
        final float r = getWidth() - getPaddingRight();
        final float b = getHeight() - getPaddingBottom();
        // A zero or negative content area draws nothing.
        if (r <= l || b <= t) {
            return;
        }

        float w = r - l;
        float h = b - t;

        float bindedLeft = l;
        float bindedTop = t;
        float bindedRight = r;
        float bindedBottom = b;
        // Any scale type other than SCALE_FIT_XY centers a square whose side is the smaller
        // dimension; e.g. a 200 x 100 content area gives a 100 px square starting 50 px in from
        // the left padding.
        if (scaleType != SCALE_FIT_XY) {
            float s = Math.min(w, h);
            bindedLeft = l + (w - s) / 2f;
            bindedTop = t + (h - s) / 2f;
            bindedBottom = s + bindedTop;
            bindedRight = bindedLeft + s;
        }

        final float boxW = bindedRight - bindedLeft;
        final float boxH = bindedBottom - bindedTop;
        // In that 100 px box the tag spans about x 1.4–99.3 and y 13.9–87.5.
        final float tagLeft = TAG_LEFT_FRAC * boxW + bindedLeft;
        final float tagRight = boxW * TAG_RIGHT_FRAC + bindedLeft;
        final float tagTop = TAG_TOP_FRAC * boxH + bindedTop;
        final float tagBottom = boxH * TAG_BOTTOM_FRAC + bindedTop;

        final float tagCy = (tagTop + tagBottom) / 2f;
        // The height is then stretched by 7 % about its center: the half-height of 36.8 becomes
        // about 39.4, so innerH is about 78.8 px in the example.
        final float half = (tagBottom - tagTop) / 2f * TAG_HEIGHT_SCALE;
        final float innerTop = tagCy - half;
        final float innerBottom = tagCy + half;
        final float innerH = innerBottom - innerTop;

        // Outline width and corner radius follow the smaller of tag width and stretched height:
        // min(97.9, 78.8) gives a stroke of about 5.5 px and a radius of about 9.5 px.
        final float minDim = Math.min(tagRight - tagLeft, innerH);
        final float stroke = OUTLINE_WIDTH_FRAC * minDim;
        final float cornerRadius = minDim * CORNER_RADIUS_FRAC;

        // Inset the shape by half the outline width
        final float halfStroke = stroke / 2f;
        final float left = tagLeft + halfStroke;
        final float top = innerTop + halfStroke;
        final float right = tagRight - halfStroke;
        final float bottom = innerBottom - halfStroke;
        final float cy = (top + bottom) / 2f;
        final float tagW = right - left;
        // The point starts POINT_DEPTH_FRAC of the inset width before the right edge, about 0.34 ×
        // 92.4 ≈ 31.4 px in the example.
        final float tipX = right - POINT_DEPTH_FRAC * tagW;

        buildShapePath(left, top, right, bottom, cy, tipX);

        // One CornerPathEffect rounds every vertex of both fill and outline, including the tip, so
        // the two shapes match.
        final CornerPathEffect corners = new CornerPathEffect(cornerRadius);

        fillPaint.setPathEffect(corners);
        fillPaint.setColor(toArgb(fillColor));
        canvas.drawPath(shapePath, fillPaint);

        // The outline is drawn after the fill, so its inner half covers the fill edge.
        outlinePaint.setPathEffect(corners);
        outlinePaint.setStrokeWidth(stroke);
        outlinePaint.setColor(toArgb(outlineColor));
        canvas.drawPath(shapePath, outlinePaint);

        if (drawCircle) {
            circlePaint.setStrokeWidth(stroke);
            circlePaint.setColor(toArgb(outlineColor));
            // The circle uses the outline color and width. Its center sits at 70 % of the tag
            // width, shifted left by 0.8 stroke, on the vertical middle, and its radius is 13 % of
            // innerH, about 10.2 px in the example.
            canvas.drawCircle(tagW * CIRCLE_CX_FRAC + left - CIRCLE_TIP_OFFSET * stroke, cy,
                    innerH * CIRCLE_RADIUS_FRAC, circlePaint);
        }
    }

    /**
     * Builds the tag shape: a rectangle with a point on its right side.
     */
    private void buildShapePath(final float left, final float top,
                                final float right, final float bottom,
                                final float cy, final float tipX) {
        // The shared path is reset on each draw. Its vertices run clockwise on screen: top-left,
        // start of the point on the top edge, the tip at (right, cy), start of the point on the
        // bottom edge, then bottom-left.
        shapePath.reset();
        shapePath.moveTo(left, top);
        shapePath.lineTo(tipX, top);
        shapePath.lineTo(right, cy);
        shapePath.lineTo(tipX, bottom);
        shapePath.lineTo(left, bottom);
        shapePath.close();
    }

    public void setDrawCircle(boolean drawCircle) {
        this.drawCircle = drawCircle;
        invalidate();
    }

    public void setFillColor(ColorRgba color) {
        this.fillColor = new ColorRgba(color);
        invalidate();
    }

    public void setOutlineColor(ColorRgba color) {
        this.outlineColor = new ColorRgba(color);
        invalidate();
    }

    /**
     * Any value other than SCALE_FIT_XY is drawn as SCALE_FIT_CENTER.
     */
    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }
}
