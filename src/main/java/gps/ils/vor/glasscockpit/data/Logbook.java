/*
 * Keeps a pilot logbook in one SQLite file with four tables: aircraft, pilots, flight headers, and
 * the track points that belong to each header through their main_id column. A caller constructs
 * the object, calls Open or OpenForReadOnly to set the shared db handle, uses the query, save,
 * update, delete and merge methods, and finishes with Close; most methods dereference db without
 * checking it. Open with checkVersion runs CheckVersion, which creates the tables and then adds
 * columns step by step, raising the SQLite user version after each step. Item objects are filled
 * from SELECT * cursors by fixed column positions, so those positions follow the CREATE TABLE
 * columns and then the ALTER TABLE columns in migration order.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.LogbookItem;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.MyPrefs;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

import java.io.File;
import java.util.ArrayList;

/**
 * SQLite database with logbook
 *
 */
public class Logbook {
    /**
     * Return codes of the save, update and open paths. ERROR_OK is 0, which is why
     * mergeLogbookRows compares UpdateLogbookRow's result with 0. ShowDBError turns only four of
     * these into user messages.
     */
    public static final int ERROR_OK = 0;
    public static final int ERROR_UNABLE_OPEN_DB = 1;
    public static final int ERROR_PILOT_ALREADY_EXISTS = 2;
    public static final int ERROR_SAVE_TO_DB = 3;
    public static final int ERROR_AIRCRAFT_ALREADY_EXISTS = 4;
    public static final int ERROR_UNABLE_DELETE_LOGBOOK_LINE = 6;
    public static final int ERROR_ROW_ALREADY_EXISTS = 7;
    public static final int ERROR_ROW_DOES_NOT_EXIST = 8;

    /**
     * Marks a missing row. It is the default main_id of new track points. SaveAircraft and
     * SavePilot also pass it as exceptID, so their duplicate check excludes no existing row, since
     * AUTOINCREMENT ids start at 1.
     */
    public static final int NO_ID = -1;
    /**
     * Database file name
     */
    public static final String DATABASE_FILENAME = "logbook.db";
    /**
     * Base
     */
    private SQLiteDatabase db = null;

    /**
     * Track column names are public so callers can build the field list passed to GetDataCursor;
     * the other column names stay private.
     */
    public static final String DATA_LATITUDE = "latitude";
    public static final String DATA_LONGITUDE = "longitude";
    public static final String DATA_SPEED = "speed";
    public static final String DATA_TIME = "time";

    /**
     * Aircrafts table
     */
    private static final String AIRCRAFT_TABNAME = "aircrafts";
    /**
     * Aircraft column names. CREATE TABLE declares only the columns up to int_double1. Those from
     * check_list on are added later by the extendAircraftTab migrations, which fixes their cursor
     * positions at 22 to 53.
     */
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
    private static final String AIRCRAFT_NO_ENGINE_SPEED= "biggest_range_speed";
    private static final String AIRCRAFT_NO_ENGINE_VSPEED= "biggest_range_vspeed";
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
    private static final String AIRCRAFT_SURVIAL_DESERT= "survial_desert";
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
    private static final String AIRCRAFT_IMAGE = "image";
    private static final String AIRCRAFT_TEXT_RES0 = "text_res1";
    /**
     * The transponder address is stored in the column named int_res1, so the database column name
     * differs from the constant name; FillAircraftItem reads it at position 20.
     */
    private static final String AIRCRAFT_ADDRESS = "int_res1";
    private static final String AIRCRAFT_FUEL_TANK_CAPACITY = "fuel_capacity";
    private static final String AIRCRAFT_FUEL_UNUSABLE = "fuel_unusable";
    private static final String AIRCRAFT_FUEL_TAXI_CHECKS = "fuel_taxi";
    private static final String AIRCRAFT_DOUBLE_RES0 = "int_double1";


    /**
     * Static, so the count is shared by every Logbook instance. Open and OpenForReadOnly add one
     * after a successful open, and Close subtracts one.
     */
    private static int openedNum;// counter for number of opened instances of logbook
    /**
     * Pilots table
     */
    private static final String PILOT_TABNAME = "pilots";
    /**
     * Pilot column names. airport_code through address are not in CREATE TABLE; they come from
     * extendPilotTab, which places them at cursor positions 7 to 11, after _id, name, surname,
     * image and the three reserve columns.
     */
    private static final String PILOT_ID = "_id";
    private static final String PILOT_NAME = "name";
    private static final String PILOT_SURNAME = "surname";
    private static final String PILOT_AIRPORT_CODE = "airport_code";
    private static final String PILOT_TELEPHONE = "telephone";
    private static final String PILOT_EMAIL = "email";
    private static final String PILOT_WWW = "www";
    private static final String PILOT_ADDRESS = "address";
    private static final String PILOT_IMAGE = "image";
    private static final String PILOT_TEXT_RES0 = "text_res0";
    private static final String PILOT_TEXT_RES1 = "text_res1";
    private static final String PILOT_INT_RES0 = "int_res0";

    /**
     * Header logbook items
     */
    private static final String HEADER_TABNAME = "lb_headers";
    /**
     * Header column names, one row per logged flight. Positions 0 to 21 follow the CREATE TABLE
     * order, and FillLogbookItem reads them by those numbers.
     */
    private static final String HEADER_ID = "_id";
    private static final String HEADER_AIRCRAFT_REGISTRATION = "registration";
    private static final String HEADER_NOTES = "notes";
    private static final String HEADER_PILOT1_NAME = "pilot1_name";
    private static final String HEADER_PILOT1_SURNAME = "pilot1_surname";
    private static final String HEADER_PILOT1_POSITION = "pilot1_type";
    private static final String HEADER_PILOT2_NAME = "pilot2_name";
    private static final String HEADER_PILOT2_SURNAME = "pilot2_surname";
    private static final String HEADER_PILOT2_POSITION = "pilot2_type";
    private static final String HEADER_FROM = "_from";
    private static final String HEADER_DEPARTURE_TIME = "departure_time";
    private static final String HEADER_TO = "_to";
    private static final String HEADER_ARRIVAL_TIME = "arrival_time";
    private static final String HEADER_DURATION_TOTAL = "duration_all";
    private static final String HEADER_DURATION_NIGHT = "duration_night";
    private static final String HEADER_DURATION_IFR = "duration_ifr";
    private static final String HEADER_LANDINGS_ALL = "landings_all";
    private static final String HEADER_LANDINGS_NIGHT = "landings_night";
    private static final String HEADER_LANDINGS_IFR = "landings_ifr";
    private static final String HEADER_TEXT_RES0 = "text_res0";
    private static final String HEADER_INT_RES1 = "int_res1";
    private static final String HEADER_INT_RES2 = "int_res2";
    private static final String HEADER_INT_RES3 = "int_res3";
    private static final String HEADER_INT_RES4 = "int_res4";
    private static final String HEADER_INT_RES5 = "int_res5";
    private static final String HEADER_INT_RES6 = "int_res6";
    private static final String HEADER_ISSUE_TYPE = "type";
    /**
     * The flight track length uses the physical column int_res0, which sits at position 21 of the
     * header table.
     */
    private static final String HEADER_TRACK_LENGTH_METRE = "int_res0";

    /**
     * Data table
     */
    private static final String DATA_TABNAME = "lb_data";
    /**
     * Track point column names; each point row refers to its header through main_id.
     */
    private static final String DATA_ID = "_id";
    /**
     * Holds the _id of the owning header row; DeleteLogbookRow deletes by this column and
     * mergeLogbookRows rewrites it.
     */
    private static final String DATA_MAIN_ID = "main_id";
    private static final String DATA_ALTITUDE = "altitude";
    private static final String DATA_INT_RES0 = "int_res0";
    private static final String DATA_DOUBLE_RES0 = "double_res0";

    /**
     * Constructors
     */
    public Logbook() {
    }    // empty constructor

    // double single quotes so text values can't break out of SQL string literals
    private static String escapeSql(String value) {
        // Doubles each single quote, so a value like O'Neil becomes O''Neil and stays inside the
        // quoted SQL literal that the query builders wrap around it.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Add part of SQL statement Where to logbookCursor
     *
     * @param aircraftItem Item with requested aircraft (can be null)
     * @param pilotItem    Item with requested pilot (can be null)
     * @param fromDateTime Empty if not used
     * @param toDateTime   Empty if not used
     * @return
     */
    private String AddWhereToLogBookCursor(AircraftItem aircraftItem, PilotItem pilotItem, long fromDateTime, long toDateTime) {
        // Builds the WHERE clause for GetLogbookCursor from up to four optional filters joined
        // with AND. aircraftItem and pilotItem must be non-null because their fields are read
        // unconditionally. An empty registration, an empty surname or a time of 0 or less turns
        // that filter off.
        String retSQL = "";
        boolean addedWHERE = false;
        // With no filter active the clause is empty, so GetLogbookCursor lists every header row.
        if ((aircraftItem.mRegistration.length() == 0) && (pilotItem.mSurname.length() == 0) && (fromDateTime <= 0) && (toDateTime <= 0))
            return "";
        else
            retSQL += " WHERE ";
        // The registration comparison ignores case, so ok-abc matches OK-ABC.
        if (aircraftItem.mRegistration.length() != 0) {
            retSQL += "(" + HEADER_AIRCRAFT_REGISTRATION + "= '" + escapeSql(aircraftItem.mRegistration) + "' COLLATE NOCASE)";
            addedWHERE = true;
        }
        // A non-empty surname turns the pilot filter on, but the name is compared as well. The
        // filter matches whether the pilot is stored in the first or the second pilot columns.
        if (pilotItem.mSurname.length() != 0) {
            // addedWHERE records whether an earlier condition was written, so AND appears only
            // between conditions and never right after WHERE.
            if (addedWHERE)
                retSQL += " AND ";
            retSQL += "(";
            retSQL += "((" + HEADER_PILOT1_NAME + "= '" + escapeSql(pilotItem.mName) + "' COLLATE NOCASE) AND (" + HEADER_PILOT1_SURNAME + "= '" + escapeSql(pilotItem.mSurname) + "' COLLATE NOCASE))";
            retSQL += " OR ";
            retSQL += "((" + HEADER_PILOT2_NAME + "= '" + escapeSql(pilotItem.mName) + "' COLLATE NOCASE) AND (" + HEADER_PILOT2_SURNAME + "= '" + escapeSql(pilotItem.mSurname) + "' COLLATE NOCASE))";
            retSQL += ")";
            addedWHERE = true;
        }
        // Both time bounds are inclusive and test departure time only. Example: registration
        // OK-ABC, no pilot, from 1000 and to 0 yields " WHERE (registration= 'OK-ABC' COLLATE
        // NOCASE) AND (departure_time>=1000)".
        if (fromDateTime > 0) {
            if (addedWHERE)
                retSQL += " AND ";
            retSQL += "(" + HEADER_DEPARTURE_TIME + ">=" + fromDateTime + ")";
            addedWHERE = true;
        }
        if (toDateTime > 0) {
            if (addedWHERE)
                retSQL += " AND ";
            retSQL += "(" + HEADER_DEPARTURE_TIME + "<=" + toDateTime + ")";
            addedWHERE = true;
        }
        return retSQL;
    }

    /**
     * Update database version
     *
     * @return
     */
    private boolean CheckVersion() {
        int curVersion;
        try {
            // Reads SQLite's user_version, which is 0 for a new file; a read error returns false
            // before any migration runs.
            curVersion = db.getVersion();// db version
        }catch(SQLiteException se){
            return false;
        }
        // The cases have no break, so execution falls through from the stored version to the last
        // step. A new file at version 0 runs all six steps, and a file at version 3 runs the last
        // three. Version 6 or higher matches no case and returns true with nothing changed.
        switch (curVersion) {
            // A failed table creation returns false with the version still 0, so the next open
            // tries again.
            case 0: // at least table must be created
                if (createLogBookTable())
                    db.setVersion(1);
                else
                    return false;
            // Like the creation step, every ALTER step raises the version only after it succeeds.
            // On a new file this step follows table creation, because CreatePilotTable leaves out
            // the contact columns that extendPilotTab adds.
            case 1:// add columns to pilot table
                if (extendPilotTab())
                    db.setVersion(2);
                else
                    return false;
            case 2:// add columns to aircraft table
                if (extendAircraftTab0())
                    db.setVersion(3);
                else
                    return false;
            case 3:// add columns to aircraft table
                if (extendAircraftTab1())
                    db.setVersion(4);
                else
                    return false;
            case 4:// add columns to aircraft table
                if (extendAircraftTab2())
                    db.setVersion(5);
                else
                    return false;
            case 5:// add columns to aircraft table
                if (extendAircraftTab3())
                    db.setVersion(6);
                else
                    return false;
        }
        // Reached after the last step, or directly when the version is already 6 or above.
        return true;
    }

    /**
     * Create Aircraft table
     *
     * @return
     */
    private boolean CreateAircraftTable() {
        // db is null before Open or after a failed open, and the creation then fails.
        if (db == null)
            return false;
        // An existing table counts as success. This lets a repeated creation pass skip the tables
        // that an earlier, partly failed run already made.
        if (CheckIfTableExists(AIRCRAFT_TABNAME))
            return true;
        try {
            // Declares only the base columns, positions 0 to 21. The flight-plan, check-list and
            // fuel columns are appended by the migrations, which is why FillAircraftItem reads
            // them from position 22 upward.
            db.execSQL("CREATE TABLE " + AIRCRAFT_TABNAME + " (" + AIRCRAFT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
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
                    AIRCRAFT_NO_ENGINE_VSPEED+ " DOUBLE DEFAULT -1000000.0," +
                    AIRCRAFT_IMAGE + " BLOB," +
                    AIRCRAFT_TEXT_RES0+ " TEXT   DEFAULT ''," +
                    AIRCRAFT_ADDRESS+ " INTEGER," +
                    AIRCRAFT_DOUBLE_RES0 + " DOUBLE DEFAULT -1000000.0"+
                    ");");
            // The index result is ignored, so a failed index does not fail the table creation.
            CreateAircraftIndexes();
            return true;
        } catch (SQLiteException se) {
            return false;
        }
    }

    /**
     * Create Data table
     *
     * @return
     */
    private boolean CreateDataTable() {
        if (db == null)
            return false;
        if (CheckIfTableExists(DATA_TABNAME))
            return true;
        try {
            // main_id defaults to NO_ID only when an insert omits it; FillLogbookTrackValues
            // always supplies it.
            db.execSQL("CREATE TABLE " + DATA_TABNAME + " (" +
                    DATA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    DATA_MAIN_ID + " INTEGER DEFAULT "+NO_ID+"," +
                    DATA_LATITUDE + " DOUBLE DEFAULT -1000000.0," +
                    DATA_LONGITUDE + " DOUBLE DEFAULT -1000000.0," +
                    DATA_ALTITUDE + " DOUBLE DEFAULT -1000000.0," +
                    DATA_SPEED + " DOUBLE DEFAULT -1000000.0," +
                    DATA_TIME + " INTEGER DEFAULT 0," +
                    DATA_INT_RES0 + " INTEGER DEFAULT 0," +
                    DATA_DOUBLE_RES0 + " DOUBLE DEFAULT -1000000.0" +
                    ");");
            // Indexes on latitude, longitude and time serve the area filter and the ORDER BY time
            // used by GetDataCursor.
            CreateDataIndexes();
            return true;
        } catch (SQLiteException se) {
            return false;
        }
    }

    /**
     * Create Header table
     *
     * @return
     */
    private boolean CreateHeaderTable() {
        if (db == null)
            return false;
        if (CheckIfTableExists(HEADER_TABNAME))
            return true;
        try {
            // Column order here fixes the positions FillLogbookItem reads. For example,
            // departure_time is 10, type is 19 and the track length column int_res0 is 21.
            String SQLStatement = "CREATE TABLE " + HEADER_TABNAME + " (" +
                    HEADER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    HEADER_AIRCRAFT_REGISTRATION + " TEXT    DEFAULT ''," +
                    HEADER_NOTES + " TEXT    DEFAULT ''," +
                    HEADER_PILOT1_NAME + " TEXT    DEFAULT ''," +
                    HEADER_PILOT1_SURNAME + " TEXT    DEFAULT ''," +
                    HEADER_PILOT1_POSITION + " INTEGER DEFAULT 0," +
                    HEADER_PILOT2_NAME + " TEXT    DEFAULT ''," +
                    HEADER_PILOT2_SURNAME + " TEXT    DEFAULT ''," +
                    HEADER_PILOT2_POSITION + " INTEGER DEFAULT 0," +
                    HEADER_FROM + " TEXT    DEFAULT ''," +
                    HEADER_DEPARTURE_TIME + " INTEGER DEFAULT 0," +
                    HEADER_TO + " TEXT    DEFAULT ''," +
                    HEADER_ARRIVAL_TIME + " INTEGER DEFAULT 0," +
                    HEADER_DURATION_TOTAL + " INTEGER DEFAULT 0," +
                    HEADER_DURATION_NIGHT + " INTEGER DEFAULT 0," +
                    HEADER_DURATION_IFR + " INTEGER DEFAULT 0," +
                    HEADER_LANDINGS_ALL + " INTEGER DEFAULT 0," +
                    HEADER_LANDINGS_NIGHT + " INTEGER DEFAULT 0," +
                    HEADER_LANDINGS_IFR + " INTEGER DEFAULT 0," +
                    HEADER_ISSUE_TYPE + " INTEGER DEFAULT 0," +
                    HEADER_TEXT_RES0 + " TEXT    DEFAULT ''," +
                    HEADER_TRACK_LENGTH_METRE + " INTEGER DEFAULT 0," +
                    HEADER_INT_RES1 + " INTEGER DEFAULT 0," +
                    HEADER_INT_RES2 + " INTEGER DEFAULT 0," +
                    HEADER_INT_RES3 + " INTEGER DEFAULT 0," +
                    HEADER_INT_RES4 + " INTEGER DEFAULT 0," +
                    HEADER_INT_RES5 + " INTEGER DEFAULT 0," +
                    HEADER_INT_RES6 + " INTEGER DEFAULT 0" +
                    ");";
            db.execSQL(SQLStatement);
            CreateHeaderIndexes();
            return true;
        } catch (SQLiteException se) {
            return false;
        }
    }

    /**
     * Create Pilot table
     *
     * @return
     */
    private boolean CreatePilotTable() {
        if (db == null)
            return false;
        if (CheckIfTableExists(PILOT_TABNAME))
            return true;
        try {
            // Creates only name, surname, image and the reserve columns; the contact columns come
            // from extendPilotTab at positions 7 to 11.
            db.execSQL("CREATE TABLE " + PILOT_TABNAME + " (" +
                    PILOT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    PILOT_NAME + " TEXT    NOT NULL," +
                    PILOT_SURNAME + " TEXT    NOT NULL," +
                    PILOT_IMAGE + " BLOB," +
                    PILOT_TEXT_RES0 + " TEXT    DEFAULT ''," +
                    PILOT_TEXT_RES1 + " TEXT    DEFAULT ''," +
                    PILOT_INT_RES0 + " INTEGER DEFAULT 0" +
                    ");");
            // As with the other tables, a failed index does not change the result of the table
            // creation.
            CreatePilotIndexes();
            return true;
        } catch (SQLiteException se) {
            return false;
        }
    }

    /**
     * Create all tables
     *
     * @return
     */
    private boolean createLogBookTable() {
        // create aircraft table
        if (!CreateAircraftTable()) return false;
        // create pilots table
        if (!CreatePilotTable()) return false;
        // create pilot logbook header table
        if (!CreateHeaderTable()) return false;
        // create flight data table
        if (!CreateDataTable()) return false;

        // Reached only when all four tables exist or were just created. Any failure returns false
        // earlier, and the later tables are not attempted.
        return true;
    }

    private ContentValues FillAircraftContentValues(AircraftItem aircraftItem) {
        // Maps every editable aircraft field to its column, including the flight-plan fields held
        // in mFPL_AFCT. The image and reserve columns are left out, so inserts give them their
        // defaults and updates leave them untouched.
        ContentValues newItem = new ContentValues();
        //prepare Contentvalues
        newItem.put(AIRCRAFT_REGISTRATION, aircraftItem.mRegistration);
        newItem.put(AIRCRAFT_NAME, aircraftItem.mName);
        newItem.put(AIRCRAFT_NAME_ABBREV, aircraftItem.mDesignator);
        newItem.put(AIRCRAFT_PLANE_TYPE, aircraftItem.mPlaneType);
        newItem.put(AIRCRAFT_ENGINE_TYPE, aircraftItem.mEngineType);
        newItem.put(AIRCRAFT_ENGINE_NUM, aircraftItem.mEngineNum);
        newItem.put(AIRCRAFT_NOTES, aircraftItem.mNotes);
        newItem.put(AIRCRAFT_CRUISE_SPEED, aircraftItem.mCruiseS);
        newItem.put(AIRCRAFT_CRUISE_CONSUPT, aircraftItem.mCruiseC);
        newItem.put(AIRCRAFT_CLIMB_SPEED, aircraftItem.mClimbS);
        newItem.put(AIRCRAFT_CLIMB_VSPEED, aircraftItem.mClimbVS);
        newItem.put(AIRCRAFT_CLIMB_CONSUPT, aircraftItem.mClimbC);
        newItem.put(AIRCRAFT_DESCEND_SPEED, aircraftItem.mDescendS);
        newItem.put(AIRCRAFT_DESCEND_VSPEED, aircraftItem.mDescendVS);
        newItem.put(AIRCRAFT_DESCEND_CONSUPT, aircraftItem.mDescendC);
        newItem.put(AIRCRAFT_NO_ENGINE_SPEED, aircraftItem.mNoEngineS);
        newItem.put(AIRCRAFT_NO_ENGINE_VSPEED, aircraftItem.mNoEngineVS);
        newItem.put(AIRCRAFT_CHECK_LIST, aircraftItem.mCheckList);
        newItem.put(AIRCRAFT_BARO_CALIBRATION, aircraftItem.mBaroCalibration);
        newItem.put(AIRCRAFT_WAKE_TURBULENCE, aircraftItem.mFPL_AFCT.mWakeTurbulence);
        // Equipment and surveillance lists are stored as text through
        // FlightPlanDef.equipmentsToString and turned back into lists by equipmentsFromString in
        // FillAircraftItem.
        newItem.put(AIRCRAFT_EQUIPMENT, FlightPlanDef.equipmentsToString(aircraftItem.mFPL_AFCT.mEquipments));
        newItem.put(AIRCRAFT_SURVELLIANCE, FlightPlanDef.equipmentsToString(aircraftItem.mFPL_AFCT.mSurveillances));
        newItem.put(AIRCRAFT_EM_RADIO_UHF, aircraftItem.mFPL_AFCT.mEmergencyRadioUHF);
        newItem.put(AIRCRAFT_EM_RADIO_VHF, aircraftItem.mFPL_AFCT.mEmergencyRadioVHF);
        newItem.put(AIRCRAFT_EM_RADIO_ELBA, aircraftItem.mFPL_AFCT.mEmergencyRadioELBA);
        newItem.put(AIRCRAFT_SURVIAL_POLAR1, aircraftItem.mFPL_AFCT.mSurvival);
        newItem.put(AIRCRAFT_SURVIAL_POLAR2, aircraftItem.mFPL_AFCT.mSurvivalPolar);
        newItem.put(AIRCRAFT_SURVIAL_DESERT, aircraftItem.mFPL_AFCT.mSurvivalDesert);
        newItem.put(AIRCRAFT_SURVIAL_MARITIME, aircraftItem.mFPL_AFCT.mSurvivalMaritime);
        newItem.put(AIRCRAFT_SURVIAL_JUNGLE, aircraftItem.mFPL_AFCT.mSurvivalJungle);
        newItem.put(AIRCRAFT_JACKETS_LIGHT1, aircraftItem.mFPL_AFCT.mJackets);
        newItem.put(AIRCRAFT_JACKETS_LIGHT2, aircraftItem.mFPL_AFCT.mJacketsLight);
        newItem.put(AIRCRAFT_JACKETS_FLUORES, aircraftItem.mFPL_AFCT.mJacketsFluores);
        newItem.put(AIRCRAFT_JACKETS_UHF, aircraftItem.mFPL_AFCT.mJacketsUHF);
        newItem.put(AIRCRAFT_JACKETS_VHF, aircraftItem.mFPL_AFCT.mJacketsVHF);
        newItem.put(AIRCRAFT_DINGHIES_NUMBER, aircraftItem.mFPL_AFCT.mDinghiesNumber);
        newItem.put(AIRCRAFT_DINGHIES_CAPACITY, aircraftItem.mFPL_AFCT.mDinghiesCapacity);
        newItem.put(AIRCRAFT_DINGHIES_COVER, aircraftItem.mFPL_AFCT.mDinghiesCover);
        newItem.put(AIRCRAFT_DINGHIES_COLOR, aircraftItem.mFPL_AFCT.mDinghiesColor);
        newItem.put(AIRCRAFT_AIRCARFT_COLOR, aircraftItem.mFPL_AFCT.mAircraftColor);
        newItem.put(AIRCRAFT_FLIGHT_RULES, aircraftItem.mFPL_AFCT.mFlightRules);
        newItem.put(AIRCRAFT_TYPE_OF_FLIGHT, aircraftItem.mFPL_AFCT.mTypeOfFlight);
        newItem.put(AIRCRAFT_LEVEL_TYPE, aircraftItem.mFPL_AFCT.mLevelType);
        newItem.put(AIRCRAFT_LEVEL_VALUE, aircraftItem.mFPL_AFCT.mLevelValue);
        newItem.put(AIRCRAFT_RMK, aircraftItem.mFPL_AFCT.mRemarks);
        newItem.put(AIRCRAFT_OTHER_INFO, aircraftItem.mFPL_AFCT.mOtherInfo);
        newItem.put(AIRCRAFT_FUEL_TANK_CAPACITY, aircraftItem.mFuelTankCapacity);
        newItem.put(AIRCRAFT_FUEL_UNUSABLE, aircraftItem.mFuelUnusable);
        newItem.put(AIRCRAFT_FUEL_TAXI_CHECKS, aircraftItem.mFuelTaxi);
        // The transponder address goes into int_res1, the column that AIRCRAFT_ADDRESS names.
        newItem.put(AIRCRAFT_ADDRESS, aircraftItem.mTranspoderAddress);
        return newItem;
    }

    private ContentValues FillLogbookContentValues(LogbookItem logbookItem) {
        // Builds the header row values. landings_ifr is not written, so inserts leave it at its
        // default 0 and updates keep the stored value.
        ContentValues newItem = new ContentValues();
        // Only the aircraft registration text is stored, not the aircraft row id; FillLogbookItem
        // looks the aircraft up again by this text.
        newItem.put(HEADER_AIRCRAFT_REGISTRATION, logbookItem.mAircraft.mRegistration);
        newItem.put(HEADER_NOTES, logbookItem.mNotes);
        newItem.put(HEADER_PILOT1_NAME, logbookItem.mPilot1.mName);
        newItem.put(HEADER_PILOT1_SURNAME, logbookItem.mPilot1.mSurname);
        newItem.put(HEADER_PILOT1_POSITION, logbookItem.mPilot1.mPosition);
        newItem.put(HEADER_PILOT2_NAME, logbookItem.mPilot2.mName);
        newItem.put(HEADER_PILOT2_SURNAME, logbookItem.mPilot2.mSurname);
        newItem.put(HEADER_PILOT2_POSITION, logbookItem.mPilot2.mPosition);
        newItem.put(HEADER_FROM, logbookItem.mFrom);
        newItem.put(HEADER_DEPARTURE_TIME, logbookItem.mFromDateTime);
        newItem.put(HEADER_TO, logbookItem.mTo);
        newItem.put(HEADER_ARRIVAL_TIME, logbookItem.mToDateTime);
        newItem.put(HEADER_DURATION_TOTAL, logbookItem.mDurationTotal);
        newItem.put(HEADER_DURATION_NIGHT, logbookItem.mDurationNight);
        newItem.put(HEADER_DURATION_IFR, logbookItem.mDurationIFR);
        newItem.put(HEADER_LANDINGS_ALL, logbookItem.mLandingsTotal);
        newItem.put(HEADER_LANDINGS_NIGHT, logbookItem.mLandingsNight);
        newItem.put(HEADER_ISSUE_TYPE, logbookItem.mIssueType);
        // The track length is written into int_res0, the column HEADER_TRACK_LENGTH_METRE names.
        newItem.put(HEADER_TRACK_LENGTH_METRE, logbookItem.mFlightTrackMetre);
        return newItem;
    }

    private ContentValues FillLogbookTrackValues(LogbookTrackItem cfltItem) {
        ContentValues newItem = new ContentValues();
        // main_id ties the point to its header; SaveLogbookRowFromImport sets mMainID before each
        // insert.
        newItem.put(DATA_MAIN_ID, cfltItem.mMainID);
        newItem.put(DATA_LATITUDE, cfltItem.mLatitude);
        newItem.put(DATA_LONGITUDE, cfltItem.mLongitude);
        newItem.put(DATA_ALTITUDE, cfltItem.mAltitude_M);
        newItem.put(DATA_SPEED, cfltItem.mSpeed_kmh);
        newItem.put(DATA_TIME, cfltItem.mDateTime);
        return newItem;
    }

    private ContentValues FillPilotContentValues(PilotItem pilotItem) {
        // Covers name, surname and the contact columns; the image and reserve columns are not part
        // of the values.
        ContentValues newItem = new ContentValues();
        //prepare Contentvalues
        newItem.put(PILOT_NAME, pilotItem.mName);
        newItem.put(PILOT_SURNAME, pilotItem.mSurname);
        newItem.put(PILOT_AIRPORT_CODE,pilotItem.mAirportCode);
        newItem.put(PILOT_TELEPHONE,pilotItem.mTelephone);
        newItem.put(PILOT_EMAIL,pilotItem.mEmail);
        newItem.put(PILOT_WWW,pilotItem.mWww);
        newItem.put(PILOT_ADDRESS,pilotItem.mAddress);
        return newItem;
    }

    // where condition for longitude cover speherical cut
    private String GetWhereLongitudeCondition(float minLat, float maxLat, float minLong, float maxLong) {
        String retParam = "";
        // A positive minimum with a negative maximum longitude means the area crosses the 180
        // degree meridian, so longitude must be above the minimum OR below the maximum. Example:
        // minLong 179 and maxLong -179 accept 179.5 and -179.5 but reject 0.
        if ((minLong > 0) && (maxLong < 0))
            retParam = " AND " + // longitude cross 180 deg/
                    " ((" + DATA_LATITUDE + ">" + minLat + ") AND " +
                    " (" + DATA_LATITUDE + "<" + maxLat + ") AND " +
                    " ((" + DATA_LONGITUDE + ">" + minLong + ") OR " +
                    "  (" + DATA_LONGITUDE + "<" + maxLong + ")))";
        else
            retParam = " AND " +
                    " ((" + DATA_LATITUDE + ">" + minLat + ") AND " +
                    " (" + DATA_LATITUDE + "<" + maxLat + ") AND " +
                    " (" + DATA_LONGITUDE + ">" + minLong + ") AND " +
                    " (" + DATA_LONGITUDE + "<" + maxLong + "))";
        // The returned text starts with " AND ", so it can only follow a clause that already has
        // WHERE. All bounds are strict, so points lying exactly on an edge are left out.
        return retParam;
    }

    public static void ShowDBError(Handler mSystemHandler, int error) {
        // Sends a localized text through MyPrefs.SendMessage for four of the codes; ERROR_OK and
        // the remaining codes send nothing.
        switch (error) {
            case ERROR_UNABLE_OPEN_DB:
                MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, mSystemHandler, "");
                break;
            case ERROR_PILOT_ALREADY_EXISTS:
                MyPrefs.SendMessage(47, R.string.Logbook_PilotExists, mSystemHandler, "");
                break;
            case ERROR_SAVE_TO_DB: // unable to save do SQLite
                MyPrefs.SendMessage(47, R.string.dialogs_DatabaseWriteError, mSystemHandler, "");
                break;
            case ERROR_AIRCRAFT_ALREADY_EXISTS:
                MyPrefs.SendMessage(47, R.string.Logbook_AircraftExists, mSystemHandler, "");
                break;
        }
    }

    private boolean extendAircraftTab0() {
        // Version 2 to 3 step. Adds the check-list, calibration and flight-plan equipment columns
        // in this order, which gives them positions 22 to 44.
        if (db == null)
            return false;
        boolean exist = CheckIfTableExists(AIRCRAFT_TABNAME);
        if (!exist)
            return false; //db not existed
        try {
            // Statements run one by one without a transaction. If one fails, the columns added
            // before it stay, the version is not raised, and the next run starts the list again
            // from the top.
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_CHECK_LIST + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_BARO_CALIBRATION + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_WAKE_TURBULENCE + " INTEGER DEFAULT -1");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_EQUIPMENT + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_SURVELLIANCE + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_EM_RADIO_UHF + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_EM_RADIO_VHF + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_EM_RADIO_ELBA + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_SURVIAL_POLAR1 + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_SURVIAL_POLAR2 + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_SURVIAL_DESERT + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_SURVIAL_MARITIME + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_SURVIAL_JUNGLE + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_JACKETS_LIGHT1 + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_JACKETS_LIGHT2 + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_JACKETS_FLUORES + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_JACKETS_UHF + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_JACKETS_VHF + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_DINGHIES_NUMBER + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_DINGHIES_CAPACITY + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_DINGHIES_COVER + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_DINGHIES_COLOR + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_AIRCARFT_COLOR + " TEXT DEFAULT ''");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean extendAircraftTab1() {
        if (db == null)
            return false;
        boolean exist = CheckIfTableExists(AIRCRAFT_TABNAME);
        if (!exist)
            return false; //db not existed
        try {
            // Version 3 to 4 step: flight rules and type of flight at positions 45 and 46, both
            // defaulting to -1.
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_FLIGHT_RULES + " INTEGER DEFAULT -1");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_TYPE_OF_FLIGHT + " INTEGER DEFAULT -1");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean extendAircraftTab2() {
        if (db == null)
            return false;
        boolean exist = CheckIfTableExists(AIRCRAFT_TABNAME);
        if (!exist)
            return false; //db not existed
        try {
            // Version 4 to 5 step: level type, level value and remarks at positions 47 to 49.
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_LEVEL_TYPE + " INTEGER DEFAULT -1");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_LEVEL_VALUE + " INTEGER DEFAULT  0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_RMK + " TEXT DEFAULT ''");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean extendAircraftTab3() {
        if (db == null)
            return false;
        boolean exist = CheckIfTableExists(AIRCRAFT_TABNAME);
        if (!exist)
            return false; //db not existed
        try {
            // Version 5 to 6 step: other info and the three fuel columns at positions 50 to 53.
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_OTHER_INFO + " TEXT   DEFAULT ''");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_FUEL_TANK_CAPACITY + " DOUBLE DEFAULT -1000000.0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_FUEL_UNUSABLE + " DOUBLE DEFAULT -1000000.0");
            db.execSQL("ALTER TABLE " + AIRCRAFT_TABNAME + " ADD COLUMN " + AIRCRAFT_FUEL_TAXI_CHECKS + " DOUBLE DEFAULT -1000000.0");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private boolean extendPilotTab() {
        if (db == null)
            return false;
        boolean exist = CheckIfTableExists(PILOT_TABNAME);
        if (!exist)
            return false; //db not existed
        try {
            // Version 1 to 2 step: the pilot contact columns at positions 7 to 11, which
            // FillPilotItem reads.
            db.execSQL("ALTER TABLE " + PILOT_TABNAME + " ADD COLUMN " + PILOT_AIRPORT_CODE + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + PILOT_TABNAME + " ADD COLUMN " + PILOT_TELEPHONE + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + PILOT_TABNAME + " ADD COLUMN " + PILOT_EMAIL + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + PILOT_TABNAME + " ADD COLUMN " + PILOT_WWW + " TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + PILOT_TABNAME + " ADD COLUMN " + PILOT_ADDRESS + " TEXT DEFAULT ''");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Close data base
     *
     * @return
     */
    public boolean Close() {
        // Returns false when nothing was opened; after closing, db still holds its reference.
        try {
            if (db == null)
                return false;
            db.close();
            // The counter drops only after a successful close.
            openedNum--;// after db is closed, decrement number of open instances
            return true;
        } catch (SQLiteException se) {
            return false;
        }
    }

    /**
     * Create indexes for aircraft table
     *
     * @return
     */
    public boolean CreateAircraftIndexes() {
        try {
            // The registration index is built with FIFDatabase.GetCreateNoCaseIndexSQL, the helper
            // used here for text columns that queries compare with COLLATE NOCASE.
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(AIRCRAFT_TABNAME, AIRCRAFT_REGISTRATION));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Create indexes for data table
     *
     * @return
     */
    public boolean CreateDataIndexes() {
        try {
            db.execSQL(FIFDatabase.GetCreateIndexSQL(DATA_TABNAME, DATA_LATITUDE));
            db.execSQL(FIFDatabase.GetCreateIndexSQL(DATA_TABNAME, DATA_LONGITUDE));
            db.execSQL(FIFDatabase.GetCreateIndexSQL(DATA_TABNAME, DATA_TIME));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Create indexes for header table
     *
     * @return
     */
    public boolean CreateHeaderIndexes() {
        try {
            // One try covers all seven statements, so the first failure skips the remaining
            // indexes and returns false; the table creators ignore that result.
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(HEADER_TABNAME, HEADER_AIRCRAFT_REGISTRATION));
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(HEADER_TABNAME, HEADER_PILOT1_NAME));
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(HEADER_TABNAME, HEADER_PILOT1_SURNAME));
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(HEADER_TABNAME, HEADER_PILOT2_NAME));
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(HEADER_TABNAME, HEADER_PILOT2_SURNAME));
            db.execSQL(FIFDatabase.GetCreateIndexSQL(HEADER_TABNAME, HEADER_DEPARTURE_TIME));
            db.execSQL(FIFDatabase.GetCreateIndexSQL(HEADER_TABNAME, HEADER_ARRIVAL_TIME));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Create indexes for pilot table
     *
     * @return
     */
    public boolean CreatePilotIndexes() {
        try {
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(PILOT_TABNAME, PILOT_NAME));
            db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(PILOT_TABNAME, PILOT_SURNAME));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Delete aircraft item from table
     *
     * @param ID Aircraft item ID
     * @return 1 on success
     */
    public int DeleteAircraft(long ID) {
        try {
            // Returns the count from SQLiteDatabase.delete: 1 for a removed row, 0 for an unknown
            // id, or -1 on an SQL error. Flight headers refer to aircraft only by registration
            // text, so they are left as they are.
            return db.delete(AIRCRAFT_TABNAME, "(" + AIRCRAFT_ID + "= ?)", new String[]{ID + ""});
        } catch (SQLException se) {
            return -1;
        }
    }

    /**
     * Delete logbook item and all flight data items
     *
     * @param ID             Logbook item ID
     * @param localTrancsion Transaction from local object or called from super object, where transaction is already opened
     * @return 1 success
     */
    public int DeleteLogbookRow(long ID, boolean localTrancsion) {
        try {
            // With localTrancsion false, the caller already holds a transaction, as in
            // SaveLogbookRowFromImport, and these deletes become part of it.
            if (localTrancsion)
                db.beginTransaction();
            // delete header item
            int ret0 = db.delete(HEADER_TABNAME, "(" + HEADER_ID + "= ?)", new String[]{ID + ""});
            // delete logbook data items
            db.delete(DATA_TABNAME, "(" + DATA_MAIN_ID + "= ?)", new String[]{ID + ""});
            // Marking success and ending are both skipped for a caller-owned transaction, leaving
            // commit or rollback to the caller.
            if (localTrancsion)
                db.setTransactionSuccessful();
            if (localTrancsion)
                db.endTransaction();
            // Returns the count of deleted header rows: 1 when found, or 0 for an unknown id even
            // though the point delete still ran. SaveLogbookRowFromImport treats 0 or less as
            // failure.
            return ret0;
        } catch (SQLException se) {
            // close opened transaction
            if (db.inTransaction()) {
                // Ends whatever transaction is open here, whether begun here or by the caller;
                // since setTransactionSuccessful was not called, its work is not committed.
                db.endTransaction();
            }
            return -1;
        }
    }

    /**
     * Delete pilot item from table
     *
     * @param ID Pilot item ID
     * @return 1 on success
     */
    public int DeletePilot(long ID) {
        try {
            return db.delete(PILOT_TABNAME, "(" + PILOT_ID + "= ?)", new String[]{ID + ""});
        } catch (SQLException se) {
            return -1;
        }
    }

    /**
     * Delete indexes from aircraft table
     *
     * @return
     */
    public boolean DropAircraftIndexes() {
        try {
            // Errors such as a missing index are ignored, and true is returned in every case.
            db.execSQL(FIFDatabase.GetDropIndexSQL(AIRCRAFT_TABNAME, AIRCRAFT_REGISTRATION));
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Drop indexes in data table
     *
     * @return
     */
    public boolean DropDataIndexes() {
        // Each drop has its own try, so one failure does not stop the later indexes from being
        // dropped.
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(DATA_TABNAME, DATA_LATITUDE));
        } catch (Exception e) {
        }
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(DATA_TABNAME, DATA_LONGITUDE));
        } catch (Exception e) {
        }
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(DATA_TABNAME, DATA_TIME));
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Drop indexes form header table
     *
     * @return
     */
    public boolean DropHeaderIndexes() {
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_AIRCRAFT_REGISTRATION));
        } catch (Exception e) {
        }
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_PILOT1_NAME));
        } catch (Exception e) {
        }
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_PILOT1_SURNAME));
        } catch (Exception e) {
        }
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_PILOT2_NAME));
        } catch (Exception e) {
        }
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_PILOT2_SURNAME));
        } catch (Exception e) {
        }
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_DEPARTURE_TIME));
        } catch (Exception e) {
        }
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_ARRIVAL_TIME));
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Drop indexes from Pilot table
     *
     * @return
     */
    public boolean DropPilotIndexes() {
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(PILOT_TABNAME, PILOT_NAME));
        } catch (Exception e) {
        }
        try {
            db.execSQL(FIFDatabase.GetDropIndexSQL(PILOT_TABNAME, PILOT_SURNAME));
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Check if aircraft with specified registration already exists
     *
     * @param registration
     * @param exceptID
     * @param foundID
     * @return
     */
    public boolean ExistAircraft(String registration, long exceptID, long[] foundID) {
        long numItems = 0;
        // Finds a case-insensitive registration match on any row other than exceptID. Pass the
        // edited row's id when updating, so an aircraft does not clash with itself, or NO_ID when
        // adding.
        String sql = "" +
                "SELECT * FROM " + AIRCRAFT_TABNAME + " " +
                "WHERE (" + AIRCRAFT_REGISTRATION + "='" + escapeSql(registration) + "' COLLATE NOCASE) AND " +
                "(" + AIRCRAFT_ID + "<>" + exceptID + ")";
        try {
            Cursor cur1 = db.rawQuery(sql, null);
            numItems = cur1.getCount();
            // If foundID is given, it receives the _id, column 0, of the first matching row.
            if (numItems > 0) {
                // return ID of exiting object
                if (foundID != null) {
                    cur1.moveToFirst();
                    foundID[0] = cur1.getLong(0);
                }
                cur1.close();
                return true;
            } else {
                cur1.close();
                return false;
            }
        } catch (SQLException e1) {
        }
        // An SQL error ends here and reports the aircraft as existing, so SaveAircraft and
        // UpdateAircraftWithCheck return ERROR_AIRCRAFT_ALREADY_EXISTS instead of writing.
        return true;
    }

    /**
     * Check if pilot with specified name and surname already exists
     *
     * @param name
     * @param surname
     * @param exceptID
     * @param foundID
     * @return
     */
    public boolean ExistPilot(String name, String surname, long exceptID, long[] foundID) {
        long numItems = 0;
        // Name and surname must both match, ignoring case, so ANNA equals Anna. The row exceptID
        // is skipped, as in ExistAircraft.
        String sql = "" +
                "SELECT * FROM " + PILOT_TABNAME + " " +
                "WHERE " +
                "    (" + PILOT_NAME + "='" + escapeSql(name) + "' COLLATE NOCASE) AND " +
                "(" + PILOT_SURNAME + "='" + escapeSql(surname) + "' COLLATE NOCASE) AND " +
                "(" + PILOT_ID + "<>" + exceptID + ")";
        try {
            Cursor cur1 = db.rawQuery(sql, null);
            numItems = cur1.getCount();
            if (numItems > 0) {
                // return ID of exiting object
                if (foundID != null) {
                    cur1.moveToFirst();
                    foundID[0] = cur1.getLong(0);
                }
                cur1.close();
                return true;
            } else {
                cur1.close();
                return false;
            }
        } catch (SQLException e1) {
        }
        // As in ExistAircraft, a query error counts as an existing pilot.
        return true;
    }

    /**
     * Fill aircraft item from Cursor
     *
     * @param aircraftItem
     * @param cursor
     * @return
     */
    public boolean FillAircraftItem(AircraftItem aircraftItem, Cursor cursor) {
        // Positions follow SELECT * on the aircraft table. Positions 0 to 17 and 20 come from
        // CREATE TABLE; 18 (image), 19 and 21 (reserve columns) are not read. The cursor must
        // already be on a row.
        aircraftItem.mID = cursor.getLong(0);
        aircraftItem.mRegistration = cursor.getString(1);
        aircraftItem.mName = cursor.getString(2);
        aircraftItem.mDesignator = cursor.getString(3);
        aircraftItem.mPlaneType = cursor.getInt(4);
        aircraftItem.mEngineType = cursor.getInt(5);
        aircraftItem.mEngineNum = cursor.getInt(6);
        aircraftItem.mNotes = cursor.getString(7);
        aircraftItem.mCruiseS = cursor.getFloat(8);
        aircraftItem.mCruiseC = cursor.getFloat(9);
        aircraftItem.mClimbS = cursor.getFloat(10);
        aircraftItem.mClimbVS = cursor.getFloat(11);
        aircraftItem.mClimbC = cursor.getFloat(12);
        aircraftItem.mDescendS = cursor.getFloat(13);
        aircraftItem.mDescendVS = cursor.getFloat(14);
        aircraftItem.mDescendC = cursor.getFloat(15);
        aircraftItem.mNoEngineS = cursor.getFloat(16);
        aircraftItem.mNoEngineVS = cursor.getFloat(17);
        // The transponder address is read before the try, so it is set even on a file whose
        // aircraft table has not been extended.
        aircraftItem.mTranspoderAddress = cursor.getInt(20);
        // Positions 22 to 53 exist only after all migrations. If a read here throws, the stack
        // trace is printed and the fields not yet read keep their previous values.
        try {
            aircraftItem.mCheckList = cursor.getString(22);
            aircraftItem.mBaroCalibration = cursor.getString(23);
            aircraftItem.mFPL_AFCT.mWakeTurbulence = cursor.getInt(24);
            aircraftItem.mFPL_AFCT.mEquipments = FlightPlanDef.equipmentsFromString(cursor.getString(25));
            aircraftItem.mFPL_AFCT.mSurveillances = FlightPlanDef.equipmentsFromString(cursor.getString(26));
            aircraftItem.mFPL_AFCT.mEmergencyRadioUHF = cursor.getInt(27);
            aircraftItem.mFPL_AFCT.mEmergencyRadioVHF = cursor.getInt(28);
            aircraftItem.mFPL_AFCT.mEmergencyRadioELBA = cursor.getInt(29);
            aircraftItem.mFPL_AFCT.mSurvival = cursor.getInt(30);
            aircraftItem.mFPL_AFCT.mSurvivalPolar = cursor.getInt(31);
            aircraftItem.mFPL_AFCT.mSurvivalDesert = cursor.getInt(32);
            aircraftItem.mFPL_AFCT.mSurvivalMaritime = cursor.getInt(33);
            aircraftItem.mFPL_AFCT.mSurvivalJungle = cursor.getInt(34);
            aircraftItem.mFPL_AFCT.mJackets = cursor.getInt(35);
            aircraftItem.mFPL_AFCT.mJacketsLight = cursor.getInt(36);
            aircraftItem.mFPL_AFCT.mJacketsFluores = cursor.getInt(37);
            aircraftItem.mFPL_AFCT.mJacketsUHF = cursor.getInt(38);
            aircraftItem.mFPL_AFCT.mJacketsVHF = cursor.getInt(39);
            aircraftItem.mFPL_AFCT.mDinghiesNumber = cursor.getInt(40);
            aircraftItem.mFPL_AFCT.mDinghiesCapacity = cursor.getInt(41);
            aircraftItem.mFPL_AFCT.mDinghiesCover = cursor.getInt(42);
            aircraftItem.mFPL_AFCT.mDinghiesColor = cursor.getString(43);
            aircraftItem.mFPL_AFCT.mAircraftColor = cursor.getString(44);
            aircraftItem.mFPL_AFCT.mFlightRules = cursor.getInt(45);
            aircraftItem.mFPL_AFCT.mTypeOfFlight = cursor.getInt(46);
            aircraftItem.mFPL_AFCT.mLevelType = cursor.getInt(47);
            aircraftItem.mFPL_AFCT.mLevelValue = cursor.getInt(48);
            aircraftItem.mFPL_AFCT.mRemarks = cursor.getString(49);
            aircraftItem.mFPL_AFCT.mOtherInfo = cursor.getString(50);
            aircraftItem.mFuelTankCapacity= cursor.getFloat(51);
            aircraftItem.mFuelUnusable= cursor.getFloat(52);
            aircraftItem.mFuelTaxi= cursor.getFloat(53);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns true in every case, including after a failed read inside the try.
        return true;
    }

    /**
     * Fill logbook data from item
     *
     * @param logbookItem input logbook
     * @param cursor      input cursor from header table
     * @return
     */
    public boolean FillLogbookItem(LogbookItem logbookItem, Cursor cursor, boolean fillAircraftItem) {
        // Positions follow the header CREATE TABLE order; 18 (landings_ifr) and 20 (text_res0) are
        // skipped, and the cursor must already be on a row.
        logbookItem.mID = cursor.getLong(0);
        logbookItem.mAircraft.mRegistration = cursor.getString(1);
        logbookItem.mNotes = cursor.getString(2);
        logbookItem.mPilot1.mName = cursor.getString(3);
        logbookItem.mPilot1.mSurname = cursor.getString(4);
        logbookItem.mPilot1.mPosition = cursor.getInt(5);
        logbookItem.mPilot2.mName = cursor.getString(6);
        logbookItem.mPilot2.mSurname = cursor.getString(7);
        logbookItem.mPilot2.mPosition = cursor.getInt(8);
        logbookItem.mFrom = cursor.getString(9);
        logbookItem.mFromDateTime = cursor.getLong(10);
        logbookItem.mTo = cursor.getString(11);
        logbookItem.mToDateTime = cursor.getLong(12);
        logbookItem.mDurationTotal = cursor.getLong(13);
        logbookItem.mDurationNight = cursor.getLong(14);
        logbookItem.mDurationIFR = cursor.getLong(15);
        logbookItem.mLandingsTotal = cursor.getInt(16);
        logbookItem.mLandingsNight = cursor.getInt(17);
        // Position 19 is the column named type, which holds the issue type.
        logbookItem.mIssueType = cursor.getInt(19);
        // Position 21 is int_res0, the column HEADER_TRACK_LENGTH_METRE names.
        logbookItem.mFlightTrackMetre = cursor.getLong(21);
        // find aircraft
        if (fillAircraftItem) {
            // With fillAircraftItem set, the stored registration is replaced by the full aircraft
            // row. If no aircraft has that registration, mAircraft keeps just the registration and
            // mError is set to 1.
            AircraftItem tempAircraftItem = GetAircraft(logbookItem.mAircraft.mRegistration);
            if (tempAircraftItem != null)
                logbookItem.mAircraft = tempAircraftItem;
            else
                logbookItem.mError = 1;
        }
        return true;
    }

    /**
     * Fill pilot item from cursor
     *
     * @param pilotItem
     * @param cursor
     * @return
     */
    public boolean FillPilotItem(PilotItem pilotItem, Cursor cursor) {
        // Positions 0 to 2 are id, name and surname; 3 to 6, the image and reserve columns, are
        // skipped.
        pilotItem.mID = cursor.getLong(0);
        pilotItem.mName = cursor.getString(1);
        pilotItem.mSurname = cursor.getString(2);
        // If reading positions 7 to 11 throws, as on a pilot table without the contact columns,
        // all five contact fields are set to empty text.
        try{
            pilotItem.mAirportCode=cursor.getString(7);
            pilotItem.mTelephone=cursor.getString(8);
            pilotItem.mEmail=cursor.getString(9);
            pilotItem.mWww=cursor.getString(10);
            pilotItem.mAddress=cursor.getString(11);
        }catch(Exception e) {
            pilotItem.mAirportCode="";
            pilotItem.mTelephone="";
            pilotItem.mEmail="";
            pilotItem.mWww="";
            pilotItem.mAddress="";
        }

        return true;
    }

    /**
     * Find logbook line accorting for departed time and landed time
     *
     * @param logbookItem Specifies departed time and landed time of searhed row
     * @return ID if row already exists, otherwise -1
     */
    public long FindLogBookRow(LogbookItem logbookItem) {
        // A row counts as the same flight when its departure and arrival times are both equal. The
        // id of the first such row is returned, or -1 when none exists or the query fails.
        String sql = "SELECT " + HEADER_ID + " FROM " + HEADER_TABNAME + " WHERE ((" +
                HEADER_DEPARTURE_TIME + "=" + logbookItem.mFromDateTime + ") AND (" +
                HEADER_ARRIVAL_TIME + "=" + logbookItem.mToDateTime + "))";
        try {
            Cursor cur = db.rawQuery(sql, null);
            if ((cur != null) && (cur.getCount() > 0)) {
                cur.moveToFirst();
                long result = cur.getLong(0);
                cur.close();
                return result;
            }
        } catch (SQLException e1) {
            return -1;
        }
        return -1;
    }

    /**
     * Read Aircraft item from table correspoding to defined ID
     *
     * @param ID Item ID
     * @return
     */
    public AircraftItem GetAircraft(long ID) {
        // Returns null when the id is not present or when the query or the filling throws.
        AircraftItem retParam = null;
        // find object
        String sql = "SELECT * FROM " + AIRCRAFT_TABNAME + " WHERE " + AIRCRAFT_ID + "=" + ID;
        try {
            Cursor cur1 = db.rawQuery(sql, null);
            if (cur1.getCount() == 0) {
                cur1.close();
                return retParam;// not found-> return with null
            }
            // read item
            cur1.moveToFirst();
            retParam = new AircraftItem();
            // _id is the primary key, so the first row is the only one.
            FillAircraftItem(retParam, cur1);
            cur1.close();
            return retParam;
        } catch (Exception e1) { // some error occured
        }
        retParam = null;
        return retParam;
    }

    /**
     * Read aircraft item from table according for aircraft registration
     *
     * @param registration
     * @return null if not found
     */
    public AircraftItem GetAircraft(String registration) {
        AircraftItem retParam = null;
        try {
            // Null input returns null without touching the database.
            if ((registration == null) || (registration == "")) return null;
            // find object
            String sql = "SELECT * FROM " + AIRCRAFT_TABNAME + " WHERE " + AIRCRAFT_REGISTRATION + "='" + escapeSql(registration) + "' COLLATE NOCASE";
            // The registration is compared ignoring case. If several rows match, only the first is
            // read; SaveAircraft and UpdateAircraftWithCheck check for such duplicates before
            // writing.
            Cursor cur1 = db.rawQuery(sql, null);
            if (cur1.getCount() == 0) {
                cur1.close();
                return retParam;// not found-> return with null
            }
            // read item
            cur1.moveToFirst();
            retParam = new AircraftItem();
            FillAircraftItem(retParam, cur1);
            cur1.close();
            return retParam;
        } catch (Exception e1) { // some error occured
        }
        retParam = null;
        return retParam;
    }

    /**
     * Open cursor for aircraft table
     *
     * @return curosr on success, otherwise null
     */
    public Cursor GetAircraftCursor() {
        try {
            // Returns full rows ordered by registration, ignoring case. The caller must close the
            // returned cursor, and null means the query failed.
            String sql = ("SELECT * FROM " + AIRCRAFT_TABNAME + " ORDER BY " + AIRCRAFT_REGISTRATION + " COLLATE NOCASE");
            return db.rawQuery(sql, null);
        } catch (SQLException se1) {
        }
        return null;
    }

    /**
     * Get data cursor of a logbook item, limited to the area around the center
     *
     * @param mainItemID used to find data lines, correspodign with this logbook item
     * @return
     */
    public Cursor GetDataCursor(long mainItemID, String fields4Export, float centerLatitude, float centerLongitude, float radius_M) {
        // Radii above 1851000 metres are cut down to that value before the area is built.
        if(radius_M>1851000.0f)
            radius_M=1851000.0f;

        // CoordArea turns the center and radius into minimum and maximum latitude and longitude,
        // which GetWhereLongitudeCondition turns into a latitude/longitude box filter.
        CoordArea coordArea = CoordArea.createCoordArea(centerLatitude, centerLongitude, radius_M);
        // fields4Export goes into the SQL as raw text, so it must be a valid column list such as
        // DATA_LATITUDE + "," + DATA_LONGITUDE.
        String sql1 = "SELECT " + fields4Export + " FROM " + DATA_TABNAME + " WHERE (" +
                DATA_MAIN_ID + "=" + mainItemID + ")";
        // add longitude condition
        sql1 += GetWhereLongitudeCondition(coordArea.minLat, coordArea.maxLat, coordArea.minLon, coordArea.maxLon);
        // add order by statement
        sql1 += " ORDER BY " + DATA_TIME;
        // Points come back ordered by time; null means the query failed.
        try {
            return db.rawQuery(sql1, null);
        } catch (SQLException se1) {
        }
        return null;
    }

    /**
     * Get data cursor of a logbook item ordered by time
     *
     * @param mainItemID
     * @param whatFieljds
     * @param selection
     * @return
     */
    public Cursor GetDataCursor(long mainItemID, String whatFieljds, String selection) {
        // selection is appended as raw text after ORDER BY time. getfistTrackCoord passes "LIMIT
        // 1" to get the earliest point, and recalculateFlightTrackMetre passes an empty string to
        // get all points.
        String sql1 = "SELECT " + whatFieljds + " FROM " + DATA_TABNAME + " WHERE " + DATA_MAIN_ID + "=" + mainItemID + " ORDER BY " + DATA_TIME + " " + selection;
        try {
            return db.rawQuery(sql1, null);
        } catch (SQLException se1) {
        }
        return null;
    }

    // return data item from cursor
    public LogbookTrackItem GetDataItem(Cursor cursor) {
        // Expects a cursor that selects every data column in table order: id, main_id, latitude,
        // longitude, altitude, speed, time.
        LogbookTrackItem dataItem = new LogbookTrackItem();
        dataItem.mID = cursor.getLong(0);
        dataItem.mMainID = cursor.getLong(1);
        dataItem.mLatitude = cursor.getFloat(2);
        dataItem.mLongitude = cursor.getFloat(3);
        dataItem.mAltitude_M = cursor.getFloat(4);
        dataItem.mSpeed_kmh = cursor.getFloat(5);
        dataItem.mDateTime = cursor.getLong(6);
        return dataItem;
    }

    /**
     * Open cursor for for logbook table
     *
     * @return curosr on success, otherwise null
     */
    public Cursor GetLogbookCursor(AircraftItem aircraftItem, PilotItem pilotItem, long fromDateTime, long toDateTime, boolean ascending) {
        // Ascending is SQL's default, so only the descending case adds a keyword.
        String asc = ascending ? "" : " DESC";
        // Example: with no filters and ascending false, this runs "SELECT * FROM lb_headers ORDER
        // BY departure_time DESC".
        String sql1 = "SELECT * FROM " + HEADER_TABNAME + AddWhereToLogBookCursor(aircraftItem, pilotItem, fromDateTime, toDateTime) + " ORDER BY " + HEADER_DEPARTURE_TIME + asc;
        try {
            return db.rawQuery(sql1, null);
        } catch (SQLException se1) {
        }
        return null;
    }

    /**
     * Read Logbook item from table correspoding to defined ID
     *
     * @param ID Item ID
     * @return
     */
    public LogbookItem GetLogbookItem(long ID) {
        LogbookItem retParam = null;
        // find object
        String sql1 = "SELECT * FROM " + HEADER_TABNAME + " WHERE " + HEADER_ID + "=" + ID;
        Cursor cur1;
        try {
            // A failed query returns null, just like a missing id.
            cur1 = db.rawQuery(sql1, null);
        } catch (SQLException se1) { // some error occured
            return retParam;
        }
        if (cur1.getCount() == 0) {
            cur1.close();
            return null;// not found-> return with null
        }
        // read item
        cur1.moveToFirst();
        retParam = new LogbookItem();
        // Passing true also loads the aircraft row, so mError is 1 when no aircraft has the stored
        // registration.
        FillLogbookItem(retParam, cur1, true);
        cur1.close();
        return retParam;
    }

    /**
     * Read Pilot item from table correspoding to defined ID
     *
     * @param ID Item ID
     * @return
     */
    public PilotItem GetPilot(long ID) {
        PilotItem retParam = null;
        // find object
        String sql = "SELECT * FROM " + PILOT_TABNAME + " WHERE " + PILOT_ID + "=" + ID;
        Cursor cur1;
        try {
            // A failed query returns null, the same as an unknown id.
            cur1 = db.rawQuery(sql, null);
        } catch (SQLException se1) { // some error occured
            return retParam;
        }
        if (cur1.getCount() == 0) {
            cur1.close();
            return null;// not found-> return with null
        }
        // read item
        cur1.moveToFirst();
        retParam = new PilotItem();
        // The contact fields fall back to empty text on a file whose pilot table lacks them.
        FillPilotItem(retParam, cur1);
        cur1.close();
        return retParam;
    }

    /**
     * Open cursor for pilots table
     *
     * @return curosr on success, otherwise null
     */
    public Cursor GetPilotCursor() {
        try {
            // Sorted by surname and then by name, both ignoring case; the caller must close the
            // cursor.
            String sql = ("SELECT * FROM " + PILOT_TABNAME + " ORDER BY " + PILOT_SURNAME +
                    " COLLATE NOCASE," + PILOT_NAME + " COLLATE NOCASE");
            return db.rawQuery(sql, null);
        } catch (SQLException se1) {
        }
        return null;
    }

    /**
     * Opens logbook for reading and writing
     *
     * @return
     */
    public boolean Open(boolean checkVersion) {
        // The folder is created first, because opening with CREATE_IF_NECESSARY creates the file
        // but not its parent directories.
        new File(DataFolderDlg.GetDatabaseDirectory()).mkdirs();
        try {
            db = SQLiteDatabase.openDatabase(DataFolderDlg.GetLogBookFileName(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            // Counted as soon as the file opens, before any migration.
            openedNum++;// increment number of open instances
        } catch (SQLiteException se) {
            db = null;
            return false;
        }
        // With checkVersion set, the result is that of the migrations. A false result leaves the
        // database open, so Close is still needed.
        if (checkVersion)
            return CheckVersion();
        return true;
    }

    /**
     * Opens logbook for only reading
     *
     * @return
     */
    public boolean OpenForReadOnly() {
        new File(DataFolderDlg.GetDatabaseDirectory()).mkdirs();
        try {
            // No migrations run and the file is not created, so this fails when the file does not
            // exist yet.
            db = SQLiteDatabase.openDatabase(DataFolderDlg.GetLogBookFileName(), null, SQLiteDatabase.OPEN_READONLY);
            openedNum++;// increment number of open instances
            return true;
        } catch (SQLiteException se) {
            db = null;
            return false;
        }
    }

    /**
     * Save new aircraft to table
     *
     * @param aircraftItem Aircraft item
     * @return 0 for succes, otherwise error
     */
    public int SaveAircraft(AircraftItem aircraftItem) {
        // check if object already exists
        boolean itemExists = ExistAircraft(aircraftItem.mRegistration, -1, null);
        // NO_ID excludes no row, so any aircraft with the same registration, ignoring case, blocks
        // the save.
        if (itemExists) return ERROR_AIRCRAFT_ALREADY_EXISTS;
        // prepare data
        ContentValues newItem = FillAircraftContentValues(aircraftItem);
        //veri to SQLite database
        try {
            // The new row id is written back into the item.
            aircraftItem.mID = db.insertOrThrow(AIRCRAFT_TABNAME, null, newItem);
            return ERROR_OK;
        } catch (SQLException se1) {
        }
        return ERROR_SAVE_TO_DB;
    }

    /**
     * Save logbook item to table
     *
     * @param logbookItem To be saved
     * @return 0 for success, otherwise error
     */
    public int SaveLogbookRow(LogbookItem logbookItem) {
        // prepare data
        ContentValues newItem = FillLogbookContentValues(logbookItem);
        //veri to SQLite database
        try {
            // There is no duplicate check here. SaveLogbookRowFromImport calls FindLogBookRow
            // first, and the new id goes into logbookItem.mID for linking the track points.
            logbookItem.mID = db.insertOrThrow(HEADER_TABNAME, null, newItem);
            return ERROR_OK;
        } catch (SQLException se1) {
        }
        return ERROR_SAVE_TO_DB;
    }

    /**
     * Save logbook with associated flight track
     *
     * @param logbookItem          Logbook to be saved
     * @param flightTrack          List of associated flight track items
     * @param replaceExistligLines True = replace line, false = abort import if row already eists
     * @return ERROR_OK on succes, otherwise error code
     */
    public int SaveLogbookRowFromImport(LogbookItem logbookItem, ArrayList<LogbookTrackItem> flightTrack, boolean replaceExistligLines) {
        // Looks for a header with the same departure and arrival times; without permission to
        // replace, a match stops the import before anything is written.
        long existRowID = FindLogBookRow(logbookItem);
        // Example: with replaceExistligLines false and an existing row 12, the result is
        // ERROR_ROW_ALREADY_EXISTS. With true, row 12 and its points are deleted inside the
        // transaction before the new row is inserted.
        if((!replaceExistligLines)&&(existRowID>=0))
            return ERROR_ROW_ALREADY_EXISTS;
        try {
            // start uisng transaction
            db.beginTransaction();
            // if already exists, then first delete existing line
            if (existRowID >= 0) {
                // The delete joins this transaction (argument false), so a later failure also
                // undoes it.
                if (DeleteLogbookRow(existRowID, false) <= 0) { //if can't delete then abort
                    db.endTransaction();
                    return ERROR_SAVE_TO_DB;
                }
            }
            // firstly save logbook row
            int saveResult = SaveLogbookRow(logbookItem);
            // Each early exit ends the transaction without marking it successful, so the delete
            // and any inserts done so far are rolled back.
            if (saveResult != ERROR_OK) {
                db.endTransaction();
                return saveResult;
            }
            // now save associated items
            for (LogbookTrackItem cfltItem : flightTrack) {
                // Every point is tied to the id the header insert just produced, overwriting any
                // main_id it already carried.
                cfltItem.mMainID = logbookItem.mID;
                saveResult = SaveLogbookTrackItem(cfltItem);
                if (saveResult != ERROR_OK) {
                    db.endTransaction();
                    return saveResult;
                }
            }
            // Commit happens only after the header and every point have been inserted.
            db.setTransactionSuccessful();
            db.endTransaction();
            return ERROR_OK;
        }catch (SQLException se1) { // DB error
            // The rollback sits in its own try, so an error while ending the transaction still
            // leads to ERROR_SAVE_TO_DB.
            try {
                if (db.inTransaction())
                    db.endTransaction();
            }catch(SQLiteException se){
            }
            return ERROR_SAVE_TO_DB;
        }
    }

    /**
     * Save logbook flight track
     *
     * @param cfltItem Item to be saved
     * @return 0 for success, otherwise error
     */
    public int SaveLogbookTrackItem(LogbookTrackItem cfltItem) {
        // prepare data
        ContentValues newItem = FillLogbookTrackValues(cfltItem);
        //veri to SQLite database
        try {
            // The point's new row id is written back into the item.
            cfltItem.mID = db.insertOrThrow(DATA_TABNAME, null, newItem);
            return ERROR_OK;
        } catch (SQLException se1) {
        }
        return ERROR_SAVE_TO_DB;
    }

    /**
     * Save new pilot to table
     *
     * @param pilotItem Pilot item
     * @return 0 for succes, otherwise error
     */
    public int SavePilot(PilotItem pilotItem) {
        // check if object already exists
        boolean itemExists = ExistPilot(pilotItem.mName, pilotItem.mSurname, -1, null);
        // Same rule as SaveAircraft: any pilot with an equal name and surname, ignoring case,
        // blocks the save.
        if (itemExists) return ERROR_PILOT_ALREADY_EXISTS;
        // prepare data
        ContentValues newItem = FillPilotContentValues(pilotItem);
        //veri to SQLite database
        try {
            pilotItem.mID = db.insertOrThrow(PILOT_TABNAME, null, newItem);
            return ERROR_OK;
        } catch (SQLException se1) {
        }
        return ERROR_SAVE_TO_DB;
    }

    //update Aircraft table item
    public int UpdateAircraftWithCheck(AircraftItem aircraftItem, long aircraftItemID) {
        // check if aircraft with defined registration already exists
        boolean itemExists = ExistAircraft(aircraftItem.mRegistration, aircraftItemID, null);
        // The row being edited is excluded from the check. Keeping the same registration is
        // allowed; taking another aircraft's registration is not.
        if (itemExists) return ERROR_AIRCRAFT_ALREADY_EXISTS;
        // edit existing data
        ContentValues newItem = FillAircraftContentValues(aircraftItem);
        try {
            // 0 + aircraftItemID is a numeric sum that leaves the id unchanged before it becomes
            // text, so 42 becomes "42".
            int ret = db.update(AIRCRAFT_TABNAME, newItem, "(" + AIRCRAFT_ID + " = ?)", new String[]{0 + aircraftItemID + ""});
            // If zero rows were updated, meaning the id does not exist, the result is
            // ERROR_SAVE_TO_DB.
            if (ret > 0) {
                aircraftItem.mID = aircraftItemID;
                return ERROR_OK;
            }
        } catch (SQLException se1) {
        }
        return ERROR_SAVE_TO_DB;
    }

    /**
     * Update  header table item
     *
     * @param logbookItem   To be updated item
     * @param logbookItemID ID of updated item
     * @return 0 for success, otherwise error
     */
    public int UpdateLogbookRow(LogbookItem logbookItem, long logbookItemID) {
        // edit existing data
        ContentValues newItem = FillLogbookContentValues(logbookItem);
        try {
            // There is no duplicate check. The id must exist, or zero rows change and
            // ERROR_SAVE_TO_DB is returned; mergeLogbookRows tests this result against ERROR_OK,
            // which is 0.
            int ret = db.update(HEADER_TABNAME, newItem, "(" + HEADER_ID + " = ?)", new String[]{0 + logbookItemID + ""});
            if (ret > 0) {
                logbookItem.mID = logbookItemID;
                return ERROR_OK;
            }
        } catch (SQLException se1) {
        }
        return ERROR_SAVE_TO_DB;
    }

    //update Pilot table item
    public int UpdatePilotWithCheck(PilotItem pilotItem, long pilotItemID) {
        // check if pilot with defined name already exists
        boolean itemExists = ExistPilot(pilotItem.mName, pilotItem.mSurname, pilotItemID, null);
        // The edited pilot's own row is excluded from the name clash check.
        if (itemExists) return ERROR_PILOT_ALREADY_EXISTS;
        // edit existing data
        ContentValues newItem = FillPilotContentValues(pilotItem);
        try {
            // The update changes name, surname and contact columns only; the id in the where
            // argument is turned into text the same way as in UpdateAircraftWithCheck.
            int ret = db.update(PILOT_TABNAME, newItem, "(" + PILOT_ID + " = ?)", new String[]{0 + pilotItemID + ""});
            if (ret > 0) {
                pilotItem.mID = pilotItemID;
                return ERROR_OK;
            }
        } catch (SQLException se1) {
        }
        return ERROR_SAVE_TO_DB;
    }

    private boolean CheckIfTableExists(String tableName) {
        try {
            // sqlite_master lists the tables of the file, so a returned row means the named table
            // exists. The class calls this only with its own table-name constants.
            String sqlCommand = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'";
            Cursor cur1 = db.rawQuery(sqlCommand, null);
            if (cur1 != null) {
                if (cur1.getCount() > 0) {
                    cur1.close();
                    return true;
                }
                cur1.close();
            }
        } catch (SQLiteException se) {
        }catch (IllegalStateException e){
        }
        // Errors caught above also give false, so the create steps try CREATE TABLE and the
        // migration steps stop.
        return false;
    }

    // open aircraft curosr, read colunns speified with columns parameter
    public Cursor getAircraftCursor(String columns) {
        // columns goes into the SQL as raw text, the same way GetDataCursor handles its field
        // list.
        String sql = "SELECT " + columns + " FROM " + AIRCRAFT_TABNAME + " ORDER BY " + AIRCRAFT_REGISTRATION + " COLLATE NOCASE";
        try {
            return db.rawQuery(sql, null);
        } catch (SQLException se1) {
        }
        return null;
    }

    // return string array of all aircraft registrations
    public String[] getAllAircraftRegistrations() {
        try {
            Cursor curAll = getAircraftCursor(AIRCRAFT_REGISTRATION);
            if (curAll == null) return null;
            // An empty table gives null, not an empty array, so callers must check for null.
            if (curAll.getCount() == 0) {
                curAll.close();
                return null;
            }
            // The array is sized from the row count and filled in cursor order, sorted by
            // registration.
            String[] retParam = new String[curAll.getCount()];
            curAll.moveToFirst();// move to first
            int index = 0;
            while (!curAll.isAfterLast()) {
                retParam[index] = curAll.getString(0);
                curAll.moveToNext();
                index++;
            }
            curAll.close();
            return retParam;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Loads every pilot, sorted as in GetPilotCursor; an empty table or an error gives null.
     */
    public PilotItem[] getAllPilots() {
        try {
            Cursor curAll = GetPilotCursor();
            if (curAll == null) return null;
            if (curAll.getCount() == 0) {
                curAll.close();
                return null;
            }
            PilotItem[] retParam = new PilotItem[curAll.getCount()];
            curAll.moveToFirst();// move to first
            int index = 0;
            while (!curAll.isAfterLast()) {
                retParam[index] = new PilotItem();
                FillPilotItem(retParam[index], curAll);
                index++;
                curAll.moveToNext();
            }
            curAll.close();
            return retParam;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // retrieves coordinate of first logbook point
    public boolean getfistTrackCoord(long rowID, float[] latLong) {
        // LIMIT 1 after ORDER BY time picks the earliest point of the flight.
        Cursor cursor = GetDataCursor(rowID, DATA_LATITUDE + "," + DATA_LONGITUDE, "LIMIT 1");
        if (cursor == null) return false;
        try {
            // With no points the result is false, and latLong is left untouched.
            if (cursor.getCount() == 0) {
                cursor.close();
                return false;
            }
            cursor.moveToFirst();
            // latLong needs at least two slots: latitude goes to index 0 and longitude to index 1.
            latLong[0] = cursor.getFloat(0);
            latLong[1] = cursor.getFloat(1);
            cursor.close();
        } catch (Exception e) {
            try {
                cursor.close();
            } catch (Exception e1) {
            }
            return false;
        }
        return true;
    }

    // merge rows in logbook, logbook 1 is appended to logbook 0 and its flight track is moved to logbook 0
    public boolean mergeLogbookRows(LogbookItem logbookItem0, LogbookItem logbookItem1, boolean beginTransaction) {
        // update logbook 0
        logbookItem0.mTo = logbookItem1.mTo;
        // Row 1 is treated as following row 0: the merged flight keeps row 0's departure and takes
        // row 1's arrival. Example: row 0 from 1000 to 2000 and row 1 from 2500 to 5000 give a
        // total of 5000 - 1000 = 4000, which includes the gap between the flights.
        logbookItem0.mToDateTime = logbookItem1.mToDateTime;
        // If departure is later than arrival, the total would be negative, so it is clamped to 0.
        logbookItem0.mDurationTotal = logbookItem0.mToDateTime - logbookItem0.mFromDateTime;
        if(logbookItem0.mDurationTotal<0)
            logbookItem0.mDurationTotal=0;
        // Night and IFR time and the landings are summed, not recomputed; landings_ifr is not
        // handled because the header values never include it.
        logbookItem0.mDurationNight += logbookItem1.mDurationNight;
        logbookItem0.mDurationIFR += logbookItem1.mDurationIFR;
        logbookItem0.mLandingsTotal += logbookItem1.mLandingsTotal;
        logbookItem0.mLandingsNight += logbookItem1.mLandingsNight;
        // Lengths are summed only when both are above 0; otherwise 0 is stored. Either way, the
        // value is recomputed from the merged track below.
        if((logbookItem0.mFlightTrackMetre>0)&&(logbookItem1.mFlightTrackMetre>0))
            logbookItem0.mFlightTrackMetre += logbookItem1.mFlightTrackMetre;
        else
            logbookItem0.mFlightTrackMetre=0;
        // prepare flight track for update
        ContentValues desideID = new ContentValues();
        // These values repoint every track point of row 1 to row 0's id.
        desideID.put(DATA_MAIN_ID, logbookItem0.mID);
        try {
            // start transaction
            if (beginTransaction)
                db.beginTransaction();
            // delete logbook 1
            int ret1 = 0, ret2 = 0, ret3 = 0;
            // Row 1's header is deleted directly, not through DeleteLogbookRow, because its points
            // are moved rather than deleted.
            ret1 = db.delete(HEADER_TABNAME, "(" + HEADER_ID + "= ?)", new String[]{logbookItem1.mID + ""});
            // update logbook 0
            ret2 = UpdateLogbookRow(logbookItem0, logbookItem0.mID);
            // move flight track items to logbook 0
            ret3 = db.update(DATA_TABNAME, desideID, "(" + DATA_MAIN_ID + "= ?)", new String[]{logbookItem1.mID + ""});
            // recalculate flight track length
            recalculateFlightTrackMetre(logbookItem0);
            // The second update stores the length computed from the merged points; its result is
            // not part of the success test.
            UpdateLogbookRow(logbookItem0, logbookItem0.mID);
            // Success needs exactly one deleted header, ERROR_OK (0) from the first update, and a
            // non-negative moved-point count. Otherwise the transaction, when this method owns it,
            // is ended without commit.
            if ((ret1 == 1) && (ret2 == 0) && (ret3 >= 0)) {
                if (beginTransaction)
                    db.setTransactionSuccessful();
                if (beginTransaction)
                    db.endTransaction();
                return true;
            } else {
                if (beginTransaction)
                    db.endTransaction();
                return false;
            }
        } catch (SQLException se1) { // some DB error occured
            // On an SQL error, the open transaction is ended without commit, even when the caller
            // began it. logbookItem0 keeps its changed in-memory values whatever the outcome.
            if (db.inTransaction())
                db.endTransaction();
            return false;
        }
    }

    public boolean readPilot(PilotItem pilotItem) {
        // Looks the pilot up by name and surname, ignoring case, and fills the passed item from
        // the first match.
        String sql = "SELECT * FROM " + PILOT_TABNAME + " WHERE (" + PILOT_NAME + "='" + escapeSql(pilotItem.mName) + "' COLLATE NOCASE) AND (" +
                PILOT_SURNAME + "='" + escapeSql(pilotItem.mSurname) + "' COLLATE NOCASE)";
        try {
            Cursor cur = db.rawQuery(sql, null);
            // With no match, the item keeps its values and the method still returns true; false
            // means only that the query failed.
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                FillPilotItem(pilotItem, cur);
            }
            cur.close();
            return true;
        } catch (SQLException se) {
            return false;
        }
    }

    public boolean recalculateFlightTrackMetre(LogbookItem logbookItem) {
        // Each segment distance is multiplied by 1.02 before it is added.
        double KRATIO = 1.02;
        // Points come back ordered by time, so the sum follows the flight path.
        Cursor trackCursor = GetDataCursor(logbookItem.mID, DATA_LATITUDE + "," + DATA_LONGITUDE + "," + DATA_SPEED, "");
        if (trackCursor != null) {
            try {
                logbookItem.mFlightTrackMetre = 0;
                // With fewer than two points, the length stays 0.
                if (trackCursor.getCount() >= 2) {
                    // there are at least two points
                    trackCursor.moveToFirst();
                    // The first loop pass measures the first point against itself and adds 0.
                    // Example: segment distances of 1000 and 500 between three points give (0 +
                    // 1000 + 500) * 1.02 = 1530.
                    float prevLat = trackCursor.getFloat(0);
                    float prevLon = trackCursor.getFloat(1);
                    while (!trackCursor.isAfterLast()) {
                        // calulate distance netween two neighbor points
                        float lat = trackCursor.getFloat(0);
                        float lon = trackCursor.getFloat(1);
                        // NavigationEngine.GetDistanceBetween supplies the distance for each pair
                        // of neighbouring points.
                        logbookItem.mFlightTrackMetre += KRATIO * NavigationEngine.GetDistanceBetween(prevLat, prevLon, lat, lon);
                        // bound as previous and move to next point
                        prevLat = lat;
                        prevLon = lon;
                        trackCursor.moveToNext();
                    }
                }
                trackCursor.close();
            } catch (SQLException se1) {
                try {
                    trackCursor.close();
                } catch (Exception e) {
                }
                return false;
            }
            // True means the length was recomputed in memory only, so callers such as
            // mergeLogbookRows must still save the row. When the cursor is null, false is returned
            // and the old length is kept.
            return true;
        } else
            return false;
    }
}
