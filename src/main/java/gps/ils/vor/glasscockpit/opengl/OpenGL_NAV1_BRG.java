/*
 * Draws a line from the origin whose direction is NavigationEngine.brg1_true and whose length is
 * dme1_km, optionally ending in a diamond, and rotates it by the usable true track, using OpenGL
 * ES 1.x. The colours are class-wide statics: the constructor loads them from default shared
 * preferences, and SetFillColor/SetOutlineColor change and save them, so every instance draws with
 * the last colours set. OnSurfaceChanged has to supply the width, scale and point size before Draw
 * runs. Each frame, Draw builds a wide outline shape and a narrower fill shape, then draws the
 * fill over the outline.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("unused")
public class OpenGL_NAV1_BRG
{
    // ************************************************************************
    private static float mOutlineR = 0.f, mOutlineG = 0.1f, mOutlineB = 0.1f, mOutlineA = 1.f;
    private static float mFillR    = 0.f, mFillG    = 1.f,  mFillB    = 1.f,  mFillA    = 1.f;
    // ************************************************************************
    public static final float OUTLINE_R = 0.f, OUTLINE_G = 0.1f, OUTLINE_B = 0.1f, OUTLINE_A = 1.f;
    public static final float FILL_R    = 0.f, FILL_G    = 1.f,  FILL_B    = 1.f,  FILL_A    = 1.f;
    // ************************************************************************
    public static float GetOutlineR()  { return  mOutlineR; }
    public static float GetOutlineG()  { return  mOutlineG; }
    public static float GetOutlineB()  { return  mOutlineB; }
    public static float GetOutlineA()  { return  mOutlineA; }
    public static float GetFillR()     { return  mFillR; }
    public static float GetFillG()     { return  mFillG; }
    public static float GetFillB()     { return  mFillB; }
    public static float GetFillA()     { return  mFillA; }
    // ************************************************************************
    private float mScaleDiameterGL;
    private float mScaleDiameterMetre;
    private float mDTKWidth;
    /**
     * Size factor for the end diamond. A value of zero or less draws the line without a diamond.
     */
    private float mDTKPointSize = 0.0f;
    private NavigationEngine mNavEngine = null;
    // ************************************************************************
    public OpenGL_NAV1_BRG(NavigationEngine navEngine, Context context)
    {
        // Reloads the shared static colours, so creating any instance resets them to the stored
        // values.
        ReadColorsFromPreferences(context);
        mNavEngine = navEngine;
    }
    // ************************************************************************
    private void  ReadColorsFromPreferences(Context context)
    {
        // These keys must match the ones written in SaveColorsToPreferences. A missing key falls
        // back to the matching constant.
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        mFillR = defPrefs.getFloat("OpenGLBRGFillR", FILL_R);
        mFillG = defPrefs.getFloat("OpenGLBRGFillG", FILL_G);
        mFillB = defPrefs.getFloat("OpenGLBRGFillB", FILL_B);
        mFillA = defPrefs.getFloat("OpenGLBRGFillA", FILL_A);

        mOutlineR = defPrefs.getFloat("OpenGLBRGOutlineR", OUTLINE_R);
        mOutlineG = defPrefs.getFloat("OpenGLBRGOutlineG", OUTLINE_G);
        mOutlineB = defPrefs.getFloat("OpenGLBRGOutlineB", OUTLINE_B);
        mOutlineA = defPrefs.getFloat("OpenGLBRGOutlineA", OUTLINE_A);
    }
    // ************************************************************************
    private static void SaveColorsToPreferences(Context context)
    {
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor ed = defPrefs.edit();
        ed.putFloat("OpenGLBRGFillR", mFillR);
        ed.putFloat("OpenGLBRGFillG", mFillG);
        ed.putFloat("OpenGLBRGFillB", mFillB);
        ed.putFloat("OpenGLBRGFillA", mFillA);
        ed.putFloat("OpenGLBRGOutlineR", mOutlineR);
        ed.putFloat("OpenGLBRGOutlineG", mOutlineG);
        ed.putFloat("OpenGLBRGOutlineB", mOutlineB);
        ed.putFloat("OpenGLBRGOutlineA", mOutlineA);
        // commit writes synchronously on the calling thread and returns only when the write is
        // done.
        ed.commit();
    }
    // ************************************************************************
    public static void SetFillColor(float r, float g, float b, float a, Context context)
    {
        mFillR = r;
        mFillG = g;
        mFillB = b;
        mFillA = a;

        // Save to preferences
        SaveColorsToPreferences(context);
    }
    // ************************************************************************
    public static void SetOutlineColor(float r, float g, float b, float a, Context context)
    {
        mOutlineR = r;
        mOutlineG = g;
        mOutlineB = b;
        mOutlineA = a;

        // Save to preferences
        SaveColorsToPreferences(context);
    }
    // ************************************************************************
    // ************************************************************************
    // ************************************************************************
    public void Draw(GL10 gl, float focalPointX, float focalPointY, float cameraPlane, boolean ignoreTrueTrk) {
        // -1000000 marks an invalid value
        if ((NavigationEngine.dme1_km == -1000000f) || (NavigationEngine.brg1_true == -1000000f) ||
                !NavigationEngine.isNav1Active())
            return;

        // Angle in degrees for glRotatef. An invalid track, or ignoreTrueTrk, leaves the drawing
        // unrotated (0).
        float orientation = mNavEngine.getUsableTrueTrk();
        if(orientation == -1000000f || ignoreTrueTrk) {
            orientation = 0;
        }
        // Turns the bearing in degrees into a unit vector measured from +y, with x = sin and y =
        // cos: 0° gives (0, 1) and 90° gives (1, 0). The variable names are kept as they stand.
        float DTKcos = (float)Math.sin(NavigationEngine.brg1_true / 180.f * (float)Math.PI);
        float DTKsin = (float)Math.cos(NavigationEngine.brg1_true / 180.f * (float)Math.PI);
        float bx1 = 0;
        float by1 = 0;
        // Converts the distance from km to metres, then multiplies by GL units per metre. For
        // example, 5 km with glDiameter 2 and diameterMetre 10000 gives 5000·2/10000 = 1 GL unit.
        float bx2 = DTKcos * NavigationEngine.dme1_km * 1000 * mScaleDiameterGL / mScaleDiameterMetre;
        float by2 = DTKsin * NavigationEngine.dme1_km * 1000 * mScaleDiameterGL / mScaleDiameterMetre;

        // Prepare buffers for fill
        float Fcoords[] = new float[36];
        // A one-element array lets each GLShape call advance the count in place. The 36 floats of
        // Fcoords hold four triangles of three xyz vertices each.
        int[] FnumAdded = {0};
        // The fill strip gets half the outline width, so the wider outline shows around it as a
        // border.
        GLShape.addLineTriangles(Fcoords, FnumAdded, bx1, by1, bx2, by2, mDTKWidth * 0.5f);
        if(mDTKPointSize > 0) {
            // The fill diamond is 0.4 times the size of the outline diamond. With width 0.02 and
            // point size 2, the outline half-size is 0.04 and the fill half-size is 0.016.
            float pntSize = mDTKPointSize * mDTKWidth * 0.4f;
            float lX = bx2 - pntSize;
            float rX = bx2 + pntSize;
            // Two triangles share the base lX..rX at the end of the line, with apexes above and
            // below, forming a diamond centred on (bx2, by2).
            GLShape.AddTriangle(Fcoords, FnumAdded, 1, lX, by2, rX, by2, bx2, by2 + pntSize);
            GLShape.AddTriangle(Fcoords, FnumAdded, 1, lX, by2, rX, by2, bx2, by2 - pntSize);
        }
        // Number of fill triangles. glDrawArrays needs three vertices for each one.
        int Fseg = FnumAdded[0];
        // GL reads vertex data from native memory, so the buffer is direct, uses native byte order
        // and takes 4 bytes per float.
        ByteBuffer Fnativecoordsbb = ByteBuffer.allocateDirect(Fcoords.length * 4);
        Fnativecoordsbb.order(ByteOrder.nativeOrder());
        FloatBuffer FCoordBuffer = Fnativecoordsbb.asFloatBuffer();
        FCoordBuffer.put(Fcoords);
        // put leaves the position at the end of the data. Resetting it to 0 lets glVertexPointer
        // start at the first vertex.
        FCoordBuffer.position(0);

        float coords[] = new float[36];
        // Reuses the counter. Without this reset, the outline count would also include the fill
        // triangles.
        FnumAdded[0] = 0;
        GLShape.addLineTriangles(coords, FnumAdded, bx1, by1, bx2, by2, mDTKWidth);
        if(mDTKPointSize > 0) {
            float pntSize = mDTKPointSize * mDTKWidth;
            float lX = bx2 - pntSize;
            float rX = bx2 + pntSize;
            GLShape.AddTriangle(coords, FnumAdded, 1, lX, by2, rX, by2, bx2, by2 + pntSize);
            GLShape.AddTriangle(coords, FnumAdded, 1, lX, by2, rX, by2, bx2, by2 - pntSize);
        }
        int segments = FnumAdded[0];
        ByteBuffer nativecoordsbb = ByteBuffer.allocateDirect(coords.length * 4);
        nativecoordsbb.order(ByteOrder.nativeOrder());
        FloatBuffer OCoordBuffer = nativecoordsbb.asFloatBuffer();
        OCoordBuffer.put(coords);
        OCoordBuffer.position(0);

        // Saves the matrix so the rotation below does not affect anything drawn after this shape.
        gl.glPushMatrix();

        // DRAWING
        gl.glRotatef(orientation, 0f, 0f, 1f);
        // Blending by source alpha lets a colour with alpha below 1 show what lies beneath it.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // The outline goes first so the narrower fill drawn next covers its middle and leaves only
        // a border. In the reverse order, the wider opaque outline would hide the fill.
        gl.glColor4f(mOutlineR, mOutlineG, mOutlineB, mOutlineA);
        // Draw the shapes
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, OCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, segments * 3);

        gl.glColor4f(mFillR, mFillG, mFillB, mFillA);
        // Draw the shapes
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, FCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLES, 0, Fseg * 3);

        // Restores the blend and matrix state so other drawers start from the same state.
        gl.glDisable(GL10.GL_BLEND);
        gl.glPopMatrix();
    }
    // ************************************************************************
    public void OnSurfaceChanged(float dtkWidth, float glDiameter, float diameterMetre, float dtkPointSize)
    {
        // Draw rebuilds its shapes every frame, so these values take effect on the next Draw.
        mDTKWidth = dtkWidth;
        mScaleDiameterGL = glDiameter;
        mScaleDiameterMetre = diameterMetre;
        mDTKPointSize = dtkPointSize;
    }
}
