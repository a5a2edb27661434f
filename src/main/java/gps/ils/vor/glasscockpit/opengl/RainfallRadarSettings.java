/*
 * Holds the rainfall-radar overlay settings: tile-server source file, on/off toggle and display
 * mode, draw-stack position, opacity, loop frame count and newest-frame dwell time. All are read
 * from and written to SharedPreferences under GeoMap.RainfallRadarSet keys. The constructor sets
 * defaults, and load reads stored values and clamps the frame count and dwell time. Both load and
 * save pass through normalize, so isEnabled and mode agree before anything reads or stores them.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFileEntry;

/**
 * Persistent settings for the rainfall-radar tile overlay rendered on the GPS map.
 */
public class RainfallRadarSettings
{
    // ----------------------------------------------------------------------
    // Mode constants (stored in mode field)
    // ----------------------------------------------------------------------
    public static final int MODE_OFF     = 0;   // overlay disabled (= isEnabled false)
    public static final int MODE_STATIC  = 1;
    public static final int MODE_LOOP    = 2;   // needs frameCount > 1

    // ----------------------------------------------------------------------
    // Where the rainfall overlay sits in the draw stack.
    // ----------------------------------------------------------------------
    public static final int OVERLAP_MAP                  = 0;
    public static final int OVERLAP_MAP_AIRSPACES        = 1;
    public static final int OVERLAP_MAP_AIRSPACES_OBJECTS = 2;

    // ----------------------------------------------------------------------
    // Tunable ranges
    // ----------------------------------------------------------------------
    public static final int   MIN_OPACITY        = 20;   // %
    public static final int   MAX_OPACITY        = 100;  // %
    public static final int   MIN_FRAME_COUNT    = 1;
    public static final int   MAX_FRAME_COUNT    = 6;
    public static final int   MIN_NEWEST_DWELL_SEC = 2;
    public static final int   MAX_NEWEST_DWELL_SEC = 6;

    public static final int   DEF_FRAME_COUNT        = 4;
    public static final int   DEF_NEWEST_DWELL_SEC   = 3;

    // ----------------------------------------------------------------------
    // The default tile-server definition file.
    // ----------------------------------------------------------------------
    public static final String  ASSETS_PATH  = "WeatherTileServers";
    public static final String  DEF_ASSETS_FILENAME = "Universal blue low res.txt";
    public static final String  FILE_SUFFIX  = "txt";

    // ----------------------------------------------------------------------
    // Fields held between load() and save()
    // ----------------------------------------------------------------------
    public DataFileEntry source;              // tile server definition file
    public boolean       isEnabled;           // master toggle (mirrors mode != MODE_OFF)
    public int           mode;                // MODE_OFF / MODE_STATIC / MODE_LOOP
    public int           overlap;             // OVERLAP_MAP / OVERLAP_MAP_AIRSPACES / OVERLAP_MAP_AIRSPACES_OBJECTS
    public int           opacity;             // %
    public int           frameCount;          // 1..6
    public int           newestDwellSec;      // 2..6 sec

    /**
     * Defaults are overlay off, OVERLAP_MAP, 70% opacity, four frames and three seconds dwell,
     * with the default server file under ASSETS_PATH as source.
     */
    public RainfallRadarSettings()
    {
        source = new DataFileEntry();
        source.type     = 1;
        source.path     = ASSETS_PATH;
        source.fileName = DEF_ASSETS_FILENAME;

        isEnabled       = false;
        mode            = MODE_OFF;
        overlap         = OVERLAP_MAP;
        opacity         = 70;
        frameCount      = DEF_FRAME_COUNT;
        newestDwellSec  = DEF_NEWEST_DWELL_SEC;
    }

    // ----------------------------------------------------------------------
    // Persistence.
    // ----------------------------------------------------------------------
    public final void load(SharedPreferences prefs)
    {
        isEnabled       = prefs.getBoolean("GeoMap.RainfallRadarSet.isEnabled", false);
        // When no mode is stored, the default follows the stored toggle: an enabled overlay starts
        // in MODE_STATIC and a disabled one in MODE_OFF.
        mode            = prefs.getInt    ("GeoMap.RainfallRadarSet.mode",        isEnabled ? MODE_STATIC : MODE_OFF);
        overlap         = prefs.getInt    ("GeoMap.RainfallRadarSet.overlap",     OVERLAP_MAP);
        opacity         = prefs.getInt    ("GeoMap.RainfallRadarSet.opacity1",    70);
        frameCount      = prefs.getInt    ("GeoMap.RainfallRadarSet.frameCount",  DEF_FRAME_COUNT);
        // Out-of-range stored counts are clamped, so a stored 9 becomes 6 and a 0 becomes 1; dwell
        // time is clamped to 2..6 the same way below.
        if (frameCount < MIN_FRAME_COUNT) frameCount = MIN_FRAME_COUNT;
        if (frameCount > MAX_FRAME_COUNT) frameCount = MAX_FRAME_COUNT;
        newestDwellSec  = prefs.getInt    ("GeoMap.RainfallRadarSet.newestDwellSec", DEF_NEWEST_DWELL_SEC);
        if (newestDwellSec < MIN_NEWEST_DWELL_SEC) newestDwellSec = MIN_NEWEST_DWELL_SEC;
        if (newestDwellSec > MAX_NEWEST_DWELL_SEC) newestDwellSec = MAX_NEWEST_DWELL_SEC;
        // Runs after clamping, so a frame count clamped down to 1 also turns a stored loop mode
        // into static.
        normalize();
        source.load(prefs, "GeoMap.RainfallRadarSet.opacity.source");
    }

    public final void save(SharedPreferences.Editor ed)
    {
        // save normalizes first, so it changes this object's fields and never writes a toggle and
        // mode that disagree.
        normalize();
        ed.putBoolean("GeoMap.RainfallRadarSet.isEnabled",     isEnabled);
        ed.putInt(    "GeoMap.RainfallRadarSet.mode",          mode);
        ed.putInt(    "GeoMap.RainfallRadarSet.overlap",       overlap);
        ed.putInt(    "GeoMap.RainfallRadarSet.opacity1",      opacity);
        ed.putInt(    "GeoMap.RainfallRadarSet.frameCount",    frameCount);
        ed.putInt(    "GeoMap.RainfallRadarSet.newestDwellSec", newestDwellSec);
        source.save(  ed, "GeoMap.RainfallRadarSet.opacity.source");
    }

    /**
     * Keep the triplet coherent: a disabled overlay forces mode to MODE_OFF;
     * loop mode with a single frame falls back to MODE_STATIC;
     * MODE_OFF forces isEnabled false.
     */
    public final void normalize()
    {
        // Example: isEnabled true, mode MODE_LOOP and frameCount 1 end as MODE_STATIC with
        // isEnabled still true; isEnabled false with MODE_LOOP ends as MODE_OFF whatever the frame
        // count.
        if (!isEnabled) mode = MODE_OFF;
        else if (mode == MODE_OFF) mode = MODE_STATIC;

        if (frameCount <= 1 && mode == MODE_LOOP) mode = MODE_STATIC;

        // After the two steps above, this leaves isEnabled equal to mode != MODE_OFF.
        isEnabled = (mode != MODE_OFF);
    }

    /**
     * MODE_STATIC returns false here, so only an enabled loop with at least two frames counts as
     * active; the frameCount test holds even if normalize has not run since the last change.
     */
    public final boolean isActive()
    {
        if (!isEnabled) return false;
        return (mode == MODE_LOOP && frameCount > 1);
    }

    public static String getOverlapLabel(Context ctx, int overlap)
    {
        switch (overlap)
        {
            case OVERLAP_MAP: return ctx.getString(R.string.Overlap_Map);
            case OVERLAP_MAP_AIRSPACES: return ctx.getString(R.string.Overlap_MapAirspaces);
            case OVERLAP_MAP_AIRSPACES_OBJECTS: return ctx.getString(R.string.Overlap_MapAirspacesObjects);
        }
        // Overlap values outside the three constants yield an empty string instead of throwing.
        return "";
    }
}
