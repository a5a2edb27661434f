/*
 * Keeps two NAV2 bearing-line renderers that share one fill and one outline color, both loaded
 * from the default shared preferences. The renderers are double-buffered: through the static
 * accessors, another thread can rebuild the renderer not in use and then switch mInUse, while
 * drawOrthodrome draws only the selected one. Scale and label settings go to both renderers, so
 * either one is ready when it becomes current. The colors are static, so every instance and every
 * caller of the setters uses the same two objects.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import androidx.preference.PreferenceManager;

/**
 * Two GL orthodrome renderers for the NAV2 bearing line, the one selected by mInUse is drawn.
 */
public final class OrthodromeManager
{
    //----------------------------------------------------------------------------------------------
    // Constants

    public static final float FILL_R = 1.0f;
    public static final float FILL_G = 1.0f;
    public static final float FILL_B = 0.0f;
    public static final float FILL_A = 1.0f;

    public static final float OUTLINE_R = 0.3f;
    public static final float OUTLINE_G = 0.3f;
    public static final float OUTLINE_B = 0.0f;
    public static final float OUTLINE_A = 1.0f;


    //----------------------------------------------------------------------------------------------
    // Variables

    private static ColorRgba mFillColor = new ColorRgba(FILL_R, FILL_G, FILL_B, FILL_A);
    /**
     * Static and shared; the constructor and the setters change these objects in place instead of
     * replacing them.
     */
    private static ColorRgba mOutlineColor = new ColorRgba(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);

    /**
     * Index of the renderer to draw; -1 means neither is ready and nothing is drawn.
     */
    private int mInUse = -1;

    private RouteLineRenderer[] mOrthodrome = new RouteLineRenderer[2];

    /**
     * Counter handed to the update thread through getSynchronizedNum; this class never reads or
     * changes it.
     */
    final private AtomicInteger mThreadSynchronizedNum = new AtomicInteger(0);

    //----------------------------------------------------------------------------------------------
    // Constructors

    public OrthodromeManager(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Preference keys for the two colors; the constants above are the defaults when nothing is
        // stored.
        mFillColor.loadFrom(preferences, "OpenGLNAV2BRGToFill", FILL_R, FILL_G, FILL_B);
        mOutlineColor.loadFrom(preferences, "OpenGLNAV2BRGOutline", OUTLINE_R, OUTLINE_G, OUTLINE_B);
        mOrthodrome[0] = new RouteLineRenderer(mFillColor, mOutlineColor);
        mOrthodrome[1] = new RouteLineRenderer(mFillColor, mOutlineColor);
        mOrthodrome[0].enableEndDot();
        mOrthodrome[1].enableEndDot();
        mOrthodrome[0].enableBrgLine();
        mOrthodrome[1].enableBrgLine();
        mOrthodrome[0].enableLegLabels();
        mOrthodrome[1].enableLegLabels();
    }

    //----------------------------------------------------------------------------------------------
    // Getters and setters

    public static ColorRgba getFillColor() {
        return mFillColor;
    }
    public static ColorRgba getOutlineColor() {
        return mOutlineColor;
    }

    public static void setFillColor( ColorRgba fillColor, ScreenCustomizePager context ) {
        // Both colors are written, not just the changed one, so the stored pair always matches
        // memory; commit writes synchronously.
        mFillColor.copyFrom(fillColor);

        // Apply changes to saved values
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        mFillColor.saveTo( editor, "OpenGLNAV2BRGToFill" );
        mOutlineColor.saveTo( editor, "OpenGLNAV2BRGOutline" );
        editor.commit();
    }

    public static void setOutlineColor( ColorRgba outlineColor, ScreenCustomizePager context ) {
        // Same save as setFillColor, so either setter leaves both stored colors up to date.
        mOutlineColor.copyFrom(outlineColor);

        // Apply changes to saved values
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        mFillColor.saveTo( editor, "OpenGLNAV2BRGToFill" );
        mOutlineColor.saveTo( editor, "OpenGLNAV2BRGOutline" );
        editor.commit();
    }


    // Accessors of the update thread (TrackUpdateThread) that rebuilds the unused renderer.
    public static RouteLineRenderer[] getOrthodromes(OrthodromeManager manager) {
        return manager.mOrthodrome;
    }

    public static AtomicInteger getSynchronizedNum(OrthodromeManager manager) {
        return manager.mThreadSynchronizedNum;
    }

    public static int getInUse(OrthodromeManager manager) {
        return manager.mInUse;
    }

    public static void setInUse(OrthodromeManager manager, int inUse) {
        manager.mInUse = inUse;
    }

    //----------------------------------------------------------------------------------------------
    // Functions

    public final void drawOrthodrome(GL10 gl, float lat, float lon, float bearing)
    {
        // -1E6 marks an unknown position; nothing is drawn without a position or a valid NAV2.
        if(NavigationState.currLatitude==-1E6f || !NavigationState.nav2.isValid() )
            return;

        // mInUse is read once into a local, so one draw uses one index even if the update thread
        // switches meanwhile.
        int index = mInUse;

        if(index==0) mOrthodrome[0].draw(gl, lat, lon, bearing, false);
        else if(index==1) mOrthodrome[1].draw(gl, lat, lon, bearing, false);
    }

    public final void setOrthodromeParams(
            float endLatGlScreenY, float endLatGlScreenX,
            float nextWpGlScreenX, float nextWpGlScreenY,
            float endGlScreenY, float endGlScreenX)
    {
        // Both renderers get identical scale values so that switching between them does not change
        // the drawn line.
        mOrthodrome[0].setScale( endLatGlScreenY, endLatGlScreenX,
                nextWpGlScreenX, nextWpGlScreenY, endGlScreenY, endGlScreenX);
        mOrthodrome[1].setScale( endLatGlScreenY, endLatGlScreenX,
                nextWpGlScreenX, nextWpGlScreenY, endGlScreenY, endGlScreenX);
    }

    public final void resetOrthodromes()
    {
        // Leg labels of both renderers are released, whichever one is current.
        mOrthodrome[0].releaseLegLabels();
        mOrthodrome[1].releaseLegLabels();
    }

    public final void setOrthodromeScale(float textHeightGl)
    {
        mOrthodrome[0].setLegLabelTextHeight(textHeightGl);
        mOrthodrome[1].setLegLabelTextHeight(textHeightGl);
    }
}
