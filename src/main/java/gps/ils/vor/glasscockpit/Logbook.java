/*
 * Wraps the SQLite logbook database. It opens the database, brings its schema up to the current
 * version, and reads and writes four tables: aircraft, pilots, logbook headers (one row per
 * flight) and track points, which link to a header through main_id. Opening with a version check
 * creates any missing tables and then adds columns step by step through CheckDatabase; the cursor
 * readers depend on the resulting column order because they read fixed indexes. Aircraft and pilot
 * saves first check for a case-insensitive duplicate and return one of the ERROR_ codes, which
 * ShowDBError can turn into a message. Imports, deletes and merges change a header and its track
 * points together. All query methods share the one db handle, so they must run between a
 * successful Open and Close.
 */
package gps.ils.vor.glasscockpit;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;

import java.io.File;
import java.util.ArrayList;

public class Logbook
{
	public static final String DATABASE_FILENAME = "logbook.db";

	/**
	 * Passed as ignorID when checking a record that is not in the database yet. AUTOINCREMENT keys
	 * start at 1, so -1 excludes no row.
	 */
	public static final int NO_ID = -1;
	/**
	 * Result codes returned by the Save/Update methods and understood by ShowDBError. ERROR_OK is
	 * 0, and mergeLogbookRows relies on that when it tests an update result against 0.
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
	 * Public column names of the track-point table. Callers can use them in the what column list
	 * passed to GetDataCursor.
	 */
	public static final String DATA_TIME     = "time";
	public static final String DATA_LATITUDE = "latitude";
	public static final String DATA_LONGITUDE = "longitude";
	private static final String DATA_ALTITUDE = "altitude";
	public static final String DATA_SPEED = "speed";

	/**
	 * Static count shared by all instances: it goes up on each successful open and down on each
	 * Close that finds an open handle.
	 */
	private static int openedNum = 0;
	/**
	 * Handle used by every query. It is null until Open or OpenForReadOnly succeeds, and is set
	 * back to null when opening fails.
	 */
	private SQLiteDatabase db;

	public Logbook()
	{
		db = null;
	}
	
	/**
	 * Opens the database for writing and creates the file if it is missing. With bCheckVersion the
	 * result is that of the schema upgrade. A false result from CheckDatabase still leaves db
	 * open, so Close is still needed.
	 */
	public boolean Open(boolean bCheckVersion)
	{
		File file;
		// The database file's directory is created first, because SQLite can create a missing file
		// but not missing parent directories.
		file = new File(DataFolderDlg.GetDatabaseDirectory());
		file.mkdirs();

		try
		{
			db = SQLiteDatabase.openDatabase(DataFolderDlg.GetLogBookFileName(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
			openedNum++;
		}
		catch (SQLiteException e)
		{
			db = null;
			return false;
		}
		if (bCheckVersion)
		{
			return CheckDatabase();
		}
		return true;
	}

	/**
	 * Opens the existing file without a schema check. No create flag is passed, so this fails and
	 * returns false when the file does not exist yet.
	 */
	public boolean OpenForReadOnly()
	{
		boolean bRet = true;
		
		File file;
		file = new File(DataFolderDlg.GetDatabaseDirectory());
		file.mkdirs();

		try
		{
			db = SQLiteDatabase.openDatabase(DataFolderDlg.GetLogBookFileName(), null,	SQLiteDatabase.OPEN_READONLY);
			openedNum++;
		}
		catch (SQLiteException e)
		{
			db = null;
			bRet = false;
		}
		
		return bRet;
	}

	/**
	 * Returns true only when an open handle was closed. It returns false when no open succeeded or
	 * when close throws.
	 */
	public boolean Close()
	{
		boolean bRet = false;
		try
		{
			if (db != null)
			{
				db.close();
				openedNum--;
				bRet = true;
			}
		}
		catch (SQLiteException e)
		{

		}
		return bRet;
	}

	/**
	 * Runs the upgrade steps from the stored user_version up to 6 and records each completed step
	 * with setVersion. For example, a database at version 3 runs extendAircraftTab1, 2 and 3 and
	 * ends at 6. If a step fails, the version stays at the last completed step and the method
	 * returns false. A newly created file reads as version 0, so it passes through every step.
	 * Version 6 or higher goes straight to default and returns true.
	 */
	private boolean CheckDatabase()
	{
		boolean bRet = false;

		int version;
		try
		{
			// If the version cannot be read, no upgrade runs and the result is false.
			version = db.getVersion();
		}
		catch (SQLiteException e)
		{
			return bRet;
		}

		// Upgrade the schema step by step, starting at the stored version
		switch (version)
		{
			// Case 0 goes on to the column upgrades only when the tables were created; a failed
			// creation breaks out with the version still 0. createLogBookTable skips tables that
			// already exist, so repeating this step is harmless.
			case 0:
			{
				if (createLogBookTable())
				{
					db.setVersion(1);
				}
				else
				{
					break;
				}
			}
			case 1:
			{
				if (extendPilotTab())
				{
					db.setVersion(2);
				}
				else
				{
					break;
				}
			}
			case 2:
			{
				if (extendAircraftTab0())
				{
					db.setVersion(3);
				}
				else
				{
					break;
				}
			}
			case 3:
			{
				if (extendAircraftTab1())
				{
					db.setVersion(4);
				}
				else
				{
					break;
				}
			}
			case 4:
			{
				if (extendAircraftTab2())
				{
					db.setVersion(5);
				}
				else
				{
					break;
				}
			}
			case 5:
			{
				if (extendAircraftTab3())
				{
					db.setVersion(6);
				}
				else
				{
					break;
				}
			}
			default:
			{
				bRet = true;
			}
			break;
		}
		return bRet;
	}

	/**
	 * Looks the name up in sqlite_master. It returns false when the table is absent or when the
	 * query throws.
	 */
	private boolean CheckIfTableExists(String tabName)
	{
		boolean bRet = false;

		try
		{
			// Index entries in sqlite_master carry their table's name in tbl_name too, so DISTINCT
			// collapses those to one row. Only a count above zero matters.
			String qry = "select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tabName + "'";
			Cursor cr = db.rawQuery(qry, null);
			if (cr != null)
			{
				if (cr.getCount() > 0)
				{
					bRet = true;
					cr.close();
				}
				else
				{
			    	cr.close();
				}
			}
		}
		catch (SQLiteException e)
		{
			
		}
		catch (IllegalStateException e)
		{
			
		}

		return bRet;
	}

	// Doubles single quotes so the value can be placed inside a SQL string literal
	private static String escapeSql(String value)
	{
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * Creates the four tables in order. The && chain stops at the first failure: if the pilot
	 * table fails, the header and data tables are not attempted in this call. A later call skips
	 * the tables that already exist.
	 */
	private boolean createLogBookTable()
	{
		boolean bRet = CreateAircraftTable();
		bRet = bRet && CreatePilotTable();
		bRet = bRet && CreateHeaderTable();
		bRet = bRet && CreateDataTable();
		
		return bRet;
	}

    /****************************** airfcraft *******************************/
	private static final String AIRCRAFT_TABNAME		 = "aircrafts";

	private static final String AIRCRAFT_ID		    	 = "_id";
	private static final String AIRCRAFT_REGISTRATION    = "registration";
	private static final String AIRCRAFT_NAME		     = "name";
	private static final String AIRCRAFT_NAME_ABBREV     = "name_abbrev";
	private static final String AIRCRAFT_PLANE_TYPE      = "type";
	private static final String AIRCRAFT_ENGINE_TYPE     = "engine_type";
	private static final String AIRCRAFT_ENGINE_NUM      = "engine_num";
	private static final String AIRCRAFT_NOTES			 = "notes";
	private static final String AIRCRAFT_CRUISE_SPEED    = "cruise_speed";
	private static final String AIRCRAFT_CRUISE_CONSUPT  = "cruise_consuption";
	private static final String AIRCRAFT_CLIMB_SPEED     = "climb_speed";
	private static final String AIRCRAFT_CLIMB_VSPEED    = "climb_vspeed";
	private static final String AIRCRAFT_CLIMB_CONSUPT   = "climb_consuption";
	private static final String AIRCRAFT_DESCEND_SPEED   = "final_app_speed";
	private static final String AIRCRAFT_DESCEND_VSPEED  = "final_app_vspeed";
	private static final String AIRCRAFT_DESCEND_CONSUPT = "final_app_consuption";
	private static final String AIRCRAFT_NO_ENGINE_SPEED  = "biggest_range_speed";
	private static final String AIRCRAFT_NO_ENGINE_VSPEED = "biggest_range_vspeed";
	private static final String AIRCRAFT_IMAGE           = "image";
	private static final String AIRCRAFT_CHECK_LIST      = "check_list";
	private static final String AIRCRAFT_BARO_CALIBRATION= "baro_corr_cruise";
	private static final String AIRCRAFT_WAKE_TURBULENCE = "wake_turbulence";
	private static final String AIRCRAFT_EQUIPMENT       = "equipment";
	private static final String AIRCRAFT_SURVELLIANCE    = "survelliance";
	private static final String AIRCRAFT_EM_RADIO_UHF    = "emergency_radio_uhf";
	private static final String AIRCRAFT_EM_RADIO_VHF    = "emergency_radio_vhf";
	private static final String AIRCRAFT_EM_RADIO_ELBA   = "emergency_radio_elba";
	private static final String AIRCRAFT_SURVIAL_POLAR1  = "survial_polar1";
	private static final String AIRCRAFT_SURVIAL_POLAR2  = "survial_polar2";
	private static final String AIRCRAFT_SURVIAL_DESERT  = "survial_desert";
	private static final String AIRCRAFT_SURVIAL_MARITIME = "survial_maritime";
	private static final String AIRCRAFT_SURVIAL_JUNGLE  = "survial_jungle";
	private static final String AIRCRAFT_JACKETS_LIGHT1  = "jackets_light1";
	private static final String AIRCRAFT_JACKETS_LIGHT2  = "jackets_light2";
	private static final String AIRCRAFT_JACKETS_FLUORES = "jackets_fluores";
	private static final String AIRCRAFT_JACKETS_UHF     = "jackets_uhf";
	private static final String AIRCRAFT_JACKETS_VHF     = "jackets_vhf";
	private static final String AIRCRAFT_DINGHIES_NUMBER = "dinghies_number";
	private static final String AIRCRAFT_DINGHIES_CAPACITY="dinghies_capacity";
	private static final String AIRCRAFT_DINGHIES_COVER  = "dinghies_cover";
	private static final String AIRCRAFT_DINGHIES_COLOR  = "dinghies_colour";
	private static final String AIRCRAFT_AIRCARFT_COLOR  = "aircraft_colour";
	private static final String AIRCRAFT_FLIGHT_RULES    = "flight_rules";
	private static final String AIRCRAFT_TYPE_OF_FLIGHT  = "type_of_flight";
	private static final String AIRCRAFT_LEVEL_TYPE      = "level_type";
	private static final String AIRCRAFT_LEVEL_VALUE     = "level_value";
	private static final String AIRCRAFT_RMK             = "remarks";
	private static final String AIRCRAFT_OTHER_INFO      = "other_info";
	private static final String AIRCRAFT_FUEL_TANK_CAPACITY = "fuel_capacity";
	private static final String AIRCRAFT_FUEL_TAXI_CHECKS= "fuel_taxi";
	private static final String AIRCRAFT_FUEL_UNUSABLE   = "fuel_unusable";

	
	private static final String AIRCRAFT_TEXT_RES0       = "text_res1";
	private static final String AIRCRAFT_INT_RES0        = "int_res1";
	private static final String AIRCRAFT_DOUBLE_RES0     = "int_double1";



    /**
     * Creates the aircraft table with its base columns only. The check list, flight-plan and fuel
     * columns are added afterwards by the extendAircraftTab steps, so they always come after these
     * columns, starting at index 22.
     */
    private boolean CreateAircraftTable()
    {
    	boolean bRet = false;

    	if (db != null)
    	{
			if (CheckIfTableExists(AIRCRAFT_TABNAME))
			{
				bRet = true;
			}
			else
			{
		    	String sql = "CREATE TABLE "+AIRCRAFT_TABNAME+" ("; 
		    	// Column order here fixes the cursor indexes in FillAircraftItem: _id 0,
		    	// registration 1, name 2, name_abbrev 3, type 4, engine_type 5, engine_num 6,
		    	// notes 7, then the ten speed and consumption doubles at 8 to 17.
		    	sql = sql + AIRCRAFT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,";
		    	sql = sql + AIRCRAFT_REGISTRATION + " TEXT    NOT NULL,";
		    	sql = sql + AIRCRAFT_NAME + " TEXT    NOT NULL,";
		    	sql = sql + AIRCRAFT_NAME_ABBREV + " TEXT    NOT NULL,";
		    	sql = sql + AIRCRAFT_PLANE_TYPE      + " INTEGER DEFAULT 0,";
		    	sql = sql + AIRCRAFT_ENGINE_TYPE     + " INTEGER DEFAULT 0,";
		    	sql = sql + AIRCRAFT_ENGINE_NUM      + " INTEGER DEFAULT 1,";
		    	sql = sql + AIRCRAFT_NOTES			 + " TEXT   DEFAULT '',";
		    	// A row inserted without a value for a DOUBLE column reads back as -1000000.0.
		    	sql = sql + AIRCRAFT_CRUISE_SPEED    + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + AIRCRAFT_CRUISE_CONSUPT  + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + AIRCRAFT_CLIMB_SPEED     + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + AIRCRAFT_CLIMB_VSPEED    + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + AIRCRAFT_CLIMB_CONSUPT   + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + AIRCRAFT_DESCEND_SPEED   + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + AIRCRAFT_DESCEND_VSPEED  + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + AIRCRAFT_DESCEND_CONSUPT + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + AIRCRAFT_NO_ENGINE_SPEED +" DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + AIRCRAFT_NO_ENGINE_VSPEED+" DOUBLE DEFAULT -1000000.0,";
		    	// The image, text_res1, int_res1 and int_double1 columns take indexes 18 to 21.
		    	// FillAircraftItem skips them.
		    	sql = sql + AIRCRAFT_IMAGE + " BLOB,";
	        	sql = sql + AIRCRAFT_TEXT_RES0 + " TEXT   DEFAULT '',";
	        	sql = sql + AIRCRAFT_INT_RES0+ " INTEGER,";
	        	sql = sql + AIRCRAFT_DOUBLE_RES0 + " DOUBLE DEFAULT -1000000.0";
		    	sql = sql + ");";
		    	
		    	try
		    	{
			    	db.execSQL(sql);
			    	// The index result is not checked, so the table still counts as created even
			    	// if the index could not be built.
			    	CreateAircraftIndexes();
			    	bRet = true;
		    	}
		    	catch (SQLiteException e)
		    	{
		    	}
	    	}
    	}
    	
    	return bRet;
    };

    /**
     * Upgrade step 2 to 3. It adds 23 columns, check_list through aircraft_colour, which become
     * indexes 22 to 44. Each ALTER appends at the end of the table, so the order of these
     * statements must match the indCheckList offsets in FillAircraftItem. The method returns false
     * if the table is missing or any statement throws.
     */
    private boolean extendAircraftTab0()
    {
    	boolean bRet = false;

    	if (db != null)
    	{
			if (CheckIfTableExists(AIRCRAFT_TABNAME))
			{
		        try
		        {
		        	String sql;
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_CHECK_LIST+" TEXT DEFAULT ''";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_BARO_CALIBRATION+" TEXT DEFAULT ''";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_WAKE_TURBULENCE+" INTEGER DEFAULT -1";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_EQUIPMENT+" TEXT DEFAULT ''";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_SURVELLIANCE+" TEXT DEFAULT ''";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_EM_RADIO_UHF+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_EM_RADIO_VHF+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_EM_RADIO_ELBA+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_SURVIAL_POLAR1+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_SURVIAL_POLAR2+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_SURVIAL_DESERT+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_SURVIAL_MARITIME+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_SURVIAL_JUNGLE+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_JACKETS_LIGHT1+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_JACKETS_LIGHT2+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_JACKETS_FLUORES+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_JACKETS_UHF+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_JACKETS_VHF+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_DINGHIES_NUMBER+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_DINGHIES_CAPACITY+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_DINGHIES_COVER+" INTEGER DEFAULT 0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_DINGHIES_COLOR+" TEXT DEFAULT ''";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_AIRCARFT_COLOR+" TEXT DEFAULT ''";
		        	db.execSQL(sql);
		        	
		        	bRet = true;
		        }
		        catch (SQLiteException e)
		        {
		        }
		        catch (Exception e)
		        {
		        }
			}
    	}

		return bRet;
    }

    
    /**
     * Upgrade step 3 to 4. It appends flight_rules and type_of_flight, read back at
     * indCheckList+23 and +24.
     */
    private boolean extendAircraftTab1()
    {
    	boolean bRet = false;

    	if (db != null)
    	{
			if (CheckIfTableExists(AIRCRAFT_TABNAME))
			{
		        try
		        {
		        	String sql;
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_FLIGHT_RULES+" INTEGER DEFAULT -1";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_TYPE_OF_FLIGHT+" INTEGER DEFAULT -1";
		        	db.execSQL(sql);

		        	bRet = true;
		        }
		        catch (SQLiteException e)
		        {
		        }
		        catch (Exception e)
		        {
		        }
			}
    	}

		return bRet;
    }
    
    
    /**
     * Upgrade step 4 to 5. It appends level_type, level_value and remarks at indCheckList+25 to
     * +27.
     */
    private boolean extendAircraftTab2()
    {
    	boolean bRet = false;

    	if (db != null)
    	{
			if (CheckIfTableExists(AIRCRAFT_TABNAME))
			{
		        try
		        {
		        	String sql;
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_LEVEL_TYPE+" INTEGER DEFAULT -1";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_LEVEL_VALUE+" INTEGER DEFAULT  0";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_RMK+" TEXT DEFAULT ''";
		        	db.execSQL(sql);

		        	bRet = true;
		        }
		        catch (SQLiteException e)
		        {
		        }
		        catch (Exception e)
		        {
		        }
			}
    	}

		return bRet;
    }

    /**
     * Upgrade step 5 to 6. It appends other_info, then fuel_capacity, fuel_unusable and fuel_taxi
     * in that order, which is why FillAircraftItem reads the taxi fuel at +31 after the unusable
     * fuel at +30.
     */
    private boolean extendAircraftTab3()
    {
    	boolean bRet = false;

    	if (db != null)
    	{
			if (CheckIfTableExists(AIRCRAFT_TABNAME))
			{
		        try
		        {
		        	String sql;
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_OTHER_INFO+" TEXT   DEFAULT ''";
		        	db.execSQL(sql);

		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_FUEL_TANK_CAPACITY+" DOUBLE DEFAULT -1000000.0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_FUEL_UNUSABLE+" DOUBLE DEFAULT -1000000.0";
		        	db.execSQL(sql);
		        	
		        	sql = "ALTER TABLE "+AIRCRAFT_TABNAME+" ADD COLUMN "+AIRCRAFT_FUEL_TAXI_CHECKS+" DOUBLE DEFAULT -1000000.0";
		        	db.execSQL(sql);

		        	bRet = true;
		        }
		        catch (SQLiteException e)
		        {
		        }
		        catch (Exception e)
		        {
		        }
			}
    	}

		return bRet;
    }

    
    /**
     * Executes the index statement that FIFDatabase builds for the registration column. It returns
     * false if that statement throws.
     */
    public boolean CreateAircraftIndexes()
    {
    	boolean ok = false;
		try
		{
	        db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(AIRCRAFT_TABNAME, AIRCRAFT_REGISTRATION));
	        ok = true;
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
    	return ok;
    }

    /**
     * Any failure is ignored, so the result is always true.
     */
    public boolean DropAircraftIndexes()
    {
		try
		{
	        db.execSQL(FIFDatabase.GetDropIndexSQL(AIRCRAFT_TABNAME, AIRCRAFT_REGISTRATION));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		return true;
	}

    
    /**
     * Builds the values used for both insert and update. _id is left out so inserts get a new key
     * and updates keep the row's key. The image and reserved columns are not set: an update leaves
     * them as they are, and an insert leaves them at their defaults.
     */
    private ContentValues FillAircraftContentValues(AircraftItem ai)
    {
		ContentValues cv = new ContentValues();

		cv.put(AIRCRAFT_REGISTRATION,    ai.mRegistration);
		cv.put(AIRCRAFT_NAME,            ai.mName);
		cv.put(AIRCRAFT_NAME_ABBREV,     ai.mDesignator);
		cv.put(AIRCRAFT_PLANE_TYPE,      ai.mPlaneType);
		cv.put(AIRCRAFT_ENGINE_TYPE,     ai.mEngineType);
		cv.put(AIRCRAFT_ENGINE_NUM,      ai.mEngineNum);
		cv.put(AIRCRAFT_NOTES,           ai.mNotes);
		cv.put(AIRCRAFT_CRUISE_SPEED,    ai.mCruiseS);
		cv.put(AIRCRAFT_CRUISE_CONSUPT,  ai.mCruiseC);
		cv.put(AIRCRAFT_CLIMB_SPEED,     ai.mClimbS);
		cv.put(AIRCRAFT_CLIMB_VSPEED,    ai.mClimbVS);
		cv.put(AIRCRAFT_CLIMB_CONSUPT,   ai.mClimbC);
		cv.put(AIRCRAFT_DESCEND_SPEED,   ai.mDescendS);
		cv.put(AIRCRAFT_DESCEND_VSPEED,  ai.mDescendVS);
		cv.put(AIRCRAFT_DESCEND_CONSUPT, ai.mDescendC);
		cv.put(AIRCRAFT_NO_ENGINE_SPEED, ai.mNoEngineS);
		cv.put(AIRCRAFT_NO_ENGINE_VSPEED, ai.mNoEngineVS);
		cv.put(AIRCRAFT_CHECK_LIST, ai.mCheckList);
		cv.put(AIRCRAFT_BARO_CALIBRATION, ai.mBaroCalibration);
		cv.put(AIRCRAFT_WAKE_TURBULENCE, ai.mFPL_AFCT.mWakeTurbulence);
		// Equipment and surveillance lists are stored as one text value made by
		// FlightPlanDef.equipmentsToString. FillAircraftItem turns them back with
		// equipmentsFromString.
		cv.put(AIRCRAFT_EQUIPMENT, FlightPlanDef.equipmentsToString(ai.mFPL_AFCT.mEquipments));
		cv.put(AIRCRAFT_SURVELLIANCE, FlightPlanDef.equipmentsToString(ai.mFPL_AFCT.mSurveillances));
		cv.put(AIRCRAFT_EM_RADIO_UHF, ai.mFPL_AFCT.mEmergencyRadioUHF);
		cv.put(AIRCRAFT_EM_RADIO_VHF, ai.mFPL_AFCT.mEmergencyRadioVHF);
		cv.put(AIRCRAFT_EM_RADIO_ELBA, ai.mFPL_AFCT.mEmergencyRadioELBA);
		cv.put(AIRCRAFT_SURVIAL_POLAR1, ai.mFPL_AFCT.mSurvival);
		cv.put(AIRCRAFT_SURVIAL_POLAR2, ai.mFPL_AFCT.mSurvivalPolar);
		cv.put(AIRCRAFT_SURVIAL_DESERT, ai.mFPL_AFCT.mSurvivalDesert);
		cv.put(AIRCRAFT_SURVIAL_MARITIME, ai.mFPL_AFCT.mSurvivalMaritime);
		cv.put(AIRCRAFT_SURVIAL_JUNGLE, ai.mFPL_AFCT.mSurvivalJungle);
		cv.put(AIRCRAFT_JACKETS_LIGHT1, ai.mFPL_AFCT.mJackets);
		cv.put(AIRCRAFT_JACKETS_LIGHT2, ai.mFPL_AFCT.mJacketsLight);
		cv.put(AIRCRAFT_JACKETS_FLUORES, ai.mFPL_AFCT.mJacketsFluores);
		cv.put(AIRCRAFT_JACKETS_UHF, ai.mFPL_AFCT.mJacketsUHF);
		cv.put(AIRCRAFT_JACKETS_VHF, ai.mFPL_AFCT.mJacketsVHF);
		cv.put(AIRCRAFT_DINGHIES_NUMBER, ai.mFPL_AFCT.mDinghiesNumber);
		cv.put(AIRCRAFT_DINGHIES_CAPACITY, ai.mFPL_AFCT.mDinghiesCapacity);
		cv.put(AIRCRAFT_DINGHIES_COVER, ai.mFPL_AFCT.mDinghiesCover);
		cv.put(AIRCRAFT_DINGHIES_COLOR, ai.mFPL_AFCT.mDinghiesColor);
		cv.put(AIRCRAFT_AIRCARFT_COLOR, ai.mFPL_AFCT.mAircraftColor);
		cv.put(AIRCRAFT_FLIGHT_RULES, ai.mFPL_AFCT.mFlightRules);
		cv.put(AIRCRAFT_TYPE_OF_FLIGHT, ai.mFPL_AFCT.mTypeOfFlight);
		cv.put(AIRCRAFT_LEVEL_TYPE, ai.mFPL_AFCT.mLevelType);
		cv.put(AIRCRAFT_LEVEL_VALUE, ai.mFPL_AFCT.mLevelValue);
		cv.put(AIRCRAFT_RMK, ai.mFPL_AFCT.mRemarks);
		cv.put(AIRCRAFT_OTHER_INFO, ai.mFPL_AFCT.mOtherInfo);
		cv.put(AIRCRAFT_FUEL_TANK_CAPACITY, ai.mFuelTankCapacity);
		cv.put(AIRCRAFT_FUEL_UNUSABLE, ai.mFuelUnusable);
		cv.put(AIRCRAFT_FUEL_TAXI_CHECKS, ai.mFuelTaxi);
						
		return cv;
    }
	
    /**
     * Checks whether another aircraft has the same registration, ignoring case. The row whose _id
     * equals ignorID is skipped, so an update does not clash with itself; pass NO_ID for a new
     * aircraft. When a match is found and foundID is given, foundID[0] receives the first match's
     * _id, which is column 0 of SELECT *.
     */
    public boolean ExistAircraft(String registration, long ignorID, long[] foundID)
    {
    	boolean bRet = true;

    	// The registration is escaped so a quote inside it stays part of the text literal, while
    	// ignorID is a number and goes in as it is.
    	String query = "SELECT * FROM "+AIRCRAFT_TABNAME+" WHERE ("+AIRCRAFT_REGISTRATION+"='"+escapeSql(registration)+"' COLLATE NOCASE) AND ("+AIRCRAFT_ID+"<>"+ignorID+")";

    	Cursor cursor;
		try
		{
            cursor = db.rawQuery(query, null);
			if (cursor.getCount() > 0)
			{
				bRet = true;
				if (foundID != null)
				{
					cursor.moveToFirst();
					foundID[0] = cursor.getLong(0);
				}
			}
			else
			{
				bRet = false;
			}
			cursor.close();
		}
		catch (SQLException e)
		{
			// A failed query counts as a match, so SaveAircraft and UpdateAircraftWithCheck report
			// ERROR_AIRCRAFT_ALREADY_EXISTS and write nothing.
			bRet = true;
		}
		
		return bRet;
    }
    
    /**
     * Maps four codes to string resources and passes each one with the handler to
     * MyPrefs.SendMessage. ERROR_OK and every other code, such as ERROR_ROW_ALREADY_EXISTS, send
     * nothing.
     */
    static public void ShowDBError(Handler handler, int dbError)
    {
    	switch (dbError)
    	{
    	case Logbook.ERROR_OK:
    		break;
    	case Logbook.ERROR_AIRCRAFT_ALREADY_EXISTS:
    		MyPrefs.SendMessage(47, R.string.Logbook_AircraftExists, handler, "");
    		break;
    	case Logbook.ERROR_PILOT_ALREADY_EXISTS:
    		MyPrefs.SendMessage(47, R.string.Logbook_PilotExists, handler, "");
    		break;
    	case Logbook.ERROR_SAVE_TO_DB:
    		MyPrefs.SendMessage(47, R.string.dialogs_DatabaseWriteError, handler, "");
    		break;
    	case Logbook.ERROR_UNABLE_OPEN_DB:
    		MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handler, "");
    		break;
    	}
    }
    
    /**
     * Inserts a new aircraft and stores the new key in ai.mID. It returns
     * ERROR_AIRCRAFT_ALREADY_EXISTS when the registration is already taken, ERROR_SAVE_TO_DB when
     * the insert throws, and ERROR_OK otherwise.
     */
    public int SaveAircraft(AircraftItem ai)
    {
    	int iRet = Logbook.ERROR_SAVE_TO_DB;
		if (!ExistAircraft(ai.mRegistration, Logbook.NO_ID, null))
		{
	    	ContentValues cv = FillAircraftContentValues(ai);
			try
			{
				ai.mID = db.insertOrThrow(AIRCRAFT_TABNAME, null, cv);
				iRet = Logbook.ERROR_OK;
			}
			catch (SQLException e)
			{
			}
		}
		else
		{
			iRet = Logbook.ERROR_AIRCRAFT_ALREADY_EXISTS;
		}
		return iRet;
    }

    /**
     * Overwrites row toUpdateID with ai. For example, if aircraft 5 takes a registration held by
     * aircraft 8, the check finds row 8 and the result is ERROR_AIRCRAFT_ALREADY_EXISTS. If
     * aircraft 5 keeps its own registration, it passes, because row 5 is excluded from the check.
     */
    public int UpdateAircraftWithCheck(AircraftItem ai, long toUpdateID)
    {
    	int iRet = Logbook.ERROR_SAVE_TO_DB;
		if (!ExistAircraft(ai.mRegistration, toUpdateID, null))
		{
	    	ContentValues cv = FillAircraftContentValues(ai);
	    	try
	    	{
		        // Zero updated rows means toUpdateID does not exist, and that is reported as
		        // ERROR_SAVE_TO_DB with ai.mID left unchanged.
		        int rowsUpdate =db.update(AIRCRAFT_TABNAME, cv, "("+AIRCRAFT_ID + " = ?)", new String[] { "" + toUpdateID });
		        if (rowsUpdate > 0)
		        {
		        	ai.mID = toUpdateID;
		        	iRet = Logbook.ERROR_OK;
		        }
		        else
		        {
		        	iRet = Logbook.ERROR_SAVE_TO_DB;
		        }
	    	}
	    	catch (SQLException e)
	    	{
	    	}
		}
		else
		{
			iRet = Logbook.ERROR_AIRCRAFT_ALREADY_EXISTS;
		}
		return iRet;
    }

    
    /**
     * Returns registrations sorted without regard to case. It returns null, not an empty array,
     * when the table is empty, the query fails or reading throws.
     */
    public String[] getAllAircraftRegistrations()
    {
		String[] sRet = null;
		try
		{
	    	Cursor cursor = getAircraftCursor(AIRCRAFT_REGISTRATION);
	    	if (cursor == null)
	    	{
	    		return null;
	    	}
	    	
	    	if (cursor.getCount() == 0)
	    	{
	    		cursor.close();
	    		return null;
	    	}
	    	
	    	sRet = new String[cursor.getCount()];
	        int cnt = 0;
	    	for(cursor.moveToFirst();!cursor.isAfterLast(); cursor.moveToNext())
	    	{
	    		sRet[cnt++] = cursor.getString(0);
	    	}
	    	cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			sRet = null;
		}
    	
		return sRet;
    }
    
    
	/**
	 * The what text is placed into the SELECT as it is, as one or more column names. The caller
	 * must close the returned cursor, which is null when the query fails.
	 */
	public Cursor getAircraftCursor(String what)
	{
		Cursor mCursor = null;

		String sql = "SELECT "+what+" FROM "+AIRCRAFT_TABNAME+" ORDER BY "+AIRCRAFT_REGISTRATION+ " COLLATE NOCASE";
	    
	    try
	    {
	        mCursor = db.rawQuery(sql, null);
	    }
	    catch (SQLException e)
	    {
	    	
	    }
	    return mCursor;
	}    

	
	/**
	 * Selects all columns in table order, as FillAircraftItem expects, sorted by registration
	 * without regard to case. It returns null when the query fails, and the caller closes the
	 * cursor.
	 */
	public Cursor GetAircraftCursor()
	{
		Cursor mCursor = null;

		String sql = "SELECT * FROM "+AIRCRAFT_TABNAME+" ORDER BY "+AIRCRAFT_REGISTRATION+ " COLLATE NOCASE";
	    
	    try
	    {
	        mCursor = db.rawQuery(sql, null);
	    }
	    catch (SQLException e)
	    {
	    	
	    }
	    return mCursor;
	}
	
    /**
     * The cursor must sit on a row of SELECT * from the aircraft table. The first 18 columns are
     * read outside the try, so a cursor with fewer columns throws to the caller. The result is
     * always true.
     */
    public boolean FillAircraftItem(AircraftItem ai, Cursor cursor)
    {
    	ai.mID = 				cursor.getLong(0);
    	ai.mRegistration = 		cursor.getString(1);
    	ai.mName = 				cursor.getString(2);
    	ai.mDesignator =        cursor.getString(3);
    	ai.mPlaneType =  		cursor.getInt(4);
    	ai.mEngineType = 		cursor.getInt(5);
    	ai.mEngineNum = 		cursor.getInt(6);
    	ai.mNotes =      		cursor.getString(7);
		// The speed and consumption columns are DOUBLE in the table but are read through getFloat.
		ai.mCruiseS = 			cursor.getFloat(8);
		ai.mCruiseC = 			cursor.getFloat(9);
		ai.mClimbS = 			cursor.getFloat(10);
		ai.mClimbVS = 			cursor.getFloat(11);
		ai.mClimbC = 			cursor.getFloat(12);
		ai.mDescendS = 			cursor.getFloat(13);
		ai.mDescendVS =			cursor.getFloat(14);
		ai.mDescendC = 			cursor.getFloat(15);
		ai.mNoEngineS =			cursor.getFloat(16);
		ai.mNoEngineVS =		cursor.getFloat(17);

		try
		{
			// Columns added by the schema upgrades follow the reserved columns
			final int indCheckList = 22;
			// For example, remarks is read at indCheckList+27, which is column 49 of the fully
			// upgraded table.
			ai.mCheckList = cursor.getString(indCheckList);
			ai.mBaroCalibration = cursor.getString(indCheckList+1);
			ai.mFPL_AFCT.mWakeTurbulence = cursor.getInt(indCheckList+2);
			ai.mFPL_AFCT.mEquipments = FlightPlanDef.equipmentsFromString(cursor.getString(indCheckList+3));
			ai.mFPL_AFCT.mSurveillances = FlightPlanDef.equipmentsFromString(cursor.getString(indCheckList+4));
			ai.mFPL_AFCT.mEmergencyRadioUHF = cursor.getInt(indCheckList+5);
			ai.mFPL_AFCT.mEmergencyRadioVHF = cursor.getInt(indCheckList+6);
			ai.mFPL_AFCT.mEmergencyRadioELBA = cursor.getInt(indCheckList+7);
			ai.mFPL_AFCT.mSurvival = cursor.getInt(indCheckList+8);
			ai.mFPL_AFCT.mSurvivalPolar = cursor.getInt(indCheckList+9);
			ai.mFPL_AFCT.mSurvivalDesert = cursor.getInt(indCheckList+10);
			ai.mFPL_AFCT.mSurvivalMaritime = cursor.getInt(indCheckList+11);
			ai.mFPL_AFCT.mSurvivalJungle = cursor.getInt(indCheckList+12);
			ai.mFPL_AFCT.mJackets = cursor.getInt(indCheckList+13);
			ai.mFPL_AFCT.mJacketsLight = cursor.getInt(indCheckList+14);
			ai.mFPL_AFCT.mJacketsFluores = cursor.getInt(indCheckList+15);
			ai.mFPL_AFCT.mJacketsUHF = cursor.getInt(indCheckList+16);
			ai.mFPL_AFCT.mJacketsVHF = cursor.getInt(indCheckList+17);
			ai.mFPL_AFCT.mDinghiesNumber = cursor.getInt(indCheckList+18);
			ai.mFPL_AFCT.mDinghiesCapacity = cursor.getInt(indCheckList+19);
			ai.mFPL_AFCT.mDinghiesCover = cursor.getInt(indCheckList+20);
			ai.mFPL_AFCT.mDinghiesColor = cursor.getString(indCheckList+21);
			ai.mFPL_AFCT.mAircraftColor = cursor.getString(indCheckList+22);
			ai.mFPL_AFCT.mFlightRules = cursor.getInt(indCheckList+23);
			ai.mFPL_AFCT.mTypeOfFlight = cursor.getInt(indCheckList+24);
			ai.mFPL_AFCT.mLevelType = cursor.getInt(indCheckList+25);
			ai.mFPL_AFCT.mLevelValue = cursor.getInt(indCheckList+26);
			ai.mFPL_AFCT.mRemarks = cursor.getString(indCheckList+27);
			ai.mFPL_AFCT.mOtherInfo = cursor.getString(indCheckList+28);
			ai.mFuelTankCapacity = cursor.getFloat(indCheckList+29);
			ai.mFuelUnusable = cursor.getFloat(indCheckList+30);
			ai.mFuelTaxi = cursor.getFloat(indCheckList+31);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return true;
    }	
    
    /**
     * Returns the number of rows deleted: 1 when the id existed, 0 when it did not, and -1 when
     * the delete throws. Logbook headers store the registration text, so they are left untouched.
     */
    public int DeleteAircraft(long id)
    {
		int iRet = -1;
		try
		{
	        iRet = db.delete(AIRCRAFT_TABNAME, "("+AIRCRAFT_ID+ "= ?)", new String[] { "" + id });
		}
		catch (SQLException e)
		{
			
		}
		return iRet;
	}

    /**
     * Returns null when no row has this id or when any step throws.
     */
    public AircraftItem GetAircraft(long id)
    {
    	AircraftItem ai = null;
    	String sql = "SELECT * FROM "+AIRCRAFT_TABNAME+" WHERE " + AIRCRAFT_ID + "="+id;
    	Cursor cursor;
		try
		{
			cursor = db.rawQuery(sql, null);
			
	    	if (cursor.getCount() == 0)
	    	{
	    		cursor.close();
	    		return ai;
	    	}
					
			cursor.moveToFirst();
			
			ai = new AircraftItem();
			FillAircraftItem(ai, cursor);
			
			cursor.close();
		}
		catch (Exception e)
		{
			ai = null;
		}
		return ai;
    }

    /**
     * Finds the first aircraft whose registration matches, ignoring case, and returns null for a
     * null registration. The inner catch and the outer catch both turn any exception into a null
     * result.
     */
    public AircraftItem GetAircraft(String registration)
    {
    	try
    	{
    	AircraftItem ai = null;
    	if ( (registration == null) || (registration == "") )
    	{
    		return ai;
    	}
    	
    	String sql = "SELECT * FROM "+AIRCRAFT_TABNAME+" WHERE "+AIRCRAFT_REGISTRATION+"='"+escapeSql(registration) + "' COLLATE NOCASE";
    	Cursor cursor;
		try
		{
			cursor = db.rawQuery(sql, null);
			
	    	if (cursor.getCount() == 0)
	    	{
	    		cursor.close();
	    		return ai;
	    	}
					
			cursor.moveToFirst();
			
			ai = new AircraftItem();
			FillAircraftItem(ai, cursor);
			
			cursor.close();
		}
		catch (Exception e)
		{
			ai = null;
		}
		return ai;
    	}
    	catch (Exception e)
    	{
    		return null;
    	}
    }    
    
    
    /*************************** Pilots *****************************/
	private static final String PILOT_TABNAME		     = "pilots";

	private static final String PILOT_ID		    	 = "_id";
	private static final String PILOT_NAME		    	 = "name";
	private static final String PILOT_SURNAME		     = "surname";
	private static final String PILOT_IMAGE		     	 = "image";
	private static final String PILOT_AIRPORT_CODE		 = "airport_code";
	private static final String PILOT_TELEPHONE          = "telephone";
	private static final String PILOT_EMAIL              = "email";
	private static final String PILOT_WWW                = "www";
	private static final String PILOT_ADDRESS            = "address";

	
	private static final String PILOT_TEXT_RES0   = "text_res0";
	private static final String PILOT_TEXT_RES1   = "text_res1";
	private static final String PILOT_INT_RES0   = "int_res0";
	
	
	    /**
	     * Creates the pilot table with columns _id, name, surname, image, text_res0, text_res1 and
	     * int_res0 at indexes 0 to 6. The contact columns are appended later by extendPilotTab.
	     */
	    private boolean CreatePilotTable()
	    {
	    	boolean bRet = false;

	    	if (db != null)
	    	{
				if (CheckIfTableExists(PILOT_TABNAME))
				{
					bRet = true;
				}
				else
				{
			    	String sql = "CREATE TABLE "+PILOT_TABNAME+" (";
			    	sql = sql + PILOT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,";
			    	sql = sql + PILOT_NAME + " TEXT    NOT NULL,";
			    	sql = sql + PILOT_SURNAME + " TEXT    NOT NULL,";
		    		sql = sql + PILOT_IMAGE + " BLOB,";
			    	
			    	sql = sql + PILOT_TEXT_RES0 + " TEXT    DEFAULT '',";
			    	sql = sql + PILOT_TEXT_RES1 + " TEXT    DEFAULT '',";
			    	
		        	sql = sql + PILOT_INT_RES0 + " INTEGER DEFAULT 0";
			    	
			    	
			    	sql = sql + ");";
			    	
			    	try
			    	{
				    	db.execSQL(sql);
				    	
				    	CreatePilotIndexes();
				    	bRet = true;
			    	}
			    	catch (SQLiteException e)
			    	{
			    	}
	    		}
	    	}
	    	
	    	return bRet;
	    };
	    
	    /**
	     * Upgrade step 1 to 2. It appends airport_code, telephone, email, www and address, which
	     * become indexes 7 to 11 as FillPilotItem reads them.
	     */
	    private boolean extendPilotTab()
	    {
	    	boolean bRet = false;

	    	if (db != null)
	    	{
				if (CheckIfTableExists(PILOT_TABNAME))
				{
			        try
			        {
			        	String sql;
			        	sql = "ALTER TABLE "+PILOT_TABNAME+" ADD COLUMN "+PILOT_AIRPORT_CODE+" TEXT DEFAULT ''";
			        	db.execSQL(sql);

			        	sql = "ALTER TABLE "+PILOT_TABNAME+" ADD COLUMN "+PILOT_TELEPHONE+" TEXT DEFAULT ''";
			        	db.execSQL(sql);

			        	sql = "ALTER TABLE "+PILOT_TABNAME+" ADD COLUMN "+PILOT_EMAIL+" TEXT DEFAULT ''";
			        	db.execSQL(sql);

			        	sql = "ALTER TABLE "+PILOT_TABNAME+" ADD COLUMN "+PILOT_WWW+" TEXT DEFAULT ''";
			        	db.execSQL(sql);

			        	sql = "ALTER TABLE "+PILOT_TABNAME+" ADD COLUMN "+PILOT_ADDRESS+" TEXT DEFAULT ''";
			        	db.execSQL(sql);
			        	
			        	bRet = true;
			        }
			        catch (SQLiteException e)
			        {
			        }
			        catch (Exception e)
			        {
			        }
				}
	    	}

	    	return bRet;
	    }

	    
	    /**
	     * Creates the name index and then the surname index. If the second statement throws, the
	     * first index stays and the result is false.
	     */
	    public boolean CreatePilotIndexes()
	    {
	    	boolean bRet = false;
			try
			{
		        db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(PILOT_TABNAME, PILOT_NAME));
		        db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(PILOT_TABNAME, PILOT_SURNAME));
		        bRet = true;
			}
			catch (SQLiteException e)
			{
			}
			catch (Exception e)
			{
			}
			return bRet;
	    }

	    /**
	     * Each drop has its own try so that a failure on the name index does not stop the surname
	     * drop. The result is always true.
	     */
	    public boolean DropPilotIndexes()
	    {
			try
			{
		        db.execSQL(FIFDatabase.GetDropIndexSQL(PILOT_TABNAME, PILOT_NAME));
			}
			catch (SQLiteException e)
			{
			}
			catch (Exception e)
			{
			}
			try
			{
		        db.execSQL(FIFDatabase.GetDropIndexSQL(PILOT_TABNAME, PILOT_SURNAME));
			}
			catch (SQLiteException e)
			{
			}
			catch (Exception e)
			{
			}
			return true;
		}
			
	    /**
	     * Only name, surname and the five contact fields are written. _id, image and the reserved
	     * columns keep their stored or default values.
	     */
	    private ContentValues FillPilotContentValues(PilotItem pi)
	    {
			ContentValues cv = new ContentValues();

			cv.put(PILOT_NAME,    pi.mName);
			cv.put(PILOT_SURNAME, pi.mSurname);
			cv.put(PILOT_AIRPORT_CODE, pi.mAirportCode);
			cv.put(PILOT_TELEPHONE, pi.mTelephone);
			cv.put(PILOT_EMAIL, pi.mEmail);
			cv.put(PILOT_WWW, pi.mWww);
			cv.put(PILOT_ADDRESS, pi.mAddress);
			
			return cv;
	    }
		
	    /**
	     * A match needs both name and surname equal, each compared without regard to case, on a
	     * row other than ignorID. For example, an existing pilot with the same name in different
	     * letter case counts as existing. foundID[0] receives the first match's _id when foundID
	     * is given.
	     */
	    public boolean ExistPilot(String name, String surname, long ignorID, long[] foundID)
	    {
	    	boolean bRet = true;

	    	String query = "SELECT * FROM "+PILOT_TABNAME+" WHERE ";
	    	query = query + "    ("+PILOT_NAME+   "='"+escapeSql(name)+   "' COLLATE NOCASE)";
	    	query = query + " AND ("+PILOT_SURNAME+"='"+escapeSql(surname)+"' COLLATE NOCASE)";
	    	query = query + " AND ("+PILOT_ID+"<>"+ignorID+")";

	    	Cursor cursor;
			try
			{
				cursor = db.rawQuery(query, null);
				if (cursor.getCount() > 0)
				{
					bRet = true;
					if (foundID != null)
					{
						cursor.moveToFirst();
						foundID[0] = cursor.getLong(0);
					}
				}
				else
				{
					bRet = false;
				}
			}
			catch (SQLException e)
			{
				// A failed query counts as a match, so saves report ERROR_PILOT_ALREADY_EXISTS.
				return true;
			}

			cursor.close();
			return bRet;
	    }

	    /**
	     * Fills pi from the first row matching its name and surname, ignoring case. It returns
	     * true whether or not a row was found; only a failed query gives false. When no row
	     * matches, pi is left unchanged.
	     */
	    public boolean readPilot(PilotItem pi)
	    {
	    	boolean bRet = false;

	    	String sql = "SELECT * FROM "+PILOT_TABNAME+" WHERE ";
	    	sql = sql + "("+PILOT_NAME+   "='"+escapeSql(pi.mName)+   "' COLLATE NOCASE)";
	    	sql = sql + " AND ("+PILOT_SURNAME+"='"+escapeSql(pi.mSurname)+"' COLLATE NOCASE)";

	    	try
			{
				Cursor cr = db.rawQuery(sql, null);
				
				if (cr.getCount() > 0)
				{
					cr.moveToFirst();
					FillPilotItem(pi, cr);
				}
				cr.close();
				bRet = true;
			}
			catch (SQLException e)
			{
			}
	    	
	    	return bRet;
	    }

	    /**
	     * Inserts the pilot and stores the new key in pi.mID. The outcome is
	     * ERROR_PILOT_ALREADY_EXISTS, ERROR_SAVE_TO_DB or ERROR_OK, in the same way as
	     * SaveAircraft.
	     */
	    public int SavePilot(PilotItem pi)
	    {
	    	int iRet = ERROR_SAVE_TO_DB;
			if (!ExistPilot(pi.mName, pi.mSurname, Logbook.NO_ID, null))
			{
		    	ContentValues cv = FillPilotContentValues(pi);
				try
				{
					pi.mID = db.insertOrThrow(PILOT_TABNAME, null, cv);
					iRet = ERROR_OK;
				}
				catch (SQLException e)
				{
					iRet = ERROR_SAVE_TO_DB;
				}
			}
			else
			{
				iRet = ERROR_PILOT_ALREADY_EXISTS;
			}
			return iRet;
	    }

	    /**
	     * Same duplicate rule as UpdateAircraftWithCheck, applied to name plus surname. An update
	     * that changes no row gives ERROR_SAVE_TO_DB.
	     */
	    public int UpdatePilotWithCheck(PilotItem pi, long toUpdateID)
	    {
	    	int iRet = ERROR_SAVE_TO_DB;
			if (!ExistPilot(pi.mName, pi.mSurname, toUpdateID, null))
			{
		    	ContentValues cv = FillPilotContentValues(pi);
				try
				{
			        int rowsUpdate =db.update(PILOT_TABNAME, cv, "("+PILOT_ID + " = ?)", new String[] { "" + toUpdateID });
			        if (rowsUpdate <= 0)
			        {
			        	iRet = ERROR_SAVE_TO_DB;
			        }
			        else
			        {
			        	pi.mID = toUpdateID;
			        	iRet = ERROR_OK;
			        }
				}
				catch (SQLException e)
				{
					iRet = ERROR_SAVE_TO_DB;
				}
			}
			else
			{
				iRet = ERROR_PILOT_ALREADY_EXISTS;
			}
			return iRet;
	    }
	    
	    /**
	     * Returns rows deleted, or -1 when the delete throws.
	     */
	    public int DeletePilot(long id)
	    {
			int iRet = -1;
			try
			{
		        iRet = db.delete(PILOT_TABNAME, "("+PILOT_ID+ "= ?)", new String[] { "" + id });
			}
			catch (SQLException e)
			{
				
			}
			return iRet;
		}
	    
	    /**
	     * Returns null when the query fails or no row has this id.
	     */
	    public PilotItem GetPilot(long id)
	    {
	    	PilotItem pi = null;
	    	
	    	String sql = "SELECT * FROM "+PILOT_TABNAME+" WHERE " + PILOT_ID + "="+id;
	    	Cursor cursor;
			try
			{
				cursor = db.rawQuery(sql, null);
			}
			catch (SQLException e)
			{
				return pi;
			}
			
	    	if (cursor.getCount() == 0)
	    	{
	    		cursor.close();
	    		return pi;
	    	}
					
			cursor.moveToFirst();
			
			pi = new PilotItem();
			FillPilotItem(pi, cursor);
			
			cursor.close();
			return pi;
	    }
	    
	    /**
	     * The cursor must sit on a row of SELECT * from the pilot table. The contact fields are
	     * read from indexes 7 to 11, after the image and reserved columns at 3 to 6.
	     */
	    public boolean FillPilotItem(PilotItem pi, Cursor cursor)
	    {
	    	pi.mID = 				cursor.getLong(0);
	    	pi.mName =        cursor.getString(1);
	    	pi.mSurname =        cursor.getString(2);
	    	
	    	try
	    	{
	    		pi.mAirportCode = cursor.getString(7);
	    		pi.mTelephone =cursor.getString(8);
	    		pi.mEmail = cursor.getString(9);
	    		pi.mWww =     cursor.getString(10);
	    		pi.mAddress = cursor.getString(11);
	    	}
	    	catch (Exception e)
	    	{
	    		// A database still at version 1 has no contact columns, so reading index 7 throws
	    		// and all five fields become empty strings. The result is always true.
	    		pi.mAirportCode = "";
	    		pi.mTelephone = "";
	    		pi.mEmail = "";
	    		pi.mWww = "";
	    		pi.mAddress = "";
	    	}
	    	
			return true;
	    }	
	    
	    /**
	     * Orders by surname and then by name, both without regard to case. The cursor holds all
	     * columns, so FillPilotItem can read its rows.
	     */
	    public Cursor GetPilotCursor()
		{
			Cursor cursor = null;

			String sql = "SELECT * FROM "+PILOT_TABNAME+" ORDER BY "+PILOT_SURNAME+" COLLATE NOCASE,"+PILOT_NAME+" COLLATE NOCASE";
		    
		    try
		    {
		        cursor = db.rawQuery(sql, null);
		    }
		    catch (SQLException e)
		    {
		    	
		    }
		    return cursor;
		}
	    
	    /**
	     * Returns null for an empty table or on any error, otherwise one filled PilotItem for each
	     * row, in surname-then-name order.
	     */
	    public PilotItem[] getAllPilots()
	    {
	    	PilotItem[] pia = null;
	    	
	    	try
	    	{
		    	Cursor cursor = GetPilotCursor();
		    	if (cursor == null)
		    	{
		    		return null;
		    	}
		    	
		    	if (cursor.getCount() == 0)
		    	{
		    		cursor.close();
		    		return null;
		    	}
		    	
		    	pia = new PilotItem[cursor.getCount()];
		    	int iCnt = 0;
		    	
		    	for(cursor.moveToFirst();!cursor.isAfterLast(); cursor.moveToNext())
		    	{
		    		pia[iCnt] = new PilotItem();
		    		FillPilotItem(pia[iCnt++], cursor);
		    	}
		    	cursor.close();
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    		pia = null;
	    	}
	    	return pia;
	    }
	    
    /*************************** Heders *****************************/
	private static final String HEADER_TABNAME			 = "lb_headers";

	private static final String HEADER_ID				 = "_id";
	private static final String HEADER_AIRCRAFT_REGISTRATION = "registration";
	private static final String HEADER_NOTES		     = "notes";
	private static final String HEADER_PILOT1_NAME		     = "pilot1_name";
	private static final String HEADER_PILOT1_SURNAME	     = "pilot1_surname";
	private static final String HEADER_PILOT1_POSITION   = "pilot1_type";
	private static final String HEADER_PILOT2_NAME		     = "pilot2_name";
	private static final String HEADER_PILOT2_SURNAME	     = "pilot2_surname";
	private static final String HEADER_PILOT2_POSITION   = "pilot2_type";
	private static final String HEADER_FROM		     	 = "_from";
	private static final String HEADER_DEPARTURE_TIME    = "departure_time";
	private static final String HEADER_TO		     	 = "_to";
	private static final String HEADER_ARRIVAL_TIME      = "arrival_time";
	private static final String HEADER_DURATION_TOTAL    = "duration_all";
	private static final String HEADER_DURATION_NIGHT    = "duration_night";
	private static final String HEADER_DURATION_IFR      = "duration_ifr";
	private static final String HEADER_LANDINGS_ALL      = "landings_all";
	private static final String HEADER_LANDINGS_NIGHT    = "landings_night";
	private static final String HEADER_LANDINGS_IFR      = "landings_ifr";
	private static final String HEADER_ISSUE_TYPE        = "type";
	/**
	 * The track length is kept in the header's int_res0 column, which is index 21 of the header
	 * table.
	 */
	private static final String HEADER_TRACK_LENGTH_METRE = "int_res0";
	
	private static final String HEADER_TEXT_RES0         = "text_res0";
	private static final String HEADER_INT_RES1          = "int_res1";
	private static final String HEADER_INT_RES2          = "int_res2";
	private static final String HEADER_INT_RES3          = "int_res3";
	private static final String HEADER_INT_RES4          = "int_res4";
	private static final String HEADER_INT_RES5          = "int_res5";
	private static final String HEADER_INT_RES6          = "int_res6";

    /**
     * Creates the flight header table with columns at fixed indexes: _id 0, registration 1, notes
     * 2, pilot 1 name, surname and type at 3 to 5, pilot 2 at 6 to 8, from 9, departure_time 10,
     * to 11, arrival_time 12, the three durations at 13 to 15, the three landing counts at 16 to
     * 18, type 19, text_res0 20, and int_res0 (track length) 21.
     */
    private boolean CreateHeaderTable()
    {
    	boolean bRet = false;

    	if (db != null)
    	{
			if (CheckIfTableExists(HEADER_TABNAME))
			{
				bRet = true;
			}
			else
			{
		    	String sql = "CREATE TABLE "+HEADER_TABNAME+" ("; 
		    	sql = sql + HEADER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,";
		    	sql = sql + HEADER_AIRCRAFT_REGISTRATION + " TEXT    DEFAULT '',";
		    	sql = sql + HEADER_NOTES + " TEXT    DEFAULT '',";
		    	sql = sql + HEADER_PILOT1_NAME + " TEXT    DEFAULT '',";
		    	sql = sql + HEADER_PILOT1_SURNAME + " TEXT    DEFAULT '',";
		    	sql = sql + HEADER_PILOT1_POSITION + " INTEGER DEFAULT 0,";
		    	sql = sql + HEADER_PILOT2_NAME + " TEXT    DEFAULT '',";
		    	sql = sql + HEADER_PILOT2_SURNAME + " TEXT    DEFAULT '',";
		    	sql = sql + HEADER_PILOT2_POSITION + " INTEGER DEFAULT 0,";
		    	sql = sql + HEADER_FROM      + " TEXT    DEFAULT '',";
		    	sql = sql + HEADER_DEPARTURE_TIME + " INTEGER DEFAULT 0,";
		    	sql = sql + HEADER_TO        + " TEXT    DEFAULT '',";
		    	sql = sql + HEADER_ARRIVAL_TIME + " INTEGER DEFAULT 0,";
		    	sql = sql + HEADER_DURATION_TOTAL + " INTEGER DEFAULT 0,";
		    	sql = sql + HEADER_DURATION_NIGHT + " INTEGER DEFAULT 0,";
		    	sql = sql + HEADER_DURATION_IFR + " INTEGER DEFAULT 0,";
		    	sql = sql + HEADER_LANDINGS_ALL + " INTEGER DEFAULT 0,";
		    	sql = sql + HEADER_LANDINGS_NIGHT +" INTEGER DEFAULT 0,";
		    	sql = sql + HEADER_LANDINGS_IFR + " INTEGER DEFAULT 0,";
		    	sql = sql + HEADER_ISSUE_TYPE + " INTEGER DEFAULT 0,";
	        	sql = sql + HEADER_TEXT_RES0 + " TEXT    DEFAULT '',";
	        	sql = sql + HEADER_TRACK_LENGTH_METRE + " INTEGER DEFAULT 0,";
	        	sql = sql + HEADER_INT_RES1+ " INTEGER DEFAULT 0,";
	        	sql = sql + HEADER_INT_RES2+ " INTEGER DEFAULT 0,";
	        	sql = sql + HEADER_INT_RES3+ " INTEGER DEFAULT 0,";
	        	sql = sql + HEADER_INT_RES4+ " INTEGER DEFAULT 0,";
	        	sql = sql + HEADER_INT_RES5+ " INTEGER DEFAULT 0,";
	        	sql = sql + HEADER_INT_RES6+ " INTEGER DEFAULT 0";
		    	
		    	sql = sql + ");";
		    	
		    	try
		    	{
			    	db.execSQL(sql);
			    	CreateHeaderIndexes();
			    	bRet = true;
		    	}
		    	catch (SQLiteException e)
		    	{
		    	}
	    	}
    	}
    	
    	return bRet;
    };
    
    /**
     * Builds the five text-column indexes through FIFDatabase's no-case builder and the two time
     * indexes through its plain builder. If one statement throws, the indexes already created stay
     * and the result is false.
     */
    public boolean CreateHeaderIndexes()
    {
    	boolean bRet = false;
		try
		{
	        db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(HEADER_TABNAME, HEADER_AIRCRAFT_REGISTRATION));
	        db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(HEADER_TABNAME, HEADER_PILOT1_NAME));
	        db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(HEADER_TABNAME, HEADER_PILOT1_SURNAME));
	        db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(HEADER_TABNAME, HEADER_PILOT2_NAME));
	        db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL(HEADER_TABNAME, HEADER_PILOT2_SURNAME));
	        db.execSQL(FIFDatabase.GetCreateIndexSQL(HEADER_TABNAME, HEADER_DEPARTURE_TIME));
	        db.execSQL(FIFDatabase.GetCreateIndexSQL(HEADER_TABNAME, HEADER_ARRIVAL_TIME));
	        bRet = true;
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
    	return bRet;
    }

	/**
	 * Each index is dropped in its own try so that one failure does not stop the rest. The result
	 * is always true.
	 */
	public boolean DropHeaderIndexes()
	{
		try
		{
		    db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_AIRCRAFT_REGISTRATION));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		try
		{
		    db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_PILOT1_NAME));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		try
		{
		    db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_PILOT1_SURNAME));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		try
		{
		    db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_PILOT2_NAME));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		try
		{
		    db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_PILOT2_SURNAME));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		try
		{
		    db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_DEPARTURE_TIME));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		try
		{
		    db.execSQL(FIFDatabase.GetDropIndexSQL(HEADER_TABNAME, HEADER_ARRIVAL_TIME));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		return true;
	}
    
	/*************************** Data *****************************/
    private static final String DATA_TABNAME			 = "lb_data";

    private static final String DATA_ID	    			 = "_id";
    /**
     * Holds the _id of the owning header row. Deleting, importing and merging find a flight's
     * points through this column, and a row inserted without it defaults to -1.
     */
    private static final String DATA_MAIN_ID    		 = "main_id";

	private static final String DATA_DOUBLE_RES0 = "double_res0";
	private static final String DATA_INT_RES0 = "int_res0";

	
    /**
     * Creates the track-point table with columns _id 0, main_id 1, latitude 2, longitude 3,
     * altitude 4, speed 5, time 6, int_res0 7 and double_res0 8. GetDataItem reads indexes 0 to 6
     * in this order.
     */
    private boolean CreateDataTable()
    {
    	boolean bRet = false;

    	if (db != null)
    	{
			if (CheckIfTableExists(DATA_TABNAME))
			{
				bRet = true;
			}
			else
			{
		    	String sql = "CREATE TABLE "+DATA_TABNAME+" ("; 
		    	sql = sql + DATA_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,";
		    	sql = sql + DATA_MAIN_ID + " INTEGER DEFAULT -1,";
		    	sql = sql + DATA_LATITUDE + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + DATA_LONGITUDE + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + DATA_ALTITUDE + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + DATA_SPEED + " DOUBLE DEFAULT -1000000.0,";
		    	sql = sql + DATA_TIME + " INTEGER DEFAULT 0,";
	        	
		    	sql = sql + DATA_INT_RES0+ " INTEGER DEFAULT 0,";
	        	sql = sql + DATA_DOUBLE_RES0 + " DOUBLE DEFAULT -1000000.0";
	        	
		    	sql = sql + ");";
		    	
		    	try
		    	{
			    	db.execSQL(sql);
			    	CreateDataIndexes();
			    	bRet = true;
		    	}
		    	catch (SQLiteException e)
		    	{
		    	}
	    	}
    	}
    	
    	return bRet;
    };
    
    /**
     * Indexes latitude, longitude and time, the columns used by the area filter and the ORDER BY
     * in GetDataCursor. Statements that ran before a failure stay in place.
     */
    public boolean CreateDataIndexes()
    {
    	boolean bRet = false;
		try
		{
	        db.execSQL(FIFDatabase.GetCreateIndexSQL(DATA_TABNAME, DATA_LATITUDE));
	        db.execSQL(FIFDatabase.GetCreateIndexSQL(DATA_TABNAME, DATA_LONGITUDE));
	        db.execSQL(FIFDatabase.GetCreateIndexSQL(DATA_TABNAME, DATA_TIME));
	        bRet = true;
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
    	return bRet;
    }

	/**
	 * Each index is dropped in its own try so that one failure does not stop the rest. The result
	 * is always true.
	 */
	public boolean DropDataIndexes()
	{
		try
		{
		    db.execSQL(FIFDatabase.GetDropIndexSQL(DATA_TABNAME, DATA_LATITUDE));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		try
		{
		    db.execSQL(FIFDatabase.GetDropIndexSQL(DATA_TABNAME, DATA_LONGITUDE));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		try
		{
		    db.execSQL(FIFDatabase.GetDropIndexSQL(DATA_TABNAME, DATA_TIME));
		}
		catch (SQLiteException e)
		{
		}
		catch (Exception e)
		{
		}
		return true;
	}

	/**
	 * _id is left out so each insert gets a new key. mMainID must already hold the owning header's
	 * _id, or the point is not found through main_id.
	 */
	private ContentValues FillLogbookTrackValues(LogbookTrackItem lbt)
    {
		ContentValues cv = new ContentValues();

    	cv.put(DATA_MAIN_ID, lbt.mMainID);
    	
    	cv.put(DATA_LATITUDE,  lbt.mLatitude);
    	cv.put(DATA_LONGITUDE, lbt.mLongitude);
    	cv.put(DATA_ALTITUDE,  lbt.mAltitude_M);
    	cv.put(DATA_SPEED,     lbt.mSpeed_kmh);
    	cv.put(DATA_TIME,      lbt.mDateTime);
		
		return cv;
    }
	
	/**
	 * Inserts one point and stores its new key in lbt.mID. It returns ERROR_OK, or
	 * ERROR_SAVE_TO_DB when the insert throws.
	 */
	public int SaveLogbookTrackItem(LogbookTrackItem lbt)
    {
    	int iRet = ERROR_SAVE_TO_DB;
		ContentValues cv = FillLogbookTrackValues(lbt);
		
		try
		{
			lbt.mID = db.insertOrThrow(DATA_TABNAME, null, cv);
			iRet = ERROR_OK;
		}
		catch (SQLException e)
		{
			iRet = ERROR_SAVE_TO_DB;
		}
		
		return iRet;
    }

	/**
	 * Returns the chosen columns of one flight's points in ascending time order. The limit text is
	 * appended as it is: "LIMIT 1" gives the earliest point, and an empty string gives all points.
	 * The cursor is null when the query fails.
	 */
	public Cursor GetDataCursor(long mainID, String what, String limit)
	{
		Cursor cur = null;
		
    	String sql = "SELECT "+what+" FROM " + DATA_TABNAME + " WHERE "+DATA_MAIN_ID+"="+mainID+ " ORDER BY "+DATA_TIME + " "+limit;
		try
		{
			cur = db.rawQuery(sql, null);
		}
		catch (SQLException e)
		{
		}
	    return cur;
	}
	
	/**
	 * Puts the latitude and longitude of the flight's earliest point into latlon[0] and latlon[1],
	 * so latlon needs at least two slots. It returns false when there are no points or reading
	 * fails, and leaves latlon untouched when there are no points.
	 */
	public boolean getfistTrackCoord(long mainID, float[] latlon)
	{
		boolean bRet = false;
		Cursor cr = GetDataCursor(mainID, DATA_LATITUDE+","+DATA_LONGITUDE, "LIMIT 1");
    	if (cr == null)
    	{
    		return false;
    	}
    	
    	try
    	{
	    	if (cr.getCount() == 0)
	    	{
	    		cr.close();
	    		return bRet;
	    	}
	    	
	    	cr.moveToFirst();
	    	latlon[0] = cr.getFloat(0);
	    	latlon[1] = cr.getFloat(1);
    	}
    	catch (Exception e)
    	{
    		try
    		{
    			cr.close();
    		}
    		catch (Exception ee)
    		{
    		}
    		return bRet;
    	}
    	
    	try
    	{
    		cr.close();
    		bRet = true;
    	}
    	catch (Exception e)
    	{
    	}
    	
    	return bRet;
	}

	/**
	 * Builds the AND clause that keeps points strictly inside a latitude/longitude box. All bounds
	 * are exclusive, so a point exactly on an edge is left out.
	 */
	private String GetWhereLongitudeCondition(float fLatMin, float fLatMax, float fLonMin, float fLonMax)
    {
    	// Area crossing the 180th meridian
    	if ((fLonMin > 0.0f) && (fLonMax <0.0f))
    	{
    		// When minLon is positive and maxLon is negative, the box wraps around the 180th
    		// meridian. For example, with minLon 179.5 and maxLon -179.5, the test becomes
    		// longitude > 179.5 OR longitude < -179.5, while latitude stays a plain range.
    		return " AND  ((" + DATA_LATITUDE + ">" + fLatMin + ") AND  (" + DATA_LATITUDE + "<" + fLatMax + ") AND  ((" + DATA_LONGITUDE + ">" + fLonMin + ") OR   (" + DATA_LONGITUDE + "<" + fLonMax + ")))";
    	}
    	else
    	{
    		return " AND  ((" + DATA_LATITUDE + ">" + fLatMin + ") AND  (" + DATA_LATITUDE + "<" + fLatMax + ") AND  (" + DATA_LONGITUDE + ">" + fLonMin + ") AND  (" + DATA_LONGITUDE + "<" + fLonMax + "))";
    	}
    }

	/**
	 * Returns one flight's points that fall inside a box around (fLat, fLon), in time order.
	 * NavigationEngine.GetCoordinatesArea supplies the box, and GetWhereLongitudeCondition turns
	 * its limits into SQL.
	 */
	public Cursor GetDataCursor(long mainID, String what, float fLat, float fLon, float fDistMetre)
	{
		// The search distance is capped at 1.851E06 metres before the box is built. A larger
		// request such as 3.0E06 is treated as 1.851E06.
		if (fDistMetre > 1.851E06f)
		{
			fDistMetre = 1.851E06f;
		}
		
		CoordArea area = NavigationEngine.GetCoordinatesArea(fLat, fLon, fDistMetre);
		
    	String sql = "SELECT "+what+" FROM " + DATA_TABNAME + " WHERE "+"("+DATA_MAIN_ID+"="+mainID+")"+GetWhereLongitudeCondition(area.minLat, area.maxLat, area.minLon, area.maxLon)+ " ORDER BY "+DATA_TIME;
		Cursor cur = null;
		try
		{
			cur = db.rawQuery(sql, null);
		}
		catch (SQLException e)
		{
		}
	    return cur;
	}
	
	/**
	 * The cursor must sit on a row whose first seven columns follow the table order _id, main_id,
	 * latitude, longitude, altitude, speed, time, for example from SELECT *.
	 */
	public LogbookTrackItem GetDataItem(Cursor cursor)
    {
    	LogbookTrackItem lbt = new LogbookTrackItem();
    	lbt.mID = cursor.getLong(0);
    	lbt.mMainID = cursor.getLong(1);
    	lbt.mLatitude = cursor.getFloat(2);
    	lbt.mLongitude = cursor.getFloat(3);
    	lbt.mAltitude_M = cursor.getFloat(4);
    	lbt.mSpeed_kmh = cursor.getFloat(5);
    	lbt.mDateTime = cursor.getLong(6);

    	return lbt;
    }

    /**
     * Builds header values for insert and update. The registration comes from lbi.mAircraft and
     * the pilot names and positions from mPilot1 and mPilot2, so all three must be non-null. _id
     * is left out, and the track length goes into the int_res0 column.
     */
    private ContentValues FillLogbookContentValues(LogbookItem lbi)
    {
		ContentValues cv = new ContentValues();

		cv.put(HEADER_AIRCRAFT_REGISTRATION, lbi.mAircraft.mRegistration);
		cv.put(HEADER_NOTES, lbi.mNotes);
		cv.put(HEADER_PILOT1_NAME, lbi.mPilot1.mName);
		cv.put(HEADER_PILOT1_SURNAME, lbi.mPilot1.mSurname);
		cv.put(HEADER_PILOT1_POSITION, lbi.mPilot1.mPosition);
		cv.put(HEADER_PILOT2_NAME, lbi.mPilot2.mName);
		cv.put(HEADER_PILOT2_SURNAME, lbi.mPilot2.mSurname);
		cv.put(HEADER_PILOT2_POSITION, lbi.mPilot2.mPosition);
		cv.put(HEADER_FROM, lbi.mFrom);
		cv.put(HEADER_DEPARTURE_TIME, lbi.mFromDateTime);
		cv.put(HEADER_TO, lbi.mTo);
		cv.put(HEADER_ARRIVAL_TIME, lbi.mToDateTime);
		cv.put(HEADER_DURATION_TOTAL, lbi.mDurationTotal);
		cv.put(HEADER_DURATION_NIGHT, lbi.mDurationNight);
		cv.put(HEADER_DURATION_IFR, lbi.mDurationIFR);
		cv.put(HEADER_LANDINGS_ALL, lbi.mLandingsTotal);
		cv.put(HEADER_LANDINGS_NIGHT, lbi.mLandingsNight);
		cv.put(HEADER_ISSUE_TYPE, lbi.mIssueType);
		cv.put(HEADER_TRACK_LENGTH_METRE, lbi.mFlightTrackMetre);
				
		return cv;
    }
	
	/**
	 * Inserts a header and stores the new key in lbi.mID, which SaveLogbookRowFromImport then
	 * copies into each track point's mMainID.
	 */
	public int SaveLogbookRow(LogbookItem lbi)
    {
    	int iRet = ERROR_SAVE_TO_DB;
		ContentValues cv = FillLogbookContentValues(lbi);
		
		try
		{
			lbi.mID = db.insertOrThrow(HEADER_TABNAME, null, cv);
			iRet = ERROR_OK;
		}
		catch (SQLException e)
		{
			iRet = ERROR_SAVE_TO_DB;
		}
		
		return iRet;
    }

	/**
	 * Identifies an existing flight only by exact equal departure and arrival times. It returns
	 * the first matching _id, or -1 when there is no match or the query fails.
	 */
	public long FindLogBookRow(LogbookItem lbi)
	{
		String sql = "SELECT "+HEADER_ID+" FROM " + HEADER_TABNAME + " WHERE ((" + HEADER_DEPARTURE_TIME + "="+lbi.mFromDateTime+") AND (" +HEADER_ARRIVAL_TIME + "="+lbi.mToDateTime+"))";
		try
		{
			Cursor cursor = db.rawQuery(sql, null);

			if ( (cursor == null) || (cursor.getCount() <= 0) )
			{
				if (cursor != null)
				{
					cursor.close();
				}
				return -1;
			}
			
			cursor.moveToFirst();
			long id = cursor.getLong(0);
			cursor.close();
			return id;
		}
		catch (SQLException e)
		{
			return -1;
		}
	}
	
	/**
	 * Imports one flight and its points as a unit. If a row with the same departure and arrival
	 * times exists, the result is ERROR_ROW_ALREADY_EXISTS unless overWrite is true; with
	 * overWrite the old header and its points are deleted inside the same transaction. For
	 * example, importing a flight with three points inserts the header, gives all three points its
	 * new id, and commits only if all four inserts succeed.
	 */
	public int SaveLogbookRowFromImport(LogbookItem lbi, ArrayList<LogbookTrackItem> logbookTrack, boolean overWrite)
	{
		long oldID = FindLogBookRow(lbi);
		if ( (!overWrite) && (oldID >= 0) )
		{
			return ERROR_ROW_ALREADY_EXISTS;
		}
		
		int ret = ERROR_SAVE_TO_DB;
		
		try
		{
			db.beginTransaction();
			
			// DeleteLogbookRow is called without its own transaction so the delete belongs to this
			// one. A result of 0 or -1 leaves ret at ERROR_SAVE_TO_DB, and nothing is committed.
			if ( (oldID >= 0) && (DeleteLogbookRow(oldID, false) <= 0) )
			{
				ret = ERROR_SAVE_TO_DB;
			}
			else
			{
				ret = SaveLogbookRow(lbi);
				if (ret == ERROR_OK)
				{
					// Each point is linked to the header just inserted before it is saved. The
					// first failed insert stops the loop with ret set to the error.
					for (LogbookTrackItem lti : logbookTrack)
					{
						lti.mMainID = lbi.mID;
						ret = SaveLogbookTrackItem(lti);
						if (ret != ERROR_OK)
						{
							break;
						}
					}
					// Only this path marks the transaction successful. With an empty track list
					// the header alone is committed.
					if (ret == ERROR_OK)
					{
			            db.setTransactionSuccessful();
			            db.endTransaction();
			            return ERROR_OK;
					}
				}
			}
			// Ending without setTransactionSuccessful rolls back the delete and every insert made
			// above.
			db.endTransaction();
		}
		catch (SQLException e)
		{
			try
			{
                // On a thrown error the transaction is ended without being marked successful, so
                // nothing from this import stays.
                if (db.inTransaction())
                {
                	db.endTransaction();
                }
            }
            catch (SQLiteException ee)
            {
            } 
			ret = ERROR_SAVE_TO_DB;
		}
		return ret;
	}

	/**
	 * Rewrites header row rowId from lbi. It returns ERROR_OK and sets lbi.mID when a row changed,
	 * and ERROR_SAVE_TO_DB when no row has that id or the update throws.
	 */
	public int UpdateLogbookRow(LogbookItem lbi, long rowId)
    {
    	int iRet = ERROR_SAVE_TO_DB;
		ContentValues cv = FillLogbookContentValues(lbi);
		
		try
		{
	        int rowsUpdate =db.update(HEADER_TABNAME, cv, "("+HEADER_ID + " = ?)", new String[] { "" + rowId });
	        if (rowsUpdate <= 0)
	        {
	        	iRet = ERROR_SAVE_TO_DB;
	        }
	        else
	        {
	        	lbi.mID = rowId;
	        	iRet = ERROR_OK;
	        }
		}
		catch (SQLException e)
		{
			iRet = ERROR_SAVE_TO_DB;
		}
		
		return iRet;
    }
	
	/**
	 * Builds the WHERE clause for the logbook list. An empty registration, an empty pilot surname,
	 * or a time of 0 or less leaves that filter out, and an empty string is returned when all four
	 * are absent. ai, pi and their mRegistration and mSurname must be non-null. For example, with
	 * only dateTimeFrom 100 and dateTimeTo 200 the result is " WHERE (departure_time>=100) AND
	 * (departure_time<=200)".
	 */
	private String AddWhereToLogBookCursor(AircraftItem ai, PilotItem pi, long dateTimeFrom, long dateTimeTo)
    {
		// The pilot filter depends only on the surname: a name given with an empty surname adds no
		// condition.
		if ((ai.mRegistration.length() == 0) && 
			(pi.mSurname.length() == 0) &&
			(dateTimeFrom <= 0) &&
			(dateTimeTo <= 0) )
		{
			return "";
		}
						
		String sql = " WHERE ";
		boolean bAnd = false;
		
		if (ai.mRegistration.length() != 0)
		{
			bAnd = true;
			sql = sql + "("+HEADER_AIRCRAFT_REGISTRATION + "= '" + escapeSql(ai.mRegistration) + "' COLLATE NOCASE)";
		}

		if (pi.mSurname.length() != 0)
		{
			if (bAnd)
			{
				sql = sql + " AND ";
			}
			bAnd = true;
			
			// The pilot may sit in either seat. Name and surname must both match within the same
			// seat, ignoring case.
			sql = sql + "(((" + HEADER_PILOT1_NAME + "= '" + escapeSql(pi.mName) + "' COLLATE NOCASE)";
			sql = sql + " AND (" + HEADER_PILOT1_SURNAME + "= '" + escapeSql(pi.mSurname) + "' COLLATE NOCASE)) OR ";
			sql = sql + "((" + HEADER_PILOT2_NAME + "= '" + escapeSql(pi.mName) + "' COLLATE NOCASE)";
			sql = sql + " AND (" + HEADER_PILOT2_SURNAME + "= '" + escapeSql(pi.mSurname) + "' COLLATE NOCASE))";
			sql = sql + ")";
		}

		// Both time bounds are inclusive and both apply to the departure time, so a flight
		// departing within the range is kept even if it arrives after dateTimeTo.
		if (dateTimeFrom > 0)
		{
			if (bAnd)
			{
				sql = sql + " AND ";
			}
			bAnd = true;
			sql = sql + "(" + HEADER_DEPARTURE_TIME + ">=" + dateTimeFrom + ")";
		}
		
		if (dateTimeTo > 0)
		{
			if (bAnd)
			{
				sql = sql + " AND ";
			}
			sql = sql + "(" + HEADER_DEPARTURE_TIME + "<=" + dateTimeTo + ")";
		}
		
    	return sql;
    }

	/**
	 * Returns all header columns, filtered by AddWhereToLogBookCursor and ordered by departure
	 * time, newest first when bAsc is false. The cursor is null when the query fails, and the
	 * caller closes it.
	 */
	public Cursor GetLogbookCursor(AircraftItem ai, PilotItem pi, long dateTimeFrom, long dateTimeTo, boolean bAsc)
	{
		Cursor cursor = null;

		String sql = "SELECT * FROM "+HEADER_TABNAME;
		sql = sql + AddWhereToLogBookCursor(ai, pi, dateTimeFrom, dateTimeTo);
		sql = sql + " ORDER BY "+HEADER_DEPARTURE_TIME;
		if (!bAsc)
		{
			sql = sql + " DESC";
		}
	    
	    try
	    {
	        cursor = db.rawQuery(sql, null);
	    }
	    catch (SQLException e)
	    {
	    	
	    }
	    return cursor;
	}
    
    /**
     * The cursor must sit on a row of SELECT * from the header table. When bGetAircraftFromNewDB
     * is true, the registration is looked up in the aircraft table and the full record replaces
     * lbi.mAircraft. If no aircraft has that registration, lbi.mError is set to 1 and the aircraft
     * keeps only its registration.
     */
    public boolean FillLogbookItem(LogbookItem lbi, Cursor cursor, boolean bGetAircraftFromNewDB)
    {
    	lbi.mID = 				cursor.getLong(0);
    	lbi.mAircraft.mRegistration = cursor.getString(1);
    	lbi.mNotes =        cursor.getString(2);
    	lbi.mPilot1.mName =        cursor.getString(3);
    	lbi.mPilot1.mSurname =        cursor.getString(4);
		lbi.mPilot1.mPosition =  cursor.getInt(5);
		lbi.mPilot2.mName =        cursor.getString(6);
    	lbi.mPilot2.mSurname =        cursor.getString(7);
		lbi.mPilot2.mPosition =  cursor.getInt(8);
		lbi.mFrom =        cursor.getString(9);
		lbi.mFromDateTime = cursor.getLong(10);
		lbi.mTo =        cursor.getString(11);
		lbi.mToDateTime = cursor.getLong(12);
		lbi.mDurationTotal = cursor.getLong(13);
		lbi.mDurationNight = cursor.getLong(14);
		lbi.mDurationIFR = cursor.getLong(15);
		lbi.mLandingsTotal = cursor.getInt(16);
		lbi.mLandingsNight = cursor.getInt(17);
		// The issue type is column 19 and the track length is column 21, the int_res0 column.
		lbi.mIssueType = cursor.getInt(19);
		lbi.mFlightTrackMetre = cursor.getLong(0+21);
    		
		if (bGetAircraftFromNewDB)
		{
    		AircraftItem ai = GetAircraft(lbi.mAircraft.mRegistration);
    		if (ai != null)
    		{
    			lbi.mAircraft = ai;
    		}
    		else
    		{
    			lbi.mError = 1;
    		}
		}
		
    	return true;
    }
    
    /**
     * Returns null when the query fails or no header has this id. Otherwise it returns the header
     * with its aircraft loaded from the aircraft table.
     */
    public LogbookItem GetLogbookItem(long rowID)
    {
    	LogbookItem lbi = null;
    	String sql = "SELECT * FROM "+HEADER_TABNAME+" WHERE " + HEADER_ID + "="+rowID;
    	Cursor cursor;
		try
		{
			cursor = db.rawQuery(sql, null);
		}
		catch (SQLException e)
		{
			return lbi;
		}
		
    	if (cursor.getCount() == 0)
    	{
    		cursor.close();
    		return lbi;
    	}
				
		cursor.moveToFirst();
		lbi = new LogbookItem();
		FillLogbookItem(lbi, cursor, true);
		cursor.close();

		return lbi;
    }
    
    /**
     * Deletes a header and every track point whose main_id equals rowId. It returns the number of
     * header rows deleted (0 when absent, -1 on a thrown error). With bStartTransaction false, the
     * two deletes run in whatever transaction the caller has open, as SaveLogbookRowFromImport
     * uses it.
     */
    public int DeleteLogbookRow(long rowId, boolean bStartTransaction)
    {
		int iRet = -1;
		try
		{
			if (bStartTransaction)
			{
	            db.beginTransaction();
			}
			
	        // Only the header count becomes the result. The number of points deleted is not
	        // reported.
	        int rowsDelete = db.delete(HEADER_TABNAME, "("+HEADER_ID + "= ?)", new String[] { "" + rowId });
	        db.delete(DATA_TABNAME, "("+DATA_MAIN_ID + "= ?)", new String[] { "" + rowId });

			if (bStartTransaction)
			{
                db.setTransactionSuccessful();
				db.endTransaction();
			}
			iRet = rowsDelete;
		}
		catch (SQLException e)
		{
			// On a thrown error, any open transaction is ended without being marked successful,
			// whichever method began it.
			if (db.inTransaction())
			{
                db.endTransaction();
			}
		}
		return iRet;
	}

	/**
	 * Folds flight lbi2 into lbi1. lbi1 takes lbi2's destination and arrival time, and its total
	 * duration becomes arrival minus departure, clamped at 0. Night and IFR durations and landing
	 * counts are added. For example, departure 1000 and new arrival 5000 give a total of 4000. In
	 * the database, lbi2's header is deleted, lbi1 is rewritten, and lbi2's points are moved to
	 * lbi1. When bStartTransaction is false, committing or rolling back is left to the caller.
	 */
	public boolean mergeLogbookRows(LogbookItem lbi1, LogbookItem lbi2, boolean bStartTransaction)
	{
		lbi1.mTo = lbi2.mTo;
		lbi1.mToDateTime = lbi2.mToDateTime;
		
		lbi1.mDurationTotal = lbi1.mToDateTime - lbi1.mFromDateTime;
		if (lbi1.mDurationTotal < 0)
			lbi1.mDurationTotal = 0;
		
		lbi1.mDurationNight += lbi2.mDurationNight;
		lbi1.mDurationIFR += lbi2.mDurationIFR;
		
		lbi1.mLandingsTotal += lbi2.mLandingsTotal;
		lbi1.mLandingsNight += lbi2.mLandingsNight;
	
		// The summed length is kept only when both flights have a positive track length, otherwise
		// it becomes 0. recalculateFlightTrackMetre later replaces it from the merged points.
		if ( (lbi1.mFlightTrackMetre > 0) && (lbi2.mFlightTrackMetre > 0) )
		{
			lbi1.mFlightTrackMetre += lbi2.mFlightTrackMetre;
		}
		else
		{
			lbi1.mFlightTrackMetre = 0;
		}
		
		// This value moves track points to lbi1 by setting their main_id to lbi1's id.
		ContentValues cv = new ContentValues();
    	cv.put(DATA_MAIN_ID, lbi1.mID);
    	
		try
		{
			if (bStartTransaction)
			{
	            db.beginTransaction();
			}
			
			// lbi2's header is deleted before its points are moved. Both steps run in the same
			// transaction when one was begun here.
			int rowsDelete = db.delete(HEADER_TABNAME, "("+HEADER_ID + "= ?)", new String[] { "" + lbi2.mID });

			int rowsUpdate = UpdateLogbookRow(lbi1, lbi1.mID);
			
			// The points move before the recalculation so that the distance covers both flights'
			// points, which GetDataCursor returns in time order.
			int rowsUpdateData = db.update(DATA_TABNAME, cv, "("+DATA_MAIN_ID + "= ?)", new String[] { "" + lbi2.mID });

			// The track length is rebuilt from the merged points and written with a second update.
			// That second update's result does not affect the return value.
			recalculateFlightTrackMetre(lbi1);
			UpdateLogbookRow(lbi1, lbi1.mID);
				
			// rowsUpdate is an ERROR_ code from UpdateLogbookRow, not a row count, so 0 means
			// ERROR_OK. Success therefore needs exactly one deleted header, a successful first
			// update and a data update that did not fail.
			if ( (rowsDelete == 1) && (rowsUpdate == 0) && (rowsUpdateData >= 0) )
			{
				if (bStartTransaction)
				{
		            db.setTransactionSuccessful();
		            db.endTransaction();
				}
				return true;
			}
			// Ending without setTransactionSuccessful rolls back the delete and both updates.
			if (bStartTransaction)
			{
	            db.endTransaction();
			}
			return false;
		}
		catch (SQLException e)
		{
			if (db.inTransaction())
			{
                db.endTransaction();
			}
			return false;
		}
	}
	/**
	 * Recomputes lbi.mFlightTrackMetre as the sum of distances between the flight's consecutive
	 * points in time order. It returns false when the cursor cannot be obtained.
	 */
	public boolean recalculateFlightTrackMetre(LogbookItem lbi)
	{
		Cursor cur = GetDataCursor(lbi.mID, DATA_LATITUDE+","+DATA_LONGITUDE+","+DATA_SPEED, "");
		if (cur == null)
		{
			return false;
		}
		try
		{
			double fLatLast, fLonLast;
			
    		lbi.mFlightTrackMetre = 0;
    		// With fewer than two points there is no leg, and the length stays 0.
    		if (cur.getCount() >= 2)
    		{
    			cur.moveToFirst();
    			
    			fLatLast = cur.getFloat(0);
    			fLonLast = cur.getFloat(1);
    			
    			// The loop starts at the first row with the last position already set to it, so
    			// the first pass pairs the first point with itself. Each later pass adds one leg.
    			for(;!cur.isAfterLast();cur.moveToNext())
    			{
    				double dLatCur = cur.getFloat(0);
    				double dLonCur = cur.getFloat(1);

    				double fDistMetre = NavigationEngine.GetDistanceBetween((float)fLatLast, (float)fLonLast, (float)dLatCur, (float)dLonCur);
    				
    				// Each leg is lengthened by 2 percent before it is added. For example, legs of
    				// 1000 m and 500 m give 1020 + 510 = 1530 m.
    				fDistMetre *= 1.02;
    				
    	    		lbi.mFlightTrackMetre += fDistMetre;
    	    		
    	    		fLatLast    = dLatCur;
    	    		fLonLast    = dLonCur;
    			}
    		}
    		
			cur.close();
			return true;
		}
		catch (SQLException e)
		{
			try
			{
				cur.close();
			}
			catch (Exception ee)
			{
			}
			return false;
		}
	}
	
}
