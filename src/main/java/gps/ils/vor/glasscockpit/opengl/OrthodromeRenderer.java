/*
 * Draws the great-circle line from the current position to NAV1 using a pair of RouteLineRenderer
 * objects that take turns. OrthodromeUpdateThread reaches the pair, the inUse index and the thread
 * counter through the static accessors. It rebuilds the renderer that is not shown and then
 * switches inUse, while draw() only shows the current one. Both renderers share the static fill
 * and outline colors, which the constructor loads from the default preferences and the save
 * methods write back under two keys. setSizes, resetGl and setTextSize always act on both
 * renderers, so either one is ready whenever inUse switches.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import android.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.customize.ScreenCustomizePager;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

import gps.ils.vor.glasscockpit.tools.NavigationState;

/**
 * Displays the NAV1 bearing orthodrome on the map
 */
public final class OrthodromeRenderer
{
    /**
     * Defaults passed to loadFrom when no fill color has been saved yet.
     */
    public static final float FILL_R = 0f;  // cyan fill
    public static final float FILL_G = 1f;
    public static final float FILL_B = 1f;
    public static final float FILL_A = 1f;
    /**
     * Static, so every OrthodromeRenderer shares and changes the same colors.
     */
    private static ColorRgba fillColor = new ColorRgba(FILL_R, FILL_G, FILL_B, FILL_A);

    /**
     * Defaults passed to loadFrom when no outline color has been saved yet.
     */
    public static final float OUTLINE_R = 0f; // very dark cyan-gray outline
    public static final float OUTLINE_G = 0.1f;
    public static final float OUTLINE_B = 0.1f;
    public static final float OUTLINE_A = 1f;
    private static ColorRgba outlineColor = new ColorRgba(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);

    /**
     * Ping pong pair: one renderer is drawn while the other can be refilled, then inUse switches.
     */
    private RouteLineRenderer[] orthodrome; // 2 renderers, ping pong change between them
    /**
     * -1 until a renderer is chosen; draw() draws nothing while it holds any value other than 0 or
     * 1.
     */
    private int inUse = -1; // which orthodrome[] is in use
    /**
     * Number of update threads that have started and not yet finished. A thread that reaches the
     * build while more than one is counted leaves the work to a later thread.
     */
    private final AtomicInteger mThreadSynchronizedNum  = new AtomicInteger(0);

    // ping pong "in use" getters and setters
    public static int getInUse(OrthodromeRenderer owner)
    {
        // These static accessors give OrthodromeUpdateThread the fields it needs to rebuild the
        // pair and switch between them.
        return owner.inUse;
    }

    public static AtomicInteger getThreadSynchronizedNum(OrthodromeRenderer owner)
    {
        return owner.mThreadSynchronizedNum;
    }

    public static RouteLineRenderer[] getOrthodrome(OrthodromeRenderer owner)
    {
        return owner.orthodrome;
    }

    // ping pong "in use" setter
    public static void setInUse(OrthodromeRenderer owner, int inUse)
    {
        // The update thread sets this only after the chosen renderer has been rebuilt, so the next
        // draw() shows finished geometry.
        owner.inUse = inUse;
    }

    // colors setter, getter

    public static ColorRgba getFillColor()
    {
        return fillColor;
    }

    public static ColorRgba getOutlineColor()
    {
        return outlineColor;
    }

    /**
     * The chosen color is copied into the shared object rather than replacing it, so both
     * renderers, which keep that object, draw with the new color at once.
     */
    public static void saveFillColor(ColorRgba color, ScreenCustomizePager view)
    {
        fillColor.copyFrom(color);
        // Both colors are written each time so the stored pair always matches what is in memory.
        SharedPreferences prefs = view.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(view), 0);
        SharedPreferences.Editor editor = prefs.edit();
        fillColor.saveTo(editor, "OpenGLNAV1BRGToFill");
        outlineColor.saveTo(editor, "OpenGLNAV1BRGOutline");
        // commit() writes synchronously before returning.
        editor.commit();
    } // saveFillColor

    /**
     * Mirror of saveFillColor for the outline; the fill color is stored again as well.
     */
    public static void saveOutlineColor(ColorRgba color, ScreenCustomizePager view)
    {
        outlineColor.copyFrom(color);
        SharedPreferences prefs = view.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(view), 0);
        SharedPreferences.Editor editor = prefs.edit();
        fillColor.saveTo(editor, "OpenGLNAV1BRGToFill");
        outlineColor.saveTo(editor, "OpenGLNAV1BRGOutline");
        editor.commit();
    } // saveOutlineColor


    public OrthodromeRenderer(Context context)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Loading into the static colors also changes them for existing instances.
        fillColor.loadFrom(prefs, "OpenGLNAV1BRGToFill", FILL_R, FILL_G, FILL_B);
        outlineColor.loadFrom(prefs, "OpenGLNAV1BRGOutline", OUTLINE_R, OUTLINE_G, OUTLINE_B);

        // Indexes 0 and 1 match the values of inUse.
        orthodrome = new RouteLineRenderer[2];
        // Both renderers get the same color objects, so later color changes reach both.
        orthodrome[0] = new RouteLineRenderer(fillColor, outlineColor);
        orthodrome[1] = new RouteLineRenderer(fillColor, outlineColor);
        // Both renderers get the same features, so a switch between them changes nothing but the
        // geometry.
        orthodrome[0].enableEndDot();
        orthodrome[1].enableEndDot();
        orthodrome[0].enableBrgLine();
        orthodrome[1].enableBrgLine();
        orthodrome[0].enableLegLabels();
        orthodrome[1].enableLegLabels();
    } // OrthodromeRenderer


    // draw the renderer currently in use
    public final void draw(GL10 gl, float lat, float lon, float bearing)
    {
        // -1000000 marks an unknown position.
        if (NavigationState.currLatitude == -1000000)
            return; // no position known
        if (!NavigationState.isNav1Active())
            return; // BRG off
        // inUse stays -1 until OrthodromeUpdateThread first completes a build, so nothing is drawn
        // before then.
        if (inUse == 0)
            orthodrome[0].draw(gl, lat, lon, bearing, false);
        else if (inUse == 1)
            orthodrome[1].draw(gl, lat, lon, bearing, false);
    } // draw


    // pass the coordinate transform parameters to both renderers
    public final void setSizes(float centerX, float centerY, float meanRadius,
                                        float meanLatitude, float unitLatCoordDist, float unitLonCoordDist)
    {
        // Both renderers are scaled together so a switch of inUse needs no rescale.
        orthodrome[0].setScale(centerX, centerY, meanRadius, meanLatitude, unitLatCoordDist, unitLonCoordDist);
        orthodrome[1].setScale(centerX, centerY, meanRadius, meanLatitude, unitLatCoordDist, unitLonCoordDist);
    } // setSizes

    // release leg labels
    public final void resetGl()
    {
        // Both are released, not only the one in use.
        orthodrome[0].releaseLegLabels();
        orthodrome[1].releaseLegLabels();
    } // resetGl

    // set leg label text height
    public final void setTextSize(final float textHeight)
    {
        // Applied to both renderers, like setSizes, so the hidden one matches once it is shown.
        orthodrome[0].setLegLabelTextHeight(textHeight);
        orthodrome[1].setLegLabelTextHeight(textHeight);
    } // setTextSize

} // OrthodromeRenderer
