package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.tools.MapCountry;
import gps.ils.vor.glasscockpit.tools.NavigationState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  Logic for automatic map switching (based on user preferences): no switch, switch by position, or always.
 */
public final class AutoMapSwitcher {

    // auto map switching (by current GPS position or always), preference values
    public static final String PREF_MODE = "autoMapSwitchMode";
    public static final int OFF = 0;
    public static final int BY_POSITION = 1;    // switch only when the current position is inside the tile set
    public static final int ALWAYS = 2;         // always select best map
    public static final int DEF_MODE = ALWAYS;  // default preference value

    // constants for finding best map when switching
    private static final long SEARCH_RETRY_MS = 15000L;         // delay before retrying a failed search for the same tile set, msec
    private static final float FIR_SEARCH_DIST = 100.f;         // radius used to find FIR airspaces at a position
    private static final long AFTER_SWITCH_HOLD_MS = 4000L;     // no automatic switch within this time after a map was selected, msec
    private static final long UPGRADE_INTERVAL_MS = 15000L;     // interval between continent-map upgrade checks, msec

    private static final String TAG = "AutoMapSwitch";

    // known map resolutions, lowest to highest (for resolution determination)
    private static final String[] MAP_RESOLUTIONS = { "LoRes", "MidRes", "HiRes", "UltraRes" };
    private static final int LO_RES_MAX_ZOOM = 12;      // highest zoom level (inclusive) for low-res map

    private final Context mContext;
    private final TileMapRenderer mTopo;

    // fetched lazily when/if needed
    private ArrayList<MapCountry> mTable = null;

    private volatile boolean mIsInThread = false;       // when set, onTilesLoaded() does nothing
    private long mNextSearchAllowed = 0;                // SystemClock.elapsedRealtime() for next time to search can be retried, for failed map switch
    private String mFailedSetKey = "";                  // key of the tile set for which the last search failed
    private long mLastUpgradeCheck = 0;                 // SystemClock.elapsedRealtime() of last continent-map upgrade check

    /**
     *  Constructor.
     */
    public AutoMapSwitcher(Context context, TileMapRenderer topo) {
        mContext = context;
        mTopo = topo;
        return;
    }


    /**
     *  Sets whether a map switching thread is currently running.
     */
    public static void setIsInThread(AutoMapSwitcher autoMapSwitcher, boolean isInThread) {
        autoMapSwitcher.mIsInThread = isInThread;
        return;
    }


    /**
     *  When current map doesn't suit the bounding tile set, may switch to map most suited to the location.
     *  @param params   tile set details
     */
    public static void switchMap (AutoMapSwitcher autoMapSwitcher, WindGridTile params) {
        int len, curCoverage;
        long time;
        String currentMapName;
        TileInfo best;
        TileMapManager topo = autoMapSwitcher.mTopo.mMBTiles;

        // set to check by current GPS position, or always?
        if (!autoMapSwitcher.shouldAutoSwitch(params))
            return;

        // delay a bit after the last attempt to switch, for the same tile set
        time = SystemClock.elapsedRealtime();
        // Retries are throttled only for the tile set that failed, so a new tile set key can be
        // searched at once while the old one is waiting.
        if ((time < autoMapSwitcher.mNextSearchAllowed) && params.key.equals(autoMapSwitcher.mFailedSetKey))
            return;

        // get the best available map that is also better than the current one, if any
        best = autoMapSwitcher.findBestMap(topo, params.points, params.covered, params.coverage, params.scaleOrder, false);

        // if no map was found new, log that, and wait a while before retrying
        if (best == null) {
            // Remembering the time and key of the failed set keeps every tile load of an unchanged
            // view from repeating the file scan and FIR queries for SEARCH_RETRY_MS.
            autoMapSwitcher.mNextSearchAllowed = time + SEARCH_RETRY_MS;
            autoMapSwitcher.mFailedSetKey = params.key;
            currentMapName = topo.mSelectedMapFileName;
            curCoverage = params.coverage;
            len = params.points.length;
            Log.i(TAG, "Map " + currentMapName + " covers " + curCoverage + "/" + len + " tiles, no better map found");
            return;
        }

        // switch to the new map
        currentMapName = topo.mSelectedMapFileName;
        curCoverage = params.coverage;
        len = params.points.length;
        Log.i(TAG, "Map " + currentMapName + " covers " + curCoverage + "/" + len + " tiles -> switching to " + best.source.fileName + " (" + best.coverage + ")");
        // The choice is only stored in preferences here; MapInfoThread then loads it in the
        // background.
        TileMapManager.saveSelectedMapPrefs(autoMapSwitcher.mContext, best.source);
        new MapInfoThread(autoMapSwitcher.mTopo, null).start();
        return;
    }


    /**
     *  If the current map is a continent-wide map, switches to a higher resolution map covering the whole tile set, if one is available.
     *  @param params       tile set details
     */
    public static void switchToContinentMap(AutoMapSwitcher autoMapSwitcher, WindGridTile params) {

        // set to check by current GPS position, or always?
        if (!autoMapSwitcher.shouldAutoSwitch(params))
            return;

        TileMapManager topo = autoMapSwitcher.mTopo.mMBTiles;

        if (autoMapSwitcher.mTable == null) {
            autoMapSwitcher.mTable = MapCountry.loadMapCountries(autoMapSwitcher.mContext);
        }

        // if the current map isn't region-wide, exit; otherwise record time for the next upgrade check
        TileInfo current = parseMapFile(new MapSource(topo.mSelectedMapName, topo.mSelectedMapFileName, "", 3));
        // A null or non-continent current map returns before mLastUpgradeCheck is updated, so
        // onTilesLoaded keeps allowing the check on each complete tile set.
        if ((current == null) || !autoMapSwitcher.isContinentMap(current)) {
            return;
        }
        // The time is recorded before searching, so a failed upgrade search still waits
        // UPGRADE_INTERVAL_MS before the next try.
        autoMapSwitcher.mLastUpgradeCheck = SystemClock.elapsedRealtime();

        // if there's a better map, switch to it
        TileInfo best = autoMapSwitcher.findBestMap(topo, params.points, params.covered, params.coverage, params.scaleOrder, true);
        if (best != null) {
            Log.i(TAG, "Continent map " + topo.mSelectedMapFileName + " -> " + best.source.fileName + " covers everything, switching");
            TileMapManager.saveSelectedMapPrefs(autoMapSwitcher.mContext, best.source);
            new MapInfoThread(autoMapSwitcher.mTopo, null).start();
        }
        return;
    }


    /**
     *  Gets version details for a map: version number and muted flag (1 if muted).
     *  May return null
     */
    public static int[] getMapInfo(MapSource source) {
        int[] out = null;
        TileInfo info = parseMapFile(source);
        if (info != null) {
            out = new int[2];
            out[0] = info.version;
            out[1] = info.muted ? 1 : 0;
        }
        return out;
    }


    /**
     *  Gets list of FIR (class 1400) airspace codes containing the specified coordinates.
     *  Considers airspaces within FIR_SEARCH_DIST from latitude and longitude (degrees) specified, with four-character (ICAO) codes only.
     */
    public static ArrayList getFirCodes2(float latitude, float longitude) {
        ArrayList list = new ArrayList();

        NavDatabase db = new NavDatabase();
        if (!db.open(null, false)) {
            return list;
        }

        try {
            AirspaceSettings settings = new AirspaceSettings();
            settings.showOnlyFir();
            // The query radius only narrows the rows; each FIR is then tested for actually
            // containing the point.
            Cursor cursor = db.queryAirspace(FIR_SEARCH_DIST, latitude, longitude, null, settings);
            if (cursor == null) return list;

            try {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {

                    // only include Class 1400 airspaces with ICAO four-letter codes
                    AirspaceItem airspace = new AirspaceItem();
                    db.readAirspaceRow(airspace, cursor, true, -1);
                    if (airspace.airspaceClass != 1400)
                        continue;
                    if (airspace.code == null) continue;
                    if (airspace.code.length() != 4) continue;
                    if (!airspace.isPointInside(latitude, longitude)) continue;

                    // add airspace code if not yet in list
                    String code = airspace.code.toUpperCase();
                    // Codes are upper-cased before the duplicate check, so "eddm" and "EDDM" count
                    // as one entry.
                    if (list.contains(code)) continue;
                    list.add(code);
                }
            } finally {
                cursor.close();
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "getFirCodes() error " + ex.getMessage());
        } finally {
            db.close();
        }
        return list;
    }


    /**
     *  Gets length of longest identifier matching first characters between country and FIR info.
     */
    public static int getIcaoMatchLength(MapCountry country, ArrayList<String> firCodes) {
        if (country == null) return 0;
        int out = 0;

        for (String firCode : firCodes) {
            out = Math.max(out, getMatchLength(country, firCode));
        }
        return out;
    }


    /**
     *  Gets length of longest matching prefix between region entry and FIR code.
     *  May return zero
     */
    private static int getMatchLength(MapCountry item, String firCode) {
        int out = 0;
        String test;

        if (firCode == null) return 0;

        String[] codes = item.icaoCodes;
        for (String test1 : codes) {
            test = test1;
            // Only strictly longer prefixes are tested, so the result is the longest matching
            // code; for example codes "E" and "ED" against "EDMM" give 2.
            if (test.length() <= out) continue;
            if (!firCode.startsWith(test)) continue;
            out = test.length();
        }
        return out;
    }


    /**
     *  Parses name of a map filename and sets the fields in the returned TileInfo.
     *  May return null
     */
    public static TileInfo parseMapFile(MapSource source) {
        if (source.fileName == null) return null;

        String fullName = source.fileName;
        String baseName;    // filename without the .mbtiles extension

        // The extension check ignores case, but the 8 characters removed are exactly the length of
        // ".mbtiles".
        baseName = fullName.toLowerCase().endsWith(".mbtiles") ? fullName.substring(0, fullName.length() - 8) : fullName;

        // parse filename, if of required FIF map form
        Matcher m = FIF_MAP_PATTERN.matcher(baseName);
        // Non-FIF names give null, and callers treat such maps as unknown and never pick them
        // automatically.
        if (!m.matches()) return null;

        // read region name
        TileInfo item = new TileInfo(0);
        item.source = source;
        item.baseName = m.group(1);

        // read muted flag
        item.muted = m.group(3).toLowerCase().contains("m");

        // read version number
        int version;
        try {
            version = Integer.parseInt(m.group(2));
        } catch (NumberFormatException ex) {
            // A version too large for an int falls back to 0 and does not reject the file.
            version = 0;
        }
        item.version = version;

        // read resolution
        String tag = m.group(4) == null ? "" : m.group(4);

        // set from resolution name
        int i;
        for (i=0 ; i < MAP_RESOLUTIONS.length ; ++i) {
            if (tag.equalsIgnoreCase(MAP_RESOLUTIONS[i])) {
                item.resolution = i;
                break;
            }
        }

        // try to get resolution from max-zoom value
        if (item.resolution < 0) {
            Matcher zm = ZOOM_RESOLUTION_PATTERN.matcher(tag);
            if (zm.matches()) {
                try {
                    // Zoom maps to a resolution index and is clamped to 0..3; for example "z14"
                    // gives 14 - 12 = 2 (HiRes), "z10" gives 0, "z20" gives 3.
                    item.resolution = Math.min(MAP_RESOLUTIONS.length-1, Integer.parseInt(zm.group(1)) - LO_RES_MAX_ZOOM);
                    item.resolution = Math.max(0, item.resolution);
                } catch (NumberFormatException ex) {
                    ;
                }
            }
        }
        return item;
    }

    // Pattern for FIF map file name (for region-wide map)
    // Groups: 1-region, 2-version, 3-muted flag (if "m" char), 4-resolution (name or zoom as "z<n>")
    private static final Pattern FIF_MAP_PATTERN = Pattern.compile("^(.+?)-FIF-v(\\d+)([a-z]*)(?:-([A-Za-z0-9]+))?$", Pattern.CASE_INSENSITIVE);

    // pattern to take zoom resolution from filename (eg "z12")
    private static final Pattern ZOOM_RESOLUTION_PATTERN = Pattern.compile("^z(\\d+)$", Pattern.CASE_INSENSITIVE);


    /**
     *  Sorts given list of maps and takes the one with most coverage as the best map.
     *  May return null if no suitable maps.
     */
    public final TileInfo pickBestMap(ArrayList<TileInfo> table, boolean currentWasMutedOrMissing, double[][] points, int scaleOrder) {
        TileInfo selected = null;

        // exit if no data
        if (table.isEmpty()) return selected;

        // sort candidates in order of preference
        ArrayList<TileInfo> copy = new ArrayList<TileInfo>(table);
        // Sorting a copy keeps the caller's list order; since only strictly higher coverage
        // replaces the selection, ties go to the map that sorts first.
        Collections.sort(copy, new MapFileComparator(this, currentWasMutedOrMissing));

        // for sorted maps, get tile counts, stopping as soon as a full map is found
        for (TileInfo item : copy) {

            // if coverage has not yet been determined, do so
            if (item.coverage < 0) {
                TileMapManager compatibility = new TileMapManager();
                // A map that can't be selected counts as covering nothing, and a negative count is
                // also clamped to zero.
                item.coverage = compatibility.selectMap(item.source) ? compatibility.countAvailableTiles(points, scaleOrder) : 0;
                if (item.coverage < 0) item.coverage = 0;
            }

            // consider as a possible map only if reaches the minimum required
            if (item.coverage < item.minCoverage) continue;

            // check if best coverage so far
            if ((selected != null) && (item.coverage <= selected.coverage)) continue;
            selected = item;

            // stop as soon as a map is found that contains all tiles (it can't be improved upon)
            if (selected.coverage == points.length) break;
        }
        return selected;
    }


    /**
     *  Tries to find the best map to show the given tile set.
     *  For continent switch, must improve in resolution over the current map.
     *  Returns null if no better map or something is wrong
     *  @param tileManager      TileMapManager with loaded map
     *  @param points           tile centre points (latitude, longitude)
     *  @param covered          whether each point is covered by the current map
     *  @param tiles            number of bitmaps covered by current map (used as minimum)
     *  @param scaleOrder       map scale order
     *  @param continent        true for search for a higher resolution map covering everything
     */
    public final TileInfo findBestMap(TileMapManager tileManager, double[][] points, boolean[] covered, int tiles, int scaleOrder, boolean continent) {
        int i, len, len2;
        String currentName = tileManager.mSelectedMapFileName;
        boolean equal, homeOK, otherOK, currentIsMuted;
        TileInfo item;
        ArrayList<TileInfo> fileList;
        ArrayList<String> firCodes0, firCodes1;
        MapSource[] files;
        TileInfo current = null;

        // initialize list of available files with FIF form names only (excluding current map)
        fileList = new ArrayList<TileInfo>();
        files = TileMapManager.listAvailableMaps("", false);
        for (i=0,len=(files == null ? 0 : files.length) ; i < len ; ++i) {
            if (files[i].type != 3) continue;
            // The current map is left out, so the search can only return a different file.
            if ((currentName != null) && files[i].fileName.equalsIgnoreCase(currentName)) continue;

            // add new item for file of required FIF form
            item = parseMapFile(files[i]);
            if (item != null) {
                fileList.add(item);
            }
        }

        // read table of countries and regions if not yet available
        if (mTable == null) {
            mTable = MapCountry.loadMapCountries(mContext);
        }

        // get FIF form details of the current map if available and check whether it is muted
        current = parseMapFile(new MapSource(tileManager.mSelectedMapName, tileManager.mSelectedMapFileName, "", 3));
        // A current map that isn't in FIF form is treated as muted for candidate sorting.
        currentIsMuted = (current == null) || current.muted;

        // for continent switch, keep only non-continent maps of higher resolution than the current map
        if (continent) {
            len = current != null ? current.resolution : -1;
            equal = true;
            // This loop runs once: trial is filled from fileList, then replaces it and equal ends
            // the loop.
            for (ArrayList<TileInfo> trial = new ArrayList<TileInfo>(); equal; fileList = trial, equal = false) {
                for (i=0,len2=fileList.size() ; i < len2 ; ++i) {
                    item = fileList.get(i);

                    // add only if higher in resolution and not a continent map
                    if ((item.resolution > len) && !isContinentMap(item))
                        trial.add(item);
                }
            }
        }

        // if file list is empty, no maps to search
        if (fileList.isEmpty()) return null;

        // get lists of FIR codes for location of start and next non-covered point
        firCodes0 = getFirCodes2((float)points[0][0], (float)points[0][1]);
        firCodes1 = new ArrayList<String>();
        for (int j = 1; j < points.length; ++j) {
            if (!covered[j]) {
                firCodes1 = getFirCodes2((float)points[j][0], (float)points[j][1]);
                break;
            }
        }

        // check whether the country of the current map matches the FIR of the start point
        homeOK = false;
        if (current != null) {
            MapCountry region = null;
            String currentBase = MapCountry.normalizeName(current.baseName);
            for (MapCountry country : mTable) {
                if (MapCountry.normalizeName(country.mapName).equals(currentBase)) {
                    region = country;
                    break;
                }
            }
            int matchLength = getIcaoMatchLength(region, firCodes0);
            if (matchLength > 0) {
                homeOK = true;
            }
        }

        // for each country matching the FIR of either point, collect its maps and its region
        otherOK = false;
        ArrayList<TileInfo> matchList = new ArrayList<TileInfo>();
        ArrayList<String> otherCountries = new ArrayList<String>();
        for (MapCountry country : mTable) {

            // ignore countries not matching the FIR of either point
            int len0 = getIcaoMatchLength(country, firCodes0);
            int len1 = getIcaoMatchLength(country, firCodes1);
            if ((len0 == 0) && (len1 == 0)) continue;

            // record corresponding region, then find all matching candidate maps
            if (!country.region.isEmpty()) {
                if (!otherCountries.contains(country.region)) {
                    otherCountries.add(country.region);
                }
            }
            for (TileInfo trial : fileList) {
                if (!MapCountry.normalizeName(trial.baseName).equals(MapCountry.normalizeName(country.mapName))) continue;
                // A file matching several countries keeps the match length and home flag of the
                // first country that matched.
                if (matchList.contains(trial)) continue;

                trial.matchLength = Math.max(len0, len1);
                trial.home = len0 > 0;
                if (len1 > 0) {
                    otherOK = true;
                }
                matchList.add(trial);
            }
        }

        // for continent switch the map must contain all the points
        if (continent) {
            for (TileInfo trial : fileList) {
                trial.minCoverage = points.length;      // item MUST cover everything
            }
        }
        else {

            for (TileInfo trial : fileList) {
                if (trial.home && !homeOK) {
                    // For example, with 5 of 9 points covered, a home map needs 5 when the current
                    // map is from another country, and any other map needs 6.
                    trial.minCoverage = tiles;      // a home country map when the current map doesn't match: only needs to keep the same coverage
                }
                else {
                    trial.minCoverage = tiles + 1;              // otherwise must be better in coverage than the current map
                }
            }
        }

        // if exist, use best map among FIR/country matching candidates
        TileInfo selected = pickBestMap(matchList, currentIsMuted, points, scaleOrder);
        if (selected != null) {
            return selected;
        }

        // for continent switch, take the best of all maps
        if (continent) {
            selected = pickBestMap(fileList, currentIsMuted, points, scaleOrder);
            return selected;
        }

        // else check whether the region-wide maps of the matching countries are superior to the current one
        if (!otherOK || firCodes1.isEmpty()) {
            matchList = new ArrayList<TileInfo>();
            for (TileInfo trial : fileList) {
                for (String region : otherCountries)
                    if (MapCountry.normalizeName(trial.baseName).equals(MapCountry.normalizeName(region))) {
                        matchList.add(trial);
                        break;
                    }
            }
            selected = pickBestMap(matchList, currentIsMuted, points, scaleOrder);
            if (selected != null) {
                return selected;
            }

            // or simply take best map in the file list
            selected = pickBestMap(fileList, currentIsMuted, points, scaleOrder);
            return selected;
        }

        // no map (the next uncovered point is in a country with a matching map, but none is better)
        return null;
    }


    /**
     *  Returns whether given file is the WHOLE region map, based on normalized region name.
     */
    public final boolean isContinentMap(TileInfo item) {

        String lower = MapCountry.normalizeName(item.baseName);
        for (MapCountry trial : mTable) {
            // The whole table is compared by normalized region name; mTable must already be loaded
            // before this is called.
            if (MapCountry.normalizeName(trial.region).equals(lower)) return true;
        }
        return false;
    }


    /**
     *  Gets whether to auto-switch map for the current GPS location.
     *  @param params   tile set details
     */
    public final boolean shouldAutoSwitch(WindGridTile params) {
        float currLatitude, currLongitude;
        TileMapManager topo = mTopo.mMBTiles;

        // exit if preference is "never switch"
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        int check = prefs.getInt(PREF_MODE, DEF_MODE);
        // A stored value outside OFF..ALWAYS is treated as the default, ALWAYS.
        check = check < OFF || check > ALWAYS ? DEF_MODE : check;
        if (check == OFF)
            return false;

        // exit if still finding default database, or before any map is loaded, or not an MBTiles file, or not a FIF map
        if (TileMapRenderer.mIsInFindDefaultDatabase || !topo.hasSelectedMap() || (topo.getSelectedMapType() != 3) || parseMapFile(new MapSource(topo.mSelectedMapName, topo.mSelectedMapFileName, "", 3)) == null)
            return false;

        // don't allow during the hold period after selecting a new map
        if ((SystemClock.elapsedRealtime() - topo.mLastMapSelectedTime) < AFTER_SWITCH_HOLD_MS)
            return false;

        // for BY_POSITION, skip if current location unknown or outside region of tile set
        if (check == BY_POSITION) {
            currLatitude = NavigationState.currLatitude;
            currLongitude = NavigationState.currLongitude;
            // -1E6 marks an unknown position.
            if ((currLatitude == -1E6f) || (currLongitude == -1E6f)) return false;
            if ((currLatitude < params.minLat) || (currLatitude > params.maxLat)) return false;
            if ((currLongitude < params.minLon) || (currLongitude > params.maxLon)) return false;
        }
        return true;
    }


    /**
     *  Checks the coverage of a loaded tile set.
     *  Starts thread to switch map when applicable.
     */
    public final void onTilesLoaded(TileCache result, int[] scaleInfo, int scaleOrder) {
        int[] tt, out;
        ArrayList<int[]> list;
        int ncols, nrows, state, outCount, i, len, mapResolution, prefValue;
        boolean isIncomplete;
        WindGridTile params;

        // While a switch thread runs, new tile loads start no second thread.
        if (mIsInThread) return;
        if (result == null) return;
        if (result.mBitmap == null) return;
        if ((result.mColumns <= 0) || (result.mRows <= 0)) return;
        if (scaleInfo == null) return;
        if ((scaleOrder < 0) || (scaleOrder >= scaleInfo.length)) return;
        if (scaleInfo[scaleOrder] < 0) return;

        // if auto-switch mode is "off", exit
        prefValue = PreferenceManager.getDefaultSharedPreferences(mContext).getInt(AutoMapSwitcher.PREF_MODE, AutoMapSwitcher.DEF_MODE);
        prefValue = (prefValue< AutoMapSwitcher.OFF) || (prefValue > AutoMapSwitcher.ALWAYS) ? AutoMapSwitcher.DEF_MODE : prefValue;
        if (prefValue == AutoMapSwitcher.OFF) return;

        // get zoom level; set handler input with zoom, location/region and tile grid coverage details
        mapResolution = scaleInfo[scaleOrder];
        params = new WindGridTile(0);
        params.scaleOrder = scaleOrder;
        // The key identifies the tile set by zoom and grid window, so the retry throttle in
        // switchMap applies only to that exact view.
        params.key = mapResolution + "/" + result.mStartColumn + "/" + result.mStartRow + "/" + result.mColumns + "/" + result.mRows;
        params.centreLat = result.mStartLat;
        params.centreLon = result.mStartLon;
        // Tile rows count downward in latitude, so the bottom edge row (start + rows) gives
        // minLat.
        params.minLat = TileMapManager.tileYToLatitude(result.mStartRow + result.mRows, mapResolution);
        params.maxLat = TileMapManager.tileYToLatitude(result.mStartRow, mapResolution);
        params.minLon = TileMapManager.tileXToLongitude(result.mStartColumn, mapResolution);
        params.maxLon = TileMapManager.tileXToLongitude(result.mStartColumn + result.mColumns, mapResolution);

        // locations to consider for the set of tiles, starting with centre,
        // going out to corners, then to mid-edge points
        int[][] candidates = {
            { result.mColumns / 2, result.mRows / 2 },              // centre
            { 0, 0 },                                               // top-left
            { result.mColumns - 1, 0 },                             // top-right
            { 0, result.mRows - 1 },                                // bottom-left
            { result.mColumns - 1, result.mRows - 1 },              // bottom-right
            { result.mColumns / 2, 0 },                             // middle of top edge
            { result.mColumns / 2, result.mRows - 1 },              // middle of bottom edge
            { 0, result.mRows / 2 },                                // middle of left edge
            { result.mColumns - 1, result.mRows / 2 }               // middle of right edge
        };

        // only cover unique points in case of small tile sets
        list = new ArrayList<int[]>();
        for (i = len = 0; i < candidates.length; ++i) {
            out = candidates[i];
            for (outCount = list.size(), state = 0; state < outCount; ++state) {
                tt = list.get(state);
                if ((tt[0] == out[0]) && (tt[1] == out[1])) break;
            }
            if (state == outCount) list.add(out);
        }

        // determine tile set coverage
        params.points = new double[list.size()][2];
        params.covered = new boolean[list.size()];
        for (i=0 ; i < list.size() ; ++i) {
            ncols = result.mStartColumn + list.get(i)[0];
            nrows = result.mStartRow + list.get(i)[1];
            // Each point is the tile's centre, averaged from its two edges.
            params.points[i][0] = (TileMapManager.tileYToLatitude(nrows, mapResolution) + TileMapManager.tileYToLatitude(nrows + 1, mapResolution)) / 2.0;
            params.points[i][1] = (TileMapManager.tileXToLongitude(ncols, mapResolution) + TileMapManager.tileXToLongitude(ncols + 1, mapResolution)) / 2.0;
            params.covered[i] = result.mBitmap[list.get(i)[0]][list.get(i)[1]] != null;
            if (params.covered[i])
                ++params.coverage;
        }

        // check for incomplete set (any bitmap missing)
        isIncomplete = false;
        for (i=0,len=result.mColumns ; (i < len) && !isIncomplete ; ++i) {
            for (state = 0, nrows = result.mRows ; state < nrows ; ++state) {
                if (result.mBitmap[i][state] == null) {
                    isIncomplete = true;
                    break;
                }
            }
        }

        // spawn map switching thread, immediately if some bitmaps are missing,
        // otherwise only after the upgrade check interval
        if (!isIncomplete || (params.coverage != params.points.length)) {
            if (isIncomplete || ((SystemClock.elapsedRealtime() - mLastUpgradeCheck) >= UPGRADE_INTERVAL_MS)) {
                // The flag passed is true for a complete set, the continent upgrade case, and
                // false for the coverage switch.
                new AutoMapSwitchThread(this, !isIncomplete, params).start();
            }
        }
        return;
    }
}
