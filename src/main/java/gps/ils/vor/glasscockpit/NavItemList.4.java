/*
 * Exports navigation items from the database to KML, GIW or GPX files, and keeps the
 * folder-browsing state of the item list. An export starts in ExportNavItemsThread, which shows a
 * progress dialog and runs ExportNavItemsBegin on a worker thread with a read-only database.
 * ExportNavItemsBegin opens the file and picks an XML writer by format code. The writer walks
 * folders recursively or takes items from vorilsList, chosen by mExportSelected. All of these
 * methods share mCurrentDirectory, mDirectoryLevel and vorilsList with the list helpers below,
 * which insert items in sorted order, compute distance and bearing to a waypoint, and move up and
 * down the folder tree.
 */
package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.hardware.GeomagneticField;
import android.util.Xml;
import android.widget.AbsListView.OnScrollListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import org.xmlpull.v1.XmlSerializer;

public class NavItemList extends ListActivity {

	private ProgressDialog mProgressDialog;
	/**
	 * Index of the row being edited; GoBack and GoInsideDirectory reset it to -1 whenever the
	 * shown folder changes.
	 */
	private int mEditedPos = -1;

	/**
	 * Reference position for sorting, starting at -1000000, the value the code uses elsewhere for
	 * "not set"; FindListPositionToAdd copies the current position here before comparing items.
	 */
	private float mSortLongitude = -1000000;
	private float mSortLatitude = -1000000;
	/**
	 * Path of the shown folder: "" is the root, and deeper levels are joined with "/" by
	 * GoInsideDirectory, e.g. "Europe/France".
	 */
	private String mCurrentDirectory = "";
	/**
	 * Folder depth matching mCurrentDirectory; 0 means root, and GoBack does nothing at 0.
	 */
	private int mDirectoryLevel = 0;
	/**
	 * Export scope: -1 exports the whole current folder, -2 exports every list row whose mSelected
	 * is 1, and 0 or more exports that single vorilsList index.
	 */
	private int mExportSelected = -1;
	
	private int mContentType = 0;

	private SwipeDetector mSwipeDetector = new SwipeDetector();
	/**
	 * Current true track in degrees; while it is -1000000, GetDirection in track-up mode returns
	 * -1000000.
	 */
	private float mTRK_true = -1000000;
	/**
	 * GoBack and GoInsideDirectory only act while this is SCROLL_STATE_IDLE, so folder changes are
	 * ignored during a scroll or fling.
	 */
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;

	/**
	 * Created lazily on the first NotifyDataChanged call.
	 */
	private NavItemListAdapter mAdapter = null;
	/**
	 * True gives bearings from north (magnetic if NavigationEngine.ShowMagnetic); false gives
	 * bearings relative to mTRK_true.
	 */
	private boolean mDirNorthUp = true;

	/**
	 * Rows currently shown; mExportSelected and mEditedPos are indices into this list.
	 */
	ArrayList<VORILSListItem> vorilsList = new ArrayList<VORILSListItem>();

	/**
	 * Holds the directory level and first visible row saved when a folder is entered.
	 */
	private GoBackPosition mGoBack = new GoBackPosition();
	
	/**
	 * Opens the target file with append off, so an existing file is overwritten. Format codes 0
	 * and 6 go to the KML-style writer and 2 to the GPX writer. For any other code the file is
	 * closed empty. An open failure sends message 47 with the open-error string and stops. An
	 * IOException while writing or closing sends 47 with the write-error string.
	 */
	private void ExportNavItemsBegin(FIFDatabase database, String directory,
			String filename, int format) {
		File newFile = new File(FileOpenActivity.GetPath(directory, filename, format));

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(newFile, false);
			if (fos == null)
				return;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			MyPrefs.SendMessage(47,
					R.string.dialogs_FileOpenError, handlerProgress, "");
			return;
		}

		try {
			switch (format) { 
			case 0: //EXPORT_KML:
			case 6: //EXPORT_GIW:
				ExportNavItems(database, fos, format);
				break;

			case 2: //EXPORT_GPX:
				ExportNavItemsGPX(database, fos, format);
				break;
			}

			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			MyPrefs.SendMessage(47,
					R.string.dialogs_FileWriteError, handlerProgress, "");
		}

	}

	/**
	 * Writes a kml/Document whose name is the export path, or "Root" when the path is empty. Two
	 * runway line styles are defined first so that placemarks can refer to them. The items follow,
	 * chosen by mExportSelected. If the serializer throws, the exception is printed and false is
	 * returned with the document left unfinished.
	 */
	private boolean ExportNavItems(FIFDatabase database, FileOutputStream fo, int format) {
		XmlSerializer serializer = Xml.newSerializer();
		String path = mCurrentDirectory;
		
		// When the single selected row is a folder (type 100), the document is named after that
		// folder's path instead of the current one.
		if( mExportSelected >= 0 ) {
			VORILSListItem vil = vorilsList.get( mExportSelected ); 
			if( vil.ItemType == 100 )
			{
				path = FIFDatabase.AddFolderToPath(mCurrentDirectory, vil.Name);
			}
		}
		try {
			serializer.setOutput(fo, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag("", "kml");

			serializer.startTag("", "Document");

			serializer.startTag("", "name");
			if( path.length() > 0 )
				serializer.text(path);
			else
				serializer.text("Root");
			serializer.endTag("", "name");
			
			// KML colours are aabbggrr, so rwystyle0 is opaque blue and rwystyle1 opaque red (red
			// component aa); exportNavItemKML picks between them by runway direction.
			serializer.startTag("", "Style");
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

			if( mExportSelected == -1 )
				exportNavItemFolder(database, serializer, path, "", format, "");
			else if( mExportSelected == -2 ) {
				int vilCount = vorilsList.size();
				for( int i=0; i < vilCount; i++ ) {
					VORILSListItem vil = vorilsList.get( i );
					if( vil.mSelected == 1 )
						exportNavItemFromList( database, serializer, format, i );
				}
			} else if( mExportSelected >= 0 )
				exportNavItemFromList( database, serializer, format, mExportSelected );
			serializer.endTag("", "Document");
			serializer.endTag("", "kml");
			serializer.endDocument();
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Same selection rules as ExportNavItems, but writes one flat gpx element after
	 * LogbookList.writeGPXHeader. A single selected folder is expanded by exportNavItemFromListGPX
	 * rather than by changing the path. Any exception is printed and false is returned.
	 */
	private boolean ExportNavItemsGPX(FIFDatabase database, FileOutputStream fo, int format) {
		XmlSerializer serializer = Xml.newSerializer();
		
		try {
			serializer.setOutput(fo, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.setFeature(
					"http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			serializer.startTag("", "gpx");

			LogbookList.writeGPXHeader(serializer);
			
			if( mExportSelected == -1 )
				exportNavItemFolderGPX(database, serializer, mCurrentDirectory, "");
			else if( mExportSelected == -2 ) {
				int vilCount = vorilsList.size();
				for( int i=0; i < vilCount; i++ ) {
					VORILSListItem vil = vorilsList.get( i );
					if( vil.mSelected == 1 )
						exportNavItemFromListGPX( database, serializer, format, i );
				}
			} else if( mExportSelected >= 0 )
				exportNavItemFromListGPX( database, serializer, format, mExportSelected );
			
			serializer.endTag("", "gpx");
			serializer.endDocument();

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A folder row (type 100) exports its whole subtree. Any other row is reloaded from the
	 * database by ItemID and skipped when GetVI returns null.
	 */
	private void exportNavItemFromListGPX(FIFDatabase database, XmlSerializer serializer, int format, int index) throws IllegalArgumentException, IllegalStateException, IOException {
		VORILSListItem vil = vorilsList.get(index);

		if( vil.ItemType == 100 ) {
			String path = FIFDatabase.AddFolderToPath( mCurrentDirectory, vil.Name);
			exportNavItemFolderGPX(database, serializer, path, vil.Name);
		} else {					
			NavItem vi = database.GetVI(vil.ItemID);
			
			if (vi != null) {
				exportOneNavItemGPX(serializer, vi);
			}
		}
	}

	/**
	 * Format 0 writes a KML placemark and 6 goes to exportNavItemGIW; any other code writes
	 * nothing for the item.
	 */
	private void exportOneNavItem(XmlSerializer serializer, NavItem vi, int format) throws IllegalArgumentException, IllegalStateException, IOException {
		switch( format ) {
		case 0:
			exportNavItemKML(serializer, vi);
			break;
		case 6:
			exportNavItemGIW(serializer, vi);
			break;
		}
	}

	/**
	 * Depth-first export of one folder. It reports the path as progress message 4, and opens a
	 * Folder element only when foldername is non-empty, so the top-level call with "" writes the
	 * root contents straight into the Document. Subfolders come first, each recursing only when
	 * IsExportPossible agrees, and then this folder's own items. The Folder nesting therefore
	 * mirrors the directory tree. Returns true unless the serializer throws.
	 */
	boolean exportNavItemFolder(FIFDatabase database, XmlSerializer serializer, String path, String foldername, int format, String notes)
			throws IllegalArgumentException, IllegalStateException, IOException {

		MyPrefs.SendMessage(4, 0, handlerProgress, path+"\n"+getString(R.string.dialogs_PleaseWait));
		
		if (foldername.length() != 0) {
			serializer.startTag("", "Folder");
			serializer.startTag("", "name");
			serializer.text(foldername);
			serializer.endTag("", "name");
			
			// Only the GIW format (6) carries the folder's notes.
			switch( format ) {
			case 6:
				serializer.startTag("", "notes");
				serializer.text(notes);
				serializer.endTag("", "notes");
				break;
			}
			
			serializer.startTag("", "open");
			serializer.text("0");
			serializer.endTag("", "open");
		}

		Cursor cursor = database.GetVIFolderListBoxCursor(path);
		if (cursor != null) {
			cursor.moveToFirst();
			VORILSListItem vil;

			// The recursive call runs while this folder cursor is still open, so each nesting
			// level holds one open cursor until its loop ends.
			while (cursor.isAfterLast() == false) {
				vil = new VORILSListItem();
				database.FillVIFolderForListBox(vil, cursor);

				if (vil.ItemType == 100 && IsExportPossible(path, vil.Name, -1)) {
					String p2 = FIFDatabase.AddFolderToPath(path, vil.Name);
					exportNavItemFolder(database, serializer, p2, vil.Name, format, vil.Notes);
				} 

				cursor.moveToNext();
			}

			cursor.close();
		}
		
		cursor = database.GetVIItemsCursor(path);
		if (cursor != null) {
			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				NavItem vi = new NavItem();
				database.ReadVIItemFromCursor(vi, cursor);
				exportOneNavItem(serializer, vi, format);
				cursor.moveToNext();
			}

			cursor.close();
		}

		if (foldername.length() != 0) {
			serializer.endTag("", "Folder");
		}
		
		return true;
	}

	/**
	 * Same traversal as exportNavItemFolder, but GPX has no folder element here, so every waypoint
	 * of the subtree lands in one flat list.
	 */
	private boolean exportNavItemFolderGPX(FIFDatabase database, XmlSerializer serializer, String path, String foldername)
			throws IllegalArgumentException, IllegalStateException, IOException {

		MyPrefs.SendMessage(4, 0, handlerProgress, path+"\n"+getString(R.string.dialogs_PleaseWait));
		
		Cursor cursor = database.GetVIFolderListBoxCursor(path);
		if (cursor != null) {
			cursor.moveToFirst();
			VORILSListItem vil;

			while (cursor.isAfterLast() == false) {
				vil = new VORILSListItem();
				database.FillVIFolderForListBox(vil, cursor);

				if (vil.ItemType == 100 && IsExportPossible(path, vil.Name, -1)) {
					String p2 = FIFDatabase.AddFolderToPath(path, vil.Name);
					exportNavItemFolderGPX(database, serializer, p2, vil.Name);
				} 

				cursor.moveToNext();
			}

			cursor.close();
		}
		
		cursor = database.GetVIItemsCursor(path);
		if (cursor != null) {
			cursor.moveToFirst();

			while (cursor.isAfterLast() == false) {
				NavItem vi = new NavItem();
				database.ReadVIItemFromCursor(vi, cursor);
				exportOneNavItemGPX(serializer, vi);
				cursor.moveToNext();
			}

			cursor.close();
		}

		return true;
	}

	/**
	 * Writes one wpt with lat and lon attributes. The name, cmt (notes) and desc elements are
	 * always written; ele is written only when elevation is not -1000000.
	 */
	private void exportOneNavItemGPX(XmlSerializer serializer, NavItem vi) throws IllegalArgumentException, IllegalStateException, IOException {
		serializer.startTag("", "wpt");
		serializer.attribute("", "lat", ""+vi.Latitude);
		serializer.attribute("", "lon", ""+vi.Longitude);
		
		// elevation is stored in feet, GPX expects metres
		if (vi.Elev != -1000000) {
			serializer.startTag("", "ele");
			// E.g. Elev 1000 ft gives about 304.8 m; float arithmetic may add trailing digits to
			// the text.
			serializer.text(""+vi.Elev * 0.3048F);
			serializer.endTag("", "ele");
		}

		serializer.startTag("", "name");
		serializer.text(vi.Name);
		serializer.endTag("", "name");

		serializer.startTag("", "cmt");
		serializer.text(vi.Notes);
		serializer.endTag("", "cmt");

		serializer.startTag("", "desc");
		serializer.text(vi.Description);
		serializer.endTag("", "desc");

		serializer.endTag("", "wpt");
	}
	
	/**
	 * Only item types accepted by IsThisValidNavItem produce a Placemark. A localizer item gets
	 * rwystyle0 when MagDirection is below 180 (e.g. 90) and rwystyle1 otherwise (e.g. 270). A
	 * localizer with a known runway length is drawn as a line. Any other item, including a
	 * localizer without a runway length, becomes a Point at altitude 0.
	 */
	private void exportNavItemKML(XmlSerializer serializer, NavItem vi) throws IllegalArgumentException, IllegalStateException, IOException {
		if (NavItem.IsThisValidNavItem(vi.ItemType)) {
			serializer.startTag("", "Placemark");

			if (NavItem.HasLocalizer(vi.ItemType)) {
				serializer.startTag("", "styleUrl");
				if (vi.MagDirection < 180) {
					serializer.text("#rwystyle0");
				} else {
					serializer.text("#rwystyle1");
				}
				serializer.endTag("", "styleUrl");
			}

			serializer.startTag("", "name");
			serializer.text(vi.Name);
			serializer.endTag("", "name");

			serializer.startTag("", "description");
			serializer.text(vi.Notes);
			serializer.endTag("", "description");
			
			if (NavItem.HasLocalizer(vi.ItemType) && vi.RWYLength != -1000000) {
				if (NavItem.HasLocalizer(vi.ItemType)) {
					double endArrow[] = new double[4];
					// CountRunwayEndCoordinates must run before RWYEndLongitude and RWYEndLatitude
					// are read below; CountEndArrow then fills the two arrowhead points.
					vi.CountRunwayEndCoordinates();
					vi.CountEndArrow(endArrow);

					// runway line with an arrow at its end, elevation in metres
					serializer.startTag("", "LineString");
					serializer.startTag("", "coordinates");
					// KML order is lon,lat,alt: threshold, runway end, first arrow point, second
					// arrow point, then back to the runway end, which closes the arrowhead.
					// endArrow[0] and [2] are used as longitudes, [1] and [3] as latitudes.
					serializer.text(""
							+ vi.Longitude + "," + vi.Latitude + ","
							+ (vi.Elev * 0.3048F) + " "
							+ vi.RWYEndLongitude + ","
							+ vi.RWYEndLatitude + ","
							+ (vi.Elev * 0.3048F) + " "
							+ endArrow[0] + "," + endArrow[1] + ","
							+ (vi.Elev * 0.3048F) + " "
							+ endArrow[2] + "," + endArrow[3] + ","
							+ (vi.Elev * 0.3048F) + " "
							+ vi.RWYEndLongitude + ","
							+ vi.RWYEndLatitude + ","
							+ (vi.Elev * 0.3048F) + "");
					serializer.endTag("", "coordinates");
					serializer.endTag("", "LineString");
				}
			} else {
				serializer.startTag("", "Point");
				serializer.startTag("", "coordinates");
				serializer.text("" + vi.Longitude + "," + vi.Latitude + "," + 0);
				serializer.endTag("", "coordinates");
				serializer.endTag("", "Point");
			}
			serializer.endTag("", "Placemark");
		}
	}

	/**
	 * KML/GIW counterpart of exportNavItemFromListGPX; a selected folder is exported with empty
	 * notes.
	 */
	private void exportNavItemFromList(FIFDatabase database, XmlSerializer serializer, int format, int index) throws IllegalArgumentException, IllegalStateException, IOException {
		VORILSListItem vil = vorilsList.get(index);

		if( vil.ItemType == 100 ) {
			String path = FIFDatabase.AddFolderToPath( mCurrentDirectory, vil.Name);
			exportNavItemFolder(database, serializer, path, vil.Name, format, "");
		} else {					
			NavItem vi = database.GetVI(vil.ItemID);
			
			if (vi != null) {
				exportOneNavItem(serializer, vi, format);
			}
		}
	}

	/**
	 * Fixes the screen orientation and shows an indeterminate dialog on the UI thread, then
	 * exports on a worker thread. If GetReadOnlyDatabase returns null, nothing is written and
	 * message 2 is not sent. Otherwise the database is closed and message 2 is posted to
	 * handlerProgress after the export. DismissProgress removes the dialog and restores the
	 * orientation.
	 */
	private void ExportNavItemsThread(final String directory,
			final String filename, final int format) {
		FIFActivity.FixCurrentOrientation(this);
		
		mProgressDialog = ProgressDialog.show(this,
				getString(R.string.dialogs_Exporting),
				getString(R.string.dialogs_PleaseWait), true);
		
		Thread CheckFilesThread = new Thread() {
			public void run() {
				FIFDatabase database = GetReadOnlyDatabase(2, handlerProgress);
				if( database != null ) {
					ExportNavItemsBegin(database, directory, filename, format);
					database.Close();
					MyPrefs.SendMessage(2, 0, handlerProgress, "");
				}
			}
		};
		
		CheckFilesThread.start();
	}
	
	/**
	 * The first call creates and attaches the adapter, and later calls only refresh it; both paths
	 * unlock touch on the swipe detector.
	 */
	private void NotifyDataChanged() {
		if (mAdapter==null) {
			mAdapter = new NavItemListAdapter();
			setListAdapter(mAdapter);
			mSwipeDetector.UnlockTouch();
		} else {
			mAdapter.notifyDataSetChanged();
			mSwipeDetector.UnlockTouch();
		}
	}
	
	/**
	 * Exceptions from dismiss are swallowed, and the field is cleared only when dismiss succeeds;
	 * the requested orientation is restored in every case.
	 */
	private void DismissProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			try {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch (Exception e) {
			}
		}

        FIFActivity.SetRequestOrientation(this);
	}


	/**
	 * Linear scan returning the first index whose row sorts after vil1 by CompareVIListItems, or
	 * the list size to append. An empty list gives 0. Because the test is strictly less than zero,
	 * a new item goes after existing equal items. E.g. if vil1 is not less than rows 0 and 1 but
	 * less than row 2, the result is 2.
	 */
	private int FindListPositionToAdd(VORILSListItem vil1) {
		VORILSListItem vil2;
		int count = vorilsList.size();
		int i = 0;

		if (count != 0) {
			mSortLatitude = NavigationEngine.currLatitude;
			mSortLongitude = NavigationEngine.currLongitude;

			for (i = 0; i < count; i++) {
				vil2 = vorilsList.get(i);

				if ( CompareVIListItems(vil1, vil2) < 0) {
					return i;
				}
			}
		}

		return i;		
	}
	
	/**
	 * Builds a list row. When vi is given, its fields override the notes argument and the database
	 * adds further list-box info. The ItemID is either looked up by name and notes in the current
	 * folder (first match, else 0) or copied from vi. Returns the insert index when sorting; an
	 * unsorted append always returns 0.
	 */
	private int AddNewItemToList(FIFDatabase database, String name, String notes, int itemType, NavItem vi, boolean AddItemID, int showOnMap, boolean sort) {
		VORILSListItem vil = new VORILSListItem();

		vil.Name = name;
		vil.Notes = notes;
		vil.ShowOnMap = showOnMap;
		vil.ItemType = itemType;
		vil.IssueDate = -1;
		
		if (vi != null) {
			vil.Notes = vi.Notes;
			vil.Latitude = vi.Latitude;
			vil.Longitude = vi.Longitude;
			vil.IssueDate = vi.IssueDate;
			vil.IssueType = vi.IssueType;
			vil.CountryCode = vi.countryCode;
			vil.ICAO = vi.ICAOCode;
			vil.RWYLength = vi.RWYLength;
			vil.Detail = vi.Detail;
			vil.DescentAngle = vi.DescentAngle;
			vil.TrueDirection = vi.TrueDirection;
			vil.Elev = vi.Elev;
			vil.ThresholdCrossAltitude = vi.ThresholdCrossAltitude;
			vil.path = vi.Path;
			
			database.GetAdditionListBoxInfo(vil, true, vi.PathID);

			if (AddItemID) {
				// One-element array used as an out parameter for the first matching item ID.
				int itemIDs[] = new int[1];
				int qt;
				qt = database.CheckIfVIExists(mCurrentDirectory, vi.Name, vi.Notes, itemIDs, null );
				if (qt > 0)
					vil.ItemID = itemIDs[0];
				else
					vil.ItemID = 0;
			} else
				vil.ItemID = vi.ItemID;
		}
		
		int pos = 0;
		if( sort ) {
			pos = FindListPositionToAdd( vil );
			vorilsList.add(pos, vil);
		} else {
			vorilsList.add(vil);
		}
		
		return pos;
	}

	/**
	 * Returns -1000000 when no current position is known. Otherwise the distance from
	 * GetDistanceBetween is divided by 1000 (12500 becomes 12.5) and passed to convertDist with
	 * unit code 1.
	 */
	private float GetDistanceToWPT(VORILSListItem vil) {
		if ((NavigationEngine.currLatitude != -1000000)
				&& (NavigationEngine.currLongitude != -1000000)) {
			
				double fDistance;
	
				fDistance = NavigationEngine.GetDistanceBetween(NavigationEngine.currLatitude, NavigationEngine.currLongitude, vil.Latitude, vil.Longitude);
				
				fDistance = fDistance / 1000.0;
				fDistance = NavigationEngine.convertDist(fDistance, 1);
				
				return (float) fDistance;
		}

		return -1000000;		
	}

	/**
	 * Bearing from the current position to the item. North-up with magnetic display subtracts the
	 * local declination, which is positive east: 100 true with +3 gives 97. Track-up subtracts
	 * mTRK_true: bearing 30 with track 350 gives -320 before RepairCourse.
	 */
	private float GetDirection(VORILSListItem vil) {
		double direction = NavigationEngine.GetBearingTo(NavigationEngine.currLatitude, NavigationEngine.currLongitude, vil.Latitude, vil.Longitude);
		direction = NavigationEngine.ConsolidateBearing(direction);

		if (mDirNorthUp) {
			if ( NavigationEngine.ShowMagnetic ) {
				direction = direction - GetDeclination(vil.Latitude, vil.Longitude);
				direction = NavigationEngine.RepairCourse( direction );
			}
		} else {
			if (mTRK_true == -1000000)
				return -1000000;

			direction = direction - mTRK_true;
			direction = NavigationEngine.RepairCourse(direction);
		}
	
		return (float) direction;
	}
	
	/**
	 * Declination in degrees for the given point at a fixed 500 m altitude and the current time.
	 */
	private float GetDeclination(double latitude, double longitude) {
		float altitude = 500;
		long timeMillisUTC = System.currentTimeMillis();

		GeomagneticField mGeomagneticField = new GeomagneticField(
				(float) latitude, (float) longitude, altitude, timeMillisUTC);

		return mGeomagneticField.getDeclination();
	}
	
	
	/**
	 * Returns 1 or 2 when the row matches NAV1 or NAV2 by notes, name and current folder, all
	 * compared ignoring case; otherwise 0. NAV1 is tested first, so a station set on both radios
	 * yields 1. A row with ItemID -1 always yields 0.
	 */
	private int getItemActive(VORILSListItem vil) {
		
		if( vil.ItemID == -1 )
			return 0;
		
		if( vil.Notes.equalsIgnoreCase( NavigationEngine.mNAV1.Notes) && vil.Name.equalsIgnoreCase( NavigationEngine.mNAV1.Name) && mCurrentDirectory.equalsIgnoreCase( NavigationEngine.mNAV1.Path) )
			return 1;
		
		if( vil.Notes.equalsIgnoreCase( NavigationEngine.mNAV2.Notes) && vil.Name.equalsIgnoreCase( NavigationEngine.mNAV2.Name) && mCurrentDirectory.equalsIgnoreCase( NavigationEngine.mNAV2.Path) )
			return 2;
			
		return 0;
	}

	/**
	 * openRoot jumps straight to the root. Otherwise one folder is removed, and its name comes
	 * back in foldername[0] for the refill call. In nearest, find or WWW mode the refill gets an
	 * empty name and the saved positions in mGoBack are cleared. The level is clamped so it never
	 * goes below 0.
	 */
	private void GoBack( boolean openRoot ) {
		if( mDirectoryLevel != 0 && mScrollState == OnScrollListener.SCROLL_STATE_IDLE ) {
			String foldername[] = new String[1];
			
			if( openRoot ) {
				mCurrentDirectory = "";
				mDirectoryLevel = 0;
				foldername[0] = "";
			} else {
				mCurrentDirectory = FIFDatabase.RemoveLastFolderFromPath(mCurrentDirectory,foldername);
				mDirectoryLevel--;
			}

			if( mDirectoryLevel < 0 )
				mDirectoryLevel = 0;

			String name;
			
			if (IsNearestOrFindOrWWW()) {
				name = "";
				
				mGoBack.resetAll();
				
				FillListBoxThread( name, "", -1, false, false );
			} else {
				name = foldername[0];
				
				FillListBoxThread( name, "", -1, false, true );
			}
			
			mContentType = 0;
			mEditedPos = -1;
		}
	}

	/**
	 * Saves the current level and first visible row before descending. The root joins without a
	 * separator, so "" plus "Europe" gives "Europe", and then "Europe/France". Ignored while the
	 * list is scrolling.
	 */
	private void GoInsideDirectory( String name, boolean nearest ) {
		if( mScrollState != OnScrollListener.SCROLL_STATE_IDLE )
			return;
		
		mGoBack.set( mDirectoryLevel, getListView().getFirstVisiblePosition() );
		
		if (mDirectoryLevel == 0) {
			mCurrentDirectory = new StringBuilder(String.valueOf(mCurrentDirectory)).append(name).toString();
		} else
			mCurrentDirectory = new StringBuilder(String.valueOf(mCurrentDirectory)).append("/").append(name).toString();

		mDirectoryLevel++;
		
		FillListBoxThread("[..]", "", -1, nearest, false );
		
		mEditedPos = -1;
	}
}
