/*
 * Stores a pilot logbook in one SQLite file: aircraft profiles, pilots, one header row per flight,
 * and the recorded track points of each flight. It converts between those rows and Aircraft,
 * Pilot, LogbookEntry and TrackPoint objects. Instance methods need a connection opened first with
 * openAndUpgrade or openReadOnly and released with closeDatabase; the two static loaders open,
 * query and close on their own. The query methods hand back a Cursor the caller must close, while
 * the get and find methods read one row and close their cursor themselves. Rows are read by column
 * position, so the readers depend on the column order that table creation plus the version steps
 * in openAndUpgrade produce.
 */
package aircraft;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.logbook.LogbookList;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.UnitConverter;

import app.flightplan.FlightPlan;

import java.io.File;
import java.util.ArrayList;

public class LogbookDatabase {
    /**
     * Result codes returned by the insert and update methods. ERROR_OK is zero and every other
     * value is a failure. errorToStringRes gives a specific message only for codes 1 to 4.
     */
    public static final int ERROR_OK                        = 0;
    public static final int ERROR_UNABLE_OPEN_DB            = 1;
    public static final int ERROR_PILOT_ALREADY_EXISTS      = 2;
    public static final int ERROR_SAVE_TO_DB                = 3;
    public static final int ERROR_AIRCRAFT_ALREADY_EXISTS   = 4;
    public static final int ERROR_UNABLE_DELETE_LOGBOOK_LINE= 6;
    public static final int ERROR_ROW_ALREADY_EXISTS        = 7;
    public static final int ERROR_ROW_DOES_NOT_EXIST        = 8;

    /**
     * Passed as the excluded id to aircraftExists and pilotExists on insert. AUTOINCREMENT row ids
     * start at 1, so excluding -1 excludes nothing and every existing row counts as a possible
     * duplicate.
     */
    public static final int NO_ID = -1;
    /**
     * Marker a caller passes as a filter value to queryEntries to ask for flights whose
     * registration, or whose two pilot seats, are blank. An empty filter string means no filter at
     * all, so the blank case needs its own value.
     */
    public static final String NO_NAME = "#^@.";
    public static final String DATABASE_FILENAME = "logbook.db";

    private static final String NAME = "name";
    private static final String SURNAME = "surname";

    /**
     * Column names of the aircrafts table. Several constants point at columns created under other
     * names: the descend values live in the final_app_* columns, the no-engine values in
     * biggest_range_*, and weight and balance, transponder address and minimum runway length reuse
     * the reserved text_res1, int_res1 and int_double1 columns.
     */
    private static final String AIRCRAFT_TAB_NAME = "aircrafts";
    private static final String AIRCRAFT_ID = "_id";
    private static final String AIRCRAFT_REGISTRATION = "registration";
    private static final String AIRCRAFT_NAME = "name";
    private static final String AIRCRAFT_NAME_ABBREV = "name_abbrev";
    private static final String AIRCRAFT_PLANE_TYPE = "type";
    private static final String AIRCRAFT_ENGINE_TYPE = "engine_type";
    private static final String AIRCRAFT_ENGINE_NUM = "engine_num";
    private static final String AIRCRAFT_NOTES = "notes";
    private static final String AIRCRAFT_CRUISE_SPEED = "cruise_speed";
    private static final String AIRCRAFT_CRUISE_CONSUPT = "cruise_consuption";
    private static final String AIRCRAFT_CLIMB_SPEED = "climb_speed";
    private static final String AIRCRAFT_CLIMB_VSPEED = "climb_vspeed";
    private static final String AIRCRAFT_CLIMB_CONSUPT = "climb_consuption";
    private static final String AIRCRAFT_DESCEND_SPEED = "final_app_speed";
    private static final String AIRCRAFT_DESCEND_VSPEED = "final_app_vspeed";
    private static final String AIRCRAFT_DESCEND_CONSUPT = "final_app_consuption";
    private static final String AIRCRAFT_NO_ENGINE_SPEED = "biggest_range_speed";
    private static final String AIRCRAFT_NO_ENGINE_VSPEED = "biggest_range_vspeed";
    private static final String AIRCRAFT_WEIGHT_AND_BALANCE = "text_res1";
    private static final String AIRCRAFT_ADDRESS = "int_res1";
    private static final String AIRCRAFT_MIN_RWY_LENGTH_FT = "int_double1";
    private static final String AIRCRAFT_CHECK_LIST = "check_list";
    private static final String AIRCRAFT_BARO_CALIBRATION = "baro_corr_cruise";
    private static final String AIRCRAFT_WAKE_TURBULENCE = "wake_turbulence";
    private static final String AIRCRAFT_EQUIPMENT = "equipment";
    private static final String AIRCRAFT_SURVELLIANCE = "survelliance";
    private static final String AIRCRAFT_EM_RADIO_UHF = "emergency_radio_uhf";
    private static final String AIRCRAFT_EM_RADIO_VHF = "emergency_radio_vhf";
    private static final String AIRCRAFT_EM_RADIO_ELBA = "emergency_radio_elba";
    private static final String AIRCRAFT_SURVIAL_POLAR1 = "survial_polar1";
    private static final String AIRCRAFT_SURVIAL_POLAR2 = "survial_polar2";
    private static final String AIRCRAFT_SURVIAL_DESERT = "survial_desert";
    private static final String AIRCRAFT_SURVIAL_MARITIME = "survial_maritime";
    private static final String AIRCRAFT_SURVIAL_JUNGLE = "survial_jungle";
    private static final String AIRCRAFT_JACKETS_LIGHT1 = "jackets_light1";
    private static final String AIRCRAFT_JACKETS_LIGHT2 = "jackets_light2";
    private static final String AIRCRAFT_JACKETS_FLUORES = "jackets_fluores";
    private static final String AIRCRAFT_JACKETS_UHF = "jackets_uhf";
    private static final String AIRCRAFT_JACKETS_VHF = "jackets_vhf";
    private static final String AIRCRAFT_DINGHIES_NUMBER = "dinghies_number";
    private static final String AIRCRAFT_DINGHIES_CAPACITY = "dinghies_capacity";
    private static final String AIRCRAFT_DINGHIES_COVER = "dinghies_cover";
    private static final String AIRCRAFT_DINGHIES_COLOR = "dinghies_colour";
    private static final String AIRCRAFT_AIRCARFT_COLOR = "aircraft_colour";
    private static final String AIRCRAFT_FLIGHT_RULES = "flight_rules";
    private static final String AIRCRAFT_TYPE_OF_FLIGHT = "type_of_flight";
    private static final String AIRCRAFT_LEVEL_TYPE = "level_type";
    private static final String AIRCRAFT_LEVEL_VALUE = "level_value";
    private static final String AIRCRAFT_RMK = "remarks";
    private static final String AIRCRAFT_OTHER_INFO = "other_info";
    private static final String AIRCRAFT_FUEL_TANK_CAPACITY = "fuel_capacity";
    private static final String AIRCRAFT_FUEL_UNUSABLE = "fuel_unusable";
    private static final String AIRCRAFT_FUEL_TAXI_CHECKS = "fuel_taxi";
    private static final String AIRCRAFT_CROSSWIND_LIMIT_KT = "crosswind_limit";
    private static final String AIRCRAFT_IMAGE = "image";

    /**
     * Pilot table columns. Image and the three reserved columns exist from the first schema
     * version. The five contact columns are appended when the schema moves from version 1 to 2,
     * which places them at positions 7 to 11.
     */
    private static final String PILOT_TAB_NAME = "pilots";
    private static final String PILOT_ID = "_id";
    private static final String PILOT_NAME = "name";
    private static final String PILOT_SURNAME = "surname";
    private static final String PILOT_IMAGE = "image";
    private static final String PILOT_AIRPORT_CODE = "airport_code";
    private static final String PILOT_TELEPHONE = "telephone";
    private static final String PILOT_EMAIL = "email";
    private static final String PILOT_WWW = "www";
    private static final String PILOT_ADDRESS = "address";
    private static final String PILOT_INT_RES0 = "int_res0";
    private static final String PILOT_TEXT_RES0 = "text_res0";
    private static final String PILOT_TEXT_RES1 = "text_res1";

    /**
     * Columns of lb_headers, one row per flight. Track length, engine type and designator are kept
     * in the reserved int_res0, int_res1 and int_res2 columns. As a result, the designator text
     * sits in a column declared INTEGER DEFAULT 0.
     */
    private static final String HEADER_TAB_NAME = "lb_headers";
    private static final String HEADER_ID = "_id";
    private static final String HEADER_PILOT1_NAME = "pilot1_name";
    private static final String HEADER_PILOT1_SURNAME = "pilot1_surname";
    private static final String HEADER_PILOT1_POSITION = "pilot1_type";
    private static final String HEADER_PILOT2_NAME = "pilot2_name";
    private static final String HEADER_PILOT2_SURNAME = "pilot2_surname";
    private static final String HEADER_PILOT2_POSITION = "pilot2_type";
    private static final String HEADER_CALL_SIGN = "registration";
    private static final String HEADER_NOTES = "notes";
    private static final String HEADER_ORIGIN_CODE = "_from";
    private static final String HEADER_DEST_CODE = "_to";
    private static final String HEADER_DEPARTURE_TIME = "departure_time";
    private static final String HEADER_ARRIVAL_TIME = "arrival_time";
    private static final String HEADER_DURATION_TOTAL = "duration_all";
    private static final String HEADER_DURATION_NIGHT = "duration_night";
    private static final String HEADER_DURATION_IFR = "duration_ifr";
    private static final String HEADER_LANDINGS_ALL = "landings_all";
    private static final String HEADER_LANDINGS_NIGHT = "landings_night";
    private static final String HEADER_LANDINGS_IFR = "landings_ifr";
    private static final String HEADER_ISSUE_TYPE = "type";
    private static final String HEADER_TRACK_LENGTH_METRE = "int_res0";
    private static final String HEADER_ENGINE_TYPE = "int_res1";
    private static final String HEADER_DESIGNATOR = "int_res2";
    private static final String HEADER_INT_RES3 = "int_res3";
    private static final String HEADER_INT_RES4 = "int_res4";
    private static final String HEADER_INT_RES5 = "int_res5";
    private static final String HEADER_INT_RES6 = "int_res6";
    private static final String HEADER_TEXT_RES0 = "text_res0";

    /**
     * Columns of lb_data, one row per recorded track point, linked to its flight header through
     * main_id. Four names are public, so other classes can use them to name columns, for example
     * in the column list given to queryTrackColumns.
     */
    private static final String DATA_TAB_NAME = "lb_data";
    private static final String DATA_ID = "_id";
    private static final String DATA_MAIN_ID = "main_id";
    public static final String DATA_LATITUDE = "latitude";
    public static final String DATA_LONGITUDE = "longitude";
    private static final String DATA_ALTITUDE = "altitude";
    public static final String DATA_SPEED = "speed";
    public static final String DATA_TIME = "time";
    private static final String DATA_INT_RES0 = "int_res0";
    private static final String DATA_DOUBLE_RES0 = "double_res0";

    /**
     * Maps an error code to a string resource id. Codes without their own case fall through to the
     * generic internal-error message: that includes ERROR_OK and the codes 6, 7 and 8. Callers
     * should therefore pass only failures here.
     */
    public static int errorToStringRes(int error) {
        switch (error) {
            case ERROR_UNABLE_OPEN_DB: return R.string.dialogs_DatabaseOpeningError;
            case ERROR_PILOT_ALREADY_EXISTS: return R.string.Logbook_PilotExists;
            case ERROR_SAVE_TO_DB: return R.string.dialogs_DatabaseWriteError;
            case ERROR_AIRCRAFT_ALREADY_EXISTS: return R.string.Logbook_AircraftExists;
            default: return R.string.error_Internal;
        }
    }

    /**
     * One distinct pilot name pair as produced by loadPilotNames. After loading, both fields are
     * non-null, because blank columns become empty strings.
     */
    public static class PilotName {
        public String name;
        public String surname;
    }

    /**
     * Opens its own connection without running the upgrade, collects every distinct name pair that
     * appears in either pilot seat of any flight, then closes again. On success the
     * OperationResult is built with ERROR_OK and a PilotName array sorted by surname, then name.
     * Both failure paths pass a localized message and the code 2.
     */
    public static OperationResult loadPilotNames(LogbookList context) {
        LogbookDatabase db = new LogbookDatabase();
        if (!db.openAndUpgrade(false))
            return new OperationResult(context.getString(R.string.dialogs_DatabaseOpeningError), 2);

        Cursor cursor = null;
        OperationResult result;
        try {
            // UNION ALL stacks both pilot seats into one name column pair, and GROUP BY collapses
            // duplicates. Example: flights with seats (Ann, Lee)/(Bo, Kim) and (Ann, Lee)/('', '')
            // yield three rows in this order: ('', ''), (Bo, Kim), (Ann, Lee). Sorting is by
            // surname, so the blank pair comes first. Grouping uses SQLite's default binary
            // comparison, so 'lee' and 'Lee' remain separate pairs.
            String sql = "SELECT name,surname FROM ("+
                                        " SELECT pilot1_name AS name,pilot1_surname AS surname FROM lb_headers"+
                                        " UNION ALL"+
                                        " SELECT pilot2_name AS name,pilot2_surname AS surname FROM lb_headers)"+
                                        " GROUP BY surname,name"+
                                        " ORDER BY surname,name";
            cursor = db.database.rawQuery(sql, null);
            // The array is sized from the row count, and the loop fills one slot per row. With no
            // flights the count is 0, moveToFirst finds nothing, isAfterLast is already true, and
            // an empty array is returned.
            PilotName[] out = new PilotName[cursor.getCount()];
            cursor.moveToFirst();
            for (int i = 0; !cursor.isAfterLast(); i++) {
                out[i] = new PilotName();
                out[i].name = cursor.getString(0);
                out[i].surname = cursor.getString(1);
                if (out[i].name == null)
                    out[i].name = "";
                if (out[i].surname == null)
                    out[i].surname = "";
                cursor.moveToNext();
            }
            result = new OperationResult(ERROR_OK, "", out);
        } catch (SQLException ex) {
            result = new OperationResult(context.getString(R.string.dialogs_DatabaseReadError), 2);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        // The connection is closed after the cursor, on both the success and the read-error paths.
        // When the open itself fails, the method returns before anything was opened.
        db.closeDatabase();
        return result;
    }

    public static class AircraftSummary {
        public int aircraftId;
        public String callSign;
        public String name;
    }

    /**
     * Lists each distinct registration used in the logbook, joined to the aircraft profile with
     * the same registration if there is one. Example: headers using OK-ABC twice and D-EFGH once
     * give two summaries, D-EFGH first. A registration with no profile comes back with NULL id and
     * name columns, and the name is replaced by an empty string.
     */
    public static OperationResult loadAircraftList(LogbookList context) {
        LogbookDatabase db = new LogbookDatabase();
        if (!db.openAndUpgrade(false))
            return new OperationResult(context.getString(R.string.dialogs_DatabaseOpeningError), 2);

        Cursor cursor = null;
        OperationResult result;
        try {
            // The join compares registrations exactly, without NOCASE. A header spelled in
            // different case from its profile therefore appears without a name.
            String sql = "SELECT aircrafts._id,lb_headers.registration,aircrafts.name FROM lb_headers LEFT JOIN aircrafts ON lb_headers.registration = aircrafts.registration GROUP BY lb_headers.registration ORDER BY lb_headers.registration";
            cursor = db.database.rawQuery(sql, null);
            AircraftSummary[] out = new AircraftSummary[cursor.getCount()];
            cursor.moveToFirst();
            for (int i = 0; !cursor.isAfterLast(); i++) {
                out[i] = new AircraftSummary();
                // For a registration with no profile this column is NULL, so the id read here does
                // not point at any aircraft row.
                out[i].aircraftId = cursor.getInt(0);
                out[i].callSign = cursor.getString(1);
                out[i].name = cursor.getString(2);
                if (out[i].name == null)
                    out[i].name = "";
                cursor.moveToNext();
            }
            result = new OperationResult(ERROR_OK, "", out);
        } catch (SQLException ex) {
            result = new OperationResult(context.getString(R.string.dialogs_DatabaseReadError), 2);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        db.closeDatabase();
        return result;
    }

    /**
     * Returns every aircraft registration sorted case-insensitively. It returns null both when the
     * query fails and when the table is empty, so callers must treat null as an empty list. An
     * open connection is required.
     */
    public final String[] getRegistrations() {
        Cursor cursor = null;
        try {
            String sql = "SELECT registration FROM aircrafts ORDER BY registration COLLATE NOCASE";
            try {
                cursor = database.rawQuery(sql, null);
            } catch (SQLException ex) {}

            if (cursor == null)
                return null;
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            String[] out = new String[cursor.getCount()];
            cursor.moveToFirst();
            for (int i = 0; !cursor.isAfterLast(); i++) {
                out[i] = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
            return out;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns a cursor over all aircraft rows in case-insensitive registration order, or null on
     * an SQL error. The caller owns the cursor, must close it, and can turn each row into an
     * object with readAircraft.
     */
    public final Cursor queryAllAircraft() {
        try {
            String sql = "SELECT * FROM aircrafts ORDER BY registration COLLATE NOCASE";
            return database.rawQuery(sql, null);
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * Looks up the profile whose registration equals callsign, ignoring case, so 'ok-abc' finds
     * 'OK-ABC'. A null or empty callsign returns null without querying, and so does any exception.
     * If several rows matched, only the first would be read.
     */
    public final Aircraft findAircraftByRegistration(String callsign) {
        try {
            if ((callsign == null) || callsign.isEmpty())
                return null;
            String sql = "SELECT * FROM aircrafts WHERE registration=? COLLATE NOCASE";
            Cursor cursor = database.rawQuery(sql, new String[] { callsign });
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();
            Aircraft aircraft = new Aircraft();
            readAircraft(aircraft, cursor);
            cursor.close();
            return aircraft;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads one aircraft by row id, with the long id concatenated into the SQL. Returns null when
     * no row has that id or when anything throws; the cursor is closed on the paths that reach a
     * row count.
     */
    public final Aircraft getAircraft(long id) {
        try {
            String sql = "SELECT * FROM aircrafts WHERE " + AIRCRAFT_ID + "=" + id;
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }
            cursor.moveToFirst();
            Aircraft aircraft = new Aircraft();
            readAircraft(aircraft, cursor);
            cursor.close();
            return aircraft;

        } catch (Exception e) {
            return null;
        }
    }

    // columns in the order of the lb_headers table
    public final void readEntry(LogbookEntry e, Cursor cursor) {
        // Reads the row the cursor is positioned on, as returned by SELECT * on lb_headers. Index
        // 18, the landings_ifr column, and index 20, text_res0, are not read, so those values
        // never reach the entry.
        e.id = cursor.getLong(0);
        e.aircraft.callSign = cursor.getString(1);
        e.notes = cursor.getString(2);
        e.pilot1.name = cursor.getString(3);
        e.pilot1.surname = cursor.getString(4);
        e.pilot1.position = cursor.getInt(5);
        e.pilot2.name = cursor.getString(6);
        e.pilot2.surname = cursor.getString(7);
        e.pilot2.position = cursor.getInt(8);
        e.dep = cursor.getString(9);
        e.takeoffTime = cursor.getLong(10);
        e.dest = cursor.getString(11);
        e.landingTime = cursor.getLong(12);
        e.durationTotal = cursor.getLong(13);
        e.durationNight = cursor.getLong(14);
        e.durationIfr = cursor.getLong(15);
        e.landingsTotal = cursor.getInt(16);
        e.landingsNight = cursor.getInt(17);
        // Positions 19, 21, 22 and 23 are type, int_res0, int_res1 and int_res2. These are the
        // columns that HEADER_ISSUE_TYPE, HEADER_TRACK_LENGTH_METRE, HEADER_ENGINE_TYPE and
        // HEADER_DESIGNATOR name.
        e.issueType = cursor.getInt(19);
        e.flightTrackMetre = cursor.getLong(21);
        e.engineType = cursor.getInt(22);
        e.designator = cursor.getString(23);
        // The designator column is declared INTEGER DEFAULT 0. A row that never had a designator
        // stored therefore reads back as the text '0', and that value is turned into an empty
        // designator.
        if (e.designator.equalsIgnoreCase("0"))
            e.designator = "";
        // The entry's aircraft object is replaced by the stored profile for the registration,
        // which needs the connection to be open. When no profile matches, for example a blank
        // registration or a deleted profile, the entry keeps only the call sign set above and
        // error is set to 1.
        Aircraft aircraft = findAircraftByRegistration(e.aircraft.callSign);
        if (aircraft != null) {
            e.aircraft = aircraft;
        } else {
            e.error = 1;
        }
    }

    /**
     * Returns a cursor over the chosen columns of one flight's track points, sorted by time.
     * columns and orderSuffix go into the SQL verbatim: computeTrackLength passes
     * 'latitude,longitude,speed' with '' for ascending order, while 'DESC' would reverse it.
     * Returns null on an SQL error; the caller closes the cursor.
     */
    public final Cursor queryTrackColumns(long mainId, String columns, String orderSuffix) {
        try {
            String sql = "SELECT "+columns+" FROM "+DATA_TAB_NAME + " WHERE " + DATA_MAIN_ID + "=" + mainId + " ORDER BY " + DATA_TIME + " "+orderSuffix;
            return database.rawQuery(sql,null);
        } catch (SQLException ex) {
            return null;
        }
    }

    /**
     * Builds a filtered query over lb_headers, ordered by departure time. An empty filter string,
     * or a time of zero or less, turns that filter off, and the active filters are joined with
     * AND. All three strings must be non-null, since their length or emptiness is read directly.
     * Returns the open cursor, or null on an SQL error.
     */
    public final Cursor queryEntries(String filterCallSign, String filterName, String filterSurname, long after, long before, boolean ascending) {
        String where = "";
        String endWith = (ascending) ? "" : " DESC";
        boolean and = false;
        ArrayList<String> args = new ArrayList<>();
        String sql = "SELECT * FROM lb_headers";
        // Example: call sign 'OK-ABC', empty names, after 1000 and before 0. This gives ' WHERE
        // (registration= ? COLLATE NOCASE) AND (departure_time>=1000)' followed by ' ORDER BY
        // departure_time', with the single bound argument 'OK-ABC'. With every filter off, no
        // WHERE is added and all flights are returned.
        if ((filterCallSign.length() != 0) || (!filterSurname.isEmpty()) || (!filterName.isEmpty()) || (after > 0) || (before > 0)) {
            if (filterCallSign.length() != 0) {
                where = " WHERE (" + HEADER_CALL_SIGN + "= ? COLLATE NOCASE)";
                // The NO_NAME marker is bound as an empty string, which selects flights logged
                // without a registration. Any other value is matched ignoring case.
                args.add(filterCallSign.equalsIgnoreCase(NO_NAME) ? "" : filterCallSign);
                and = true;
            } else
                where = " WHERE ";

            // When there is no call sign filter the clause starts from a bare ' WHERE ' and 'and'
            // stays false. The first active condition is then appended without a leading AND.
            if (!filterSurname.isEmpty() || !filterName.isEmpty()) {
                if (and)
                    where = where + " AND ";
                // Only the surname is tested for the marker. NO_NAME selects flights where both
                // seats have a blank name and surname, and it binds no arguments. Otherwise a
                // flight matches when either seat holds the given name and surname, so the same
                // pair is bound twice, once per seat, in placeholder order.
                if (filterSurname.equalsIgnoreCase(NO_NAME))
                    where = where + "(((" + HEADER_PILOT1_NAME + "= '' COLLATE NOCASE) AND (" + HEADER_PILOT1_SURNAME + "= '' COLLATE NOCASE)) AND" +
                                              " ((" + HEADER_PILOT2_NAME + "= '' COLLATE NOCASE) AND (" + HEADER_PILOT2_SURNAME + "= '' COLLATE NOCASE)))";
                else {
                    where = where + "(((" + HEADER_PILOT1_NAME + "= ? COLLATE NOCASE) AND (" + HEADER_PILOT1_SURNAME + "= ? COLLATE NOCASE)) OR " +
                                                     "((" + HEADER_PILOT2_NAME + "= ? COLLATE NOCASE) AND (" + HEADER_PILOT2_SURNAME + "= ? COLLATE NOCASE)))";
                    args.add(String.valueOf(filterName));
                    args.add(filterSurname);
                    args.add(String.valueOf(filterName));
                    args.add(filterSurname);
                }
                and = true;
            }

            // Date limits compare departure_time inclusively, so a flight departing exactly at
            // after or before is kept. These numbers are concatenated into the SQL rather than
            // bound as arguments.
            if (after > 0) {
                if (and)
                    where = where + " AND ";
                where = where + "(" + HEADER_DEPARTURE_TIME + ">=" + after + ")";
                and = true;
            }

            if (before > 0) {
                if (and)
                    where = where + " AND ";
                where = where + "(" + HEADER_DEPARTURE_TIME + "<=" + before + ")";
                and = true;
            }
        }
        // When ascending is false, DESC is appended, which puts the latest departure first.
        sql = sql + where + " ORDER BY " + HEADER_DEPARTURE_TIME + endWith;
        try {
            return database.rawQuery(sql, args.toArray(new String[0]));
        }
        catch (SQLException ex) {
        }
        return null;
    }

    /**
     * Returns all pilot rows ordered by surname, then name, both ignoring case, or null on an SQL
     * error. Rows are converted with readPilot, and the caller closes the cursor.
     */
    public final Cursor queryAllPilots() {
        String sql = "SELECT * FROM pilots ORDER BY surname COLLATE NOCASE,name COLLATE NOCASE";
        try {
            return database.rawQuery(sql,null);
        }
        catch (SQLException ex) {
        }
        return null;
    }

    /**
     * Returns latitude, longitude and time for the points of one flight that fall inside a box
     * around the given centre, in time order. The box comes from BoundingBox.fromCenter, and its
     * condition from bboxWhereClause. Any exception, including one while building the box, yields
     * null.
     */
    public final Cursor queryTrackInBounds(float latCenter, float lonCenter, float range, long mainId) {
        try {
            // range is capped at 1.851E06, so every larger request produces the same box as that
            // value.
            if (range > 1.851E06F)
                range = 1.851E06F;
            BoundingBox bb = BoundingBox.fromCenter(latCenter,lonCenter,range); //creates approx bounding box from center point and range

            String bbClause = bboxWhereClause(bb.minLat, bb.maxLat, bb.minLon, bb.maxLon);
            String sql = "SELECT "+DATA_LATITUDE+","+DATA_LONGITUDE+","+DATA_TIME+" FROM "+DATA_TAB_NAME + " " +
                         "WHERE ("+DATA_MAIN_ID+"="+mainId+")" + bbClause + " ORDER BY "+DATA_TIME;
            return database.rawQuery(sql,null);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns a condition fragment that starts with AND, so it must follow an existing WHERE
     * condition, as it does after the main_id test in queryTrackInBounds. All four bounds are
     * strict, so a point lying exactly on an edge is excluded.
     */
    public static String bboxWhereClause(float minLat, float maxLat, float minLon, float maxLon) {
        // A box whose western edge is east of its eastern edge wraps across longitude ±180. With
        // minLon 170 and maxLon -170, a point matches when longitude > 170 or longitude < -170,
        // while the plain AND form would match nothing.
        if ((minLon > 0f) && (maxLon < 0f)) { // the box crosses the 180th meridian
            return " AND  ((latitude>"+minLat+") AND  (latitude<"+maxLat+") AND  ((longitude>"+minLon+") OR   (longitude<"+maxLon+")))";
        }
        return " AND  ((latitude>"+minLat+") AND  (latitude<"+maxLat+") AND  (longitude>"+minLon+") AND  (longitude<"+maxLon+"))";
    }

    /**
     * Converts the current row of a SELECT * on lb_data into a TrackPoint, relying on the table's
     * column order: id, main_id, latitude, longitude, altitude, speed, time. The reserved columns
     * after time are ignored.
     */
    public static TrackPoint readTrackPoint(Cursor cursor) {
        TrackPoint p = new TrackPoint();
        p.mID = cursor.getLong(0);
        p.mMainID = cursor.getLong(1);
        p.mLatitude = cursor.getFloat(2);
        p.mLongitude = cursor.getFloat(3);
        p.mAltitude_M = cursor.getFloat(4);
        p.mSpeed_kmh = cursor.getFloat(5);
        p.mDateTime = cursor.getLong(6);
        return p;
    }


    /**
     * Builds the column values for inserting or updating an aircraft row. The id and image columns
     * are left out. An insert therefore lets SQLite assign the id, and an update leaves any stored
     * image untouched.
     */
    public static ContentValues aircraftToValues(Aircraft aircraft) {
        ContentValues cv = new ContentValues();
        cv.put(AIRCRAFT_REGISTRATION, aircraft.callSign);
        cv.put(AIRCRAFT_NAME, aircraft.name);
        cv.put(AIRCRAFT_NAME_ABBREV, aircraft.designator);
        cv.put(AIRCRAFT_PLANE_TYPE, aircraft.planeType);
        cv.put(AIRCRAFT_ENGINE_TYPE, aircraft.engineType);
        cv.put(AIRCRAFT_ENGINE_NUM, aircraft.engineNum);
        cv.put(AIRCRAFT_NOTES, aircraft.notes);
        cv.put(AIRCRAFT_CRUISE_SPEED, aircraft.cruiseTAS_kt);
        cv.put(AIRCRAFT_CRUISE_CONSUPT, aircraft.cruiseFuelFlow_l);
        cv.put(AIRCRAFT_CLIMB_SPEED, aircraft.climbTAS_kt);
        cv.put(AIRCRAFT_CLIMB_VSPEED, aircraft.climbVS_feetmin);
        cv.put(AIRCRAFT_CLIMB_CONSUPT, aircraft.climbFuelFlow_l);
        cv.put(AIRCRAFT_DESCEND_SPEED, aircraft.descendTAS_kt);
        cv.put(AIRCRAFT_DESCEND_VSPEED, aircraft.descendVS_feetmin);
        cv.put(AIRCRAFT_DESCEND_CONSUPT, aircraft.descendFuelFlow_l);
        cv.put(AIRCRAFT_NO_ENGINE_SPEED, aircraft.noEngineTAS_kt);
        cv.put(AIRCRAFT_NO_ENGINE_VSPEED, aircraft.noEngineVS_feetmin);
        cv.put(AIRCRAFT_CHECK_LIST, aircraft.checkList);
        cv.put(AIRCRAFT_BARO_CALIBRATION, aircraft.baroCalibration);
        cv.put(AIRCRAFT_WAKE_TURBULENCE, aircraft.FPL_AFCT.wakeTurbulence);
        // Equipment and surveillance lists are each stored as one text value by
        // FlightPlan.joinIntArray. readAircraft turns them back into arrays with
        // FlightPlan.parseIntArray.
        cv.put(AIRCRAFT_EQUIPMENT, FlightPlan.joinIntArray(aircraft.FPL_AFCT.equipments));
        cv.put(AIRCRAFT_SURVELLIANCE, FlightPlan.joinIntArray(aircraft.FPL_AFCT.surveillances));
        cv.put(AIRCRAFT_EM_RADIO_UHF, aircraft.FPL_AFCT.emergencyRadioUHF);
        cv.put(AIRCRAFT_EM_RADIO_VHF, aircraft.FPL_AFCT.emergencyRadioVHF);
        cv.put(AIRCRAFT_EM_RADIO_ELBA, aircraft.FPL_AFCT.emergencyRadioELBA);
        cv.put(AIRCRAFT_SURVIAL_POLAR1, aircraft.FPL_AFCT.survival);
        cv.put(AIRCRAFT_SURVIAL_POLAR2, aircraft.FPL_AFCT.survivalPolar);
        cv.put(AIRCRAFT_SURVIAL_DESERT, aircraft.FPL_AFCT.survivalDesert);
        cv.put(AIRCRAFT_SURVIAL_MARITIME, aircraft.FPL_AFCT.survivalMaritime);
        cv.put(AIRCRAFT_SURVIAL_JUNGLE, aircraft.FPL_AFCT.survivalJungle);
        cv.put(AIRCRAFT_JACKETS_LIGHT1, aircraft.FPL_AFCT.jackets);
        cv.put(AIRCRAFT_JACKETS_LIGHT2, aircraft.FPL_AFCT.jacketsLight);
        cv.put(AIRCRAFT_JACKETS_FLUORES, aircraft.FPL_AFCT.jacketsFluores);
        cv.put(AIRCRAFT_JACKETS_UHF, aircraft.FPL_AFCT.jacketsUHF);
        cv.put(AIRCRAFT_JACKETS_VHF, aircraft.FPL_AFCT.jacketsVHF);
        cv.put(AIRCRAFT_DINGHIES_NUMBER, aircraft.FPL_AFCT.dinghiesNumber);
        cv.put(AIRCRAFT_DINGHIES_CAPACITY, aircraft.FPL_AFCT.dinghiesCapacity);
        cv.put(AIRCRAFT_DINGHIES_COVER, aircraft.FPL_AFCT.dinghiesCover);
        cv.put(AIRCRAFT_DINGHIES_COLOR, aircraft.FPL_AFCT.dinghiesColor);
        cv.put(AIRCRAFT_AIRCARFT_COLOR, aircraft.FPL_AFCT.aircraftColor);
        cv.put(AIRCRAFT_FLIGHT_RULES, aircraft.FPL_AFCT.flightRules);
        cv.put(AIRCRAFT_TYPE_OF_FLIGHT, aircraft.FPL_AFCT.typeOfFlight);
        cv.put(AIRCRAFT_LEVEL_TYPE, aircraft.FPL_AFCT.levelType);
        cv.put(AIRCRAFT_LEVEL_VALUE, aircraft.FPL_AFCT.levelValue);
        cv.put(AIRCRAFT_RMK, aircraft.FPL_AFCT.remarks);
        cv.put(AIRCRAFT_OTHER_INFO, aircraft.FPL_AFCT.otherInfo);
        cv.put(AIRCRAFT_FUEL_TANK_CAPACITY, aircraft.fuelTankCapacity);
        cv.put(AIRCRAFT_FUEL_UNUSABLE, aircraft.fuelUnusable);
        cv.put(AIRCRAFT_FUEL_TAXI_CHECKS, aircraft.fuelExtra);
        cv.put(AIRCRAFT_CROSSWIND_LIMIT_KT, aircraft.crosswindLimit_kt);
        // Weight and balance is stored as JSON in the reserved text_res1 column and read back with
        // WeightAndBalance.fromJson.
        cv.put(AIRCRAFT_WEIGHT_AND_BALANCE, WeightAndBalance.toJson(aircraft.weightAndBalance));
        cv.put(AIRCRAFT_ADDRESS, aircraft.transponderAddress);
        cv.put(AIRCRAFT_MIN_RWY_LENGTH_FT, aircraft.minRwyLength_ft);
        return cv;
    }

    // columns in the order of the aircrafts table; 18 is the image
    public static void readAircraft(Aircraft aircraft, Cursor cursor) {
        // Reads the current row of a SELECT * on aircrafts by position, skipping index 18, the
        // image blob. Indexes 0 to 21 exist from the first schema. Indexes 22 to 54 are appended
        // by the upgrade steps in the same order they are read here, so inserting or reordering a
        // column would shift every later read.
        aircraft.id = cursor.getLong(0);
        aircraft.callSign = cursor.getString(1);
        aircraft.name = cursor.getString(2);
        aircraft.designator = cursor.getString(3);
        aircraft.planeType = cursor.getInt(4);
        aircraft.engineType = cursor.getInt(5);
        aircraft.engineNum = cursor.getInt(6);
        aircraft.notes = cursor.getString(7);
        aircraft.cruiseTAS_kt = cursor.getFloat(8);
        aircraft.cruiseFuelFlow_l = cursor.getFloat(9);
        aircraft.climbTAS_kt = cursor.getFloat(10);
        aircraft.climbVS_feetmin = cursor.getFloat(11);
        aircraft.climbFuelFlow_l = cursor.getFloat(12);
        aircraft.descendTAS_kt = cursor.getFloat(13);
        aircraft.descendVS_feetmin = cursor.getFloat(14);
        aircraft.descendFuelFlow_l = cursor.getFloat(15);
        aircraft.noEngineTAS_kt = cursor.getFloat(16);
        aircraft.noEngineVS_feetmin = cursor.getFloat(17);
        aircraft.weightAndBalance = WeightAndBalance.fromJson(cursor.getString(19));
        aircraft.transponderAddress = cursor.getInt(20);
        aircraft.minRwyLength_ft = cursor.getFloat(21);
        // The appended columns are read inside a try. If one of these reads throws, the exception
        // is printed and the fields from that read onward keep their previous values. The base
        // columns above have already been set by then.
        try {
            aircraft.checkList = cursor.getString(22);
            aircraft.baroCalibration = cursor.getString(23);
            aircraft.FPL_AFCT.wakeTurbulence = cursor.getInt(24);
            aircraft.FPL_AFCT.equipments = FlightPlan.parseIntArray(cursor.getString(25));
            aircraft.FPL_AFCT.surveillances = FlightPlan.parseIntArray(cursor.getString(26));
            aircraft.FPL_AFCT.emergencyRadioUHF = cursor.getInt(27);
            aircraft.FPL_AFCT.emergencyRadioVHF = cursor.getInt(28);
            aircraft.FPL_AFCT.emergencyRadioELBA = cursor.getInt(29);
            aircraft.FPL_AFCT.survival = cursor.getInt(30);
            aircraft.FPL_AFCT.survivalPolar = cursor.getInt(31);
            aircraft.FPL_AFCT.survivalDesert = cursor.getInt(32);
            aircraft.FPL_AFCT.survivalMaritime = cursor.getInt(33);
            aircraft.FPL_AFCT.survivalJungle = cursor.getInt(34);
            aircraft.FPL_AFCT.jackets = cursor.getInt(35);
            aircraft.FPL_AFCT.jacketsLight = cursor.getInt(36);
            aircraft.FPL_AFCT.jacketsFluores = cursor.getInt(37);
            aircraft.FPL_AFCT.jacketsUHF = cursor.getInt(38);
            aircraft.FPL_AFCT.jacketsVHF = cursor.getInt(39);
            aircraft.FPL_AFCT.dinghiesNumber = cursor.getInt(40);
            aircraft.FPL_AFCT.dinghiesCapacity = cursor.getInt(41);
            aircraft.FPL_AFCT.dinghiesCover = cursor.getInt(42);
            aircraft.FPL_AFCT.dinghiesColor = cursor.getString(43);
            aircraft.FPL_AFCT.aircraftColor = cursor.getString(44);
            aircraft.FPL_AFCT.flightRules = cursor.getInt(45);
            aircraft.FPL_AFCT.typeOfFlight = cursor.getInt(46);
            aircraft.FPL_AFCT.levelType= cursor.getInt(47);
            aircraft.FPL_AFCT.levelValue = cursor.getInt(48);
            aircraft.FPL_AFCT.remarks = cursor.getString(49);
            aircraft.FPL_AFCT.otherInfo = cursor.getString(50);
            aircraft.fuelTankCapacity = cursor.getFloat(51);
            aircraft.fuelUnusable = cursor.getFloat(52);
            aircraft.fuelExtra = cursor.getFloat(53);
            aircraft.crosswindLimit_kt = cursor.getFloat(54);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a new aircraft unless another profile has the same registration, ignoring case. On
     * success the new row id is written into aircraft.id and the change stamp is bumped.
     * aircraftExists also answers true when its query fails, so a read error is reported as
     * ERROR_AIRCRAFT_ALREADY_EXISTS.
     */
    public final int insertAircraft(Aircraft aircraft) {
        if (aircraftExists(aircraft.callSign, NO_ID, null))
            return ERROR_AIRCRAFT_ALREADY_EXISTS;
        ContentValues cv = aircraftToValues(aircraft);
        try {
            aircraft.id = database.insertOrThrow(AIRCRAFT_TAB_NAME, null, cv);
        } catch (SQLException e) {
            return ERROR_SAVE_TO_DB;
        }
        // Each aircraft insert, update or delete that completes without an SQL error calls
        // Aircraft.incrementChangeStamp.
        Aircraft.incrementChangeStamp();
        return ERROR_OK;
    }

    /**
     * Overwrites row id with the aircraft's values. The duplicate check excludes row id itself, so
     * saving a profile under its unchanged registration passes. ERROR_SAVE_TO_DB is returned on an
     * SQL error and when no row has that id; in both cases aircraft.id and the stamp stay as they
     * were.
     */
    public final int updateAircraft(Aircraft aircraft, long id) {
        if (aircraftExists(aircraft.callSign, id, null))
            return ERROR_AIRCRAFT_ALREADY_EXISTS;
        ContentValues cv = aircraftToValues(aircraft);
        try {
            if (database.update(AIRCRAFT_TAB_NAME, cv, "(" + AIRCRAFT_ID + " = ?)", new String[] { ""+id }) > 0) {
                aircraft.id = id;
                Aircraft.incrementChangeStamp();
                return ERROR_OK;
            }
        } catch (SQLException e) {
        }
        return ERROR_SAVE_TO_DB;
    }

    /**
     * Deletes one aircraft profile and returns the number of rows removed, or -1 on an SQL error.
     * Flights keep their registration text, so they remain, and readEntry sets error 1 on them
     * once no profile matches. The change stamp is bumped even when no row matched.
     */
    public final int deleteAircraft(long id) {
        try {
            int ret_value = database.delete(AIRCRAFT_TAB_NAME,"(" + AIRCRAFT_ID + "= ?)",new String[] { ""+id });
            Aircraft.incrementChangeStamp();
            return ret_value;
        } catch (SQLException e) {
            return -1;
        }
    }

    /**
     * Builds lb_headers values from an entry, without _id. landings_ifr and the reserved text_res0
     * and int_res3 to int_res6 columns are not set. An insert therefore leaves their defaults, and
     * an update keeps their stored values.
     */
    public static ContentValues entryToValues(LogbookEntry entry) {
        ContentValues cv = new ContentValues();
        cv.put(HEADER_CALL_SIGN, entry.aircraft.callSign);
        cv.put(HEADER_NOTES, entry.notes);
        cv.put(HEADER_PILOT1_NAME, entry.pilot1.name);
        cv.put(HEADER_PILOT1_SURNAME, entry.pilot1.surname);
        cv.put(HEADER_PILOT1_POSITION, entry.pilot1.position);
        cv.put(HEADER_PILOT2_NAME, entry.pilot2.name);
        cv.put(HEADER_PILOT2_SURNAME, entry.pilot2.surname);
        cv.put(HEADER_PILOT2_POSITION, entry.pilot2.position);
        cv.put(HEADER_ORIGIN_CODE, entry.dep);
        cv.put(HEADER_DEPARTURE_TIME, entry.takeoffTime);
        cv.put(HEADER_DEST_CODE, entry.dest);
        cv.put(HEADER_ARRIVAL_TIME, entry.landingTime);
        cv.put(HEADER_DURATION_TOTAL, entry.durationTotal);
        cv.put(HEADER_DURATION_NIGHT, entry.durationNight);
        cv.put(HEADER_DURATION_IFR, entry.durationIfr);
        cv.put(HEADER_LANDINGS_ALL, entry.landingsTotal);
        cv.put(HEADER_LANDINGS_NIGHT, entry.landingsNight);
        cv.put(HEADER_ISSUE_TYPE, entry.issueType);
        cv.put(HEADER_TRACK_LENGTH_METRE, entry.flightTrackMetre);
        cv.put(HEADER_ENGINE_TYPE, entry.engineType);
        // The designator text goes into int_res2. See readEntry for how the column default '0' is
        // read back.
        cv.put(HEADER_DESIGNATOR, entry.designator);
        return cv;
    }

    /**
     * Builds pilots values without the id, image or reserved columns. The contact fields need the
     * columns added when the schema moves from version 1 to 2, so writing them into an older
     * schema fails.
     */
    public static ContentValues pilotToValues(Pilot pilot) {
        ContentValues cv = new ContentValues();
        cv.put(PILOT_NAME, pilot.name);
        cv.put(PILOT_SURNAME, pilot.surname);
        cv.put(PILOT_AIRPORT_CODE, pilot.airportCode);
        cv.put(PILOT_TELEPHONE, pilot.telephone);
        cv.put(PILOT_EMAIL, pilot.email);
        cv.put(PILOT_WWW, pilot.www);
        cv.put(PILOT_ADDRESS, pilot.address);
        return cv;
    }

    // columns in the order of the pilots table; contact columns come after the reserved ones
    public static void readPilot(Pilot pilot, Cursor cursor) {
        // Reads a pilot from the current row of a SELECT * on pilots. The contact fields sit at 7
        // to 11 because image, text_res0, text_res1 and int_res0 occupy 3 to 6. If any of those
        // reads throws, all five contact fields are set to empty strings, including ones already
        // read.
        pilot.id = cursor.getLong(0);
        pilot.name = cursor.getString(1);
        pilot.surname = cursor.getString(2);
        try {
            pilot.airportCode = cursor.getString(7);
            pilot.telephone = cursor.getString(8);
            pilot.email = cursor.getString(9);
            pilot.www = cursor.getString(10);
            pilot.address = cursor.getString(11);
        } catch (Exception ex) {
            pilot.airportCode = "";
            pilot.telephone = "";
            pilot.email = "";
            pilot.www = "";
            pilot.address = "";
        }
    }

    /**
     * Reads one flight by id and resolves its aircraft through readEntry. Returns null when the
     * query fails or no row matches. The returned entry carries error 1 when its registration has
     * no profile.
     */
    public final LogbookEntry getEntry(long id) {
        String sql = "SELECT * FROM " + HEADER_TAB_NAME + " WHERE " + HEADER_ID + "=" + id;
        Cursor cursor;
        try {
            cursor = database.rawQuery(sql, null);
        } catch (SQLException ex) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        LogbookEntry entry = new LogbookEntry();
        readEntry(entry, cursor);
        cursor.close();
        return entry;
    }

    /**
     * Reads one pilot by id. Returns null on an SQL error or when no row matches.
     */
    public final Pilot getPilot(long id) {
        String sql = "SELECT * FROM " + PILOT_TAB_NAME + " WHERE " + PILOT_ID + "=" + id;
        Cursor cursor;
        try {
            cursor = database.rawQuery(sql, null);
        } catch (SQLException ex) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        cursor.moveToFirst();
        Pilot pilot = new Pilot();
        readPilot(pilot, cursor);
        cursor.close();
        return pilot;
    }

    // appends the second flight to the first one, moves its track points and deletes its header
    public final boolean mergeEntries(LogbookEntry first, LogbookEntry second) {
        // Totals are combined in memory first. durationTotal spans from the first takeoff to the
        // second landing, so ground time between the flights is counted. Example: takeoff 1000 and
        // second landing 5000 give 4000 in the stored time units; a negative span becomes 0. Night
        // and IFR durations and both landing counts are added.
        first.dest = second.dest;
        first.landingTime = second.landingTime;
        first.durationTotal = first.landingTime - first.takeoffTime;
        if (first.durationTotal < 0)
            first.durationTotal = 0;
        first.durationNight += second.durationNight;
        first.durationIfr += second.durationIfr;
        first.landingsTotal += second.landingsTotal;
        first.landingsNight += second.landingsNight;
        // The summed track length is kept only when both flights had one; otherwise it is 0. It is
        // only a fallback: computeTrackLength below replaces it with a length computed from the
        // combined points, unless that query fails and it returns early.
        if ((first.flightTrackMetre > 0) && (second.flightTrackMetre > 0))
            first.flightTrackMetre = first.flightTrackMetre + second.flightTrackMetre;
        else
            first.flightTrackMetre = 0;
        // These values re-point track points from the second flight's id to the first's.
        ContentValues cv = new ContentValues();
        cv.put(DATA_MAIN_ID, first.id);
        try {
            // All writes run in one transaction. If the transaction is ended without
            // setTransactionSuccessful, the header delete, the update and the moved points are
            // rolled back together.
            database.beginTransaction();
            int deleted = database.delete(HEADER_TAB_NAME, "(" + HEADER_ID + "= ?)", new String[] { ""+second.id });
            int updated = updateEntry(first, first.id);
            // computeTrackLength runs after the points are moved and inside the same transaction,
            // so it sees the second flight's points under the first id. The second updateEntry
            // stores the recomputed length, and its result is not checked.
            int moved = database.update(DATA_TAB_NAME, cv, "(" + DATA_MAIN_ID + "= ?)", new String[] { ""+second.id });
            computeTrackLength(first);
            updateEntry(first, first.id);
            // Commit requires exactly one deleted header and a successful first update. moved
            // counts rows and is 0 when the second flight had no points, which still passes.
            if ((deleted == 1) && (updated == ERROR_OK) && (moved >= 0)) {
                database.setTransactionSuccessful();
                database.endTransaction();
                return true;
            }
            database.endTransaction();
            return false;
        } catch (SQLException ex) {
            // On an SQL error from any step, the open transaction is ended without success,
            // undoing the steps already done.
            if (database.inTransaction())
                database.endTransaction();
            return false;
        }
    }

    // fills the pilot from the row with the same name and surname, if there is one
    public final boolean findPilotByName(Pilot pilot) {
        // Looks up a pilot by current name and surname, ignoring case. String.valueOf turns a null
        // name into the text 'null' rather than failing.
        String sql = "SELECT * FROM pilots WHERE (" + PILOT_NAME + "=? COLLATE NOCASE) AND (" + PILOT_SURNAME + "=? COLLATE NOCASE)";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[] { String.valueOf(pilot.name), String.valueOf(pilot.surname) });
            // On a match, readPilot overwrites the object with the stored row, including its id
            // and stored capitalisation. With no match the object is unchanged and the method
            // still returns true, so false only means the query failed.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                readPilot(pilot, cursor);
            }
        } catch (SQLException ex) {
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return true;
    }

    // sums the distances between consecutive track points, enlarged by 2 %
    public final void computeTrackLength(LogbookEntry entry) {
        // Reads the flight's points in ascending time order. A null cursor leaves flightTrackMetre
        // unchanged.
        Cursor cursor = queryTrackColumns(entry.id, "latitude,longitude,speed", "");
        if (cursor == null)
            return;
        try {
            // The length is reset before reading, so with fewer than two points it ends at 0.
            entry.flightTrackMetre = 0;
            if (cursor.getCount() >= 2) {
                cursor.moveToFirst();
                // The previous point starts as the first point, so the first loop step adds a zero
                // distance before the real segments begin.
                float lastLat = cursor.getFloat(0);
                float lastLon = cursor.getFloat(1);
                while (!cursor.isAfterLast()) {
                    float lat = cursor.getFloat(0);
                    float lon = cursor.getFloat(1);
                    // Each segment from UnitConverter.distance is enlarged by 2 % and added, and
                    // the running total is truncated to a long at every step. Example: segments of
                    // 1000 and 500 give (long)(1000 × 1.02 + 0) = 1020, then (long)(500 × 1.02 +
                    // 1020) = 1530.
                    entry.flightTrackMetre = (long) (UnitConverter.distance(lastLat, lastLon, lat, lon) * 1.02 + entry.flightTrackMetre);
                    cursor.moveToNext();
                    lastLat = lat;
                    lastLon = lon;
                }
            }
            cursor.close();
        } catch (SQLException ex) {
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Inserts a header row with no duplicate check and writes the new row id into entry.id.
     * Returns ERROR_SAVE_TO_DB on an SQL error.
     */
    public final int insertEntry(LogbookEntry entry) {
        ContentValues cv = entryToValues(entry);
        try {
            entry.id = database.insertOrThrow(HEADER_TAB_NAME, null, cv);
            return ERROR_OK;
        } catch (SQLException e) {
            return ERROR_SAVE_TO_DB;
        }
    }

    // an entry with the same departure and arrival time is replaced only when overwrite is set
    public final int insertEntryWithTrack(LogbookEntry entry, ArrayList list, boolean overwrite) {
        // Duplicates are detected by identical departure and arrival times, both concatenated into
        // the SQL. Only the first matching id is kept. A query error is swallowed and treated as
        // no duplicate.
        String sql = "SELECT " + HEADER_ID + " FROM " + HEADER_TAB_NAME + " WHERE ((" + HEADER_DEPARTURE_TIME + "=" + entry.takeoffTime +
                     ") AND (" + HEADER_ARRIVAL_TIME + "=" + entry.landingTime + "))";
        long existingId = -1;
        try {
            Cursor cursor = database.rawQuery(sql, null);
            if ((cursor != null) && (cursor.getCount() > 0)) {
                cursor.moveToFirst();
                existingId = cursor.getLong(0);
                cursor.close();
            }
        } catch (SQLException ex) {
        }
        // Without overwrite, a duplicate is refused before anything is written.
        if (!overwrite && (existingId >= 0))
            return ERROR_ROW_ALREADY_EXISTS;
        try {
            database.beginTransaction();
            // With overwrite, the old header and its points are deleted first with useTransaction
            // false, so the deletion joins this transaction and is undone if anything later fails.
            // If no header row is deleted, the insert is skipped and ERROR_SAVE_TO_DB is returned.
            if ((existingId < 0) || (deleteEntry(existingId, false) > 0)) {
                int result = insertEntry(entry);
                if (result != ERROR_OK) {
                    database.endTransaction();
                    return result;
                }
                // list holds TrackPoint objects; each is cast, tied to the new entry id and
                // inserted. One failed point ends the transaction without success and returns that
                // point's error code. That rolls back the header and every point already inserted.
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    TrackPoint point = (TrackPoint) list.get(i);
                    point.mMainID = entry.id;
                    result = insertTrackPoint(point);
                    if (result != ERROR_OK) {
                        database.endTransaction();
                        return result;
                    }
                }
                // The transaction is marked successful only after the header and all points are
                // written.
                database.setTransactionSuccessful();
                database.endTransaction();
                return ERROR_OK;
            }
            database.endTransaction();
        } catch (SQLException ex) {
            try {
                if (database.inTransaction())
                    database.endTransaction();
            } catch (SQLiteException e) {
            }
        }
        // Reached after an SQL error, or when the old entry could not be deleted.
        return ERROR_SAVE_TO_DB;
    }

    /**
     * Inserts one point for the flight whose id is in point.mMainID, which must already hold the
     * header id. The new row id is written into point.mID.
     */
    public final int insertTrackPoint(TrackPoint point) {
        ContentValues cv = new ContentValues();
        cv.put(DATA_MAIN_ID, point.mMainID);
        cv.put(DATA_LATITUDE, point.mLatitude);
        cv.put(DATA_LONGITUDE, point.mLongitude);
        cv.put(DATA_ALTITUDE, point.mAltitude_M);
        cv.put(DATA_SPEED, point.mSpeed_kmh);
        cv.put(DATA_TIME, point.mDateTime);
        try {
            point.mID = database.insertOrThrow(DATA_TAB_NAME, null, cv);
            return ERROR_OK;
        } catch (SQLException e) {
            return ERROR_SAVE_TO_DB;
        }
    }

    /**
     * Adds a pilot unless one with the same name and surname exists, ignoring case. pilotExists
     * answers true when its query fails, which is reported as ERROR_PILOT_ALREADY_EXISTS. On
     * success, pilot.id holds the new row id.
     */
    public final int insertPilot(Pilot pilot) {
        if (pilotExists(pilot.name, pilot.surname, NO_ID, null))
            return ERROR_PILOT_ALREADY_EXISTS;
        ContentValues cv = pilotToValues(pilot);
        try {
            pilot.id = database.insertOrThrow(PILOT_TAB_NAME, null, cv);
            return ERROR_OK;
        } catch (SQLException e) {
            return ERROR_SAVE_TO_DB;
        }
    }

    /**
     * Overwrites header row id, with no duplicate check. Returns ERROR_SAVE_TO_DB when the update
     * throws or no row has that id; entry.id is then left as it was.
     */
    public final int updateEntry(LogbookEntry entry, long id) {
        ContentValues cv = entryToValues(entry);
        try {
            if (database.update(HEADER_TAB_NAME, cv, "(" + HEADER_ID + " = ?)", new String[] { ""+id }) > 0) {
                entry.id = id;
                return ERROR_OK;
            }
        } catch (SQLException e) {
        }
        return ERROR_SAVE_TO_DB;
    }

    /**
     * Same rules as updateAircraft: the name check skips row id itself, and a missing row or an
     * SQL error gives ERROR_SAVE_TO_DB.
     */
    public final int updatePilot(Pilot pilot, long id) {
        if (pilotExists(pilot.name, pilot.surname, id, null))
            return ERROR_PILOT_ALREADY_EXISTS;
        ContentValues cv = pilotToValues(pilot);
        try {
            if (database.update(PILOT_TAB_NAME, cv, "(" + PILOT_ID + " = ?)", new String[] { ""+id }) > 0) {
                pilot.id = id;
                return ERROR_OK;
            }
        } catch (SQLException e) {
        }
        return ERROR_SAVE_TO_DB;
    }

    // sets engine type and designator of entries that have none from their aircraft
    public final OperationResult fillMissingEngineTypes(Context context) {
        // Finds flights with 0 in the engine type column and a non-blank registration, and copies
        // engine type and designator from the matching aircraft profile. The engine type is
        // derived from the profile's engine count by LogbookEntry.engineTypeFromCount. Flights
        // whose registration has no profile stay unchanged, and the result of each update is not
        // checked.
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(" SELECT _id,registration FROM lb_headers WHERE (int_res1=0) AND (registration<>'')", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    // findAircraftByRegistration runs its own query on the same connection while
                    // this outer cursor is still being walked.
                    Aircraft aircraft = findAircraftByRegistration(cursor.getString(1));
                    if ((aircraft != null) && !aircraft.callSign.isEmpty()) {
                        ContentValues cv = new ContentValues();
                        cv.put(HEADER_ENGINE_TYPE, LogbookEntry.engineTypeFromCount(aircraft.engineNum));
                        cv.put(HEADER_DESIGNATOR, aircraft.designator);
                        database.update(HEADER_TAB_NAME, cv, HEADER_ID + "=" + id, null);
                    }
                    cursor.moveToNext();
                }
            }
            // Success returns an empty message with code 0. A read error returns a localized
            // message with code 2.
            return new OperationResult("", 0);
        } catch (SQLException ex) {
            return new OperationResult(context.getString(R.string.dialogs_DatabaseReadError), 2);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Deletes a flight header and all its track points. Returns the number of header rows removed:
     * 0 when the id does not exist, -1 on an SQL error. Pass true to wrap both deletes in a
     * transaction of their own, or false when the caller already holds one, as
     * insertEntryWithTrack does.
     */
    public final int deleteEntry(long id, boolean useTransaction) {
        try {
            if (useTransaction)
                database.beginTransaction();
            int ret_value = database.delete(HEADER_TAB_NAME, "(" + HEADER_ID + "= ?)", new String[] { ""+id });
            // Points are deleted whether or not a header row was found for this id.
            database.delete(DATA_TAB_NAME, "(" + DATA_MAIN_ID + "= ?)", new String[] { ""+id });
            if (useTransaction)
                database.setTransactionSuccessful();
            if (useTransaction)
                database.endTransaction();
            return ret_value;
        } catch (SQLException e) {
            // On an error, any transaction open on this connection is ended without being marked
            // successful.
            if (database.inTransaction())
                database.endTransaction();
            return -1;
        }
    }

    /**
     * Deletes one pilot profile and returns the rows removed, or -1. Flights store pilot names as
     * text, so they keep those names after the profile is gone.
     */
    public final int deletePilot(long id) {
        try {
            return database.delete(PILOT_TAB_NAME, "(" + PILOT_ID + "= ?)", new String[] { ""+id });
        } catch (SQLException e) {
            return -1;
        }
    }

    /**
     * Tells whether a profile other than row except has this registration, ignoring case; NO_ID
     * checks against every row. When aircraftId is non-null, its first element receives the id of
     * the first match. An SQL error is answered with true, which makes insertAircraft and
     * updateAircraft refuse the save.
     */
    public final boolean aircraftExists(String registration, long except, long[] aircraftId) {
        String sql = "SELECT * FROM aircrafts WHERE (" + AIRCRAFT_REGISTRATION + "=? COLLATE NOCASE) AND (" +
                                                         AIRCRAFT_ID + "<>" + except+ ")";
        try {
            Cursor cursor = database.rawQuery(sql, new String[] { String.valueOf(registration) });
            boolean exists = false;
            if (cursor.getCount() > 0) {
                if (aircraftId != null) {
                    cursor.moveToFirst();
                    aircraftId[0] = cursor.getLong(0);
                }
                exists = true;
            }
            cursor.close();
            return exists;
        } catch (SQLException ex) {
            return true;
        }
    }

    /**
     * Same contract as aircraftExists, for a name and surname pair: row except is skipped,
     * pilotId[0] receives the first matching id, and an SQL error returns true.
     */
    public final boolean pilotExists(String name, String surname, long except, long[] pilotId) {
        String sql = "SELECT * FROM pilots WHERE     (" + PILOT_NAME + "=? COLLATE NOCASE) AND (" + PILOT_SURNAME + "=? COLLATE NOCASE) AND (" +
                                                         PILOT_ID + "<>" + except + ")";
        boolean exists = true;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, new String[] { String.valueOf(name), String.valueOf(surname) });
            if (cursor.getCount() > 0) {
                if (pilotId != null) {
                    cursor.moveToFirst();
                    pilotId[0] = cursor.getLong(0);
                }
            } else
                exists = false;
        } catch (SQLException ex) {
            return true;
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return exists;
    }

    public final boolean tableExists(String tableName) { // checks if table exists
        try {
            // The table name is concatenated into the statement; callers in this class pass only
            // the table-name constants.
            String sql = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'";
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
        } catch (SQLiteException|IllegalStateException ex) {
        }
        return false;
    }

    /**
     * The single connection of this instance. It is null before a successful open or after a
     * failed one, and closeDatabase does not reset it to null.
     */
    private SQLiteDatabase database = null;

    /**
     * Shared by all instances: each successful open adds one, and each closeDatabase call with a
     * non-null connection subtracts one.
     */
    private static int openedNum;

    /**
     * Opens the logbook file for reading and writing, creating it and its folder if needed. With
     * confirmUpgrade false it returns right after opening and leaves the schema as found, as the
     * static loaders use it. With true it runs every step from the stored version up to 7. After a
     * successful open the connection stays open and counted even when this returns false, so
     * closeDatabase must still be called.
     */
    public final boolean openAndUpgrade(boolean confirmUpgrade) {
        new File(DataFolders.getDatabaseDir()).mkdirs();
        try {
            database = SQLiteDatabase.openDatabase(DataFolders.getLogbookDbPath(),
                    null,SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
        } catch (SQLiteException ex) {
            database = null;
            return false;
        }
        openedNum++;
        if (!confirmUpgrade)
            return true;

        int version;
        try {
            version = database.getVersion();
        } catch (SQLiteException ex) {
            return false; //Upgrade failed !
        }
        // The cases fall through, so each step leads into the next. Example: a file at version 3
        // runs the steps for 3, 4, 5 and 6 and ends at 7. A new file at 0 gets the first-version
        // tables and then every ALTER step, so new and upgraded files end with the column order
        // the positional readers rely on.
        switch (version) {
            case 0:
                // a failed step returns false before version 1 is set, so the next open tries again
                createTables:
                {
                    // Each table is created only if missing, so a file where some tables were made
                    // before a failure resumes with the rest. The index is created right after its
                    // table. createAircraftIndex reports failure only through its return value,
                    // which is not checked, so a failed index does not stop the upgrade.
                    if ((database != null) && (!tableExists(AIRCRAFT_TAB_NAME))) {
                        try {
                            // First-version aircraft layout. Its column order fixes indexes 0 to
                            // 21 read by readAircraft, with the image blob at 18.
                            String sql = "CREATE TABLE " + AIRCRAFT_TAB_NAME + " (" +
                                                                    AIRCRAFT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                    AIRCRAFT_REGISTRATION + " TEXT    NOT NULL," +
                                                                    AIRCRAFT_NAME + " TEXT    NOT NULL," +
                                                                    AIRCRAFT_NAME_ABBREV + " TEXT    NOT NULL," +
                                                                    AIRCRAFT_PLANE_TYPE + " INTEGER DEFAULT 0," +
                                                                    AIRCRAFT_ENGINE_TYPE + " INTEGER DEFAULT 0," +
                                                                    AIRCRAFT_ENGINE_NUM + " INTEGER DEFAULT 1," +
                                                                    AIRCRAFT_NOTES + " TEXT   DEFAULT ''," +
                                                                    AIRCRAFT_CRUISE_SPEED + " DOUBLE DEFAULT -1000000.0," +
                                                                    AIRCRAFT_CRUISE_CONSUPT + " DOUBLE DEFAULT -1000000.0," +
                                                                    AIRCRAFT_CLIMB_SPEED + " DOUBLE DEFAULT -1000000.0," +
                                                                    AIRCRAFT_CLIMB_VSPEED + " DOUBLE DEFAULT -1000000.0," +
                                                                    AIRCRAFT_CLIMB_CONSUPT + " DOUBLE DEFAULT -1000000.0," +
                                                                    AIRCRAFT_DESCEND_SPEED + " DOUBLE DEFAULT -1000000.0," +
                                                                    AIRCRAFT_DESCEND_VSPEED + " DOUBLE DEFAULT -1000000.0," +
                                                                    AIRCRAFT_DESCEND_CONSUPT + " DOUBLE DEFAULT -1000000.0," +
                                                                    AIRCRAFT_NO_ENGINE_SPEED + " DOUBLE DEFAULT -1000000.0," +
                                                                    AIRCRAFT_NO_ENGINE_VSPEED + " DOUBLE DEFAULT -1000000.0," +
                                                                    AIRCRAFT_IMAGE + " BLOB," +
                                                                    AIRCRAFT_WEIGHT_AND_BALANCE + " TEXT   DEFAULT ''," +
                                                                    AIRCRAFT_ADDRESS + " INTEGER," +
                                                                    AIRCRAFT_MIN_RWY_LENGTH_FT + " DOUBLE DEFAULT -1000000.0" +
                                               ");";
                            database.execSQL(sql);
                            createAircraftIndex();
                        } catch (SQLiteException ex) {
                            // Returning skips setVersion(1) and the later steps, so the version
                            // stays 0 and creation is tried again on the next open.
                            return false;
                        }
                    }
                    if (database == null)
                        break createTables;
                    // First-version pilot layout, columns 0 to 6. The contact columns follow from
                    // index 7, added by the next step.
                    if ((!tableExists(PILOT_TAB_NAME))) {
                        try {
                            String sql = "CREATE TABLE " + PILOT_TAB_NAME + " (" +
                                                                    PILOT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                    PILOT_NAME + " TEXT    NOT NULL," +
                                                                    PILOT_SURNAME + " TEXT    NOT NULL," +
                                                                    PILOT_IMAGE + " BLOB," +
                                                                    PILOT_TEXT_RES0 + " TEXT    DEFAULT ''," +
                                                                    PILOT_TEXT_RES1 + " TEXT    DEFAULT ''," +
                                                                    PILOT_INT_RES0 + " INTEGER DEFAULT 0" +
                                                         ");";
                            database.execSQL(sql);
                            createPilotIndexes();
                        } catch (SQLiteException ex) {
                            return false;
                        }
                    }
                    if (database == null)
                        break createTables;
                    // Header layout read by readEntry: landings_ifr at 18, type at 19, text_res0
                    // at 20, and int_res0 to int_res2 at 21 to 23.
                    if ((!tableExists(HEADER_TAB_NAME))) {
                        try {
                            String sql = "CREATE TABLE " + HEADER_TAB_NAME + " (" +
                                                                    HEADER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                                                    HEADER_CALL_SIGN + " TEXT    DEFAULT ''," +
                                                                    HEADER_NOTES + " TEXT    DEFAULT ''," +
                                                                    HEADER_PILOT1_NAME + " TEXT    DEFAULT ''," +
                                                                    HEADER_PILOT1_SURNAME + " TEXT    DEFAULT ''," +
                                                                    HEADER_PILOT1_POSITION + " INTEGER DEFAULT 0," +
                                                                    HEADER_PILOT2_NAME + " TEXT    DEFAULT ''," +
                                                                    HEADER_PILOT2_SURNAME + " TEXT    DEFAULT ''," +
                                                                    HEADER_PILOT2_POSITION + " INTEGER DEFAULT 0," +
                                                                    HEADER_ORIGIN_CODE + " TEXT    DEFAULT ''," +
                                                                    HEADER_DEPARTURE_TIME + " INTEGER DEFAULT 0," +
                                                                    HEADER_DEST_CODE + " TEXT    DEFAULT ''," +
                                                                    HEADER_ARRIVAL_TIME + " INTEGER DEFAULT 0," +
                                                                    HEADER_DURATION_TOTAL + " INTEGER DEFAULT 0," +
                                                                    HEADER_DURATION_NIGHT + " INTEGER DEFAULT 0," +
                                                                    HEADER_DURATION_IFR + " INTEGER DEFAULT 0," +
                                                                    HEADER_LANDINGS_ALL + " INTEGER DEFAULT 0," +
                                                                    HEADER_LANDINGS_NIGHT + " INTEGER DEFAULT 0," +
                                                                    HEADER_LANDINGS_IFR + " INTEGER DEFAULT 0," +
                                                                    HEADER_ISSUE_TYPE + " INTEGER DEFAULT 0," +
                                                                    HEADER_TEXT_RES0+" TEXT    DEFAULT ''," +
                                                                    HEADER_TRACK_LENGTH_METRE+" INTEGER DEFAULT 0," +
                                                                    HEADER_ENGINE_TYPE+" INTEGER DEFAULT 0," +
                                                                    HEADER_DESIGNATOR+" INTEGER DEFAULT 0," +
                                                                    HEADER_INT_RES3+" INTEGER DEFAULT 0," +
                                                                    HEADER_INT_RES4+" INTEGER DEFAULT 0," +
                                                                    HEADER_INT_RES5+" INTEGER DEFAULT 0," +
                                                                    HEADER_INT_RES6+" INTEGER DEFAULT 0" +
                                                         ");";
                            database.execSQL(sql);
                            createEntryIndexes();
                        } catch (SQLiteException ex) {
                            return false;
                        }
                    }
                    if (database == null)
                        break createTables;
                    // Track point layout read by readTrackPoint; main_id defaults to -1 until a
                    // value is written.
                    if ((!tableExists(DATA_TAB_NAME))) {
                        try {
                            String sql = "CREATE TABLE " + DATA_TAB_NAME + " (" +
                                    DATA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                                    DATA_MAIN_ID + " INTEGER DEFAULT -1," +
                                    DATA_LATITUDE + " DOUBLE DEFAULT -1000000.0," + //Some millions not valid
                                    DATA_LONGITUDE + " DOUBLE DEFAULT -1000000.0," +
                                    DATA_ALTITUDE + " DOUBLE DEFAULT -1000000.0," +
                                    DATA_SPEED + " DOUBLE DEFAULT -1000000.0," +
                                    DATA_TIME + " INTEGER DEFAULT 0," +
                                    DATA_INT_RES0 + " INTEGER DEFAULT 0," +
                                    DATA_DOUBLE_RES0 + " DOUBLE DEFAULT -1000000.0" +
                                    ");";
                            database.execSQL(sql);
                            createTrackIndexes();
                        } catch (SQLiteException ex) {
                            return false;
                        }
                    }
                    // Version 1 is recorded only after all four tables exist.
                    database.setVersion(1);
                }
                /*no break*/
            case 1:
                // Every upgrade step first requires the table it alters; a missing table returns
                // false with the version unchanged. This step adds the pilot contact columns at
                // positions 7 to 11.
                if (database == null)
                    return false;
                if ((!tableExists(PILOT_TAB_NAME)))
                    return false;
                try {
                    String sql = "ALTER TABLE " + PILOT_TAB_NAME + " ADD COLUMN "+PILOT_AIRPORT_CODE+" TEXT DEFAULT ''";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + PILOT_TAB_NAME + " ADD COLUMN "+PILOT_TELEPHONE+" TEXT DEFAULT ''";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + PILOT_TAB_NAME + " ADD COLUMN "+PILOT_EMAIL+" TEXT DEFAULT ''";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + PILOT_TAB_NAME + " ADD COLUMN "+PILOT_WWW+" TEXT DEFAULT ''";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + PILOT_TAB_NAME + " ADD COLUMN "+PILOT_ADDRESS+" TEXT DEFAULT ''";
                    database.execSQL(sql);
                } catch (SQLiteException ex) {
                    return false;
                } catch (Exception ex) {
                    return false;
                }
                // The version is raised only after every ALTER of the step has succeeded.
                database.setVersion(2);
                /*no break*/
            case 2:
                if (database == null)
                    return false;
                if ((!tableExists(AIRCRAFT_TAB_NAME)))
                    return false;
                try {
                    // Adds aircraft columns 22 to 44, in the same order readAircraft reads them.
                    String sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_CHECK_LIST + " TEXT DEFAULT ''";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_BARO_CALIBRATION + " TEXT DEFAULT ''";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_WAKE_TURBULENCE + " INTEGER DEFAULT -1";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_EQUIPMENT + " TEXT DEFAULT ''";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_SURVELLIANCE + " TEXT DEFAULT ''";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_EM_RADIO_UHF + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_EM_RADIO_VHF + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_EM_RADIO_ELBA + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_SURVIAL_POLAR1 + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_SURVIAL_POLAR2 + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_SURVIAL_DESERT + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_SURVIAL_MARITIME + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_SURVIAL_JUNGLE + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_JACKETS_LIGHT1 + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_JACKETS_LIGHT2 + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_JACKETS_FLUORES + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_JACKETS_UHF + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_JACKETS_VHF + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_DINGHIES_NUMBER + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_DINGHIES_CAPACITY + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_DINGHIES_COVER + " INTEGER DEFAULT 0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_DINGHIES_COLOR + " TEXT DEFAULT ''";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_AIRCARFT_COLOR + " TEXT DEFAULT ''";
                    database.execSQL(sql);
                } catch (SQLiteException ex) {
                    return false;
                } catch (Exception ex) {
                    return false;
                }
                database.setVersion(3);
                /*no break*/
            case 3:
                if (database == null)
                    return false;
                if ((!tableExists(AIRCRAFT_TAB_NAME)))
                    return false;
                try {
                    // Adds flight rules and type of flight at indexes 45 and 46.
                    String sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_FLIGHT_RULES + " INTEGER DEFAULT -1";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_TYPE_OF_FLIGHT + " INTEGER DEFAULT -1";
                    database.execSQL(sql);
                } catch (SQLiteException ex) {
                    return false;
                } catch (Exception ex) {
                    return false;
                }
                database.setVersion(4);
                /*no break*/
            case 4:
                if (database == null)
                    return false;
                if ((!tableExists(AIRCRAFT_TAB_NAME)))
                    return false;
                try {
                    // Adds level type, level value and remarks at indexes 47 to 49.
                    String sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_LEVEL_TYPE + " INTEGER DEFAULT -1";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_LEVEL_VALUE + " INTEGER DEFAULT  0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_RMK + " TEXT DEFAULT ''";
                    database.execSQL(sql);
                } catch (SQLiteException ex) {
                    return false;
                } catch (Exception ex) {
                    return false;
                }
                database.setVersion(5);
                /*no break*/
            case 5:
                if (database == null)
                    return false;
                if ((!tableExists(AIRCRAFT_TAB_NAME)))
                    return false;
                try {
                    // Adds other info and the three fuel columns at indexes 50 to 53.
                    String sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_OTHER_INFO + " TEXT   DEFAULT ''";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_FUEL_TANK_CAPACITY + " DOUBLE DEFAULT -1000000.0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_FUEL_UNUSABLE + " DOUBLE DEFAULT -1000000.0";
                    database.execSQL(sql);
                    sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_FUEL_TAXI_CHECKS + " DOUBLE DEFAULT -1000000.0";
                    database.execSQL(sql);
                } catch (SQLiteException ex) {
                    return false;
                } catch (Exception ex) {
                    return false;
                }
                database.setVersion(6);
                /*no break*/
            case 6:
                if (database == null)
                    return false;
                if ((!tableExists(AIRCRAFT_TAB_NAME)))
                    return false;
                try {
                    // Adds the crosswind limit at index 54, the last column readAircraft reads.
                    // Version 7 is the newest schema this code produces.
                    String sql = "ALTER TABLE " + AIRCRAFT_TAB_NAME + " ADD COLUMN " + AIRCRAFT_CROSSWIND_LIMIT_KT + " DOUBLE DEFAULT -1000000.0";
                    database.execSQL(sql);
                } catch (SQLiteException ex) {
                    return false;
                } catch (Exception ex) {
                    return false;
                }
                database.setVersion(7);
                return true;
            // Version 7, or any higher number, needs no work and reports success.
            default:
                return true;
        }
    }

    /**
     * Creates the latitude, longitude and time indexes of lb_data from SQL built by NavDatabase.
     * An exception stops at the failing statement, keeps the indexes already made, and returns
     * false.
     */
    public final boolean createTrackIndexes() {
        try {
            String sql = NavDatabase.createIndexSql(DATA_TAB_NAME,DATA_LATITUDE);
            database.execSQL(sql);
            sql = NavDatabase.createIndexSql(DATA_TAB_NAME,DATA_LONGITUDE);
            database.execSQL(sql);
            sql = NavDatabase.createIndexSql(DATA_TAB_NAME,DATA_TIME);
            database.execSQL(sql);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Indexes the header columns used for filtering and ordering. Registration and the four pilot
     * name columns use createTextIndexSql; departure and arrival time use createIndexSql. Same
     * failure rule as createTrackIndexes.
     */
    public final boolean createEntryIndexes() {
        try {
            String sql = NavDatabase.createTextIndexSql(HEADER_TAB_NAME,HEADER_CALL_SIGN);
            database.execSQL(sql);
            sql = NavDatabase.createTextIndexSql(HEADER_TAB_NAME,HEADER_PILOT1_NAME);
            database.execSQL(sql);
            sql = NavDatabase.createTextIndexSql(HEADER_TAB_NAME,HEADER_PILOT1_SURNAME);
            database.execSQL(sql);
            sql = NavDatabase.createTextIndexSql(HEADER_TAB_NAME,HEADER_PILOT2_NAME);
            database.execSQL(sql);
            sql = NavDatabase.createTextIndexSql(HEADER_TAB_NAME,HEADER_PILOT2_SURNAME);
            database.execSQL(sql);
            sql = NavDatabase.createIndexSql(HEADER_TAB_NAME,HEADER_DEPARTURE_TIME);
            database.execSQL(sql);
            sql = NavDatabase.createIndexSql(HEADER_TAB_NAME,HEADER_ARRIVAL_TIME);
            database.execSQL(sql);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Name and surname indexes for the pilots table, with the same failure rule.
     */
    public final boolean createPilotIndexes() {
        try {
            String sql = NavDatabase.createTextIndexSql(PILOT_TAB_NAME,PILOT_NAME);
            database.execSQL(sql);
            sql = NavDatabase.createTextIndexSql(PILOT_TAB_NAME,PILOT_SURNAME);
            database.execSQL(sql);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Single registration index for aircrafts; returns false if the statement throws.
     */
    public final boolean createAircraftIndex() {
        try {
            String sql = NavDatabase.createTextIndexSql(AIRCRAFT_TAB_NAME,AIRCRAFT_REGISTRATION);
            database.execSQL(sql);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Drops the registration index, ignoring any error.
     */
    public final void dropAircraftIndex() {
        try {
            database.execSQL(NavDatabase.dropIndexSql(AIRCRAFT_TAB_NAME,AIRCRAFT_REGISTRATION));
        } catch (Exception ex) {
        }
    }

    /**
     * Each drop has its own try, so a failure on one index does not stop the others.
     */
    public final void dropTrackIndexes() {
        try {
            database.execSQL(NavDatabase.dropIndexSql(DATA_TAB_NAME,DATA_LATITUDE));
        } catch (Exception ex) {
        }
        try {
            database.execSQL(NavDatabase.dropIndexSql(DATA_TAB_NAME,DATA_LONGITUDE));
        } catch (Exception ex) {
        }
        try {
            database.execSQL(NavDatabase.dropIndexSql(DATA_TAB_NAME,DATA_TIME));
        } catch (Exception ex) {
        }
    }

    /**
     * Drops the seven header indexes made by createEntryIndexes, each independently of the others'
     * failures.
     */
    public final void dropEntryIndexes() {
        try {
            database.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME,HEADER_CALL_SIGN));
        } catch (Exception ex) {
        }
        try {
            database.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME,HEADER_PILOT1_NAME));
        } catch (Exception ex) {
        }
        try {
            database.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME,HEADER_PILOT1_SURNAME));
        } catch (Exception ex) {
        }
        try {
            database.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME,HEADER_PILOT2_NAME));
        } catch (Exception ex) {
        }
        try {
            database.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME,HEADER_PILOT2_SURNAME));
        } catch (Exception ex) {
        }
        try {
            database.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME,HEADER_DEPARTURE_TIME));
        } catch (Exception ex) {
        }
        try {
            database.execSQL(NavDatabase.dropIndexSql(HEADER_TAB_NAME,HEADER_ARRIVAL_TIME));
        } catch (Exception ex) {
        }
    }

    /**
     * Drops the two pilot name indexes, each in its own try.
     */
    public final void dropPilotIndexes() {
        try {
            database.execSQL(NavDatabase.dropIndexSql(PILOT_TAB_NAME,PILOT_NAME));
        } catch (Exception ex) {
        }
        try {
            database.execSQL(NavDatabase.dropIndexSql(PILOT_TAB_NAME,PILOT_SURNAME));
        } catch (Exception ex) {
        }
    }

    /**
     * Opens the existing logbook file without the create flag, so a missing file fails and leaves
     * database null. No upgrade step is run.
     */
    public final boolean openReadOnly() {
        new File(DataFolders.getDatabaseDir()).mkdirs();
        try{
            database = SQLiteDatabase.openDatabase(DataFolders.getLogbookDbPath(),
                    null,SQLiteDatabase.OPEN_READONLY);
            openedNum++;
            return true;
        } catch (SQLiteException ex) {
            database = null;
            return false;
        }
    }

    /**
     * Closes the connection and lowers the shared counter; SQLite errors on close are ignored.
     */
    public final void closeDatabase() {
        try {
            if (database != null) {
                database.close();
                openedNum--;
            }
        } catch (SQLiteException ex) {
        }
    }

}
