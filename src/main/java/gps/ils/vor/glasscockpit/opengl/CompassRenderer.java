package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import javax.microedition.khronos.opengles.GL10;

/**
 * The compass (HSI) of the screens: a track-up rose with 5/10/30 degree ticks, the lubber mark, the
 * heading bug, the NAV1 course needle with its localizer deviation bar, the NAV1 bearing pointer and,
 * right of the dial, the glide-slope scale (older form: OpenGLCompass). The screens lay it out in a box and place their labels
 * from its edges. Parts a screen may switch off: the horizon (roll and pitch), the rate-of-turn arc on the tick ring,
 * the slip ball, and the localizer details (deviation dots, TO/FROM flag).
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
    private final GLShape mHorizon = new GLShape();
    private final GLShape mSlipTube = new GLShape();
    private final GLShape mSlipBall = new GLShape();
    private final GLShape mRotStep = new GLShape();
    private final GLShape mDevDots = new GLShape();
    private final GLShape mToFlag = new GLShape();
    private boolean mShapesOk = false;
    /** Colour of the NAV1 bearing pointer. */
    public static final float BRG1_R = 0.3f, BRG1_G = 1f, BRG1_B = 0.3f;
    /** Colours of the horizon line, the slip ball and the rate-of-turn arc. */
    public static final float HORIZON_R = 0.85f, HORIZON_G = 0.55f, HORIZON_B = 0.2f;
    public static final float SLIP_R = 1f, SLIP_G = 1f, SLIP_B = 0.6f;
    public static final float ROT_R = 0.2f, ROT_G = 0.5f, ROT_B = 0.9f;
    /** Degrees of the rate-of-turn arc's steps; the arc shows the track change of the next 6 s. */
    private static final int ROT_STEP = 2;
    /** Pitch that moves the horizon by half the free inner radius; slip (degrees) that moves the ball half its way. */
    private static final float PITCH_HALF = 20f, SLIP_HALF = 5f;

    public CompassRenderer(NavigationState navEngine, Context context, MapTouchHandler touchEngine) {
        mNavEngine = navEngine;
        mTouchEngine = touchEngine;
    }

    /**
     * Places the dial in the box (GL units, top above bottom). A lowest bottom other than 0 lets the
     * dial reach below the box down to it; rebuild = false keeps the shapes when the size is unchanged
     * and the glide-slope scale, built in place, has not moved.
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
        float oldRadius = mRadius, oldGsLeft = mGsLeft, oldGsRight = mGsRight, oldCenterY = mCenterY;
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
        if (rebuild || !mShapesOk || oldRadius != mRadius
                || oldGsLeft != mGsLeft || oldGsRight != mGsRight || oldCenterY != mCenterY)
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

        // horizon: a line of unit half length, drawn scaled to the chord of the free inner circle
        float[] h = new float[18];
        n[0] = 0;
        GLShape.addLineTriangles(h, n, -1f, 0f, 1f, 0f, mLineWidth * 2f);
        mHorizon.makeFloatBufferFromTriangle(h, n[0]);

        // slip indicator below the centre: the tube's two marks and the ball
        float ball = mOuterTick * 0.6f;
        float slipY = -inner * 0.7f;
        float[] t = new float[36];
        n[0] = 0;
        GLShape.addLineTriangles(t, n, -ball * 1.3f, slipY - ball * 1.5f, -ball * 1.3f, slipY + ball * 1.5f, mLineWidth);
        GLShape.addLineTriangles(t, n, ball * 1.3f, slipY - ball * 1.5f, ball * 1.3f, slipY + ball * 1.5f, mLineWidth);
        mSlipTube.makeFloatBufferFromTriangle(t, n[0]);
        float[] sb = new float[72];
        n[0] = 0;
        GLShape.addOctanTriangles(sb, n, 0f, slipY, ball);
        mSlipBall.makeFloatBufferFromTriangle(sb, n[0]);

        // one step of the rate-of-turn arc on the tick ring, clockwise from the lubber
        float[] r = new float[18];
        n[0] = 0;
        double a0 = 0, a1 = Math.toRadians(ROT_STEP);
        float ri = mRadius - mOuterTick, ro = mRadius;
        GLShape.AddTriangle(r, n, 1, (float) Math.sin(a0) * ri, (float) Math.cos(a0) * ri, (float) Math.sin(a0) * ro, (float) Math.cos(a0) * ro,
                (float) Math.sin(a1) * ro, (float) Math.cos(a1) * ro);
        GLShape.AddTriangle(r, n, 1, (float) Math.sin(a0) * ri, (float) Math.cos(a0) * ri, (float) Math.sin(a1) * ro, (float) Math.cos(a1) * ro,
                (float) Math.sin(a1) * ri, (float) Math.cos(a1) * ri);
        mRotStep.makeFloatBufferFromTriangle(r, n[0]);

        // localizer details: two deviation dots each side of the needle, the TO flag (turned for FROM)
        float[] dd = new float[4 * 72];
        n[0] = 0;
        for (int i = 1; i <= 2; i++) {
            GLShape.addOctanTriangles(dd, n, inner * 0.25f * i, 0f, mLineWidth * 2.5f);
            GLShape.addOctanTriangles(dd, n, -inner * 0.25f * i, 0f, mLineWidth * 2.5f);
        }
        mDevDots.makeFloatBufferFromTriangle(dd, n[0]);
        float[] tf = new float[9];
        n[0] = 0;
        GLShape.AddTriangle(tf, n, 1, inner * 0.2f, inner * 0.3f, inner * 0.12f, inner * 0.18f, inner * 0.28f, inner * 0.18f);
        mToFlag.makeFloatBufferFromTriangle(tf, n[0]);
        mShapesOk = true;
    }

    /** Draws the dial; colour mode 0 is the map's (white on the map), others the instrument colours. */
    public void draw(GL10 gl, int colorMode) {
        if (!mShapesOk)
            return;
        float track = mNavEngine.getTrack(true);
        float grey = colorMode == 0 ? 1f : 0.9f;

        float inner = mRadius - mOuterTick * 2.5f;
        gl.glPushMatrix();
        gl.glTranslatef(mCenterX, mCenterY, 0f);
        float roll = mNavEngine.orientation.getRoll(), pitch = mNavEngine.orientation.getPitch();
        if (mEnableHorizon && roll != NavigationState.NONE_FVALUE && pitch != NavigationState.NONE_FVALUE) {
            // the horizon turns with the roll and sinks as the nose rises
            float y = Math.max(-0.9f, Math.min(0.9f, -pitch / PITCH_HALF * 0.5f)) * inner;
            gl.glPushMatrix();
            gl.glRotatef(roll, 0f, 0f, 1f);
            gl.glTranslatef(0f, y, 0f);
            gl.glScalef((float) Math.sqrt(inner * inner - y * y), 1f, 1f);
            mHorizon.draw(gl, HORIZON_R, HORIZON_G, HORIZON_B, 1f);
            gl.glPopMatrix();
        }
        if (mEnableROTBackground && NavigationState.rot != NavigationState.NONE_LVALUE && NavigationState.rot != 0) {
            // the track change of the next 6 s (a standard rate turn: 18 degrees), clockwise for a right turn
            float change = Math.max(-90f, Math.min(90f, 360000f / NavigationState.rot * 6f));
            gl.glPushMatrix();
            if (change < 0)
                gl.glScalef(-1f, 1f, 1f);
            for (int i = 0; i < (int) (Math.abs(change) / ROT_STEP); i++) {
                mRotStep.draw(gl, ROT_R, ROT_G, ROT_B, 1f);
                gl.glRotatef(-ROT_STEP, 0f, 0f, 1f);
            }
            gl.glPopMatrix();
        }
        float slip = mNavEngine.orientation.getSlip();
        if (mDrawSlip && slip != NavigationState.NONE_FVALUE) {
            mSlipTube.draw(gl, grey, grey, grey, 1f);
            gl.glPushMatrix();
            gl.glTranslatef(Math.max(-1f, Math.min(1f, slip / SLIP_HALF * 0.5f)) * inner * 0.5f, 0f, 0f);
            mSlipBall.draw(gl, SLIP_R, SLIP_G, SLIP_B, 1f);
            gl.glPopMatrix();
        }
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
            if (mShowLocalizerDetails) {
                mDevDots.draw(gl, grey, grey, grey, 1f);
                if (mNavEngine.getFromTo() != 0) {
                    gl.glPushMatrix();
                    if (mNavEngine.getFromTo() < 0)
                        gl.glScalef(1f, -1f, 1f);   // FROM: the flag points back
                    mToFlag.draw(gl, grey, grey, grey, 1f);
                    gl.glPopMatrix();
                }
            }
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
