/*
 * Subclasses GLSurfaceView with only the context constructor, and adds a static check of four
 * landscape vertical-cut settings for the terrain and geo maps, read from the default shared
 * preferences.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;

public final class HueChangeListener extends GLSurfaceView
{
    public static boolean isVerticalCutEnabled(FIFActivity activity)
    {
	    // A missing key counts as true, so fresh preferences give true; the result is false only
	    // when all four are stored as false.
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // true if any map displays the vertical cut
        return prefs.getBoolean("TerrainMapDisplayVerticalCut"+"_landscape", true)
            || prefs.getBoolean(TerrainMap2D.getVerticalCutPrefKey(/*landscape=*/true), true)
            || prefs.getBoolean("GeoMapDisplayVerticalCut"+"_landscape", true)
            || prefs.getBoolean(GeoMap.verticalCutPrefKey(/*landscape=*/true), true);
    } // isVerticalCutEnabled

    public HueChangeListener(Context context)
    {
        super(context);
    }
} // HueChangeListener
