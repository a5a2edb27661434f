/*
 * Shows the OpenGLOrthodrome shape from the engine's current position to the NAV2 position,
 * double-buffered in two objects. newLocation fills the idle object on a new thread and then makes
 * it current through mInUse, and draw renders only the current one, on the condition that the
 * position and NAV2 are valid. The colours are static GLColor objects shared by every instance:
 * the constructor loads them from default shared preferences, and setFillColor/setOutlineColor
 * save them back. Both orthodromes receive the same colour objects and the same surface geometry.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("unused")
public class OpenGL_NAV2_BRGOrtho
{
    // ************************************************************************
    private static GLColor mFillColor = new GLColor(1, 1, 0, 1);
    private static GLColor mOutlineColor = new GLColor(0.3f, 0.3f, 0, 1);
    // ************************************************************************
    public static final float OUTLINE_R = 0.3f, OUTLINE_G = 0.3f, OUTLINE_B = 0.f, OUTLINE_A = 1.f;
    public static final float FILL_R    = 1.f, FILL_G    = 1.f,  FILL_B    = 0.f,  FILL_A    = 1.f;
    // ************************************************************************
    private OpenGLOrthodrome[] mOrthodrome = new OpenGLOrthodrome[2];
    /**
     * Which buffer draw uses. It starts at -1, so nothing is drawn until newLocation first
     * completes a build.
     */
    private int mInUse = -1;
    /**
     * Number of newLocation threads currently running. It lets a thread skip its rebuild while
     * others are counted.
     */
    private volatile int mThreadSynchronizedNum = 0;
    // ************************************************************************
    public static GLColor getFillColor() { return  mFillColor; }
    public static GLColor getOutlineColor() { return  mOutlineColor; }
    // ************************************************************************
    public OpenGL_NAV2_BRGOrtho(NavigationEngine navEngine, Context context) {
        readColorsFromPreferences(context);
        mOrthodrome[0] = new OpenGLOrthodrome(mFillColor, mOutlineColor);
        mOrthodrome[1] = new OpenGLOrthodrome(mFillColor, mOutlineColor);
    }
    // ************************************************************************
    private void  readColorsFromPreferences(Context context) {
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The key prefixes must match saveColorsToPreferences, or saved colours will not load.
        mFillColor.loadFromPrefs(defPrefs, "OpenGLNAV2BRGToFill", FILL_R,FILL_G, FILL_B, FILL_A);
        mOutlineColor.loadFromPrefs(defPrefs, "OpenGLNAV2BRGOutline", OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);
    }
    // ************************************************************************
    private static void saveColorsToPreferences(Context context) {
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = defPrefs.edit();
        mFillColor.saveToPrefs(ed, "OpenGLNAV2BRGToFill");
        mOutlineColor.saveToPrefs(ed, "OpenGLNAV2BRGOutline");
        // commit blocks until the preferences have been written.
        ed.commit();
    }
    // ************************************************************************
    public static void setFillColor(GLColor color, Context context) {
        mFillColor.copy(color);
        // Save to preferences
        saveColorsToPreferences(context);
    }
    // ************************************************************************
    public static void setOutlineColor(GLColor color, Context context) {
        mOutlineColor.copy(color);
        // Save to preferences
        saveColorsToPreferences(context);
    }
    // ************************************************************************
    // ************************************************************************
    // ************************************************************************
    public void onSurfaceCreated(GL10 gl) { }
    // ************************************************************************
    public void draw(GL10 gl, float focalPointX, float focalPointY, float cameraPlane) {
        // -1000000 marks an invalid value
        if((NavigationEngine.currLatitude == -1000000f) || (!NavigationEngine.nav2.validate()) )
            return;
        // Renders the last finished buffer. When mInUse is still -1, neither branch runs.
        if(mInUse == 0)
            mOrthodrome[0].draw(gl, focalPointX, focalPointY, cameraPlane, false);
        else if(mInUse == 1)
            mOrthodrome[1].draw(gl, focalPointX, focalPointY, cameraPlane, false);
    }
    // ************************************************************************
    public void onSurfaceChanged(float scaleDiameterGL, float diameterMetre, float dtkWidth, float dscScale,
                                 float drawingWidth, float drawingHeight)
    {
        mOrthodrome[0].onSurfaceChanged(scaleDiameterGL, diameterMetre, dtkWidth, dscScale, drawingWidth, drawingHeight);
        mOrthodrome[1].onSurfaceChanged(scaleDiameterGL, diameterMetre, dtkWidth, dscScale, drawingWidth, drawingHeight);
    }
    // ************************************************************************
    public void newLocation(final float lat, final float lon)
    {
        // Run asynchronously
        new Thread()
        {
            // A separate thread for every call keeps the orthodrome rebuild off the caller.
            public void run() {
                // Start what should run asynchronously here
                synchronized (OpenGL_NAV2_BRGOrtho.this) { mThreadSynchronizedNum++; }
                // it's better to synchronize this:
                synchronized (mOrthodrome)
                {
                    // Works only if no other thread is counted. The decrement inside this lock
                    // lets the last waiting thread read 1 and do the rebuild.
                    if(mThreadSynchronizedNum <= 1)
                    {
                        // This is usually to be synchronized
                        double nav2Lat = NavigationEngine.nav2.latitude;
                        double nav2Lon = NavigationEngine.nav2.longitude;
                        if((nav2Lat == -1000000.) ||
                            (NavigationEngine.currLatitude == -1000000f))
                        {
                            // An invalid NAV2 or current position empties both buffers, so draw
                            // shows nothing for either index.
                            mOrthodrome[0].clearShapes();
                            mOrthodrome[1].clearShapes();
                        } else {
                            // Alternates buffers: if 0 is current or none has been built yet,
                            // buffer 0 is rebuilt; otherwise buffer 1 is. mInUse switches only
                            // after the build finishes.
                            if(mInUse != 0) {
                                // The route starts at the engine's current position and ends at
                                // NAV2, and onNewLocation then gets the caller's lat and lon.
                                mOrthodrome[0].onUpdateWpts(NavigationEngine.currLatitude, NavigationEngine.currLongitude,
                                        nav2Lat,nav2Lon);
                                mOrthodrome[0].onNewLocation(lat, lon, true);
                                mInUse = 0;
                            } else {
                                mOrthodrome[1].onUpdateWpts(NavigationEngine.currLatitude, NavigationEngine.currLongitude,
                                        nav2Lat,nav2Lon);
                                mOrthodrome[1].onNewLocation(lat, lon, true);
                                mInUse = 1;
                            }
                        }
                    }
                    // The decrement comes before the orthodrome lock is released, so the next
                    // waiting thread already counts this one as done.
                    synchronized (OpenGL_NAV2_BRGOrtho.this) { mThreadSynchronizedNum--; }
                }
            }
        }.start();

    }
    // ************************************************************************
    // ************************************************************************
    // ************************************************************************
}
