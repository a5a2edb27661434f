/*
 * Keeps FAA NOTAMs, which arrive as GeoJSON features, in a local SQLite file and reads them back
 * for lists, detail views and the map. Static helpers each create a short-lived instance, open it,
 * do one job and close it. Instance methods work on the open `db` handle, so open() or
 * openWithoutCreate() must succeed before them. Saving runs from saveNotamsToDatabase through
 * saveNotam, which derives outline areas, a location status, a map anchor point, a bounding box
 * and altitude limits, then updates or inserts one row. Queries are SQL text assembled by
 * buildWhereClause and the build*Condition helpers, and readNotamFromCursor and
 * readAirspacesFromCursor decode the rows; saved filters and per-tile download times live in their
 * own small tables.
 */
package gps.ils.vor.glasscockpit.data.notam.faa;

import com.google.gson.Gson;

import com.google.gson.GsonBuilder;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import gps.ils.vor.glasscockpit.data.AltitudeLimit;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.opengl.MapZoom;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import geo.NavItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotamDatabase {
    /**
     * The file sits in DataFolders.getDatabaseDir(), and open() and openWithoutCreate() both build
     * the full path from this name.
     */
    public static final String DATABASE_FILENAME = "notam_faa_v12.db";
    /**
     * Alias of the first of two computed columns that queryNotams appends after n1.*.
     * readNotamFromCursor reads it by position (40), not by this name.
     */
    public static final String CR_NOTAM_NUMBER = "cr_notam_number";
    public static final String CR_NOTAM_TYPE = "cr_notam_type";
    private static final String MAP_TABNAME = "map_tab";
    private static final String MAP_ID = "map_id";
    private static final String MAP_TIME = "map_download_time";
    private static final String VIEW_TABNAME = "view_tab";
    private static final String VIEW_ID = "view_id";
    private static final String VIEW_TYPE = "view_type";
    /**
     * Name of the case-insensitive unique index on notam_id that createIndexes adds as its last
     * step.
     */
    private static final String NOTAM_KEY_UNIQUE_INDEX = "notam_faa_unique_index_key";
    private static final String NOTAM_TABNAME = "notam_faa_tab";
    private static final String NOTAM_ID = "notam_id";
    private static final String NOTAM_ISSUED = "notam_issued";
    private static final String NOTAM_START = "notam_eff_start";
    private static final String NOTAM_END = "notam_eff_end";
    private static final String NOTAM_LAST_UPDATED = "notam_last_upd";
    private static final String NOTAM_DOWNLOADED = "notam_downloaded";
    private static final String NOTAM_MIN_FL = "notam_min_fl";
    private static final String NOTAM_MAX_FL = "notam_max_fl";
    private static final String NOTAM_RADIUS = "notam_radius";
    private static final String NOTAM_LATITUDE = "notam_lat";
    private static final String NOTAM_LONGITUDE = "notam_lon";
    private static final String NOTAM_POLYGONS = "notam_polygons";
    private static final String NOTAM_MIN_LAT = "min_lat";
    private static final String NOTAM_MAX_LAT = "max_lat";
    private static final String NOTAM_MIN_LON = "min_lon";
    private static final String NOTAM_MAX_LON = "max_lon";
    private static final String NOTAM_AREA_SIZE_M = "notam_area_size_metres";
    private static final String NOTAM_NUMBER = "notam_number";
    private static final String NOTAM_AFFECTED_FIR = "notam_afct_fir";
    private static final String NOTAM_ICAO_LOCATION = "notam_icao_location";
    private static final String NOTAM_LOCATION = "notam_location";
    private static final String NOTAM_TEXT = "notam_text";
    private static final String NOTAM_TYPE = "notam_type";
    private static final String NOTAM_SCHEDULE = "notam_schedule";
    private static final String NOTAM_TRAFFIC = "notam_traffic";
    private static final String NOTAM_PURPOSE = "notam_purpose";
    private static final String NOTAM_SCOPE = "notam_scope";
    private static final String NOTAM_SERIES = "notam_series";
    private static final String NOTAM_SELECTION_CODE = "notam_sel_code";
    private static final String NOTAM_CLASSIFICATION = "notam_class";
    private static final String NOTAM_ACCOUNT_ID = "notam_account_id";
    private static final String NOTAM_TRANSLATION = "notam_translation";
    private static final String NOTAM_TOP = "notam_top";
    private static final String NOTAM_TOP_TYPE = "notam_top_type";
    private static final String NOTAM_BOTTOM = "notam_bottom";
    private static final String NOTAM_BOTTOM_TYPE = "notam_bottom_type";
    private static final String NOTAM_STATUS = "notam_status";
    private static final String NOTAM_MAP_LATITUDE = "notam_map_latitude";
    private static final String NOTAM_MAP_LONGITUDE = "notam_map_longitude";
    private static final String NOTAM_MAP_DISPLAY = "notam_map_display";
    private static final String FILTER_TABNAME = "filter_tab";
    private static final String FILTER_KEY = "filter_key";
    private static final String FILTER_VALUE = "filter_value";
    /**
     * The same text is written literally in getFilterKeys' SQL, which leaves this key out of the
     * returned list.
     */
    private static final String FILTER_LAST_FILTER_NAME = "LastUsedNotamFilter";
    /**
     * Serialises batch saves in saveNotamsToDatabase with deleteOldNotams inside this process, so
     * a purge never runs in the middle of a batch.
     */
    private static final Object SAVE_LOCK = new Object();
    /**
     * Shared by all instances: raised on each successful open and lowered by close() when a handle
     * exists.
     */
    private static int openedNum = 0;
    /**
     * Stays null until an open call succeeds. Most methods below use it without a null check and
     * rely on their try blocks, or on the caller, for that.
     */
    private SQLiteDatabase db = null;

    /**
     * Turns free NOTAM text into outline areas. Text before the first "A)" item is dropped, any
     * "Q)" line is blanked, and NotamCoordinateParser parses what is left using the ICAO or FIR
     * code passed in. The result is null when the parser finds no shape, when every shape is
     * empty, or when any point is null. Otherwise it holds one Area for each non-empty shape, with
     * the points in the parser's order.
     */
    public static Notam.Area[] parseAreas(String text, String icao) {
        int itemAIndex = text.indexOf("A)");
        // For example, "Q) ... A) ABCD B) ..." becomes "A) ABCD B) ...". When there is no "A)" the
        // whole text is kept.
        if (itemAIndex != -1) text = text.substring(itemAIndex);
        // The pattern ignores case and matches "Q)", optional whitespace and the rest of that
        // line, then puts one space in its place. This keeps a qualifier line that comes after the
        // A) cut from being read as a shape.
        text = text.replaceAll("(?i)Q\\)\\s*[^\\n]*", " ");
        NotamCoordinateParser parser = new NotamCoordinateParser();

        ArrayList<List<Coordinate>> geometries = parser.parseShapes(text, icao);

        if (geometries.isEmpty()) return null;

        // удаление пустых массивов
        for (int i = geometries.size() - 1; i >= 0; i--) {
            // The loop runs from the end of the list so that remove(i) never shifts an entry that
            // has not been checked yet.
            List<Coordinate> coords = geometries.get(i);
            if (coords == null || coords.isEmpty()) geometries.remove(i);
        }
        // Checked again because the loop above may have removed every shape.
        if (geometries.isEmpty()) return null;

        Notam.Area[] areas = new Notam.Area[geometries.size()];
        for (int i = 0; i < geometries.size(); i++) {
            areas[i] = new Notam.Area();
            List<Coordinate> coords = geometries.get(i);
            areas[i].points = new NotamPoint[coords.size()];
            for (int j = 0; j < coords.size(); j++) {
                Coordinate coordinate = coords.get(j);
                // A single null coordinate throws away the whole result, not only the shape it
                // belongs to.
                if (coordinate == null) return null;
                areas[i].points[j] = new NotamPoint(coordinate.getLatitude(), coordinate.getLongitude());
            }
        }
        return areas;
    }

    /**
     * Saves one downloaded response inside one transaction and returns whether every attempted
     * save succeeded. Without touching the file, it returns false when there is no data or
     * geojson, or when the status is not "Success" (any case). Under SAVE_LOCK it opens the file,
     * creating the schema if it is new, then saves each feature whose effective end is still in
     * the future. The loop stops at the first failed save. setTransactionSuccessful still runs
     * after the loop, so rows saved before that point are committed.
     */
    public static boolean saveNotamsToDatabase(NotamAltitudeParser notams, NotamQuery query) {
        if (notams.data == null || notams.data.geojson == null) return false;
        if (!notams.status.equalsIgnoreCase("Success")) return false;

        // The current time is read once, so every feature in the batch is checked against the same
        // instant.
        final long utcNowMillis = AppUtils.getUtcNowMillis();
        synchronized (SAVE_LOCK) {
            // This local `db` is a NotamDatabase, so `db.db` below is its SQLiteDatabase handle.
            NotamDatabase db = new NotamDatabase();
            if (!db.open(true)) return false;
            try {
                // Non-exclusive begin lets readers keep working under write-ahead logging. If it
                // fails, the handle is closed and the batch is reported as failed.
                db.db.beginTransactionNonExclusive();
            } catch (SQLiteException e) {
                Log.e("AAA", "saveNotamsToDatabase beginTransaction error " + e.getMessage());
                db.close();
                return false;
            }
            boolean success = true;
            try {
                // Expired features are skipped without being saved or counted, and they do not
                // make the result false.
                for (int i = 0; i < notams.data.geojson.length; i++) {
                    // expired NOTAMs are skipped
                    long end = gps.ils.vor.glasscockpit.data.notam.icao.Notam.parseDateMillis(32506358400444L, notams.data.geojson[i].properties.coreNOTAMData.notam.effectiveEnd);
                    // The fallback passed to parseDateMillis is the same one saveNotam uses when
                    // it stores NOTAM_END, so this expiry test and the stored end come from the
                    // same derivation. The && order means saveNotam runs only for features that
                    // have not expired.
                    if (utcNowMillis < end && !db.saveNotam(notams.data.geojson[i], query)) {
                        success = false;
                        break;
                    }
                }
                db.db.setTransactionSuccessful();
            } finally {
                // endTransaction is in finally, so the transaction is closed even if saveNotam
                // throws.
                db.db.endTransaction();
            }
            db.close();
            return success;
        }
    }

    /**
     * Sets notam_map_display on the row with this id and on every row that duplicates it by the
     * five fields of buildDuplicateCondition. All copies of one NOTAM therefore share one display
     * choice, and inheritMapDisplay later passes that choice on to new copies. The result is true
     * when at least one row changed. An exception is printed and the result stays false.
     */
    public static boolean updateMapDisplay(int display, String notamID) {
        NotamDatabase db = new NotamDatabase();
        boolean success = false;
        if (db.open(false)) {
            try {
                ContentValues values = new ContentValues();
                values.put(NOTAM_MAP_DISPLAY, display);

                String whereClause = "(" + NOTAM_ID + " = ?) OR (" + buildDuplicateCondition() + ")";

                // Six arguments: one for the "notam_id = ?" clause and one for each of the five
                // sub-selects in the duplicate condition. Every slot gets the same id.
                String[] args = new String[6];
                Arrays.fill(args, notamID);

                int rows = db.db.update(NOTAM_TABNAME, values, whereClause, args);
                success = rows >= 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        }
        return success;
    }

    /**
     * Empties the NOTAM table and the map download table, and leaves saved filters and the view
     * table alone. Each delete has its own try, so a failure in the first does not stop the
     * second. The result is true only when both ran without an exception. Because open(true) is
     * used, a missing schema is created first.
     */
    public static boolean deleteAllNotams() {
        try {
            boolean result1 = false;
            boolean result2 = false;
            NotamDatabase db = new NotamDatabase();
            if (db.open(true)) {
                try {
                    db.db.delete(NOTAM_TABNAME, null, null);
                    result1 = true;
                } catch (Exception e) {
                }
                try {
                    db.db.delete(MAP_TABNAME, null, null);
                    result2 = true;
                } catch (Exception e) {
                }
                db.close();
            }
            return result1 && result2;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * FILTER_KEY is declared COLLATE NOCASE, so this match ignores case. The result is true only
     * when a row was removed, and false when the name was not stored or the file could not be
     * opened.
     */
    public static boolean deleteFilter(String filterName) {
        NotamDatabase db = new NotamDatabase();
        boolean success = false;
        if (db.open(false)) {
            int rows = db.db.delete(FILTER_TABNAME, FILTER_KEY + " = ?", new String[]{filterName});
            if (rows > 0) success = true;
            db.close();
        }
        return success;
    }

    /**
     * Reads columns by position, so positions 0 to 38 must follow the column order in createTable,
     * which is also what "SELECT *" and "n1.*" return. Column 39, the area size, is not read. On
     * any exception it prints the trace and returns false, and `notam` may then be partly filled.
     */
    public static boolean readNotamFromCursor(Cursor cursor, Notam notam) {
        try {
            notam.id = cursor.getString(0);
            notam.issued = cursor.getLong(1);
            notam.start = cursor.getLong(2);
            notam.end = cursor.getLong(3);
            notam.updated = cursor.getLong(4);
            notam.minFl = cursor.getInt(5);
            notam.maxFl = cursor.getInt(6);
            notam.radius = cursor.getFloat(7);
            notam.latitude = cursor.getFloat(8);
            notam.longitude = cursor.getFloat(9);
            String s = cursor.getString(10);
            notam.areas = null;
            try {
                // An empty polygon string gives null. A null string or bad JSON throws inside this
                // inner try, so the areas also stay null there.
                notam.areas = !s.isEmpty() ? (Notam.Area[]) new Gson().fromJson(s, Notam.Area[].class) : null;
            } catch (Exception e) {
            }
            notam.minLat = cursor.getFloat(11);
            notam.maxLat = cursor.getFloat(12);
            notam.minLon = cursor.getFloat(13);
            notam.maxLon = cursor.getFloat(14);
            notam.number = cursor.getString(15);
            notam.affectedFir = cursor.getString(16);
            notam.icaoLocation = cursor.getString(17);
            notam.location = cursor.getString(18);
            notam.text = cursor.getString(19);
            notam.type = cursor.getString(20);
            notam.schedule = cursor.getString(21);
            notam.traffic = cursor.getString(22);
            notam.purpose = cursor.getString(23);
            notam.scope = cursor.getString(24);
            notam.series = cursor.getString(25);
            notam.selectionCode = cursor.getString(26);
            notam.classification = cursor.getString(27);
            notam.accountId = cursor.getString(28);
            notam.downloaded = cursor.getLong(29);
            s = cursor.getString(30);
            notam.translations = null;
            // Translations stay null when the column is null or empty, or when the JSON cannot be
            // parsed.
            if (!AppUtils.isNullOrEmpty(s)) {
                try {
                    notam.translations = !s.isEmpty() ? (NotamTranslation[]) new Gson().fromJson(s, NotamTranslation[].class) : null;
                } catch (Exception e) {
                }
            }
            // The bottom columns (31, 32) fill lowerLimit and the top columns (33, 34) fill
            // upperLimit. Each typeStr is looked up from its numeric type.
            notam.lowerLimit.alt = cursor.getFloat(31);
            notam.lowerLimit.type = cursor.getInt(32);
            notam.lowerLimit.typeStr = AirspaceItem.getTypeName(notam.lowerLimit.type);
            notam.upperLimit.alt = cursor.getFloat(33);
            notam.upperLimit.type = cursor.getInt(34);
            notam.upperLimit.typeStr = AirspaceItem.getTypeName(notam.upperLimit.type);
            notam.parseStatus = cursor.getInt(35);
            notam.mapLatitude = cursor.getFloat(36);
            notam.mapLongitude = cursor.getFloat(37);
            notam.mapDisplay = cursor.getInt(38);
            // Only cursors from queryNotams have the two computed columns at positions 40 and 41.
            // A plain "SELECT *" returns 40 columns, so the link fields are left untouched.
            if (cursor.getColumnCount() >= 42) {
                notam.linkedNotamNumber = cursor.getString(40);
                notam.linkedNotamType = cursor.getString(41);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Expects the column layout of getGroupedCursor: 0 id, 1 number, 2 ICAO location, 3 location,
     * 4 FIR, 5 to 8 bottom, bottom type, top, top type, and 9 the polygons JSON. It builds one
     * AirspaceItem for each stored area, each starting from a copy of the same template. It
     * returns null when the polygon text is empty or cannot be parsed, or on any exception.
     */
    public static AirspaceItem[] readAirspacesFromCursor(Cursor cursor) {
        try {
            AirspaceItem template = new AirspaceItem();
            template.type = AirspaceItem.NOTAM;
            template.airspaceClass = AirspaceItem.NOTAM_UNDEFINED;
            String notamId = cursor.getString(0);
            template.notamId = notamId;
            // Builds a synthetic negative id from the hash, masked to an unsigned 32-bit value. A
            // hash of -1 masks to 4294967295 and gives -4294968295, and a null id gives -1000.
            // Every result is therefore -1000 or lower.
            template.id = -1000L - (notamId == null ? 0L : notamId.hashCode() & 0xFFFFFFFFL);
            template.name = cursor.getString(1);
            // Passes ICAO location, location and FIR to Notam.firstNonEmpty in that order. Grouped
            // rows that span several locations carry '' in the first two, so the FIR becomes the
            // code.
            template.code = Notam.firstNonEmpty(cursor.getString(2), cursor.getString(3), cursor.getString(4));
            template.bottom = cursor.getFloat(5);
            template.bottomType = cursor.getInt(6);
            template.top = cursor.getFloat(7);
            template.topType = cursor.getInt(8);
            String s = cursor.getString(9);
            Notam.Area[] areas = null;
            try {
                areas = !s.isEmpty() ? (Notam.Area[]) new Gson().fromJson(s, Notam.Area[].class) : null;
            } catch (Exception e) {
            }
            if (areas == null) return null;
            AirspaceItem[] items = new AirspaceItem[areas.length];
            for (int i = 0; i < areas.length; i++) {
                items[i] = copyAirspace(template);
                AirspaceItem.addAreaCoords(items[i], areas, i);

                items[i].sortCoords();
                // Type 0 means no altitude limits were stored for the row (it is the table
                // default). Such an item gets type 1 with the same extreme values the table uses
                // as defaults. recalcBounds runs after this step, so the bounds see the final
                // limits.
                if (items[i].topType == 0) {
                    items[i].topType = 1;
                    items[i].top = 1000000.0f;
                }
                if (items[i].bottomType == 0) {
                    items[i].bottomType = 1;
                    items[i].bottom = -100000.0f;
                }
                items[i].recalcBounds();
            }
            return items;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null or empty name returns null without opening the file. The key match ignores case, and
     * the stored JSON is turned back into settings by NotamSearchSettings.fromJson. The result is
     * null when the name is not found.
     */
    public static NotamSearchSettings loadFilter(String filterName) {
        if (AppUtils.isNullOrEmpty(filterName)) return null;
        NotamSearchSettings search = null;
        NotamDatabase db = new NotamDatabase();
        if (db.open(false)) {
            Cursor cursor = db.db.query(FILTER_TABNAME, new String[]{FILTER_VALUE}, FILTER_KEY + " = ?", new String[]{filterName}, null, null, null);
            if (cursor.moveToFirst())
                search = NotamSearchSettings.fromJson(cursor.getString(0));
            cursor.close();
            db.close();
        }
        return search;
    }

    /**
     * Joins five clauses with AND, each of the form "(field=(SELECT field FROM notam_faa_tab WHERE
     * notam_id=?))", one for each of number, FIR, start, end and polygons. Callers must bind the
     * same id five times. A row always matches itself. For an unknown id each sub-select yields
     * NULL, and "= NULL" is never true, so nothing matches.
     */
    public static String buildDuplicateCondition() {
        StringBuilder where = new StringBuilder();
        String[] fields = new String[]{NOTAM_NUMBER, NOTAM_AFFECTED_FIR, NOTAM_START, NOTAM_END, NOTAM_POLYGONS};
        // The first clause reads "(notam_number=(SELECT notam_number FROM notam_faa_tab WHERE
        // notam_id=?))". Later clauses are prefixed with " AND ".
        for (String field : fields) {
            if (where.length() > 0) where.append(" AND ");
            where.append("(").append(field).append("=(SELECT ").append(field).append(" FROM ").append(NOTAM_TABNAME).append(" WHERE ").append(NOTAM_ID).append("=?))");
        }
        return where.toString();
    }

    /**
     * An empty list returns "", which callers check with isEmpty(). The list ["ABCD", "WXYZ"]
     * gives "( (notam_icao_location='ABCD') OR (notam_icao_location='WXYZ'))".
     */
    public static String buildIcaoLocationCondition(ArrayList<String> icaos) {
        if (icaos.isEmpty()) return "";
        StringBuffer s = new StringBuffer(128);
        s.append("(");
        int nFirsts = icaos.size();
        for (int i = 0; i < nFirsts; i++) {
            if (i != 0) s.append(" OR");
            final String icao = icaos.get(i);
            // sqlEscapeString wraps the value in quotes and doubles any quote inside it.
            // String.valueOf turns a null entry into the text "null".
            s.append(" ("+ NOTAM_ICAO_LOCATION + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(icao)) + ")");
        }
        s.append(")");
        return s.toString();
    }

    /**
     * Copies only identity, class and altitude fields, not coordinates or bounds.
     * readAirspacesFromCursor then adds each area's own points to the copy.
     */
    public static AirspaceItem copyAirspace(AirspaceItem airspace) {
        AirspaceItem item = new AirspaceItem();
        item.type = airspace.type;
        item.name = airspace.name;
        item.code = airspace.code;
        item.bottom = airspace.bottom;
        item.bottomType = airspace.bottomType;
        item.top = airspace.top;
        item.topType = airspace.topType;
        item.airspaceClass = airspace.airspaceClass;
        item.notamId = airspace.notamId;
        item.id = airspace.id;
        return item;
    }

    /**
     * Single quotes are doubled so the text fits inside the quoted literal, so "O'Hare" gives
     * "(notam_text LIKE '%O''Hare%')". The % and _ characters in the text are not escaped and act
     * as LIKE wildcards. SQLite LIKE ignores ASCII case by default.
     */
    public static String buildLikeCondition(String fieldName, String text) {
        String escaped = text == null ? null : text.replace("'", "''");
        return "(" + fieldName + " LIKE '%" + escaped + "%')";
    }

    /**
     * Returns the saved filter names in sorted order, without the last-used entry. The result is
     * null, not an empty array, when there are none or the query fails.
     */
    public static String[] getFilterKeys() {
        NotamDatabase db = new NotamDatabase();
        String[] keys = null;
        if (db.open(false)) {
            try {
                Cursor cursor = db.db.rawQuery("SELECT filter_key FROM filter_tab WHERE filter_key<>'LastUsedNotamFilter' ORDER BY filter_key", null);
                if (cursor != null) {
                    if (cursor.getCount() == 0) cursor.close();
                    else {
                        String[] found = new String[cursor.getCount()];
                        cursor.moveToFirst();
                        int key = 0;
                        while (!cursor.isAfterLast()) {
                            found[key++] = cursor.getString(0);
                            cursor.moveToNext();
                        }
                        cursor.close();
                        keys = found;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.close();
        }
        return keys;
    }

    /**
     * Uses open(true), so the schema is created if missing. It returns a NOTAM only when exactly
     * one row has this id; no row, several rows or any error give null. "SELECT *" gives 40
     * columns, so the linked-NOTAM fields are not filled.
     */
    public static Notam getNotam(String notamID) {
        try {
            NotamDatabase db = new NotamDatabase();
            if (!db.open(true)) return null;
            Notam notam = null;
            try {
                Cursor cursor = db.db.rawQuery("SELECT * FROM notam_faa_tab WHERE notam_id=?", new String[]{notamID});
                if (cursor != null) {
                    if (cursor.getCount() == 1) {
                        cursor.moveToFirst();
                        notam = new Notam();
                        if (!readNotamFromCursor(cursor, notam)) notam = null;
                    }
                }
            } catch (Exception e) {
            }
            db.close();
            return notam;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Tests whether two boxes overlap. A row is rejected only when its box lies wholly north,
     * south, east or west of the query box, and touching edges count as overlap. Rows that keep
     * the -1000000.0 markers have max_lat below any real minLat, so they never match.
     */
    public static String buildBoundsCondition(BoundingBox bounds) {
        return "(NOT ((min_lat>" + bounds.maxLat + ") OR (max_lat<" + bounds.minLat + ") OR (min_lon>" + bounds.maxLon + ") OR (max_lon<" + bounds.minLon + ")))";
    }

    /**
     * SQL expression that gives the grid-cell number of a row's map anchor, with cells `seconds`
     * arc-seconds wide. Latitude is shifted by +80 and longitude by +180, converted to
     * arc-seconds, divided by the cell size, and round(x-0.5) floors the positive result. The row
     * index is scaled by 1296000/seconds, the number of cells across 360 degrees. With
     * seconds=3600, latitude 50.5 gives 130, longitude 14.25 gives 194, and the cell is
     * 360*130+194 = 46994.
     */
    public static String buildSquareCondition(int zoom) {
        long seconds = MapZoom.getNotamAggregationSec(zoom);
        return (1296000L / seconds) + "*round(round((notam_map_latitude+80)*3600)/" + seconds + "-0.5) + round(round((notam_map_longitude+180)*3600)/" + seconds + "-0.5)";
    }

    /**
     * Splits the text on runs of commas, semicolons and spaces. Each word matches when it appears
     * in the text, number, FIR, ICAO location or translations JSON. The words are joined with OR,
     * so any one of them is enough. Text made only of separators gives no words and returns "".
     */
    public static String buildContainingCondition(String text) {
        String[] words = text.split("[,; ]+");
        if (words == null || words.length == 0) return "";
        StringBuffer s = new StringBuffer(8 * 1024);
        s.append(" (");
        for (int i = 0; i < words.length; i++) {
            if (i > 0) s.append(" OR ");
            s.append(buildLikeCondition(NOTAM_TEXT, words[i])).append(" OR ");
            s.append(buildLikeCondition(NOTAM_NUMBER, words[i])).append(" OR ");
            s.append(buildLikeCondition(NOTAM_AFFECTED_FIR, words[i])).append(" OR ");
            s.append(buildLikeCondition(NOTAM_ICAO_LOCATION, words[i])).append(" OR ");
            s.append(buildLikeCondition(NOTAM_TRANSLATION, words[i]));
        }
        s.append(")");
        return s.toString();
    }

    /**
     * Builds the " WHERE ..." text for the list, group and map queries. A location part comes
     * first, chosen by downloadQuery.type, and then each active filter follows. `hasCondition`
     * decides whether the next part is prefixed with " AND". Type 4 returns right after its id
     * condition and ignores every filter.
     */
    public static String buildWhereClause(NotamSearchSettings settings) {
        StringBuffer where = new StringBuffer(16384);
        where.append(" WHERE ");
        // Filled only when addIcaoList accepts the FIR list further down.
        String firCondition = "";
        boolean hasCondition;
        // 0 uses an ICAO list, 1 a centre and radius, 2 a rectangle optionally OR'd with airport
        // codes, 3 one map cell, and 4 a single id.
        switch (settings.downloadQuery.type) {
            // The condition is built only when NotamFilter.addIcaoList returns true for the
            // query's ICAO text.
            case 0: {
                ArrayList<String> icaos = new ArrayList<>(32);
                String icaoCondition = "";
                if (gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter.addIcaoList(settings.downloadQuery.icao, icaos))
                    icaoCondition = buildIcaoLocationCondition(icaos);
                hasCondition = false;
                if (!icaoCondition.isEmpty()) {
                    where.append(icaoCondition);
                    hasCondition = true;
                }
                break;
            }
            case 1: {
                hasCondition = false;
                float latitude = settings.downloadQuery.latitude;
                if (latitude != -1E06F) {
                    float longitude = settings.downloadQuery.longitude;
                    // -1E06F marks an unset coordinate, and both coordinates must be set. The box
                    // comes from BoundingBox.fromCenter with radius_nm scaled by 1851.66F.
                    if (longitude != -1E06F) {
                        where.append(buildBoundsCondition(BoundingBox.fromCenter(latitude, longitude,
                                settings.downloadQuery.radius_nm * 1851.66F)));
                        hasCondition = true;
                    }
                }
                break;
            }
            case 2: {
                hasCondition = false;
                // The rectangle alone filters unless airport codes are present. When they are, a
                // row matches if it lies in the box or has one of those ICAO locations.
                BoundingBox rectArea = settings.downloadQuery.rectArea;
                if (rectArea != null && rectArea.isValid()) {
                    String boundsCondition = buildBoundsCondition(settings.downloadQuery.rectArea);
                    String airportCondition = "";
                    NavItem[] altAirports = settings.downloadQuery.altAirports;
                    if (altAirports != null && altAirports.length != 0) {
                        ArrayList<String> icaos = new ArrayList<>(2);
                        // Only alternate airports with a four-character ICAO code are added. The
                        // route waypoint codes are then appended by addIcaoList.
                        if (altAirports[0] != null && altAirports[0].icao.length() == 4) icaos.add(altAirports[0].icao);
                        if (altAirports[1] != null && altAirports[1].icao.length() == 4) icaos.add(altAirports[1].icao);
                        if (gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter.addIcaoList(settings.downloadQuery.routeWptIcaoCodes, icaos))
                            airportCondition = buildIcaoLocationCondition(icaos);
                    }
                    if (!boundsCondition.isEmpty()) {
                        if (airportCondition.isEmpty()) where.append(boundsCondition);
                        else where.append(" (" + boundsCondition + " OR " + airportCondition + ")");
                        hasCondition = true;
                    }
                }
                break;
            }
            // Keeps only rows whose anchor falls in the requested cell, where squareOrder is
            // compared with the buildSquareCondition value.
            case 3: {
                where.append("((" + buildSquareCondition(settings.downloadQuery.zoomLevel) + ")=" + settings.downloadQuery.squareOrder + ")");
                float minAreaSize = settings.downloadQuery.minAreaSize;
                // When a minimum size is set, rows are kept if they have display 0 with status 1,
                // 2 or 3, or display 2, or an area smaller than minAreaSize. This is the same
                // shape as the show condition in queryMapCells.
                if (minAreaSize != -1E06F) {
                    where.append(" AND (((notam_map_display=0) AND ((notam_status=1) OR (notam_status=2) OR (notam_status=3))) OR (notam_map_display=2) OR (notam_area_size_metres<"
                            + minAreaSize + "))");
                }
                hasCondition = true;
                break;
            }
            case 4:
                // The early return means no filter below is applied to a single-id lookup.
                return where.append("(" + NOTAM_ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(settings.downloadQuery.notamId)) + ")").toString();
            default:
                hasCondition = false;
                break;
        }

        // FIR codes are OR'd together, so a row matches when its affected FIR is any one of them.
        if (!settings.notamFilter.firs.isEmpty()) {
            ArrayList<String> firs = new ArrayList<>(4);
            if (gps.ils.vor.glasscockpit.data.notam.icao.NotamFilter.addIcaoList(settings.notamFilter.firs, firs)) {
                StringBuffer s = new StringBuffer(128);
                s.append("(");
                int nFirs = firs.size();
                for (int i = 0; i < nFirs; i++) {
                    if (i != 0) s.append(" OR");
                    s.append(" (" + NOTAM_AFFECTED_FIR + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(firs.get(i))) + ")");
                }
                firCondition = s.append(")").toString();
            }
            if (!firCondition.isEmpty()) {
                if (hasCondition) where.append(" AND");
                where.append(firCondition);
                hasCondition = true;
            }
        }

        // Builds an OR group over the chosen types. New plus replaced gives " ((notam_type='N') OR
        // (notam_type='R'))".
        if (settings.notamFilter.typeNew || settings.notamFilter.typeCancelled || settings.notamFilter.typeReplaced) {
            StringBuffer s = new StringBuffer(64);
            s.append(" (");
            boolean hasType = false;
            if (settings.notamFilter.typeNew) {
                s.append("(notam_type='N')");
                hasType = true;
            }
            if (settings.notamFilter.typeCancelled) {
                s.append(hasType ? " OR (notam_type='C')" : " (notam_type='C')");
                hasType = true;
            }
            if (settings.notamFilter.typeReplaced) {
                s.append(hasType ? " OR (notam_type='R')" : " (notam_type='R')");
            }
            s.append(")");
            if (hasCondition) where.append(" AND");
            where.append(s.toString());
            hasCondition = true;
        }

        // "I" excludes only rows stored as 'V', and "V" excludes only 'I', so other values such as
        // "IV" stay. saveNotam stores traffic in upper case, so these exact comparisons match.
        if (settings.notamFilter.traffic.equalsIgnoreCase("I")) {
            if (hasCondition) where.append(" AND");
            where.append(" (notam_traffic<>'V')");
            hasCondition = true;
        }
        if (settings.notamFilter.traffic.equalsIgnoreCase("V")) {
            if (hasCondition) where.append(" AND");
            where.append(" (notam_traffic<>'I')");
            hasCondition = true;
        }

        TimeRange displayTime = settings.notamFilter.displayTime;
        if (displayTime != null) {
            long from = displayTime.from;
            long to = displayTime.to;
            // Overlap in time: rows that start after `to` or end before `from` are rejected. A
            // `to` of zero or less is replaced by 4000000000000L, so in that case only starts
            // beyond that value are rejected.
            String timeCondition = "( NOT ((" + (to <= 0L ? 4000000000000L : to) + "<" + NOTAM_START + ") OR (" + from
                    + ">" + NOTAM_END + ")))";
            if (!AppUtils.isNullOrEmpty(timeCondition)) {
                if (hasCondition) where.append(" AND");
                where.append(timeCondition);
                hasCondition = true;
            }
        }

        if (!settings.notamFilter.containing.isEmpty()) {
            String containing = buildContainingCondition(settings.notamFilter.containing);
            if (hasCondition) where.append(" AND");
            where.append(containing);
            hasCondition = true;
        }

        // Scope letters are tested as substrings, so a stored scope such as "AE" matches both the
        // aerodrome and the en-route option.
        if (settings.notamFilter.scopeAerodrome || settings.notamFilter.scopeEnroute || settings.notamFilter.scopeNav) {
            StringBuffer s = new StringBuffer(128);
            s.append(" (");
            boolean hasScope = false;
            if (settings.notamFilter.scopeAerodrome) {
                s.append("(notam_scope LIKE '%A%')");
                hasScope = true;
            }
            if (settings.notamFilter.scopeEnroute) {
                s.append(hasScope ? " OR (notam_scope LIKE '%E%')" : "(notam_scope LIKE '%E%')");
                hasScope = true;
            }
            if (settings.notamFilter.scopeNav) {
                s.append(hasScope ? " OR (notam_scope LIKE '%W%')" : "(notam_scope LIKE '%W%')");
            }
            s.append(")");
            if (hasCondition) where.append(" AND");
            where.append(s.toString());
            hasCondition = true;
        }

        // NOT wraps the whole OR group, so a row is dropped when any word matches any of the five
        // searched columns.
        if (!settings.notamFilter.notContaining.isEmpty()) {
            String notContaining = buildContainingCondition(settings.notamFilter.notContaining);
            if (hasCondition) where.append(" AND");
            where.append(" NOT");
            where.append(notContaining);
            hasCondition = true;
        }

        // Type 0 means no limits were stored, so this drops rows that lack either limit.
        if (settings.notamFilter.hideNotamsWithoutAlt) {
            if (hasCondition) where.append(" AND");
            where.append(" (notam_top_type<>0) AND (notam_bottom_type<>0)");
            hasCondition = true;
        }

        // A row is hidden only when its top uses the same type and lies at or below the limit.
        // With type 1 and alt 1000, a row with top type 1 and top 800 is hidden, and a row with
        // top type 2 stays whatever its value.
        if (settings.notamFilter.hideUnder.isDefined()) {
            AltitudeLimit hideUnder = settings.notamFilter.hideUnder;
            String underCondition = " ((notam_top_type<>" + hideUnder.type + ") OR ((notam_top_type=" + hideUnder.type
                    + ") AND (notam_top>" + hideUnder.alt + ")))";
            if (hasCondition) where.append(" AND");
            where.append(underCondition);
            hasCondition = true;
        }

        // Mirror of hideUnder: a row is hidden when its bottom uses the same type and lies at or
        // above the limit.
        if (settings.notamFilter.hideAbove.isDefined()) {
            AltitudeLimit hideAbove = settings.notamFilter.hideAbove;
            String aboveCondition = " ((notam_bottom_type<>" + hideAbove.type + ") OR ((notam_bottom_type=" + hideAbove.type
                    + ") AND (notam_bottom<" + hideAbove.alt + ")))";
            if (hasCondition) where.append(" AND");
            where.append(aboveCondition);
        }
        // No " AND" follows the altitude-above part, so it is the final piece of the clause.
        return where.toString();
    }

    /**
     * Upserts with CONFLICT_REPLACE on the NOCASE primary key, so saving "Alps" after "ALPS"
     * replaces the earlier row. An empty name returns false without opening the file.
     */
    public static boolean saveFilter(String filterName, NotamSearchSettings settings) {
        boolean success = false;
        if (!filterName.isEmpty()) {
            NotamDatabase db = new NotamDatabase();
            if (db.open(false)) {
                ContentValues values = new ContentValues();
                values.put(FILTER_KEY, filterName);
                values.put(FILTER_VALUE, NotamSearchSettings.toJson(settings));
                try {
                    if (db.db.insertWithOnConflict(FILTER_TABNAME, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1L)
                        success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.close();
            }
        }
        return success;
    }

    /**
     * Opens or creates the file with write-ahead logging. With canCreate false it returns straight
     * after opening and does not check the schema. With true, user version 0 counts as a fresh
     * file: it creates the NOTAM table with its indexes, then the filter, map and view tables, and
     * sets version 1. A non-zero version returns true with no checks, and any failed step returns
     * false.
     */
    public final boolean open(boolean canCreate) {
        (new File(DataFolders.getDatabaseDir())).mkdirs();

        // The directory is created first so CREATE_IF_NECESSARY can make the file inside it.
        // mkdirs simply returns false when the directory already exists.
        try {
            db = SQLiteDatabase.openDatabase(DataFolders.getDatabaseDir() + "/" + DATABASE_FILENAME, null,
                    SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            openedNum++;
        } catch (SQLiteException e) {
            db = null;
            return false;
        }

        if (!canCreate) return true;
        int version;
        try {
            version = db.getVersion();
        } catch (SQLiteException e) {
            return false;
        }
        // Version 1 is written only at the end of a full creation, so a non-zero version means the
        // tables below were already made.
        if (version != 0) return true;

        try {
            if (!createTable() || db == null) return false;

            if (!tableExists(FILTER_TABNAME)) {
                try {
                    db.execSQL("CREATE TABLE " + FILTER_TABNAME
                            + " (" + FILTER_KEY + " TEXT PRIMARY KEY COLLATE NOCASE, "
                            + FILTER_VALUE + " TEXT NOT NULL)");
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            if (db == null) return false;

            if (!tableExists(MAP_TABNAME)) {
                try {
                    db.execSQL("CREATE TABLE " + MAP_TABNAME
                            + " (" + MAP_ID + " INTEGER PRIMARY KEY, "
                            + MAP_TIME + " INTEGER NOT NULL)");
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            if (db == null) return false;

            if (!tableExists(VIEW_TABNAME)) {
                try {
                    db.execSQL("CREATE TABLE " + VIEW_TABNAME
                            + " (" + VIEW_ID + " INTEGER PRIMARY KEY, "
                            + VIEW_TYPE + " INTEGER NOT NULL)");
                } catch (SQLException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // The version is set last, so a failure in any earlier step leaves version 0 and the
            // next open(true) retries. Tables that already exist are skipped by the tableExists
            // checks.
            db.setVersion(1);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * OPEN_READWRITE without CREATE_IF_NECESSARY fails when the file does not exist, and then
     * returns false. It never creates the file or any tables.
     */
    public final boolean openWithoutCreate() {
        (new File(DataFolders.getDatabaseDir())).mkdirs();

        try {
            db = SQLiteDatabase.openDatabase(DataFolders.getDatabaseDir() + "/" + DATABASE_FILENAME, null,
                    SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.ENABLE_WRITE_AHEAD_LOGGING);
            openedNum++;
            return true;
        } catch (SQLiteException e) {
            db = null;
            return false;
        }
    }

    /**
     * Removes rows whose effective end is more than one day (86,400,000 ms) before now. It holds
     * SAVE_LOCK so it cannot interleave with a batch save, and errors are ignored.
     */
    public final void deleteOldNotams() {
        synchronized (SAVE_LOCK) {
            try {
                long oldEnd = AppUtils.getUtcNowMillis() - 1L * 86400000L;
                db.delete(NOTAM_TABNAME, "(" + NOTAM_END + " < ?)", new String[]{oldEnd + ""});
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes one feature into the open database. For a cancelling (C) or replacing (R) NOTAM it
     * first deletes the referenced NOTAM in the same FIR. It then fills a row with times, flight
     * levels, radius, centre, outline areas, status, map anchor, bounding box and size, text
     * fields, translations and altitude limits. It updates the row when the id already exists and
     * inserts it otherwise. Only a failed update or insert makes it return false.
     */
    public final boolean saveNotam(NotamAltitudeParser.NotamFeature feature, NotamQuery query) {
        String notamType = feature.properties.coreNOTAMData.notam.type;
        if ("C".equalsIgnoreCase(notamType) || "R".equalsIgnoreCase(notamType)) {
            NotamTranslation[] translations = feature.properties.coreNOTAMData.notamTranslation;
            if (translations != null && translations.length != 0) {
                // The referenced number comes from the first line of the first translation. It is
                // the text after "NOTAMC" if that tag is present, otherwise after "NOTAMR"; for
                // example, "A0002 NOTAMR A0001" yields "A0001".
                String text = translations[0].formattedText;
                if (text != null && !text.isEmpty()) {
                    int newlineIndex = text.indexOf('\n');
                    if (newlineIndex >= 0) {
                        text = text.substring(0, newlineIndex);
                    }

                    String startTag = "NOTAMR";
                    if (text.toUpperCase().contains("NOTAMC")) {
                        startTag = "NOTAMC";
                    }
                    int startIdx = text.toUpperCase().indexOf(startTag);
                    // When neither tag is found, the whole trimmed first line is used as the
                    // number to delete.
                    if (startIdx >= 0) {
                        text = text.substring(startIdx + startTag.length());
                    }

                    text = text.trim();
                    if (!text.isEmpty()) {
                        try {
                            String iCancelled = text;
                            String iAffectedFir = feature.properties.coreNOTAMData.notam.affectedFir;
                            // A failed delete is only logged, and the new NOTAM is still saved.
                            db.delete(NOTAM_TABNAME, NOTAM_NUMBER + " = ? AND " + NOTAM_AFFECTED_FIR + " = ?",
                                      new String[]{iCancelled, iAffectedFir});
                        } catch (Exception e) {
                            Log.e("AAA", "deleteNotamIfCancelled error " + e.getMessage());
                        }
                    }
                }
            }
        }
        // Sized for the roughly forty columns the table has.
        ContentValues values = new ContentValues(40);
        values.put(NOTAM_ID, feature.properties.coreNOTAMData.notam.id);
        // Issued, start and last-updated fall back to 0. The end uses the same large fallback as
        // the expiry test in saveNotamsToDatabase.
        values.put(NOTAM_ISSUED, gps.ils.vor.glasscockpit.data.notam.icao.Notam.parseDateMillis(0L, feature.properties.coreNOTAMData.notam.issued));
        values.put(NOTAM_START, gps.ils.vor.glasscockpit.data.notam.icao.Notam.parseDateMillis(0L, feature.properties.coreNOTAMData.notam.effectiveStart));
        values.put(NOTAM_END, gps.ils.vor.glasscockpit.data.notam.icao.Notam.parseDateMillis(32506358400444L, feature.properties.coreNOTAMData.notam.effectiveEnd));
        values.put(NOTAM_LAST_UPDATED, gps.ils.vor.glasscockpit.data.notam.icao.Notam.parseDateMillis(0L, feature.properties.coreNOTAMData.notam.lastUpdated));
        values.put(NOTAM_DOWNLOADED, AppUtils.getUtcNowMillis());
        // Integer.valueOf also throws NumberFormatException for null, so a missing or non-numeric
        // level falls back to 0 here and to 999 for the maximum.
        float minFl = 0;
        try {
            minFl = Integer.valueOf(feature.properties.coreNOTAMData.notam.minimumFl);
        } catch (NumberFormatException e) {
        }
        values.put(NOTAM_MIN_FL, minFl);
        float maxFl = 999;
        try {
            maxFl = Integer.valueOf(feature.properties.coreNOTAMData.notam.maximumFl);
        } catch (NumberFormatException e) {
        }
        values.put(NOTAM_MAX_FL, maxFl);
        // Float.valueOf throws NullPointerException for null, which is why this catch also lists
        // it. Any failure leaves the radius at 0.
        float radius = 0;
        try {
            radius = Float.valueOf(feature.properties.coreNOTAMData.notam.radius);
        } catch (NumberFormatException | NullPointerException e) {
        }
        values.put(NOTAM_RADIUS, radius);

        NotamPoint center = null;
        try {
            String coordinate = feature.properties.coreNOTAMData.notam.coordinates;
            // Only an exact 11-character value is read as a centre. "5030N01415E" becomes "N
            // 50:30" and "E 014:15" before normalising and parsing. Any other length, or an
            // invalid part, leaves the centre null.
            if (coordinate.length() == 11) {
                // 1234N12345E
                // 01234567890
                String lat = NavItem.normalizeCoordinate(coordinate.substring(4, 5) + " "
                        + coordinate.substring(0, 2) + ':' + coordinate.substring(2, 4));
                if (NavItem.isValidCoordinate(lat)) {
                    float latitude = (float) NavItem.parseCoordinate(lat);

                    String lon = NavItem.normalizeCoordinate(coordinate.substring(10, 11) + " "
                            + coordinate.substring(5, 8) + ':' + coordinate.substring(8, 10));
                    if (NavItem.isValidCoordinate(lon)) {
                        float longitude = (float) NavItem.parseCoordinate(lon);
                        center = new NotamPoint(latitude, longitude);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Notam.Area[] areas = null;
        // Only "Polygon" geometries are used. Each entry of a polygon's coordinates is a ring of
        // [longitude, latitude] pairs.
        if (feature.geometry.geometries != null && feature.geometry.geometries.length != 0) {
            try {
                ArrayList<Notam.Area> areaList = new ArrayList<>(feature.geometry.geometries.length); // upper estimate size
                for (int i = 0; i < feature.geometry.geometries.length; i++) {
                    NotamAltitudeParser.GeoJsonGeometry geometry = feature.geometry.geometries[i];
                    if (!geometry.type.equalsIgnoreCase("Polygon")) continue;
                    Object[] coordinates = geometry.coordinates;
                    for (int j = 0; j < coordinates.length; j++) {
                        // Relies on the parsed JSON arrays being lists of Doubles. Any other shape
                        // throws, the catch below handles it, and the areas stay null.
                        ArrayList<ArrayList<Double>> coordinate = (ArrayList) coordinates[j];

                        Notam.Area area = new Notam.Area();
                        // the closing point repeats the first one, so it is left out
                        area.points = new NotamPoint[coordinate.size() - 1];
                        for (int k = 0; k < area.points.length; k++) {
                            ArrayList<Double> point = coordinate.get(k);
                            // GeoJSON puts longitude first, so index 1 is latitude and index 0 is
                            // longitude.
                            area.points[k] = new NotamPoint(point.get(1), point.get(0));
                        }
                        // A closed triangle has four entries and keeps three points. Rings left
                        // with two points or fewer are dropped.
                        if (area.points.length > 2) areaList.add(area);
                    }
                }

                if (!areaList.isEmpty()) {
                    areas = new Notam.Area[areaList.size()];
                    for (int i = 0; i < areas.length; i++) areas[i] = areaList.get(i);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("AAA", "putGeometry error " + e.getMessage());
            }
        }

        // Пересечение полигона с самим собой проверяется только когда areas пришли из текста NOTAMа, а не из GeoJSON.
        boolean[] isAreaOutlineCrossed = new boolean[] { false };
        NotamAltitudeParser.NotamRecord coreNOTAMData = feature.properties.coreNOTAMData;
        // Fallback to text: the first ICAO translation whose text yields areas wins. Only if none
        // does is the raw NOTAM text parsed.
        if (areas == null) {
            NotamAltitudeParser.NotamCoreData notam = coreNOTAMData.notam;

            String text = notam.text;
            NotamTranslation[] notamTranslation = coreNOTAMData.notamTranslation;
            String affectedFir = notam.affectedFir;

            areas = null;
            if (notamTranslation != null && notamTranslation.length > 0) {
                for (int i = 0; i < notamTranslation.length; i++) {
                    if (notamTranslation[i].type.equalsIgnoreCase("ICAO")
                            && !notamTranslation[i].formattedText.isEmpty()) {
                        areas = parseAreas(notamTranslation[i].formattedText, affectedFir);
                        if (areas != null) break;
                    }
                }
            }

            if (areas == null) {
                areas = parseAreas(text, affectedFir);
            }

            // Only the first area is cleaned here. If its last point lies within 0.001 degrees of
            // its first, the duplicate closing point is removed. First (50.0000, 14.0000) and last
            // (50.0005, 14.0005) give 5e-7, which is below 1e-6, so the last point goes.
            if (areas != null && areas[0] != null) {
                Notam.Area area = areas[0];
                if (area.points != null && area.points.length >= 2) {
                    NotamPoint p0 = area.points[0];
                    NotamPoint p1 = area.points[area.points.length - 1];
                    double dx = p0.latitude - p1.latitude;
                    double dy = p0.longitude - p1.longitude;
                    if (dx * dx + dy * dy < (0.001f * 0.001f)) {
                        NotamPoint[] points = new NotamPoint[area.points.length - 1];
                        for (int i = 0; i < points.length; i++) points[i] = area.points[i];
                        area.points = points;
                    }
                }

                // Checks the first area for crossing edges, and only when it has at least four
                // points. Each edge i to i+1 is tested against every edge that is not next to it,
                // starting two further on. The closing edge wraps back to point 0 and is skipped
                // when it would meet edge 0. The search stops at the first crossing.
                Notam.Area area0 = areas[0];
                boolean result = false;
                if (area0.points != null && area0.points.length >= 4) {
                    for (int i = 0; i < area0.points.length - 2; i++) {
                        double x1 = area0.points[i].longitude;
                        double y1 = area0.points[i].latitude;
                        double x2 = area0.points[i + 1].longitude;
                        double y2 = area0.points[i + 1].latitude;
                        for (int j = i + 2; j < area0.points.length; j++) {
                            double x3 = area0.points[j].longitude;
                            double y3 = area0.points[j].latitude;
                            int j1 = j < area0.points.length - 1 ? j + 1 : 0;
                            if (j1 == i) continue;
                            double x4 = area0.points[j1].longitude;
                            double y4 = area0.points[j1].latitude;
                            if (AirspaceItem.lineIntersection(x1, y1, x2, y2, x3, y3, x4, y4, null)) {
                                result = true;
                                break;
                            }
                        }
                        if (result) break;
                    }
                }
                isAreaOutlineCrossed[0] = result;
            }
        }
        // A crossed outline discards every area, so the row is stored without polygons and its box
        // is built from the centre alone.
        if (areas != null && isAreaOutlineCrossed[0]) {
            Log.e("AAA", "isAreaOutlineCrossed=true, " + feature.properties.coreNOTAMData.notam.number
                    + ", affectedFir = " + feature.properties.coreNOTAMData.notam.affectedFir);
            areas = null;
        }
        double minLat;
        double maxLat;
        double minLon;
        // The status comes from Notam.resolveLocationKind and decides the map anchor. Status 1
        // uses the centre, 2 and 3 the first point of the first area, 4 the average of the first
        // area's points, and any other status the -1000000.0 marker.
        if (center != null) {
            int status = Notam.resolveLocationKind(areas, (float) center.latitude, (float) center.longitude);
            values.put(NOTAM_STATUS, status);
            values.put(NOTAM_LATITUDE, center.latitude);
            values.put(NOTAM_LONGITUDE, center.longitude);
            switch (status) {
                case 1:
                    minLat = center.latitude;
                    minLon = center.longitude;
                    break;

                case 2:
                case 3:
                    // linka nebo bod nema stred. Ziskam jeho 1. nebo 01. pozici, bliz to zatim nerozebiram
                    try {
                        // When the areas are null this throws, and the marker values below are
                        // used instead.
                        NotamPoint p = areas[0].points[0];
                        minLat = p.latitude;
                        minLon = p.longitude;
                    } catch (Exception e) {
                        minLat = -1000000.0;
                        minLon = -1000000.0;
                    }
                    break;

                case 4:
                    // average of the outline points
                    float latitude = 0;
                    float longitude = 0;
                    // For example, points (50, 14), (52, 14) and (51, 17) average to (51, 15). If
                    // the areas are null the centre is used instead.
                    try {
                        for (int i = 0; i < areas[0].points.length; i++) {
                            NotamPoint point = areas[0].points[i];
                            latitude += point.latitude;
                            longitude += point.longitude;
                        }
                        minLat = latitude / areas[0].points.length;
                        minLon = longitude / areas[0].points.length;
                    } catch (Exception e) {
                        minLat = center.latitude;
                        minLon = center.longitude;
                    }
                    break;
                default:
                    minLat = -1000000.0;
                    minLon = -1000000.0;
                    break;
            }
            values.put(NOTAM_MAP_LATITUDE, minLat);
            values.put(NOTAM_MAP_LONGITUDE, minLon);
            // The bounding box starts as the single anchor point and grows in the loop below to
            // cover every area point.
            maxLat = minLat;
        } else {
            // Without a centre the status is still worked out from the areas, using -1E06F as
            // coordinates. The anchor columns are not set, so they keep their -1000000.0 defaults.
            values.put(NOTAM_STATUS, Notam.resolveLocationKind(areas, -1E06F, -1E06F));
            minLat = -1000000.0;
            maxLat = -1000000.0;
            minLon = -1000000.0;
        }
        double maxLon = minLon;
        // serializeSpecialFloatingPointValues lets Gson write NaN or infinite coordinates instead
        // of throwing.
        if (areas != null) {
            GsonBuilder builder = new GsonBuilder();
            builder.serializeSpecialFloatingPointValues();
            values.put(NOTAM_POLYGONS, builder.create().toJson(areas));

            // -1000000.0 counts as unset, so the first point replaces it. With no anchor and
            // points (50, 14) and (51, 15), the box becomes latitude 50 to 51 and longitude 14 to
            // 15.
            for (int i = 0; i < areas.length; i++) {
                Notam.Area area = areas[i];
                for (int j = 0; j < area.points.length; j++) {
                    NotamPoint point = area.points[j];
                    double lat = point.latitude;
                    double lon = point.longitude;
                    if (lon < minLon || minLon == -1000000.0) minLon = lon;
                    if (lon > maxLon || maxLon == -1000000.0) maxLon = lon;
                    if (lat < minLat || minLat == -1000000.0) minLat = lat;
                    if (lat > maxLat || maxLat == -1000000.0) maxLat = lat;
                }
            }
        }
        values.put(NOTAM_MIN_LAT, minLat);
        values.put(NOTAM_MAX_LAT, maxLat);
        values.put(NOTAM_MIN_LON, minLon);
        values.put(NOTAM_MAX_LON, maxLon);
        // The size is the distance between the box's opposite corners. Both map queries compare it
        // against a cell size threshold.
        values.put(NOTAM_AREA_SIZE_M, UnitConverter.calculateDistance(minLat, minLon, maxLat, maxLon));
        values.put(NOTAM_NUMBER, feature.properties.coreNOTAMData.notam.number);
        values.put(NOTAM_AFFECTED_FIR, feature.properties.coreNOTAMData.notam.affectedFir);
        values.put(NOTAM_ICAO_LOCATION, feature.properties.coreNOTAMData.notam.icaoLocation);
        values.put(NOTAM_LOCATION, feature.properties.coreNOTAMData.notam.location);
        values.put(NOTAM_TEXT, feature.properties.coreNOTAMData.notam.text);
        values.put(NOTAM_TYPE, feature.properties.coreNOTAMData.notam.type);
        values.put(NOTAM_SCHEDULE, feature.properties.coreNOTAMData.notam.schedule);
        // Upper-cased so the 'I' and 'V' comparisons in buildWhereClause match.
        values.put(NOTAM_TRAFFIC, feature.properties.coreNOTAMData.notam.traffic.toUpperCase());
        values.put(NOTAM_PURPOSE, feature.properties.coreNOTAMData.notam.purpose);
        values.put(NOTAM_SCOPE, feature.properties.coreNOTAMData.notam.scope);
        values.put(NOTAM_SERIES, feature.properties.coreNOTAMData.notam.series);
        values.put(NOTAM_SELECTION_CODE, feature.properties.coreNOTAMData.notam.selectionCode);
        values.put(NOTAM_CLASSIFICATION, feature.properties.coreNOTAMData.notam.classification);
        values.put(NOTAM_ACCOUNT_ID, feature.properties.coreNOTAMData.notam.accountId);
        NotamTranslation[] translations = feature.properties.coreNOTAMData.notamTranslation;
        // With no translations the column keeps its '' default, which readNotamFromCursor turns
        // into null.
        if (translations != null && translations.length > 0) {
            GsonBuilder builder = new GsonBuilder();
            builder.serializeSpecialFloatingPointValues();
            values.put(NOTAM_TRANSLATION, builder.create().toJson(translations));
        }

        // Altitudy
        AltitudeLimit top = new AltitudeLimit(1000000.0f, 0);
        // The starting values equal the table defaults, with type 0 meaning no limit.
        AltitudeLimit bottom = new AltitudeLimit(-100000.0f, 0);

        boolean bottomtop_ok = false;
        String iLowerLimit = feature.properties.coreNOTAMData.notam.lowerLimit;
        String iUpperLimit = feature.properties.coreNOTAMData.notam.upperLimit;
        NotamTranslation[] translations1 = feature.properties.coreNOTAMData.notamTranslation;

        // It first tries the structured lower and upper limit strings. If they do not parse, it
        // uses the last ICAO translation with text, unlike the area search, which takes the first
        // one that works.
        if (!NotamAltitudeParser.parseAltitudeRange(bottom, top, iLowerLimit, iUpperLimit)) {
            if (translations1 != null && translations1.length != 0) {
                String text = "";
                try {
                    for (int i = 0; i < translations1.length; i++) {
                        if (translations1[i].type.equalsIgnoreCase("ICAO")
                                && !translations1[i].formattedText.isEmpty())
                            text = translations1[i].formattedText;
                    }
                } catch (Exception e) {
                    text = "";
                }

                try {
                    if (!text.isEmpty()) {
                        // The text after the last "F)" is split at the last "G)". For example,
                        // "... F) SFC G) 1000FT AMSL" gives lower "SFC" and upper "1000FT AMSL".
                        // If "G)" comes before "F)", nothing is parsed.
                        int pos = text.lastIndexOf("F)");
                        int index = text.lastIndexOf("G)");
                        if (pos != -1 && index != -1) {
                            text = text.substring(pos + 2).trim();
                            index = text.lastIndexOf("G)");
                            if (index != -1) {
                                iLowerLimit = text.substring(0, index).trim();
                                iUpperLimit = text.substring(index + 2).trim();

                                if (NotamAltitudeParser.parseAltitudeRange(bottom, top, iLowerLimit, iUpperLimit)) {
                                    bottomtop_ok = true;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            bottomtop_ok = true;
        }

        // The limit columns are written only after a successful parse. A new row then keeps the
        // defaults of type 0, and an update leaves the limits already stored.
        if (bottomtop_ok) {
            values.put(NOTAM_TOP, top.alt);
            values.put(NOTAM_TOP_TYPE, top.type);
            values.put(NOTAM_BOTTOM, bottom.alt);
            values.put(NOTAM_BOTTOM_TYPE, bottom.type);
        }

        // Insertneme NOTAMy, nebo je aktualizujeme
        String notamID = feature.properties.coreNOTAMData.notam.id;

        // Errors in this lookup are ignored and leave `exists` false, which sends the row down the
        // insert path.
        boolean exists = false;
        try {
            Cursor ccc = db.rawQuery("SELECT notam_id FROM notam_faa_tab WHERE notam_id=?", new String[]{notamID});
            if (ccc != null) {
                int ccc_cnt = ccc.getCount();
                ccc.close();
                if (ccc_cnt > 0) exists = true;
            }
        } catch (Exception e) {
        }

        boolean rv = false;
        if (exists) {
            try {
                // query.updated grows on every update call that does not throw.
                int rows = db.update(NOTAM_TABNAME, values, "(" + NOTAM_ID + " = ?)", new String[]{feature.properties.coreNOTAMData.notam.id + ""});
                rv = rows > 0;
                query.updated++;
            } catch (Exception e) {
                Log.e("AAA", "Updated error  " + feature.properties.coreNOTAMData.notam.id + " " + e.getMessage());
            }
        } else {
            try {
                // A new copy takes on any non-zero display choice already set for its group before
                // it is inserted. insertOrThrow makes a failed insert reach the catch below.
                inheritMapDisplay(values);
                db.insertOrThrow(NOTAM_TABNAME, null, values);
                query.inserted++;
                rv = true;
            } catch (Exception e) {
                Log.e("AAA", "Inserted error  " + feature.properties.coreNOTAMData.notam.id + " " + e.getMessage());
            }
        }

        return rv;
    }

    /**
     * Upserts the download time for a tile number. Errors are ignored, so the caller gets no sign
     * of a failed write.
     */
    public final void saveMapDownloadTime(int map, long downloadedTime) {
        ContentValues values = new ContentValues();
        values.put(MAP_ID, map);
        values.put(MAP_TIME, downloadedTime);
        try {
            db.insertWithOnConflict(MAP_TABNAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
        }
    }

    /**
     * Looks the name up in sqlite_master. The name is placed directly inside the SQL literal, and
     * the calls shown pass only this class's fixed table names. Errors give false.
     */
    public final boolean tableExists(String tableName) {
        try {
            Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Lowers the shared counter only when a handle exists. The field is not cleared afterwards.
     */
    public final void close() {
        try {
            if (db != null) {
                db.close();
                openedNum--;
            }
        } catch (SQLiteException e) {
        }
    }

    /**
     * Adds single-column indexes on the columns used for filtering and box and time tests, plus a
     * composite index on FIR and type. Any failure returns false before the unique id index is
     * tried. With that unique index, two ids that differ only in case cannot both exist, and a
     * second insert of the same id fails.
     */
    public final boolean createIndexes() {
        try {
            db.execSQL(NavDatabase.buildTextIndexSql(NOTAM_TABNAME, NOTAM_AFFECTED_FIR));
            db.execSQL(NavDatabase.buildTextIndexSql(NOTAM_TABNAME, NOTAM_ICAO_LOCATION));
            db.execSQL(NavDatabase.buildTextIndexSql(NOTAM_TABNAME, NOTAM_CLASSIFICATION));
            db.execSQL(NavDatabase.buildIndexSql(NOTAM_TABNAME, NOTAM_MIN_LAT));
            db.execSQL(NavDatabase.buildIndexSql(NOTAM_TABNAME, NOTAM_MAX_LAT));
            db.execSQL(NavDatabase.buildIndexSql(NOTAM_TABNAME, NOTAM_MIN_LON));
            db.execSQL(NavDatabase.buildIndexSql(NOTAM_TABNAME, NOTAM_MAX_LON));
            db.execSQL(NavDatabase.buildIndexSql(NOTAM_TABNAME, NOTAM_MIN_FL));
            db.execSQL(NavDatabase.buildIndexSql(NOTAM_TABNAME, NOTAM_MAX_FL));
            db.execSQL(NavDatabase.buildIndexSql(NOTAM_TABNAME, NOTAM_START));
            db.execSQL(NavDatabase.buildIndexSql(NOTAM_TABNAME, NOTAM_END));

            db.execSQL("CREATE INDEX idx_notam_faa_fir_type ON " + NOTAM_TABNAME
                    + " (" + NOTAM_AFFECTED_FIR + ", " + NOTAM_TYPE + ");");
        } catch (Exception e) {
            Log.d("AAA", "createNotamIndexes() error " + e.getMessage());
            return false;
        }

        try {
            db.execSQL("CREATE UNIQUE INDEX " + NOTAM_KEY_UNIQUE_INDEX
                    + " ON " + NOTAM_TABNAME + " (" + NOTAM_ID + " COLLATE NOCASE);");
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns true at once when the table exists, without checking its indexes. Indexes are built
     * only when the table is created here. The column order below sets the positions
     * readNotamFromCursor reads. Every NOT NULL column is one that saveNotam always supplies.
     */
    public final boolean createTable() {
        if (db == null) return false;
        if (tableExists(NOTAM_TABNAME)) return true;

        try {
            // The defaults mark missing data: -1000000.0 coordinates for no location, limits of
            // -100000 and 1000000 with type 0, and display 0.
            db.execSQL("CREATE TABLE " + NOTAM_TABNAME + " ("
                    + NOTAM_ID + " TEXT    DEFAULT '',"
                    + NOTAM_ISSUED + " INTEGER NOT NULL,"
                    + NOTAM_START + " INTEGER NOT NULL,"
                    + NOTAM_END + " INTEGER NOT NULL,"
                    + NOTAM_LAST_UPDATED + " INTEGER NOT NULL,"
                    + NOTAM_MIN_FL + " INTEGER NOT NULL,"
                    + NOTAM_MAX_FL + " INTEGER NOT NULL,"
                    + NOTAM_RADIUS + " DOUBLE  NOT NULL,"
                    + NOTAM_LATITUDE + " DOUBLE  DEFAULT -1000000.0,"
                    + NOTAM_LONGITUDE + " DOUBLE  DEFAULT -1000000.0,"
                    + NOTAM_POLYGONS + " TEXT    DEFAULT '',"
                    + NOTAM_MIN_LAT + " DOUBLE  NOT NULL,"
                    + NOTAM_MAX_LAT + " DOUBLE  NOT NULL,"
                    + NOTAM_MIN_LON + " DOUBLE  NOT NULL,"
                    + NOTAM_MAX_LON + " DOUBLE  NOT NULL,"
                    + NOTAM_NUMBER + " TEXT    DEFAULT '',"
                    + NOTAM_AFFECTED_FIR + " TEXT    DEFAULT '',"
                    + NOTAM_ICAO_LOCATION + " TEXT    DEFAULT '',"
                    + NOTAM_LOCATION + " TEXT    DEFAULT '',"
                    + NOTAM_TEXT + " TEXT    DEFAULT '',"
                    + NOTAM_TYPE + " TEXT    DEFAULT '',"
                    + NOTAM_SCHEDULE + " TEXT    DEFAULT '',"
                    + NOTAM_TRAFFIC + " TEXT    DEFAULT '',"
                    + NOTAM_PURPOSE + " TEXT    DEFAULT '',"
                    + NOTAM_SCOPE + " TEXT    DEFAULT '',"
                    + NOTAM_SERIES + " TEXT    DEFAULT '',"
                    + NOTAM_SELECTION_CODE + " TEXT    DEFAULT '',"
                    + NOTAM_CLASSIFICATION + " TEXT    DEFAULT '',"
                    + NOTAM_ACCOUNT_ID + " TEXT    DEFAULT '',"
                    + NOTAM_DOWNLOADED + " INTEGER NOT NULL,"
                    + NOTAM_TRANSLATION + " TEXT    DEFAULT '',"
                    + NOTAM_BOTTOM + " DOUBLE  DEFAULT -100000.0,"
                    + NOTAM_BOTTOM_TYPE + " INTEGER DEFAULT 0,"
                    + NOTAM_TOP + " DOUBLE  DEFAULT 1000000.0,"
                    + NOTAM_TOP_TYPE + " INTEGER DEFAULT 0,"
                    + NOTAM_STATUS + " INTEGER DEFAULT 0,"
                    + NOTAM_MAP_LATITUDE + " DOUBLE  DEFAULT -1000000.0,"
                    + NOTAM_MAP_LONGITUDE + " DOUBLE  DEFAULT -1000000.0,"
                    + NOTAM_MAP_DISPLAY + " INTEGER DEFAULT 0,"
                    + NOTAM_AREA_SIZE_M + " DOUBLE  NOT NULL);"
            );

            return createIndexes();
        } catch (Exception e) {
            Log.d("AAA", "CreateNotamTable() error " + e.getMessage());
            return false;
        }
    }

    /**
     * Lists the location codes of every copy of this NOTAM, meaning rows equal in number, FIR,
     * start, end and polygons. The distinct triples are sorted by ICAO location and location. Each
     * row adds its first non-empty code once, keeping that order. The result is empty for an
     * unknown id and null on error.
     */
    public final ArrayList<String> getGroupLocations(String notamID) {
        try {
            String where = buildDuplicateCondition();
            String sql = "SELECT DISTINCT " +
                    NOTAM_ICAO_LOCATION + "," + NOTAM_LOCATION + "," +
                    NOTAM_AFFECTED_FIR +
                    " FROM " + NOTAM_TABNAME + " WHERE " + where + " ORDER BY " +
                    NOTAM_ICAO_LOCATION + "," + NOTAM_LOCATION;
            // Five arguments, one for each sub-select in the duplicate condition.
            String args[] = new String[5];
            Arrays.fill(args, notamID);
            Cursor cursor = db.rawQuery(sql, args);
            if (cursor == null) return null;
            ArrayList<String> locations = new ArrayList<>();

            try {
                while (cursor.moveToNext()) {
                    String code = Notam.firstNonEmpty(cursor.getString(0), cursor.getString(1), cursor.getString(2));
                    if (!locations.contains(code)) locations.add(code);
                }
            } finally {
                cursor.close();
            }

            return locations;
        } catch (Exception e) {
            Log.e("AAA", "getGroupLocations error = " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns one row per group of NOTAM copies, in the column layout readAirspacesFromCursor
     * expects. It sets the caller's typeCancelled to false, and that change stays in the passed
     * settings. Rows pass when they have display 0 and status 4, or display 3, and their area is
     * at least notamCellMaxSize. This size test is the opposite of the one in queryMapCells. It
     * returns null on an SQLException.
     */
    public final Cursor getGroupedCursor(NotamSearchSettings settings, float notamCellMaxSize) {
        try {
            settings.notamFilter.typeCancelled = false; // cancelled NOTAMs are not shown here

            String where = buildWhereClause(settings);

            String showKeywords = "((" + NOTAM_MAP_DISPLAY + "=0) AND (";
            showKeywords += NOTAM_STATUS + "=4))";
            showKeywords = "(" + showKeywords + " OR (" + NOTAM_MAP_DISPLAY + "=3))";
            showKeywords = " AND " + showKeywords + " AND (" + NOTAM_AREA_SIZE_M + ">=" + notamCellMaxSize + ")";
            where += showKeywords;

            // Grouping uses the same five fields as buildDuplicateCondition. When a group covers
            // more than one distinct ICAO location and location pair, both columns return '', so
            // readAirspacesFromCursor falls back to the FIR. A group at a single place keeps its
            // own values.
            String[] fields = new String[]{NOTAM_NUMBER, NOTAM_AFFECTED_FIR, NOTAM_START, NOTAM_END, NOTAM_POLYGONS};

            // MAX(NOTAM_ID) возвращает максимальное значение idха, что бы в сгруппированном
            // записе взять шаблоном для копии отубытых полей. По хорошему надо сравнивать поля,
            // что бы взять максимальное полностью заполненное. Но, лень.
            String sql = "SELECT MAX(" + NOTAM_ID + "),"
                    + NOTAM_NUMBER + ","

                    + "CASE WHEN COUNT(DISTINCT " + NOTAM_ICAO_LOCATION + "||'|'||"
                        + NOTAM_LOCATION + ")>1 THEN '' ELSE " + NOTAM_ICAO_LOCATION + " END" + ","
                    + "CASE WHEN COUNT(DISTINCT " + NOTAM_ICAO_LOCATION + "||'|'||"
                        + NOTAM_LOCATION + ")>1 THEN '' ELSE " + NOTAM_LOCATION + " END" + ","

                    + NOTAM_AFFECTED_FIR + ","
                    + NOTAM_BOTTOM + ","
                    + NOTAM_BOTTOM_TYPE + ","
                    + NOTAM_TOP + ","
                    + NOTAM_TOP_TYPE + ","
                    + NOTAM_POLYGONS + ","
                    + NOTAM_MIN_LAT + ","
                    + NOTAM_MAX_LAT + ","
                    + NOTAM_MIN_LON + ","
                    + NOTAM_MAX_LON

                    + " FROM " + NOTAM_TABNAME + where
                        + " GROUP BY " + TextUtils.join(",", fields);

            return db.rawQuery(sql, null);
        } catch (SQLException e) {
            Log.e("AAA", "Cursor error = " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns every column plus two computed ones. For a row with a non-empty number, they hold
     * the number and type of another C or R NOTAM in the same FIR whose text or translations
     * contain that number, or '' when there is none. LIMIT 1 takes whichever match SQLite finds
     * first. The unqualified names in the WHERE clause refer to n1, because n2 exists only inside
     * the sub-selects.
     */
    public final Cursor queryNotams(NotamSearchSettings settings) {
        try {
            final String crColumns = ", COALESCE((SELECT n2." + NOTAM_NUMBER + " FROM " + NOTAM_TABNAME + " n2 "
                    + "WHERE n1." + NOTAM_NUMBER + " IS NOT NULL AND n1." + NOTAM_NUMBER + " != '' "
                    + "AND n2." + NOTAM_ID + " != n1." + NOTAM_ID + " "
                    + "AND n2." + NOTAM_AFFECTED_FIR + " = n1." + NOTAM_AFFECTED_FIR + " "
                    + "AND (n2." + NOTAM_TYPE + "='C' OR n2." + NOTAM_TYPE + "='R') "
                    + "AND (n2." + NOTAM_TEXT + " LIKE '%'||n1." + NOTAM_NUMBER + "||'%' "
                    + "OR n2." + NOTAM_TRANSLATION + " LIKE '%'||n1." + NOTAM_NUMBER + "||'%') "
                    + "LIMIT 1), '') AS " + CR_NOTAM_NUMBER + ", "
                    + "COALESCE((SELECT n2." + NOTAM_TYPE + " FROM " + NOTAM_TABNAME + " n2 "
                    + "WHERE n1." + NOTAM_NUMBER + " IS NOT NULL AND n1." + NOTAM_NUMBER + " != '' "
                    + "AND n2." + NOTAM_ID + " != n1." + NOTAM_ID + " "
                    + "AND n2." + NOTAM_AFFECTED_FIR + " = n1." + NOTAM_AFFECTED_FIR + " "
                    + "AND (n2." + NOTAM_TYPE + "='C' OR n2." + NOTAM_TYPE + "='R') "
                    + "AND (n2." + NOTAM_TEXT + " LIKE '%'||n1." + NOTAM_NUMBER + "||'%' "
                    + "OR n2." + NOTAM_TRANSLATION + " LIKE '%'||n1." + NOTAM_NUMBER + "||'%') "
                    + "LIMIT 1), '') AS " + CR_NOTAM_TYPE;
            String sql = "SELECT n1.*" + crColumns + " FROM " + NOTAM_TABNAME + " n1" + buildWhereClause(settings);

            // Sort option 4 defers to sortByInGroup. Option 1 orders by start and 2 by end, and
            // anything else orders by ICAO location; for example, 4 with sortByInGroup 2 gives
            // ORDER BY notam_end.
            int sortBy = settings.sortBy;

            if (sortBy == 4)
                sortBy = settings.sortByInGroup;

            sql += sortBy == 1 ? (" ORDER BY " + NOTAM_START)
                    : sortBy == 2 ? (" ORDER BY " + NOTAM_END)
                    : " ORDER BY " + NOTAM_ICAO_LOCATION;

            Log.d("AAA", "SQL = " + sql);
            return db.rawQuery(sql, null);
        } catch (SQLException e) {
            Log.e("AAA", "Cursor error = " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns one row per grid cell at the query's zoom level. Each row has the average anchor
     * latitude and longitude and the cell number as hovno. It also counts distinct
     * number|FIR|start|end keys, so copies at several locations count once. Number, limits,
     * location, FIR and id come from one of the rows in that cell. Three rows in a cell where two
     * share those four values give a count of 2.
     */
    public final Cursor queryMapCells(NotamSearchSettings settings, float notamCellMaxSize) {
        try {
            String square = buildSquareCondition(settings.downloadQuery.zoomLevel);
            String where = buildWhereClause(settings);

            // Rows shown as cells have display 0 with status 1, 2 or 3, or display 2, or an area
            // smaller than notamCellMaxSize.
            String showKeywords = "(" + NOTAM_MAP_DISPLAY + "=0) AND (";

            showKeywords += "(" + NOTAM_STATUS + "=1) OR ";
            showKeywords += "(" + NOTAM_STATUS + "=2) OR ";
            showKeywords += "(" + NOTAM_STATUS + "=3)";
            showKeywords += ")";
            showKeywords = "((" + showKeywords + ") OR (" + NOTAM_MAP_DISPLAY + "=2)";
            showKeywords += " OR (" + NOTAM_AREA_SIZE_M + "<" + notamCellMaxSize + ")";
            showKeywords += ")";
            where += " AND " + showKeywords;

            // one row per map square
            String sql = "SELECT avg(" + NOTAM_MAP_LATITUDE + ")," +
                    "avg(" + NOTAM_MAP_LONGITUDE + ")," +
                    "(" + square + ") AS hovno," +
                    "count(DISTINCT "
                    + NOTAM_NUMBER + "||'|'||"
                    + NOTAM_AFFECTED_FIR + "||'|'||"
                    + NOTAM_START + "||'|'||"
                    + NOTAM_END +
                    "),"
                    + NOTAM_NUMBER + ","

                    + NOTAM_BOTTOM + ","
                    + NOTAM_BOTTOM_TYPE + ","
                    + NOTAM_TOP + ","
                    + NOTAM_TOP_TYPE + ","

                    + NOTAM_ICAO_LOCATION + ","
                    + NOTAM_LOCATION + ","
                    + NOTAM_AFFECTED_FIR + ","
                    + NOTAM_ID

                    + " FROM " + NOTAM_TABNAME + where
                        + " GROUP BY hovno";

            return db.rawQuery(sql, null);
        } catch (SQLException e) {
            Log.e("AAA", "Cursor error = " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies a non-zero display choice from an existing row with the same number, FIR, start, end
     * and polygons into `values`. A new copy of a NOTAM then joins the choice updateMapDisplay set
     * for its group. The first matching row is used. Errors are logged and `values` is left
     * unchanged.
     */
    public final void inheritMapDisplay(ContentValues values) {
        try {
            String[] fields = new String[]{NOTAM_NUMBER, NOTAM_AFFECTED_FIR, NOTAM_START, NOTAM_END, NOTAM_POLYGONS};

            // Ищем уже существующий статус отображения для этой группы
            String[] whereArgs = new String[fields.length];
            StringBuilder where = new StringBuilder();
            for (int i = 0; i < fields.length; i++) {
                // Start and end go in as strings. SQLite applies the columns' numeric affinity to
                // text operands before comparing, so they still match the stored integers.
                String value = values.getAsString(fields[i]);
                if (value == null) {
                    // A missing number, FIR, start or end leaves the display as it is, because the
                    // group cannot be identified.
                    if (!NOTAM_POLYGONS.equals(fields[i])) return;
                    // without areas the polygon column keeps its default ''
                    value = "";
                }
                whereArgs[i] = value;
                where.append("(").append(fields[i]).append("=?) AND ");
            }

            Cursor cursor = db.rawQuery(
                    "SELECT " + NOTAM_MAP_DISPLAY
                        + " FROM " + NOTAM_TABNAME
                        + " WHERE " + where
                        + "(" + NOTAM_MAP_DISPLAY + "<>0) LIMIT 1",
                    whereArgs
            );
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        values.put(NOTAM_MAP_DISPLAY, cursor.getInt(0));
                    }
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Log.e("AAA", "inheritGroupMapDisplay error " + e.getMessage());
        }
    }

    /**
     * True only when the tile has a stored time strictly later than `downloadedTime`. A stored
     * 5000 against 4000 gives true, and against 5000 gives false. Errors give false.
     */
    public final boolean isMapDownloaded(int tileNum, long downloadedTime) {
        try {
            Cursor cursor = db.rawQuery("SELECT " + MAP_ID + " FROM " + MAP_TABNAME + " WHERE (" + MAP_ID + "=" + tileNum + ") AND ("
                    + MAP_TIME + ">" + downloadedTime + ")", null);
            if (cursor == null) return false;
            int cnt = cursor.getCount();
            cursor.close();
            if (cnt > 0) return true;
        } catch (Exception e) {
        }
        return false;
    }
}
