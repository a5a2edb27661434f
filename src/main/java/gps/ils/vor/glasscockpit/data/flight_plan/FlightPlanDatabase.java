/*
 * Persists flight plans in an SQLite file, one FlightPlanDef per row of a 64-column table. A
 * caller first calls open() or openForReadOnly(), which set the shared db handle. Passing true to
 * open() runs checkVersion, which on a fresh file creates the table and its indexes and sets the
 * version to 1. The caller then saves, updates, reads, lists or deletes plans and finally calls
 * close(). Reads go through SELECT * and FillFlightPlanItem, which takes columns by position, so
 * the column order in createFlightPlanTable and the index numbers in FillFlightPlanItem must stay
 * in step.
 */
package gps.ils.vor.glasscockpit.data.flight_plan;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import gps.ils.vor.glasscockpit.data.DataLocation;
import gps.ils.vor.glasscockpit.data.FIFDatabase;

import java.io.File;

public class FlightPlanDatabase 
{   
	/**
	 * Stays null until an open call succeeds and is set back to null when opening fails; every
	 * query method uses it directly, so one of the open methods must have succeeded first.
	 */
	private SQLiteDatabase db = null;
	public static final String DATABASE_FILENAME="flight_plans.db";
	public static final long NO_ID = -1;
	/********************* Flight plans table *************************/
	public static final String FPL_TABNAME="fligh_plan";
	
	/**
	 * The trailing numbers are the column positions in a SELECT * result; FillFlightPlanItem reads
	 * by these positions, so they must match the order of the CREATE TABLE statement.
	 */
	public static final String FPL_ID = "_id"; //0 - long
	private static final String FPL_BTN_ROUTE_NAME="btn_route_name"; //1 - String
	private static final String FPL_BTN_ROUTE_PATH="btn_route_path"; //2 - String
	private static final String FPL_BTN_AIRCRAFT_REG="btn_aircraft_reg"; //3 - String
	private static final String FPL_BTN_PILOT_NAME="btn_pilot_name"; //4 - String
	private static final String FPL_BTN_PILOT_SURNAME="btn_pilot_surname"; //5 - String
	private static final String FPL_OTHER_INFO_DEP="otherInfoDEP"; //6 - String
	private static final String FPL_OTHER_INFO_DEST="otherInfoDEST"; //7 - String
	private static final String FPL_OTHER_INFO_EET="otherInfoEET"; //8 - String
	private static final String FPL_OTHER_INFO_TYP="otherInfoTYP"; //9 - String
	private static final String FPL_OTHER_INFO_ALTN1="otherInfoALTN1"; //10 - String
	private static final String FPL_OTHER_INFO_ALTN2="otherInfoALTN2"; //11 - String
	private static final String FPL_OTHER_INFO_RMK_PHONE="otherInfoRMK_Phone"; //12 - String
	private static final String FPL_WAKE_TURBULENCE="wake_turbulence"; //13 - int
	private static final String FPL_EQUIPMENT="equipment"; //14 - String
	private static final String FPL_SURVELLIANCE = "survelliance"; //15 - String
	private static final String FPL_EM_RADIO_UHF = "emergency_radio_uhf"; //16 - int
	private static final String FPL_EM_RADIO_VHF = "emergency_radio_vhf"; //17 - int
	private static final String FPL_EM_RADIO_ELBA = "emergency_radio_elba"; //18 - int
	private static final String FPL_SURVIAL_POLAR1 = "survial_polar1"; //19 - int
	private static final String FPL_SURVIAL_POLAR2 = "survial_polar2"; //20 - int
	private static final String FPL_SURVIAL_DESERT = "survial_desert"; //21 - int
	private static final String FPL_SURVIAL_MARITIME = "survial_maritime"; //22 - int
	private static final String FPL_SURVIAL_JUNGLE = "survial_jungle"; //23 - int
	private static final String FPL_JACKETS_LIGHT1 = "jackets_light1"; //24 - int
	private static final String FPL_JACKETS_LIGHT2 = "jackets_light2"; //25 - int
	private static final String FPL_JACKETS_FLUORES = "jackets_fluores"; //26 - int
	private static final String FPL_JACKETS_UHF = "jackets_uhf"; //27 - int
	private static final String FPL_JACKETS_VHF = "jackets_vhf"; //28 - int
	private static final String FPL_DINGHIES_NUMBER = "dinghies_number"; //29 - int
	private static final String FPL_DINGHIES_CAPACITY = "dinghies_capacity"; //30 - int
	private static final String FPL_DINGHIES_COVER = "dinghies_cover"; //31 - int
	private static final String FPL_DINGHIES_COLOR = "dinghies_colour"; //32 - String
	private static final String FPL_AIRCARFT_COLOR = "aircraft_colour"; //33 - String
	/**
	 * This column and dep_time are the sort keys of getFlightPlanCursor and each gets its own
	 * index.
	 */
	private static final String FPL_DATE_OF_FLIGHT = "date_of_flight"; //34 - long
	private static final String FPL_AIRCRAFT_REG = "aircraft_ident"; //35 - String
	private static final String FPL_FLIGHT_RULES = "flight_rules"; //36 - int
	private static final String FPL_TYPE_OF_FLIGHT = "type_of_flight"; //37 - int
	private static final String FPL_NUMBER = "number"; //38 - int
	private static final String FPL_TYPE_OF_AIRCRAFT = "type_of_aircraft"; //39 String
	private static final String FPL_DEP_APT = "dep_apt"; //40 - String
	private static final String FPL_DEP_TIME = "dep_time"; //41 - long
	private static final String FPL_SPEED_TYPE = "speed_type"; //42 - int
	private static final String FPL_SPEED_VALUE = "speed_value"; //43 - int
	private static final String FPL_LEVEL_TYPE = "level_type"; //44 - int
	private static final String FPL_LEVEL_VALUE = "level_value"; //45 - int
	private static final String FPL_ROUTE = "route"; //46 - String
	private static final String FPL_DEST_APT = "dest_apt"; //47 - String
	private static final String FPL_TOTAL_EET = "total_eet"; //48 - long
	private static final String FPL_ALTN1_APT = "altn1_apt"; //49 - String
	private static final String FPL_ALTN2_APT = "altn2_apt"; //50 - String
	private static final String FPL_OTHER_INFO_FIF = "other_info_fif"; //51 - String
	private static final String FPL_OTHER_INFO_USER = "other_info_user"; //52 - String
	private static final String FPL_ENDURANCE = "endurance"; //53 - long
	private static final String FPL_PERSONS = "persons"; //54 - int
	private static final String FPL_REMARKS = "remarks"; //55 - String
	private static final String FPL_PIC = "pic"; //56 - String
	/**
	 * These three reserved ints, res_str2 and res_dbl0 are created with defaults but are never
	 * written or read here, so every row keeps -1, '' or -1000000.0 in them.
	 */
	private static final String FPL_RES_INT0 = "res_int0"; //57 - int
	private static final String FPL_RES_INT1 = "res_int1"; //58 - int
	private static final String FPL_RES_INT2 = "res_int2"; //59 - int
	/**
	 * The stored column names stay res_str0 and res_str1 even though they now hold aircraft other
	 * info and notes; changing the strings would orphan data already in existing files.
	 */
	private static final String FPL_OTHER_INFO_AIRCRAFT = "res_str0"; //60 - String
	private static final String FPL_NOTES = "res_str1"; //61 - String
	private static final String FPL_RES_STR2 = "res_str2"; //62 - String
	private static final String FPL_RES_DBL0 = "res_dbl0"; //63 - double
	
	/**
	 * Static, so it is shared by every instance; each successful open adds one and each successful
	 * close subtracts one, and nothing in this class reads it.
	 */
	private static int openedNum = 0; //number of opened connections

	/**
	 * Status codes returned by open, openForReadOnly, close, saveFpl and updateFpl; checkVersion
	 * returns ERROR_WRITE_TO_DB when the version cannot be read.
	 */
	public static final int ERROR_OK=0;
	public static final int ERROR_UNABLE_OPEN_DB=1;
	public static final int ERROR_CLOSE_DB=2;
	public static final int ERROR_WRITE_TO_DB=3;
	
	/**
	 * Looks the name up in sqlite_master and returns true when at least one row matches; a null
	 * cursor, SQLite errors and a closed database all end up as false. The name is pasted inside
	 * quotes into the SQL, and here it is only ever given the table constant.
	 */
	private boolean checkIfTableExists(String tableName)
	{
		try
		{
			Cursor cursor=db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '"+tableName+"'", null);
			if(cursor!=null)
			{
				if(cursor.getCount()>0)
				{
					cursor.close();
					return true;
				}
				cursor.close();
				
			}
		}
		catch(SQLiteException e)
		{}
		catch(IllegalStateException e)
		{}
		return false;
	}
	
	/**
	 * A version of 0 marks a file this class has not yet set up. The version is set to 1 only when
	 * the table is created or already exists. If creation fails, the version stays 0 and the next
	 * open(true) tries again, yet this still returns ERROR_OK. Files that already have a non-zero
	 * version are left as they are.
	 */
	private int checkVersion()
	{
		int dbVersion = 0;
		try
		{
		 dbVersion = db.getVersion();
		}
		catch(SQLiteException e)
		{
			return ERROR_WRITE_TO_DB;
		}
		// Short-circuit order matters: createFlightPlanTable runs only when the version is 0.
		if((dbVersion == 0)  && createFlightPlanTable())
		{
			db.setVersion(1);			
		}
		return ERROR_OK;
	}
	
	/**
	 * Each index statement has its own try, so one failure does not skip the others. The result is
	 * false if any of them failed, but createFlightPlanTable ignores it. Text columns use the
	 * NoCase builder and the two integer time columns use the plain builder from FIFDatabase.
	 */
	private boolean createFlightPlanIndexes()
	{
		boolean ret = true;
		try
		{
			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(FPL_TABNAME,FPL_AIRCRAFT_REG));
		}
		catch(Exception e)
		{
			ret = false;
		}
		try
		{
			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(FPL_TABNAME,FPL_DEP_APT));
		}
		catch(Exception e)
		{
			ret = false;
		}
		try
		{
			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(FPL_TABNAME,FPL_DEST_APT));
		}
		catch(Exception e)
		{
			ret = false;
		}
		try
		{
			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(FPL_TABNAME,FPL_ALTN1_APT));
		}
		catch(Exception e)
		{
			ret = false;
		}
		try
		{
			db.execSQL(FIFDatabase.getCreateNoCaseIndexSqlCommand(FPL_TABNAME,FPL_ALTN2_APT));
		}
		catch(Exception e)
		{
			ret = false;
		}
		try
		{
			db.execSQL(FIFDatabase.getCreateIndexSqlCommand(FPL_TABNAME,FPL_DATE_OF_FLIGHT));
		}
		catch(Exception e)
		{
			ret = false;
		}
		try
		{
			db.execSQL(FIFDatabase.getCreateIndexSqlCommand(FPL_TABNAME,FPL_DEP_TIME));
		}
		catch(Exception e)
		{
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Returns false only when the database is not open or CREATE TABLE throws. It returns true
	 * without touching the indexes when the table already exists, so indexes are built only
	 * together with a new table.
	 */
	private boolean createFlightPlanTable()
	{
		if(db==null)
		{
			return false;
		}
		if(checkIfTableExists(FPL_TABNAME))
		{
			return true;
		}
		try
		{
			// Defaults for columns left out of an insert: text columns get '', most integers get
			// 0, and wake turbulence, speed type, level type and the reserved ints get -1.
			db.execSQL("CREATE TABLE " + FPL_TABNAME + " (" + FPL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+FPL_BTN_ROUTE_NAME+" TEXT    DEFAULT '',"
				+FPL_BTN_ROUTE_PATH+" TEXT    DEFAULT '',"
				+FPL_BTN_AIRCRAFT_REG+" TEXT    DEFAULT '',"
				+FPL_BTN_PILOT_NAME+" TEXT    DEFAULT '',"
				+FPL_BTN_PILOT_SURNAME+" TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_DEP+" TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_DEST+" TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_EET+" TEXT    DEFAULT '',"	
				+FPL_OTHER_INFO_TYP+" TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_ALTN1+" TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_ALTN2+" TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_RMK_PHONE+" TEXT    DEFAULT '',"
				+FPL_WAKE_TURBULENCE+" INTEGER DEFAULT -1,"	 //int	
				+FPL_EQUIPMENT+" TEXT    DEFAULT '',"
				+FPL_SURVELLIANCE+" TEXT    DEFAULT '',"
				+FPL_EM_RADIO_UHF+" INTEGER DEFAULT 0,"		 //int	 	
				+FPL_EM_RADIO_VHF+" INTEGER DEFAULT 0,"	 	 //int	   
				+FPL_EM_RADIO_ELBA+" INTEGER DEFAULT 0,"	 //int	    
				+FPL_SURVIAL_POLAR1+" INTEGER DEFAULT 0,"	 //int	    
				+FPL_SURVIAL_POLAR2+" INTEGER DEFAULT 0,"	 //int	    
				+FPL_SURVIAL_DESERT+" INTEGER DEFAULT 0,"	 //int	    
				+FPL_SURVIAL_MARITIME+" INTEGER DEFAULT 0,"	 //int	  
				+FPL_SURVIAL_JUNGLE+" INTEGER DEFAULT 0,"	 //int	    
				+FPL_JACKETS_LIGHT1+" INTEGER DEFAULT 0,"	 //int	    
				+FPL_JACKETS_LIGHT2+" INTEGER DEFAULT 0,"	 //int	    
				+FPL_JACKETS_FLUORES+" INTEGER DEFAULT 0,"	 //int	    
				+FPL_JACKETS_UHF+" INTEGER DEFAULT 0,"	 	 //int	    
				+FPL_JACKETS_VHF+" INTEGER DEFAULT 0,"		 //int	    
				+FPL_DINGHIES_NUMBER+" INTEGER DEFAULT 0,"	 //int	    
				+FPL_DINGHIES_CAPACITY+" INTEGER DEFAULT 0," //int	    
				+FPL_DINGHIES_COVER+" INTEGER DEFAULT 0,"	 //int    
				+FPL_DINGHIES_COLOR+" TEXT    DEFAULT '',"
				+FPL_AIRCARFT_COLOR+" TEXT    DEFAULT '',"	
				+FPL_DATE_OF_FLIGHT+" INTEGER DEFAULT 0,"	 //int	    
				+FPL_AIRCRAFT_REG+" TEXT    DEFAULT '',"
				+FPL_FLIGHT_RULES+" INTEGER DEFAULT 0,"		 //int    
				+FPL_TYPE_OF_FLIGHT+" INTEGER DEFAULT 0,"	 //int       
				+FPL_NUMBER+" INTEGER DEFAULT 0,"			 //int	    
				+FPL_TYPE_OF_AIRCRAFT+" TEXT    DEFAULT '',"
				+FPL_DEP_APT+" TEXT    DEFAULT '',"
				+FPL_DEP_TIME+" INTEGER DEFAULT 0,"			 //int	    
				+FPL_SPEED_TYPE+" INTEGER DEFAULT -1,"		 //int	    
				+FPL_SPEED_VALUE+" INTEGER DEFAULT 0,"		 //int	    
				+FPL_LEVEL_TYPE+" INTEGER DEFAULT -1,"		 //int	    
				+FPL_LEVEL_VALUE+" INTEGER DEFAULT 0,"		 //int	    
				+FPL_ROUTE+" TEXT    DEFAULT '',"
				+FPL_DEST_APT+" TEXT    DEFAULT '',"
				+FPL_TOTAL_EET+" INTEGER DEFAULT 0,"		 //int	    
				+FPL_ALTN1_APT+" TEXT    DEFAULT '',"
				+FPL_ALTN2_APT+" TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_FIF+" TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_USER+" TEXT    DEFAULT '',"
				+FPL_ENDURANCE+" INTEGER DEFAULT 0,"
				+FPL_PERSONS+" INTEGER DEFAULT 0,"		 
				+FPL_REMARKS+" TEXT    DEFAULT '',"
				+FPL_PIC+" TEXT    DEFAULT '',"	
				+FPL_RES_INT0+" INTEGER DEFAULT -1,"
				+FPL_RES_INT1+" INTEGER DEFAULT -1,"
				+FPL_RES_INT2+" INTEGER DEFAULT -1,"
				+FPL_OTHER_INFO_AIRCRAFT+" TEXT    DEFAULT '',"
				+FPL_NOTES+" TEXT    DEFAULT '',"
				+FPL_RES_STR2+" TEXT    DEFAULT '',"
				+FPL_RES_DBL0+" DOUBLE  DEFAULT -1000000.0"
				+");");
		}
		catch(SQLiteException e)
		{
			return false;
		}
		// A failure to create an index does not undo or fail the table creation.
		createFlightPlanIndexes();
		return true;
	}
	
	/**
	 * Copies the row the cursor currently points at into fplanItem. The cursor must come from
	 * SELECT * on this table and must already be positioned on a row. Columns 57 to 59, 62 and 63
	 * are skipped. Any exception, such as a column count that does not match, prints the stack
	 * trace and returns false, and fields set before the failure stay set.
	 */
	public boolean FillFlightPlanItem(FlightPlanDef fplanItem,Cursor cursor)
	{
		try
		{
			fplanItem.id = cursor.getLong(0);
			fplanItem.btnRouteName = cursor.getString(1);
			fplanItem.btnRoutePath = cursor.getString(2);
			fplanItem.btnAircraftReg = cursor.getString(3);
			fplanItem.btnPilotName = cursor.getString(4);
			fplanItem.btnPilotSurname = cursor.getString(5);
			fplanItem.otherInfoDEP = cursor.getString(6);
			fplanItem.otherInfoDEST = cursor.getString(7);
			fplanItem.otherInfoEET = cursor.getString(8);
			fplanItem.otherInfoTYP = cursor.getString(9);
			fplanItem.otherInfoALTN1 = cursor.getString(10);
			fplanItem.otherInfoALTN2 = cursor.getString(11);
			fplanItem.otherInfoRMK_Phone = cursor.getString(12);
			fplanItem.fplAircraft.wakeTurbulence = cursor.getInt(13);
			// Equipment and surveillance are both stored as strings and decoded by the same
			// FlightPlanDef helper, which mirrors equipmentsToString in FillFplContentValues.
			fplanItem.fplAircraft.equipments = FlightPlanDef.equipmentsFromString(cursor.getString(14));
			fplanItem.fplAircraft.surveillances = FlightPlanDef.equipmentsFromString(cursor.getString(15));
			fplanItem.fplAircraft.emergencyRadioUHF = cursor.getInt(16);
			fplanItem.fplAircraft.emergencyRadioVHF = cursor.getInt(17);
			fplanItem.fplAircraft.emergencyRadioELBA = cursor.getInt(18);
			// The column names and the fields are paired crosswise: survial_polar1 feeds survival
			// and survial_polar2 feeds survivalPolar. The same holds for jackets_light1/2 below.
			// FillFplContentValues writes the same pairs, so a round trip keeps each value in
			// place.
			fplanItem.fplAircraft.survival = cursor.getInt(19);
			fplanItem.fplAircraft.survivalPolar = cursor.getInt(20);
			fplanItem.fplAircraft.survivalDesert = cursor.getInt(21);
			fplanItem.fplAircraft.survivalMaritime = cursor.getInt(22);
			fplanItem.fplAircraft.survivalJungle = cursor.getInt(23);
			fplanItem.fplAircraft.jackets = cursor.getInt(24);
			fplanItem.fplAircraft.jacketsLight = cursor.getInt(25);
			fplanItem.fplAircraft.jacketsFluores = cursor.getInt(26);
			fplanItem.fplAircraft.jacketsUHF = cursor.getInt(27);
			fplanItem.fplAircraft.jacketsVHF = cursor.getInt(28);
			fplanItem.fplAircraft.dinghiesNumber = cursor.getInt(29);
			fplanItem.fplAircraft.dinghiesCapacity = cursor.getInt(30);
			fplanItem.fplAircraft.dinghiesCover = cursor.getInt(31);
			fplanItem.fplAircraft.dinghiesColor = cursor.getString(32);
			fplanItem.fplAircraft.aircraftColor = cursor.getString(33);
			fplanItem.dateOfFlight = cursor.getLong(34);
			fplanItem.aircraftIdent = cursor.getString(35);
			fplanItem.fplAircraft.flightRules = cursor.getInt(36);
			fplanItem.fplAircraft.typeOfFlight = cursor.getInt(37);
			fplanItem.number = cursor.getInt(38);
			fplanItem.typeOfAircraft = cursor.getString(39);
			fplanItem.depApt = cursor.getString(40);
			fplanItem.depTime = cursor.getLong(41);
			fplanItem.speedType = cursor.getInt(42);
			fplanItem.speedValue = cursor.getInt(43);
			fplanItem.fplAircraft.levelType = cursor.getInt(44);
			fplanItem.fplAircraft.levelValue = cursor.getInt(45);
			fplanItem.route = cursor.getString(46);
			fplanItem.destApt = cursor.getString(47);
			fplanItem.totalEet = cursor.getLong(48);
			fplanItem.altnApt1 = cursor.getString(49);
			fplanItem.altnApt2 = cursor.getString(50);
			fplanItem.otherInfoFif = cursor.getString(51);
			fplanItem.otherInfoUser = cursor.getString(52);
			fplanItem.endurance = cursor.getLong(53);
			fplanItem.persons = cursor.getInt(54);
			fplanItem.remarks = cursor.getString(55);
			fplanItem.pic = cursor.getString(56);
			fplanItem.fplAircraft.otherInfo = cursor.getString(60);
			fplanItem.notes = cursor.getString(61);
			return true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
			
	}
	
	/**
	 * Builds the values for every column except _id and the reserved ones. Leaving out _id lets
	 * AUTOINCREMENT assign it on insert. saveFpl and updateFpl both use this, so an update
	 * overwrites all these columns, not just the ones that changed.
	 */
	public ContentValues FillFplContentValues(FlightPlanDef fplanItem)
	{
		ContentValues values = new ContentValues();
		values.put(FPL_BTN_ROUTE_NAME, fplanItem.btnRouteName);
		values.put(FPL_BTN_ROUTE_PATH, fplanItem.btnRoutePath);
		values.put(FPL_BTN_AIRCRAFT_REG, fplanItem.btnAircraftReg);
		values.put(FPL_BTN_PILOT_NAME, fplanItem.btnPilotName);
		values.put(FPL_BTN_PILOT_SURNAME, fplanItem.btnPilotSurname);
		values.put(FPL_OTHER_INFO_DEP, fplanItem.otherInfoDEP);
		values.put(FPL_OTHER_INFO_DEST, fplanItem.otherInfoDEST);
		values.put(FPL_OTHER_INFO_EET, fplanItem.otherInfoEET);
		values.put(FPL_OTHER_INFO_TYP, fplanItem.otherInfoTYP);
		values.put(FPL_OTHER_INFO_ALTN1, fplanItem.otherInfoALTN1);
		values.put(FPL_OTHER_INFO_ALTN2, fplanItem.otherInfoALTN2);
		values.put(FPL_OTHER_INFO_RMK_PHONE, fplanItem.otherInfoRMK_Phone);
		values.put(FPL_WAKE_TURBULENCE, fplanItem.fplAircraft.wakeTurbulence);
		values.put(FPL_EQUIPMENT, FlightPlanDef.equipmentsToString(fplanItem.fplAircraft.equipments));
		values.put(FPL_SURVELLIANCE, FlightPlanDef.equipmentsToString(fplanItem.fplAircraft.surveillances));
		values.put(FPL_EM_RADIO_UHF, fplanItem.fplAircraft.emergencyRadioUHF);
		values.put(FPL_EM_RADIO_VHF, fplanItem.fplAircraft.emergencyRadioVHF);
		values.put(FPL_EM_RADIO_ELBA, fplanItem.fplAircraft.emergencyRadioELBA);
		values.put(FPL_SURVIAL_POLAR1, fplanItem.fplAircraft.survival);
		values.put(FPL_SURVIAL_POLAR2, fplanItem.fplAircraft.survivalPolar);
		values.put(FPL_SURVIAL_DESERT, fplanItem.fplAircraft.survivalDesert);
		values.put(FPL_SURVIAL_MARITIME, fplanItem.fplAircraft.survivalMaritime);
		values.put(FPL_SURVIAL_JUNGLE, fplanItem.fplAircraft.survivalJungle);
		values.put(FPL_JACKETS_LIGHT1, fplanItem.fplAircraft.jackets);
		values.put(FPL_JACKETS_LIGHT2, fplanItem.fplAircraft.jacketsLight);
		values.put(FPL_JACKETS_FLUORES, fplanItem.fplAircraft.jacketsFluores);
		values.put(FPL_JACKETS_UHF, fplanItem.fplAircraft.jacketsUHF);
		values.put(FPL_JACKETS_VHF, fplanItem.fplAircraft.jacketsVHF);
		values.put(FPL_DINGHIES_NUMBER, fplanItem.fplAircraft.dinghiesNumber);
		values.put(FPL_DINGHIES_CAPACITY, fplanItem.fplAircraft.dinghiesCapacity);
		values.put(FPL_DINGHIES_COVER, fplanItem.fplAircraft.dinghiesCover);
		values.put(FPL_DINGHIES_COLOR, fplanItem.fplAircraft.dinghiesColor);
		values.put(FPL_AIRCARFT_COLOR, fplanItem.fplAircraft.aircraftColor);
		values.put(FPL_DATE_OF_FLIGHT, fplanItem.dateOfFlight);
		values.put(FPL_AIRCRAFT_REG, fplanItem.aircraftIdent);
		values.put(FPL_FLIGHT_RULES, fplanItem.fplAircraft.flightRules);
		values.put(FPL_TYPE_OF_FLIGHT, fplanItem.fplAircraft.typeOfFlight);
		values.put(FPL_NUMBER, fplanItem.number);
		values.put(FPL_TYPE_OF_AIRCRAFT, fplanItem.typeOfAircraft);
		values.put(FPL_DEP_APT, fplanItem.depApt);
		values.put(FPL_DEP_TIME, fplanItem.depTime);
		values.put(FPL_SPEED_TYPE, fplanItem.speedType);
		values.put(FPL_SPEED_VALUE, fplanItem.speedValue);
		values.put(FPL_LEVEL_TYPE, fplanItem.fplAircraft.levelType);
		values.put(FPL_LEVEL_VALUE, fplanItem.fplAircraft.levelValue);
		values.put(FPL_ROUTE, fplanItem.route);
		values.put(FPL_DEST_APT, fplanItem.destApt);
		values.put(FPL_TOTAL_EET, fplanItem.totalEet);
		values.put(FPL_ALTN1_APT, fplanItem.altnApt1);
		values.put(FPL_ALTN2_APT, fplanItem.altnApt2);
		values.put(FPL_OTHER_INFO_FIF, fplanItem.otherInfoFif);
		values.put(FPL_OTHER_INFO_USER, fplanItem.otherInfoUser);
		values.put(FPL_ENDURANCE, fplanItem.endurance);
		values.put(FPL_PERSONS, fplanItem.persons);
		values.put(FPL_REMARKS, fplanItem.remarks);
		values.put(FPL_PIC, fplanItem.pic);
		values.put(FPL_OTHER_INFO_AIRCRAFT, fplanItem.fplAircraft.otherInfo);
		values.put(FPL_NOTES, fplanItem.notes);
		return values;
	}
	
	/**
	 * Returns ERROR_CLOSE_DB when this instance was never opened. The field keeps the closed
	 * handle, so later calls on this instance reach a closed database until it is opened again.
	 */
	public int close()
	{
		try
		{
			if(db==null)
			   return ERROR_CLOSE_DB;
			db.close();
			openedNum--;
			return ERROR_OK;
		}
		catch(SQLiteException e)
		{
			return ERROR_CLOSE_DB;
		}
	}
	
	/**
	 * Returns the number of deleted rows: 0 when no plan has this id, and 1 when it is found,
	 * because _id is the primary key. An SQLException gives -1.
	 */
	public int deleteFlightPlan(long id)
	{
		try
		{
			return db.delete(FPL_TABNAME, "("+FPL_ID+"= ?)", new String[] {""+id});
		}
		catch(SQLException e)
		{
			return -1;
		}				
	}
	
	/**
	 * Returns a new FlightPlanDef filled from the row with this id. It returns null when the row
	 * is missing, cannot be mapped, or any exception occurs. The id is a long, so concatenating it
	 * yields only digits and a sign.
	 */
	public FlightPlanDef getFlightPlan(long id)
	{
		FlightPlanDef fplanItem = new FlightPlanDef();
		Cursor cursor = null;
		String sql = "SELECT * FROM " + FPL_TABNAME + " WHERE " + FPL_ID + "=" + id;
			
		try
		{
			cursor = db.rawQuery(sql, null);
			// Moves the cursor onto the row before FillFlightPlanItem reads it; the count check
			// accepts exactly one row, which the primary key guarantees whenever the id exists.
			cursor.moveToFirst();
			if (cursor.getCount() == 1) 
			{
				if(FillFlightPlanItem(fplanItem,cursor))
				   return fplanItem;
			}
		}
		catch (Exception e)
		{
		}
		finally 
		{
			// Runs on every path, including the early return of the filled item, so the cursor is
			// always closed here.
			if(cursor!=null)
				cursor.close();
		}
		return null;
	}
	
	/**
	 * true sorts oldest first by flight date, then by departure time; false sorts both keys
	 * descending, newest first. The caller owns the returned cursor and must close it. It gets
	 * null on SQLException, and each row can be passed to FillFlightPlanItem.
	 */
	public Cursor getFlightPlanCursor(boolean byDayTime)
	{
		String sql;
		if(byDayTime)
			sql = "SELECT * FROM " + FPL_TABNAME + " ORDER BY " + FPL_DATE_OF_FLIGHT + "," + FPL_DEP_TIME;
		else
			sql = "SELECT * FROM " + FPL_TABNAME + " ORDER BY " + FPL_DATE_OF_FLIGHT + " DESC," + FPL_DEP_TIME + " DESC";
		try
		{
			Cursor cursor = db.rawQuery(sql, null);
			return cursor;
		}
		catch(SQLException e)
		{
			return null;
		}
	}
	
	
	/**
	 * Creates the database directory if needed, then opens the file read-write, creating it when
	 * absent. openedNum is incremented only after a successful open. With checkDbVersion false, no
	 * table is created, so a brand-new file stays empty.
	 */
	public int open(boolean checkDbVersion)
	{
		File dir =new File(DataLocation.getDatabaseDirectory());
		dir.mkdirs();
		try
		{
		   db = SQLiteDatabase.openDatabase(DataLocation.getFlightPlanFileName(), null, SQLiteDatabase.OPEN_READWRITE|SQLiteDatabase.CREATE_IF_NECESSARY);
   		   openedNum++;		   
		}
		catch(SQLiteException e)
		{
		   db = null;
		   return ERROR_UNABLE_OPEN_DB;
		}
		if(checkDbVersion)
		   return checkVersion();
		else
		   return ERROR_OK;
		
	}
	
	/**
	 * Without CREATE_IF_NECESSARY, a missing file gives ERROR_UNABLE_OPEN_DB. No version check
	 * runs here, so the table must have been created by an earlier open(true).
	 */
	public int openForReadOnly()
	{
		File dir =new File(DataLocation.getDatabaseDirectory());
		dir.mkdirs();
		try
		{
		   db = SQLiteDatabase.openDatabase(DataLocation.getFlightPlanFileName(), null, SQLiteDatabase.OPEN_READONLY);
   		   openedNum++;
   		   return ERROR_OK;
		}
		catch(SQLiteException e)
		{
		   db = null;
		   return ERROR_UNABLE_OPEN_DB;
		}
				
	}

	/**
	 * Inserts a new row and writes the generated id back into fplanItem.id. Saving the same item
	 * twice therefore makes two rows. insertOrThrow reports failure as an SQLException, which
	 * becomes ERROR_WRITE_TO_DB.
	 */
	public int saveFpl(FlightPlanDef fplanItem)
	{
		ContentValues values = FillFplContentValues(fplanItem);
		
		try
		{
			fplanItem.id = db.insertOrThrow(FPL_TABNAME, null, values);
		}
		catch(SQLException e)
		{
			return ERROR_WRITE_TO_DB;
		}
		return ERROR_OK;
	}

	/**
	 * Overwrites the row whose _id is selectedId, ignoring whatever id fplanItem held. It succeeds
	 * only when at least one row changed and then sets fplanItem.id to selectedId. An unknown id
	 * gives ERROR_WRITE_TO_DB and inserts nothing.
	 */
	public int updateFpl(FlightPlanDef fplanItem,long selectedId)
	{
		ContentValues values = FillFplContentValues(fplanItem);
		
		try
		{
			if(db.update(FPL_TABNAME, values, "("+FPL_ID+" = ?)", new String[] {""+selectedId})>0)
			    fplanItem.id = selectedId;
			else
			    return ERROR_WRITE_TO_DB;
	    }
		catch(Exception e)
		{
			return ERROR_WRITE_TO_DB;
		}
		return ERROR_OK;
	}

}
