/*
 * Shows the navigation items and folders of one database directory and runs the long operations on
 * them: deleting a single item, the selected items, a whole folder or the items beyond a distance
 * from the current position; bulk-editing properties; and exporting correction CSV, KML or GPX
 * files. The long operations share one pattern. They call FixCurrentOrientation, show an
 * indeterminate ProgressDialog, then do the work on a new Thread with its own database handle and
 * report back through handlerProgress with Tools.SendMessage. DismissProgress later closes the
 * dialog and calls SetRequestOrientation. The shared state is navItemList, mCurrentDirectory,
 * mEditedPos and mExportSelected, which callers must set before starting a thread that reads them.
 */
package gps.ils.vor.glasscockpit.activities;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.util.Xml;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DeleteFarItem;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.EditNavItemsProperities;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.opengl.DatabaseObjectsFilter;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import org.xmlpull.v1.XmlSerializer;

public class NavItemList extends ListActivity{
	private ProgressDialog mProgressDialog;
	/**
	 * Rows of the current directory; entries with ItemType 100 are handled as subfolders by the
	 * delete and export code, and background threads remove rows from it directly.
	 */
	private ArrayList<NavListItem> navItemList = new ArrayList<>(256);
	/**
	 * Index into navItemList of the row being edited; -1 means none. It is set by EditFolder and
	 * read later by DeleteFarItemsThread and EditAllInFolder.
	 */
	private int mEditedPos = -1;
	private String mCurrentDirectory = "";
	/**
	 * Zero selects the root path form in EditAllInFolder, where the folder name alone is the path.
	 */
	private int mDirectoryLevel = 0;
	/**
	 * Export scope: -1 exports the whole current directory, -2 exports every row with mSelected ==
	 * 1, and a value of 0 or more exports only that row.
	 */
	private int mExportSelected = -1;
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	private boolean mHideUI = false;
	
	/**
	 * Walks every item of the folder and deletes those whose distance from the current position
	 * exceeds skipDistance, posting progress as it goes. It returns without any message when
	 * currLatitude holds -1000000.
	 */
	private void DeleteFarItems(FIFDatabase database, String naviDirectory, String folderName, float skipDistance)
	{
		DeleteFarItem item = new DeleteFarItem();
		if (NavigationEngine.currLatitude == -1000000)
			return;
		Cursor cursor = database.GetAllItemsFromFolderForDeleteFar(naviDirectory, folderName);
		if (cursor != null)
		{
			cursor.moveToFirst();
			int num = 0;
			int numDeleted = 0;
			while (!cursor.isAfterLast())
			{
				num++;
				database.ReadDeleteFarItem(cursor, item);
				// Distance from NavigationEngine's current coordinates to the item, compared
				// against skipDistance below.
				float distance = NavigationEngine.GetDistanceBetween(NavigationEngine.currLatitude, NavigationEngine.currLongitude, item.Latitude, item.Longitude);
				if (distance > skipDistance)
				{
					int id = database.DeleteVI(item.ItemID);
					// Only positive results from DeleteVI are added, so a failed delete leaves the
					// count unchanged.
					if (id > 0)
						numDeleted += id;
				}
				// Progress is posted only every third item to limit message traffic. For example,
				// after 6 items with 2 deleted the text ends in "6/2".
				if (num % 3 == 0)
					Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported)+" "+num+"/"+numDeleted);
				cursor.moveToNext();
			}
			cursor.close();
			Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_Deleted)+" "+numDeleted+" "+getString(R.string.dialogs_Items));
		}
		else
			Tools.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_DatabaseReadError));
	}
	
	private void DeleteFarItemsThread(float skipDistance)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true); 
		final float tempSkipDistance = skipDistance;
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// On a null database the thread ends without sending a message to handlerProgress.
				FIFDatabase database = GetReadWriteDatabase(2);
				if (database == null)
					return;
				NavListItem item = navItemList.get(mEditedPos);
				Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_DroppingIndexes));
				// Non-unique indexes are dropped before the bulk delete and recreated afterwards,
				// so the deletes run without those indexes and they are rebuilt once. The rebuild
				// must come before Close.
				database.DropVIItemNonUniqueIndexes();
				DeleteFarItems(database, mCurrentDirectory, item.Name, tempSkipDistance);
				Tools.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_RebuildingIndexes));
				database.CreateVIItemNonUniqueIndexes();
				database.Close();
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		};
		thread.start();
	}
	
	/**
	 * Asks for confirmation and then starts DeleteFolderThread for the row at position; cancelling
	 * does nothing.
	 */
	private void DeleteFolder(final NavListItem item, final int position)
	{
		final MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
		{
			@Override
			public void cancelPressed()
			{
			}
		}, new MessageDlg.OKListener() {
			@Override
			public void okPressed(String string) {
				DeleteFolderThread(position);
			}}, mHideUI);
		dlg.setTitle(R.string.dialogs_Delete);
		dlg.setMessage(R.string.navItemList_DeleteFolder);
		dlg.setTitleIcon(R.drawable.stop);
		if (!isFinishing())
			dlg.show();
	}
	
	private void DeleteFolderThread(final int position)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true); 
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				NavListItem item = navItemList.get(position);
				FIFDatabase database = GetReadWriteDatabase(2);
				if (database == null)
					return;
				int ret = database.RemoveVIFolder(mCurrentDirectory, item.Name, true);
				database.Close();
				// The row is removed from navItemList only when RemoveVIFolder reports success,
				// that is a result of 0 or more.
				if (ret >= 0)
					navItemList.remove(position);
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		};
		thread.start();
	}
	
	/**
	 * Deletes every row marked mSelected == 1 from the database and from navItemList, and returns
	 * how many were deleted. The loop runs from the end so that removing index i does not shift
	 * the indices of rows still to be visited. On the first database failure it posts the error
	 * and returns the count so far; rows already removed stay removed.
	 */
	private int DeleteSelectedItem(FIFDatabase database)
	{
		int num = 0;
		for (int i = navItemList.size() - 1; i >= 0; i--)
		{
			NavListItem item = navItemList.get(i);
			if (item.mSelected == 1)
			{
				int id = item.ItemType;
				switch(id)
				{
				case 100:
				{
					if (database.RemoveVIFolder(mCurrentDirectory, item.Name, true) < 0)
					{
						Tools.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
						return num;
					}
					num++;
					// Keeps the swipe detector's selected count in step with each removed row.
					mSwipeDetector.DecreaseSelectedNum();
					navItemList.remove(i);
				}
				break;
				case 101:
					// Items of this type are kept
					break;
				default:
				{
					if (database.RemoveVI(item.ItemID) < 0)
					{
						Tools.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
						return num;
					}
					num++;
					mSwipeDetector.DecreaseSelectedNum();
					navItemList.remove(i);
				}
				}
			}
		}
		return num;
	}
	
	private void DeleteSelectedItemThread()
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true); 
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				FIFDatabase database = GetReadWriteDatabase(2);
				if (database == null)
					return;
				int numDeleted = DeleteSelectedItem(database);
				// Zero deletions also produce an error message, in addition to any one
				// DeleteSelectedItem already sent.
				if (numDeleted <= 0)
					Tools.SendMessage(47, R.string.dialogs_DeletingError, handlerProgress, "");
				database.Close();
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		};
		thread.start();
	}
	
	private void DeleteSelectedVORILS()
	{
		String question = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		// With more than one selected row, the question names the count instead of using the
		// single-item text.
		if (mSwipeDetector.GetSelectedNum() > 1)
			question = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete)+" "+mSwipeDetector.GetSelectedNum()+" "+getResources().getString(R.string.dialogs_SelectedItems)+"?";
		final MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
		{
			@Override
			public void cancelPressed()
			{
			}
		}, new MessageDlg.OKListener() {
			@Override
			public void okPressed(String string) {
				DeleteSelectedItemThread();
			}}, mHideUI);
		dlg.setTitle(R.string.dialogs_Delete);
		dlg.setMessage(question);
		dlg.setTitleIcon(R.drawable.stop);
		if (!isFinishing())
			dlg.show();
	}

	private void DeleteVORILS(final NavListItem navItem, final int position)
	{
		final MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
		{
			@Override
			public void cancelPressed()
			{
			}
		}, new MessageDlg.OKListener() {
			@Override
			public void okPressed(String string) {
				DeleteVORILSThread(navItem, position);
			}}, mHideUI);
		dlg.setTitle(R.string.dialogs_Delete);
		dlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		dlg.setTitleIcon(R.drawable.stop);
		if (!isFinishing())
			dlg.show();
	}
	
	/**
	 * Deletes one item by ItemID and drops its row at position only when RemoveVI returns a
	 * positive count.
	 */
	private void DeleteVORILSThread(final NavListItem navItem, final int position)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true); 
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				FIFDatabase database = GetReadWriteDatabase(2);
				if (database == null)
					return;
				int numDeleted = database.RemoveVI(navItem.ItemID);
				database.Close();
				if (numDeleted > 0)
					navItemList.remove(position);
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		};
		thread.start();
	}
	
	/**
	 * Any exception from dismiss is swallowed, and mProgressDialog is nulled only when dismiss
	 * succeeds. The orientation is restored in every case, pairing with FixCurrentOrientation in
	 * the thread starters.
	 */
	private void DismissProgress()
	{
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
        	try
        	{
        	mProgressDialog.dismiss();
        	mProgressDialog = null;
        	}
        	catch (Exception ex)
        	{
        		
        	}
        }
        FIFActivity.SetRequestOrientation(this);
	}
	
	/**
	 * Applies the property choices stored in EditNavItemsProperities to every item that the
	 * dialog's filter matches inside the folder at mEditedPos.
	 */
	private void EditAllInFolder(FIFDatabase database)
	{
		NavListItem navItem = navItemList.get(mEditedPos);
		String naviDirectory = "";
		// At the root the folder name is the whole path; deeper, it is appended with a slash. For
		// example, current "Europe" and name "CZ" give "Europe/CZ".
		if (mDirectoryLevel == 0)
			naviDirectory = navItem.Name;
		else
			naviDirectory = mCurrentDirectory+"/"+navItem.Name;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		// Whole days since the epoch in GMT, since 86400000 ms is one day; 172800000 ms gives 2.
		int utc = (int)(cal.getTimeInMillis()/86400000L);
		Cursor cursor = database.GetAllItemsInsideFolderCursor(naviDirectory, true, EditNavItemsProperities.mFilter);
		if (cursor != null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				// Columns 0 and 1 of the cursor are passed through unchanged with the static
				// dialog choices and the day number.
				UpdateNavItem(database, cursor.getInt(0), cursor.getInt(1), EditNavItemsProperities.mItemTypeSelect, EditNavItemsProperities.mDetail, EditNavItemsProperities.mVFRIFRSelect, EditNavItemsProperities.mICAO, utc);
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	
	private void EditAllInFolderDlg()
	{
		EditNavItemsProperities dlg = new EditNavItemsProperities(this, handlerProgress, mHideUI);
		// The filter is a static field, so it is created with all item types on only the first
		// time and keeps later choices across openings.
		if (EditNavItemsProperities.mFilter == null)
		{
			EditNavItemsProperities.mFilter = new DatabaseObjectsFilter();
			EditNavItemsProperities.mFilter.SetAllItemTypeOn();
		}
		if (!isFinishing())
			dlg.show();
	}
	
	private void EditAllInFolderThread()
	{
		// When no item type, no VFR/IFR value and no ICAO text are chosen, the method posts a
		// no-changes message and starts no thread.
		if ((EditNavItemsProperities.mItemTypeSelect == -1) && (EditNavItemsProperities.mVFRIFRSelect == -1) && (EditNavItemsProperities.mICAO.length() == 0))
		{
			Tools.SendMessage(47, R.string.navItemList_NoChanges, handlerProgress, "");
			return;
		}
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.navItemList_ChangingProperties), getString(R.string.dialogs_PleaseWait), true); 
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				FIFDatabase database = GetReadWriteDatabase(2);
				if (database == null)
					return;
				EditAllInFolder(database);
				database.Close();
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		};
		thread.start();
	}
	
	private void EditFolder(NavListItem navItem, int position)
	{
		mEditedPos = position;
		// Stores the row position first so that handling of the dialog with request code 10101 can
		// find the folder being edited.
		OpenAddFolderDlg(navItem.Name, navItem.Notes, getString(R.string.navItemList_FolderProperties), 10101, navItem.ShowOnMap);
	}
	
	/**
	 * Writes corrections for the directory tree to a fixed file in the temp directory, overwriting
	 * any earlier export because append is false.
	 */
	private void ExportCorrectionCSV(FIFDatabase database, String naviDirectory, String countryCode)
	{
		// Creates the temp directory first so that opening the output stream does not fail on a
		// missing path.
		new File(DataFolderDlg.GetTempDirectory()).mkdirs();
		File file = new File(DataFolderDlg.GetTempDirectory()+"/airportsCorrections.csv.txt");
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file, false);
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
			Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
			return;
		}
		ExportCorrectionFolder(database , fos, naviDirectory, countryCode);
		Tools.closeOutputStream(fos);
	}
	
	private void ExportCorrectionCSVThread(final String naviDirectory, final String countryCode)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true); 
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				FIFDatabase database = GetReadOnlyDatabase(2, handlerProgress);
				if (database == null)
					return;
				ExportCorrectionCSV(database, naviDirectory, countryCode);
				database.Close();
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		};
		thread.start();
	}

	/**
	 * Briefly opens a read-only database on the calling thread to load the country list, closes
	 * it, and only then shows the menu. A null list ends with a toast.
	 */
	private void ExportCorrectionDlg(final String folderName)
	{
		FIFDatabase database = new FIFDatabase();
		if (!database.OpenForReadOnly())
		{
			Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			return;
		}
		final String[] countries = database.GetAllCountryCodesWithDescription();
		database.Close();
		if (countries == null)
		{
			InfoEngine.Toast(this, R.string.dialogs_CountryCodeNotFound, 1);
			return;
		}
		CustomMenu menu = new CustomMenu(this);
		menu.setColumnNum(1, 2);
		menu.setType(3);
		menu.setRootTitle(R.string.OtherMenuHeaders_CorrectionExportInfo);
		menu.setItems(countries);
		CustomMenuDlg dlg = new CustomMenuDlg(this, menu, -1, new CustomMenuDlg.OnMenuItemClickListener() {
			@Override
			public void menuItemPressed(int position, int id) {
				// Each entry begins with the country code, followed by its description
				String[] parts = countries[position].split("[ ]");
				// Entries without a space-separated description are ignored; otherwise the first
				// token is the country code passed to the export.
				if (parts.length > 1)
					ExportCorrectionCSVThread(FIFDatabase.AddFolderToPath(mCurrentDirectory, folderName), parts[0]);
			}}, new CustomMenuDlg.OnDetachedFromWindow() {
			@Override
			public void detachedFromWindow() {
			}}, mHideUI);
		dlg.setTitleBarVisibility(1);
		if (!isFinishing())
			dlg.show();
	}

	/**
	 * Depth-first export: the subfolders (type 100) of directory are exported first, then the
	 * items directly in it. It returns false when any cursor cannot be opened, and a false result
	 * from a subfolder stops the walk at once.
	 */
	private boolean ExportCorrectionFolder(FIFDatabase database, FileOutputStream fos, String directory, String countryCode)
	{
		Cursor cursor = database.GetVIFolderListBoxCursor(directory);
		if (cursor != null)
		{
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				NavListItem navItem = new NavListItem();
				database.FillVIFolderForListBox(navItem, cursor);
				if (navItem.ItemType == 100)
				{
					String newDirectory = FIFDatabase.AddFolderToPath(directory, navItem.Name);
					if (!ExportCorrectionFolder(database, fos, newDirectory, countryCode))
						return false;
				}
				cursor.moveToNext();
			}
			cursor.close();
			cursor = database.GetVIItemsCursorForCorrection(directory);
			if (cursor != null)
			{
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					NavItem item = new NavItem();
					database.ReadVIItemFromCursor(item, cursor);
					ExportCorrectionVI(database, fos, item, countryCode);
					cursor.moveToNext();
				}
				cursor.close();
			}
			else
				return false;
		}
		else
			return false;
		return true;
	}
	
	/**
	 * Chooses the correction text builder by ItemType, with types 1 and 4 sharing the navaid form.
	 * Any other type returns false without writing, and an empty string writes nothing.
	 */
	private boolean ExportCorrectionVI(FIFDatabase database, FileOutputStream os, NavItem item, String countryCode)
	{
		String correction;
		switch (item.ItemType)
		{
		case 0:
			correction = GetCorrectionILSString(item, countryCode);
			break;
		case 1:
		case 4:
			correction = GetCorrectionNavAidString(item, countryCode);
			break;
		case 5:
			correction = GetCorrectionWPTString(item, countryCode);
			break;
		case 6:
			correction = GetCorrectionTWPTString(item, countryCode);
			break;
		case 7:
			correction = GetCorrectionRWYString(item, countryCode);
			break;
		case 8:
			correction = GetCorrectionAPTString(database, item, countryCode);
			break;
		case 9:
			correction = GetCorrectionOBSTString(item, countryCode);
			break;
		default:
			return false;
		}
		if (correction.length() != 0)
		{
			// getBytes() without an argument encodes in the platform default charset.
			byte outData[] = correction.getBytes();
			try
			{
				os.write(outData);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				return false;
			}
		}
		return true;		
	}
	
	/**
	 * Writes a KML document whose name is the exported directory path, or "Root" when the path is
	 * empty, followed by two line styles and then the items chosen by mExportSelected. It returns
	 * false when the serializer throws.
	 */
	private boolean ExportNavItems(FIFDatabase database, FileOutputStream os, int fileType)
	{
		XmlSerializer serializer = Xml.newSerializer();
		String naviDirectory = "";
		if (mExportSelected >= 0)
		{
			NavListItem item = navItemList.get(mExportSelected);
			// A selected folder row exports from inside that folder; a selected item row keeps the
			// current directory as the path.
			if (item.ItemType == 100)
				naviDirectory = FIFDatabase.AddFolderToPath(mCurrentDirectory, item.Name);
			else
				naviDirectory = mCurrentDirectory;
		}
		else
			naviDirectory = mCurrentDirectory;
		try
		{
			serializer.setOutput(os, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag("", "kml"); 
			serializer.startTag("", "Document");
			serializer.startTag("", "name");
			if (naviDirectory.length() > 0)
				serializer.text(naviDirectory);
			else
				serializer.text("Root");
			serializer.endTag("", "name"); 
			serializer.startTag("", "Style");
			// Fixed style ids rwystyle0 and rwystyle1 are declared here, before any placemark is
			// written.
			serializer.attribute("", "id", "rwystyle0");
			serializer.startTag("", "LineStyle");
			serializer.startTag("", "color"); 
			serializer.text("ffff0000");
			serializer.endTag("", "color"); 
			serializer.startTag("", "width"); 
			serializer.text("5");
			serializer.endTag("", "width"); 
			serializer.endTag("", "LineStyle"); 
			serializer.endTag("", "Style"); 
			serializer.startTag("", "Style");
			serializer.attribute("", "id", "rwystyle1");
			serializer.startTag("", "LineStyle");
			serializer.startTag("", "color"); 
			serializer.text("ff0000aa");
			serializer.endTag("", "color"); 
			serializer.startTag("", "width"); 
			serializer.text("5");
			serializer.endTag("", "width"); 
			serializer.endTag("", "LineStyle"); 
			serializer.endTag("", "Style");
			if (mExportSelected == -1)
				exportNavItemFolder(database, serializer, naviDirectory, "", fileType, "");
			else if (mExportSelected == -2)
			{
				// Only rows with mSelected == 1 are written, in list order.
				int num = navItemList.size();
				for (int i = 0; i < num; i++)
					if (navItemList.get(i).mSelected == 1)
						exportNavItemFromList(database, serializer, fileType, i);
			}
			else if (mExportSelected >= 0)
				exportNavItemFromList(database, serializer, fileType, mExportSelected);
			serializer.endTag("", "Document"); 
			serializer.endTag("", "kml");
			serializer.endDocument();
			return true;
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Opens the target file chosen by FileOpenActivity.GetPath and sends it to the writer for
	 * fileType. Types 0 and 6 use the KML writer and type 2 uses the GPX writer. Any other value
	 * leaves the file truncated and empty.
	 */
	private void ExportNavItemsBegin(FIFDatabase database, String directory, String selectedPath, int fileType)
	{
		String path = FileOpenActivity.GetPath(directory, selectedPath, fileType);
		File file = new File(path);
		FileOutputStream fos = null;
		try
		{
			fos = new FileOutputStream(file, false);
		}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
			Tools.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
			return;
		}
		try
		{
			if (fileType == 0)
				ExportNavItems(database, fos, fileType);
			else if (fileType == 2)
				ExportNavItemsGPX(database, fos, fileType);
			else if (fileType == 6)
				ExportNavItems(database, fos, fileType);
			// Closing happens only after the writer returns; a close failure posts the file-write
			// error.
			fos.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
			Tools.SendMessage(47, R.string.dialogs_FileWriteError, handlerProgress, "");
		}
	}
	
	/**
	 * Writes a GPX document with the shared header from LogbookList and then the items chosen by
	 * mExportSelected. For -1 it exports mCurrentDirectory itself. Any exception returns false.
	 */
	private boolean ExportNavItemsGPX(FIFDatabase database, FileOutputStream os, int fileType)
	{
		XmlSerializer serializer = Xml.newSerializer();
		try
		{
            serializer.setOutput(os, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.startTag("", "gpx"); 
            LogbookList.writeGPXHeader(serializer);
            if (mExportSelected == -1)
				exportNavItemFolderGPX(database, serializer, mCurrentDirectory, "");
			else if (mExportSelected == -2)
			{
				int num = navItemList.size();
				for (int i = 0; i < num; i++)
					if (navItemList.get(i).mSelected == 1)
						exportNavItemFromListGPX(database, serializer, fileType, i);
			}
			else if (mExportSelected >= 0)
				exportNavItemFromListGPX(database, serializer, fileType, mExportSelected);
            serializer.endTag("", "gpx"); 
            serializer.endDocument();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return false;
		}     
		return true;
	}
}
