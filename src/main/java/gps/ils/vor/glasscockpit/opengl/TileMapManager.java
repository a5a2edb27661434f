/*
 * Selects a tile map stored in an SQLite file, either in the RMaps layout (type 2) or the MBTiles
 * layout (type 3), works out which zoom levels it holds, and fills TileCache grids with decoded
 * tile bitmaps around a position. Selecting a map runs readZoomLevels, invertZoomLevels and
 * computeZoomLevelMapping in that order. This leaves mMapZoomLevels as the per-scale lookup that
 * loadTileGrid and countAvailableTiles index by MapZoom scale order. Each of these methods opens
 * the file at mSelectedMapPath itself and closes it before returning. The selection is saved in
 * default shared preferences by saveSelectedMapPrefs and read back by restoreSelectedMap, which
 * also accepts an older single-key format.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TileMapManager {

    public static final int TILE_PRESENT = 1, TILE_MISSING = 0, TILE_UNKNOWN = -1;
    public final static long TIME_TO_SHOW_MAP_NAME = 8000L;
    public final static long TIME_TO_SHOW_COPYRIGHT = 8000L;

    public final static String
        NO_CHART = "NO_CHART";
    /**
     * Replaces the platform's default corruption handler, which deletes the database file, with
     * one that only logs, so a damaged map file stays on disk.
     */
    public static final DatabaseErrorHandler NO_DELETE_ERROR_HANDLER = new DatabaseErrorHandler() {
        @Override public void onCorruption(SQLiteDatabase dbObj) {
                Log.e("AAA", "MBTiles: SQLite reports corruption of "+
                    ((dbObj != null) ? dbObj.getPath() : "?") + " - file left untouched");
        }};

    public String mSelectedMapFileName, mSelectedMapName;
    public long mLastMapSelectedTime;
    /// return mCopyright: 1 = OSM/OTM copyright, 2 = TPO copyright
    public int getCopyright() { return mCopyright; }
    public int getSelectedMapType() { return mSelectedMapType; }
    private double
            mMinLat, mMaxLat,
            mMinLon, mMaxLon;
    /**
     * Set by detectCopyright on every open attempt: 0 for none, 1 or 2 as described above.
     */
    private int mCopyright;
    /**
     * One entry per MapZoom scale index, giving the map zoom level to query for that scale, or -1
     * when neither that level nor any later-index level exists in the file.
     */
    public int[]
            mMapZoomLevels = null;
    private String mSelectedMapPath = null,
        mLastShownMapFileName;
    private int mSelectedMapType;
    public static final String OLD_MAP_FILE_NAME_KEY =
            "RMapSQLiteFileName";
    public static final String SELECTED_MAP_NAME_KEY = "MBTiles.selectedMapName1";
    public static final String SELECTED_MAP_FILE_NAME_KEY =
            "MBTiles.selectedMapFileName1";
    public static final String SELECTED_MAP_PATH_KEY = "MBTiles.selectedMapPath1";
    public static final String SELECTED_MAP_TYPE_KEY = "MBTiles.selectedMapType1";

    /**
     * Metres per degree of latitude, used by loadTileGrid to turn a radius in metres into a degree
     * span.
     */
    public static final double ONE_EQUATOR_DEGREE_METRE = 111099.6015625;
    /**
     * RMaps stores z as 17 minus the real zoom, so zoom 12 is stored as 5 and zoom 17 as 0.
     */
    public static final int RMAPS_MAC = 17;
    public static final String
        RMAPS_SUFFIX = ".sqlitedb",
        RMAPS_TABNAME = "tiles",
        RMAPS_COLUMN = "x",
        RMAPS_ROW = "y",
        RMAPS_ZOOM_LEVEL = "z",
        RMAPS_DATA = "image",
        RMAPS_S = "s",

        MBTILES_SUFFIX = ".mbtiles",
        MBTILES_TABNAME = "tiles",
        MBTILES_COLUMN = "tile_column",
        MBTILES_ROW = "tile_row",
        MBTILES_ZOOM_LEVEL = "zoom_level",
        MBTILES_DATA = "tile_data",

        INFO_TABNAME = "flyisfun_info",
        INFO_ID = "_id",
        INFO_TEXT = "text"
                    ;


    public TileMapManager () {
        mSelectedMapPath = null;
        mSelectedMapName = "";
        mSelectedMapFileName = "";
        mSelectedMapType = 0;
        mMapZoomLevels = null;
        mLastMapSelectedTime = 0;
        mLastShownMapFileName = "";
    }

    /**
     * Unlike setSelectedMap, this leaves mSelectedMapName and mLastMapSelectedTime alone, and on
     * failure it clears only the path and zoom mapping, keeping the new type and file name.
     */
    public boolean selectMap (MapSource mapSource) {
        if (mapSource == null || mapSource.path == null || mapSource.path.isEmpty()) return false;
        mSelectedMapPath = mapSource.path;
        // Type must be set before readZoomLevels, which picks the table layout from it.
        mSelectedMapType = mapSource.type;
        mSelectedMapFileName = mapSource.fileName;
        int[] newZoomLevels = readZoomLevels();
        if (newZoomLevels == null) {
            mSelectedMapPath = null;
            mMapZoomLevels = null;
            return false;
        }
        invertZoomLevels(newZoomLevels);
        computeZoomLevelMapping(newZoomLevels);
        return true;
    }

    /**
     * Passing null clears the whole selection and returns false. On success the name and file name
     * are taken from mapSource only after its zoom levels were read.
     */
    public boolean setSelectedMap (MapSource mapSource) {
        if (mapSource == null) {
            mSelectedMapPath = null;
            mSelectedMapName = "";
            mSelectedMapFileName = "";
            mSelectedMapType = 0;
            mLastShownMapFileName = "";
            return false;
        }
        mSelectedMapPath = mapSource.path;
        mSelectedMapType = mapSource.type;
        int[] newZoomLevels = readZoomLevels();
        if (newZoomLevels == null) {
            mSelectedMapPath = null;
            mSelectedMapName = "";
            mSelectedMapFileName = "";
            mSelectedMapType = 0;
            mLastShownMapFileName = "";
            return false;
        }
        invertZoomLevels(newZoomLevels);
        computeZoomLevelMapping(newZoomLevels);
        mSelectedMapName = mapSource.name;
        mSelectedMapFileName = mapSource.fileName;
        // The timestamp moves only when a different file than the last shown one is selected, so
        // reselecting the same file keeps the earlier time.
        if (!mSelectedMapFileName.equals(mLastShownMapFileName)) {
            mLastMapSelectedTime = SystemClock.elapsedRealtime();
            mLastShownMapFileName = mapSource.fileName;
        }
        return true;
    }

    /**
     * Expects real zoom levels, so RMaps values must already be inverted. Example: MapZoom levels
     * {10,11,12,13} and file levels {11,13} give {-1,11,-1,13} after the first pass and
     * {11,11,13,13} after the backward pass.
     */
    public void computeZoomLevelMapping(int[] zoomLevels) {
        mMapZoomLevels = new int[MapZoom.mapZoomLevels.length];
        int maxAvailableZoomLevel = -1;
        for (int mapLevelIndex = 0; mapLevelIndex < mMapZoomLevels.length; mapLevelIndex++) {
            int myZoomLevel = MapZoom.mapZoomLevels[mapLevelIndex];
            boolean found = false;
            for (int one: zoomLevels)
                if (myZoomLevel == one) {
                    mMapZoomLevels[mapLevelIndex] = MapZoom.mapZoomLevels[mapLevelIndex];
                    found = true;
                    break;
                }
            if (!found) mMapZoomLevels[mapLevelIndex] = -1;
        }
        // missing levels fall back to the next available higher level
        maxAvailableZoomLevel = -1;
        // Walking from the last index down, each gap takes the nearest later available level. Gaps
        // after the last available index stay -1, so file levels {10,11} in the example above give
        // {10,11,-1,-1}.
        for (int mapLevelIndex = mMapZoomLevels.length - 1; mapLevelIndex >= 0; mapLevelIndex--) {
            if (mMapZoomLevels[mapLevelIndex] != -1)
                maxAvailableZoomLevel = mMapZoomLevels[mapLevelIndex];
            else mMapZoomLevels[mapLevelIndex] = maxAvailableZoomLevel;
        }
    }

    /**
     * Returns the distinct zoom values as stored in the file, not yet inverted. Returns null for a
     * type other than 2 or 3, an unopenable file, an empty tile table or any query error.
     */
    public int[] readZoomLevels () {
        int[] zoomLevels = null;
        if (mSelectedMapType == 2) {
            SQLiteDatabase sqlite = openMapDatabase();
            if (sqlite == null) return null;
            // A list cached earlier in the info table is used before scanning the whole tile
            // table.
            int[] infoZoomLevels = readZoomLevelsFromInfo(sqlite);
            if (infoZoomLevels != null) {
                closeDatabase(sqlite);
                return infoZoomLevels;
            }
            Cursor tileCursor = null;
            try {
                // GROUP BY yields each stored z once. ORDER BY sorts the stored values, so RMaps
                // stored {3,4,5} become {14,13,12} after inversion, and computeZoomLevelMapping
                // does not depend on that order.
                final String zoomQueryString = "SELECT " + RMAPS_ZOOM_LEVEL + " FROM " + RMAPS_TABNAME +
                        " GROUP BY " + RMAPS_ZOOM_LEVEL + " ORDER BY " + RMAPS_ZOOM_LEVEL;
                tileCursor = sqlite.rawQuery(zoomQueryString, null);
                if (tileCursor != null) {
                    if (tileCursor.getCount() <= 0) {
                        closeDatabase(sqlite);
                        return null;
                    }
                    tileCursor.moveToFirst();
                    zoomLevels = new int[tileCursor.getCount()];
                    int levelIndex = 0;
                    while (!tileCursor.isAfterLast()) {
                        zoomLevels[levelIndex++] = tileCursor.getInt(0);
                        tileCursor.moveToNext();
                    }
                }
            } catch (SQLiteException e) {
                closeDatabase(sqlite);
                return null;
            } catch (Exception e) {
                closeDatabase(sqlite);
                return null;
            } finally {
                try {
                    if (tileCursor != null) tileCursor.close();
                } catch (Exception e) { }
            }
            // Caches the scanned list in the info table so later selections can skip the GROUP BY
            // scan.
            writeZoomLevelsInfo(zoomLevels, sqlite);
            closeDatabase(sqlite);
        } else
            if (mSelectedMapType == 3) {
            SQLiteDatabase sqlite = openMapDatabase();
            if (sqlite == null) return null;
            int[] infoZoomLevels = readZoomLevelsFromInfo(sqlite);
            if (infoZoomLevels != null) {
                closeDatabase(sqlite);
                return infoZoomLevels;
            }
            Cursor tileCursor = null;
            try {
                final String zoomQueryString = "SELECT " + MBTILES_ZOOM_LEVEL + " FROM " + MBTILES_TABNAME +
                        " GROUP BY " + MBTILES_ZOOM_LEVEL + " ORDER BY " + MBTILES_ZOOM_LEVEL;
                tileCursor = sqlite.rawQuery(zoomQueryString, null);
                if (tileCursor != null) {
                    if (tileCursor.getCount() <= 0) {
                        closeDatabase(sqlite);
                        return null;
                    }
                    tileCursor.moveToFirst();
                    zoomLevels = new int[tileCursor.getCount()];
                    int levelIndex = 0;
                    while (!tileCursor.isAfterLast()) {
                        zoomLevels[levelIndex++] = tileCursor.getInt(0);
                        tileCursor.moveToNext();
                    }
                }
            } catch (SQLiteException e) {
                closeDatabase(sqlite);
                return null;
            } catch (Exception e) {
                closeDatabase(sqlite);
                return null;
            } finally {
                try {
                    if (tileCursor != null) tileCursor.close();
                } catch (Exception e) { }
            }
            writeZoomLevelsInfo(zoomLevels, sqlite);
            closeDatabase(sqlite);
        }
        return zoomLevels;
    }

    // RMaps databases store the zoom level inverted (RMAPS_MAC - zoom)
    public void invertZoomLevels (int[] zoomLevels) {
        // Inverts in place. MBTiles values are left as they are.
        if (mSelectedMapType == 2)
            for (int index = 0; index < zoomLevels.length; index++)
                zoomLevels[index] = RMAPS_MAC - zoomLevels[index];
    }

    public boolean hasSelectedMap() {
        return (mSelectedMapPath != null);
    }

    /**
     * Fills cache with a column-by-row grid of bitmaps covering a square of about
     * startCircleRadius metres around the start point, at the zoom mapped from cache.mScaleOrder.
     * Returns false when no level is mapped, the latitude is beyond ±85°, the longitude is -1e6,
     * or any database step fails. Tiles absent from the file leave null entries.
     */
    public boolean loadTileGrid(float startLat, float startLon, float startCircleRadius,
                                TileCache cache, TileCache secondCache) {
        if (mMapZoomLevels == null) return false;
        final float ANGLE_MARGIN = 85f;

        int zoomLevelIndex = cache.mScaleOrder;
        try {
            // An mScaleOrder outside mMapZoomLevels throws here and is turned into false by the
            // catch below.
            if (mMapZoomLevels[zoomLevelIndex] == -1 ||
                    startLat > ANGLE_MARGIN || startLat < -ANGLE_MARGIN ||
                    startLon == -1e6 ||
                    mSelectedMapPath == null) return false;
            // Example: a radius of 11110 m gives about 0.1° of latitude, and at 60° latitude the
            // longitude span doubles to about 0.2° because of the cosine.
            final double approxLatDelta = startCircleRadius /
                    ONE_EQUATOR_DEGREE_METRE;
            final double approxLonDelta = approxLatDelta / Math.cos(Math.toRadians(startLat));
            cache.mStartLat = startLat;
            cache.mStartLon = startLon;

            mMinLat = startLat - approxLatDelta;
            mMaxLat = startLat + approxLatDelta;
            mMinLon = startLon - approxLonDelta;
            // The bounds wrap across ±180°. A window that wraps this way ends with mMinLon above
            // mMaxLon, and the column count then comes out negative.
            if (mMinLon < -180) mMinLon += 360;
            mMaxLon = startLon + approxLonDelta;
            if (mMaxLon > 180) mMaxLon -= 360;
            int[] corner1 = new int[2], corner2 = new int[2];
            // The north-west corner gives the smallest column and row, and the south-east corner
            // gives the largest, since tile rows grow southward.
            latLonToTile(mMaxLat, mMinLon, mMapZoomLevels[zoomLevelIndex], corner1);
            latLonToTile(mMinLat, mMaxLon, mMapZoomLevels[zoomLevelIndex], corner2);
            cache.mStartColumn = corner1[0];
            cache.mStartRow = corner1[1];
            cache.mEndColumn = corner2[0];
            cache.mEndRow = corner2[1];

            cache.mColumns = cache.mEndColumn - cache.mStartColumn + 1;
            cache.mRows = cache.mEndRow - cache.mStartRow + 1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Set before loading so copyTileBitmap can compare this cache's source with the second
        // cache's.
        cache.mMapSource = mSelectedMapFileName;
        if (cache.mRows < 0 || cache.mColumns < 0) return false;
        // Indexed as [column][row], relative to mStartColumn and mStartRow.
        cache.mBitmap = (Bitmap[][]) Array.newInstance(Bitmap.class, cache.mColumns, cache.mRows);
        if (cache.mBitmap == null) return false;
        SQLiteDatabase sqlite = openMapDatabase();
        if (sqlite == null) return false;
        try {
            for (int column = cache.mStartColumn; column <= cache.mEndColumn; column++)
                for (int row = cache.mStartRow; row <= cache.mEndRow; row++) {
                    if (sqlite.isOpen()) {
                        // Rows are passed in the grid's north-origin numbering; queryTile converts
                        // them for MBTiles.
                        Cursor tileCursor = queryTile(sqlite, mMapZoomLevels[cache.mScaleOrder], column, row);
                        if (tileCursor == null) {
                            closeDatabase(sqlite);
                            return false;
                        }
                        try {
                            if (tileCursor.getCount() > 0) {
                                tileCursor.moveToFirst();
                                copyTileBitmap(tileCursor, cache, secondCache,
                                        column - cache.mStartColumn, row - cache.mStartRow);

                            }
                        } finally {
                            tileCursor.close();
                        }
                    }
                }
        } catch (SQLiteException e) {
            closeDatabase(sqlite);
            return false;
        } catch (Exception e) {
            closeDatabase(sqlite);
            return false;
        }
        closeDatabase(sqlite);
        return true;
    }

    /**
     * The caller owns and must close the returned cursor. Selected columns are column, row and
     * image data, so the blob is at index 2. Any type other than 2 or 3 throws.
     */
    public Cursor queryTile (SQLiteDatabase sqlite, int zoomLevel, int column, int row) throws Exception {
        Cursor ret;
        if (mSelectedMapType == 2) {
            // Numbers are concatenated into the SQL, so the stored z is RMAPS_MAC minus the
            // requested zoom.
            final String tileQueryString = "SELECT " + RMAPS_COLUMN + "," + RMAPS_ROW + "," + RMAPS_DATA +
                " FROM " + RMAPS_TABNAME + " WHERE " +
                    "(" + RMAPS_ZOOM_LEVEL + "=" + (RMAPS_MAC - zoomLevel) + ") AND " +
                    "(" + RMAPS_COLUMN + "=" + column + ") AND " +
                    "(" + RMAPS_ROW + "=" + row + ")";
            ret = sqlite.rawQuery(tileQueryString, null);
        } else if (mSelectedMapType == 3) {
            // MBTiles rows are stored in TMS order, counted from the south
            final String tileQueryString = "SELECT " + MBTILES_COLUMN + "," + MBTILES_ROW + "," + MBTILES_DATA +
                    " FROM " + MBTILES_TABNAME + " WHERE " +
                        "(" + MBTILES_ZOOM_LEVEL + "=" + (zoomLevel) + ") AND " +
                        "(" + MBTILES_COLUMN + "=" + (column) + ") AND " +
                        "(" + MBTILES_ROW + "=" + (((1 << zoomLevel) - 1 - row)) + ")";
            ret = sqlite.rawQuery(tileQueryString, null);
        } else throw new Exception("Atlas not supproted");
        return ret;
    }

    /**
     * Example: x = 2 at zoom 2 gives 2/4·360 − 180 = 0°.
     */
    public static double tileXToLongitude (int x, int zoom) {
        return x / Math.pow(2.0, zoom) * 360.0 - 180;
    }

    /**
     * Inverse Web Mercator: y = 0 gives about 85.05° and y = 2^(zoom−1) gives 0°.
     */
    public static double tileYToLatitude(int y, int zoom) {
        double n = Math.PI - ((2.0 * Math.PI * y) / Math.pow(2.0, zoom));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /**
     * Raw comparator over MapSource objects, ordering by name without regard to case. A null name
     * throws.
     */
    public static class NameComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            MapSource ms1 = (MapSource) o1;
            MapSource ms2 = (MapSource) o2;
            return ms1.name.compareToIgnoreCase(ms2.name);
        }
    }

    /**
     * Returns null when neither folder holds a matching file, even if noChartName is set.
     * Otherwise it returns the maps sorted by name, with a no-chart entry first when noChartName
     * is not empty.
     */
    public static MapSource[] listAvailableMaps (String noChartName,
            boolean truncateName) {
        ArrayList<MapSource> found = new ArrayList<>();
        scanMapFiles(found, DataFolders.getRMapDir(), RMAPS_SUFFIX, 2);
        scanMapFiles(found, DataFolders.getMBTilesDir(), MBTILES_SUFFIX, 3);
        if (found.size() == 0) return null;
        Collections.sort(found, new NameComparator());
        if (noChartName.length() != 0)
            found.add(0, new MapSource(noChartName, "", "", MapSource.NO_MAP));
        MapSource[] ret = new MapSource[found.size()];
        for (int i = 0; i < found.size(); i++) {
            MapSource ms = found.get(i);
            if (truncateName) {
                String text = ms.name;
                int zoomSuffixPos = text.indexOf("-ZL");
                // Cuts the name at "-ZL" only when it is not at the start, e.g. "Alps-ZL8-14"
                // becomes "Alps". This changes the MapSource objects themselves, the no-chart
                // entry included.
                if (zoomSuffixPos > 0) text = text.substring(0, zoomSuffixPos);
                ms.name = text;
            }
            ret[i] = ms;
        }
        return ret;
    }

    /**
     * Later matches override earlier ones, so a path containing both "OSM" and "TPO" yields 2. A
     * null path or one with none of the markers yields 0.
     */
    public void detectCopyright (String dbPath) {
        mCopyright = 0;
        if (dbPath == null) return;
        if (dbPath.contains("OSM")) mCopyright = mCopyright | 1;
        if (dbPath.contains("OTM")) mCopyright = 1;
        if (dbPath.contains("TPO")) mCopyright = 2;
    }

    /**
     * Clears the current selection before anything else, so any early return leaves no map
     * selected. Returns false when the RMaps folder cannot be created, or when neither the stored
     * map nor the first available one can be selected.
     */
    public boolean restoreSelectedMap (Context context) {
        mSelectedMapPath = null;
        mSelectedMapName = "";
        mSelectedMapFileName = "";
        mMapZoomLevels = null;

        PreferenceManager.getDefaultSharedPreferences(context);
        File f = new File(DataFolders.getRMapDir());
        f.mkdirs();
        if (!f.exists() || !f.isDirectory()) return false;
        MapSource currSel = new MapSource();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        currSel.type = prefs.getInt(SELECTED_MAP_TYPE_KEY, -1);
        // No type under the current keys means only the older single file-name key is read.
        // "NO_CHART" maps to type 0, an empty value to type 1 with no file, and anything else to
        // an RMaps file in the RMaps folder.
        if (currSel.type == -1) {
            currSel.fileName = prefs.getString(OLD_MAP_FILE_NAME_KEY, "");
            if (currSel.fileName.equalsIgnoreCase(NO_CHART)) {
                currSel.name = context.getString(R.string.FIFActivity_NO_CHART);
                currSel.path = "";
                currSel.type = 0;
            } else
                if (currSel.fileName.isEmpty()) {
                currSel.name = "";
                currSel.path = "";
                currSel.type = 1;
            } else {
                try {
                    // Removes as many characters as RMAPS_SUFFIX has, without checking the suffix.
                    // A name shorter than that throws and is kept whole.
                    currSel.name = currSel.fileName.substring(0, currSel.fileName.length() - RMAPS_SUFFIX.length());
                } catch (Exception e) { currSel.name = currSel.fileName; }
                currSel.path = DataFolders.getRMapDir() + "/" + currSel.fileName;
                currSel.type = 2;
            }
        } else {
            currSel.fileName = prefs.getString(SELECTED_MAP_FILE_NAME_KEY, "");
            currSel.name = prefs.getString(SELECTED_MAP_NAME_KEY, "");
            currSel.path = prefs.getString(SELECTED_MAP_PATH_KEY, "");
            currSel.type = prefs.getInt(SELECTED_MAP_TYPE_KEY, 1);
        }

        // Type 0 is an explicit no-map choice and counts as success.
        if (currSel.type == 0) {
            mSelectedMapPath = null;
            mSelectedMapName = "";
            return true;
        }
        MapSource selectMap = null;
        // With no stored file, the first map by name is chosen. If none exists,
        // setSelectedMap(null) clears everything and returns false.
        if (currSel.fileName.length() == 0) {
            try {
                MapSource[] avail = listAvailableMaps("", false);
                if (avail != null) selectMap = avail[0];
            } catch (Exception e) { }
            return setSelectedMap(selectMap);
        }

        // If the stored map can no longer be opened or has no tiles, fall back to the first
        // available map.
        if (setSelectedMap(currSel)) return true;
        try {
            MapSource[] avail = listAvailableMaps("", false);
            if (avail != null) selectMap = avail[0];
        } catch (Exception e) { }
        return setSelectedMap(selectMap);
    }

    /**
     * Creates the folder if needed. The extension match ignores case, while the stored file name
     * and path keep the file's own case.
     */
    public static void scanMapFiles (ArrayList<MapSource> found, String folder, String extension,
                                      int type) {
        File f = new File(folder);
        f.mkdirs();
        if (!f.exists() || !f.isDirectory()) return;
        File[] filesInFolder = f.listFiles();
        if (filesInFolder == null) return;
        for (File one: filesInFolder)
            if (one.getName().toLowerCase().endsWith(extension)) {
                String name = new String(one.getName());
                name = name.substring(0, name.length()-extension.length());
                found.add(new MapSource(name, one.getName(), one.getPath(), type));
            }
    }

    /**
     * Writes the four keys that restoreSelectedMap reads back in its current-format branch.
     * commit() writes them synchronously.
     */
    public static void saveSelectedMapPrefs (Context context, MapSource selectedMap) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(SELECTED_MAP_NAME_KEY, selectedMap.name);
        editor.putString(SELECTED_MAP_FILE_NAME_KEY, selectedMap.fileName);
        editor.putString(SELECTED_MAP_PATH_KEY, selectedMap.path);
        editor.putInt(SELECTED_MAP_TYPE_KEY, selectedMap.type);
        editor.commit();
    }

    /**
     * Opens read-write because writeZoomLevelsInfo may add the info table. Each call also
     * refreshes mCopyright from the path, and a failed open resets it to 0 and returns null.
     */
    public SQLiteDatabase openMapDatabase () {
        if (mSelectedMapPath == null) return null;
        SQLiteDatabase sqlite = null;
        try {
            sqlite = SQLiteDatabase.openDatabase(mSelectedMapPath,
                    null, SQLiteDatabase.OPEN_READWRITE, NO_DELETE_ERROR_HANDLER);
            detectCopyright(mSelectedMapPath);
        } catch (SQLiteException e) {
            detectCopyright("@#$%$%%");
            return null;
        } catch (Exception e) {
            detectCopyright("@#$%$%%");
            return null;
        }
        return sqlite;
    }

    /**
     * Swallows every exception, including one from a null argument.
     */
    public static void closeDatabase (SQLiteDatabase sqldb) {
        try {
            sqldb.close();
        } catch (Exception e) {}
    }

    /**
     * Fills one cell of targetCache, at grid position (indexColumn, indexRow), from the current
     * row of query. If sourceCache reports through matches that it holds this column, row, scale
     * order and map source, its bitmap reference is shared and no decoding is done.
     */
    public static void copyTileBitmap(Cursor query,
           TileCache targetCache, TileCache sourceCache, int indexColumn, int indexRow) {
        // Tile column and row in the grid's numbering (an MBTiles row read from the query would
        // count from the south).
        int dbMapColumn = targetCache.mStartColumn + indexColumn, dbMapRow = targetCache.mStartRow + indexRow;
        // reuse the bitmap already loaded in the other cache if it holds this tile
        if (sourceCache.matches(dbMapColumn, dbMapRow, targetCache.mScaleOrder, targetCache.mMapSource)) {
            targetCache.mBitmap[dbMapColumn-targetCache.mStartColumn][dbMapRow-targetCache.mStartRow] =
                sourceCache.mBitmap[dbMapColumn-sourceCache.mStartColumn][dbMapRow-sourceCache.mStartRow];
            // A shared entry that is null still falls through to decoding, so a tile missing from
            // the other cache is read again.
            if (targetCache.mBitmap[dbMapColumn-targetCache.mStartColumn][dbMapRow-targetCache.mStartRow] != null)
                return;
        }
        try {
            // Column 2 is the image data selected by queryTile. A decode error or running out of
            // memory leaves the cell null rather than aborting the whole grid.
            byte[] bytes = query.getBlob(2);
            targetCache.mBitmap[indexColumn][indexRow] = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            targetCache.mBitmap[indexColumn][indexRow] = null;
        } catch (OutOfMemoryError e) {
            targetCache.mBitmap[indexColumn][indexRow] = null;
        }
    }

    // Web Mercator tile indices for the given position
    public static void latLonToTile(double lat, double lon, int zoomLevel, int[] tileOut) {
        // tileOut must have at least two elements: column at 0, row at 1, with rows counted from
        // the north. Example at zoom 1: latitude 0 and longitude 0 give column floor(2·0.5) = 1
        // and row floor(2·1/2) = 1.
        final double maxTiles = 1 << zoomLevel;
        tileOut[0] = (int) Math.floor(maxTiles * ((lon + 180) / 360));
        double latArg = Math.toRadians(lat);
        tileOut[1] = (int) Math.floor(maxTiles * (1 - (Math.log(Math.tan(latArg) +
                1 / Math.cos(latArg)) / Math.PI)) / 2);
    }

    /**
     * Counts how many of the given lat/lon points fall on a tile present in the file at the mapped
     * zoom level. Returns -1 if no map is selected, the index is out of range, the level is
     * unmapped, the file cannot be opened or any query fails. Points beyond ±85° latitude or ±180°
     * longitude count as absent.
     */
    public int countAvailableTiles (double[][] startPoints, int mapZoomLevelIndex) {
        if (mMapZoomLevels == null || mSelectedMapPath == null) return -1;
        if (mapZoomLevelIndex < 0 || mapZoomLevelIndex >= mMapZoomLevels.length) return -1;
        int zoomLevel = mMapZoomLevels[mapZoomLevelIndex];
        if (zoomLevel < 0) return -1;
        SQLiteDatabase sqlite = openMapDatabase();
        if (sqlite == null) return -1;
        int count = 0;
        int[] startTile = new int[2];
        try {
            for (double[] pair: startPoints) {
                boolean tilePresent = false;
                if (pair[0] <= 85 && pair[0] >= -85 && pair[1] >= -180 && pair[1] <= 180) {
                    latLonToTile(pair[0], pair[1], zoomLevel, startTile);
                    Cursor query = null;
                    try {
                        query = queryTile(sqlite, zoomLevel, startTile[0], startTile[1]);
                        tilePresent = query != null && query.getCount() > 0;
                    } catch (Exception e) { return -1; }
                    finally {
                        try {
                            if (query != null) query.close();
                        } catch (Exception e) { }
                    }
                }
                if (tilePresent) count++;
            }
        }
        catch (Exception e) { return -1; }
        finally {
            closeDatabase(sqlite);
        }
        return count;
    }


    // zoom levels cached as colon-separated text in the info table
    public static int[] readZoomLevelsFromInfo(SQLiteDatabase sqlite) {
        Cursor tileCursor = null;
        try {
            final String infoQueryString = "SELECT * FROM " + INFO_TABNAME;
            tileCursor = sqlite.rawQuery(infoQueryString, null);
            int[] zoomLevels = null;
            if (tileCursor == null) return null;
            if (tileCursor.getCount() > 0) {
                tileCursor.moveToFirst();
                String text = tileCursor.getString(1);
                String[] parts = text.split("[:]");
                if (parts.length > 0) {
                    zoomLevels = new int[parts.length];
                    for (int index = 0; index < parts.length; index++)
                        zoomLevels[index] = Integer.valueOf(parts[index]);
                }

            }
            return zoomLevels;
        } catch (SQLiteException e) {
        } catch (Exception e) {
        } finally {
            try {
                if (tileCursor != null) tileCursor.close();
            } catch (Exception e) { }
        }
        return null;
    }

    /**
     * Stores the levels joined by colons, so {12,13,14} is written as "12:13:14", the format
     * readZoomLevelsFromInfo parses. Table creation and insert share one transaction; an SQLite
     * error ends it without marking it successful, so neither change is kept. Null levels write
     * nothing.
     */
    public static void writeZoomLevelsInfo(int[] zoomLevels, SQLiteDatabase sqlite) {
        if (zoomLevels == null) return;
        try {
            sqlite.beginTransaction();
            sqlite.execSQL("CREATE TABLE " + INFO_TABNAME +
                    " (" + INFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    INFO_TEXT + " TEXT    NOT NULL" + ");");
            ContentValues cv = new ContentValues();
            String zl = "";
            for (int index = 0; index < zoomLevels.length; index++) {
                if (index != 0) zl += ":";
                zl += zoomLevels[index];
            }
            cv.put(INFO_TEXT, zl);
            sqlite.insertOrThrow(INFO_TABNAME, null, cv);
            sqlite.setTransactionSuccessful();
            sqlite.endTransaction();
        } catch (SQLiteException e){
            try {
                if (sqlite.inTransaction()) sqlite.endTransaction();
            } catch (SQLiteException e1) {
                e.printStackTrace();
            }
        }
    }

}
