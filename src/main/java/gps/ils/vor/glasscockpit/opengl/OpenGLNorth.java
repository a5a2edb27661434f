/*
 * Draws a north arrow at a fixed screen position. It consists of a translucent background outline,
 * a filled arrow, a frame coloured by indicator mode and an "N" mark. onSurfaceChanged must run
 * before draw: it sets the position, builds every shape from the pivot radius and registers a
 * square touch area. draw rotates the arrow by course or deviation and colours the fill for
 * tapped, gray, invalid or normal state.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;

import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLNorth {
    /**
     * Centre of the arrow in GL coordinates, used both for the translation and for the touch
     * rectangle.
     */
    private float mNorthShiftX;
    private float mNorthShiftY;

    private GLShape mNorthFill = new GLShape();
    private GLShape mNorthFrame = new GLShape();
    private GLShape mNorthN = new GLShape();
    private GLShape mNorthOutline = new GLShape();

    private TouchEventEngine mTouchEngine;
    /**
     * Touch event id returned by the touch engine, -1 until onSurfaceChanged registers it.
     */
    private int mEventID = -1;

    /**
     * Only the touch engine is kept.
     */
    public OpenGLNorth(NavigationEngine gnavEngine, Context context, TouchEventEngine touchEngine)
    {
        mTouchEngine = touchEngine;
    }

    /**
     * All sizes derive from ArrowHalfWidth. For example, 30 gives head 10, tail 30 and wings 21,
     * so the outline quad runs notch (0, -20), right wing (21, -30), tip (0, 30), left wing (-21,
     * -30). Inside points offset by +thickness and -thickness feed the frame (x1/y1) and the
     * background outline (xS/yS).
     */
    private void InitNordTriangles(float ArrowHalfWidth, float OutlineHalfWidth, float OutlineThikness)
    {
        float ArrowHeadLength = ArrowHalfWidth / 3.0F;
        float ArrowTailLength = ArrowHalfWidth;
        float WingWidth = ArrowTailLength * 0.7F;

        //---------------------------------------------
        //OUTLINE AROUND NORTH TRIANGLE

        ArrayXY arOrientace = new ArrayXY(4);
        arOrientace.x[0] = 0.0;
        arOrientace.y[0] = -ArrowTailLength + ArrowHeadLength;

        arOrientace.x[1] = +WingWidth;
        arOrientace.y[1] = -ArrowTailLength;

        arOrientace.x[2] = 0.0;
        arOrientace.y[2] = +ArrowTailLength;

        arOrientace.x[3] = -WingWidth;
        arOrientace.y[3] = -ArrowTailLength;

        arOrientace.calculateDirection();
        arOrientace.calculateInsidePoints(OutlineThikness, -1.0F * OutlineThikness);
        mNorthFrame.makeLineLoopStrip(arOrientace.x, arOrientace.y, arOrientace.x1, arOrientace.y1);
        mNorthOutline.makeLineLoopStrip(arOrientace.x, arOrientace.y, arOrientace.xS, arOrientace.yS);

        //-------------------------------------------------
        //North Triangle
        float triangle[] = new float[12];

        // The same four points as the outline, ordered left wing, notch, tip, right wing, with 3
        // floats each and z always 0.
        triangle[0] = -WingWidth;
        triangle[1] = -ArrowTailLength;
        triangle[2] = 0.0F;
        triangle[3] = 0.0F;
        triangle[4] = -ArrowTailLength + ArrowHeadLength;
        triangle[5] = 0.0F;
        triangle[6] = 0.0F;
        triangle[7] = +ArrowTailLength;
        triangle[8] = 0.0F;
        triangle[9] = +WingWidth;
        triangle[10] = -ArrowTailLength;
        triangle[11] = 0.0F;

        mNorthFill.makeFloatBuffer(triangle, 5, 4);

        //--------------------------------------------------
        // NORTH - N letter
        float height = (float)(0.18F * ArrowHalfWidth);
        float width = (float)(0.26F * ArrowHalfWidth);
        float shiftLeg = ArrowHalfWidth * 0.2F;

        float[] letterArr = new float[12];
        letterArr[0] = -height;
        letterArr[1] = -width - shiftLeg;
        letterArr[2] = 0.0F;

        letterArr[3] = -height;
        letterArr[4] = width - shiftLeg;
        letterArr[5] = 0.0F;

        letterArr[6] = +height;
        letterArr[7] = -width - shiftLeg;
        letterArr[8] = 0.0F;

        letterArr[9] = +height;
        letterArr[10] = width - shiftLeg;
        letterArr[11] = 0.0F;

        mNorthN.makeFloatBuffer(letterArr, 3, 4);
    }

    public void onSurfaceCreated(GL10 unused) { }

    /**
     * The pivot radius serves as the arrow half width and the touch area spans ±radius around the
     * centre; the id returned by addEvent is what draw compares against the tapped id.
     */
    public void onSurfaceChanged(GL10 unused, float newLineWidth, float newPivotRadius, float newScreenShiftX, float newScreenShiftY)
    {
        mNorthShiftX = newScreenShiftX;
        mNorthShiftY = newScreenShiftY;

        InitNordTriangles(newPivotRadius, 0.3F * newPivotRadius, newLineWidth);
        mEventID = mTouchEngine.addEvent(mNorthShiftX - newPivotRadius, mNorthShiftX + newPivotRadius, mNorthShiftY - newPivotRadius, mNorthShiftY + newPivotRadius, 13);
    }

    /**
     * -1E6 marks an invalid deviation. Mode 1 rotates by deviation, falls back to g750Deviation,
     * and uses 0 when both are -1E6. Mode 2 rotates by true course, and other modes do not rotate.
     * Push and pop keep the caller's matrix, but the line width of 3 stays set after return.
     */
    public void draw(GL10 gl, float deviation, float g750Deviation, boolean grayMode, int indicatorMode)
    {
        boolean invalidData;

        //-1E6 marks an invalid course
        invalidData = deviation == -1E06F;

        //rotation
        gl.glPushMatrix();
        gl.glTranslatef(mNorthShiftX, mNorthShiftY, 0.0F);
        if (indicatorMode != 1) {
            if (indicatorMode == 2) {
                gl.glRotatef((float)NavigationEngine.getTrueCrs(), 0.0F, 0.0F, 1.0F);
            }
        }
        else {
            gl.glRotatef((deviation == -1E06F) ? ((g750Deviation == -1E06F) ? 0.0F : g750Deviation) : deviation,
                0.0F, 0.0F, 1.0F);
        }

        //Background
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        mNorthOutline.drawMode(gl, 1.0F, 1.0F, 1.0F, 0.3F);
        gl.glDisable(GL10.GL_BLEND);

        //North Triangle
        if (mEventID == TouchEventEngine.getTappedID()) {
            mNorthFill.drawMode(gl, 0.96484375F, 0.78125F, 0.11328125F, 1.0F);
        }
        else {
            if (grayMode) {
                mNorthFill.drawMode(gl, 0.52F, 0.8F, 0.9F, 1.0F);
            }
            else {
                if (invalidData) {
                    mNorthFill.drawMode(gl, 1.0F, 0.0F, 0.0F, 1.0F);
                }
                else {
                    mNorthFill.drawMode(gl, 1.0F, 1.0F, 1.0F, 1.0F);
                }
            }
        }

        //North Frame
        if (indicatorMode == 0) {
            mNorthFrame.drawMode(gl, 0.0F, 0.0F, 0.8F, 0.0F);
        }
        else if (indicatorMode != 1) {
            if (indicatorMode == 2) {
                mNorthFrame.drawMode(gl, 0.0F, 0.5F, 0.0F, 0.0F);
            }
        }
        else {
            mNorthFrame.drawMode(gl, 0.0F, 0.0F, 0.0F, 0.0F);
        }

        //Letter "N"
        gl.glLineWidth(3.0F);
        mNorthN.drawMode(gl, 0.0F, 0.0F, 0.0F, 0.0F);
        gl.glPopMatrix();
    }
}
