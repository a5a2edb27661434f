/*
 * Draws a vertical tape instrument for either altitude or speed using OpenGL ES 1.x calls. It
 * shows a scrolling scale of ticks and numbers, a boxed readout with rolling digits at the centre,
 * a bug marker, info bands above and below, and, for altitude, a magenta height-above-ground bar.
 * setBounds must run first: it clamps the strip's width to its height, lays out every element in
 * the caller's coordinates, builds the shapes and quads, and then sets mEnableDraw. Each draw call
 * reads the live value and display settings from AirDataHelper and NavigationState and places the
 * prebuilt geometry with matrix translations. All instances sample glyphs from one texture whose
 * id sits in the static textures array.
 */
package gps.ils.vor.glasscockpit.opengl;

import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;
import gps.ils.vor.glasscockpit.tools.GeometryUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * The strip type is fixed at construction. Scale step and digit counts are set only in setBounds,
 * so a change of altitude unit reaches the scale and readout layout only after setBounds runs
 * again.
 */
public final class StripGauge {

    private float mLeft;
    private float mRight;
    private float mTop;
    private float mBottom;
    /**
     * Top and bottom of the scale area, which is the strip minus an info band of mInfoHeight at
     * each end; mCentreY is their midpoint and the pointer line.
     */
    private float mSTop;
    private float mSBottom;
    /**
     * Stays false until setBounds has built the geometry; draw returns at once while it is false.
     */
    public boolean mEnableDraw = false;
    /**
     * Id returned when setBounds registers the touch area; draw compares it with
     * MapTouchHandler.getTappedId() to pick the highlight background. It stays -1 for a strip type
     * that registers nothing.
     */
    private int mEventID = -1;
    /**
     * ALTITUDE_STRIP, SPEED_STRIP or NONE_INDICATOR. With any value other than the first two,
     * setBounds registers no touch area and leaves the digit sizes at zero.
     */
    private int mType = 0;

    private boolean mScaleOnLeft = true;
    /**
     * Value difference between neighbouring ticks, in the current display unit.
     */
    private float mScaleStep = 1.0f;
    /**
     * Number of scale steps from mCentreY to the edge of the scale area. The AGL bar and the bug
     * use the same half-scale of mScaleLinesNum * mScaleStep.
     */
    private float mScaleLinesNum = 3.5f;
    /**
     * Height of each info band, derived from the strip width in setBounds.
     */
    private float mInfoHeight = 0.0f;
    private float mBigDigitsNum = 3.0f;
    private float mSmallDigitsNum = 2.0f;
    private float mBigDigitWidth = 0.0f;
    private float mBigDigitHeight = 0.0f;
    private float mSmallDigitWidth = 0.0f;
    private float mSmallDigitHeight = 0.0f;
    /**
     * Horizontal extent of the centre readout: the big digits start at mDigitsLeft and the rolling
     * small digits end at mDigitsRight.
     */
    private float mDigitsLeft = 0.0f;
    private float mDigitsRight = 0.0f;
    private float mBigBarWidth = 0.0f;
    private float mOneScaleDigitWidthBig = 0.0f;
    private float mOneScaleDigitHeightBig = 0.0f;
    private float mOneScaleDigitWidthSmall = 0.0f;
    private float mOneScaleDigitHeightSmall = 0.0f;
    private float mNumInfoWidth = 0.0f;
    private float mAGLStripWidth = 0.0f;
    private float mLineWidth = 0.0f;
    private float mCentreY = 0.0f;
    private float mWidth = 0.0f;

    /**
     * Only compared with zero. Zero hides the strip and info-band fills; any other value draws
     * them in the colour from setBackgroundColor.
     */
    public float mBackgroundLevel = 0.3f;
    private GLShape mBackground = new GLShape();
    private GLShape mBigDigitBackground = new GLShape();
    private GLShape mBigDigitOutline = new GLShape();
    private GLShape mFrameContour = new GLShape();
    private GLShape mScaleBarBig = new GLShape();
    private GLShape mInfoFill = new GLShape();
    private GLShape mBug = new GLShape();
    private TexturedQuad mBigDigit = new TexturedQuad();
    private TexturedQuad mSmallDigit = new TexturedQuad();
    private TexturedQuad mStripValuesBig = new TexturedQuad();
    private TexturedQuad mStripValuesSmall = new TexturedQuad();
    private TexturedQuad mBottomInfo = new TexturedQuad();
    private TexturedQuad mTopInfo = new TexturedQuad();
    /**
     * One quad for a single info-band character at the right edge of the bottom band; drawText
     * moves it per character and lifts it for the top band.
     */
    private TexturedQuad mNumInfo = new TexturedQuad();

    private MapTouchHandler mTouchEngine;

    public static final int ALTITUDE_STRIP = 1;
    public static final int SPEED_STRIP = 2;
    public static final int NONE_INDICATOR = 0;

    public static final float ZERO_Y_SHIFT = 12.0f;
    public static final float MINUS_Y_SHIFT = 15.0f;
    public static final float M_ZERO_Y_SHIFT = 7.0f;
    /**
     * Shared by every instance: slot 0 is the glyph texture id passed to each textured draw.
     */
    public static int[] textures = new int[1];
    public static ColorRgba BUG_COLOR = new ColorRgba(0.0f, 1.0f, 1.0f, 1.0f);
    public static final float BUG_COLOR_R = 0.0f;
    public static final float BUG_COLOR_G = 1.0f;
    public static final float BUG_COLOR_B = 1.0f;
    public static final float FILL_COLOR_R = 0.2f;
    public static final float FILL_COLOR_G = 0.2f;
    public static final float FILL_COLOR_B = 0.2f;
    /**
     * Glyph cell size in texture pixels. The 64:40 ratio gives every readout and info digit a
     * height of 1.6 times its width.
     */
    public static final float DIGIT_WIDTH = 40.0f;
    public static final float DIGIT_HEIGHT = 64.0f;
    public static final float M_DIGIT_WIDTH = 20.0f;
    public static final float M_DIGIT_HEIGHT = 32.0f;
    /**
     * Dividing by the texture size turns pixel positions into texture coordinates, so one 64-pixel
     * glyph row spans 64 / 1024 = 0.0625.
     */
    public static final float BMP_HEIGHT = 1024.0f;
    public static final float BMP_WIDTH = 128.0f;
    public static final float BIG_DIGIT_LEFT = 0.0f;
    /**
     * Column bounds as fractions of the 128-pixel width: big readout digits use pixels 0 to 50,
     * scale and info glyphs 47 to 73, and the two-digit drum and the info labels 75 to 128.
     */
    public static final float BIG_DIGIT_RIGHT = 50.0f / BMP_WIDTH;
    public static final float DOUBLE_DIGIT_LEFT = 75.0f / BMP_WIDTH;
    public static final float DOUBLE_DIGIT_RIGHT = 1.0f;
    public static final float SMALL_DIGIT_LEFT = 47.0f / BMP_WIDTH;
    public static final float SMALL_DIGIT_RIGHT = 73.0f / BMP_WIDTH;

    public StripGauge(MapTouchHandler touchEngine, int indicatorType) {
        mTouchEngine = touchEngine;
        mType = indicatorType;
        // Each construction resets the static slot, and with it the texture id seen by every
        // instance, to -1.
        textures[0] = -1;
    }

    /**
     * Maps a character to its row in the glyph column, in rows of DIGIT_HEIGHT counted from
     * texture coordinate 0. '9' is row 0, down to '0' at row 9; '-' is row 10; comma and point
     * share row 11; any other character gives row 12. For example, '3' gives row 6, which starts
     * at 6 * 64 / 1024 = 0.375.
     */
    public static int glyphIndex(final char ch) {
        switch (ch)
        {
            case '-':
                return 10;
            case '0':
                return 9;
            case '1':
                return 8;
            case '2':
                return 7;
            case '3':
                return 6;
            case '4':
                return 5;
            case '5':
                return 4;
            case '6':
                return 3;
            case '7':
                return 2;
            case '8':
                return 1;
            case '9':
                return 0;
            case ',':
                return 11;
            case '.':
                return 11;
        }
        return 12;
    }

    /**
     * Only with metres as the altitude unit, and only on the altitude strip, a value above 9999 is
     * reduced modulo 10000 and truncated, so 12345.6 shows as 2345. Feet, speed, negative values
     * and values up to 9999 pass through unchanged.
     */
    public final float wrapToDisplay(final float value) {
        if (NavigationState.getAltUnit() == NavigationState.M)
        {
            if (value > 9999.0f)
            {
                if (mType == StripGauge.ALTITUDE_STRIP)
                {
                    if (value > 9999.0f)
                    {
                        return ((int) (value % 10000.0f));
                    }
                }
            }
        }
        return value;
    }

    /**
     * Draws one scale number at the current matrix origin; the caller's translation has already
     * moved the scale quads to a tick. The value is wrapped and its sign dropped. It is then
     * formatted with a format string built from "%0", the total digit count and "d", and only that
     * many leading characters are drawn: big cells first, then the narrower small cells.
     */
    public final void drawNumber(final GL10 gl, float value) {
        value = wrapToDisplay(value);

        boolean negative = false;
        // No minus glyph is emitted; the 0.8 grey tint below is the only sign that the value is
        // negative.
        if (value < 0.0f)
        {
            value = -value;
            negative = true;
        }

        // For example, with 3 + 2 digits, 1200 yields 01200: the big cells show 012 and the small
        // cells 00.
        final String text = String.format(GeometryUtil.padFormat(new StringBuilder("%0"), (int) (mBigDigitsNum + mSmallDigitsNum), "d"), (int) value);
        gl.glPushMatrix();

        gl.glEnable(GL10.GL_TEXTURE_2D);
        for (int i = 0; i < (mBigDigitsNum + mSmallDigitsNum); i++)
        {
            final float y = glyphIndex(text.charAt(i)) * DIGIT_HEIGHT / BMP_HEIGHT;
            if (i < mBigDigitsNum)
            {
                // Samples only the second half of the glyph row, from y + 0.03125 to y + 0.0625.
                mStripValuesBig.buildTextureTriangles(SMALL_DIGIT_LEFT, SMALL_DIGIT_RIGHT, y + (0.5f * DIGIT_HEIGHT) / BMP_HEIGHT, y + DIGIT_HEIGHT / BMP_HEIGHT);
                if (negative)
                {
                    mStripValuesBig.draw(gl, 0.8f, 0.8f, 0.8f, textures[0]);
                }
                else
                {
                    mStripValuesBig.draw(gl, 1.0f, 1.0f, 1.0f, textures[0]);
                }
                // Moves right one big cell. The push and pop around the loop keep these moves
                // local to this number.
                gl.glTranslatef(mOneScaleDigitWidthBig, 0.0f, 0.0f);
            }
            else
            {
                mStripValuesSmall.buildTextureTriangles(SMALL_DIGIT_LEFT, SMALL_DIGIT_RIGHT, y + (0.5f * DIGIT_HEIGHT) / BMP_HEIGHT, y + DIGIT_HEIGHT / BMP_HEIGHT);
                if (negative)
                {
                    mStripValuesSmall.draw(gl, 0.8f, 0.8f, 0.8f, textures[0]);
                }
                else
                {
                    mStripValuesSmall.draw(gl, 1.0f, 1.0f, 1.0f, textures[0]);
                }
                gl.glTranslatef(mOneScaleDigitWidthSmall, 0.0f, 0.0f);
            }
        }

        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
    }

    /**
     * Writes a short string into an info band, centred on the strip. The quad starts at the right
     * edge and moves left one character width per glyph, so the string is drawn from its last
     * character backwards. dark puts the text in the bottom band in cyan; otherwise it goes to the
     * top band in white.
     */
    public final void drawText(final GL10 gl, final boolean dark, final String text) {
        float topShift = 0.0f;
        if (!dark)
        {
            // The lift mSTop - mBottom moves the quad from the bottom band (mBottom + line width
            // up to mSBottom - line width) to mSTop + line width up to mTop - line width, because
            // both bands are mInfoHeight tall.
            topShift = mSTop - mBottom;
        }

        gl.glPushMatrix();
        // Take n characters of width w in a strip of width W. The last glyph's right edge lands at
        // mRight + (n*w - W) / 2 and the first glyph's left edge n*w further left, so the text is
        // centred. For example, 4 characters of width 10 in a width of 100 span mLeft + 30 to
        // mLeft + 70.
        gl.glTranslatef((mNumInfoWidth * text.length() - mWidth) / 2.0f, topShift, 0.0f);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        for (int i = text.length() - 1; i >= 0; i--)
        {
            final float y = glyphIndex(text.charAt(i)) * DIGIT_HEIGHT / BMP_HEIGHT;
            mNumInfo.buildTextureTriangles(SMALL_DIGIT_LEFT, SMALL_DIGIT_RIGHT, y + (0.5f * DIGIT_HEIGHT) / BMP_HEIGHT, y + DIGIT_HEIGHT / BMP_HEIGHT);
            if (dark)
            {
                mNumInfo.draw(gl, 0.0f, 1.0f, 1.0f, textures[0]);
            }
            else
            {
                mNumInfo.draw(gl, 1.0f, 1.0f, 1.0f, textures[0]);
            }
            gl.glTranslatef(-mNumInfoWidth, 0.0f, 0.0f);
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glPopMatrix();
    }

    public final float getLeft() {
        return mLeft;
    }

    public final float getRight() {
        return mRight;
    }

    /**
     * Lays out the strip in the given rectangle and rebuilds all geometry; it expects top greater
     * than bottom. The order is: clamp the width, size the info bands and scale area, size the
     * readout digits, build the backgrounds, outline, bug, tick, scale quads and info fills and
     * quads, and finally enable drawing.
     */
    public final void setBounds(final float left, final float right, final float top, final float bottom, final float lineWidth) {
        mLeft = left;
        mRight = right;
        mTop = top;
        mBottom = bottom;
        mLineWidth = lineWidth;

        if (mType == ALTITUDE_STRIP)
        {
            mScaleOnLeft = true;
            // Registers the rectangle exactly as passed, before the width clamp below, and keeps
            // the returned id for the tap highlight.
            mEventID = mTouchEngine.addAction(left, right, bottom, top, MapTouchHandler.ALTITUDE_STRIP);
            // Altitude strips are at most (top - bottom) / 3.5 wide and keep their left edge. For
            // example, a rectangle 350 tall and 150 wide becomes 100 wide, anchored at mLeft.
            final float movableWidth = (top - bottom) / 3.5f;
            if (mRight - mLeft > movableWidth)
            {
                mRight = mLeft + movableWidth;
            }
        }
        else if (mType == SPEED_STRIP)
        {
            mScaleOnLeft = false;
            mEventID = mTouchEngine.addAction(left, right, bottom, top, MapTouchHandler.SPEED_STRIP);
            // Speed strips are at most (top - bottom) / 3.8 wide and keep their right edge. A
            // height of 380 limits the width to 100.
            final float movableWidth = (top - bottom) / 3.8f;
            if (mRight - mLeft > movableWidth)
            {
                mLeft = mRight - movableWidth;
            }
        }

        mWidth = mRight - mLeft;

        if (mType == ALTITUDE_STRIP)
        {
            // The info band is as tall as a digit that is one sixth of the strip width wide (one
            // fifth for speed): a width of 100 gives 100 * 1.6 / 6 ≈ 26.7, or 32 for speed.
            mInfoHeight = mWidth * DIGIT_HEIGHT / DIGIT_WIDTH / 6.0f;
        }
        else
        {
            mInfoHeight = mWidth * DIGIT_HEIGHT / DIGIT_WIDTH / 5.0f;
        }

        mSTop = mTop - mInfoHeight;
        mSBottom = mBottom + mInfoHeight;
        mCentreY = mSTop - ((mSTop - mSBottom) / 2.0f);

        mBigBarWidth = mWidth / 8.0f;

        if (mType == ALTITUDE_STRIP)
        {
            mScaleLinesNum = 1.7f;
            mAGLStripWidth = mWidth / 10.0f;

            // The readout runs from 17% of the width to one line width short of the right edge;
            // the ticks and the AGL bar sit at the left.
            mDigitsLeft = 0.17f * mWidth + mLeft;
            mDigitsRight = mRight - mLineWidth;

            // Any altitude unit other than feet gets a step of 50 and 2 + 2 digits; feet get a
            // step of 200 and 3 + 2 digits.
            if (NavigationState.getAltUnit() != NavigationState.FEET)
            {
                mScaleStep = 50.0f;
                mBigDigitsNum = 2.0f;
                mSmallDigitsNum = 2.0f;
            }
            else
            {
                mScaleStep = 200.0f;
                mBigDigitsNum = 3.0f;
                mSmallDigitsNum = 2.0f;   // small digit is 0.8 of big
            }

            // Small digits are 0.8 times the width of big ones, so the readout width is shared out
            // in units of big + 0.8 * small. Feet give 4.6 units: a 92-wide readout yields big
            // digits 20 wide and 32 tall, and small digits 16 wide and 25.6 tall.
            final float digitsNum = mBigDigitsNum + 0.8f * mSmallDigitsNum;
            final float digitsTotalWidth = mDigitsRight - mDigitsLeft;
            mBigDigitWidth = 1.0f / digitsNum * digitsTotalWidth;
            mSmallDigitWidth = 0.8f / digitsNum * digitsTotalWidth;
            mBigDigitHeight = mBigDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;
            mSmallDigitHeight = mSmallDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;
        }
        else if (mType == SPEED_STRIP)
        {
            mScaleLinesNum = 1.7f;
            // The speed readout starts at the left; 18% of the width plus 1.5 line widths at the
            // right is left for the ticks.
            mDigitsLeft = mLeft + 3.0f * mLineWidth;
            mDigitsRight = mRight - 0.18f * mWidth - 1.5f * mLineWidth;

            if (NavigationState.getSpeedUnit() == NavigationState.KMH)
            {
                mScaleStep = 20.0f;
            }
            mScaleStep = 10.0f;

            mBigDigitsNum = 2.0f;
            mSmallDigitsNum = 1.0f;
            // Two big digits and one rolling small digit share the span equally, so the small
            // digit is the same size as the big ones.
            mBigDigitWidth = (mDigitsRight - mDigitsLeft) / 3.0f;
            mSmallDigitWidth = mBigDigitWidth;
            mBigDigitHeight = mBigDigitWidth * DIGIT_HEIGHT / DIGIT_WIDTH;
            mSmallDigitHeight = mBigDigitHeight;
        }

        // Every textured quad is released before its triangles are rebuilt below, on each
        // setBounds call.
        mBigDigit.release();
        mSmallDigit.release();
        mBottomInfo.release();
        mTopInfo.release();
        mStripValuesBig.release();
        mStripValuesSmall.release();
        mNumInfo.release();

        // whole strip
        int vertIndex = 0;
        // Room for one rectangle of 6 vertices with 3 floats each. vertCount is an array so that
        // addRectangle can advance the count through it.
        final float[] vertices = new float[3 * 6];
        final int[] vertCount = {vertIndex};
        GLShape.addRectangle(vertices, vertCount, mLeft, mRight, mSBottom, mSTop);
        mBackground.makeFloatBuffer(vertices, 4, vertCount[0] * 3);

        // strip contour
        mFrameContour.clear();
        final float[] stripFrame = new float[200];
        mFrameContour.addVertexLine(stripFrame, mLeft, mBottom, mRight, mSTop);
        mFrameContour.addVertexLine(stripFrame, mLeft, mSBottom, mRight, mTop);
        mFrameContour.makeFloatBuffer(stripFrame);

        // backgrounds for digits
        final float digitBackgroundHeightIncrement = mLineWidth * 2.5f;

        vertIndex = 0;
        // Room for 15 vertices: a rectangle, the pointer triangle and a second rectangle, 6 + 3 +
        // 6.
        final float[] digitBackgroundVertices = new float[15 * 3];
        final int[] digitBackgroundVertCount = {vertIndex};

        // The readout's arrow points toward the scale: with the scale on the left (altitude) the
        // tip is near mLeft, otherwise near mRight.
        if (mScaleOnLeft)
        {
            // Box for the big digits: the big digit height plus 2.5 line widths above and below
            // the centre line.
            GLShape.addRectangle(digitBackgroundVertices, digitBackgroundVertCount, mDigitsLeft, mDigitsLeft + mBigDigitsNum * mBigDigitWidth,
                    mCentreY - mBigDigitHeight / 2.0f - digitBackgroundHeightIncrement, mCentreY + mBigDigitHeight / 2.0f + digitBackgroundHeightIncrement);
            GLShape.AddTriangle(digitBackgroundVertices, digitBackgroundVertCount, 1, mLeft + 1.8f * mLineWidth, mCentreY, mDigitsLeft, mCentreY - mBigDigitHeight / 2.0f, mDigitsLeft, mCentreY + mBigDigitHeight / 2.0f);
            // The small-digit box is taller, twice the small digit height plus margins, because
            // the rolling quad spans mCentreY ± mSmallDigitHeight.
            GLShape.addRectangle(digitBackgroundVertices, digitBackgroundVertCount, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - digitBackgroundHeightIncrement, mDigitsRight,
                    mCentreY - mSmallDigitHeight - digitBackgroundHeightIncrement, mCentreY + mSmallDigitHeight + digitBackgroundHeightIncrement);
        }
        else
        {
            // Mirror layout for the speed strip: the big digits sit at the left and the arrow
            // points right.
            GLShape.addRectangle(digitBackgroundVertices, digitBackgroundVertCount, mDigitsLeft - digitBackgroundHeightIncrement, mDigitsLeft + (mBigDigitsNum + mSmallDigitsNum) * mBigDigitWidth,
                    mCentreY - mBigDigitHeight / 2.0f - digitBackgroundHeightIncrement, mCentreY + mBigDigitHeight / 2.0f + digitBackgroundHeightIncrement);
            GLShape.AddTriangle(digitBackgroundVertices, digitBackgroundVertCount, 1, mRight - 1.8f * mLineWidth, mCentreY, mDigitsRight, mCentreY - mBigDigitHeight / 2.0f, mDigitsRight, mCentreY + mBigDigitHeight / 2.0f);
            GLShape.addRectangle(digitBackgroundVertices, digitBackgroundVertCount, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - digitBackgroundHeightIncrement, mDigitsRight + digitBackgroundHeightIncrement,
                    mCentreY - mSmallDigitHeight - digitBackgroundHeightIncrement, mCentreY + mSmallDigitHeight + digitBackgroundHeightIncrement);
        }

        mBigDigitBackground.makeFloatBuffer(digitBackgroundVertices, 4, digitBackgroundVertCount[0] * 3);

        // contour of background for digits
        final float digitsBackgroundHeightIncrement = mLineWidth * 1.7f;

        mBigDigitOutline.clear();
        // The outline traces the filled shapes with a margin of 1.7 line widths instead of 2.5, so
        // its rectangle edges lie inside the fill.
        final float[] digitBackgroundFrame = new float[72 * 3];
        if (mScaleOnLeft)
        {
            // Starts and ends on mRight and runs around the small box, the big box and the arrow
            // tip; no segment joins the two mRight points.
            mBigDigitOutline.addVertex(digitBackgroundFrame, mRight, mCentreY + mSmallDigitHeight + digitsBackgroundHeightIncrement);
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - digitsBackgroundHeightIncrement, mCentreY + mSmallDigitHeight + digitsBackgroundHeightIncrement);
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - digitsBackgroundHeightIncrement, mCentreY + mBigDigitHeight / 2.0f + digitsBackgroundHeightIncrement); // 2
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsLeft, mCentreY + mBigDigitHeight / 2.0f + digitsBackgroundHeightIncrement); // 3
            mBigDigitOutline.addVertex(digitBackgroundFrame, mLeft + 1.8f * mLineWidth, mCentreY); // 4
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsLeft, mCentreY - mBigDigitHeight / 2.0f - digitsBackgroundHeightIncrement); // 5
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - digitsBackgroundHeightIncrement, mCentreY - mBigDigitHeight / 2.0f - digitsBackgroundHeightIncrement);
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - digitsBackgroundHeightIncrement, mCentreY - mSmallDigitHeight - digitsBackgroundHeightIncrement);
            mBigDigitOutline.addVertex(digitBackgroundFrame, mRight, mCentreY - mSmallDigitHeight - digitsBackgroundHeightIncrement);
        }
        else
        {
            // Starts and ends on mLeft and reaches the arrow tip near mRight; the mLeft side is
            // left open.
            mBigDigitOutline.addVertex(digitBackgroundFrame, mLeft, mCentreY + mBigDigitHeight / 2.0f + digitsBackgroundHeightIncrement);
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - digitsBackgroundHeightIncrement, mCentreY + mBigDigitHeight / 2.0f + digitsBackgroundHeightIncrement); // 2
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - digitsBackgroundHeightIncrement, mCentreY + mSmallDigitHeight + digitsBackgroundHeightIncrement); // 3
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsRight + digitsBackgroundHeightIncrement, mCentreY + mSmallDigitHeight + digitsBackgroundHeightIncrement); // 4
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsRight + digitsBackgroundHeightIncrement, mCentreY + mBigDigitHeight / 2.0f); // 5
            mBigDigitOutline.addVertex(digitBackgroundFrame, mRight - 1.8f * mLineWidth, mCentreY); // 6
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsRight + digitsBackgroundHeightIncrement, mCentreY - mBigDigitHeight / 2.0f); // 7
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsRight + digitsBackgroundHeightIncrement, mCentreY - mSmallDigitHeight - digitsBackgroundHeightIncrement); //8
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - digitsBackgroundHeightIncrement, mCentreY - mSmallDigitHeight - digitsBackgroundHeightIncrement);
            mBigDigitOutline.addVertex(digitBackgroundFrame, mDigitsLeft + mBigDigitsNum * mBigDigitWidth - digitsBackgroundHeightIncrement, mCentreY - mBigDigitHeight / 2.0f - digitsBackgroundHeightIncrement);
            mBigDigitOutline.addVertex(digitBackgroundFrame, mLeft, mCentreY - mBigDigitHeight / 2.0f - digitsBackgroundHeightIncrement);
        }
        mBigDigitOutline.makeFloatBuffer(digitBackgroundFrame);

        vertIndex = 0;
        final float[] bugVertices = new float[3 * 6];
        final int[] bugVertCount = {vertIndex};
        if (mScaleOnLeft)
        {
            // Each triangle fills the space between the strip edge and a slant running from the
            // edge at mCentreY to half a big digit above or below. Together they leave a V-shaped
            // notch that opens toward the readout.
            GLShape.AddTriangle(bugVertices, bugVertCount, 1, mLeft + 1.0f * mLineWidth, mCentreY, mDigitsLeft - mLineWidth, mCentreY + mBigDigitHeight / 2.0f, mLeft + 1.0f * mLineWidth, mCentreY + mBigDigitHeight / 2.0f);
            GLShape.AddTriangle(bugVertices, bugVertCount, 1, mLeft + 1.0f * mLineWidth, mCentreY, mDigitsLeft - mLineWidth, mCentreY - mBigDigitHeight / 2.0f, mLeft + 1.0f * mLineWidth, mCentreY - mBigDigitHeight / 2.0f);
        }
        else
        {
            GLShape.AddTriangle(bugVertices, bugVertCount, 1, mRight - 1.0f * mLineWidth, mCentreY, mDigitsRight + mLineWidth, mCentreY + mBigDigitHeight / 2.0f, mRight - 1.0f * mLineWidth, mCentreY + mBigDigitHeight / 2.0f);
            GLShape.AddTriangle(bugVertices, bugVertCount, 1, mRight - 1.0f * mLineWidth, mCentreY, mDigitsRight + mLineWidth, mCentreY - mBigDigitHeight / 2.0f, mRight - 1.0f * mLineWidth, mCentreY - mBigDigitHeight / 2.0f);
        }
        mBug.makeFloatBuffer(bugVertices, 4, bugVertCount[0] * 3);

        // A single tick at mCentreY, running from half a line width inside the scale-side edge to
        // mBigBarWidth inside it; draw repeats it at each step.
        mScaleBarBig.clear();
        final float[] scaleVertices = new float[4 * 2];
        if (mScaleOnLeft)
        {
            mScaleBarBig.addVertex(scaleVertices, mLeft + mLineWidth / 2.0f, mCentreY);
            mScaleBarBig.addVertex(scaleVertices, mLeft + mBigBarWidth, mCentreY);
        }
        else
        {
            mScaleBarBig.addVertex(scaleVertices, mRight - mLineWidth / 2.0f, mCentreY);
            mScaleBarBig.addVertex(scaleVertices, mRight - mBigBarWidth, mCentreY);
        }
        mScaleBarBig.makeFloatBuffer(scaleVertices);

        // scale values
        float scaleLeftShift = 0.0f;
        float scaleRightShift = 0.0f;
        if (mScaleOnLeft)
        {
            // Horizontal span for the scale numbers, from just past the ticks to the far side of
            // the strip.
            scaleLeftShift = mLeft + mBigBarWidth + 1.5f * mLineWidth;
            scaleRightShift = mRight - 3.0f * mLineWidth;
        }
        else
        {
            scaleLeftShift = mLeft + 4.0f * mLineWidth;
            scaleRightShift = mRight - mBigBarWidth - 2.5f * mLineWidth;
        }

        // big scale digits are widened only when more than three digits are shown
        float bigNumWidthIncrement = 1.0f;
        if (mBigDigitsNum + mSmallDigitsNum > 3.0f)
        {
            bigNumWidthIncrement = 1.3f;
        }
        // Splits the span into big * inc + small units: feet altitude (3 + 2 digits) uses inc 1.3
        // and 5.9 units, while a 2 + 1 speed readout uses inc 1 and 3 units. Heights follow the
        // 32:20 aspect, so a cell 10 wide is 16 tall.
        final float oneScaleDigitWidth = (scaleRightShift - scaleLeftShift) / (mBigDigitsNum * bigNumWidthIncrement + mSmallDigitsNum);
        mOneScaleDigitWidthBig = bigNumWidthIncrement * oneScaleDigitWidth;
        mOneScaleDigitWidthSmall = oneScaleDigitWidth;
        mOneScaleDigitHeightBig = mOneScaleDigitWidthBig * M_DIGIT_HEIGHT / M_DIGIT_WIDTH;
        mOneScaleDigitHeightSmall = mOneScaleDigitWidthSmall * M_DIGIT_HEIGHT / M_DIGIT_WIDTH;

        // Both scale quads start at the left of the span, centred on mCentreY; drawNumber and the
        // tick loop in draw translate them from there.
        mStripValuesBig.buildTriangles(scaleLeftShift, scaleLeftShift + mOneScaleDigitWidthBig, mCentreY - mOneScaleDigitHeightBig / 2, mCentreY + mOneScaleDigitHeightBig / 2);
        mStripValuesSmall.buildTriangles(scaleLeftShift, scaleLeftShift + mOneScaleDigitWidthSmall, mCentreY - mOneScaleDigitHeightSmall / 2, mCentreY + mOneScaleDigitHeightSmall / 2);

        // info background
        vertIndex = 0;
        final float[] infoVertices = new float[4 * 3 * 3];
        final int[] infoVertCount = {vertIndex};
        // Two rectangles: the bottom info band between mSBottom and mBottom and the top band
        // between mSTop and mTop.
        GLShape.addRectangle(infoVertices, infoVertCount, mLeft, mRight, mSBottom, mBottom);
        GLShape.addRectangle(infoVertices, infoVertCount, mLeft, mRight, mSTop, mTop);
        mInfoFill.makeFloatBuffer(infoVertices, 4, infoVertCount[0] * 3);

        // big digit
        mBigDigit.buildTriangles(mDigitsLeft, mDigitsLeft + mBigDigitWidth, mCentreY - mBigDigitHeight / 2.0f, mCentreY + mBigDigitHeight / 2.0f);

        // small digit
        mSmallDigit.buildTriangles(mDigitsLeft + mBigDigitsNum * mBigDigitWidth, mDigitsRight, mCentreY - mSmallDigitHeight, mCentreY + mSmallDigitHeight);

        // Label quads fill each info band less one line width on every side.
        mBottomInfo.buildTriangles(mLeft + mLineWidth, mRight - mLineWidth, mSBottom - mInfoHeight + mLineWidth, mSBottom - mLineWidth);
        mTopInfo.buildTriangles(mLeft + mLineWidth, mRight - mLineWidth, mTop - mInfoHeight + mLineWidth, mTop - mLineWidth);

        // Info characters are as tall as the band and 40/64 as wide: a band 32 high gives
        // characters 20 wide.
        mNumInfoWidth = (mTop - mSTop) * DIGIT_WIDTH / DIGIT_HEIGHT;
        mNumInfo.buildTriangles(mRight - mNumInfoWidth, mRight, mBottom + mLineWidth, mSBottom - mLineWidth);

        mEnableDraw = true;
    }

    /**
     * Renders one frame. Each layer covers the ones before it: background, scrolling ticks and
     * numbers, AGL bar, readout background and outline, bug, info fills, readout digits, info
     * texts, and finally the frame. The whole pass sits in one push and pop, so the caller's
     * matrix is unchanged afterwards.
     */
    public final void draw(final GL10 gl) {
        if (!mEnableDraw)
        {
            return;
        }

        final ColorRgba frameColor = GlScreenRenderer.getFrameColorDay();

        // -1000000 marks a missing value. It remains when the strip type, speed source or speed
        // unit matches none of the branches below.
        float value = -1000000.0f;

        if (mType == ALTITUDE_STRIP)
        {
            // Uses the barometric altitude when AirDataHelper reports it in use, otherwise GPS
            // altitude, both in the current altitude unit.
            if (AirDataHelper.isUsingBaroAltitude())
            {
                value = AirDataHelper.getBaroAltitude(NavigationState.getAltUnit());
            }
            else
            {
                value = AirDataHelper.getGpsAltitude(NavigationState.getAltUnit());
            }
        }
        else if (mType == SPEED_STRIP)
        {
            // Speed source 0 is ground speed, 1 is getAirspeed and 2 is getTrueAirspeed. The same
            // code later picks the bottom label and the background tint.
            final int speedStripSpeed = AirDataHelper.getSpeedStripSpeed();
            if (speedStripSpeed == 0)
            {
                // GPS ground speed in the selected speed unit
                switch (NavigationState.getSpeedUnit())
                {
                    // Unit codes 0, 1 and 2 read gs_kt, gs_kmh and gs_mph; any other code leaves
                    // the sentinel.
                    case 0:
                        value = NavigationState.gs_kt;
                        break;

                    case 1:
                        value = NavigationState.gs_kmh;
                        break;

                    case 2:
                        value = NavigationState.gs_mph;
                        break;
                }
            }
            else if (speedStripSpeed == 1)
            {
                value = AirDataHelper.getAirspeed();
            }
            else if (speedStripSpeed == 2)
            {
                value = AirDataHelper.getTrueAirspeed();
            }
        }

        // The wrapped copy is used only by the readout digits; the scale and bug use the unwrapped
        // value.
        final float modifiedValue = wrapToDisplay(value);

        gl.glPushMatrix();
        // A tapped strip gets a fixed highlight colour, whatever mBackgroundLevel is.
        if (mEventID == MapTouchHandler.getTappedId())
        {
            gl.glColor4f(0.96484375f, 0.78125f, 0.11328125f, 1.0f);
            mBackground.draw(gl);
        }
        else
        {
            if (mBackgroundLevel != 0.0f)
            {
                setBackgroundColor(gl);
                mBackground.draw(gl);
            }
        }

        final ColorRgba lineColor = GlScreenRenderer.getFrameColorDay();
        boolean valueNotFound = false;
        float pointerValue = value;
        // With no value the scale is laid out as if at 0, but its numbers are suppressed.
        if (value == -1000000.0f)
        {
            pointerValue = 0.0f;
            valueNotFound = true;
        }

        float startPosition = -1000000.0f;
        if (pointerValue != -1000000.0f)
        {
            // The value truncated toward zero to a whole step: 1270 with step 200 gives 1200, and
            // -130 gives 0.
            startPosition = (int) (pointerValue / mScaleStep) * mScaleStep;
        }

        // Screen distance between ticks: half the scale area divided by mScaleLinesNum, so a scale
        // area 340 high gives 170 / 1.7 = 100.
        final float scaleLinesSpace = (mSTop - mSBottom) / 2.0f / mScaleLinesNum;
        // Offset of the start tick from the pointer line. For 1270 at step 200 and spacing 100:
        // (1200 - 1270) / 200 * 100 = -35, so the 1200 tick sits 35 below the centre. For -130 the
        // 0 tick sits 65 above.
        final float deltaY = (startPosition - pointerValue) / mScaleStep * scaleLinesSpace;

        // Number of steps that fit between the start tick and each edge of the scale area, less a
        // line width, allowing a third of a scale glyph's height of overhang. The info fill drawn
        // later covers anything that reaches into the bands.
        int upNum = (int) ((mSTop - mLineWidth - mCentreY - deltaY + mOneScaleDigitHeightBig / 3) / scaleLinesSpace);
        int downNum = (int) ((mCentreY + deltaY - mSBottom + mLineWidth + mOneScaleDigitHeightBig / 3) / scaleLinesSpace);

        gl.glPushMatrix();
        gl.glTranslatef(0.0f, deltaY, 0.0f);
        gl.glPushMatrix();
        // The upward pass draws the start tick and upNum ticks above it. The inner push and pop
        // return to the start tick for the downward pass.
        for (int i = 0; i <= upNum; i++)
        {
            mScaleBarBig.drawLines(gl, GL10.GL_LINES, mLineWidth, lineColor.r, lineColor.g, lineColor.b, lineColor.a, false);
            if (!valueNotFound)
            {
                drawNumber(gl, startPosition + mScaleStep * i);
            }
            gl.glTranslatef(0.0f, scaleLinesSpace, 0.0f);
        }
        gl.glPopMatrix();

        // The downward pass translates before drawing, so it begins one step below the start tick
        // and labels startPosition minus one step, two steps and so on.
        for (int i = 0; i < downNum; i++)
        {
            gl.glTranslatef(0.0f, -scaleLinesSpace, 0.0f);
            mScaleBarBig.drawLines(gl, GL10.GL_LINES, mLineWidth, lineColor.r, lineColor.g, lineColor.b, lineColor.a, false);
            if (!valueNotFound)
            {
                drawNumber(gl, startPosition - mScaleStep * (i + 1));
            }
        }
        gl.glPopMatrix();

        // Magenta bar from the strip bottom up to where the ground lies on this scale, drawn only
        // when there is an altitude value.
        if (mType == ALTITUDE_STRIP)
        {
            if (!valueNotFound)
            {
                float gpsAGL = -1000000.0f;
                if (AirDataHelper.isUsingBaroAltitude())
                {
                    gpsAGL = AirDataHelper.getBaroAglAltitude(NavigationState.getAltUnit());
                }
                else
                {
                    // Without barometric altitude, code 0 reads mGPS_AGL_ft and code 1 reads
                    // mGPS_AGL_m; any other unit leaves the sentinel, and no bar is drawn.
                    switch (NavigationState.getAltUnit())
                    {
                        case 0:
                            gpsAGL = AirDataHelper.mGPS_AGL_ft;
                            break;

                        case 1:
                            gpsAGL = AirDataHelper.mGPS_AGL_m;
                            break;
                    }
                }

                if (gpsAGL != -1000000.0f)
                {
                    // Height above ground in half-scale units. In feet with step 200 the
                    // half-scale is 1.7 * 200 = 340, so 170 gives 0.5.
                    float agLY = gpsAGL / (mScaleLinesNum * mScaleStep);
                    // Clamping at -1 keeps the bar top no higher than mSTop.
                    if (agLY < -1.0f)
                    {
                        agLY = -1.0f;
                    }
                    // At 1 or more the ground lies below the visible scale and nothing is drawn.
                    if (agLY < 1.0f)
                    {
                        // Ground level is agLY half-scales below the centre: 0.5 puts the bar top
                        // halfway between mCentreY and mSBottom.
                        agLY = mCentreY - (mSTop - mCentreY) * agLY;
                        final float[] aglStripVertices = new float[18];
                        int vertIndex = 0;
                        final int[] vertCount = {vertIndex};
                        final GLShape agLStrip = new GLShape();
                        GLShape.addRectangle(aglStripVertices, vertCount, mLeft + mLineWidth / 2, mLeft + mLineWidth / 2 + mAGLStripWidth, mBottom, agLY);
                        agLStrip.makeFloatBuffer(aglStripVertices, 4, vertCount[0] * 3);
                        gl.glColor4f(1.0f, 0.0f, 1.0f, 1.0f);
                        agLStrip.drawMode(gl);
                    }
                }
            }
        }

        // The readout background is drawn after the scale and AGL bar so that it hides the ticks
        // and numbers passing behind the readout.
        gl.glColor4f(0.0f, 0.0f, 0.0f, 1.0f);
        mBigDigitBackground.draw(gl);

        // Mode 3 is the GL line-strip primitive, so the outline vertices are joined in order and
        // the strip is not closed.
        mBigDigitOutline.drawLines(gl, 3, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, false);

        // draw bug
        if (value != -1000000.0f)
        {
            // The bug is drawn only when there is a value and the bug of this strip's kind is
            // shown; otherwise the sentinel fails the range test below.
            float bugValue = -1000000.0f;

            if ((mType == ALTITUDE_STRIP) && (NavigationState.isAltitudeBugShown()))
            {
                // Difference from the bug in half-scale units, scaled the same way as the AGL bar.
                bugValue = value - NavigationState.getAltitudeBug();
                bugValue = bugValue / (mScaleLinesNum * mScaleStep);
            }
            else if ((mType == SPEED_STRIP) && (NavigationState.isSpeedBugShown()))
            {
                bugValue = value - NavigationState.getSpeedBug();
                bugValue = bugValue / (mScaleLinesNum * mScaleStep);
            }

            // Only a bug within one half-scale of the value, that is, on the visible scale, is
            // drawn.
            if ((bugValue > -1.0f) && (bugValue < 1.0f))
            {
                // mCentreY - mSTop is negative, so a bug above the current value moves up. For
                // speed 100, bug 110 and step 10: -10 / 17 ≈ -0.59, and times -170 that is about
                // +100.
                bugValue *= mCentreY - mSTop;
                gl.glPushMatrix();
                gl.glTranslatef(0.0f, bugValue, 0.0f);
                gl.glColor4f(0.0f, 1.0f, 1.0f, 1.0f);
                mBug.draw(gl);
                gl.glPopMatrix();
            }
        }

        // The info bands are filled after the scale so that ticks and numbers reaching into them
        // are covered.
        if (mBackgroundLevel != 0.0)
        {
            setBackgroundColor(gl);
            mInfoFill.draw(gl);
        }

        // GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending. It stays on for
        // every glyph until just before the frame lines.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

        float smallDigitsValue = -1000000.0f;
        if (value != -1000000.0f)
        {
            // Makes the big digits step a little before the small drum completes a turn. With two
            // small digits, 1296 splits into 12 hundreds and 96; since 0.96 > 0.94 the hundreds
            // become 13 and the result is 1396. The big digits then show 013 while the drum still
            // uses 96.
            if (mSmallDigitsNum == 2.0f)
            {
                float smallDigitsNum;
                smallDigitsNum = (int) (modifiedValue / 100.0f);
                smallDigitsValue = (modifiedValue - smallDigitsNum * 100.0f);
                if (smallDigitsValue / 100.0f > 0.94f)
                {
                    smallDigitsNum = smallDigitsNum + 1.0f;
                }
                smallDigitsValue = smallDigitsValue + smallDigitsNum * 100.0f;
            }
            else if (mSmallDigitsNum == 1.0f)
            {
                float smallDigitsNum;
                // A single small digit works in tens with a 0.96 threshold. 129.7 splits into 12
                // tens and 9.7, which is above 9.6, so the value becomes 139.7 and the big digits
                // read 13.
                smallDigitsNum = (int) (modifiedValue / 10.0f);
                smallDigitsValue = (modifiedValue - smallDigitsNum * 10.0f);
                if (smallDigitsValue / 10.0f > 0.96f)
                {
                    smallDigitsNum = smallDigitsNum + 1.0f;
                }
                smallDigitsValue = smallDigitsValue + smallDigitsNum * 10.0f;
            }
        }
        // Only the leading characters feed the big digits; the small drum is positioned from
        // smallDigitsValue itself.
        final String text = String.format(GeometryUtil.padFormat(new StringBuilder("%0"), (int) (mBigDigitsNum + mSmallDigitsNum), "d"), (int) (smallDigitsValue));
        if (text.length() >= mBigDigitsNum + mSmallDigitsNum)
        {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glPushMatrix();
            for (int i = 0; i < mBigDigitsNum; i++)
            {
                // Big readout digits use their own column, where digit d sits at row 12 - d
                // (intChar - 48 is the character's offset from '0'): '0' is row 12 and '9' is row
                // 3.
                final int intChar = text.charAt(i);
                if (smallDigitsValue != -1000000.0f)
                {
                    final float multiple = intChar - 48;
                    final float row = 12 - multiple;

                    mBigDigit.buildTextureTriangles(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, row * DIGIT_HEIGHT / BMP_HEIGHT, (row + 1.0f) * DIGIT_HEIGHT / BMP_HEIGHT);
                    mBigDigit.draw(gl, 1.0f, 1.0f, 1.0f, textures[0]);
                }
                else
                {
                    // Without a value, every big cell shows the glyph at row 15, tinted red.
                    mBigDigit.buildTextureTriangles(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, (15.0f * DIGIT_HEIGHT) / BMP_HEIGHT, (16.0f * DIGIT_HEIGHT) / BMP_HEIGHT);
                    mBigDigit.draw(gl, 1.0f, 0.0f, 0.0f, textures[0]);
                }
                gl.glTranslatef(mBigDigitWidth, 0.0f, 0.0f);
            }
            gl.glPopMatrix();

            // The drum scrolls smoothly instead of stepping: its texture window slides with the
            // remainder.
            if (smallDigitsValue != -1000000.0f)
            {
                if (mSmallDigitsNum == 1.0f)
                {
                    // Single-digit drum: the window centre starts at 0.78125 and moves 0.625 over
                    // a full decade. The window spans two glyph rows to match the quad's height of
                    // 2 * mSmallDigitHeight; a remainder of 5 gives 0.78125 - 0.3125 = 0.46875.
                    float y = 0.78125f;
                    y = y - (smallDigitsValue % 10.0f) / 10.0f * ((50.0f) / 80.0f);
                    mSmallDigit.buildTextureTriangles(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, y - DIGIT_HEIGHT / BMP_HEIGHT, y + DIGIT_HEIGHT / BMP_HEIGHT);
                }
                else
                {
                    // Two-digit drum: the centre starts at 0.234375 and moves 20/128 = 0.15625
                    // over a full hundred, with a one-row window. A remainder of 50 gives 0.15625.
                    float y = 0.234375f;
                    y = y - (smallDigitsValue % 100.0f) / 100.0f * ((20.0f) / 128.0f);
                    mSmallDigit.buildTextureTriangles(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, y - (0.5f * DIGIT_HEIGHT) / BMP_HEIGHT, y + (0.5f * DIGIT_HEIGHT) / BMP_HEIGHT);
                }
                mSmallDigit.draw(gl, 1.0f, 1.0f, 1.0f, textures[0]);
            }
            else
            {
                // Row 15, drawn in red, in the column that matches the drum style.
                if (mSmallDigitsNum == 1.0f)
                {
                    mSmallDigit.buildTextureTriangles(BIG_DIGIT_LEFT, BIG_DIGIT_RIGHT, (15.0f * DIGIT_HEIGHT) / BMP_HEIGHT, (16.0f * DIGIT_HEIGHT) / BMP_HEIGHT);
                }
                else
                {
                    mSmallDigit.buildTextureTriangles(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 15.0f * DIGIT_HEIGHT / BMP_HEIGHT, (16.0f * DIGIT_HEIGHT) / BMP_HEIGHT);
                }
                mSmallDigit.draw(gl, 1.0f, 0.0f, 0.0f, textures[0]);
            }

            gl.glDisable(GL10.GL_TEXTURE_2D);
        }

        gl.glEnable(GL10.GL_TEXTURE_2D);
        if (mType == ALTITUDE_STRIP)
        {
            // Altitude strips show the formatted QNH in cyan in the bottom band.
            drawText(gl, true, AirDataHelper.formatQnh(AirDataHelper.mPressureUnit));
        }
        else
        {
            // Speed strips show a label band chosen by speed source: cyan for sources 1 and 2,
            // white for ground speed.
            final int speedStripSpeed = AirDataHelper.getSpeedStripSpeed();
            if (speedStripSpeed == 1)
            {
                mBottomInfo.buildTextureTriangles(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.54375f, 0.5625f);
                mBottomInfo.draw(gl, 0.0f, 1.0f, 1.0f, textures[0]);
            }
            else if (speedStripSpeed == 2)
            {
                mBottomInfo.buildTextureTriangles(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.575f, 0.59375f);
                mBottomInfo.draw(gl, 0.0f, 1.0f, 1.0f, textures[0]);
            }
            else
            {
                mBottomInfo.buildTextureTriangles(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.35625f, 0.375f);
                mBottomInfo.draw(gl, 1.0f, 1.0f, 1.0f, textures[0]);
            }
        }
        gl.glDisable(GL10.GL_TEXTURE_2D);

        if (mType == ALTITUDE_STRIP)
        {
            if (NavigationState.isAltitudeBugShown())
            {
                // With the bug shown, the top band displays the bug value, rounded half up for
                // non-negative values, so 1499.6 becomes 1500. Otherwise it shows a label chosen
                // by altitude unit.
                final String bugText = String.format(GeometryUtil.padFormat(new StringBuilder("%0"), (int) (mBigDigitsNum + mSmallDigitsNum), "d"), (int) (NavigationState.getAltitudeBug() + 0.5f));
                drawText(gl, false, bugText);
            }
            else
            {
                gl.glEnable(GL10.GL_TEXTURE_2D);
                if (NavigationState.getAltUnit() != NavigationState.FEET)
                {
                    mTopInfo.buildTextureTriangles(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.5125f, 0.53125f);
                }
                else
                {
                    mTopInfo.buildTextureTriangles(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.48125f, 0.5f);
                }

                mTopInfo.draw(gl, 1.0f, 1.0f, 1.0f, textures[0]);
                gl.glDisable(GL10.GL_TEXTURE_2D);
            }
        }

        if (mType == SPEED_STRIP)
        {
            if (NavigationState.isSpeedBugShown())
            {
                final String bugText = String.format(GeometryUtil.padFormat(new StringBuilder("%0"), (int) (mBigDigitsNum + mSmallDigitsNum), "d"), (int) (NavigationState.getSpeedBug() + 0.5f));
                drawText(gl, false, bugText);
            }
            else
            {
                gl.glEnable(GL10.GL_TEXTURE_2D);
                // Speed unit codes 0 to 2 each select a label band; any other code draws no top
                // label.
                switch (NavigationState.getSpeedUnit())
                {
                    case 0:
                        mTopInfo.buildTextureTriangles(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.3875f, 0.40625f);
                        mTopInfo.draw(gl, 1.0f, 1.0f, 1.0f, textures[0]);
                        gl.glDisable(GL10.GL_TEXTURE_2D);
                        break;

                    case 1:
                        mTopInfo.buildTextureTriangles(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.41875f, 0.4375f);
                        mTopInfo.draw(gl, 1.0f, 1.0f, 1.0f, textures[0]);
                        gl.glDisable(GL10.GL_TEXTURE_2D);
                        break;

                    case 2:
                        mTopInfo.buildTextureTriangles(DOUBLE_DIGIT_LEFT, DOUBLE_DIGIT_RIGHT, 0.45f, 0.46875f);
                        mTopInfo.draw(gl, 1.0f, 1.0f, 1.0f, textures[0]);
                        gl.glDisable(GL10.GL_TEXTURE_2D);
                        break;
                }
            }
        }

        // Blending is switched off before the frame lines, which come last so that nothing covers
        // them.
        gl.glDisable(GL10.GL_BLEND);
        mFrameContour.drawLines(gl, GL10.GL_LINES, mLineWidth, frameColor.r, frameColor.g, frameColor.b, frameColor.a, false);

        gl.glPopMatrix();
    }

    /**
     * Sets the current GL colour for the background fills: dark blue for barometric altitude or
     * speed sources 1 and 2, and the 0.2 grey otherwise. The state is read on every call, so a
     * change of source recolours the next frame.
     */
    public final void setBackgroundColor(final GL10 gl) {
        if (mType == ALTITUDE_STRIP)
        {
            if (AirDataHelper.isUsingBaroAltitude())
            {
                gl.glColor4f(0.0f, 0.0f, 0.4f, 1.0f);
            }
            else
            {
                gl.glColor4f(FILL_COLOR_R, FILL_COLOR_G, FILL_COLOR_B, 1.0f);
            }
        }
        else
        {
            final int speedStripSpeed = AirDataHelper.getSpeedStripSpeed();

            if (speedStripSpeed == 2)
            {
                gl.glColor4f(0.0f, 0.0f, 0.4f, 1.0f);
            }
            else if (speedStripSpeed == 1)
            {
                gl.glColor4f(0.0f, 0.0f, 0.4f, 1.0f);
            }
            else
            {
                gl.glColor4f(FILL_COLOR_R, FILL_COLOR_G, FILL_COLOR_B, 1.0f);
            }
        }
    }
}
