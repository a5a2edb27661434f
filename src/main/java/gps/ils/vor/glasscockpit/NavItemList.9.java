/*
 * Parses semicolon- or tab-separated waypoint text files into nav items, and either inserts them
 * into the database or only adds them to the on-screen list. Also runs nearest and text searches,
 * bulk property edits on a folder, and the history view. Each long job locks orientation, shows
 * mProgressDialog, then starts a worker thread that opens its own FIFDatabase, does the work,
 * closes it and posts a numbered message through handlerProgress. That message is posted only when
 * the database opened. Worker threads rewrite the shared fields vorilsList, mContentType,
 * mCurrentDirectory, mDirectoryLevel and mSortBy, which the UI-side code later reads.
 */
package gps.ils.vor.glasscockpit;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class NavItemList extends ListActivity
{
	/**
	 * Static VFR/IFR filter flags passed into both the text-search and the nearest-search cursor
	 * queries.
	 */
	public static boolean mShowVFR = true;
	public static boolean mShowIFR = true;


	  
	private ProgressDialog mProgressDialog;
	
  	/**
  	 * Zero means the bottom button bar is hidden; isBottomButtonShown tests only for non-zero.
  	 */
  	private int mBottomButtonsState = 0;
  	/**
  	 * Full path of the file to import; onImportExternalFilePressed splits it at the last '/' into
  	 * folder and name.
  	 */
  	private String mFileForImport = "";
	
  	
  	/**
  	 * Index into vorilsList of the row being bulk-edited; EditAllInFolder reads it, so it must
  	 * point at a valid row by then. openFolder resets it to -1.
  	 */
  	private int mEditedPos = -1;
  	
  	private String mCurrentDirectory = "";
  	private int mDirectoryLevel = 0;	// 0 = main folder
  												// 1 = sub folder
  	private int mSortBy = 0;	// 0 = by name, 1 = by distance
  	private int mContentType = 0;	// 0 = folder
  											// 1 = nearest list
  											// 2 = search result
  											// 4 = history
  	
  	private boolean mHideUI = false;

	/**
	 * Rows shown by the list; cleared and refilled by the worker threads.
	 */
	ArrayList<VORILSListItem> vorilsList = new ArrayList< VORILSListItem >();
	
	private GoBackPosition mGoBack = new GoBackPosition();


	
	
	/**
	 * Reads the file line by line, parses each line with TranslateWPTLine and passes the parsed
	 * item to AddNewItemToList instead of inserting it. Returns -1 if the file cannot be opened or
	 * read.
	 */
	private int ImportWWW(FIFDatabase database, String fileDirectory, String fileName)
	{			
		int AddedVORILS = 0;
		NavItem vi;
		
		String fileNamePath = fileDirectory + "/" + fileName;
		File file = new File (fileNamePath);
		// Issue date as whole days since the epoch: a lastModified of 172800000 ms gives 2.
		int issueDateFile = (int)(file.lastModified() / 86400000L);
		
		InputStream is;
		try
		{
			is = new FileInputStream(file);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return -1;
		}

		InputStreamReader inputreader = new InputStreamReader(is);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String  line;


		try
		{
			while (( line = buffreader.readLine()) != null)
			{	
				vi = new NavItem();
				if (TranslateWPTLine(vi, line, issueDateFile) == true)
					AddNewItemToList(database, vi.Name, vi.Notes, vi.ItemType, vi, false, 1, true);
			}
			is.close();
			return AddedVORILS;
		} catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Downloads wwwPath into the temp folder under a fixed file name, then imports that file.
	 * downloadFile returns true on error, and the result is true only when the download succeeded;
	 * the import's own result is not checked.
	 */
	private boolean FillWWW(FIFDatabase database, String wwwPath)
	{			
		boolean ok = false;
		
		boolean error = ImportNavDatabase.downloadFile(DataFolderDlg.GetTempDirectory(),
				"wwwfilename.wpt", wwwPath, null, 0, 0, handlerProgress, true, true, null);

		if (error == true)
		{
			MyPrefs.SendMessage(47, R.string.navItemList_DownloadingError, handlerProgress, "");
		} else
		{
			ImportWWW(database, DataFolderDlg.GetTempDirectory(), "wwwfilename.wpt");
			ok = true;
		}

		return ok;
	}

	
	
	/**
	 * An empty find string selects a nearest search (content type 1, sorted by distance); any text
	 * selects a text search (content type 2). The mode is set here on the UI thread before the
	 * worker starts, because SearchNearestOrText branches on mContentType.
	 */
	private void SearchNearestOrTextThread(final SearchWhat sw, final float latitude, final float longitude, final float nearestDist)
	{
  		String msg;
  		if (sw.mFindString.length() <= 0)
  		{
  			msg = getString(R.string.navItemList_SearchingNearest);
  			
  			mContentType = 1;
  			
  			mSortBy = 1;
  			// Updates the radio buttons; with no position fix this resets mSortBy to 0 and
  			// disables distance sorting.
  			SetSortByRadio();
  		} else
  		{
  			msg = getString(R.string.navItemList_SearchingNearest) + " " + sw.mFindString; 
  			
  			mContentType = 2;
  		}
  		
  		FIFActivity.FixCurrentOrientation(this);
		
		mProgressDialog= ProgressDialog.show(this,
                msg,
                getString(R.string.dialogs_PleaseWait), true);
		
		
		Thread thread = new Thread()
		{
            public void run()
            {
            	// If the database cannot be opened, message 7 is never posted.
            	FIFDatabase database = GetReadOnlyDatabase(2, handlerProgress);
            	if (database != null)
            	{
	            	SearchNearestOrText(database, sw, latitude, longitude, nearestDist);
	            	database.Close();
	            	
	        		MyPrefs.SendMessage(7, 0, handlerProgress, "");
            	}
            }
		};
		thread.start();	
	}
	
 	/**
 	 * Runs on the worker thread. Text mode fills vorilsList from a text cursor. Nearest mode fills
 	 * it from a distance cursor, keeps only rows within maxDist by computed distance and sorts
 	 * them by distance. Both modes leave a result pseudo-folder at level 1.
 	 */
 	private void SearchNearestOrText(FIFDatabase database, SearchWhat sw, float latitude, float longitude, float nearestDist)
	{
		Cursor cursor;
		if (mContentType == 2)
		{
	  		cursor = database.GetTextToFindVICursor
	  		(
	  			mCurrentDirectory,
	  			sw.mWhere,
	  			sw.mFindString,
	  			sw.mILS,
	  			sw.mVOR,
				sw.mFIX,
				sw.mLOC,
				sw.mNDB,
	  			sw.mWPT,
				sw.mTWPT,
	  			sw.mRWY,
	  			sw.mAPT,
				sw.mOBST,
				sw.mMB,
				sw.mHP,
	  			sw.mAPTDetails,
	  			sw.mTWPTDetails,
	  			sw.mWPTDetails,
	  			sw.mRWYDetails,
	  			mShowVFR,
				mShowIFR
	  			);
	  		
			vorilsList.clear();
			if (cursor != null)
			{
				fillListBox(database, cursor, false);
				cursor.close();
			}
	
			mCurrentDirectory = getString(R.string.navItemList_SearchResult);

		} else
		{
			float maxDist = nearestDist;
		
			// A nearestDist below 1 means use the preference, stored in nautical miles and scaled
			// by 1851 to metres: the default "100.0" gives 185100.
			if (maxDist < 1.0f)
			{
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				maxDist = 1851.0f * Float.valueOf(prefs.getString("maxnearestdistance", "100.0"));  // should be in METERS
			}
	
			cursor = database.GetNearestVICursor(mCurrentDirectory,  null, sw.mWhere, maxDist, latitude, longitude,
					sw.mILS, sw.mVOR, sw.mFIX, sw.mLOC, sw.mNDB, sw.mWPT, sw.mTWPT, sw.mRWY, sw.mAPT, sw.mOBST, sw.mMB, sw.mHP,
					false, "", mShowIFR, mShowVFR, true, sw.mAPTDetails, sw.mTWPTDetails, sw.mWPTDetails, sw.mRWYDetails);
	
			vorilsList.clear();
			if (cursor != null)
			{
				boolean showVHFs = true;
				// With more than 2000 rows, showVHFs is passed as false to FillVILItemForListBox.
				if (cursor.getCount() > 2000)
					showVHFs = false;
	
				cursor.moveToFirst();
				while (cursor.isAfterLast() == false)
				{
					VORILSListItem vil = new VORILSListItem();
					if (database.FillVILItemForListBox(vil, cursor, showVHFs, showPath()) == true)
					{
						float distance = NavigationEngine.GetDistanceBetween(latitude, longitude, vil.Latitude, vil.Longitude);
	
						// The cursor query gets maxDist too, but every row is checked again here
						// with GetDistanceBetween before it is added.
						if (distance <= maxDist)
							vorilsList.add(vil);
					}
					cursor.moveToNext();
				}
				cursor.close();
	
				// Forced to distance order because nearest results are always sorted by distance,
				// whatever was chosen before.
				mSortBy = 1;
				SortArray(latitude, longitude);
			}
			mCurrentDirectory = getString(R.string.navItemList_NearestResult);
		}
			
		// Level 1 marks the search result as a sub-level rather than the main folder.
		mDirectoryLevel = 1;
	}
 	
    private void ShowNearestAirport()
    {
		SearchWhat sw = new SearchWhat();
		// Restricts the search to airports, with a zero distance.
		sw.fillOnlyAPTtrue(0.0f);
		
		// The zero nearestDist makes SearchNearestOrText fall back to the maximum distance from
		// preferences.
		SearchNearestOrTextThread(sw, NavigationEngine.currLatitude, NavigationEngine.currLongitude, 0.0f);
    }

    
    private void ShowNearestDlg(String findString)
    {
    	// -1E06F in either coordinate marks a missing position fix; the dialog still opens without
    	// a fix when a find string is given, since a text search needs no position.
    	if ((NavigationEngine.currLatitude != -1E06F
    		&& NavigationEngine.currLongitude != -1E06F)
    		|| findString.length() > 0)
    	{
    		NearestDlg nearestDlg = new NearestDlg(this, "NavItem", findString,
    			new NearestDlg.OnOKPressedListener()
	    	{
	           	public void okPressed(SearchWhat sw)
	           	{
	           		SearchNearestOrTextThread(sw, NavigationEngine.currLatitude, NavigationEngine.currLongitude, 0.0f);
	           	}
	    	});
    		
    		if (isFinishing() == false)
    			nearestDlg.show();
    		
    	} else
   			InfoEngine.Toast(this, R.string.dialogs_noGPSFix, 1);
    }

    /**
     * Same dialog, but centred on the given coordinates, with no fix check.
     */
    private void showNearestDlg(final float lat, final float lon)
    {
  		NearestDlg nearestDlg = new NearestDlg(this, "NavItem", "",
			new NearestDlg.OnOKPressedListener()
  		{
	       	public void okPressed(SearchWhat sw)
	       	{
	       		SearchNearestOrTextThread(sw, lat, lon, 0.0f);
	       	}
  		});
  		
  		if (isFinishing() == false)
  			nearestDlg.show();
    }

    
    /**
     * Distance sorting is possible only with a position fix; without one it is disabled and the
     * list falls back to name order. Then the radio button that matches mSortBy is checked.
     */
    void SetSortByRadio()
    {
    	RadioButton rb = (RadioButton) findViewById(R.id.rbsortbydist);
		if (NavigationEngine.currLatitude != -1E06F
				&& NavigationEngine.currLongitude != -1E06F)
		{
        	rb.setEnabled(true);
		} else
		{
			mSortBy = 0;
			
			rb.setEnabled(false);
		}

		if (mSortBy == 0)
    	{
    		RadioButton rb1 = (RadioButton) findViewById(R.id.rbsortbyname);
	    	rb1.setChecked(true);
    	} else
    	{
    		RadioButton rb1 = (RadioButton) findViewById(R.id.rbsortbydist);
	    	rb1.setChecked(true);
    	}
    }
    
    /**
     * 0 is the sort-by-name code of mSortBy.
     */
    public void onSortByNameClick(View v)
    {
    	ReSort(0);
    }
    
    /**
     * 1 is the sort-by-distance code of mSortBy.
     */
    public void onSortByDistClick(View v)
    {
    	ReSort(1);
    }

    /**
     * Takes longitude first, then latitude, and narrows both to float for the dialog.
     */
    private void ShowSunriseSunsetDlg(double longitude, double latitude)
    {
    	SunriseSunsetDlg dialog = new SunriseSunsetDlg(this);
		dialog.mLatitude = (float)latitude;
		dialog.mLongitude = (float)longitude;
		
		if (isFinishing() == false)
			dialog.show();
    }
    
    /**
     * Accepts only the ASCII digits '0' to '9'.
     */
    public static boolean IsDigit(char c)
    {
    	if (c >= '0' && c <= '9')
    		return true;
    	else
    		return false;
    }
	
	/**
	 * Field order: longitude, latitude, name, then optional notes, type, ICAO code, VFR/IFR,
	 * LIT/UNLIT, elevation and threshold-cross altitude. Fields are found by position, so each
	 * later field needs all earlier ones present. Returns false for any line it rejects, including
	 * on a NumberFormatException.
	 */
	private boolean TranslateWPTLine(NavItem vi, String line, int issueDateFile)
	{
		// String.split drops trailing empty fields, so "14;50;ABC;;" yields 3 fields and the empty
		// notes field does not count.
		String [] splitted = line.split("[;\t]");

		if (splitted.length >= 3)
		{
			try
			{
				// Decimal commas become dots, so "14,5" is read as "14.5".
				String longitude = splitted[0].trim().replaceAll(",", ".");
				String latitude = splitted[1].trim().replaceAll(",", ".");
				
				// The line is parsed only when both TestLongitude and TestLatitude return false.
				if (vi.TestLongitude(longitude) != true && vi.TestLatitude(latitude) != true)
				{
					vi.Name = splitted[2].trim();
					if (vi.Name.length() == 0)
						return false;
	
					if (splitted.length >= 4)
					{
						// Apostrophes in notes become spaces.
						vi.Notes = splitted[3].trim().replaceAll("'", " ");
					}
					
					if (splitted.length >= 5)
					{
						int newType = NavItem.GetItemType(splitted[4].trim().toUpperCase());
	
						// Unknown type names (-1) and types with a localizer are ignored, so the
						// item keeps its default type.
						if (newType != -1
							&& NavItem.HasLocalizer(newType) == false )
						{
							vi.ItemType = newType;
						}
					}
		
					if (splitted.length >= 6)
					{
						vi.ICAOCode = splitted[5].trim();
					}
		
		
					if (splitted.length >= 7)
					{
						// Only the exact words VFR or IFR, case-insensitive, set the value (1 and
						// 2); any other text leaves it unchanged.
						if (splitted[6].trim().equalsIgnoreCase("VFR"))
							vi.VFRIFR = 1;
		
						if (splitted[6].trim().equalsIgnoreCase("IFR"))
							vi.VFRIFR = 2;				
					}
		
					if (splitted.length >= 8)
					{
						// LIT gives detail 2 and UNLIT gives 1; other text leaves the detail
						// unchanged.
						if (splitted[7].trim().equalsIgnoreCase("LIT"))
							vi.Detail = 2;
		
						if (splitted[7].trim().equalsIgnoreCase("UNLIT"))
							vi.Detail = 1;
					}
					
					// fields from plain text file
					// elevation
					// runway threshold altitude
					if (vi.ItemType == 9)
					{
						// Fields 9 and 10 are parsed only for type 9; a non-numeric value throws
						// NumberFormatException, which the catch turns into a rejected line.
						if (splitted.length >= 10)
						{
							vi.Elev = Float.valueOf(splitted[8]);
							vi.ThresholdCrossAltitude = Float.valueOf(splitted[9]);
						}
						// A type 9 line is rejected if either value is still -1E06F, for example
						// when the line has fewer than 10 fields.
						if (vi.Elev == -1E06F || vi.ThresholdCrossAltitude == -1E06F)
						{
							return false;
						}
					}
		
					vi.RemoveBadCharsFromAllFields();
					vi.IssueType = 4;
					vi.IssueDate = issueDateFile;
		
					return true;
				}
			} catch (NumberFormatException e)
			{
				return false;
			}
		}
		return false;
	}

	/**
	 * Same parsing as ImportWWW, but each item is inserted or updated in dbDirectory and counted.
	 * Returns the count of successful writes, or -1 on an open or read error.
	 */
	private int ImportWPT(FIFDatabase database, String fileDirectory, String fileName, String dbDirectory, boolean overWrite)
	{			
		int AddedVORILS = 0;
		NavItem vi;
		
		String fileNamePath = fileDirectory + "/" + fileName;
		File file = new File (fileNamePath);
		int issueDateFile = (int)(file.lastModified() / 86400000L);
		
		InputStream is;
		try
		{
			is = new FileInputStream(file);
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return -1;
		}

		InputStreamReader inputreader = new InputStreamReader(is);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String  line;

		try
		{
			while (( line = buffreader.readLine()) != null)
			{	
				vi = new NavItem();
				if (TranslateWPTLine(vi, line, issueDateFile) == true)
				{
					if (database.InsertOrUpdateVI(dbDirectory, vi, overWrite) == true)
						AddedVORILS++;

					// Reports progress at counts 1, 18, 35 and so on. Because the count changes
					// only on a successful write, a run of failed lines repeats the same message.
					if (AddedVORILS % 17 == 1)
						MyPrefs.SendMessage(4, 0, handlerProgress, 
								getString(R.string.dialogs_Imported) + " " + AddedVORILS + " " + getString(R.string.dialogs_Items));
				
					// Closes and reopens the database whenever the count is a multiple of 1000,
					// including 0 before any write succeeds.
					if (AddedVORILS % 1000 == 0)
					{
						database.Close();
						database.Open(false, null);
					}
				}
			}

			is.close();
			return AddedVORILS;
		} catch (IOException e)
		{
			e.printStackTrace();
			return -1;
		}
	}
	
	
	/**
	 * The bulk-edit filter is static and kept between dialogs; it is created with every item type
	 * enabled only the first time.
	 */
	private void EditAllInFolderDlg()
    {
    	EditNavItemsProperities dialog = new EditNavItemsProperities(this, handlerProgress, mHideUI);
    	if (EditNavItemsProperities.mFilter == null)
    	{
    		EditNavItemsProperities.mFilter = new DatabaseObjectsFilter();
    		EditNavItemsProperities.mFilter.SetAllItemTypeOn();
    	}
    	
    	if (isFinishing() == false)
    		dialog.show();
    }
    
    
    private void EditAllInFolderThread()
    {
    	// The edit runs only if a type, VFR/IFR or ICAO change was chosen; otherwise a no-changes
    	// message is sent.
    	if (EditNavItemsProperities.mItemTypeSelect != -1
    		|| EditNavItemsProperities.mVFRIFRSelect != -1
    		|| EditNavItemsProperities.mICAO.length() != 0)
    	{
			FIFActivity.FixCurrentOrientation(this);
			mProgressDialog= ProgressDialog.show(this, 
	                getString(R.string.navItemList_ChangingProperties),
	                getString(R.string.dialogs_PleaseWait), true);
			 
			 Thread CheckFilesThread = new Thread()
			 {
	             public void run()
	             {
            		FIFDatabase database = GetReadWriteDatabase(2);
	
            		if (database != null)
            		{
                		EditAllInFolder(database);
                		database.Close();

                		MyPrefs.SendMessage(2, 0, handlerProgress, "");
            		}
	            }
			 };
			 CheckFilesThread.start();
    	} else
    	{
    		MyPrefs.SendMessage(47, R.string.navItemList_NoChanges, handlerProgress, "");
    	}
    }
       
    
    private void EditAllInFolder(FIFDatabase database)
    {
    	VORILSListItem vil = vorilsList.get(mEditedPos);
    	
    	String directory;
    	// At the top level the folder path is the row name alone; deeper, it is the current path
    	// plus "/" plus the name.
    	if (mDirectoryLevel == 0)
    		directory = vil.Name;	// Top level
    	else
    		directory = mCurrentDirectory + "/" + vil.Name;
    	
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Today's date in GMT, as whole days since the epoch.
		int issueDate = (int)(cal.getTimeInMillis() / 86400000L);

    	Cursor cursor = database.GetAllItemsInsideFolderCursor(directory, true, EditNavItemsProperities.mFilter);
    	if (cursor != null)
    	{
    		cursor.moveToFirst();
	    	while (cursor.isAfterLast() == false)
		    {
	    		// The cursor must give the item id in column 0 and the old item type in column 1.
	    		int itemID = cursor.getInt(0);
	    		int oldItemType = cursor.getInt(1);
	    		
	    		UpdateNavItem(database, itemID, oldItemType, EditNavItemsProperities.mItemTypeSelect, EditNavItemsProperities.mDetail,
	    				EditNavItemsProperities.mVFRIFRSelect, EditNavItemsProperities.mICAO, issueDate);

		        cursor.moveToNext();
		    }
	        cursor.close();
    	}
    }
    
    
    /**
     * A value of -1 (or an empty ICAO) leaves that column unchanged. Writes the changes plus a
     * value of 3 for int_res2 and the issue date into one wp_item row. Returns true if a row was
     * updated; an SQLException gives false.
     */
    private boolean UpdateNavItem(FIFDatabase database, int itemID, int oldItemType, int newItemType, int detail, int vfrIFR, String icao, int issueDate)
    {
	    ContentValues values = new ContentValues();
	    
	    if (newItemType != -1)
	    	values.put("item_type", newItemType);
	    
	    if (icao.length() > 0)
	    	values.put("text_res1", icao);
	    
	    // rwy_md is reset to -1E06F when the type changes to anything other than 8; it is kept
	    // when newItemType is -1 (no type change).
	    if (newItemType != -1 && newItemType != 8)
	    	values.put("rwy_md", -1E06F);
	    
    		
    	// VFR/IFR rules are checked against the type the item will have after the update.
    	int AfterItemTypeTo = oldItemType;
    	if (newItemType != -1)
    		AfterItemTypeTo = newItemType;

    	if (vfrIFR != -1)
    	{
    	    // If the resulting type does not allow a VFR/IFR choice, the value is forced to 0,
    	    // even when no VFR/IFR change was asked for.
    	    if (NavItem.GetEnableVFRIFRSelect(AfterItemTypeTo) == true)
    	    	values.put("vfrifr", vfrIFR);
    	    else
    	    	values.put("vfrifr", 0);
	    } else
	    {
		    if (NavItem.GetEnableVFRIFRSelect(AfterItemTypeTo) != true)
		    	values.put("vfrifr", 0);
	    }
	
    	if (detail != -1)
    	{
    		values.put("item_type_detail", detail);
    	} else 
    	{
    		// With no explicit detail, the detail is changed only on a real type change. Moving to
    		// type 8, or to a type without surface detail, resets it to 0. Moving from a type
    		// without surface detail to one with it also resets it to 0, and between two
    		// surface-detail types it is kept.
    		if (newItemType != -1 && oldItemType != newItemType)
    		{
	    	    if (newItemType == 8
	    	    	|| NavItem.HasSurfaceDetail(newItemType) == false)
	    	    {
	    	    	values.put("item_type_detail", 0);
	    	    } else
	    	    {
		    	    if (NavItem.HasSurfaceDetail(newItemType) == true
		    	 	   && NavItem.HasSurfaceDetail(oldItemType) == false)
		    	    {
		    	    	values.put("item_type_detail", 0);
		    	    }
	    	    }
    		}
    	}
     
	    values.put("int_res2", 3);
	    values.put("int_res1", issueDate);			// issue date
	
	    boolean ok = false;
	    
	    try
	    {
		    int result = database.db.update("wp_item", values, "(_id = ?)", 
					new String[] { ""+itemID });
	        ok = (result>0);
	    } catch (SQLException e)
	    {
	    }
	    
	    return ok;
    }

  
    public void onHistoryPressed(View v) 
    {
    	// The same button clears history while history is shown (content type 4) and loads it
    	// otherwise; SetHistoryButtonText switches its icon to match.
    	if (mContentType == 4)
    	{
    		MessageDlg dlg = new MessageDlg(this,
			    	new MessageDlg.CancelListener()
			        {
			        	public void cancelPressed()
			            {
			            }
			        },
			        new MessageDlg.OKListener()
			        {
			           	public void okPressed(String edit)
			           	{
			            	ClearHistoryThread();
			           	}
			        },
			        mHideUI);
    		 
    		 dlg.setTitle(R.string.navItemList_HistoryClear);
    		 dlg.setMessage(R.string.navItemList_HistoryClearQuestion);
    		 dlg.setTitleIcon(R.drawable.stop);
    		  
    		 if (isFinishing() == false)
    			 dlg.show();
    		
    	} else
    	{
    		FIFActivity.FixCurrentOrientation(this);
			mProgressDialog= ProgressDialog.show(this,
	                getString(R.string.dialogs_FillingListBox),
	                getString(R.string.dialogs_PleaseWait), true);
			
			Thread thread = new Thread()
			{
	            public void run()
	            {
	            	FIFDatabase database = GetReadOnlyDatabase(2, handlerProgress);
	            	if (database != null)
	            	{
	            		FillHistory(database);
	            		database.Close();
	            		
	            		MyPrefs.SendMessage(7, 0, handlerProgress, "");
	            	}
	            }
			};
			thread.start();	
    	}
    }

    
    private void ClearHistoryThread()
    {
  		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog= ProgressDialog.show(this,
                getString(R.string.navItemList_ClearingHistory),
                getString(R.string.dialogs_PleaseWait), true);
		
		
		Thread thread = new Thread()
		{
            public void run()
            {
        		// The list is emptied before the database opens, so it stays empty even if opening
        		// fails.
        		vorilsList.clear();

        		FIFDatabase database = GetReadWriteDatabase(2);
        		if (database != null)
        		{
	            	database.ClearAllHistory();
	            	database.Close();
	            	
	        		MyPrefs.SendMessage(2, 0, handlerProgress, "");
        		}
            }
		};
		thread.start();	

    }
    
    
    /**
     * Runs on the worker thread; it sets the history mode, then adds each non-null history entry
     * to the list for display.
     */
    private void FillHistory(FIFDatabase database)
    {
		vorilsList.clear();
		
    	mDirectoryLevel = 1;
    	mCurrentDirectory = getString(R.string.navItemList_HistoryResult);

    	mContentType = 4;

    	NavItemHistory history = new NavItemHistory();
    	NavItem [] vi = history.GetHistoryVIList(database);
    	
    	if (vi != null)
    	{
			for (int i = 0; i < vi.length; i++)
			{
				if (vi[i] != null)
					AddNewItemToList(database, vi[i].Name, vi[i].Notes, vi[i].ItemType, vi[i], false, 1, false);
			}
    	}
    }
    

    /**
     * Runs with no progress dialog and posts no message on completion.
     */
    private void AddVIToHistoryThread(final NavItem vi)
    {
		Thread thread = new Thread()
		{
            public void run()
            {
            	FIFDatabase database = GetReadWriteDatabase(38);
            	if (database != null)
            	{
	            	NavItemHistory history = new NavItemHistory();
	            	history.AddToHistory(database, vi);
	            	
	            	database.Close();
            	}
            }
		};
		thread.start();	

    }
    
    
    private void SetHistoryButtonText()
    {
    	ImageButton iButton = (ImageButton) findViewById(R.id.historyButton);
    	if (mContentType == 4)
    		iButton.setImageResource(R.drawable.icon_delete_red);
		else
			iButton.setImageResource(R.drawable.icon_history_black);
    }
    


    private void openFolder(VORILSListItem vil)
    {
    	// Reads the item again to get its stored path, which becomes the folder to open; the
    	// directory level is worked out from that path.
    	FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);
    	if (database != null)
    	{
    		NavItem ni = database.GetVI(vil.ItemID);
    		database.Close();

    		mCurrentDirectory = ni.Path;
    		mDirectoryLevel = FIFDatabase.getDirectoryLevel(mCurrentDirectory);
    		
    		// Clears the go-back positions, because this jumps straight to another folder.
    		mGoBack.resetAll();
    		
    		FillListBoxThread(mCurrentDirectory, "", -1, false, true);
    		// Set just after the fill thread starts.
    		mContentType = 0;
    		mEditedPos = -1;
    	}
    }

    public void onCancelPressed(View v)
    {
		onBackPressed();
    }
    
    public void onOptionMenuPressed(View v)
    {
		prepareOptionsMenu(false);
    }


    public void onPastePressed(View v)
    {
		PasteItem();
    }
    
    public void onPasteWithShiftPressed(View v)
    {
		PasteWithShift();
    }
    
    public void onExportSelectedPressed(View v)
    {
		exportSelected();
    }
    

    public void onSendSelectedPressed(View v)
    {
		sendSelected();
    }
    
    public void onDeleteSelectedPressed(View v)
    {
		DeleteSelectedVORILS();
    }
    
    public void onImportExternalFilePressed(View v)
    {
		try
		{
			File file = new File(mFileForImport);
			String path = file.getPath();
			
			// With no '/' in the stored path, nothing is imported. The bottom buttons are hidden
			// in every case, including after an exception.
			int index = mFileForImport.lastIndexOf('/');
			if (index != -1)
			{
				ImportFileThread(path.substring(0, index), path.substring(index + 1), true);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		showImportBottomButtons(0);
    }
    
    private boolean isBottomButtonShown()
    {
    	return (mBottomButtonsState != 0);
    }

}
