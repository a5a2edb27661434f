/*
 * Shows the navigation items of one folder (mCurrentDirectory) in vorilsList and lets the user
 * add, edit, paste, sort and delete items and folders, or pick an item to return to the caller.
 * Database writes follow one pattern: show mProgressDialog, then start a Thread that opens a
 * FIFDatabase, changes both the database and vorilsList, closes the database and posts a message
 * to handlerProgress. Dialogs and list actions set shared fields such as mEditedPos, mCopyItemID
 * and mMakeILSItemID, which later steps and worker threads read. Choosing an item formats it with
 * FormatStringToFile, may store it in SharedPreferences, puts it in a result Intent and finishes
 * the activity.
 */
package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NavItemList extends ListActivity
{
	/**
	 * Static, so a copied item ID is kept across instances of this activity; -1 means nothing is
	 * copied, and both paste paths set it back to -1 after use.
	 */
	static private int mCopyItemID = -1;
	
	private ProgressDialog mProgressDialog;
	   
    /**
     * Index in vorilsList of the item being edited or renamed; at -1, SaveEditedItemThread does
     * nothing.
     */
    private int mEditedPos = -1;
    /**
     * Set by SortArray before each sort so that CompareVIListItems can read the reference point;
     * it starts at -1000000, the same value AddItem passes when no position is saved.
     */
    private float mSortLatitude = -1000000;
    private float mSortLongitude = -1000000;
	/**
	 * When false, a chosen item goes back only through the result Intent, with no write to
	 * SharedPreferences and no history entry.
	 */
	private boolean mSaveToPreferences = true;

    private String mCurrentDirectory = "";
    /**
     * Counted by CheckSelectedPath as the number of slashes plus one; 0 means the root folder "".
     */
    private int mDirectoryLevel = 0;

    private int mSortBy = 0;
    private int mExportSelected = -1;
    private int mMakeILSItemID = -1;
	
	private int mContentType = 0;;

    private boolean mHideUI = false;

    /**
     * Read and changed both by the UI thread and by the worker threads started below.
     */
    ArrayList<VORILSListItem> vorilsList = new ArrayList<VORILSListItem>();
    
    /**
     * Sorts through CompareVIListItems, which depends on mSortLatitude and mSortLongitude being
     * set first.
     */
    class CompareVORILS implements Comparator<VORILSListItem>
    {
        public int compare(VORILSListItem vil1, VORILSListItem vil2)
        {
            return (CompareVIListItems(vil1, vil2));
        }
    }   
    
 /////////////////////////////////////////////////////////////////////////////////
	private void DeleteFolder(VORILSListItem vil, int pos)
	{
        // The cancel listener is empty, so only OK starts the deletion.
        MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
        {
			public void cancelPressed()
			{
			}
        }, 
        new MessageDlg.OKListener()
        {
			public void okPressed(String edit)
			{
				DeleteFolderThread(pos);
			}
        },
        mHideUI);
        dlg.setTitle(R.string.dialogs_Delete);
        dlg.setMessage(R.string.navItemList_DeleteFolder);
        dlg.setTitleIcon(R.drawable.stop);
        // Android throws if a dialog is shown on a window that is closing, so the dialog is
        // skipped once finishing has begun.
        if (!isFinishing())
        	dlg.show();
	}
	private void DeleteFolderThread(final int pos)
	{
        FIFActivity.FixCurrentOrientation(this);
        
		mProgressDialog = ProgressDialog.show(	NavItemList.this, 
												getString(R.string.dialogs_Deleting), 
												getString(R.string.dialogs_PleaseWait), 
												true);
		Thread CheckFilesThread = new Thread()
		{
			public void run()
			{
				VORILSListItem vil = vorilsList.get(pos);
				
				FIFDatabase database = GetReadWriteDatabase(2);

				if (database != null)
				{
					// Removes folder vil.Name under mCurrentDirectory; the row leaves vorilsList
					// only on a non-negative result, yet message 2 is sent either way so the list
					// view refreshes.
					int result = database.RemoveVIFolder(mCurrentDirectory, vil.Name, true);
					database.Close();
					if (result >= 0)
						vorilsList.remove(pos);
					MyPrefs.SendMessage(2, 0, handlerProgress, "");
				}	
			}
		};
		CheckFilesThread.start();
	}
	/////////////////////////////////////////////////////////////////////////////////

    private void AddItem()
    {
        // false plus the -1000000 pair means no current-position extras are added.
        AddItem(false, -1000000, -1000000);
    }

    private void AddItem(boolean SaveCurrPos, float latitude, float longitude)
    {
        // Adding inside a subfolder (level above 0) needs a valid licence; at the root no licence
        // check is made.
        if (mDirectoryLevel > 0 && !FIFLicence.IsLicenceOK())
        {
        	FIFLicence.showLicenceDlg(this, this, mHideUI);
        }
        else
        {
	        Intent i = new Intent(this, NavItemEdit.class);
	        i.putExtra("VORILSActionNew", "New");
	        i.putExtra("Path", mCurrentDirectory);
	        if (SaveCurrPos)
	        {
	        	i.putExtra("SaveCurrPos", "true");
	 	        i.putExtra("currLatitude", String.valueOf(latitude));
	 	        i.putExtra("currLongitude", String.valueOf(longitude));
	        }
	        // 10100 is the request code under which the new item comes back.
	        startActivityForResult(i, 10100);
        }
    }

    private void SaveEditedItem(FIFDatabase database, String vorilsStr)
    {
    	VORILSListItem vil = vorilsList.get(mEditedPos);
    	
    	NavItem vi = new NavItem();
    	// The code below runs only when TranslateString returns false.
    	boolean result = vi.TranslateString(vorilsStr);
    	
        if (!result)
        {
        	// Keeps the stored record's ID so that UpdateVI overwrites that record.
        	vi.ItemID = vil.ItemID;
        	
        	// The duplicate check is skipped when name and notes match the old ones ignoring case,
        	// because the record would otherwise match itself; e.g. renaming "ABC" to "abc" with
        	// the same notes saves with no lookup.
        	if ((vi.Name.equalsIgnoreCase(vil.Name) && vi.Notes.equalsIgnoreCase(vil.Notes)) ||
        		database.CheckIfVIExists(mCurrentDirectory, vi.Name, vi.Notes, null, null) <= 0)
        	{
		        if (!database.UpdateVI(vi.ItemID, -1L, vi))
		        {
		        	MyPrefs.SendMessage(47, R.string.navItemList_UnableUpdate, handlerProgress, "");
		        }
		        else
		        {
		        	UpdateItemInList(database, vi);
		        }
        	}
        	else
        	{
	        	MyPrefs.SendMessage(47, R.string.navItemList_ItemExists, handlerProgress, "");
        	}
        }
    }
    
    private void UpdateItemInList(FIFDatabase database, NavItem vi)
    {
		// Remove and re-add, so the edited item gets a fresh position in the list; mEditedPos then
		// holds its new index, which SaveEditedItemThread sends with message 2. PathID is taken
		// from the stored record before the item is re-added.
		vorilsList.remove(mEditedPos);
		NavItem oldItem = database.GetVI(vi.ItemID);
		if (oldItem != null)
			vi.PathID = oldItem.PathID;
		mEditedPos = AddNewItemToList(database, vi.Name, vi.Notes, vi.ItemType, vi, false, 1, true);
    }
    
    private void SaveEditedItemThread(final String vorilsStr)
    {
    	if (mEditedPos != -1)
    	{
			FIFActivity.FixCurrentOrientation(this);
    		mProgressDialog = ProgressDialog.show(	NavItemList.this, 
					    								getString(R.string.dialogs_Updating), 
					    								getString(R.string.dialogs_PleaseWait), 
					    								true);
			Thread CheckFilesThread = new Thread()
			{
				public void run()
				{   			
					// Runs on the worker thread, so SaveEditedItem and UpdateItemInList change
					// vorilsList off the UI thread.
					FIFDatabase database = GetReadWriteDatabase(2);
					if (database != null)
					{
						SaveEditedItem(database, vorilsStr);
						database.Close();
						MyPrefs.SendMessage(2, mEditedPos, handlerProgress, "");
					}
				}
			};
			
			CheckFilesThread.start();
    	}
    }

/////////////////////////////////////////////////////////////////////////////////
    private void PasteWithShift()
    {
		// Only reads the copied item; the database is closed before the coordinates dialog opens.
		FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);

        if (database != null)
        {
			final NavItem vi = database.GetVI(mCopyItemID);
			database.Close();
			if (vi == null)
			{
		        InfoEngine.Toast(this, R.string.navItemList_PasteError, 1);
			}
			else
			{
		        DistanceAndRadialDlg dlg = new DistanceAndRadialDlg(this, vi.Latitude, vi.Longitude, 1, new DistanceAndRadialDlg.OnNewCoordinatesListener()
		        {
					@Override
					public void coordinatesChanged(double latitude, double longitude)
					{
				        // The copy gets the "shifted" note, moves into the current folder, takes
				        // the new coordinates and is inserted through the background add; the copy
				        // buffer is then cleared.
				        vi.Notes += " " + getString(R.string.navItemList_Shifted);
				        vi.Path = mCurrentDirectory;
						vi.Latitude = latitude;
						vi.Longitude = longitude;
				        AddNewItemThread(vi);
				        mCopyItemID = -1;
				        displayBottomMenu();
					}
		        },
		        mHideUI);
		        if (!isFinishing())
		        	dlg.show();
			}
        }	
    }
/////////////////////////////////////////////////////////////////////////////////
    
    private void PasteItem()
    {
		// Unlike AddNewItemThread, this insert runs directly on the calling thread.
		FIFDatabase database = GetReadWriteDatabase(2);

		if (database != null)
		{
			NavItem vi = database.GetVI(mCopyItemID);
			if (vi == null)
			{
		        InfoEngine.Toast(this, R.string.navItemList_PasteError, 1);
				database.Close();
			}
			else
			{
				int hashCode = database.CheckIfVIExists(mCurrentDirectory, vi.Name, vi.Notes, null, null);
				// A copy suffix is added only once; if "name + copy" already exists too,
				// AddNewItem reports ItemExists.
				if (hashCode > 0)
				{
					vi.Notes += " " + getString(R.string.navItemList_Copy);
				}
		        vi.Path = mCurrentDirectory;
		        AddNewItem(database, vi);
				database.Close();

		        mCopyItemID = -1;
		        displayBottomMenu();
			}
		}
    }
   
/////////////////////////////////////////////////////////////////////////////////

    private void AddNewItem(String str)
    {
    	NavItem vi = new NavItem();
    	// Parses the serialized item and hands it to the background insert.
    	vi.TranslateString(str);
		AddNewItemThread(vi);
    }

    /**
     * CheckIfVIExists decides: negative is a read error, zero means insert, positive means a
     * duplicate. Only the read error returns false; a failed insert or a duplicate still returns
     * true. A successful insert sends message 7 with the new index, and the other paths send an
     * error text with 47 and then message 2.
     */
    private boolean AddNewItem(FIFDatabase database, NavItem vi)
    {
		boolean result = true;
		
    	int hashCode = database.CheckIfVIExists(mCurrentDirectory, vi.Name, vi.Notes, null, null);
		if (hashCode < 0)
		{
			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseReadError, handlerProgress, "");
			MyPrefs.SendMessage(2, 0, handlerProgress, "");
			result = false;
		}
	    else if (hashCode == 0)		// item is not in database -> add it
		{
			if (database.InsertVItoTable(mCurrentDirectory, vi))
			{
				int pos = AddNewItemToList(database, vi.Name, vi.Notes, vi.ItemType, vi, true, 1, true);
				MyPrefs.SendMessage(7, pos, handlerProgress, "");
			}
			else
			{
				MyPrefs.SendMessage(47, R.string.dialogs_DatabaseWriteItemError, handlerProgress, "");
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		}
		else
		{
			MyPrefs.SendMessage(47, R.string.navItemList_ItemExists, handlerProgress, "");
			MyPrefs.SendMessage(2, 0, handlerProgress, "");
		}
		return result;
    }

    private void AddNewItemThread(final NavItem vi)
    {
    	HideKeyboard();

        FIFActivity.FixCurrentOrientation(this);

        mProgressDialog = ProgressDialog.show(	NavItemList.this, 
												getString(R.string.dialogs_Adding), 
												getString(R.string.dialogs_PleaseWait), 
												true);
		Thread CheckFilesThread = new Thread()
		{
			public void run()
			{   			
				FIFDatabase database = GetReadWriteDatabase(2);
				if (database != null)
				{
					AddNewItem(database, vi);
					database.Close();
				}
			}
		};
		CheckFilesThread.start();
    }

    /////////////////////////////////////////////////////////////////////////////////
	private void AddFolder(final String name, final String notes, final int showOnMap)
	{
		String s;
    	// A true result from TestName rejects the text, and the toast shows GetBadString after the
    	// message.
    	if (NavItem.TestName(name))
    	{
			s = getString(R.string.navItemList_BadFolderName) + " " + NavItem.GetBadString();
			InfoEngine.Toast(this, s, 1);
    	}
    	else if (NavItem.TestName(notes))
    	{
			s = getString(R.string.navItemList_BadFolderNotes) + " " + NavItem.GetBadString();
			InfoEngine.Toast(this, s, 1);
    	}
    	else
    	{
	        FIFActivity.FixCurrentOrientation(this);
	
	        mProgressDialog = ProgressDialog.show(	NavItemList.this, 
													getString(R.string.dialogs_Adding), 
													getString(R.string.dialogs_PleaseWait), 
													true);
			Thread CheckFilesThread = new Thread()
			{
				public void run()
				{   			
					FIFDatabase database = GetReadWriteDatabase(2);

					if (database != null)
					{
				    	// InsertNewVIFolder returns -1 on failure, -2 when the folder already
				    	// exists, and any other value on success.
				    	long result = database.InsertNewVIFolder(mCurrentDirectory, name, true, -1, notes, -1, showOnMap);

			        	int pos;

			        	if (result == -1)
						{
							MyPrefs.SendMessage(47, R.string.navItemList_UnableCreateFolder, handlerProgress, "");
							MyPrefs.SendMessage(2, 0, handlerProgress, "");
						}
						else if (result == -2)
						{
							MyPrefs.SendMessage(47, R.string.navItemList_FolderExists, handlerProgress, "");
							MyPrefs.SendMessage(2, 0, handlerProgress, "");
						}
						else
						{
							// 100 is the folder item type
							pos = AddNewItemToList(database, name, notes, 100, null, true, showOnMap, true);
							MyPrefs.SendMessage(7, pos, handlerProgress, "");
						}
						database.Close();
					}
				}
			};
			CheckFilesThread.start();
    	}
	}
	
	private void RenameFolderThread(final String originalFolderName, final String newFolderName, final String newFolderNotes, final int showOnMap)
	{
		String s;
    	if (NavItem.TestName(newFolderName))
    	{
			s = getString(R.string.navItemList_BadFolderName) + " " + NavItem.GetBadString();
			InfoEngine.Toast(this, s, 1);
    	}
    	else if (NavItem.TestName(newFolderNotes))
    	{
			s = getString(R.string.navItemList_BadFolderNotes) + " " + NavItem.GetBadString();
			InfoEngine.Toast(this, s, 1);
    	}
    	else
    	{
    		FIFActivity.FixCurrentOrientation(this);
	
	        mProgressDialog = ProgressDialog.show(	NavItemList.this, 
													getString(R.string.dialogs_Renaming), 
													getString(R.string.dialogs_PleaseWait), 
													true);
			Thread CheckFilesThread = new Thread()
			{
				public void run()
				{   			
					FIFDatabase database = GetReadWriteDatabase(2);

					if (database != null)
					{
						// On success the old row at mEditedPos is replaced by a re-added folder
						// row, so mEditedPos must point at the folder being renamed when this
						// thread runs.
						boolean result = database.RenameVIFolder(mCurrentDirectory, originalFolderName, newFolderName, newFolderNotes, showOnMap);

			        	if (result)	// success
						{
			        		vorilsList.remove(mEditedPos);
			        		mEditedPos = AddNewItemToList(database, newFolderName, newFolderNotes, 100, null, true, showOnMap, true);
							MyPrefs.SendMessage(2, mEditedPos, handlerProgress, "");
						}
						else
						{
							MyPrefs.SendMessage(47, R.string.navItemList_UnableRenameFolder, handlerProgress, "");
							MyPrefs.SendMessage(2, 0, handlerProgress, "");
						}
						database.Close();
					}
				}
			};
			CheckFilesThread.start();
    	}
	}
/////////////////////////////////////////////////////////////////////////////////



	private void makeILS(int pos)
	{
		VORILSListItem vi = vorilsList.get(pos);
    	// The item ID is kept in mMakeILSItemID for use after the dialog, which gets
    	// handlerProgress to report through.
    	mMakeILSItemID = vi.ItemID;
		
    	FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);
    	
    	if (database != null)
    	{
    		NavItem navItem = database.GetVI(vi.ItemID);
    		database.Close();
    		if (navItem != null)
    		{
		        MakeILSDlg dialog = new MakeILSDlg(this, handlerProgress);
		        // The dialog starts with the stored descent angle and threshold crossing altitude.
		        dialog.mDescentAngle = navItem.DescentAngle;
		        dialog.mThresholdCrossAltitude = navItem.ThresholdCrossAltitude;
		        if (!isFinishing())
		        	dialog.show();
    		}
    	}
	}
	
	private void MakeILSAndFinish(int itemID, float descentAngle, float thresholdCrossingAltitude)
	{
    	FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);
    	
    	if (database != null)
    	{
    		NavItem navItem = database.GetVI(itemID);
    		database.Close();
    		if (navItem != null)
    		{
    			navItem.DescentAngle = descentAngle;
    			navItem.ThresholdCrossAltitude = thresholdCrossingAltitude;
    			// The type is set to 0 before formatting, and the item goes back as a NAV1 choice
    			// with directTo false.
    			navItem.ItemType = 0;
    			SaveSelectedItemAndFinish(navItem.FormatStringToFile(), false, itemID);
    		}
    	}
	}

    private void navigate(int position, boolean directTo, boolean locApproach)
    {
		saveSelectedItemAndFinish(position, directTo, locApproach);
    }
	
    private void Navigate2(int position)
    {
		SaveSelectedItemAndFinish2(position);
    }
/////////////////////////////////////////////////////////////////////////////////
   
    private NavItem CreateVIFromWwwItem(VORILSListItem vil)
    {
    	NavItem vi = new NavItem();
		vi.Name = vil.Name;
		vi.Notes = vil.Notes;
		vi.Latitude = vil.Latitude;
		vi.Longitude = vil.Longitude;
		vi.ItemType = vil.ItemType;
		return vi;
    }
    
    private void changeNavItemToDirectToType(NavItem ni)
    {
    	// Only items that are not already direct-to become type 5.
    	if (!NavItem.IsDirectTo(ni.ItemType))
    		ni.ItemType = 5;
    }
    
    private void changeNavItemToLocalizerType(NavItem ni)
    {
    	// Only items with both altitude guidance and a localizer become type 3; others keep their
    	// type.
    	if (NavItem.HasAltitudeGuidance(ni.ItemType) && NavItem.HasLocalizer(ni.ItemType))
    		ni.ItemType = 3;
    }

    private void saveSelectedItemAndFinish(int position, boolean directTo, boolean localizer)
    {
    	VORILSListItem vil = vorilsList.get(position);
    	
    	// For content type 3 the item is built only from the list row (name, notes, coordinates,
    	// type) with no database lookup, and ID 0 is returned; other types load the full record by
    	// ItemID.
    	if (mContentType == 3)
    	{
			NavItem ni = CreateVIFromWwwItem(vil);

	        if (directTo)
	        {
	        	changeNavItemToDirectToType(ni);
	        }
	        if (localizer)
	        {
	        	changeNavItemToLocalizerType(ni);
	        }
        	SaveSelectedItemAndFinish(ni.FormatStringToFile(), directTo, 0);
    	}
    	else
    	{
			FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);
			if (database != null)
			{
				NavItem ni = database.GetVI(vil.ItemID);
				database.Close();
	        	if (ni != null)
	        	{
			        if (directTo)
			        	changeNavItemToDirectToType(ni);
			        if (localizer)
			        	changeNavItemToLocalizerType(ni);
			        // History is written only when preference saving is on.
			        if (mSaveToPreferences)
		       			AddVIToHistoryThread(ni);
	            	SaveSelectedItemAndFinish(ni.FormatStringToFile(), directTo, ni.ItemID);
	        	}
			}
    	}
    }
    

    private void SaveSelectedItemAndFinish2(int position)
    {
    	VORILSListItem vil = vorilsList.get(position);
    	
    	if (mContentType == 3)
    	{
			NavItem ni = CreateVIFromWwwItem(vil);
        	SaveSelectedItemAndFinish2(ni.FormatStringToFile(), 0);
    	}
    	else
    	{
			FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);
			if (database != null)
			{
				NavItem ni = database.GetVI(vil.ItemID);
				database.Close();
	        	if (ni != null)
	        	{
			        if (mSaveToPreferences)
		       			AddVIToHistoryThread(ni);
	            	SaveSelectedItemAndFinish2(ni.FormatStringToFile(), ni.ItemID);
	        	}
			}
    	}
    }
    
    /**
     * NAV1 stores string, ID and direct-to flag; NAV2 below stores no flag. commit() writes
     * synchronously before returning.
     */
    public static void SaveNAV1ToPreferences(SharedPreferences prefs, String FormattedString, boolean DirectTo, int itemID)
    {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("SelectedWP", FormattedString);
        editor.putInt("SelectedWPID", itemID);
        editor.putBoolean("SelectedWPDirTo", DirectTo);
        editor.commit();
    	
    }
    
    public static void SaveNAV2ToPreferences(SharedPreferences prefs, String FormattedString, int itemID)
    {
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("SelectedWP2", FormattedString);
        editor.putInt("SelectedWPID2", itemID);
        editor.commit();
    }
    
    private void SaveSelectedItemAndFinish(String FormattedString, boolean DirectTo, int itemID)
    {
        if (mSaveToPreferences)
        {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        	SaveNAV1ToPreferences(prefs, FormattedString, DirectTo, itemID);
        }
        // The result Intent carries the string and ID but not the DirectTo flag, which reaches
        // only the preferences.
        Intent data = new Intent();
        data.putExtra("SelectedWP", FormattedString);
        data.putExtra("SelectedWPID", itemID);
        setResult(RESULT_OK, data);
        finish();
    }
    
    private void SaveSelectedItemAndFinish2(String FormattedString, int itemID)
    {
        if (mSaveToPreferences)
        {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        	SaveNAV2ToPreferences(prefs, FormattedString, itemID);
        }
        Intent data = new Intent();
        data.putExtra("SelectedWP2", FormattedString);
        data.putExtra("SelectedWPID2", itemID);
        setResult(RESULT_OK, data);
        finish();
    }
    
   private void SetCoordinatesToSimulator(int pos)
    {
    	VORILSListItem vil = vorilsList.get(pos);
    	
    	// If GetNavItem returns null, nothing happens and the activity stays open.
    	NavItem ni = NavItem.GetNavItem(vil.ItemID);
    	if (ni != null)
    	{
            Intent data = new Intent();
            data.putExtra("SelectedSimulatorWP", ni.FormatStringToFile());
            data.putExtra("SelectedSimulatorID", ni.ItemID);
            setResult(RESULT_OK, data);
            finish();
    	}
    }
  
   private void showInMap(VORILSListItem vil)
   {
       // Returns the row's coordinates with a ShowInMap flag in place of a selection.
       Intent data = new Intent();
       data.putExtra("ShowInMap", true);
       data.putExtra("latitude", vil.Latitude);
       data.putExtra("longitude", vil.Longitude);
       setResult(RESULT_OK, data);
       finish();  	   
   }
    
    private void CheckSelectedPath(String SelectedPath)
    {
    	// An empty path returns early, leaving the root folder and level unchanged.
    	if (SelectedPath.length() == 0)
    		return;
    	
    	// Level is slashes plus one; e.g. "Europe/Alps" has one slash and gives level 2.
    	int CountedLevel = 1;
    	int len = SelectedPath.length();
    	for (int i=0; i<len; i++)
    	{
    		if (SelectedPath.charAt(i) == '/')
    		{
            	CountedLevel++;
    		}
    	}
    	
    	FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);

    	if (database != null)
    	{
			long ID = database.GetVIPathID(SelectedPath, false);
			
			// The path is adopted only if the database knows it (positive ID); otherwise the
			// current folder stays as it was.
			if (ID > 0)
			{
				mCurrentDirectory = SelectedPath;
	        	mDirectoryLevel = CountedLevel;
			}
			database.Close();
    	}
    }
    
   private void OpenExportActivity(int pos)
    {
   	   // Remembers which row is exported; a negative pos means no name hint is passed.
   	   mExportSelected = pos;
       Intent i = new Intent(this, FileOpenActivity.class);
       i.putExtra("Type", 1);
       if (pos >= 0)
       {
	       try
	       {
	           VORILSListItem vorils = vorilsList.get(pos);
	           i.putExtra("NameHint", vorils.Name.trim());
	       }
	       catch (Exception e)
	       {
	       	e.printStackTrace();
	       }
       }
       startActivityForResult(i, 10102);
    }
   
    private void SortArray(float latitude, float longitude)
    {
   		// Set before sorting because the comparator reads these fields.
   		mSortLatitude = latitude;
		mSortLongitude = longitude;
        CompareVORILS cvi = new CompareVORILS();
        try
        {
        	Collections.sort(vorilsList, cvi);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
        	e.printStackTrace();
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
    }
   
    void ReSort(final int sortby)
    {
        // save sort by in preferences
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("SortBy", sortby);
        editor.commit();
        mSortBy = sortby;
        SetSortByRadio();

        FIFActivity.FixCurrentOrientation(this);

        mProgressDialog = ProgressDialog.show(	NavItemList.this, 
												getString(R.string.dialogs_Sorting), 
												getString(R.string.dialogs_PleaseWait), 
												true);
        Thread importThread = new Thread()
        {
            public void run()
            {
                // Sorts against the current position from NavigationEngine, on the worker thread,
                // then posts message 2 with 0.
                SortArray(NavigationEngine.currLatitude, NavigationEngine.currLongitude);
                MyPrefs.SendMessage(2, 0, handlerProgress, "");
            }
        };
        importThread.start();
    }



}
