/*
 * Drives a list screen of navigation items and folders stored in a database. Background threads
 * open the database, rebuild the shared vorilsList from cursors, close the database and post a
 * message code to handlerProgress. Swipes recorded by mSwipeDetector decide whether a click
 * selects or deselects a row or opens an editor. A plain click navigates to an item, enters a
 * folder or goes up a level. mCurrentDirectory and mDirectoryLevel describe the folder shown, and
 * mContentType switches between the folder listing and other content such as search results.
 * Helpers look up country and ICAO codes to open frequency lists and PDF documents, and deletions
 * run behind a confirmation dialog.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.Toast;
import java.util.ArrayList;

public class NavItemList extends ListActivity 
{
	/**
	 * Static, so the VFR/IFR filters are shared by every instance and passed to each item cursor
	 * query below.
	 */
	public static boolean mShowVFR=true;
	public static boolean mShowIFR=true; 
	/**
	 * Position of the row last opened by EditFolder or EditItem; -1 means none.
	 */
	private int mEditedPos=-1;
	/**
	 * -1000000 marks "no position"; CompareVIListItems sorts by distance only when both sort
	 * coordinates differ from it.
	 */
	private float mSortLongitude=-1000000;
	private float mSortLatitude=-1000000;

	private String mCurrentDirectory ="";
	private int mDirectoryLevel =0;   //level 0 Root directory, level 1 First level under root	
	/**
	 * FillListBox sorts only when this is 1, while CompareVIListItems uses distance for any
	 * non-zero value.
	 */
	private int mSortBy=0;
	/**
	 * Values 1, 2 and 4 are also handled by showPath and enableOpenFolder; any non-zero value
	 * counts as non-default content in IsNearestOrFindOrWWW.
	 */
	private int mContentType=0;  //0 - default list, 5 - name and ICAO search results
	/**
	 * Holds the last swipe direction and the count of selected rows; its LockTouch result can
	 * cancel a refill before it starts.
	 */
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	private boolean mHideUI = false;
	/**
	 * Click handlers index this list with the ListView position, so its order must match the rows
	 * shown.
	 */
	ArrayList<VORILSListItem> vorilsList = new ArrayList<VORILSListItem>();		  
	/**
	 * Remembered row per directory level; a value other than -1 overrides name and ID matching in
	 * GetItemPos.
	 */
	private GoBackPosition mGoBack = new GoBackPosition();
	/**
	 * Spinner shown while a worker thread runs; each thread start replaces it.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Returns at once when the swipe detector locks touch; otherwise fixes the orientation, shows
	 * a spinner and rebuilds the list on a worker thread. Message 7 carries the row chosen by
	 * GetItemPos (-1 when nothing matches), and message 2 is sent when no selection was requested.
	 * If the database cannot be opened, no message is posted.
	 */
	private void FillListBoxThread(final String selectedName, final String selectedNotes, final int selectedID,
			final boolean openWithSubfolders, final boolean selectfolderOnly)
	{
		if (mSwipeDetector.LockTouch())
			return;
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox),
				getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// A short pause before opening the database; an interrupt just ends the pause
					// early.
					sleep(50);
				} 
				catch (InterruptedException e) 
				{
				}
				FIFDatabase database = NavItemList.GetReadOnlyDatabase(2, NavItemList.this.handlerProgress);
				if (database != null)
				{
					NavItemList.this.FillListBox(database, openWithSubfolders);
					database.Close();
					// Selecting by name needs both name and notes; an ID other than -1 is enough
					// on its own.
					if ((selectedName != null && selectedNotes != null) || selectedID != -1)
						MyPrefs.SendMessage(7, NavItemList.this.GetItemPos(selectedName, selectedNotes, selectedID, selectfolderOnly),
								NavItemList.this.handlerProgress, "");
					else MyPrefs.SendMessage(2, 0, NavItemList.this.handlerProgress, "");
				}
			}
		};
		CheckFilesThread.start();
	}

	/**
	 * Appends one row per cursor record that FillVILItemForListBox accepts and returns false only
	 * for a null cursor. It neither clears the list nor closes the cursor; callers do both.
	 * Example: a 2500-row cursor fills without VHF info, a 2000-row one with it.
	 */
	private boolean fillListBox(FIFDatabase database, Cursor cursor, boolean forceShowPath)
	{
		if (cursor == null)
			return false;
		// VHF info is skipped for very long lists
		boolean showVHFs = cursor.getCount() <= 2000;
		cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			VORILSListItem vil = new VORILSListItem();
			if (database.FillVILItemForListBox(vil, cursor, showVHFs, forceShowPath || showPath()))
				vorilsList.add(vil);
			cursor.moveToNext();
		}
		return true;
	}

	/**
	 * Rebuilds vorilsList for mCurrentDirectory in a fixed order: folder rows, then items, then
	 * the "[..]" row inserted at index 0 below the root. Distance sorting runs last, after the
	 * parent row is in place.
	 */
	private void FillListBox(FIFDatabase database, boolean openWithSubfolders)
	{
		mSwipeDetector.ResetSelectedNum();
		vorilsList.clear();
		// With subfolders the item query already covers the subtree, so folder rows are not added.
		if (!openWithSubfolders)
		{
			Cursor folderCursor = database.GetVIFolderListBoxCursor(mCurrentDirectory);
			if (folderCursor != null)
			{
				folderCursor.moveToFirst();
				while (!folderCursor.isAfterLast())
				{
					VORILSListItem vil = new VORILSListItem();
					database.FillVIFolderForListBox(vil, folderCursor);
					vorilsList.add(vil);
					folderCursor.moveToNext();
				}
				folderCursor.close();
			}
		}
		Cursor cursor;
		if (openWithSubfolders)
			cursor = database.GetVIItemsListBoxCursorWithSubfolders(mCurrentDirectory, "", -1, -1, "", "", "", mShowVFR,
					mShowIFR, "");
		else cursor = database.GetVIItemsListBoxCursor(mCurrentDirectory, mShowVFR, mShowIFR);
		if (cursor != null)
		{
			fillListBox(database, cursor, openWithSubfolders);
			cursor.close();
		}
		if (mDirectoryLevel > 0)
		{
			// parent directory item
			VORILSListItem vil = new VORILSListItem();
			// Type 101 marks the parent row: a click goes back, and it is never selected or
			// deleted.
			vil.Name = "[..]";
			vil.ItemType = 101;
			vil.Notes = "";
			// The -1000000 coordinates mark "no position", as in the sort fields.
			vil.Latitude = -1000000;
			vil.Longitude = -1000000;
			vil.ItemID = -1;
			vil.IssueDate = -1;
			vorilsList.add(0, vil);
		}
		// Sorts only with mSortBy 1 and a known current position; otherwise the database order
		// stays.
		if (mSortBy == 1 && NavigationEngine.currLatitude != -1000000 && NavigationEngine.currLongitude != -1000000)
			SortArray(NavigationEngine.currLatitude, NavigationEngine.currLongitude);
	}

	/**
	 * Same pattern as FillListBoxThread, but it sets mContentType to 5 first, so rows show their
	 * paths, and it always posts message 7 with row 0.
	 */
	private void FillNameAndICAOFindThread(final String nameAndICAO)
	{
		if (mSwipeDetector.LockTouch())
			return;
		mContentType = 5;
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox),
				getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread() 
		{
			@Override
			public void run() 
			{
				try 
				{
					sleep(50);
				} 
				catch (InterruptedException e) 
				{
				}
				FIFDatabase database = NavItemList.GetReadOnlyDatabase(2, NavItemList.this.handlerProgress);
				if (database != null)
				{
					NavItemList.this.FillNameAndICAOFind(database, nameAndICAO);
					database.Close();
					MyPrefs.SendMessage(7, 0, NavItemList.this.handlerProgress, "");
				}
			}
		};
		CheckFilesThread.start();
	}

	/**
	 * Fills rows matching nameAndICAO across folders, with no folder rows and no parent row, and
	 * replaces mCurrentDirectory with the search-result label.
	 */
	private void FillNameAndICAOFind(FIFDatabase database, String nameAndICAO)
	{
		mSwipeDetector.ResetSelectedNum();
		vorilsList.clear();
		vorilsList.clear();
		Cursor cursor = database.GetTextToFindVICursor(nameAndICAO, mShowVFR, mShowIFR);
		if (cursor != null)
		{
			fillListBox(database, cursor, false);
			cursor.close();
		}
		mCurrentDirectory = getString(R.string.navItemList_SearchResult);
	}

	/**
	 * Chooses the row to select after a fill; a remembered position for the current level wins.
	 * Otherwise, with selectedID -1, it matches name and notes ignoring case (folders by name only
	 * when searchfolderOnly), and an empty name and notes mean the first row; with an ID it
	 * matches ItemID. Example: "" and "" on a 3-row list give 0, and on an empty list give -1.
	 */
	private int GetItemPos(String name, String notes, int selectedID, boolean searchfolderOnly)
	{
		if (mGoBack.get(mDirectoryLevel) != -1)
			return mGoBack.get(mDirectoryLevel);

		if (selectedID == -1)
		{
			if (name == null || notes == null) return -1;
			if (name.equalsIgnoreCase("") && notes.equalsIgnoreCase("") && (vorilsList.size() > 0))
				return 0;
			for (int i = 0; i < vorilsList.size(); i++)
			{
				VORILSListItem vil = vorilsList.get(i);
				if (searchfolderOnly)
				{
					// Type 100 is a folder row.
					if (vil.ItemType == 100 && vil.Name.equalsIgnoreCase(name))
						return i;
				}
				else
				{
					if (vil.Name.equalsIgnoreCase(name) && vil.Notes.equalsIgnoreCase(notes))
						return i;
				}
			}
		}
		else
		{
			for (int i = 0; i < vorilsList.size(); i++)
			{
				VORILSListItem vil = vorilsList.get(i);
				if (vil.ItemID == selectedID)
					return i;
			}
		}
		return -1;
	}

	private boolean showPath()
	{
		switch (mContentType)
		{
			case 1:
			case 2:
			case 5:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Any non-default content counts here, including type 4, which showPath leaves out.
	 */
	private boolean IsNearestOrFindOrWWW()
	{
		return mContentType != 0;
	}

	/**
	 * The same types as showPath plus type 4.
	 */
	private boolean enableOpenFolder()
	{
		switch (mContentType)
		{
			case 1:
			case 2:
			case 4:
			case 5:
				return true;
			default:
				return false;
		}
	}

	public void onGoBackPressed(View v)
	{
		HideKeyboard();
		GoBack(false);
	}

	public void HideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(findViewById(R.id.etfind).getWindowToken(), 0);
		getWindow().setSoftInputMode(3);   // always hidden
	}

	/**
	 * Left-to-right on a selected row deselects it; on an unselected row it edits a renamable
	 * folder or an item and ignores type 50. Right-to-left selects an unselected row. Both keep
	 * the count in mSwipeDetector and refresh the bottom menu. With no swipe, types 0 to 10 and 50
	 * navigate, 100 enters the folder and 101 goes up. Positions that are not trial-free open the
	 * licence dialog instead.
	 */
	@Override
	public void onListItemClick(ListView list, View view, int position, long id)
	{
		VORILSListItem vil = vorilsList.get(position);
		HideKeyboard();
		if (mSwipeDetector.getAction() == SwipeDetector.Action.LR)
		{
			if (!FIFLicence.IsItemTrialFree(position))
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			else if (vil.ItemType != 101)
			{
				if (vil.mSelected == 1)
				{
					vil.mSelected = 0;
					// Rebinds the row view so the new selection state is drawn at once.
					list.getAdapter().getView(position, view, list);
					mSwipeDetector.DecreaseSelectedNum();
					displayBottomMenu();
				}
				else
				{
					switch (vil.ItemType)
					{
						case 50:
							break;
						case 100:
							if (isRenameFolderPossible(vil.Name))
								EditFolder(vil, position);
							break;
						default:
							EditItem(vil, position);
							break;
					}
				}
			}
		}
		else if (mSwipeDetector.getAction() == SwipeDetector.Action.RL)
		{
			if (!FIFLicence.IsItemTrialFree(position))
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			else if (vil.ItemType != 101 && vil.mSelected == 0)
			{
				vil.mSelected = 1;
				list.getAdapter().getView(position, view, list);
				mSwipeDetector.IncreaseSelectedNum();
				displayBottomMenu();
			}
		}
		else
		{
			switch (vil.ItemType)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 50:
					if (!FIFLicence.IsItemTrialFree(position))
					{
						FIFLicence.showLicenceDlg(this, this, mHideUI);
						break;
					}
					// NavItem.IsDirectTo decides the direct-to mode from the item type.
					navigate(position, NavItem.IsDirectTo(vil.ItemType), false);
					break;
				case 100:   // folder
					// Without a valid licence, only a folder named "World database", or any folder
					// under a path containing it, opens; other clicks are ignored.
					if (!FIFLicence.IsLicenceOK() && !vil.Name.equalsIgnoreCase("World database")
							&& !mCurrentDirectory.contains("World database"))
						break;
					GoInsideDirectory(vil.Name, false);
					break;
				case 101:   // parent directory
					GoBack(false);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Two rows below type 100 compare by distance from the sort point when mSortBy is non-zero and
	 * the point is set, otherwise by name ignoring case. Example: a folder (100) against the
	 * parent row (101) returns 1, so "[..]" stays above the folders. Equal distances return 0.
	 */
	private int CompareVIListItems(VORILSListItem vil1, VORILSListItem vil2)
	{
		if (vil1.ItemType < 100 && vil2.ItemType < 100)
		{
			if (mSortBy != 0 && mSortLatitude != -1000000 && mSortLongitude != -1000000)
			{
				double result1 = NavigationEngine.GetDistanceBetween(mSortLatitude, mSortLongitude, vil1.Latitude,
						vil1.Longitude);
				double result2 = NavigationEngine.GetDistanceBetween(mSortLatitude, mSortLongitude, vil2.Latitude,
						vil2.Longitude);
				if (result1 < result2) return -1;
				if (result1 > result2) return 1;
				return 0;
			}
			return vil1.Name.compareToIgnoreCase(vil2.Name);
		}
		// higher item types (folders) go first
		if (vil1.ItemType > vil2.ItemType) return -1;
		if (vil1.ItemType < vil2.ItemType) return 1;
		return vil1.Name.compareToIgnoreCase(vil2.Name);
	}

	/**
	 * Remembers the row and opens the folder dialog with request code 10101, preset with the
	 * folder's name, notes and map flag.
	 */
	private void EditFolder(VORILSListItem vil, int position)
	{
		mEditedPos = position;
		OpenAddFolderDlg(vil.Name, vil.Notes, getString(R.string.navItemList_FolderProperties), 10101, vil.ShowOnMap);
	}

	/**
	 * Loads the full item by ID from a read-only database and starts NavItemEdit with request code
	 * 10100, passing its name, path and FormatStringToFile text. A missing item shows a toast and
	 * starts nothing, and if the database fails to open nothing happens, though mEditedPos is
	 * already set.
	 */
	private void EditItem(VORILSListItem vil, int position)
	{
		Intent i;
		if (vil.ItemType != 50)
			i = new Intent(this, NavItemEdit.class);
		else i = new Intent(this, NavItemEdit.class);
		i.putExtra("VORILSActionEdit", "Edit");
		mEditedPos = position;
		FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);
		if (database != null)
		{
			NavItem vi = database.GetVI(vil.ItemID);
			database.Close();
			if (vi == null)
				InfoEngine.Toast(this, R.string.navItemList_NavItemNotFound, Toast.LENGTH_LONG);
			else
			{
				i.putExtra("Name", vi.Name);
				i.putExtra("Path", vi.Path);
				i.putExtra("VORILS", vi.FormatStringToFile());
				startActivityForResult(i, 10100);
			}
		}
	}

	/**
	 * Two licence kinds allow any export. Otherwise export is refused when path or name contains
	 * "World database", and with exportSelected -2 also when a selected row's name does. name may
	 * be null; path must not be.
	 */
	private boolean IsExportPossible(String path, String name, int exportSelected)
	{
		if (FIFLicence.IsPetrLicence() || FIFLicence.IsDebugLicence())
			return true;
		if (path.contains("World database"))
			return false;
		if (name != null && name.contains("World database"))
			return false;
		if (exportSelected == -2)
		{
			int items = vorilsList.size();
			for (int i = 0; i < items; i++)
			{
				VORILSListItem vil = vorilsList.get(i);
				if (vil.mSelected == 1 && vil.Name.contains("World database"))
					return false;
			}
		}
		return true;
	}

	/**
	 * Scales the default METAR range by the factor and opens the range activity with request code
	 * 10107; note that latitude is passed before longitude, the reverse of this method's
	 * parameters.
	 */
	private void OpenMetarNearest(double longitude, double latitude, String name)
	{
		float range = 1.85166F * MetarTaf.GetDefaultRange(PreferenceManager.getDefaultSharedPreferences(this));
		MyPrefs.OpenMetarRangeActivity(this, 10107, range, (float) latitude, (float) longitude, name, false);
	}

	/**
	 * Returns {country, ICAO}, or two empty strings plus a toast when the item is missing or its
	 * ICAO code is shorter than 3 characters; the empty ICAO then makes ShowVHF and showPDF return
	 * false.
	 */
	public String[] getCountryAndICAOCode(FIFDatabase database, int itemID)
	{
		String[] countryICAO = {"", ""};
		NavItem vi = database.GetVI(itemID);
		if (vi == null)
			InfoEngine.Toast(this, R.string.navItemList_NavItemNotFound, Toast.LENGTH_LONG);
		else if (vi.ICAOCode.length() < 3)
			InfoEngine.Toast(this, R.string.navItemList_NotValidICAO, Toast.LENGTH_LONG);
		else
		{
			countryICAO[0] = vi.countryCode;
			countryICAO[1] = vi.ICAOCode;
		}
		return countryICAO;
	}

	/**
	 * Closes the database before starting the activity, so the static overload needs no database.
	 */
	private void ShowVHF(int itemID)
	{
		FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);
		if (database != null)
		{
			String[] countryICAO = getCountryAndICAOCode(database, itemID);
			database.Close();
			ShowVHF(countryICAO[0], countryICAO[1], this);
		}
	}

	/**
	 * Returns false for an empty ICAO; otherwise starts VHFList filtered by country and ICAO with
	 * request code 10105.
	 */
	public static boolean ShowVHF(String countryCode, String icao, Activity activity)
	{
		if (icao.length() == 0)
			return false;
		Intent i = new Intent(activity, VHFList.class);
		i.putExtra("FilterCountryCode", countryCode);
		i.putExtra("FilterICAO", icao);
		activity.startActivityForResult(i, 10105);
		return true;
	}

	private void showPDF(Context context, int itemID)
	{
		FIFDatabase database = GetReadOnlyDatabase(38, handlerProgress);
		if (database != null)
		{
			String[] countryICAO = getCountryAndICAOCode(database, itemID);
			database.Close();
			showPDF(context, countryICAO[0], countryICAO[1], this, mHideUI);
		}
	}

	/**
	 * Builds a one-column menu of the PDFs found for the country and ICAO, using each array index
	 * as the menu ID, so a press opens pdfInfos[id] with request code 10106. An exception from
	 * show() is swallowed.
	 */
	private static void OpenPDFChooseDialog(Context context, String countryCode, String icao, String maxNum,
			final Activity activity, boolean hideUI)
	{
		final PDFInfo[] pdfInfos = MyPrefs.getPDFList(countryCode, icao);
		CustomMenu cm = new CustomMenu(context);
		cm.setColumnNum(1, 2);
		cm.setType(3);
		cm.setRootTitle(R.string.OtherMenuHeaders_SelectPDFFile);
		for (int i = 0; i < pdfInfos.length; i++)
		{
			// name without the file extension
			cm.addMenuItem(i, -1, pdfInfos[i].mName.substring(0, pdfInfos[i].mName.length() - 4), "", -1);
		}
		CustomMenuDlg dlg = new CustomMenuDlg(context, cm, -1, new CustomMenuDlg.OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int pos)
			{
				MyPrefs.OpenPDFActivity(activity, pdfInfos[id].mPath, 10106);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{
			}
		}, hideUI);
		dlg.setTitleBarVisibility(1);
		try
		{
			dlg.show();
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Splits a "country;ICAO" string, e.g. "CC;ABCD" gives country "CC" and ICAO "ABCD".
	 */
	public static boolean showPDF(Context context, String countryICAO, Activity activity, boolean hideUI)
	{
		String[] splitted = countryICAO.split("[;]");
		String countryCode = splitted[0];
		String icao = splitted[1];
		return showPDF(context, countryCode, icao, activity, hideUI);
	}

	/**
	 * A lookup result of "0" means no document and shows a toast naming the expected directory. A
	 * path ending in ".pdf" in any case opens directly; otherwise the chooser lists the PDFs for
	 * that country and ICAO. Returns true once something is opened or offered.
	 */
	public static boolean showPDF(Context context, String countryCode, String icao, Activity activity, boolean hideUI)
	{
		if (icao.length() == 0)
			return false;
		String path = MyPrefs.getPDFNameFromICAODir(countryCode, icao);
		if (path.equalsIgnoreCase("0"))
		{
			InfoEngine.Toast(activity, context.getString(R.string.error_PDFNotavailable) + " "
					+ DataFolderDlg.getPDF_ICAO_Directory(countryCode, icao, 1), Toast.LENGTH_LONG);
			return false;
		}
		if (path.toLowerCase().endsWith(".pdf"))
			MyPrefs.OpenPDFActivity(activity, path, 10106);
		else OpenPDFChooseDialog(context, countryCode, icao, path, activity, hideUI);
		return true;
	}

	/**
	 * Builds a singular or plural prompt from the selection count, e.g. 3 selected gives a message
	 * containing " 3 ". OK starts the delete thread; nothing is shown while the activity is
	 * finishing.
	 */
	private void DeleteSelectedVORILS()
	{
		String msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		if (mSwipeDetector.GetSelectedNum() > 1)
			msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + mSwipeDetector.GetSelectedNum()
					+ " " + getResources().getString(R.string.dialogs_SelectedItems) + "?";
		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
		{
			@Override
			public void cancelPressed()
			{
			}
		}, new MessageDlg.OKListener()
		{
			@Override
			public void okPressed(String edit)
			{
				NavItemList.this.DeleteSelectedItemThread();
			}
		}, mHideUI);
		dlg.setTitle(R.string.dialogs_Delete);
		dlg.setMessage(msg);
		dlg.setTitleIcon(R.drawable.stop);
		if (!isFinishing())
			dlg.show();
	}

	/**
	 * Deletes on a worker with a read-write database. A zero or negative count posts error message
	 * 47, and message 2 follows whenever the database opened.
	 */
	private void DeleteSelectedItemThread()
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting),
				getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread() 
		{
			@Override
			public void run() 
			{
				FIFDatabase database = NavItemList.this.GetReadWriteDatabase(2);
				if (database != null)
				{
					if (NavItemList.this.DeleteSelectedItem(database) <= 0)
						MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, NavItemList.this.handlerProgress, "");
					database.Close();
					MyPrefs.SendMessage(2, 0, NavItemList.this.handlerProgress, "");
				}
			}
		};
		CheckFilesThread.start();
	}

	/**
	 * Deletes each selected folder or item from the database first, then removes its row and
	 * lowers the selected count; parent rows are skipped. The first failure posts message 47 and
	 * stops, returning the count so far. Example: with three selected rows and a failure on the
	 * second processed, it returns 1.
	 */
	private int DeleteSelectedItem(FIFDatabase database)
	{
		int deletedNum = 0;
		// from the end, so removing items keeps the lower indexes valid
		for (int i = vorilsList.size() - 1; i >= 0; i--)
		{
			VORILSListItem vil = vorilsList.get(i);
			if (vil.mSelected != 1)
				continue;
			switch (vil.ItemType)
			{
				case 100:
					if (database.RemoveVIFolder(mCurrentDirectory, vil.Name, true) < 0)
					{
						MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
						return deletedNum;
					}
					deletedNum++;
					mSwipeDetector.DecreaseSelectedNum();
					vorilsList.remove(i);
					break;
				case 101:
					break;
				default:
					if (database.RemoveVI(vil.ItemID) < 0)
					{
						MyPrefs.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
						return deletedNum;
					}
					deletedNum++;
					mSwipeDetector.DecreaseSelectedNum();
					vorilsList.remove(i);
					break;
			}
		}
		return deletedNum;
	}

	/**
	 * Single-row confirmation; OK hands the row and its position to DeleteVORILSThread.
	 */
	private void DeleteVORILS(final VORILSListItem vil, final int position)
	{
		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
		{
			@Override
			public void cancelPressed()
			{
			}
		}, new MessageDlg.OKListener()
		{
			@Override
			public void okPressed(String edit)
			{
				NavItemList.this.DeleteVORILSThread(vil, position);
			}
		}, mHideUI);
		dlg.setTitle(R.string.dialogs_Delete);
		dlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		dlg.setTitleIcon(R.drawable.stop);
		if (!isFinishing())
			dlg.show();
	}

	/**
	 * The row at pos leaves the list only when RemoveVI reports more than 0, and message 2 follows
	 * either way once the database opened. pos is captured when the dialog opened, so the list
	 * must not be reordered in between.
	 */
	private void DeleteVORILSThread(final VORILSListItem vil, final int pos)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting),
				getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread() 
		{
			@Override
			public void run() 
			{
				FIFDatabase database = NavItemList.this.GetReadWriteDatabase(2);
				if (database != null)
				{
					int result = database.RemoveVI(vil.ItemID);
					database.Close();
					if (result > 0)
						NavItemList.this.vorilsList.remove(pos);
					MyPrefs.SendMessage(2, 0, NavItemList.this.handlerProgress, "");
				}
			}
		};
		CheckFilesThread.start();
	}
}
