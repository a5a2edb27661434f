package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import javax.microedition.khronos.opengles.GL10;

/**
 * The compass (HSI) of the screens: a track-up rose with 5/10/30 degree ticks, the lubber mark, the
 * heading bug, the NAV1 course needle with its localizer deviation bar, the NAV1 bearing pointer and,
 * right of the dial, the glide-slope scale (older form: OpenGLCompass). The screens lay it out in a box and place their labels
 * from its edges.
 */
public class CompassRenderer {

    private final NavigationState mNavEngine;
    private final MapTouchHandler mTouchEngine;
    /** Ids of the touch areas of the dial's halves, replaced on each layout. */
    private int mHdgAreaId = -1, mCrsAreaId = -1;

    // Switches the screens set before layout/draw.
    public boolean mDrawSlip = true;
    public boolean mEnableHorizon = true;
    public boolean mEnableROTBackground = true;
    public boolean mShowGS = true;
    public boolean mShowBRG1 = false;
    public boolean mShowLocalizer = true;
    public boolean mShowHDG = true;
    public boolean mShowLocalizerDetails = true;
    /** Vertical place of the dial in its box: 0 centred, 2 at the bottom, 4 at the top. */
    public int mOrientationVertical = 0;
    /** Horizontal place of the dial in its box: 0 centred, 3 at the left edge. */
    public int mOrientationHorizontal = 0;

    private float mLeft, mRight, mTop, mBottom;
    private float mCenterX, mCenterY, mRadius;
    private float mLineWidth, mTextHeight, mOuterTick;
    private float mGsLeft, mGsRight, mGsTop, mGsBottom;

    private final GLShape mRose = new GLShape();
    private final GLShape mLubber = new GLShape();
    private final GLShape mBug = new GLShape();
    private final GLShape mBrg1 = new GLShape();
    private final GLShape mNeedle = new GLShape();
    private final GLShape mDevBar = new GLShape();
    private final GLShape mGsScale = new GLShape();
    private final GLShape mGsMarker = new GLShape();
    private boolean mShapesOk = false;
    /** Colour of the NAV1 bearing pointer. */
    public static final float BRG1_R = 0.3f, BRG1_G = 1f, BRG1_B = 0.3f;

    public CompassRenderer(NavigationState navEngine, Context context, MapTouchHandler touchEngine) {
        mNavEngine = navEngine;
        mTouchEngine = touchEngine;
    }

    /**
     * Places the dial in the box (GL units, top above bottom). A lowest bottom other than 0 lets the
     * dial reach below the box down to it; rebuild = false keeps the shapes when the size is unchanged.
     */
    public void layout(float left, float right, float top, float bottom, float lowestBottom, boolean rebuild) {
        mLeft = left;
        mRight = right;
        mTop = top;
        mBottom = (lowestBottom != 0f && lowestBottom < bottom) ? lowestBottom : bottom;
        float width = mRight - mLeft;
        float height = mTop - mBottom;
        // the glide-slope scale takes a strip right of the dial
        float gsWidth = mShowGS ? width * 0.1f : 0f;
        float diameter = Math.min(width - gsWidth, height);
        float oldRadius = mRadius;
        mOuterTick = diameter * 0.06f;
        mRadius = diameter / 2f - mOuterTick;
        mLineWidth = Math.max(mRadius * 0.02f, 0.001f);
        mTextHeight = mRadius * 0.17f;

        switch (mOrientationHorizontal) {
            case 3: mCenterX = mLeft + mOuterTick + mRadius; break;
            default: mCenterX = mLeft + (width - gsWidth) / 2f; break;
        }
        switch (mOrientationVertical) {
            case 2: mCenterY = mBottom + mOuterTick + mRadius; break;
            case 4: mCenterY = mTop - mOuterTick - mRadius; break;
            default: mCenterY = (mTop + mBottom) / 2f; break;
        }
        mGsLeft = mCenterX + mRadius + mOuterTick;
        mGsRight = mGsLeft + gsWidth;
        mGsTop = mCenterY + mRadius * 0.6f;
        mGsBottom = mCenterY - mRadius * 0.6f;
        if (rebuild || !mShapesOk || oldRadius != mRadius)
            buildShapes();
        registerTouchAreas();
    }

    /**
     * The dial's left half sets the heading bug, its right half the course. On the geo map (no
     * horizon) the halves are the map's compass areas, which also take the long tap.
     */
    private void registerTouchAreas() {
        mTouchEngine.removeActionsWithId(mHdgAreaId);
        mTouchEngine.removeActionsWithId(mCrsAreaId);
        float top = Math.min(getTopEdge(), mTop);
        float bottom = Math.max(getBottomEdge(), mBottom);
        mHdgAreaId = mTouchEngine.addAction(getLeftEdge(), mCenterX, bottom, top,
                mEnableHorizon ? MapTouchHandler.HEADING_BUG : MapTouchHandler.COMPASS_CIRCLE);
        mCrsAreaId = mTouchEngine.addAction(mCenterX, getRightX(), bottom, top,
                mEnableHorizon ? MapTouchHandler.COURSE_SET : MapTouchHandler.COURSE_SET_MAP);
    }

    private void buildShapes() {
        // rose ticks around the origin; drawn translated to the centre and rotated by the track
        float[] c = new float[72 * 18 + 18];
        int[] n = {0};
        for (int deg = 0; deg < 360; deg += 5) {
            float len = (deg % 30 == 0) ? mOuterTick * 2.2f : (deg % 10 == 0) ? mOuterTick * 1.5f : mOuterTick;
            double a = Math.toRadians(deg);
            float sx = (float) Math.sin(a), cy = (float) Math.cos(a);
            float w = (deg % 30 == 0) ? mLineWidth * 1.5f : mLineWidth;
            GLShape.addLineTriangles(c, n, sx * mRadius, cy * mRadius, sx * (mRadius - len), cy * (mRadius - len), w);
        }
        mRose.makeFloatBufferFromTriangle(c, n[0]);

        float[] l = new float[9];
        n[0] = 0;
        GLShape.AddTriangle(l, n, 1, 0f, mRadius, -mOuterTick * 0.6f, mRadius + mOuterTick, mOuterTick * 0.6f, mRadius + mOuterTick);
        mLubber.makeFloatBufferFromTriangle(l, n[0]);

        float[] b = new float[27];
        n[0] = 0;
        float bw = mOuterTick * 0.8f;
        GLShape.AddTriangle(b, n, 1, -bw, mRadius, -bw, mRadius + mOuterTick, -bw / 3f, mRadius);
        GLShape.AddTriangle(b, n, 1, bw, mRadius, bw, mRadius + mOuterTick, bw / 3f, mRadius);
        GLShape.AddTriangle(b, n, 1, -bw, mRadius + mOuterTick, bw, mRadius + mOuterTick, 0f, mRadius + mOuterTick * 0.5f);
        mBug.makeFloatBufferFromTriangle(b, n[0]);

        // NAV1 bearing pointer: a thin line across the dial, its head in the tick ring
        float[] p = new float[27];
        n[0] = 0;
        GLShape.addLineTriangles(p, n, 0f, -mRadius, 0f, mRadius - mOuterTick * 2.2f, mLineWidth * 1.5f);
        GLShape.AddTriangle(p, n, 1, 0f, mRadius, -mOuterTick * 0.7f, mRadius - mOuterTick * 2.2f, mOuterTick * 0.7f, mRadius - mOuterTick * 2.2f);
        mBrg1.makeFloatBufferFromTriangle(p, n[0]);

        // course needle: arrow head and the two fixed ends, the gap is the deviation bar
        float[] nd = new float[54];
        n[0] = 0;
        float inner = mRadius - mOuterTick * 2.5f;
        GLShape.addLineTriangles(nd, n, 0f, inner * 0.45f, 0f, inner * 0.85f, mLineWidth * 3f);
        GLShape.addLineTriangles(nd, n, 0f, -inner * 0.45f, 0f, -inner, mLineWidth * 3f);
        GLShape.AddTriangle(nd, n, 1, 0f, inner, -mOuterTick, inner * 0.85f, mOuterTick, inner * 0.85f);
        mNeedle.makeFloatBufferFromTriangle(nd, n[0]);
        float[] dv = new float[18 + 18 * 4];
        n[0] = 0;
        GLShape.addLineTriangles(dv, n, 0f, inner * 0.43f, 0f, -inner * 0.43f, mLineWidth * 3f);
        mDevBar.makeFloatBufferFromTriangle(dv, n[0]);

        // glide-slope scale: centre line and two dots above and below
        float[] g = new float[18 + 4 * 72];
        n[0] = 0;
        float gx = (mGsLeft + mGsRight) / 2f;
        float gh = (mGsTop - mGsBottom) / 2f;
        GLShape.addLineTriangles(g, n, mGsLeft, mCenterY, mGsRight, mCenterY, mLineWidth * 1.5f);
        for (int i = 1; i <= 2; i++) {
            GLShape.addOctanTriangles(g, n, gx, mCenterY + gh * i / 2f, mLineWidth * 2f);
            GLShape.addOctanTriangles(g, n, gx, mCenterY - gh * i / 2f, mLineWidth * 2f);
        }
        mGsScale.makeFloatBufferFromTriangle(g, n[0]);
        float[] gm = new float[18];
        n[0] = 0;
        float mw = (mGsRight - mGsLeft) * 0.35f;
        GLShape.AddTriangle(gm, n, 1, -mw, 0f, 0f, mw, mw, 0f);
        GLShape.AddTriangle(gm, n, 1, -mw, 0f, 0f, -mw, mw, 0f);
        mGsMarker.makeFloatBufferFromTriangle(gm, n[0]);
        mShapesOk = true;
    }

    /** Draws the dial; colour mode 0 is the map's (white on the map), others the instrument colours. */
    public void draw(GL10 gl, int colorMode) {
        if (!mShapesOk)
            return;
        float track = mNavEngine.getTrack(true);
        float grey = colorMode == 0 ? 1f : 0.9f;

        gl.glPushMatrix();
        gl.glTranslatef(mCenterX, mCenterY, 0f);
        mLubber.draw(gl, 1f, 0.84f, 0f, 1f);
        gl.glRotatef(track, 0f, 0f, 1f); // track up: north turns against the track
        mRose.draw(gl, grey, grey, grey, 1f);
        if (mShowHDG && NavigationState.isShowHdgBug()) {
            gl.glPushMatrix();
            gl.glRotatef(-NavigationState.getHeadingBug(), 0f, 0f, 1f);
            mBug.draw(gl, 1f, 0.3f, 1f, 1f);
            gl.glPopMatrix();
        }
        if (mShowBRG1 && NavigationState.hasNav1() && NavigationState.brg1_mag != NavigationState.NONE_FVALUE) {
            gl.glPushMatrix();
            gl.glRotatef(-NavigationState.brg1_mag, 0f, 0f, 1f);
            mBrg1.draw(gl, BRG1_R, BRG1_G, BRG1_B, 1f);
            gl.glPopMatrix();
        }
        if (mShowLocalizer && NavigationState.hasNav1()) {
            gl.glRotatef(-(float) NavigationState.getCourse(), 0f, 0f, 1f);
            mNeedle.draw(gl, 0f, 1f, 1f, 1f);
            // full scale (+-1) moves the bar half the needle's inner length
            float dev = Math.max(-1f, Math.min(1f, NavigationState.getLocalizerPosition()));
            gl.glTranslatef(dev * (mRadius - mOuterTick * 2.5f) * 0.5f, 0f, 0f);
            mDevBar.draw(gl, 0f, 1f, 1f, 1f);
        }
        gl.glPopMatrix();

        if (mShowGS) {
            mGsScale.draw(gl, grey, grey, grey, 1f);
            if (NavigationState.hasNav1()) {
                float gs = Math.max(-1f, Math.min(1f, mNavEngine.getGsPosition()));
                gl.glPushMatrix();
                gl.glTranslatef((mGsLeft + mGsRight) / 2f, mCenterY + gs * (mGsTop - mGsBottom) / 2f, 0f);
                mGsMarker.draw(gl, 1f, 0.3f, 1f, 1f);
                gl.glPopMatrix();
            }
        }
    }

    public float getCenterX() { return mCenterX; }
    public float getCenterY() { return mCenterY; }
    public float getRadius() { return mRadius; }
    public float getDiameter() { return mRadius * 2f; }
    public float getLineWidth() { return mLineWidth; }
    public float getTextHeight() { return mTextHeight; }
    public float getOuterTickLength() { return mOuterTick; }
    /** Edges of the dial with its outer ticks. */
    public float getTopEdge() { return mCenterY + mRadius + mOuterTick; }
    public float getBottomEdge() { return mCenterY - mRadius - mOuterTick; }
    public float getLeftEdge() { return mCenterX - mRadius - mOuterTick; }
    public float getRightX() { return mCenterX + mRadius + mOuterTick; }
    /** Top of the tick ring (the rose's outer circle). */
    public float getRingTopY() { return mCenterY + mRadius; }
    /** Top of the scale text inside the ring, below the longest ticks. */
    public float getScaleTop() { return mCenterY + mRadius - mOuterTick * 2.2f; }
    /** The free area inside the ticks. */
    public float getInnerTopY() { return mCenterY + mRadius - mOuterTick * 2.5f; }
    public float getInnerBottomY() { return mCenterY - mRadius + mOuterTick * 2.5f; }
    public float getInnerWidth() { return (mRadius - mOuterTick * 2.5f) * 2f; }
    /** The glide-slope scale right of the dial. */
    public float getGSRight() { return mShowGS ? mGsRight : getRightX(); }
    /**
     * The glide-slope scale's ends as the panels take them: the strips beside it run from
     * getGSlopeBottom (its upper end) down to getGlideSlopeTop (its lower end).
     */
    public float getGlideSlopeTop() { return mGsBottom; }
    public float getGSlopeBottom() { return mGsTop; }
}
