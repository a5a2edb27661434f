/*
 * Shows the user's navigation items and folders from FIFDatabase as an Android list, where the
 * current folder is a path string and its depth is tracked in mDirectoryLevel. Adding a folder or
 * item, and clearing history, each run on a worker thread that opens the database, writes, updates
 * navItemList and then posts numbered messages to handlerProgress. handlerProgress runs those
 * messages on the thread that built the activity, where it updates or dismisses the progress
 * dialog, shows toasts and selects a new row. New rows are inserted at a sorted position.
 * CompareVIListItems orders folders before items, and items by name, text search or distance. Two
 * import helpers reshape Austrian and Polish VRP records into the app's item form before they are
 * stored.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.NavItemHistory;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;
import java.util.ArrayList;

public class NavItemList extends ListActivity  {

	// remembers list positions for each folder level
	class GoBackPosition
	{
		private static final int MAX_LEVEL = 30;
		public static final int NONE_POSITION = -1;
		private int[] mPositions = new int[MAX_LEVEL];

		public GoBackPosition()
		{
			resetAll();
		}

		private void resetAll()
		{
			for (int i = 0; i < MAX_LEVEL; i++)
				mPositions[i] = NONE_POSITION;
		}

		/**
		 * Accepts depths 0 to 28 only, because the test is against MAX_LEVEL - 1. Slot 29 is
		 * therefore never read, and a depth of 29 or a negative depth returns NONE_POSITION.
		 */
		public int get(int level)
		{
			if ((level >= 0) && (level < MAX_LEVEL - 1))
				return mPositions[level];
			return NONE_POSITION;
		}

		/**
		 * Uses the same 0 to 28 range as get. A depth outside it stores nothing and returns false.
		 */
		public boolean set(int level, int position)
		{
			if ((level >= 0) && (level < MAX_LEVEL - 1))
			{
				mPositions[level] = position;
				return true;
			}
			return false;
		}

		/**
		 * Lists all 30 slots, each followed by ", ", so the text ends with a trailing separator.
		 */
		@Override
		public String toString()
		{
			String s = "";
			for (int i = 0; i < MAX_LEVEL; i++)
				s = s + mPositions[i] + ", ";
			return s;
		}
	}

	// sorted by to internal settings
	private static final int SORT_BY_NAME = 0;
	/**
	 * CompareVIListItems reads mSortBy to choose between name, distance and text-search ordering
	 * of non-folder items.
	 */
	private static final int SORT_BY_DIST = 1;
	private static final int SORT_BY_TEXT_SEARCH = 2;
	
	/**
	 * Request codes passed to startActivityForResult so that the returning result can be matched
	 * to the activity that produced it.
	 */
	private static final int EDIT_ACTIVITY = 10100;
	private static final int FOLDER_ACTIVITY = 10101;
	private static final int EXPORT_ACTIVITY = 10102;
	private static final int IMPORT_ACTIVITY = 10103;
	public static final String NEAREST_DEF = "NavItem";
	
	private static final int MENUITEM_DELETE = 10000;
	private static final int MENUITEM_EDIT = 10001;
	private static final int MENUITEM_RENAME_F = 10003;
	private static final int MENUITEM_DELETE_F = 10004;
	private static final int MENUITEM_COPY =10005;
	private static final int MENUITEM_PASTE =10006;
	private static final int MENUITEM_DELETEFAR = 10009;
	private static final int MENUITEM_OPEN_FOLDER_WITH = 10010;
	private static final int MENUITEM_SETCOORDTOSIM = 10011;
	private static final int MENUITEM_VHF = 10012;
	private static final int MENUITEM_EXPORT = 10013;
	private static final int MENUITEM_SRSS = 10014;
	private static final int MENUITEM_PDF = 10015;
	private static final int MENUITEM_EXPORT_CORR = 10017;
	private static final int MENUITEM_METAR = 10018;
	private static final int MENUITEM_EDIT_ALL_FOLDER = 10019;
	private static final int MENUITEM_PASTE_WITH_SHIFT = 10020;
	private static final int MENUITEM_OPEN_PARENT_FOLDER = 10021;
	private static final int MENUITEM_DELETE_SEL = 10022;
	private static final int MENUITEM_OPEN_FOLDER = 10023;
	private static final int MENUITEM_SHOW_IN_MAP = 10024;
	private static final int MENUITEM_EXPORT_SEL = 10025;
	private static final int MENUITEM_SEND_SEL = 10026;
	private static final int MENUITEM_SEND = 10027;
	private static final int MENUITEM_SEND_COORD = 10028;
	private static final int MENUITEM_SELECT_ALL = 10029;
	private static final int MENUITEM_EDIT_ROOT = 10031;
	private static final int MENUITEM_SHARE_ROOT = 10032;
	private static final int MENUITEM_NAVIGATE_ROOT = 10033;
	private static final int MENUITEM_NEAREST_ROOT = 10034;
	private static final int MENUITEM_TOOLS_ROOT = 10035;
	private static final int MENUITEM_NEAREST_DIALOG = 10036;
	private static final int MENUITEM_NAV1_DIRECT_TO = 10037;
	private static final int MENUITEM_NAV2_DIRECT_TO = 10038;
	private static final int MENUITEM_NAV1_HP = 10039;
	private static final int MENUITEM_NAV1_LOC_APPROACH = 10040;
	private static final int MENUITEM_NAV1_ILS_APPROACH = 10041;
	private static final int MENUITEM_INVERT_SELECTION = 10042;
	private static final int MENUITEM_NAV1_VNAV_AUTO = 10043;
	private static final int MENUITEM_NAV1_VNAV_OPTIONS = 10044;
	private static final int MENUITEM_CREATE_PDF_FOLDERS = 10045;
	private static final int MENUITEM_DELETE_ROOT = 10046;	
	private static final int MENUITEM_DENSITY_ALT_CALC = 10047;	
	private static final int MENUITEM_NOTAM = 10048;
	
	private static final int PDF_ACTIVITY = 10106;
	private static final int METAR_ACTIVITY = 10107;
	private static final int VHF_ACTIVITY = 10105;
	private static final int DELETEFAR_ACTIVITY = 10104;
	private static final int HP_EDIT_ACTIVITY = 10108;
	private static final int NOTAM_QUERY_ACTIVITY = 10109;
	private static final int NOTAM_LIST_ACTIVITY = 10110;
	
	private static final String AUSTRALIA_IMPORT = "AustraliaFIF.gpx";
	private static final String AUSTRIA_VRP = "AustriaVRPs_FIF.kml";
	private static final String POLAND_VRP_IMPORT = "PolandVRP_UTF.gpx";
	/**
	 * The two values mBottomButtonsState can take.
	 */
	private static final int BOTTOM_BUTTOM_IMPORT_FILE = 1; 
	private static final int BOTTOM_BUTTON_HIDEN = 0;
	private static final String WWW_FILE_NAME = "wwwfilename.wpt";

	private int mBottomButtonsState = BOTTOM_BUTTON_HIDEN;
	private String mFileForImport = "";
	private ProgressDialog mProgressDialog;
	private int mEditedPos = -1;
	private String mSelectedName = "";	// selected type
	private String mSelectedPath = "";	// selected path
	private String mSelectedNotes = "";
	private int mSelectedID = -1;
	/**
	 * -1000000.0f marks "no position entered". When either coordinate still holds it, distance
	 * sorting falls back to sorting by name.
	 */
	private float mSortLongitude = -1000000.0f;		// used for sort by distance
	private float mSortLatitude = -1000000.0f;
	private boolean mSaveToPreferences = true;
	private String mLastSearchedString = "";
	private String mCurrentDirectory = "";
	/**
	 * CheckSelectedPath sets this to the number of '/' in the path plus one. AddItem treats any
	 * value above 0 as a subfolder, which needs a licence.
	 */
	private int mDirectoryLevel = 0;		// level of directory tree
	private int mSortBy = SORT_BY_NAME;
	private boolean mSaveCurrPos = false;
	private boolean mEnableShowInMap = false;
	private boolean mShowNAVInMenu = false;
	private int mExportSelected = -1;
	private String mEmailSubject = "";
	private int mMakeILSItemID = -1;
	// list items searching
	private boolean mUseListSearching = false;
	// sorting and filtering
	public static boolean mShowIFR = true;
	public static boolean mShowVFR = true;
	public static final String VFR_IFR_FILTER_KEY = "navItemListVFR_IFR_Filter";
	
	// search by text constants
	private static final int NAME_ICAO_FIND = 5;		// used for search by name / icao
	private static final int TEXT_FIND = 2;			// used for search by text
	
	// content types constant
	public static final int SHOW_ALL = 0;
	public static final int SHOW_VFR_ONLY = 1;
	public static final int SHOW_IFR_ONLY = 2;
	
	private static final int NAV_LIST = 0;
	private static final int NEAREST = 1;
	private static final int WWW = 3;
	private static final int HISTORY = 4;
	/**
	 * Static, so one copied item ID is shared by every instance of this activity.
	 */
	private static int mCopyItemID = -1;		// ID of the item that is used for copy/paste 
	

	// content type mode
	private int mContentType = NAV_LIST;		// content type (navigation list or list on www)
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	private boolean mHideUI = false;
	
	// Opensource databases import
	private static final String KML_RWY_STYLE0 = "rwystyle0";
	private static final String KML_RWY_STYLE1 = "rwystyle1";
	private String mRWYLenghtUnit = "";
	
	// Other
	private float mTRK_true = -1000000.0f;
	private int mCurrentDays = -1;	
	// Global static configuration flags 
	private static boolean mEnableEditWorldDatabase = false;     // enable hidden function to edit databases
	private int mScrollState = 0;
		
	// NavList related
	private NavItemListAdapter mAdapter = null;      
	private int rowID = R.layout.row;
	private boolean mDirNorthUp = true;
	
	/**
	 * Worker threads add to and clear this list directly. The UI is then told through
	 * handlerProgress messages.
	 */
	private ArrayList<NavListItem> navItemList = new ArrayList<NavListItem>(256);	// NavList items will be added in threads
	
	private static final int MAX_COUNT_FOR_VHFS = 2000;		// limit of stations for VHF distance calculation
	
	// Go back position
	private GoBackPosition mGoBack = new GoBackPosition();

	//handler used for various messages such as dismiss progress, update list, toasts
	//Message contains "what" =int considering message type and "Bundle(Map)" field (for example "message" = "text")
	Handler handlerProgress = new Handler()
	{
		// The Bundle carries a "message" string and an int "total". Depending on what, "total" is
		// a progress value, a list position, a string resource ID or a latitude. Any exception is
		// printed rather than thrown, so one bad message does not end the app.
		public void handleMessage(Message msg)
		{
            try
            {
                int newItemID;
			    String messageText = msg.getData().getString("message");
				// A missing text becomes "". Case 15 then fails inside Float.valueOf, and that
				// failure is caught below.
				if (messageText == null) messageText = "";
				int what = msg.what;
				switch (what)
				{
					case 1:		// set progress
						mProgressDialog.setProgress(msg.getData().getInt("total"));
						break;

					case 2:		// hide progress
						// -1 is passed as the position when no new row was added. Case 7 passes
						// the position returned by AddNewItemToList instead.
						onMsgFinish(-1);
						break;

					case 3:		// toast
						InfoEngine.Toast((NavItemList)NavItemList.this, messageText, Toast.LENGTH_LONG);
						break;

					case 4:		// progress message
						mProgressDialog.setMessage(messageText);
						break;

					case 5:		// set progress max
						mProgressDialog.setMax(msg.getData().getInt("total"));
						break;

					case 6:		// set selection
						int selection = msg.getData().getInt("total");
						setSelection(selection);
						break;

					case 7:		// new item added
						newItemID = msg.getData().getInt("total");
						onMsgFinish(newItemID);
						break;

					case 15:
						// messageText = end longitude (string) 
						// msg.getData().getInt("total") = end latitude
						MakeILSAndFinish(mMakeILSItemID, Float.valueOf(messageText), msg.getData().getInt("total"));
						break;

					case 22:
						// The soft keyboard is hidden before the edit-all thread starts.
						getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
						EditAllInFolderThread();							
						break;

					case 36:
						// messageText = file to send
						DismissProgress();
						Tools.SendFileByEmail(NavItemList.this, messageText, mEmailSubject);
						break;

					case 47:	// toast with string resource
						InfoEngine.Toast((NavItemList)NavItemList.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
						break;

					case 48:	// progress message with string resource
						// Null-checked here, unlike case 4, so this message is harmless when no
						// dialog exists.
						if (mProgressDialog != null) mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
						break;

					case 93:
						onFindPressed(null);
						break;
				}
                
			
            }
            catch (Exception e)
            {
                 e.printStackTrace();
            }
			
		}
		
	};
	

	
	// ----------- Add folder -------------------------------------------
	private void AddFolder(String name, String notes, int showOnMap)
	{
		// TestName returning true means the text contains something disallowed. The toast appends
		// GetBadString. The name is checked before the notes, and the first failure returns before
		// any dialog or thread starts.
		if (NavItem.TestName(name)== true)
		{
			InfoEngine.Toast(NavItemList.this, getString(R.string.navItemList_BadFolderName) + " " + NavItem.GetBadString(), Toast.LENGTH_LONG);
			return;
		}
		if (NavItem.TestName(notes)== true)
		{
			InfoEngine.Toast(NavItemList.this, getString(R.string.navItemList_BadFolderNotes) + " " + NavItem.GetBadString(), Toast.LENGTH_LONG);
			return;
		}
		
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(NavItemList.this, getString(R.string.dialogs_Adding), getString(R.string.dialogs_PleaseWait), true); 			
		
		new Thread(){
			public void run(){
				
				FIFDatabase db = GetReadWriteDatabase(2);
				if (db == null) return;
				
				// The code treats -1 as a failed insert, -2 as a folder of that name already
				// existing, and anything else as the new folder's ID.
				long newFolderID = db.InsertNewVIFolder(mCurrentDirectory, name, true, -1, notes, -1, showOnMap);

				if (newFolderID == -1)	// new folder - error
				{
					Tools.SendMessage(47, R.string.navItemList_UnableCreateFolder, handlerProgress, "");
					Tools.SendMessage(2, 0, handlerProgress, "");
				}
				else
				if (newFolderID == -2)	// folder exists
				{
					Tools.SendMessage(47, R.string.navItemList_FolderExists, handlerProgress, "");
					Tools.SendMessage(2, 0, handlerProgress, "");
				}
				else	// new folder OK
					Tools.SendMessage(7, 
							AddNewItemToList(db, name, notes, 100, null, true, showOnMap, true), 
							handlerProgress, "");
				// The database is closed only after the list update, because AddNewItemToList does
				// not use it for folders but still receives it.
				db.Close();
			
			}
		}.start();
		
		
	}
	

	///////////////////////////////// <H1> Add Item </H1> /////////////////////////////////////////////////////////////////////////////
	private void AddItem()
	{
		// The sentinel coordinates are passed with setCurrPos false, so they are never sent to the
		// edit screen.
		AddItem(false, -1000000.0f, -1000000.0f);
		
	}
		
	private void AddItem(boolean setCurrPos, float currLat, float currLon)
	{
		// try to add subfolder, but licence is not Ok
		if ((mDirectoryLevel > 0) && (FIFLicence.isLicenceOk() == false))
		{
			FIFLicence.showLicenceDlg(this, this, mHideUI);
			return;
		}
		// The edit screen returns its result through startActivityForResult under EDIT_ACTIVITY,
		// with the current directory as the target path.
		final Intent intent = new Intent(NavItemList.this,NavItemEdit.class);		// wait for activity
		intent.putExtra("VORILSActionNew", "New");
		intent.putExtra("Path", mCurrentDirectory);
		// The current position is sent as strings, and only when asked for.
		if (setCurrPos == true)
		{
			intent.putExtra("SaveCurrPos", "true");
			intent.putExtra("currLatitude", String.valueOf(currLat));
			intent.putExtra("currLongitude", String.valueOf(currLon));
		}
		startActivityForResult(intent, EDIT_ACTIVITY);		

	}
	
	
	/**
	 * Rebuilds a NavItem from its serialized string form, then hands it to the worker-thread
	 * insert.
	 */
	private void AddNewItem(String StringVI)
	{ 
		NavItem vi = new NavItem();
		vi.TranslateString(StringVI);
		AddNewItemThread(vi);
	}
	
	/**
	 * CheckIfVIExists gives a negative value on read error, 0 when no item with this name and
	 * notes is in the current directory, and a positive value when one is. The method returns
	 * false only on read error. A failed write or a duplicate still returns true after sending its
	 * toast and the dismiss message.
	 */
	private boolean AddNewItem(FIFDatabase db, NavItem vi)
	{
		// check duplicity
		int testUpdate = db.CheckIfVIExists(mCurrentDirectory, vi.Name, vi.Notes, null, null);
		
		if (testUpdate < 0)
		{
			Tools.SendMessage(47, R.string.dialogs_DatabaseReadError, handlerProgress, "");
			Tools.SendMessage(2, 0, handlerProgress, "");							
			return false;
		}
		if (testUpdate == 0) // insert new
		{
			if (db.InsertVItoTable(mCurrentDirectory, vi) == true)
			{
				// refreshTextOnly is true, so the row's ItemID is looked up again by name and
				// notes rather than taken from vi.
				Tools.SendMessage(7, 
						AddNewItemToList(db, vi.Name, vi.Notes, vi.ItemType, vi, true, 1, true), 
						handlerProgress, "");	
			}
			else
			{
				Tools.SendMessage(47, R.string.dialogs_DatabaseWriteItemError, handlerProgress, "");
				Tools.SendMessage(2, 0, handlerProgress, "");							
			}
			return true;
		}
		// item exists
		Tools.SendMessage(47, R.string.navItemList_ItemExists, handlerProgress, "");
		Tools.SendMessage(2, 0, handlerProgress, "");							
		return true;
	}
	
	/**
	 * Must be called on the UI thread because it shows the dialog. Only the database work moves to
	 * the worker.
	 */
	private void AddNewItemThread(final NavItem vi)
	{
		HideKeyboard();
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(NavItemList.this, getString(R.string.dialogs_Adding), getString(R.string.dialogs_PleaseWait), true); 			
		new Thread(){
			public void run(){
				FIFDatabase db = GetReadWriteDatabase(2);
				if (db == null) return;

				AddNewItem(db, vi);
				db.Close();
			}
		}.start();
		
		
	}
	/**
	 * Builds a display row. With a NavItem it copies the item's fields and lets
	 * GetAdditionListBoxInfo fill in more. With refreshTextOnly it fetches the stored ID, or 0 if
	 * the item is not found. It returns the sorted insert index from FindListPositionToAdd, but 0
	 * when the row is appended instead.
	 */
	private int AddNewItemToList(FIFDatabase db, String name, String notes, int itemType, NavItem vi, boolean insertSort, int showOnMap, boolean refreshTextOnly)
	{
		// get text list information
		NavListItem vii = new NavListItem();	// only temporary
		vii.Name = name;
		vii.Notes = notes;
		vii.ShowOnMap = showOnMap;
		vii.ItemType = itemType;
		// -1 stays as the issue date for rows built without a NavItem, such as folders.
		vii.IssueDate = -1;
		if (vi != null)		// fill information using NavItem
		{	
			vii.Notes = vi.Notes;
			vii.Latitude = vi.Latitude;
			vii.Longitude = vi.Longitude;
			vii.IssueDate = vi.IssueDate;
			vii.IssueType = vi.IssueType;
			vii.CountryCode = vi.countryCode;
			vii.ICAO = vi.ICAOCode;
			vii.RWYLength = vi.RWYLength;
			vii.Detail = vi.Detail;	
			vii.DescentAngle = vi.DescentAngle;
			vii.TrueDirection = vi.TrueDirection;
			vii.Elev = vi.Elev;
			vii.ThresholdCrossAltitude = vi.ThresholdCrossAltitude;
			vii.path = vi.Path;
			
			db.GetAdditionListBoxInfo(vii, true, vi.PathID);
			
			if (refreshTextOnly == true)
			{
				int[] id = new int[1];
				if (db.CheckIfVIExists(mCurrentDirectory, vi.Name, vi.Notes, id, null) > 0 )
					vii.ItemID = id[0];
				else	// probably no more in database
					vii.ItemID = 0;
			}
			else
				vii.ItemID = vi.ItemID;
		}

		// when insert sort
		int addedAtPosition = 0;
		if (insertSort == true)
		{
			// find position to add
			int pos = FindListPositionToAdd(vii);
			addedAtPosition = pos;
			navItemList.add(pos, vii);
			return pos;
		}
		else
		{ 
			navItemList.add(vii);
		}
		
		return addedAtPosition;
	}
	
	/**
	 * Runs without a progress dialog and sends no message, so the user sees nothing when it
	 * finishes.
	 */
	private void AddVIToHistoryThread(final NavItem vi)
	{
		new Thread(){
			public void run(){
				FIFDatabase db = GetReadWriteDatabase(38);
				if (db == null) return;

				NavItemHistory hi = new NavItemHistory();
				hi.AddToHistory(db, vi);
				db.Close();
			}
		}.start();
		
		
	}
	
	
	
	// -------------------------  Get VRPs from AUSTRIA opensource database
	private boolean CheckAustriaVRP(NavItem vi)
	{
		// Names shorter than 3 characters are rejected. Example: "ABNORTH" gives ICAOCode "LOAB"
		// and Name "NORTH", and "LOAB" is removed from the notes. replaceAll reads the code as a
		// regex, but letters alone match literally.
		if (vi.Name.length() < 3) 
		{
			Log.d("AAA", "Excluded1: " + vi.Name + "   /    " + vi.Notes);
			return false;
		}

		char first = vi.Name.charAt(0);
		char second = vi.Name.charAt(1);
		// Only two uppercase ASCII letters at the start are accepted, so a name beginning in
		// lowercase is logged and rejected.
		if ((first >= 'A') && (first <= 'Z') && (second >='A') && (second <= 'Z'))
		{
			vi.ICAOCode = "LO" + vi.Name.substring(0, 2).toUpperCase().trim();
			vi.Name = vi.Name.substring(2).toUpperCase().trim();
			vi.ItemType = 6;
			vi.Detail = 1;
			vi.VFRIFR = 1;
			vi.Notes = vi.Notes.replaceAll(vi.ICAOCode, "").trim();
			vi.Notes = FirstLetterUpperCase(vi.Notes);
			return true;
		}
		Log.d("AAA", "Excluded2: " + vi.Name + "   /    " + vi.Notes);
		return false;
	}


	
	
	/////////////////////////////////////////// <H3> Get and convert POLAND VRP opensource database </H3> //////////
	private boolean CheckPolandVRPs(NavItem vi)
	{
		
		// Notes containing "NDB " or "VOR " are rejected before the name is examined.
		if ((vi.Notes.contains("NDB ")) || (vi.Notes.contains("VOR ")))
		{
			Log.d("AAA", "Excluded1: " + vi.Name + " / " + vi.Notes);
			return false;
		}
		
		// The name must have at least 6 characters with a space at index 4. Example: "EPAB NORTH"
		// gives ICAOCode "EPAB" and Name "NORTH".
		if ((vi.Name.length() < 6) || (vi.Name.charAt(4) != ' '))
		{
			Log.d("AAA", "Excluded2: " + vi.Name + " / " + vi.Notes);
			return false;
		}
		
		vi.ICAOCode = vi.Name.substring(0, 4).trim();
		vi.Name = vi.Name.substring(4).trim();
		vi.ItemType = 6;
		vi.Detail = 1;
		vi.VFRIFR = 1;
		// expand shortened names
		if (vi.Name.equalsIgnoreCase("ALPHA"))	vi.Name = "ALFA";
		else
		if (vi.Name.equalsIgnoreCase("CHARL"))	vi.Name = "CHARLIE";
		else
		if (vi.Name.equalsIgnoreCase("FOXTR"))	vi.Name = "FOXTROT";
		else
		if (vi.Name.equalsIgnoreCase("JULIE"))	vi.Name = "JULIETT";
		else
		if (vi.Name.equalsIgnoreCase("NOVEM"))	vi.Name = "NOVEMBER";
		else
		if (vi.Name.equalsIgnoreCase("SIERR"))	vi.Name = "SIERRA";
		else
		if (vi.Name.equalsIgnoreCase("UNIFO"))	vi.Name = "UNIFORM";
		else
		if (vi.Name.equalsIgnoreCase("WHISK"))	vi.Name = "WHISKY";
		
		vi.Name = FirstLetterUpperCase(vi.Name);
		vi.Notes = FirstLetterUpperCase(vi.Notes);

		return true;

	}
	
	
	// ----------------------------------------- <H1> Check selected local path</H1> ------------------------------------------------
	private void CheckSelectedPath(String newDirectory)
	{
		// must check if path is valid in database
		if (newDirectory.length() == 0) return;
		
		// count levels
		int len = newDirectory.length();
		// The depth is the slash count plus one, so "A/B/C" gives level 3.
		int level = 1; 
		for (int index = 0; index < len; index++)
			if (newDirectory.charAt(index) == '/') level++;

		// check in db
		FIFDatabase db = GetReadOnlyDatabase(38, handlerProgress);
		if (db == null) return;
		
		// Only a path that the database resolves to an ID above 0 replaces mCurrentDirectory and
		// mDirectoryLevel. Otherwise both keep their old values.
		if (db.GetVIPathID(newDirectory, false) > 0)
		{
			mCurrentDirectory = newDirectory;
			mDirectoryLevel = level;		// folder level		
		}
		
		db.Close();
	}
	
	
	private void ClearHistoryThread()
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(NavItemList.this, getString(R.string.navItemList_ClearingHistory) , getString(R.string.dialogs_PleaseWait), true);

		Thread t = new Thread() {
			public void run() {

				// The in-memory list is emptied first, on the worker thread, and message 2
				// dismisses the dialog once the database is cleared.
				navItemList.clear();	// clear the list before the history is deleted in database
				FIFDatabase db = GetReadWriteDatabase(2);
				if (db == null) return;

				db.ClearAllHistory();
				db.Close();
				
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		};
		t.start();
	}
		
	
	
	//--------------------------------------------------@CopmareVIListItems----------------------------------------------------
	private int CompareVIListItems (NavListItem vii1, NavListItem vii2)
	{		
		// folders
		if ((vii1.ItemType >= 100) && (vii2.ItemType >= 100))
		{
			if (vii1.ItemType > vii2.ItemType) return -1;
			if (vii1.ItemType < vii2.ItemType) return 1;
			return (vii1.Name.compareToIgnoreCase(vii2.Name));  
		}

		// items
		if (vii1.ItemType < 100 && (vii2.ItemType < 100))
		{
			// Text-search mode is handed to compareVIListItemsTextsearch. Distance mode needs both
			// sort coordinates to be set and otherwise compares names.
			if (mSortBy == SORT_BY_TEXT_SEARCH)
			{
				return (compareVIListItemsTextsearch(vii1, vii2));
			}
			else
			if (mSortBy == SORT_BY_NAME)
			{
				return (vii1.Name.compareToIgnoreCase(vii2.Name));  
			}
			else
			if (mSortLatitude == -1000000.0f)		// not entered position
			{
				return (vii1.Name.compareToIgnoreCase(vii2.Name));
			}
			else
			if (mSortLongitude == -1000000.0f)		// not entered position
			{
				return (vii1.Name.compareToIgnoreCase(vii2.Name));
			}
			else		 
			{
				// The nearer item sorts first, and equal distances count as equal without a name
				// tiebreak.
				double distVI1 = NavigationEngine.GetDistanceBetween(mSortLatitude, mSortLongitude, vii1.Latitude, vii1.Longitude); 
				double distVI2 = NavigationEngine.GetDistanceBetween(mSortLatitude, mSortLongitude, vii2.Latitude, vii2.Longitude);
				if (distVI1 < distVI2) return -1;
				if (distVI1 > distVI2) return 1;
				return 0;
			}		
		}
		
		// folders are before other items 
		if (vii1.ItemType > vii2.ItemType) return -1;
		if (vii1.ItemType < vii2.ItemType) return 1;
		return (vii1.Name.compareToIgnoreCase(vii2.Name));
	}
	

	/**
	 * Copies only the name, notes, coordinates and type. Every other NavItem field keeps the value
	 * set by the NavItem constructor.
	 */
	private NavItem CreateVIFromWwwItem(NavListItem vii)
	{
		NavItem vit = new NavItem();
		vit.Name = vii.Name;
		vit.Notes = vii.Notes;
		vit.Latitude = vii.Latitude;
		vit.Longitude = vii.Longitude;
		vit.ItemType = vii.ItemType;
		return vit;
	}
	
}
