package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import gps.ils.vor.glasscockpit.tools.ListUtils;
import gps.ils.vor.glasscockpit.tools.GeometryUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL-rendered battery indicator: rectangular rounded body with a positive nub,
 * a horizontal charge-level fill (growing from the left edge, color banded by percent),
 * a red "charging" bolt glyph while charging, and otherwise the percent number drawn
 * with a {@link GlTextLabel}.
 *
 * <h3>Sizing</h3>
 * Sized in layout() to {@code frameH * 0.75} tall; width = {@code height * 2.5} (clamped
 * to the cell). All thicknesses scale with height so the gauge looks the same at every
 * panel size. Percent text scales to {@code 0.85} of the inner height.
 *
 * <h3>State</h3>
 * Reads {@link #mBatteryPct} (0..100) and {@link #mBatteryChargeStatus}
 * (2=charging, 5=full). On a negative percent the fill and the number are hidden
 * but the shell still renders.
 */
public class BatteryGauge {

    // Geometry as fractions of the allotted height.
    private static final float GLYPH_ASPECT        = 2.5f;     // width:height of the body
    private static final float CORNER_K            = 0.15f;    // corner radius / H
    private static final float NUB_WIDTH_K         = 0.10f;    // nub width / body width
    private static final float NUB_HEIGHT_K        = 0.50f;    // nub height / H
    private static final float STROKE_K            = 0.11111111f;  // outline thickness / H
    private static final float SCALE_K             = 0.75f;    // overall height / panel-cell height
    private static final float PCT_TEXT_SIZE_K     = 0.85f;    // percent text size / inner height
    private static final float BOLT_HEIGHT_K       = 0.95f;    // bolt height / inner height

    private static final int SEGMENTS = 10;   // resolution of each corner arc

    private static final float GREEN_MIN_PCT = 40f;
    private static final float AMBER_MIN_PCT = 15f;

    private static final ColorRgba GREEN     = new ColorRgba(0.20f, 0.75f, 0.30f, 1f);
    private static final ColorRgba AMBER     = new ColorRgba(1.00f, 0.65f, 0.00f, 1f);
    private static final ColorRgba RED       = new ColorRgba(0.90f, 0.15f, 0.15f, 1f);
    private static final ColorRgba OUTLINE   = new ColorRgba(0.30f, 0.30f, 0.30f, 1f);
    private static final ColorRgba INTERIOR_COLOR = ColorRgba.fromComponents255(210f, 210f, 210f, 255f);

    /** Latest battery percent (0..100), negative when unknown. */
    public static volatile float mBatteryPct = -1f;
    /** Latest charge status (2 = charging, 5 = full). */
    public static volatile int   mBatteryChargeStatus;

    // Body interior geometry in GL units (filled in by layout()). The inner area is
    // the outer body bounds minus the stroke.
    private float innerL, innerR, innerB, innerT;

    // Cached for cheap re-bake of the percent text only on full-integer changes.
    private int   lastBakedPct = -1;

    // Cached fill geometry. Rebuilt only when battery % changes.
    private float rIn;
    private float lastBuiltPct = Float.NaN;

    // Shapes built in layout() and drawn every frame.
    private GLShape outline = new GLShape();   // outer outline band
    private GLShape nub     = new GLShape();   // positive nub (rounded on its right corners)
    private GLShape interior = new GLShape();  // body interior background (greyish-gray) — under the fill
    private GLShape fill    = new GLShape();   // charge-level fill bar
    private GLShape bolt    = new GLShape();   // charging bolt glyph

    // Percent text.
    private GlTextLabel pctText = new GlTextLabel();

    public BatteryGauge() {
    }

    /**
     * Geometry layout for the given cell bounds. The shapes are built once here and
     * reused every frame.
     */
    public final void layout(float L, float B, float R, float T) {
        // The gauge is 75% of the cell height and the leftover is split evenly above and below;
        // e.g. frameH 40 gives gaugeH 30 and padY 5.
        float frameH = T - B;
        float gaugeH = frameH * SCALE_K;
        float padY = (frameH - gaugeH) / 2.0f;
        float outerB = B + padY;
        float outerT = T - padY;

        float bodyH = gaugeH;
        // The width is clamped to the cell minus the left pad, so a narrow cell squeezes the body
        // below the 2.5:1 aspect instead of overflowing.
        float maxBodyW = (R - L) - padY;
        float bodyW = Math.min(maxBodyW, bodyH * GLYPH_ASPECT);
        float bodyL = L + padY;
        float bodyR = bodyL + bodyW;

        float nubW = bodyW * NUB_WIDTH_K;

        // Main rounded-rect body is the [bodyL..bodyR-nubW] sub-region; the nub
        // protrudes to the right of that, vertically centered.
        float mainR = bodyR - nubW;
        // The corner radius is 15% of the body height; e.g. a body height of 30 gives r 4.5.
        float r = bodyH * CORNER_K;

        // Outline stroke thickness in GL units, clamped to a minimum of 1.5.
        float strokePx = GlScreenRenderer.clampToMinSize(bodyH * STROKE_K, 1.5f);
        float borderL = bodyL + strokePx;
        float borderR = mainR - strokePx;
        float borderB = outerB + strokePx;
        float borderT = outerT - strokePx;
        innerL = borderL;  innerR = borderR;
        innerB = borderB;  innerT = borderT;
        // The inner radius is clamped at zero so a stroke thicker than the corner radius yields
        // square inner corners instead of a negative radius.
        float rIn = Math.max(0, r - strokePx);
        this.rIn = rIn;

        // ---- Outer body outline (filled rounded-rect band) ----
        {
            // 88 triangles × 9 floats: 4 straight strips and 4 corners of SEGMENTS quads.
            float[] verts = new float[792];
            // Single-element array used as a running triangle counter that the add helpers
            // advance.
            int[]   tris  = new int[1];
            float rcX = mainR - r, rcY = outerT - r;
            float lcX = bodyL + r, lcY = outerB + r;
            // bottom and top strips between the corner centers
            GLShape.addRectangle(verts, tris, lcX, rcX, outerB, borderB);
            GLShape.addRectangle(verts, tris, lcX, rcX, borderT, outerT);
            // side strips
            GLShape.addRectangle(verts, tris, bodyL, borderL, lcY, rcY);
            GLShape.addRectangle(verts, tris, borderR, mainR, lcY, rcY);
            // 4 outer corner bands
            appendArcQuads(verts, tris, lcX, lcY, r, strokePx, 180f);   // BL
            appendArcQuads(verts, tris, rcX, lcY, r, strokePx, 270f);   // BR
            appendArcQuads(verts, tris, rcX, rcY, r, strokePx,   0f);   // TR
            appendArcQuads(verts, tris, lcX, rcY, r, strokePx,  90f);   // TL
            outline.makeFloatBuffer(verts, GL10.GL_TRIANGLES, tris[0] * 3);
        }

        // ---- Nub (bar at the right edge of the main body, vertically centered) ----
        {
            float nubH = (outerT - outerB) * NUB_HEIGHT_K;
            // The name nubT holds the lower edge and nubB the upper one; buildRoundRect takes them
            // as B and T, so the right-hand radii land on the nub's right corners.
            float nubT = outerB + ((outerT - outerB) - nubH) / 2f;
            float nubB = nubT + nubH;
            float nubR = mainR + nubW;
            // The nub radius is capped at half the nub height so the two right corners do not
            // overlap.
            float nubRR = Math.min(nubW, (nubB - nubT) / 2f);
            buildRoundRect(nub, mainR, nubR, nubT, nubB, 0f, nubRR, 0f, nubRR);
        }

        // ---- Interior (greyish-gray background under the charge fill) ----
        buildRoundRect(interior, innerL, innerR, innerB, innerT, rIn, rIn, rIn, rIn);

        // ---- Charging bolt (centered, scaled to BOLT_HEIGHT_K of inner height) ----
        {
            // Four triangles fanned from a hub point just left of and below the center.
            float[] verts = new float[36];
            int[]   tris  = new int[1];
            float ix = (innerL + innerR) / 2f, iy = (innerB + innerT) / 2f;
            float inH = (innerT - innerB) * BOLT_HEIGHT_K;
            float offset = 0.05f * inH;
            float tipX = ix + offset;
            float halfH = 0.5f * inH;
            float tipY = iy + halfH;
            float wing = 0.3f * inH;
            float hubY = iy - offset;
            float neck = 0.02f * inH;
            float hubX = ix - neck;
            float wingX = ix + wing;
            float shoulderY = inH * 0.1f + iy;
            GLShape.AddTriangle(verts, tris, 1f, hubX, hubY, ix - offset, iy - halfH, wingX, shoulderY);
            float neckX = ix + neck;
            GLShape.AddTriangle(verts, tris, 1f, hubX, hubY, wingX, shoulderY, neckX, shoulderY);
            GLShape.AddTriangle(verts, tris, 1f, hubX, hubY, neckX, shoulderY, tipX, tipY);
            GLShape.AddTriangle(verts, tris, 1f, hubX, hubY, tipX, tipY, ix - wing, hubY);
            bolt.makeFloatBuffer(verts, GL10.GL_TRIANGLES, tris[0] * 3);
        }

        // Layout invalidates any cached fill geometry + percent text (cell may have resized
        // and the cached shapes are now stale).
        lastBuiltPct = Float.NaN;
        // -1 never matches a rounded percent that passes the pct >= 0 check, so the text is
        // rebaked on the next draw.
        lastBakedPct = -1;
    }

    /** Releases the percent text resources. */
    public final void release() {
        pctText.release();
    }

    /**
     * Append the band strip for a quarter-arc of a rounded corner. Two concentric arcs
     * (outer at radius {@code r}, inner at radius {@code r - strokeWidth}, not below
     * zero) sweep from {@code startAngleDeg} over 90°, each segment rendered as a
     * triangle pair.
     */
    public static void appendArcQuads(float[] verts, int[] idx,
                                      float cx, float cy, float r, float strokeWidth,
                                      float startAngleDeg) {
        float rOut = r, rIn = r - strokeWidth;
        if (rIn < 0f) rIn = 0f;
        float prevCos = (float) Math.cos(Math.toRadians(startAngleDeg));
        float prevSin = (float) Math.sin(Math.toRadians(startAngleDeg));
        for (int i = 1; i <= SEGMENTS; i++) {
            // Assuming mulDivAdd computes i*90/10 + start, this gives 9° steps; the divisor 10
            // matches SEGMENTS, so changing one without the other leaves the arc short or too
            // long.
            float a = (float) Math.toRadians(ListUtils.mulDivAdd(i, 90.0, 10.0, startAngleDeg));
            float cosA = (float) Math.cos(a);
            float sinA = (float) Math.sin(a);
            // Quad vertices: outer prev, outer curr, inner prev, inner curr.
            float op_x = cx + rOut * prevCos, op_y = cy + rOut * prevSin;
            float oc_x = cx + rOut * cosA,    oc_y = cy + rOut * sinA;
            float ip_x = cx + rIn  * prevCos, ip_y = cy + rIn  * prevSin;
            float ic_x = cx + rIn  * cosA,    ic_y = cy + rIn  * sinA;
            // Two triangles per segment cover the quad between the outer and inner arcs; with rIn
            // at zero the band degenerates into a pie wedge.
            GLShape.AddTriangle(verts, idx, 1f, op_x, op_y, oc_x, oc_y, ip_x, ip_y);
            GLShape.AddTriangle(verts, idx, 1f, ip_x, ip_y, ic_x, ic_y, oc_x, oc_y);
            prevCos = cosA;
            prevSin = sinA;
        }
    }

    /**
     * Append a quarter-arc subdivided into {@code SEGMENTS + 1} vertices to a
     * TRIANGLE_FAN. Used by {@link #buildRoundRect(GLShape, float, float,
     * float, float, float, float, float, float)}.
     */
    public static void appendArcPoints(GLShape shape, float[] verts,
                                       float cx, float cy, float r, float startAngleDeg) {
        // The loop starts at i = 0, so each corner emits its start point too, giving SEGMENTS + 1
        // vertices and matching the array size in buildRoundRect.
        for (int i = 0; i <= SEGMENTS; i++) {
            double a = (float) Math.toRadians(ListUtils.mulDivAdd(i, 90.0, 10.0, startAngleDeg));
            float px = cx + (float) Math.cos(a) * r;
            float py = cy + (float) Math.sin(a) * r;
            shape.addVertex(verts, px, py);
        }
    }

    /**
     * Build a single rounded-rect GL shape (the body interior, the nub, or the
     * charge-level fill bar) as a triangle fan around its center.
     */
    public static void buildRoundRect(GLShape shape,
                                      float L, float R, float B, float T,
                                      float rBL, float rBR, float rTL, float rTR) {
        // Fan layout: 1 center + 4*(SEGMENTS+1) ring + 1 wrap-around.
        float[] verts = new float[3 * (4 * (SEGMENTS + 1) + 2)];
        shape.clear();
        shape.addVertex(verts, (L + R) / 2f, (B + T) / 2f);
        // Corner centers from the rounded-corner radii.
        float blCX = L + rBL,     blCY = B + rBL;
        float brCX = R - rBR,     brCY = B + rBR;
        float trCX = R - rTR,     trCY = T - rTR;
        float tlCX = L + rTL,     tlCY = T - rTL;
        // Walk start angles: BL=180→270, BR=270→360, TR=0→90, TL=90→180, so the
        // angular sweep stays monotonic around the shape.
        appendArcPoints(shape, verts, blCX, blCY, rBL, 180f);
        appendArcPoints(shape, verts, brCX, brCY, rBR, 270f);
        appendArcPoints(shape, verts, trCX, trCY, rTR,   0f);
        appendArcPoints(shape, verts, tlCX, tlCY, rTL,  90f);
        // Wrap back to the starting point so the fan closes.
        shape.addVertex(verts, L, blCY);
        shape.makeFloatBuffer(verts, GL10.GL_TRIANGLE_FAN, 4 * (SEGMENTS + 1) + 2);
    }

    public final void draw(GL10 gl) {
        float pct = mBatteryPct;
        // Treat a full battery as 100 %.
        int charge = mBatteryChargeStatus;
        // The full status overrides the reported percent, so a full battery shows 100 even when
        // the percent is unknown.
        if (charge == 5 /* BatteryManager.BATTERY_STATUS_FULL */) pct = 100f;

        // ---- Charge fill: rounded-rect, right edge grows/shrinks with the percent
        // value; never narrower than one corner radius.
        if (pct != lastBuiltPct) {
            if (pct >= 0) {
                float x0    = innerL;
                float xFull = innerR;
                // Assuming interpolate maps 0 to x0 and 1 to xFull, e.g. 50% puts the right edge
                // halfway across the interior.
                float rightX = GeometryUtil.interpolate(xFull, x0, pct / 100f, x0);
                float minRight = x0 + rIn;
                // The width is floored at one corner radius so the left rounded corners never
                // invert at low percents.
                if (rightX < minRight) rightX = minRight;
                // Right-corner radius grows as the right edge enters the rounded end.
                float segH = rightX - (xFull - rIn);
                if (segH < 0) segH = 0;
                if (segH > rIn) segH = rIn;
                buildRoundRect(fill, x0, rightX, innerB, innerT,
                        rIn, segH, rIn, segH);
            } else {
                fill.clear();   // empty shape, nothing drawn
            }
            lastBuiltPct = pct;
        }

        // Draw the always-on greyish-gray body interior first, then the charge fill
        // rectangle on top of it.
        interior.drawFan(gl, INTERIOR_COLOR);

        // Bands: above 40 green, 15..40 amber, below 15 red. Exactly 40 is amber.
        if (pct >= 0) {
            ColorRgba col;
            if      (pct > GREEN_MIN_PCT) col = GREEN;
            else if (pct >= AMBER_MIN_PCT) col = AMBER;
            else                          col = RED;
            fill.drawFan(gl, col);
        }

        // Outer outline stroke — always solid dark.
        outline.draw(gl, OUTLINE);

        // Positive nub on the right edge.
        nub.drawFan(gl, OUTLINE);

        // Percent text or bolt glyph in the centre of the body.
        if (charge == 2 /* BatteryManager.BATTERY_STATUS_CHARGING */) {
            // While charging, the bolt replaces the percent text and the method returns early, so
            // the text cache is left as it is.
            bolt.draw(gl, RED);
            return;
        }
        if (pct >= 0) {
            // The text is rebaked only when the rounded integer changes, e.g. 47.2 to 47.4 reuses
            // the texture.
            int pctInt = Math.round(pct);
            if (pctInt != lastBakedPct) {
                float h = (innerT - innerB) * PCT_TEXT_SIZE_K;
                pctText.setText(String.valueOf(pctInt),
                        (innerL + innerR) / 2f,
                        (innerB + innerT) / 2f - h / 2f,
                        h, 2, true, 0f /* no rotation */);
                lastBakedPct = pctInt;
            }
            pctText.draw(gl, OUTLINE);
        }
    }
}
