/*
 * Builds the list of navigation items that this ListActivity shows, and writes nav items out as
 * semicolon-separated correction lines (airport with its VHF rows, ILS, runway, nav aid, obstacle,
 * waypoints). Most list fills run on a worker thread behind a progress dialog. The worker opens
 * its own database, refills the shared navItemList, closes the database and posts a message code
 * to handlerProgress: 2 means done, 7 carries a position to select and 47 carries an error string
 * id. Directory browsing keeps its state in mCurrentDirectory and mDirectoryLevel.
 * GoInsideDirectory saves the scroll position per level in mGoBack, and GoBack returns it through
 * GetItemPos.
 */
package gps.ils.vor.glasscockpit.activities;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.hardware.GeomagneticField;
import android.os.Handler;
import android.widget.AbsListView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.VHF;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.tools.NavItemHistory;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import java.util.ArrayList;

public class NavItemList extends ListActivity
{
	/**
	 * Static VFR/IFR filters passed to every item cursor query below, so their value is shared by
	 * all instances of the activity.
	 */
	public static boolean mShowVFR = true;
	public static boolean mShowIFR = true;

	/**
	 * Shown on the UI thread just before a worker thread starts, and replaced by each new fill.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * -1 means nothing is being edited; GoBack and GoInsideDirectory reset it whenever the shown
	 * directory changes.
	 */
	private int mEditedPos = -1; // Which position was edited
	/**
	 * Holds the -1000000 sentinel until FindListPositionToAdd copies the current GPS position into
	 * it and into mSortLatitude before comparing items.
	 */
	private float mSortLongitude = -1000000; // Longitude if sorted According to nearest
	private float mSortLatitude = -1000000; // Latitude if sorted According to nearest
	/**
	 * An empty string is the root. FillHistory and FillNameAndICAOFind overwrite it with a display
	 * label instead of a path.
	 */
	private String mCurrentDirectory = ""; // Current directory during browsing
	/**
	 * 0 is the root, where GoBack does nothing. Each level is also the key for the saved scroll
	 * position in mGoBack.
	 */
	private int mDirectoryLevel = 0; // Level deep in directory
	/**
	 * FillListBox sorts by distance only when this is 1 and a position fix exists.
	 */
	private int mSortBy = 0; // How is sorted. 1 == sort by nearest
	/**
	 * Values set here: 0 for directory browsing, 4 for history and 5 for text search.
	 */
	private int mContentType = 0; // What kind of content is currently shown
	/**
	 * LockTouch gates the fill threads, and ResetSelectedNum runs before each refill because list
	 * indices change.
	 */
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	/**
	 * Stays at -1000000 when no track is known, and GetDirection then returns -1E06 in track-up
	 * mode.
	 */
	private float mTRK_true = -1000000; // True track
	/**
	 * GoBack and GoInsideDirectory refuse to navigate unless this equals SCROLL_STATE_IDLE.
	 */
	private int mScrollState = 0; // Scroll state AbsListView.OnScrollListener.SCROLL_STATE_IDLE
	private boolean mDirNorthUp = true; // If false, course through track is chosen
	/**
	 * Cleared and rebuilt by every fill; when below the root, index 0 holds the ".." row.
	 */
	private ArrayList<NavListItem> navItemList = new ArrayList<NavListItem>(256);
	/**
	 * Keyed by directory level; a stored value other than -1 overrides any name or ID match in
	 * GetItemPos.
	 */
	private GoBackPosition mGoBack = new GoBackPosition();

	//---------------------------------------------------------------------
	
	private void ExportNavItemsThread(final String directory, final String airCraftName, final int numRWY)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);

		new Thread()
		{
			@Override
			public void run()
			{
				// The worker opens its own database; on failure GetReadOnlyDatabase has already
				// posted the error and code 2, so the thread just ends.
				FIFDatabase database = GetReadOnlyDatabase(2, handlerProgress);
				if( database == null )
					return;
				ExportNavItemsBegin( database, directory, airCraftName, numRWY );
				// The database is closed before code 2 is sent, so the UI side gets the completion
				// message only after the export has finished.
				database.Close();
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}
	//---------------------------------------------------------------------
	// Fill history list
	private void FillHistory(FIFDatabase database)
	{
		// Level 1 lets GoBack leave the history view, because GoBack returns at once when the
		// level is 0.
		navItemList.clear();
		mDirectoryLevel = 1;
		mCurrentDirectory = getString(R.string.navItemList_HistoryResult);
		mContentType = 4;

		// Find history items
		NavItemHistory navItemHistory = new NavItemHistory();
		// A null result leaves the list empty; null slots inside the array are skipped one by one.
		NavItem[] vecArray = navItemHistory.GetHistoryVIList(database);
		if( vecArray == null )
			return;
		for( int i=0; i<vecArray.length; i++ )
		{
			if( vecArray[i] != null )
			{
				AddNewItemToList(database, vecArray[i].Name, vecArray[i].Notes, 
						vecArray[i].ItemType, vecArray[i], false, 
						1, false);
			}
		}
	}
	//---------------------------------------------------------------------
	// Fill ListBox from current directory
	private void FillListBox(FIFDatabase database, boolean showAllSubfolders)
	{
		// Reset first because the positions of the old selection stop being valid once the list is
		// rebuilt.
		mSwipeDetector.ResetSelectedNum();

		navItemList.clear();

		// Folders first
		if (!showAllSubfolders)
		{
			// Folder rows come only in single-folder mode; with subfolders, records from the whole
			// subtree are listed flat with no folder rows.
			Cursor cursor = database.GetVIFolderListBoxCursor(mCurrentDirectory);
			if (cursor != null)
			{
				//Add items to the list
				setItemListCapacity(cursor);
				// The cursor is read from first to last row, one NavListItem per row, in the order
				// the query returns.
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false)
				{
					NavListItem item = new NavListItem();
					database.FillVIFolderForListBox(item, cursor);
					navItemList.add(item);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}

		// Records after folders
		Cursor cursor2 = null;
		// Subtree query with empty strings and -1 passed for its other filter parameters.
		if (showAllSubfolders)
			cursor2 = database.GetVIItemsListBoxCursorWithSubfolders(mCurrentDirectory, "", -1, -1, "", "", "",
							mShowVFR, mShowIFR, "");
		else
			cursor2 = database.GetVIItemsListBoxCursor(mCurrentDirectory, mShowVFR, mShowIFR);
		if (cursor2!=null)
		{
			// The lower-case fillListBox helper appends the record rows after any folder rows
			// already in the list.
			fillListBox( database, cursor2, showAllSubfolders );
			cursor2.close();
		}

		// Type 101 marks the ".." row. Inserting it at index 0 after the fill puts it ahead of the
		// folders and records.
		if(mDirectoryLevel > 0)
		{
			//Add the .. item to the list
			NavListItem item = new NavListItem();
			item.Name = "";
			item.ItemType = 101;
			item.Notes  = "";
			item.Latitude = -1E06;
			item.Latitude = -1E06;
			item.ItemID = -1;
			item.IssueDate = -1;
			navItemList.add(0, item);
		}

		// Sort
		if( mSortBy == 1 && NavigationEngine.currLatitude != -1E06F && NavigationEngine.currLongitude != -1E06F )
		{
			SortArray(NavigationEngine.currLatitude, NavigationEngine.currLongitude);
		}
	}
	private void FillListBoxThread(	final String selectedName, 
									final String selectedNotes, 
									final int selectedID, 
									final boolean openWithSubfolders, 
									final boolean selectfolderOnly)
	{
		// If LockTouch returns true, no dialog is shown and no fill starts.
		if( mSwipeDetector.LockTouch() )
			return;
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
			@Override
			public void run()
			{
				// Waits 50 ms before opening the database; an interrupt only cuts the wait short.
				try { sleep(50); } catch(InterruptedException e) { }
	        	FIFDatabase database = GetReadOnlyDatabase(2, handlerProgress);
				if( database == null )
					return;
				FillListBox( database, openWithSubfolders );
				database.Close();
				// Selection is requested either by a name and notes pair or by an item ID. Message
				// 7 carries the found position, which may be -1, while message 2 just ends the
				// fill.
				if((selectedName != null && selectedNotes != null) || selectedID != -1)
				{
	                // Runs on the worker after FillListBox, so it searches the freshly rebuilt
	                // list.
	                int pos = GetItemPos(selectedName, selectedNotes, selectedID, selectfolderOnly);
					Tools.SendMessage(7, pos, handlerProgress, "");
				}
				else
					Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}

	private void FillNameAndICAOFind(FIFDatabase database, String textToFind)
	{
		mSwipeDetector.ResetSelectedNum();

		navItemList.clear();

		navItemList.clear();

		// Records after folders
		Cursor cursor = database.GetTextToFindVICursor(textToFind, mShowVFR, mShowIFR);
		if (cursor!=null)
		{
			// False means no subfolder layout is involved; the search results have no folder rows
			// and no ".." row.
			fillListBox( database, cursor, false );
			cursor.close();
		}
		mCurrentDirectory = getString(R.string.navItemList_SearchResult);
	}
	//---------------------------------------------------------------
	private void FillNameAndICAOFindThread(final String nameAndICAO)
	{
		if(mSwipeDetector.LockTouch())
			return;
		// Set on the UI thread before the worker starts; GoBack treats content type 5 differently
		// through IsNearestOrFindOrWWW.
		mContentType = 5;
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
			@Override
			public void run()
			{
				try { sleep(50); } catch(InterruptedException e) { }
	        	FIFDatabase database = GetReadOnlyDatabase(2, handlerProgress);
				if( database == null )
					return;
				FillNameAndICAOFind( database, nameAndICAO );
				database.Close();
				// Position 0 selects the first search result.
				Tools.SendMessage(7, 0, handlerProgress, "");
			}
		}.start();
	}
	//---------------------------------------------------------------
	// Download the waypoint file and import it; false if the download step reports an error
	private boolean FillWWW(FIFDatabase database, String path)
	{
		String filename = "wwwfilename.wpt";
		String tempDir = DataFolderDlg.GetTempDirectory();

		// Download the file
		if (ImportNavDatabase.downloadFile(	tempDir, 
											filename, 
											path, 
											null, 
											0, 
											0, 
											handlerProgress, 
											true, 
											true, 
											null ))
		{
			Tools.SendMessage(47, R.string.navItemList_DownloadingError, handlerProgress, "");
			return false;
		}
		
		// Import the downloaded file
		ImportWWW( database, tempDir, filename );
		return true;
	}
	//---------------------------------------------------------------
	private void FillWWWThread(final String wwwPath)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.navItemList_SearchingInternetWPTs), getString(R.string.dialogs_PleaseWait), true);

		new Thread()
		{
			@Override
			public void run()
			{
				// Write access is needed for the import; on failure GetReadWriteDatabase posts the
				// error and code 2.
				FIFDatabase database = GetReadWriteDatabase(2);
				if( database == null )
					return;
				FillWWW( database, wwwPath );
				database.Close();
				// Sent whether or not the download succeeded, because the result of FillWWW is not
				// checked here.
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}
	//---------------------------------------------------------------------
	// Find position for the item to be added
	private int FindListPositionToAdd(NavListItem item) 
	{
		// Linear insertion search: it returns the index of the first existing item that compares
		// greater than the new one, 0 for an empty list, and size to append at the end.
		int size = navItemList.size();
		if( size == 0 )
			return 0;

		// The current fix is copied into the sort fields before any comparison is made.
		mSortLatitude = NavigationEngine.currLatitude;
		mSortLongitude = NavigationEngine.currLongitude;
		for( int i=0; i < size; i++ )
		{
			NavListItem listItem = navItemList.get(i);
			if( CompareVIListItems(item, listItem) < 0 )
				return i;		
		}
		return size;
	}
	//---------------------------------------------------------------------
	public static String FirstLetterUpperCase(String spx)
	{
		// Split by spaces
		String sp[] = spx.split("[ ]");
		// Tokens in the abbreviation list stay fully upper case, e.g. "north ctr" gives "North
		// CTR". Tokens shorter than two characters are upper-cased and added without a trailing
		// space.
		String spor = "";
		// Make the first letter uppercase
		for( int i=0; i < sp.length; i++ )
		{
			if( sp[i].equalsIgnoreCase("CTR") 
					|| sp[i].equalsIgnoreCase("MCTR")
					|| sp[i].equalsIgnoreCase("ATZ")
					|| sp[i].equalsIgnoreCase("RWY")
					|| sp[i].equalsIgnoreCase("APP")
					|| sp[i].equalsIgnoreCase("ARR")
					|| sp[i].equalsIgnoreCase("MGTR")
					)
				spor += sp[i].toUpperCase() + " ";
			else
				if( sp[i].length() >= 2 )
					spor += sp[i].substring(0, 1).toUpperCase() + sp[i].substring(1).toLowerCase() + " ";
				else spor += sp[i].toUpperCase();
		}		
		// Trim drops the space left after the last token.
		return spor.trim();
	}
	//---------------------------------------------------------------------
	// Get the name without airport prefix
	private String GetAPTRestName(NavItem item)
	{
		// Example: with ICAOCode "ABCD", the name "ABCD Field" gives "Field" and the name "ABCD"
		// gives "". A name of four characters or fewer that differs from the code is returned
		// unchanged, and a longer name without that prefix gives "".
		if( item.Name.length() < 4 )
			return item.Name;
		if( item.Name.equalsIgnoreCase(item.ICAOCode) )
			return "";
		if( item.Name.length() == 4 )
			return item.Name;
		String pref = item.Name.substring(0, 4);
		if( pref.equalsIgnoreCase(item.ICAOCode) )
			return item.Name.substring(4,item.Name.length()).trim();
		return "";
	}
	//---------------------------------------------------------------------
	public static String GetCoordStr(double coord)
	{
		// Five decimals, e.g. 50.1 becomes "50.10000", using the default locale of String.format.
		return String.format("%.5f", coord);
	}
	//---------------------------------------------------------------------
	// Get string for APT
	private String GetCorrectionAPTString(FIFDatabase database, NavItem item, String countryCode)
	{
		// Start with Airport, than write all the VHF
		item.ICAOCode = item.Name;
		// The line is empty when the code check fails; note that the item's ICAOCode was
		// overwritten with its Name on the line before.
		if( !TestICAOAndCountryCode(item.ICAOCode, countryCode) )
			return "";
		// Field order in the airport line: ICAO, country, the 'A' marker, rest of the name,
		// latitude, longitude, declination, elevation as an int, notes, the 2009 field, detail and
		// main runway true direction.
		String aptLine = 	item.ICAOCode + ";" +
							countryCode + ";" +
							"A;" +
							GetAPTRestName(item) + ";" +
							GetCoordStr(item.Latitude) + ";" +
							GetCoordStr(item.Longitude) + ";" +
							GetDeclinationStr(item) + ";" +
							((int)item.Elev) + ";" +
							item.Notes + ";" +
							"2009;" +
							item.Detail + ";" +
							item.RWYMainTrueDirection + "\r\n";
		// VHF rows are looked up with the item's own countryCode field, not the countryCode
		// parameter, and appended after the airport line.
		String vhfLine = GetVHFCorrectionString(database, item.countryCode, item.ICAOCode);
		return aptLine + vhfLine;
	}
	//---------------------------------------------------------------------
	// Get ILS string
	private String GetCorrectionILSString(NavItem item, String countryCode)
	{
		// Must run before the line is built, since the RWYEnd coordinates written below come from
		// this call.
		item.CountRunwayEndCoordinates();
		if( !TestICAOAndCountryCode(item.ICAOCode, countryCode) )
			return "";
		// The descent angle is written in hundredths and truncated, e.g. 3.0 gives 300. Elevation
		// appears twice, and the runway start is written longitude first, then latitude.
		String ret = 	item.ICAOCode + ";" +
						countryCode + ";" +
						"I;" +
						"Virtual;;;" +
						GetILSName(item) + ";" +
						GetCoordStr(item.LocLatitude) + ";" +
						GetCoordStr(item.LocLongitude) + ";" +
						item.LocTrueDirection + ";" +
						item.TDZLatitude + ";" +
						item.TDZLongitude + ";" +
						((int)(item.DescentAngle*100.0f)) + ";" +
						"W0000;" +
						((int)item.Elev) + ";" +
						((int)item.Elev) + ";" +
						GetCoordStr(item.Longitude) + ";" +
						GetCoordStr(item.Latitude) + ";" +
						item.RWYEndLongitude + ";" +
						item.RWYEndLatitude + ";" +
						((int)item.ThresholdCrossAltitude) + ";" +
						((int)item.RWYWidth) + ";" +						
						"2009\r\n";
		return ret;
	}
	//---------------------------------------------------------------------
	// Get correction nav aid string  
	private String GetCorrectionNavAidString(NavItem item, String countryCode)
	{
		String typeStr = "";
		// Only item type 1 (written as "V-D;") and item type 4 (written as "NDB;") produce a line;
		// every other type returns "".
		switch(item.ItemType)
		{
			case 1:
				typeStr = "V-D;";
				break;
			case 4:
				typeStr = "NDB;";
				break;
			default:
				return "";
		}
		String ret = 	typeStr + 
						countryCode + ";" +
						item.Name + ";" +
						"00000;" +
						GetCoordStr(item.Latitude) + ";" +
						GetCoordStr(item.Longitude) + ";" +
						GetCoordStr(item.Latitude) + ";" +
						GetCoordStr(item.Longitude) + ";" +
						"E0000;" +
						item.Notes + ";" +
						item.ICAOCode + ";" +
						"2009\r\n";
		return ret;
	}
	//---------------------------------------------------------------------
	// Get correction OBST string
	private String GetCorrectionOBSTString(NavItem item, String countryCode)
	{
		// Unlike the other writers, elevation and threshold crossing altitude are written as raw
		// floats, not truncated ints.
		String ret = 	item.ICAOCode + ";" +
						";" +
						"EU;" +
						item.Name + ";" +
						item.Notes + ";" +
						GetCoordStr(item.Latitude) + ";" +
						GetCoordStr(item.Longitude) + ";" +
						item.Detail + ";" +
						item.Elev + ";" +
						item.ThresholdCrossAltitude + ";" +
						"2009;" +
						item.VFRIFR + "\r\n";
		return ret;
	}
	//---------------------------------------------------------------------
	// Get RWY string
	private String GetCorrectionRWYString(NavItem item, String countryCode)
	{
		// Computes the runway end coordinates before they are read into the line.
		item.CountRunwayEndCoordinates();
		if( !TestICAOAndCountryCode(item.ICAOCode, countryCode) )
			return "";
		// Length and width are truncated to ints, and the magnetic direction comes as four digits
		// in tenths of a degree from GetMagDirStr.
		String ret = 	item.ICAOCode + ";" +
						countryCode + ";" +
						"G;" +
						GetRWYName(item) + ";" +
						((int)item.RWYLength) + ";" +
						GetMagDirStr(item) + ";" +
						GetCoordStr(item.Latitude) + ";" +
						GetCoordStr(item.Longitude) + ";" +
						((int)item.Elev) + ";" +
						"0000;50;" +
						((int)item.RWYWidth) + ";;" +
						item.Notes + ";" +
						item.RWYEndLatitude + ";" +
						item.RWYEndLongitude + ";" +
						item.TrueDirection + ";" +
						"2009;" +
						item.Detail + "\r\n";
		return ret;
	}
	//---------------------------------------------------------------------
	// Get TWPT string
	private String GetCorrectionTWPTString(NavItem item, String countryCode)
	{
		if( !TestICAOAndCountryCode(item.ICAOCode, countryCode) )
			return "";
		String ret = 	item.ICAOCode + ";" +
						countryCode + ";" +
						"C;" +				
						item.Name + ";" +
						GetCoordStr(item.Latitude) + ";" +
						GetCoordStr(item.Longitude) + ";" +
						GetDeclinationStr(item) + ";" +
						item.Notes + ";" +
						"2009;" +
						item.Detail + ";" +
						item.VFRIFR + "\r\n";
		return ret;
	}
	//---------------------------------------------------------------------
	// Get WPT string
	private String GetCorrectionWPTString(NavItem item, String countryCode)
	{
		// The waypoint line starts with the name and has no ICAO or country-code check, so it is
		// never empty.
		String ret = 	item.Name + ";" +
						countryCode + ";" +
						GetCoordStr(item.Latitude) + ";" +
						GetCoordStr(item.Longitude) + ";" +
						GetDeclinationStr(item) + ";" +
						item.Notes + ";;" +
						"2009;" +
						item.Detail + ";" +
						item.VFRIFR + "\r\n";
		return ret;
	}
	//---------------------------------------------------------------------
	private float GetDeclination(double latitude, double longitude)
	{
    	// Android's geomagnetic model at 500 m altitude and the current time; getDeclination
    	// returns degrees, positive when magnetic north lies east of true north.
    	GeomagneticField geomagneticField =
    			new GeomagneticField( (float)latitude, (float)longitude, 500.0f, 
    					System.currentTimeMillis());
		return geomagneticField.getDeclination();
	}
	//---------------------------------------------------------------------
	// Get string for declination
	private String GetDeclinationStr(NavItem item)
	{
		// Side effect: the item's Declination field is overwritten.
		item.Declination = item.GetDeclination();
		int dclinationInt = 0;
		// Tenths of a degree rounded, with a sign letter and four zero-padded digits, e.g. -3.46
		// gives round(-34.6) = -35, which becomes "W0035". The -1E06F sentinel gives "E0000", and
		// five or more digits return only the letter.
		if( item.Declination != -1E06F )
			dclinationInt = Math.round(item.Declination * 10.0f);
		String data = "";
		int len;
		if( dclinationInt >= 0 )
			data = "E";
		else
		{
			data = "W";
			dclinationInt = -dclinationInt;
		}
		String declStr = ""+dclinationInt;
		len = declStr.length();
		switch( len )
		{
			case 0:
				return data + "0000";
			case 1:
				return data + "000"+declStr;
			case 2:
				return data + "00"+declStr;
			case 3:
				return data + "0"+declStr;
			case 4:
				return data + declStr;
		}
		return data;
	}
	//---------------------------------------------------------------------
	private float GetDirection(NavListItem item)
	{
		// True bearing from the current fix to the item, passed through ConsolidateBearing.
		double courseBetween = NavigationEngine.ConsolidateBearing(
				NavigationEngine.GetBearingTo(NavigationEngine.currLatitude, 
						NavigationEngine.currLongitude, item.Latitude, item.Longitude));
		// In track-up mode the result is relative to the true track; -1E06F is returned when no
		// track is known.
		if( !mDirNorthUp )
		{
			if( mTRK_true == -1E06F )
				return -1E06F;			
			double course = NavigationEngine.RepairCourse(courseBetween - mTRK_true);
			return (float)course;			
		}
		else
		{
			if( !NavigationEngine.ShowMagnetic )
				return (float)courseBetween;
			// Magnetic bearing subtracts the declination at the item's location, e.g. 90 - 4 = 86
			// before RepairCourse.
			double course = NavigationEngine.RepairCourse
				(courseBetween - GetDeclination(item.Latitude, item.Longitude));
			return (float)course;
		}
	}
	//---------------------------------------------------------------------
	// Return distance to waypoint in Units defined in NavigationEngine
	private float GetDistanceToWPT(NavListItem item)
	{
		// Callers must check for the -1E06F no-fix result before displaying it.
		if( NavigationEngine.currLatitude == -1E06F || NavigationEngine.currLongitude == -1E06F )
			return -1E06F;
		double dist = NavigationEngine.GetDistanceBetween(
				NavigationEngine.currLatitude, NavigationEngine.currLongitude, item.Latitude, item.Longitude) / 1000.0;
		// 1 means km
		dist = NavigationEngine.convertDist(dist, 1);
		return (float)dist;
	}
	//---------------------------------------------------------------------
	// Return last part of the name
	private String GetILSName(NavItem item)
	{
		if( item.Name.length() == 0 )
			return "";
		// Last space-separated word, e.g. "ILS RWY 24" gives "24".
		String sp[] = item.Name.split("[ ]");
		return sp[sp.length - 1];
	}
	//---------------------------------------------------------------------
	// Get item position for selected Text
	private int GetItemPos(String selectedName, String selectedNotes, int selectedID, boolean folder)
	{		
		// A scroll position saved for this level wins over any name or ID passed in.
		if( mGoBack.get(mDirectoryLevel) != -1 )
			return mGoBack.get(mDirectoryLevel);
	
		if( selectedID == -1 )
		{
			if( selectedName == null || selectedNotes == null )
				return -1;
			// Both strings empty selects row 0 when the list has rows; with an empty list the loop
			// finds nothing and -1 is returned.
			if( selectedName.equalsIgnoreCase("") && selectedNotes.equalsIgnoreCase("") )
			{
				// Nothing to select by name, select first
				if( navItemList.size() > 0 )
					return 0;
			}
			for(int i=0; i<navItemList.size(); i++)
			{
				NavListItem item = navItemList.get(i);
				if( !folder )
				{
					if(item.Name.equalsIgnoreCase(selectedName) && item.Notes.equalsIgnoreCase(selectedNotes))
						return i;
				}
				else
				{
					// Folder mode matches only folder rows (type 100) and compares the name alone.
					if( item.ItemType == 100 && item.Name.equalsIgnoreCase(selectedName) )
						return i;
				}
			}
		}
		else
		{
			// ID mode returns the first row with that ItemID.
			for(int i=0; i<navItemList.size(); i++)
			{
				NavListItem item = navItemList.get(i);
				if( item.ItemID == selectedID )
					return i;
			}			
		}
		return -1;
	}
	//---------------------------------------------------------------------
    public static String GetLowerCase(String name)
	{
		// Split by spaces
		String sp[] = name.split("[ ]");
		// Runs of spaces collapse to one, one-letter tokens keep their case, and longer tokens are
		// capitalized, e.g. "  NORTH  gate a" gives "North Gate a".
		String spor = "";
		// Make the first letter uppercase
		boolean wasFilled = false;
		for( int i=0; i < sp.length; i++ )
		{
			sp[i] = sp[i].trim();
			if( sp[i].length() <= 0 )
				continue;
			if( sp[i].length() == 1 )
			{
				if( wasFilled )
					spor += " ";
				spor += sp[i];
				wasFilled = true;
				continue;
			}
			if( wasFilled )
				spor += " ";
			spor += sp[i].substring(0, 1).toUpperCase() + sp[i].substring(1, sp[i].length()).toLowerCase();
			wasFilled = true;
		}
		return spor;
	}
	//---------------------------------------------------------------------
	// Get MAG direction str
	private String GetMagDirStr(NavItem item)
	{
		// Tenths of a degree zero-padded to four digits, e.g. 7.0 gives "0070" and 245.3 gives
		// "2453". Longer strings and negative values pass through unchanged.
		String str = ""+Math.round(item.MagDirection * 10.0f);
		int len = str.length();
		switch( len )
		{
			case 0:
				str = "0000";
				break;
			case 1:
				str = "000"+str;
				break;
			case 2:
				str = "00"+str;
				break;
			case 3:
				str = "0"+str;
				break;
			case 4:
				str = ""+str;
				break;
		}
		return str;
	}
	//---------------------------------------------------------------------
	// Return the name without "RWY"
	private String GetRWYName(NavItem item)
	{
		// Names containing RWY in any case are upper-cased with it removed, e.g. "rwy 09l" gives
		// "09L". Other names keep their original case.
		if( item.Name.toUpperCase().contains("RWY") )
			return item.Name.toUpperCase().replace("RWY", "").trim();
		return item.Name;
	}
	//---------------------------------------------------------------------
	// Open the database read-only. On failure reports the error on the handler (unless closeCode is 38) and returns null
	public static FIFDatabase GetReadOnlyDatabase(int closeCode, Handler handler)
	{
		// Static so that callers with any Handler can use it. Close code 38 suppresses both the
		// error message and the close message.
		FIFDatabase database = new FIFDatabase();
		if( !database.OpenForReadOnly() )
		{
			if( closeCode != 38 )
			{
				Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handler, "");
				Tools.SendMessage(closeCode, 0, handler, "");
			}
			return null;
		}
		return database;
	}
	//---------------------------------------------------------------------
	// Open the database for writing. On failure reports the error (unless closeCode is 38) and returns null
	private FIFDatabase GetReadWriteDatabase(int closeCode)
	{
		FIFDatabase database = new FIFDatabase();
		if( !database.Open(false, null) )
		{
			if( closeCode != 38 )
			{
				Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
				Tools.SendMessage(closeCode, 0, handlerProgress, "");
			}
			return null;
		}
		return database;
	}
	//---------------------------------------------------------------------
	// Trim the text to find (at most two ';'-separated parts) and write it back
	public static String GetTextToFind(EditTextWithDelete text)
	{
		String cleanText = "";
		// Keeps at most the first two ';' parts, trimmed, e.g. "abc ; def ; x" gives "abc;def".
		// The cleaned text is also written back into the field.
		String split[] = text.getText().toString().split("[;]");
		if( split.length == 1 )
			cleanText = split[0].trim();
		if( split.length > 1 )
			cleanText = split[0].trim() + ";" + split[1].trim();
		text.setText(cleanText);
		return cleanText;
	}
	//---------------------------------------------------------------------
	// Get COMM/NAV items
	private String GetVHFCorrectionString(FIFDatabase database, String countryCode, String icao)
	{
		// One line per VHF row is appended in cursor order; a null or empty cursor gives "".
		Cursor vhfCursor = database.getVHFCursor(countryCode, icao, false, true, "");
		String vhfCorrectionStr = "";
		if(vhfCursor != null)
		{
			vhfCursor.moveToFirst();
			while(vhfCursor.isAfterLast() == false)
			{
				VHF vhf = new VHF();
				database.FillCommItemForListBox(vhf, vhfCursor);
				vhfCorrectionStr += getVhfLine(vhf, countryCode);
				vhfCursor.moveToNext();
			}
			vhfCursor.close();
		}
		return vhfCorrectionStr;
	}
	//---------------------------------------------------------------------
	// Go back directory
	private void GoBack(boolean toBeginning)
	{
		// Ignored at the root and while the list is scrolling or flinging.
		if( mDirectoryLevel == 0 )
			return;
		if( mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
			return;

		String nameArray[] = new String[1];
		if(toBeginning)
		{
			nameArray[0] = "";
			mCurrentDirectory = "";
			mDirectoryLevel = 0;
		}
		else
		{
			// RemoveLastFolderFromPath returns the parent path and puts the removed folder name
			// into nameArray[0], so that folder can be reselected in its parent.
			mCurrentDirectory = FIFDatabase.RemoveLastFolderFromPath( mCurrentDirectory, nameArray );
			mDirectoryLevel --;
		}
		if( mDirectoryLevel < 0 )
			mDirectoryLevel = 0;
		// Search or nearest results have no folder to return to, so the saved positions are
		// cleared and the first row is selected.
		if( IsNearestOrFindOrWWW() )
		{
			mGoBack.resetAll();
			FillListBoxThread("", "", -1, false, false);
		}
		else
			FillListBoxThread(nameArray[0], "", -1, false, true);
		mContentType = 0;
		mEditedPos = -1;
	}
	//---------------------------------------------------------------------
	// Go inside directory
	private void GoInsideDirectory(String dirName, boolean openWithSubfolders)
	{
		if( mScrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
			return;

		// Saves the first visible row under the current level before it increases, so GoBack can
		// restore it.
		mGoBack.set(mDirectoryLevel, getListView().getFirstVisiblePosition());
		// Paths are joined with "/" only below the root, e.g. "" then "A" gives "A", and "A" then
		// "B" gives "A/B".
		if( mDirectoryLevel == 0 )
			mCurrentDirectory = mCurrentDirectory + dirName;
		else
			mCurrentDirectory = mCurrentDirectory + "/" + dirName;
		mDirectoryLevel ++;
		FillListBoxThread("[..]", "", -1, openWithSubfolders, false);
		mEditedPos = -1;
	}

}
