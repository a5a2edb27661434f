/*
 * Draws a stadium-shaped pattern (two half circles joined by straight sides) around the active
 * nav1 item, but only when that item is ITEMTYPE_HP. The eight colour components are static,
 * shared by every instance, loaded from the default SharedPreferences by the constructor and
 * written back by the colour setters. Geometry is rebuilt lazily: requestReload or
 * setLineWidthAndScale raises mReload, and the next draw rebuilds the fill and outline shapes
 * before placing them. setLineWidthAndScale must give a nonzero metre scale before draw, because
 * both the rebuild and the placement divide by it.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import geo.NavItem;

import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;

import javax.microedition.khronos.opengles.GL10;

public final class GlidePathRenderer
{
    public static final float FILL_R = 0.9f;
    public static final float FILL_G = 0.9f;
    public static final float FILL_B = 0.9f;
    public static final float FILL_A = 1f;
    public static final float OUTLINE_R = 0.25f;
    public static final float OUTLINE_G = 0.25f;
    public static final float OUTLINE_B = 0.25f;
    public static final float OUTLINE_A = 1f;

    /**
     * Static, so a colour chosen in the customize screen is seen by every renderer, and
     * constructing a new renderer overwrites it with the saved value.
     */
    private static float mFillR = FILL_R;
    private static float mFillG = FILL_G;
    private static float mFillB = FILL_B;
    private static float mFillA = FILL_A;
    private static float mOutlineR = OUTLINE_R;
    private static float mOutlineG = OUTLINE_G;
    private static float mOutlineB = OUTLINE_B;
    private static float mOutlineA = OUTLINE_A;

    // Scale between GL units and metres
    private float mScaleDiameterGL;
    private float mScaleDiameterMetre;

    /**
     * The fill and outline polylines are built from fractions of this width, a quarter and a half.
     */
    private float mLineWidth;

    /**
     * Drawn as built here until the first reload replaces both shapes.
     */
    private GLShape mHPFill = new GLShape();
    private GLShape mHPOutline = new GLShape();
    /**
     * Starts false, so nothing is rebuilt until a reload request or a scale change for an
     * ITEMTYPE_HP item.
     */
    private boolean mReload = false;

    public GlidePathRenderer (Context context)
    {
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(context);
        mFillR = saved.getFloat("OpenGLHPFillR", FILL_R);
        mFillG = saved.getFloat("OpenGLHPFillG", FILL_G);
        mFillB = saved.getFloat("OpenGLHPFillB", FILL_B);
        mFillA = saved.getFloat("OpenGLHPFillA", FILL_A);
        mOutlineR = saved.getFloat("OpenGLHPOutlineR", OUTLINE_R);
        mOutlineG = saved.getFloat("OpenGLHPOutlineG", OUTLINE_G);
        mOutlineB = saved.getFloat("OpenGLHPOutlineB", OUTLINE_B);
        mOutlineA = saved.getFloat("OpenGLHPOutlineA", OUTLINE_A);
    }

    public static float getFillA() { return mFillA; }
    public static float getFillB() { return mFillB; }
    public static float getFillG() { return mFillG; }
    public static float getFillR() { return mFillR; }
    public static float getOutlineA() { return mOutlineA; }
    public static float getOutlineB() { return mOutlineB; }
    public static float getOutlineG() { return mOutlineG; }
    public static float getOutlineR() { return mOutlineR; }

    public void requestReload() { mReload = true; }

    public void setLineWidthAndScale (float lineWidth, float scaleGL, float scaleMetre)
    {
        // Kept for every item type, so a type 50 item made active later is built and placed at
        // this scale; only item type 50 uses this renderer, so for others no reload is queued.
        mLineWidth = lineWidth;
        mScaleDiameterGL = scaleGL;
        mScaleDiameterMetre = scaleMetre;
        if (NavigationState.nav1.itemType != NavItem.ITEMTYPE_HP) return;

        mReload = true;
    }


    /**
     * Uses commit, which writes synchronously on the calling thread, and always stores all eight
     * components together.
     */
    public static void savePreferences (ScreenCustomizePager parent)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(parent);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat("OpenGLHPFillR", mFillR);
        editor.putFloat("OpenGLHPFillG", mFillG);
        editor.putFloat("OpenGLHPFillB", mFillB);
        editor.putFloat("OpenGLHPFillA", mFillA);
        editor.putFloat("OpenGLHPOutlineR", mOutlineR);
        editor.putFloat("OpenGLHPOutlineG", mOutlineG);
        editor.putFloat("OpenGLHPOutlineB", mOutlineB);
        editor.putFloat("OpenGLHPOutlineA", mOutlineA);
        editor.commit();
    }
    public static void setFillColor (float r, float g, float b, float a, ScreenCustomizePager parent)
    {
        mFillR = r;
        mFillG = g;
        mFillB = b;
        mFillA = a;
        savePreferences(parent);
    }
    public static void setOutlineColor (float r, float g, float b, float a, ScreenCustomizePager parent)
    {
        mOutlineR = r;
        mOutlineG = g;
        mOutlineB = b;
        mOutlineA = a;
        savePreferences(parent);
    }

    public final void draw (GL10 gl, float observerLatitude, float observerLongitude,
                            float headingOrTrackUp)
    {
        // For any other item type nothing is drawn and a pending reload stays queued until an
        // ITEMTYPE_HP item is active.
        if (NavigationState.nav1.itemType != NavItem.ITEMTYPE_HP) return;

        if (mReload)
        {
            mReload = false;
            if (NavigationState.nav1.itemType == NavItem.ITEMTYPE_HP)
            {
                float scalePixelMeter = mScaleDiameterGL/mScaleDiameterMetre;

                // Make sure the display will be long enough, and wide enough
                float speedInKnots = NavigationState.gs_kmh;
                if (speedInKnots < 150f) speedInKnots = 150f;

                float direction = 0;

                float runwayDiff = 0;
                // -1.0e6f marks an unknown runway length; otherwise the straight side is derived
                // from the floored speed and rwyWidth.
                if (NavigationState.nav1.rwyLength != -1.0e6f)      // Known runway length
                {
                    runwayDiff = NavigationState.nav1.rwyLength * 1851.66f;
                }
                else
                {
                    runwayDiff = (float)((speedInKnots / 60) * NavigationState.nav1.rwyWidth * 1000.0);
                }
                // Converts the straight-side length from metres to GL units.
                runwayDiff *= scalePixelMeter;

                speedInKnots = NavigationState.gs_kmh;
                if (speedInKnots < 150f) speedInKnots = 150f;
                // At the 150 floor the diameter is 150 × 10.61 = 1591.5 metres before scaling.
                float pixelsGlide = speedInKnots * 1.0f * 10.61f * scalePixelMeter;

                // Below 1.5 the diameter is negated, so the shape mirrors onto the negative-x
                // side; direction then keeps the arcs bulging outward, above y = 0 and below
                // -runwayDiff.
                if (NavigationState.nav1.descentAngle < 1.5f)
                {
                    pixelsGlide = -pixelsGlide;
                    direction = 1f;
                }
                else
                {
                    direction = -1f;
                }

                // Approach path
                float radius = pixelsGlide / 2f;
                OffsetPolyline circle = new OffsetPolyline(27);  // Two half circles in 15 degree steps plus the closing point
                int nDegree = 0;
                int n = 0;
                // The first arc runs from x = 2r to x = 0 at angles 0 to 180, which gives 13
                // points.
                for (nDegree = 0; nDegree <= 180; nDegree += 15)
                {
                    circle.x[n] = radius + radius * Math.cos(Math.toRadians(nDegree));
                    circle.y[n++] = Math.sin(Math.toRadians(nDegree)) * (-radius * direction);
                }
                // The second arc runs back from x = 0 to 2r, offset down by runwayDiff; with the
                // first arc's 13 points this gives 26.
                for (nDegree = 0; nDegree <= 180; nDegree += 15)
                {
                    circle.x[n] = radius - radius * Math.cos(Math.toRadians(nDegree));
                    circle.y[n++] = -runwayDiff + Math.sin(Math.toRadians(nDegree)) * (direction * radius);
                }
                // The 27th point repeats the first point (2r, 0) and closes the loop.
                circle.x[n] = 1f * pixelsGlide;
                circle.y[n++] = 0.0;

                // Fill
                circle.computeHeadings();
                circle.addPoint (mLineWidth/4, -mLineWidth/4);
                mHPFill = new GLShape();
                mHPFill.makeLineLoopStrip(circle.x1, circle.y1, circle.xS, circle.yS);

                // Outline
                circle.addPoint (mLineWidth/2, -mLineWidth/2);
                mHPOutline = new GLShape();
                mHPOutline.makeLineLoopStrip(circle.x1, circle.y1, circle.xS, circle.yS);
            }
        }

        double[] xy = new double[2];
        // The item's offset from the observer is scaled to GL units with the same ratio as the
        // shape.
        NavItem.computeXYMeters(observerLatitude, observerLongitude, NavigationState.nav1.latitude, NavigationState.nav1.longitude, xy);
        float dxGL = (float)xy[0] * mScaleDiameterGL/mScaleDiameterMetre;
        float dyGL = (float)xy[1] * mScaleDiameterGL/mScaleDiameterMetre;
        // GL applies these transforms in reverse order. The shape is first turned by the item's
        // true direction, then moved to the item's offset, then turned with the display's heading
        // or track.
        gl.glPushMatrix();
        gl.glRotatef(headingOrTrackUp, 0, 0, 1f);
        gl.glTranslatef(dxGL, dyGL, 0.0f);
        gl.glRotatef(-NavigationState.nav1.trueDirection, 0, 0, 1f);

        // Standard alpha blending, so the saved alpha components take effect.
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // The outline goes first, so the fill drawn after it lies on top.
        gl.glColor4f(mOutlineR, mOutlineG, mOutlineB, mOutlineA);
        mHPOutline.draw(gl);
        gl.glColor4f(mFillR, mFillG, mFillB, mFillA);
        mHPFill.draw(gl);

        // Blending is switched off again so later drawing is not blended by accident.
        gl.glDisable(GL10.GL_BLEND);

        // Restores the matrix pushed above, so the rotations and translation do not carry over to
        // other renderers.
        gl.glPopMatrix();
    }
}
