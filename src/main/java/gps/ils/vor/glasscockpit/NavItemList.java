/*
 * Shows navigation items in a list screen that can hold a folder tree, nearest-item results, text
 * or name/ICAO search results, or items loaded from a web file. onCreate reads preferences and
 * intent extras to pick what to load, then starts one of the Fill/Search thread methods. Those
 * threads report back through handlerProgress, which either updates the progress dialog or
 * refreshes the list, labels and buttons on the UI thread. On a configuration change,
 * onRetainNonConfigurationInstance passes the directory, level, content type, list and swipe
 * detector to the next onCreate, which reuses them instead of reloading. The options menu is a
 * CustomMenuDlg that is built each time the system asks to prepare the menu.
 */
package gps.ils.vor.glasscockpit;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * State for one screen is kept in instance fields. The static fields (VFR/IFR filter, copied item
 * ID, world-database edit flag) are shared by every instance and outlive any single one.
 */
public class NavItemList extends ListActivity {

	// remembers list positions for each folder level, so going back restores the scroll
	class GoBackPosition {
		/**
		 * Size of the position array. set and get accept only levels below MAX_LEVEL - 1, so
		 * levels 0 to 28 are stored and level 29 is handled like any out-of-range level.
		 */
		private static final int MAX_LEVEL = 30;
		/**
		 * Marks a level with no remembered position. get also returns it for any level outside the
		 * stored range, so callers need no range check of their own.
		 */
		public static final int NONE_POSITION = -1;
		private int[] mPositions = new int[MAX_LEVEL];

		public GoBackPosition() {
			resetAll();
		}

		/**
		 * Called from the constructor, so a new instance starts with no remembered positions.
		 */
		private void resetAll() {
			for (int i = 0; i < MAX_LEVEL; i++)
				mPositions[i] = NONE_POSITION;
		}

		/**
		 * Stores pos and returns true only for levels 0 to 28. For example, set(29, 5) or set(-1,
		 * 5) stores nothing and returns false.
		 */
		public boolean set(int level, int pos) {
			if (level >= 0 && level < MAX_LEVEL - 1) {
				mPositions[level] = pos;
				return true;
			}
			return false;
		}

		/**
		 * Returns NONE_POSITION for negative levels and for levels 29 and above, even though slot
		 * 29 exists in the array.
		 */
		public int get(int level) {
			if (level >= 0 && level < MAX_LEVEL - 1)
				return mPositions[level];
			return NONE_POSITION;
		}

		@Override
		public String toString() {
			String str = "";
			for (int i = 0; i < MAX_LEVEL; i++)
				str = str + mPositions[i] + ", ";
			return str;
		}
	}

	private final static String WWW_FILE_NAME			= "wwwfilename.wpt";

	private ProgressDialog mProgressDialog;
	

	// file name for import
	private final static String POLAND_VRP_IMPORT 		= "PolandVRP_UTF.gpx";
	private final static String AUSTRALIA_IMPORT  		= "AustraliaFIF.gpx";
	private final static String AUSTRIA_VRP 			= "AustriaVRPs_FIF.kml";
	
	private final static String KML_RWY_STYLE0 				= "rwystyle0";
	private final static String KML_RWY_STYLE1 				= "rwystyle1";
	private final static String EXPORT_AIRAC_CYCLE 			= "1803";

	/**
	 * Chooses which bottom button set is shown. It starts hidden, and onCreate switches to the
	 * import buttons only when mFileForImport is not empty.
	 */
	private final static int BOTTOM_BUTTOM_IMPORT_FILE	= 1;
	private final static int BOTTOM_BUTTON_HIDEN   		= 0;
	private int mBottomButtonsState        				= BOTTOM_BUTTON_HIDEN;
	
	/**
	 * Filled from the "ImportExternalFile" extra. It is cleared when the activity is rebuilt from
	 * retained state, so the import buttons appear only on a fresh creation.
	 */
	private String mFileForImport 					= "";

	private final static int EDIT_ACTIVITY  		= 10100;
	private final static int FOLDER_ACTIVITY 		= 10101;
	private final static int EXPORT_ACTIVITY  		= 10102;
	private final static int IMPORT_ACTIVITY  		= 10103;
	private final static int DELETEFAR_ACTIVITY 	= 10104;
	private final static int VHF_ACTIVITY 			= 10105;
	private final static int PDF_ACTIVITY			= 10106;
	private final static int METAR_ACTIVITY			= 10107;

	private final static int ITEM_NOT_ACTIVE		= 0;
	private final static int ITEM_ACTIVE_NAV1		= 1;
	private final static int ITEM_ACTIVE_NAV2		= 2;

	private final static int MAX_COUNT_FOR_VHFS		= 2000;

	/**
	 * Every action ID here is distinct, starting at 10000 with gaps, so one integer identifies one
	 * action.
	 */
	private final static int MENUITEM_DELETE				= 10000;
	private final static int MENUITEM_EDIT					= 10001;
	private final static int MENUITEM_RENAME_F				= 10003;
	private final static int MENUITEM_DELETE_F				= 10004;
	private final static int MENUITEM_COPY					= 10005;
	private final static int MENUITEM_PASTE					= 10006;
	private final static int MENUITEM_DELETEFAR				= 10009;
	private final static int MENUITEM_OPEN_FOLDER_WITH		= 10010;
	private final static int MENUITEM_SETCOORDTOSIM			= 10011;
	private final static int MENUITEM_VHF					= 10012;
	private final static int MENUITEM_EXPORT				= 10013;
	private final static int MENUITEM_SRSS					= 10014;
	private final static int MENUITEM_PDF					= 10015;
	private final static int MENUITEM_EXPORT_CORR			= 10017;
	private final static int MENUITEM_METAR					= 10018;
	private final static int MENUITEM_EDIT_ALL_FOLDER		= 10019;
	private final static int MENUITEM_PASTE_WITH_SHIFT		= 10020;
	private final static int MENUITEM_OPEN_PARENT_FOLDER	= 10021;
	private final static int MENUITEM_DELETE_SEL			= 10022;
	private final static int MENUITEM_OPEN_FOLDER			= 10023;
	private final static int MENUITEM_SHOW_IN_MAP			= 10024;
	private final static int MENUITEM_EXPORT_SEL			= 10025;
	private final static int MENUITEM_SEND_SEL				= 10026;
	private final static int MENUITEM_SEND					= 10027;
	private final static int MENUITEM_SEND_COORD			= 10028;
	private final static int MENUITEM_SELECT_ALL			= 10029;
	private final static int MENUITEM_EDIT_ROOT				= 10031;
	private final static int MENUITEM_SHARE_ROOT			= 10032;
	private final static int MENUITEM_NAVIGATE_ROOT			= 10033;
	private final static int MENUITEM_NEAREST_ROOT			= 10034;
	private final static int MENUITEM_TOOLS_ROOT			= 10035;
	private final static int MENUITEM_NEAREST_DIALOG		= 10036;
	private final static int MENUITEM_NAV1_DIRECT_TO		= 10037;
	private final static int MENUITEM_NAV2_DIRECT_TO		= 10038;
	private final static int MENUITEM_NAV1_HP				= 10039;
	private final static int MENUITEM_NAV1_LOC_APPROACH		= 10040;
	private final static int MENUITEM_NAV1_ILS_APPROACH		= 10041;
	private final static int MENUITEM_INVERT_SELECTION		= 10042;
	private final static int MENUITEM_NAV1_VNAV_AUTO		= 10043;
	private final static int MENUITEM_NAV1_VNAV_OPTIONS		= 10044;
	private final static int MENUITEM_CREATE_PDF_FOLDERS	= 10045;
	private final static int MENUITEM_DELETE_ROOT			= 10046;

	private int mEditedPos 				= -1;					// position of selected row
	private String mSelectedName 		= "";
	private String mSelectedPath 		= "";
	private String mSelectedNotes 		= "";
	/**
	 * -1 means no ID was passed. It is overwritten only when the "SelectedID" extra is present.
	 */
	private int mSelectedID             = -1;	
	/**
	 * Static, so a copied item survives into later instances of this screen. onCreate resets it to
	 * -1 only on a fresh start, not when restoring after a configuration change.
	 */
	private static int mCopyItemID      = -1;
	
	/**
	 * -1E06F is the "no position" value, the same one checked against NavigationEngine coordinates
	 * when the menu is prepared.
	 */
	private float mSortLongitude 		= -1E06F;
	private float mSortLatitude 		= -1E06F;
	/**
	 * Stays true unless the intent carries "DisableSaveToPref".
	 */
	private boolean mSaveToPreferences 	= true;
	private String mCurrentDirectory	= "";
	/**
	 * Carried across configuration changes together with mCurrentDirectory, so the two must stay
	 * consistent.
	 */
	private int mDirectoryLevel         = 0;
	private int mSortBy                 = 0;

	private final static int SORT_BY_NAME		= 0;
	private final static int SORT_BY_DIST		= 1;

	public final static String  NEAREST_DEF 	= "NavItem";
	/**
	 * Possible values of mContentType. onCreate sets WWW or NAME_ICAO_FIND directly, and the value
	 * is kept across configuration changes through SavedState.
	 */
	private final static int NAV_LIST 			= 0;
	private final static int NEAREST  			= 1;
	private final static int TEXT_FIND			= 2;
	private final static int WWW				= 3;
	private final static int HISTORY			= 4;
	private final static int NAME_ICAO_FIND  	= 5;
	
	/**
	 * Values of the VFR_IFR_FILTER_KEY preference, as decoded by LoadPreferences.
	 */
	public final static int SHOW_ALL			= 0;
	public final static int SHOW_VFR_ONLY		= 1;
	public final static int SHOW_IFR_ONLY		= 2;
	
	private boolean mSaveCurrPos = false;
	private boolean mEnableShowInMap = false;
	private boolean mShowNAVInMenu = false;
	
	private int mExportSelected =-1; // -1 all otherwise selected
	private String mEmailSubject = "";
	private int mMakeILSItemID = -1;

	/**
	 * Static and shared by all instances. They are written only by LoadPreferences.
	 */
	public static boolean mShowVFR = true;
	public static boolean mShowIFR = true;
	private static boolean mEnableEditWorldDatabase = false;
	
	public static final String VFR_IFR_FILTER_KEY = "navItemListVFR_IFR_Filter";
	
	private boolean mUseListSearching						= false;

	private int mContentType = NAV_LIST;
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	private boolean mHideUI = false;
	private String mRWYLenghtUnit = "";
	/**
	 * -1E06F means no track is known. In that case onCreate forces mDirNorthUp to true, whatever
	 * the preference says.
	 */
	private float mTRK_true = -1E06F;
	/**
	 * Whole days since the Unix epoch in GMT. For example, 172,800,000 ms divided by 86,400,000
	 * gives 2.
	 */
	private int mCurrentDays = -1;
	/**
	 * Last scroll state reported by the list's scroll listener, stored before EnableButtons runs.
	 */
	private int mScrollState = 0;
	private NavItemListAdapter mAdapter = null;
	/**
	 * Switched to the small row layout when the "listitemsize" preference is "1". Any other value
	 * keeps the normal row.
	 */
	private int rowID = R.layout.row;
	/**
	 * Read from "directionNorthUp" (default false) in onCreate, then forced true when no true
	 * track is available.
	 */
	private boolean mDirNorthUp = true;
	/**
	 * Backing data for the list. The long-click handler indexes it by row position, and on a
	 * configuration change the same list object is handed to the new instance instead of being
	 * reloaded.
	 */
	ArrayList<VORILSListItem> vorilsList = new ArrayList<>();
	private GoBackPosition mGoBack = new GoBackPosition();

	/**
	 * The filter is stored as a string and parsed with Integer.valueOf. 0 shows both VFR and IFR,
	 * 1 shows VFR only, 2 shows IFR only, and any other number shows both. A non-numeric string
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	public static void LoadPreferences(SharedPreferences prefs) {
		int filterOption = Integer.valueOf(prefs.getString(VFR_IFR_FILTER_KEY, "0"));
		switch (filterOption) {
		  case SHOW_ALL:
			  mShowVFR = true;
			  mShowIFR = true;
			  break;
		  case SHOW_VFR_ONLY:
			  mShowVFR = true;
			  mShowIFR = false;
			  break;
		  case SHOW_IFR_ONLY:
			  mShowVFR = false;
			  mShowIFR = true;
			  break;
		  default:
			  mShowVFR = true;
              mShowIFR = true;
              break;
		 }
		 
		 mEnableEditWorldDatabase = prefs.getBoolean("enableEditWorldDatabase", false);
	}
	
	// Create a save state object to work out config changes.
	public class SavedState {
		public String mCurrentDirectory = "";
		public int mDirectoryLevel = 0;
		public int mContentType = 0;
		public NearestDlg mNearestDialog = null;
		public SwipeDetector mSwipeDetector = null;
		
		ArrayList<VORILSListItem> vorilsList = null;
	}
	
	// Handle all messages
	Handler handlerProgress = new Handler() {
		public void handleMessage(Message msg) {
			try {
				String message = msg.getData().getString("message");
				int pos = -1;
				if (message == null)
					message = "";
				switch (msg.what) {
				case 1:
					// "total" is the current progress value here. Case 5 sets the maximum and case
					// 4 sets the text.
					mProgressDialog.setProgress(msg.getData().getInt("total"));
					return;
				case 2:
					// refresh the list below
					break;
				case 3:
					InfoEngine.Toast(NavItemList.this, message, Toast.LENGTH_LONG);
					return;
				case 4:
					mProgressDialog.setMessage(message);
					return;
				case 5:
					mProgressDialog.setMax(msg.getData().getInt("total"));
					return;
				case 6:
					// "total" is used as the row index to scroll to, without refreshing the data.
					setSelection(msg.getData().getInt("total"));
					return;
				case 7:
					// refresh the list below and scroll to the given position
					pos = msg.getData().getInt("total");
					break;
				case 15:
					// "message" must parse as a float. Otherwise Float.valueOf throws and the
					// outer catch swallows the message, so MakeILSAndFinish is never called.
					float da = Float.valueOf(message);
					int tca = msg.getData().getInt("total"); 
					MakeILSAndFinish(mMakeILSItemID, da, tca);
					return;
				case 22:
					// Keeps the soft keyboard hidden before the edit-all-in-folder work starts.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);	
					EditAllInFolderThread();
					return;
				case 36:
					DismissProgress();
					MyPrefs.SendFileByEmail(NavItemList.this, message, mEmailSubject);
					return;
				case 47:
					// Here "total" holds a string resource ID, not a count.
					InfoEngine.Toast(NavItemList.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
					return;
				case 48:
					// Only this case checks for a missing progress dialog. The others assume it
					// exists, and the outer catch absorbs a failure.
					if (mProgressDialog != null)
					    mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
					return;
				case 93:
					onFindPressed(null);
					return;
				default:
					return;
				}

				// Full refresh: notify the adapter, update the history button, optionally scroll,
				// close the progress dialog, show the directory, then update buttons and the
				// bottom menu.
				NotifyDataChanged();
				SetHistoryButtonText();
				
				// pos stays -1 for case 2, so no scroll happens. For case 7, an out-of-range index
				// is skipped; for example, pos 10 with 5 items does not scroll.
				if (pos >= 0 && pos < vorilsList.size())
				  setSelection(pos); // to be visible nice from the beginning
				
				DismissProgress();
				TextView tvDirectory = (TextView) findViewById(R.id.directoryInfo); 		
				tvDirectory.setText(mCurrentDirectory);
				EnableButtons();

				displayBottomMenu();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Non-null only when this instance follows a configuration change. That decides below
		// whether to reload the list or reuse the retained one.
		SavedState savedState = (SavedState) getLastNonConfigurationInstance();

		setContentView(R.layout.nav_item_list);
		
		// The sort label is hidden in portrait, presumably to save space.
		if (FIFRenderer.mIsPortrait) {
			TextView t = (TextView)findViewById(R.id.sortbytxt);
			t.setVisibility(View.GONE);
		}
        
		mRWYLenghtUnit = NavigationEngine.getRWYUnitStr();
		mTRK_true = NavigationEngine.mTRK_true;
		
	    mDirNorthUp = prefs.getBoolean("directionNorthUp", false);
		if (mTRK_true == -1E06F)
			mDirNorthUp = true;
			

        // Any value other than "1", including the default "0", keeps the normal row layout.
        String listSizeStr = prefs.getString("listitemsize", "0");
		if (listSizeStr.equals("1"))
			rowID = R.layout.row_small;

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Intent intent = getIntent();
		
		mSelectedName = "";
		mSelectedPath = "";
		mSelectedNotes = "";

		if (intent.hasExtra("SelectedVORILS")) 
			mSelectedName = intent.getExtras().getString("SelectedVORILS");

		if (intent.hasExtra("SelectedPath")) 
			mSelectedPath = intent.getExtras().getString("SelectedPath");

		if (intent.hasExtra("SelectedNotes")) 
			mSelectedNotes = intent.getExtras().getString("SelectedNotes");

		if (intent.hasExtra("SelectedID")) 
			mSelectedID = intent.getExtras().getInt("SelectedID");

		if (intent.hasExtra("SaveCurrPos")) 
			mSaveCurrPos = true;
		
		if (intent.hasExtra("EnableShowInMap")) 
			mEnableShowInMap = true;
		
		if (intent.hasExtra("ShowNAVInMenu")) 
			mShowNAVInMenu = true;
		
		if (intent.hasExtra("ImportExternalFile")) 
			mFileForImport = intent.getExtras().getString("ImportExternalFile");
		
		// A rebuilt instance must not offer the import again, so the file name is dropped.
		if (savedState != null) 
			mFileForImport = "";

		mSortBy = prefs.getInt("SortBy", SORT_BY_NAME);
		SetSortByRadio();

		if (intent.hasExtra("DisableSaveToPref")) 
			mSaveToPreferences = false;
		
		ListView lv = this.getListView();  //android assigns special ID
		MyPrefs.SetListDivider(lv);
		
		lv.setOnItemLongClickListener (new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
				FIFActivity.LongTapAction(100, NavItemList.this);
				// A row whose ItemType is 101 acts as a go-back entry on long press. Any other row
				// opens the custom context menu for that position.
				VORILSListItem item = vorilsList.get(pos);
				if (item.ItemType == 101)
					GoBack(true);
				else 
				    onCreateCustomContextMenu(pos);
				return true;
			}
		});
		
		EditTextWithDelete et = (EditTextWithDelete)findViewById(R.id.etfind);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		et.setOnKeyListener(new View.OnKeyListener() {	
			// Enter key-down is consumed and nothing else happens. Every other key, and Enter
			// key-up, goes on to the text field's normal handling.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
			    //If the keyevent is a key-down event on the "enter" button
			    if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
			      return true;
			    }
			    return false;
			}
		});

		// On a fresh start the source is chosen in this order: NearestDirect, then WWW, then
		// NameAndICAO, and otherwise the folder list for the selected name, notes and ID.
		if (savedState == null) {
			CheckSelectedPath(mSelectedPath);
			mCopyItemID = -1;

			if (intent.hasExtra("NearestDirect")) {
				float latitude = 0.0f;
				float longitude = 0.0f;
				float nearestDist = 0.0f;

				if (intent.hasExtra("NearestLat")) 
					latitude = intent.getFloatExtra("NearestLat", 0.0f);
				
				if (intent.hasExtra("NearestLon")) 
					longitude = intent.getFloatExtra("NearestLon", 0.0f);
				
				if (intent.hasExtra("NearestDist")) 
					nearestDist = intent.getFloatExtra("NearestDist", 0.0f);
			
			    // 0.0 stands for "not given", so a coordinate exactly on the equator or the prime
			    // meridian falls back to ShowNearestAirport.
			    if (latitude != 0.0f && longitude != 0.0f) {
			    	SearchWhat sw = new SearchWhat();
			    	// Restricts the nearest search to airports; 0.0f is passed as the single
			    	// parameter.
			    	sw.fillOnlyAPTtrue(0.0f);
					SearchNearestOrTextThread(sw, latitude, longitude, nearestDist);	
			    } else
				  ShowNearestAirport();
		    } else if (intent.hasExtra("WWW")) {
		    	String wwwPath = prefs.getString("wwwWPTs", "http://downloads.example/waypoints.wpt");
		    	mContentType = WWW;
		    	FillWWWThread(wwwPath);
		    } else if (intent.hasExtra("NameAndICAO")) {
		    	String nameOrICAO = intent.getStringExtra("NameAndICAO");
		    	// With "IsWithOptions", the nearest dialog opens prefilled with the text instead
		    	// of running the search directly.
		    	if (intent.hasExtra("IsWithOptions")) {
		    		ShowNearestDlg(nameOrICAO);
		    	} else {
		    	    mContentType = NAME_ICAO_FIND;
			    	FillNameAndICAOFindThread(nameOrICAO);
		    	}
		    }			    
		    else
				FillListBoxThread(mSelectedName, mSelectedNotes, mSelectedID, false, false);
		} else {
			// Restore path: the retained list and state are reused and the adapter is refreshed,
			// with no background load.
			mCurrentDirectory = savedState.mCurrentDirectory;
			mDirectoryLevel = savedState.mDirectoryLevel;
			vorilsList = savedState.vorilsList;
			mSwipeDetector = savedState.mSwipeDetector;
			mContentType = savedState.mContentType;
			NotifyDataChanged();
			displayBottomMenu();
		}

		if (mFileForImport.length() == 0) 
			showImportBottomButtons(BOTTOM_BUTTON_HIDEN);
		else 
			showImportBottomButtons(BOTTOM_BUTTOM_IMPORT_FILE);
		
	    // After a restore this is the retained detector, not the new one created with the field.
	    lv.setOnTouchListener(mSwipeDetector);
	    
	    lv.setBackgroundColor(0);
	    TextView tvDirectory = (TextView) findViewById(R.id.directoryInfo);
	    tvDirectory.setHintTextColor(-1);
		tvDirectory.setText(mCurrentDirectory);
		
		ImageButton findButton = (ImageButton) findViewById(R.id.findbutton);
		findButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				FIFActivity.LongTapAction(100, NavItemList.this);
				EditTextWithDelete et = (EditTextWithDelete) findViewById(R.id.etfind);
				String text = GetTextToFind(et);
				// A search needs at least two characters; shorter text only shows an error toast.
				if (text.length() <= 1)
				  InfoEngine.Toast(NavItemList.this, R.string.error_TextTofind2Characters, Toast.LENGTH_LONG);	
				else
				  ShowNearestDlg(text);
				return true;
			}
		});
		
		ImageButton nearbuton = (ImageButton) findViewById(R.id.nearestbutton);
		nearbuton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				FIFActivity.LongTapAction(100, NavItemList.this);
				ShowNearestDlg("");
				return true;
			}
		});
		
		ImageButton gobackButton = (ImageButton) findViewById(R.id.gobackbutton);
		gobackButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				FIFActivity.LongTapAction(100, NavItemList.this);
				HideKeyboard();
				GoBack(true);
				return true;
			}
		});		

		// Needs both coordinate extras. The flag is then cleared so the position is added only
		// once.
		if (mSaveCurrPos && intent.hasExtra("SaveCurrPosLat") && intent.hasExtra("SaveCurrPosLon")) { 
			AddItem(true, intent.getFloatExtra("SaveCurrPosLat", -1E06F),
					      intent.getFloatExtra("SaveCurrPosLon", -1E06F));
			mSaveCurrPos = false;
		}

		EnableButtons();
		
		this.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				mScrollState = scrollState;
				EnableButtons();
			}
		});
	    
		Calendar calendar2 = Calendar
				.getInstance(TimeZone.getTimeZone("GMT"));
		mCurrentDays = (int) (calendar2.getTimeInMillis() / 86400000);

		// Checked on every creation, including a restore. Given coordinates take priority, then
		// the current position if it is known.
		if (intent.hasExtra("NearestDialog")) {
			float lat = 0.0f;
			float lon = 0.0f;
			
			if (intent.hasExtra("NearestLat")) 
				lat = intent.getFloatExtra("NearestLat", 0.0f);
			
			if (intent.hasExtra("NearestLon")) 
				lon = intent.getFloatExtra("NearestLon", 0.0f);
		
		    if (lat != 0.0f && lon != 0.0f) {
		    	showNearestDlg(lat, lon);
		    } else if (NavigationEngine.currLongitude != -1E06F)  {
				ShowNearestDlg("");
		    }
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		SavedState state = new SavedState();
		state.mCurrentDirectory = mCurrentDirectory;
		state.mDirectoryLevel = mDirectoryLevel;
		state.mContentType = mContentType;
		state.vorilsList = vorilsList;
		state.mSwipeDetector = mSwipeDetector;
			return state;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) { 
		prepareOptionsMenu(true);
		return false;
	}

	private void prepareOptionsMenu(boolean vibrate) {
		if (vibrate) FIFActivity.LongTapAction(100, this);

		CustomMenu cm = new CustomMenu(this);
		cm.setType(1);
		cm.setColumnNum(2, 2);
		cm.setInteligentLandscape(true);
        // Gives up silently if the menu resource could not be built or produced no items.
        if (!cm.createMenu(R.menu.navitemmenu) || (cm.getItemNum() <= 0)) 
            return;
        
        // Editing, import and export share one condition from isEditPossible.
        boolean editEnable = isEditPossible();
        cm.findItem(R.id.editMenu).setEnabled(editEnable);
        cm.findItem(R.id.importItems).setEnabled(editEnable);
        cm.findItem(R.id.exportItems).setEnabled(editEnable);
        
        // A fix needs both coordinates different from -1E06F. Nearest search and both sort options
        // depend on it.
        boolean fixOK = ((NavigationEngine.currLatitude != -1E06F) && (NavigationEngine.currLongitude != -1E06F));
        cm.findItem(R.id.nearestMenu).setEnabled(fixOK);
        cm.findItem(R.id.sortByDist).setEnabled(fixOK);
        cm.findItem(R.id.sortByName).setEnabled(fixOK);

        boolean pasteEnable = isPastePossible();
        cm.findItem(R.id.pasteItem).setEnabled(pasteEnable);
        cm.findItem(R.id.pasteWithShift).setEnabled(pasteEnable);

        // Marks the active sort option. Any other mSortBy value leaves both unmarked.
        switch (mSortBy) {
        case SORT_BY_NAME:
        	cm.findItem(R.id.sortByName).setSelected(true);
            break;     	
        case SORT_BY_DIST:
        	cm.findItem(R.id.sortByDist).setSelected(true);
            break;
        }
		openOptionsCustomMenu(cm);
	}

	private void openOptionsCustomMenu(CustomMenu cm) {
		// Only one custom menu dialog may be open at a time. It is also not shown while the
		// activity is finishing, so no dialog appears on a closing window.
		if (!CustomMenuDlg.isAlreadyOpened()) {
			
			CustomMenuDlg dialog = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener() {
				public void menuItemPressed(int menuItemId, int listItemId) {
					// Both the menu item ID and the list item ID (-1 here, for the options menu)
					// are forwarded to the shared handler.
					onCustomMenuItemPressed(menuItemId, listItemId);
				}
			}, new CustomMenuDlg.OnDetachedFromWindow() {
				public void detachedFromWindow() {
				}
			}, mHideUI);
			
			dialog.setTitleBarVisibility(1);
			if (!isFinishing()) dialog.show();		
		}
	}

}
