/*
 * Wraps the SQLite file notam.db in the app's database folder. open creates the table and its
 * indexes on first use and marks the file version 1. save inserts a record or updates it, matching
 * on key without regard to case. query builds a SELECT from a NotamFilter, and readNotam maps a
 * result row back to a Notam by column position. Callers must call open (or openReadOnly for
 * reading) before save, clear, deleteExpired or query, and close afterwards. openedNum counts
 * handles that are currently open across all instances.
 */
package gps.ils.vor.glasscockpit.data.notam.icao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.File;
import java.util.ArrayList;

import gps.ils.vor.glasscockpit.tools.TextBuilder;

/*
  NOTAM database

  Functions:

  - constructor
  - readNotam
  - open
  - createTables
  - openReadOnly
  - close
  - save
  - deleteExpired
  - clear
  - query

  Constants:

  - DATABASE_FILENAME

*/

public class NotamDatabase
{

    // open database count
    private static int openedNum = 0;

    /**
     * Set by open or openReadOnly. If it is still null, save returns false, query returns null,
     * and clear and deleteExpired do nothing, because each catches the exception.
     */
    private SQLiteDatabase db;

    /**
     * Enforces one row per notam_key, ignoring case, so inserting a duplicate key throws inside
     * save.
     */
    private final static String NOTAM_KEY_UNIQUE_INDEX   = "notam_unique_index_key";

    private static final String NOTAM_TABNAME                  = "notams_tab";
    private static final String NOTAM_PRIMARY_ID               = "notam_primary_id";
    private static final String NOTAM_SOURCE                   = "notam_source";
    private static final String NOTAM_SOURCE_TYPE              = "notam_source_type";
    private static final String NOTAM_KEY                      = "notam_key";
    private static final String NOTAM_ID                       = "notam_id";
    private static final String NOTAM_LOCATION                 = "notam_location";
    private static final String NOTAM_TYPE                     = "notam_type";
    private static final String NOTAM_IS_ICAO                  = "notam_is_icao";
    private static final String NOTAM_COUNTRY_CODE             = "notam_country_code";
    private static final String NOTAM_STATE_CODE               = "notam_state_code";
    private static final String NOTAM_STATE_NAME               = "notam_state_name";
    private static final String NOTAM_Q_CODE                   = "notam_q_code";
    private static final String NOTAM_Q_CODE_12                = "notam_q_code_12";
    /**
     * The Qcode34 field maps to the column named notam_q_code_23; this constant, the CREATE TABLE
     * text and Notam's field comment all use that name.
     */
    private static final String NOTAM_Q_CODE_34                = "notam_q_code_23";
    private static final String NOTAM_Q_SUB_AREA_1             = "notam_q_sub_area_1";
    private static final String NOTAM_Q_SUBJECT_12             = "notam_q_subject_12";
    private static final String NOTAM_Q_CONDITION_3            = "notam_q_condition_3";
    private static final String NOTAM_Q_MODIFIER_34            = "notam_q_modifier_34";
    private static final String NOTAM_Q_AREA                   = "notam_q_area";
    private static final String NOTAM_TIME_STAMP               = "notam_time_stamp";
    private static final String NOTAM_START_DATE               = "notam_start_date";
    private static final String NOTAM_END_DATE                 = "notam_end_date";
    private static final String NOTAM_CREATED                  = "notam_created";
    private static final String NOTAM_MESSAGE                  = "notam_message";
    private static final String NOTAM_ALL                      = "notam_all";
    private static final String NOTAM_CRITICALITY              = "notam_criticality";

    // Files

    public static final String DATABASE_FILENAME  = "notam.db";

    //----------------------------------------------------------------------
    // Constructor

    public NotamDatabase()
    {
        db = null;
    }

    //----------------------------------------------------------------------

    public static Notam readNotam (Cursor cursor)
    {
        // The positions 0 to 25 follow the column order of the CREATE TABLE in open. This only
        // works with SELECT * (as query uses) or a select that lists the columns in that order, so
        // a new column must be added last.
        Notam notam = new Notam();
        notam.primary_id   = cursor.getLong(0);
        notam.source       = cursor.getInt(1);
        notam.sourceType   = cursor.getInt(2);
        notam.key          = cursor.getString(3);
        notam.id           = cursor.getString(4);
        notam.location     = cursor.getString(5);
        notam.notamType    = cursor.getInt(6);
        notam.isICAO       = cursor.getInt(7);
        notam.countryCode  = cursor.getString(8);
        notam.stateCode    = cursor.getString(9);
        notam.stateName    = cursor.getString(10);
        notam.Qcode        = cursor.getString(11);
        notam.Qcode12      = cursor.getString(12);
        notam.Qcode34      = cursor.getString(13);
        notam.QsubArea1    = cursor.getString(14);
        notam.Qsubject12   = cursor.getString(15);
        notam.QCondition3  = cursor.getString(16);
        notam.Qmodifier34  = cursor.getString(17);
        notam.Qarea        = cursor.getString(18);
        notam.timeStamp    = cursor.getLong(19);
        notam.startDate    = cursor.getLong(20);
        notam.endDate      = cursor.getLong(21);
        notam.created      = cursor.getLong(22);
        notam.message      = cursor.getString(23);
        notam.all          = cursor.getString(24);
        notam.criticality  = cursor.getInt(25);
        return notam;
    }

    //----------------------------------------------------------------------
    // Open database, create it if necessary. Return true on success

    public final boolean open()
    {

        // Create directories

        (new File(DataFolders.getDatabaseDir())).mkdirs();

        // Open database

        try
        {
            // CREATE_IF_NECESSARY makes an empty file with version 0 when none exists; the version
            // check below then builds the schema.
            db = SQLiteDatabase.openDatabase(DataFolders.getDatabaseDir() + "/" + DATABASE_FILENAME,
                    null, SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.OPEN_READWRITE);
            // Counted only when the open succeeds; close decrements it.
            openedNum ++;
        } catch (SQLiteException e)
        {
            db = null;
            return false;
        }

        int version;
        try
        {
            version = db.getVersion();
        }
        catch (SQLiteException e)
        {
            return false;
        }

        // This is new database - initialize data and indexes

        if (version == 0)
        {
            try
            {
                boolean ready = false;
                if (db != null)
                {
                    // Table may exist already
                    try
                    {
                        // Checks sqlite_master so that a file whose table exists but whose version
                        // was never set does not run CREATE TABLE again, which would throw. When
                        // the table is found, no indexes are created here.
                        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" +
                                NOTAM_TABNAME + "'", null);
                        if (cursor != null)
                        {
                            boolean exists = cursor.getCount() > 0;
                            cursor.close();
                            ready = exists;
                        }
                    }
                    catch (Exception e) {}

                    if (!ready)
                    {
                        try
                        {
                            // The column order here is the order readNotam reads by position, and
                            // the defaults match Notam's constructor.
                            db.execSQL("CREATE TABLE notams_tab (notam_primary_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                    "notam_source INTEGER DEFAULT -1,notam_source_type INTEGER DEFAULT -1," +
                                    "notam_key TEXT    DEFAULT '',notam_id TEXT    DEFAULT ''," +
                                    "notam_location TEXT    DEFAULT '',notam_type INTEGER DEFAULT -1," +
                                    "notam_is_icao INTEGER DEFAULT -1,notam_country_code TEXT    DEFAULT ''," +
                                    "notam_state_code TEXT    DEFAULT '',notam_state_name TEXT    DEFAULT ''," +
                                    "notam_q_code TEXT    DEFAULT '',notam_q_code_12 TEXT    DEFAULT ''," +
                                    "notam_q_code_23 TEXT    DEFAULT '',notam_q_sub_area_1 TEXT    DEFAULT ''," +
                                    "notam_q_subject_12 TEXT    DEFAULT '',notam_q_condition_3 TEXT    DEFAULT ''," +
                                    "notam_q_modifier_34 TEXT    DEFAULT '',notam_q_area TEXT    DEFAULT ''," +
                                    "notam_time_stamp INTEGER DEFAULT 0,notam_start_date INTEGER DEFAULT 0," +
                                    "notam_end_date INTEGER DEFAULT 0,notam_created INTEGER DEFAULT 0," +
                                    "notam_message TEXT    DEFAULT '',notam_all TEXT    DEFAULT ''," +
                                    "notam_criticality INTEGER DEFAULT -1);");
                            // If any index fails, ready is false, open returns false and the
                            // version stays 0.
                            ready = createTables();
                        }
                        catch (Exception e)
                        {
                            ready = false;
                        }
                    }
                }
                if (!ready)
                { return false; }
                // The version is set only once the table and indexes exist, so later opens skip
                // this whole block.
                db.setVersion(1);
            }
            catch (Exception e)
            {
                return false;
            }
        }

        return true;
    }

    //----------------------------------------------------------------------
    // Create indexes, return true on success

    public final boolean createTables()
    {
        try
        {
            // The key, location and date columns are the ones that save, query and deleteExpired
            // filter on.
            db.execSQL(NavDatabase.getTextIndexSql (NOTAM_TABNAME, NOTAM_KEY));
            db.execSQL(NavDatabase.getTextIndexSql (NOTAM_TABNAME, NOTAM_LOCATION));
            db.execSQL(NavDatabase.getTextIndexSql (NOTAM_TABNAME, NOTAM_COUNTRY_CODE));
            db.execSQL(NavDatabase.getTextIndexSql (NOTAM_TABNAME, NOTAM_Q_CODE));
            db.execSQL(NavDatabase.getTextIndexSql (NOTAM_TABNAME, NOTAM_Q_CODE_12));
            db.execSQL(NavDatabase.getTextIndexSql (NOTAM_TABNAME, NOTAM_Q_CODE_34));
            db.execSQL(NavDatabase.getNumberIndexSql (NOTAM_TABNAME, NOTAM_TIME_STAMP));
            db.execSQL(NavDatabase.getNumberIndexSql (NOTAM_TABNAME, NOTAM_START_DATE));
            db.execSQL(NavDatabase.getNumberIndexSql (NOTAM_TABNAME, NOTAM_END_DATE));
            db.execSQL(NavDatabase.getNumberIndexSql (NOTAM_TABNAME, NOTAM_CREATED));
            // NOCASE makes "A0001-abcd" and "A0001-ABCD" collide, matching the NOCASE lookup in
            // save. The first statement that fails skips the remaining ones and returns false.
            db.execSQL ("CREATE UNIQUE INDEX " + NOTAM_KEY_UNIQUE_INDEX + " ON " + NOTAM_TABNAME +
                    " (" + NOTAM_KEY + " COLLATE NOCASE);");
        } catch (Exception e)
        {
            return false;
        }
        return true;
    }

    //----------------------------------------------------------------------
    // Open database in read-only mode

    public final boolean openReadOnly()
    {
        // Create directories

        (new File(DataFolders.getDatabaseDir())).mkdirs();

        // Open database

        try
        {
            // Without CREATE_IF_NECESSARY this fails if notam.db does not exist yet, and it never
            // creates tables.
            db = SQLiteDatabase.openDatabase(DataFolders.getDatabaseDir() + "/" + DATABASE_FILENAME,
                    null, SQLiteDatabase.OPEN_READONLY);
            openedNum ++;
        }
        catch (SQLiteException e)
        {
            db = null;
            return false;
        }
        return true;
    }

    //----------------------------------------------------------------------
    // Close

    public final void close()
    {
        try
        {
            // The count drops only when a handle was actually held.
            if (db != null)
            {
                db.close();
                openedNum --;
            }
        }
        catch (SQLiteException e) {}
    }

    //----------------------------------------------------------------------
    // Save an entry

    public final boolean save (Notam value)
    {
        // The primary id is left out, so an insert gets a new autoincrement id and an update keeps
        // the existing one.
        ContentValues row = new ContentValues();
        row.put (NOTAM_SOURCE, value.source);
        row.put (NOTAM_SOURCE_TYPE, value.sourceType);
        row.put (NOTAM_KEY, value.key);
        row.put (NOTAM_ID, value.id);
        row.put (NOTAM_LOCATION, value.location);
        row.put (NOTAM_TYPE, value.notamType);
        row.put (NOTAM_IS_ICAO, value.isICAO);
        row.put (NOTAM_COUNTRY_CODE, value.countryCode);
        row.put (NOTAM_STATE_CODE, value.stateCode);
        row.put (NOTAM_STATE_NAME, value.stateName);
        row.put (NOTAM_Q_CODE, value.Qcode);
        row.put (NOTAM_Q_CODE_12, value.Qcode12);
        row.put (NOTAM_Q_CODE_34, value.Qcode34);
        row.put (NOTAM_Q_SUB_AREA_1, value.QsubArea1);
        row.put (NOTAM_Q_SUBJECT_12, value.Qsubject12);
        row.put (NOTAM_Q_CONDITION_3, value.QCondition3);
        row.put (NOTAM_Q_MODIFIER_34, value.Qmodifier34);
        row.put (NOTAM_Q_AREA, value.Qarea);
        row.put (NOTAM_TIME_STAMP, value.timeStamp);
        row.put (NOTAM_START_DATE, value.startDate);
        row.put (NOTAM_END_DATE, value.endDate);
        row.put (NOTAM_CREATED, value.created);
        row.put (NOTAM_MESSAGE, value.message);
        row.put (NOTAM_ALL, value.all);
        row.put (NOTAM_CRITICALITY, value.criticality);
        long rowID = -1;
        try
        {
            // Check if exists already; on query failure insert as new
            int cnum = 0;
            // If the lookup throws, cnum stays 0 and the record goes to insert. The unique index
            // then decides whether it is accepted.
            try
            {
                final String query = "SELECT * FROM " +
                        NOTAM_TABNAME + " WHERE (" + NOTAM_KEY + "=? " + "COLLATE NOCASE)";
                final Cursor cursor = db.rawQuery(query, new String[]{value.key});
                cnum = cursor.getCount();
                cursor.close();
            }
            catch (Exception e) {}
            if (cnum > 0)  // existing
            {
                // Skip if not valid
                if ((value.startDate <= 0 ) || (value.endDate <= 0 ) || (value.location.isEmpty()) || (value.id.isEmpty()))
                {
                    return true;
                }
                // Update existing
                db.update (NOTAM_TABNAME, row, "(" + NOTAM_KEY + " = ?)", new String[]{value.key});
                return true;
            }
            // insertOrThrow throws on a constraint failure such as a duplicate key. The catch
            // leaves rowID at -1, so save returns false.
            rowID = db.insertOrThrow (NOTAM_TABNAME, null, row);
        } catch (Exception e)
        {}
        return rowID >= 0;
    }

    //----------------------------------------------------------------------
    // Clear data

    public final void clear()
    {
        try
        {
            // Deletes every row; the table, its indexes and the version stay, so open does not
            // rebuild anything.
            db.delete (NOTAM_TABNAME, null, null);
        } catch (Exception e) {}
    }

    //----------------------------------------------------------------------
    // Remove items that expired more than one day ago

    public final void deleteExpired()
    {
        try
        {
            // 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day, which fits in an int. Rows
            // ending before now minus one day are deleted, including rows whose end date is 0.
            long time = AppUtils.getUtcNowMillis() - 24 * 60 * 60 * 1000;
            // The cutoff is bound as text, but notam_end_date has INTEGER affinity, so SQLite
            // converts it and compares the values as numbers.
            db.delete(NOTAM_TABNAME, "(" + NOTAM_END_DATE + " < ?)", new String[]{"" + time});
        }
        catch (Exception e) {}
    }

    //----------------------------------------------------------------------
    // Double single quotes for use inside an SQL string literal

    private static String escapeSql (String value)
    {
        // Turns O'X into O''X so the value stays inside the quoted SQL literal built by query and
        // appendLocationFilter.
        return value == null ? null : value.replace("'", "''");
    }

    //----------------------------------------------------------------------
    // Prepare equality filter for location field
    // buf: query buffer to append filter to

    public static void appendLocationFilter (StringBuffer buf, ArrayList array, int type)
    {
        // For the list ["ABCD","EFGH"] and type 0 this appends (((notam_location='ABCD') AND
        // (notam_type=0)) OR ((notam_location='EFGH') AND (notam_type=0))). An empty list would
        // append "()", but query calls it only with a non-empty list.
        buf.append("(");
        for (int i=0; i<array.size(); i++)
        {
            if (i != 0)
            {
                buf.append(" OR ");
            }
            String location = (String)array.get(i);
            buf.append("((" + NOTAM_LOCATION + "='" + escapeSql(location) + "') AND (" +
                    NOTAM_TYPE + "=" + type + "))");
        }
        buf.append(")");
    }

    //----------------------------------------------------------------------
    // Apply filter to the database and return cursor

    public final Cursor query(NotamFilter filter)
    {

        // Prepare query

        StringBuilder  sb = new StringBuilder("SELECT * FROM " + NOTAM_TABNAME + " ");
        // Holds the WHERE clause, which is appended to the SELECT only when someFilter ends up
        // true.
        StringBuffer buf = new StringBuffer(512);
        Cursor cursor;
        buf.append ("WHERE ");
        boolean someFilter = false;

        // All locations filter (text)

        if (filter.hasFilters())
        {
            buf.append("(");
            boolean filterSome = false;

            // Add to all filter
            if (!filter.allArr.isEmpty())
            {
                // allArr matches a location whatever its type, while airportArr and airspaceArr
                // also require notam_type 0 or 1.
                buf.append("(");
                for (int i=0; i<filter.allArr.size(); i++)
                {
                    if (i != 0)
                    {
                        buf.append(" OR ");
                    }
                    String locationFilter = filter.allArr.get(i);
                    buf.append("(" + NOTAM_LOCATION + "='" + escapeSql(locationFilter) + "')");
                }
                buf.append(")");
                filterSome = true;
            }

            // Add to airport filter
            if (!filter.airportArr.isEmpty())
            {
                if (filterSome)
                {
                    // The location groups are joined with OR, so a row matches if it is in any
                    // list. The whole group is then ANDed with the text and time conditions.
                    buf.append(" OR ");
                }
                appendLocationFilter(buf, filter.airportArr, 0);
                filterSome = true;
            }

            // Add to airspace filter
            if (!filter.airspaceArr.isEmpty())
            {
                if (filterSome)
                {
                    buf.append(" OR ");
                }
                appendLocationFilter(buf, filter.airspaceArr, 1);
                filterSome = true;
            }

            buf.append(")");
            someFilter = true;
        }

        // Text filter

        if (!filter.text.isEmpty())
        {
            if (someFilter) { buf.append(" AND "); }
            buf.append("(");
            // escapeSql only doubles quotes, so % and _ in the search text still act as LIKE
            // wildcards. NOCASE makes the match ignore case.
            buf.append("(" + NOTAM_ALL + " LIKE '%" + escapeSql(filter.text) + "%' COLLATE NOCASE)");
            buf.append(")");
            someFilter = true;
        }

        // Time filter

        if (filter.useTimeFilter &&
                ((filter.timeFrom > 0) || (filter.timeTo > 0)))
        {
            // START AND END
            if (someFilter)
            {
                buf.append(" AND ");
            }
            buf.append("(");
            // With both bounds set, a row matches when its validity overlaps the window. For
            // example, from 1000 and to 2000 keep rows with start < 2000 and end > 1000. With only
            // one bound, only that side is tested.
            if ((filter.timeFrom > 0) && (filter.timeTo > 0))
            {
                buf.append("(" + filter.timeTo + ">" + NOTAM_START_DATE + ") AND ");
                buf.append("(" + filter.timeFrom + "<" + NOTAM_END_DATE + ")");
            }
            else if (filter.timeFrom <= 0)
            {
                // Only the upper bound is set: rows that start before timeTo.
                buf.append((filter.timeTo + ">" + NOTAM_START_DATE));
            }
            else if (filter.timeTo <= 0)
            {
                // Only the lower bound is set: rows that end after timeFrom.
                buf.append((filter.timeFrom + "<" + NOTAM_END_DATE));
            }
            buf.append(")");
            someFilter = true;
        }

        // Build query

        sb.append(someFilter ? buf.toString() : "");
        // With no filters this is just "SELECT * FROM notams_tab " and returns every row.
        String where = sb.toString();

        // Add ordering

        StringBuffer obuf = new StringBuffer(512);
        // Rows are sorted by location, then by type, so for the same location airport rows (0)
        // come before airspace rows (1).
        obuf.append(" ORDER BY " + NOTAM_LOCATION + "," + NOTAM_TYPE);
        where = TextBuilder.newBuilder (where).append(obuf.toString()).toString();
        try
        {
            // A failed query returns null; a returned cursor must be closed by the caller.
            cursor = db.rawQuery(where, null);
        }
        catch (Exception e)
        {
            return null;
        }
        return cursor;
    }

}
