/*
 * Builds the localizer course line as OpenGL triangles on a background thread and draws it.
 * newLocation starts a builder thread that runs InitTriangles into whichever of the two GLShape
 * slots is not being drawn, then points mInUse at it, so Draw always reads a finished slot. The
 * great-circle points are cached and rebuilt only when the course or localizer position changes.
 * Fill and outline colours are static, shared by every instance, and stored in the default shared
 * preferences.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLCourse
{
    /**
     * Index of the slot Draw reads; -1 means no build has succeeded yet, so Draw does nothing.
     */
    private int mInUse = -1;
    /**
     * Two slots each for fill and outline: one is drawn while the other is rebuilt.
     */
    private GLShape[] mFill = new GLShape[2];
    private GLShape[] mOutline = new GLShape[2];
    private NavigationEngine mNavEngine;
    private float mCourseWidth;
    private float mScaleDiameterGL;
    private float mScaleDiameterMetre;
    private float mLocPointSize;
    private Orthodrome mOrtho = new Orthodrome();
    /**
     * Inputs of the last orthodrome; -1000000 never matches a real course or position, so the
     * first call always rebuilds it.
     */
    private double mLastCourse = -1000000.0f;
    private double mLastLocLat = -1000000.0f;
    private double mLastLocLon = -1000000.0f;
    private static float mFillR = 0.0f;
    private static float mFillG = 1.0f;
    private static float mFillB = 0.0f;
    private static float mFillA = 1.0f;
    private static float mOutlineR = 0.0f;
    private static float mOutlineG = 0.1f;
    private static float mOutlineB = 0.0f;
    private static float mOutlineA = 1.0f;
    /**
     * Distance passed to GetCoord2FromCoord1AndBearing in each direction from the localizer, so
     * the line runs this far both ways.
     */
    private static final double COURSE_LENGTH = 600000.0;

    public static final float FILL_R = 0.0f;
    public static final float FILL_G = 1.0f;
    public static final float FILL_B = 0.0f;
    public static final float FILL_A = 1.0f;
    public static final float OUTLINE_R = 0.0f;
    public static final float OUTLINE_G = 0.1f;
    public static final float OUTLINE_B = 0.0f;
    public static final float OUTLINE_A = 1.0f;
    
    /**
     * Set by newLocation under the object lock before the builder starts, so only one builder
     * thread runs at a time.
     */
    volatile boolean mIsInThread = false;

    /**
     * Reading the preferences here overwrites the static colours, so every new instance restores
     * the saved colours.
     */
    public OpenGLCourse(NavigationEngine navengine, Context context)
    {
        mNavEngine = navengine;
        ReadColorsFromPreferences(context);

        mFill[0] = new GLShape();
        mFill[1] = new GLShape();
        mOutline[0] = new GLShape();
        mOutline[1] = new GLShape();
    }

    public void onSurfaceCreated(GL10 gl)
    {
    }

    /**
     * Stores the scale values the builder thread reads, then starts a rebuild for the new surface.
     */
    public void onSurfaceChanged(float CourseWidth, float scaleDiameterGL, float scaleDiameterMetre, float locsize, float prevX, float prevY)
    {
        mCourseWidth = CourseWidth;
        mScaleDiameterGL = scaleDiameterGL;
        mScaleDiameterMetre = scaleDiameterMetre;
        mLocPointSize = locsize;
        newLocation(prevX, prevY);
    }

    /**
     * Synchronized so two callers cannot both see the flag false and start two builders; a call
     * made while a build runs is dropped, not queued.
     */
    public synchronized void newLocation(final float prevX, final float prevY)
    {
            if(mIsInThread == false)
            {
                mIsInThread = true;
                Thread thread = new Thread()
                {
                    public void run()
                    {
                        // Builds into the other slot: from 0 it builds 1; from -1 or 1 it builds
                        // 0. mInUse changes only on success, so a failed build leaves the old slot
                        // on screen.
                        switch (mInUse)
                        {
                            case 0:
                                if (InitTriangles(prevX, prevY, 1))
                                    mInUse = 1;
                                break;
                            default:
                                if (InitTriangles(prevX, prevY, 0))
                                    mInUse = 0;
                                break;
                        }
                        mIsInThread = false;
                    }

                };

                thread.start();
            }
    }

    /**
     * Returns false without touching the buffers when any navigation input still holds the
     * -1000000 value these checks reject or NAV1 is inactive.
     */
    private boolean InitTriangles(float prevX, float prevY, int use)
    {
        if (prevX == -1000000.0f) return false;
        if (mNavEngine.mLLZ_DIS_km == -1000000.0f) return false;
        if (NavigationEngine.mBRG1_true_Show == -1000000.0f) return false;
        if (NavigationEngine.GetCourse() == -1000000.0f) return false;
        if (NavigationEngine.isNAV1Active() == false) return false;
        double course = NavigationEngine.GetCourse();

        // In magnetic mode the declination is added to the course, unless it is itself -1000000.
        if (NavigationEngine.ShowMagnetic == true)
        {
            if (NavigationEngine.mNAV1.Declination != -1000000.0f)
                course = course + NavigationEngine.mNAV1.Declination;
        }
        // Recomputing the orthodrome only on change avoids redoing the great-circle maths on every
        // location update.
        if((mLastCourse != course) || (mLastLocLat != NavigationEngine.mNAV1.LocLatitude) || (mLastLocLon != NavigationEngine.mNAV1.LocLongitude))
        {
            double p_dCoord2[] = new double[2];
            double p_dCoord1[] = new double[2];

            NavigationEngine.GetCoord2FromCoord1AndBearing(NavigationEngine.mNAV1.LocLatitude,NavigationEngine.mNAV1.LocLongitude,course,COURSE_LENGTH,p_dCoord2);
            // Same distance on the reciprocal bearing, giving the far end behind the localizer.
            NavigationEngine.GetCoord2FromCoord1AndBearing(NavigationEngine.mNAV1.LocLatitude,NavigationEngine.mNAV1.LocLongitude,course-180.0,COURSE_LENGTH,p_dCoord1);

            mOrtho = new Orthodrome();
            mOrtho.addToList(p_dCoord2[0], p_dCoord2[1], p_dCoord1[0], p_dCoord1[1], true, true);

            mLastCourse = course;
            mLastLocLat = NavigationEngine.mNAV1.LocLatitude;
            mLastLocLon = NavigationEngine.mNAV1.LocLongitude;
        }

        ArrayList<Orthodrome.Point> alOrtho = mOrtho.getList();
        // With fewer than two points there is no segment; the cache is reset so the next call
        // recomputes rather than reusing this list.
        if (alOrtho.size() < 2)
        {
            mLastCourse = -1000000.0f;
            mLastLocLat = -1000000.0f;
            mLastLocLon = -1000000.0f;
            return false;
        }
        // 18 floats per point plus 36 extra; with 50 points that is 900 + 36 = 936 floats,
        // although 50 points make only 49 segments.
        float p_fCoordinatesFill[] = new float[9 * 2 * alOrtho.size() + 9 * 4 * 1];
        int p_iBrArrayFill[] = new int[1];
        p_iBrArrayFill[0] = 0;

        float p_fCoordinatesStroke[] = new float[9 * 2 * alOrtho.size() + 9 * 4 * 1];
        int p_iBrArrayStroke[] = new int[1];
        p_iBrArrayStroke[0] = 0;

        // Converts metres into GL units, so offsets in metres scale to screen size.
        double coef = mScaleDiameterGL / mScaleDiameterMetre;//Units conversion needed

        int i;
        double cPrevOrtho[] = new double[2];
        double cOrtho[] = new double[2];
        double cPlane[] = new double[2];

        if(alOrtho.size() != 0)
        {
            Orthodrome.Point ob = alOrtho.get(0);
            // Each point becomes an offset from (prevX, prevY), then is scaled into GL units.
            NavItem.CountCoordinatesdXdY(prevX, prevY, ob.Lat, ob.Lon, cPrevOrtho);
            cPrevOrtho[0] *= coef;
            cPrevOrtho[1] *= coef;
            for(i=1;i<alOrtho.size();i++)
            {
                ob = alOrtho.get(i);
                NavItem.CountCoordinatesdXdY(prevX, prevY, ob.Lat, ob.Lon, cOrtho);
                cOrtho[0] *= coef;
                cOrtho[1] *= coef;
                // The fill is half the stroke width; since Draw paints the outline first, the
                // wider stroke shows as a border on each side of the fill.
                GLShape.AddLineTriangles(p_fCoordinatesFill, p_iBrArrayFill, (float)cPrevOrtho[0], (float)cPrevOrtho[1], (float)cOrtho[0], (float)cOrtho[1], mCourseWidth * 0.5f);
                GLShape.AddLineTriangles(p_fCoordinatesStroke, p_iBrArrayStroke, (float)cPrevOrtho[0], (float)cPrevOrtho[1], (float)cOrtho[0], (float)cOrtho[1], mCourseWidth);
                cPrevOrtho[0] = cOrtho[0];
                cPrevOrtho[1] = cOrtho[1];
            }
            // Localizer position in the same offset frame, used as the arrow's anchor.
            NavItem.CountCoordinatesdXdY(prevX, prevY, NavigationEngine.mNAV1.LocLatitude, NavigationEngine.mNAV1.LocLongitude, cPlane);
            cPlane[0] *= coef;
            cPlane[1] *= coef;

            if (mLocPointSize > 0)
            {
                // With mLocPointSize 2 and mCourseWidth 10: pointSize 20, halfWidth 13, offsetY
                // -15, sideY -23, tip at 0.
                float pointSize = mLocPointSize * mCourseWidth;

                float offsetX = 0.0f;
                float halfWidth = pointSize * 0.65f;
                float tipY = 0.0f;
                float offsetY = -pointSize * 0.75f;
                float sideY = -pointSize * 1.15f;

                // outline arrow at the localizer point, rotated by the course
                GLShape.AddTriangleWithTurn(p_fCoordinatesStroke, p_iBrArrayStroke, -course, offsetX, offsetY, halfWidth, sideY, offsetX, tipY, (float) cPlane[0], (float) cPlane[1]);
                // Mirror of the previous triangle across the arrow axis, completing the outline
                // arrow.
                GLShape.AddTriangleWithTurn(p_fCoordinatesStroke, p_iBrArrayStroke, -course, offsetX, offsetY, -halfWidth, sideY, offsetX, tipY, (float) cPlane[0], (float) cPlane[1]);

                // smaller fill arrow inside the outline
                halfWidth *= 0.62f;
                // Continuing the example: halfWidth 8.06, tip -4, offsetY -12.3, sideY -17.94, so
                // the fill arrow sits inside the outline arrow.
                tipY = -pointSize * 0.2f;
                offsetY *= 0.82f;
                sideY *= 0.78f;
                GLShape.AddTriangleWithTurn(p_fCoordinatesFill, p_iBrArrayFill, -course, offsetX, offsetY, halfWidth, sideY, offsetX, tipY, (float) cPlane[0], (float) cPlane[1]);
                GLShape.AddTriangleWithTurn(p_fCoordinatesFill, p_iBrArrayFill, -course, offsetX, offsetY, -halfWidth, sideY, offsetX, tipY, (float) cPlane[0], (float) cPlane[1]);
            }
            //storing in compact view the data about form of course
            mOutline[use].MakeFloatBufferFromTriangle(p_fCoordinatesStroke, p_iBrArrayStroke[0]);
            // Both buffers of this slot are filled before run switches mInUse, so Draw never reads
            // a half-built slot.
            mFill[use].MakeFloatBufferFromTriangle(p_fCoordinatesFill, p_iBrArrayFill[0]);
            return true;
        }
        return false;
    }

    /**
     * Rotates everything by track about the z axis, then draws outline first and fill over it with
     * alpha blending.
     */
    public void Draw(GL10 gl,float x, float y, float track)
    {
        if(mInUse == -1) return;
        if(NavigationEngine.isNAV1Active() == false) return;

        gl.glPushMatrix();
        gl.glRotatef(track, 0, 0, 1);//rotation around z axis
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        mOutline[mInUse].Draw(gl, mOutlineR, mOutlineG, mOutlineB, mOutlineA);
        mFill[mInUse].Draw(gl, mFillR, mFillG, mFillB, mFillA);

        gl.glDisable(GL10.GL_BLEND);
        gl.glPopMatrix();
    }

    /**
     * Changes the colour for every instance at once and saves it immediately.
     */
    public static void SetFillColor(float r,float g,float b,float a,Context context)
    {
        mFillR = r;
        mFillG = g;
        mFillB = b;
        mFillA = a;
        SaveColorsToPreferences(context);
    }

    public static void SetOutlineColor(float r,float g,float b,float a,Context context)
    {
        mOutlineR = r;
        mOutlineG = g;
        mOutlineB = b;
        mOutlineA = a;
        SaveColorsToPreferences(context);
    }

    public static float GetFillR()
    {
        return mFillR;
    }

    public static float GetFillG()
    {
        return mFillG;
    }

    public static float GetFillB()
    {
        return mFillB;
    }

    public static float GetFillA()
    {
        return mFillA;
    }

    public static float GetOutlineR()
    {
        return mOutlineR;
    }

    public static float GetOutlineG()
    {
        return mOutlineG;
    }

    public static float GetOutlineB()
    {
        return mOutlineB;
    }

    public static float GetOutlineA()
    {
        return mOutlineA;
    }

    private void ReadColorsFromPreferences(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mFillR = prefs.getFloat("OpenGLCourseFillR", FILL_R);
        mFillG = prefs.getFloat("OpenGLCourseFillG", FILL_G);
        mFillB = prefs.getFloat("OpenGLCourseFillB", FILL_B);
        mFillA = prefs.getFloat("OpenGLCourseFillA", FILL_A);
        mOutlineR = prefs.getFloat("OpenGLCourseOutlineR", OUTLINE_R);
        mOutlineG = prefs.getFloat("OpenGLCourseOutlineG", OUTLINE_G);
        mOutlineB = prefs.getFloat("OpenGLCourseOutlineB", OUTLINE_B);
        mOutlineA = prefs.getFloat("OpenGLCourseOutlineA", OUTLINE_A);
    }

    /**
     * Writes all eight components each time, so either setter also saves the other colour group;
     * commit writes synchronously.
     */
    private static void SaveColorsToPreferences(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("OpenGLCourseFillR", mFillR);
        editor.putFloat("OpenGLCourseFillG", mFillG);
        editor.putFloat("OpenGLCourseFillB", mFillB);
        editor.putFloat("OpenGLCourseFillA", mFillA);
        editor.putFloat("OpenGLCourseOutlineR", mOutlineR);
        editor.putFloat("OpenGLCourseOutlineG", mOutlineG);
        editor.putFloat("OpenGLCourseOutlineB", mOutlineB);
        editor.putFloat("OpenGLCourseOutlineA", mOutlineA);
        editor.commit();
    }

}
