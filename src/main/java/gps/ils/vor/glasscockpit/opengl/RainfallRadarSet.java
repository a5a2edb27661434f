/*
 * Holds the rainfall radar overlay settings: whether it is on, which layers it overlaps, its
 * opacity in percent, and the FileSource naming the weather tile server definition file. Values
 * are persisted under keys built from a caller prefix. setDefault supplies the same defaults that
 * loadFromPrefs falls back to.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.FileSource;

public class RainfallRadarSet {
    //@formatter:off
    public static final String ASSETS_PATH = "WeatherTileServers";
    public static final String FILE_SUFFIX = "txt";
    public static final String DEF_ASSETS_FILENAME = "Universal blue low res.txt";

    /**
     * Overlap values double as indexes into the array returned by getAllOverlaps.
     */
    public static final int OVERLAP_MAP = 0;
    public static final int OVERLAP_MAP_AIRSPACES = 1;
    public static final int OVERLAP_MAP_AIRSPACES_OBJECTS = 2;

    /**
     * Opacity is stored as a percent, and 70 is used as the default.
     */
    public static final int MIN_OPACITY = 20;
    public static final int MAX_OPACITY = 100;
    //@formatter:on

    public FileSource source;
    public boolean isEnabled;
    public int overlap;
    public int opacity;

    public RainfallRadarSet() {
        // The source must exist before setDefault runs, because setDefault writes its type, path
        // and file name.
        source = new FileSource(FILE_SUFFIX);

        setDefault();
    }

    /**
     * Delegates to FileSource with this class's suffix, its assets path and the weather tile
     * server directory.
     */
    public static FileSource[] getAllFileSources(Context context) {
        return FileSource.getAllFileSources(context, FILE_SUFFIX, ASSETS_PATH, DataLocation.getWeatherTileServerDirectory());
    }

    public static String[] getAllOverlaps(Context context) {
        String[] result = new String[3];
        result[0] = getOverlapName(context, OVERLAP_MAP);
        result[1] = getOverlapName(context, OVERLAP_MAP_AIRSPACES);
        result[2] = getOverlapName(context, OVERLAP_MAP_AIRSPACES_OBJECTS);
        return result;
    }

    /**
     * Converts percent opacity to a 0 to 1 alpha, so 70 gives 0.7.
     */
    public float getAlpha() {
        return opacity / 100f;
    }

    public String getOverlapName(Context context) {
        return getOverlapName(context, overlap);
    }

    public static String getOverlapName(Context context, int overlap) {
        String result;
        switch (overlap) {
            case OVERLAP_MAP:
                result = context.getString(R.string.Overlap_Map);
                break;
            case OVERLAP_MAP_AIRSPACES:
                result = context.getString(R.string.Overlap_MapAirspaces);
                break;
            case OVERLAP_MAP_AIRSPACES_OBJECTS:
                result = context.getString(R.string.Overlap_MapAirspacesObjects);
                break;
            default:
                result = "";
        }
        return result;
    }

    public void loadFromPrefs(SharedPreferences prefs, String prefix) {
        isEnabled = prefs.getBoolean(prefix + ".RainfallRadarSet.isEnabled", false);
        overlap = prefs.getInt(prefix + ".RainfallRadarSet.overlap", 0);
        opacity = prefs.getInt(prefix + ".RainfallRadarSet.opacity", 70);
        // The source key nests under the opacity key, and saveToPrefs writes the same key, so both
        // must change together.
        source.loadFromPrefs(prefs, prefix + ".RainfallRadarSet.opacity.source", 1, ASSETS_PATH, DEF_ASSETS_FILENAME, FILE_SUFFIX);
    }

    public void saveToPrefs(SharedPreferences.Editor prefs, String prefix) {
        prefs.putBoolean(prefix + ".RainfallRadarSet.isEnabled", isEnabled);
        prefs.putInt(prefix + ".RainfallRadarSet.overlap", overlap);
        prefs.putInt(prefix + ".RainfallRadarSet.opacity", opacity);
        source.saveToPrefs(prefs, prefix + ".RainfallRadarSet.opacity.source");

    }

    public void setDefault() {
        isEnabled = false;

        source.type = 1;
        source.path = ASSETS_PATH;
        source.fileName = DEF_ASSETS_FILENAME;

        overlap = OVERLAP_MAP;
        opacity = 70;
    }
}
