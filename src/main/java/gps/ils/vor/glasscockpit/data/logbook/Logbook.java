/*
 * Stores a pilot logbook in one SQLite file with four tables: aircraft, pilots, flight header
 * rows, and recorded track points tied to a header through main_id. An instance calls open
 * (optionally running the schema upgrade in checkVersion) or openForReadOnly, then the query,
 * save, update, merge and delete methods on the shared db handle, then close; the static helpers
 * wrap that cycle around a single call. Rows become items through the fill*Item methods, which
 * read SELECT * results by column position. Items go back through fill*ContentValues maps keyed by
 * column name. Save and update methods report the outcome as ERROR_* integers, which
 * getErrorStringResId turns into string resources, while read methods give null or a Result on
 * failure.
 */
package gps.ils.vor.glasscockpit.data.logbook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.flight_plan.FlightPlanDef;
import gps.ils.vor.glasscockpit.dlgs.LogbookItem;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.Result;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * An instance is usable only after open or openForReadOnly succeeds. Every instance method except
 * close and the create and extend helpers uses db without a null check.
 */
public class Logbook {
    /**
     * Column names of the aircrafts table. Several fields live in columns whose names differ from
     * their meaning: the transponder address in int_res1, the serialized weight and balance in
     * text_res1, the minimum runway length in int_double1, the designator in name_abbrev, descend
     * values in final_app_* and no-engine values in biggest_range_*.
     */
    private static final String AIRCRAFT_ADDRESS = "int_res1";
    private static final String AIRCRAFT_AIRCARFT_COLOR = "aircraft_colour";
    private static final String AIRCRAFT_BARO_CALIBRATION = "baro_corr_cruise";
    private static final String AIRCRAFT_CHECK_LIST = "check_list";
    private static final String AIRCRAFT_CLIMB_CONSUPT = "climb_consuption";
    private static final String AIRCRAFT_CLIMB_SPEED = "climb_speed";
    private static final String AIRCRAFT_CLIMB_VSPEED = "climb_vspeed";
    private static final String AIRCRAFT_CRUISE_CONSUPT = "cruise_consuption";
    private static final String AIRCRAFT_CRUISE_SPEED = "cruise_speed";
    private static final String AIRCRAFT_DESCEND_CONSUPT = "final_app_consuption";
    private static final String AIRCRAFT_DESCEND_SPEED = "final_app_speed";
    private static final String AIRCRAFT_DESCEND_VSPEED = "final_app_vspeed";
    private static final String AIRCRAFT_DINGHIES_CAPACITY = "dinghies_capacity";
    private static final String AIRCRAFT_DINGHIES_COLOR = "dinghies_colour";
    private static final String AIRCRAFT_DINGHIES_COVER = "dinghies_cover";
    private static final String AIRCRAFT_DINGHIES_NUMBER = "dinghies_number";
    private static final String AIRCRAFT_EM_RADIO_ELBA = "emergency_radio_elba";
    private static final String AIRCRAFT_EM_RADIO_UHF = "emergency_radio_uhf";
    private static final String AIRCRAFT_EM_RADIO_VHF = "emergency_radio_vhf";
    private static final String AIRCRAFT_ENGINE_NUM = "engine_num";
    private static final String AIRCRAFT_ENGINE_TYPE = "engine_type";
    private static final String AIRCRAFT_EQUIPMENT = "equipment";
    private static final String AIRCRAFT_FLIGHT_RULES = "flight_rules";
    private static final String AIRCRAFT_FUEL_TANK_CAPACITY = "fuel_capacity";
    private static final String AIRCRAFT_FUEL_TAXI_CHECKS = "fuel_taxi";
    private static final String AIRCRAFT_FUEL_UNUSABLE = "fuel_unusable";
    private static final String AIRCRAFT_ID = "_id";
    private static final String AIRCRAFT_IMAGE = "image";
    private static final String AIRCRAFT_JACKETS_FLUORES = "jackets_fluores";
    private static final String AIRCRAFT_JACKETS_LIGHT1 = "jackets_light1";
    private static final String AIRCRAFT_JACKETS_LIGHT2 = "jackets_light2";
    private static final String AIRCRAFT_JACKETS_UHF = "jackets_uhf";
    private static final String AIRCRAFT_JACKETS_VHF = "jackets_vhf";
    private static final String AIRCRAFT_LEVEL_TYPE = "level_type";
    private static final String AIRCRAFT_LEVEL_VALUE = "level_value";
    private static final String AIRCRAFT_MIN_RWY_LENGTH_FT = "int_double1";
    private static final String AIRCRAFT_NAME = "name";
    private static final String AIRCRAFT_NAME_ABBREV = "name_abbrev";
    private static final String AIRCRAFT_NOTES = "notes";
    private static final String AIRCRAFT_NO_ENGINE_SPEED = "biggest_range_speed";
    private static final String AIRCRAFT_NO_ENGINE_VSPEED = "biggest_range_vspeed";
    private static final String AIRCRAFT_OTHER_INFO = "other_info";
    private static final String AIRCRAFT_PLANE_TYPE = "type";
    private static final String AIRCRAFT_REGISTRATION = "registration";
    private static final String AIRCRAFT_RMK = "remarks";
    private static final String AIRCRAFT_SURVELLIANCE = "survelliance";
    private static final String AIRCRAFT_SURVIAL_DESERT = "survial_desert";
    private static final String AIRCRAFT_SURVIAL_JUNGLE = "survial_jungle";
    private static final String AIRCRAFT_SURVIAL_MARITIME = "survial_maritime";
    private static final String AIRCRAFT_SURVIAL_POLAR1 = "survial_polar1";
    private static final String AIRCRAFT_SURVIAL_POLAR2 = "survial_polar2";
    private static final String AIRCRAFT_TAB_NAME = "aircrafts";
    private static final String AIRCRAFT_TYPE_OF_FLIGHT = "type_of_flight";
    private static final String AIRCRAFT_WAKE_TURBULENCE = "wake_turbulence";
    private static final String AIRCRAFT_WEIGHT_AND_BALANCE = "text_res1";
    /**
     * File name of the logbook database; open itself takes the full path from
     * DataLocation.getLogBookFileName.
     */
    public static final String DATABASE_FILENAME = "logbook.db";
    /**
     * Column names of lb_data, which holds one row per recorded track point. main_id holds the _id
     * of the lb_headers row the point belongs to, and deleteLogbookRow and mergeLogbookRows select
     * points through it.
     */
    private static final String DATA_ALTITUDE = "altitude";
    private static final String DATA_DOUBLE_RES0 = "double_res0";
    private static final String DATA_ID = "_id";
    private static final String DATA_INT_RES0 = "int_res0";
    public static final String DATA_LATITUDE = "latitude";
    public static final String DATA_LONGITUDE = "longitude";
    private static final String DATA_MAIN_ID = "main_id";
    public static final String DATA_SPEED = "speed";
    private static final String DATA_TAB_NAME = "lb_data";
    public static final String DATA_TIME = "time";
    /**
     * Result codes of the save and update methods. getErrorStringResId turns 1 to 4 into specific
     * messages and every other value into a generic internal-error text.
     */
    public static final int ERROR_AIRCRAFT_ALREADY_EXISTS = 4;
    public static final int ERROR_OK = 0;
    public static final int ERROR_PILOT_ALREADY_EXISTS = 2;
    public static final int ERROR_ROW_ALREADY_EXISTS = 7;
    public static final int ERROR_ROW_DOES_NOT_EXIST = 8;
    public static final int ERROR_SAVE_TO_DB = 3;
    public static final int ERROR_UNABLE_DELETE_LOGBOOK_LINE = 6;
    public static final int ERROR_UNABLE_OPEN_DB = 1;
    /**
     * Column names of lb_headers, which holds one row per flight. Reserve columns carry later
     * fields: int_res0 the track length, int_res1 the engine type and int_res2 the designator.
     * HEADER_CALL_SIGN is also reused as the registration column name for the aircrafts table.
     */
    private static final String HEADER_ARRIVAL_TIME = "arrival_time";
    private static final String HEADER_CALL_SIGN = "registration";
    private static final String HEADER_DEPARTURE_TIME = "departure_time";
    private static final String HEADER_DESIGNATOR = "int_res2";
    private static final String HEADER_DEST_CODE = "_to";
    private static final String HEADER_DURATION_IFR = "duration_ifr";
    private static final String HEADER_DURATION_NIGHT = "duration_night";
    private static final String HEADER_DURATION_TOTAL = "duration_all";
    private static final String HEADER_ENGINE_TYPE = "int_res1";
    private static final String HEADER_ID = "_id";
    private static final String HEADER_INT_RES3 = "int_res3";
    private static final String HEADER_INT_RES4 = "int_res4";
    private static final String HEADER_INT_RES5 = "int_res5";
    private static final String HEADER_INT_RES6 = "int_res6";
    private static final String HEADER_ISSUE_TYPE = "type";
    private static final String HEADER_LANDINGS_ALL = "landings_all";
    private static final String HEADER_LANDINGS_IFR = "landings_ifr";
    private static final String HEADER_LANDINGS_NIGHT = "landings_night";
    private static final String HEADER_NOTES = "notes";
    private static final String HEADER_ORIGIN_CODE = "_from";
    private static final String HEADER_PILOT1_NAME = "pilot1_name";
    private static final String HEADER_PILOT1_POSITION = "pilot1_type";
    private static final String HEADER_PILOT1_SURNAME = "pilot1_surname";
    private static final String HEADER_PILOT2_NAME = "pilot2_name";
    private static final String HEADER_PILOT2_POSITION = "pilot2_type";
    private static final String HEADER_PILOT2_SURNAME = "pilot2_surname";
    private static final String HEADER_TAB_NAME = "lb_headers";
    private static final String HEADER_TEXT_RES0 = "text_res0";
    private static final String HEADER_TRACK_LENGTH_METRE = "int_res0";
    private static final String NAME = "name";
    /**
     * Id value meaning no row; SQLite AUTOINCREMENT ids start at 1, so it never equals a stored
     * _id.
     */
    public static final int NO_ID = -1;
    /**
     * Marker value for the flight filters. addWhereToLogBookCursor treats a registration equal to
     * it as a search for empty registrations. It treats a pilot surname equal to it as a search
     * for flights with both pilot slots empty.
     */
    public static final String NO_NAME = "#^@.";
    /**
     * Column names of the pilots table. The contact columns from airport_code on are added by
     * extendPilotTab, so they come after the original columns in SELECT * order.
     */
    private static final String PILOT_ADDRESS = "address";
    private static final String PILOT_AIRPORT_CODE = "airport_code";
    private static final String PILOT_EMAIL = "email";
    private static final String PILOT_ID = "_id";
    private static final String PILOT_IMAGE = "image";
    private static final String PILOT_INT_RES0 = "int_res0";
    private static final String PILOT_NAME = "name";
    private static final String PILOT_SURNAME = "surname";
    private static final String PILOT_TAB_NAME = "pilots";
    private static final String PILOT_TELEPHONE = "telephone";
    private static final String PILOT_TEXT_RES0 = "text_res0";
    private static final String PILOT_TEXT_RES1 = "text_res1";
    private static final String PILOT_WWW = "www";
    private static final String SURNAME = "surname";
    /**
     * Count of open handles across all instances: open and openForReadOnly raise it on success and
     * close lowers it.
     */
    private static int openedNum;
    /**
     * Handle shared by every method of the instance; it stays null when opening fails.
     */
    private SQLiteDatabase db = null;

    public Logbook() {
    }

    /**
     * Opens a fresh instance without schema upgrade, reads the aircraft with the given _id and
     * closes again. Returns null when the file can't be opened or no row matches.
     */
    public static AircraftItem getAircraftFromDatabaseById(long aircraftId) {
        Logbook logbook = new Logbook();
        if (!logbook.open(false)) {
            return null;
        }
        AircraftItem aircraftItem = logbook.getAircraft(aircraftId);
        logbook.close();
        return aircraftItem;
    }

    /**
     * Same open-read-close cycle as the id lookup, but matching the registration without regard to
     * case. Null or empty input yields null.
     */
    public static AircraftItem getAircraftFromDatabaseByRegistration(String callsign) {
        Logbook logbook = new Logbook();
        if (!logbook.open(false)) {
            return null;
        }
        AircraftItem aircraftItem = logbook.getAircraft(callsign);
        logbook.close();
        return aircraftItem;
    }

    /**
     * Maps an ERROR_* code to a string resource: 1 is the opening error, 2 pilot exists, 3 the
     * write error and 4 aircraft exists. Anything else, including 0 and 7, gives the
     * internal-error text.
     */
    public static int getErrorStringResId(int error) {
        if (error == 1) {
            return R.string.dialogs_DatabaseOpeningError;
        }
        if (error == 2) {
            return R.string.Logbook_PilotExists;
        }
        if (error != 3) {
            return error != 4 ? R.string.error_Internal : R.string.Logbook_AircraftExists;
        }
        return R.string.dialogs_DatabaseWriteError;
    }

    /**
     * Wraps getUsedAircraft in its own open and close. An opening failure becomes a Result with
     * code 2 and the opening-error text.
     */
    public static Result getUsedAircraftStatic(Context context) {
        Logbook logbook = new Logbook();
        if (!logbook.open(false)) {
            return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
        }
        Result usedAircraft = logbook.getUsedAircraft(context);
        logbook.close();
        return usedAircraft;
    }

    /**
     * Wraps getUsedPilots in its own open and close, with the same code 2 Result when opening
     * fails.
     */
    public static Result getUsedPilotsStatic(Context context) {
        Logbook logbook = new Logbook();
        if (!logbook.open(false)) {
            return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
        }
        Result usedPilots = logbook.getUsedPilots(context);
        logbook.close();
        return usedPilots;
    }

    /**
     * Builds the latitude and longitude part of the WHERE clause for getDataCursor; all four
     * bounds are exclusive.
     */
    private String getWhereLongitudeCondition(float minLat, float maxLat, float minLon, float maxLon) {
        // The plain range applies unless minLon is positive and maxLon negative. Example: minLon
        // -10 and maxLon 10 give longitude>-10 AND longitude<10. minLon 175 and maxLon -175 take
        // the second form, longitude>175 OR longitude<-175.
        if (minLon <= 0.0f || maxLon >= 0.0f) {
            return " AND  ((latitude>" + minLat + ") AND  (latitude<" + maxLat + ") AND  (longitude>" + minLon + ") AND  (longitude<" + maxLon + "))";
        }
        // Area crosses the 180th meridian
        return " AND  ((latitude>" + minLat + ") AND  (latitude<" + maxLat + ") AND  ((longitude>" + minLon + ") OR   (longitude<" + maxLon + ")))";
    }

    /**
     * Posts the message text for an ERROR_* code to a handler through
     * AppUtils.sendProgressMessage, with an empty extra string.
     */
    public static void showDatabaseError(Handler handler, int error) {
        AppUtils.sendProgressMessage(47, getErrorStringResId(error), handler, "");
    }

    /**
     * Fills in engine type and designator on flights that still have engine type 0 and a non-empty
     * registration. Each such header is matched to the aircrafts row with that registration.
     * LogbookItem.getSingleMultiEngineType turns the aircraft's engine count into the single or
     * multi engine value. That value goes into int_res1 and the aircraft designator into int_res2.
     * Flights whose aircraft no longer exists keep 0 and are picked up again on the next run.
     * Needs an open handle.
     */
    public Result checkEngineType(Context context) {
        Cursor cursor = null;
        try {
            cursor = this.db.rawQuery(" SELECT _id,registration FROM lb_headers WHERE (int_res1=0) AND (registration<>'')", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    AircraftItem aircraft = getAircraft(cursor.getString(1));
                    if (aircraft != null && !aircraft.callSign.isEmpty()) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(HEADER_ENGINE_TYPE, Integer.valueOf(LogbookItem.getSingleMultiEngineType(aircraft.engineNum)));
                        contentValues.put(HEADER_DESIGNATOR, aircraft.designator);
                        // Each row is addressed by the _id read from the cursor before the update,
                        // while the cursor over lb_headers is still open.
                        this.db.update(HEADER_TAB_NAME, contentValues, "_id=" + id, null);
                    }
                    cursor.moveToNext();
                }
            }
            // Code 0 is returned also when no row needed updating.
            return new Result(0, "");
        } catch (SQLException e) {
            return new Result(2, context.getString(R.string.dialogs_DatabaseReadError));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Closes the handle and lowers openedNum. Returns false when there is no handle, as after a
     * failed open.
     */
    public boolean close() {
        try {
            if (this.db == null) {
                return false;
            }
            this.db.close();
            openedNum--;
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Creates the registration index on aircrafts from the SQL built by
     * NavDatabase.createTextIndexSql. Returns false on any exception.
     */
    public boolean createAircraftIndexes() {
        try {
            this.db.execSQL(NavDatabase.createTextIndexSql(AIRCRAFT_TAB_NAME, HEADER_CALL_SIGN));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Indexes lb_data on latitude, longitude and time, the columns getDataCursor filters and sorts
     * by. Stops at the first failing statement, leaving earlier indexes in place.
     */
    public boolean createDataIndexes() {
        try {
            this.db.execSQL(NavDatabase.createIndexSql(DATA_TAB_NAME, DATA_LATITUDE));
            this.db.execSQL(NavDatabase.createIndexSql(DATA_TAB_NAME, DATA_LONGITUDE));
            this.db.execSQL(NavDatabase.createIndexSql(DATA_TAB_NAME, DATA_TIME));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Indexes the header columns used by the flight filters and ordering: registration, both
     * pilots' names and surnames, and departure and arrival time. Stops at the first failure.
     */
    public boolean createHeaderIndexes() {
        try {
            this.db.execSQL(NavDatabase.createTextIndexSql(HEADER_TAB_NAME, HEADER_CALL_SIGN));
            this.db.execSQL(NavDatabase.createTextIndexSql(HEADER_TAB_NAME, HEADER_PILOT1_NAME));
            this.db.execSQL(NavDatabase.createTextIndexSql(HEADER_TAB_NAME, HEADER_PILOT1_SURNAME));
            this.db.execSQL(NavDatabase.createTextIndexSql(HEADER_TAB_NAME, HEADER_PILOT2_NAME));
            this.db.execSQL(NavDatabase.createTextIndexSql(HEADER_TAB_NAME, HEADER_PILOT2_SURNAME));
            this.db.execSQL(NavDatabase.createIndexSql(HEADER_TAB_NAME, HEADER_DEPARTURE_TIME));
            this.db.execSQL(NavDatabase.createIndexSql(HEADER_TAB_NAME, HEADER_ARRIVAL_TIME));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Indexes pilots by name and surname, the columns existPilot and readPilot match on and
     * getPilotCursor sorts by.
     */
    public boolean createPilotIndexes() {
        try {
            this.db.execSQL(NavDatabase.createTextIndexSql(PILOT_TAB_NAME, "name"));
            this.db.execSQL(NavDatabase.createTextIndexSql(PILOT_TAB_NAME, "surname"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the aircraft row only; flights refer to aircraft by registration text and are left
     * as they are. Returns the number of rows deleted, 0 for an unknown id, or -1 on SQL error.
     */
    public int deleteAircraft(long id) {
        try {
            return this.db.delete(AIRCRAFT_TAB_NAME, "(_id= ?)", new String[]{"" + id});
        } catch (SQLException e) {
            return -1;
        }
    }

    /**
     * Deletes a flight header and all its track points and returns the number of header rows
     * removed (0 or 1), or -1 on error. With useTransaction true the two deletes commit together.
     * With false the caller must own the transaction, as saveLogbookRowFromImport does, so no
     * nested transaction is opened here.
     */
    public int deleteLogbookRow(long id, boolean useTransaction) {
        try {
            if (useTransaction) {
                this.db.beginTransaction();
            }
            int deleted = this.db.delete(HEADER_TAB_NAME, "(_id= ?)", new String[]{"" + id});
            // Track points are removed even when no header matched, so points left with that
            // main_id also go.
            this.db.delete(DATA_TAB_NAME, "(main_id= ?)", new String[]{"" + id});
            if (useTransaction) {
                this.db.setTransactionSuccessful();
            }
            if (useTransaction) {
                this.db.endTransaction();
            }
            return deleted;
        } catch (SQLException e) {
            if (this.db.inTransaction()) {
                this.db.endTransaction();
            }
            return -1;
        }
    }

    /**
     * Deletes the pilot row only; flights store pilot names as text and keep them. Returns rows
     * deleted or -1.
     */
    public int deletePilot(long id) {
        try {
            return this.db.delete(PILOT_TAB_NAME, "(_id= ?)", new String[]{"" + id});
        } catch (SQLException e) {
            return -1;
        }
    }

    /**
     * Drops the aircraft registration index and returns true whether or not the drop worked.
     */
    public boolean dropAircraftIndexes() {
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(AIRCRAFT_TAB_NAME, HEADER_CALL_SIGN));
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Each drop has its own try, so one index that can't be dropped doesn't stop the rest; the
     * result is true in every case.
     */
    public boolean dropDataIndexes() {
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(DATA_TAB_NAME, DATA_LATITUDE));
        } catch (Exception e) {
        }
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(DATA_TAB_NAME, DATA_LONGITUDE));
        } catch (Exception e) {
        }
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(DATA_TAB_NAME, DATA_TIME));
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Seven drops, each in its own try so one failure doesn't keep the others in place; true is
     * returned in every case.
     */
    public boolean dropHeaderIndexes() {
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME, HEADER_CALL_SIGN));
        } catch (Exception e) {
        }
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME, HEADER_PILOT1_NAME));
        } catch (Exception e) {
        }
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME, HEADER_PILOT1_SURNAME));
        } catch (Exception e) {
        }
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME, HEADER_PILOT2_NAME));
        } catch (Exception e) {
        }
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME, HEADER_PILOT2_SURNAME));
        } catch (Exception e) {
        }
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME, HEADER_DEPARTURE_TIME));
        } catch (Exception e) {
        }
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME, HEADER_ARRIVAL_TIME));
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Drops both pilot indexes independently and returns true in every case.
     */
    public boolean dropPilotIndexes() {
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(PILOT_TAB_NAME, "name"));
        } catch (Exception e) {
        }
        try {
            this.db.execSQL(NavDatabase.dropIndexSql(PILOT_TAB_NAME, "surname"));
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Reports whether another aircraft row has the registration, compared without regard to case
     * and ignoring the row excludedId. Passing -1 checks all rows, for new items; passing the
     * item's own id lets an update keep its registration. When foundId is given, foundId[0]
     * receives the first match's _id. An SQL error counts as a match, so saveAircraft reports code
     * 4. Example: stored 'ABC' with _id 5 makes ('abc', 5) false and ('abc', -1) true.
     */
    public boolean existAircraft(String registration, long excludedId, long[] foundId) {
        String sql = "SELECT * FROM aircrafts WHERE (registration='" + escapeSql(registration) + "' COLLATE NOCASE) AND (_id<>" + excludedId + ")";
        try {
            Cursor cursor = this.db.rawQuery(sql, null);
            boolean exists = false;
            if (cursor.getCount() > 0) {
                if (foundId != null) {
                    cursor.moveToFirst();
                    foundId[0] = cursor.getLong(0);
                }
                exists = true;
            }
            cursor.close();
            return exists;
        } catch (SQLException e) {
            return true;
        }
    }

    /**
     * Same check for pilots, requiring both name and surname to match case-insensitively. exists
     * starts as true and is cleared only when the query finds no row, and an SQL error also
     * returns true.
     */
    public boolean existPilot(String name, String surname, long excludedId, long[] foundId) {
        String sql = "SELECT * FROM pilots WHERE     (name='" + escapeSql(name) + "' COLLATE NOCASE) AND (surname='" + escapeSql(surname) + "' COLLATE NOCASE) AND (_id<>" + excludedId + ")";
        boolean exists = true;
        Cursor cursor = null;
        try {
            cursor = this.db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                if (foundId != null) {
                    cursor.moveToFirst();
                    foundId[0] = cursor.getLong(0);
                }
            } else {
                exists = false;
            }
        } catch (SQLException e) {
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * Copies one SELECT * row of aircrafts into the item by column position, so the indexes must
     * follow the table order. Positions 0 to 21 are the CREATE TABLE columns, with 18, the image,
     * skipped. Positions 22 to 53 are the columns appended by extendAircraftTab0 to
     * extendAircraftTab3, in the order of their ALTER statements. A new column added by a further
     * ALTER step would land at 54.
     */
    public boolean fillAircraftItem(AircraftItem aircraftItem, Cursor cursor) {
        aircraftItem.id = cursor.getLong(0);
        aircraftItem.callSign = cursor.getString(1);
        aircraftItem.name = cursor.getString(2);
        aircraftItem.designator = cursor.getString(3);
        aircraftItem.planeType = cursor.getInt(4);
        aircraftItem.engineType = cursor.getInt(5);
        aircraftItem.engineNum = cursor.getInt(6);
        aircraftItem.notes = cursor.getString(7);
        aircraftItem.cruiseTAS_kt = cursor.getFloat(8);
        aircraftItem.cruiseFuelFlow_l = cursor.getFloat(9);
        aircraftItem.climbTAS_kt = cursor.getFloat(10);
        aircraftItem.climbVS_feetmin = cursor.getFloat(11);
        aircraftItem.climbFuelFlow_l = cursor.getFloat(12);
        aircraftItem.descendTAS_kt = cursor.getFloat(13);
        aircraftItem.descendVS_feetmin = cursor.getFloat(14);
        aircraftItem.descendFuelFlow_l = cursor.getFloat(15);
        aircraftItem.noEngineTAS_kt = cursor.getFloat(16);
        aircraftItem.noEngineVS_feetmin = cursor.getFloat(17);
        // Column 19 is text_res1, holding the weight and balance text written by
        // WeightAndBalance.serialize in fillAircraftContentValues.
        aircraftItem.weightAndBalance = WeightAndBalance.parse(cursor.getString(19));
        aircraftItem.transponderAddress = cursor.getInt(20);
        aircraftItem.minRwyLength_ft = cursor.getFloat(21);
        // Columns from 22 on exist only after the upgrade steps. On a file without them the reads
        // throw, fields read so far are kept, the rest keep whatever AircraftItem set, and true is
        // still returned.
        try {
            aircraftItem.checkList = cursor.getString(22);
            aircraftItem.baroCalibration = cursor.getString(23);
            aircraftItem.FPL_AFCT.wakeTurbulence = cursor.getInt(24);
            aircraftItem.FPL_AFCT.equipments = FlightPlanDef.equipmentsFromString(cursor.getString(25));
            aircraftItem.FPL_AFCT.surveillances = FlightPlanDef.equipmentsFromString(cursor.getString(26));
            aircraftItem.FPL_AFCT.emergencyRadioUHF = cursor.getInt(27);
            aircraftItem.FPL_AFCT.emergencyRadioVHF = cursor.getInt(28);
            aircraftItem.FPL_AFCT.emergencyRadioELBA = cursor.getInt(29);
            // survival and survivalPolar come from survial_polar1 and survial_polar2, and jackets
            // and jacketsLight from jackets_light1 and jackets_light2, the same pairing
            // fillAircraftContentValues writes.
            aircraftItem.FPL_AFCT.survival = cursor.getInt(30);
            aircraftItem.FPL_AFCT.survivalPolar = cursor.getInt(31);
            aircraftItem.FPL_AFCT.survivalDesert = cursor.getInt(32);
            aircraftItem.FPL_AFCT.survivalMaritime = cursor.getInt(33);
            aircraftItem.FPL_AFCT.survivalJungle = cursor.getInt(34);
            aircraftItem.FPL_AFCT.jackets = cursor.getInt(35);
            aircraftItem.FPL_AFCT.jacketsLight = cursor.getInt(36);
            aircraftItem.FPL_AFCT.jacketsFluores = cursor.getInt(37);
            aircraftItem.FPL_AFCT.jacketsUHF = cursor.getInt(38);
            aircraftItem.FPL_AFCT.jacketsVHF = cursor.getInt(39);
            aircraftItem.FPL_AFCT.dinghiesNumber = cursor.getInt(40);
            aircraftItem.FPL_AFCT.dinghiesCapacity = cursor.getInt(41);
            aircraftItem.FPL_AFCT.dinghiesCover = cursor.getInt(42);
            aircraftItem.FPL_AFCT.dinghiesColor = cursor.getString(43);
            aircraftItem.FPL_AFCT.aircraftColor = cursor.getString(44);
            aircraftItem.FPL_AFCT.flightRules = cursor.getInt(45);
            aircraftItem.FPL_AFCT.typeOfFlight = cursor.getInt(46);
            aircraftItem.FPL_AFCT.levelType = cursor.getInt(47);
            aircraftItem.FPL_AFCT.levelValue = cursor.getInt(48);
            aircraftItem.FPL_AFCT.remarks = cursor.getString(49);
            aircraftItem.FPL_AFCT.otherInfo = cursor.getString(50);
            aircraftItem.fuelTankCapacity = cursor.getFloat(51);
            aircraftItem.fuelUnusable = cursor.getFloat(52);
            // fuelExtra is read from column 53, fuel_taxi.
            aircraftItem.fuelExtra = cursor.getFloat(53);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Copies one SELECT * row of lb_headers into the item by position. Positions 0 to 17 follow
     * CREATE TABLE order, 18 (landings_ifr) and 20 (text_res0) are skipped, and 19 is the issue
     * type. Positions 21 to 23 are the reserve columns holding track length, engine type and
     * designator. With loadAircraft the full aircraft is fetched by registration. Otherwise the
     * item's existing aircraft object keeps the registration just read and takes the designator.
     */
    public boolean fillLogbookItem(LogbookItem logbookItem, Cursor cursor, boolean loadAircraft) {
        logbookItem.id = cursor.getLong(0);
        logbookItem.aircraft.callSign = cursor.getString(1);
        logbookItem.notes = cursor.getString(2);
        logbookItem.pilot1.name = cursor.getString(3);
        logbookItem.pilot1.surname = cursor.getString(4);
        logbookItem.pilot1.position = cursor.getInt(5);
        logbookItem.pilot2.name = cursor.getString(6);
        logbookItem.pilot2.surname = cursor.getString(7);
        logbookItem.pilot2.position = cursor.getInt(8);
        logbookItem.dep = cursor.getString(9);
        logbookItem.takeoffTime = cursor.getLong(10);
        logbookItem.dest = cursor.getString(11);
        logbookItem.landingTime = cursor.getLong(12);
        logbookItem.durationTotal = cursor.getLong(13);
        logbookItem.durationNight = cursor.getLong(14);
        logbookItem.durationIfr = cursor.getLong(15);
        logbookItem.landingsTotal = cursor.getInt(16);
        logbookItem.landingsNight = cursor.getInt(17);
        logbookItem.issueType = cursor.getInt(19);
        logbookItem.flightTrackMetre = cursor.getLong(21);
        logbookItem.engineType = cursor.getInt(22);
        logbookItem.designator = cursor.getString(23);
        // int_res2 is an INTEGER column defaulting to 0, so rows saved without a designator read
        // back as the text "0", which is mapped to empty.
        if (logbookItem.designator.equalsIgnoreCase("0")) {
            logbookItem.designator = "";
        }
        if (loadAircraft) {
            AircraftItem aircraft = getAircraft(logbookItem.aircraft.callSign);
            if (aircraft != null) {
                logbookItem.aircraft = aircraft;
            } else {
                // When no aircraft has that registration, the item keeps its own aircraft object
                // with the registration set above and is flagged with error 1.
                logbookItem.error = 1;
            }
        } else if (logbookItem.aircraft != null) {
            logbookItem.aircraft.designator = logbookItem.designator;
        }
        return true;
    }

    /**
     * Reads pilots columns by position: 0 to 2 from CREATE TABLE, and 7 to 11 the contact columns
     * appended by extendPilotTab. When those columns are absent the contact fields become empty
     * strings; the result is true either way.
     */
    public boolean fillPilotItem(PilotItem pilotItem, Cursor cursor) {
        pilotItem.id = cursor.getLong(0);
        pilotItem.name = cursor.getString(1);
        pilotItem.surname = cursor.getString(2);
        try {
            pilotItem.airportCode = cursor.getString(7);
            pilotItem.telephone = cursor.getString(8);
            pilotItem.email = cursor.getString(9);
            pilotItem.www = cursor.getString(10);
            pilotItem.address = cursor.getString(11);
            return true;
        } catch (Exception e) {
            pilotItem.airportCode = "";
            pilotItem.telephone = "";
            pilotItem.email = "";
            pilotItem.www = "";
            pilotItem.address = "";
            return true;
        }
    }

    /**
     * Finds a flight with identical takeoff and landing times, the duplicate key
     * saveLogbookRowFromImport uses. Returns the first match's _id, or -1 when none matches or the
     * query fails.
     */
    public long findLogbookRow(LogbookItem logbookItem) {
        String sql = "SELECT _id FROM lb_headers WHERE ((departure_time=" + logbookItem.takeoffTime + ") AND (arrival_time=" + logbookItem.landingTime + "))";
        try {
            Cursor cursor = this.db.rawQuery(sql, null);
            if (cursor == null) {
                return -1;
            }
            if (cursor.getCount() <= 0) {
                return -1;
            }
            cursor.moveToFirst();
            long id = cursor.getLong(0);
            cursor.close();
            return id;
        } catch (SQLException e) {
            return -1;
        }
    }

    /**
     * Loads one aircraft by _id. Returns null on no match and on any exception, including one
     * thrown while filling the item.
     */
    public AircraftItem getAircraft(long id) {
        String sql = "SELECT * FROM aircrafts WHERE _id=" + id;
        try {
            Cursor cursor = this.db.rawQuery(sql, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();
            AircraftItem aircraftItem = new AircraftItem();
            fillAircraftItem(aircraftItem, cursor);
            cursor.close();
            return aircraftItem;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Loads the first aircraft whose registration matches case-insensitively; a null or empty
     * registration returns null without querying.
     */
    public AircraftItem getAircraft(String registration) {
        try {
            if (registration != null && !registration.isEmpty()) {
                String sql = "SELECT * FROM aircrafts WHERE registration='" + escapeSql(registration) + "' COLLATE NOCASE";
                Cursor cursor = this.db.rawQuery(sql, null);
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return null;
                }
                cursor.moveToFirst();
                AircraftItem aircraftItem = new AircraftItem();
                fillAircraftItem(aircraftItem, cursor);
                cursor.close();
                return aircraftItem;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cursor over all aircraft columns sorted by registration, ignoring case; the caller closes
     * it. Returns null on SQL error.
     */
    public Cursor getAircraftCursor() {
        try {
            return this.db.rawQuery("SELECT * FROM aircrafts ORDER BY registration COLLATE NOCASE", null);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * columns is placed verbatim into the SELECT list. For example, "registration" gives
     * one-column rows, as getAllAircraftRegistrations uses.
     */
    public Cursor getAircraftCursor(String columns) {
        String sql = "SELECT " + columns + " FROM aircrafts ORDER BY registration COLLATE NOCASE";
        try {
            return this.db.rawQuery(sql, null);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Returns the registrations in the cursor's case-insensitive order. An empty table or a read
     * failure gives null rather than an empty array.
     */
    public String[] getAllAircraftRegistrations() {
        try {
            Cursor aircraftCursor = getAircraftCursor("registration");
            if (aircraftCursor == null) {
                return null;
            }
            if (aircraftCursor.getCount() == 0) {
                aircraftCursor.close();
                return null;
            }
            String[] registrations = new String[aircraftCursor.getCount()];
            aircraftCursor.moveToFirst();
            int i = 0;
            while (!aircraftCursor.isAfterLast()) {
                registrations[i] = aircraftCursor.getString(0);
                aircraftCursor.moveToNext();
                i++;
            }
            aircraftCursor.close();
            return registrations;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds one PilotItem per row in surname-then-name order; an empty table or a failure gives
     * null.
     */
    public PilotItem[] getAllPilots() {
        try {
            Cursor pilotCursor = getPilotCursor();
            if (pilotCursor == null) {
                return null;
            }
            if (pilotCursor.getCount() == 0) {
                pilotCursor.close();
                return null;
            }
            PilotItem[] pilotItems = new PilotItem[pilotCursor.getCount()];
            pilotCursor.moveToFirst();
            int i = 0;
            while (!pilotCursor.isAfterLast()) {
                pilotItems[i] = new PilotItem();
                fillPilotItem(pilotItems[i], pilotCursor);
                i++;
                pilotCursor.moveToNext();
            }
            pilotCursor.close();
            return pilotItems;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cursor over one flight's track points inside a box around the given position, sorted by
     * time. CoordArea.createCoordArea turns centre and radius into the box bounds, and
     * getWhereLongitudeCondition turns those into SQL. Returns null on any failure; the caller
     * closes the cursor.
     */
    public Cursor getDataCursor(long mainId, String columns, float latitude, float longitude, float radius) {
        try {
            // Limit the search radius
            if (radius > 1.851E06f) {
                radius = 1.851E06f;
            }
            CoordArea area = CoordArea.createCoordArea(latitude, longitude, radius);
            String sql = "SELECT " + columns + " FROM lb_data WHERE (main_id=" + mainId + ")" + getWhereLongitudeCondition(area.minLat, area.maxLat, area.minLon, area.maxLon) + " ORDER BY time";
            return this.db.rawQuery(sql, null);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * orderSuffix is appended after ORDER BY time. An empty string gives ascending time order,
     * "LIMIT 1" the earliest point only, and "DESC" newest first.
     */
    public Cursor getDataCursor(long mainId, String columns, String orderSuffix) {
        String sql = "SELECT " + columns + " FROM lb_data WHERE main_id=" + mainId + " ORDER BY time " + orderSuffix;
        try {
            return this.db.rawQuery(sql, null);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Reads a row in lb_data column order, positions 0 to 6 from _id to time. The cursor must
     * select those columns first and in that order, as SELECT * does.
     */
    public LogbookTrackItem getDataItem(Cursor cursor) {
        LogbookTrackItem logbookTrackItem = new LogbookTrackItem();
        logbookTrackItem.mID = cursor.getLong(0);
        logbookTrackItem.mMainID = cursor.getLong(1);
        logbookTrackItem.mLatitude = cursor.getFloat(2);
        logbookTrackItem.mLongitude = cursor.getFloat(3);
        logbookTrackItem.mAltitude_M = cursor.getFloat(4);
        logbookTrackItem.mSpeed_kmh = cursor.getFloat(5);
        logbookTrackItem.mDateTime = cursor.getLong(6);
        return logbookTrackItem;
    }

    /**
     * Writes the latitude and longitude of the flight's earliest track point into coord[0] and
     * coord[1], so coord needs at least two elements. Returns false when the flight has no points
     * or reading fails; the cursor is closed on every path.
     */
    public boolean getFirstTrackCoord(long mainId, float[] coord) {
        Cursor dataCursor = getDataCursor(mainId, "latitude,longitude", "LIMIT 1");
        if (dataCursor == null) {
            return false;
        }
        try {
            if (dataCursor.getCount() == 0) {
                dataCursor.close();
                return false;
            }
            dataCursor.moveToFirst();
            coord[0] = dataCursor.getFloat(0);
            coord[1] = dataCursor.getFloat(1);
            try {
                dataCursor.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        } catch (Exception e) {
            try {
                dataCursor.close();
            } catch (Exception e1) {
            }
            return false;
        }
    }

    /**
     * Cursor over headers matching the addWhereToLogBookCursor filters, sorted by departure time,
     * newest first when ascending is false. All string arguments must be non-null; pass empty
     * strings and times of 0 or less for no filter.
     */
    public Cursor getLogbookCursor(String registration, String pilotName, String pilotSurname, long fromTime, long toTime, boolean ascending) {
        String order = ascending ? "" : " DESC";
        String sql = "SELECT * FROM lb_headers" + addWhereToLogBookCursor(registration, pilotName, pilotSurname, fromTime, toTime) + " ORDER BY departure_time" + order;
        try {
            return this.db.rawQuery(sql, null);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Loads one flight with its aircraft resolved by registration. Returns null when the id is
     * unknown or the query fails.
     */
    public LogbookItem getLogbookItem(long id) {
        String sql = "SELECT * FROM lb_headers WHERE _id=" + id;
        Cursor cursor;
        try {
            cursor = this.db.rawQuery(sql, null);
        } catch (SQLException e) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        LogbookItem logbookItem = new LogbookItem();
        fillLogbookItem(logbookItem, cursor, true);
        cursor.close();
        return logbookItem;
    }

    /**
     * Loads one pilot by _id; returns null when not found or the query fails.
     */
    public PilotItem getPilot(long id) {
        String sql = "SELECT * FROM pilots WHERE _id=" + id;
        Cursor cursor;
        try {
            cursor = this.db.rawQuery(sql, null);
        } catch (SQLException e) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        PilotItem pilotItem = new PilotItem();
        fillPilotItem(pilotItem, cursor);
        cursor.close();
        return pilotItem;
    }

    /**
     * Sorted by surname, then name, both ignoring case, the order getAllPilots returns.
     */
    public Cursor getPilotCursor() {
        try {
            return this.db.rawQuery("SELECT * FROM pilots ORDER BY surname COLLATE NOCASE,name COLLATE NOCASE", null);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Lists each registration found in lb_headers once, with the matching aircraft's id and name.
     * The LEFT JOIN keeps registrations without an aircraft row, and their NULL name becomes an
     * empty string. The join compares with the default binary collation, so it is case-sensitive,
     * unlike the COLLATE NOCASE lookups elsewhere. On success the Result carries code 0 and the
     * array.
     */
    public Result getUsedAircraft(Context context) {
        Cursor cursor = null;
        try {
            cursor = this.db.rawQuery("SELECT aircrafts._id,lb_headers.registration,aircrafts.name FROM lb_headers LEFT JOIN aircrafts ON lb_headers.registration = aircrafts.registration GROUP BY lb_headers.registration ORDER BY lb_headers.registration", null);
            UsedAircraft[] usedAircraftArr = new UsedAircraft[cursor.getCount()];
            cursor.moveToFirst();
            for (int i = 0; !cursor.isAfterLast(); i++) {
                usedAircraftArr[i] = new UsedAircraft();
                usedAircraftArr[i].aircraftId = cursor.getInt(0);
                usedAircraftArr[i].callSign = cursor.getString(1);
                usedAircraftArr[i].name = cursor.getString(2);
                if (usedAircraftArr[i].name == null) {
                    usedAircraftArr[i].name = "";
                }
                cursor.moveToNext();
            }
            return new Result(0, "", usedAircraftArr);
        } catch (SQLException e) {
            return new Result(2, context.getString(R.string.dialogs_DatabaseReadError));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects distinct name and surname pairs from both pilot slots of all flights. UNION ALL
     * stacks the two slots, GROUP BY removes repeats, and the result is ordered by surname, then
     * name. A flight with an empty second slot contributes the pair of empty strings. NULL values
     * become empty strings.
     */
    public Result getUsedPilots(Context context) {
        Cursor cursor = null;
        try {
            cursor = this.db.rawQuery("SELECT name,surname FROM ( SELECT pilot1_name AS name,pilot1_surname AS surname FROM lb_headers UNION ALL SELECT pilot2_name AS name,pilot2_surname AS surname FROM lb_headers) GROUP BY surname,name ORDER BY surname,name", null);
            UsedPilot[] usedPilotArr = new UsedPilot[cursor.getCount()];
            cursor.moveToFirst();
            for (int i = 0; !cursor.isAfterLast(); i++) {
                usedPilotArr[i] = new UsedPilot();
                usedPilotArr[i].name = cursor.getString(0);
                usedPilotArr[i].surname = cursor.getString(1);
                if (usedPilotArr[i].name == null) {
                    usedPilotArr[i].name = "";
                }
                if (usedPilotArr[i].surname == null) {
                    usedPilotArr[i].surname = "";
                }
                cursor.moveToNext();
            }
            return new Result(0, "", usedPilotArr);
        } catch (SQLException e) {
            return new Result(2, context.getString(R.string.dialogs_DatabaseReadError));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends mergedItem's flight to logbookItem and removes the merged header. Both items must
     * carry their database ids. Destination and landing time come from the merged flight, and
     * total duration is recomputed from the times: takeoff 1000 and landing 4600 give 3600, and a
     * negative result becomes 0. Night and IFR time and both landing counts are summed. With
     * useTransaction true, all writes commit or roll back together.
     */
    public boolean mergeLogbookRows(LogbookItem logbookItem, LogbookItem mergedItem, boolean useTransaction) {
        logbookItem.dest = mergedItem.dest;
        logbookItem.landingTime = mergedItem.landingTime;
        logbookItem.durationTotal = logbookItem.landingTime - logbookItem.takeoffTime;
        if (logbookItem.durationTotal < 0) {
            logbookItem.durationTotal = 0L;
        }
        logbookItem.durationNight += mergedItem.durationNight;
        logbookItem.durationIfr += mergedItem.durationIfr;
        logbookItem.landingsTotal += mergedItem.landingsTotal;
        logbookItem.landingsNight += mergedItem.landingsNight;
        // A length of 0 or less on either side makes the combined length unknown, so it is set to
        // 0. The recalculation below replaces it whenever the point cursor opens.
        if (logbookItem.flightTrackMetre <= 0 || mergedItem.flightTrackMetre <= 0) {
            logbookItem.flightTrackMetre = 0L;
        } else {
            logbookItem.flightTrackMetre += mergedItem.flightTrackMetre;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATA_MAIN_ID, Long.valueOf(logbookItem.id));
        try {
            if (useTransaction) {
                this.db.beginTransaction();
            }
            int delete = this.db.delete(HEADER_TAB_NAME, "(_id= ?)", new String[]{"" + mergedItem.id});
            int updateLogbookRow = updateLogbookRow(logbookItem, logbookItem.id);
            // Setting main_id to the kept flight's id moves the merged flight's track points over;
            // the count is how many points moved.
            int update = this.db.update(DATA_TAB_NAME, contentValues, "(main_id= ?)", new String[]{"" + mergedItem.id});
            // Recalculation runs after the move so it walks both flights' points in time order,
            // and the header is then written again to store the new length.
            recalculateFlightTrackMetre(logbookItem);
            updateLogbookRow(logbookItem, logbookItem.id);
            // Success needs exactly one deleted header, a first update returning ERROR_OK and a
            // non-negative point count. Ending the transaction without marking it successful
            // undoes every write.
            if (delete != 1 || updateLogbookRow != 0 || update < 0) {
                if (useTransaction) {
                    this.db.endTransaction();
                }
                return false;
            }
            if (useTransaction) {
                this.db.setTransactionSuccessful();
            }
            if (useTransaction) {
                this.db.endTransaction();
            }
            return true;
        } catch (SQLException e) {
            if (this.db.inTransaction()) {
                this.db.endTransaction();
            }
            return false;
        }
    }

    /**
     * Opens or creates the logbook file read-write, creating its directory first. With upgrade
     * true, checkVersion creates or migrates the schema and its result becomes the return value.
     * The handle stays open and counted even when checkVersion returns false, so close is still
     * due.
     */
    public boolean open(boolean upgrade) {
        new File(DataLocation.getDatabaseDirectory()).mkdirs();
        try {
            this.db = SQLiteDatabase.openDatabase(DataLocation.getLogBookFileName(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            openedNum++;
        } catch (SQLiteException e) {
            this.db = null;
            return false;
        }
        if (upgrade) {
            return checkVersion();
        }
        return true;
    }

    /**
     * Opens the existing file read-only (flag 1 is SQLiteDatabase.OPEN_READONLY) without any
     * upgrade; if the file doesn't exist, opening fails and false is returned.
     */
    public boolean openForReadOnly() {
        new File(DataLocation.getDatabaseDirectory()).mkdirs();
        try {
            this.db = SQLiteDatabase.openDatabase(DataLocation.getLogBookFileName(), null, 1);
            openedNum++;
            return true;
        } catch (SQLiteException e) {
            this.db = null;
            return false;
        }
    }

    /**
     * Fills pilotItem from the first pilots row with the same name and surname, compared without
     * regard to case. Returns true also when nothing matched, leaving the item unchanged; only an
     * SQL error gives false.
     */
    public boolean readPilot(PilotItem pilotItem) {
        String sql = "SELECT * FROM pilots WHERE (name='" + escapeSql(pilotItem.name) + "' COLLATE NOCASE) AND (surname='" + escapeSql(pilotItem.surname) + "' COLLATE NOCASE)";
        Cursor cursor = null;
        try {
            cursor = this.db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                fillPilotItem(pilotItem, cursor);
            }
        } catch (SQLException e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    /**
     * Sets flightTrackMetre to the sum of the distances between consecutive track points in time
     * order, each multiplied by 1.02 and truncated to a whole number after each addition. Example:
     * legs of 1000 and 500 give 1020, then 1530. Fewer than two points give 0. If the cursor can't
     * be opened, false is returned and the old value stays. Only the item changes; storing it is
     * the caller's job.
     */
    public boolean recalculateFlightTrackMetre(LogbookItem logbookItem) {
        Cursor dataCursor = getDataCursor(logbookItem.id, "latitude,longitude,speed", "");
        if (dataCursor == null) {
            return false;
        }
        try {
            logbookItem.flightTrackMetre = 0L;
            if (dataCursor.getCount() >= 2) {
                dataCursor.moveToFirst();
                float prevLatitude = dataCursor.getFloat(0);
                float prevLongitude = dataCursor.getFloat(1);
                // The first pass compares the first point with itself and adds 0, so the loop
                // needs no separate start step.
                while (!dataCursor.isAfterLast()) {
                    float latitude = dataCursor.getFloat(0);
                    float longitude = dataCursor.getFloat(1);
                    logbookItem.flightTrackMetre = (long) (((double) logbookItem.flightTrackMetre) + (NavigationEngine.getDistanceBetween((double) prevLatitude, (double) prevLongitude, (double) latitude, (double) longitude) * 1.02d));
                    dataCursor.moveToNext();
                    prevLatitude = latitude;
                    prevLongitude = longitude;
                }
            }
            dataCursor.close();
            return true;
        } catch (SQLException e) {
            try {
                dataCursor.close();
            } catch (Exception e1) {
            }
            return false;
        }
    }

    /**
     * Inserts a new aircraft unless its registration is already taken, which gives code 4. On
     * success it stores the new _id in the item and returns 0; an insert failure gives 3.
     */
    public int saveAircraft(AircraftItem aircraftItem) {
        if (existAircraft(aircraftItem.callSign, -1, null)) {
            return 4;
        }
        ContentValues fillAircraftContentValues = fillAircraftContentValues(aircraftItem);
        try {
            aircraftItem.id = this.db.insertOrThrow(AIRCRAFT_TAB_NAME, null, fillAircraftContentValues);
            return 0;
        } catch (SQLException e) {
            return 3;
        }
    }

    /**
     * Inserts a header row without any duplicate check and stores the new _id in the item; returns
     * 0, or 3 on failure.
     */
    public int saveLogbookRow(LogbookItem logbookItem) {
        ContentValues fillLogbookContentValues = fillLogbookContentValues(logbookItem);
        try {
            logbookItem.id = this.db.insertOrThrow(HEADER_TAB_NAME, null, fillLogbookContentValues);
            return 0;
        } catch (SQLException e) {
            return 3;
        }
    }

    /**
     * Imports one flight with its track points in a single transaction. An existing flight with
     * the same takeoff and landing times is kept when overwrite is false, giving code 7. Otherwise
     * it is deleted with its points first. Each point gets the new header id as main_id before
     * insertion. Any failure ends the transaction unmarked, so no part of the import remains and
     * an overwritten flight comes back.
     */
    public int saveLogbookRowFromImport(LogbookItem logbookItem, ArrayList<LogbookTrackItem> trackItems, boolean overwrite) {
        long findLogbookRow = findLogbookRow(logbookItem);
        if (!overwrite && findLogbookRow >= 0) {
            return 7;
        }
        try {
            this.db.beginTransaction();
            // deleteLogbookRow is told not to open its own transaction because this one is already
            // running; a result of 0 or less aborts the import.
            if (findLogbookRow >= 0 && deleteLogbookRow(findLogbookRow, false) <= 0) {
                this.db.endTransaction();
                return 3;
            }
            int saveLogbookRow = saveLogbookRow(logbookItem);
            if (saveLogbookRow != 0) {
                this.db.endTransaction();
                return saveLogbookRow;
            }
            for (LogbookTrackItem trackItem : trackItems) {
                trackItem.mMainID = logbookItem.id;
                int saveLogbookTrackItem = saveLogbookTrackItem(trackItem);
                if (saveLogbookTrackItem != 0) {
                    this.db.endTransaction();
                    return saveLogbookTrackItem;
                }
            }
            this.db.setTransactionSuccessful();
            this.db.endTransaction();
            return 0;
        } catch (SQLException e) {
            try {
                if (this.db.inTransaction()) {
                    this.db.endTransaction();
                }
            } catch (SQLiteException e1) {
            }
            return 3;
        }
    }

    /**
     * Inserts one track point and stores the new _id in the item; mMainID must already hold the
     * header id.
     */
    public int saveLogbookTrackItem(LogbookTrackItem logbookTrackItem) {
        ContentValues fillLogbookTrackValues = fillLogbookTrackValues(logbookTrackItem);
        try {
            logbookTrackItem.mID = this.db.insertOrThrow(DATA_TAB_NAME, null, fillLogbookTrackValues);
            return 0;
        } catch (SQLException e) {
            return 3;
        }
    }

    /**
     * Inserts a pilot unless the same name and surname pair exists, ignoring case, which gives
     * code 2. On success it stores the new _id.
     */
    public int savePilot(PilotItem pilotItem) {
        if (existPilot(pilotItem.name, pilotItem.surname, -1, null)) {
            return 2;
        }
        ContentValues fillPilotContentValues = fillPilotContentValues(pilotItem);
        try {
            pilotItem.id = this.db.insertOrThrow(PILOT_TAB_NAME, null, fillPilotContentValues);
            return 0;
        } catch (SQLException e) {
            return 3;
        }
    }

    /**
     * Updates the aircraft row with the given id after checking that no other row uses the
     * registration; excluding id lets an unchanged registration pass. Returns 4 on a clash, 3 when
     * no row has that id or the update fails, and otherwise 0 with the item's id set. Flights keep
     * the old registration text, since lb_headers stores it by value.
     */
    public int updateAircraftWithCheck(AircraftItem aircraftItem, long id) {
        if (existAircraft(aircraftItem.callSign, id, null)) {
            return 4;
        }
        ContentValues fillAircraftContentValues = fillAircraftContentValues(aircraftItem);
        try {
            if (this.db.update(AIRCRAFT_TAB_NAME, fillAircraftContentValues, "(_id = ?)", new String[]{"" + id}) <= 0) {
                return 3;
            }
            aircraftItem.id = id;
            return 0;
        } catch (SQLException e) {
            return 3;
        }
    }

    /**
     * Overwrites every header column that fillLogbookContentValues writes. Returns 3 when no row
     * has that id or on error.
     */
    public int updateLogbookRow(LogbookItem logbookItem, long id) {
        ContentValues fillLogbookContentValues = fillLogbookContentValues(logbookItem);
        try {
            if (this.db.update(HEADER_TAB_NAME, fillLogbookContentValues, "(_id = ?)", new String[]{"" + id}) <= 0) {
                return 3;
            }
            logbookItem.id = id;
            return 0;
        } catch (SQLException e) {
            return 3;
        }
    }

    /**
     * Same checked update for pilots, keyed on the name and surname pair; flights keep the pilot
     * names they already store.
     */
    public int updatePilotWithCheck(PilotItem pilotItem, long id) {
        if (existPilot(pilotItem.name, pilotItem.surname, id, null)) {
            return 2;
        }
        ContentValues fillPilotContentValues = fillPilotContentValues(pilotItem);
        try {
            if (this.db.update(PILOT_TAB_NAME, fillPilotContentValues, "(_id = ?)", new String[]{"" + id}) <= 0) {
                return 3;
            }
            pilotItem.id = id;
            return 0;
        } catch (SQLException e) {
            return 3;
        }
    }

    /**
     * One row of getUsedAircraft: aircraftId comes from the joined aircraft row, callSign from the
     * flights, and name is empty when no aircraft row matched.
     */
    public static class UsedAircraft {
        public int aircraftId;
        public String callSign;
        public String name;
    }

    /**
     * One distinct pilot pair from getUsedPilots; getUsedPilots replaces null in either field with
     * an empty string.
     */
    public static class UsedPilot {
        public String name;
        public String surname;
    }

    /**
     * Runs checkEngineType on a freshly opened instance and closes it afterwards. An opening
     * failure gives code 2 with the opening-error text.
     */
    public static Result checkEngineTypeStatic(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context);
        Logbook logbook = new Logbook();
        if (!logbook.open(false)) {
            return new Result(2, context.getString(R.string.dialogs_DatabaseOpeningError));
        }
        Result checkEngineType = logbook.checkEngineType(context);
        logbook.close();
        return checkEngineType;
    }

    /**
     * Looks the name up among the sqlite_master entries; it is called with the table-name
     * constants of this class. Returns false on error.
     */
    private boolean checkIfTableExists(String tableName) {
        try {
            Cursor cursor = this.db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
            return false;
        } catch (SQLiteException | IllegalStateException e) {
            return false;
        }
    }

    /**
     * Brings the schema up to version 6 by running every step from the stored user_version on.
     * Each step stores its version before the next one runs, so an interrupted upgrade resumes at
     * the failed step next time. Example: a file at version 3 runs extendAircraftTab1, 2 and 3 and
     * ends at 6. Versions 6 and above need nothing and return true.
     */
    private boolean checkVersion() {
        int version;
        try {
            version = this.db.getVersion();
        } catch (SQLiteException e) {
            return false;
        }
        // Upgrade step by step from the stored version to the current one
        switch (version) {
            case 0:
                // Version 0 means a new or pre-versioned file. The create helpers skip tables that
                // already exist, so this step can run on a file that already has some of them. If
                // creation fails, the version stays 0 and the upgrade stops here.
                if (createLogBookTable()) {
                    this.db.setVersion(1);
                } else {
                    return false;
                }
                // fall through
            case 1:
                // Every later step alters a table created in step 0, so the steps must run in this
                // order.
                if (!extendPilotTab()) {
                    return false;
                }
                this.db.setVersion(2);
                // fall through
            case 2:
                if (!extendAircraftTab0()) {
                    return false;
                }
                this.db.setVersion(3);
                // fall through
            case 3:
                if (!extendAircraftTab1()) {
                    return false;
                }
                this.db.setVersion(4);
                // fall through
            case 4:
                if (!extendAircraftTab2()) {
                    return false;
                }
                this.db.setVersion(5);
                // fall through
            case 5:
                if (!extendAircraftTab3()) {
                    return false;
                }
                this.db.setVersion(6);
                return true;
            default:
                return true;
        }
    }

    /**
     * Creates the aircrafts table with its original columns and index unless it already exists,
     * which also returns true. Numeric performance columns default to -1000000.0. The index result
     * is ignored, so a failed index still counts as success.
     */
    private boolean createAircraftTable() {
        if (this.db == null) {
            return false;
        }
        if (checkIfTableExists(AIRCRAFT_TAB_NAME)) {
            return true;
        }
        try {
            this.db.execSQL("CREATE TABLE aircrafts (_id INTEGER PRIMARY KEY AUTOINCREMENT,registration TEXT    NOT NULL,name TEXT    NOT NULL,name_abbrev TEXT    NOT NULL,type INTEGER DEFAULT 0,engine_type INTEGER DEFAULT 0,engine_num INTEGER DEFAULT 1,notes TEXT   DEFAULT '',cruise_speed DOUBLE DEFAULT -1000000.0,cruise_consuption DOUBLE DEFAULT -1000000.0,climb_speed DOUBLE DEFAULT -1000000.0,climb_vspeed DOUBLE DEFAULT -1000000.0,climb_consuption DOUBLE DEFAULT -1000000.0,final_app_speed DOUBLE DEFAULT -1000000.0,final_app_vspeed DOUBLE DEFAULT -1000000.0,final_app_consuption DOUBLE DEFAULT -1000000.0,biggest_range_speed DOUBLE DEFAULT -1000000.0,biggest_range_vspeed DOUBLE DEFAULT -1000000.0,image BLOB,text_res1 TEXT   DEFAULT '',int_res1 INTEGER,int_double1 DOUBLE DEFAULT -1000000.0);");
            createAircraftIndexes();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Creates lb_data with its three indexes unless present; main_id defaults to -1 and the
     * coordinates to -1000000.0.
     */
    private boolean createDataTable() {
        if (this.db == null) {
            return false;
        }
        if (checkIfTableExists(DATA_TAB_NAME)) {
            return true;
        }
        try {
            this.db.execSQL("CREATE TABLE lb_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,main_id INTEGER DEFAULT -1,latitude DOUBLE DEFAULT -1000000.0,longitude DOUBLE DEFAULT -1000000.0,altitude DOUBLE DEFAULT -1000000.0,speed DOUBLE DEFAULT -1000000.0,time INTEGER DEFAULT 0,int_res0 INTEGER DEFAULT 0,double_res0 DOUBLE DEFAULT -1000000.0);");
            createDataIndexes();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Creates lb_headers unless present; text columns default to empty and numbers to 0. The
     * columns fillLogbookContentValues never writes (landings_ifr, text_res0, int_res3 to
     * int_res6) keep these defaults.
     */
    private boolean createHeaderTable() {
        if (this.db == null) {
            return false;
        }
        if (checkIfTableExists(HEADER_TAB_NAME)) {
            return true;
        }
        try {
            this.db.execSQL("CREATE TABLE lb_headers (_id INTEGER PRIMARY KEY AUTOINCREMENT,registration TEXT    DEFAULT '',notes TEXT    DEFAULT '',pilot1_name TEXT    DEFAULT '',pilot1_surname TEXT    DEFAULT '',pilot1_type INTEGER DEFAULT 0,pilot2_name TEXT    DEFAULT '',pilot2_surname TEXT    DEFAULT '',pilot2_type INTEGER DEFAULT 0,_from TEXT    DEFAULT '',departure_time INTEGER DEFAULT 0,_to TEXT    DEFAULT '',arrival_time INTEGER DEFAULT 0,duration_all INTEGER DEFAULT 0,duration_night INTEGER DEFAULT 0,duration_ifr INTEGER DEFAULT 0,landings_all INTEGER DEFAULT 0,landings_night INTEGER DEFAULT 0,landings_ifr INTEGER DEFAULT 0,type INTEGER DEFAULT 0,text_res0 TEXT    DEFAULT '',int_res0 INTEGER DEFAULT 0,int_res1 INTEGER DEFAULT 0,int_res2 INTEGER DEFAULT 0,int_res3 INTEGER DEFAULT 0,int_res4 INTEGER DEFAULT 0,int_res5 INTEGER DEFAULT 0,int_res6 INTEGER DEFAULT 0);");
            createHeaderIndexes();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Creates the four tables in the order aircraft, pilots, headers, data and stops at the first
     * failure. Tables already made stay, and because each creator skips existing tables, a rerun
     * completes the rest.
     */
    private boolean createLogBookTable() {
        if (!createAircraftTable()) {
            return false;
        }
        if (!createPilotTable()) {
            return false;
        }
        if (!createHeaderTable()) {
            return false;
        }
        return createDataTable();
    }

    /**
     * Creates pilots with the original columns only; the contact columns arrive through
     * extendPilotTab in the version 1 step.
     */
    private boolean createPilotTable() {
        if (this.db == null) {
            return false;
        }
        if (checkIfTableExists(PILOT_TAB_NAME)) {
            return true;
        }
        try {
            this.db.execSQL("CREATE TABLE pilots (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT    NOT NULL,surname TEXT    NOT NULL,image BLOB,text_res0 TEXT    DEFAULT '',text_res1 TEXT    DEFAULT '',int_res0 INTEGER DEFAULT 0);");
            createPilotIndexes();
            return true;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Version 2 to 3 step: appends the flight plan columns to aircrafts, and their order fixes
     * indexes 22 to 44 in fillAircraftItem. The statements run without a transaction, so a failure
     * leaves the columns added before it in place and returns false.
     */
    private boolean extendAircraftTab0() {
        if (this.db == null) {
            return false;
        }
        if (!checkIfTableExists(AIRCRAFT_TAB_NAME)) {
            return false;
        }
        try {
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN check_list TEXT DEFAULT ''");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN baro_corr_cruise TEXT DEFAULT ''");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN wake_turbulence INTEGER DEFAULT -1");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN equipment TEXT DEFAULT ''");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN survelliance TEXT DEFAULT ''");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN emergency_radio_uhf INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN emergency_radio_vhf INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN emergency_radio_elba INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN survial_polar1 INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN survial_polar2 INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN survial_desert INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN survial_maritime INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN survial_jungle INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN jackets_light1 INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN jackets_light2 INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN jackets_fluores INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN jackets_uhf INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN jackets_vhf INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN dinghies_number INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN dinghies_capacity INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN dinghies_cover INTEGER DEFAULT 0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN dinghies_colour TEXT DEFAULT ''");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN aircraft_colour TEXT DEFAULT ''");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Version 3 to 4 step: appends flight_rules and type_of_flight, read at indexes 45 and 46.
     */
    private boolean extendAircraftTab1() {
        if (this.db == null) {
            return false;
        }
        if (!checkIfTableExists(AIRCRAFT_TAB_NAME)) {
            return false;
        }
        try {
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN flight_rules INTEGER DEFAULT -1");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN type_of_flight INTEGER DEFAULT -1");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Version 4 to 5 step: appends level_type, level_value and remarks, read at indexes 47 to 49.
     */
    private boolean extendAircraftTab2() {
        if (this.db == null) {
            return false;
        }
        if (!checkIfTableExists(AIRCRAFT_TAB_NAME)) {
            return false;
        }
        try {
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN level_type INTEGER DEFAULT -1");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN level_value INTEGER DEFAULT  0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN remarks TEXT DEFAULT ''");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Version 5 to 6 step: appends other_info and the three fuel columns, read at indexes 50 to
     * 53; fuel_taxi holds the item's fuelExtra.
     */
    private boolean extendAircraftTab3() {
        if (this.db == null) {
            return false;
        }
        if (!checkIfTableExists(AIRCRAFT_TAB_NAME)) {
            return false;
        }
        try {
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN other_info TEXT   DEFAULT ''");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN fuel_capacity DOUBLE DEFAULT -1000000.0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN fuel_unusable DOUBLE DEFAULT -1000000.0");
            this.db.execSQL("ALTER TABLE aircrafts ADD COLUMN fuel_taxi DOUBLE DEFAULT -1000000.0");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Version 1 to 2 step: appends the pilot contact columns read back at indexes 7 to 11 by
     * fillPilotItem. Returns false if the table doesn't exist.
     */
    private boolean extendPilotTab() {
        if (this.db == null) {
            return false;
        }
        if (!checkIfTableExists(PILOT_TAB_NAME)) {
            return false;
        }
        try {
            this.db.execSQL("ALTER TABLE pilots ADD COLUMN airport_code TEXT DEFAULT ''");
            this.db.execSQL("ALTER TABLE pilots ADD COLUMN telephone TEXT DEFAULT ''");
            this.db.execSQL("ALTER TABLE pilots ADD COLUMN email TEXT DEFAULT ''");
            this.db.execSQL("ALTER TABLE pilots ADD COLUMN www TEXT DEFAULT ''");
            this.db.execSQL("ALTER TABLE pilots ADD COLUMN address TEXT DEFAULT ''");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Maps every aircraft field to its column for insert and update; the image column is never
     * written. The equipment and surveillance sets are stored as strings by
     * FlightPlanDef.equipmentsToString and read back by equipmentsFromString.
     */
    private ContentValues fillAircraftContentValues(AircraftItem aircraftItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(HEADER_CALL_SIGN, aircraftItem.callSign);
        contentValues.put("name", aircraftItem.name);
        contentValues.put(AIRCRAFT_NAME_ABBREV, aircraftItem.designator);
        contentValues.put(AIRCRAFT_PLANE_TYPE, Integer.valueOf(aircraftItem.planeType));
        contentValues.put(AIRCRAFT_ENGINE_TYPE, Integer.valueOf(aircraftItem.engineType));
        contentValues.put(AIRCRAFT_ENGINE_NUM, Integer.valueOf(aircraftItem.engineNum));
        contentValues.put("notes", aircraftItem.notes);
        contentValues.put("cruise_speed", Float.valueOf(aircraftItem.cruiseTAS_kt));
        contentValues.put("cruise_consuption", Float.valueOf(aircraftItem.cruiseFuelFlow_l));
        contentValues.put("climb_speed", Float.valueOf(aircraftItem.climbTAS_kt));
        contentValues.put("climb_vspeed", Float.valueOf(aircraftItem.climbVS_feetmin));
        contentValues.put(AIRCRAFT_CLIMB_CONSUPT, Float.valueOf(aircraftItem.climbFuelFlow_l));
        contentValues.put("final_app_speed", Float.valueOf(aircraftItem.descendTAS_kt));
        contentValues.put(AIRCRAFT_DESCEND_VSPEED, Float.valueOf(aircraftItem.descendVS_feetmin));
        contentValues.put(AIRCRAFT_DESCEND_CONSUPT, Float.valueOf(aircraftItem.descendFuelFlow_l));
        contentValues.put(AIRCRAFT_NO_ENGINE_SPEED, Float.valueOf(aircraftItem.noEngineTAS_kt));
        contentValues.put(AIRCRAFT_NO_ENGINE_VSPEED, Float.valueOf(aircraftItem.noEngineVS_feetmin));
        contentValues.put(AIRCRAFT_CHECK_LIST, aircraftItem.checkList);
        contentValues.put(AIRCRAFT_BARO_CALIBRATION, aircraftItem.baroCalibration);
        contentValues.put(AIRCRAFT_WAKE_TURBULENCE, Integer.valueOf(aircraftItem.FPL_AFCT.wakeTurbulence));
        contentValues.put(AIRCRAFT_EQUIPMENT, FlightPlanDef.equipmentsToString(aircraftItem.FPL_AFCT.equipments));
        contentValues.put(AIRCRAFT_SURVELLIANCE, FlightPlanDef.equipmentsToString(aircraftItem.FPL_AFCT.surveillances));
        contentValues.put(AIRCRAFT_EM_RADIO_UHF, Integer.valueOf(aircraftItem.FPL_AFCT.emergencyRadioUHF));
        contentValues.put(AIRCRAFT_EM_RADIO_VHF, Integer.valueOf(aircraftItem.FPL_AFCT.emergencyRadioVHF));
        contentValues.put(AIRCRAFT_EM_RADIO_ELBA, Integer.valueOf(aircraftItem.FPL_AFCT.emergencyRadioELBA));
        contentValues.put(AIRCRAFT_SURVIAL_POLAR1, Integer.valueOf(aircraftItem.FPL_AFCT.survival));
        contentValues.put(AIRCRAFT_SURVIAL_POLAR2, Integer.valueOf(aircraftItem.FPL_AFCT.survivalPolar));
        contentValues.put(AIRCRAFT_SURVIAL_DESERT, Integer.valueOf(aircraftItem.FPL_AFCT.survivalDesert));
        contentValues.put(AIRCRAFT_SURVIAL_MARITIME, Integer.valueOf(aircraftItem.FPL_AFCT.survivalMaritime));
        contentValues.put(AIRCRAFT_SURVIAL_JUNGLE, Integer.valueOf(aircraftItem.FPL_AFCT.survivalJungle));
        contentValues.put(AIRCRAFT_JACKETS_LIGHT1, Integer.valueOf(aircraftItem.FPL_AFCT.jackets));
        contentValues.put(AIRCRAFT_JACKETS_LIGHT2, Integer.valueOf(aircraftItem.FPL_AFCT.jacketsLight));
        contentValues.put(AIRCRAFT_JACKETS_FLUORES, Integer.valueOf(aircraftItem.FPL_AFCT.jacketsFluores));
        contentValues.put(AIRCRAFT_JACKETS_UHF, Integer.valueOf(aircraftItem.FPL_AFCT.jacketsUHF));
        contentValues.put(AIRCRAFT_JACKETS_VHF, Integer.valueOf(aircraftItem.FPL_AFCT.jacketsVHF));
        contentValues.put(AIRCRAFT_DINGHIES_NUMBER, Integer.valueOf(aircraftItem.FPL_AFCT.dinghiesNumber));
        contentValues.put(AIRCRAFT_DINGHIES_CAPACITY, Integer.valueOf(aircraftItem.FPL_AFCT.dinghiesCapacity));
        contentValues.put(AIRCRAFT_DINGHIES_COVER, Integer.valueOf(aircraftItem.FPL_AFCT.dinghiesCover));
        contentValues.put(AIRCRAFT_DINGHIES_COLOR, aircraftItem.FPL_AFCT.dinghiesColor);
        contentValues.put(AIRCRAFT_AIRCARFT_COLOR, aircraftItem.FPL_AFCT.aircraftColor);
        contentValues.put(AIRCRAFT_FLIGHT_RULES, Integer.valueOf(aircraftItem.FPL_AFCT.flightRules));
        contentValues.put(AIRCRAFT_TYPE_OF_FLIGHT, Integer.valueOf(aircraftItem.FPL_AFCT.typeOfFlight));
        contentValues.put(AIRCRAFT_LEVEL_TYPE, Integer.valueOf(aircraftItem.FPL_AFCT.levelType));
        contentValues.put(AIRCRAFT_LEVEL_VALUE, Integer.valueOf(aircraftItem.FPL_AFCT.levelValue));
        contentValues.put("remarks", aircraftItem.FPL_AFCT.remarks);
        contentValues.put(AIRCRAFT_OTHER_INFO, aircraftItem.FPL_AFCT.otherInfo);
        contentValues.put(AIRCRAFT_FUEL_TANK_CAPACITY, Float.valueOf(aircraftItem.fuelTankCapacity));
        contentValues.put(AIRCRAFT_FUEL_UNUSABLE, Float.valueOf(aircraftItem.fuelUnusable));
        contentValues.put(AIRCRAFT_FUEL_TAXI_CHECKS, Float.valueOf(aircraftItem.fuelExtra));
        contentValues.put(AIRCRAFT_WEIGHT_AND_BALANCE, WeightAndBalance.serialize(aircraftItem.weightAndBalance));
        contentValues.put(AIRCRAFT_ADDRESS, Integer.valueOf(aircraftItem.transponderAddress));
        contentValues.put(AIRCRAFT_MIN_RWY_LENGTH_FT, Float.valueOf(aircraftItem.minRwyLength_ft));
        return contentValues;
    }

    /**
     * Maps a flight to lb_headers columns. The registration comes from the item's aircraft object,
     * so that object must be non-null. The designator goes into the INTEGER reserve column
     * int_res2.
     */
    private ContentValues fillLogbookContentValues(LogbookItem logbookItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(HEADER_CALL_SIGN, logbookItem.aircraft.callSign);
        contentValues.put(HEADER_NOTES, logbookItem.notes);
        contentValues.put(HEADER_PILOT1_NAME, logbookItem.pilot1.name);
        contentValues.put(HEADER_PILOT1_SURNAME, logbookItem.pilot1.surname);
        contentValues.put(HEADER_PILOT1_POSITION, Integer.valueOf(logbookItem.pilot1.position));
        contentValues.put(HEADER_PILOT2_NAME, logbookItem.pilot2.name);
        contentValues.put(HEADER_PILOT2_SURNAME, logbookItem.pilot2.surname);
        contentValues.put(HEADER_PILOT2_POSITION, Integer.valueOf(logbookItem.pilot2.position));
        contentValues.put(HEADER_ORIGIN_CODE, logbookItem.dep);
        contentValues.put(HEADER_DEPARTURE_TIME, Long.valueOf(logbookItem.takeoffTime));
        contentValues.put(HEADER_DEST_CODE, logbookItem.dest);
        contentValues.put(HEADER_ARRIVAL_TIME, Long.valueOf(logbookItem.landingTime));
        contentValues.put(HEADER_DURATION_TOTAL, Long.valueOf(logbookItem.durationTotal));
        contentValues.put(HEADER_DURATION_NIGHT, Long.valueOf(logbookItem.durationNight));
        contentValues.put(HEADER_DURATION_IFR, Long.valueOf(logbookItem.durationIfr));
        contentValues.put(HEADER_LANDINGS_ALL, Integer.valueOf(logbookItem.landingsTotal));
        contentValues.put(HEADER_LANDINGS_NIGHT, Integer.valueOf(logbookItem.landingsNight));
        contentValues.put("type", Integer.valueOf(logbookItem.issueType));
        contentValues.put(HEADER_TRACK_LENGTH_METRE, Long.valueOf(logbookItem.flightTrackMetre));
        contentValues.put(HEADER_ENGINE_TYPE, Integer.valueOf(logbookItem.engineType));
        contentValues.put(HEADER_DESIGNATOR, logbookItem.designator);
        return contentValues;
    }

    /**
     * Maps one track point to lb_data; _id is left to AUTOINCREMENT, and the reserve columns keep
     * their defaults.
     */
    private ContentValues fillLogbookTrackValues(LogbookTrackItem logbookTrackItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(DATA_MAIN_ID, Long.valueOf(logbookTrackItem.mMainID));
        contentValues.put(DATA_LATITUDE, Float.valueOf(logbookTrackItem.mLatitude));
        contentValues.put(DATA_LONGITUDE, Float.valueOf(logbookTrackItem.mLongitude));
        contentValues.put(DATA_ALTITUDE, Float.valueOf(logbookTrackItem.mAltitude_M));
        contentValues.put("speed", Float.valueOf(logbookTrackItem.mSpeed_kmh));
        contentValues.put(DATA_TIME, Long.valueOf(logbookTrackItem.mDateTime));
        return contentValues;
    }

    /**
     * Maps pilot fields to columns; the image and reserve columns are never written.
     */
    private ContentValues fillPilotContentValues(PilotItem pilotItem) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", pilotItem.name);
        contentValues.put("surname", pilotItem.surname);
        contentValues.put(PILOT_AIRPORT_CODE, pilotItem.airportCode);
        contentValues.put(PILOT_TELEPHONE, pilotItem.telephone);
        contentValues.put("email", pilotItem.email);
        contentValues.put(PILOT_WWW, pilotItem.www);
        contentValues.put(PILOT_ADDRESS, pilotItem.address);
        return contentValues;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text "null" instead of throwing. Example: it's
        // becomes it''s.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds the WHERE clause for getLogbookCursor, joining the set filters with AND, and gives an
     * empty string when no filter is set. Example: registration "ABC", empty pilot names, fromTime
     * 100 and toTime 0 give " WHERE (registration= 'ABC' COLLATE NOCASE) AND
     * (departure_time>=100)". Both time bounds are inclusive and apply to departure time only.
     */
    private String addWhereToLogBookCursor(String registration, String pilotName, String pilotSurname, long fromTime, long toTime) {
        if (registration.length() == 0 && pilotSurname.isEmpty() && pilotName.isEmpty() && fromTime <= 0 && toTime <= 0) {
            return "";
        }
        boolean hasCondition = false;
        String where = " WHERE ";
        if (registration.length() != 0) {
            // NO_NAME is swapped for an empty string so the filter matches flights with no
            // registration.
            if (registration.equalsIgnoreCase(NO_NAME)) {
                registration = "";
            }
            where = where + "(registration= '" + escapeSql(registration) + "' COLLATE NOCASE)";
            hasCondition = true;
        }
        if (!pilotSurname.isEmpty() || !pilotName.isEmpty()) {
            if (hasCondition) {
                where = where + " AND ";
            }
            // With NO_NAME as the surname, only flights whose pilot slots are both empty match;
            // otherwise the given pair may sit in either slot. Filtering by name alone still
            // requires an empty surname in the matching slot.
            if (pilotSurname.equalsIgnoreCase(NO_NAME)) {
                where = where + "(((pilot1_name= '' COLLATE NOCASE) AND (pilot1_surname= '' COLLATE NOCASE)) AND ((pilot2_name= '' COLLATE NOCASE) AND (pilot2_surname= '' COLLATE NOCASE)))";
            } else {
                where = (where + "(((pilot1_name= '" + escapeSql(pilotName) + "' COLLATE NOCASE) AND (pilot1_surname= '" + escapeSql(pilotSurname) + "' COLLATE NOCASE))") + " OR ((pilot2_name= '" + escapeSql(pilotName) + "' COLLATE NOCASE) AND (pilot2_surname= '" + escapeSql(pilotSurname) + "' COLLATE NOCASE)))";
            }
            hasCondition = true;
        }
        if (fromTime > 0) {
            if (hasCondition) {
                where = where + " AND ";
            }
            where = where + "(departure_time>=" + fromTime + ")";
            hasCondition = true;
        }
        // A toTime of 0 or less means no upper bound.
        if (toTime <= 0) {
            return where;
        }
        if (hasCondition) {
            where = where + " AND ";
        }
        return where + "(departure_time<=" + toTime + ")";
    }
}
