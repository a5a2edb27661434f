/*
 * Wraps one SQLiteDatabase handle and holds all the SQL for the app's navigation data. It creates
 * the tables on open, builds and drops indexes around bulk imports, and reads and writes nav
 * items, folders, VHF stations, airspaces with their points, AUPs, routes with their waypoints,
 * history and countries. Instance methods need open() to have succeeded first, because they use
 * the handle directly; the static helpers open a fresh instance, do one job and close it. Folders
 * are rows keyed by their full path text, and items refer to them by path_id, so most item queries
 * first turn a path into folder ids. Static flags shared by all instances block opening during a
 * restore and mark a running import.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import aircraft.Aircraft;
import geo.CountryRecord;
import geo.NavItem;
import geo.NavItemFilter;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFilter;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceRef;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.aup.Aup;
import gps.ils.vor.glasscockpit.data.aup.AupRecord;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.Coordinate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The navigation database: folders of nav items (waypoints, navaids, airports, runways ...),
 * VHF stations, airspaces with their coordinates and AUPs, saved routes with their waypoints,
 * the navigation history and the imported countries. Paths are folder names joined with "/";
 * the imported data lives under "World database/<country>/...".
 */
public class NavDatabase
{
    /**
     * open() does not use this name; it takes its file path from DataFolders.getFifDatabasePath().
     */
    public static final String DATABASE_FILENAME = "gpsilsvor.db";
    /**
     * Top folder under which imported country data is stored; deleteCountryData removes
     * WORLD_DATABASE/<country>.
     */
    public static final String WORLD_DATABASE = "World database";
    /**
     * Joins folder names into the path strings stored in the folder, route and route waypoint
     * tables; prefix matching of sub-folders relies on it.
     */
    public static final String PATH_SEPARATOR = "/";

    /**
     * Table names are concatenated straight into SQL text, so they must stay plain identifiers.
     */
    public static final String ITEM_TAB = "wp_item";
    public static final String FOLDER_TAB = "wp_folder";
    public static final String VHF_TAB = "vhf_tab";
    public static final String AIRSPACE_TAB = "airspace_tab";
    public static final String AIRSPACE_COORD_TAB = "airspace_coord_tab";
    public static final String AIRSPACE_REF_TAB = "airspace_ref_tab";
    public static final String AUP_TAB = "aup_tab";
    public static final String ROUTE_TAB = "route_tab";
    public static final String ROUTE_WPT_TAB = "route_wpt_tab";
    public static final String HISTORY_TAB = "history_tab";
    public static final String COUNTRY_TAB = "country_tab";

    // wp_item columns, in table order
    private static final String ITEM_COLUMNS =
            "_id,path_id,name,item_type,latitude,longitude,elev,mag_dir,descent_angle,rwy_length,loc_latitude,"
            + "loc_longitude,mag_var,thr_cross_alt,text_res1,true_dir,int_res1,rwy_width,icao,int_res2,loc_true_dir,"
            + "vfrifr,item_type_detail,rwy_md,description,url,country,show_on_map,info";

    /**
     * Route folders and routes share the route table and are told apart by this type column; the
     * column default is ROUTE_TYPE_ROUTE, and queryRoutesInFolder's ORDER BY type lists folders
     * before routes.
     */
    public static final int ROUTE_TYPE_FOLDER = 3;
    public static final int ROUTE_TYPE_ROUTE = 4;

    /**
     * Static, so a lock set through any instance blocks open() on all of them; a handle that is
     * already open stays usable.
     */
    private static boolean openLock = false;
    /**
     * Shared among callers; the class itself only stores and returns it.
     */
    private static boolean importInProgress = false;
    /** The application context of the last open with a context: reads the country list of the assets. */
    private static Context appContext = null;

    /**
     * Null while closed or after a failed open; the other instance methods dereference it without
     * a check.
     */
    private SQLiteDatabase database = null;

    public NavDatabase()
    {
    }

    //--------------------------------------------------------------------------------------------
    // Opening and closing
    //--------------------------------------------------------------------------------------------

    public static String getDatabasePath()
    {
        return DataFolders.getFifDatabasePath();
    }

    /** While set (a data restore copies the file), nothing opens the database. */
    public static void setOpenLock(boolean lock)
    {
        openLock = lock;
    }

    public static void setImportInProgress(boolean inProgress)
    {
        importInProgress = inProgress;
    }

    public static boolean isImportInProgress()
    {
        return importInProgress;
    }

    public final boolean open(Context context, boolean writable)
    {
        // The context is stored before the early returns, so a call on an already open instance
        // still updates it.
        if (context != null)
            appContext = context.getApplicationContext();
        // A second open on the same instance is a no-op that returns true.
        if (database != null && database.isOpen())
            return true;
        // The lock is checked only when a new handle would be made.
        if (openLock)
            return false;
        try {
            File file = new File(getDatabasePath());
            File dir = file.getParentFile();
            // The parent folders are made first because SQLite's create flag makes the file but
            // not its directory.
            if (dir != null)
                dir.mkdirs();
            // The file is always opened read-write with create, whatever the writable argument
            // says.
            database = SQLiteDatabase.openDatabase(file.getPath(), null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
            // Runs the CREATE TABLE IF NOT EXISTS statements on every open, so a new file gets all
            // tables and an older one gets any it lacks; existing tables keep their columns as
            // they are.
            createTables();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A failure leaves the handle null and returns false, so isOpen() reports closed.
            database = null;
            return false;
        }
    }

    /**
     * Alias names for open(): each passes either the given flag or a fixed one, and the ones
     * without a context keep the last stored application context.
     */
    public final boolean open()                                      { return open(null, false); }
    public final boolean openDatabase()                              { return open(null, false); }
    public final boolean openDatabase(Context context, boolean writable) { return open(context, writable); }
    public final boolean openDatabaseWritable(Context context, boolean writable) { return open(context, true); }
    public final boolean openDefault()                               { return open(null, true); }
    public final boolean openDefaultDatabase()                       { return open(null, true); }
    public final boolean openForReading()                            { return open(null, false); }
    public final boolean openReadOnly()                              { return open(null, false); }
    public final boolean openForUpdate(Context context, boolean writable) { return open(context, true); }
    public final boolean openForWriting(Context context, boolean writable) { return open(context, true); }
    public final boolean openWritable(Context context, boolean writable)  { return open(context, true); }
    public final boolean openWithCheck(Context context, boolean writable) { return open(context, writable); }

    /** Opens the database to see that it can be used; the caller still closes it. */
    public final boolean isDatabaseReady()
    {
        return open(null, true);
    }

    public final boolean isOpen()
    {
        return database != null && database.isOpen();
    }

    /** True when the database file exists; it is then open for the caller, who closes it. */
    public final boolean isPresent()
    {
        // Short-circuit: open() is tried only when the file exists, so a missing file is not
        // created here.
        return new File(getDatabasePath()).exists() && open(null, false);
    }

    public final void close()
    {
        if (database != null) {
            try {
                // A pending transaction is ended without being marked successful, so its changes
                // are rolled back before the close.
                if (database.inTransaction())
                    database.endTransaction();
                database.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Nulled even if close threw, so isOpen() then reports false and a later open makes a new
        // handle.
        database = null;
    }

    public final void closeDatabase()
    {
        close();
    }

    public final SQLiteDatabase getDatabase()
    {
        return database;
    }

    /**
     * The same handle as getDatabase; the file is always opened read-write.
     */
    public final SQLiteDatabase getWritableDatabase()
    {
        return database;
    }

    public final void beginTransaction()
    {
        // Pairs with commitTransaction; this class has no rollback method, so a begun transaction
        // that is not committed is rolled back only when close() ends it.
        database.beginTransaction();
    }

    public final void commitTransaction()
    {
        // Marks the transaction successful and ends it; under SQLiteDatabase's nesting rules the
        // changes reach the file when the outermost transaction ends.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /** Opens the database once, so that its tables exist before the first query. */
    public static void initialize()
    {
        // A throwaway instance: the open creates the tables, and the close releases the handle at
        // once.
        NavDatabase db = new NavDatabase();
        if (db.open(null, true))
            db.close();
    }

    private void createTables()
    {
        // No unique constraint on path; insertFolder looks a path up before inserting so that a
        // folder is stored once.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + FOLDER_TAB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "path TEXT NOT NULL,parent TEXT NOT NULL,name TEXT NOT NULL,text_res1 TEXT DEFAULT '',"
                + "show_on_map INTEGER DEFAULT 1,icon_type INTEGER DEFAULT -1)");
        // The -1000000 defaults mark unset numbers, the same sentinel that typeWhere, filterSql
        // and checkAirports compare against.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + ITEM_TAB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "path_id INTEGER DEFAULT -1,name TEXT NOT NULL,item_type INTEGER DEFAULT 5,latitude DOUBLE,longitude DOUBLE,"
                + "elev FLOAT DEFAULT -1000000,mag_dir FLOAT DEFAULT -1000000,descent_angle FLOAT DEFAULT 3,"
                + "rwy_length FLOAT DEFAULT -1000000,loc_latitude DOUBLE DEFAULT -1000000,loc_longitude DOUBLE DEFAULT -1000000,"
                + "mag_var FLOAT DEFAULT -1000000,thr_cross_alt FLOAT DEFAULT 50,text_res1 TEXT DEFAULT '',"
                + "true_dir FLOAT DEFAULT -1000000,int_res1 INTEGER DEFAULT -1,rwy_width FLOAT DEFAULT -1000000,"
                + "icao TEXT DEFAULT '',int_res2 INTEGER DEFAULT -1,loc_true_dir FLOAT DEFAULT -1000000,vfrifr INTEGER DEFAULT 0,"
                + "item_type_detail INTEGER DEFAULT 0,rwy_md FLOAT DEFAULT -1000000,description TEXT DEFAULT '',"
                + "url TEXT DEFAULT '',country TEXT DEFAULT '',show_on_map INTEGER DEFAULT 1,info TEXT DEFAULT '')");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + VHF_TAB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "country_code TEXT DEFAULT '',icao_code TEXT DEFAULT '',call_sign TEXT DEFAULT '',type INTEGER DEFAULT 0,"
                + "priority INTEGER DEFAULT -1,frequency TEXT DEFAULT '',int_res1 INTEGER DEFAULT -1,"
                + "int_res2 INTEGER DEFAULT -1,frequency_info TEXT DEFAULT '')");
        // min/max lat/lon hold the airspace's bounding box, written by airspaceValues, so
        // airspacesInBox can find candidates without reading the points.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + AIRSPACE_TAB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT DEFAULT '',country_code TEXT DEFAULT '',code TEXT DEFAULT '',vhf_code TEXT DEFAULT '',"
                + "squawk TEXT DEFAULT '',color TEXT DEFAULT '',notam_id TEXT DEFAULT '',display INTEGER DEFAULT 1,"
                + "class INTEGER DEFAULT 0,type INTEGER DEFAULT 0,oper_time_type INTEGER DEFAULT 0,oper_time_from INTEGER DEFAULT 0,"
                + "oper_time_to INTEGER DEFAULT 0,int_res1 INTEGER DEFAULT -1,int_res2 INTEGER DEFAULT -1,bottom FLOAT DEFAULT 0,"
                + "bottom_type INTEGER DEFAULT 0,top FLOAT DEFAULT 0,top_type INTEGER DEFAULT 0,tag INTEGER DEFAULT 0,"
                + "min_lat DOUBLE,max_lat DOUBLE,min_lon DOUBLE,max_lon DOUBLE)");
        // One row per polygon vertex; ord keeps the vertex order that readCoordinates sorts by.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + AIRSPACE_COORD_TAB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "airspace_id INTEGER,ord INTEGER,latitude DOUBLE,longitude DOUBLE)");
        // No key: a holding table for tags between getAirspaceRefCursor and endAirspaceRefInsert,
        // which empties it.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + AIRSPACE_REF_TAB + " (name TEXT,code TEXT,country_code TEXT,tag INTEGER)");
        // deleteOldAupsStatic compares time_to with System.currentTimeMillis(), so times must be
        // stored in epoch milliseconds for that delete to work.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + AUP_TAB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "time_stamp INTEGER,code TEXT,country_code TEXT,time_from INTEGER,time_to INTEGER,"
                + "lower_alt FLOAT,lower_type INTEGER,upper_alt FLOAT,upper_type INTEGER)");
        // Every query below finds a route by its path plus name, not by _id.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + ROUTE_TAB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "path TEXT NOT NULL,name TEXT NOT NULL,type INTEGER DEFAULT 4,altn1 TEXT DEFAULT '',altn2 TEXT DEFAULT '',"
                + "wpts TEXT DEFAULT '',aircraft TEXT DEFAULT '',departure_time INTEGER DEFAULT 0,wind_defined INTEGER DEFAULT 0,"
                + "notes TEXT DEFAULT '',total_distance FLOAT DEFAULT -1000000,default_aircraft INTEGER DEFAULT 0)");
        // Waypoints point to their route by the route_path and route_name text, so moving or
        // renaming a route has to rewrite them too, as copyRouteTo and renameFolder do.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + ROUTE_WPT_TAB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "route_path TEXT,route_name TEXT,item_order INTEGER,nav_item TEXT,altitude FLOAT DEFAULT -1,"
                + "altitude_type INTEGER DEFAULT -1,reminder TEXT DEFAULT '',source INTEGER DEFAULT 1,item_id INTEGER DEFAULT -1,"
                + "time_over INTEGER DEFAULT 0,wind_dir FLOAT DEFAULT -1000000,wind_speed FLOAT DEFAULT -1000000)");
        database.execSQL("CREATE TABLE IF NOT EXISTS " + HISTORY_TAB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "name TEXT,notes TEXT,path TEXT,datetime INTEGER)");
        // One row per imported country; insertVersion replaces a row by its name.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + COUNTRY_TAB + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "code TEXT DEFAULT '',name TEXT NOT NULL,enabled INTEGER DEFAULT 1,built_num INTEGER DEFAULT -1,"
                + "airac INTEGER DEFAULT 0,airac_cycle TEXT DEFAULT '')");
    }

    //--------------------------------------------------------------------------------------------
    // Index SQL
    //--------------------------------------------------------------------------------------------

    private static String indexName(String table, String column)
    {
        // Example: ("wp_item", "name") gives "wp_item_name_idx"; create and drop both build the
        // name here, so they always address the same index.
        return table + "_" + column + "_idx";
    }

    /** Index of a text column that compares without case. */
    public static String createTextIndexSql(String table, String column)
    {
        // COLLATE NOCASE in the index lets SQLite use it for the queries that compare this column
        // with COLLATE NOCASE.
        return "CREATE INDEX IF NOT EXISTS " + indexName(table, column) + " ON " + table + " (" + column + " COLLATE NOCASE)";
    }

    /** Index of a number column. */
    public static String createIndexSql(String table, String column)
    {
        return "CREATE INDEX IF NOT EXISTS " + indexName(table, column) + " ON " + table + " (" + column + ")";
    }

    public static String dropIndexSql(String table, String column)
    {
        return "DROP INDEX IF EXISTS " + indexName(table, column);
    }

    /**
     * Alias names of the two builders; they add nothing to the SQL.
     */
    public static String getTextIndexSql(String table, String column)       { return createTextIndexSql(table, column); }
    public static String buildTextIndexSql(String table, String column)     { return createTextIndexSql(table, column); }
    public static String getCreateTextIndexSql(String table, String column) { return createTextIndexSql(table, column); }
    public static String buildIndexSql(String table, String column)         { return createIndexSql(table, column); }
    public static String getCreateIndexSql(String table, String column)     { return createIndexSql(table, column); }
    public static String getNumberIndexSql(String table, String column)     { return createIndexSql(table, column); }
    public static String createIntIndexSql(String table, String column)     { return createIndexSql(table, column); }

    private boolean execAll(String... sql)
    {
        try {
            // Statements run in order and the first failure stops the loop; the ones before it
            // stay done, since no transaction wraps them.
            for (String s : sql)
                database.execSQL(s);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are printed and reported only as false; the caller does not learn which
            // statement failed.
            return false;
        }
    }

    public final boolean createItemIndexes()
    {
        // Covers the columns the item queries filter on: the folder id, the name, the latitude and
        // longitude ranges, the ICAO code and the type.
        return execAll(createIndexSql(ITEM_TAB, "path_id"), createTextIndexSql(ITEM_TAB, "name"),
                createIndexSql(ITEM_TAB, "latitude"), createIndexSql(ITEM_TAB, "longitude"),
                createTextIndexSql(ITEM_TAB, "icao"), createIndexSql(ITEM_TAB, "item_type"));
    }

    public final boolean dropItemIndexes()
    {
        return execAll(dropIndexSql(ITEM_TAB, "path_id"), dropIndexSql(ITEM_TAB, "name"), dropIndexSql(ITEM_TAB, "latitude"),
                dropIndexSql(ITEM_TAB, "longitude"), dropIndexSql(ITEM_TAB, "icao"), dropIndexSql(ITEM_TAB, "item_type"));
    }

    public final boolean createFolderIndexes()
    {
        // Both columns hold full path text and are matched without case, so both get NOCASE
        // indexes.
        return execAll(createTextIndexSql(FOLDER_TAB, "path"), createTextIndexSql(FOLDER_TAB, "parent"));
    }

    public final boolean dropFolderIndexes()
    {
        return execAll(dropIndexSql(FOLDER_TAB, "path"), dropIndexSql(FOLDER_TAB, "parent"));
    }

    public final boolean createVhfIndexes()
    {
        return execAll(createTextIndexSql(VHF_TAB, "icao_code"), createTextIndexSql(VHF_TAB, "country_code"));
    }

    public final boolean dropVhfIndexes()
    {
        return execAll(dropIndexSql(VHF_TAB, "icao_code"), dropIndexSql(VHF_TAB, "country_code"));
    }

    public final boolean createAirspaceIndexes()
    {
        // The four box columns are indexed one by one for the range tests in airspacesInBox.
        return execAll(createTextIndexSql(AIRSPACE_TAB, "country_code"), createIndexSql(AIRSPACE_TAB, "min_lat"),
                createIndexSql(AIRSPACE_TAB, "max_lat"), createIndexSql(AIRSPACE_TAB, "min_lon"),
                createIndexSql(AIRSPACE_TAB, "max_lon"));
    }

    public final boolean dropAirspaceIndexes()
    {
        return execAll(dropIndexSql(AIRSPACE_TAB, "country_code"), dropIndexSql(AIRSPACE_TAB, "min_lat"),
                dropIndexSql(AIRSPACE_TAB, "max_lat"), dropIndexSql(AIRSPACE_TAB, "min_lon"), dropIndexSql(AIRSPACE_TAB, "max_lon"));
    }

    public final boolean createAirspacePointIndexes()
    {
        return execAll(createIndexSql(AIRSPACE_COORD_TAB, "airspace_id"));
    }

    public final boolean dropAirspacePointIndexes()
    {
        return execAll(dropIndexSql(AIRSPACE_COORD_TAB, "airspace_id"));
    }

    public final boolean createHistoryIndexes()
    {
        return execAll(createIndexSql(HISTORY_TAB, "datetime"));
    }

    public final boolean dropHistoryIndexes()
    {
        return execAll(dropIndexSql(HISTORY_TAB, "datetime"));
    }

    // The item groups of the world database share the item table and its indexes.
    public final boolean createAirportIndexes()            { return createItemIndexes(); }
    public final boolean dropAirportIndexes()              { return dropItemIndexes(); }
    public final boolean createControlledAirportIndexes()  { return createItemIndexes(); }
    public final boolean dropControlledAirportIndexes()    { return dropItemIndexes(); }
    public final boolean createDisusedAirportIndexes()     { return createItemIndexes(); }
    public final boolean dropDisusedAirportIndexes()       { return dropItemIndexes(); }
    public final boolean createNavaidIndexes()             { return createItemIndexes(); }
    public final boolean dropNavaidIndexes()               { return dropItemIndexes(); }
    public final boolean createObstacleIndexes()           { return createItemIndexes(); }
    public final boolean dropObstacleIndexes()             { return dropItemIndexes(); }
    public final boolean createReportingPointIndexes()     { return createItemIndexes(); }
    public final boolean dropReportingPointIndexes()       { return dropItemIndexes(); }
    public final boolean createHotspotIndexes()            { return createItemIndexes(); }
    public final boolean dropHotspotIndexes()              { return dropItemIndexes(); }
    public final boolean createAirwayIndexes()             { return createItemIndexes(); }
    public final boolean dropAirwayIndexes()               { return dropItemIndexes(); }
    public final boolean createAirwayEdgeIndexes()         { return createItemIndexes(); }
    public final boolean dropAirwayEdgeIndexes()           { return dropItemIndexes(); }
    /**
     * && stops at the first failure, so the point indexes are skipped when the zone ones fail.
     */
    public final boolean createAirspaceZoneIndexes()       { return createAirspaceIndexes() && createAirspacePointIndexes(); }
    public final boolean dropAirspaceZoneIndexes()         { return dropAirspaceIndexes() && dropAirspacePointIndexes(); }

    public final boolean createIndexes()
    {
        // Each group runs only if all groups before it succeeded; the first failure skips the
        // rest.
        return createItemIndexes() && createFolderIndexes() && createVhfIndexes() && createAirspaceIndexes()
                && createAirspacePointIndexes() && createHistoryIndexes();
    }

    public final boolean dropIndexes()
    {
        return dropItemIndexes() && dropFolderIndexes() && dropVhfIndexes() && dropAirspaceIndexes()
                && dropAirspacePointIndexes() && dropHistoryIndexes();
    }

    public final boolean rebuildIndexes()
    {
        // Dropping first rebuilds every index from scratch; create alone would leave existing
        // indexes as they are.
        return dropIndexes() && createIndexes();
    }

    public final boolean commitIndexes()
    {
        // IF NOT EXISTS makes this a no-op for indexes already present, so after a bulk import it
        // creates only what was dropped.
        return createIndexes();
    }

    public final boolean optimize()
    {
        // ANALYZE refreshes the planner statistics and VACUUM rewrites the file to reclaim free
        // pages; SQLite refuses VACUUM inside a transaction, and execAll then returns false.
        return execAll("ANALYZE", "VACUUM");
    }

    /** Drops cached query plans and statistics after a bulk import. */
    public final boolean reloadCache()
    {
        // ANALYZE only, so it is far cheaper than optimize() on a large file.
        return execAll("ANALYZE");
    }

    //--------------------------------------------------------------------------------------------
    // Paths
    //--------------------------------------------------------------------------------------------

    public static String joinPath(String path, String name)
    {
        // Empty parts drop out: ("", "A") gives "A", ("A", "") gives "A", and ("A", "B") gives
        // "A/B".
        if (path == null || path.isEmpty())
            return name;
        if (name == null || name.isEmpty())
            return path;
        return path + PATH_SEPARATOR + name;
    }

    /**
     * Alias names of joinPath.
     */
    public static String childPath(String path, String name)          { return joinPath(path, name); }
    public static String buildFolderPath(String path, String name)    { return joinPath(path, name); }

    /** The stored waypoint string (the wpts column) of the route path/name; "" for a folder or no route. */
    public static String buildWaypointString(String path, String name)
    {
        // Uses its own instance, so it works when no database is open; with the open lock set the
        // open fails and "" is returned.
        NavDatabase db = new NavDatabase();
        if (!db.open(null, false))
            return "";
        try {
            SavedRoute r = db.loadRoute(path, name);
            return r == null ? "" : r.wpts;
        } finally {
            // Closed in finally, so the handle is released even if reading the row throws.
            db.close();
        }
    }

    /** The path without its last folder; lastFolder[0] (when given) gets the removed folder name. */
    public static String parentPath(String path, String[] lastFolder)
    {
        // Example: "A/B/C" returns "A/B" with lastFolder[0] = "C"; "A" returns "" with "A"; a null
        // path throws.
        int i = path.lastIndexOf(PATH_SEPARATOR);
        if (lastFolder != null)
            lastFolder[0] = i < 0 ? path : path.substring(i + 1);
        return i < 0 ? "" : path.substring(0, i);
    }

    /**
     * Alias names of parentPath.
     */
    public static String removeLastFolder(String path, String[] lastFolder)  { return parentPath(path, lastFolder); }
    public static String resolveFolderPath(String path, String[] lastFolder) { return parentPath(path, lastFolder); }

    private static String lastFolderName(String path)
    {
        // The same split as parentPath, keeping only the last part.
        int i = path.lastIndexOf(PATH_SEPARATOR);
        return i < 0 ? path : path.substring(i + 1);
    }

    //--------------------------------------------------------------------------------------------
    // Folders
    //--------------------------------------------------------------------------------------------

    /** The id of the folder with this full path, -1 when there is none; the root "" has id 0. */
    public final long findPathId(String path, boolean create)
    {
        // The root has no row; its id 0 is never given to a folder, because AUTOINCREMENT ids
        // start at 1.
        if (path == null || path.isEmpty())
            return 0;
        // The path match ignores case, so "a/b" finds the folder stored as "A/B".
        Cursor c = database.rawQuery("SELECT _id FROM " + FOLDER_TAB + " WHERE path=? COLLATE NOCASE", new String[] {path});
        try {
            if (c.moveToFirst())
                return c.getLong(0);
        } finally {
            c.close();
        }
        // Without create, an unknown path gives -1, which matches no item when used as a path_id.
        if (!create)
            return -1;
        // With create, insertFolder calls back here for the parent, so a chain is made from the
        // top. Example: for "X/Y/Z" with none present, insertFolder("X/Y", "Z") asks for "X/Y",
        // whose insert asks for "X", inserted under "".
        return insertFolder(parentPath(path, null), lastFolderName(path), true, "", 1);
    }

    /**
     * Alias of findPathId.
     */
    public final long findRowId(String path, boolean create)
    {
        return findPathId(path, create);
    }

    /**
     * Inserts the folder name into parent (making the parent folders that are missing); an
     * existing folder keeps its row and its id is returned. -1 on error.
     */
    public final long insertFolder(String parent, String name, boolean createParents, String notes, int showOnMap)
    {
        try {
            String path = joinPath(parent, name);
            // Looked up first, so an existing folder is reused instead of stored twice.
            Cursor c = database.rawQuery("SELECT _id FROM " + FOLDER_TAB + " WHERE path=? COLLATE NOCASE", new String[] {path});
            try {
                if (c.moveToFirst())
                    return c.getLong(0);
            } finally {
                c.close();
            }
            // A parent that cannot be found or made stops here before any row is written, so no
            // folder is left without its parent.
            if (parent != null && !parent.isEmpty() && findPathId(parent, createParents) < 0)
                return -1;
            ContentValues cv = new ContentValues();
            cv.put("path", path);
            // parent holds the full parent path, which getFolderCursor lists by.
            cv.put("parent", parent == null ? "" : parent);
            cv.put("name", name);
            cv.put("text_res1", notes == null ? "" : notes);
            // A negative showOnMap falls back to 1, the table default.
            cv.put("show_on_map", showOnMap < 0 ? 1 : showOnMap);
            // insert returns the new row id, or -1 when the row cannot be written.
            return database.insert(FOLDER_TAB, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** The folder parent/icao of an airport's items (made when missing); its id, -1 on error. */
    public final long findAirportId(String parent, String icao, boolean createParents, String notes, int showOnMap)
    {
        return insertFolder(parent, icao, createParents, notes, showOnMap);
    }

    /** Deletes the folder parent/name with its items and sub-folders (Delete selected); -1 on failure. */
    public final long ensureFolder(String parent, String name)
    {
        // 0 when the folder existed and its delete succeeded, -1 otherwise.
        return deleteFolder(parent, name) ? 0 : -1;
    }

    /** Makes the folder path and returns its id. */
    public final long createEntry(String path, boolean createParents)
    {
        // Creates the folder only when createParents is true; otherwise this is a look-up that
        // returns -1 for an unknown path.
        return findPathId(path, createParents);
    }

    public final String getPathById(int id)
    {
        // Exact id match; null when no folder has the id, including the root id 0.
        Cursor c = database.rawQuery("SELECT path FROM " + FOLDER_TAB + " WHERE _id=?", new String[] {String.valueOf(id)});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** Sub-folders of path: _id, path, parent, name, text_res1, show_on_map, icon_type. */
    public final Cursor getFolderCursor(String path)
    {
        // parent is compared without case, so both "a" and "A" list the same folders; the caller
        // closes the cursor.
        return database.rawQuery("SELECT * FROM " + FOLDER_TAB + " WHERE parent=? COLLATE NOCASE ORDER BY name COLLATE NOCASE",
                new String[] {path});
    }

    /**
     * Alias names of getFolderCursor.
     */
    public final Cursor queryCountries(String path)          { return getFolderCursor(path); }
    public final Cursor queryWorldDatabase(String path)      { return getFolderCursor(path); }

    public static void readFolder(CountryRecord rec, Cursor c)
    {
        // Reads by position, in the folder table's column order from createTables (0 _id, 1 path,
        // 3 name, 4 text_res1, 5 show_on_map, 6 icon_type), so the cursor must select the folder
        // columns in that order.
        rec.itemId = c.getInt(0);
        rec.itemType = NavItem.ITEMTYPE_FOLDER;
        rec.path = c.getString(1);
        rec.name = c.getString(3);
        rec.notes = c.getString(4);
        rec.showOnMap = c.getInt(5);
        rec.iconType = c.getInt(6);
    }

    public static void readCountry(CountryRecord rec, Cursor c)
    {
        readFolder(rec, c);
    }

    /** Reads a folder row into an item of type ITEMTYPE_FOLDER. */
    public static void readFolderItem(NavItem item, Cursor c)
    {
        item.itemId = c.getInt(0);
        item.itemType = NavItem.ITEMTYPE_FOLDER;
        // Column 2 is parent, so item.path gets the folder's parent path, while item.name carries
        // the folder's own name.
        item.path = c.getString(2);
        item.name = c.getString(3);
        item.notes = c.getString(4);
        item.showOnMap = c.getInt(5);
        item.iconType = c.getInt(6);
    }

    /** Ids of path and of all its sub-folders, for an IN (...) clause. */
    private String folderIds(String path, boolean withSubfolders)
    {
        StringBuilder sb = new StringBuilder();
        // Starts with the folder's own id, -1 for an unknown path; -1 matches no row, so the IN
        // list stays valid.
        sb.append(findPathId(path, false));
        if (withSubfolders) {
            // Sub-folders are found by path prefix: for "A/B" the pattern "A/B/%" matches "A/B/C"
            // and "A/B/C/D" but not "A/BX". For the root the pattern is "%", which matches every
            // folder.
            Cursor c = database.rawQuery("SELECT _id FROM " + FOLDER_TAB + " WHERE path LIKE ? ESCAPE '\\'",
                    new String[] {likeEscape(path.isEmpty() ? "" : path + PATH_SEPARATOR) + "%"});
            try {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                    sb.append(',').append(c.getLong(0));
            } finally {
                c.close();
            }
        }
        return sb.toString();
    }

    private static String likeEscape(String s)
    {
        // The backslash is escaped first, so the escapes added after it are not doubled: "a_b%"
        // becomes "a\_b\%". Every LIKE below pairs it with ESCAPE '\'.
        return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    /** Number of items in the folder (and its sub-folders). */
    public final long countFolderEntries(String path, boolean withoutSubfolders)
    {
        // withoutSubfolders is inverted into folderIds' withSubfolders flag; the ids are numbers
        // built here, so they are joined into the SQL text instead of bound.
        return DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + ITEM_TAB + " WHERE path_id IN ("
                + folderIds(path, !withoutSubfolders) + ")", null);
    }

    public final long countRecords(String path, boolean withoutSubfolders)
    {
        return countFolderEntries(path, withoutSubfolders);
    }

    /** Deletes the folder parent/name with its items and sub-folders. */
    public final boolean deleteFolder(String parent, String name)
    {
        String path = joinPath(parent, name);
        // An unknown folder returns false before any delete. When parent and name are both empty
        // the path is the root, whose id 0 passes, and every folder with its items is deleted.
        if (findPathId(path, false) < 0)
            return false;
        try {
            // The ids are gathered before anything is deleted, because the second statement
            // removes the folder rows they come from.
            String ids = folderIds(path, true);
            // Items go first, then the folder rows; both statements use the same id list.
            database.execSQL("DELETE FROM " + ITEM_TAB + " WHERE path_id IN (" + ids + ")");
            database.execSQL("DELETE FROM " + FOLDER_TAB + " WHERE _id IN (" + ids + ")");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Renames the route folder parent/oldName; the routes and folders in it move to the new path. */
    public final boolean renameFolder(String parent, String oldName, String newName)
    {
        String oldPath = joinPath(parent, oldName);
        String newPath = joinPath(parent, newName);
        // Shared bind values of both UPDATEs: the new prefix, the 1-based position after the old
        // prefix, the exact old path, and the pattern of paths inside it. Example: old "R/A" and
        // new "R/B" turn "R/A/X" into "R/B" plus substr("R/A/X", 4) = "R/B/X", and "R/A" itself
        // into "R/B".
        Object[] args = {newPath, oldPath.length() + 1, oldPath, likeEscape(oldPath + PATH_SEPARATOR) + "%"};
        try {
            database.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("name", newName);
            // The folder's own row sits in its parent path, and only its name changes. When no
            // such folder row exists the method returns false, and finally ends the transaction
            // without success, so nothing is kept.
            if (database.update(ROUTE_TAB, cv, "path=? AND name=? AND type=" + ROUTE_TYPE_FOLDER, new String[] {parent, oldName}) <= 0)
                return false;
            // Routes in the folder and in its sub-folders get the new path prefix.
            database.execSQL("UPDATE " + ROUTE_TAB + " SET path=?||substr(path,?) WHERE path=? OR path LIKE ? ESCAPE '\\'", args);
            // Waypoints refer to routes by path text, so they get the same prefix as the routes
            // above.
            database.execSQL("UPDATE " + ROUTE_WPT_TAB + " SET route_path=?||substr(route_path,?) WHERE route_path=? OR route_path LIKE ? ESCAPE '\\'", args);
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on every path; without setTransactionSuccessful, after an early return or an
            // exception, all updates are rolled back.
            database.endTransaction();
        }
    }

    /** Renames parent/oldName (and the paths below it); notes and showOnMap change when given. */
    public final boolean renameFolder(String parent, String oldName, String newName, String notes, int showOnMap)
    {
        String oldPath = joinPath(parent, oldName);
        String newPath = joinPath(parent, newName);
        long id = findPathId(oldPath, false);
        // id <= 0 rejects both an unknown folder and the root, which has no row to rename.
        if (id <= 0)
            return false;
        // A case-only rename of the same folder is allowed; renaming onto a different existing
        // folder is refused.
        if (!oldPath.equalsIgnoreCase(newPath) && findPathId(newPath, false) >= 0)
            return false;
        try {
            database.beginTransaction();
            ContentValues cv = new ContentValues();
            cv.put("path", newPath);
            cv.put("name", newName);
            // Null notes leaves the stored notes as they are.
            if (notes != null)
                cv.put("text_res1", notes);
            // A negative showOnMap leaves the stored flag as it is.
            if (showOnMap >= 0)
                cv.put("show_on_map", showOnMap);
            // The folder's own row takes the new path and name; its parent column stays, because
            // the folder does not move.
            database.update(FOLDER_TAB, cv, "_id=?", new String[] {String.valueOf(id)});
            int n = oldPath.length();
            // Rewrites every descendant's path and parent, both of which start with the old path.
            // Example: old "A/B" (n = 3), new "A/C": folder "A/B/D" with parent "A/B" becomes
            // "A/C/D" with parent "A/C". Items hold folder ids, not paths, so they need no update.
            database.execSQL("UPDATE " + FOLDER_TAB + " SET path=?||substr(path,?), parent=?||substr(parent,?) "
                    + "WHERE path LIKE ? ESCAPE '\\'",
                    new Object[] {newPath, n + 1, newPath, n + 1, likeEscape(oldPath + PATH_SEPARATOR) + "%"});
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
    }

    //--------------------------------------------------------------------------------------------
    // Nav items
    //--------------------------------------------------------------------------------------------

    private static ContentValues itemValues(NavItem it, long pathId)
    {
        ContentValues cv = new ContentValues();
        // Only the folder id is stored; an item's path is recovered through the folder join when
        // it is read.
        cv.put("path_id", pathId);
        cv.put("name", it.name);
        cv.put("item_type", it.itemType);
        cv.put("latitude", it.latitude);
        cv.put("longitude", it.longitude);
        cv.put("elev", it.elev);
        cv.put("mag_dir", it.magDir);
        cv.put("descent_angle", it.descentAngle);
        cv.put("rwy_length", it.rwyLength);
        cv.put("loc_latitude", it.locLatitude);
        cv.put("loc_longitude", it.locLongitude);
        cv.put("mag_var", it.magVar);
        cv.put("thr_cross_alt", it.thrCrossAltitude);
        // notes are stored in text_res1, issueDate in int_res1 and issueType in int_res2; the
        // readers and the WHERE clauses below use the same mapping.
        cv.put("text_res1", it.notes);
        cv.put("true_dir", it.trueDirection);
        cv.put("int_res1", it.issueDate);
        cv.put("rwy_width", it.rwyWidth);
        cv.put("icao", it.icao);
        cv.put("int_res2", it.issueType);
        cv.put("loc_true_dir", it.locTrueDir);
        cv.put("vfrifr", it.flightRule);
        cv.put("item_type_detail", it.detail);
        cv.put("rwy_md", it.rwyMainTrueDir);
        cv.put("description", it.description);
        cv.put("url", it.url);
        cv.put("country", it.country);
        cv.put("show_on_map", it.showOnMap);
        cv.put("info", it.info);
        return cv;
    }

    private static String stringOrEmpty(Cursor c, String column)
    {
        // An absent column and SQL NULL both read as "", so text fields never come back null.
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    /** Reads an item row (columns by name, so any SELECT with the item columns works). */
    public static void readNavItem(NavItem it, Cursor c)
    {
        // A cursor without item_type is taken for a folder row and read by position, so it must
        // list the folder table's columns in their table order.
        if (c.getColumnIndex("item_type") < 0) {
            // a folder row (folder listings hold folders and items)
            readFolderItem(it, c);
            return;
        }
        // Columns are looked up by name, so any column order works; getColumnIndexOrThrow throws
        // when a needed column is not in the SELECT.
        it.itemId = c.getInt(c.getColumnIndexOrThrow("_id"));
        it.pathId = c.getInt(c.getColumnIndexOrThrow("path_id"));
        it.name = stringOrEmpty(c, "name");
        it.itemType = c.getInt(c.getColumnIndexOrThrow("item_type"));
        it.latitude = c.getDouble(c.getColumnIndexOrThrow("latitude"));
        it.longitude = c.getDouble(c.getColumnIndexOrThrow("longitude"));
        it.elev = c.getFloat(c.getColumnIndexOrThrow("elev"));
        it.magDir = c.getFloat(c.getColumnIndexOrThrow("mag_dir"));
        it.descentAngle = c.getFloat(c.getColumnIndexOrThrow("descent_angle"));
        it.rwyLength = c.getFloat(c.getColumnIndexOrThrow("rwy_length"));
        it.locLatitude = c.getDouble(c.getColumnIndexOrThrow("loc_latitude"));
        it.locLongitude = c.getDouble(c.getColumnIndexOrThrow("loc_longitude"));
        it.magVar = c.getFloat(c.getColumnIndexOrThrow("mag_var"));
        it.thrCrossAlt = it.thrCrossAltitude = c.getFloat(c.getColumnIndexOrThrow("thr_cross_alt"));
        it.notes = stringOrEmpty(c, "text_res1");
        it.trueDirection = c.getFloat(c.getColumnIndexOrThrow("true_dir"));
        it.issueDate = c.getInt(c.getColumnIndexOrThrow("int_res1"));
        it.rwyWidth = c.getFloat(c.getColumnIndexOrThrow("rwy_width"));
        it.icao = stringOrEmpty(c, "icao");
        it.issueType = c.getInt(c.getColumnIndexOrThrow("int_res2"));
        it.locTrueDir = c.getFloat(c.getColumnIndexOrThrow("loc_true_dir"));
        it.flightRule = c.getInt(c.getColumnIndexOrThrow("vfrifr"));
        it.detail = c.getInt(c.getColumnIndexOrThrow("item_type_detail"));
        it.rwyMainTrueDir = c.getFloat(c.getColumnIndexOrThrow("rwy_md"));
        it.description = stringOrEmpty(c, "description");
        it.url = stringOrEmpty(c, "url");
        it.country = stringOrEmpty(c, "country");
        it.showOnMap = c.getInt(c.getColumnIndexOrThrow("show_on_map"));
        it.info = stringOrEmpty(c, "info");
        // path exists only in queries joined with the folder table (ITEM_SELECT); other cursors
        // leave it.path as it was.
        int p = c.getColumnIndex("path");
        if (p >= 0 && !c.isNull(p))
            it.path = c.getString(p);
    }

    public static void fillNavItem(NavItem it, Cursor c)
    {
        readNavItem(it, c);
    }

    public static void readNavItem(CountryRecord rec, Cursor c)
    {
        // Reads through a temporary NavItem so the column mapping lives in one reader; only the
        // fields copied below reach the record.
        NavItem it = new NavItem();
        readNavItem(it, c);
        rec.itemId = it.itemId;
        rec.itemType = it.itemType;
        rec.latitude = it.latitude;
        rec.longitude = it.longitude;
        rec.name = it.name;
        rec.notes = it.notes;
        rec.country = it.country;
        rec.icao = it.icao;
        rec.info = it.info;
        rec.rwyLength = it.rwyLength;
        rec.detail = it.detail;
        rec.descentAngle = it.descentAngle;
        rec.trueDirection = it.trueDirection;
        rec.elev = it.elev;
        rec.thrCrossAlt = it.thrCrossAltitude;
        rec.showOnMap = it.showOnMap;
        rec.issueType = it.issueType;
        rec.issueDate = it.issueDate;
        rec.pathId = it.pathId;
        rec.path = it.path;
    }

    /** Reads the row; with details the folder path is looked up too. */
    public final void readItemDetails(NavItem it, Cursor c, boolean details, boolean withPath)
    {
        readNavItem(it, c);
        // A row read without the folder join gets its path by a second look-up of pathId; a folder
        // id with no row leaves the path unchanged.
        if (withPath && (it.path == null || it.path.isEmpty())) {
            String path = getPathById(it.pathId);
            if (path != null)
                it.path = path;
        }
    }

    // Items with the path of their folder (the folder columns other than path stay out, so the item columns keep their names).
    private static final String FOLDER_JOIN = " LEFT JOIN (SELECT _id AS folder_id,path FROM " + FOLDER_TAB + ") f ON "
            + ITEM_TAB + ".path_id=f.folder_id";
    /**
     * LEFT JOIN keeps items whose folder has no row, such as those at the root (path_id 0); their
     * path is NULL, which readNavItem skips.
     */
    private static final String ITEM_SELECT = "SELECT " + ITEM_TAB + ".*,f.path AS path FROM " + ITEM_TAB + FOLDER_JOIN;

    private NavItem readOne(String where, String[] args)
    {
        // where is pasted into the SQL and only values go through args; LIMIT 1 makes the first
        // matching row win, in no set order.
        Cursor c = database.rawQuery(ITEM_SELECT + " WHERE " + where + " LIMIT 1", args);
        try {
            if (!c.moveToFirst())
                return null;
            NavItem it = new NavItem();
            readNavItem(it, c);
            return it;
        } finally {
            c.close();
        }
    }

    private NavItem[] readAll(String where, String[] args, String order)
    {
        // order is SQL text from the callers, placed after ORDER BY; null leaves the rows
        // unordered.
        Cursor c = database.rawQuery(ITEM_SELECT + " WHERE " + where + (order == null ? "" : " ORDER BY " + order), args);
        try {
            // Sized from getCount before the loop, so the array holds exactly the rows read.
            NavItem[] items = new NavItem[c.getCount()];
            int i = 0;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                items[i] = new NavItem();
                readNavItem(items[i++], c);
            }
            return items;
        } finally {
            c.close();
        }
    }

    public final NavItem getNavItem(int id)
    {
        return readOne(ITEM_TAB + "._id=?", new String[] {String.valueOf(id)});
    }

    /**
     * Alias names of getNavItem.
     */
    public final NavItem getNavItemById(int id)       { return getNavItem(id); }
    public final NavItem loadItem(int id)             { return getNavItem(id); }
    public final NavItem loadNavItem(int id)          { return getNavItem(id); }
    public final NavItem findNavItem(int id)          { return getNavItem(id); }
    /** Number of items of this name (and notes ...) in the folder, as countItems. */
    public final int findNavItem(String path, String name, String notes, String icao, String country)
    {
        return countItems(path, name, notes, icao, country);
    }
    /**
     * The long is cast to int, so an id above Integer.MAX_VALUE wraps to a different id.
     */
    public final NavItem findNavItem(long id)         { return getNavItem((int) id); }

    public final NavItem getItem(int id, boolean withPath)
    {
        // Every ITEM_SELECT row already carries the folder path, so the item comes back with it.
        return getNavItem(id);
    }

    /** Opens the database for the one read. */
    public static NavItem getItemStatic(int id)
    {
        // Opens its own instance for the one read; with the open lock set it returns null.
        NavDatabase db = new NavDatabase();
        if (!db.open(null, false))
            return null;
        try {
            return db.getNavItem(id);
        } finally {
            db.close();
        }
    }

    public final NavItem getItemWithPath(String path, String name, String notes)
    {
        // An unknown folder gives null without querying the items.
        long pathId = findPathId(path, false);
        if (pathId < 0)
            return null;
        // The name ignores case, but the notes must match exactly; null notes match only "".
        return readOne("path_id=? AND name=? COLLATE NOCASE AND text_res1=?",
                new String[] {String.valueOf(pathId), name, notes == null ? "" : notes});
    }

    public final NavItem findItem(String path, String name, String notes, String icao)
    {
        long pathId = findPathId(path, false);
        if (pathId < 0)
            return null;
        // A given ICAO code takes precedence, and the name and notes are then ignored.
        if (icao != null && !icao.isEmpty())
            return readOne("path_id=? AND icao=? COLLATE NOCASE", new String[] {String.valueOf(pathId), icao});
        // Null notes drops the notes condition here, unlike getItemWithPath, where null means "".
        return readOne("path_id=? AND name=? COLLATE NOCASE" + (notes == null ? "" : " AND text_res1=?"),
                notes == null ? new String[] {String.valueOf(pathId), name} : new String[] {String.valueOf(pathId), name, notes});
    }

    /** The airport (or airport runway) with this ICAO code. */
    public final NavItem getNavItemByIcao(String icao)
    {
        // The first match only; with several airports of the same code, which one is returned is
        // not set.
        return readOne("icao=? COLLATE NOCASE AND item_type=" + NavItem.ITEMTYPE_APT, new String[] {icao});
    }

    public final NavItem findAirportRunway(String icao)
    {
        // An airport row is preferred; a runway row with the code is the fallback.
        NavItem apt = getNavItemByIcao(icao);
        if (apt != null)
            return apt;
        return readOne("icao=? COLLATE NOCASE AND item_type=" + NavItem.ITEMTYPE_RWY, new String[] {icao});
    }

    public final NavItem findAirport(String country, String icao)
    {
        return readOne("country=? COLLATE NOCASE AND icao=? COLLATE NOCASE AND item_type=" + NavItem.ITEMTYPE_APT,
                new String[] {country, icao});
    }

    public final String getAirportName(String icao, boolean withIcao)
    {
        NavItem apt = getNavItemByIcao(icao);
        // An unknown code gives the code itself with withIcao, otherwise "".
        if (apt == null)
            return withIcao ? icao : "";
        // Example: with withIcao, code "ABCD" and name "Field" give "ABCD Field".
        return withIcao ? icao + " " + apt.name : apt.name;
    }

    /** Name of the airport with this ICAO code, "" when none. */
    public final String findNameByIcao(String icao, boolean withIcao)
    {
        return getAirportName(icao, withIcao);
    }

    public final NavItem[] getRunways(String country, String icao)
    {
        // Runway, ILS and LOC rows of the airport, matched by country and code without case and
        // sorted by name.
        return readAll("country=? COLLATE NOCASE AND icao=? COLLATE NOCASE AND item_type IN (" + NavItem.ITEMTYPE_RWY + ","
                + NavItem.ITEMTYPE_ILS + "," + NavItem.ITEMTYPE_LOC + ")", new String[] {country, icao}, "name");
    }

    public final NavItem[] getRunwayItems(String country, String icao)
    {
        return getRunways(country, icao);
    }

    /** Runway surface detail of the airport's first runway (DETAIL_RWY_...), 0 when unknown. */
    public final int getAirportSurface(int pathId, String icao)
    {
        // The row of the longest runway by rwy_length decides the detail returned; an airport
        // without runway rows gives 0.
        Cursor c = database.rawQuery("SELECT item_type_detail FROM " + ITEM_TAB + " WHERE icao=? COLLATE NOCASE AND item_type="
                + NavItem.ITEMTYPE_RWY + " ORDER BY rwy_length DESC LIMIT 1", new String[] {icao});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /** Icon of an airport: the detail of its row in the folder, -1 when not found. */
    public final int getAirportIconType(int pathId, String icao)
    {
        // Needs the airport's row in that exact folder; -1 when it is not there.
        Cursor c = database.rawQuery("SELECT item_type_detail FROM " + ITEM_TAB + " WHERE path_id=? AND icao=? COLLATE NOCASE AND item_type="
                + NavItem.ITEMTYPE_APT, new String[] {String.valueOf(pathId), icao});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    public final int getIconType(int pathId, String icao)
    {
        return getAirportIconType(pathId, icao);
    }

    /** Inserts the item into the folder path (made when missing). */
    public final boolean insertItem(String path, NavItem it)
    {
        // The folder is made on demand; if that fails, false is returned with nothing inserted.
        long pathId = findPathId(path, true);
        if (pathId < 0)
            return false;
        // The returned row id is -1 when the insert fails, and the item is then left untouched.
        long id = database.insert(ITEM_TAB, null, itemValues(it, pathId));
        if (id < 0)
            return false;
        // On success the item takes its row id, folder id and path, so the same object can later
        // be updated or deleted.
        it.itemId = (int) id;
        it.pathId = (int) pathId;
        it.path = path;
        return true;
    }

    public final boolean insertAirport(String path, NavItem it)
    {
        return insertItem(path, it);
    }

    /** With overwrite an item of the same name and notes in the folder is replaced. */
    public final boolean insertNavItem(String path, NavItem it, boolean overwrite)
    {
        // Overwrite removes only the first match of name and notes (getItemWithPath reads one
        // row); further duplicates stay.
        if (overwrite) {
            NavItem old = getItemWithPath(path, it.name, it.notes);
            if (old != null)
                deleteItem(old.itemId);
        }
        return insertItem(path, it);
    }

    /** Writes the item over the row id; newPathId >= 0 moves it into that folder. */
    public final boolean updateItem(int id, long newPathId, NavItem it)
    {
        // A negative newPathId keeps the item's own pathId.
        ContentValues cv = itemValues(it, newPathId >= 0 ? newPathId : it.pathId);
        // If the item's pathId is negative too, path_id is left out of the update, so the row
        // keeps its folder.
        if (newPathId < 0 && it.pathId < 0)
            cv.remove("path_id");
        // False when no row has the id.
        return database.update(ITEM_TAB, cv, "_id=?", new String[] {String.valueOf(id)}) > 0;
    }

    /** Number of rows deleted, -1 on error. */
    public final int deleteItem(int id)
    {
        try {
            // Normally 1, and 0 when the id is unknown.
            return database.delete(ITEM_TAB, "_id=?", new String[] {String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Items of the folder with this name and notes: their count; ids[i] and issueDates[i] (days)
     * of the first ones, as many as the arrays hold.
     */
    public final int findItemIds(String path, String name, String notes, int[] ids, long[] issueDates)
    {
        // An unknown folder binds -1 as path_id, which matches no row, so the count is 0.
        Cursor c = database.rawQuery("SELECT _id,int_res1 FROM " + ITEM_TAB + " WHERE path_id=? AND name=? COLLATE NOCASE AND text_res1=?",
                new String[] {String.valueOf(findPathId(path, false)), name, notes == null ? "" : notes});
        try {
            int i = 0;
            // i counts every row, but only the first ids.length and issueDates.length values are
            // written, so short arrays just take the first matches.
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext(), i++) {
                if (ids != null && i < ids.length) ids[i] = c.getInt(0);
                if (issueDates != null && i < issueDates.length) issueDates[i] = c.getLong(1);
            }
            // The full count, which may exceed the arrays' lengths.
            return c.getCount();
        } finally {
            c.close();
        }
    }

    /** Items of the folder with this name (and notes when given). */
    public final int countItems(String path, String name, String notes, String icao, String country)
    {
        long pathId = findPathId(path, false);
        if (pathId < 0)
            return 0;
        ArrayList<String> args = new ArrayList<>();
        String where = "path_id=? AND name=? COLLATE NOCASE";
        args.add(String.valueOf(pathId));
        args.add(name);
        // Each optional condition is added only for a non-null argument; an empty string still
        // adds its condition and matches only empty columns.
        if (notes != null) { where += " AND text_res1=?"; args.add(notes); }
        if (icao != null) { where += " AND icao=? COLLATE NOCASE"; args.add(icao); }
        if (country != null) { where += " AND country=? COLLATE NOCASE"; args.add(country); }
        // where and args grow together, so each ? stays paired with its value.
        return (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + ITEM_TAB + " WHERE " + where,
                args.toArray(new String[0]));
    }

    public final int countMatching(String path, String name, String notes, int[] retId, String country)
    {
        int n = countItems(path, name, notes, null, country);
        // retId[0] is written only when something was counted; it becomes -1 when the
        // name-and-notes look-up finds no row.
        if (retId != null && n > 0) {
            NavItem it = getItemWithPath(path, name, notes);
            retId[0] = it == null ? -1 : it.itemId;
        }
        return n;
    }

    /** Items in the folder: the item columns. */
    public final Cursor getNavItemCursor(String path)
    {
        // An unknown folder binds -1 and gives an empty cursor; the caller closes it.
        return database.rawQuery(ITEM_SELECT + " WHERE path_id=? ORDER BY name COLLATE NOCASE",
                new String[] {String.valueOf(findPathId(path, false))});
    }

    /** Items in the folder that a user changed (issue type user defined or contributor). */
    public final Cursor getCorrectionItemCursor(String path)
    {
        // The two issue types are constants pasted as numbers; only the folder id is bound.
        return database.rawQuery(ITEM_SELECT + " WHERE path_id=? AND int_res2 IN (" + NavItem.ISSUE_USER_DEFINED + ","
                + NavItem.ISSUE_CONTRIBUTOR + ") ORDER BY name COLLATE NOCASE", new String[] {String.valueOf(findPathId(path, false))});
    }

    /** Airports of the folder and its sub-folders (each airport's own folder): column 0 is the country, 1 the ICAO. */
    public final Cursor queryAirports(String path)
    {
        // The ids are numbers from folderIds, so no values are bound.
        return database.rawQuery("SELECT country,icao FROM " + ITEM_TAB + " WHERE path_id IN (" + folderIds(path, true) + ") AND item_type=" + NavItem.ITEMTYPE_APT
                + " ORDER BY icao", null);
    }

    private static String flightRuleWhere(boolean showVfr, boolean showIfr)
    {
        // items without flight rules are always shown
        String rules = String.valueOf(NavItem.FLIGHT_RULE_NOT_SPEC);
        // Example: showVfr alone gives "vfrifr IN (NOT_SPEC,VFR)" with the constants' values; both
        // flags false keeps only items without a flight rule.
        if (showVfr) rules += "," + NavItem.FLIGHT_RULE_VFR;
        if (showIfr) rules += "," + NavItem.FLIGHT_RULE_IFR;
        return "vfrifr IN (" + rules + ")";
    }

    /** Items directly in the folder, of the shown flight rules, by name. */
    public final Cursor queryFlightRules(String path, boolean showVfr, boolean showIfr)
    {
        // Only the folder itself is searched here, not its sub-folders.
        return database.rawQuery(ITEM_SELECT + " WHERE path_id=? AND " + flightRuleWhere(showVfr, showIfr) + " ORDER BY name COLLATE NOCASE",
                new String[] {String.valueOf(findPathId(path, false))});
    }

    /**
     * Items in the folder and its sub-folders of the shown flight rules; name, item type (-1 any),
     * ICAO, country and notes narrow it when given, and search matches name or ICAO.
     */
    public final Cursor queryFiltered(String path, String name, int itemType, String icao, String country, String notes,
            boolean showVfr, boolean showIfr, String search)
    {
        ArrayList<String> args = new ArrayList<>();
        // The folder and its sub-folders are always searched, and the flight rule condition is
        // always present.
        String where = "path_id IN (" + folderIds(path, true) + ") AND " + flightRuleWhere(showVfr, showIfr);
        if (name != null && !name.isEmpty()) { where += " AND name=? COLLATE NOCASE"; args.add(name); }
        // itemType is an int pasted as text; any negative value means every type.
        if (itemType >= 0) where += " AND item_type=" + itemType;
        if (icao != null && !icao.isEmpty()) { where += " AND icao=? COLLATE NOCASE"; args.add(icao); }
        if (country != null && !country.isEmpty()) { where += " AND country=? COLLATE NOCASE"; args.add(country); }
        if (notes != null && !notes.isEmpty()) { where += " AND text_res1=?"; args.add(notes); }
        // The search matches anywhere in the name or ICAO: "ab" becomes "%ab%", with LIKE
        // wildcards in the text escaped first.
        if (search != null && !search.isEmpty()) {
            where += " AND (name LIKE ? ESCAPE '\\' OR icao LIKE ? ESCAPE '\\')";
            String like = "%" + likeEscape(search) + "%";
            args.add(like);
            args.add(like);
        }
        return database.rawQuery(ITEM_SELECT + " WHERE " + where + " ORDER BY name COLLATE NOCASE", args.toArray(new String[0]));
    }

    /** Rows (_id, item_type) of the folder's items that pass the filter's type flags. */
    public final Cursor queryByFilter(String path, NavItemFilter filter)
    {
        ArrayList<String> args = new ArrayList<>();
        // Only FOLDER_WITHOUT_SUBFOLDERS limits the search to the folder itself; every other
        // section also searches the sub-folders.
        String where = "path_id IN (" + folderIds(path, filter.databaseSection != NavItemFilter.FOLDER_WITHOUT_SUBFOLDERS) + ")"
                + typeWhere(filter);
        // args stays empty, because typeWhere pastes its numbers into the text.
        return database.rawQuery("SELECT _id,item_type FROM " + ITEM_TAB + " WHERE " + where, args.toArray(new String[0]));
    }

    /** Id, longitude and latitude of every item of the selected folder of path and its sub-folders (deleting the far ones). */
    public final Cursor queryItems(String path, String selected)
    {
        // The folder searched is path/selected, together with its sub-folders.
        return database.rawQuery("SELECT _id,longitude,latitude FROM " + ITEM_TAB + " WHERE path_id IN ("
                + folderIds(joinPath(path, selected), true) + ")", null);
    }

    private static String typeWhere(NavItemFilter f)
    {
        StringBuilder sb = new StringBuilder();
        // types and on are parallel arrays: on[i] switches types[i], so both must keep the same
        // length and order.
        int[] types = {NavItem.ITEMTYPE_ILS, NavItem.ITEMTYPE_VOR, NavItem.ITEMTYPE_FIX, NavItem.ITEMTYPE_LOC, NavItem.ITEMTYPE_NDB,
                NavItem.ITEMTYPE_WPT, NavItem.ITEMTYPE_TWPT, NavItem.ITEMTYPE_RWY, NavItem.ITEMTYPE_APT, NavItem.ITEMTYPE_OBST,
                NavItem.ITEMTYPE_MB, NavItem.ITEMTYPE_HP};
        boolean[] on = {f.ils, f.vor, f.fix, f.loc, f.ndb, f.wpt, f.twpt, f.rwy, f.apt, f.obst, f.marker, f.holdPat};
        // Builds the comma list of switched-on types. If none is on, the return below gives "" for
        // a text search and otherwise " AND 0", a false condition that yields no rows.
        for (int i = 0; i < types.length; i++)
            if (on[i])
                sb.append(sb.length() == 0 ? "" : ",").append(types[i]);
        // a text search of a reset filter (NavItemList.findText, RouteEditSearchThread) looks in every type
        if (sb.length() == 0)
            return f.findString != null && !f.findString.isEmpty() ? "" : " AND 0";
        String where = " AND item_type IN (" + sb + ")";
        // A flight rule condition is added only when some rule is off; with all three on none is
        // needed, and with all three off it becomes AND 0.
        if (!(f.ifr && f.vfr && f.flightRulesNotSpec)) {
            StringBuilder rules = new StringBuilder();
            if (f.flightRulesNotSpec) rules.append(NavItem.FLIGHT_RULE_NOT_SPEC);
            if (f.vfr) rules.append(rules.length() == 0 ? "" : ",").append(NavItem.FLIGHT_RULE_VFR);
            if (f.ifr) rules.append(rules.length() == 0 ? "" : ",").append(NavItem.FLIGHT_RULE_IFR);
            where += rules.length() == 0 ? " AND 0" : " AND vfrifr IN (" + rules + ")";
        }
        // The minimum runway length applies only to airport rows; other types pass through the OR.
        // Example: a minimum of 2000 keeps an airport with rwy_length 2500 and drops one with 1500
        // or with the -1000000 default.
        if (f.minRwyLength_ft > -1000000 && f.apt)
            where += " AND (item_type<>" + NavItem.ITEMTYPE_APT + " OR rwy_length>=" + f.minRwyLength_ft + ")";
        return where;
    }

    private static boolean detailOn(boolean[] details, int detail)
    {
        // A null array, a negative detail or one beyond the array counts as shown; only an
        // explicit false hides it. Example: {true, false} hides detail 1 and shows detail 5.
        return details == null || detail < 0 || detail >= details.length || details[detail];
    }

    /** A filter's SQL: the type flags, the folder section, the search text and the area around latitude/longitude. */
    private String filterSql(NavItemFilter f, ArrayList<String> args)
    {
        // Starting with "1" lets every condition after it begin with AND.
        String where = "1" + typeWhere(f);
        // The folder condition is skipped for the whole database, or when the filter has no path.
        if (f.databaseSection != NavItemFilter.WHOLE_DATABASE && f.path != null)
            where += " AND path_id IN (" + folderIds(f.path, f.databaseSection == NavItemFilter.FOLDER_WITH_SUBFOLDERS) + ")";
        // The search patterns are the only bound values; everything else is pasted in as numbers.
        if (f.findString != null && !f.findString.isEmpty()) {
            where += " AND (name LIKE ? ESCAPE '\\' OR icao LIKE ? ESCAPE '\\')";
            String like = "%" + likeEscape(f.findString) + "%";
            args.add(like);
            args.add(like);
        }
        // The area applies only when both coordinates are above the -1000000 sentinel and the
        // distance is positive.
        if (f.latitude > -1000000 && f.longitude > -1000000 && f.maxDist_m > 0) {
            // The condition is a latitude and longitude range, so items in its corners pass even
            // if farther than maxDist_m.
            BoundingBox b = BoundingBox.fromCenter(f.latitude, f.longitude, f.maxDist_m);
            where += " AND latitude BETWEEN " + b.minLat + " AND " + b.maxLat + " AND longitude BETWEEN " + b.minLon + " AND " + b.maxLon;
        }
        // Narrows the result to items marked user-defined in int_res2.
        if (f.forceUserDefined)
            where += " AND int_res2=" + NavItem.ISSUE_USER_DEFINED;
        // A custom select must name columns valid for the item table joined as in FOLDER_JOIN;
        // "SELECT *", in any case and with spaces at the ends, falls back to ITEM_SELECT, which
        // adds the folder path.
        String select = f.select == null || f.select.trim().equalsIgnoreCase("SELECT *") ? ITEM_SELECT
                : f.select + " FROM " + ITEM_TAB + FOLDER_JOIN;
        return select + " WHERE " + where;
    }

    /** Items that pass the filter. */
    public final Cursor query(NavItemFilter f)
    {
        ArrayList<String> args = new ArrayList<>();
        String sql = filterSql(f, args);
        // Sorted by name without case; the caller closes the cursor.
        return database.rawQuery(sql + " ORDER BY name COLLATE NOCASE", args.toArray(new String[0]));
    }

    /**
     * Alias names of query(NavItemFilter).
     */
    public final Cursor findNavItems(NavItemFilter f)     { return query(f); }
    public final Cursor queryNavItems(NavItemFilter f)    { return query(f); }
    public final Cursor queryNearby(NavItemFilter f)      { return query(f); }

    /** Obstacles of the filter's area; order 0 by name, otherwise by height from the highest. */
    public final Cursor queryObstacles(NavItemFilter f, int order)
    {
        ArrayList<String> args = new ArrayList<>();
        String sql = filterSql(f, args);
        // Same conditions and bound values as query(); only the sort differs.
        return database.rawQuery(sql + (order == 0 ? " ORDER BY name COLLATE NOCASE" : " ORDER BY elev DESC"), args.toArray(new String[0]));
    }

    private static double distance2(double lat1, double lon1, double lat2, double lon2)
    {
        // A flat-earth distance in squared degrees, where a longitude difference shrinks by the
        // cosine of the mean latitude. It is only compared, so the square root is skipped.
        // Example: at latitude 60, one degree of longitude counts as 0.5.
        double dLat = lat2 - lat1;
        double dLon = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
        return dLat * dLat + dLon * dLon;
    }

    private NavItem nearest(float range_m, float lat, float lon, String typeWhere, boolean[] aptDetails)
    {
        // The box narrows the rows in SQL; the nearest among them is chosen here by distance2.
        BoundingBox b = BoundingBox.fromCenter(lat, lon, range_m);
        Cursor c = database.rawQuery(ITEM_SELECT + " WHERE latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?" + typeWhere,
                new String[] {String.valueOf(b.minLat), String.valueOf(b.maxLat), String.valueOf(b.minLon), String.valueOf(b.maxLon)});
        try {
            NavItem best = null;
            double bestDist = Double.MAX_VALUE;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                NavItem it = new NavItem();
                readNavItem(it, c);
                // Airports whose detail is switched off are skipped before the distance test;
                // other types are never filtered by detail.
                if (it.itemType == NavItem.ITEMTYPE_APT && !detailOn(aptDetails, it.detail))
                    continue;
                double d = distance2(lat, lon, it.latitude, it.longitude);
                // Strict less-than keeps the first of two equally near items.
                if (d < bestDist) {
                    bestDist = d;
                    best = it;
                }
            }
            // null when no matching item lies in the box.
            return best;
        } finally {
            c.close();
        }
    }

    /** The nearest airport within range_m of a detail marked in aptDetails (all details when null). */
    public final NavItem findNearestItem(float range_m, float lat, float lon, boolean[] aptDetails)
    {
        // Only airport rows are considered, and aptDetails applies to them.
        return nearest(range_m, lat, lon, " AND item_type=" + NavItem.ITEMTYPE_APT, aptDetails);
    }

    public final NavItem findNearestOfType(float range_m, float lat, float lon, int itemType)
    {
        return nearest(range_m, lat, lon, " AND item_type=" + itemType, null);
    }

    /** Marker beacons of the item's runway (same country and ICAO): detail (1 inner, 2 middle, 3 outer), latitude, longitude. */
    public final Cursor getMarkers(NavItem owner)
    {
        // Matched by the owner's ICAO code and country, so a runway item needs both set; the
        // caller closes the cursor.
        return database.rawQuery("SELECT item_type_detail,latitude,longitude FROM " + ITEM_TAB + " WHERE item_type=" + NavItem.ITEMTYPE_MB
                + " AND icao=? COLLATE NOCASE AND country=? COLLATE NOCASE", new String[] {owner.icao, owner.country});
    }

    //--------------------------------------------------------------------------------------------
    // Nav history
    //--------------------------------------------------------------------------------------------

    /** History rows (_id, name, notes, path, datetime), the latest first. */
    public final Cursor queryHistory(String columns)
    {
        // columns is pasted as SQL text, for example "_id,name"; the caller closes the cursor.
        return database.rawQuery("SELECT " + columns + " FROM " + HISTORY_TAB + " ORDER BY datetime DESC", null);
    }

    public final Cursor queryHistoryDates(String column)
    {
        return queryHistory(column);
    }

    /** The history row of the item, -1 when it is not there. */
    public final int findHistoryRank(String name, String notes, String path)
    {
        // Name, notes and path must all match exactly, case included.
        Cursor c = database.rawQuery("SELECT _id FROM " + HISTORY_TAB + " WHERE name=? AND notes=? AND path=?",
                new String[] {name, notes, path});
        try {
            // The "rank" is the row _id, which updateHistory takes back as its rank argument.
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    public final long insertHistory(String name, String notes, String path, long time)
    {
        ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("notes", notes);
        cv.put("path", path);
        cv.put("datetime", time);
        return database.insert(HISTORY_TAB, null, cv);
    }

    public final boolean updateHistory(String name, String notes, String path, long time, int rank)
    {
        ContentValues cv = new ContentValues();
        cv.put("datetime", time);
        // Only datetime is written, so the entry moves to its new place in queryHistory's
        // newest-first order.
        return database.update(HISTORY_TAB, cv, "_id=?", new String[] {String.valueOf(rank)}) > 0;
    }

    /** Deletes the history entries from lastDateTime back. */
    public final int trimHistory(long lastDateTime)
    {
        // Inclusive: an entry at exactly lastDateTime is deleted too.
        return database.delete(HISTORY_TAB, "datetime<=?", new String[] {String.valueOf(lastDateTime)});
    }

    //--------------------------------------------------------------------------------------------
    // Countries
    //--------------------------------------------------------------------------------------------

    /** The countries of the assets' list as "CODE Name" entries (the code, a space, the name). */
    public final String[] getCountryCodes()
    {
        ArrayList<String> codes = new ArrayList<>();
        // No open has passed a context yet, so the asset list cannot be read and null is returned.
        if (appContext == null)
            return null;
        // The reader is closed by try-with-resources on every path.
        try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(
                appContext.getAssets().open("countrycodes.txt")))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are expected as code;name. A line without ';' after its first character is
                // skipped; for example "XX;Some Land" becomes "XX Some Land".
                int sep = line.indexOf(';');
                if (sep > 0)
                    codes.add(line.substring(0, sep) + " " + line.substring(sep + 1));
            }
        } catch (java.io.IOException e) {
            e.printStackTrace();
            return null;
        }
        return codes.toArray(new String[0]);
    }

    public final String getCountryName(String code)
    {
        Cursor c = database.rawQuery("SELECT name FROM " + COUNTRY_TAB + " WHERE code=? COLLATE NOCASE", new String[] {code});
        try {
            // An unknown code gives "".
            return c.moveToFirst() ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    /** Records the imported build of a country. */
    public final long insertVersion(int builtNum, long airac, String countryName, String airacCycle)
    {
        // Delete then insert, so each country name keeps a single version row.
        database.delete(COUNTRY_TAB, "name=?", new String[] {countryName});
        ContentValues cv = new ContentValues();
        cv.put("name", countryName);
        String code = countryCodeOf(countryName);
        // When no code is found, the column keeps its default "".
        if (code != null)
            cv.put("code", code);
        cv.put("built_num", builtNum);
        cv.put("airac", airac);
        cv.put("airac_cycle", airacCycle);
        return database.insert(COUNTRY_TAB, null, cv);
    }

    /** The code of the country name in the assets' list, null when it is not there. */
    private String countryCodeOf(String countryName)
    {
        String[] codes = getCountryCodes();
        if (codes != null)
            for (String entry : codes) {
                // Splits at the first space, so a name with spaces still compares whole; "XX Some
                // Land" gives "XX" for "some land", since the compare ignores case.
                int sep = entry.indexOf(' ');
                if (sep > 0 && entry.substring(sep + 1).equalsIgnoreCase(countryName))
                    return entry.substring(0, sep);
            }
        return null;
    }

    /** Imported build number of the country, -1 when it has not been imported. */
    public final int getCountryBuiltNum(String countryName)
    {
        // The name is compared with case here, unlike findCountryIndex.
        Cursor c = database.rawQuery("SELECT built_num FROM " + COUNTRY_TAB + " WHERE name=?", new String[] {countryName});
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    /** Index of the country among the imported ones of this range type, -1 when missing. */
    public final int findCountryIndex(String rangeType, String countryName)
    {
        // The index is the row's position among all imported countries sorted by name, counted
        // from 0.
        Cursor c = database.rawQuery("SELECT name FROM " + COUNTRY_TAB + " ORDER BY name", null);
        try {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                if (c.getString(0).equalsIgnoreCase(countryName))
                    return c.getPosition();
            return -1;
        } finally {
            c.close();
        }
    }

    public final boolean setCountryEnabled(String code, boolean enabled)
    {
        ContentValues cv = new ContentValues();
        cv.put("enabled", enabled ? 1 : 0);
        // The argument is tested against both code and name, so either may be passed.
        return database.update(COUNTRY_TAB, cv, "code=? OR name=?", new String[] {code, code}) > 0;
    }

    /** Deletes the airspaces and VHF stations of the country code; airspaces deleted, -1 on error. */
    public final int deleteCountry(String code)
    {
        try {
            // The points go first, because they find their airspaces through the airspace rows
            // deleted next.
            database.execSQL("DELETE FROM " + AIRSPACE_COORD_TAB + " WHERE airspace_id IN (SELECT _id FROM " + AIRSPACE_TAB
                    + " WHERE country_code=?)", new Object[] {code});
            int n = database.delete(AIRSPACE_TAB, "country_code=?", new String[] {code});
            database.delete(VHF_TAB, "country_code=?", new String[] {code});
            database.delete(COUNTRY_TAB, "code=?", new String[] {code});
            // Only the airspaces are counted; deleted VHF and country rows are not.
            return n;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Deletes the country's world-database folder. */
    public final boolean deleteCountryData(String countryName)
    {
        // The country row is deleted first, so it is gone even when the folder delete below
        // returns false.
        database.delete(COUNTRY_TAB, "name=?", new String[] {countryName});
        return deleteFolder(WORLD_DATABASE, countryName);
    }

    /** Deletes the imported airports (and with vhf their frequencies) of the country code. */
    public final boolean deleteCountryAirports(String code, boolean vhf)
    {
        // Airport-related rows marked user-defined in int_res2 are kept.
        database.delete(ITEM_TAB, "country=? AND item_type IN (" + NavItem.ITEMTYPE_APT + "," + NavItem.ITEMTYPE_RWY + ","
                + NavItem.ITEMTYPE_ILS + "," + NavItem.ITEMTYPE_LOC + "," + NavItem.ITEMTYPE_MB + ") AND int_res2<>"
                + NavItem.ISSUE_USER_DEFINED, new String[] {code});
        if (vhf)
            database.delete(VHF_TAB, "country_code=?", new String[] {code});
        // Always true here; a failing delete throws instead of returning.
        return true;
    }

    public final boolean deleteCountryAirspaces(String code)
    {
        // Points first, then their airspaces, as in deleteCountry.
        database.execSQL("DELETE FROM " + AIRSPACE_COORD_TAB + " WHERE airspace_id IN (SELECT _id FROM " + AIRSPACE_TAB
                + " WHERE country_code=?)", new Object[] {code});
        database.delete(AIRSPACE_TAB, "country_code=?", new String[] {code});
        return true;
    }

    //--------------------------------------------------------------------------------------------
    // Import checks
    //--------------------------------------------------------------------------------------------

    /** Airports without a runway direction take the direction of their longest runway. */
    public final boolean checkAirports()
    {
        // Correlated subquery: each airport with unset rwy_md (-1000000 or lower) and a code takes
        // the true_dir of its longest runway of the same code and country. An airport with no such
        // runway gets NULL.
        return execAll("UPDATE " + ITEM_TAB + " SET rwy_md=(SELECT r.true_dir FROM " + ITEM_TAB + " r WHERE r.item_type="
                + NavItem.ITEMTYPE_RWY + " AND r.icao=" + ITEM_TAB + ".icao AND r.country=" + ITEM_TAB + ".country ORDER BY r.rwy_length DESC LIMIT 1) "
                + "WHERE item_type=" + NavItem.ITEMTYPE_APT + " AND rwy_md<=-1000000 AND icao<>''");
    }

    /** Same as checkAirports, for one country. */
    public final boolean checkRunwayDirections(Context context, Context activity, Object progress, String code, String icaoPrefix, String countryName)
    {
        try {
            // The same statement as checkAirports, narrowed to one country by the bound code.
            database.execSQL("UPDATE " + ITEM_TAB + " SET rwy_md=(SELECT r.true_dir FROM " + ITEM_TAB + " r WHERE r.item_type="
                    + NavItem.ITEMTYPE_RWY + " AND r.icao=" + ITEM_TAB + ".icao AND r.country=" + ITEM_TAB + ".country ORDER BY r.rwy_length DESC LIMIT 1) "
                    + "WHERE item_type=" + NavItem.ITEMTYPE_APT + " AND rwy_md<=-1000000 AND icao<>'' AND country=?", new Object[] {code});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Marker beacons of the country that lie on no runway's ICAO lose their ICAO code. */
    public final boolean checkMarkerBeacons(String code)
    {
        try {
            // A beacon whose code matches no airport row of the same country gets its ICAO
            // cleared, so getMarkers no longer ties it to that code.
            database.execSQL("UPDATE " + ITEM_TAB + " SET icao='' WHERE item_type=" + NavItem.ITEMTYPE_MB + " AND country=? AND icao NOT IN "
                    + "(SELECT icao FROM " + ITEM_TAB + " WHERE item_type=" + NavItem.ITEMTYPE_APT + " AND country=?)", new Object[] {code, code});
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** FIR idents are four letters of an existing FIR airspace code. */
    public final boolean isFirIdent(String ident)
    {
        // A cheap length check comes before the query; any airspace row with this code counts,
        // whatever its type.
        if (ident == null || ident.length() != 4)
            return false;
        return DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + AIRSPACE_TAB + " WHERE code=? COLLATE NOCASE",
                new String[] {ident}) > 0;
    }

    //--------------------------------------------------------------------------------------------
    // VHF stations
    //--------------------------------------------------------------------------------------------

    private static ContentValues vhfValues(VhfStation s)
    {
        // int_res1 and int_res2 hold issueDate and issueType, the same mapping as for items.
        ContentValues cv = new ContentValues();
        cv.put("country_code", s.countryCode);
        cv.put("icao_code", s.icaoCode);
        cv.put("call_sign", s.callSign);
        cv.put("type", s.type);
        cv.put("priority", s.priority);
        cv.put("frequency", s.frequency);
        cv.put("int_res1", s.issueDate);
        cv.put("int_res2", s.issueType);
        cv.put("frequency_info", s.frequencyInfo);
        return cv;
    }

    public static void readVhfStation(VhfStation s, Cursor c)
    {
        // Columns are read by name, so any column order in the SELECT works.
        s.id = c.getInt(c.getColumnIndexOrThrow("_id"));
        s.countryCode = stringOrEmpty(c, "country_code");
        s.icaoCode = stringOrEmpty(c, "icao_code");
        s.callSign = stringOrEmpty(c, "call_sign");
        s.type = c.getInt(c.getColumnIndexOrThrow("type"));
        s.priority = c.getInt(c.getColumnIndexOrThrow("priority"));
        s.frequency = stringOrEmpty(c, "frequency");
        s.issueDate = c.getInt(c.getColumnIndexOrThrow("int_res1"));
        s.issueType = c.getInt(c.getColumnIndexOrThrow("int_res2"));
        s.frequencyInfo = stringOrEmpty(c, "frequency_info");
    }

    public static void fillStation(VhfStation s, Cursor c)     { readVhfStation(s, c); }
    public static void readFrequency(VhfStation s, Cursor c)   { readVhfStation(s, c); }

    public final boolean insertVhf(VhfStation s)
    {
        // On success the station takes its row id, so a later saveStation updates it instead of
        // inserting again.
        long id = database.insert(VHF_TAB, null, vhfValues(s));
        if (id >= 0)
            s.id = (int) id;
        return id >= 0;
    }

    public final boolean insertVhfStation(VhfStation s)   { return insertVhf(s); }

    public final boolean updateVhf(VhfStation s)
    {
        return database.update(VHF_TAB, vhfValues(s), "_id=?", new String[] {String.valueOf(s.id)}) > 0;
    }

    public final boolean updateVhfValues(int id, ContentValues cv)
    {
        return database.update(VHF_TAB, cv, "_id=?", new String[] {String.valueOf(id)}) > 0;
    }

    /** Inserts a new station (id <= 0; row ids start at 1) or updates the stored one. */
    public final boolean saveStation(VhfStation s)
    {
        return s.id <= 0 ? insertVhf(s) : updateVhf(s);
    }

    public final boolean deleteStation(VhfStation s)
    {
        // False when no row has the station's id.
        return database.delete(VHF_TAB, "_id=?", new String[] {String.valueOf(s.id)}) > 0;
    }

    public final VhfStation getStation(int id)
    {
        Cursor c = database.rawQuery("SELECT * FROM " + VHF_TAB + " WHERE _id=?", new String[] {String.valueOf(id)});
        try {
            if (!c.moveToFirst())
                return null;
            VhfStation s = new VhfStation();
            readVhfStation(s, c);
            return s;
        } finally {
            c.close();
        }
    }

    public final VhfStation getStation(long id)   { return getStation((int) id); }

    /** The id itself when the station exists, -1 otherwise. */
    public final int getRowIndex(int id)
    {
        // Existence is checked by reading the whole row.
        return getStation(id) == null ? -1 : id;
    }

    /** Stations with these values; retId[0] gets the first one's id. */
    public final int findExisting(String country, String icao, String frequency, int type, int[] retId)
    {
        // Country and ICAO ignore case; the frequency must match as exact text, so "118.1" and
        // "118.100" differ.
        Cursor c = database.rawQuery("SELECT _id FROM " + VHF_TAB + " WHERE country_code=? COLLATE NOCASE AND icao_code=? COLLATE NOCASE"
                + " AND frequency=? AND type=?", new String[] {country, icao, frequency, String.valueOf(type)});
        try {
            // retId gets the first row's id, in no set order.
            if (retId != null && c.moveToFirst())
                retId[0] = c.getInt(0);
            return c.getCount();
        } finally {
            c.close();
        }
    }

    public final int findExisting(String country, String icao, String frequency, Integer type, int[] retId)
    {
        // Unboxing: a null type throws NullPointerException.
        return findExisting(country, icao, frequency, type.intValue(), retId);
    }

    public final int countVhfStations(String country, String icao, String frequency, int type, int[] retId)
    {
        return findExisting(country, icao, frequency, type, retId);
    }

    /** Id of the station with these values, -1 when none. */
    public final int findVhfId(String country, String icao, String frequency, int type, int[] unused)
    {
        // Starts at -1, so a miss returns -1 unchanged.
        int[] id = {-1};
        findExisting(country, icao, frequency, type, id);
        return id[0];
    }

    public final int countByCountry(String country, boolean withoutIcao)
    {
        // withoutIcao counts only the stations whose ICAO code is empty.
        return (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + VHF_TAB + " WHERE country_code=? COLLATE NOCASE"
                + (withoutIcao ? " AND icao_code=''" : ""), new String[] {country});
    }

    public final int countByIcao(String icao)
    {
        return (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + VHF_TAB + " WHERE icao_code=? COLLATE NOCASE",
                new String[] {icao});
    }

    /**
     * Stations of the country (when not empty) and ICAO code (when not empty) whose call sign or
     * frequency contain the search text, ordered by priority.
     */
    public final Cursor query(String country, String icao, boolean exactCountry, boolean byPriority, String search)
    {
        ArrayList<String> args = new ArrayList<>();
        // An empty country or ICAO drops that condition, so both empty with no search lists every
        // station.
        String where = "1";
        if (country != null && !country.isEmpty()) { where += " AND country_code=? COLLATE NOCASE"; args.add(country); }
        if (icao != null && !icao.isEmpty()) { where += " AND icao_code=? COLLATE NOCASE"; args.add(icao); }
        // The search also matches the ICAO code, not only call sign and frequency.
        if (search != null && !search.isEmpty()) {
            where += " AND (call_sign LIKE ? ESCAPE '\\' OR frequency LIKE ? ESCAPE '\\' OR icao_code LIKE ? ESCAPE '\\')";
            String like = "%" + likeEscape(search) + "%";
            args.add(like);
            args.add(like);
            args.add(like);
        }
        // byPriority sorts the highest priority first, then by type and frequency; otherwise by
        // ICAO code, type and frequency.
        return database.rawQuery("SELECT * FROM " + VHF_TAB + " WHERE " + where
                + (byPriority ? " ORDER BY priority DESC,type,frequency" : " ORDER BY icao_code,type,frequency"), args.toArray(new String[0]));
    }

    public final Cursor queryAirportFrequencies(String country, String icao, boolean exact, boolean byPriority, String search)
    {
        return query(country, icao, exact, byPriority, search);
    }

    public final Cursor queryCountryItems(String country, String icao, boolean exact, boolean byPriority, String search)
    {
        return query(country, icao, exact, byPriority, search);
    }

    public final Cursor queryNavItems(String country, String icao, boolean exact, boolean byPriority, String search)
    {
        return query(country, icao, exact, byPriority, search);
    }

    public final Cursor queryVhfCursor(String country, String icao, boolean exact, boolean byPriority, String search)
    {
        return query(country, icao, exact, byPriority, search);
    }

    public final Cursor getVhfStationCursor(String country, String icao, boolean exact, boolean byPriority, String search)
    {
        return query(country, icao, exact, byPriority, search);
    }

    /** The stations of the cursor; null when there are none. */
    private VhfStation[] readStations(Cursor c, boolean asFrequency)
    {
        try {
            // An empty result gives null rather than an empty array, and the cursor is closed
            // either way.
            if (c.getCount() == 0)
                return null;
            // With asFrequency the array's runtime type is VhfFrequency[], which is why
            // getVhfFrequencies' cast succeeds.
            VhfStation[] out = asFrequency ? new VhfFrequency[c.getCount()] : new VhfStation[c.getCount()];
            int i = 0;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                VhfStation s = asFrequency ? new VhfFrequency() : new VhfStation();
                readVhfStation(s, c);
                out[i++] = s;
            }
            return out;
        } finally {
            c.close();
        }
    }

    public final VhfStation[] getVhfStations(String country, String icao)
    {
        // Without an ICAO code nothing is looked up, so a whole-country list is never returned
        // here.
        if (icao == null || icao.isEmpty())
            return null;
        // Highest priority first; the empty search adds no condition.
        return readStations(query(country, icao, false, true, ""), false);
    }

    /**
     * Alias names of getVhfStations(country, icao).
     */
    public final VhfStation[] findAirportFrequencies(String country, String icao)      { return getVhfStations(country, icao); }
    public final VhfStation[] getVhfStationsForCountry(String country, String icao)    { return getVhfStations(country, icao); }

    public final VhfFrequency[] getVhfFrequencies(String country, String icao)
    {
        if (icao == null || icao.isEmpty())
            return null;
        return (VhfFrequency[]) readStations(query(country, icao, false, true, ""), true);
    }

    /** "CALLSIGN FREQ" of the stations, joined with three spaces; only the first with onlyFirst. */
    public final String getVhfString(String country, String icao, boolean onlyFirst)
    {
        return vhfString(getVhfStations(country, icao), onlyFirst);
    }

    private static String vhfString(VhfStation[] st, boolean onlyFirst)
    {
        StringBuilder sb = new StringBuilder();
        if (st == null)
            return "";
        for (VhfStation s : st) {
            if (sb.length() > 0)
                sb.append("   ");
            // A blank call sign is replaced by the type's abbreviation. Example: "TWR 118.100" and
            // "APP 120.000" join into "TWR 118.100   APP 120.000".
            sb.append(s.callSign.isEmpty() ? VhfStation.getAbbreviation(s.type) : s.callSign).append(' ').append(s.frequency);
            if (onlyFirst)
                break;
        }
        return sb.toString();
    }

    public final String getVhf(String country, String icao, boolean onlyFirst)          { return getVhfString(country, icao, onlyFirst); }
    public final String getNavItemVhf(String country, String icao, boolean onlyFirst)   { return getVhfString(country, icao, onlyFirst); }

    /**
     * Stations of an airspace: those stored under its VHF code (or code) in its country; an
     * airspace without them has none.
     */
    public final VhfStation[] getVhfStations(String name, String country, String code, String vhfCode, int airspaceClass, int type)
    {
        // vhfCode wins when set; otherwise the airspace code is the key looked up in the stations'
        // ICAO column.
        String key = vhfCode != null && !vhfCode.isEmpty() ? vhfCode : code;
        if (key == null || key.isEmpty())
            return null;
        VhfStation[] st = getVhfStations(country, key);
        // in the order of the airspace's VHF priority list (Settings > VHF); types not in it last
        int[] order = AirspaceItem.getPriorityList(name, airspaceClass, type);
        // Arrays.sort on objects is stable, so stations of the same rank keep the priority order
        // of the query.
        if (st != null && order != null)
            Arrays.sort(st, Comparator.comparingInt(s -> typeRank(order, s.type)));
        return st;
    }

    private static int typeRank(int[] order, int type)
    {
        // The rank is the type's index in the list; types not listed get order.length and sort
        // after all listed ones. Example: with order {3, 1}, type 3 ranks 0, type 1 ranks 1 and
        // type 5 ranks 2.
        for (int i = 0; i < order.length; i++)
            if (order[i] == type)
                return i;
        return order.length;
    }

    public final VhfStation[] getAirspaceFrequencies(String name, String country, String code, String vhfCode, int cls, int type)
    {
        return getVhfStations(name, country, code, vhfCode, cls, type);
    }

    public final VhfStation[] findAirspaceFrequencies(String name, String country, String code, String vhfCode, int cls, int type)
    {
        return getVhfStations(name, country, code, vhfCode, cls, type);
    }

    public final VhfStation[] findFisVhfStations(String name, String country, String code, String vhfCode, int cls, int type)
    {
        return getVhfStations(name, country, code, vhfCode, cls, type);
    }

    public final String findVhf(String name, String country, String code, String vhfCode, int cls, int type, boolean onlyFirst)
    {
        return vhfString(getVhfStations(name, country, code, vhfCode, cls, type), onlyFirst);
    }

    public final String getAirspaceVhf(String name, String country, String code, String vhfCode, int cls, int type, boolean onlyFirst)
    {
        return findVhf(name, country, code, vhfCode, cls, type, onlyFirst);
    }

    public final String getVhfInfoString(String name, String country, String code, String vhfCode, int cls, int type, boolean onlyFirst)
    {
        return findVhf(name, country, code, vhfCode, cls, type, onlyFirst);
    }

    //--------------------------------------------------------------------------------------------
    // Airspaces
    //--------------------------------------------------------------------------------------------

    private static ContentValues airspaceValues(AirspaceItem a)
    {
        ContentValues cv = new ContentValues();
        cv.put("name", a.name);
        cv.put("country_code", a.countryCode);
        cv.put("code", a.code);
        cv.put("vhf_code", a.vhfCode);
        cv.put("squawk", a.squawk);
        cv.put("color", a.color);
        cv.put("notam_id", a.notamId);
        cv.put("display", a.display);
        cv.put("class", a.airspaceClass);
        cv.put("type", a.type);
        cv.put("oper_time_type", a.operTimeType);
        cv.put("oper_time_from", a.operTimeFrom);
        cv.put("oper_time_to", a.operTimeTo);
        cv.put("int_res1", a.issueDate);
        cv.put("int_res2", a.issueType);
        cv.put("bottom", a.bottom);
        cv.put("bottom_type", a.bottomType);
        cv.put("top", a.top);
        cv.put("top_type", a.topType);
        cv.put("tag", a.tag);
        // The box columns are written only when there are points; otherwise they are left out, so
        // an insert stores NULL and an update keeps the old box.
        if (a.coordsList != null && !a.coordsList.isEmpty()) {
            // Starts from the opposite extremes, so the first point sets all four values.
            double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
            for (Coordinate p : a.coordsList) {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLon = Math.min(minLon, p.longitude);
                maxLon = Math.max(maxLon, p.longitude);
            }
            cv.put("min_lat", minLat);
            cv.put("max_lat", maxLat);
            cv.put("min_lon", minLon);
            cv.put("max_lon", maxLon);
        }
        return cv;
    }

    private boolean insertCoords(AirspaceItem a)
    {
        // A null list counts as success with nothing written.
        if (a.coordsList == null)
            return true;
        ContentValues cv = new ContentValues();
        for (int i = 0; i < a.coordsList.size(); i++) {
            cv.clear();
            // Needs a.id set, so it runs only after the airspace row exists; one ContentValues is
            // reused and cleared for each point.
            cv.put("airspace_id", a.id);
            cv.put("ord", i);
            cv.put("latitude", a.coordsList.get(i).latitude);
            cv.put("longitude", a.coordsList.get(i).longitude);
            // A failed insert returns false at once, leaving the points before it stored.
            if (database.insert(AIRSPACE_COORD_TAB, null, cv) < 0)
                return false;
        }
        return true;
    }

    /** Inserts the airspace, and its coordinates with withCoords. */
    public final boolean insertAirspace(AirspaceItem a, boolean withCoords)
    {
        long id = database.insert(AIRSPACE_TAB, null, airspaceValues(a));
        if (id < 0)
            return false;
        // The id is set before the points are written, because every point row carries it.
        a.id = id;
        return !withCoords || insertCoords(a);
    }

    public final boolean addAirspace(AirspaceItem a)
    {
        return insertAirspace(a, true);
    }

    public final boolean updateAirspace(AirspaceItem a)
    {
        if (database.update(AIRSPACE_TAB, airspaceValues(a), "_id=?", new String[] {String.valueOf(a.id)}) <= 0)
            return false;
        // Without new points the stored ones are kept; with them, all stored points are replaced.
        if (a.coordsList == null || a.coordsList.isEmpty())
            return true;
        database.delete(AIRSPACE_COORD_TAB, "airspace_id=?", new String[] {String.valueOf(a.id)});
        return insertCoords(a);
    }

    /** Rows deleted, -1 on error. */
    public final int deleteAirspace(long id)
    {
        try {
            // Points first, then the airspace; the count returned is of airspace rows only.
            database.delete(AIRSPACE_COORD_TAB, "airspace_id=?", new String[] {String.valueOf(id)});
            return database.delete(AIRSPACE_TAB, "_id=?", new String[] {String.valueOf(id)});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Id of the airspace of this country and name with this top and bottom, -1 when none. */
    public final long findAirspaceId(String country, String name, float top, float bottom)
    {
        // Exact match on country, name, top and bottom; the first matching row's id is returned.
        Cursor c = database.rawQuery("SELECT _id FROM " + AIRSPACE_TAB + " WHERE country_code=? AND name=? AND top=? AND bottom=?",
                new String[] {country, name, String.valueOf((double) top), String.valueOf((double) bottom)});
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /** Reads an airspace row (and with coords its coordinates). */
    public final boolean readAirspace(AirspaceItem a, Cursor c, boolean withCoords, int unused)
    {
        // Any exception, such as a column the SELECT lacks, gives false and may leave the item
        // partly filled.
        try {
            a.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            a.name = stringOrEmpty(c, "name");
            a.countryCode = stringOrEmpty(c, "country_code");
            a.code = stringOrEmpty(c, "code");
            a.vhfCode = stringOrEmpty(c, "vhf_code");
            a.squawk = stringOrEmpty(c, "squawk");
            a.color = stringOrEmpty(c, "color");
            a.notamId = stringOrEmpty(c, "notam_id");
            a.display = c.getInt(c.getColumnIndexOrThrow("display"));
            a.airspaceClass = c.getInt(c.getColumnIndexOrThrow("class"));
            a.type = c.getInt(c.getColumnIndexOrThrow("type"));
            a.operTimeType = c.getInt(c.getColumnIndexOrThrow("oper_time_type"));
            a.operTimeFrom = c.getLong(c.getColumnIndexOrThrow("oper_time_from"));
            a.operTimeTo = c.getLong(c.getColumnIndexOrThrow("oper_time_to"));
            a.issueDate = c.getInt(c.getColumnIndexOrThrow("int_res1"));
            a.issueType = c.getInt(c.getColumnIndexOrThrow("int_res2"));
            a.bottom = c.getFloat(c.getColumnIndexOrThrow("bottom"));
            a.bottomType = c.getInt(c.getColumnIndexOrThrow("bottom_type"));
            a.top = c.getFloat(c.getColumnIndexOrThrow("top"));
            a.topType = c.getInt(c.getColumnIndexOrThrow("top_type"));
            a.tag = c.getInt(c.getColumnIndexOrThrow("tag"));
            // With coordinates, an airspace without stored points reads as false, because
            // readCoordinates returns false for an empty list.
            return !withCoords || readCoordinates(a);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean readAirspaceRow(AirspaceItem a, Cursor c, boolean withCoords, int unused)
    {
        return readAirspace(a, c, withCoords, unused);
    }

    /** Loads the airspace's coordinates into coordsList. */
    public final boolean readCoordinates(AirspaceItem a)
    {
        Cursor c = database.rawQuery("SELECT latitude,longitude FROM " + AIRSPACE_COORD_TAB + " WHERE airspace_id=? ORDER BY ord",
                new String[] {String.valueOf(a.id)});
        try {
            // A new list replaces any earlier one, so repeated reads never append.
            a.coordsList = new ArrayList<>();
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                a.coordsList.add(new Coordinate(c.getFloat(0), c.getFloat(1)));
            // The bounds are recomputed from the points just read, not taken from the box columns.
            a.recalcBounds();
            return !a.coordsList.isEmpty();
        } finally {
            c.close();
        }
    }

    public final boolean loadAirspaceCoords(AirspaceItem a)
    {
        return readCoordinates(a);
    }

    public final AirspaceItem getAirspace(long id, boolean withCoords)
    {
        Cursor c = database.rawQuery("SELECT * FROM " + AIRSPACE_TAB + " WHERE _id=?", new String[] {String.valueOf(id)});
        try {
            if (!c.moveToFirst())
                return null;
            AirspaceItem a = new AirspaceItem();
            // A failed read gives null rather than a half-filled item.
            return readAirspace(a, c, withCoords, -1) ? a : null;
        } finally {
            c.close();
        }
    }

    public final AirspaceItem loadAirspace(long id, boolean withCoords)
    {
        return getAirspace(id, withCoords);
    }

    public final boolean setAirspaceTag(int tag, long id)
    {
        ContentValues cv = new ContentValues();
        cv.put("tag", tag);
        // False when no airspace has the id.
        return database.update(AIRSPACE_TAB, cv, "_id=?", new String[] {String.valueOf(id)}) > 0;
    }

    public final boolean setAirspaceFlag(int tag, long id)
    {
        return setAirspaceTag(tag, id);
    }

    public final boolean removeAllTags()
    {
        // Clears every airspace's tag in one statement.
        return execAll("UPDATE " + AIRSPACE_TAB + " SET tag=0");
    }

    /** Tagged airspaces (name, code, country_code, tag), to keep the tags over a reimport. */
    public final Cursor getAirspaceRefCursor()
    {
        // Only rows with a non-zero tag; the caller closes the cursor.
        return database.rawQuery("SELECT name,code,country_code,tag FROM " + AIRSPACE_TAB + " WHERE tag<>0", null);
    }

    public final boolean insertAirspaceRef(AirspaceRef ref)
    {
        ContentValues cv = new ContentValues();
        cv.put("name", ref.name);
        cv.put("code", ref.code);
        cv.put("country_code", ref.countryCode);
        cv.put("tag", ref.tag);
        return database.insert(AIRSPACE_REF_TAB, null, cv) >= 0;
    }

    /** Puts the saved tags back on the airspaces of the same name, code and country. */
    public final boolean endAirspaceRefInsert()
    {
        // WHERE EXISTS keeps untagged airspaces from getting NULL from the subquery, and rows are
        // matched by name, code and country together, case included. The ref table is emptied only
        // if the update succeeds, since execAll stops at a failure.
        return execAll("UPDATE " + AIRSPACE_TAB + " SET tag=(SELECT r.tag FROM " + AIRSPACE_REF_TAB + " r WHERE r.name="
                + AIRSPACE_TAB + ".name AND r.code=" + AIRSPACE_TAB + ".code AND r.country_code=" + AIRSPACE_TAB + ".country_code) "
                + "WHERE EXISTS (SELECT 1 FROM " + AIRSPACE_REF_TAB + " r WHERE r.name=" + AIRSPACE_TAB + ".name AND r.code="
                + AIRSPACE_TAB + ".code AND r.country_code=" + AIRSPACE_TAB + ".country_code)", "DELETE FROM " + AIRSPACE_REF_TAB);
    }

    /** Airspaces meeting the box; settings (when given) keeps the types it shows. */
    private Cursor airspacesInBox(BoundingBox b, String extraWhere, AirspaceSettings settings)
    {
        // The four box values come first because their ? marks come first in the SQL; the
        // settings' word patterns follow in the order their marks are added.
        ArrayList<String> args = new ArrayList<>(java.util.Arrays.asList(String.valueOf(b.minLat), String.valueOf(b.maxLat),
                String.valueOf(b.minLon), String.valueOf(b.maxLon)));
        // Two ranges overlap when each maximum is not below the other's minimum, so any airspace
        // whose box meets the query box is returned even when its polygon does not; rows with NULL
        // bounds never match. extraWhere is pasted inside parentheses.
        return database.rawQuery("SELECT * FROM " + AIRSPACE_TAB + " WHERE max_lat>=? AND min_lat<=? AND max_lon>=? AND min_lon<=?"
                + (extraWhere == null || extraWhere.isEmpty() ? "" : " AND (" + extraWhere + ")")
                + (settings == null ? "" : airspaceSettingsWhere(settings, args)) + " ORDER BY type,class",
                args.toArray(new String[0]));
    }

    /** Airspaces whose area reaches within dist_m of the point. */
    public final Cursor queryAirspaces(float dist_m, float lat, float lon, String extraWhere, AirspaceSettings settings)
    {
        return airspacesInBox(BoundingBox.fromCenter(lat, lon, dist_m), extraWhere, settings);
    }

    public final Cursor queryAirspace(float dist_m, float lat, float lon, String extraWhere, AirspaceSettings settings)
    {
        return queryAirspaces(dist_m, lat, lon, extraWhere, settings);
    }

    public final Cursor queryAirspacesAround(float dist_m, float lat, float lon, String extraWhere, AirspaceSettings settings)
    {
        return queryAirspaces(dist_m, lat, lon, extraWhere, settings);
    }

    public final Cursor getAirspaceCursor(float dist_m, float lat, float lon, String extraWhere, AirspaceSettings settings)
    {
        return queryAirspaces(dist_m, lat, lon, extraWhere, settings);
    }

    /** Airspaces near the point; the filter is applied by the caller reading the rows. */
    public final Cursor queryAirspaces(float dist_m, float lat, float lon, String extraWhere, AirspaceFilter filter)
    {
        // Without settings, airspacesInBox adds no type condition; the filter argument does not
        // enter the SQL.
        return airspacesInBox(BoundingBox.fromCenter(lat, lon, dist_m), extraWhere, null);
    }

    /** Airspaces whose area meets the box. */
    public final Cursor queryAirspaces(BoundingBox box, AirspaceSettings settings)
    {
        // The box is used as given, with no distance around it.
        return airspacesInBox(box, null, settings);
    }

    /**
     * Airspaces of the country whose name or code contain the search text; with aupOnly only those
     * with AUP records; settings (when given) keeps the types it shows. Without a country, one row
     * per country.
     */
    public final Cursor queryAirspaces(String country, String search, boolean aupOnly, AirspaceSettings settings)
    {
        ArrayList<String> args = new ArrayList<>();
        String where = "1";
        // The country is compared exactly here, case included.
        if (country != null && !country.isEmpty()) { where += " AND country_code=?"; args.add(country); }
        if (search != null && !search.isEmpty()) {
            where += " AND (name LIKE ? ESCAPE '\\' OR code LIKE ? ESCAPE '\\')";
            String like = "%" + likeEscape(search) + "%";
            args.add(like);
            args.add(like);
        }
        // An AUP belongs to the airspace when its code equals the airspace code, or when its
        // country plus its code equals it, and the countries match. Example: country "XX" with AUP
        // code "R1" matches airspace code "XXR1".
        if (aupOnly)
            where += " AND EXISTS (SELECT 1 FROM " + AUP_TAB + " u WHERE (u.code=" + AIRSPACE_TAB + ".code OR u.country_code||u.code="
                    + AIRSPACE_TAB + ".code) AND u.country_code=" + AIRSPACE_TAB + ".country_code)";
        if (settings != null)
            where += airspaceSettingsWhere(settings, args);
        boolean byCountry = country == null || country.isEmpty();
        // Without a country, GROUP BY returns one row per country, whose other columns come from
        // some row of that group.
        return database.rawQuery("SELECT * FROM " + AIRSPACE_TAB + " WHERE " + where + (byCountry ? " GROUP BY country_code" : "")
                + " ORDER BY country_code,name COLLATE NOCASE", args.toArray(new String[0]));
    }

    /** Conditions that leave out the airspaces that the settings hide or whose names fail their word filters. */
    private static String airspaceSettingsWhere(AirspaceSettings s, ArrayList<String> args)
    {
        StringBuilder where = new StringBuilder();
        // The array index is the type value: byType[t] holds the setting for type t, with nulls at
        // 1, 2 and 7, which are handled below by class.
        AirspaceSettings.AirspaceTypeConfig[] byType = {s.undefined, null, null, s.pattern, s.tmz, s.rmz, s.park, null, s.para,
                s.golf, s.ara, s.glider, s.notam};
        for (int type = 0; type < byType.length; type++)
            if (byType[type] != null)
                addTypeFilter(where, args, "type=" + type, byType[type]);
        // Type 7 is split by class between the fir and fis settings; type 2 is split by class
        // index into zoneCont, and type 1 by class 20 plus index into zodan.
        addTypeFilter(where, args, "type=7 AND class=1400", s.fir);
        addTypeFilter(where, args, "type=7 AND class<>1400", s.fis);
        for (int i = 0; i < s.zoneCont.length; i++)
            addTypeFilter(where, args, "type=2 AND class=" + i, s.zoneCont[i]);
        for (int i = 0; i < s.zodan.length; i++)
            addTypeFilter(where, args, "type=1 AND class=" + (20 + i), s.zodan[i]);
        return where.toString();
    }

    private static void addTypeFilter(StringBuilder where, ArrayList<String> args, String typeWhere,
            AirspaceSettings.AirspaceTypeConfig c)
    {
        if (c == null)
            return;
        // A hidden type is excluded outright, and its word filters are not read.
        if (!c.isVisible) {
            where.append(" AND NOT (").append(typeWhere).append(")");
            return;
        }
        // contain keeps only this type's airspaces whose name has at least one word; other types
        // are untouched. Example: "ALPHA BRAVO" keeps "ALPHA 1" and drops "CHARLIE" of this type.
        // Its patterns are appended before exclude's, matching the ? order.
        String contain = nameWordsWhere(c.contain, args);
        if (contain != null)
            where.append(" AND NOT (").append(typeWhere).append(" AND NOT (").append(contain).append("))");
        // exclude drops this type's airspaces whose name contains any of the words.
        String exclude = nameWordsWhere(c.exclude, args);
        if (exclude != null)
            where.append(" AND NOT (").append(typeWhere).append(" AND (").append(exclude).append("))");
    }

    /** "name LIKE ? OR ..." for the words, null when there are none. */
    private static String nameWordsWhere(String words, ArrayList<String> args)
    {
        if (words == null || words.trim().isEmpty())
            return null;
        StringBuilder sb = new StringBuilder();
        // Split on runs of whitespace after trimming; each word becomes a "%word%" pattern with
        // LIKE wildcards escaped.
        for (String w : words.trim().split("\\s+")) {
            sb.append(sb.length() == 0 ? "" : " OR ").append("name LIKE ? ESCAPE '\\'");
            args.add("%" + likeEscape(w) + "%");
        }
        return sb.toString();
    }

    /** Airspaces by the list's where clause of ids ("_id IN (...)"). */
    public final Cursor queryAirspacesByIds(String idsWhere, AirspaceSettings settings)
    {
        ArrayList<String> args = new ArrayList<>();
        // idsWhere is SQL text pasted inside parentheses; null or empty means every airspace.
        return database.rawQuery("SELECT * FROM " + AIRSPACE_TAB + " WHERE " + (idsWhere == null || idsWhere.isEmpty() ? "1" : "(" + idsWhere + ")")
                + (settings == null ? "" : airspaceSettingsWhere(settings, args)) + " ORDER BY name COLLATE NOCASE", args.toArray(new String[0]));
    }

    /** Airspaces in the box that the settings show, read with their coordinates. */
    public static ArrayList<AirspaceItem> getAirspaces(BoundingBox box, AirspaceSettings settings)
    {
        ArrayList<AirspaceItem> list = new ArrayList<>();
        NavDatabase db = new NavDatabase();
        // A failed open gives an empty list, not null.
        if (!db.open(null, false))
            return list;
        try {
            Cursor c = db.queryAirspaces(box, settings);
            try {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    AirspaceItem a = new AirspaceItem();
                    // A row is kept only if it read with its points and, when settings are given,
                    // the settings return a config for it.
                    if (db.readAirspace(a, c, true, -1) && (settings == null || settings.getSettingFor(a) != null))
                        list.add(a);
                }
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
        return list;
    }

    /** The VFR reporting points in the box: waypoints and terminal waypoints of the VRP kinds */
    public static ArrayList<NavItem> getReportingPoints(BoundingBox box)
    {
        ArrayList<NavItem> list = new ArrayList<>();
        NavDatabase db = new NavDatabase();
        if (!db.open(null, false))
            return list;
        try {
            // Uses the instance's handle directly, with the type and detail constants bound as
            // values.
            Cursor c = db.database.rawQuery(ITEM_SELECT + " WHERE latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?"
                    + " AND ((item_type=? AND item_type_detail IN (?,?)) OR (item_type=? AND item_type_detail IN (?,?)))",
                    new String[] {String.valueOf(box.minLat), String.valueOf(box.maxLat), String.valueOf(box.minLon), String.valueOf(box.maxLon),
                            String.valueOf(NavItem.ITEMTYPE_WPT), String.valueOf(NavItem.DETAIL_WPT_VFR_COMPULSORY), String.valueOf(NavItem.DETAIL_WPT_VFR_NON_COMPULSORY),
                            String.valueOf(NavItem.ITEMTYPE_TWPT), String.valueOf(NavItem.DETAIL_TWPT_VFR_COMPULSORY), String.valueOf(NavItem.DETAIL_TWPT_VFR_NON_COMPULSORY)});
            try {
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    NavItem it = new NavItem();
                    readNavItem(it, c);
                    list.add(it);
                }
            } finally {
                c.close();
            }
        } finally {
            db.close();
        }
        return list;
    }

    //--------------------------------------------------------------------------------------------
    // AUP (airspace use plan)
    //--------------------------------------------------------------------------------------------

    private static void readAup(AupRecord a, Cursor c)
    {
        // Reads by position, so the cursor must list AUP_COLUMNS in that order.
        a.id = c.getInt(0);
        a.timeStamp = c.getLong(1);
        a.code = c.getString(2);
        a.countryCode = c.getString(3);
        a.timeFrom = c.getLong(4);
        a.timeTo = c.getLong(5);
        a.lowerLimit = new AltitudeLimit(c.getFloat(6), c.getInt(7));
        a.upperLimit = new AltitudeLimit(c.getFloat(8), c.getInt(9));
    }

    public final boolean saveAup(AupRecord a)
    {
        ContentValues cv = new ContentValues();
        cv.put("time_stamp", a.timeStamp);
        cv.put("code", a.code);
        cv.put("country_code", a.countryCode);
        cv.put("time_from", a.timeFrom);
        cv.put("time_to", a.timeTo);
        cv.put("lower_alt", a.lowerLimit.alt);
        cv.put("lower_type", a.lowerLimit.type);
        cv.put("upper_alt", a.upperLimit.alt);
        cv.put("upper_type", a.upperLimit.type);
        // Always inserts a new row; an AUP already stored for the same airspace and period is not
        // replaced.
        return database.insert(AUP_TAB, null, cv) >= 0;
    }

    /** Deletes the stored activation of the same airspace and period (a UUP cancels it). */
    public final boolean removeAup(AupRecord a)
    {
        // Matched by country, code and the exact period; the time stamp and limits are not
        // compared.
        return database.delete(AUP_TAB, "country_code=? AND code=? AND time_from=? AND time_to=?",
                new String[] {a.countryCode, a.code, String.valueOf(a.timeFrom), String.valueOf(a.timeTo)}) > 0;
    }

    private Aup[] readAups(Cursor c)
    {
        try {
            // Sized from getCount; unlike getAups, an empty result gives an empty array.
            Aup[] aups = new Aup[c.getCount()];
            int i = 0;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                // Every row becomes an Aup of type TYPE_CODE_TIME.
                aups[i] = new Aup(AupRecord.TYPE_CODE_TIME);
                readAup(aups[i++], c);
            }
            return aups;
        } finally {
            c.close();
        }
    }

    private static final String AUP_COLUMNS = "_id,time_stamp,code,country_code,time_from,time_to,lower_alt,lower_type,upper_alt,upper_type";

    public final Aup[] getAllAups()
    {
        // Sorted by country, code and start time.
        return readAups(database.rawQuery("SELECT " + AUP_COLUMNS + " FROM " + AUP_TAB + " ORDER BY country_code,code,time_from", null));
    }

    /** AUPs in force at some time between from and to. */
    public final Aup[] getAllAups(long from, long to)
    {
        // Overlap test: an AUP counts when it starts no later than to and ends no earlier than
        // from, so to is bound first. Example: from 10, to 20 keeps 5–12 and 18–30 but drops
        // 21–25.
        return readAups(database.rawQuery("SELECT " + AUP_COLUMNS + " FROM " + AUP_TAB + " WHERE time_from<=? AND time_to>=?"
                + " ORDER BY country_code,code,time_from", new String[] {String.valueOf(to), String.valueOf(from)}));
    }

    /** Deletes the AUPs that have ended; opens the database for it. */
    public static boolean deleteOldAupsStatic()
    {
        NavDatabase db = new NavDatabase();
        if (!db.open(null, true))
            return false;
        try {
            // Deletes the AUPs whose time_to is before now in milliseconds; one ending exactly now
            // stays.
            db.database.delete(AUP_TAB, "time_to<?", new String[] {String.valueOf(System.currentTimeMillis())});
            return true;
        } finally {
            db.close();
        }
    }

    /** Coordinates of the airport: {latitude, longitude}, null when it is not in the database. */
    public final float[] getAirportLatLon(String icao)
    {
        NavItem apt = getNavItemByIcao(icao);
        // The coordinates are narrowed from double to float.
        return apt == null ? null : new float[] {(float) apt.latitude, (float) apt.longitude};
    }

    /** An AUP's code is the airspace's code or, as AupHelper stores LZ codes, the code without the country prefix. */
    private static final String AUP_CODE_MATCH = "(code=? OR country_code||code=?)";

    private Cursor aupCursor(long now, String country, String code)
    {
        // code is bound twice, once for each side of AUP_CODE_MATCH; time_to >= now keeps current
        // and future AUPs.
        return database.rawQuery("SELECT _id,time_stamp,code,country_code,time_from,time_to,lower_alt,lower_type,upper_alt,upper_type FROM "
                + AUP_TAB + " WHERE country_code=? AND " + AUP_CODE_MATCH + " AND time_to>=? ORDER BY time_from",
                new String[] {country, code, code, String.valueOf(now)});
    }

    /** AUPs of the airspace that have not ended at now; null when there are none. */
    public final Aup[] getAups(long now, String country, String code)
    {
        Cursor c = aupCursor(now, country, code);
        try {
            // null rather than an empty array when there are none.
            if (c.getCount() == 0)
                return null;
            Aup[] aups = new Aup[c.getCount()];
            int i = 0;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                aups[i] = new Aup(AupRecord.TYPE_CODE_TIME);
                readAup(aups[i++], c);
            }
            return aups;
        } finally {
            c.close();
        }
    }

    /** Opens the database for the read; null when there are none. */
    public static AupRecord[] loadAups(long now, String country, String code)
    {
        NavDatabase db = new NavDatabase();
        // A failed open gives null, the same as having no AUPs.
        if (!db.open(null, false))
            return null;
        try {
            return db.getAups(now, country, code);
        } finally {
            db.close();
        }
    }

    public static AupRecord[] getAupRecords(long now, String country, String code)
    {
        return loadAups(now, country, code);
    }

    /** True when an AUP of the airspace is in force within range; those are added to active. */
    public final boolean isAupActivated(AirspaceItem a, TimeRange range, ArrayList active)
    {
        // The same overlap test as getAllAups(from, to) for one airspace: range.to binds the start
        // check and range.from the end check.
        Cursor c = database.rawQuery("SELECT _id,time_stamp,code,country_code,time_from,time_to,lower_alt,lower_type,upper_alt,upper_type FROM "
                + AUP_TAB + " WHERE country_code=? AND " + AUP_CODE_MATCH + " AND time_from<=? AND time_to>=?",
                new String[] {a.countryCode, a.code, a.code, String.valueOf(range.to), String.valueOf(range.from)});
        try {
            boolean found = false;
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                found = true;
                // With a null list the method only answers yes or no; otherwise every overlapping
                // AUP is added, not only the first.
                if (active != null) {
                    Aup aup = new Aup(AupRecord.TYPE_CODE_TIME);
                    readAup(aup, c);
                    active.add(aup);
                }
            }
            return found;
        } finally {
            c.close();
        }
    }

    /**
     * Alias names of isAupActivated.
     */
    public final boolean applyTimeLimits(AirspaceItem a, TimeRange range, ArrayList active)   { return isAupActivated(a, range, active); }
    public final boolean readTimeLimits(AirspaceItem a, TimeRange range, ArrayList active)    { return isAupActivated(a, range, active); }
    public final boolean loadTimeSchedules(AirspaceItem a, TimeRange range, ArrayList active) { return isAupActivated(a, range, active); }

    //--------------------------------------------------------------------------------------------
    // Routes
    //--------------------------------------------------------------------------------------------

    /**
     * Inserts a route (type 4) or route folder (type 3) named name into path; altn1/altn2 are
     * serialized alternate airports, wpts the joined waypoint names. Row id, -1 on error, -2 when
     * path already holds a route or folder of that name.
     */
    public final long insertRoute(String path, String name, int type, String altn1, String altn2, String wpts, Aircraft aircraft,
            long departure, boolean windDefined, String notes, float totalDistance)
    {
        // Returns -2 before writing anything when the path already holds a route or folder of this
        // name in any case.
        if (routeOrFolderExists(path, name, null))
            return -2;
        ContentValues cv = new ContentValues();
        cv.put("path", path);
        cv.put("name", name);
        cv.put("type", type);
        cv.put("altn1", altn1);
        cv.put("altn2", altn2);
        cv.put("wpts", wpts);
        // No aircraft stores empty text and default_aircraft 1; readRouteRow turns the empty text
        // back into null.
        cv.put("aircraft", aircraft == null ? "" : Aircraft.toJson(aircraft));
        cv.put("default_aircraft", aircraft == null ? 1 : 0);
        cv.put("departure_time", departure);
        cv.put("wind_defined", windDefined ? 1 : 0);
        cv.put("notes", notes);
        cv.put("total_distance", totalDistance);
        try {
            return database.insert(ROUTE_TAB, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final long insertRouteEntry(String path, String name, int type, String altn1, String altn2, String wpts, Aircraft aircraft,
            long departure, boolean windDefined, String notes, float totalDistance)
    {
        return insertRoute(path, name, type, altn1, altn2, wpts, aircraft, departure, windDefined, notes, totalDistance);
    }

    private static NavItem altnOf(String line)
    {
        NavItem it = new NavItem();
        // An empty line gives a blank NavItem, not null, so a route always has two alternate
        // slots.
        if (line != null && !line.isEmpty())
            it.parseLine(line);
        return it;
    }

    public static void readRouteRow(SavedRoute r, Cursor c)
    {
        // Columns are read by name, so a SELECT * from the route table works in any column order.
        r.id = c.getLong(c.getColumnIndexOrThrow("_id"));
        r.name = stringOrEmpty(c, "name");
        r.type = c.getInt(c.getColumnIndexOrThrow("type"));
        r.wpts = stringOrEmpty(c, "wpts");
        String json = stringOrEmpty(c, "aircraft");
        r.aircraftItem = json.isEmpty() ? null : Aircraft.fromJson(json);
        r.isDefaultAircraft = c.getInt(c.getColumnIndexOrThrow("default_aircraft")) != 0;
        r.departureTime = c.getLong(c.getColumnIndexOrThrow("departure_time"));
        r.isWindDefined = c.getInt(c.getColumnIndexOrThrow("wind_defined")) != 0;
        r.notes = stringOrEmpty(c, "notes");
        r.total_Distance_km = c.getFloat(c.getColumnIndexOrThrow("total_distance"));
        // Always two entries, each blank when its column is empty.
        r.altnAirports = new NavItem[] {altnOf(stringOrEmpty(c, "altn1")), altnOf(stringOrEmpty(c, "altn2"))};
    }

    /** Routes and route folders in path. */
    public final Cursor queryRoutesInFolder(String path)
    {
        // The path is compared exactly; ORDER BY type lists folders (3) before routes (4).
        return database.rawQuery("SELECT * FROM " + ROUTE_TAB + " WHERE path=? ORDER BY type,name COLLATE NOCASE", new String[] {path});
    }

    public final Cursor queryRoute(String path, String name)
    {
        // The path is compared exactly and the name without case; the caller closes the cursor.
        return database.rawQuery("SELECT * FROM " + ROUTE_TAB + " WHERE path=? AND name=? COLLATE NOCASE", new String[] {path, name});
    }

    public final SavedRoute loadRoute(String path, String name)
    {
        Cursor c = queryRoute(path, name);
        try {
            if (!c.moveToFirst())
                return null;
            SavedRoute r = new SavedRoute();
            readRouteRow(r, c);
            return r;
        } finally {
            c.close();
        }
    }

    public final SavedRoute findRoute(String path, String name)       { return loadRoute(path, name); }
    public final SavedRoute loadSavedRoute(String path, String name)   { return loadRoute(path, name); }

    /** The two alternate airports of the route; items with an empty name when not set. */
    public final NavItem[] loadAltnAirports(String path, String name)
    {
        SavedRoute r = loadRoute(path, name);
        // Two blank items when the route is not found, so callers can index [0] and [1] either
        // way.
        return r == null ? new NavItem[] {new NavItem(), new NavItem()} : r.altnAirports;
    }

    public final NavItem[] loadAlternates(String path, String name)     { return loadAltnAirports(path, name); }
    public final NavItem[] loadAltnNavItems(String path, String name)   { return loadAltnAirports(path, name); }
    public final NavItem[] getAltnAirports(String path, String name)    { return loadAltnAirports(path, name); }

    /** True when path holds a route or folder of this name; type[0] gets its type. */
    public final boolean routeExists(String path, String name, int[] type)
    {
        Cursor c = queryRoute(path, name);
        try {
            if (!c.moveToFirst())
                return false;
            // type[0] is written only when a row exists.
            if (type != null)
                type[0] = c.getInt(c.getColumnIndexOrThrow("type"));
            return true;
        } finally {
            c.close();
        }
    }

    public final boolean routeOrFolderExists(String path, String name, int[] type)   { return routeExists(path, name, type); }
    public final boolean nameExists(String path, String name, int[] type)            { return routeExists(path, name, type); }

    private boolean updateRoute(String path, String name, ContentValues cv)
    {
        // False when no row matched path and name.
        return database.update(ROUTE_TAB, cv, "path=? AND name=? COLLATE NOCASE", new String[] {path, name}) > 0;
    }

    public final boolean updateRouteAircraft(String path, String name, Aircraft aircraft)
    {
        ContentValues cv = new ContentValues();
        cv.put("aircraft", aircraft == null ? "" : Aircraft.toJson(aircraft));
        cv.put("default_aircraft", aircraft == null ? 1 : 0);
        return updateRoute(path, name, cv);
    }

    public final boolean saveRouteAircraft(String path, String name, Aircraft aircraft)
    {
        return updateRouteAircraft(path, name, aircraft);
    }

    public final boolean updateDepartureTime(long departure, String path, String name)
    {
        ContentValues cv = new ContentValues();
        cv.put("departure_time", departure);
        return updateRoute(path, name, cv);
    }

    /** Deletes the route row (and with waypoints its waypoints); rows deleted, -1 on error. */
    public final int deleteRoute(String path, String name, boolean withWaypoints)
    {
        try {
            // Waypoints go before the route row.
            if (withWaypoints)
                database.delete(ROUTE_WPT_TAB, "route_path=? AND route_name=? COLLATE NOCASE", new String[] {path, name});
            return database.delete(ROUTE_TAB, "path=? AND name=? COLLATE NOCASE", new String[] {path, name});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final int removeRoute(String path, String name, boolean withWaypoints)
    {
        return deleteRoute(path, name, withWaypoints);
    }

    /** Deletes the route folder with the routes and folders in it; rows deleted, -1 on error. */
    public final int removeFolder(String path, String name)
    {
        String folder = joinPath(path, name);
        try {
            // The pattern for everything inside the folder: for "R/A" it is "R/A/%"; together with
            // the exact path it covers routes at every depth below it.
            String like = likeEscape(folder + PATH_SEPARATOR) + "%";
            // Waypoints of the contained routes go first, then the route and folder rows inside,
            // and last the folder's own row in its parent path; the count returned is of that last
            // delete only.
            database.delete(ROUTE_WPT_TAB, "route_path=? OR route_path LIKE ? ESCAPE '\\'", new String[] {folder, like});
            database.delete(ROUTE_TAB, "path=? OR path LIKE ? ESCAPE '\\'", new String[] {folder, like});
            return database.delete(ROUTE_TAB, "path=? AND name=? AND type=" + ROUTE_TYPE_FOLDER, new String[] {path, name});
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /** Moves the route with its waypoints to toPath/toName (the paste of a cut route). */
    public final boolean copyRouteTo(String fromPath, String fromName, String toPath, String toName)
    {
        try {
            database.beginTransaction();
            // Moves rather than copies: both tables are rewritten in one transaction, so the route
            // and its waypoints never end up under different keys. Path and name match with exact
            // case here, unlike queryRoute.
            database.execSQL("UPDATE " + ROUTE_TAB + " SET path=?,name=? WHERE path=? AND name=?",
                    new Object[] {toPath, toName, fromPath, fromName});
            database.execSQL("UPDATE " + ROUTE_WPT_TAB + " SET route_path=?,route_name=? WHERE route_path=? AND route_name=?",
                    new Object[] {toPath, toName, fromPath, fromName});
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            database.endTransaction();
        }
    }

    /** Stores the route's waypoints (Waypoint objects) in their order, replacing those stored for it. */
    public final boolean insertRouteWaypoints(String path, String name, ArrayList wpts)
    {
        // The old waypoints are deleted first, outside a transaction, so a failed insert leaves
        // only the waypoints written before it.
        database.delete(ROUTE_WPT_TAB, "route_path=? AND route_name=? COLLATE NOCASE", new String[] {path, name});
        ContentValues cv = new ContentValues();
        for (int i = 0; i < wpts.size(); i++) {
            // The list is raw, so an element that is not a Waypoint throws ClassCastException.
            Waypoint w = (Waypoint) wpts.get(i);
            cv.clear();
            cv.put("route_path", path);
            cv.put("route_name", name);
            // item_order is the list index, which queryRouteWaypoints sorts by and
            // saveWindForecast addresses.
            cv.put("item_order", i);
            cv.put("nav_item", w.navItem.serialize());
            cv.put("altitude", w.altitude);
            cv.put("altitude_type", w.altitudeType);
            cv.put("reminder", w.reminder == null ? "" : w.reminder);
            cv.put("source", w.source);
            // The item's row id is kept beside its serialized copy, so readWaypoint can reload the
            // current row later.
            cv.put("item_id", w.navItem.itemId);
            cv.put("time_over", w.timeOverWPT);
            cv.put("wind_dir", w.windDir_true);
            cv.put("wind_speed", w.windSpeed_kmh);
            if (database.insert(ROUTE_WPT_TAB, null, cv) < 0)
                return false;
        }
        return true;
    }

    public final boolean insertWaypoints(String path, String name, ArrayList<Waypoint> wpts)
    {
        return insertRouteWaypoints(path, name, wpts);
    }

    public final Cursor queryRouteWaypoints(String path, String name)
    {
        return database.rawQuery("SELECT * FROM " + ROUTE_WPT_TAB + " WHERE route_path=? AND route_name=? COLLATE NOCASE ORDER BY item_order",
                new String[] {path, name});
    }

    public final Cursor getRouteWptCursor(String path, String name)
    {
        return queryRouteWaypoints(path, name);
    }

    /** Reads a waypoint row; with item the stored item row (when it still exists) replaces the copy. */
    public final void readWaypoint(Waypoint w, Cursor c, boolean fromDatabase)
    {
        NavItem it = new NavItem();
        // The serialized copy is read first and serves as the fallback.
        it.parseLine(stringOrEmpty(c, "nav_item"));
        int itemId = c.getInt(c.getColumnIndexOrThrow("item_id"));
        // The stored row replaces the copy only when it still exists and has exactly the same
        // name, case included, so an id now held by another item is ignored.
        if (fromDatabase && itemId >= 0 && database != null) {
            NavItem stored = getNavItem(itemId);
            if (stored != null && stored.name.equals(it.name))
                it = stored;
        }
        // itemId always comes from the waypoint row, even when the item was read from the
        // serialized copy.
        it.itemId = itemId;
        w.navItem = it;
        w.altitude = c.getFloat(c.getColumnIndexOrThrow("altitude"));
        w.altitudeType = c.getInt(c.getColumnIndexOrThrow("altitude_type"));
        w.reminder = stringOrEmpty(c, "reminder");
        w.source = c.getInt(c.getColumnIndexOrThrow("source"));
        w.itemOrder = c.getInt(c.getColumnIndexOrThrow("item_order"));
        w.timeOverWPT = c.getLong(c.getColumnIndexOrThrow("time_over"));
        w.windDir_true = c.getFloat(c.getColumnIndexOrThrow("wind_dir"));
        w.windSpeed_kmh = c.getFloat(c.getColumnIndexOrThrow("wind_speed"));
    }

    /**
     * Stores the forecast wind of each leg at the waypoint that ends the leg (leg i at waypoint
     * i + 1; arrays as long as the route give the wind of each waypoint) and marks the route's wind
     * as defined.
     */
    public final boolean saveWindForecast(String path, String name, float[] windDir_true, float[] windSpeed_kmh)
    {
        int count = (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(*) FROM " + ROUTE_WPT_TAB
                + " WHERE route_path=? AND route_name=? COLLATE NOCASE", new String[] {path, name});
        // Example: 4 stored waypoints with arrays of 3 give offset 1, so leg 0's wind goes to
        // waypoint 1 and leg 2's to waypoint 3; arrays of 4 give offset 0. Any other length also
        // uses offset 1.
        int offset = windDir_true.length == count ? 0 : 1;
        try {
            database.beginTransaction();
            ContentValues cv = new ContentValues();
            // The shorter array bounds the loop; an update whose item_order does not exist changes
            // nothing.
            for (int i = 0; i < windDir_true.length && i < windSpeed_kmh.length; i++) {
                cv.clear();
                cv.put("wind_dir", windDir_true[i]);
                cv.put("wind_speed", windSpeed_kmh[i]);
                database.update(ROUTE_WPT_TAB, cv, "route_path=? AND route_name=? COLLATE NOCASE AND item_order=?",
                        new String[] {path, name, String.valueOf(i + offset)});
            }
            cv.clear();
            // The flag is set in the same transaction, so the winds and the flag are committed
            // together.
            cv.put("wind_defined", 1);
            updateRoute(path, name, cv);
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Ends the transaction on every path; an exception before setTransactionSuccessful
            // rolls back all the winds.
            database.endTransaction();
        }
    }

    public final void loadWaypoint(Waypoint w, Cursor c, boolean fromDatabase)
    {
        readWaypoint(w, c, fromDatabase);
    }

    public final ArrayList<Waypoint> loadRouteWaypoints(String path, String name)
    {
        ArrayList<Waypoint> list = new ArrayList<>();
        Cursor c = queryRouteWaypoints(path, name);
        try {
            for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                Waypoint w = new Waypoint();
                // true reloads each item by its id, so the database must be open.
                readWaypoint(w, c, true);
                list.add(w);
            }
        } finally {
            c.close();
        }
        return list;
    }

    //--------------------------------------------------------------------------------------------
    // METAR/TAF station positions, for MetarTafDatabase
    //--------------------------------------------------------------------------------------------

    /** Closes the database that resetMetarTaf opened (after a METAR/TAF insert). */
    public final void refreshMetarTaf()
    {
        // Closes the whole handle, not only something kept for METAR/TAF.
        close();
    }

    /** Opens the database for the position look-ups of a METAR/TAF insert. */
    public final void resetMetarTaf()
    {
        // The result of the open is ignored; getMetarTafWindData returns null if it failed.
        open(null, false);
    }

    /** Position of the airport with this ICAO code: {latitude, longitude}, null when none. */
    public final float[] getMetarTafWindData(String icao)
    {
        // A closed handle gives null instead of throwing.
        return isOpen() ? getAirportLatLon(icao) : null;
    }

    /** Obstacles in a latitude/longitude box: elev (ft), height (ft), latitude, longitude, name (added by the tools part for StripClearanceChecker). */
    public final Cursor queryObstaclesInBox(float minLat, float minLon, float maxLat, float maxLon)
    {
        // The obstacle height is read from thr_cross_alt, the second column listed; the box bounds
        // are bound as text, and BETWEEN includes both ends.
        return database.rawQuery("SELECT elev,thr_cross_alt,latitude,longitude,name FROM " + ITEM_TAB
                + " WHERE item_type=? AND latitude BETWEEN ? AND ? AND longitude BETWEEN ? AND ?",
                new String[] {String.valueOf(NavItem.ITEMTYPE_OBST), String.valueOf(minLat), String.valueOf(maxLat),
                        String.valueOf(minLon), String.valueOf(maxLon)});
    }
}
