/*
 * Stores flight plans in one SQLite table in an on-device database file and converts between table
 * rows and FlightPlan objects. Each instance holds one connection. openOrCreate opens the file for
 * writing and, while its version is 0, builds the table and indexes. open opens the file
 * read-only, and close releases the connection. delete, getFlightPlan, queryFlightPlans, insert
 * and update all use that connection, so an open method must succeed first. toContentValues maps a
 * plan to columns by name, and fromCursor maps it back by column position in the CREATE TABLE
 * order.
 */
package app.flightplan;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;

import java.io.File;

public class FlightPlanDb
{
		// --------------------------------------------------
        public final static String DATABASE_FILENAME = "flight_plans.db";
		
        public final static int ERROR_OK = 0;
        public final static int ERROR_UNABLE_OPEN_DB = 1;
        public final static int ERROR_CLOSE_DB = 2;
        public final static int ERROR_WRITE_TO_DB = 3;

        /**
         * Counts opens minus closes across every instance because it is static. openOrCreate and
         * open increment it only after openDatabase returns, and close decrements it only when a
         * connection object exists.
         */
        private static int openedNum;
        /**
         * Connection owned by this instance; it is null until an open method succeeds and is reset
         * to null when opening throws, and all data methods use it directly.
         */
        private SQLiteDatabase db = null;

        /**
         * Sentinel id of -1; SQLite AUTOINCREMENT keys are positive, so it cannot match a stored
         * row's id.
         */
        public final static long NO_ID = -1;
        
		// --------------------------------------------------
        // Database table
        public final static String FPL_TABNAME = "fligh_plan";

		// cursor unchangable columns
        public final static String FPL_ID =  "_id"; 
        
		// route part
		private final static String FPL_BTN_ROUTE_NAME = "btn_route_name"; 
		private final static String FPL_BTN_ROUTE_PATH = "btn_route_path"; 
		private final static String FPL_BTN_AIRCRAFT_REG = "btn_aircraft_reg"; 
		private final static String FPL_BTN_PILOT_NAME = "btn_pilot_name"; 
		private final static String FPL_BTN_PILOT_SURNAME = "btn_pilot_surname";
		private final static String FPL_OTHER_INFO_DEP = "otherInfoDEP"; 
		private final static String FPL_OTHER_INFO_DEST = "otherInfoDEST"; 
		private final static String FPL_OTHER_INFO_EET = "otherInfoEET";
		private final static String FPL_OTHER_INFO_TYP = "otherInfoTYP";
		private final static String FPL_OTHER_INFO_ALTN1 = "otherInfoALTN1";
		private final static String FPL_OTHER_INFO_ALTN2 = "otherInfoALTN2";
		private final static String FPL_OTHER_INFO_RMK_PHONE = "otherInfoRMK_Phone";

		private final static String FPL_WAKE_TURBULENCE = "wake_turbulence";
		private final static String FPL_EQUIPMENT = "equipment";
		private final static String FPL_SURVELLIANCE = "survelliance";
		private final static String FPL_EM_RADIO_UHF = "emergency_radio_uhf";
		private final static String FPL_EM_RADIO_VHF = "emergency_radio_vhf";
		private final static String FPL_EM_RADIO_ELBA = "emergency_radio_elba";
		private final static String FPL_SURVIAL_POLAR1 = "survial_polar1";
		private final static String FPL_SURVIAL_POLAR2 = "survial_polar2";
		private final static String FPL_SURVIAL_DESERT = "survial_desert";
		private final static String FPL_SURVIAL_MARITIME = "survial_maritime";
		private final static String FPL_SURVIAL_JUNGLE = "survial_jungle";
		private final static String FPL_JACKETS_LIGHT1 = "jackets_light1";
		private final static String FPL_JACKETS_LIGHT2 = "jackets_light2";
		private final static String FPL_JACKETS_FLUORES = "jackets_fluores";
		private final static String FPL_JACKETS_UHF = "jackets_uhf";
		private final static String FPL_JACKETS_VHF = "jackets_vhf";
		private final static String FPL_DINGHIES_NUMBER = "dinghies_number";
		private final static String FPL_DINGHIES_CAPACITY = "dinghies_capacity";
		private final static String FPL_DINGHIES_COVER = "dinghies_cover";
		private final static String FPL_DINGHIES_COLOR = "dinghies_colour";
		private final static String FPL_AIRCARFT_COLOR = "aircraft_colour";

		/**
		 * Date of flight, departure time, total EET and endurance are INTEGER columns and
		 * fromCursor reads them back with getLong.
		 */
		private final static String FPL_DATE_OF_FLIGHT = "date_of_flight";
		/**
		 * The constant name says reg but the column is aircraft_ident and holds
		 * FlightPlan.aircraftIdent; the btn_aircraft_reg column above is a separate field.
		 */
		private final static String FPL_AIRCRAFT_REG = "aircraft_ident";
		private final static String FPL_FLIGHT_RULES = "flight_rules";
		private final static String FPL_TYPE_OF_FLIGHT = "type_of_flight";
		private final static String FPL_NUMBER = "number";
		private final static String FPL_TYPE_OF_AIRCRAFT = "type_of_aircraft";
		private final static String FPL_DEP_APT = "dep_apt";
		private final static String FPL_DEP_TIME = "dep_time";
		private final static String FPL_SPEED_TYPE = "speed_type";
		private final static String FPL_SPEED_VALUE = "speed_value";
		private final static String FPL_LEVEL_TYPE = "level_type";
		private final static String FPL_LEVEL_VALUE = "level_value";

		private final static String FPL_ROUTE = "route";
		private final static String FPL_DEST_APT = "dest_apt";
		private final static String FPL_TOTAL_EET = "total_eet";
		private final static String FPL_ALTN1_APT = "altn1_apt";
		private final static String FPL_ALTN2_APT = "altn2_apt";
		private final static String FPL_OTHER_INFO_FIF = "other_info_fif";
		private final static String FPL_OTHER_INFO_USER = "other_info_user";

		private final static String FPL_ENDURANCE = "endurance";
		private final static String FPL_PERSONS = "persons";
		private final static String FPL_REMARKS = "remarks";
		private final static String FPL_PIC = "pic";

		// reserves
		private final static String FPL_RES_INT0 = "res_int0";
		private final static String FPL_RES_INT1 = "res_int1";
		private final static String FPL_RES_INT2 = "res_int2";
		/**
		 * A reserve column reused for the aircraft's other-info text. Its position after the three
		 * reserve integers is index 60, which fromCursor reads, so the reserve columns must keep
		 * their order in CREATE TABLE.
		 */
		private final static String FPL_OTHER_INFO_AIRCRAFT = "res_str0";
		/**
		 * Second reused reserve column; it holds the plan notes and is read at index 61.
		 */
		private final static String FPL_NOTES = "res_str1";
		private final static String FPL_RES_STR2 = "res_str2";
		private final static String FPL_RES_DBL0 = "res_dbl0";


        /* -------------------------------------------------------------
		 * Creates flight plan record content values based on given flight
           plan object.
		 *
		 * @param in      contains flight plan data
		 * @return key/values pairs suitable for database SQLiteDatabase.insert()
		 * --------------------------------------------------------------*/
		public static ContentValues toContentValues(FlightPlan in)
		{
			// Only the columns put here are written. _id is left out so insert lets SQLite assign
			// it. res_int0..2, res_str2 and res_dbl0 are left out, so an insert stores their
			// defaults and an update leaves their values as they are.
			ContentValues values = new ContentValues();

            values.put(FlightPlanDb.FPL_BTN_ROUTE_NAME, in.btnRouteName);
            values.put(FlightPlanDb.FPL_BTN_ROUTE_PATH, in.btnRoutePath);
            values.put(FlightPlanDb.FPL_BTN_AIRCRAFT_REG, in.btnAircraftReg);
            values.put(FlightPlanDb.FPL_BTN_PILOT_NAME, in.btnPilotName);
            values.put(FlightPlanDb.FPL_BTN_PILOT_SURNAME, in.btnPilotSurname);
            values.put(FlightPlanDb.FPL_OTHER_INFO_DEP, in.otherInfoDEP);
            values.put(FlightPlanDb.FPL_OTHER_INFO_DEST, in.otherInfoDEST);
            values.put(FlightPlanDb.FPL_OTHER_INFO_EET, in.otherInfoEET);
            values.put(FlightPlanDb.FPL_OTHER_INFO_TYP, in.otherInfoTYP);
            values.put(FlightPlanDb.FPL_OTHER_INFO_ALTN1, in.otherInfoALTN1);
            values.put(FlightPlanDb.FPL_OTHER_INFO_ALTN2, in.otherInfoALTN2);
            values.put(FlightPlanDb.FPL_OTHER_INFO_RMK_PHONE, in.otherInfoRMK_Phone);

            // Values under fplAircraft share the row with the plan's own fields; fplAircraft is
            // dereferenced without a check, so a plan with a null aircraft object makes this
            // method throw.
            values.put(FlightPlanDb.FPL_WAKE_TURBULENCE, in.fplAircraft.wakeTurbulence);
            // Equipment and surveillance arrays are flattened into one TEXT value by
            // FlightPlan.joinIntArray and rebuilt by FlightPlan.parseIntArray in fromCursor, so
            // the two helpers must stay inverse to each other.
            values.put(FlightPlanDb.FPL_EQUIPMENT, FlightPlan.joinIntArray(in.fplAircraft.equipments));
            values.put(FlightPlanDb.FPL_SURVELLIANCE, FlightPlan.joinIntArray(in.fplAircraft.surveillances));
            values.put(FlightPlanDb.FPL_EM_RADIO_UHF, in.fplAircraft.emergencyRadioUHF);
            values.put(FlightPlanDb.FPL_EM_RADIO_VHF, in.fplAircraft.emergencyRadioVHF);
            values.put(FlightPlanDb.FPL_EM_RADIO_ELBA, in.fplAircraft.emergencyRadioELBA);
            // The POLAR1 column holds fplAircraft.survival and POLAR2 holds survivalPolar;
            // fromCursor reads them back into the same fields at indexes 19 and 20.
            values.put(FlightPlanDb.FPL_SURVIAL_POLAR1, in.fplAircraft.survival);
            values.put(FlightPlanDb.FPL_SURVIAL_POLAR2, in.fplAircraft.survivalPolar);
            values.put(FlightPlanDb.FPL_SURVIAL_DESERT, in.fplAircraft.survivalDesert);
            values.put(FlightPlanDb.FPL_SURVIAL_MARITIME, in.fplAircraft.survivalMaritime);
            values.put(FlightPlanDb.FPL_SURVIAL_JUNGLE, in.fplAircraft.survivalJungle);
            // Likewise, JACKETS_LIGHT1 holds fplAircraft.jackets and JACKETS_LIGHT2 holds
            // jacketsLight, read back at indexes 24 and 25.
            values.put(FlightPlanDb.FPL_JACKETS_LIGHT1, in.fplAircraft.jackets);
            values.put(FlightPlanDb.FPL_JACKETS_LIGHT2,	in.fplAircraft.jacketsLight);
            values.put(FlightPlanDb.FPL_JACKETS_FLUORES, in.fplAircraft.jacketsFluores);
            values.put(FlightPlanDb.FPL_JACKETS_UHF, in.fplAircraft.jacketsUHF);
            values.put(FlightPlanDb.FPL_JACKETS_VHF, in.fplAircraft.jacketsVHF);
            values.put(FlightPlanDb.FPL_DINGHIES_NUMBER, in.fplAircraft.dinghiesNumber);
            values.put(FlightPlanDb.FPL_DINGHIES_CAPACITY, in.fplAircraft.dinghiesCapacity);
            values.put(FlightPlanDb.FPL_DINGHIES_COVER, in.fplAircraft.dinghiesCover);
            values.put(FlightPlanDb.FPL_DINGHIES_COLOR, in.fplAircraft.dinghiesColor);
            values.put(FlightPlanDb.FPL_AIRCARFT_COLOR, in.fplAircraft.aircraftColor);
            values.put(FlightPlanDb.FPL_DATE_OF_FLIGHT, in.dateOfFlight);
            values.put(FlightPlanDb.FPL_AIRCRAFT_REG, in.aircraftIdent);
            // Flight rules, type of flight, level type and level value come from fplAircraft
            // although they sit among the plan-level columns in the table.
            values.put(FlightPlanDb.FPL_FLIGHT_RULES, in.fplAircraft.flightRules);
            values.put(FlightPlanDb.FPL_TYPE_OF_FLIGHT, in.fplAircraft.typeOfFlight);
            values.put(FlightPlanDb.FPL_NUMBER, in.number);
            values.put(FlightPlanDb.FPL_TYPE_OF_AIRCRAFT, in.typeOfAircraft);
            values.put(FlightPlanDb.FPL_DEP_APT, in.depApt);
            values.put(FlightPlanDb.FPL_DEP_TIME, in.depTime);
            values.put(FlightPlanDb.FPL_SPEED_TYPE, in.speedType);
            values.put(FlightPlanDb.FPL_SPEED_VALUE, in.speedValue);
            values.put(FlightPlanDb.FPL_LEVEL_TYPE, in.fplAircraft.levelType);
            values.put(FlightPlanDb.FPL_LEVEL_VALUE, in.fplAircraft.levelValue);
            values.put(FlightPlanDb.FPL_ROUTE, in.route);
            values.put(FlightPlanDb.FPL_DEST_APT, in.destApt);
            values.put(FlightPlanDb.FPL_TOTAL_EET, in.totalEet);
            values.put(FlightPlanDb.FPL_ALTN1_APT, in.altnApt1);
            values.put(FlightPlanDb.FPL_ALTN2_APT, in.altnApt2);
            values.put(FlightPlanDb.FPL_OTHER_INFO_FIF, in.otherInfoFif);
            values.put(FlightPlanDb.FPL_OTHER_INFO_USER, in.otherInfoUser);
            values.put(FlightPlanDb.FPL_ENDURANCE, in.endurance);
            values.put(FlightPlanDb.FPL_PERSONS, in.persons);
            values.put(FlightPlanDb.FPL_REMARKS, in.remarks);
            values.put(FlightPlanDb.FPL_PIC, in.pic);

            // The two reused reserve columns are written by name, so their place in this list does
            // not matter; only fromCursor depends on order.
            values.put(FlightPlanDb.FPL_OTHER_INFO_AIRCRAFT, in.fplAircraft.otherInfo);
            values.put(FlightPlanDb.FPL_NOTES, in.notes);

            return values;
		}

		/* -------------------------------------------------------------
		 * Updates flight plan based on values in the cursor row.
		 *
		 * @param flp     plan to update
		 * @param cursor  result of a select from database
		 * @return true if reading was succesfull, otherwise false
		 * --------------------------------------------------------------*/
		public static boolean fromCursor( FlightPlan flp, Cursor cursor )
		{
			// Columns are read by position, not by name. The cursor must therefore come from
			// SELECT * on this table, as getFlightPlan and queryFlightPlans produce, and already
			// be on a row. Adding or reordering a column in CREATE TABLE shifts every index after
			// it.
			try
			{
                flp.id = cursor.getLong(0); // FPL_ID

                flp.btnRouteName = cursor.getString( 1 ); // FPL_BTN_ROUTE_NAME
                flp.btnRoutePath = cursor.getString( 2 ); // FPL_BTN_ROUTE_PATH
                flp.btnAircraftReg = cursor.getString( 3 ); // FPL_BTN_AIRCRAFT_REG
                flp.btnPilotName = cursor.getString( 4 ); // FPL_BTN_PILOT_NAME
                flp.btnPilotSurname = cursor.getString( 5 ); // FPL_BTN_PILOT_SURNAME
                flp.otherInfoDEP = cursor.getString( 6 ); // FPL_OTHER_INFO_DEP
                flp.otherInfoDEST = cursor.getString( 7 ); // FPL_OTHER_INFO_DEST
                flp.otherInfoEET = cursor.getString( 8 ); // FPL_OTHER_INFO_EET
                flp.otherInfoTYP = cursor.getString( 9 ); // FPL_OTHER_INFO_TYP
                flp.otherInfoALTN1 = cursor.getString( 10 ); // FPL_OTHER_INFO_ALTN1
                flp.otherInfoALTN2 = cursor.getString( 11 ); // FPL_OTHER_INFO_ALTN2
                flp.otherInfoRMK_Phone = cursor.getString( 12 ); // FPL_OTHER_INFO_RMK_PHONE

                flp.fplAircraft.wakeTurbulence = cursor.getInt( 13 ); // FPL_WAKE_TURBULENCE
                // The stored TEXT is turned back into an int array by the same helper class that
                // joined it in toContentValues.
                flp.fplAircraft.equipments =
                        FlightPlan.parseIntArray(cursor.getString( 14 )); // FPL_EQUIPMENT
                flp.fplAircraft.surveillances =
                        FlightPlan.parseIntArray(cursor.getString( 15 )); // FPL_SURVELLIANCE
                flp.fplAircraft.emergencyRadioUHF = cursor.getInt( 16 ); // FPL_EM_RADIO_UHF
                flp.fplAircraft.emergencyRadioVHF = cursor.getInt( 17 ); // FPL_EM_RADIO_VHF
                flp.fplAircraft.emergencyRadioELBA = cursor.getInt( 18 ); // FPL_EM_RADIO_ELBA
                flp.fplAircraft.survival = cursor.getInt( 19 ); // FPL_SURVIAL_POLAR1
                flp.fplAircraft.survivalPolar = cursor.getInt( 20 ); // FPL_SURVIAL_POLAR2
                flp.fplAircraft.survivalDesert = cursor.getInt( 21 ); // FPL_SURVIAL_DESERT
                flp.fplAircraft.survivalMaritime = cursor.getInt( 22 ); // FPL_SURVIAL_MARITIME
                flp.fplAircraft.survivalJungle = cursor.getInt( 23 ); // FPL_SURVIAL_JUNGLE
                flp.fplAircraft.jackets = cursor.getInt( 24 ); // FPL_JACKETS_LIGHT1
                flp.fplAircraft.jacketsLight = cursor.getInt( 25 ); // FPL_JACKETS_LIGHT2
                flp.fplAircraft.jacketsFluores = cursor.getInt( 26 ); // FPL_JACKETS_FLUORES
                flp.fplAircraft.jacketsUHF = cursor.getInt( 27 ); // FPL_JACKETS_UHF
                flp.fplAircraft.jacketsVHF = cursor.getInt( 28 ); // FPL_JACKETS_VHF
                flp.fplAircraft.dinghiesNumber = cursor.getInt( 29 ); // FPL_DINGHIES_NUMBER
                flp.fplAircraft.dinghiesCapacity = cursor.getInt( 30 ); // FPL_DINGHIES_CAPACITY
                flp.fplAircraft.dinghiesCover = cursor.getInt( 31 ); // FPL_DINGHIES_COVER
                flp.fplAircraft.dinghiesColor = cursor.getString( 32 ); // FPL_DINGHIES_COLOR
                flp.fplAircraft.aircraftColor = cursor.getString( 33 ); // FPL_AIRCARFT_COLOR
                flp.dateOfFlight = cursor.getLong( 34 ); // FPL_DATE_OF_FLIGHT
                flp.aircraftIdent = cursor.getString( 35 ); // FPL_AIRCRAFT_REG
                flp.fplAircraft.flightRules = cursor.getInt( 36 ); // FPL_FLIGHT_RULES
                flp.fplAircraft.typeOfFlight = cursor.getInt( 37 ); // FPL_TYPE_OF_FLIGHT
                flp.number = cursor.getInt( 38 ); // FPL_NUMBER
                flp.typeOfAircraft = cursor.getString( 39 ); // FPL_TYPE_OF_AIRCRAFT
                flp.depApt = cursor.getString( 40 ); // FPL_DEP_APT
                // Departure time is read with getLong from its INTEGER column, like date of flight
                // at 34.
                flp.depTime = cursor.getLong( 41 ); // FPL_DEP_TIME
                flp.speedType = cursor.getInt( 42 ); // FPL_SPEED_TYPE
                flp.speedValue = cursor.getInt( 43 ); // FPL_SPEED_VALUE
                flp.fplAircraft.levelType = cursor.getInt( 44 ); // FPL_LEVEL_TYPE
                flp.fplAircraft.levelValue = cursor.getInt( 45 ); // FPL_LEVEL_VALUE
                flp.route = cursor.getString( 46 ); // FPL_ROUTE
                flp.destApt = cursor.getString( 47 ); // FPL_DEST_APT
                flp.totalEet = cursor.getLong( 48 ); // FPL_TOTAL_EET
                flp.altnApt1 = cursor.getString( 49 ); // FPL_ALTN1_APT
                flp.altnApt2 = cursor.getString( 50 ); // FPL_ALTN2_APT
                flp.otherInfoFif = cursor.getString( 51 ); // FPL_OTHER_INFO_FIF
                flp.otherInfoUser = cursor.getString( 52 ); // FPL_OTHER_INFO_USER
                flp.endurance = cursor.getLong( 53 ); // FPL_ENDURANCE
                flp.persons = cursor.getInt( 54 ); // FPL_PERSONS
                flp.remarks = cursor.getString( 55 ); // FPL_REMARKS
                flp.pic = cursor.getString( 56 ); // FPL_PIC

                // Indexes 57 to 59 are res_int0..2 and are skipped; 60 and 61 are res_str0 and
                // res_str1, while 62 and 63 (res_str2 and res_dbl0) are not read at all.
                flp.fplAircraft.otherInfo = cursor.getString( 60 ); // FPL_OTHER_INFO_AIRCRAFT
                flp.notes = cursor.getString( 61 ); // FPL_NOTES

				return true;
			}
			catch( Exception e )
			{
				// Any failure, such as a cursor with fewer columns or not positioned on a row,
				// ends here as false. Fields assigned before the failing read keep their new
				// values, so flp may be partly filled.
				e.printStackTrace();
				return false;
			}
		}

    /**
     * Opens the database read-write and builds the schema while SQLite's user version is 0. Trace:
     * on a fresh file, openDatabase creates an empty database with version 0. The sqlite_master
     * query then finds no fligh_plan table, so the table and indexes are created and the version
     * is set to 1. On each later call getVersion returns 1 and the schema block is skipped.
     */
    public final int openOrCreate() {
        (new File( DataFolders.getDatabaseDir() )).mkdirs();

        // Standard use of database
        try {
            // CREATE_IF_NECESSARY makes openDatabase create a missing file, which needs the
            // directory made just above to exist.
            db = SQLiteDatabase.openDatabase( DataFolders.getFlightPlansDbPath(),
                    null, SQLiteDatabase.CREATE_IF_NECESSARY );
            // The shared counter rises only after openDatabase has returned a connection.
            openedNum++;
        } catch( SQLiteException e ) {
            db = null;
            return ERROR_UNABLE_OPEN_DB;
        }

        // ver starts as ERROR_WRITE_TO_DB so that, when getVersion throws, that code is returned
        // directly; the connection opened above stays in db.
        int ver = ERROR_WRITE_TO_DB;
        try {
            ver = db.getVersion();
        } catch( SQLiteException e ) {
            return ver;
        }
        // SQLite reports version 0 for a database whose version has never been set, so this block
        // runs until setVersion below has stored 1.
        if( ver == 0 ) {
            if( db != null ) {
                // Checking sqlite_master first keeps CREATE TABLE from running against a table
                // that already exists, which SQLite would reject.
                boolean exists = false;
                try {
                    // Got some rows?
                    Cursor cursor = db.rawQuery(
                            "select DISTINCT tbl_name from sqlite_master " +
                            "where tbl_name = '" + FPL_TABNAME + "'", null);
                    // Only the row count matters: any row with this table name means it exists. A
                    // query error or an IllegalStateException leaves exists false, so creation is
                    // attempted.
                    if( cursor != null ) {
                        exists = (cursor.getCount() > 0);
                        cursor.close();
                    }
                } catch( SQLiteException e ) {
                    exists = false;
                } catch( IllegalStateException e ) {
                    exists = false;
                }
                if( !exists ) {
                    try {
                        // The column order here fixes the positions fromCursor reads, from _id at
                        // 0 through res_dbl0 at 63. Defaults are -1 for wake turbulence, speed
                        // type, level type and the reserve integers, 0 for the other integers, and
                        // '' for text.
                        db.execSQL( "CREATE TABLE " + FPL_TABNAME + " ("

                                + FPL_ID +         // unchangable columns for cursor adapter
                                " INTEGER PRIMARY KEY AUTOINCREMENT,"

                                // route button
                                + FPL_BTN_ROUTE_NAME + " TEXT    DEFAULT '',"
                                + FPL_BTN_ROUTE_PATH + " TEXT    DEFAULT '',"

                                // personal buttons
                                + FPL_BTN_AIRCRAFT_REG + " TEXT    DEFAULT '',"
                                + FPL_BTN_PILOT_NAME + " TEXT    DEFAULT '',"
                                + FPL_BTN_PILOT_SURNAME + " TEXT    DEFAULT '',"

                                + FPL_OTHER_INFO_DEP + " TEXT    DEFAULT '',"
                                + FPL_OTHER_INFO_DEST + " TEXT    DEFAULT '',"
                                + FPL_OTHER_INFO_EET + " TEXT    DEFAULT '',"
                                + FPL_OTHER_INFO_TYP + " TEXT    DEFAULT '',"
                                + FPL_OTHER_INFO_ALTN1 + " TEXT    DEFAULT '',"
                                + FPL_OTHER_INFO_ALTN2 + " TEXT    DEFAULT '',"
                                + FPL_OTHER_INFO_RMK_PHONE + " TEXT    DEFAULT '',"

                                + FPL_WAKE_TURBULENCE + " INTEGER DEFAULT -1,"
                                + FPL_EQUIPMENT + " TEXT    DEFAULT '',"
                                + FPL_SURVELLIANCE + " TEXT    DEFAULT '',"
                                + FPL_EM_RADIO_UHF + " INTEGER DEFAULT 0,"
                                + FPL_EM_RADIO_VHF + " INTEGER DEFAULT 0,"
                                + FPL_EM_RADIO_ELBA + " INTEGER DEFAULT 0,"
                                + FPL_SURVIAL_POLAR1 + " INTEGER DEFAULT 0,"
                                + FPL_SURVIAL_POLAR2 + " INTEGER DEFAULT 0,"
                                + FPL_SURVIAL_DESERT + " INTEGER DEFAULT 0,"
                                + FPL_SURVIAL_MARITIME + " INTEGER DEFAULT 0,"
                                + FPL_SURVIAL_JUNGLE + " INTEGER DEFAULT 0,"
                                + FPL_JACKETS_LIGHT1 + " INTEGER DEFAULT 0,"
                                + FPL_JACKETS_LIGHT2 + " INTEGER DEFAULT 0,"
                                + FPL_JACKETS_FLUORES + " INTEGER DEFAULT 0,"
                                + FPL_JACKETS_UHF + " INTEGER DEFAULT 0,"
                                + FPL_JACKETS_VHF + " INTEGER DEFAULT 0,"
                                + FPL_DINGHIES_NUMBER + " INTEGER DEFAULT 0,"
                                + FPL_DINGHIES_CAPACITY + " INTEGER DEFAULT 0,"
                                + FPL_DINGHIES_COVER + " INTEGER DEFAULT 0,"
                                + FPL_DINGHIES_COLOR + " TEXT    DEFAULT '',"

                                + FPL_AIRCARFT_COLOR + " TEXT    DEFAULT '',"

                                + FPL_DATE_OF_FLIGHT + " INTEGER DEFAULT 0,"
                                + FPL_AIRCRAFT_REG + " TEXT    DEFAULT '',"

                                + FPL_FLIGHT_RULES + " INTEGER DEFAULT 0,"
                                + FPL_TYPE_OF_FLIGHT + " INTEGER DEFAULT 0,"
                                + FPL_NUMBER + " INTEGER DEFAULT 0,"
                                + FPL_TYPE_OF_AIRCRAFT + " TEXT    DEFAULT '',"
                                + FPL_DEP_APT + " TEXT    DEFAULT '',"

                                + FPL_DEP_TIME + " INTEGER DEFAULT 0,"

                                + FPL_SPEED_TYPE + " INTEGER DEFAULT -1,"
                                + FPL_SPEED_VALUE + " INTEGER DEFAULT 0,"
                                + FPL_LEVEL_TYPE + " INTEGER DEFAULT -1,"
                                + FPL_LEVEL_VALUE + " INTEGER DEFAULT 0,"
                                + FPL_ROUTE + " TEXT    DEFAULT '',"
                                + FPL_DEST_APT + " TEXT    DEFAULT '',"

                                + FPL_TOTAL_EET + " INTEGER DEFAULT 0,"

                                + FPL_ALTN1_APT + " TEXT    DEFAULT '',"
                                + FPL_ALTN2_APT + " TEXT    DEFAULT '',"
                                + FPL_OTHER_INFO_FIF + " TEXT    DEFAULT '',"
                                + FPL_OTHER_INFO_USER + " TEXT    DEFAULT '',"

                                + FPL_ENDURANCE + " INTEGER DEFAULT 0,"

                                + FPL_PERSONS + " INTEGER DEFAULT 0,"

                                // REMARKS
                                + FPL_REMARKS + " TEXT    DEFAULT '',"
                                + FPL_PIC + " TEXT    DEFAULT '',"

                                + FPL_RES_INT0 + " INTEGER DEFAULT -1,"
                                + FPL_RES_INT1 + " INTEGER DEFAULT -1,"
                                + FPL_RES_INT2 + " INTEGER DEFAULT -1,"
                                + FPL_OTHER_INFO_AIRCRAFT + " TEXT    DEFAULT '',"
                                + FPL_NOTES + " TEXT    DEFAULT '',"
                                + FPL_RES_STR2 + " TEXT    DEFAULT '',"
                                + FPL_RES_DBL0 + " DOUBLE  DEFAULT -1000000.0"
                                + ");" );

                        // Indexes are built only together with a new table, so a table found
                        // already existing gets none from this path.
                        createIndexes();
                    } catch( SQLiteException e ) {
                        return ERROR_OK;
                    }
                }
                // Reached both when the table was just created and when it was found existing;
                // afterwards getVersion returns 1 and later calls skip this whole block.
                db.setVersion( 1 );
            }
        }
        return ERROR_OK;
    }

    /**
     * Opens the same file read-only and without creating it, so a missing or unreadable file gives
     * ERROR_UNABLE_OPEN_DB. Such a connection serves getFlightPlan and queryFlightPlans. insert,
     * update and delete on it fail inside SQLite and return their error values.
     */
    public final int open() {
        (new File( DataFolders.getDatabaseDir() )).mkdirs();

        try {
            db = SQLiteDatabase.openDatabase( DataFolders.getFlightPlansDbPath(),
                    null, SQLiteDatabase.OPEN_READONLY );
            // Counted the same way as a read-write open, so close balances either kind.
            openedNum++;
        } catch( SQLiteException e ) {
            db = null;
            return ERROR_UNABLE_OPEN_DB;
        }

        return ERROR_OK;
    }

    // close database
    public final void close() {
        // Only a non-null connection is closed and counted down; db still holds the closed
        // connection afterwards, so the instance must be opened again before further use.
        try {
            if( db != null ) {
                db.close();
                openedNum--;
            }
        } catch( SQLiteException e )    {  }
    }

    /**
     * Each CREATE INDEX runs in its own try block, so one failing statement does not stop the
     * rest. Text columns use NavDatabase.createTextIndexSql and integer columns use
     * createIntIndexSql. The two integer columns are date of flight and departure time, the same
     * keys queryFlightPlans sorts by.
     */
    public final void createIndexes() {
        try {
            db.execSQL( NavDatabase.createTextIndexSql( FlightPlanDb.FPL_TABNAME,FPL_AIRCRAFT_REG ));
        } catch( Exception e ) { }
        try {
            db.execSQL( NavDatabase.createTextIndexSql( FlightPlanDb.FPL_TABNAME,FPL_DEP_APT ));
        } catch( Exception e ) { }
        try {
            db.execSQL( NavDatabase.createTextIndexSql( FlightPlanDb.FPL_TABNAME,FPL_DEST_APT ));
        } catch( Exception e ) { }
        try {
            db.execSQL( NavDatabase.createTextIndexSql( FlightPlanDb.FPL_TABNAME,FPL_ALTN1_APT ));
        } catch( Exception e ) { }
        try {
            db.execSQL( NavDatabase.createTextIndexSql( FlightPlanDb.FPL_TABNAME,FPL_ALTN2_APT ));
        } catch( Exception e ) { }
        try {
            db.execSQL( NavDatabase.createIntIndexSql( FlightPlanDb.FPL_TABNAME,FPL_DATE_OF_FLIGHT ));
        } catch( Exception e ) { }
        try {
            db.execSQL( NavDatabase.createIntIndexSql( FlightPlanDb.FPL_TABNAME,FPL_DEP_TIME ));
        } catch( Exception e ) { }
    }

    // --------------------------------------------------
    // Delete a flight plan.  Return number of deleted rows, -1 on error
    public final int delete( long id ) {
        try {
            // The id is passed as a bound argument. An id that matches no row deletes nothing and
            // returns 0, not -1, so only a thrown SQLException yields -1.
            return db.delete( FPL_TABNAME, "(" + FPL_ID + "= ?)", new String[] { "" + id } );
        } catch( SQLException e ) {
            return -1;
        }
    }

    /**
     * Loads one plan by primary key into a new FlightPlan. It returns null when no row matches,
     * when fromCursor fails or when the query throws.
     */
    public final FlightPlan getFlightPlan( long id ) {
        FlightPlan flp = new FlightPlan();

        Cursor cursor = null;
        // The id is a long, so concatenating it into the SQL yields only digits and an optional
        // minus sign.
        String s = "SELECT * FROM " + FlightPlanDb.FPL_TABNAME + " WHERE " +
                FlightPlanDb.FPL_ID + "=" + id;
        try {
            cursor = db.rawQuery( s, null );
            cursor.moveToFirst();
            // Because _id is the primary key, the count is 0 or 1, and 0 means no such plan.
            // moveToFirst runs before this check so that fromCursor reads from the first row.
            if( cursor.getCount() != 1 )
                return null;
            if( !FlightPlanDb.fromCursor( flp, cursor ))
                return null;
        } catch( Exception e ) {
            return null;
        } finally {
            // finally closes the cursor on every path, including the early null returns inside the
            // try block.
            if( cursor != null )
                cursor.close();
        }

        return flp;
    }

    // --------------------------------------------------
    // Query all rows
    // parameter inAscending: true for getting in ascending date/time
    // returns cursor to all flight plans, null on error
    public final Cursor queryFlightPlans( boolean inAscending )
    {
        // Ascending order sorts by date of flight, then departure time. The descending form puts
        // DESC on both keys, so the latest date comes first and, within one date, the latest
        // departure time.
        String queryString = inAscending ?
                ("SELECT * FROM " + FPL_TABNAME + " ORDER BY "
                        + FPL_DATE_OF_FLIGHT + "," + FPL_DEP_TIME )
                :
                ("SELECT * FROM " + FPL_TABNAME + " ORDER BY "
                        + FPL_DATE_OF_FLIGHT + " DESC," + FPL_DEP_TIME + " DESC");
        try {
            // The caller owns the returned cursor and must close it. Its rows come from SELECT *,
            // so fromCursor can read each one after the cursor is moved onto it.
            return db.rawQuery( queryString, null );
        } catch( SQLException e ) {
            return null;
        }
    }

    // --------------------------------------------------
    // Insert a new flight plan record.  Return ERROR_OK (no error)
    // else ERROR_WRITE_TO_DB.
    public final int insert(FlightPlan r )
    {
        ContentValues values = toContentValues( r );
        try {
            // insertOrThrow returns the new row id, which becomes r.id; when it throws, r.id keeps
            // its previous value and the error code is returned instead.
            r.id = db.insertOrThrow( FPL_TABNAME, null, values );
            return ERROR_OK;
        } catch( SQLException e ) {
            return ERROR_WRITE_TO_DB;
        }
    }

    /** --------------------------------------------------
     * UPDATE an existing flight plan
     * @param r
     * @param rowID
     * @return Return ERROR_OK (no error) else ERROR_WRITE_TO_DB
     */
    public final int update( FlightPlan r, long rowID )
    {
        ContentValues values = toContentValues( r );
        try {
            // The row is chosen by the rowID argument, not by r.id, and every column listed in
            // toContentValues is overwritten.
            int cnt = db.update( FPL_TABNAME, values, "(" + FPL_ID + " = ?)",
                    new String[] {"" + rowID}
            );
            // A count of 0 means no row had rowID and is reported as ERROR_WRITE_TO_DB, the same
            // as a thrown exception; r.id is set to rowID only on success.
            if( cnt > 0 ) {
                r.id = rowID;
                return ERROR_OK;
            }
        } catch( Exception e ) {  }
        return ERROR_WRITE_TO_DB;
    }

}// of class FlightPlanDb
