package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import javax.microedition.khronos.opengles.GL10;

/**
 * Draw NAV2 BRG as orthodrome.
 *
 */
public class OpenGL_NAV2_BRGOrtho {

    public static final float FILL_R = 1.0f;
    public static final float FILL_G = 1.0f;
    public static final float FILL_B = 0.0f;
    public static final float FILL_A = 1.0f;

    public static final float OUTLINE_R = 0.3f;
    public static final float OUTLINE_G = 0.3f;
    public static final float OUTLINE_B = 0.0f;
    public static final float OUTLINE_A = 1.0f;

    /**
     * Colours are static and shared by every instance and by both buffers, so a setter changes all
     * drawn bearings.
     */
    private static GLColor mFillColor = new GLColor(FILL_R, FILL_G, FILL_B, FILL_A);
    private static GLColor mOutlineColor = new GLColor(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);

    /**
     * Index of the buffer that draw() reads; -1 until the first successful update, so nothing is
     * drawn before then.
     */
    private int mInUse = -1;                                                                     // Which from buffers is being using.
    /**
     * Double buffer: a worker thread rebuilds the idle orthodrome while draw() keeps using the
     * other one, then mInUse is switched to it.
     */
    private OpenGLOrthodrome[] mOrthodrome = new OpenGLOrthodrome[2];

    /**
     * Counts worker threads that have entered run() but not yet left the synchronized block;
     * volatile so every thread sees the latest count.
     */
    private volatile int mThreadSynchronizedNum = 0;

    /*******************************************************************************************************************
     * Method: OpenGL_NAV2_BRGOrtho
     * Purpose: Constructor.
     * @param ownerContext context
     */
    public OpenGL_NAV2_BRGOrtho(NavigationEngine navEngine, Context ownerContext)
    {
        readColorsFromPreferences(ownerContext);

        // Both buffers take the same colour objects, so a later Copy into mFillColor or
        // mOutlineColor also affects them.
        mOrthodrome[0] = new OpenGLOrthodrome(mFillColor, mOutlineColor);
        mOrthodrome[1] = new OpenGLOrthodrome(mFillColor, mOutlineColor);
    }

    public void onSurfaceCreated(GL10 unused)
    {
    }

    /*******************************************************************************************************************
     * Method: onSurfaceChanged
     * Purpose: Screen orientation or dimensions changed.
     * @param lineWidth Line width.
     * @param mapDiagonal Map diagonal in pixels - used for line widths.
     * @param diameterGL Map diameter in OpenGL units.
     * @param diameterGLMetre Map diameter in OpenGL metres.
     * @param latitude Latitude.
     * @param longitude Longitude.
     */
    public void onSurfaceChanged(
            float lineWidth, float mapDiagonal, float diameterGL, float diameterGLMetre, float latitude, float longitude)
    {

        mOrthodrome[0].onSurfaceChanged(lineWidth, mapDiagonal, diameterGL, diameterGLMetre, latitude, longitude);
        mOrthodrome[1].onSurfaceChanged(lineWidth, mapDiagonal, diameterGL, diameterGLMetre, latitude, longitude);
    }

    /*******************************************************************************************************************
     * Method: newLocation
     * Purpose: New location occurred.
     * @param Latitude Latitude.
     * @param Longitude Longitude.
     */
    public void newLocation(final float Latitude, final float Longitude)
    {
        Thread mThreadLocValues = new Thread()
        {
            @Override
            public void run()
            {
                // Incremented before taking the lock, so a thread queued behind a running one sees
                // a count above 1 and skips its work. The ++ and -- are guarded by a shared lock,
                // so no update of the count is lost.
                synchronized (OpenGL_NAV2_BRGOrtho.this)
                {
                    mThreadSynchronizedNum++;   // Sets number of thread in synchronized area
                }
                synchronized (mOrthodrome)
                {
                    // Only the first waiting thread rebuilds; later ones drop their location,
                    // since a newer update is already being processed.
                    if (mThreadSynchronizedNum <= 1)    // Countering allows only one thread in synchronized area.
                    {
                        // Special case: Update waypoints
                        double WPTLatitude = NavigationEngine.mNAV2.Latitude;
                        double WPTLongitude = NavigationEngine.mNAV2.Longitude;

                        // -1000000.0 is the "no value" marker: with no NAV2 waypoint or no current
                        // position, both buffers are emptied instead of being computed.
                        if (WPTLatitude == -1000000.0 || NavigationEngine.currLatitude == -1000000.0f)
                        {
                            mOrthodrome[0].clearShapes();
                            mOrthodrome[1].clearShapes();
                        } else {
                            // Always fills the buffer that is not in use and only then publishes
                            // it through mInUse, so draw() never sees a half-built shape. With
                            // mInUse at -1, buffer 0 is filled first.
                            switch (mInUse) {
                                case 0:
                                    mOrthodrome[1].onUpdateWPTs(NavigationEngine.currLatitude, NavigationEngine.currLongitude, WPTLatitude, WPTLongitude);
                                    mOrthodrome[1].onNewLocation(Latitude, Longitude, true);
                                    mInUse = 1;
                                    break;
                                default:
                                    mOrthodrome[0].onUpdateWPTs(NavigationEngine.currLatitude, NavigationEngine.currLongitude, WPTLatitude, WPTLongitude);
                                    mOrthodrome[0].onNewLocation(Latitude, Longitude, true);
                                    mInUse = 0;
                                    break;
                            }
                        }
                    }
                    // Decremented inside the lock by every thread, including skipped ones, so the
                    // count returns to 0 once the queue drains.
                    synchronized (OpenGL_NAV2_BRGOrtho.this)
                    {
                        mThreadSynchronizedNum--;
                    }
                }
            }
        };
        mThreadLocValues.start();

    }

    /*******************************************************************************************************************
     * Method: Draw
     * Purpose: Actually performs drawingl of the course.
     * @param unused unused.
     */
    public void draw(GL10 unused, float latitude, float longitude, float track)
    {
        // Draws nothing without a valid current position; mInUse of -1 also matches no case, so
        // nothing is drawn before the first update.
        if (NavigationEngine.currLatitude != -1000000.0f)
        {
            switch (mInUse)
            {
                case 0:
                    mOrthodrome[0].Draw(unused, latitude, longitude, track, false);
                    break;
                case 1:
                    mOrthodrome[1].Draw(unused, latitude, longitude, track, false);
                    break;
            }
        }

    }

    public static void setFillColor(GLColor val, Context context)
    {
        // Copies into the shared object instead of replacing it, so orthodromes that already hold
        // the reference pick up the new colour.
        mFillColor.Copy(val);
        saveColorsToPreferences(context);
    }

    public static void setOutlineColor(GLColor val, Context context)
    {
        mOutlineColor.Copy(val);
        saveColorsToPreferences(context);
    }

    public static GLColor getFillColor()
    {
        return mFillColor;
    }

    public static GLColor getOutlineColor()
    {
        return mOutlineColor;
    }

    /**
     * Keys must match saveColorsToPreferences; if a key is missing the FILL_ or OUTLINE_ defaults
     * are used.
     */
    private void readColorsFromPreferences(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        mFillColor.loadFromPrefs(sharedPrefs, "OpenGLNAV2BRGToFill", FILL_R, FILL_G, FILL_B, FILL_A);
        mOutlineColor.loadFromPrefs(sharedPrefs, "OpenGLNAV2BRGOutline", OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);
    }


    private static void saveColorsToPreferences(Context context)
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor;
        editor = sharedPrefs.edit();

        mFillColor.saveToPrefs(editor, "OpenGLNAV2BRGToFill");
        mOutlineColor.saveToPrefs(editor, "OpenGLNAV2BRGOutline");

        // commit() writes synchronously and blocks the caller until the preferences are stored.
        editor.commit();
    }
}
