/*
 * Stores NOTAM entities in one SQLite table inside the app's database folder and builds the filter
 * queries that read them back. A caller first opens the file, either writable (optionally creating
 * the schema) or read-only. It then inserts, queries or purges rows, and finally closes the file.
 * The other methods use the shared db handle and mostly return false or null when open did not
 * succeed. Inserts are deduplicated on a key column guarded by a case-insensitive unique index.
 * Queries are assembled as SQL text from a NotamQuery's location lists, free text and time window,
 * then sorted by location and type.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.tools.MyPrefs;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("unused")
public class NotamDatabase
{
    public final static String DATABASE_FILENAME = "notam.db";

    private final static String NOTAM_TABNAME = "notams_tab";
    private final static String NOTAM_KEY_UNIQUE_INDEX = "notam_unique_index_key";

    private final static String NOTAM_PRIMARY_ID = "notam_primary_id";
    private final static String NOTAM_SOURCE = "notam_source";
    private final static String NOTAM_SOURCE_TYPE = "notam_source_type";
    private final static String NOTAM_KEY = "notam_key";
    private final static String NOTAM_ID = "notam_id";
    private final static String NOTAM_LOCATION = "notam_location";
    private final static String NOTAM_TYPE = "notam_type";
    private final static String NOTAM_IS_ICAO = "notam_is_icao";
    private final static String NOTAM_COUNTRY_CODE = "notam_country_code";
    private final static String NOTAM_STATE_CODE = "notam_state_code";
    private final static String NOTAM_STATE_NAME = "notam_state_name";
    private final static String NOTAM_Q_CODE = "notam_q_code";
    private final static String NOTAM_Q_CODE_12 = "notam_q_code_12";
    private final static String NOTAM_Q_CODE_34 = "notam_q_code_23";
    private final static String NOTAM_Q_SUB_AREA_1 = "notam_q_sub_area_1";
    private final static String NOTAM_Q_SUBJECT_12 = "notam_q_subject_12";
    private final static String NOTAM_Q_CONDITION_3 = "notam_q_condition_3";
    private final static String NOTAM_Q_MODIFIER_34 = "notam_q_modifier_34";
    private final static String NOTAM_Q_AREA = "notam_q_area";
    private final static String NOTAM_TIME_STAMP = "notam_time_stamp";
    private final static String NOTAM_START_DATE = "notam_start_date";
    private final static String NOTAM_END_DATE = "notam_end_date";
    private final static String NOTAM_CREATED = "notam_created";
    private final static String NOTAM_MESSAGE = "notam_message";
    private final static String NOTAM_ALL = "notam_all";
    private final static String NOTAM_CRITICALITY = "notam_criticality";

    /**
     * Shared by all instances: incremented on each successful open and decremented on each close
     * of a non-null handle.
     */
    private static int openedNum = 0;
    private SQLiteDatabase db = null;

    /**
     * Emits an OR of location equalities, one per entry, matching NOTAMs of either type. For
     * example, ["ABCD","EFGH"] gives ((notam_location='ABCD') OR (notam_location='EFGH')). Single
     * quotes are doubled so an apostrophe stays inside the SQL literal.
     */
    private void addAllArrWhere(StringBuffer text, NotamQuery notamQueryObj)
    {
        text.append("(");
        int count = notamQueryObj.allArr.size();
        for ( int i = 0; i < count; i++ )
        {
            if ( i != 0 )
                text.append(" OR ");
            text.append("(" + NOTAM_LOCATION + "='" + notamQueryObj.allArr.get(i).replace("'", "''") + "')");
        }
        text.append(")");
    }

    /**
     * Like addAllArrWhere, but each location is also tied to one type. For example, ["ABCD"] with
     * TYPE_AIRPORT gives (((notam_location='ABCD') AND (notam_type=0))).
     */
    private void addNotAllArrWhere(StringBuffer text, ArrayList<String> arr, int type)
    {
        text.append("(");
        int count = arr.size();
        for ( int i = 0; i < count; i++ )
        {
            if ( i != 0 )
                text.append(" OR ");
            text.append("((" + NOTAM_LOCATION + "='" + arr.get(i).replace("'", "''") + "')"
                    + " AND " + "(" + NOTAM_TYPE + "=" + type +"))");
        }
        text.append(")");
    }

    /**
     * Sorts by location and then by type, so for one location the airport rows (0) come before the
     * airspace rows (1).
     */
    private String addOrderByToNotamCursor(NotamQuery notamQueryObj)
    {
        StringBuffer buf = new StringBuffer(512);
        buf.append(" ORDER BY ");
        buf.append(NOTAM_LOCATION);
        buf.append(",");
        buf.append(NOTAM_TYPE);
        return buf.toString();
    }

    /**
     * With both bounds set this is an overlap test: a NOTAM matches when it starts before timeTo
     * and ends after timeFrom. For example, window 100..200 accepts a NOTAM running 150..300 (200
     * > 150 and 100 < 300) and rejects one ending at 90. With only one bound positive, only that
     * side is tested.
     */
    private void addTimeWhere(StringBuffer buffer, NotamQuery notamQueryObj)
    {
        if ( notamQueryObj.timeFrom > 0 && notamQueryObj.timeTo > 0 )
        {
            buffer.append("(" + notamQueryObj.timeTo + ">" + NOTAM_START_DATE + ") AND ");
            buffer.append("(" + notamQueryObj.timeFrom + "<" + NOTAM_END_DATE + ")");
        }
        else if ( notamQueryObj.timeFrom <= 0 )
        {
            buffer.append(notamQueryObj.timeTo + ">" + NOTAM_START_DATE);
        }
        else if ( notamQueryObj.timeTo <= 0 )
        {
            buffer.append(notamQueryObj.timeFrom + "<" + NOTAM_END_DATE);
        }
    }

    /**
     * Joins up to three parenthesised groups with AND: the location lists ORed together, a
     * case-insensitive substring match on the full-text column, and the time window. Returns an
     * empty string when no group applies, so the caller's query then reads every row.
     */
    private String addWhereToNotamCursor(NotamQuery notamQueryObj)
    {
        StringBuffer buffer = new StringBuffer(512);
        boolean added = false;
        buffer.append("WHERE ");
        if ( notamQueryObj.hasIcaoCode() == true )
        {
            buffer.append("(");

            boolean oredLeast1 = false;
            if ( !notamQueryObj.allArr.isEmpty() )
            {
                addAllArrWhere(buffer, notamQueryObj);
                oredLeast1 = true;
            }

            if ( !notamQueryObj.airportArr.isEmpty() )
            {
                if ( oredLeast1 )
                    buffer.append(" OR ");
                addNotAllArrWhere(buffer, notamQueryObj.airportArr, Notam.TYPE_AIRPORT);
                oredLeast1 = true;
            }

            if ( !notamQueryObj.airspaceArr.isEmpty() )
            {
                if ( oredLeast1 )
                    buffer.append(" OR ");
                addNotAllArrWhere(buffer, notamQueryObj.airspaceArr, Notam.TYPE_AIRSPACE);
            }
            buffer.append(")");
            added = true;
        }

        if ( !notamQueryObj.text.isEmpty() )
        {
            if ( added )
                buffer.append(" AND ");
            buffer.append("(");
            // The percent signs on both sides make this a substring search; the text is
            // quote-doubled like the locations.
            buffer.append("(" + NOTAM_ALL + " LIKE '%" + notamQueryObj.text.replace("'", "''") + "%' COLLATE NOCASE)");
            buffer.append(")");
            added = true;
        }

        if ( notamQueryObj.hasTimeFilter() )
        {
            if ( added )
                buffer.append(" AND ");
            buffer.append("(");
            addTimeWhere(buffer, notamQueryObj);
            buffer.append(")");
            added = true;
        }

        if ( added )
            return buffer.toString();
        else
            return "";
    }

    /**
     * A user version of 0 marks a file whose schema has not yet been set up here. The table is
     * created, and the version is set to 1 only after that succeeds. Any other version is accepted
     * without inspection.
     */
    private boolean checkVersion()
    {
        int ver = 0;
        try
        {
            ver = db.getVersion();
        }
        catch (SQLiteException e)
        {
            return false;
        }

        if ( ver == 0 )
        {
            try
            {
                if ( createNotamTable() == false )
                    return false;
                db.setVersion(1);
            }
            catch (Exception e)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * The key column gets a plain case-insensitive index and, last, the unique one that makes a
     * second row with the same key fail to insert.
     */
    private boolean createNotamIndexes()
    {
        try
        {
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(NOTAM_TABNAME, NOTAM_KEY));
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(NOTAM_TABNAME, NOTAM_LOCATION));
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(NOTAM_TABNAME, NOTAM_COUNTRY_CODE));
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(NOTAM_TABNAME, NOTAM_Q_CODE));
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(NOTAM_TABNAME, NOTAM_Q_CODE_12));
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(NOTAM_TABNAME, NOTAM_Q_CODE_34));
            db.execSQL(FIFDatabase.GetCreateIndexSQL(NOTAM_TABNAME, NOTAM_TIME_STAMP));
            db.execSQL(FIFDatabase.GetCreateIndexSQL(NOTAM_TABNAME, NOTAM_START_DATE));
            db.execSQL(FIFDatabase.GetCreateIndexSQL(NOTAM_TABNAME, NOTAM_END_DATE));
            db.execSQL(FIFDatabase.GetCreateIndexSQL(NOTAM_TABNAME, NOTAM_CREATED));
            return createKeyUniqueIndex();
        }
        catch (Exception e)
        {
            return false;
        }
    }

    private boolean createNotamTable()
    {
        if ( db == null )
            return false;

        // An existing table counts as success, so checkVersion still advances the version.
        if ( checkIfTableExists(NOTAM_TABNAME) )
            return true;

        try
        {
            // Column order here must match the positional reads in getNotam.
            String text = "CREATE TABLE " + NOTAM_TABNAME + " ("
                    + NOTAM_PRIMARY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + NOTAM_SOURCE + " INTEGER DEFAULT -1,"
                    + NOTAM_SOURCE_TYPE + " INTEGER DEFAULT -1,"
                    + NOTAM_KEY + " TEXT    DEFAULT '',"
                    + NOTAM_ID + " TEXT    DEFAULT '',"
                    + NOTAM_LOCATION + " TEXT    DEFAULT '',"
                    + NOTAM_TYPE + " INTEGER DEFAULT -1,"
                    + NOTAM_IS_ICAO + " INTEGER DEFAULT -1,"
                    + NOTAM_COUNTRY_CODE + " TEXT    DEFAULT '',"
                    + NOTAM_STATE_CODE + " TEXT    DEFAULT '',"
                    + NOTAM_STATE_NAME + " TEXT    DEFAULT '',"
                    + NOTAM_Q_CODE + " TEXT    DEFAULT '',"
                    + NOTAM_Q_CODE_12 + " TEXT    DEFAULT '',"
                    + NOTAM_Q_CODE_34 + " TEXT    DEFAULT '',"
                    + NOTAM_Q_SUB_AREA_1 + " TEXT    DEFAULT '',"
                    + NOTAM_Q_SUBJECT_12 + " TEXT    DEFAULT '',"
                    + NOTAM_Q_CONDITION_3 + " TEXT    DEFAULT '',"
                    + NOTAM_Q_MODIFIER_34 + " TEXT    DEFAULT '',"
                    + NOTAM_Q_AREA + " TEXT    DEFAULT '',"
                    + NOTAM_TIME_STAMP + " INTEGER DEFAULT 0,"
                    + NOTAM_START_DATE + " INTEGER DEFAULT 0,"
                    + NOTAM_END_DATE + " INTEGER DEFAULT 0,"
                    + NOTAM_CREATED + " INTEGER DEFAULT 0,"
                    + NOTAM_MESSAGE + " TEXT    DEFAULT '',"
                    + NOTAM_ALL + " TEXT    DEFAULT '',"
                    + NOTAM_CRITICALITY + " INTEGER DEFAULT -1);";
            db.execSQL(text);
            if ( createNotamIndexes() == false )
                return false;
            return true;
        }
        catch ( Exception e )
        {
            return false;
        }
    }

    /**
     * Leaves out the primary id, so AUTOINCREMENT assigns it on insert and an update keeps the
     * existing id.
     */
    private ContentValues getNotamContentValues(Notam notam)
    {
        ContentValues cv = new ContentValues();
        cv.put(NOTAM_SOURCE, notam.source);
        cv.put(NOTAM_SOURCE_TYPE, notam.sourceType);
        cv.put(NOTAM_KEY, notam.key);
        cv.put(NOTAM_ID, notam.id);
        cv.put(NOTAM_LOCATION, notam.location);
        cv.put(NOTAM_TYPE, notam.notamType);
        cv.put(NOTAM_IS_ICAO, notam.isICAO);
        cv.put(NOTAM_COUNTRY_CODE, notam.countryCode);
        cv.put(NOTAM_STATE_CODE, notam.stateCode);
        cv.put(NOTAM_STATE_NAME, notam.stateName);
        cv.put(NOTAM_Q_CODE, notam.Qcode);
        cv.put(NOTAM_Q_CODE_12, notam.Qcode12);
        cv.put(NOTAM_Q_CODE_34, notam.Qcode34);
        cv.put(NOTAM_Q_SUB_AREA_1, notam.QsubArea1);
        cv.put(NOTAM_Q_SUBJECT_12, notam.Qsubject12);
        cv.put(NOTAM_Q_CONDITION_3, notam.QCondition3);
        cv.put(NOTAM_Q_MODIFIER_34, notam.Qmodifier34);
        cv.put(NOTAM_Q_AREA, notam.Qarea);
        cv.put(NOTAM_TIME_STAMP, notam.timeStamp);
        cv.put(NOTAM_START_DATE, notam.startDate);
        cv.put(NOTAM_END_DATE, notam.endDate);
        cv.put(NOTAM_CREATED, notam.created);
        cv.put(NOTAM_MESSAGE, notam.message);
        cv.put(NOTAM_ALL, notam.all);
        cv.put(NOTAM_CRITICALITY, notam.criticality);
        return cv;
    }

    /**
     * Compares keys case-insensitively, matching the unique index; any query error yields false.
     */
    private boolean isNotamInDatabase(Notam notam)
    {
        boolean result = false;
        try
        {
            String sql = "SELECT * FROM " + NOTAM_TABNAME + " WHERE " + "(" + NOTAM_KEY + "=?" + " COLLATE NOCASE" + ")";
            Cursor cursor = db.rawQuery(sql, new String[]{notam.key});
            if (cursor.getCount() > 0)
                result = true;
            cursor.close();
        }
        catch (Exception e) {}
        return result;
    }

    public boolean checkIfTableExists(String tableName) {
        try
        {
            // Rows for a table's indexes share its tbl_name, so DISTINCT folds them into a single
            // result.
            Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
            if (c != null)
            {
                if (c.getCount() > 0)
                {
                    c.close();
                    return true;
                }
                c.close();
            }
        }
        catch (Exception e){}
        return false;
    }

    /**
     * Returns false if no handle was opened; db keeps its reference after closing.
     */
    public boolean close()
    {
        try
        {
            if ( db == null )
                return false;
            db.close();
            openedNum--;
            return true;
        }
        catch ( SQLiteException e )
        {
            return false;
        }
    }

    /**
     * Returns false if the index already exists or if stored rows already share a key when case is
     * ignored.
     */
    public boolean createKeyUniqueIndex()
    {
        try
        {
            db.execSQL("CREATE UNIQUE INDEX " + NOTAM_KEY_UNIQUE_INDEX + " ON " + NOTAM_TABNAME + " " + "(" + NOTAM_KEY + " COLLATE NOCASE" + ");");
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Reads columns by position, so the cursor must come from SELECT * on this table, whose column
     * order is fixed by createNotamTable. The caller positions the cursor on a row before calling.
     */
    public Notam getNotam(Cursor c)
    {
        Notam result = new Notam();
        int column = 0;
        result.primary_id = c.getLong(column++);
        result.source = c.getInt(column++);
        result.sourceType = c.getInt(column++);
        result.key = c.getString(column++);
        result.id = c.getString(column++);
        result.location = c.getString(column++);
        result.notamType = c.getInt(column++);
        result.isICAO = c.getInt(column++);
        result.countryCode = c.getString(column++);
        result.stateCode = c.getString(column++);
        result.stateName = c.getString(column++);
        result.Qcode = c.getString(column++);
        result.Qcode12 = c.getString(column++);
        result.Qcode34 = c.getString(column++);
        result.QsubArea1 = c.getString(column++);
        result.Qsubject12 = c.getString(column++);
        result.QCondition3 = c.getString(column++);
        result.Qmodifier34 = c.getString(column++);
        result.Qarea = c.getString(column++);
        result.timeStamp = c.getLong(column++);
        result.startDate = c.getLong(column++);
        result.endDate = c.getLong(column++);
        result.created = c.getLong(column++);
        result.message = c.getString(column++);
        result.all = c.getString(column++);
        result.criticality = c.getInt(column++);
        return result;
    }

    /**
     * Returns null when the SQL fails. Otherwise the caller owns the cursor, must close it, and
     * decodes its rows with getNotam.
     */
    public Cursor getNotamCursor(NotamQuery notamQueryObj)
    {
        String sql = "SELECT * FROM "+NOTAM_TABNAME+" ";
        sql += addWhereToNotamCursor(notamQueryObj);
        sql += addOrderByToNotamCursor(notamQueryObj);
        try
        {
            Cursor categoryCursor = db.rawQuery(sql, null);
            return categoryCursor;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * An existing key is overwritten only when the incoming entity passes validateForUpdate. An
     * incomplete entity leaves the stored row untouched but still returns true. A new key is
     * inserted; if the unique index rejects it, or any other error occurs, the method returns
     * false.
     */
    public boolean insertOrUpdateNotam(Notam notam)
    {
        boolean result = false;
        ContentValues cv = getNotamContentValues(notam);
        try
        {
            if (isNotamInDatabase(notam))
            {
                if (notam.validateForUpdate())
                    db.update(NOTAM_TABNAME, cv, "(" + NOTAM_KEY + " = ?)", new String[]{notam.key});
                result = true;
            }
            else
            {
                long code = db.insertOrThrow(NOTAM_TABNAME, null, cv);
                if (code >= 0)
                    result = true;
            }
        }
        catch (Exception ee)
        {
        }
        return result;
    }

    public boolean open(boolean check_db)
    {
        // SQLite creates a missing file but not missing folders, so the directory is made first.
        File dir = new File(DataFolderDlg.GetDatabaseDirectory());
        dir.mkdirs();

        try
        {
            db = SQLiteDatabase.openDatabase(DataFolderDlg.getNotamDatabaseFileName(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            openedNum++;
        }
        catch (SQLiteException e)
        {
            db = null;
            return false;
        }

        // Passing false skips schema creation, so the table must already exist for later calls.
        if ( check_db )
            return checkVersion();
        else
            return true;
    }

    /**
     * Read-only mode does not create the file, so a missing file makes this return false. Inserts
     * and deletes through this handle fail.
     */
    public boolean openForReadOnly()
    {
        File dir = new File(DataFolderDlg.GetDatabaseDirectory());
        dir.mkdirs();
        try
        {
            db = SQLiteDatabase.openDatabase(DataFolderDlg.getNotamDatabaseFileName(), null, SQLiteDatabase.OPEN_READONLY);
            openedNum++;
            return true;
        }
        catch (SQLiteException e)
        {
            db = null;
            return false;
        }
    }

    public boolean removeAllNotams()
    {
        try
        {
            db.delete(NOTAM_TABNAME, null, null);
        }
        catch (Exception e)
        {return false;}
        return true;
    }

    /**
     * Deletes every NOTAM whose end date is more than minusDay days before now. For example,
     * minusDay 2 gives 2 * 86,400,000 = 172,800,000 ms, so a NOTAM that ended three days ago is
     * removed and one that ended yesterday stays. The long literal makes the product a long, so it
     * does not overflow int.
     */
    public boolean removeOutOfDatedNotams(int minusDay)
    {
        try
        {
            long milis = MyPrefs.getNowMilis();
            long minusMilis = minusDay * (24 * 3600 * 1000L);
            long timeTo = milis - minusMilis;
            // Rows whose end date was stored as 0 because it failed to parse fall below any
            // positive cutoff, so they are removed too.
            db.delete(NOTAM_TABNAME, "(" + NOTAM_END_DATE + " < ?)", new String[]{"" + timeTo});
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }
}
