/*
 * Stores FAA NOTAM downloads in a local SQLite file and builds the SQL that reads them back for
 * lists, map icons, map areas and warnings. Downloads enter through saveNotamsToDatabase: it skips
 * expired items, deletes the NOTAMs that C and R items cancel or replace, and turns each GeoJSON
 * item into a row holding parsed times, flight levels, polygons, a map anchor point and a bounding
 * box. It then updates or inserts that row by id. Readers turn a NotamFilterFaa into a WHERE
 * clause with getWhereClause and add display-mode fragments. They map rows back with fillNotam or
 * getAirspaceItems, both of which depend on a fixed column order. Instance methods need open or
 * openForReadOnly first and close afterwards, while the static helpers do both themselves;
 * open(true) creates the schema on a fresh file.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import gps.ils.vor.glasscockpit.activities.airspace.AirspaceList;
import gps.ils.vor.glasscockpit.data.Altitude;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.notam.icao.NotamQuery;
import gps.ils.vor.glasscockpit.opengl.MapScale;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.UnitConverter;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NotamFaaDatabase {

    /**
     * File name of the database; open reads the actual path from
     * DataLocation.getNotamFaaDatabaseFileName().
     */
    static public final String DATABASE_FILENAME = "notam_faa_v12.db";

    /**
     * Connection of this instance: null until an open succeeds, and reset to null when opening
     * fails, so instance methods other than close assume an earlier successful open.
     */
    private SQLiteDatabase db = null;
    /**
     * Shared by all instances: raised by each successful open and lowered by each successful
     * close, so it counts connections opened through this class that are not yet closed.
     */
    static private int openedNum = 0;

    static final private String COMMA_SEP = ",";

    // NOTAM, GeoJSON table + area
    // __________________________________________________________________________________
    static final private String NOTAM_TABNAME = "notam_faa_tab";
    /**
     * Index that createKeyUniqueIndex builds on the id column with case-insensitive collation.
     */
    static final private String NOTAM_KEY_UNIQUE_INDEX = "notam_faa_unique_index_key";
    /**
     * Server-side NOTAM id; saveNotam matches on it to choose between update and insert, and
     * getNotamById, setNewMapDisplay and the enhanced list query use it too.
     */
    static final private String NOTAM_ID = "notam_id";
    static final private String NOTAM_ISSUED = "notam_issued";
    static final private String NOTAM_START = "notam_eff_start";
    static final private String NOTAM_END = "notam_eff_end";
    static final private String NOTAM_LAST_UPDATED = "notam_last_upd";
    static final private String NOTAM_MIN_FL = "notam_min_fl";
    static final private String NOTAM_MAX_FL = "notam_max_fl";
    static final private String NOTAM_RADIUS = "notam_radius";
    static final private String NOTAM_LATITUDE = "notam_lat";
    static final private String NOTAM_LONGITUDE = "notam_lon";
    static final private String NOTAM_POLYGONS = "notam_polygons";
    static final private String NOTAM_MIN_LAT = "min_lat"; // coordinates of the rectangle containing
    static final private String NOTAM_MAX_LAT = "max_lat"; // whole area (if exists)
    static final private String NOTAM_MIN_LON = "min_lon";
    static final private String NOTAM_MAX_LON = "max_lon";
    /**
     * Diagonal of the bounding rectangle in metres; the map fragments compare it with a minimum
     * size to choose between drawing an area and drawing an icon.
     */
    static final private String NOTAM_AREA_SIZE_M = "notam_area_size_metres";
    // NotamCore
    static final public String CR_NOTAM_NUMBER = "cr_notam_number";
    static final public String CR_NOTAM_TYPE = "cr_notam_type";
    static final private String NOTAM_NUMBER = "notam_number";
    static final private String NOTAM_AFFECTED_FIR = "notam_afct_fir";
    static final private String NOTAM_ICAO_LOCATION = "notam_icao_location";
    static final private String NOTAM_LOCATION = "notam_location";
    static final private String NOTAM_TEXT = "notam_text";
    static final private String NOTAM_TYPE = "notam_type";
    static final private String NOTAM_SCHEDULE = "notam_schedule";
    static final private String NOTAM_TRAFFIC = "notam_traffic";
    static final private String NOTAM_PURPOSE = "notam_purpose";
    static final private String NOTAM_SCOPE = "notam_scope";
    static final private String NOTAM_SERIES = "notam_series";
    static final private String NOTAM_SELECTION_CODE = "notam_sel_code";
    static final private String NOTAM_CLASSIFICATION = "notam_class";
    static final private String NOTAM_ACCOUNT_ID = "notam_account_id";
    /**
     * UTC milliseconds at which getNotamContentValues built the row.
     */
    static final private String NOTAM_DOWNLOADED = "notam_downloaded";
    static final private String NOTAM_TRANSLATION = "notam_translation";
    static final private String NOTAM_BOTTOM = "notam_bottom";
    static final private String NOTAM_BOTTOM_TYPE = "notam_bottom_type";
    static final private String NOTAM_TOP = "notam_top";
    static final private String NOTAM_TOP_TYPE = "notam_top_type";
    static final private String NOTAM_STATUS = "notam_status"; // status of displaying on the screen
    /**
     * Single point where the map icon goes, chosen from the status in getNotamContentValues; it
     * stays at -1000000.0 when no point applies.
     */
    static final private String NOTAM_MAP_LATITUDE = "notam_map_latitude";
    static final private String NOTAM_MAP_LONGITUDE = "notam_map_longitude";
    static final private String NOTAM_MAP_DISPLAY = "notam_map_display"; // 0=not specified, 1=ICON+AREA, 2=ICON only, 3=AREA only

    // Map download table
    // __________________________________________________________________________________
    static final private String MAP_TABNAME = "map_tab";
    /**
     * Map square number; its time column holds the milliseconds passed to setSquareDownloaded.
     */
    static final private String MAP_ID = "map_id";
    static final private String MAP_TIME = "map_download_time";

    // Filter table
    // __________________________________________________________________________________
    static final private String FILTER_TABNAME = "filter_tab";
    /**
     * Filter name; it is a case-insensitive primary key, so saving "Route" after "route" replaces
     * the stored filter.
     */
    static final private String FILTER_KEY = "filter_key";
    static final private String FILTER_VALUE = "filter_value";
    /**
     * Reserved key for the filter used most recently; getListOfStoredFilters leaves it out of the
     * name list.
     */
    static final private String FILTER_LAST_FILTER_NAME = "LastUsedNotamFilter";

    // View table
    // __________________________________________________________________________________
    static final private String VIEW_TABNAME = "view_tab";
    static final private String VIEW_ID = "view_id";
    static final private String VIEW_TYPE = "view_type";


    // __________________________________________________________________________________
    // Maintenance, creation
    // __________________________________________________________________________________

    private boolean checkVersion() {
        // A user_version of 0 marks a fresh file: all four tables are created and only then is the
        // version set to 1, so later checked opens skip creation. Any nonzero version is accepted
        // as it is. If a step fails, false is returned before setVersion and the version stays 0,
        // so the next checked open tries again; each create method skips a table that already
        // exists.
        int version;

        try {
            version = db.getVersion();
        } catch (SQLiteException exception) {
            return false;
        }

        if (version == 0) {
            try {
                if (!createNotamTable())
                    return false;
                if (!createFilterTable())
                    return false;
                if (!createMapDownloadTab())
                    return false;
                if (!createViewTab())
                    return false;
                db.setVersion(1);
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }


    /**
     * Creates filter table
     *
     * @return true=success
     */
    private boolean createFilterTable() {
        // Holds JSON produced by NotamFilterFaa.toJson, keyed by filter name. Returns true without
        // changes when the table exists, and false when no connection is open or the statement
        // fails.
        if (db == null)
            return false;

        if (checkIfTableExists(FILTER_TABNAME))
            return true;

        try {
            db.execSQL("CREATE TABLE " + FILTER_TABNAME + " (" +
                    FILTER_KEY + " TEXT PRIMARY KEY COLLATE NOCASE, " +
                    FILTER_VALUE + " TEXT NOT NULL)");
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Creates tab for downloaded map squares
     *
     * @return true=success
     */
    private boolean createMapDownloadTab() {
        // One row per map square id with its download time; an existing table counts as success.
        if (db == null)
            return false;

        if (checkIfTableExists(MAP_TABNAME))
            return true;

        try {
            db.execSQL("CREATE TABLE " + MAP_TABNAME + " (" +
                    MAP_ID + " INTEGER PRIMARY KEY, " +
                    MAP_TIME + " INTEGER NOT NULL)");
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Creates view table
     *
     * @return true if success
     */
    private boolean createViewTab() {
        // Same pattern as the other create methods: skip when present, false on an SQL error.
        if (db == null)
            return false;

        if (checkIfTableExists(VIEW_TABNAME))
            return true;

        try {
            db.execSQL("CREATE TABLE " + VIEW_TABNAME + " (" +
                    VIEW_ID + " INTEGER PRIMARY KEY, " +
                    VIEW_TYPE + " INTEGER NOT NULL)");
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Opens with version checking so the tables exist, then empties the NOTAM table and the
     * map-square table; stored filters stay. Both deletes run even when the first one fails. The
     * result is true only when the open and both deletes succeed, and any exception is swallowed
     * and reported as false.
     */
    static public boolean deleteAll() {
        try {
            NotamFaaDatabase db = new NotamFaaDatabase();
            if (db.open(true)) {
                boolean okNotam = db.removeAllNotams();
                boolean okMap = db.removeAllMapDownloadInfo();
                db.close();
                return (okNotam && okMap);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * True only when a row with this name was deleted; the key's NOCASE collation makes the match
     * ignore letter case.
     */
    private boolean deleteFilter(String filterName) {
        String whereClause = FILTER_KEY + " = ?";
        String[] whereArgs = {filterName};
        int num = db.delete(FILTER_TABNAME, whereClause, whereArgs);
        return (num > 0);
    }

    /**
     * Opens without version checking, so it relies on a previous checked open having created the
     * filter table.
     */
    static public boolean deleteFilterStatic(String filterName) {
        NotamFaaDatabase db = new NotamFaaDatabase();
        if (db.open(false)) {
            boolean success = db.deleteFilter(filterName);
            db.close();
            return success;
        }
        return false;
    }

    /**
     * CONFLICT_REPLACE turns a save under an existing name into an overwrite; insertWithOnConflict
     * signals failure with -1, which maps to false here.
     */
    private boolean insertFilter(String filterName, NotamFilterFaa filter) {
        ContentValues cv = new ContentValues();
        cv.put(FILTER_KEY, filterName);
        cv.put(FILTER_VALUE, NotamFilterFaa.toJson(filter));
        try {
            return db.insertWithOnConflict(FILTER_TABNAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1L;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    static public String getAllNotamsWithSelectedText(String selectCode) {
        NotamFaaDatabase db = new NotamFaaDatabase();

        if (db.open(false)) {

            db.close();
        }

        return "";
    }

    /**
     * Parses the stored JSON of the first matching row with NotamFilterFaa.fromJson; null when no
     * filter has this name.
     */
    private NotamFilterFaa getFilter(String filterName) {
        String[] columns = {FILTER_VALUE};
        String whereClause = FILTER_KEY + " = ?";
        String[] whereArgs = {filterName};
        Cursor cursor = db.query(FILTER_TABNAME, columns, whereClause, whereArgs, null, null, null);

        NotamFilterFaa filter = null;
        if (cursor.moveToFirst()) {
            filter = NotamFilterFaa.fromJson(cursor.getString(0));
        }
        cursor.close();
        return filter;
    }

    /**
     * Null or empty names return null before any file is opened.
     */
    static public NotamFilterFaa getFilterStatic(String filterName) {
        if (AppUtils.isNullOrEmpty(filterName))
            return null;

        NotamFaaDatabase db = new NotamFaaDatabase();
        if (db.open(false)) {
            NotamFilterFaa filter = db.getFilter(filterName);
            db.close();
            return filter;
        }
        return null;
    }

    static public NotamFilterFaa getLastFilterStatic() {
        return getFilterStatic(FILTER_LAST_FILTER_NAME);
    }

    /**
     * Null comes back both when the open fails and when no named filter is stored, because
     * getListOfStoredFilters also returns null for an empty list.
     */
    static public String[] getListOfStoredFiltersStatic() {
        NotamFaaDatabase db = new NotamFaaDatabase();
        if (db.open(false)) {
            String[] filters = db.getListOfStoredFilters();
            db.close();
            return filters;
        }
        return null;
    }

    /**
     * Opens with version checking; any exception yields null, the same result as an unknown id.
     */
    static public Notam getNotamByIdStatic(String id) {
        try {
            NotamFaaDatabase db = new NotamFaaDatabase();
            if (db.open(true)) {
                Notam notam = db.getNotamById(id);
                db.close();
                return notam;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Null and empty names are refused, so they never become keys.
     */
    static public boolean insertFilterStatic(String filterName, NotamFilterFaa filter) {
        if (AppUtils.isNullOrEmpty(filterName))
            return false;

        NotamFaaDatabase db = new NotamFaaDatabase();
        if (db.open(false)) {
            boolean bOk = db.insertFilter(filterName, filter);
            db.close();
            return bOk;
        }
        return false;
    }

    /**
     * Stores under the reserved key and replaces the previous last-used filter.
     */
    static public boolean insertLastFilterStatic(NotamFilterFaa filter) {
        return insertFilterStatic(FILTER_LAST_FILTER_NAME, filter);
    }

    /**
     * Returns false for a missing body or geojson array, for a status other than Success (case
     * ignored), or when the open fails. Each item whose effective end lies after now is saved with
     * overwrite on. Items that have already expired are skipped and do not count as failures. The
     * first failed save ends the loop, so the result is true only when i reaches the array length,
     * meaning every item was either skipped or saved.
     */
    static public boolean saveNotamsToDatabase(NotamFaaResponse response, NotamQueryFaa downloadQuery) {
        boolean bResult = false;
        if (response == null || response.data == null || response.data.geojson == null) {
            return bResult;
        }


        if (!response.status.equalsIgnoreCase("Success")) {
            return bResult;
        }

        long nowMs = AppUtils.getUtcNowMillis();

        NotamFaaDatabase db = new NotamFaaDatabase();
        if (db.open(true)) {
            int i;

            for (i = 0; i < response.data.geojson.length; i++) {
                // The end time is parsed with the same first argument that getNotamContentValues
                // uses for the stored end column, so the expiry check and the stored value agree.
                long endTimeMs = gps.ils.vor.glasscockpit.data.notam.icao.Notam.parseDateMillis(32506358400444L, response.data.geojson[i].properties.coreNOTAMData.notam.effectiveEnd);
                if (nowMs < endTimeMs) { // if not out of actual
                    if (!db.saveNotam(response.data.geojson[i], downloadQuery, true))
                        break;
                }
            }

            if (i == response.data.geojson.length)
                bResult = true;

            db.close();
        }

        return bResult;
    }

    /**
     * False when the open fails or when not exactly one row has this id, as setNewMapDisplay
     * requires.
     */
    static public boolean setNewMapDisplayStatic(String notamId, int mapDisplay) {
        NotamFaaDatabase db = new NotamFaaDatabase();
        if (db.open(false)) {
            boolean bResult = db.setNewMapDisplay(notamId, mapDisplay);
            db.close();
            return bResult;
        }
        return false;
    }


    // __________________________________________________________________________________
    // Open/Close database
    // __________________________________________________________________________________

    /**
     * Opens the database NotamFaaDatabase file in read/write mode.
     * If the database file does not exist, new database is created.
     * You need to call open() method before using it.
     *
     * @param checkVersionNotamDatabase if true checks if database is of valid version, creates new tables and data if necessary
     * @return true if the open is OK, false otherwise
     */
    public boolean open(boolean checkVersionNotamDatabase) {
        // Create directories if they don't exist
        String filename = DataLocation.getNotamFaaDatabaseFileName();
        // The directory is created first because CREATE_IF_NECESSARY creates the file but not its
        // parent folders. When opening fails, db is reset to null and the counter is left
        // unchanged.
        File dir = new File(DataLocation.getDatabaseDirectory());
        dir.mkdirs();

        try {
            db = SQLiteDatabase.openDatabase(filename, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            ++openedNum;
        } catch (SQLiteException exception) {
            db = null;
            return false;
        }

        if (checkVersionNotamDatabase) {
            if (!checkVersion()) {
                return false;
            }
        }

        return true;
    }


    /**
     * Opens the database NotamDatabase file in read mode.
     * You need to call open() method before using it.
     *
     * @return true if the open is OK, false otherwise
     */
    public boolean openForReadOnly() {
        // Create directories if they don't exist
        String filename = DataLocation.getNotamFaaDatabaseFileName();
        // Prepares the directory like open, but OPEN_READONLY does not create a missing file, so
        // the call fails until a read/write open has created it. No schema check is made.
        File dir = new File(DataLocation.getDatabaseDirectory());
        dir.mkdirs();

        try {
            db = SQLiteDatabase.openDatabase(filename, null, SQLiteDatabase.OPEN_READONLY);
            ++openedNum;
        } catch (SQLiteException exception) {
            db = null;
            return false;
        }

        return true;
    }


    /**
     * Closes database after open().
     *
     * @return true if closed successfully, false on error.
     */
    public boolean close() {
        // False when nothing was opened; the counter drops only after a successful close.
        try {
            if (db == null)
                return false;

            db.close();
            --openedNum;
        } catch (SQLiteException exception) {
            return false;
        }
        return true;
    }


    // __________________________________________________________________________________
    // Table creation
    // __________________________________________________________________________________


    /**
     * Creates unique index on NOTAM key column
     *
     * @return true if successful
     */
    public boolean createKeyUniqueIndex() {
        // Because the index is case-insensitive, two ids that differ only in letter case cannot
        // both be stored. Creating the index when it already exists throws, and that is reported
        // as false.
        try {
            String sqlCommand = "CREATE UNIQUE INDEX " + NOTAM_KEY_UNIQUE_INDEX + " ON " + NOTAM_TABNAME + " (" + NOTAM_ID + " COLLATE NOCASE);";

            db.execSQL(sqlCommand);
        } catch (Exception e) {
            return false;
        }

        return true;
    }


    /**
     * Creates all columns of all NOTAM FAA indexes to make database much faster
     *
     * @return true if successful
     */
    private boolean createNotamIndexes() {
        // Single-column indexes come from the NavDatabase helpers, text columns through the text
        // variant. The composite index covers lookups that combine FIR and type. The first
        // statement that fails aborts the rest and returns false.
        try {
            db.execSQL(NavDatabase.createTextIndexSql(NOTAM_TABNAME, NOTAM_AFFECTED_FIR));
            db.execSQL(NavDatabase.createTextIndexSql(NOTAM_TABNAME, NOTAM_ICAO_LOCATION));
            db.execSQL(NavDatabase.createTextIndexSql(NOTAM_TABNAME, NOTAM_CLASSIFICATION));

            db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_MIN_LAT));
            db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_MAX_LAT));
            db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_MIN_LON));
            db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_MAX_LON));

            db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_MIN_FL));
            db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_MAX_FL));

            db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_START));
            db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_END));

            db.execSQL("CREATE INDEX idx_notam_faa_fir_type ON notam_faa_tab (notam_afct_fir, notam_type);");


            return createKeyUniqueIndex();
        } catch (Exception e) {
            Log.d("AAA", "createNotamIndexes() error " + e.getMessage());
            return false;
        }
    }


    private boolean createNotamTable() {
        if (db == null)
            return false;

        if (checkIfTableExists(NOTAM_TABNAME))
            return true;

        try {
            // This column order is the positional order that fillNotam reads from SELECT * rows:
            // 40 columns, with the area size last. The -1000000.0 coordinate defaults are the same
            // value the code elsewhere compares against to mean "no coordinate".
            String SQL_CREATE_ENTRIES =
                    "CREATE TABLE " + NOTAM_TABNAME + " (" +
                            // Basic information.
                            NOTAM_ID + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_ISSUED + " INTEGER NOT NULL" + COMMA_SEP +
                            NOTAM_START + " INTEGER NOT NULL" + COMMA_SEP +
                            NOTAM_END + " INTEGER NOT NULL" + COMMA_SEP +
                            NOTAM_LAST_UPDATED + " INTEGER NOT NULL" + COMMA_SEP +

                            // Area
                            NOTAM_MIN_FL + " INTEGER NOT NULL" + COMMA_SEP +
                            NOTAM_MAX_FL + " INTEGER NOT NULL" + COMMA_SEP +
                            NOTAM_RADIUS + " DOUBLE  NOT NULL" + COMMA_SEP +
                            NOTAM_LATITUDE + " DOUBLE  DEFAULT -1000000.0" + COMMA_SEP +
                            NOTAM_LONGITUDE + " DOUBLE  DEFAULT -1000000.0" + COMMA_SEP +
                            NOTAM_POLYGONS + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_MIN_LAT + " DOUBLE  NOT NULL" + COMMA_SEP +
                            NOTAM_MAX_LAT + " DOUBLE  NOT NULL" + COMMA_SEP +
                            NOTAM_MIN_LON + " DOUBLE  NOT NULL" + COMMA_SEP +
                            NOTAM_MAX_LON + " DOUBLE  NOT NULL" + COMMA_SEP +


                            // NotamCore
                            NOTAM_NUMBER + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_AFFECTED_FIR + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_ICAO_LOCATION + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_LOCATION + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_TEXT + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_TYPE + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_SCHEDULE + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_TRAFFIC + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_PURPOSE + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_SCOPE + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_SERIES + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_SELECTION_CODE + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_CLASSIFICATION + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_ACCOUNT_ID + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_DOWNLOADED + " INTEGER NOT NULL" + COMMA_SEP +
                            NOTAM_TRANSLATION + " TEXT    DEFAULT ''" + COMMA_SEP +
                            NOTAM_BOTTOM + " DOUBLE  DEFAULT -100000.0" + COMMA_SEP +
                            NOTAM_BOTTOM_TYPE + " INTEGER DEFAULT 0" + COMMA_SEP +
                            NOTAM_TOP + " DOUBLE  DEFAULT 1000000.0" + COMMA_SEP +
                            NOTAM_TOP_TYPE + " INTEGER DEFAULT 0" + COMMA_SEP +
                            NOTAM_STATUS + " INTEGER DEFAULT 0" + COMMA_SEP +
                            NOTAM_MAP_LATITUDE + " DOUBLE  DEFAULT -1000000.0" + COMMA_SEP +
                            NOTAM_MAP_LONGITUDE + " DOUBLE  DEFAULT -1000000.0" + COMMA_SEP +
                            NOTAM_MAP_DISPLAY + " INTEGER DEFAULT 0" + COMMA_SEP +
                            NOTAM_AREA_SIZE_M + " DOUBLE  NOT NULL" +
                            ");";

            db.execSQL(SQL_CREATE_ENTRIES);
            // Indexes are built right after the table. If an index fails, the creation reports
            // false even though the table already exists.
            return createNotamIndexes();
        } catch (Exception e) {
            Log.d("AAA", "CreateNotamTable() error " + e.getMessage());
            return false;
        }
    }


    // __________________________________________________________________________________
    // Notams functions
    // __________________________________________________________________________________


    private String getAreaOnlyFilter(float minSize) {
        // Appended after an existing condition, hence the leading AND. A row is drawn as an area
        // when its display mode is 0 and its status is 4, or when its mode is 3, provided its
        // bounding size is at least minSize in both cases. Example with minSize 5000: status 4,
        // mode 0 and size 12000 passes; the same row with size 3000 fails here and passes
        // getIconOnlyFilter instead.
        return " AND (((" + NOTAM_MAP_DISPLAY + "=0) AND (" + NOTAM_STATUS + "=4)) OR (" + NOTAM_MAP_DISPLAY + "=3)) AND (" + NOTAM_AREA_SIZE_M + ">=" + minSize + ")";
    }


    private String getIconOnlyFilter(float minSize) {
        // Selects rows drawn as icons: mode 0 with status 1, 2 or 3, mode 2, or any row smaller
        // than minSize. A row with status 0 and mode 0 therefore matches only when its size is
        // below minSize.
        return " AND (((" + NOTAM_MAP_DISPLAY + "=0) AND ((" + NOTAM_STATUS + "=1) OR (" + NOTAM_STATUS + "=2) OR (" + NOTAM_STATUS + "=3))) OR (" + NOTAM_MAP_DISPLAY + "=2) OR (" + NOTAM_AREA_SIZE_M + "<" + minSize + "))";
    }


    private String getWhereForWarning() {
        // Warnings consider only rows whose display mode has been set to 3.
        return " AND (" + NOTAM_MAP_DISPLAY + "=3)";
    }


    /**
     * Delete NOTAM from database if the actual NotamFaaResponse notam is CANCELLED or REPLACED
     *
     * @param notamResponse
     */
    private void deleteNotamIfCancelled(NotamFaaResponse.GeoJson notamResponse) {

        // Only items of type C or R delete anything. The number of the NOTAM being cancelled or
        // replaced is read from the first line of the first translation's formatted text, after
        // the NOTAMC or NOTAMR marker. Example: the first line "A0002/24 NOTAMR A0001/24" yields
        // "A0001/24", and every stored row with that number and the same affected FIR is deleted.
        String notamType = notamResponse.properties.coreNOTAMData.notam.type;
        if (!("C".equalsIgnoreCase(notamType) || "R".equalsIgnoreCase(notamType)))
            return;

        NotamTranslation[] tr = notamResponse.properties.coreNOTAMData.notamTranslation;

        if (tr == null || tr.length == 0)
            return;

        String formattedText = tr[0].formattedText; // First line: NOTAMC 15/224 NOTAMN

        if ((formattedText == null) || formattedText.isEmpty())
            return;

        // First line
        int pos = formattedText.indexOf('\n');
        if (pos >= 0) {
            formattedText = formattedText.substring(0, pos); // NOTAMC 15/224 NOTAMN
        }

        // When NOTAMC is absent the code assumes NOTAMR. If neither marker appears, the lookup
        // below returns -1 and the whole trimmed first line is used as the number.
        String prefix = "NOTAMC";
        if (!formattedText.toUpperCase().contains(prefix))
            prefix = "NOTAMR";


        // Remove text "NOTAMC" or "NOTAMR " at start
        pos = formattedText.toUpperCase().indexOf(prefix);
        if (pos >= 0) {
            formattedText = formattedText.substring(pos + prefix.length());
        }

        formattedText = formattedText.trim(); // "15/224 "

        if (formattedText.isEmpty()) {
            return;
        }

        // Delete all notams according cancelled or replaced
        String where = NOTAM_NUMBER + " = ? AND " + NOTAM_AFFECTED_FIR + " = ?";
        // Both number and FIR must match, so rows with the same number in other FIRs are kept.
        String[] whereArgs = {"" + formattedText, notamResponse.properties.coreNOTAMData.notam.affectedFir};
        db.delete(NOTAM_TABNAME, where, whereArgs);
    }


    /**
     * A null cursor or any exception counts as "not existing", which makes saveNotam try an
     * insert.
     */
    private boolean existsNotam(String id) {
        try {
            String sql = "SELECT " + NOTAM_ID + " FROM " + NOTAM_TABNAME + " WHERE " + NOTAM_ID + "=?";

            Cursor cursor = db.rawQuery(sql, new String[]{id});
            if (cursor == null) {
                return false;
            }

            int cnt = cursor.getCount();
            cursor.close();

            if (cnt > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }


    /**
     * Builds one complete row from a GeoJSON item without touching the database. Times become
     * milliseconds; the end time uses a large first argument to parseDateMillis and the other
     * times use 0. Flight levels fall back to 0 and 999 and the radius to 1 when their text does
     * not parse. Polygons come from the GeoJSON geometries first, and from the NOTAM text only
     * when no usable polygon is found there.
     */
    private ContentValues getNotamContentValues(NotamFaaResponse.GeoJson notamResponse) {
        // Basic information.
        ContentValues cv = new ContentValues(40);

        cv.put(NOTAM_ID, notamResponse.properties.coreNOTAMData.notam.id);

        // Dates/Times
        long itime = gps.ils.vor.glasscockpit.data.notam.icao.Notam.parseDateMillis(0, notamResponse.properties.coreNOTAMData.notam.issued);
        cv.put(NOTAM_ISSUED, itime);

        itime = gps.ils.vor.glasscockpit.data.notam.icao.Notam.parseDateMillis(0, notamResponse.properties.coreNOTAMData.notam.effectiveStart);
        cv.put(NOTAM_START, itime);

        itime = gps.ils.vor.glasscockpit.data.notam.icao.Notam.parseDateMillis(32506358400444L, notamResponse.properties.coreNOTAMData.notam.effectiveEnd);
        cv.put(NOTAM_END, itime);

        itime = gps.ils.vor.glasscockpit.data.notam.icao.Notam.parseDateMillis(0, notamResponse.properties.coreNOTAMData.notam.lastUpdated);
        cv.put(NOTAM_LAST_UPDATED, itime);

        itime = AppUtils.getUtcNowMillis(); // download time
        cv.put(NOTAM_DOWNLOADED, itime);


        // Area parameters

        float f = 0.0f;
        try {
            // Parsed as an integer and stored as a float: "050" gives 50, while a decimal such as
            // "50.5" throws NumberFormatException and leaves 0.
            f = Integer.valueOf(notamResponse.properties.coreNOTAMData.notam.minimumFl).intValue();
        } catch (NumberFormatException ne) {
        }
        cv.put(NOTAM_MIN_FL, f);

        f = 999.0f;
        try {
            f = Integer.valueOf(notamResponse.properties.coreNOTAMData.notam.maximumFl).intValue();
        } catch (NumberFormatException ne) {
        }
        cv.put(NOTAM_MAX_FL, f);

        f = 1.0f;
        try {
            // 1 is used only when the radius field is not a number.
            f = Float.valueOf(notamResponse.properties.coreNOTAMData.notam.radius).floatValue();
        } catch (NumberFormatException ne) {
        }
        cv.put(NOTAM_RADIUS, f);

        // Here notamResponse.properties.coreNOTAMData.notam contains coordinates
        NotamPoint centerPoint = putLatitudeLongitude(notamResponse.properties.coreNOTAMData.notam.coordinates);

        Notam.Area[] areas = parseAreasFromGeometries(notamResponse.geometry.geometries);

        NotamFaaResponse.CoreNOTAMData coreNOTAMData = notamResponse.properties.coreNOTAMData;
        // One-element array used as an out parameter: parseAreasFromText sets it when the first
        // area's outline crosses itself. Areas taken from geometries never set it.
        boolean[] isCrossed = new boolean[]{false}; // Is Area outline crossed ?
        if (areas == null) {
            areas = parseAreasFromText(coreNOTAMData.notam.text, coreNOTAMData.notamTranslation, coreNOTAMData.notam.affectedFir, isCrossed);
        }

        // A self-crossing outline discards every area, so the row gets no polygons and its box is
        // built from the map point alone.
        if ((areas != null) && (isCrossed[0] == true)) {
            Log.e("AAA", "isAreaOutlineCrossed=true, " + notamResponse.properties.coreNOTAMData.notam.number + ", affectedFir = " + notamResponse.properties.coreNOTAMData.notam.affectedFir);
            areas = null; // Bad area format
        }


        double minLat, maxLat, minLon, maxLon;
        double mapLat, mapLon;
        // -1000000.0 marks an unset bound; the loop below replaces any bound still holding this
        // value with the first area vertex.
        minLat = maxLat = minLon = maxLon = -1000000.0;

        if (centerPoint != null) { // If center point exists

            // Status of the notam depends on the presence of areas and center point
            int status = Notam.resolveLocationKind(areas, (float) centerPoint.latitude, (float) centerPoint.longitude);
            // The same status is matched later by the icon and area fragments in the map queries.
            cv.put(NOTAM_STATUS, status);

            cv.put(NOTAM_LATITUDE, centerPoint.latitude);
            cv.put(NOTAM_LONGITUDE, centerPoint.longitude);

            // put one selected map coordinate according notam type (polygon center, circle center)
            switch (status) {
                case 1:
                    mapLat = centerPoint.latitude;
                    mapLon = centerPoint.longitude;
                    break;

                case 2:
                    // no break // important!
                case 3:
                    try {
                        // Statuses 2 and 3 both anchor the icon on the first vertex of the first
                        // area; when areas are missing or empty the access throws and leaves the
                        // point unset.
                        mapLat = areas[0].points[0].latitude;
                        mapLon = areas[0].points[0].longitude;
                    } catch (Exception e) { // if polygon error, no crash
                        mapLat = mapLon = -1000000.0;
                    }
                    break;

                case 4:
                    try {
                        // Status 4 anchors on the plain average of the first area's vertices,
                        // summed in float. Example: vertices (50,14), (50,16), (52,16) and (52,14)
                        // give (51,15). When the polygon cannot be read, the centre point is used
                        // instead.
                        float sumLat = 0.0f;
                        float sumLon = 0.0f;

                        for (int i = 0; i < areas[0].points.length; i++) {
                            sumLat += areas[0].points[i].latitude;
                            sumLon += areas[0].points[i].longitude;
                        }
                        mapLat = sumLat / areas[0].points.length;
                        mapLon = sumLon / areas[0].points.length;
                    } catch (Exception e) { // if polygon error, use the center point
                        mapLat = centerPoint.latitude;
                        mapLon = centerPoint.longitude;
                    }
                    break;

                default: // 0
                    // Status 0, or any other value, stores no map point.
                    mapLat = mapLon = -1000000.0;
                    break;
            }
            cv.put(NOTAM_MAP_LATITUDE, mapLat);
            cv.put(NOTAM_MAP_LONGITUDE, mapLon);

            // the bounding rectangle starts at the map coordinate
            minLat = maxLat = mapLat;
            minLon = maxLon = mapLon;

        } else { // center point does not exist
            // Without a centre, the status is still resolved from the areas, with -1000000.0 given
            // as the centre. Centre and map-point columns are not written, so their defaults
            // apply.
            cv.put(NOTAM_STATUS, Notam.resolveLocationKind(areas, -1000000.0f, -1000000.0f));
        }

        if (areas != null) {
            // Polygons are stored as JSON; fillNotam and getAirspaceItems parse them back with
            // Notam.Area.fromJson.
            cv.put(NOTAM_POLYGONS, Notam.Area.toJson(areas));

            // extend minimum and maximum coordinates by the areas
            for (int i = 0; i < areas.length; i++) {
                Notam.Area area = areas[i];
                for (int j = 0; j < area.points.length; j++) {
                    double lat = area.points[j].latitude;
                    double lon = area.points[j].longitude;
                    // Example: map point (51,15) and one area with vertices (50,14) and (52,16)
                    // give a box of 50..52 latitude and 14..16 longitude. If the map point is
                    // unset, the first vertex replaces all four -1000000.0 bounds.
                    if ((lon < minLon) || (minLon == -1000000.0))
                        minLon = lon;
                    if ((lon > maxLon) || (maxLon == -1000000.0))
                        maxLon = lon;
                    if ((lat < minLat) || (minLat == -1000000.0))
                        minLat = lat;
                    if ((lat > maxLat) || (maxLat == -1000000.0))
                        maxLat = lat;
                }
            }
        }

        cv.put(NOTAM_MIN_LAT, minLat);
        cv.put(NOTAM_MAX_LAT, maxLat);
        cv.put(NOTAM_MIN_LON, minLon);
        cv.put(NOTAM_MAX_LON, maxLon);

        // The box diagonal in metres becomes the area size. With neither a map point nor areas,
        // all four bounds stay at -1000000.0 and are stored that way.
        double areaSizeMetres = UnitConverter.distanceMeters(minLat, minLon, maxLat, maxLon);
        cv.put(NOTAM_AREA_SIZE_M, areaSizeMetres);


        // NotamCore information.
        cv.put(NOTAM_NUMBER, notamResponse.properties.coreNOTAMData.notam.number);
        cv.put(NOTAM_AFFECTED_FIR, notamResponse.properties.coreNOTAMData.notam.affectedFir);
        cv.put(NOTAM_ICAO_LOCATION, notamResponse.properties.coreNOTAMData.notam.icaoLocation);
        cv.put(NOTAM_LOCATION, notamResponse.properties.coreNOTAMData.notam.location);
        cv.put(NOTAM_TEXT, notamResponse.properties.coreNOTAMData.notam.text);
        cv.put(NOTAM_TYPE, notamResponse.properties.coreNOTAMData.notam.type);
        cv.put(NOTAM_SCHEDULE, notamResponse.properties.coreNOTAMData.notam.schedule);
        // Upper-cased so that the traffic conditions in getWhereClause, which compare with 'V' and
        // 'I', find the value.
        cv.put(NOTAM_TRAFFIC, notamResponse.properties.coreNOTAMData.notam.traffic.toUpperCase());
        cv.put(NOTAM_PURPOSE, notamResponse.properties.coreNOTAMData.notam.purpose);
        cv.put(NOTAM_SCOPE, notamResponse.properties.coreNOTAMData.notam.scope);
        cv.put(NOTAM_SERIES, notamResponse.properties.coreNOTAMData.notam.series);
        cv.put(NOTAM_SELECTION_CODE, notamResponse.properties.coreNOTAMData.notam.selectionCode);
        cv.put(NOTAM_CLASSIFICATION, notamResponse.properties.coreNOTAMData.notam.classification);

        cv.put(NOTAM_ACCOUNT_ID, notamResponse.properties.coreNOTAMData.notam.accountId);

        // NotamTranslation
        if (notamResponse.properties.coreNOTAMData.notamTranslation != null &&
                notamResponse.properties.coreNOTAMData.notamTranslation.length > 0) {
            // JSON is written only when translations exist; otherwise the column default applies.
            cv.put(NOTAM_TRANSLATION, NotamTranslation.toJson(notamResponse.properties.coreNOTAMData.notamTranslation));
        }

        // The starting values equal the column defaults. The four altitude columns are written
        // only when NotamFaaResponse.getAltitudes reports success; otherwise the schema defaults
        // stay.
        Altitude zz = new Altitude(-100000.0f, 0);
        Altitude uu = new Altitude(1000000.0f, 0);
        if (NotamFaaResponse.getAltitudes(zz, uu, notamResponse.properties.coreNOTAMData.notam.lowerLimit, notamResponse.properties.coreNOTAMData.notam.upperLimit, notamResponse.properties.coreNOTAMData.notamTranslation)) {
            cv.put(NOTAM_TOP, uu.alt);
            cv.put(NOTAM_TOP_TYPE, uu.type);
            cv.put(NOTAM_BOTTOM, zz.alt);
            cv.put(NOTAM_BOTTOM_TYPE, zz.type);
        }

        return cv;
    }


    /**
     * Reads only geometries of type Polygon, and every linear ring in a polygon's coordinates
     * becomes its own area. GeoJSON positions are [longitude, latitude], hence index 0 for
     * longitude below. Rings that keep fewer than three points are dropped. Null is returned when
     * nothing remains, and also when an element has an unexpected shape and the cast or index
     * access throws.
     */
    private Notam.Area[] parseAreasFromGeometries(NotamFaaResponse.Geometries[] geometries) {
        if (geometries == null || geometries.length == 0) {
            return null;
        }

        try {
            ArrayList<Notam.Area> arrayAreas = new ArrayList(geometries.length);

            for (int i = 0; i < geometries.length; i++) { // loop for geometries
                NotamFaaResponse.Geometries gm = geometries[i];

                if (gm.type.equalsIgnoreCase("Polygon")) {

                    Object[] coordinates = gm.coordinates;
                    for (int j = 0; j < coordinates.length; j++) {  // loop for areas if more than one

                        ArrayList<ArrayList<Double>> points = (ArrayList<ArrayList<Double>>) coordinates[j];
                        Notam.Area area = new Notam.Area();

                        // A GeoJSON ring repeats its first position at the end, so dropping the
                        // last entry leaves each vertex once; a closed square of 5 positions gives
                        // 4 points.
                        int nnn = points.size() - 1;
                        area.points = new NotamPoint[nnn]; // last point is not used

                        for (int k = 0; k < nnn; k++) { // loop for area points

                            ArrayList<Double> p = points.get(k);
                            double lon = p.get(0).doubleValue();
                            double lat = p.get(1).doubleValue();
                            NotamPoint point = new NotamPoint(lat, lon);
                            area.points[k] = point;
                        }

                        if (area.points.length > 2) {
                            arrayAreas.add(area);
                        }
                    }
                }
            }

            // from ArrayList to array
            if (arrayAreas.isEmpty())
                return null;

            int sz = arrayAreas.size();
            Notam.Area[] areas = new Notam.Area[sz];
            for (int i = 0; i < sz; i++) {
                areas[i] = arrayAreas.get(i);
            }
            return areas;
        } catch (Exception ee) {
            ee.printStackTrace();
            Log.e("AAA", "putGeometry error " + ee.getMessage());
        }
        return null;
    }


    /**
     * Tries the formatted text of each ICAO-type translation in order and stops at the first that
     * yields areas; the raw text is parsed only when none does. Only the first area is
     * consolidated and tested for crossing. The result goes into isAreaOutlineCrossed[0], so the
     * caller must pass a one-element array.
     */
    private Notam.Area[] parseAreasFromText(String text, NotamTranslation[] translations, String affectedFir, boolean isAreaOutlineCrossed[]) {
        Notam.Area[] areas = null;

        // Try to parse output of the translation
        if ((translations != null) && (translations.length > 0)) {
            for (int i = 0; i < translations.length; i++) {
                NotamTranslation tr = translations[i];
                if (tr.type.equalsIgnoreCase("ICAO")) {
                    if (!tr.formattedText.isEmpty()) {
                        areas = parseTextForCoordinates(tr.formattedText, affectedFir);
                        if (areas != null)
                            break;
                    }
                }
            }
        }

        // If translation unsuccessful try to parse the text
        if (areas == null) {
            areas = parseTextForCoordinates(text, affectedFir);
        }


        // Optimize areas
        if (areas != null) {
            if (areas[0] != null) {
                areas[0].consolidatePoints();
                isAreaOutlineCrossed[0] = areas[0].isCrossed();
            }
        }

        return areas;
    }

    /**
     * Extract coordinates from text according to NOTAM regex
     *
     * @param notamText   NOTAM text
     * @param countryCode affected FIR
     * @return areas found in the text or null
     */
    static public Notam.Area[] parseTextForCoordinates(String notamText, String countryCode) {

        // Everything before the first "A)" is cut off, and the Q) line is blanked so that the
        // coordinates it contains are not taken as area vertices. Empty coordinate lists are
        // removed. Null is returned when no list remains or when any coordinate is null.
        String qRemoved = notamText;

        int pos = qRemoved.indexOf("A)");
        if (pos != -1) {
            qRemoved = qRemoved.substring(pos);
        }

        qRemoved = qRemoved.replaceAll("(?i)Q\\)\\s*[^\\n]*", " "); // Remove, for example, the text " Q)LTTT/QXXXX/V/BO/W/000/000/4738N00554E005 "


        CoordinateExtractor ce = new CoordinateExtractor();
        List<List<CoordinateExtractor.Coordinate>> listCoords = ce.extractCoordinates(qRemoved, countryCode);

        if (listCoords == null || listCoords.isEmpty())
            return null;


        // Delete empty areas
        for (int i = listCoords.size() - 1; i >= 0; i--) {
            List<CoordinateExtractor.Coordinate> ls = listCoords.get(i);
            if ((ls == null) || (ls.isEmpty())) {
                listCoords.remove(i);
            }
        }

        if (listCoords.isEmpty())
            return null;


        // Create areas from list
        Notam.Area[] areas = new Notam.Area[listCoords.size()];

        for (int i = 0; i < listCoords.size(); i++) {
            areas[i] = new Notam.Area();

            List<CoordinateExtractor.Coordinate> ls = listCoords.get(i);

            int num = ls.size();
            areas[i].points = new NotamPoint[num];

            for (int j = 0; j < num; j++) {
                CoordinateExtractor.Coordinate coord = ls.get(j);
                if (coord == null) { // to be sure
                    return null;
                }
                areas[i].points[j] = new NotamPoint(coord.getLatitude(), coord.getLongitude());
            }
        }

        return areas;
    }


    /**
     * Expects exactly 11 characters: degrees and minutes of latitude, hemisphere, degrees and
     * minutes of longitude, hemisphere. Example: "4738N00554E" becomes "N 47:38" and "E 005:54",
     * which NavItem validates and converts to degrees. Any other length, a failed validation or an
     * exception gives null.
     */
    static private NotamPoint putLatitudeLongitude(String coord) {
        try {

            if (coord.length() != 11)
                return null;

            String lat = coord.substring(4, 5) + " " + coord.substring(0, 2) + ":" + coord.substring(2, 4);
            lat = NavItem.prepareCoordinateString(lat);
            if (!NavItem.testCoordinate(lat))
                return null;

            float llat = (float) NavItem.convertCoordinate(lat);

            String lon = coord.substring(10, 11) + " " + coord.substring(5, 8) + ":" + coord.substring(8, 10);
            lon = NavItem.prepareCoordinateString(lon);
            if (!NavItem.testCoordinate(lon))
                return null;
            float llon = (float) NavItem.convertCoordinate(lon);

            return new NotamPoint(llat, llon);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * After this, isSquareDownloaded returns false for every square until squares are recorded
     * again.
     */
    private boolean removeAllMapDownloadInfo() {
        try {
            db.delete(MAP_TABNAME, null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    public boolean removeAllNotams() {
        try {
            db.delete(NOTAM_TABNAME, null, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Deletes rows whose end time lies more than the given number of days before now. The cast to
     * long comes before the multiplication; for 30 days the product is 2,592,000,000 ms, which
     * exceeds the int range. With days 0, every row that has already ended is removed.
     */
    public boolean removeOutOfDatedNotams(int days)
    {
        try {
            long nowMs = AppUtils.getUtcNowMillis() - (((long)days)*24*60*60*1000);
            String where = "(" + NOTAM_END + " < ?)";
            String[] whereArgs = {nowMs + ""};
            db.delete(NOTAM_TABNAME, where, whereArgs); // delete all old notams
            return true;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Puts NOTAM to database
     *
     * @param overwriteExisting If true, an existing NOTAM is updated, otherwise it is left as it is
     * @return True if OK
     */
    private boolean saveNotam(NotamFaaResponse.GeoJson notamResponse, NotamQueryFaa downloadQuery, boolean overwriteExisting) {

        // Deletion of cancelled or replaced predecessors runs before the row is written. An
        // existing id is updated in place and counted in downloadQuery.updated; a new id is
        // inserted and counted in downloadQuery.inserted. With overwriteExisting false, an
        // existing row is left untouched and the call reports success.
        deleteNotamIfCancelled(notamResponse);

        ContentValues cv = getNotamContentValues(notamResponse);

        boolean exists = this.existsNotam(notamResponse.properties.coreNOTAMData.notam.id);

        if (exists) { // overwrite all values

            if (!overwriteExisting)
                return true;

            try {
                String where = "(" + NOTAM_ID + " = ?)";
                String[] whereArgs = {notamResponse.properties.coreNOTAMData.notam.id + ""};
                int rowsAffected = db.update(NOTAM_TABNAME, cv, where, whereArgs);

                downloadQuery.updated++;
                return (rowsAffected > 0);
            } catch (Exception ee) {
                Log.e("AAA", "Updated error  " + notamResponse.properties.coreNOTAMData.notam.id + " " + ee.getMessage());
                return false;
            }
        }

        // insert
        try {
            db.insertOrThrow(NOTAM_TABNAME, null, cv);
        } catch (Exception e) {
            Log.e("AAA", "Inserted error  " + notamResponse.properties.coreNOTAMData.notam.id + " " + e.getMessage());
            return false;
        }

        downloadQuery.inserted++;
        return true;
    }

    /**
     * Puts download area as downloaded
     *
     * @param id        square id
     * @param milisFrom download time
     * @return True if OK
     */
    public boolean setSquareDownloaded(int id, long milisFrom) {

        // CONFLICT_REPLACE keeps one row per square id, so recording a square again overwrites its
        // stored time.
        ContentValues cv = new ContentValues();
        cv.put(MAP_ID, id);
        cv.put(MAP_TIME, milisFrom);
        try {
            long result = db.insertWithOnConflict(MAP_TABNAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            return result != -1L;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Success means exactly one row changed; an unknown id gives false.
     */
    public boolean setNewMapDisplay(String notamId, int display) {
        try {
            ContentValues v = new ContentValues();
            v.put(NOTAM_MAP_DISPLAY, display);

            String where = "(" + NOTAM_ID + " = ?)";
            String[] whereArgs = {notamId};
            int rowsAffected = db.update(NOTAM_TABNAME, v, where, whereArgs);

            return (rowsAffected == 1);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public boolean isSquareDownloaded(int id, long milisFrom) {
        try {
            // True only when the square's stored time is strictly later than milisFrom. Example:
            // stored 1000 with milisFrom 1000 gives false, and milisFrom 999 gives true. Both
            // values are numbers and are written into the SQL text directly.
            String sql = "SELECT " + MAP_ID + " FROM " + MAP_TABNAME + " WHERE (" + MAP_ID + "=" + id + ") AND (" + MAP_TIME + ">" + milisFrom + ")";

            Cursor cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return false;
            }

            int cnt = cursor.getCount();
            cursor.close();

            return (cnt > 0);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * Returns the NOTAM with the given id
     *
     * @param id NOTAM id
     * @return NOTAM or null if not found
     */
    public Notam getNotamById(String id) {
        // Requires exactly one match: zero or several rows give null, and so do a failed fill and
        // any exception.
        try {
            String sql = "SELECT * FROM " + NOTAM_TABNAME + " WHERE " + NOTAM_ID + "=?";

            Cursor cursor = db.rawQuery(sql, new String[]{id});
            if (cursor == null) {
                return null;
            }

            if (cursor.getCount() != 1) {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();
            Notam notam = new Notam();
            boolean bOk = fillNotam(cursor, notam);
            cursor.close();

            if (bOk) {
                return notam;
            }
        } catch (Exception e) {
        }
        return null;
    }


    /**
     * Fill variables notam with its values in the actual cursor row
     *
     * @param cursor cursor positioned on the row
     * @param notam  NOTAM to fill
     * @return true if successful
     */
    public boolean fillNotam(Cursor cursor, Notam notam) {
        // Reads columns by position, so the cursor row must come from SELECT * on this table,
        // optionally followed by extra columns. Positions 0 to 39 follow createNotamTable, and the
        // area size at 39 is skipped. A cursor of 42 or more columns, such as the one from
        // getNotamCursorForListEnhanced, carries the linked number and type at 40 and 41.
        int i = 0; // cursor index

        try {
            notam.id = cursor.getString(i++);
            notam.issued = cursor.getLong(i++);
            notam.start = cursor.getLong(i++);
            notam.end = cursor.getLong(i++);
            notam.updated = cursor.getLong(i++);
            notam.minFl = cursor.getInt(i++);
            notam.maxFl = cursor.getInt(i++);
            notam.radius = cursor.getFloat(i++);
            notam.latitude = cursor.getFloat(i++);
            notam.longitude = cursor.getFloat(i++);
            notam.areas = Notam.Area.fromJson(cursor.getString(i++));
            notam.minLat = cursor.getFloat(i++);
            notam.maxLat = cursor.getFloat(i++);
            notam.minLon = cursor.getFloat(i++);
            notam.maxLon = cursor.getFloat(i++);

            notam.number = cursor.getString(i++);
            notam.affectedFir = cursor.getString(i++);
            notam.icaoLocation = cursor.getString(i++);
            notam.location = cursor.getString(i++);
            notam.text = cursor.getString(i++);
            notam.type = cursor.getString(i++);
            notam.schedule = cursor.getString(i++);
            notam.traffic = cursor.getString(i++);
            notam.purpose = cursor.getString(i++);
            notam.scope = cursor.getString(i++);
            notam.series = cursor.getString(i++);
            notam.selectionCode = cursor.getString(i++);
            notam.classification = cursor.getString(i++);
            notam.accountId = cursor.getString(i++);
            notam.downloaded = cursor.getLong(i++);

            // Translation
            String tr = cursor.getString(i++);
            // An empty translation column means no translations, and no JSON parse is attempted.
            notam.translations = AppUtils.isNullOrEmpty(tr) ? null : NotamTranslation.fromJson(tr);

            // Analyse
            notam.lowerLimit.alt = cursor.getFloat(i++);
            notam.lowerLimit.type = cursor.getInt(i++);
            notam.lowerLimit.typeStr = AirspaceItem.getAltTypeName(notam.lowerLimit.type);
            notam.upperLimit.alt = cursor.getFloat(i++);
            notam.upperLimit.type = cursor.getInt(i++);
            notam.upperLimit.typeStr = AirspaceItem.getAltTypeName(notam.upperLimit.type);
            // The stored status column is read into parseStatus.
            notam.parseStatus = cursor.getInt(i++);
            notam.mapLatitude = cursor.getFloat(i++);
            notam.mapLongitude = cursor.getFloat(i++);
            notam.mapDisplay = cursor.getInt(i++);
            i++; // area size column

            if (cursor.getColumnCount() >= 42) { // If cursor contains linked notam query result (ENHANCED method)
                notam.linkedNotamNumber = cursor.getString(i++);
                notam.linkedNotamType = cursor.getString(i++);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Returns array of airspaces for a BIG map drawing
     *
     * @param cursor cursor positioned on the row
     * @return airspaces or null on error
     */
    public AirspaceItem[] getAirspaceItems(Cursor cursor) {

        // Expects a row whose columns follow getSelectForAirspaceNotam in that order. One
        // AirspaceItem is made per stored polygon, each copied from a master that holds the id,
        // the number as name, the code and the limits. Null comes back when the row has no
        // polygons or any step throws.
        try {

            AirspaceItem master = new AirspaceItem();

            int i = 0; // cursor index
            master.type = 12;
            master.airspaceClass = 1900;

            master.notamId = cursor.getString(i++);
            master.name = cursor.getString(i++);

            // Java evaluates arguments left to right, so the three reads take the ICAO location,
            // location and FIR columns in that order; the first non-empty one becomes the code.
            master.code = Notam.firstNonEmpty(cursor.getString(i++), cursor.getString(i++), cursor.getString(i++));

            master.bottom = cursor.getFloat(i++);
            master.bottomType = cursor.getInt(i++);
            master.top = cursor.getFloat(i++);
            master.topType = cursor.getInt(i++);
            Notam.Area[] areas = Notam.Area.fromJson(cursor.getString(i++));

            if (areas == null)
                return null;


            AirspaceItem[] items = new AirspaceItem[areas.length];
            for (int j = 0; j < areas.length; j++) {
                items[j] = this.getInstanceFromMaster(master);

                AirspaceItem.addAreaCoords(items[j], areas, j);
                items[j].sortCoords();

                // Undefined altitude limits are replaced by extreme values, otherwise the NOTAM is not drawn
                if (items[j].topType == 0) {
                    // Example: a NOTAM without an upper limit type gets top 1000000.0 with type 1,
                    // and one without a lower limit gets bottom -100000.0 with type 1.
                    items[j].topType = 1;
                    items[j].top = 1000000.0f;
                }

                if (items[j].bottomType == 0) {
                    items[j].bottomType = 1;
                    items[j].bottom = -100000.0f;
                }

                // Bounds are recomputed after sorting and after the limit changes, so they
                // describe the item's final state.
                items[j].recalcBounds();
            }

            return items;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Get copy of AirspaceItem without coordinates, parameters are copied from another item
     *
     * @param airspaceItem master item
     * @return copy
     */
    private AirspaceItem getInstanceFromMaster(AirspaceItem airspaceItem) {
        // Only the descriptive fields and the limits are copied; the caller adds the coordinates
        // of each polygon to each copy separately.
        AirspaceItem fromMaster = new AirspaceItem();

        // Coordinates are not copied
        fromMaster.type = airspaceItem.type;
        fromMaster.name = airspaceItem.name;
        fromMaster.code = airspaceItem.code;
        fromMaster.bottom = airspaceItem.bottom;
        fromMaster.bottomType = airspaceItem.bottomType;
        fromMaster.top = airspaceItem.top;
        fromMaster.topType = airspaceItem.topType;
        fromMaster.airspaceClass = airspaceItem.airspaceClass;
        fromMaster.notamId = airspaceItem.notamId;

        return fromMaster;
    }


    /**
     * Returns where clause according notam filter
     *
     * @param filter NOTAM filter
     * @return where clause
     */
    public String getWhereClause(NotamFilterFaa filter) {
        // Returns " WHERE " followed by conditions joined with AND; bParameterInserted tracks
        // whether the next part needs an AND. The query type selects the location condition: 4
        // returns immediately with only the id match, 0 matches ICAO locations, 1 a box around a
        // point, 2 a route box or route airports, and 3 the screen square. The remaining filter
        // options are then added in a fixed order.
        StringBuffer where = new StringBuffer(16 * 1024);

        where.append(" WHERE ");

        boolean bParameterInserted = false;

        switch (filter.downloadQuery.type) {

            case 4: // ID
                where.append("(" + NOTAM_ID + "=" + getSqlString(filter.downloadQuery.notamId) + ")");
                return where.toString();

            case 0: // ICAO
                String s = getIcaoFilter(filter);
                if (!s.isEmpty()) {
                    where.append(s);
                    bParameterInserted = true;
                }
                break;

            case 1: // radius
                // A coordinate of -1000000.0 means no centre, and no radius condition is added.
                if (filter.downloadQuery.latitude != -1000000.0f && filter.downloadQuery.longitude != -1000000.0f) {
                    where.append(getRadiusFiler(filter));
                    bParameterInserted = true;
                }
                break;

            case 2: // route

                if (filter.downloadQuery.rectArea != null && filter.downloadQuery.rectArea.isValid()) {
                    String sqlRect = getRectFilter(filter.downloadQuery.rectArea);
                    // The route box and the route airport list are ORed, so a NOTAM inside the box
                    // or at one of the route airports passes.
                    String sqlRoute = getRouteIcaoFilter(filter);

                    if (!sqlRect.isEmpty()) {
                        if (sqlRoute.isEmpty()) { // route empty
                            where.append(sqlRect);
                        } else {
                            where.append(" (" + sqlRect + " OR " + sqlRoute + ")");
                        }
                        bParameterInserted = true;
                    }
                }

                break;


            case 3: // NOTAMs on the screen

                where.append("((" + getSquareFormula(filter.downloadQuery.zoomLevel) + ")=" + filter.downloadQuery.squareOrder + ")");
                bParameterInserted = true;

                // -1000000.0 means no minimum size, and the icon-only fragment is skipped.
                if (filter.downloadQuery.minAreaSize != -1000000.0f) {
                    where.append(getIconOnlyFilter(filter.downloadQuery.minAreaSize));
                }

                break;


            default:
                break;
        }

        // Put FIRs condition
        if (!filter.notamFilter.firs.isEmpty()) {
            String firFilter = getFirFilter(filter);
            if (!firFilter.isEmpty()) {
                if (bParameterInserted)
                    where.append(" AND");
                where.append(firFilter);
                bParameterInserted = true;
            }
        }

        // Put Type conditions
        if (filter.notamFilter.typeNew || filter.notamFilter.typeCancelled || filter.notamFilter.typeReplaced) {
            String s1 = getTypeFiler(filter);
            if (bParameterInserted)
                where.append(" AND");
            where.append(s1);
            bParameterInserted = true;
        }

        // Put Traffic condition
        if (filter.notamFilter.traffic.equalsIgnoreCase("I")) {
            if (bParameterInserted)
                where.append(" AND");
            where.append(" (" + NOTAM_TRAFFIC + "<>'V')");
            bParameterInserted = true;
        }

        if (filter.notamFilter.traffic.equalsIgnoreCase("V")) {
            if (bParameterInserted)
                where.append(" AND");
            where.append(" (" + NOTAM_TRAFFIC + "<>'I')");
            bParameterInserted = true;
        }

        // Put Time condition
        if (filter.notamFilter.displayTime != null) {
            String s1 = getTimeFiler(filter);
            if (!AppUtils.isNullOrEmpty(s1)) {
                if (bParameterInserted)
                    where.append(" AND");
                where.append(s1);
                bParameterInserted = true;
            }
        }

        // Put Contains condition
        if (!filter.notamFilter.containing.isEmpty()) {
            String s1 = getTextFiler(filter.notamFilter.containing);
            if (bParameterInserted)
                where.append(" AND");
            where.append(s1);
            bParameterInserted = true;
        }

        // Put scope condition
        if (isScopeFiltered(filter)) {
            String s1 = getScopeFiler(filter);
            if (bParameterInserted)
                where.append(" AND");
            where.append(s1);
            bParameterInserted = true;
        }


        // Put NoCont condition
        if (!filter.notamFilter.notContaining.isEmpty()) {
            // The same OR group as the containing option is built and negated with NOT, so a row
            // is dropped when any single term matches any searched column.
            String s1 = getTextFiler(filter.notamFilter.notContaining);
            if (bParameterInserted)
                where.append(" AND");
            where.append(" NOT");
            where.append(s1);
            bParameterInserted = true;
        }

        // Put "Hide"s condition
        if (filter.notamFilter.hideNotamsWithoutAlt) {
            String s1 = getNotamsWithoutAltFiler();
            if (bParameterInserted)
                where.append(" AND");
            where.append(s1);
            bParameterInserted = true;
        }

        // hideUnder and hideAbove apply only when their validate() returns true.
        if (filter.notamFilter.hideUnder.validate()) {
            String s1 = getNotamsUnderFilter(filter.notamFilter.hideUnder);
            if (bParameterInserted)
                where.append(" AND");
            where.append(s1);
            bParameterInserted = true;
        }

        if (filter.notamFilter.hideAbove.validate()) {
            String s1 = getNotamsAboveFilter(filter.notamFilter.hideAbove);
            if (bParameterInserted)
                where.append(" AND");
            where.append(s1);
        }

        return where.toString();
    }


    private String getRadiusFiler(NotamFilterFaa filter) {
        // Converts nautical miles to metres with the factor 1851.66 and filters by the rectangle
        // CoordArea builds for that centre and radius, not by true distance. Example: 10 nm gives
        // 18516.6 m.
        float radiusMetres = filter.downloadQuery.radius_nm * 1851.66f;
        CoordArea area = CoordArea.createCoordArea(filter.downloadQuery.latitude, filter.downloadQuery.longitude, radiusMetres);

        return getRectFilter(area);
    }


    private String getRectFilter(CoordArea c) {
        // Overlap test: a NOTAM box passes unless it lies wholly north, south, east or west of the
        // query box. Example: a query of 49..51 latitude and a NOTAM of 50.5..52 pass, because the
        // NOTAM minimum is not above 51 and its maximum is not below 49.
        String s = "(NOT ((" + NOTAM_MIN_LAT + ">" + c.maxLat + ") OR ("
                + NOTAM_MAX_LAT + "<" + c.minLat + ") OR ("
                + NOTAM_MIN_LON + ">" + c.maxLon + ") OR ("
                + NOTAM_MAX_LON + "<" + c.minLon + ")))";

        return s;
    }


    public String getIcaoFilter(NotamFilterFaa filter) {
        ArrayList<String> airports = new ArrayList<>(32);
        // No condition is returned when NotamQuery.addCodes reports failure for the query's ICAO
        // text.
        if (!NotamQuery.addCodes(airports, filter.downloadQuery.icao))
            return "";

        return getIcaoFilter(airports);
    }


    public String getFirFilter(NotamFilterFaa filter) {
        ArrayList<String> firs = new ArrayList<>(4);
        if (!NotamQuery.addCodes(firs, filter.notamFilter.firs))
            return "";

        // Codes are ORed inside one parenthesised group and quoted by getSqlString; codes AAAA and
        // BBBB give "( (notam_afct_fir='AAAA') OR (notam_afct_fir='BBBB'))".
        StringBuffer where = new StringBuffer(128);
        where.append("(");
        for (int i = 0; i < firs.size(); i++) {
            if (i != 0)
                where.append(" OR");
            where.append(" (" + NOTAM_AFFECTED_FIR + "=" + getSqlString(firs.get(i)) + ")");
        }
        where.append(")");

        return where.toString();
    }


    public String getIcaoFilter(ArrayList<String> airports) {
        // An empty list gives an empty string, which the callers treat as no condition.
        if (airports.isEmpty())
            return "";

        StringBuffer where = new StringBuffer(128);
        where.append("(");
        for (int i = 0; i < airports.size(); i++) {
            if (i != 0)
                where.append(" OR");
            where.append(" (" + NOTAM_ICAO_LOCATION + "=" + getSqlString(airports.get(i)) + ")");
        }
        where.append(")");

        return where.toString();
    }


    public String getRouteIcaoFilter(NotamFilterFaa filter) {
        // Only the first two alternate airports are considered, and only four-letter codes are
        // kept. The route waypoint codes are then added through NotamQuery.addCodes; if that
        // fails, the whole route condition is dropped.
        if (filter.downloadQuery.altAirports == null || (filter.downloadQuery.altAirports.length == 0))
            return "";

        ArrayList<String> resultIcaos = new ArrayList<>(2);

        if (filter.downloadQuery.altAirports[0] != null && filter.downloadQuery.altAirports[0].icao.length() == 4) {
            resultIcaos.add(filter.downloadQuery.altAirports[0].icao);
        }

        if (filter.downloadQuery.altAirports[1] != null && filter.downloadQuery.altAirports[1].icao.length() == 4) {
            resultIcaos.add(filter.downloadQuery.altAirports[1].icao);
        }

        if (!NotamQuery.addCodes(resultIcaos, filter.downloadQuery.routeWptIcaoCodes))
            return "";

        return getIcaoFilter(resultIcaos);
    }


    private String getTypeFiler(NotamFilterFaa filter) {
        // The selected types are ORed in one group. getWhereClause calls this only when at least
        // one type is selected, so the group is never empty.
        StringBuffer where = new StringBuffer(64);
        where.append(" (");

        boolean bParameter = false;

        if (filter.notamFilter.typeNew) {
            where.append("(" + NOTAM_TYPE + "='N')");
            bParameter = true;
        }

        if (filter.notamFilter.typeCancelled) {
            if (bParameter)
                where.append(" OR (" + NOTAM_TYPE + "='C')");
            else
                where.append(" (" + NOTAM_TYPE + "='C')");
            bParameter = true;
        }

        if (filter.notamFilter.typeReplaced) {
            if (bParameter)
                where.append(" OR (" + NOTAM_TYPE + "='R')");
            else
                where.append(" (" + NOTAM_TYPE + "='R')");
        }

        where.append(")");
        return where.toString();
    }


    private String getSquareFormula(int aggregation) {
        // Numbers map squares whose side is the aggregation resolution in arc seconds. Latitude is
        // shifted by 80 and longitude by 180, converted to seconds and divided by the resolution;
        // round(x-0.5) acts as floor for non-negative x. 1296000 is 360*3600, so dividing it by
        // the resolution gives the number of squares in a row. Example with resolution 3600: lat
        // 50.3 and lon 14.7 give row 130 and column 194, so square 360*130+194 = 46994.
        long resolution = MapScale.getNotamAggregationSec(aggregation);
        String sql = "" + (1296000 / resolution) + "*round(round((" + NOTAM_MAP_LATITUDE + "+" + 80 + ")*3600)/" + resolution + "-0.5) + round(round((" + NOTAM_MAP_LONGITUDE + "+" + 180 + ")*3600)/" + resolution + "-0.5)";
        return sql;
    }


    public Cursor getNotamIconCursorForMap(NotamFilterFaa filter, float minArea) {

        try {
            // Returns one row per square: the average map point, the square number under the alias
            // hovno, and the count. The other plain columns are bare columns in a GROUP BY, so
            // SQLite takes them from one row of each group and they describe a single NOTAM. The
            // icon fragment with minArea follows the filter's own conditions.
            String command = "SELECT avg(" + NOTAM_MAP_LATITUDE + ")," +
                    "avg(" + NOTAM_MAP_LONGITUDE + ")," +
                    "(" + getSquareFormula(filter.downloadQuery.zoomLevel) + ") AS hovno," +
                    "count()," +
                    NOTAM_NUMBER + "," +
                    NOTAM_BOTTOM + "," +
                    NOTAM_BOTTOM_TYPE + "," +
                    NOTAM_TOP + "," +
                    NOTAM_TOP_TYPE + "," +
                    NOTAM_ICAO_LOCATION + "," +
                    NOTAM_LOCATION + "," +
                    NOTAM_AFFECTED_FIR + "," +
                    NOTAM_ID + " FROM " + NOTAM_TABNAME + getWhereClause(filter) + getIconOnlyFilter(minArea) +
                    " GROUP BY hovno";

            return db.rawQuery(command, null);
        } catch (SQLException e) {
            Log.e("AAA", "Cursor error = " + e.getMessage());
            return null;
        }

    }

    public Cursor getNotamAreaCursorForMap(NotamFilterFaa filter, float minArea) {

        try {
            filter.notamFilter.typeCancelled = false; // do not display cancelled notams as area

            // The assignment above changes the caller's filter object, so the change remains after
            // this call.
            String command = "SELECT " +
                    getSelectForAirspaceNotam() +
                    " FROM " + NOTAM_TABNAME +
                    getWhereClause(filter) + getAreaOnlyFilter(minArea);

            return db.rawQuery(command, null);
        } catch (SQLException e) {
            Log.e("AAA", "Cursor error = " + e.getMessage());
            return null;
        }

    }


    public Cursor getCursorForWarning(NotamFilterFaa filter) {

        try {

            // Same columns as the area cursor, in the order getAirspaceItems reads, restricted to
            // rows with display mode 3.
            String command = "SELECT " +
                    getSelectForAirspaceNotam() +
                    " FROM " + NOTAM_TABNAME +
                    getWhereClause(filter) +
                    getWhereForWarning();

            return db.rawQuery(command, null);
        } catch (SQLException e) {
            Log.e("AAA", "Cursor error = " + e.getMessage());
            return null;
        }

    }


    public Cursor getNotamCursorForList(NotamFilterFaa filter) {

        try {

            // SELECT * keeps the column order fillNotam needs; the order of the rows comes from
            // getOrderBy.
            String command = "SELECT * FROM " + NOTAM_TABNAME + getWhereClause(filter) + getOrderBy(filter);

            android.util.Log.d("AAA", "SQL = " + command);

            return db.rawQuery(command, null);
        } catch (SQLException e) {
            Log.e("AAA", "Cursor error = " + e.getMessage());
            return null;
        }

    }


    public Cursor getNotamCursorForListEnhanced(NotamFilterFaa filter) {
        try
        {
            // For each row n1, two correlated subqueries look for another row in the same FIR with
            // type C or R whose text or translation contains n1's number. The first row found
            // supplies its number and type, or '' when there is none or n1 has no number. These
            // two columns follow n1.*, giving the 42 columns fillNotam checks for. Example: for
            // A0001/24, a type C row in the same FIR whose text mentions A0001/24 supplies its own
            // number and 'C'.
            String command = "SELECT n1.*, " +
                    "COALESCE((SELECT n2." + NOTAM_NUMBER + " FROM " + NOTAM_TABNAME + " n2 WHERE n1." + NOTAM_NUMBER + " IS NOT NULL AND n1." + NOTAM_NUMBER + " != '' AND n2." + NOTAM_ID + " != n1." + NOTAM_ID + " AND n2." + NOTAM_AFFECTED_FIR + " = n1." + NOTAM_AFFECTED_FIR + " AND (n2." + NOTAM_TYPE + "='C' OR n2." + NOTAM_TYPE + "='R') AND (n2." + NOTAM_TEXT + " LIKE '%'||n1." + NOTAM_NUMBER + "||'%' OR " + "n2." + NOTAM_TRANSLATION + " LIKE '%'||n1." + NOTAM_NUMBER + "||'%') LIMIT 1), '') AS " + CR_NOTAM_NUMBER + ", " +
                    "COALESCE((SELECT n2." + NOTAM_TYPE + " FROM " + NOTAM_TABNAME + " n2 WHERE n1." + NOTAM_NUMBER + " IS NOT NULL AND n1." + NOTAM_NUMBER + " != '' AND n2." + NOTAM_ID + " != n1." + NOTAM_ID + " AND n2." + NOTAM_AFFECTED_FIR + " = n1." + NOTAM_AFFECTED_FIR + " AND (n2." + NOTAM_TYPE + "='C' OR n2." + NOTAM_TYPE + "='R') AND (n2." + NOTAM_TEXT + " LIKE '%'||n1." + NOTAM_NUMBER + "||'%' OR " + "n2." + NOTAM_TRANSLATION + " LIKE '%'||n1." + NOTAM_NUMBER + "||'%') LIMIT 1), '') AS " + CR_NOTAM_TYPE + " " +
                            "FROM " + NOTAM_TABNAME + " n1" + getWhereClause(filter) + getOrderBy(filter);

            android.util.Log.d("AAA", "SQL = " + command);

            return db.rawQuery(command, null);
        } catch (SQLException e) {
            Log.e("AAA", "Cursor error = " + e.getMessage());
            return null;
        }
    }


    public String getOrderBy(NotamFilterFaa filter) {
        // Unknown sort values fall back to ordering by ICAO location.
        switch (filter.sortBy) {
            case 0:
            default:
                return " ORDER BY " + NOTAM_ICAO_LOCATION;

            case 1:
                return " ORDER BY " + NOTAM_START;

            case 2:
                return " ORDER BY " + NOTAM_END;

        }
    }


    public String getSelectForAirspaceNotam() {
        // The order is fixed because getAirspaceItems reads the first ten columns by position; the
        // bounding columns follow them.
        return NOTAM_ID + COMMA_SEP +
                NOTAM_NUMBER + COMMA_SEP +
                NOTAM_ICAO_LOCATION + COMMA_SEP +
                NOTAM_LOCATION + COMMA_SEP +
                NOTAM_AFFECTED_FIR + COMMA_SEP +
                NOTAM_BOTTOM + COMMA_SEP +
                NOTAM_BOTTOM_TYPE + COMMA_SEP +
                NOTAM_TOP + COMMA_SEP +
                NOTAM_TOP_TYPE + COMMA_SEP +
                NOTAM_POLYGONS + COMMA_SEP +
                NOTAM_MIN_LAT + COMMA_SEP +
                NOTAM_MAX_LAT + COMMA_SEP +
                NOTAM_MIN_LON + COMMA_SEP +
                NOTAM_MAX_LON;
    }


    private String getTextFiler(String cont) {
        // Splits on runs of commas, semicolons and spaces. Each term is matched with LIKE against
        // text, number, FIR, ICAO location and translation, and all of these are ORed, so one term
        // matching in one column is enough. Example: "crane, obst" gives 10 LIKE conditions. A
        // leading separator produces an empty first term, whose pattern '%%' matches any non-null
        // value.
        String[] parts = cont.split("[,; ]+");
        if (parts == null || parts.length == 0)
            return "";

        StringBuffer where = new StringBuffer(8 * 1024);
        where.append(" (");
        for (int i = 0; i < parts.length; i++) {
            if (i > 0)
                where.append(" OR ");
            where.append(getLikeCondition(NOTAM_TEXT, parts[i]));
            where.append(" OR ");
            where.append(getLikeCondition(NOTAM_NUMBER, parts[i]));
            where.append(" OR ");
            where.append(getLikeCondition(NOTAM_AFFECTED_FIR, parts[i]));
            where.append(" OR ");
            where.append(getLikeCondition(NOTAM_ICAO_LOCATION, parts[i]));
            where.append(" OR ");
            where.append(getLikeCondition(NOTAM_TRANSLATION, parts[i]));
        }
        where.append(")");
        return where.toString();
    }


    private String getLikeCondition(String column, String value) {
        // Single quotes are doubled so the term stays inside the SQL literal; % and _ in the term
        // keep their LIKE wildcard meaning.
        return "(" + column + " LIKE '%" + value.replace("'", "''") + "%')";
    }


    private static String getSqlString(String value) {
        // Wraps the value in single quotes and doubles the quotes inside it; String.valueOf turns
        // null into the text "null", so a null value is compared with the literal 'null'.
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }


    private String getTimeFiler(NotamFilterFaa filter) {
        if (filter == null)
            return "";

        // Interval overlap: a row passes unless it starts after the window ends or ends before the
        // window starts. An end of 0 or less is replaced by a large constant, so the window has no
        // upper end. Example: a window of 100..200 keeps a row of 150..300 and drops one of
        // 250..300.
        long startTime = filter.notamFilter.displayTime.from;
        long endTime = filter.notamFilter.displayTime.to;

        if (endTime <= 0) {
            endTime = 4000000000000L;
        }

        return "( NOT ((" + endTime + "<" + NOTAM_START + ") OR (" + startTime + ">" + NOTAM_END + ")))";
    }


    private String getNotamsUnderFilter(Altitude under) {
        // Hides NOTAMs that lie wholly below the limit: a row passes when its top uses a different
        // altitude type or lies above the limit. Example with limit 1000 of type 1: a top of 500
        // with type 1 is hidden, while a top of 1500 with type 1, or a top of 500 with type 2,
        // passes.
        return " ((" + NOTAM_TOP_TYPE + "<>" + under.type + ") OR ((" + NOTAM_TOP_TYPE + "=" + under.type + ") AND (" + NOTAM_TOP + ">" + under.alt + ")))";
    }


    private String getNotamsAboveFilter(Altitude above) {
        // Mirror of the lower limit: hides NOTAMs whose bottom, in the same altitude type, is at
        // or above the limit. Example with limit 10000 of type 1: a bottom of 12000 with type 1 is
        // hidden and a bottom of 8000 passes.
        return " ((" + NOTAM_BOTTOM_TYPE + "<>" + above.type + ") OR ((" + NOTAM_BOTTOM_TYPE + "=" + above.type + ") AND (" + NOTAM_BOTTOM + "<" + above.alt + ")))";
    }


    private String getNotamsWithoutAltFiler() {
        // Drops rows whose top or bottom type is 0, which are the schema defaults left when
        // getAltitudes did not succeed.
        return " (" + NOTAM_TOP_TYPE + "<>0) AND (" + NOTAM_BOTTOM_TYPE + "<>0)";
    }


    public boolean isScopeFiltered(NotamFilterFaa filter) {
        // True when at least one scope option is set; getScopeFiler is called only in that case,
        // so its group is never empty.
        return filter.notamFilter.scopeAerodrome || filter.notamFilter.scopeEnroute || filter.notamFilter.scopeNav;
    }


    private String getScopeFiler(NotamFilterFaa filter) {
        // The letters A, E and W are matched anywhere in the stored scope and ORed, so a scope
        // holding several letters matches each selected option.
        StringBuffer where = new StringBuffer(128);
        where.append(" (");

        boolean bParameter = false;

        if (filter.notamFilter.scopeAerodrome) {
            where.append("(" + NOTAM_SCOPE + " LIKE '%A%')");
            bParameter = true;
        }

        if (filter.notamFilter.scopeEnroute) {
            if (bParameter)
                where.append(" OR (" + NOTAM_SCOPE + " LIKE '%E%')");
            else
                where.append("(" + NOTAM_SCOPE + " LIKE '%E%')");
            bParameter = true;
        }

        if (filter.notamFilter.scopeNav) {
            if (bParameter)
                where.append(" OR (" + NOTAM_SCOPE + " LIKE '%W%')");
            else
                where.append("(" + NOTAM_SCOPE + " LIKE '%W%')");
        }

        where.append(")");
        return where.toString();
    }


    public String[] getListOfStoredFilters() {

        try {
            // Returns the names sorted by key, without the last-used entry; with no names it
            // returns null rather than an empty array.
            String sql = "SELECT " + FILTER_KEY + " FROM " + FILTER_TABNAME + " WHERE " + FILTER_KEY + "<>'" + FILTER_LAST_FILTER_NAME + "'" + " ORDER BY " + FILTER_KEY;

            Cursor cursor = db.rawQuery(sql, null);
            if (cursor == null) {
                return null;
            }

            int cnt = cursor.getCount();
            if (cnt == 0) {
                cursor.close();
                return null;
            }

            String[] filters = new String[cursor.getCount()];

            int i = 0;
            // i advances together with the cursor, so each name lands at its row index.
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext(), i++) {
                filters[i] = cursor.getString(0);
            }
            cursor.close();

            return filters;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Checks if the specified table exists in the database.
     *
     * @param tableName Name of the table.
     * @return true if the table exists, false otherwise.
     */
    public boolean checkIfTableExists(String tableName) {
        try {
            // Looks up the name in sqlite_master; any error counts as "absent", so the create
            // methods then try to create the table.
            String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true; // Table is present
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return false; // Table not present
    }


    /**
     * Extracts radius from the NOTAM text. If the single area consists of one point only,
     * returns a circle of that radius around the point instead.
     *
     * @param castedAreas   areas of the NOTAM
     * @param notamTextFull NOTAM text
     * @return resulting areas
     */
    public Notam.Area[] checkRadius(Notam.Area[] castedAreas, String notamTextFull) {

        // Acts only on a single area with a single point; anything else is returned unchanged,
        // except a single area with null points, which gives null. A radius from RadiusExtractor
        // of 0.1 nm or less also leaves the input unchanged. Otherwise a full circle around the
        // point replaces it; for example, 5 nm gives a radius of 9258.3 m.
        if (castedAreas == null || castedAreas.length != 1)
            return castedAreas;

        if (castedAreas[0].points == null)
            return null;

        if (castedAreas[0].points.length != 1)
            return castedAreas;

        double radius_nm = RadiusExtractor.extractRadiusInNauticalMiles(notamTextFull);
        if (radius_nm <= 0.1)
            return castedAreas;


        // Return result of circle of the radius if exists and the circle can be created and it has more than 2 points

        Notam.Area area = castedAreas[0];

        if (castedAreas.length != 1 || castedAreas[0].points == null || castedAreas[0].points.length != 1)
            return castedAreas;


        AirspaceItem airspaceItem = new AirspaceItem();

        Coordinate cnt = new Coordinate((float) area.points[0].latitude, (float) area.points[0].longitude);
        double radiusM = 1851.66f * radius_nm;

        // A full 0 to 360 degree arc around the point gives the circle outline.
        // The arc adds its points to the item's outline; an outline of 2 points or less is refused below.
        AirspaceList.addArc(airspaceItem, cnt, radiusM, 0.0, 360.0, true);

        int sz = airspaceItem.coordsList.size();

        if (airspaceItem.coordsList == null || sz <= 2) {
            return castedAreas;
        }

        // Each outline coordinate becomes one vertex of the single area that is returned.
        Notam.Area a = new Notam.Area();
        a.points = new NotamPoint[sz];
        for (int i = 0; i < sz; i++) {
            Coordinate p = airspaceItem.coordsList.get(i);
            a.points[i] = new NotamPoint(p.latitude, p.longitude);
        }

        return new Notam.Area[]{a};
    }


}
