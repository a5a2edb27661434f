/*
 * A list screen for navigation items stored in FIFDatabase. The items are grouped in folders, and
 * the screen offers find, nearest and back buttons, context actions and an import/export flow.
 * Slow jobs such as sorting and export run on background threads and report to handlerProgress
 * through Tools.SendMessage, using a numeric code (2 after sorting, 4 to update the progress
 * text). Results from child screens come back through onActivityResult, keyed by request code, and
 * start add, edit, folder, export, import or delete work. On a screen rotation, onCreate restores
 * the current folder, list contents, swipe detector and content type from a SavedState object
 * instead of reloading them.
 */
package gps.ils.vor.glasscockpit.activities;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.NearestDlg;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.SearchWhat;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.FIFRenderer;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import org.xmlpull.v1.XmlSerializer;

@SuppressWarnings("deprecation")
public class NavItemList extends ListActivity
{
	/**
	 * Progress dialog that ReSort opens while the sort thread runs.
	 */
	private ProgressDialog mProgressDialog;				
	/**
	 * Path of an external file passed in for import. When it is empty, onCreate hides the import
	 * bottom buttons (mode 0); otherwise it shows them (mode 1).
	 */
	private	String mFileForImport = "";

	/**
	 * Hides the keyboard that belongs to the find box's window. It then sets the window's
	 * soft-input mode to always hidden, so the keyboard also stays closed when focus returns to
	 * the window.
	 */
	public void HideKeyboard()
	{
		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View etFind = findViewById(R.id.etfind);
        mgr.hideSoftInputFromWindow(etFind.getWindowToken(), 0);
        Window w = getWindow(); 
		w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Holder returned to getLastNonConfigurationInstance on rotation; onCreate copies the
	 * directory, level, list, swipe detector and content type back from it.
	 */
	public class SavedState
	{
		public String  mCurrentDirectory = "";
		public int     mDirectoryLevel = 0;
		public int     mContentType = 0;
		public NearestDlg mNearestDialog = null;		
		public SwipeDetector mSwipeDetector = null;
		ArrayList<NavListItem> vorilsList = null;
	}
	
	// Variables
	private String      mSelectedName = "";
	private String      mSelectedPath = "";
	private String      mSelectedNotes = "";
	private int         mSelectedID = -1;
	private boolean     mSaveToPreferences = true;
	private String      mCurrentDirectory = "";
	private int         mDirectoryLevel = 0;
	private int         mSortBy = 0;
	private boolean     mSaveCurrPos = false;
	private boolean     mEnableShowInMap = false;
	private boolean     mShowNAVInMenu = false;
	private int         mContentType = 0;
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	private String      mRWYLenghtUnit = "";
	/**
	 * -1000000.0f is a sentinel meaning no known track; onCreate forces north-up display when this
	 * value is still present.
	 */
	private float       mTRK_true = -1000000.0f;
	/**
	 * Whole days since the epoch in GMT, set in onCreate.
	 */
	private int         mCurrentDays = -1;
	private int         mScrollState = 0;
	/**
	 * Static, so one value is shared by every instance of this screen and survives recreation; a
	 * fresh start (no saved state) resets it to -1.
	 */
	private static int  mCopyItemID = -1;
	/**
	 * Row layout for list items; the "listitemsize" preference value "1" switches it to the small
	 * row, and any other value keeps the normal one.
	 */
	private int         rowID = R.layout.row;
	private boolean     mDirNorthUp = true;
	
	/**
	 * Backing list for the ListView; after rotation it is replaced by the list held in SavedState
	 * rather than refilled.
	 */
	private ArrayList<NavListItem> navItemList = new ArrayList<NavListItem>(256);
	
    /**************************************************************************************************
     * ReSort
     **************************************************************************************************/
	void ReSort(int sortBy)
	{
		// The new sort order is saved to preferences with commit(), which writes synchronously,
		// and the radio buttons are updated before the slow sort starts.
		mSortBy = sortBy;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		editor.putInt("SortBy", mSortBy);
		editor.commit();
		setSortByRadio();
		
		// The orientation is fixed through FIFActivity before the modal progress dialog is shown
		// and the worker thread starts.
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Sorting), getString(R.string.dialogs_PleaseWait), true);
		new Thread()
		{
			@Override
			public void run()
			{
				// Sorting runs off the UI thread against the current position in NavigationEngine;
				// completion is reported only through message code 2 to handlerProgress.
				SortArray(NavigationEngine.currLatitude, NavigationEngine.currLongitude);
				// Tell the handler that sorting is finished
				Tools.SendMessage(2, 0, handlerProgress, "");
			}
		}.start();
	}
	
    /**************************************************************************************************
     * exportNavItemFolder (recursive)
     **************************************************************************************************/
	boolean exportNavItemFolder(FIFDatabase database, XmlSerializer serializer, String folderPath, String folderName, int format, String folderNotes)
			throws IllegalArgumentException, IllegalStateException, IOException
	{
		// Exports one folder depth-first. It sends the folder path as progress text (code 4),
		// writes the folder's subfolders by recursion, then writes the folder's own items, and
		// returns true whenever no exception is thrown. An empty folderName marks the top level,
		// which writes no Folder element. Its subfolders and items go straight into the enclosing
		// element. For example, with root "" and subfolder "A", the output is A's Folder element
		// followed by the root items.
		Tools.SendMessage(4, 0, handlerProgress, folderPath + "\n" + getString(R.string.dialogs_PleaseWait));
		
		if (folderName.length() != 0)
		{
			serializer.startTag("", "Folder");
			serializer.startTag("", "name");
			serializer.text(folderName);
			serializer.endTag("", "name");
			// Format 6 is the only format that adds a notes element to each folder.
			if (format == 6)
			{
				serializer.startTag("", "notes");
				serializer.text(folderNotes);
				serializer.endTag("", "notes");
			}
			// Every exported folder gets an open value of "0".
			serializer.startTag("", "open");
			serializer.text("0");
			serializer.endTag("", "open");
		}
		
		// Subfolders
		Cursor folderCursor = database.GetVIFolderListBoxCursor(folderPath);
		if (folderCursor != null)
		{
			folderCursor.moveToFirst();
			while (!folderCursor.isAfterLast())
			{
				NavListItem item = new NavListItem();
				database.FillVIFolderForListBox(item, folderCursor);
				// Only entries of type 100 that IsExportPossible accepts are recursed into; the
				// child path is built with FIFDatabase.AddFolderToPath from the current path and
				// the child name.
				if (item.ItemType == 100 && IsExportPossible(folderPath, item.Name, -1))
					exportNavItemFolder(database, serializer, FIFDatabase.AddFolderToPath(folderPath, item.Name), item.Name, format, item.Notes);
				folderCursor.moveToNext();
			}
			folderCursor.close();
		}
		
		// Items in this folder
		Cursor itemCursor = database.GetVIItemsCursor(folderPath);
		if (itemCursor != null)
		{
			itemCursor.moveToFirst();
			while (!itemCursor.isAfterLast())
			{
				NavItem item = new NavItem();
				database.ReadVIItemFromCursor(item, itemCursor);
				// Items are written after all subfolders, so within a Folder element subfolders
				// always come before items.
				exportOneNavItem(serializer, item, format);
				itemCursor.moveToNext();
			}
			itemCursor.close();
		}
		
		// Closes the Folder element only when one was opened above, keeping the start and end tags
		// balanced.
		if (folderName.length() != 0) serializer.endTag("", "Folder");
		return true;
	}
	
    /**************************************************************************************************
     * getCountryAndICAOCode
     **************************************************************************************************/
	public String[] getCountryAndICAOCode(FIFDatabase database, int id)
	{
		// Returns {country code, ICAO code}, or {"", ""} after a toast when the item id is not
		// found or its ICAO code has fewer than 3 characters (for example "LK" has length 2 and is
		// rejected).
		String[] codes = {"", ""};
		NavItem item = database.GetVI(id);
		if (item == null)
		{
			InfoEngine.Toast(this, R.string.navItemList_NavItemNotFound, Toast.LENGTH_LONG);
			return codes;
		}
		if (item.ICAOCode.length() < 3)
		{
			InfoEngine.Toast(this, R.string.navItemList_NotValidICAO, Toast.LENGTH_LONG);
			return codes;
		}
		codes[0] = item.countryCode;
		codes[1] = item.ICAOCode;
		return codes;
	}
	
    /**************************************************************************************************
     * onActivityResult (protected)
     **************************************************************************************************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The keyboard is hidden for every result, including cancelled ones; only RESULT_OK
		// results go on to the request-code switch.
		super.onActivityResult(requestCode, resultCode, data);
		HideKeyboard();
		if (resultCode != RESULT_OK) return;
		
		switch (requestCode)
		{
		case 10100:
		case 10108:
			// Add and Edit are checked independently, so a result carrying both extras would
			// trigger both an add and a save; both need the "VORILS" extra as well as "Name".
			if (data.hasExtra("Name"))
			{
				if (data.hasExtra("Add") && data.hasExtra("VORILS"))
					AddNewItem(data.getExtras().getString("VORILS"));
				if (data.hasExtra("Edit") && data.hasExtra("VORILS"))
					SaveEditedItemThread(data.getExtras().getString("VORILS"));
			}
			return;
		case 10109:
			// Only action key 1 opens the NOTAM list, with the query string passed through and
			// 10110 as the new request code.
			if (data.hasExtra("NotamQueryCreator.actionKey")
					&& data.getExtras().getInt("NotamQueryCreator.actionKey", -1) == 1)
				NotamList.openNotamList(this, this, data.getExtras().getString("NotamQueryCreator.queryKey", ""), 10110);
			return;
		case 10101:
			if (data.hasExtra("FolderName") && data.hasExtra("OriginalFolderName"))
			{
				// Show-on-map becomes 1 when the "ShowOnMap" extra is present at all, whatever its
				// value, and 0 otherwise.
				int showOnMap = data.hasExtra("ShowOnMap") ? 1 : 0;
				String originalFolderName = data.getExtras().getString("OriginalFolderName");
				// An empty original folder name means a new folder is being created; any other
				// value is treated as a rename of that folder.
				if (originalFolderName.length() == 0)
				{
					AddFolder(data.getExtras().getString("FolderName"), data.getExtras().getString("FolderNotes"), showOnMap);
					return;
				}
				RenameFolderThread(originalFolderName, data.getExtras().getString("FolderName"), data.getExtras().getString("FolderNotes"), showOnMap);
			}
			return;
		case 10102:
			if (data.hasExtra("FileName"))
				ExportNavItemsThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
			return;
		case 10103:
			if (data.hasExtra("FileName"))
			{
				boolean overwrite = data.hasExtra("Overwrite");
				try
				{
					// An IOException from starting the import is only printed; the user gets no
					// message here.
					ImportFileThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), overwrite);
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			return;
		case 10104:
			if (data.hasExtra("Distance"))
			{
				// Distance is converted to kilometres, then to metres
				float distance = NavigationEngine.convertDist(Float.valueOf(data.getExtras().getString("Distance")).floatValue(), NavigationEngine.getDistUnit(), 1) * 1000.0f;
				// For example, if convertDist gives 5 km, DeleteFarItemsThread receives 5000.
				DeleteFarItemsThread(distance);
			}
			return;
		default:
			return;
		}
	}
	
    /**************************************************************************************************
     * onBackPressed
     **************************************************************************************************/
	@Override
	public void onBackPressed()
	{
		// When the import bottom buttons are visible, Back only hides them (mode 0) and the screen
		// stays open.
		if (isBottomButtonShown())
			showImportBottomButtons(0);
		else
		{
			super.onBackPressed();
			setResult(RESULT_CANCELED, new Intent());
		}
	}
	
	public void onCancelPressed(View view)
	{
		onBackPressed();
	}
	
    /**************************************************************************************************
     * onCreate (protected)
     **************************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		// FIFActivity.SetScreen is applied before the content view is inflated.
		FIFActivity.SetScreen(this);
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
	    // Read saved data
		SavedState state = (SavedState)getLastNonConfigurationInstance();
	    setContentView(R.layout.nav_item_list);	
	    
		// In portrait mode the "sort by" caption is hidden.
		if (FIFRenderer.mIsPortrait)
		{
			TextView tv = (TextView)findViewById(R.id.sortbytxt);
			tv.setVisibility(View.GONE);
		}	    
		
		mRWYLenghtUnit = NavigationEngine.getRWYUnitStr();
		mTRK_true = NavigationEngine.mTRK_true;
		
		mDirNorthUp = sp.getBoolean("directionNorthUp", false);
		// Without a known track there is no heading to rotate by, so north-up is forced even if
		// the preference says otherwise.
		if (mTRK_true == -1000000.0f) mDirNorthUp = true;
		
		String sizePref = sp.getString("listitemsize", "0");
		if (sizePref.equals("1")) rowID = R.layout.row_small;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Get input data
		Intent intent = this.getIntent();        
		mSelectedName = ""; 
		mSelectedPath = ""; 
		mSelectedNotes = "";
		if (intent.hasExtra("SelectedVORILS")) mSelectedName = intent.getExtras().getString("SelectedVORILS");
		if (intent.hasExtra("SelectedPath")) mSelectedPath = intent.getExtras().getString("SelectedPath");
		if (intent.hasExtra("SelectedNotes")) mSelectedNotes = intent.getExtras().getString("SelectedNotes");
		if (intent.hasExtra("SelectedID")) mSelectedID = intent.getExtras().getInt("SelectedID");
		if (intent.hasExtra("SaveCurrPos")) mSaveCurrPos = true;
		if (intent.hasExtra("EnableShowInMap")) mEnableShowInMap = true;
		if (intent.hasExtra("ShowNAVInMenu")) mShowNAVInMenu = true;
		if (intent.hasExtra("ImportExternalFile")) mFileForImport = intent.getExtras().getString("ImportExternalFile");
		// A restored instance drops the pending import file, so the import buttons are not shown
		// again after rotation.
		if (state != null) mFileForImport = "";
	
		// Sort by		
		mSortBy = sp.getInt("SortBy", 0);
		setSortByRadio();
		
		if (intent.hasExtra("DisableSaveToPref")) mSaveToPreferences = false;
		
		ListView lv = getListView();
		Tools.SetListDivider(this, lv);
		
		// Long tap on item
	    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
	    {
	    	public boolean onItemLongClick(AdapterView<?> parent, View view, int itemIdx, long itemId)
	    	{
	    		FIFActivity.LongTapAction(100, NavItemList.this);
	    		
	    		// Long-tapping an entry of type 101 navigates back, like the back button; any
	    		// other entry opens the custom context menu. Returning true consumes the long
	    		// click.
	    		if (navItemList.get(itemIdx).ItemType == 101)
	    			GoBack(true);
	    		else
	    			onCreateCustomContextMenu(itemIdx);
	    		return true;
	    	}
	    });
	    
		EditTextWithDelete etf = (EditTextWithDelete)findViewById(R.id.etfind); 
		etf.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
		etf.setOnKeyListener(new EditText.OnKeyListener() 
		{        
		    @Override 
		    public boolean onKey(View v, int keyCode, KeyEvent event) 
		    {
		        // Enter key-downs are consumed, so the find box never receives Enter; all other
		        // keys pass through.
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&	// If key was pressed
		            (keyCode == KeyEvent.KEYCODE_ENTER)) 			// And enter
		        {
		            return true;
		        }
		        return false; 
		    } 
		});
		
	    if (state == null)																						// First start
	    {
 			// First start: the requested path is checked and any copied item id is cleared before
 			// content is chosen.
 			CheckSelectedPath(mSelectedPath);
	    	mCopyItemID = -1;

			if (intent.hasExtra("NearestDirect"))
			{
				float aircraftLat = 0.0f; 
				float aircraftLon = 0.0f;
				float initDist = 0.0f; 
				
				if (intent.hasExtra("NearestLat")) aircraftLat = intent.getFloatExtra("NearestLat", 0.0f);
				if (intent.hasExtra("NearestLon")) aircraftLon = intent.getFloatExtra("NearestLon", 0.0f);
				if (intent.hasExtra("NearestDist")) initDist = intent.getFloatExtra("NearestDist", 0.0f);
					
				// A latitude or longitude of exactly 0.0 counts as missing, so the nearest-airport
				// search falls back to ShowNearestAirport.
				if (aircraftLat != 0.0f && aircraftLon != 0.0f)
				{
					SearchWhat sw = new SearchWhat();
					sw.fillOnlyAPTtrue(0.0f);
					SearchNearestOrTextThread(sw, aircraftLat, aircraftLon, initDist);
				} else
					ShowNearestAirport();
			} 
			
			else if (intent.hasExtra("WWW"))
			{
				String wwwPath = sp.getString("wwwWPTs", "http://www.waypoints-host.example/downloads/waypoints.wpt");
				// Content type 3 is set before filling from the "wwwWPTs" preference address.
				mContentType = 3;
				FillWWWThread(wwwPath);				
			}
			
			else if (intent.hasExtra("NameAndICAO"))
			{
				String nameAndICAO = intent.getStringExtra("NameAndICAO");
				if (intent.hasExtra("IsWithOptions"))
					ShowNearestDlg(nameAndICAO);
				else
				{	
					// Without options, the name/ICAO search fills the list directly with content
					// type 5 and sort order 2, shown in the radio buttons.
					mContentType = 5;
					mSortBy = 2;
					setSortByRadio();
					FillNameAndICAOFindThread(nameAndICAO);
				}
			} 			
			
			else
				FillListBoxThread(mSelectedName, mSelectedNotes, mSelectedID, false, false);
	    } else 		// Restore saved data after screen rotation
	    {
	    	mCurrentDirectory = state.mCurrentDirectory;
	    	mDirectoryLevel = state.mDirectoryLevel;
	    	navItemList = state.vorilsList;	    	
	    	mSwipeDetector = state.mSwipeDetector;
	    	mContentType = state.mContentType;			
			NotifyDataChanged();
			displayBottomMenu();
	    }
	    
	    // Button visibility
	    if (mFileForImport.length() == 0)
	    	showImportBottomButtons(0);
	    else
	    	showImportBottomButtons(1);
	    
	    // Swipe detector
	    lv.setOnTouchListener(mSwipeDetector);
	    lv.setBackgroundColor(Color.TRANSPARENT);

	    // Set info where am I now
	    TextView tv = (TextView)findViewById(R.id.directoryInfo);
	    tv.setHintTextColor(Color.WHITE);
	    tv.setText(mCurrentDirectory);
        
		// Long tap
        ImageButton bf = (ImageButton)findViewById(R.id.findbutton);
        bf.setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View v)
			{
        		FIFActivity.LongTapAction(100, NavItemList.this);
				String textToFind = GetTextToFind((EditTextWithDelete)findViewById(R.id.etfind));
	            // Find-by-long-tap needs at least two characters; for example, "A" only shows an
	            // error toast.
	            if (textToFind.length() <= 1) 
	            {
	    			InfoEngine.Toast(NavItemList.this, R.string.error_TextTofind2Characters, Toast.LENGTH_LONG);
	    			return true;
	            }
	            ShowNearestDlg(textToFind);
				return true;
			}
        });	 

        ImageButton bn = (ImageButton)findViewById(R.id.nearestbutton);
        bn.setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View v)
			{
        		FIFActivity.LongTapAction(100, NavItemList.this);
				ShowNearestDlg("");
				return true;
			}
        });	        
        
        ImageButton bb = (ImageButton)findViewById(R.id.gobackbutton);
        bb.setOnLongClickListener(new View.OnLongClickListener() 
        {
			@Override
			public boolean onLongClick(View v)
			{
        		FIFActivity.LongTapAction(100, NavItemList.this);
				HideKeyboard();	
				GoBack(true);
				return true;
			}
        });
        
        // Save me current possition
        if (mSaveCurrPos)
        	if (intent.hasExtra("SaveCurrPosLat") && intent.hasExtra("SaveCurrPosLon"))
        	{
        		// Both extras are checked first, so the -1000000.0f defaults only apply if an
        		// extra is present but holds no float.
        		float lat = intent.getFloatExtra("SaveCurrPosLat", -1000000.0f);	            		
        		float lon = intent.getFloatExtra("SaveCurrPosLon", -1000000.0f);
        		AddItem(true, lat, lon); 
        		// Cleared after the item is added.
        		mSaveCurrPos = false;
        	}
        
        EnableButtons();
        
        getListView().setOnScrollListener(
        		new AbsListView.OnScrollListener()
        		{
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
					{
					}

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState)
					{
						// The new scroll state is stored before EnableButtons runs.
						mScrollState = scrollState;
						EnableButtons();
					}
        		});
 
        // getTimeInMillis is a long, so this divides by 86,400,000 ms without overflow; for
        // example, 1,700,000,000,000 ms gives day 19675.
        mCurrentDays = (int)(Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis() / ( 1000 * 60 * 60 * 24));

        if (intent.hasExtra("NearestDialog"))
        {		
        	float lat = 0.0f; 
        	float lon = 0.0f; 
        	
			if (intent.hasExtra("NearestLat")) lat = intent.getFloatExtra("NearestLat", 0.0f);
			if (intent.hasExtra("NearestLon")) lon = intent.getFloatExtra("NearestLon", 0.0f);
        	
        	// Explicit coordinates open the nearest dialog for that point; otherwise it opens only
        	// when NavigationEngine has a longitude other than the -1000000.0f sentinel.
        	if (lat != 0.0f && lon != 0.0f)
				showNearestDlg(lat, lon);
			else
				if (NavigationEngine.currLongitude != -1000000.0f) ShowNearestDlg("");
        }
	}
}
