/*
 * Keeps flight plans in one SQLite table, in a file whose path comes from DataFolderDlg, and maps
 * each FlightPlanDef to one row. A caller opens the shared db handle with open or openForReadOnly,
 * then uses the query, insert, update and delete methods, and finally calls close; the methods
 * that touch db need a successful open first. open(true) creates the table and its indexes when
 * the file's user version is 0, then sets the version to 1. Rows are read by column position in
 * FillFlightPlanItem and written by column name in FillFplContentValues, so both must stay in step
 * with the CREATE TABLE column order.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;

import java.io.File;

public class FlightPlanDatabase 
{
	/**
	 * Set by open or openForReadOnly and null after a failed open; close does not reset it to
	 * null.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Static, so it is shared by all instances: it goes up on each successful open and down on
	 * each successful close.
	 */
	private static int openedNum = 0;
	public static final String DATABASE_FILENAME = "flight_plans.db";
	
	/**
	 * Result codes returned by open, openForReadOnly, close, saveFpl and updateFpl.
	 */
	public static final int ERROR_OK = 0;
	public static final int ERROR_UNABLE_OPEN_DB = 1;
	public static final int ERROR_CLOSE_DB = 2;
	public static final int ERROR_WRITE_TO_DB = 3;
	
	public static final long NO_ID = - 1;
	
	/**
	 * Existing database files store the table under exactly this name; if it changed, a file
	 * already at version 1 would get no new table from checkVersion, and every query would fail.
	 */
	public static final String FPL_TABNAME 			= "fligh_plan";
	public static final String FPL_ID   			= "_id";
	private static final String FPL_BTN_ROUTE_NAME  = "btn_route_name"; 
	private static final String FPL_BTN_ROUTE_PATH  = "btn_route_path";
	private static final String FPL_BTN_AIRCRAFT_REG = "btn_aircraft_reg";
	private static final String FPL_BTN_PILOT_NAME  = "btn_pilot_name"; 
	private static final String FPL_BTN_PILOT_SURNAME = "btn_pilot_surname";
	
	private static final String FPL_OTHER_INFO_DEP  = "otherInfoDEP";
	private static final String FPL_OTHER_INFO_DEST = "otherInfoDEST"; 
	private static final String FPL_OTHER_INFO_EET  = "otherInfoEET"; 
	private static final String FPL_OTHER_INFO_TYP  = "otherInfoTYP";
	private static final String FPL_OTHER_INFO_ALTN1 = "otherInfoALTN1";
	private static final String FPL_OTHER_INFO_ALTN2 = "otherInfoALTN2";
	private static final String FPL_OTHER_INFO_RMK_PHONE = "otherInfoRMK_Phone";
	private static final String FPL_WAKE_TURBULENCE = "wake_turbulence"; 
	private static final String FPL_EQUIPMENT       = "equipment";
	private static final String FPL_SURVELLIANCE    = "survelliance";
	private static final String FPL_EM_RADIO_UHF    = "emergency_radio_uhf";
	private static final String FPL_EM_RADIO_VHF    = "emergency_radio_vhf";
	private static final String FPL_EM_RADIO_ELBA   = "emergency_radio_elba";
	private static final String FPL_SURVIAL_POLAR1  = "survial_polar1";
	private static final String FPL_SURVIAL_POLAR2  = "survial_polar2";
	private static final String FPL_SURVIAL_DESERT  = "survial_desert";
	private static final String FPL_SURVIAL_MARITIME = "survial_maritime";
	private static final String FPL_SURVIAL_JUNGLE  = "survial_jungle";
	private static final String FPL_JACKETS_LIGHT1  = "jackets_light1";
	private static final String FPL_JACKETS_LIGHT2  = "jackets_light2";
	private static final String FPL_JACKETS_FLUORES = "jackets_fluores";
	private static final String FPL_JACKETS_UHF     = "jackets_uhf";
	private static final String FPL_JACKETS_VHF     = "jackets_vhf";
	private static final String FPL_DINGHIES_NUMBER = "dinghies_number";
	private static final String FPL_DINGHIES_CAPACITY="dinghies_capacity";
	private static final String FPL_DINGHIES_COVER  = "dinghies_cover";
	private static final String FPL_DINGHIES_COLOR  = "dinghies_colour";
	private static final String FPL_AIRCARFT_COLOR  = "aircraft_colour";
	private static final String FPL_DATE_OF_FLIGHT  = "date_of_flight";
	private static final String FPL_AIRCRAFT_REG    = "aircraft_ident";
	private static final String FPL_FLIGHT_RULES    = "flight_rules";
	private static final String FPL_TYPE_OF_FLIGHT  = "type_of_flight";
	private static final String FPL_NUMBER          = "number";
	private static final String FPL_TYPE_OF_AIRCRAFT= "type_of_aircraft";
	private static final String FPL_DEP_APT         = "dep_apt";
	private static final String FPL_DEP_TIME        = "dep_time";
	private static final String FPL_SPEED_TYPE      = "speed_type";
	private static final String FPL_SPEED_VALUE     = "speed_value";
	private static final String FPL_LEVEL_TYPE      = "level_type";
	private static final String FPL_LEVEL_VALUE     = "level_value";
	private static final String FPL_ROUTE           = "route";
	private static final String FPL_DEST_APT        = "dest_apt";
	private static final String FPL_TOTAL_EET       = "total_eet";
	private static final String FPL_ALTN1_APT       = "altn1_apt";
	private static final String FPL_ALTN2_APT       = "altn2_apt";
	private static final String FPL_OTHER_INFO_FIF  = "other_info_fif";
	private static final String FPL_OTHER_INFO_USER = "other_info_user";
	private static final String FPL_ENDURANCE       = "endurance";
	private static final String FPL_PERSONS         = "persons";
	private static final String FPL_REMARKS         = "remarks";
	private static final String FPL_PIC             = "pic";
	/**
	 * The res_* names are the stored column names; two of them now carry data (res_str0 holds
	 * aircraft other info and res_str1 holds notes), so keep the strings and change only the
	 * constants.
	 */
	private static final String FPL_RES_INT0        = "res_int0";
	private static final String FPL_RES_INT1        = "res_int1";
	private static final String FPL_RES_INT2        = "res_int2";
	private static final String FPL_OTHER_INFO_AIRCRAFT = "res_str0";
	private static final String FPL_NOTES           = "res_str1";
	private static final String FPL_RES_STR2        = "res_str2"; 
	private static final String FPL_RES_DBL0        = "res_dbl0";
	
	/**
	 * Returns true only when sqlite_master lists at least one entry for the name; a SQLite error
	 * or a closed database gives false. The name goes between single quotes as it is, so it must
	 * not contain a quote.
	 */
	private boolean checkIfTableExists(String table)
	{
		try
		{
			// DISTINCT is needed because index entries in sqlite_master carry the same tbl_name as
			// their table.
			String cmd = "select DISTINCT tbl_name from sqlite_master where tbl_name = '"+table+"'"; 
			Cursor c = db.rawQuery(cmd, null);
			if(c != null)
			{
				if(c.getCount()>0)
				{
					c.close();
					return true;
				}
				c.close();
			}	
		}
		catch(SQLiteException e)
		{
			return false;
		}
		catch(IllegalStateException e)
		{
			return false;
		}
			
		return false;
	}

	
	
	/**
	 * A freshly created file reports user version 0. The version is set to 1 only when the table
	 * was created, so a failed create leaves 0 and the next open(true) tries again. Only a failure
	 * to read the version returns ERROR_WRITE_TO_DB; a failed create still returns ERROR_OK.
	 */
	private int checkVersion()
	{
		int version = 0;
		try
		{
			version = db.getVersion();
		}
		catch(SQLiteException e)
		{
			return ERROR_WRITE_TO_DB;
		}
		
		if(version == 0)
		{
			if(createFlightPlanTable())
				db.setVersion(1);
		}

		return ERROR_OK;
	}
	
	/**
	 * Each index has its own try, so one failure does not stop the rest; the result is false if
	 * any of them failed. Text columns use createTextIndexSql and the integer date and time
	 * columns use createIndexSql.
	 */
	private boolean createFlightPlanIndexes() 
	{
		boolean ret = true;
		
		try{
			db.execSQL(NavDatabase.createTextIndexSql(FPL_TABNAME, FPL_AIRCRAFT_REG));
		}catch(Exception e){ret = false;}
		
		try{
			db.execSQL(NavDatabase.createTextIndexSql(FPL_TABNAME, FPL_DEP_APT));
		}catch(Exception e){ret = false;}
		
		try{
			db.execSQL(NavDatabase.createTextIndexSql(FPL_TABNAME, FPL_DEST_APT));
		}catch(Exception e){ret = false;}
		
		try{
			db.execSQL(NavDatabase.createTextIndexSql(FPL_TABNAME, FPL_ALTN1_APT));
		}catch(Exception e){ret = false;}
		
		try{
			db.execSQL(NavDatabase.createTextIndexSql(FPL_TABNAME, FPL_ALTN2_APT));
		}catch(Exception e){ret = false;}

		try{
			db.execSQL(NavDatabase.createIndexSql(FPL_TABNAME, FPL_DATE_OF_FLIGHT));
		}catch(Exception e){ret = false;}
		
		try{
			db.execSQL(NavDatabase.createIndexSql(FPL_TABNAME, FPL_DEP_TIME));
		}catch(Exception e){ret = false;}
		
		return ret;
	}
		
	
	/**
	 * Returns true at once if the table already exists, without touching indexes; returns false
	 * for a null handle or a SQLite error from CREATE TABLE.
	 */
	private boolean createFlightPlanTable()
	{
		if(db == null)
			return false;
		
		if(checkIfTableExists(FPL_TABNAME))
			return true;
		
		try
		{
			// Column order here fixes the positions FillFlightPlanIndex reads: _id is 0, and
			// dest_apt, the 48th column, is 47. Adding or moving a column shifts every later
			// position, so new columns belong at the end. AUTOINCREMENT keeps SQLite from reusing
			// the ids of deleted rows.
			String cmd = "CREATE TABLE " + FPL_TABNAME + " ("
				
				+FPL_ID          	+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+FPL_BTN_ROUTE_NAME	+ " TEXT    DEFAULT '',"
				+FPL_BTN_ROUTE_PATH	+ " TEXT    DEFAULT '',"
				+FPL_BTN_AIRCRAFT_REG+ " TEXT    DEFAULT '',"
				+FPL_BTN_PILOT_NAME	+ " TEXT    DEFAULT '',"
				+FPL_BTN_PILOT_SURNAME+ " TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_DEP	+ " TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_DEST+ " TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_EET+ " TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_TYP+ " TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_ALTN1+ " TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_ALTN2+ " TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_RMK_PHONE+ " TEXT    DEFAULT '',"
				+FPL_WAKE_TURBULENCE+ " INTEGER DEFAULT -1,"
				+FPL_EQUIPMENT + " TEXT    DEFAULT '',"
				+FPL_SURVELLIANCE + " TEXT    DEFAULT '',"
				+FPL_EM_RADIO_UHF + " INTEGER DEFAULT 0,"
				+FPL_EM_RADIO_VHF + " INTEGER DEFAULT 0,"
				+FPL_EM_RADIO_ELBA + " INTEGER DEFAULT 0,"
				+FPL_SURVIAL_POLAR1 + " INTEGER DEFAULT 0,"
				+FPL_SURVIAL_POLAR2 + " INTEGER DEFAULT 0,"
				+FPL_SURVIAL_DESERT + " INTEGER DEFAULT 0,"
				+FPL_SURVIAL_MARITIME + " INTEGER DEFAULT 0,"
				+FPL_SURVIAL_JUNGLE + " INTEGER DEFAULT 0,"
				+FPL_JACKETS_LIGHT1 + " INTEGER DEFAULT 0,"
				+FPL_JACKETS_LIGHT2 + " INTEGER DEFAULT 0,"
				+FPL_JACKETS_FLUORES + " INTEGER DEFAULT 0,"
				+FPL_JACKETS_UHF + " INTEGER DEFAULT 0,"
				+FPL_JACKETS_VHF + " INTEGER DEFAULT 0,"
				+FPL_DINGHIES_NUMBER + " INTEGER DEFAULT 0,"
				+FPL_DINGHIES_CAPACITY + " INTEGER DEFAULT 0,"
				+FPL_DINGHIES_COVER + " INTEGER DEFAULT 0,"
				+FPL_DINGHIES_COLOR + " TEXT    DEFAULT '',"
				+FPL_AIRCARFT_COLOR + " TEXT    DEFAULT '',"
				+FPL_DATE_OF_FLIGHT + " INTEGER DEFAULT 0,"
				+FPL_AIRCRAFT_REG + " TEXT    DEFAULT '',"
				+FPL_FLIGHT_RULES + " INTEGER DEFAULT 0,"
				+FPL_TYPE_OF_FLIGHT + " INTEGER DEFAULT 0,"
				+FPL_NUMBER + " INTEGER DEFAULT 0,"
				+FPL_TYPE_OF_AIRCRAFT + " TEXT    DEFAULT '',"
				+FPL_DEP_APT + " TEXT    DEFAULT '',"
				+FPL_DEP_TIME + " INTEGER DEFAULT 0,"
				+FPL_SPEED_TYPE + " INTEGER DEFAULT -1,"
				+FPL_SPEED_VALUE + " INTEGER DEFAULT 0,"
				+FPL_LEVEL_TYPE + " INTEGER DEFAULT -1,"
				+FPL_LEVEL_VALUE + " INTEGER DEFAULT 0,"
				+FPL_ROUTE + " TEXT    DEFAULT '',"
				+FPL_DEST_APT + " TEXT    DEFAULT '',"
				+FPL_TOTAL_EET + " INTEGER DEFAULT 0,"
				+FPL_ALTN1_APT + " TEXT    DEFAULT '',"
				+FPL_ALTN2_APT + " TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_FIF + " TEXT    DEFAULT '',"
				+FPL_OTHER_INFO_USER + " TEXT    DEFAULT '',"
				+FPL_ENDURANCE + " INTEGER DEFAULT 0,"
				+FPL_PERSONS + " INTEGER DEFAULT 0,"
				+FPL_REMARKS + " TEXT    DEFAULT '',"
				+FPL_PIC +  " TEXT    DEFAULT '',"
				+FPL_RES_INT0 + " INTEGER DEFAULT -1,"
				+FPL_RES_INT1 + " INTEGER DEFAULT -1,"
				+FPL_RES_INT2 + " INTEGER DEFAULT -1,"
				+FPL_OTHER_INFO_AIRCRAFT + " TEXT    DEFAULT '',"
				+FPL_NOTES + " TEXT    DEFAULT '',"
				+FPL_RES_STR2 + " TEXT    DEFAULT '',"
				+FPL_RES_DBL0 + " DOUBLE  DEFAULT -1000000.0" + ");"; 
			
			db.execSQL(cmd);  
			
			// The index result is ignored, so the table counts as created even when some indexes
			// fail.
			createFlightPlanIndexes();
		}
		catch(SQLiteException e)
		{
			return false;
		}
		
		
		return true;
		
	}

	
		
	/**
	 * Opens read-write and creates the file if it is missing; a failed open leaves db null and
	 * returns ERROR_UNABLE_OPEN_DB. With check_version the result is that of checkVersion, and the
	 * handle stays open even when that reports an error, so the caller must still call close.
	 */
	public int open(boolean check_version)
	{
		String dir = DataFolderDlg.GetDatabaseDirectory();
		File dirs = new File(dir);
		// SQLite creates the file but not missing parent folders. The mkdirs result is ignored,
		// because a folder that cannot be made shows up as the open failure below.
		dirs.mkdirs();    // force creation of all directories to database file
		
		try
		{
			db = SQLiteDatabase.openDatabase(DataFolderDlg.GetFlightPlanFileName(), null, SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
			openedNum++;
		}
		catch(SQLiteException e)
		{
			db = null;
			return ERROR_UNABLE_OPEN_DB;
		}
		
		// check version
		if(check_version)			    		 
		{
			return checkVersion();
		}
		
		return ERROR_OK;
	}

	
	/**
	 * Without CREATE_IF_NECESSARY this fails when the file does not exist, and it never creates
	 * the table. Writes through this handle throw a SQLException, so saveFpl and updateFpl return
	 * ERROR_WRITE_TO_DB.
	 */
	public int openForReadOnly()
	{
		String dir = DataFolderDlg.GetDatabaseDirectory();
		File dirs = new File(dir);
		dirs.mkdirs();    // force creation of all directories to database file
		
		try
		{
			db = SQLiteDatabase.openDatabase(DataFolderDlg.GetFlightPlanFileName(), null, SQLiteDatabase.OPEN_READONLY);
			openedNum++;
		}
		catch(SQLiteException e)
		{
			db = null;
			return ERROR_UNABLE_OPEN_DB;
		}
		
		
		return ERROR_OK;
	}
	
	

	/**
	 * Returns ERROR_CLOSE_DB when nothing was ever opened. Because db is not cleared, a second
	 * close calls close on the same handle again and lowers openedNum again.
	 */
	public int close()
	{
		try
		{
			if(db == null)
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
	 * Returns every row sorted by date, then by departure time, both ascending; for example, two
	 * plans on the same date with departure times 900 and 1400 come back in that order. The caller
	 * owns the cursor and must close it. Its columns follow table order, so FillFlightPlanItem can
	 * read each row. Returns null on a SQL error.
	 */
	public Cursor getFlightPlanCursor()
	{
		String sql = "SELECT * FROM " + FPL_TABNAME + " ORDER BY " + FPL_DATE_OF_FLIGHT + "," + FPL_DEP_TIME;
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
	 * The id is passed as a bound argument. Returns the number of rows deleted, which is 0 when no
	 * row has that id and at most 1 because _id is the primary key, or -1 on a SQL error.
	 */
	public int deleteFlightPlan(long id)
	{
		int num=0;
		
		try
		{
			num = db.delete(FPL_TABNAME, "(" + FPL_ID+ "= ?)",new String[] {""+id});
		}
		catch(SQLException e)
		{
			return -1;
		}
		
		
		return num;
	}

	/**
	 * Returns null when no row has the id, when filling fails, or on any exception, including a
	 * handle that was never opened. The id is a long, so joining it into the SQL yields only
	 * digits and a minus sign.
	 */
	public FlightPlanDef getFlightPlan(long id)
	{	
		FlightPlanDef def = new FlightPlanDef();
				
		String sql = "SELECT * FROM " + FPL_TABNAME + " WHERE " + FPL_ID + "=" + id;
		
		try 
		{
			Cursor cursor = db.rawQuery(sql, null); 
			// The cursor must sit on a row before any getX call; an empty result is caught by the
			// count check below.
			cursor.moveToFirst();   // this is set currect position to first element
			
			if(cursor.getCount() != 1)
			{
				cursor.close();
				return null;
			}
			
			if(FillFlightPlanItem(def, cursor))
			{
				cursor.close();
				return def;
			}
			
			cursor.close();
			return null; 
		}
		catch(Exception e)
		{
			return null;
		}
		
	}

	
	/**
	 * Reads the cursor's current row by column position, so the cursor must already sit on a row
	 * and have every column in table order, as SELECT * gives. On any exception it prints the
	 * stack trace and returns false, and def may then be only partly filled.
	 */
	public boolean FillFlightPlanItem(FlightPlanDef def, Cursor cursor)
	{
		try
		{
			def.mID = cursor.getLong(0);
				
			def.mBtnRouteName = cursor.getString(1);
			def.mBtnRoutePath = cursor.getString(2);
			def.mBtnAircraftReg = cursor.getString(3);
			def.mBtnPilotName = cursor.getString(4);
			def.mBtnPilotSurname = cursor.getString(5);
			
			def.mOtherInfoDEP = cursor.getString(6);
			def.mOtherInfoDEST = cursor.getString(7);
			def.mOtherInfoEET = cursor.getString(8);
			def.mOtherInfoTYP = cursor.getString(9);
			def.mOtherInfoALTN1 = cursor.getString(10);
			def.mOtherInfoALTN2 = cursor.getString(11);
			def.mOtherInfoRMK_Phone = cursor.getString(12);
			def.mFPL_AFCT.mWakeTurbulence = cursor.getInt(13);
			// The stored text is what equipmentsToString writes in FillFplContentValues.
			def.mFPL_AFCT.mEquipments = FlightPlanDef.equipmentsFromString(cursor.getString(14));
			def.mFPL_AFCT.mSurveillances = FlightPlanDef.equipmentsFromString(cursor.getString(15));
				
			def.mFPL_AFCT.mEmergencyRadioUHF = cursor.getInt(16);
			def.mFPL_AFCT.mEmergencyRadioVHF = cursor.getInt(17);
			def.mFPL_AFCT.mEmergencyRadioELBA = cursor.getInt(18);
			// Field and column names do not line up here: survial_polar1 holds mSurvival and
			// survial_polar2 holds mSurvivalPolar, and FillFplContentValues uses the same mapping.
			def.mFPL_AFCT.mSurvival = cursor.getInt(19);
			def.mFPL_AFCT.mSurvivalPolar = cursor.getInt(20);
			def.mFPL_AFCT.mSurvivalDesert = cursor.getInt(21);
			def.mFPL_AFCT.mSurvivalMaritime = cursor.getInt(22);
			def.mFPL_AFCT.mSurvivalJungle = cursor.getInt(23);
			// In the same way, jackets_light1 holds mJackets and jackets_light2 holds
			// mJacketsLight.
			def.mFPL_AFCT.mJackets = cursor.getInt(24);
			def.mFPL_AFCT.mJacketsLight = cursor.getInt(25);
			def.mFPL_AFCT.mJacketsFluores = cursor.getInt(26);
			def.mFPL_AFCT.mJacketsUHF = cursor.getInt(27);
			def.mFPL_AFCT.mJacketsVHF = cursor.getInt(28);
			def.mFPL_AFCT.mDinghiesNumber = cursor.getInt(29);
			def.mFPL_AFCT.mDinghiesCapacity = cursor.getInt(30);
			def.mFPL_AFCT.mDinghiesCover = cursor.getInt(31);
			def.mFPL_AFCT.mDinghiesColor = cursor.getString(32);
			def.mFPL_AFCT.mAircraftColor = cursor.getString(33);
			
			// Date, times, EET and endurance are read with getLong to match their INTEGER columns.
			def.mDateOfFlight = cursor.getLong(34);
			def.mAircraftIdent = cursor.getString(35);
			def.mFPL_AFCT.mFlightRules = cursor.getInt(36);
			def.mFPL_AFCT.mTypeOfFlight = cursor.getInt(37);
			
			def.mNumber = cursor.getInt(38);
			def.mTypeOfAircraft = cursor.getString(39);
			def.mDepAPT = cursor.getString(40);
			def.mDepTime = cursor.getLong(41);
			def.mSpeedType = cursor.getInt(42);
			def.mSpeedValue = cursor.getInt(43);
			def.mFPL_AFCT.mLevelType = cursor.getInt(44);
			def.mFPL_AFCT.mLevelValue = cursor.getInt(45);
			def.mRoute = cursor.getString(46);
			def.mDestAPT = cursor.getString(47);
			def.mTotalEET = cursor.getLong(48);
			def.mAltn1APT = cursor.getString(49);
			def.mAltn2APT = cursor.getString(50);
			def.mOtherInfoFIF = cursor.getString(51);
			def.mOtherInfoUser = cursor.getString(52);
			def.mEndurance = cursor.getLong(53);
			def.mPersons = cursor.getInt(54);
			def.mRemarks = cursor.getString(55);
			def.mPIC = cursor.getString(56);
			// columns 57-59 (res_int0..res_int2) are not read
			def.mFPL_AFCT.mOtherInfo = cursor.getString(60);
			def.mNotes = cursor.getString(61);
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
		
		return true;
	}
	
	/**
	 * Keys are column names, so the order here does not matter. _id is left out, so an insert lets
	 * SQLite assign it and an update keeps the row's id. res_int0 to res_int2, res_str2 and
	 * res_dbl0 are never put, so an insert gives them their defaults and an update leaves them as
	 * they are.
	 */
	public ContentValues FillFplContentValues(FlightPlanDef def)
	{
		ContentValues values = new ContentValues();
		
		values.put(FPL_BTN_ROUTE_NAME, def.mBtnRouteName);
		values.put(FPL_BTN_ROUTE_PATH, def.mBtnRoutePath);
		values.put(FPL_BTN_AIRCRAFT_REG, def.mBtnAircraftReg);
		values.put(FPL_BTN_PILOT_NAME, def.mBtnPilotName);
		values.put(FPL_BTN_PILOT_SURNAME, def.mBtnPilotSurname);
		
		values.put(FPL_OTHER_INFO_DEP, def.mOtherInfoDEP);
		values.put(FPL_OTHER_INFO_DEST, def.mOtherInfoDEST);
		values.put(FPL_OTHER_INFO_EET, def.mOtherInfoEET);
		values.put(FPL_OTHER_INFO_TYP, def.mOtherInfoTYP);
		
		values.put(FPL_OTHER_INFO_ALTN1, def.mOtherInfoALTN1);
		values.put(FPL_OTHER_INFO_ALTN2, def.mOtherInfoALTN2);
		values.put(FPL_OTHER_INFO_RMK_PHONE, def.mOtherInfoRMK_Phone);
		values.put(FPL_WAKE_TURBULENCE, def.mFPL_AFCT.mWakeTurbulence);
		values.put(FPL_EQUIPMENT, FlightPlanDef.equipmentsToString(def.mFPL_AFCT.mEquipments));
		values.put(FPL_SURVELLIANCE, FlightPlanDef.equipmentsToString(def.mFPL_AFCT.mSurveillances));
		
		values.put(FPL_EM_RADIO_UHF, def.mFPL_AFCT.mEmergencyRadioUHF);
		values.put(FPL_EM_RADIO_VHF, def.mFPL_AFCT.mEmergencyRadioVHF);
		values.put(FPL_EM_RADIO_ELBA, def.mFPL_AFCT.mEmergencyRadioELBA);
		values.put(FPL_SURVIAL_POLAR1, def.mFPL_AFCT.mSurvival);
		values.put(FPL_SURVIAL_POLAR2, def.mFPL_AFCT.mSurvivalPolar);
		values.put(FPL_SURVIAL_DESERT, def.mFPL_AFCT.mSurvivalDesert);
		values.put(FPL_SURVIAL_MARITIME, def.mFPL_AFCT.mSurvivalMaritime);
		values.put(FPL_SURVIAL_JUNGLE, def.mFPL_AFCT.mSurvivalJungle);
		
		values.put(FPL_JACKETS_LIGHT1, def.mFPL_AFCT.mJackets);
		values.put(FPL_JACKETS_LIGHT2, def.mFPL_AFCT.mJacketsLight);
		values.put(FPL_JACKETS_FLUORES, def.mFPL_AFCT.mJacketsFluores);
		values.put(FPL_JACKETS_UHF, def.mFPL_AFCT.mJacketsUHF);
		values.put(FPL_JACKETS_VHF, def.mFPL_AFCT.mJacketsVHF);
		values.put(FPL_DINGHIES_NUMBER, def.mFPL_AFCT.mDinghiesNumber);
		values.put(FPL_DINGHIES_CAPACITY, def.mFPL_AFCT.mDinghiesCapacity);
		
		values.put(FPL_DINGHIES_COVER, def.mFPL_AFCT.mDinghiesCover);
		values.put(FPL_DINGHIES_COLOR, def.mFPL_AFCT.mDinghiesColor);
		values.put(FPL_AIRCARFT_COLOR, def.mFPL_AFCT.mAircraftColor);
		
		values.put(FPL_DATE_OF_FLIGHT, def.mDateOfFlight);
		values.put(FPL_AIRCRAFT_REG, def.mAircraftIdent);
		values.put(FPL_FLIGHT_RULES, def.mFPL_AFCT.mFlightRules);
		values.put(FPL_TYPE_OF_FLIGHT, def.mFPL_AFCT.mTypeOfFlight);
		
		values.put(FPL_NUMBER, def.mNumber);
		values.put(FPL_TYPE_OF_AIRCRAFT, def.mTypeOfAircraft);
		values.put(FPL_DEP_APT, def.mDepAPT);
		values.put(FPL_DEP_TIME, def.mDepTime);
		values.put(FPL_SPEED_TYPE, def.mSpeedType);
		values.put(FPL_SPEED_VALUE, def.mSpeedValue);
		values.put(FPL_LEVEL_TYPE, def.mFPL_AFCT.mLevelType);
		values.put(FPL_LEVEL_VALUE, def.mFPL_AFCT.mLevelValue);
		
		values.put(FPL_ROUTE, def.mRoute);
		values.put(FPL_DEST_APT, def.mDestAPT);
		values.put(FPL_TOTAL_EET, def.mTotalEET);
		values.put(FPL_ALTN1_APT, def.mAltn1APT);
		values.put(FPL_ALTN2_APT, def.mAltn2APT);
		values.put(FPL_OTHER_INFO_FIF, def.mOtherInfoFIF);
		values.put(FPL_OTHER_INFO_USER, def.mOtherInfoUser);
		values.put(FPL_ENDURANCE, def.mEndurance);
		values.put(FPL_PERSONS, def.mPersons);
		values.put(FPL_REMARKS, def.mRemarks);
		values.put(FPL_PIC, def.mPIC);
	
		values.put(FPL_OTHER_INFO_AIRCRAFT, def.mFPL_AFCT.mOtherInfo);
		
		values.put(FPL_NOTES, def.mNotes);
		
		return values;
	}

	/**
	 * Always inserts a new row, even when def.mID is already set, and stores the new row id in
	 * def.mID. On a SQL error it returns ERROR_WRITE_TO_DB and leaves mID unchanged.
	 */
	public int saveFpl(FlightPlanDef def)
	{
		ContentValues values = FillFplContentValues(def);
		
		try
		{
			def.mID = db.insertOrThrow(FPL_TABNAME, null, values);
			return ERROR_OK;
		}
		catch(SQLException e)
		{
			return ERROR_WRITE_TO_DB;
		}
	}

	
	/**
	 * Overwrites every mapped column of the row with the given id. def.mID is set to that id only
	 * when a row was changed; a missing id or any exception returns ERROR_WRITE_TO_DB.
	 */
	public int updateFpl(FlightPlanDef def, long id)
	{
		int rowsNum=0;
		ContentValues values = FillFplContentValues(def);
		
		try
		{
			rowsNum = db.update(FPL_TABNAME, values, "(" +FPL_ID + " = ?" + ")", new String[] { ""+id });
		}  
		catch(Exception e)
		{
			return ERROR_WRITE_TO_DB;
		}
		
		if(rowsNum > 0)
		{
			def.mID = id;
			return ERROR_OK;
		}
		
		return ERROR_WRITE_TO_DB;
	}

}
