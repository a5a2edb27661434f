/*
 * Draws the active navigation item as a racetrack holding pattern on the OpenGL map, with fill and
 * outline colours kept in static fields backed by shared preferences. Callers supply the scale and
 * line width through OnSurfaceChanged or ReloadAll, and mark the shape stale with NextWPTChanged.
 * The next draw call rebuilds both strips in GL units and then places them at the item. Nothing is
 * drawn unless nav1's item type is 50.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLHoldingPattern {
    public static final float FILL_R = 0.9f;
    public static final float FILL_G = 0.9f;
    public static final float FILL_B = 0.9f;
    public static final float FILL_A = 1;
    public static final float OUTLINE_R = 0.25f;
    public static final float OUTLINE_G = 0.25f;
    public static final float OUTLINE_B = 0.25f;
    public static final float OUTLINE_A = 1;
    /**
     * Static, so every instance and the static getters share one palette; the constructor and both
     * setters overwrite it.
     */
    private static float mFillR=FILL_R, mFillG=FILL_G, mFillB=FILL_B, mFillA=FILL_A;
    private static float mOutlineR=OUTLINE_R, mOutlineG=OUTLINE_G, mOutlineB=OUTLINE_B, mOutlineA=OUTLINE_A;
    private GLShape mHPFill = new GLShape();
    private GLShape mHPOutline = new GLShape();
    private float mScaleDiameterMetre;
    private float mScaleDiameterGL;
    private float mLineWidth;
    /**
     * Set by NextWPTChanged and consumed inside draw, so the rebuild uses the latest scale and
     * line width.
     */
    private boolean mReload = false;


    public OpenGLHoldingPattern(NavigationEngine navigationEngine, Context context)
    {
        ReadColorsFromPreferences(context);
    }


    public static float GetFillA() { return mFillA; }
    public static float GetFillB() { return mFillB; }
    public static float GetFillG() { return mFillG; }
    public static float GetFillR() { return mFillR; }
    public static float GetOutlineA() { return mOutlineA; }
    public static float GetOutlineB() { return mOutlineB; }
    public static float GetOutlineG() { return mOutlineG; }
    public static float GetOutlineR() { return mOutlineR; }

    private void ReadColorsFromPreferences(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mFillR = prefs.getFloat("OpenGLHPFillR", OpenGLHoldingPattern.FILL_R);
        mFillG = prefs.getFloat("OpenGLHPFillG", OpenGLHoldingPattern.FILL_G);
        mFillB = prefs.getFloat("OpenGLHPFillB", OpenGLHoldingPattern.FILL_B);
        mFillA = prefs.getFloat("OpenGLHPFillA", OpenGLHoldingPattern.FILL_A);
        mOutlineR = prefs.getFloat("OpenGLHPOutlineR", OpenGLHoldingPattern.OUTLINE_R);
        mOutlineG = prefs.getFloat("OpenGLHPOutlineG", OpenGLHoldingPattern.OUTLINE_G);
        mOutlineB = prefs.getFloat("OpenGLHPOutlineB", OpenGLHoldingPattern.OUTLINE_B);
        mOutlineA = prefs.getFloat("OpenGLHPOutlineA", OpenGLHoldingPattern.OUTLINE_A);
    }


    // Builds the racetrack shape (two half circles joined by the legs) in GL units
    private void Reload(float ownLatitude, float ownLongitude) {
        // Cleared before the item-type check, so a pending flag is dropped even when no holding
        // item is active.
        mReload = false;

        if (NavigationEngine.nav1.itemType != 50) return;  // holding pattern item

        // GL units per metre: 2 GL units over a 10000 m scale diameter gives 0.0002, so a 5000 m
        // leg becomes l = 1.
        float scale = mScaleDiameterGL / mScaleDiameterMetre;

        float l = NavigationEngine.nav1.getHPLengthMetre(NavigationEngine.gs_kmh) * scale;
        float d = NavigationEngine.nav1.getHPDiameterMetre(NavigationEngine.gs_kmh, 1.0f) * scale;

        float mult = 1.0f;
        // Below 1.5, negating d puts the pattern on negative x; otherwise d stays positive and
        // mult flips the arcs instead. Either way r * mult is negative, so the first arc bulges
        // toward +y and the second arc bulges below -l.
        if (NavigationEngine.nav1.descentAngle < 1.5)
            d = -d;
        else
            mult = -1.0f;

        // Each half circle has 13 points (0 to 180 degrees in 15 degree steps), so two of them
        // plus one closing point gives 27.
        ArrayXY xy = new ArrayXY(27);
        float r = d / 2;

        int i=0;
        // Runs from (d, 0) at 0 degrees to (0, 0) at 180 degrees.
        for (int angle = 0; angle <= 180; angle += 15) {
            xy.x[i] = r + r * Math.cos(Math.toRadians(angle));
            xy.y[i] = mult * r * -Math.sin(Math.toRadians(angle));
            i++;
        }

        // Starts at (0, -l), so the gap between the arcs is the leg along x = 0, and ends at (d,
        // -l).
        for (int angle = 0; angle <= 180; angle += 15) {
            xy.x[i] = r - r * Math.cos(Math.toRadians(angle));
            xy.y[i] = -l + mult * r * Math.sin(Math.toRadians(angle));
            i++;
        }

        // Repeats the first point, closing the loop with the leg along x = d.
        xy.x[i] = d;
        xy.y[i] = 0;

        xy.calculateVectors();

        // The fill uses quarter-width offsets and the outline below uses half-width ones; draw
        // paints the outline first and the fill over it.
        xy.calculateInsidePoints(mLineWidth / 4, -mLineWidth / 4);

        mHPFill = new GLShape();
        mHPFill.makeLineStrip(xy.x1, xy.y1, xy.xS, xy.yS);

        xy.calculateInsidePoints(mLineWidth / 2, -mLineWidth / 2);

        mHPOutline = new GLShape();
        mHPOutline.makeLineStrip(xy.x1, xy.y1, xy.xS, xy.yS);
    }


    private static void SaveColorsToPreferences(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putFloat("OpenGLHPFillR", mFillR);
        editor.putFloat("OpenGLHPFillG", mFillG);
        editor.putFloat("OpenGLHPFillB", mFillB);
        editor.putFloat("OpenGLHPFillA", mFillA);
        editor.putFloat("OpenGLHPOutlineR", mOutlineR);
        editor.putFloat("OpenGLHPOutlineG", mOutlineG);
        editor.putFloat("OpenGLHPOutlineB", mOutlineB);
        editor.putFloat("OpenGLHPOutlineA", mOutlineA);

        // commit writes synchronously, and both setters come here, so all eight values are saved
        // whichever group changed.
        editor.commit();
    }


    public static void SetFillColor(float fillR, float fillG, float fillB, float fillA, Context context) {
        mFillR = fillR;
        mFillG = fillG;
        mFillB = fillB;
        mFillA = fillA;
        SaveColorsToPreferences(context);
    }


    public static void SetOutlineColor(float outlineR, float outlineG, float outlineB, float outlineA, Context context) {
        mOutlineR = outlineR;
        mOutlineG = outlineG;
        mOutlineB = outlineB;
        mOutlineA = outlineA;
        SaveColorsToPreferences(context);
    }


    public void NextWPTChanged() {
        mReload = true;
    }


    public void OnSurfaceChanged(GL10 gl, float lineWidth, float scaleDiameterGL, float scaleDiameterMetre) {
        ReloadAll(lineWidth, scaleDiameterGL, scaleDiameterMetre);
    }


    public void ReloadAll(float lineWidth, float scaleDiameterGL, float scaleDiameterMetre) {
        // Kept for every item type, so a holding item made active later is built and placed at
        // this scale; the rebuild is only queued while a holding item is active.
        mLineWidth= lineWidth;
        mScaleDiameterGL = scaleDiameterGL;
        mScaleDiameterMetre = scaleDiameterMetre;
        if (NavigationEngine.nav1.itemType != 50) return;

        NextWPTChanged();
    }


    public void onSurfaceCreated(GL10 gl) {

    }


    public void draw(GL10 gl, float ownLatitude, float ownLongitude, float trueHeading) {

        if (NavigationEngine.nav1.itemType != 50) return;

        // The rebuild happens before the matrices are set, so the strips match the scale stored by
        // ReloadAll.
        if (mReload) Reload(ownLatitude, ownLongitude);

        double[] dXdY = new double[2];
        // The next lines turn this offset to GL units with the same metre-to-GL ratio that Reload
        // uses.
        NavItem.calculateCoordinates_dXdY(ownLatitude, ownLongitude, NavigationEngine.nav1.latitude, NavigationEngine.nav1.longitude, dXdY);
        float x = (float) dXdY[0];
        float y = ((float) dXdY[1]) * mScaleDiameterGL / mScaleDiameterMetre;

        gl.glPushMatrix();
        // Rotating by heading and then translating places the item in the heading-up frame. The
        // last rotation, by minus trueDirection, turns the racetrack's y-axis leg to the item's
        // direction.
        gl.glRotatef(trueHeading, 0, 0, 1);

        x = x * mScaleDiameterGL / mScaleDiameterMetre;
        gl.glTranslatef(x, y, 0);
        gl.glRotatef(- NavigationEngine.nav1.trueDirection, 0, 0, 1);
        // Lets the alpha of the stored colours take effect; blending is switched off again before
        // the matrix is popped.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        mHPOutline.drawStrip(gl, mOutlineR, mOutlineG, mOutlineB, mOutlineA);
        mHPFill.drawStrip(gl, mFillR, mFillG, mFillB, mFillA);

        gl.glDisable(GL10.GL_BLEND);
        gl.glPopMatrix();
    }
}
