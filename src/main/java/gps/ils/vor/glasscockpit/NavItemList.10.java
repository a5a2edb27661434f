/*
 * Shows navigation items from a database tree in an Android list and handles selecting, exporting,
 * sending and opening them. All of these work on the shared vorilsList. The selection helpers
 * change each item's mSelected, pass the count to mSwipeDetector and redraw the list.
 * displayBottomMenu then picks the bottom panel from mBottomButtonsState and that count. Sending
 * goes SendDialog, then SendItemsThread, which writes a file to the temp directory on a worker
 * thread and reports back by posting message codes to handlerProgress. PDF folder creation is
 * chosen by mDirectoryLevel, and NavItemListAdapter draws each row straight from vorilsList by
 * position.
 */
package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * This class represents a custom list with navigation items.
 */
public class NavItemList extends ListActivity {
	/**
	 * Set by SendItemsThread and createPDF_FoldersThread just before they start their worker
	 * thread, so the two share this one reference.
	 */
	private ProgressDialog mProgressDialog;
	private int mBottomButtonsState = 0; // defines how the bottom menu should look: 0 standard, 1 import
	private String mCurrentDirectory = ""; // current directory in our navigation tree
	private int mDirectoryLevel = 0; // level of our navigation and nesting: 0 root, 1 country, 2 airport
	
	/**
	 * When false, the adapter makes the icon area of every row unclickable, so openNavigateMenu
	 * cannot be reached from a row icon.
	 */
	private boolean mShowNAVInMenu = false; 
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	private boolean mHideUI = false;
	/**
	 * Unit label added after the rounded runway length in runway rows.
	 */
	private String mRWYLenghtUnit = "";
	/**
	 * Passed with each row's IssueDate to SetIssueTypeIcon.
	 */
	private int mCurrentDays = -1;
	/**
	 * Passed to SetDirectionArrow for every row that shows a direction arrow.
	 */
	private boolean mDirNorthUp = true;
	/**
	 * The adapter is built on this same list, so a change made here shows only after
	 * NotifyDataChanged; getView and getEmailSubject index it by row position.
	 */
	ArrayList<VORILSListItem> vorilsList = new ArrayList<VORILSListItem>(); // List is used in this global context as it is shown as list.
	
	
	/**
	 * This method lets the user choose a format and sends the items
	 *  @param int selected, Selected item position or -1 / -2 for several items
	 */		
	private void SendDialog(final int selected) {
		// The order of these strings fixes the ids 0, 1 and 2 handled in menuItemPressed, so
		// reordering them means changing that switch too.
		String[] menuItems = 
		{ 
			getString(R.string.navItemList_KML), 
			getString(R.string.navItemList_GIW),
			getString(R.string.RouteList_GPX) };

		CustomMenu cm = new CustomMenu(this);
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
		cm.setItems(menuItems);
		
		// Specify directly all actions for menu items
		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
			public void menuItemPressed(int id, int pos) {
				switch (id) {
				case 0:
					SendItemsThread(selected, 0); // KML
					break;
				case 1:
					SendItemsThread(selected, 6); // GIW
					break;
				case 2:
					SendItemsThread(selected, 2); // GPX
					break;
				}
			}
		}, new CustomMenuDlg.OnDetachedFromWindow() {
			public void detachedFromWindow() {
			}
		}, mHideUI);

		dlg.setTitleBarVisibility(1);
		// The dialog is not shown while the activity is finishing.
		if (!isFinishing())
			dlg.show();
	}

	/**
	 * This method sends files in a separate thread according user's request
	 *  @param int selected, Selected item position or -1 / -2 for several items
	 *  @param int format, Selected format
	 */		
	private int mExportSelected = -1; // selected item
	private void SendItemsThread(final int selected, final int format) {
		mExportSelected = selected;
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);

		// start the send thread
		Thread sendThread = new Thread() {
			public void run() {
				// Assigned in the worker thread; getEmailSubject itself sets mEmailSubject only
				// for -1 and -2, so this assignment is what covers a single item.
				mEmailSubject = getEmailSubject(selected);

				String fileName = "";

				// Each format code maps to a fixed file name, for example 6 gives NavItems.giw.
				// Any other code posts message 2 and returns without opening the database.
				switch (format) {
				case 0:
					fileName = "NavItems.kml";
					break;
				case 2:
					fileName = "NavItems.gpx";
					break;
				case 6:
					fileName = "NavItems.giw";
					break;
				default:
					MyPrefs.SendMessage(2, 0, handlerProgress, "");
					return;
				}

				FIFDatabase db = GetReadOnlyDatabase(2, handlerProgress);
				// When the database cannot be opened, no export runs and message 36 is not posted
				// from this thread.
				if (db != null) {
					ExportNavItemsBegin(db, DataFolderDlg.GetTempDirectory(), fileName, format);
					db.Close();

					// The path sent with message 36 is built the same way as the export target,
					// for example the temp directory followed by "/NavItems.gpx" for format 2.
					String str = DataFolderDlg.GetTempDirectory() + "/" + fileName;
					MyPrefs.SendMessage(36, 0, handlerProgress, str);
				}
			}
		};
		sendThread.start();
	}
	
	private String mEmailSubject = "";
	/**
	 * Both -1 and -2 give the app name plus " - " and the waypoints label. Any other value indexes
	 * vorilsList, so it must be a valid position or get throws. An item named LKPR gives the app
	 * name followed by " - LKPR".
	 */
	private String getEmailSubject(int selected) {
		String subject;
		switch (selected) {
		case -2:
			subject = getString(R.string.app_name) + " - " + getString(R.string.navItemList_Waypoints);
			mEmailSubject = subject;
			break;
		case -1:
			subject = getString(R.string.app_name) + " - " + getString(R.string.navItemList_Waypoints);
			mEmailSubject = subject;
			break;
		default:
			VORILSListItem vil = (VORILSListItem) vorilsList.get(selected);
			subject = getString(R.string.app_name) + " - " + vil.Name;
			break;
		}
		return subject;
	}
	
	private void openWPTInAnotherApplication(VORILSListItem vil) {
		openWPTInAnotherApplication(this, vil.Latitude, vil.Longitude);
	}
	
	/**
	 * For lat 50.1 and lon 14.2 the URI is "geo:50.1,14.2?q=50.1%2C14.2&z=16", because Uri.encode
	 * escapes the comma. Any exception is printed and swallowed, including
	 * ActivityNotFoundException when no app handles ACTION_VIEW.
	 */
	public static void openWPTInAnotherApplication(Context context, double lat, double lon) {
		try {
			String uriBegin = "geo:" + lat + "," + lon;
			String query = lat + "," + lon;
			String encodedQuery = Uri.encode(query);
			String uriString = uriBegin + "?q=" + encodedQuery + "&z=16";
			Uri uri = Uri.parse(uriString);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 *  invert selection
	 */
	private void invertSelection() {
		try {
			int selNum = 0; // Count of selected items
			for (VORILSListItem vil : vorilsList) {
				if (vil.ItemType == 101) { // back item is never selected
					vil.mSelected = 0;
					continue;
				}
				if (vil.mSelected == 1) {
					vil.mSelected = 0;
					continue;
				}
				if (vil.mSelected == 0) {
					vil.mSelected = 1;
					selNum++;
				}
			}
			mSwipeDetector.SetSelectedNum(selNum);
			NotifyDataChanged();
		} catch (Exception e) {
		}
	}
	
	/**
	 *  select all items
	 */
	private void selectAll() {
		// Each row except type 101 is set to 1 and counted, so a back row plus three waypoints
		// gives a count of 3, which then drives the bottom menu.
		try {
			int selNum = 0; // Count of selected items
			for (VORILSListItem vil : vorilsList) {
				if (vil.ItemType == 101) { // back item is never selected
					vil.mSelected = 0;
					continue;
				}
				vil.mSelected = 1;
				selNum++;
			}
			mSwipeDetector.SetSelectedNum(selNum);
			NotifyDataChanged();
			displayBottomMenu();
		} catch (Exception e) {
		}
	}
	
	/**
	 *  display bottom menu
	 */
	private void displayBottomMenu() {
		// Import state 1 shows only the import panel, whatever is selected.
		if (mBottomButtonsState == 1) {
			((LinearLayout) findViewById(R.id.layoutImportMain)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.layoutSelection)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.layoutPasteMain)).setVisibility(View.GONE);
		} else {
			// With nothing selected, the paste panel appears only when isPastePossible returns
			// true.
			if (mSwipeDetector.GetSelectedNum() == 0) { // there are no selected items, show standard controls

				if (isPastePossible())
					((LinearLayout) findViewById(R.id.layoutPasteMain)).setVisibility(View.VISIBLE);
				else
					((LinearLayout) findViewById(R.id.layoutPasteMain)).setVisibility(View.GONE);
				
				((LinearLayout) findViewById(R.id.layoutSelection)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.layoutImportMain)).setVisibility(View.GONE);

			} else {
				((LinearLayout) findViewById(R.id.layoutSelection)).setVisibility(View.VISIBLE);
				
				// Export and send stay visible but are disabled when the current directory does
				// not allow exporting several items (-2).
				if (IsExportPossible(mCurrentDirectory, null, -2)) {
					((LinearLayout) findViewById(R.id.layoutExport)).setEnabled(true);
					((LinearLayout) findViewById(R.id.layoutSend)).setEnabled(true);
				}
				else {
					((LinearLayout) findViewById(R.id.layoutExport)).setEnabled(false);
					((LinearLayout) findViewById(R.id.layoutSend)).setEnabled(false);
				}
				
				
				((LinearLayout) findViewById(R.id.layoutPasteMain)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.layoutImportMain)).setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 *  export selected items
	 */
	private void exportSelected() {
		// Shows a toast instead of opening the export activity when exporting from this directory
		// is not allowed.
		if (!IsExportPossible(mCurrentDirectory, "", -2)) {
			InfoEngine.Toast(NavItemList.this, R.string.navItemList_ExportWDNotAllowed, Toast.LENGTH_SHORT);
		} else {
			OpenExportActivity(-2);
		}
	}

	/**
	 *  send selected items
	 */
	private void sendSelected() {
		if (!IsExportPossible(mCurrentDirectory, "", -2)) {
			InfoEngine.Toast(NavItemList.this, R.string.navItemList_ExportWDNotAllowed, Toast.LENGTH_SHORT);
		} else {
			SendDialog(-2);
		}
	}
	
	/**
	 *  Show import bottom buttons
	 *  @param int action = 0 standard or 1 import
	 */
	private void showImportBottomButtons(int action) {
		// The state is stored first because displayBottomMenu reads mBottomButtonsState.
		mBottomButtonsState = action;
		displayBottomMenu();
	}

	/**
	 *  Navigates to an automatically created VNAV item
	 */
	private void onAutoVNAVPressed(VORILSListItem vil) {
		NavItem ni = VNAVDlg.getAutoVNAV(vil, mCurrentDirectory);
		// getAutoVNAV may return null, and then nothing happens; otherwise the item is saved in
		// its file string form.
		if (ni != null) {
			SaveSelectedItemAndFinish(ni.FormatStringToFile(), false, -1);
		}
	}

	/**
	 *  Opens the VNAV options dialog
	 */
	private void onOptionsVNAVPressed(VORILSListItem vil) {
		// The dialog hands back the chosen item, which is saved the same way as an automatic VNAV
		// item.
		VNAVDlg dlg = new VNAVDlg(this, vil, mCurrentDirectory, new VNAVDlg.OnNavigateListener() {
			public void navigate(NavItem ni) {
				SaveSelectedItemAndFinish(ni.FormatStringToFile(), false, -1);
			}
		}, mHideUI);
		if (!isFinishing())
			dlg.show();
	}
	
	/**
	 * Delegates to CompareVIListItems, so the sort order is defined there.
	 */
	class CompareVORILS implements Comparator<VORILSListItem> {
		public int compare(VORILSListItem vil1, VORILSListItem vil2) {
			return CompareVIListItems(vil1, vil2);
		}
	}
	
	// This class holds saved content of the list
	public class SavedState {
		public String mCurrentDirectory = "";
		public int mDirectoryLevel = 0;
		public int mContentType = 0;
		public NearestDlg mNearestDialog = null;
		public SwipeDetector mSwipeDetector = null;
		ArrayList<VORILSListItem> vorilsList = null;
	}

	
	/**
	 * a class to hold latitude and longitude with a waypoint id while deleting an item
	 */
	class DeleteFarItem {
		double Latitude;
		double Longitude;
		int ItemID;
	}
	

	/**
	 * This function asks the user whether to create folders for pdfs for all airports.
	 * position is a position in the navItemList where we are currently
	 */
	
	private void createPDF_FoldersDialog(final VORILSListItem vil, final int position) {
		// Cancel does nothing; OK starts folder creation on a worker thread.
		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() {
			public void cancelPressed() {
			}
		}, new MessageDlg.OKListener() {
			public void okPressed(String edit) {
				createPDF_FoldersThread(vil);
			}
		}, mHideUI);
		dlg.setTitle(R.string.navItemList_WantCreateFoldersTitle);
		dlg.setMessage(R.string.navItemList_WantCreateFoldersText);
		dlg.setTitleIcon(R.drawable.stop);
		if (!isFinishing())
			dlg.show();
	}
	
	private void createPDF_FoldersThread(final VORILSListItem vil) {
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.navItemList_CreatingFolders), getString(R.string.dialogs_PleaseWait), true);

		// start the thread
		Thread thread = new Thread() {
			public void run() {
				FIFDatabase db = GetReadOnlyDatabase(2, handlerProgress);
				if (db != null) {
					createPDF_Folders(db, vil);
					db.Close();
				}
				
				// Posted whether or not the database opened, after any folder work.
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		thread.start();
	}

	/**
	 * This function creates folders for pdfs for all airports according to the current directory level.
	 */
	private boolean createPDF_Folders(FIFDatabase db, VORILSListItem vil) {
		// Level 0 covers every country, level 1 uses the row's name as the country, and level 2
		// takes the second "/" segment of mCurrentDirectory; "World database/Spain" gives "Spain".
		// Other levels return false.
		boolean worked;
		switch (mDirectoryLevel) {
		case 0:
			worked = createPDF_FolderForAllWorldDatabase(db);
			break;
		case 1:
			worked = createPDF_FolderForCountry(db, vil.Name, 1);
			break;
		case 2:
			String[] parts = mCurrentDirectory.split("[/]");
			// Throws if mCurrentDirectory has no "/" segment after the first.
			worked = createPDF_FolderForCountry(db, parts[1], 1);
			break;
		default:
			worked = false;
			break;
		}

		return worked;
	}
	
	/**
	 * Walks the country folders under "World database" and creates airport folders for each. It
	 * returns true even when the cursor is null.
	 */
	public static boolean createPDF_FolderForAllWorldDatabase(FIFDatabase db) {
		Cursor dbCursor = db.GetVIFolderListBoxCursor("World database");
		if (dbCursor != null) {
			// Get first item
			dbCursor.moveToFirst();
			while (dbCursor.isAfterLast() == false) {
				VORILSListItem vil = (VORILSListItem) new VORILSListItem();
				db.FillVIFolderForListBox(vil, dbCursor);
				createPDF_FolderForCountry(db, vil.Name, 1);
				dbCursor.moveToNext();
			}
			dbCursor.close();
		}
		return true;
	}

	public static boolean createPDF_FolderForCountry(FIFDatabase db, String country, int level) {
		// Column 0 holds the country code and column 1 the ICAO code of each airport in the
		// country's Airports folder.
		Cursor dbCursor = db.getAllICAOCodesCursorInFolder("World database/" + country + "/Airports");
		if (dbCursor != null) {
			dbCursor.moveToFirst();
			while (dbCursor.isAfterLast() == false) {
				String countryCode = dbCursor.getString(0);
				String icao = dbCursor.getString(1);
				// Codes shorter than three characters get no folder.
				if (icao.length() >= 3) {
					File pdfICAO = new File(DataFolderDlg.getPDF_ICAO_Directory(countryCode, icao, level));
					// mkdirs creates any missing parent folders and does nothing if the folder
					// already exists; its result is ignored, so this method always returns true.
					pdfICAO.mkdirs();
				}
				dbCursor.moveToNext();
			}
			dbCursor.close();
		}
		return true;
	}
	
	
	/**
	 * This inner class is used to select during the back path to the last selected element
	 */
	class GoBackPosition {
		/**
		 * Holds one list position per nesting level, all starting as NONE_POSITION (-1).
		 */
		private static final int MAX_LEVEL = 30;
		public static final int NONE_POSITION = -1;
		private int[] mPositions;

		public GoBackPosition() {
			mPositions = new int[MAX_LEVEL];
			resetAll();
		}
		private void resetAll() {
			for (int i = 0; i<MAX_LEVEL; i++)
				mPositions[i] =  NONE_POSITION;
		}
		
		public boolean set(int level, int pos) {
			// The bound is MAX_LEVEL-1, so only levels 0 to 28 are accepted; level 29 is rejected
			// and its slot stays -1.
			if (level < 0 || level >= MAX_LEVEL-1)
				return false;
			mPositions[level] =  pos;
			return true;
		}
		public int get(int level) {
			if (level < 0 || level >= MAX_LEVEL-1)
				return NONE_POSITION;
			return mPositions[level];
		}
		public String toString() {
			// Lists all 30 slots, each followed by ", ", trailing separator included.
			String str = "";
			for (int i = 0; i<MAX_LEVEL; i++) 
				str += mPositions[i] + ", ";
			return str;
		}
	}

	
	// Layout of a list row
	private int rowID = R.layout.row; // Row ID
	
	// _____________________________ ADAPTER _____________________________________________
	class NavItemListAdapter extends ArrayAdapter<VORILSListItem> {
		NavItemListAdapter() {
			super(NavItemList.this, rowID, vorilsList); // Our own row
		}
// ********************************* View **********************************************		
		public View getView(final int position, View convertView, ViewGroup parent) {
// ******************** Reuse view or create it **************
			View row = convertView;
			// Reuses a recycled row when one is given, so every field below must be set on every
			// call; otherwise values from an earlier item would remain.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(rowID, parent, false);
			}
			VORILSListItem vil = vorilsList.get(position);
			if (vil != null) {
				// ********************** Selection box layout *******************
				SwipeDetector.SetBackgroundResource(row, vil.mSelected);

				ImageView iconDoNotShow = (ImageView) row.findViewById(R.id.doNotShowOnMap);
				iconDoNotShow.setVisibility(View.GONE);
				
				TextView label = (TextView) row.findViewById(R.id.label);

				String rwyLengthStr = "";
				switch (vil.ItemType) {
				case 7: // runway
					// Converts with mode 0 and rounds by adding 0.5 and truncating, so 2499.6
					// shows as 2500 followed by the unit.
					rwyLengthStr = "  " + ((int) (0.5f + NavigationEngine.convertRWYDimension(vil.RWYLength, 0)))
					+ " " + mRWYLenghtUnit;
					label.setText(vil.Name + rwyLengthStr);
					break;
				case 10: // ILS marker
					// Detail 1, 2 and 3 prefix IM, MM and OM; any other detail shows the plain
					// name.
					switch (vil.Detail) {
					case 1:
						label.setText("IM " + vil.Name);
						break;
					case 2:
						label.setText("MM " + vil.Name);
						break;
					case 3:
						label.setText("OM " + vil.Name);
						break;
					default:
						label.setText(vil.Name);
					}
					break;
				
				case 50:
					String directionStr;
					if (NavigationEngine.ShowMagnetic) {
						// In magnetic mode the local declination is subtracted from the true
						// direction and the result is normalised by RepairCourse.
						directionStr = NavItem.GetCourseString(NavigationEngine.RepairCourse(vil.TrueDirection - GetDeclination(vil.Latitude, vil.Longitude)));
					}
					else {
						directionStr = NavItem.GetCourseString(vil.TrueDirection);
					}
					
					// Suffix R when DescentAngle is above 1.5, otherwise L.
					if (vil.DescentAngle > 1.5f) {
						label.setText(vil.Name + " " + directionStr + " R");
					}
					else {
						label.setText(vil.Name + " " + directionStr + " L");
					}
					break;
				default:
					label.setText(vil.Name);
				}
				
				TextView notes = (TextView) row.findViewById(R.id.notes);
				// Empty notes, ICAO and info fields are set GONE, so they take no space in the
				// row.
				if (vil.Notes.length() == 0)
					notes.setVisibility(View.GONE);
				else {
					notes.setText(vil.Notes);
					notes.setVisibility(View.VISIBLE);
				}

				TextView icao = (TextView) row.findViewById(R.id.icao);
				if (vil.ICAO.length() == 0)
					icao.setVisibility(View.GONE);
				else {
					icao.setText(vil.ICAO);
					icao.setVisibility(View.VISIBLE);
				}

				TextView vhfs = (TextView) row.findViewById(R.id.vhfs);
				if (vil.Info.length() == 0)
					vhfs.setVisibility(View.GONE);
				else {
					vhfs.setText(vil.Info);
					vhfs.setVisibility(View.VISIBLE);
				}
				
				// ***************** Direction and distance ********************
				ImageView iconDir = (ImageView) row.findViewById(R.id.directionicon);
				TextView labeldist = (TextView) row.findViewById(R.id.labeldist);
				labeldist.setTextColor(Color.WHITE);
				if (NavItem.IsThisValidNavItem(vil.ItemType)) {					
					float distance = GetDistanceToWPT(vil);
					// -1000000.0f marks an unknown distance and shows "?". Otherwise it is rounded
					// to one decimal: 12.345 becomes round(123.45)/10 = 12.3.
					if (distance != -1000000.0f) {
						labeldist.setText(String.valueOf(Math.round(distance * 10.0f) / 10.0f)); // round with 1 decimal
						
						float direction = GetDirection(vil);
						// The same marker value hides the arrow when the direction is unknown.
						if (direction == -1000000.0f)
							iconDir.setVisibility(View.GONE);
						else {
							NavItem.SetDirectionArrow(iconDir, direction, mDirNorthUp);
							iconDir.setVisibility(View.VISIBLE);
						}
					} else {
						labeldist.setText("?");
						iconDir.setVisibility(View.GONE);
					}
				} else {
					labeldist.setText("");
					iconDir.setVisibility(View.GONE);
				}
				// ***************** Issue icon and label ***********************
				ImageView icon = (ImageView) row.findViewById(R.id.issueicon);
				NavItem.SetIssueTypeIcon(icon, vil.IssueDate, mCurrentDays);
				TextView it = (TextView) row.findViewById(R.id.issuetype);
				NavItem.SetIssueTypeLabel(it, vil.IssueType);
				
				// ****************** Icon **********************
				ImageView icon1 = (ImageView) row.findViewById(R.id.icon);
				icon1.setImageResource(NavItem.GetIconID(vil.ItemType, vil.IconType, vil.Detail));
				
				ImageView iconLock = (ImageView) row.findViewById(R.id.iconlock);
				// ****************** Colors of items active in NAV1 or NAV2 ***************
				int color = Color.WHITE;
				// Items active in NAV1 or NAV2 take that NAV colour and never show a lock.
				switch (getItemActive(vil)) {
				case 1:
					color = FIFRenderer.COLOR_NAV1_INT;
					iconLock.setVisibility(View.GONE);
					break;
				case 2:
					color = FIFRenderer.COLOR_NAV2_INT;
					iconLock.setVisibility(View.GONE);
					break;
				default:
					if ( ! FIFLicence.IsLicenceOK()) {
						// Without a licence, folder rows show a lock unless their name or the
						// current directory contains "World database". Other rows use
						// IsItemTrialFree(position), so the lock follows the row's position, not
						// the item.
						if (vil.ItemType == 100) {
							// files
							if (vil.Name.contains("World database") || mCurrentDirectory.contains("World database")) // no lock if there is "World database" in the path 
								iconLock.setVisibility(View.GONE);
							else
								iconLock.setVisibility(View.VISIBLE);
						} else {
							// waypoints
							if  (FIFLicence.IsItemTrialFree(position))
								iconLock.setVisibility(View.GONE);
							else
								iconLock.setVisibility(View.VISIBLE);
						}
					} else {	
						iconLock.setVisibility(View.GONE);
					}
					break;
				}

				// The colour applies to the four text views only; the distance label stays white.
				label.setTextColor(color);
				notes.setTextColor(color);
				icao.setTextColor(color);
				vhfs.setTextColor(color);


				// ******************** set on click listener for icon (opens the navigate menu) ***********
				RelativeLayout rl = (RelativeLayout) row.findViewById(R.id.linearLayoutIcons);
				// Folder and back rows (100, 101) never get an icon listener. The listener is
				// always reset because rows are recycled, and otherwise a reused row could keep an
				// earlier row's listener.
				switch (vil.ItemType) {
				case 100:
				case 101:
					rl.setOnClickListener(null);
					rl.setClickable(false);
					break;
				default:
					if (mShowNAVInMenu) {
						setOnClickListener(rl, position);
						rl.setClickable(true);
					}
					else {
						rl.setOnClickListener(null);
						rl.setClickable(false);
					}
				}
				
				
				
				// ************************** Set path ******************************
				
				TextView pathView = (TextView) row.findViewById(R.id.databasePath);
				// The database path line is shown only for items that carry a path.
				if (vil.path.isEmpty()) {
					pathView.setVisibility(View.GONE);
				}
				else {
					pathView.setVisibility(View.VISIBLE);
					pathView.setText(vil.path);
				}
			}
			return row;
		}
		
		private void setOnClickListener(RelativeLayout rl, final int pos) {
			// The listener captures the row position, so openNavigateMenu receives the index into
			// vorilsList as it stood when the row was drawn.
			rl.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   openNavigateMenu(pos);
				   }
				});
		}
	};
}
