package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Two GL orthodrome renderers for the NAV1 bearing line (the older copy is OpenGL_NAV1_BRGOrtho);
 * MapUpdateThread2 rebuilds the one not in use and then switches mInUse to it.
 */
public final class OrthodromeRenderer
{
    public static final float FILL_R = 0.0f;
    public static final float FILL_G = 1.0f;
    public static final float FILL_B = 1.0f;
    public static final float FILL_A = 1.0f;

    public static final float OUTLINE_R = 0.0f;
    public static final float OUTLINE_G = 0.1f;
    public static final float OUTLINE_B = 0.1f;
    public static final float OUTLINE_A = 1.0f;

    private static final String PREF_FILL = "OpenGLNAV1BRGToFill";
    private static final String PREF_OUTLINE = "OpenGLNAV1BRGOutline";

    private static ColorRgba mFillColor = new ColorRgba(FILL_R, FILL_G, FILL_B, FILL_A);
    private static ColorRgba mOutlineColor = new ColorRgba(OUTLINE_R, OUTLINE_G, OUTLINE_B, OUTLINE_A);

    /**
     * -1 means nothing has been built yet, and draw then draws nothing.
     */
    private int mInUse = -1;

    private RouteLineRenderer[] mOrthodrome = new RouteLineRenderer[2];

    final private AtomicInteger mThreadSynchronizedNum = new AtomicInteger(0);

    public OrthodromeRenderer(Context context)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        mFillColor.loadFrom(preferences, PREF_FILL, FILL_R, FILL_G, FILL_B);
        mOutlineColor.loadFrom(preferences, PREF_OUTLINE, OUTLINE_R, OUTLINE_G, OUTLINE_B);
        mOrthodrome[0] = new RouteLineRenderer(mFillColor, mOutlineColor);
        mOrthodrome[1] = new RouteLineRenderer(mFillColor, mOutlineColor);
        mOrthodrome[0].enableEndDot();
        mOrthodrome[1].enableEndDot();
        mOrthodrome[0].enableBrgLine();
        mOrthodrome[1].enableBrgLine();
        mOrthodrome[0].enableLegLabels();
        mOrthodrome[1].enableLegLabels();
    }

    public static ColorRgba getFillColor() {
        return mFillColor;
    }

    public static ColorRgba getOutlineColor() {
        return mOutlineColor;
    }

    private static void saveColors(Context context) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        mFillColor.saveTo(editor, PREF_FILL);
        mOutlineColor.saveTo(editor, PREF_OUTLINE);
        editor.commit();
    }

    public static void setFillColor(ColorRgba fillColor, Context context) {
        mFillColor.copyFrom(fillColor);
        saveColors(context);
    }

    public static void setOutlineColor(ColorRgba outlineColor, Context context) {
        mOutlineColor.copyFrom(outlineColor);
        saveColors(context);
    }

    // Accessors of the update thread (MapUpdateThread2) that rebuilds the unused renderer.
    public static RouteLineRenderer[] getOrthodrome(OrthodromeRenderer renderer) {
        return renderer.mOrthodrome;
    }

    public static AtomicInteger getThreadSynchronizedNum(OrthodromeRenderer renderer) {
        return renderer.mThreadSynchronizedNum;
    }

    public static int getInUse(OrthodromeRenderer renderer) {
        return renderer.mInUse;
    }

    public static void setInUse(OrthodromeRenderer renderer, int inUse) {
        renderer.mInUse = inUse;
    }

    public final void draw(GL10 gl, float lat, float lon, float bearing)
    {
        // Nothing is drawn until the own position and the NAV1 station are known.
        if (NavigationState.currLatitude == -1E6f || !NavigationState.isNav1Active())
            return;
        int index = mInUse;
        if (index == 0) mOrthodrome[0].draw(gl, lat, lon, bearing, false);
        else if (index == 1) mOrthodrome[1].draw(gl, lat, lon, bearing, false);
    }

    /**
     * Line width, map size and scale; both renderers get them so either can be drawn after a switch.
     */
    public final void setSizes(float lineWidth, float mapDiagonal, float scaleDiameterGL, float scaleDiameterMetre, float lat, float lon)
    {
        mOrthodrome[0].setScale(lineWidth, mapDiagonal, scaleDiameterGL, scaleDiameterMetre, lat, lon);
        mOrthodrome[1].setScale(lineWidth, mapDiagonal, scaleDiameterGL, scaleDiameterMetre, lat, lon);
    }

    public final void setTextSize(float textHeightGl)
    {
        mOrthodrome[0].setLegLabelTextHeight(textHeightGl);
        mOrthodrome[1].setLegLabelTextHeight(textHeightGl);
    }

    /**
     * GL context lost: the leg labels are made again on the next draw.
     */
    public final void resetGl()
    {
        mOrthodrome[0].releaseLegLabels();
        mOrthodrome[1].releaseLegLabels();
    }
}
