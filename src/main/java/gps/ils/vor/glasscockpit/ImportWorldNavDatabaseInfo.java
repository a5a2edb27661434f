package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

class ImportWorldNavDatabaseInfo 
{
	public static final String LAST_CHECKED_BUILT_KEY  		   = "LastWorldDatabaseBuiltImported";
	public static final String LAST_IMPORTED_BUILT_KEY  	   = "LastImportedWorldDatabaseBuilt";

	// Parsed values - valid when mCheckVersionStatus==OK
	public int    mFileVersion = 0;
	public String mCycle = "";
	public int    mBuiltNum = 0;
	public String mNotes = "";
	
	// Check status
	public static final int NOT_DOWNLOADED = 0;
	public static final int OK  = 1;
	public static final int FILE_DAMAGED = 2;
	public static final int NO_CONNECTION = 3;
	public static final int DOWNLOAD_ERROR = 4;

	public int    mCheckVersionStatus = NOT_DOWNLOADED;
	//===========================================================================================
	// Private
	//===========================================================================================
	/**
	 * Set values to bad
	 * @param status not OK status
	 */
	private void SetBad( int status )
	{
		mFileVersion = 0;
		mCycle = "";
		mBuiltNum = 0;
		mNotes = "";
		mCheckVersionStatus = status;
	}
	
	
	//===========================================================================================
	// Public
	//===========================================================================================
	/**
	 * Read new info file
	 * @return true if successfully read
	 */
	public boolean ReadInfo(Context context)
	{
		// Check internet connection
		if( !ImportNavDatabase.CheckInternetConnection(context) )
		{
			SetBad( NO_CONNECTION );
			return false;
		}
		 
		// Device is connected. 
		String info = MyPrefs.DownloadFileToString("http://www.navdata.example/downloads/worlddatabase/hovnoprdel", "version.info" );

		// An empty download counts as a failure.
		if( info.length()<=0 )
		{
			SetBad( DOWNLOAD_ERROR );
			return false;
		}
			
		// Ok, parse
		String[] splitted = info.split(";");
		// Expected layout is cycle;version;build with optional notes.
		if( splitted.length<3 )
		{
			SetBad( FILE_DAMAGED );
			return false;
		}
		    	 
		try
		{
			mCycle = splitted[0];
			// The cycle must be exactly four characters.
			if( mCycle.length()!=4 )
			{
				// mCycle already holds the rejected field at this point, but SetBad clears it.
				SetBad( FILE_DAMAGED );
				return false;
			}
			mFileVersion = Integer.valueOf(splitted[1]);
			mBuiltNum   = Integer.valueOf(splitted[2]);
		}
		catch( Exception e )
		{
			SetBad( FILE_DAMAGED );
			return false;
		}
		
		// Any text after a fourth separator is dropped.
		if( splitted.length>=4 )
			mNotes = splitted[3];
		mCheckVersionStatus = OK;
		return true;
	}

	/**
	 * Return last imported build number
	 * @param prefs = preferences
	 * @return last built number
	 */
	public int  GetLastImportedBuiltNumber( SharedPreferences prefs )
	{
		// Reads the last checked key with a default of 128, not the last imported key.
		try
		{
			return prefs.getInt(ImportWorldNavDatabaseInfo.LAST_CHECKED_BUILT_KEY, 128);
		}
		catch( Exception e )
		{}
		return 0;
	}

	/**
	 * Save 'last checked build number'
	 * @param prefs preferences
	 * @param built build number
	 */
	private void   SetLastCheckedBuiltNumber( SharedPreferences prefs, int built  )
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt( LAST_CHECKED_BUILT_KEY, built );
		edit.commit();
	}
	
	/**
	 * Save 'last imported build number'
	 * @param prefs preferences
	 * @param built build number
	 */
	public static void  setLastImportedBuiltNum( SharedPreferences prefs, int built  )
	{
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt( LAST_IMPORTED_BUILT_KEY, built );
		edit.commit();
	}

	/**
	 * Check if current database of the built number is used
	 * @param prefs preferences 
	 * @return true if up to date
	 */
	public static boolean  isDatabaseUpToDate( SharedPreferences prefs  )
	{
		// With neither key stored, the defaults give -1 >= 128, which is false.
		int lastCheckedBuiltNum = prefs.getInt( ImportWorldNavDatabaseInfo.LAST_CHECKED_BUILT_KEY, 128 );
		int builtNumImported    = prefs.getInt( ImportWorldNavDatabaseInfo.LAST_IMPORTED_BUILT_KEY, -1 );
		return builtNumImported>=lastCheckedBuiltNum;
	}
	
	/**
	 * Check if there is new navaid database
	 * @param context context
	 * @param saveVersionToPrefs save new version to prefs
	 * @return true if new version available
	 */
	public boolean CheckIfNewVersionAvailable(Context context, boolean saveVersionToPrefs)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if( prefs.getBoolean("checkIfNewDatabaseVersionAvailable", true) )
			{
				// read info
				if( ReadInfo(context) )
				{
					int builtNumLocal = GetLastImportedBuiltNumber( prefs );
					// Only a strictly higher build number counts as new.
					if( mBuiltNum>builtNumLocal )
					{
						if( saveVersionToPrefs ) 
							SetLastCheckedBuiltNumber( prefs, mBuiltNum );
						return true;
					}
				}
			}
		}
		catch(Exception ex )
		{
		}
		return false;
	}
}
