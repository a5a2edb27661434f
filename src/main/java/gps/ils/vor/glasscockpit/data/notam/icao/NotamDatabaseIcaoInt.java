/*
 * Stores ICAO NOTAMs in one local SQLite table and reads them back. open or openForReadOnly sets
 * the shared db handle that every other method uses; open with checkStructure runs checkVersion,
 * which on a version-0 file creates the table, its indexes and a case-insensitive unique key
 * index, then stamps version 1. insertOrUpdateNotam maps a Notam to columns through
 * getNotamContentValues and inserts it or updates the row with the same key. getNotamCursor builds
 * a SELECT from a NotamQuery through addWhereToNotamCursor and its helpers, and getNotam turns the
 * current cursor row back into a Notam by fixed column positions.
 */
package gps.ils.vor.glasscockpit.data.notam.icao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class NotamDatabaseIcaoInt
    {
        /**
         * Public name constant; open and openForReadOnly take their path from DataLocation, so
         * nothing in this class reads this value.
         */
        public static final String DATABASE_FILENAME = "notam.db";
        /**
         * Handle shared by all methods; set by open or openForReadOnly, set to null when opening
         * fails, and left holding the closed handle after close.
         */
        private SQLiteDatabase db;

        /**
         * Static, so shared by all instances: incremented on each successful open and decremented
         * on each successful close; nothing in this class reads it.
         */
        private static int openedNum;

        /**
         * The CREATE statement in createNotamTable spells the table and column names out as
         * literals, so renaming a constant here also needs an edit there.
         */
        private static final String NOTAM_TABNAME = "notams_tab";

        /**
         * The trailing numbers are column positions in CREATE order; getNotam reads by these
         * positions under SELECT *, so a new column must be appended at the end or getNotam's
         * indices shifted.
         */
        private static final String NOTAM_PRIMARY_ID            = "notam_primary_id";               // 0

        private static final String NOTAM_SOURCE                = "notam_source";                   // 1
        private static final String NOTAM_SOURCE_TYPE           = "notam_source_type";              // 2

        /**
         * Name of an index, not a column; createKeyUniqueIndex uses it.
         */
        private static final String NOTAM_KEY_UNIQUE_INDEX      = "notam_unique_index_key";         // unique index
        private static final String NOTAM_KEY                   = "notam_key";                      // 3
        private static final String NOTAM_ID                    = "notam_id";                       // 4
        private static final String NOTAM_LOCATION              = "notam_location";                 // 5
        private static final String NOTAM_TYPE                  = "notam_type";                     // 6
        private static final String NOTAM_IS_ICAO               = "notam_is_icao";                  // 7

        private static final String NOTAM_COUNTRY_CODE          = "notam_country_code";             // 8
        private static final String NOTAM_STATE_CODE            = "notam_state_code";               // 9
        private static final String NOTAM_STATE_NAME            = "notam_state_name";               // 10

        private static final String NOTAM_Q_CODE                = "notam_q_code";                   // 11
        private static final String NOTAM_Q_CODE_12             = "notam_q_code_12";                // 12
        /**
         * The constant says 34 but its value, like the CREATE literal, is notam_q_code_23; both
         * must stay identical or inserts name a missing column.
         */
        private static final String NOTAM_Q_CODE_34             = "notam_q_code_23";                // 13
        private static final String NOTAM_Q_SUB_AREA_1          = "notam_q_sub_area_1";             // 14
        private static final String NOTAM_Q_SUBJECT_12          = "notam_q_subject_12";             // 15
        private static final String NOTAM_Q_CONDITION_3         = "notam_q_condition_3";            // 16
        private static final String NOTAM_Q_MODIFIER_34         = "notam_q_modifier_34";            // 17
        private static final String NOTAM_Q_AREA                = "notam_q_area" ;                  // 18

        /**
         * Time columns are INTEGER and are compared numerically: against the query bounds in
         * addTimeWhere and against a millisecond cutoff in removeOutOfDatedNotams.
         */
        private static final String NOTAM_TIME_STAMP            = "notam_time_stamp";               // 19
        private static final String NOTAM_START_DATE            = "notam_start_date";               // 20
        private static final String NOTAM_END_DATE              = "notam_end_date";                 // 21
        private static final String NOTAM_CREATED               = "notam_created";                  // 22

        private static final String NOTAM_MESSAGE               = "notam_message";                  // 23
        /**
         * Column that the free-text search in addWhereToNotamCursor matches with LIKE.
         */
        private static final String NOTAM_ALL                   = "notam_all";                      // 24
        private static final String NOTAM_CRITICALITY           = "notam_criticality";              // 25

        /*
         * CONSTRUCTOR
         */
        public NotamDatabaseIcaoInt()
        {
        }

        /**
         * Escapes single quotes so the value can be placed inside an SQL string literal
         */
        private static String escapeSqlString(String value)
        {
            // Doubles each single quote, so O'HARE becomes O''HARE and stays inside the '...'
            // literal; null passes through unchanged.
            return (value == null) ? null : value.replace("'", "''");
        }

        /**
         * Adds select where statement to SELECT SQL command for notam list retrieving (getNotamCursor)
         * @param requestedNotams
         *          what the user wants to show
         * @return
         *          Notam list select where statement
         */
        private String addWhereToNotamCursor(NotamQuery requestedNotams)
        {
            // Tracks whether any clause was written; if none is, the whole "WHERE " prefix is
            // discarded and an empty string returned.
            boolean whereAdded = false;
            StringBuffer sb = new StringBuffer(512);
            sb.append("WHERE ");

            // Location group: allArr entries match a location of any type, airportArr and
            // airspaceArr entries also require the matching type; the group is wrapped in
            // parentheses so the later AND clauses apply to all of it.
            if (requestedNotams.hasIcaoCode())
            {
                sb.append("(");
                boolean orNeeded = false;

                if (!requestedNotams.allArr.isEmpty())
                {
                    orNeeded = true;
                    addAllArrWhere(sb, requestedNotams);
                }

                if (!requestedNotams.airportArr.isEmpty())
                {
                    // OR is needed only when an earlier list wrote something; e.g. allArr empty
                    // and airportArr [LKPR] gives "(((notam_location='LKPR') AND
                    // (notam_type=...)))" with no leading OR.
                    if (orNeeded) sb.append(" OR ");
                    orNeeded = true;
                    addNotAllArrWhere(sb, requestedNotams.airportArr, Notam.TYPE_AIRPORT);
                }

                // Last list in the group, so orNeeded is not updated after it.
                if (!requestedNotams.airspaceArr.isEmpty())
                {
                    if (orNeeded) sb.append(" OR ");
                    addNotAllArrWhere(sb, requestedNotams.airspaceArr, Notam.TYPE_AIRSPACE);
                }
                sb.append(")");
                whereAdded = true;
            }

            // text must not be null here; an empty string means no text filter.
            if (!requestedNotams.text.isEmpty())
            {
                if (whereAdded) sb.append(" AND ");
                sb.append("(");
                    // Substring match on NOTAM_ALL ignoring case; only quotes are escaped, so a %
                    // or _ in the text keeps its LIKE wildcard meaning.
                    sb.append("(" + NOTAM_ALL + " LIKE '%" + escapeSqlString(requestedNotams.text) + "%'"  + " COLLATE NOCASE)");
                sb.append(")");

                whereAdded = true;
            }

            // Time clause is ANDed with whatever came before, so every chosen filter must hold at
            // once.
            if (requestedNotams.hasTimeFilter())
            {
                if (whereAdded) sb.append(" AND ");

                sb.append("(");
                    addTimeWhere(sb, requestedNotams);
                sb.append(")");

                whereAdded = true;
            }

            if (whereAdded)
            {
                return sb.toString();
            } else
            {
                return "";
            }
        }

        private void addAllArrWhere(StringBuffer sb, NotamQuery requestedNotams)
        {
            sb.append("(");

            int allArrSize = requestedNotams.allArr.size();

            // Entries joined with OR; the caller only calls this for a non-empty list, so the
            // parentheses never enclose nothing.
            for (int i = 0; i < allArrSize; i++)
            {
                if (i != 0) sb.append(" OR ");

                sb.append("(" + NOTAM_LOCATION + "='" + escapeSqlString(requestedNotams.allArr.get(i)) + "')");
            }

            sb.append(")");
        }

        /**
         * Like addAllArrWhere, but each location test is paired with notam_type equal to
         * notamType, so a location listed here only matches NOTAMs of that type.
         */
        private void addNotAllArrWhere(StringBuffer sb, ArrayList<String> requestedArr, int notamType)
        {
            sb.append("(");

            int allArrSize = requestedArr.size();

            for (int i = 0; i < allArrSize; i++)
            {
                if (i != 0) sb.append(" OR ");

                sb.append("((" + NOTAM_LOCATION + "='" + escapeSqlString(requestedArr.get(i)) + "')" +" AND "
                                + "(" + NOTAM_TYPE + "=" + notamType + "))");
            }

            sb.append(")");
        }

        /**
         * Adds ordering statement to SELECT SQL command for notam list retrieving (getNotamCursor)
         * @param requestedNotams
         *          what the user wants to show (not used for ordering)
         * @return
         *          Ordering statement
         */
        private String addOrderByToNotamCursor(NotamQuery requestedNotams)
        {
            // Fixed order by location, then type, regardless of the query; the leading space
            // separates it from the WHERE text.
            StringBuffer sb = new StringBuffer(512);
            sb.append(" ORDER BY ");

            sb.append(NOTAM_LOCATION);
            sb.append(",");
            sb.append(NOTAM_TYPE);

            return sb.toString();
        }

        /**
         * Adds valid times condition to SELECT statement
         * @param sb
         *          statement being built
         * @param requestedNotam
         *          what the user wants to show
         */
        private void addTimeWhere(StringBuffer sb, NotamQuery requestedNotam)
        {
            // With both bounds set this is an overlap test with strict comparisons: for timeFrom
            // 100, timeTo 200, a NOTAM from 150 to 300 matches (200>150, 100<300), one starting at
            // 250 does not, and one ending exactly at 100 does not.
            if ((requestedNotam.timeFrom > 0) && (requestedNotam.timeTo > 0))
            {
                // timeFrom < NOTAM.End and timeTo > NOTAM.Start

                sb.append("(" + requestedNotam.timeTo + ">" + NOTAM_START_DATE + ") AND ");
                sb.append("(" + requestedNotam.timeFrom + "<" + NOTAM_END_DATE + ")");

            } else
            {
                // No lower limit -> NOTAM starts before timeTo
                if (requestedNotam.timeFrom <= 0) sb.append(requestedNotam.timeTo + ">" + NOTAM_START_DATE);

                // No upper limit -> NOTAM ends after timeFrom
                else if (requestedNotam.timeTo <= 0) sb.append(requestedNotam.timeFrom + "<" + NOTAM_END_DATE);
            }
        }

        /**
         * Verifies database version, if database is empty creates table structure
         * @return
         *          true if OK
         */
        private boolean checkVersion()
        {
            // SQLite user_version, which is 0 for a freshly created file.
            int version;
            try
            {
                version = db.getVersion();
            } catch (SQLiteException ex)
            {
                return false;
            }

            // Version 0 means the structure has not been stamped; createNotamTable returns true at
            // once if the table already exists, so such a file only gets its version set.
            if (version == 0)
            {
                try
                {
                    // On failure the version stays 0, so the next checked open retries the
                    // creation.
                    if (!createNotamTable()) return false;

                    // This is done to prevent database file to be returned by getVersion == 0
                    db.setVersion(1);

                } catch (Exception ex)
                {
                    return false;
                }
            }

            return true;
        }

        /**
         * Returns false when open never succeeded; openedNum only drops after a successful close.
         */
        public boolean close()
        {
            try
            {
                if (db == null) return false;
                db.close();
                openedNum--;

            } catch (SQLiteException ex)
            {
                return false;
            }

            return true;
        }

        public boolean open(boolean checkStructure)
        {
            // The directory is created first so CREATE_IF_NECESSARY has a place to create the
            // file.
            new File(DataLocation.getDatabaseDirectory()).mkdirs();

            try
            {
                db = SQLiteDatabase.openDatabase(DataLocation.getNotamIcaoIntDatabaseFileName(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
                openedNum++;
            } catch (SQLiteException ex)
            {
                db = null;
                return false;
            }

            // Without checkStructure the table is not created, so a new empty file leaves later
            // queries failing.
            if (checkStructure) return checkVersion();

            return true;
        }

        /**
         * No CREATE flag and no structure check: fails when the file is missing, and any write
         * through this handle throws and makes the write method return false.
         */
        public boolean openForReadOnly()
        {
            new File(DataLocation.getDatabaseDirectory()).mkdirs();

            try
            {
                db = SQLiteDatabase.openDatabase(DataLocation.getNotamIcaoIntDatabaseFileName(), null,
                        SQLiteDatabase.OPEN_READONLY);
                openedNum++;

            } catch (SQLiteException ex)
            {
                db = null;
                return false;
            }

            return true;
        }

        private boolean createNotamTable()
        {
            if (db == null) return false;
            // An existing table returns true without creating indexes, so indexes are only built
            // together with a new table.
            if (checkIfTableExists(NOTAM_TABNAME)) return true;

            try
            {
                final String query =
                        "CREATE TABLE notams_tab (" +
                                "notam_primary_id INTEGER PRIMARY KEY AUTOINCREMENT," + // 0

                                "notam_source INTEGER DEFAULT -1," + // 1
                                "notam_source_type INTEGER DEFAULT -1," + // 2

                                "notam_key TEXT    DEFAULT ''," + // 3
                                "notam_id TEXT    DEFAULT ''," + // 4
                                "notam_location TEXT    DEFAULT ''," + // 5
                                "notam_type INTEGER DEFAULT -1," + // 6
                                "notam_is_icao INTEGER DEFAULT -1," + // 7

                                "notam_country_code TEXT    DEFAULT ''," + // 8
                                "notam_state_code TEXT    DEFAULT ''," + // 9
                                "notam_state_name TEXT    DEFAULT ''," + // 10

                                "notam_q_code TEXT    DEFAULT ''," +          // 11
                                "notam_q_code_12 TEXT    DEFAULT ''," +       // 12
                                "notam_q_code_23 TEXT    DEFAULT ''," +       // 13
                                "notam_q_sub_area_1 TEXT    DEFAULT ''," +    // 14
                                "notam_q_subject_12 TEXT    DEFAULT ''," +    // 15
                                "notam_q_condition_3 TEXT    DEFAULT ''," +   // 16
                                "notam_q_modifier_34 TEXT    DEFAULT ''," +   // 17
                                "notam_q_area TEXT    DEFAULT ''," +          // 18

                                "notam_time_stamp INTEGER DEFAULT 0," + // 19
                                "notam_start_date INTEGER DEFAULT 0," + // 20
                                "notam_end_date INTEGER DEFAULT 0," + // 21
                                "notam_created INTEGER DEFAULT 0," + // 22

                                "notam_message TEXT    DEFAULT ''," + // 23
                                "notam_all TEXT    DEFAULT ''," + // 24
                                "notam_criticality INTEGER DEFAULT -1" + // 25

                                ");";

                // Indexes are created only after the table exists; any failure in them makes this
                // method return false.
                db.execSQL(query);

                // Index
                return createNotamIndexes();

            } catch (Exception e)
            {
                return false;
            }
        }

        /**
         * Indexes are made in sequence; the first failure returns false and skips the rest,
         * including the unique key index made last.
         */
        private boolean createNotamIndexes()
        {
            try
            {
                // 1
                db.execSQL(NavDatabase.createTextIndexSql(NOTAM_TABNAME, NOTAM_KEY));
                db.execSQL(NavDatabase.createTextIndexSql(NOTAM_TABNAME, NOTAM_LOCATION));
                db.execSQL(NavDatabase.createTextIndexSql(NOTAM_TABNAME, NOTAM_COUNTRY_CODE));

                db.execSQL(NavDatabase.createTextIndexSql(NOTAM_TABNAME, NOTAM_Q_CODE));
                db.execSQL(NavDatabase.createTextIndexSql(NOTAM_TABNAME, NOTAM_Q_CODE_12));
                db.execSQL(NavDatabase.createTextIndexSql(NOTAM_TABNAME, NOTAM_Q_CODE_34));

                db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_TIME_STAMP));

                // 2
                db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_START_DATE));
                db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_END_DATE));
                db.execSQL(NavDatabase.createIndexSql(NOTAM_TABNAME, NOTAM_CREATED));

                // Initial unique index
                return createKeyUniqueIndex();

                // If exception occur, return false
            } catch (Exception e)
            {
                return false;
            }
        }

        /**
         * Looks the name up in sqlite_master; a null db or SQL error is caught and reported as
         * false, as if the table were missing.
         */
        public boolean checkIfTableExists(String tableName)
        {
            try
            {
                Cursor cur = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + escapeSqlString(tableName) + "'", null);
                if (cur != null)
                {
                    if (cur.getCount() > 0)
                    {
                        cur.close();
                        return true;
                    } else
                    {
                        cur.close();
                        return false;
                    }
                }
            } catch (Exception e)
            {
                return false;
            }

            return false;
        }

        /**
         * Creates unique key index on NOTAM table
         * @return
         *          true if the index was created
         */
        public boolean createKeyUniqueIndex()
        {
            try
            {
                // No IF NOT EXISTS, so calling this when the index already exists throws and
                // returns false. NOCASE makes keys that differ only in case collide, so inserting
                // such a key throws.
                db.execSQL("CREATE UNIQUE INDEX " + NOTAM_KEY_UNIQUE_INDEX + " ON " +  NOTAM_TABNAME + " (" + NOTAM_KEY + " COLLATE NOCASE" + ");");
            }
            catch (Exception e)
            {
                return false;
            }

            return true;
        }

        /**
         * The primary id is not put, so AUTOINCREMENT assigns it on insert.
         */
        private ContentValues getNotamContentValues(Notam notam)
        {
            ContentValues values = new ContentValues();

            values.put(NOTAM_SOURCE, notam.source);
            values.put(NOTAM_SOURCE_TYPE, notam.sourceType);

            values.put(NOTAM_KEY, notam.key);
            values.put(NOTAM_ID, notam.id);
            values.put(NOTAM_LOCATION, notam.location);
            values.put(NOTAM_TYPE, notam.notamType);
            values.put(NOTAM_IS_ICAO, notam.isICAO);
            values.put(NOTAM_COUNTRY_CODE, notam.countryCode);
            values.put(NOTAM_STATE_CODE, notam.stateCode);
            values.put(NOTAM_STATE_NAME, notam.stateName);

            values.put(NOTAM_Q_CODE, notam.Qcode);
            values.put(NOTAM_Q_CODE_12, notam.Qcode12);
            values.put(NOTAM_Q_CODE_34, notam.Qcode34);
            values.put(NOTAM_Q_SUB_AREA_1, notam.QsubArea1);
            values.put(NOTAM_Q_SUBJECT_12, notam.Qsubject12);
            values.put(NOTAM_Q_CONDITION_3, notam.QCondition3);
            values.put(NOTAM_Q_MODIFIER_34, notam.Qmodifier34);
            values.put(NOTAM_Q_AREA, notam.Qarea);

            values.put(NOTAM_TIME_STAMP, notam.timeStamp);
            values.put(NOTAM_START_DATE, notam.startDate);
            values.put(NOTAM_END_DATE, notam.endDate);
            values.put(NOTAM_CREATED, notam.created);

            values.put(NOTAM_MESSAGE, notam.message);
            values.put(NOTAM_ALL, notam.all);
            values.put(NOTAM_CRITICALITY, notam.criticality);

            return values;
        }

        /**
         * Returns true on insert, and also for an existing key whether or not the update ran;
         * false only when an exception is thrown, e.g. a unique-index clash or a read-only handle.
         */
        public boolean insertOrUpdateNotam(Notam notam)
        {
            ContentValues cv = getNotamContentValues(notam);

            try
            {
                // Existence is tested by key ignoring case, matching the NOCASE unique index.
                if (!isNotamInDatabase(notam))
                {
                    if ((db.insertOrThrow(NOTAM_TABNAME, null, cv)) >= 0)
                    {
                        return true;
                    } else return false;

                } else
                {
                    // A stored NOTAM is overwritten only when validateForUpdate agrees; otherwise
                    // the row is left as it is.
                    if (notam.validateForUpdate())
                    {
                        // Key bound as a parameter, so no escaping is needed here.
                        db.update(NOTAM_TABNAME, cv, "(" + NOTAM_KEY + " = ?)", new String[]{notam.key});
                    }
                    return true;
                }

            } catch (Exception e)
            {
                return false;
            }
        }

        private boolean isNotamInDatabase(Notam notam)
        {
            try
            {
                // Only the row count is used; any match means the key is present.
                Cursor c = db.rawQuery("SELECT *" + " FROM " + NOTAM_TABNAME + " WHERE" + " (" + NOTAM_KEY + "='" + escapeSqlString(notam.key) + "' COLLATE NOCASE)", null);

                int resultCount = c.getCount();
                c.close();

                if (resultCount > 0) return true;

            } catch (Exception e)
            {
            }
            return false;
        }

        public Cursor getNotamCursor(NotamQuery requestedNotams)
        {
            // SELECT * keeps the CREATE column order that getNotam relies on; with no filters the
            // WHERE part is empty and all rows are returned.
            String sql = "SELECT *" + " FROM " + NOTAM_TABNAME + " " + addWhereToNotamCursor(requestedNotams);
            sql += addOrderByToNotamCursor(requestedNotams);

            try
            {
                // Returns null on SQL errors, so callers must check before iterating; the caller
                // owns and must close the cursor.
                return db.rawQuery(sql, null);
            }
            catch (Exception e)
            {
                return null;
            }
        }

        public boolean removeAllNotams()
        {
            try
            {
                // Deletes rows only; table and indexes remain.
                db.delete(NOTAM_TABNAME, null, null);
            } catch (Exception e)
            {
                return false;
            }
            return true;
        }

        public boolean removeOutOfDatedNotams(int daysOld)
        {
            try
            {
                // Removes NOTAMs that ended more than daysOld days ago
                long cleanNotamsOlderAs = AppUtils.getUtcNowMillis() - ((long) daysOld) * 24l * 3600l * 1000l;
                db.delete(NOTAM_TABNAME, "(" + NOTAM_END_DATE + " < ?)", new String[]{"" + cleanNotamsOlderAs});
            } catch (Exception e)
            {
                return false;
            }
            return true;
        }

        /**
         * Reads the cursor's current row, which the caller must already have moved to; indices 0
         * to 25 assume the full column set in CREATE order as produced by getNotamCursor.
         */
        public Notam getNotam(Cursor cursor)
        {
            Notam notam = new Notam();

            // Read back so the Notam carries its database row id.
            notam.primary_id = cursor.getLong(0);

            notam.source = cursor.getInt(1);
            notam.sourceType = cursor.getInt(2);

            notam.key = cursor.getString(3);
            notam.id = cursor.getString(4);
            notam.location = cursor.getString(5);
            notam.notamType = cursor.getInt(6);
            notam.isICAO = cursor.getInt(7);
            notam.countryCode = cursor.getString(8);
            notam.stateCode = cursor.getString(9);
            notam.stateName = cursor.getString(10);

            notam.Qcode = cursor.getString(11);
            notam.Qcode12 = cursor.getString(12);
            notam.Qcode34 = cursor.getString(13);
            notam.QsubArea1 = cursor.getString(14);
            notam.Qsubject12 = cursor.getString(15);
            notam.QCondition3 = cursor.getString(16);
            notam.Qmodifier34 = cursor.getString(17);
            notam.Qarea = cursor.getString(18);

            notam.timeStamp = cursor.getLong(19);
            notam.startDate = cursor.getLong(20);
            notam.endDate = cursor.getLong(21);
            notam.created = cursor.getLong(22);

            notam.message = cursor.getString(23);
            notam.all = cursor.getString(24);
            notam.criticality = cursor.getInt(25);

            return notam;
        }
    }
