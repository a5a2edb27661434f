/*
 * Keeps two OpenGLOrthodrome objects, each set from the engine's current position to the NAV1
 * position, and switches between them. newLocation rebuilds the one not shown on a background
 * thread and then points inUse at it, while draw renders only the one that inUse names. The fill
 * and outline colours are class-wide GLColor statics: the constructor loads them from default
 * shared preferences, the setters save them back, and the same two instances are handed to both
 * orthodromes. onSurfaceChanged passes the surface geometry to both objects, so either one can be
 * switched in.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("unused")
public class OpenGL_NAV1_BRGOrtho
{
    // ************************************************************************
    private static GLColor fillColor = new GLColor(0, 1, 1, 1);
    private static GLColor outlineColor = new GLColor(0, 0.1f, 0.1f, 1);
    // ************************************************************************
    public static final float OUTLINE_R = 0.f, OUTLINE_G = 0.1f, OUTLINE_B = 0.1f, OUTLINE_A = 1.f;
    public static final float FILL_R    = 0.f, FILL_G    = 1.f,  FILL_B    = 1.f,  FILL_A    = 1.f;
    // ************************************************************************
    private OpenGLOrthodrome[] orthodrome = new OpenGLOrthodrome[2];
    /**
     * Index of the buffer that draw renders. It stays -1 until the first rebuild, so nothing is
     * drawn before then.
     */
    private int inUse = -1;
    /**
     * Counts newLocation threads that have started but not yet finished. A thread rebuilds only if
     * it reads 1 or less, so a burst of calls does not redo the work for each one.
     */
    private volatile int mThreadSynchronizedNum = 0;
    // ************************************************************************
    public static GLColor getFillColor() { return  fillColor; }
    public static GLColor getOutlineColor() { return  outlineColor; }
    // ************************************************************************
    public OpenGL_NAV1_BRGOrtho(NavigationEngine navEngine, Context context) {
        readColorsFromPreferences(context);
        orthodrome[0] = new OpenGLOrthodrome(fillColor, outlineColor);
        orthodrome[1] = new OpenGLOrthodrome(fillColor, outlineColor);
    }
    // ************************************************************************
    private void  readColorsFromPreferences(Context context) {
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // These key prefixes must match saveColorsToPreferences. The outline alpha falls back to
        // 1, which equals OUTLINE_A.
        fillColor.loadFromPrefs(defPrefs, "OpenGLNAV1BRGToFill", FILL_R,FILL_G, FILL_B, FILL_A);
        outlineColor.loadFromPrefs(defPrefs, "OpenGLNAV1BRGOutline", OUTLINE_R,
                OUTLINE_G, OUTLINE_B, 1f);
    }
    // ************************************************************************
    private static void saveColorsToPreferences(Context context) {
        SharedPreferences defPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = defPrefs.edit();
        fillColor.saveToPrefs(ed, "OpenGLNAV1BRGToFill");
        outlineColor.saveToPrefs(ed, "OpenGLNAV1BRGOutline");
        // commit writes synchronously on the calling thread.
        ed.commit();
    }
    // ************************************************************************
    public static void setFillColor(GLColor color, Context context) {
        fillColor.copy(color);
        // Save to preferences
        saveColorsToPreferences(context);
    }
    // ************************************************************************
    public static void setOutlineColor(GLColor color, Context context) {
        outlineColor.copy(color);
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
        if ((NavigationEngine.currLatitude != -1000000f) && (NavigationEngine.nav1.validate())){
            // Draws only the buffer that newLocation last finished. With inUse at -1, nothing is
            // drawn.
            if(inUse == 0) {
                orthodrome[0].draw(gl, focalPointX, focalPointY, cameraPlane, false);
            } else if(inUse == 1) {
                orthodrome[1].draw(gl, focalPointX, focalPointY, cameraPlane, false);
            }
        }
    }
    // ************************************************************************
    public void onSurfaceChanged(float scaleDiameterGL, float diameterMetre, float dtkWidth, float dscScale,
                                 float drawingWidth, float drawingHeight)
    {
        orthodrome[0].onSurfaceChanged(scaleDiameterGL, diameterMetre, dtkWidth, dscScale, drawingWidth, drawingHeight);
        orthodrome[1].onSurfaceChanged(scaleDiameterGL, diameterMetre, dtkWidth, dscScale, drawingWidth, drawingHeight);
    }
    // ************************************************************************
    public void newLocation(final float lat, final float lon)
    {
        // Run asynchronously
        new Thread()
        {
            // Each call starts a new thread, so the rebuild stays off the caller's thread.
            public void run() {
                // Start what should run asynchronously here
                synchronized (OpenGL_NAV1_BRGOrtho.this) { mThreadSynchronizedNum++; }
                // it's better to synchronize this:
                synchronized (orthodrome)
                {
                    // A thread skips the work if others are still counted. The decrement happens
                    // inside this lock, so the last thread waiting here reads 1 and does the
                    // rebuild.
                    if(mThreadSynchronizedNum <= 1)
                    {
                        // This is usually to be synchronized
                        double nav1Lat = NavigationEngine.nav1.latitude;
                        double nav1Lon = NavigationEngine.nav1.longitude;
                        if((nav1Lat == -1000000.) ||
                            (NavigationEngine.currLatitude == -1000000f)) {
                            // With no valid NAV1 or current position, both buffers are emptied, so
                            // whichever one is in use draws no shape.
                            orthodrome[0].clearShapes();
                            orthodrome[1].clearShapes();
                        } else {
                            // Builds into the buffer not in use and switches inUse only after the
                            // build, so draw keeps rendering a finished buffer meanwhile. For
                            // example, with inUse at 0, buffer 1 is rebuilt and becomes current.
                            if(inUse != 0) {
                                // The waypoints run from the engine's current position to NAV1.
                                // The lat and lon from the caller then go to onNewLocation.
                                orthodrome[0].onUpdateWpts(NavigationEngine.currLatitude, NavigationEngine.currLongitude,
                                        nav1Lat,nav1Lon);
                                orthodrome[0].onNewLocation(lat, lon, true);
                                inUse = 0;
                            } else {
                                orthodrome[1].onUpdateWpts(NavigationEngine.currLatitude, NavigationEngine.currLongitude,
                                        nav1Lat,nav1Lon);
                                orthodrome[1].onNewLocation(lat, lon, true);
                                inUse = 1;
                            }
                        }
                    }
                    // Decrementing while still holding the orthodrome lock means the next thread's
                    // check already sees this one finished.
                    synchronized (OpenGL_NAV1_BRGOrtho.this) { mThreadSynchronizedNum--; }
                }
            }
        }.start();
    }
    // ************************************************************************
    // ************************************************************************
    // ************************************************************************
}
