/*
 * Stores flight plans in one SQLite table in a database file under the app's database directory.
 * open or openForReadOnly must succeed before any other call, because they set the connection that
 * the other methods share. open with checkVersion creates the table and its indexes on a new file
 * and marks the schema as version 1. saveFpl and updateFpl turn a FlightPlanDef into ContentValues
 * through FillFplContentValues, while getFlightPlan and getFlightPlanCursor read rows back and
 * FillFlightPlanItem copies one cursor row into a FlightPlanDef by column position. Most methods
 * report failure through the ERROR_ codes, a null result or -1 instead of throwing.
 */
package gps.ils.vor.glasscockpit;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.util.Log;

import java.io.File;

/**
 * Class to access the database with flight plans
*/
public class FlightPlanDatabase
{
	public static final String DATABASE_FILENAME = "flight_plans.db";
	/**
	 * Counts successful opens minus successful closes across every instance, since it is static;
	 * it rises only when openDatabase succeeds and falls only when close succeeds on a non-null
	 * connection.
	 */
	private static int openedNum = 0;
	/**
	 * The connection shared by every method of the instance; it is null until an open call
	 * succeeds and is set back to null when opening fails.
	 */
	private SQLiteDatabase db = null;

	

	/**
	 * AUTOINCREMENT row ids are positive, so -1 never names a stored row.
	 */
	public static final long NO_ID = -1;
    /**
     * Codes returned by open, close, checkVersion, saveFpl and updateFpl; only zero means success.
     */
    public static final int ERROR_OK = 0;
    public static final int ERROR_UNABLE_OPEN_DB = 1;
    public static final int ERROR_CLOSE_DB = 2;
    public static final int ERROR_WRITE_TO_DB = 3;
    

	/**
	 * Table name used in queries; createFlightPlanTable and createFlightPlanIndexes spell the same
	 * name as literals, so a rename must change all of them.
	 */
	public static final String FPL_TABNAME = "fligh_plan";
	public static final String FPL_ID = BaseColumns._ID;
	/**
	 * The column names below must match the CREATE TABLE statement in createFlightPlanTable, which
	 * repeats them as literals.
	 */
	private static final String   FPL_BTN_ROUTE_NAME = "btn_route_name";
	private static final String   FPL_BTN_ROUTE_PATH = "btn_route_path";
	private static final String   FPL_BTN_AIRCRAFT_REG = "btn_aircraft_reg";
	private static final String   FPL_BTN_PILOT_NAME = "btn_pilot_name";
	private static final String   FPL_BTN_PILOT_SURNAME = "btn_pilot_surname";
    
	private static final String   FPL_OTHER_INFO_DEP = "otherInfoDEP";
	private static final String   FPL_OTHER_INFO_DEST = "otherInfoDEST";
	private static final String   FPL_OTHER_INFO_EET = "otherInfoEET";
	private static final String   FPL_OTHER_INFO_TYP = "otherInfoTYP";
	private static final String   FPL_OTHER_INFO_ALTN1 = "otherInfoALTN1";
	private static final String   FPL_OTHER_INFO_ALTN2 = "otherInfoALTN2";
	private static final String   FPL_OTHER_INFO_RMK_PHONE = "otherInfoRMK_Phone";
    /**
     * wake_turbulence, speed_type and level_type default to -1 in the schema, unlike the other
     * integer columns, which default to 0.
     */
    private static final String   FPL_WAKE_TURBULENCE = "wake_turbulence";
	private static final String   FPL_EQUIPMENT = "equipment";
	private static final String   FPL_SURVELLIANCE = "survelliance";
	private static final String   FPL_EM_RADIO_UHF = "emergency_radio_uhf";
	private static final String   FPL_EM_RADIO_VHF = "emergency_radio_vhf";
	private static final String   FPL_EM_RADIO_ELBA = "emergency_radio_elba";
	private static final String   FPL_SURVIAL_POLAR1 = "survial_polar1";
	private static final String   FPL_SURVIAL_POLAR2 = "survial_polar2";
	private static final String   FPL_SURVIAL_DESERT = "survial_desert";
	private static final String   FPL_SURVIAL_MARITIME = "survial_maritime";
	private static final String   FPL_SURVIAL_JUNGLE = "survial_jungle";
	private static final String   FPL_JACKETS_LIGHT1 = "jackets_light1";
	private static final String   FPL_JACKETS_LIGHT2 = "jackets_light2";
	private static final String   FPL_JACKETS_FLUORES = "jackets_fluores";
	private static final String   FPL_JACKETS_UHF = "jackets_uhf";
	private static final String   FPL_JACKETS_VHF = "jackets_vhf";
	private static final String   FPL_DINGHIES_NUMBER = "dinghies_number";
	private static final String   FPL_DINGHIES_CAPACITY = "dinghies_capacity";
	private static final String   FPL_DINGHIES_COVER = "dinghies_cover";
	private static final String   FPL_DINGHIES_COLOR = "dinghies_colour";
    private static final String   FPL_AIRCARFT_COLOR = "aircraft_colour";
	private static final String   FPL_DATE_OF_FLIGHT = "date_of_flight";
    private static final String   FPL_AIRCRAFT_REG = "aircraft_ident";
	private static final String   FPL_FLIGHT_RULES = "flight_rules";
	private static final String   FPL_TYPE_OF_FLIGHT = "type_of_flight";
	private static final String   FPL_NUMBER = "number";
	private static final String   FPL_TYPE_OF_AIRCRAFT = "type_of_aircraft";
	private static final String   FPL_DEP_APT = "dep_apt";
	private static final String   FPL_DEP_TIME = "dep_time";
	private static final String   FPL_SPEED_TYPE = "speed_type";
	private static final String   FPL_SPEED_VALUE = "speed_value";
	private static final String   FPL_LEVEL_TYPE = "level_type";
	private static final String   FPL_LEVEL_VALUE = "level_value";
	private static final String   FPL_ROUTE = "route";
	private static final String   FPL_DEST_APT = "dest_apt";
	private static final String   FPL_TOTAL_EET = "total_eet";
	private static final String   FPL_ALTN1_APT = "altn1_apt";
	private static final String   FPL_ALTN2_APT = "altn2_apt";
	private static final String   FPL_OTHER_INFO_FIF = "other_info_fif";
	private static final String   FPL_OTHER_INFO_USER = "other_info_user";
	private static final String   FPL_ENDURANCE = "endurance";
	private static final String   FPL_PERSONS = "persons";
	private static final String   FPL_REMARKS = "remarks";
	private static final String   FPL_PIC = "pic";

	/**
	 * This class never writes res_int0 to res_int2, res_str1, res_str2 or res_dbl0. Inserted rows
	 * therefore keep the schema defaults (-1, empty text, -1000000.0), and updates leave those
	 * columns untouched.
	 */
	private static final String   FPL_RES_INT0  = "res_int0"; 
	private static final String   FPL_RES_INT1  = "res_int1"; 
	private static final String   FPL_RES_INT2  = "res_int2"; 
	/**
	 * Other aircraft info is stored in the column res_str0, which is index 60 in a SELECT * row.
	 */
	private static final String   FPL_OTHER_INFO_AIRCRAFT  = "res_str0"; 
	private static final String   FPL_RES_STR1  = "res_str1"; 
	private static final String   FPL_RES_STR2  = "res_str2"; 
	private static final String   FPL_RES_DBL0  = "res_dbl0"; 


	
    /**
     * Opens the read-write database, creating the file if it is missing. With checkVersion set it
     * also runs checkVersion, whose result becomes the return value. Returns ERROR_UNABLE_OPEN_DB
     * and leaves db null if SQLite cannot open the file.
     */
    public int open(boolean checkVersion)
    {
    	//Open database
    	String AbsolutePath = "";
    	File folder;
    	
    	AbsolutePath = DataFolderDlg.GetDatabaseDirectory();
    	folder = new File(AbsolutePath);
		// mkdirs creates missing parent folders and does nothing if they exist, so openDatabase
		// does not fail just because the directory is new.
		folder.mkdirs();

        try
        {
            db = SQLiteDatabase.openDatabase( DataFolderDlg.GetFlightPlanFileName(), null, SQLiteDatabase.CREATE_IF_NECESSARY);
            openedNum++;
		}
        catch( SQLiteException e )
        {
            db = null;
            return(ERROR_UNABLE_OPEN_DB);
        }
		
		if(checkVersion)	//Check connection & version
		{
			// Runs on the freshly opened connection and creates the table when the file is new.
			return(checkVersion());
		}
		
		return(ERROR_OK);
    }

    /**
     * Opens the same file without write access and without checking the version, so the table is
     * never created here. OPEN_READONLY does not create a missing file; in that case the
     * SQLiteException path returns 1, which equals ERROR_UNABLE_OPEN_DB.
     */
    public int openForReadOnly()
    {
    	//Open database
    	String AbsolutePath = "";
    	File folder;
		int retVal = 1;
    	
    	AbsolutePath = DataFolderDlg.GetDatabaseDirectory();
    	folder = new File(AbsolutePath);
		folder.mkdirs();

        try
        {
            db = SQLiteDatabase.openDatabase( DataFolderDlg.GetFlightPlanFileName(), null, SQLiteDatabase.OPEN_READONLY);
            openedNum++;
			retVal = ERROR_OK;
        }
        catch( SQLiteException e )
        {
            db = null;
            return(1);
        }
		
		return(retVal);
    }
	 
	 /**
	  * Returns 0 after a successful close, and ERROR_CLOSE_DB if there was no connection or
	  * closing threw. db keeps its reference after closing, so the instance must be opened again
	  * before further use.
	  */
	 public int close()
	 {
	 	 //Close database
	 	 int retVal = ERROR_CLOSE_DB;
	 	 
		 try
		 {
	        if(db != null)
	        {
			    db.close();
			    openedNum--;
			    retVal = 0;
		    }
		}
		catch(SQLiteException e)
		{
			retVal = 2;
		}

	    return(retVal);
	 }
	 
	 /**
	  * Reads SQLite's user version to decide whether the schema exists; a new file reports 0.
	  * Returns ERROR_WRITE_TO_DB only if reading the version throws, and otherwise ERROR_OK, even
	  * when table creation failed.
	  */
	 private int checkVersion()
	 {
	 	 int version;
	 	 
		 try
		 {
	        version = db.getVersion();
	    }
		catch(SQLiteException e)
		{
			return(ERROR_WRITE_TO_DB);
		}
		
		Log.d("AAA", "Db Start");
	    switch (version) 
	    {
	        // The version is raised to 1 only after the table exists, so a failed creation leaves
	        // version 0 and the next open with checkVersion tries again. Case 0 falls through to
	        // the break shared with the later cases.
	        case 0:	//Initial level, create the table
	            if(createFlightPlanTable()==true)
	            {
		        	db.setVersion(1);
		        }
	        case 1: //nothing
			// Versions 1 and above need no change, so a file from a newer schema is opened as it
			// is.
			default: //nothing (for newer versions)
			break;
	    }

		return(ERROR_OK);
	 }
	 
	 /**
	  * Looks the name up in sqlite_master and returns true only if at least one entry has it; any
	  * SQLiteException or IllegalStateException yields false. The name is joined into the SQL
	  * text, and this class calls it only with the fixed table name.
	  */
	 private boolean checkIfTableExists(String tableName)
	 {
	 	 boolean retVal = false;
	 	 
		 try 
		 {
           Cursor c = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + tableName + "'", null);
           if (c != null) 
           {
               if (c.getCount() > 0) 
               {
               	   c.close();
               	   retVal = true;
               }
               else
               {
                   c.close();
               }
           }
       }
       catch(SQLiteException e)
       {
       }
       catch(IllegalStateException e)
       {
       }
       
       return(retVal);
    }

    /**
     * Returns true at once if the table already exists, without touching the indexes; otherwise it
     * creates the table and then its indexes. False means there is no connection or CREATE TABLE
     * failed; a failed index does not change the result.
     */
    private boolean createFlightPlanTable()
    {
    	boolean bSuccess = false;
    			
        if(db == null)
        {
            return(false);
        }
        
        if(checkIfTableExists("fligh_plan")==true)
        {
            return(true);
        }

		try
		{
		    // Column order here fixes the positions that FillFlightPlanItem reads: _id is 0, pic
		    // is 56 and res_str0 is 60. New columns must go at the end, or every later index
		    // shifts.
		    db.execSQL("CREATE TABLE fligh_plan (" +
		    						   "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
		    						   
		    						   "btn_route_name TEXT    DEFAULT ''," +
									   "btn_route_path TEXT    DEFAULT ''," + 
									   "btn_aircraft_reg TEXT    DEFAULT ''," + 
									   "btn_pilot_name TEXT    DEFAULT ''," + 
									   "btn_pilot_surname TEXT    DEFAULT ''," + 
									     
		    						   "otherInfoDEP TEXT    DEFAULT ''," +
									   "otherInfoDEST TEXT    DEFAULT ''," + 
									   "otherInfoEET TEXT    DEFAULT ''," + 
									   "otherInfoTYP TEXT    DEFAULT ''," + 
									   "otherInfoALTN1 TEXT    DEFAULT ''," + 
									   "otherInfoALTN2 TEXT    DEFAULT ''," + 
									   "otherInfoRMK_Phone TEXT    DEFAULT ''," + 
									   "wake_turbulence INTEGER DEFAULT -1," +
									   "equipment TEXT    DEFAULT ''," + 
									   "survelliance TEXT    DEFAULT ''," + 
									   "emergency_radio_uhf INTEGER DEFAULT 0," + 
									   "emergency_radio_vhf INTEGER DEFAULT 0," + 
									   "emergency_radio_elba INTEGER DEFAULT 0," + 
									   "survial_polar1 INTEGER DEFAULT 0," + 
									   "survial_polar2 INTEGER DEFAULT 0," + 
									   "survial_desert INTEGER DEFAULT 0," + 
									   "survial_maritime INTEGER DEFAULT 0," + 
									   "survial_jungle INTEGER DEFAULT 0," + 
									   "jackets_light1 INTEGER DEFAULT 0," + 
									   "jackets_light2 INTEGER DEFAULT 0," + 
									   "jackets_fluores INTEGER DEFAULT 0," + 
									   "jackets_uhf INTEGER DEFAULT 0," + 
									   "jackets_vhf INTEGER DEFAULT 0," + 
									   "dinghies_number INTEGER DEFAULT 0," + 
									   "dinghies_capacity INTEGER DEFAULT 0," + 
									   "dinghies_cover INTEGER DEFAULT 0," + 
									   "dinghies_colour TEXT    DEFAULT ''," + 
									   "aircraft_colour TEXT    DEFAULT ''," + 
									   "date_of_flight INTEGER DEFAULT 0," + 
		    							   "aircraft_ident TEXT    DEFAULT ''," + 
									   "flight_rules INTEGER DEFAULT 0," + 
									   "type_of_flight INTEGER DEFAULT 0," + 
									   "number INTEGER DEFAULT 0," + 
									   "type_of_aircraft TEXT    DEFAULT ''," + 
									   "dep_apt TEXT    DEFAULT ''," + 
									   "dep_time INTEGER DEFAULT 0," + 
									   "speed_type INTEGER DEFAULT -1," + 
									   "speed_value INTEGER DEFAULT 0," + 
									   "level_type INTEGER DEFAULT -1," + 
									   "level_value INTEGER DEFAULT 0," + 
									   "route TEXT    DEFAULT ''," + 
									   "dest_apt TEXT    DEFAULT ''," + 
									   "total_eet INTEGER DEFAULT 0," + 
									   "altn1_apt TEXT    DEFAULT ''," + 
									   "altn2_apt TEXT    DEFAULT ''," + 
									   "other_info_fif TEXT    DEFAULT ''," + 
									   "other_info_user TEXT    DEFAULT ''," + 
									   "endurance INTEGER DEFAULT 0," + 
									   "persons INTEGER DEFAULT 0," + 
									   "remarks TEXT    DEFAULT ''," + 
									   "pic TEXT    DEFAULT ''," + 

									   "res_int0 INTEGER DEFAULT -1," + 
									   "res_int1 INTEGER DEFAULT -1," + 
									   "res_int2 INTEGER DEFAULT -1," + 
									   
									   "res_str0 TEXT    DEFAULT ''," +  
									   "res_str1 TEXT    DEFAULT ''," + 
									   "res_str2 TEXT    DEFAULT ''," + 
									   "res_dbl0 DOUBLE  DEFAULT -1000000.0" +
									   ");");
			
			//createIndexes
			createFlightPlanIndexes();
									   
			bSuccess = true;
		}
		catch( SQLiteException e )
		{
			bSuccess = false;
		}

        return(bSuccess);
    }

    /**
     * Creates five indexes with the no-case helper on the identifier and airport columns, and two
     * plain ones on date_of_flight and dep_time, the sort keys of getFlightPlanCursor. Each
     * statement has its own try, so one failure does not skip the rest; the result is false if any
     * failed.
     */
    private boolean createFlightPlanIndexes()
    {
    	boolean retVal = true;
    	
    	try { db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL("fligh_plan", "aircraft_ident")); }
    	catch( Exception e ) {retVal = false;}
    	try { db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL("fligh_plan", "dep_apt")); }
    	catch( Exception e ) {retVal = false;}
    	try { db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL("fligh_plan", "dest_apt")); }
    	catch( Exception e ) {retVal = false;}
    	try { db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL("fligh_plan", "altn1_apt")); }
    	catch( Exception e ) {retVal = false;}
    	try { db.execSQL(FIFDatabase.GetCreateNoCaseIndexSQL("fligh_plan", "altn2_apt")); }
    	catch( Exception e ) {retVal = false;}
    	try { db.execSQL(FIFDatabase.GetCreateIndexSQL("fligh_plan", "date_of_flight")); }
    	catch( Exception e ) {retVal = false;}
    	try { db.execSQL(FIFDatabase.GetCreateIndexSQL("fligh_plan", "dep_time")); }
    	catch( Exception e ) {retVal = false;}
    	
    	return(retVal);
    }

    /**
     * Inserts the plan as a new row and writes the _id returned by insertOrThrow back to fpl.mID.
     * On failure mID is unchanged and ERROR_WRITE_TO_DB is returned.
     */
    public int saveFpl(FlightPlanDef fpl)
	{
		int retVal = ERROR_WRITE_TO_DB;
		ContentValues cv;
	    
		cv = FillFplContentValues(fpl);
		
		//Insert row 
		try
		{
			fpl.mID = db.insertOrThrow(FPL_TABNAME, null, cv);
			retVal = ERROR_OK;
		}
		catch(SQLException e)
		{
		}
		
		return(retVal);
	}

    /**
     * Overwrites the row whose _id equals index with all fields of fpl. If no row matches, update
     * returns 0 and the result stays ERROR_WRITE_TO_DB. mID is set to index only when at least one
     * row changed. The id is passed as a bound argument, so index 7 becomes the string "7".
     */
    public int updateFpl(FlightPlanDef fpl, long index)
	{
		int retVal = ERROR_WRITE_TO_DB;
		ContentValues cv;
		long cnt;
		
		cv = FillFplContentValues(fpl);
		
		//Update row
		try
		{
			cnt = db.update(FPL_TABNAME, 
							cv, 
							"(" + BaseColumns._ID + " = ?)",
							new String[]{""+index});
			if(cnt>0)
			{
				fpl.mID = index;
				retVal = ERROR_OK;
			}
		}
		catch(Exception e)
		{
		}
		
		return(retVal);
	}
	
	/**
	 * Maps each FlightPlanDef field to its column. _id is left out, so inserts get a fresh id and
	 * updates keep the old one. The equipment and surveillance lists go through
	 * FlightPlanDef.equipmentsToString here and come back through equipmentsFromString in
	 * FillFlightPlanItem.
	 */
	public ContentValues FillFplContentValues(FlightPlanDef fpl)
	{
		ContentValues cv = new ContentValues();
		
		cv.put(FPL_BTN_ROUTE_NAME,fpl.mBtnRouteName);
		cv.put(FPL_BTN_ROUTE_PATH,fpl.mBtnRoutePath);
		cv.put(FPL_BTN_AIRCRAFT_REG,fpl.mBtnAircraftReg);
		cv.put(FPL_BTN_PILOT_NAME,fpl.mBtnPilotName);
		cv.put(FPL_BTN_PILOT_SURNAME,fpl.mBtnPilotSurname);
    
		cv.put(FPL_OTHER_INFO_DEP,fpl.mOtherInfoDEP);
		cv.put(FPL_OTHER_INFO_DEST,fpl.mOtherInfoDEST);
		cv.put(FPL_OTHER_INFO_EET,fpl.mOtherInfoEET);
		cv.put(FPL_OTHER_INFO_TYP,fpl.mOtherInfoTYP);
		cv.put(FPL_OTHER_INFO_ALTN1,fpl.mOtherInfoALTN1);
		cv.put(FPL_OTHER_INFO_ALTN2,fpl.mOtherInfoALTN2);
		cv.put(FPL_OTHER_INFO_RMK_PHONE,fpl.mOtherInfoRMK_Phone);
		cv.put(FPL_WAKE_TURBULENCE,fpl.mFPL_AFCT.mWakeTurbulence);
		cv.put(FPL_EQUIPMENT,FlightPlanDef.equipmentsToString(fpl.mFPL_AFCT.mEquipments));
		cv.put(FPL_SURVELLIANCE,FlightPlanDef.equipmentsToString(fpl.mFPL_AFCT.mSurveillances));
		cv.put(FPL_EM_RADIO_UHF,fpl.mFPL_AFCT.mEmergencyRadioUHF);
		cv.put(FPL_EM_RADIO_VHF,fpl.mFPL_AFCT.mEmergencyRadioVHF);
		cv.put(FPL_EM_RADIO_ELBA,fpl.mFPL_AFCT.mEmergencyRadioELBA);
		cv.put(FPL_SURVIAL_POLAR1,fpl.mFPL_AFCT.mSurvival);
		cv.put(FPL_SURVIAL_POLAR2,fpl.mFPL_AFCT.mSurvivalPolar);
		cv.put(FPL_SURVIAL_DESERT,fpl.mFPL_AFCT.mSurvivalDesert);
		cv.put(FPL_SURVIAL_MARITIME,fpl.mFPL_AFCT.mSurvivalMaritime);
		cv.put(FPL_SURVIAL_JUNGLE,fpl.mFPL_AFCT.mSurvivalJungle);
		cv.put(FPL_JACKETS_LIGHT1,fpl.mFPL_AFCT.mJackets);
		cv.put(FPL_JACKETS_LIGHT2,fpl.mFPL_AFCT.mJacketsLight);
		cv.put(FPL_JACKETS_FLUORES,fpl.mFPL_AFCT.mJacketsFluores);
		cv.put(FPL_JACKETS_UHF,fpl.mFPL_AFCT.mJacketsUHF);
		cv.put(FPL_JACKETS_VHF,fpl.mFPL_AFCT.mJacketsVHF);
		cv.put(FPL_DINGHIES_NUMBER,fpl.mFPL_AFCT.mDinghiesNumber);
		cv.put(FPL_DINGHIES_CAPACITY,fpl.mFPL_AFCT.mDinghiesCapacity);
		cv.put(FPL_DINGHIES_COVER,fpl.mFPL_AFCT.mDinghiesCover);
		cv.put(FPL_DINGHIES_COLOR,fpl.mFPL_AFCT.mDinghiesColor);
    	cv.put(FPL_AIRCARFT_COLOR,fpl.mFPL_AFCT.mAircraftColor);
		cv.put(FPL_DATE_OF_FLIGHT,fpl.mDateOfFlight);
    	cv.put(FPL_AIRCRAFT_REG,fpl.mAircraftIdent);
		cv.put(FPL_FLIGHT_RULES,fpl.mFPL_AFCT.mFlightRules);
		cv.put(FPL_TYPE_OF_FLIGHT,fpl.mFPL_AFCT.mTypeOfFlight);
		cv.put(FPL_NUMBER,fpl.mNumber);
		cv.put(FPL_TYPE_OF_AIRCRAFT,fpl.mTypeOfAircraft);
		cv.put(FPL_DEP_APT,fpl.mDepAPT);
		cv.put(FPL_DEP_TIME,fpl.mDepTime);
		cv.put(FPL_SPEED_TYPE,fpl.mSpeedType);
		cv.put(FPL_SPEED_VALUE,fpl.mSpeedValue);
		cv.put(FPL_LEVEL_TYPE,fpl.mFPL_AFCT.mLevelType);
		cv.put(FPL_LEVEL_VALUE,fpl.mFPL_AFCT.mLevelValue);
		cv.put(FPL_ROUTE,fpl.mRoute);
		cv.put(FPL_DEST_APT,fpl.mDestAPT);
		cv.put(FPL_TOTAL_EET,fpl.mTotalEET);
		cv.put(FPL_ALTN1_APT,fpl.mAltn1APT);
		cv.put(FPL_ALTN2_APT,fpl.mAltn2APT);
		cv.put(FPL_OTHER_INFO_FIF,fpl.mOtherInfoFIF);
		cv.put(FPL_OTHER_INFO_USER,fpl.mOtherInfoUser);
		cv.put(FPL_ENDURANCE,fpl.mEndurance);
		cv.put(FPL_PERSONS,fpl.mPersons);
		cv.put(FPL_REMARKS,fpl.mRemarks);
		cv.put(FPL_PIC,fpl.mPIC);

		cv.put(FPL_OTHER_INFO_AIRCRAFT,fpl.mFPL_AFCT.mOtherInfo);
		
		return(cv);
	}

    /**
     * Returns a cursor over all plans ordered by date_of_flight and then dep_time, or null if the
     * query throws. The cursor is left open, so the caller must close it.
     */
    public Cursor getFlightPlanCursor()
	 {
	 	 //Get cursor
		 Cursor c = null;
		 
		 try 
		 {
		 	c = db.rawQuery("SELECT * FROM " + FPL_TABNAME + " ORDER BY " + FPL_DATE_OF_FLIGHT + "," + FPL_DEP_TIME,null);
		 }
		 catch(SQLException e)
		 {
		 }
		 
		 return(c);
	 }
    /**
     * Copies the cursor's current row into fpl by column index, so the cursor must come from
     * SELECT * on this table and already sit on a row. Any exception, such as reading from a
     * cursor not positioned on a row, is printed and gives false, leaving fpl partly filled.
     */
    public boolean FillFlightPlanItem(FlightPlanDef fpl, Cursor cur)
	{
		boolean fSuccessOK = true;

		try
		{
		    fpl.mID = cur.getLong(0);		//_ID	
	    
			fpl.mBtnRouteName = cur.getString(1);
			fpl.mBtnRoutePath = cur.getString(2);
			fpl.mBtnAircraftReg = cur.getString(3);
			fpl.mBtnPilotName = cur.getString(4);
			fpl.mBtnPilotSurname = cur.getString(5);
		    
			fpl.mOtherInfoDEP = cur.getString(6);
			fpl.mOtherInfoDEST = cur.getString(7);
			fpl.mOtherInfoEET = cur.getString(8);
			fpl.mOtherInfoTYP = cur.getString(9);
			fpl.mOtherInfoALTN1 = cur.getString(10);
			fpl.mOtherInfoALTN2 = cur.getString(11);
			fpl.mOtherInfoRMK_Phone = cur.getString(12);
			fpl.mFPL_AFCT.mWakeTurbulence = cur.getInt(13);
			fpl.mFPL_AFCT.mEquipments = FlightPlanDef.equipmentsFromString(cur.getString(14));
			fpl.mFPL_AFCT.mSurveillances = FlightPlanDef.equipmentsFromString(cur.getString(15));
			fpl.mFPL_AFCT.mEmergencyRadioUHF = cur.getInt(16);
			fpl.mFPL_AFCT.mEmergencyRadioVHF = cur.getInt(17);
			fpl.mFPL_AFCT.mEmergencyRadioELBA = cur.getInt(18);
			fpl.mFPL_AFCT.mSurvival = cur.getInt(19);
			fpl.mFPL_AFCT.mSurvivalPolar = cur.getInt(20);
			fpl.mFPL_AFCT.mSurvivalDesert = cur.getInt(21);
			fpl.mFPL_AFCT.mSurvivalMaritime = cur.getInt(22);
			fpl.mFPL_AFCT.mSurvivalJungle = cur.getInt(23);
			fpl.mFPL_AFCT.mJackets = cur.getInt(24);
			fpl.mFPL_AFCT.mJacketsLight = cur.getInt(25);
			fpl.mFPL_AFCT.mJacketsFluores = cur.getInt(26);
			fpl.mFPL_AFCT.mJacketsUHF = cur.getInt(27);
			fpl.mFPL_AFCT.mJacketsVHF = cur.getInt(28);
			fpl.mFPL_AFCT.mDinghiesNumber = cur.getInt(29);
			fpl.mFPL_AFCT.mDinghiesCapacity = cur.getInt(30);
			fpl.mFPL_AFCT.mDinghiesCover = cur.getInt(31);
			fpl.mFPL_AFCT.mDinghiesColor = cur.getString(32);
	    	fpl.mFPL_AFCT.mAircraftColor = cur.getString(33);
			fpl.mDateOfFlight = cur.getLong(34);
	    	fpl.mAircraftIdent = cur.getString(35);
			fpl.mFPL_AFCT.mFlightRules = cur.getInt(36);
			fpl.mFPL_AFCT.mTypeOfFlight = cur.getInt(37);
			fpl.mNumber = cur.getInt(38);
			fpl.mTypeOfAircraft = cur.getString(39);
			fpl.mDepAPT = cur.getString(40);
			fpl.mDepTime = cur.getLong(41);
			fpl.mSpeedType = cur.getInt(42);
			fpl.mSpeedValue = cur.getInt(43);
			fpl.mFPL_AFCT.mLevelType = cur.getInt(44);
			fpl.mFPL_AFCT.mLevelValue = cur.getInt(45);
			fpl.mRoute = cur.getString(46);
			fpl.mDestAPT = cur.getString(47);
			fpl.mTotalEET = cur.getLong(48);
			fpl.mAltn1APT = cur.getString(49);
			fpl.mAltn2APT = cur.getString(50);
			fpl.mOtherInfoFIF = cur.getString(51);
			fpl.mOtherInfoUser = cur.getString(52);
			fpl.mEndurance = cur.getLong(53);
			fpl.mPersons = cur.getInt(54);
			fpl.mRemarks = cur.getString(55);
			fpl.mPIC = cur.getString(56);

			// Index 60 is res_str0; indexes 57 to 59 hold the reserved integer columns and are
			// skipped.
			fpl.mFPL_AFCT.mOtherInfo = cur.getString(60);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			fSuccessOK = false;
		}

		return(fSuccessOK);
	}

   /**
    * Returns the plan with the given _id, or null when the query throws, when anything other than
    * exactly one row matches, or when the row cannot be copied. Because ID is a long, the SQL
    * holds only a number: ID 12 gives WHERE _id=12.
    */
   public FlightPlanDef getFlightPlan(long ID)
	{
		FlightPlanDef fpl = new FlightPlanDef();
		Cursor c;
		String table = FPL_TABNAME;
		String sql = "SELECT * FROM " + table + " WHERE " + BaseColumns._ID + "=" + ID;
		
		try
		{
			c = db.rawQuery(sql, null);
			// The count is checked after moveToFirst, so with one row the cursor already sits on
			// it for FillFlightPlanItem.
			c.moveToFirst();
			if(c.getCount() != 1)
			{
				c.close();
				fpl = null;
			}
			else
			{
				if(FillFlightPlanItem(fpl, c) == false)
				{
					c.close();
					fpl = null;
				}
				else
				{
					c.close();
				}
			}
		}
		catch( Exception e )
		{
			fpl = null;
		}
		
		return(fpl);
	}

   /**
    * Returns the number of rows deleted: 1 when the id exists, 0 when it does not, and -1 if
    * SQLite throws.
    */
   public int deleteFlightPlan(long ID)
	{
		int cnt = -1;
		
		try
		{
			cnt = db.delete( FPL_TABNAME, 
							"(" + BaseColumns._ID + "= ?)",
							new String[]{""+ID});
		}
		catch(SQLException e)
		{
		}
		
		return(cnt);
	}

}
