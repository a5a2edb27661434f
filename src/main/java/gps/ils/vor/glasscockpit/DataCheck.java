package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.preference.PreferenceManager;

/** This is the support class for DataCheckWarningDlg */
public class DataCheck
{
	public static final int NOT_DOWNLOADED = 0;
	public static final int OUTDATED = 1;
	public static final int UP_TO_DATE = 2;

	/** True: terrain is downloaded */
	private boolean mTerrainDownloaded;
	/** True: map is downloaded */
	private boolean mMapDownloaded;
	/** Value from NOT_DOWNLOADED, OUTDATED, UP_TO_DATE, specifies the state of the world database */
	private int mDatabaseState;
	/** Aircraft selected by the user (or null if none is selected) */
	private AircraftItem mAircraft;
	/** Pilot 1 selected by the user (or null if none is selected) */
	private PilotItem mPilot1;
	/** Pilot 2 selected by the user (or null if none is selected) */
	private PilotItem mPilot2;
	/** List of PDFs info */
	private PDFInfoList mPDFInfo;


	public DataCheck()
	{
		mTerrainDownloaded = false;
		mMapDownloaded = false;
		mDatabaseState = 0;
		mAircraft = null;
		mPilot1 = null;
		mPilot2 = null;
		mPDFInfo = null;
	}
	
	
	/** Indicates that the world database is up to date, terrain and map are downloaded
	 * and the PDF status is not 2
	 */
	public boolean isDataOK()
	{
		boolean result = true;
		
		// Requires checkPDFs() to have run first, or mPDFInfo is null. Only PDF status 2 fails the
		// check; any other status counts as OK.
		switch(mPDFInfo.getStatus())
		{
		case 0:
			result = true;
			break;
		case 1:
			result = true;
			break;
		case 2:
			result = false;
			break;
		}		
		
		return mDatabaseState == UP_TO_DATE && mTerrainDownloaded && mMapDownloaded && result;
	}
	
	
	/** Checks the state of database, terrain, maps and PDFs */
	public boolean checkAllData(Context context)
	{
		// Order matters little, but checkPDFs sets mPDFInfo, which isDataOK() and getPDFStatus()
		// need. Its download result is discarded, so this always returns true.
		checkDatabase(context);
		checkTerrain();
		checkMaps();
		checkPDFs(context);
		
		return true;
	}


	/** Checks the state of the aircraft in use */
	public boolean checkAircraftInUse(Context context)
	{
		// Read active aircraft
		mAircraft = AircraftItem.GetActiveAircraft(context);
		return true;
	}


	/** Checks the active pilot configuration */
	public boolean checkPilots(Context context)
	{
		// A pilot slot whose lookup fails is left null, not an empty PilotItem.
		mPilot1 = new PilotItem();
		mPilot2 = new PilotItem();

		// Read pilot DB indexes
		if (!PilotItem.GetActivePilot(mPilot1, context, 1))
			mPilot1 = null;

		if (!PilotItem.GetActivePilot(mPilot2, context, 2))
			mPilot2 = null;

		return true;
	}


	/** Check the state of the world navigation database */
	private boolean checkDatabase(Context context)
	{
		// Starts at NOT_DOWNLOADED, so if the database cannot be opened the state stays
		// NOT_DOWNLOADED and the method returns false.
		mDatabaseState = NOT_DOWNLOADED;

		// Open the FIF database
		FIFDatabase db = new FIFDatabase();
		if (!db.OpenForReadOnly())
			return false;

		// Read virtual path ID of the World navigation database
		if (db.GetVIPathID("World database", false) > 0)
		{
			// Check information about it
			if (ImportWorldNavDatabaseInfo.isDatabaseUpToDate(PreferenceManager.getDefaultSharedPreferences(context)))
				mDatabaseState = UP_TO_DATE;
			else
				mDatabaseState = OUTDATED;
		}

		// Close the database
		db.Close();

		return true;
	}


	/** Check if terrain is downloaded */
	private boolean checkTerrain()
	{
		// Terrain counts as downloaded when the header count is above zero.
		if (ElevationData.getHeaderNum3() > 0)
			mTerrainDownloaded = true;
		else
			mTerrainDownloaded = false;

		return true;
	}


	/** Check if map is downloaded. Any map is sufficient to return true */
	private boolean checkMaps()
	{
		// Check if there is also some map
		String[] downloadedMaps = MBTiles.GetAvailableFiles("", false);
		// A null array means no map. An empty, non-null array still counts as a downloaded map.
		if (downloadedMaps == null)
			mMapDownloaded = false;
		else
			mMapDownloaded = true;

		return true;
	}

	
	/** Returns true if there is any database downloaded */
	public boolean isDatababseDownloaded()
	{
		if (mDatabaseState != NOT_DOWNLOADED)
			return true;
		else
			return false;
	}


	/** Returns true if map is downloaded */
	public boolean isMapDownloaded()
	{
		return mMapDownloaded;
	}


	/** Returns true if terrain is downloaded */
	public boolean isTerrainDownloaded()
	{
		return mTerrainDownloaded;
	}


	/** Returns one of int constants NOT_DOWNLOADED, OUTDATED, UP_TO_DATE, specifying the state of world navigation database */
	public int getDatabaseState()
	{
		return mDatabaseState;
	}


	/** Returns selected aircraft or null if nothing is selected */
	public AircraftItem getAircraftInUse()
	{
		return mAircraft;
	}


	/** Returns pilot 1 or null if none is selected */
	public PilotItem getPilot1()
	{
		return mPilot1;
	}


	/** Returns pilot 2 or null if none is selected */
	public PilotItem getPilot2()
	{
		return mPilot2; 
	}


	/** Check the list of PDF for a newer version on the Internet */
	public boolean checkPDFs(Context context)
	{
		// A fresh list replaces the previous one on each call, so the status always reflects the
		// latest download attempt.
		mPDFInfo = new PDFInfoList();
		return mPDFInfo.downloadInfo(context, true);
	}

	
	/** Returns the status of the list of PDFs */
	public int getPDFStatus()
	{
		return mPDFInfo.getStatus();
	}
}
