/*
 * Draws a vertical speed scale with a moving arrow and a bar for the rrd value held in
 * NavigationEngine. OnSurfaceChanged takes the screen rectangle, caps its width, derives the
 * centre line and builds all shapes once in InitShapes; draw does nothing until that has happened.
 * Each frame lays down the background, border and scale ticks, then moves the bar and the arrow
 * vertically in proportion to their value over mMaxValue, so the centre line is zero and the top
 * and bottom edges are plus and minus mMaxValue. The vertical speed unit setting picks both the
 * scale range and which speed and rrd values are used.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import javax.microedition.khronos.opengles.GL10;

// Vertical speed indicator with RRD marker
// Display range is <-maxValue, +maxValue>
public class OpenGLVario
{
    /**
     * Source of the rrd_ms / rrd_ftmin values read by DrawRRD.
     */
    private NavigationEngine navEngine;

    private float mLeft;
    private float mRight;
    private float mTop;
    private float mBottom;
    /**
     * Vertical middle of the indicator; zero lies here, as does the tip of the outline's notch.
     */
    private float mCenterY;
    private float mLineWidth;
    private GLShape mOutline;
    private GLShape mBackground;
    private GLShape mArrowFill;
    private GLShape mArrowOutline;
    private GLShape mScaleBars;
    private GLShape mRRD;
    /**
     * Indicator width; it also sets the notch half-height (mWidth) and the arrow half-height
     * (mWidth/3).
     */
    private float mWidth;
    /**
     * Value at the top edge, and its negative at the bottom, in the unit chosen in InitShapes.
     */
    private float mMaxValue;
    /**
     * Every mBigStepIndex-th tick is drawn longer.
     */
    private int mBigStepIndex;
    private float mSmallStep;
    /**
     * Alpha of the dark layer under the background; 0 skips that layer.
     */
    public float mBackgroundLevel;
    /**
     * False until OnSurfaceChanged has built the shapes.
     */
    public boolean mEnableDraw;

    public OpenGLVario(NavigationEngine _nav, Context _context)
    {
        mLineWidth = 0f;
        mMaxValue = 0f;
        mBigStepIndex = 0;
        mSmallStep = 0f;
        mBackgroundLevel = 0.3f; // Semi-transparent
        mEnableDraw = false;
        navEngine = _nav;
        mOutline = new GLShape();
        mBackground = new GLShape();
        mArrowFill = new GLShape();
        mArrowOutline = new GLShape();
        mScaleBars = new GLShape();
        mRRD = new GLShape();
    }

    /**
     * Draws the arrow at the vertical speed from AltitudeEngine.getVS(1); the -1E06 sentinel means
     * no value, and nothing is drawn.
     */
    private void DrawArrow(GL10 _gl, GLColor frameColor)
    {
        float vsLocal = AltitudeEngine.getVS(1);
        if (vsLocal == -1E06f)
            return;

        float vsLocalInMetrePerMinute;
        // Unit setting 0 converts m/s to ft/min (1 m/s = 196.85 ft/min); any other setting uses
        // the reading unchanged, matching the scale chosen in InitShapes.
        if (NavigationEngine.getVerticalSpeedUnit() != 0)
        {
            vsLocalInMetrePerMinute = vsLocal;
        }
        else
        {
            // m/s to ft/min
            vsLocalInMetrePerMinute = 196.85039f * vsLocal;
        }

        // Values beyond the scale are clamped to its edge and flagged, so the arrow stays on the
        // instrument and turns orange.
        boolean outRange = false;
        if(vsLocalInMetrePerMinute > mMaxValue) {
            vsLocalInMetrePerMinute = mMaxValue;
            outRange  = true;
        }
        if (vsLocalInMetrePerMinute  < -mMaxValue) {
            vsLocalInMetrePerMinute  = -mMaxValue;
            outRange  = true;
        }
        // Maps value to height: with mMaxValue 10.5 and a half-height of 1.0, 5.25 moves the arrow
        // 0.5 up, and -10.5 puts it at the bottom edge.
        float yTranslate = vsLocalInMetrePerMinute / mMaxValue * (mTop - mCenterY);

        _gl.glPushMatrix();
        // The arrow shape is built on the centre line, so this translation alone places it. Its
        // fill is orange when clamped; otherwise it is green or red when the unconverted vsLocal
        // is at or beyond the threshold either way, and black in between.
        _gl.glTranslatef(0f, yTranslate, 0f);

        // Fill
        if(outRange == true)
            mArrowFill.draw(_gl, 1f, 0.5f, 0f, 1f);
        else
        if(vsLocal >= OpenGLLabel.getVsiColorThresholdColorMetreSecond()) // climb
            mArrowFill.draw(_gl, 0f, 0.6f, 0f, 1f);
        else
        if(vsLocal <= -OpenGLLabel.getVsiColorThresholdColorMetreSecond()) // sink
            mArrowFill.draw(_gl, 0.7f, 0f, 0f, 1f);
        else
            mArrowFill.draw(_gl, 0f, 0f, 0f, 1f);

        // Line
        mArrowOutline.drawLines(_gl, 1, mLineWidth, frameColor.r, frameColor.g, frameColor.b, frameColor.a, false);

        _gl.glPopMatrix();
    }

    /**
     * Unlike the arrow, the rrd bar is not clamped: a value outside ±mMaxValue is not drawn at
     * all.
     */
    private void DrawRRD(GL10 _gl, float _transparency)
    {
        float rrd;
        if (NavigationEngine.getVerticalSpeedUnit() != 0)
            rrd = navEngine.rrd_ms;
        else
            rrd = navEngine.rrd_ftmin;
        if(rrd > mMaxValue)
            return;
        if(rrd < -mMaxValue)
            return;
        float yTranslate = rrd / mMaxValue * (mTop-mCenterY);

        _gl.glPushMatrix();
        _gl.glTranslatef(0f, yTranslate, 0f);
        // Blending lets _transparency act as alpha; it is switched off again before returning.
        _gl.glEnable(GL10.GL_BLEND);
        _gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mRRD.draw(_gl, 0, 1f, 0f, _transparency);
        _gl.glDisable(GL10.GL_BLEND);

        _gl.glPopMatrix();
    }

    public void onSurfaceCreated(GL10 _gl)
    {
    }

    public void CountBaseSizes()
    {
        // Midpoint between top and bottom.
        mCenterY = mTop - (mTop-mBottom)/2f;
        mWidth = mRight - mLeft;
    }

    public void InitShapes() {
        // Shared write index for the triangle helpers; reset to 0 before each new vertex array.
        int[] iv = {0};

        /************************************************************************************
         * Outline
         ***********************************************************************************/
        float[] verticesOutline = new float[4*7*2]; // 14 points * 2D * 2
        // Seven segments given as point pairs: the rectangle edges with a V notch cut in from the
        // right edge, reaching mLeft at mCenterY and opening to ±mWidth at the right edge.
        mOutline.clear();
        mOutline.addVertex(verticesOutline, mLeft, mBottom);
        mOutline.addVertex(verticesOutline, mRight, mBottom);

        mOutline.addVertex(verticesOutline, mRight, mBottom);
        mOutline.addVertex(verticesOutline, mRight, mCenterY - mWidth);

        mOutline.addVertex(verticesOutline, mRight, mCenterY - mWidth);
        mOutline.addVertex(verticesOutline, mLeft, mCenterY);

        mOutline.addVertex(verticesOutline, mLeft, mCenterY);
        mOutline.addVertex(verticesOutline, mRight, mCenterY + mWidth);

        mOutline.addVertex(verticesOutline, mRight, mCenterY + mWidth);
        mOutline.addVertex(verticesOutline, mRight, mTop);

        mOutline.addVertex(verticesOutline, mRight, mTop);
        mOutline.addVertex(verticesOutline, mLeft, mTop);

        mOutline.addVertex(verticesOutline, mLeft, mTop);
        mOutline.addVertex(verticesOutline, mLeft, mBottom);
        mOutline.makeFloatBuffer(verticesOutline);

        /************************************************************************************
         * Background
         ***********************************************************************************/
        float[] verticesBackground = new float[6*3*3]; // 6 triangles * 3 points * 3D
        // Covers the outline except the notch: rectangles above and below it, plus the two
        // triangles between its edges and the left side.
        GLShape.addRectangle(verticesBackground, iv, mLeft, mRight, mBottom, mCenterY - mWidth);
        GLShape.addRectangle(verticesBackground, iv, mLeft, mRight, mTop, mCenterY + mWidth);
        GLShape.AddTriangle(verticesBackground, iv, 1f, mLeft, mCenterY,  mLeft, mCenterY + mWidth, mRight, mCenterY + mWidth);
        GLShape.AddTriangle(verticesBackground, iv, 1f, mLeft, mCenterY, mLeft, mCenterY - mWidth, mRight, mCenterY - mWidth);
        mBackground.makeFloatBufferFromTriangle(verticesBackground, iv[0]);

        /************************************************************************************
         * RRD
         ***********************************************************************************/
        float[] verticesRRD = new float[2*3*3]; // 1 rectangle = 2 triangles * 3 points * 3D
        iv[0] = 0;
        // A bar across the full width, two line widths tall, centred on zero; DrawRRD moves it.
        GLShape.addRectangle(verticesRRD, iv, mLeft, mRight, mCenterY - mLineWidth, mCenterY + mLineWidth);
        mRRD.makeFloatBufferFromTriangle(verticesRRD, iv[0]);

        /************************************************************************************
         * Arrow Outline
         ***********************************************************************************/
        int nPoints = 10;
        float[] verticesArrowOutline = new float[nPoints*4];
        mArrowOutline.clear();
        // The arrow points left with its tip at mLeft on the centre line, and its body runs from
        // mid-width to mRight at ±mWidth/3, which fits inside the notch when at zero.
        mArrowOutline.addVertex(verticesArrowOutline, mLeft, mCenterY);
        mArrowOutline.addVertex(verticesArrowOutline, mLeft+mWidth/2f, mCenterY+ mWidth/3f);

        mArrowOutline.addVertex(verticesArrowOutline, mLeft+mWidth/2f, mCenterY+ mWidth/3f);
        mArrowOutline.addVertex(verticesArrowOutline, mRight, mCenterY+ mWidth/3f);

        mArrowOutline.addVertex(verticesArrowOutline, mRight, mCenterY+ mWidth/3f);
        mArrowOutline.addVertex(verticesArrowOutline, mRight, mCenterY - mWidth/3f);

        mArrowOutline.addVertex(verticesArrowOutline, mRight, mCenterY - mWidth/3f);
        mArrowOutline.addVertex(verticesArrowOutline, mLeft+mWidth/2f, mCenterY- mWidth/3f);

        mArrowOutline.addVertex(verticesArrowOutline, mLeft+mWidth/2f, mCenterY- mWidth/3f);
        mArrowOutline.addVertex(verticesArrowOutline, mLeft, mCenterY);
        mArrowOutline.makeFloatBuffer(verticesArrowOutline);

        /************************************************************************************
         * Arrow Fill
         ***********************************************************************************/
        float[] verticesArrowFill = new float[3*3*3]; // 3 triangles * 3 points * 3D
        iv[0] = 0;
        // Fill is the body rectangle plus a head triangle whose tip starts one line width right of
        // mLeft.
        GLShape.addRectangle(verticesArrowFill, iv, mLeft+mWidth/2f, mRight, mCenterY-mWidth/3f, mCenterY+mWidth/3f);
        GLShape.AddTriangle(verticesArrowFill, iv, 1f,
                mLeft+mLineWidth, mCenterY, mLeft+mWidth/2f, mCenterY + mWidth/3f, mLeft + mWidth/2f, mCenterY - mWidth/3f);
        mArrowFill.makeFloatBufferFromTriangle(verticesArrowFill, iv[0]);

        /************************************************************************************
         * Scale Bars Fill
         ***********************************************************************************/
        if (NavigationEngine.getVerticalSpeedUnit() != 0) {
            mMaxValue = 10.50f;
            mBigStepIndex = 5;
            mSmallStep = 1f;
        }
        else {
            mMaxValue = 35f*60f;
            mBigStepIndex = 5;
            mSmallStep = 200f;
        }
        mScaleBars.clear();
        // GL spacing of one step is half-height × step / max; countLines is max/step truncated, 10
        // in both settings (10.5 → 10).
        float countTemp = (mTop - mCenterY)*mSmallStep/mMaxValue;
        int countLines = (int)((mTop - mCenterY)/(countTemp));
        int nRectangles = countLines;
        float[] verticesScaleBars = new float[nRectangles*8*2];
        for(int iLine=1; iLine<=countLines; iLine++)
        {
            float kofSegmentLength;
            // Every fifth line reaches width/1.3, the others width/3.
            if(iLine%mBigStepIndex==0)
                kofSegmentLength = 1.3f;
            else
                kofSegmentLength = 3f;
            // Each line adds one tick above the centre and a mirrored one below.
            mScaleBars.addVertexLine(verticesScaleBars, // upper tips
                 mLeft, mCenterY+iLine*countTemp,
                 mLeft+mWidth/kofSegmentLength, mCenterY+iLine*countTemp);
            mScaleBars.addVertexLine(verticesScaleBars, // lower tips
                 mLeft, mCenterY-iLine*countTemp,
                 mLeft+mWidth/kofSegmentLength, mCenterY-iLine*countTemp);
        }
        mScaleBars.makeFloatBuffer(verticesScaleBars);
    }

    public void OnSurfaceChanged(float _left, float _right, float _top, float _bottom, float _lineWidth)
    {
        mLeft = _left;
        mRight = _right;
        mTop = _top;
        mBottom = _bottom;
        mLineWidth = _lineWidth;
        // Limit width relative to height
        float maxWidth = (mTop-mBottom)/6.2f;
        if(mRight-mLeft > maxWidth)
            mRight = mLeft + maxWidth;
        // Sizes must be derived before InitShapes, which reads mCenterY and mWidth.
        CountBaseSizes();
        InitShapes();
        mEnableDraw = true;
    }

    public void draw(GL10 _gl)
    {
        if(mEnableDraw == false)
            return;

        // Background
        GLColor frameColor = FIFRenderer.getFrameColor();
        // Optional dark layer, then blue when barometric altitude is available, otherwise the same
        // shape again in grey with alpha 0.
        if(mBackgroundLevel != 0f) {
            mBackground.draw(_gl, 0f, 0f, 0f, mBackgroundLevel);
        }
        // Blue background, if baro altitude is available
        if(AltitudeEngine.isBaroAvailableForAltitudeStrip()) {
            mBackground.draw(_gl, 0f, 0f, 0.4f, 1f);
        }
        else
            mBackground.draw(_gl, 0.2f, 0.2f, 0.2f, 0f);
        // Border
        _gl.glEnable(GL10.GL_BLEND);
        // The source colour is added without alpha scaling, while the destination is faded by the
        // source alpha, for the border and ticks.
        _gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // The rrd bar is drawn opaque before the arrow and again at half alpha after it, so it
        // stays visible where the arrow covers it.
        mOutline.drawLines(_gl, 1, mLineWidth, frameColor.r, frameColor.g, frameColor.b, frameColor.a, false); // borders
        // Scale Bars
        mScaleBars.drawLines(_gl, 1, mLineWidth/1.5f, frameColor.r, frameColor.g, frameColor.b, frameColor.a, false);
        // RRD
        DrawRRD(_gl, 1f);
        // Arrow
        DrawArrow(_gl, frameColor);
        // framed RRD
        DrawRRD(_gl, 0.5f);
        // disable alpha
        _gl.glDisable(GL10.GL_BLEND);
    }
}
