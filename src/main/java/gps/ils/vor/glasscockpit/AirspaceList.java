/*
 * Lists stored airspaces on two levels: level 0 shows one row per country and level 1 shows the
 * airspaces of a chosen country or of a nearest-airspace search. The screen can also delete, edit,
 * import and export them. Every database job (load, delete, update, import, export) starts from a
 * *Thread method that fixes the orientation, shows mProgressDialog and starts a worker thread. The
 * worker reports back through numbered messages to handlerProgress, and message 2 always ends the
 * job by refreshing buttons, adapter and heading and dismissing the dialog. Imports turn text
 * records (AC, AN, AH, AL, V, DP, DA, DB, DC), semicolon CSV lines or XML placemarks into
 * AirspaceItem outlines, store them through SaveAirspaceFromImport and then rebuild the indexes.
 * Exports write a KML document with three line styles and one Placemark per airspace.
 * mAirspaceList is shared by the adapter, the worker threads and the swipe selection count, so its
 * positions tie menus, edits and deletes to rows.
 */
package gps.ils.vor.glasscockpit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class AirspaceList extends ListActivity {
	/**
	 * Degrees between consecutive outline points when AddOpenAirArc turns an arc or circle into
	 * points. A full circle from 0 to 360 at this step gives 36 loop points plus the closing point
	 * at 360, 37 in all.
	 */
	private static final double ARC_STEP = 10.0;
	/**
	 * Ids of the items that onCreateCustomContextMenu adds to the row menu;
	 * onContextMenuItemPressed switches on the same values, so the two methods must agree.
	 */
	private static final int MENUITEM_DELETE = 10000;
	private static final int MENUITEM_VHF = 10001;
	private static final int MENUITEM_EXPORT = 10002;
	private static final int MENUITEM_EDIT = 10003;
	private static final int MENUITEM_DELETE_SEL = 10004;
    /**
     * Request codes for startActivityForResult, matched in onActivityResult; VHF_ACTIVITY has no
     * case there and falls into the default branch.
     */
    private static final int EXPORT_ACTIVITY = 10102;
    private static final int IMPORT_ACTIVITY = 10103;
    private static final int VHF_ACTIVITY = 10105;
    private static final int EDIT_ACTIVITY = 10106;
    /**
     * Style ids written as the id attribute of the KML Style elements in WriteXMLString;
     * SaveAirspaceToXML refers to them as "#" plus the same text in styleUrl, so renaming one
     * means changing both places.
     */
    private static final String KML_ZONECONT_STYLE = "zonecont_style";
    private static final String KML_ZODAN_STYLE = "zodan_style";
	private static final String KML_PATTERN_STYLE = "pattern_style";
	
	/**
	 * Shown by each *Thread launcher before its worker starts and set to null by handler message 2
	 * or 7 once dismissed. Messages 1, 4 and 5 call it without a null check, while message 48
	 * checks first.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Country code of the level-1 list, passed to GetAirspaceCursor and shown in the heading;
	 * GoBack empties it when returning to level 0.
	 */
	private String mFilterCountryCode = "";
	/**
	 * 0 lists countries and 1 lists airspaces. The value decides the row layout, the context menu
	 * items, whether delete removes a whole country or one airspace, and the heading text.
	 */
	private int mDirectoryLevel = 0;
	/**
	 * Export scope set by OpenExportActivity before the file picker opens and read by
	 * WriteXMLString after the picker returns; -1 means no single airspace, so a whole country or
	 * all countries are exported.
	 */
	private long mAirspaceIDForExport = -1;
	/**
	 * Country for the export; an empty code with id -1 makes SaveAirspacesToXML export all
	 * countries.
	 */
	private String mCountryCodeForExport = "";
	/**
	 * Snapshot handed from onRetainNonConfigurationInstance to the next instance's onCreate, so a
	 * configuration change keeps the loaded rows, the swipe selection and the nearest-search
	 * values without reading the database again.
	 */
	class SavedState {
		public String  mFilterCountryCode = "";
		public int mDirectoryLevel = 0;
		String mAirspaceIDsWhere = "";
		boolean	mIsNearest = false;
		float mNearestLatitude = 0;
		float mNearestLongitude = 0;
		/**
		 * Same defaults as the activity fields; onRetainNonConfigurationInstance overwrites every
		 * field before the object is returned.
		 */
		float mCurrAltitude = -1000000;
		float mCurrAGL = -1000000;
		float mCurrFL = -1000000;
		ArrayList<AirspaceItem> 	mAirspaceList = null;
		SwipeDetector 		mSwipeDetector = null;
		}
	/**
	 * Last state reported by the list's scroll listener. FillListBoxThread, GoInsideDirecory and
	 * GoBack do nothing unless it is SCROLL_STATE_IDLE, and EnableButtons disables the back button
	 * while it is not.
	 */
	int mScrollState = 0;
	/**
	 * Whole GMT days since the epoch, computed once in onCreate; the adapter passes it with each
	 * item's issue date to NavItem.SetIssueTypeIcon.
	 */
	int mCurrentDays = -1;
	/**
	 * Created on first use in notifyDataChanged, which binds it to mAirspaceList at that moment.
	 */
	AirspaceAdapter mAdapter = null;
	/**
	 * Backing list of the adapter. FillListBox refills this same object on the UI thread, while
	 * the delete and update workers remove or replace entries in it directly. Row positions from
	 * clicks and menus index into it.
	 */
	ArrayList<AirspaceItem> 	mAirspaceList = new ArrayList<AirspaceItem>();
	/**
	 * Text from the NearestAirspacesIDsWhere extra, passed unchanged to GetAirspaceNearestCursor;
	 * used only while mIsNearest is true at level 1.
	 */
	String mAirspaceIDsWhere = "";
	/**
	 * True when the screen was opened with nearest-search extras; GoBack clears it, so a country
	 * opened later is listed by code.
	 */
	boolean	mIsNearest = false;
	/**
	 * Position and altitude values of the nearest search, passed to GetAirspaceBorderDistance for
	 * each row so the rows can be sorted by CompareAirspaceItem.
	 */
	float mNearestLatitude = 0;
	float mNearestLongitude = 0;
	float mCurrAltitude = -1000000;
	float mCurrAGL = -1000000;
	float mCurrFL = -1000000;
	/**
	 * Row opened in the editor by OpenEditActivity; after an OK result UpdateAirspaceInListThread
	 * reloads the airspace at this index.
	 */
	private int mEditedAirspacePos = 0;
	/**
	 * Set as the list's touch listener. It reports the last gesture through getAction and keeps
	 * the count of swipe-selected rows that the context menu, the bottom selection bar and
	 * DeleteSelectedItems rely on.
	 */
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	/**
	 * Passed unchanged to every CustomMenuDlg and MessageDlg this screen opens.
	 */
	private boolean mHideUI = false;

	/**
	 * Runs on the UI thread and is the only path by which worker threads touch views. Message
	 * codes: 1 sets progress, 5 sets its maximum, 4 and 48 change the dialog text, 3 and 47 show
	 * toasts, 6 scrolls to a row, 19 reloads the list, and 2 or 7 finishes a job.
	 */
	Handler handlerProgress = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	    // Workers send an empty string when they have no text, and a missing entry is turned into
	    // "", so the toast and message cases never get null.
	    String message = msg.getData().getString("message");
	    int pos = -1;
	    
	    if (message == null)
	    	message = "";
	        
	    switch (msg.what) {
	    case 1: mProgressDialog.setProgress(msg.getData().getInt("total")); break;							//setting the progress
	    // Case 2 has no break and falls into case 7, so both finish a job. Only code 7 reads a row
	    // index from "total"; with code 2, pos stays -1 and the selection is left alone.
	    case 2: pos = -1;
	    case 7: if (msg.what == 7)
	    				pos = msg.getData().getInt("total");
					// Refreshing runs before the dialog is dismissed, so the list already shows
					// the new rows when the dialog disappears.
					EnableButtons(); notifyDataChanged(); SetHeadingInfo();
					
					if (pos >= 0)
						setSelection(pos);
					
	    			// Any error from dismissing is swallowed, so the orientation restore and the
	    			// bottom-bar update below still run.
	    			if (mProgressDialog != null)
	    					if (mProgressDialog.isShowing())
	    						try {
	    							mProgressDialog.dismiss(); mProgressDialog = null;
	    						} catch(Exception e) {};
	    			
	    			// Paired with the FixCurrentOrientation call each launcher makes before
	    			// showing the dialog.
	    			FIFActivity.SetRequestOrientation(AirspaceList.this);
	    			displayBottomMenu();
	    			break;
	    // Code 3 carries ready-made text such as the deleted or imported counts.
	    case 3: InfoEngine.Toast(AirspaceList.this, message, 1); break;
	    case 4: mProgressDialog.setMessage(message); break;
	    case 5: mProgressDialog.setMax(msg.getData().getInt("total")); break;								//setting max progress
	    // Code 6 scrolls to the row in "total" without ending any job.
	    case 6: setSelection(msg.getData().getInt("total")); break;
	    // Code 19 starts a new list load; FillListBoxThread returns without loading while the list
	    // is scrolling.
	    case 19: FillListBoxThread(); break;
	    // Code 47 carries a string resource id in "total" rather than text, so workers can report
	    // errors with a single integer.
	    case 47: InfoEngine.Toast(AirspaceList.this, getString(msg.getData().getInt("total")), 1); break;
	    case 48: if (mProgressDialog != null)
	    							mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
	 								break;
    		}
	    }
	};


    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent;
        // Non-null only when the activity is recreated after a configuration change; in that case
        // the list is restored from the snapshot instead of being loaded again.
        SavedState savedState = (SavedState)getLastNonConfigurationInstance();
        
        FIFActivity.SetScreen(this);
        setContentView(R.layout.airspacelist);
        MyPrefs.SetListDivider(getListView());
        
        // A long press gives haptic feedback and opens the row's custom menu; returning true
        // consumes the event, so no normal item click follows it.
        getListView().setOnItemLongClickListener(
		  	    new OnItemLongClickListener() {
		  	        public boolean onItemLongClick(AdapterView<?> l, View v, int position, long id) {
		  	        FIFActivity.LongTapAction(100, AirspaceList.this);
		  	        onCreateCustomContextMenu(position);
		  	        return true;
		  	        }
		  	    });       
        
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      
        // 86400000 is the number of milliseconds in a day, so this counts whole GMT days since the
        // epoch; for example, 172800000 ms gives 2.
        mCurrentDays = (int)(cal.getTimeInMillis() / 86400000L);
        
        
        if (savedState == null)
        	{
        	intent = getIntent();
        	
    		// FilterCountryCode alone sets the filter code while the level stays 0.
    		if (intent.hasExtra("FilterCountryCode") == true)
    			{
    			mFilterCountryCode = intent.getExtras().getString("FilterCountryCode");
    			}

    		// Nearest-search extras jump straight to level 1 and supply the position values that
    		// FillListBox uses for border distances and sorting.
    		if (intent.hasExtra("NearestAirspacesIDsWhere") == true)
    			{
    			mDirectoryLevel = 1;
    			mAirspaceIDsWhere = intent.getExtras().getString("NearestAirspacesIDsWhere");
    			mIsNearest = true;
    			mNearestLatitude = intent.getExtras().getFloat("Latitude");
    			mNearestLongitude = intent.getExtras().getFloat("Longitude");
    			mCurrAltitude = intent.getExtras().getFloat("Altitude");
    			mCurrAGL = intent.getExtras().getFloat("AGL");
    			mCurrFL = intent.getExtras().getFloat("FL");
    			}
    		
    		// Only a fresh start reads the database; a recreated instance just redraws the rows it
    		// got from the snapshot.
    		FillListBoxThread();
        	}
        else
        	{
        	mFilterCountryCode = savedState.mFilterCountryCode;
        	mDirectoryLevel = savedState.mDirectoryLevel;
        	mAirspaceIDsWhere = savedState.mAirspaceIDsWhere;
        	mIsNearest = savedState.mIsNearest;
    		mNearestLatitude = savedState.mNearestLatitude;
    		mNearestLongitude = savedState.mNearestLongitude;
    		mCurrAltitude = savedState.mCurrAltitude;
    		mCurrAGL = savedState.mCurrAGL;
    		mCurrFL = savedState.mCurrFL;
    		// The same SwipeDetector object is reused so that its selected count keeps matching
    		// the mSelected flags on the restored items.
    		mSwipeDetector = savedState.mSwipeDetector;
    		mAirspaceList = savedState.mAirspaceList;
    		
        	// Creates the adapter over the restored list, because mAdapter is still null in the
        	// new instance.
        	notifyDataChanged();
        	SetHeadingInfo();
        	displayBottomMenu();
        	}
        
        ListView lv = getListView();
        // The swipe detector sees each touch before the list turns it into a click, so
        // onListItemClick can ask it which gesture the click came from.
        lv.setOnTouchListener(mSwipeDetector);
        lv.setBackgroundColor(0);
        
        EditText edittext = (EditText)findViewById(R.id.etfind);

        edittext.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
       
        edittext.setOnKeyListener(new OnKeyListener()
		{
        public boolean onKey(View v, int keyCode, KeyEvent event)
		         {
        		// Enter on key-down is consumed and runs no search; any other key goes to the
        		// EditText as usual.
        		if ((event.getAction() == KeyEvent.ACTION_DOWN) &&  (keyCode == KeyEvent.KEYCODE_ENTER)) 
        			{
        	        return true;
        			}
        		else 
        			return false;      	
		         }
		});
        
 	    getListView().setOnScrollListener(new OnScrollListener() {
 	        @Override
 	        public void onScrollStateChanged(AbsListView view, int scrollState) {
 	        	// Storing the state lets the level changes refuse to run mid-scroll and lets the
 	        	// back button follow it.
 	        	mScrollState = scrollState;
 	        	EnableButtons();
 	        }
 	       
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		            int totalItemCount) {
		    }
 	        });
    }

    /**
     * Hands the live list and swipe detector objects themselves to the next instance, together
     * with the filter, level and nearest-search values; onCreate reads them back with
     * getLastNonConfigurationInstance.
     */
    public Object onRetainNonConfigurationInstance() 
    	{
		SavedState savedState = new SavedState();
		
		savedState.mFilterCountryCode = mFilterCountryCode;
		savedState.mDirectoryLevel = mDirectoryLevel;
		savedState.mAirspaceIDsWhere = mAirspaceIDsWhere;
		savedState.mIsNearest = mIsNearest;
		savedState.mNearestLatitude = mNearestLatitude;
		savedState.mNearestLongitude = mNearestLongitude;
		savedState.mCurrAltitude = mCurrAltitude;
		savedState.mCurrAGL = mCurrAGL;
		savedState.mCurrFL = mCurrFL;
		savedState.mSwipeDetector = mSwipeDetector;
		savedState.mAirspaceList = mAirspaceList;
		
		return(savedState);
    	}
    
 	/**
 	 * Closes the screen from either level; moving from level 1 back to level 0 is done by GoBack,
 	 * through onGoBackPressed.
 	 */
 	public void onBackPressed() {
 		
 			finish();
 		
	    }  
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
    	{
    	super.onActivityResult(requestCode, resultCode, intent);
    	
		// Only RESULT_OK with a FileName extra starts work; a cancelled picker or editor leaves
		// the list untouched.
		switch(requestCode)
		 	{
		 	case EXPORT_ACTIVITY:
	        	if (resultCode == RESULT_OK)
	        		{
	        		if (intent.hasExtra("FileName") == true)
	        			{
	        			// The directory, name and file type come from the picker, while the export
	        			// scope comes from the fields that OpenExportActivity set before opening
	        			// it.
	        			ExportAirspacesThread(intent.getExtras().getString("Directory"), intent.getExtras().getString("FileName"), intent.getExtras().getInt("FileType"));
	        			}
	        		}
		 		break;
		 		
		 	case IMPORT_ACTIVITY:
	        	if (resultCode == RESULT_OK)
	        		{
	        		if (intent.hasExtra("FileName") == true)
	        			{
	        			// Overwrite is signalled by the mere presence of the extra; its value is
	        			// never read.
	        			boolean owerWrite = false;
	        					
	        			if (intent.hasExtra("Overwrite") == true)
	        				{
	        				owerWrite = true;
	        				}
	        			
	        			// KML and TXT imports take a default country code, so a country picker
	        			// built from the database runs first; other extensions import at once with
	        			// an empty default.
	        			if (intent.getExtras().getString("FileName").toLowerCase().endsWith(".kml") || intent.getExtras().getString("FileName").toLowerCase().endsWith(".txt"))
	        				{
	        				String directory = intent.getExtras().getString("Directory");
	        				String filename = intent.getExtras().getString("FileName");
	        				// Copies kept in local variables so the menu callback below can use
	        				// them after onActivityResult has returned.
	        				boolean		owerW = owerWrite;
	        				
	        				FIFDatabase database = new FIFDatabase();
	        				String allCountries[];
	    		    		
	    		    		// The database stays open only long enough to read the country list; a
	    		    		// failure posts error 47 and no import starts.
	    		    		if (database.Open(true, null) == false)
	    							{
	    		        			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
	    							break;
	    							}
	    					
	    		    		allCountries = database.GetAllCountryCodesWithDescription();

	    		    		database.Close();
	    		    		
	    					// No country list means no picker can be built, so the import is
	    					// dropped with a toast.
	    					if (allCountries == null)
	        					{
	    						InfoEngine.Toast(this, R.string.dialogs_CountryCodeNotFound, 1);
	        					break;
	        					}
	    					
	    				    CustomMenu cm = new CustomMenu(this); 
	    				    
	    				    cm.setColumnNum(1, 2);
	    				    
	    				    cm.setType(3); 
	    				    cm.setRootTitle(R.string.OtherMenuHeaders_AirspaceImportInfo);
	    				    cm.setItems(allCountries);
	    				    
	    				    CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new CustomMenuDlg.OnMenuItemClickListener() 
	    			        {
	    						public void menuItemPressed(int id, int pos) 
	    			        		{ 
	    								// Each entry is a country code, a space and its
	    								// description, and the code is the first word; for example
	    								// "AB Example" gives "AB". An entry without a space yields
	    								// one part, and then no import starts.
	    								String splitted[] = allCountries[id].split("[ ]");
	    								
	    								if (splitted.length > 1)
	    									{
	    									
	    									ImportFileThread(directory, filename, owerW, splitted[0]);
	    									}
	    			        		}
	    			            },
	    			            new CustomMenuDlg.OnDetachedFromWindow()
	    			            {
	    			            public void detachedFromWindow() 
	    		        		{ }		            	
	    			            }, mHideUI);
	    			        
	    				    dlg.setTitleBarVisibility(1);
	    					
	    					if (isFinishing() == false)
	    						dlg.show();
	        				}
	        			else
	        				ImportFileThread(intent.getExtras().getString("Directory"), intent.getExtras().getString("FileName"), owerWrite, "");
	        			}
	        		}
		 		break;
		 		
		 	// The editor returns its changes through the database, so only RESULT_OK triggers a
		 	// reload.
		 	case EDIT_ACTIVITY:
	        	if (resultCode == RESULT_OK)
	        		{
					// Keeps the keyboard hidden when coming back from the editor, then refreshes
					// only the edited row from the database.
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					UpdateAirspaceInListThread();
	        		}
		 		break;
		 		
		 		default:
		 			break;
		 	}
    	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	prepareOptionsMenu(true);
    	
  	return false;
    }
    
    /**
     * vibrate is true when called from onPrepareOptionsMenu and false when called from the
     * on-screen button in onOptionMenuPressed.
     */
    private void prepareOptionsMenu(boolean vibrate) 
	{
	if (vibrate == true)
		FIFActivity.LongTapAction(100, this);

	CustomMenu cm = new CustomMenu(this);
 
	cm.setType(1);
	
	cm.setColumnNum(2, 2);
	cm.setInteligentLandscape(true);

	// The dialog opens only when the menu resource was read and has at least one item.
	if ((cm.createMenu(R.menu.airspacelistmenu) == true) && (cm.getItemNum() > 0))
		openOptionsCustomMenu(cm);
	}
    
    private void openOptionsCustomMenu(CustomMenu cm) 
	{
	// Only one custom menu dialog may be open at a time; a second request is dropped.
	if (CustomMenuDlg.isAlreadyOpened() == true)
		return;
	
    AirspaceList airspaceList = this;
    
    CustomMenuDlg dlg = new CustomMenuDlg(airspaceList, cm, -1, new CustomMenuDlg.OnMenuItemClickListener() 
        {
		public void menuItemPressed(int id, int pos) 
        	{
			onCustomMenuItemPressed(id, pos);
        	}
        },
        new CustomMenuDlg.OnDetachedFromWindow()
        {
        public void detachedFromWindow() 
    		{ }		            	
        }, mHideUI);
    
    dlg.setTitleBarVisibility(1);

	if (isFinishing() == false)
		dlg.show();	
	}
    
    /**
     * Only import and export are handled; ids of other menu entries do nothing.
     */
    private void onCustomMenuItemPressed(int id, int pos) 
    	{
    	switch (id)
	    	{
	    	case R.id.importairspace:
	    		OpenImportActivity();
	    		break;
	
	    	case R.id.exportairspace:
	    		// Options-menu export passes -1, so it covers the whole current filter: one
	    		// country at level 1, or every country when the filter is empty.
	    		OpenExportActivity(-1, mFilterCountryCode);
	    		break;
	    	}
    	}
    
    /**
     * Builds row actions only while no rows are swipe-selected; with a selection, the menu stays
     * empty and nothing opens. Level 0 offers country-wide export and delete. Level 1 adds edit
     * and a VHF list that is enabled only for items of type 2.
     */
    public void onCreateCustomContextMenu(int pos) 
    	{
        // pos comes from the long-press callback and indexes mAirspaceList, which must not change
        // between the press and this read.
        AirspaceItem ai = mAirspaceList.get(pos);
    	
		CustomMenu cm = new CustomMenu(this);
	
		cm.setType(1);
		cm.setInteligentLandscape(true);
		
		if (mSwipeDetector.GetSelectedNum() == 0)
			{
			if (mDirectoryLevel == 0)
				{
				cm.setRootTitle(ai.mCountryCode + " " + ai.mCountryName);
				
				cm.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
				cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
				}
			else
				{
				cm.setRootTitle(ai.mCode + " " + ai.mName);

				cm.addMenuItem(MENUITEM_EDIT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
				cm.addMenuItem(MENUITEM_VHF, -1, getString(R.string.mainmenu_c_vhfList), "", R.drawable.icon_nearest_vhf).setEnabled(ai.mType == 2);
				cm.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
				cm.addMenuItem(MENUITEM_DELETE, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
				}
			}
		
		// With an empty menu no dialog is shown, so long-pressing while rows are selected has no
		// visible effect beyond the vibration.
		if (cm.getItemNum() > 0)
			openCustomContextCustomMenu(cm, pos);
	    }

    /**
     * pos is handed to the dialog and passed back in menuItemPressed, so the handler knows which
     * row the menu was built for.
     */
    private void openCustomContextCustomMenu(CustomMenu cm, int pos) 
		{
		if (CustomMenuDlg.isAlreadyOpened() == true)
			return;
		
		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, pos, new CustomMenuDlg.OnMenuItemClickListener() 
			{
			public void menuItemPressed(int id, int pos) 
				{
				onContextMenuItemPressed(id, pos);
				}
			},
			new CustomMenuDlg.OnDetachedFromWindow()
			{
			public void detachedFromWindow() 
	    		{ }		            	
			}, mHideUI);
			
		dlg.setTitleBarVisibility(1);
	
		if (isFinishing() == false)
			dlg.show();
		}
	
    
    /**
     * Reads the row again at pos from the current list; the delete confirmation, the VHF list, the
     * export and the edit all act on that item.
     */
    private void onContextMenuItemPressed(int id, int pos) 
	{
	AirspaceItem ai = mAirspaceList.get(pos);
	
	switch (id)
    	{
    	// The confirmation names the country at level 0 or the airspace at level 1; only OK starts
    	// DeleteItemThread, and DeleteItem decides from the level whether a whole country or one
    	// airspace is deleted.
    	case MENUITEM_DELETE:
    		String infoStr;
    		
    		if (mDirectoryLevel == 0)
    			infoStr = ai.mCountryCode + " " + ai.mCountryName;
    		else
    			infoStr = ai.mCode + " " + ai.mName;
    		
    		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
    			{
    		public void cancelPressed() {}
    		},
    		new MessageDlg.OKListener()
	    		{
	    		public void okPressed(String edit) 
	    			{
	    			DeleteItemThread(pos);
	    			}
			    }, mHideUI);
		
			dlg.setTitle(R.string.dialogs_Delete);
			dlg.setMessage(getString(R.string.dialogs_Delete) + " " + infoStr + "?");
			dlg.setTitleIcon(R.drawable.stop);
			
			if (isFinishing() == false)
				dlg.show();
    		break;
    		
    	// Opens the VHF list filtered by the airspace code as its FilterICAO extra; the result
    	// comes back as VHF_ACTIVITY and is not acted on.
    	case MENUITEM_VHF:
    			ShowVHF(ai.mCode);
    		break;
    		
    	// At level 0 the id -1 makes the export cover the row's whole country; at level 1 the
    	// row's id limits it to that one airspace.
    	case MENUITEM_EXPORT:
    		{
    			if (mDirectoryLevel == 0)
    				OpenExportActivity(-1, ai.mCountryCode);
    			else
    				OpenExportActivity(ai.mID, ai.mCountryCode);
    		}
    		break;
    		
    	// Editing applies only to single airspaces, so at level 0 this choice does nothing.
    	case MENUITEM_EDIT:
    		{
    			if (mDirectoryLevel == 1)
    				OpenEditActivity(pos, ai.mID);
    		}
    		break;
    		
    	// Deletes every swipe-selected row after a confirmation, not just the row at pos.
    	case MENUITEM_DELETE_SEL:
			DeleteSelectedItems();
    		break;
    	}
	}


	private void ShowVHF(String icao)
    	{
    	Intent i = new Intent(this, VHFList.class); 

		i.putExtra("FilterICAO", icao);
		
    	startActivityForResult(i, VHF_ACTIVITY);
    	}
	
    /**
     * The adapter is created on the first call and bound to the mAirspaceList object of that
     * moment; later calls only notify, which stays correct because FillListBox refills that same
     * object instead of replacing it.
     */
    private void notifyDataChanged()
    	{
    	if (mAdapter == null)
    		{
    		mAdapter = new AirspaceAdapter();
    		
    		setListAdapter(mAdapter);
    		}
    	else
    		mAdapter.notifyDataSetChanged();
    	}

    /**
     * Only level 0 can go deeper: the tapped country code becomes the filter and the list reloads
     * at level 1.
     */
    private void GoInsideDirecory(String name)
	    {
	    // Changing level while the list scrolls is refused, and so is a reload, because the rows
	    // being scrolled would be replaced.
	    if (mScrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE)			// ListView is scrolled - cannot change directory
	    	return;
	    
	    switch (mDirectoryLevel)
			{
			case 0: mDirectoryLevel = 1; mFilterCountryCode = name; FillListBoxThread(); break;
			}
	    }

    /**
     * Only level 1 can go back; the filter is emptied and mIsNearest cleared, so the next level-1
     * list comes from a country code, not from the nearest search.
     */
    private void GoBack()
	    {
	    if (mScrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE)			// ListView is scrolled - cannot change directory
	    	return;
	    
	    switch (mDirectoryLevel)
			{
		    case 1: mIsNearest = false; mDirectoryLevel = 0; mFilterCountryCode = ""; FillListBoxThread(); break;
			}
	    }
    
		/**
		 * Shows a spinner, then loads on a worker thread; the worker ends with message 2, which
		 * redraws the list, enables the back button, sets the heading and dismisses the dialog.
		 */
		private void FillListBoxThread()
		    {
			if (mScrollState != ListView.OnScrollListener.SCROLL_STATE_IDLE)			// ListView is scrolled - cannot change directory
				return;
			
  	      	FIFActivity.FixCurrentOrientation(this);

  	      	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), 
		    			getString(R.string.dialogs_PleaseWait), true);
		    final Thread	CheckFilesThread = new Thread() 
		    		{ 
		    		public void run() 
		    			{
		    			try 
		    			      {
		    			      // Waits 50 ms before loading; an interrupt is ignored and loading
		    			      // continues.
		    			      sleep(50);
		    			      }
		    			catch (InterruptedException e) {}

		    			FillListBox();
		    			
		    			// Sent after FillListBox has posted showList, and both go through the main
		    			// looper in that order, so the rows are in place when message 2 refreshes
		    			// the views.
		    			MyPrefs.SendMessage(2, 0, handlerProgress, "");
		    			} 
		    	};
		    	
				CheckFilesThread.start();	 	
		    }
	
		/**
		 * Runs on a worker thread and builds the rows into a local list. mAirspaceList, which the
		 * adapter holds, is refilled from it on the UI thread together with the adapter refresh.
		 */
		private void FillListBox()
			{
			Cursor cursor;
			boolean countCurPosDist = false;
			
			// Rows are gathered here rather than in mAirspaceList, so the adapter's list is
			// changed only on the UI thread.
			final ArrayList<AirspaceItem> airspaceList = new ArrayList<AirspaceItem>();
			Runnable showList = new Runnable()
				{
				public void run()
					{
					// Clearing and refilling the same list object keeps the adapter bound to it;
					// the swipe count is reset at the same time as the rows it counted.
					mAirspaceList.clear();
					mSwipeDetector.ResetSelectedNum();
					mAirspaceList.addAll(airspaceList);
					notifyDataChanged();
					}
				};
			
            FIFDatabase database = new FIFDatabase();
    		
    		// On an open failure the empty local list is still posted, so the screen shows no rows
    		// instead of the old ones, followed by an error toast.
    		if (database.OpenForReadOnly() == false)
    			{
    			runOnUiThread(showList);
    			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
    			return;
    			}

    		// The nearest query applies only at level 1; its rows also get border distances and
    		// are sorted afterwards.
    		if (mIsNearest == true && mDirectoryLevel == 1)
    			{
    			cursor = database.GetAirspaceNearestCursor(mAirspaceIDsWhere);
        		countCurPosDist = true;
    			}
    		else
    			cursor = database.GetAirspaceCursor(mFilterCountryCode);
    		
    		if (cursor != null)
    			{
    			// On an empty cursor moveToFirst leaves it after the last row, so the loop runs
    			// zero times.
    			cursor.moveToFirst();

	    		while(cursor.isAfterLast() == false)
	    			{
	    			AirspaceItem ai = new AirspaceItem();
	    			
					// The list passes false, like the update path whose comment says false loads
					// no coordinates; the export paths pass true because they write the outline.
					database.FillAirspaceItem(ai, cursor, false);
					
					// Level-0 rows show a country, so the name is looked up from the row's code.
					if (mDirectoryLevel == 0)
						ai.mCountryName = database.GetCountryNameFromCode(ai.mCountryCode);
					
					if (countCurPosDist == true)
						{
						// Fills each item's distance and inside/altitude-position values from the
						// search position; CompareAirspaceItem sorts on these fields.
						database.GetAirspaceBorderDistance(ai, mNearestLatitude, mNearestLongitude, mCurrAltitude, mCurrAGL, mCurrFL);
						}
	    			
		            airspaceList.add(ai);
		            
					cursor.moveToNext();
	    			}
	    		
	    		cursor.close();
	    		}
    		
    		// Closed before sorting and posting, so the database is not held while the UI thread
    		// redraws.
    		database.Close();
    		
    		if (countCurPosDist == true)
    			SortArray(airspaceList);
    		
    		runOnUiThread(showList);
			}
	
	    
		
    /**
     * Orders nearest results. Airspaces containing the position come first, by mAltitudePosition
     * ascending and then by distance; airspaces outside follow, by distance alone. For example, an
     * inside item with position 3 at distance 5 comes before an inside item with position 4 at
     * distance 1, and both come before an outside item at distance 0.
     */
    private int CompareAirspaceItem(AirspaceItem ai1, AirspaceItem ai2)
	    {
	    int result = 0;

	    // Mixed pairs are decided by the inside flag alone, before any distance is looked at.
	    if ((ai1.mIsInside == true) && (ai2.mIsInside == false))
	    	{
	    	result = -1;
	    	}
	    else if ((ai1.mIsInside == false) && (ai2.mIsInside == true))
	    	{
	    	result = 1;
	    	}
	    else if ((ai1.mIsInside == true) && (ai2.mIsInside == true))
	    	{
	    	 if (ai1.mAltitudePosition < ai2.mAltitudePosition)
			    result = -1;
	    	else if (ai1.mAltitudePosition > ai2.mAltitudePosition)
			    result = 1;
	    	else
				result = (ai1.mCurrPosDist < ai2.mCurrPosDist) ? -1 : ((ai1.mCurrPosDist > ai2.mCurrPosDist) ? 1 : 0);
	    	}
	    else
			result = (ai1.mCurrPosDist < ai2.mCurrPosDist) ? -1 : ((ai1.mCurrPosDist > ai2.mCurrPosDist) ? 1 : 0);
	    
	    return(result);
	    }
	
    	
    /**
     * Sorts in place. Called from FillListBox on the worker thread, on the list built there
     * before it is shown.
     */
    private void SortArray(ArrayList<AirspaceItem> list)
    	{
    	CompareAirspaceItem 		cai = new CompareAirspaceItem();
    		
    	Collections.sort(list, cai);
    	}
    
   	/**
   	 * The swipe detector's last gesture gives a tap its meaning. Left-to-right on a selected row
   	 * deselects it, and on an unselected level-1 row opens the editor. Right-to-left selects an
   	 * unselected row. A plain tap at level 0 opens that country, while at level 1 it does nothing.
   	 */
   	public void onListItemClick(ListView list, View view, int position, long id) {
       	AirspaceItem ai = mAirspaceList.get(position);
       	
       	if (mSwipeDetector.getAction() == SwipeDetector.Action.LR)
       		{
       		if (ai.mSelected == 1)
       			{
       			ai.mSelected = 0;
       			// Calling getView with the existing row redraws just that row's background at
       			// once, without rebinding the whole list.
       			list.getAdapter().getView(position, view, list);
       			// The count must follow every change of mSelected, because displayBottomMenu and
       			// the context menu read only the count.
       			mSwipeDetector.DecreaseSelectedNum(); 
         		displayBottomMenu();
       			}
       		else
       			{
       	        switch (mDirectoryLevel)
       				{
       	    		case 1: OpenEditActivity(position, ai.mID);break;
       				}
       			}
       		}
       	else if (mSwipeDetector.getAction() == SwipeDetector.Action.RL)
       		{
       		// A right-to-left swipe on a row that is already selected changes nothing.
       		if (ai.mSelected == 0)
       			{
       			ai.mSelected = 1;
       			list.getAdapter().getView(position, view, list);
       			mSwipeDetector.IncreaseSelectedNum();
         		displayBottomMenu();
       			}
       		}
       	else
       		{
  	        // A plain tap at level 1 has no action; editing is reached by the left-to-right swipe
  	        // or the context menu.
  	        switch (mDirectoryLevel)
				{
				case 0: GoInsideDirecory(ai.mCountryCode); break;
				}
       		}
   		}

	/**
	 * Click handler for the on-screen back button; EnableButtons keeps that button disabled
	 * whenever GoBack would refuse to act.
	 */
	public void onGoBackPressed(View v) 
	    {
    	GoBack();
	    }
	
    /**
     * Level 1 appends the filter code to the header text; for a nearest search, opened without a
     * FilterCountryCode extra, that code is empty.
     */
    private void SetHeadingInfo()
	    {
	    TextView di = (TextView)findViewById(R.id.directoryInfo);
	    
	    switch (mDirectoryLevel)
			{
			case 0: di.setText(getString(R.string.dialogs_CountryCodes)); break;
			case 1: di.setText(getString(R.string.airspaceList_Header1) + " " + mFilterCountryCode); break;
			}
	    }
	 
    // =========================================================================== delete
    
	private void DeleteItemThread(final int pos)
	    {
		// Locks the orientation before the dialog appears; message 2 restores it when the worker
		// finishes.
		FIFActivity.FixCurrentOrientation(this);

		mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), 
		    			getString(R.string.dialogs_PleaseWait), true);
		final Thread	CheckFilesThread = new Thread() { public void run() {
		    			int result;
		    			FIFDatabase database = new FIFDatabase();
		    			
		        		// The database is opened inside the worker, so the UI thread never waits
		        		// on it.
		        		if (database.Open(true, null) == true)
		        			{
		        			result = DeleteItem(database, pos);
		        			
		        			database.Close();
		        			
		        			// The message starts at 0 items so that a result of 0 or -1 still
		        			// reports a count.
		        			String msg = getString(R.string.dialogs_Deleted) + " " + 0 + " " + getString(R.string.dialogs_Items);
		        			
		        			// Only a positive count removes the row from the list; the adapter
		        			// shows the change when message 2 arrives.
		        			if (result > 0)
		        				{
		        				msg = getString(R.string.dialogs_Deleted) + " " + result + " " + getString(R.string.dialogs_Items);
		        				
		        				mAirspaceList.remove(pos);
		        				}
		        			MyPrefs.SendMessage(3, 0, handlerProgress, msg);
		        			}
		        		else 
		        			{
		        			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
		        			}
		        		
		    			// Sent in every branch, so the dialog is dismissed even after an open
		    			// failure.
		    			MyPrefs.SendMessage(2, 0, handlerProgress, "");
		    			} 
		    	};
		    	
				CheckFilesThread.start();	 	
	    }
	
    /**
     * Returns the database's count, or -1 when the level is neither 0 nor 1. At level 0 every
     * airspace of the row's country is deleted, so one row can stand for many records.
     */
    private int DeleteItem(FIFDatabase database, int pos)
    	{
    	int result = -1;
    	  	
    	AirspaceItem ai = mAirspaceList.get(pos);
    	
 		switch (mDirectoryLevel)
	    	{
	    	case 0: result = database.DeleteAllAirspacesInCountry(ai.mCountryCode, true); break;
	    	case 1: result = database.DeleteAirspace(ai.mID, true); break;
	    	}
 		
  	return(result);
    	}	

    
	/**
	 * The back button is enabled only at level 1 while the list is idle, which is exactly when
	 * GoBack acts.
	 */
	void EnableButtons() 
		{
		Button gb = (Button)findViewById(R.id.gobackbutton);
		
		if (mDirectoryLevel > 0 && mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE)
			gb.setEnabled(true);
		else
			gb.setEnabled(false);
		}	
	
	   public void onFindPressed(View v) 
	    {
	    FindItemAndSetVisible();
	    }
	
	   	   
	    /**
	     * Searches in a circle, starting after the first visible row and wrapping to the top, and
	     * scrolls to the first match. With 10 rows and row 7 first visible it checks rows 8, 9, 0
	     * to 6, and finally row 7 itself.
	     */
	    public void FindItemAndSetVisible()
		    {
		    // An empty list returns before the keyboard is hidden, so nothing visible happens.
		    if (mAirspaceList.isEmpty() == true)
		    	{
		    	return;
		    	}
		    
		    HideKeyboard();
		    
		    EditText et = (EditText)findViewById(R.id.etfind);
		    String textToFind = et.getText().toString().trim();
		    int firstVisible = getListView().getFirstVisiblePosition();
		    int length = mAirspaceList.size();
		    int stop = length + firstVisible;
	    	
		    for (int i = firstVisible + 1 ; i < stop; i++)
	        	{
		        int itemPos;
		        
		        if (i < length)
		        	itemPos = i;
		        else
		        	itemPos = i - length;
		        
	        	if (CompareItemtoFind(itemPos, textToFind) == true)
	    			return;
	        	}
		    
		    	// When only the first visible row matches, the list is already there, so a toast
		    	// says so instead of moving.
		    	if (CompareItemtoFind(firstVisible, textToFind) == true)
		    		{
		    		InfoEngine.Toast(this, R.string.dialogs_SearchedItemIsFirst, 1);
		    		}
		    	else
		    		{
		        	InfoEngine.Toast(this, R.string.dialogs_NoMatch, 1);
		    		}
		    }


	    
	    /**
	     * Case-insensitive substring match on name or code; a match also scrolls the list to that
	     * row. An empty search text matches every row, so the next row after the first visible one
	     * is selected.
	     */
	    public boolean CompareItemtoFind(int position, String textToFind)
		    {
		    boolean result;

		    AirspaceItem ai = (AirspaceItem)mAirspaceList.get(position);

		    if (ai.mName.toUpperCase().contains(textToFind.toUpperCase()) || 
		    	ai.mCode.toUpperCase().contains(textToFind.toUpperCase()))	
	    		{
		        setSelection(position);
		        
		        result = true;
        		} 
	        else
	        	{
	        	result =  false;	// looks for other
	        	}
		    
		    return(result);
		    }

	    
		
   	/**
   	 * Hides the soft keyboard through the search field's window token, so it works while that
   	 * field has focus.
   	 */
   	public void HideKeyboard()
	    {
	    InputMethodManager imm = (InputMethodManager)getSystemService(Service.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(findViewById(R.id.etfind).getWindowToken(), 0);
	    }
    
	
	/**
	 * FileOpenActivity gets Type 5 here and 4 for export; its result comes back as IMPORT_ACTIVITY
	 * to onActivityResult.
	 */
	private void OpenImportActivity()
	    {
		Intent i = new Intent(this, FileOpenActivity.class); 

		i.putExtra("Type", 5);

		startActivityForResult(i, IMPORT_ACTIVITY);
	    }

	/**
	 * The scope is stored in fields because the picker returns only file details; WriteXMLString
	 * reads these fields after the picker closes.
	 */
	private void OpenExportActivity(long airspaceID, String countryCode)
	    {
		Intent i = new Intent(this, FileOpenActivity.class); 

		mAirspaceIDForExport = airspaceID;
		mCountryCodeForExport = countryCode;
		
		i.putExtra("Type", 4);

		startActivityForResult(i, EXPORT_ACTIVITY);
	    }
	
	/**
	 * The row index is stored so that UpdateAirspaceInListThread can replace that row after the
	 * editor returns OK.
	 */
	private void OpenEditActivity(int pos, long airspaceID)
		{
		mEditedAirspacePos = pos;
		
		Intent i = new Intent(this, AirspaceEdit.class); 

		i.putExtra("AirspaceID", airspaceID);
		
		startActivityForResult(i, EDIT_ACTIVITY);		
		}
	
	// ------------------------------------------------------------------------------- export functions
		
		private void ExportAirspacesThread(final String directory, final String fileName, final int format)
			{
			// Same launcher pattern as the other jobs: lock the orientation, show the dialog, run
			// the work, then send message 2.
			FIFActivity.FixCurrentOrientation(this);

			mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting), 
						getString(R.string.dialogs_PleaseWait), true);
			final Thread CheckFilesThread = new Thread() { public void run() 
				{
				ExportAirspaces(directory, fileName, format);
				
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
				} 
				};
					
				CheckFilesThread.start();	 	
			}

		
			
		/**
		 * Builds the path with FileOpenActivity.GetPath from the picker's directory, name and
		 * type, opens it for overwrite, and writes the KML through WriteXMLString.
		 */
		private void ExportAirspaces(final String directory, String fileName,  int format)
			{
        	File file = new File(FileOpenActivity.GetPath(directory, fileName, format));
				
			FileOutputStream fo;
		
			try 
				{
				// Append is false, so an existing file of that name is truncated before writing.
				fo = new FileOutputStream(file, false);
			
				if (fo == null)
					return;
				} 
			catch (FileNotFoundException e1) 
				{
				e1.printStackTrace();
				
				MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
				return;
				}
				
			try 
				{
	    		FIFDatabase database = new FIFDatabase();
	    		
	    		// If the database cannot be opened, the stream is still closed below, leaving an
	    		// empty file behind.
	    		if (database.Open(true, null) == true)
	    			WriteXMLString(database, format, fo);
	    		else
	    			{
	    			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
	    			}
	    		
	        	fo.close();
				} 
			catch (IOException e) 
				{
				e.printStackTrace();

				MyPrefs.SendMessage(47, R.string.dialogs_FileWriteError, handlerProgress, "");
				}
			}
		
		/**
		 * Writes a KML document: a name, three LineStyle styles of width 3, and then the
		 * Placemarks chosen by SaveAirspacesToXML. Serializer errors are printed and whatever was
		 * written stays in the file. Returns an empty string in every case.
		 */
		private String WriteXMLString(FIFDatabase database, int format, FileOutputStream fo)
			{
			final XmlSerializer serializer = Xml.newSerializer();
			
		    try 
			    {
			    // The serializer writes straight into the open file stream, so nothing is buffered
			    // in memory as a whole document.
			    serializer.setOutput(fo, "UTF-8");
			    serializer.startDocument("UTF-8", true);
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);	//it allows to intend
			    
			    // kml and Document must be closed in reverse order at the end, after all
			    // Placemarks.
			    serializer.startTag("", "kml");
			    serializer.startTag("", "Document");
		    
			    // name
    			serializer.startTag("", "name");
    			
    			// The document name comes from mFilterCountryCode, the list's filter, not from the
    			// export scope fields.
    			if (mFilterCountryCode.length() > 0)
    				serializer.text(mFilterCountryCode);
    			else
    				serializer.text("All countries");
				
    			serializer.endTag("", "name");
			    
    			// styles:
    			
    			// zonecont
    		
    			String style = "ffff0000";
				
    			// The styles are written before any Placemark, so the styleUrl references later in
    			// the same document resolve.
    			serializer.startTag("", "Style");
		    	serializer.attribute("", "id", KML_ZONECONT_STYLE);
    			
		    	serializer.startTag("", "LineStyle");
    			
    			// color
    			serializer.startTag("", "color");
				
    			serializer.text(style);
				
    			serializer.endTag("", "color");
		    			
    			// width
    			serializer.startTag("", "width");
				
    			serializer.text("3");
				
    			serializer.endTag("", "width");
    			serializer.endTag("", "LineStyle");
    			
    		    serializer.endTag("", "Style");				//style
    		    
    		    // zodan
    	    		
        		style = "ff0000aa";
    				
        		serializer.startTag("", "Style");
    		    serializer.attribute("", "id", KML_ZODAN_STYLE);
        			
    		    serializer.startTag("", "LineStyle");
        			
        		// color
        		serializer.startTag("", "color");
    				
        		serializer.text(style);
    				
        		serializer.endTag("", "color");
    		    			
        		// width
        		serializer.startTag("", "width");
    				
        		serializer.text("3");
    				
        		serializer.endTag("", "width");
        		serializer.endTag("", "LineStyle");
        			
        		serializer.endTag("", "Style");				//style
        		
        	// pattern
        			
    			style = "ff000000";
    				
    			serializer.startTag("", "Style");
    			serializer.attribute("", "id", KML_PATTERN_STYLE);
    			
    			serializer.startTag("", "LineStyle");
    				
    			// color
    			serializer.startTag("", "color");
    				
    			serializer.text(style);
    				
    			serializer.endTag("", "color");
    		    					
    			// width
    			serializer.startTag("", "width");
    				
    			serializer.text("3");
    				
    			serializer.endTag("", "width");
    			
    			serializer.endTag("", "LineStyle");

    			        			
    			serializer.endTag("", "Style");				//style
    			
    			// names etc
        			
        		SaveAirspacesToXML(database, serializer, mCountryCodeForExport, mAirspaceIDForExport, format);
        			
				// endDocument flushes the serializer; an exception before this point leaves the
				// document unclosed.
				serializer.endTag("", "Document");
		    	serializer.endTag("", "kml");
				serializer.endDocument();
			    
			    }
			    catch(IllegalArgumentException iae) 
			    	{
			    	iae.printStackTrace();
			    	}
			    catch(IllegalStateException ise){
			        ise.printStackTrace();
			    }
			    catch(IOException e){
			        e.printStackTrace();
			    }
		
			return("");
			}

		/**
		 * Chooses the scope: one airspace when an id is given, one country when a code is given,
		 * or every country when the code is empty. The country branch also tests the field
		 * mAirspaceIDForExport, which equals airspaceID for the one caller, WriteXMLString.
		 */
		private boolean SaveAirspacesToXML(FIFDatabase database, final XmlSerializer serializer, String filterCountryCode, long airspaceID, final int format)
	    	{
			boolean result = true;
			
			if (airspaceID != -1)
				result = SaveAirspaceToXML(database, serializer, airspaceID, format);
			else
				{
				if (filterCountryCode.length() != 0 && mAirspaceIDForExport == -1)
					result = SaveCountryToXML(database, serializer, filterCountryCode, format);
				else if (filterCountryCode.length() == 0)
					result = SaveAllToXML(database, serializer, format);
				}

			return(result);
	    	}

		/**
		 * Wraps the country's airspaces in a KML Folder named by its code with open set to 0.
		 * Items whose issue type may not be exported are skipped by SaveAirspaceToXML, but the
		 * folder is still written. Returns false only when the serializer throws.
		 */
		private boolean SaveCountryToXML(FIFDatabase database, XmlSerializer serializer, String filterCountryCode, final int format)
	    	{
			boolean result = true;
			
  	    	try {
	 		    serializer.startTag("", "Folder");
	   	    	
	    	     // name
	    	     serializer.startTag("", "name");
				
	    	     serializer.text(filterCountryCode);
	    	     
	    	     serializer.endTag("", "name");

	    	     serializer.startTag("", "open");
				
	    	     serializer.text("0");
	    	     
	    	     serializer.endTag("", "open");
	    	     
	    		// The cursor is filtered by the country code, the same query the level-1 list
	    		// uses.
	    		Cursor cursor = database.GetAirspaceCursor(filterCountryCode);
 
	    		if (cursor != null)
	    			{
	    			cursor.moveToFirst();

	    			while(cursor.isAfterLast() == false)
		    			{
		    			AirspaceItem ai = new AirspaceItem();
		    			
						// true here, unlike the list load, because the Placemark needs the outline
						// for its coordinates.
						database.FillAirspaceItem(ai, cursor, true);
						
						// Its boolean result is not checked, so one rejected item does not stop
						// the folder.
						SaveAirspaceToXML(database, serializer, ai, format);

						cursor.moveToNext();
		    			}
		    		
		    		cursor.close();
	    			}
	    		
	    		serializer.endTag("", "Folder");
	    	  
	    	    } 
	    	catch (IllegalArgumentException e) {
		    	 e.printStackTrace();
	    		result = false;
	    	    } 
	    	catch (IllegalStateException e) {
		    	 e.printStackTrace();
	    		result = false;
	    	    } 
	    	catch (IOException e) {
		    	 e.printStackTrace();
	    		result = false;
	    	    } 
			
			return(result);
	    	}

		/**
		 * Loads the airspace with its outline by id; returns false when the id gives no item,
		 * export is not allowed, or the serializer throws.
		 */
		private boolean SaveAirspaceToXML(FIFDatabase database, final XmlSerializer serializer, long airspaceID, final int format)
	    	{
			boolean result = false;
			
				{
				AirspaceItem ai = database.GetAirspaceFromID(airspaceID, true);
				
				if (ai != null)
					{
				    try {
				    	result = SaveAirspaceToXML(database, serializer, ai, format);
				    	} 
				    catch (IllegalArgumentException e) {
				    	 e.printStackTrace();
				    	    } 
				    catch (IllegalStateException e) {
					    	 e.printStackTrace();
				    	    } 
				    catch (IOException e) {
					    	 e.printStackTrace();
				    	    } 
					}
				}
			
			return(result);
	    	}
		
		/**
		 * Emits one Placemark unless IsExportAllowed rejects the item's issue type, in which case
		 * nothing is written and false is returned. Format 8 adds one tag per stored field (code,
		 * country, colour, display, class, type, bounds, altitudes, issue data), using the tag
		 * names ImportXMLAirspace reads. Other formats carry only name, description, visibility,
		 * style and line.
		 */
		private boolean SaveAirspaceToXML(FIFDatabase database, final XmlSerializer serializer, AirspaceItem ai, final int format) throws IllegalArgumentException, IllegalStateException, IOException
	    	{
			boolean result = true;
			
			if (FIFActivity.IsExportAllowed(ai.mIssueType) == false)
				result = false;
			else
				{
 			    	serializer.startTag("", "Placemark");
		    	
			    	// name
			    	serializer.startTag("", "name");
					
			    	// GetNameForExport and CreateDescription build the visible text from the
			    	// item's type.
			    	serializer.text(GetNameForExport(ai));
			    	
			    	serializer.endTag("", "name");
			    	
			    	// description
			    	serializer.startTag("", "description");
					
			    	serializer.text(CreateDescription(ai));
			    	
			    	serializer.endTag("", "description");

			    	// visibility
			    	serializer.startTag("", "visibility");
					
			    	serializer.text("1");
			    	
			    	serializer.endTag("", "visibility");
			    	
			    	// additional infos
			    	
			    	if (format == 8)
				    	{
				    	// code 
				    	serializer.startTag("", "code");
								
				    	// The extra tags are plain text elements outside any KML namespace.
				    	serializer.text(ai.mCode);
				    	
				    	serializer.endTag("", "code");
				    	
				    	// countryCode 
				    	serializer.startTag("", "countryCode");
								
				    	serializer.text(ai.mCountryCode);
				    	
				    	serializer.endTag("", "countryCode");
				    	
				    	// color 
				    	serializer.startTag("", "color");
								
				    	serializer.text(ai.mColor);
				    	
				    	serializer.endTag("", "color");

				    	// display 
				    	serializer.startTag("", "display");
								
				    	serializer.text(ai.mDisplay + "");
				    	
				    	serializer.endTag("", "display");

				    	// class 
				    	serializer.startTag("", "class");
								
				    	serializer.text(ai.mClass + "");
				    	
				    	serializer.endTag("", "class");

				    	// type 
				    	serializer.startTag("", "type");
								
				    	serializer.text(ai.mType + "");
				    	
				    	serializer.endTag("", "type");


				    	// minLat 
				    	serializer.startTag("", "minLat");
								
				    	serializer.text(ai.mMinLat + "");
				    	
				    	serializer.endTag("", "minLat");

				    	// maxLat 
				    	serializer.startTag("", "maxLat");
								
				    	serializer.text(ai.mMaxLat + "");
				    	
				    	serializer.endTag("", "maxLat");

				    	// minLon 
				    	serializer.startTag("", "minLon");
								
				    	serializer.text(ai.mMinLon + "");
				    	
				    	serializer.endTag("", "minLon");
				    	
				    	// maxLon 
				    	serializer.startTag("", "maxLon");
								
				    	serializer.text(ai.mMaxLon + "");
				    	
				    	serializer.endTag("", "maxLon");

				    	// bottom 
				    	serializer.startTag("", "bottom");
								
				    	serializer.text(ai.mBottom + "");
				    	
				    	serializer.endTag("", "bottom");

				    	// bottomType 
				    	serializer.startTag("", "bottomType");
								
				    	serializer.text(ai.mBottomType + "");
				    	
				    	serializer.endTag("", "bottomType");

				    	// top 
				    	serializer.startTag("", "top");
								
				    	serializer.text(ai.mTop + "");
				    	
				    	serializer.endTag("", "top");
				    	
				    	// topType 
				    	serializer.startTag("", "topType");
								
				    	serializer.text(ai.mTopType + "");
				    	
				    	serializer.endTag("", "topType");
				    	
				    	// issueDate 
				    	serializer.startTag("", "issueDate");
								
				    	serializer.text(ai.mIssueDate + "");
				    	
				    	serializer.endTag("", "issueDate");
				    	
				    	// issueType 
				    	serializer.startTag("", "issueType");
								
				    	serializer.text(ai.mIssueType + "");
				    	
				    	serializer.endTag("", "issueType");
				    	}
			    	
			    	// style
					serializer.startTag("", "styleUrl");
							
					// Types 1, 2 and 3 map to the three styles; any other type gets an empty
					// styleUrl element.
					switch (ai.mType)
						{
						case 1: 
							{
					    	serializer.text("#zodan_style"); 
							break;
							}
							
						case 2: serializer.text("#zonecont_style"); break;
						case 3: 
							{
					    	serializer.text("#pattern_style"); 
							break;
							}
						}
							
					serializer.endTag("", "styleUrl");

					// geometry
			    	serializer.startTag("", "LineString");

					// extrude
			    	serializer.startTag("", "extrude");
							
			    	// The outline is written as an extruded LineString clamped to the ground with
			    	// tessellate on.
			    	serializer.text("1");
			    	
			    	serializer.endTag("", "extrude");

					// altitudeMode
			    	serializer.startTag("", "altitudeMode");
							
			    	serializer.text("clampToGround");
			    	
			    	serializer.endTag("", "altitudeMode");
			    	
					// tessellate
			    	serializer.startTag("", "tessellate");
							
			    	serializer.text("1");
			    	
			    	serializer.endTag("", "tessellate");

			    	// <coordinates>
			    	
			    	serializer.startTag("", "coordinates");
					
			    	// Longitude comes first in each pair, the order that TranslateCoordinates
			    	// reads back on import.
			    	serializer.text(GetCoordinatesString(ai));
			    	
			    	serializer.endTag("", "coordinates");
			    	
			    	serializer.endTag("", "LineString");
			    	
 			    	serializer.endTag("", "Placemark");
				}
			
			return(result);
	    	}
	
		
		
	
		/**
		 * Reads the unfiltered cursor and writes one country Folder per row returned, using that
		 * row's country code; the result is true whether or not the cursor exists.
		 */
		private boolean SaveAllToXML(FIFDatabase database, final XmlSerializer serializer, final int format)
	    	{
			boolean result;
			
			Cursor cursor = database.GetAirspaceCursor("");
 
    		if (cursor != null)
    			{
    			cursor.moveToFirst();

    			while(cursor.isAfterLast() == false)
	    			{
	    			AirspaceItem ai = new AirspaceItem();
	    			
					database.FillAirspaceItem(ai, cursor, false);
					
					// Each call runs its own filtered query for that country while this outer
					// cursor is still open.
					SaveCountryToXML(database, serializer, ai.mCountryCode, format);

					cursor.moveToNext();
	    			}
	    		
	    		cursor.close();
    			
    			result = true;
    			}
    		else
    			result = true;
    		
			return(result);
	    	}
	
		
		
		/**
		 * Joins the outline as "longitude,latitude" pairs separated by single spaces with no
		 * trailing space; for example, two points give "14.5,50.1 14.6,50.2". An empty outline
		 * gives an empty string.
		 */
		private String GetCoordinatesString(AirspaceItem ai)
			{
			String coord = "";
			
			for (int i = 0; i < ai.mOutlineList.size(); i++)
				{
				LatLon ll = ai.mOutlineList.get(i);
				
				coord += ll.mLongitude + "," + ll.mLatitude;
			
				if (i < ai.mOutlineList.size() - 1)
					coord += " ";
				}
			
			return(coord);
			}
		
		/**
		 * Type 1 items are exported under their code, all other types under their name.
		 */
		private String GetNameForExport(AirspaceItem ai)
			{
			String 	name;
			
			switch (ai.mType)
				{
				case 1:	name = ai.mCode;	
										break;
				default: name = ai.mName;
				}
			
			return(name);
			}		
		
		/**
		 * Builds lines separated by CRLF: code (plus name for type 1, plus VHF code for type 8),
		 * top, bottom, country, class text and the GetAiracCycleFromIssueDate text. Type 6 starts
		 * with an empty first line. Types without a case here, such as 5, 7 and 9, get an empty
		 * description.
		 */
		private String CreateDescription(AirspaceItem ai)
			{
			String description = "";

			String bottom = AirspaceItem.GetAltitudeStringForExport(ai.mBottom, ai.mBottomType, 0, false);
			
			// A bottom shown as plain GND is written as "GND MSL"; other bottom texts are kept as
			// returned.
			if (bottom.equalsIgnoreCase("GND") == true)
				bottom = "GND MSL";
			
			String top = AirspaceItem.GetAltitudeStringForExport(ai.mTop, ai.mTopType, 0, false);
			
			switch (ai.mType)
				{
				case 1: description = ai.mCode + " " + ai.mName + "\r\n" +
													   top + "\r\n" +
													   bottom + "\r\n" +
													   ai.mCountryCode + "\r\n" +
													   AirspaceItem.GetZodanClassString(ai.mClass) + "\r\n" +
													   NavItem.GetAiracCycleFromIssueDate(ai.mIssueDate);	
										break;
				case 2:	
												 description = ai.mCode + "\r\n" +
															   top + "\r\n" +
															   bottom + "\r\n" +
															   ai.mCountryCode + "\r\n" +
															   AirspaceItem.GetZoneControlleClassStringForXML(ai.mClass) + "\r\n" +
															   NavItem.GetAiracCycleFromIssueDate(ai.mIssueDate);	
											break;
				case 3: 		description = ai.mCode + "\r\n" +
															   top + "\r\n" +
															   bottom + "\r\n" +
															   ai.mCountryCode + "\r\n" +
															   AirspaceItem.GetPatternClassString(ai.mClass) + "\r\n" +
															   NavItem.GetAiracCycleFromIssueDate(ai.mIssueDate);	
											break;
											
				case 4:			description = ai.mCode + "\r\n" +
															   top + "\r\n" +
															   bottom + "\r\n" +
															   ai.mCountryCode + "\r\n" +
															   AirspaceItem.GetTMZClassString(ai.mClass) + "\r\n" +
															   NavItem.GetAiracCycleFromIssueDate(ai.mIssueDate);	
											break;
	
				case 6:			description = "" + "\r\n" +
															   top + "\r\n" +
															   bottom + "\r\n" +
															   ai.mCountryCode + "\r\n" +
															   AirspaceItem.GetParkClassString(ai.mClass) + "\r\n" +
															   NavItem.GetAiracCycleFromIssueDate(ai.mIssueDate);	
										break;
										
				case 8:	description = ai.mCode + "\r\n" +
													   ai.mVHFCode + "\r\n" +
													   top + "\r\n" +
													   bottom + "\r\n" +
													   ai.mCountryCode + "\r\n" +
													   AirspaceItem.GetParaClassString(ai.mClass) + "\r\n" +
													   NavItem.GetAiracCycleFromIssueDate(ai.mIssueDate);
										break;
					
				case 10:	description = ai.mCode + "\r\n" +
													   top + "\r\n" +
													   bottom + "\r\n" +
													   ai.mCountryCode + "\r\n" +
													   AirspaceItem.GetARAClassString(ai.mClass) + "\r\n" +
													   NavItem.GetAiracCycleFromIssueDate(ai.mIssueDate);
										break;
				}
			
			return(description);
			}
		
	//------------------------------------------------------ import functions
		private void ImportFileThread(final String directory, final String filename, final boolean overWrite, final String defCountryCode)
		{
		// Only .gia, .kml, .csv and .txt names (case-insensitive) start a worker; any other name
		// returns at once, with no dialog and no message.
		if (filename.toLowerCase().endsWith(".gia") == true ||
			filename.toLowerCase().endsWith(".kml") == true ||
			filename.toLowerCase().endsWith(".csv") == true ||
			filename.toLowerCase().endsWith(".txt") == true)
			{ 
			FIFActivity.FixCurrentOrientation(this);

			mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Importing), 
						getString(R.string.dialogs_PleaseWait), true);

			final Thread importThread = new Thread() 
				{ 
				public void run() 
				{
				try 
					{
				int		addedItems = 0;

				
				FIFDatabase database = new FIFDatabase();
				
        		// The worker owns this connection; each reader closes and reopens it before
        		// inserting.
        		if (database.Open(true, null) == false)
        			{
        			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
        			}
        		else
        			{
					// GIA and KML go to the XML reader, CSV to the ATZ reader, and TXT to a reader
					// picked by exact file name, with ImportOpenAir as the fallback.
					if (filename.toLowerCase().endsWith(".gia") == true || filename.toLowerCase().endsWith(".kml") == true)
						{
						addedItems = ImportXMLAirspace(database, directory, filename, overWrite, defCountryCode);
						}
					else
						{
						if (filename.toLowerCase().endsWith(".txt") == true)
							{
							// The name test is case-sensitive and covers the whole name, so a
							// renamed file is read by ImportOpenAir instead.
							if (filename.equals("PatternsUTF.txt") == true)
								addedItems = ImportOpenAirPatterns(database, directory, filename, overWrite, defCountryCode);
							else if (filename.equals("TmzUTF.txt") == true)
								addedItems = ImportTMZ(database, directory, filename, overWrite, defCountryCode);
							else if (filename.equals("RmzUTF.txt") == true)
								addedItems = ImportRMZ(database, directory, filename, overWrite, defCountryCode);	
							else if (filename.equals("parksUTF.txt") == true)
								addedItems = ImportParks(database, directory, filename, overWrite, defCountryCode);	
							else if (filename.equals("paraUTF.txt") == true)
								addedItems = ImportPara(database, directory, filename, overWrite, defCountryCode);
							else
								addedItems = ImportOpenAir(database, directory, filename, overWrite, defCountryCode);
							}
						else if (filename.toLowerCase().endsWith(".csv") == true)
							addedItems = ImportATZ(database, directory, filename, overWrite);
						}
							
					// Indexes are rebuilt after every import, even when nothing was added; message
					// 4 shows the rebuilding text in the dialog while this runs.
					MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_RebuildingIndexes));
					
					// Each index is dropped before being created again, so repeated imports do not
					// stack indexes.
					database.DropAirspaceCoordIndexes();
					database.CreateAirspaceCoordIndexes();
					database.DropMainAirspacesIndexes();
					database.CreateMainAirspacesIndexes();

					// The count is the sum of the 1s returned by SaveAirspaceFromImport, so
					// existing airspaces that were skipped are not counted.
					MyPrefs.SendMessage(3, 0, handlerProgress, getString(R.string.dialogs_Imported) + " " + addedItems + " " + getString(R.string.dialogs_Items));
					
					// Reloads the list on the worker thread. FillListBox shows it on the UI thread.
					FillListBox();
        			}
				}
			catch (IOException e) 
				{
				e.printStackTrace();
				
				MyPrefs.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
				}
			catch (XmlPullParserException e) 
				{
				e.printStackTrace();
				
				MyPrefs.SendMessage(47, R.string.dialogs_ImportError, handlerProgress, "");
				}
			catch (RuntimeException e) 
				{
				// RuntimeException covers number parsing errors from Integer.valueOf and
				// Float.valueOf and out-of-range array indexes in the line readers; any of these
				// ends the import with an import-error toast.
				e.printStackTrace();
				
				MyPrefs.SendMessage(47, R.string.dialogs_ImportError, handlerProgress, "");
				}


			// Sent after any outcome, so the dialog is always dismissed.
			MyPrefs.SendMessage(2, 0, handlerProgress, "");
			} 

			};

			importThread.start();
			}
		}


		/**
		 * Maps the class text after AC to a type and class code, case-insensitively. Unknown text
		 * leaves both at 0 and returns false. CTR gets the same values as D.
		 */
		private boolean SetAirspaceItemType(AirspaceItem ai, String airspaceType)
			{
			boolean result = true;
			
			// Both fields are reset first, so a failed match never keeps values from an earlier
			// call.
			ai.mType = 0;
			ai.mClass = 0;
			
			if (airspaceType.equalsIgnoreCase("R") == true)
				{
				ai.mType = 1;
				ai.mClass = 21;
				}
			else if (airspaceType.equalsIgnoreCase("Q") == true)
				{
				ai.mType = 1;
				ai.mClass = 22;
				}
			else if (airspaceType.equalsIgnoreCase("P") == true)
				{
				ai.mType = 1;
				ai.mClass = 26;
				}
			else if (airspaceType.equalsIgnoreCase("A") == true)
				{
				ai.mType = 2;
				ai.mClass = 1;
				}
			else if (airspaceType.equalsIgnoreCase("B") == true)
				{
				ai.mType = 2;
				ai.mClass = 2;
				}
			else if (airspaceType.equalsIgnoreCase("C") == true)
				{
				ai.mType = 2;
				ai.mClass = 3;
				}
			else if (airspaceType.equalsIgnoreCase("D") == true)
				{
				ai.mType = 2;
				ai.mClass = 4;
				}
			else if (airspaceType.equalsIgnoreCase("E") == true)
				{
				ai.mType = 2;
				ai.mClass = 5;
				}
			else if (airspaceType.equalsIgnoreCase("F") == true)
				{
				ai.mType = 2;
				ai.mClass = 6;
				}
			else if (airspaceType.equalsIgnoreCase("G") == true)
				{
				ai.mType = 2;
				ai.mClass = 7;
				}
			else if (airspaceType.equalsIgnoreCase("CTR") == true)
				{
				ai.mType = 2; 
				ai.mClass = 4;
				}
			else if (airspaceType.equalsIgnoreCase("TMZ") == true)
				{
				ai.mType = 4;
				ai.mClass = 1100;
				}
			else if (airspaceType.equalsIgnoreCase("RMZ") == true)
				{
				ai.mType = 5;
				ai.mClass = 1200;
				}
			else
				result = false;
			
			return(result);
			}
		
		/**
		 * Accepts only ASCII 0 to 9, unlike Character.isDigit, which also accepts digits of other
		 * scripts.
		 */
		private boolean IsDigit(char c)
		{
			boolean result = true;
			
			switch(c)
			{
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9': result = true; break;
				
				default: result = false; break;
			}

			return(result);
		}

		
		/**
		 * Keeps only the digits and drops everything else, including a decimal point or minus
		 * sign. For example, "FL 65" gives "65" and "1500ft MSL" gives "1500", while "2.5" gives
		 * "25".
		 */
		private String ClearString(String str)
		{
			String number = "";

			for (int i = 0; i < str.length(); i++)
			{
				if (IsDigit(str.charAt(i)) == true)
					number += str.charAt(i);
			}
			
			return(number);
		}

		/**
		 * Tests in order: GND or SFC as the first word gives type 1 at -100000; UNL anywhere gives
		 * type 1 at 1000000; AGL or GND anywhere gives type 3; FL gives type 2; anything else
		 * gives type 1. For example, "2000ft AGL" gives type 3 and 2000, "FL95" type 2 and 95, and
		 * "1500 MSL" type 1 and 1500.
		 */
		private boolean FillOpenAirAltitudes(AirspaceItem ai, String str, boolean isTop)
			{
			boolean result = false;
			float	altitude;
			int		type;
			String splitted[] = str.split("[ ]+");
			
			if (splitted.length >= 1)
				{
				try {
					// Only the first word is tested here, so "1000ft GND" skips this branch and is
					// caught by the GND test further down as type 3 with 1000.
					if (splitted[0].equalsIgnoreCase("GND") == true  || splitted[0].equalsIgnoreCase("SFC") == true)
						{
						type = 1;
						altitude = -100000;
						}
					else if (str.toUpperCase().contains("UNL") == true)
						{
						type = 1;
						altitude = 1000000;
						}
					else if (str.toUpperCase().contains("AGL") == true || str.toUpperCase().contains("GND") == true)		// "GND" type AGL
						{
						// Text without digits gives an empty string, so Float.valueOf throws; the
						// catch leaves the item unchanged and returns false.
						type = 3;
						altitude = Float.valueOf(ClearString(str));
						}
					else if (str.toUpperCase().contains("FL") == true)
						{
						type = 2;
						altitude = Float.valueOf(ClearString(str));
						}
					else 
						{
						type = 1;
						
						altitude = Float.valueOf(ClearString(str));
						}
					
					// isTop chooses which pair receives the result; the callers pass true for AH
					// lines and false for AL lines.
					if (isTop == true)
						{
						ai.mTop = altitude;
						ai.mTopType = type;
						}
					else
						{
						ai.mBottom = altitude;
						ai.mBottomType = type;
						}
					
					result = true;
					}
				catch(NumberFormatException e)
					{
					e.printStackTrace();
					}
				}

			return(result);
			}
					

		/**
		 * The sign comes from an S or W anywhere in the text; the letters N, S, E and W are then
		 * removed and the rest is converted by NavItem.ConvertCoordinate. When
		 * NavItem.TestCoordinate returns true, the result is -1000000 instead.
		 */
		private float TranslateCoordinate(String coordStr)
		{
			float result;
			double number;
			String simplecoord;
			
			if ((coordStr.toUpperCase().contains("S") == true) || 
				(coordStr.toUpperCase().contains("W") == true))
				result = -1.0f;
			else
				result = 1.0f;

			// The removal is applied to the upper-cased text, so lower-case hemisphere letters are
			// removed as well.
			simplecoord = coordStr.toUpperCase().replaceAll("S", "");
			simplecoord = simplecoord.replaceAll("N", "");
			simplecoord = simplecoord.replaceAll("E", "");
			simplecoord = simplecoord.replaceAll("W", "");
			simplecoord = simplecoord.trim();

			if (NavItem.TestCoordinate(simplecoord) == true)
				{
				result = -1000000.0f;
				}
			else
				{
				number = NavItem.ConvertCoordinate(simplecoord);

				result *= number;
				}

			return(result);
		}

		/**
		 * Splits at the first N or S: that letter ends the latitude and the rest is the longitude,
		 * so "50:00:00 N 014:00:00 E" splits right after "N". Returns null when neither letter is
		 * present or LatLon.IsOK rejects the result.
		 */
		private LatLon GetLatitudeLongitude(String str)
			{
			LatLon	ll;
			String 	latString, lonString;
			int		lonPos = -1;
			
			for (int i = 0; i < str.length(); i++)
				{
				// The text is upper-cased on each pass, so lower-case n and s also end the
				// latitude.
				if (str.toUpperCase().charAt(i) == 'N' || str.toUpperCase().charAt(i) == 'S')
					{
					lonPos = i + 1;
					break;
					}
				}
			
			if (lonPos == -1)
				ll = null;
			else
				{
				latString = str.substring(0, lonPos).trim();
				lonString = str.substring(lonPos, str.length()).trim();
				
				ll = new LatLon();
				
				ll.mLatitude = TranslateCoordinate(latString);
				ll.mLongitude = TranslateCoordinate(lonString);
				
				if (ll.IsOK() == false)
					ll = null;
				}
			
			return(ll);
			}
		/**
		 * Handles DP lines: one point is added to the outline and the bounding box grows to
		 * include it. An unreadable point adds nothing and returns false, which marks the block as
		 * failed.
		 */
		private boolean AddOpenAirCoordinate(AirspaceItem ai, String str)
			{
			boolean result;
			
			LatLon ll = GetLatitudeLongitude(str);
			
			if (ll == null)
				{
				result = false;
				}
			else
				{
				ai.mOutlineList.add(ll);

				CheckMinMax(ai, ll);

				result = true;
				}
			
			return(result);
			}
		
		/**
		 * Reads the centre for later arcs from a "V X=..." line, parsing the text after the first
		 * '='. Returns false and leaves x unchanged when there is no '=' or the coordinate cannot
		 * be read.
		 */
		private boolean SetOpenAirX(String str, LatLon x)
			{
			boolean result=false;
			int index = str.indexOf('=');
			
			if (index == -1)
				{
				}
			else
				{
				LatLon ll;
		
				try {
					ll = GetLatitudeLongitude(str.substring(index + 1, str.length()));
				
					if (ll == null)
						{
						}
					else
						{
						x.mLatitude = ll.mLatitude;
						x.mLongitude = ll.mLongitude;
						
						result = true;
						}
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				
				}
			
			return(result);
			}

		/**
		 * Cuts the line at the first '*', so a line starting with '*' becomes empty and is skipped
		 * by the length test in the readers.
		 */
		private String GetNoCommentString(String str)
			{
			String result;
			int index = str.indexOf('*');
			
			if (index == -1)
				{
				result = str.trim();
				}
			else
				{
				result = str.substring(0, index).trim();
				}
			
			return(result);
			}
		
		/**
		 * DA lines give "radius,fromBearing,toBearing" around the current centre; the radius text
		 * is multiplied by 1851.66 before the arc is drawn. For example, "2,90,180" gives a radius
		 * of about 3703.32 and a sweep from 90 to 180 in the current direction. Fails when no
		 * centre is set, the field count is not 3, or a number does not parse.
		 */
		private boolean AddOpenAirDA(AirspaceItem ai, String str, LatLon x, boolean clockWise)
			{
			boolean result;
			
			if (x.IsOK() == false)
				{
				result = false;
				}
			else
				{
				String splitted[] = str.split("[,]");
				
				if (splitted.length != 3)
					{
					result = false;
					}
				else
					{
					double radius, bearingFrom, bearingTo;
					
					try {
						radius = Double.valueOf(splitted[0]) * 1851.6600341796875;
						bearingFrom = Double.valueOf(splitted[1]);
						bearingTo = Double.valueOf(splitted[2]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
						return(false);
					}

					result = AddOpenAirArc(ai, x, radius, bearingFrom, bearingTo, clockWise);
					}
				}
			
			return(result);
			}

		/**
		 * DB lines give two points. The radius is the distance from the centre to the first point,
		 * and the sweep runs from that point's bearing to the second point's bearing. The second
		 * point's own distance is not used, so the arc always ends on the first point's radius.
		 */
		private boolean AddOpenAirDB(AirspaceItem ai, String str, LatLon x, boolean clockWise)
			{
			boolean result;
			
			if (x.IsOK() == false)
				{
				result = false;
				}
			else
				{
				String splitted[] = str.split("[,]");

				if (splitted.length != 2)
					result = false;
				else
					{
					LatLon llFrom, llTo;
					double radius, bearingFrom, bearingTo;

					llFrom = GetLatitudeLongitude(splitted[0]);
					llTo = GetLatitudeLongitude(splitted[1]);

					if (llFrom == null || llTo == null)
						{
						result = false;
						}
					else
						{
						// All three values come from the current centre x, so a DB line needs a
						// preceding "V X=" line in the same block, which the IsOK test above
						// enforces.
						radius = NavigationEngine.GetDistanceBetween(x.mLatitude, x.mLongitude, llFrom.mLatitude, llFrom.mLongitude);
						bearingFrom = NavigationEngine.GetBearingTo(x.mLatitude, x.mLongitude, llFrom.mLatitude, llFrom.mLongitude);
						bearingTo = NavigationEngine.GetBearingTo(x.mLatitude, x.mLongitude, llTo.mLatitude, llTo.mLongitude);
						
						result = AddOpenAirArc(ai, x, radius, bearingFrom, bearingTo, clockWise);
						}
					}
				}
			
			return(result);
			}

		/**
		 * DC lines draw a full circle, clockwise from 0 to 360 whatever direction V D= set, with
		 * the radius scaled by the same factor as DA.
		 */
		private boolean AddOpenAirDC(AirspaceItem ai, String str, LatLon x)
			{
			boolean result = true;
			
			if (x.IsOK() == false)
				{
				result = false;
				}
			else
				{
				double radius;
				
				try {
					radius = Double.valueOf(str) * 1851.6600341796875;
					} 
				catch (NumberFormatException e) {
					e.printStackTrace();
					return(false);
					}

				if (AddOpenAirArc(ai, x, radius, 0, 360, true) == false)
					result = false;
				}
			
			return(result);
			}
		
		/**
		 * Projects one point from the centre at the given bearing and radius, narrows it to float,
		 * and widens the bounding box.
		 */
		private void AddIOpenAirArcCoordinte(AirspaceItem ai, LatLon x, double bearing, double radius)
				{
				double dll[] = new double[2];
				
				NavigationEngine.GetCoord2FromCoord1AndBearing(x.mLatitude, x.mLongitude, bearing, radius, dll);
				
				LatLon ll = new LatLon();

				ll.mLatitude = (float)dll[0];
				ll.mLongitude = (float)dll[1];
				
				ai.mOutlineList.add(ll);
				
				CheckMinMax(ai, ll);
				}
		
		/**
		 * Bearings below 0 are raised by 360 once, and the end is then shifted by a full turn so
		 * the loop runs in the chosen direction. Points are added every ARC_STEP degrees, and the
		 * exact end bearing is always appended. The 0.5 margin stops a loop point within half a
		 * degree of the end from being added next to that end point. Clockwise from 350 to 20: the
		 * end becomes 380, giving points at 350, 360 and 370, then 380. Counter-clockwise from 20
		 * to 350: the end becomes -10, giving points at 20, 10 and 0, then -10.
		 */
		private boolean AddOpenAirArc(AirspaceItem ai, LatLon x, double radius, double bearingFrom, double bearingTo, boolean clockWise) 
			{
			// approximates the arc by points every ARC_STEP degrees
			if (bearingFrom < 0)
				bearingFrom += 360;
			
			if (bearingTo < 0)
				bearingTo += 360;
	
	        if (clockWise == true)
	        	{
	        	if (bearingFrom > bearingTo)
	        		bearingTo += 360;
				
				for (double bearing = bearingFrom; bearing < bearingTo - 0.5; bearing += ARC_STEP)
					AddIOpenAirArcCoordinte(ai, x, bearing, radius);
				
				AddIOpenAirArcCoordinte(ai, x, bearingTo, radius);
	        	}
	        else
	        	{
	        	if (bearingFrom < bearingTo)
	        		bearingTo -= 360;
				
				for (double bearing = bearingFrom; bearing > 0.5 + bearingTo; bearing -= ARC_STEP)
					AddIOpenAirArcCoordinte(ai, x, bearing, radius);
				
				AddIOpenAirArcCoordinte(ai, x, bearingTo, radius);
	        	}

	        
	    // Returns true in every case, so the arc callers fail only on their own checks.
	    return(true);
			}

		/**
		 * Each line is "code;country;lat;lon;name". Every line becomes a circle of radius 5556
		 * around that point with type 2, class 8, a bottom of -100000 and a top of 4000, both of
		 * type 1. No header or comment lines are skipped, so a line with fewer than five fields or
		 * an unreadable number throws out to ImportFileThread, which reports an import error.
		 */
		private int ImportATZ(FIFDatabase database, String directory, String fileName, boolean overWrite)
		{
			int 	addedItems = 0;
			File file = new File(directory + "/" + fileName);
			InputStream is;
			String line, splitted[];
			AirspaceItem ai;
			LatLon			x = new LatLon();
			int issueDateFile;

			// SetNoneValue marks the centre as not set; in this reader each line sets it before
			// the arc is drawn.
			x.SetNoneValue();
			// Every reader reopens the caller's database with false as the first argument before
			// it inserts anything.
			database.Close();
			database.Open(false, null);
	        
	        if (file.exists() == true)
	        	{
	        	// The file's modification day, counted in days since the epoch like mCurrentDays,
	        	// becomes the issue date of every imported item.
	        	issueDateFile = (int)(file.lastModified() / 86400000L);
	        	
				try 
					{
					is = new FileInputStream(file);
	
					InputStreamReader inputreader = new InputStreamReader(is);
					BufferedReader buffreader = new BufferedReader(inputreader);
					

					while ((line = buffreader.readLine()) != null)
						{
						splitted = line.split("[;]");
						
						ai = new AirspaceItem();
						
						ai.mCode = splitted[0];
						ai.mCountryCode = splitted[1];
						ai.mName = splitted[4];

						// Class and type are the same for every line; only code, country, name and
						// position come from the file.
						ai.mClass = 8;
						ai.mType = 2;
						
						ai.mBottomType = 1;
						ai.mBottom = -100000;
						ai.mTopType = 1;
						ai.mTop = 4000;
				       	
						ai.mIssueType = 1;
						ai.mIssueDate = issueDateFile;
						
						x.mLatitude = Float.valueOf(splitted[2]);
						x.mLongitude = Float.valueOf(splitted[3]);
						
				       	// AddOpenAirArc always returns true, so every line reaches
				       	// SaveAirspaceFromImport.
				       	if (AddOpenAirArc(ai, x, 5556.0, 0, 360, true) == true)
				       		{
				       		addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
				       		}
						}
				
					is.close();
					} 
				catch (FileNotFoundException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
					} 
				catch (IOException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
					}
	        	}
	        else
	    		{
	    		MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
	    		}

			return(addedItems);
		}

		/**
		 * Reads blocks that start at AC lines. Each AC first saves the previous block when it has
		 * no error and more than 3 outline points, then starts a new type 3, class 1001 item with
		 * the default country. The class text after AC is not read, and AL lines are ignored. The
		 * block after the last AC is saved after the loop.
		 */
		private int ImportOpenAirPatterns(FIFDatabase database, String directory, String fileName, boolean overWrite, String defCountryCode) 
			{
			int 	addedItems = 0;
		    int		checked = 0;
			File file = new File(directory + "/" + fileName);
			InputStream is;
			String line, splitted[];
			AirspaceItem ai = null;
			boolean clockWise = true;
			boolean	isOK = false;
			LatLon  x = new LatLon();
			int 	issueDateFile;

			x.SetNoneValue();
			database.Close();
			database.Open(false, null);
	        
	        if (file.exists() == true)
	        	{
	        	// Items get issue type 1 here, while the other line readers use 4.
	        	issueDateFile = (int)(file.lastModified() / 86400000L);
	        	
				try 
					{
					is = new FileInputStream(file);
	
					InputStreamReader inputreader = new InputStreamReader(is);
					BufferedReader buffreader = new BufferedReader(inputreader);
					

					while ((line = buffreader.readLine()) != null)
						{
						line = GetNoCommentString(line);
						line = line.trim();

						// Lines of 2 characters or fewer are skipped, and below a line must split
						// into at least two words on single spaces to count as a record.
						if (line.length() > 2 && line.charAt(0) != '*')
							{
							splitted = line.split("[ ]");

							if (splitted.length > 1)
								{
								if (splitted[0].equalsIgnoreCase("AC") == true)
									{
									// The inner size test repeats the outer one, so a save needs
									// isOK and more than 3 points.
									if (ai != null && isOK == true && ai.mOutlineList.size() > 3)
										{
										if (ai.mOutlineList.size() > 3)
											{
			    							addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
			
											// After each save, the connection is reopened when the
											// running count is a multiple of 1000. A count of 0
											// also passes this test, so a first save that adds
											// nothing reopens it as well.
											if (addedItems % 1000 == 0)
												{
												database.Close();
												database.Open(false, null);
												}
											}
										}
									
									// isOK, the direction and the centre are reset for every
									// block, so a failure or V setting in one block never carries
									// into the next.
									ai = new AirspaceItem();
									isOK = true;
									clockWise = true;
									x.SetNoneValue();

									ai.mCountryCode = defCountryCode;
									ai.mIssueType = 1;
									ai.mIssueDate = issueDateFile;
									
									ai.mType = 3;
									ai.mClass = 1001;
									}
								
								// Only AN lines advance checked, so the progress text counts named
								// blocks.
								if (splitted[0].equalsIgnoreCase("AN") == true && ai != null) {
									// Pattern AN lines are "code;name". A line with no ';' gives
									// its whole text as both code and name.
									String sName[] = line.substring(3).split("[;]");
									ai.mCode = sName[0];
									ai.mName = sName[sName.length > 1 ? 1 : 0];

									checked++;
									}

								
								if (splitted[0].equalsIgnoreCase("AH") == true && ai != null)	// top 
									{
									FillOpenAirAltitudes(ai, line.substring(3), true);
									
									// Patterns have one altitude line: AH sets the top, and the
									// bottom is copied from it.
									ai.mBottom = ai.mTop;
									ai.mBottomType = ai.mTopType;
									}

								
								if (splitted[0].equalsIgnoreCase("V") ==  true && ai != null)
									{
									// V D=- and D=+ set the direction for the DA and DB lines that
									// follow in this block.
									if (splitted[1].toUpperCase().contains("D=-") == true)
										clockWise = false;
									
									if (splitted[1].toUpperCase().contains("D=+") == true)
										clockWise = true;

									// A centre that cannot be read marks the whole block as
									// failed, even if it has no arc.
									if (splitted[1].toUpperCase().startsWith("X=") == true)
										if (SetOpenAirX(line, x) == false)
											isOK = false;
									}
								
								if (splitted[0].equalsIgnoreCase("DP") == true && ai != null)
									{
									if (AddOpenAirCoordinate(ai, line.substring(3)) == false)
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("DA") == true && ai != null)
									{
									if (AddOpenAirDA(ai, line.substring(3), x, clockWise) == false)
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("DB") == true && ai != null)
									{
									if (AddOpenAirDB(ai, line.substring(3), x, clockWise) == false)
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("DC") == true && ai != null)
									{
									if (AddOpenAirDC(ai, line.substring(3), x) == false)
										isOK = false;
									}

								// checked changes only on AN lines and 0 is a multiple of 7, so
								// until the first AN and after every seventh one, every record
								// line posts a progress update.
								if (checked % 7 == 0)
										MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + checked + "/" + addedItems + "\n" + getString(R.string.dialogs_PleaseWait));
								}
							}
						}
				
					is.close();

					// The last block has no following AC, so it is saved here under the same
					// checks.
					if (ai != null && isOK == true && ai.mOutlineList.size() > 3)
						if (ai.mOutlineList.size() > 3)
							{
							addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
							
							if (addedItems % 1000 == 0)
								{
								database.Close();
								database.Open(false, null);
								}
							}
					} 
				catch (FileNotFoundException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
					} 
				catch (IOException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
					}
	        	}
	        else
	    		{
	    		MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
	    		}

			return(addedItems);	
			}

		/**
		 * Same block reader as ImportOpenAir, but only blocks whose AC class text maps to type 4
		 * are saved, all under the code "TMZ". Blocks of other known classes are read and dropped,
		 * and an unknown class marks the block as failed.
		 */
		private int ImportTMZ(FIFDatabase database, String directory, String fileName, boolean overWrite, String defCountryCode)
			{
			int 	addedItems = 0;
		    int		checked = 0;
			File file = new File(directory + "/" + fileName);
			InputStream is;
			String line, splitted[];
			AirspaceItem ai = null;
			boolean clockWise = true;
			boolean	isOK = false;
			LatLon  x = new LatLon();
			int 	issueDateFile;

			x.SetNoneValue();
			database.Close();
			database.Open(false, null);
	        
	        if (file.exists() == true)
	        	{
	        	issueDateFile = (int)(file.lastModified() / 86400000L);
	        	
				try 
					{
					is = new FileInputStream(file);
	
					InputStreamReader inputreader = new InputStreamReader(is);
					BufferedReader buffreader = new BufferedReader(inputreader);
					

					while ((line = buffreader.readLine()) != null)
						{
						line = GetNoCommentString(line);
						line = line.trim();

						if (line.length() > 2 && line.charAt(0) != '*')
							{
							splitted = line.split("[ ]");

							if (splitted.length > 1)
								{
								if (splitted[0].equalsIgnoreCase("AC") == true)
									{
									if (ai != null && isOK == true && ai.mOutlineList.size() > 3 && ai.mType == 4)
										{
										if (ai.mOutlineList.size() > 3)
											{
											ai.mCode = "TMZ";
											
			    							addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
			
											if (addedItems % 1000 == 0)
												{
												database.Close();
												database.Open(false, null);
												}
											}
										}
									
									ai = new AirspaceItem();
									isOK = true;
									clockWise = true;
									x.SetNoneValue();

									ai.mCountryCode = defCountryCode;
									ai.mIssueType = 4;
									ai.mIssueDate = issueDateFile;
									
									// The AC class text decides whether the block is kept, through
									// the type 4 test at save time.
									if (SetAirspaceItemType(ai, splitted[1]) == false)	// set type (RMZ...) from AC 
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("AN") == true && ai != null) 
									{
									// AN gives the name only; the code is set to "TMZ" just before
									// saving.
									ai.mName = line.substring(3);

									checked++;
									}

								if (splitted[0].equalsIgnoreCase("AH") == true && ai != null)	// top 
									{
									FillOpenAirAltitudes(ai, line.substring(3), true);
									}

								if (splitted[0].equalsIgnoreCase("AL") == true && ai != null)	// bottom 
									{
									FillOpenAirAltitudes(ai, line.substring(3), false);
									}

								if (splitted[0].equalsIgnoreCase("V") ==  true && ai != null)
									{
									if (splitted[1].toUpperCase().contains("D=-") == true)
										clockWise = false;
									
									if (splitted[1].toUpperCase().contains("D=+") == true)
										clockWise = true;

									if (splitted[1].toUpperCase().startsWith("X=") == true)
										if (SetOpenAirX(line, x) == false)
											isOK = false;
									}
								
								if (splitted[0].equalsIgnoreCase("DP") == true && ai != null)
									{
									if (AddOpenAirCoordinate(ai, line.substring(3)) == false)
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("DA") == true && ai != null)
									{
									if (AddOpenAirDA(ai, line.substring(3), x, clockWise) == false)
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("DB") == true && ai != null)
									{
									if (AddOpenAirDB(ai, line.substring(3), x, clockWise) == false)
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("DC") == true && ai != null)
									{
									if (AddOpenAirDC(ai, line.substring(3), x) == false)
										isOK = false;
									}

								if (checked % 7 == 0)
									MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + checked + "/" + addedItems + "\n" + getString(R.string.dialogs_PleaseWait));
								}
							}
						}
				
					is.close();

					// The end-of-file save applies the same type 4 test and the same code.
					if (ai != null && isOK == true && ai.mOutlineList.size() > 3)
						{
						if (ai.mOutlineList.size() > 3 && ai.mType == 4)
							{
							ai.mCode = "TMZ";
							addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
							
							if (addedItems % 1000 == 0)
								{
								database.Close();
								database.Open(false, null);
								}
							}
						}
					} 
				catch (FileNotFoundException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
					} 
				catch (IOException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
					}
	        	}
	        else
	    		{
	    		MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
	    		}

			return(addedItems);	
			}

		/**
		 * Same block reader, but only blocks whose AC class text maps to type 5 are saved. AN
		 * lines give the code and the name.
		 */
		private int ImportRMZ(FIFDatabase database, String directory, String fileName, boolean overWrite, String defCountryCode)
			{
			int 	addedItems = 0;
		    int		checked = 0;
			File file = new File(directory + "/" + fileName);
			InputStream is;
			String line, splitted[];
			AirspaceItem ai = null;
			boolean clockWise = true;
			boolean	isOK = false;
			LatLon  x = new LatLon();
			int 	issueDateFile;

			x.SetNoneValue();
			database.Close();
			database.Open(false, null);
	        
	        if (file.exists() == true)
	        	{
	        	issueDateFile = (int)(file.lastModified() / 86400000L);
	        	
				try 
					{
					is = new FileInputStream(file);
	
					InputStreamReader inputreader = new InputStreamReader(is);
					BufferedReader buffreader = new BufferedReader(inputreader);
					

					while ((line = buffreader.readLine()) != null)
						{
						line = GetNoCommentString(line);
						line = line.trim();

						if (line.length() > 2 && line.charAt(0) != '*')
							{
							splitted = line.split("[ ]");

							if (splitted.length > 1)
								{
								if (splitted[0].equalsIgnoreCase("AC") == true)
									{
									// Blocks of other classes are built but discarded at the next
									// AC.
									if (ai != null && isOK == true && ai.mOutlineList.size() > 3 && ai.mType == 5)
										{
										if (ai.mOutlineList.size() > 3)
											{
			    							addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
			
											if (addedItems % 1000 == 0)
												{
												database.Close();
												database.Open(false, null);
												}
											}
										}
									
									ai = new AirspaceItem();
									isOK = true;
									clockWise = true;
									x.SetNoneValue();

									ai.mCountryCode = defCountryCode;
									ai.mIssueType = 4;
									ai.mIssueDate = issueDateFile;
									
									if (SetAirspaceItemType(ai, splitted[1]) == false)	// set type (RMZ...) from AC 
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("AN") == true && ai != null) 
									{
									// RMZ AN lines are "code name...". Up to three further words
									// are joined into the name. An AN with only one word takes it as
									// both code and name.
									ai.mCode= splitted[1];
									ai.mName = splitted[splitted.length > 2 ? 2 : 1];

									if (splitted.length > 3)
										ai.mName += " " + splitted[3];

									if (splitted.length > 4)
										ai.mName += " " + splitted[4];
									
									checked++;
									}

								if (splitted[0].equalsIgnoreCase("AH") == true && ai != null)	// top 
									{
									FillOpenAirAltitudes(ai, line.substring(3), true);
									}

								if (splitted[0].equalsIgnoreCase("AL") == true && ai != null)	// bottom 
									{
									FillOpenAirAltitudes(ai, line.substring(3), false);
									}

								if (splitted[0].equalsIgnoreCase("V") ==  true && ai != null)
									{
									if (splitted[1].toUpperCase().contains("D=-") == true)
										clockWise = false;
									
									if (splitted[1].toUpperCase().contains("D=+") == true)
										clockWise = true;

									if (splitted[1].toUpperCase().startsWith("X=") == true)
										if (SetOpenAirX(line, x) == false)
											isOK = false;
									}
								
								if (splitted[0].equalsIgnoreCase("DP") == true && ai != null)
									{
									if (AddOpenAirCoordinate(ai, line.substring(3)) == false)
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("DA") == true && ai != null)
									{
									if (AddOpenAirDA(ai, line.substring(3), x, clockWise) == false)
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("DB") == true && ai != null)
									{
									if (AddOpenAirDB(ai, line.substring(3), x, clockWise) == false)
										isOK = false;
									}

								if (splitted[0].equalsIgnoreCase("DC") == true && ai != null)
									{
									if (AddOpenAirDC(ai, line.substring(3), x) == false)
										isOK = false;
									}

								if (checked % 7 == 0)
									MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + checked + "/" + addedItems + "\n" + getString(R.string.dialogs_PleaseWait));
								}
							}
						}
				
					is.close();

					// The end-of-file save also keeps only type 5 blocks.
					if (ai != null && isOK == true && ai.mOutlineList.size() > 3)
						if (ai.mOutlineList.size() > 3 && ai.mType == 5)
							{
							addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
							
							if (addedItems % 1000 == 0)
								{
								database.Close();
								database.Open(false, null);
								}
							}
					} 
				catch (FileNotFoundException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
					} 
				catch (IOException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
					}
	        	}
	        else
	    		{
	    		MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
	    		}

			return(addedItems);	
			}

		
		/**
		 * Every block becomes type 8, class 1500, whatever its AC text says. errorCode records the
		 * kind of the last line that failed (2 centre, 3 DP, 4 DA, 5 DB, 6 DC), and any non-zero
		 * value drops the block.
		 */
		private int ImportPara(FIFDatabase database, String directory, String fileName, boolean overWrite, String defCountryCode)
			{
			int 	addedItems = 0;
		    // errorCode is reset at each AC, so it describes only the current block.
		    int		checked = 0, errorCode = 0;
			File file = new File(directory + "/" + fileName);
			InputStream is;
			String line, splitted[], spl[];
			AirspaceItem ai = null;
			boolean clockWise = true;
			LatLon  x = new LatLon();
			int 	issueDateFile;

			x.SetNoneValue();
			database.Close();
			database.Open(false, null);
	        
	        if (file.exists() == true)
	        	{
	        	// Same epoch-day value as in the other readers, computed in two steps.
	        	long l = file.lastModified() / 86400000L;
	        	
	        	issueDateFile = (int)(l);
	        	
				try 
					{
					is = new FileInputStream(file);
	
					InputStreamReader inputreader = new InputStreamReader(is);
					BufferedReader buffreader = new BufferedReader(inputreader);
					

					while ((line = buffreader.readLine()) != null)
						{
						line = GetNoCommentString(line);
						line = line.trim();

						if (line.length() > 2 && line.charAt(0) != '*')
							{
							splitted = line.split("[ ]");

							if (splitted.length > 1)
								{
								if (splitted[0].equalsIgnoreCase("AC") == true)
									{
									if (ai != null && errorCode == 0 && ai.mOutlineList.size() > 3)
										{
										if (ai.mOutlineList.size() > 3)
											{
			    							addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
			
											if (addedItems % 1000 == 0)
												{
												database.Close();
												database.Open(false, null);
												}
											}
										}
									
									ai = new AirspaceItem();
									errorCode = 0;
									clockWise = true;
									x.SetNoneValue();

									ai.mCountryCode = defCountryCode;
									ai.mIssueType = 4;
									ai.mIssueDate = issueDateFile;
									
									ai.mType = 8;
									ai.mClass = 1500;
									}

								// The AN text is split on runs of spaces into spl, separately from
								// splitted, which uses single spaces.
								if (splitted[0].equalsIgnoreCase("AN") == true && ai != null) 
									{
									// The last two words are a frequency code and a further value.
									// E.g. "Alpha Field ABCD 123.45" gives name "Alpha Field" and
									// mVHFCode "ABCD". When the code is ZZZZ, no VHF code is
									// stored and the last word is appended to the name instead.
									// A single word is taken as the name.
									spl = line.substring(3).split("[ ]+");
									
									String name = "";
									
									for (int i = 0; i < spl.length - 2; i++)
										name += spl[i] + " ";
									
									if (spl.length < 2)
										name = spl[0];
									else if (spl[spl.length - 2].equalsIgnoreCase("ZZZZ") == false)
										ai.mVHFCode = spl[spl.length - 2];
									else
										name += spl[spl.length - 1];
										
									ai.mName = name.trim();
									
									checked++;
									}

								if (splitted[0].equalsIgnoreCase("AH") == true && ai != null)	// top 
									{
									FillOpenAirAltitudes(ai, line.substring(3), true);
									}

								if (splitted[0].equalsIgnoreCase("AL") == true && ai != null)	// bottom 
									{
									FillOpenAirAltitudes(ai, line.substring(3), false);
									}

								if (splitted[0].equalsIgnoreCase("V") ==  true && ai != null)
									{
									if (splitted[1].toUpperCase().contains("D=-") == true)
										clockWise = false;
									
									if (splitted[1].toUpperCase().contains("D=+") == true)
										clockWise = true;

									if (splitted[1].toUpperCase().startsWith("X=") == true)
										if (SetOpenAirX(line, x) == false)
											errorCode = 2;
									}
								
								if (splitted[0].equalsIgnoreCase("DP") == true && ai != null)
									{
									if (AddOpenAirCoordinate(ai, line.substring(3)) == false)
										errorCode = 3;
									}

								if (splitted[0].equalsIgnoreCase("DA") == true && ai != null)
									{
									if (AddOpenAirDA(ai, line.substring(3), x, clockWise) == false)
										errorCode = 4;
									}

								if (splitted[0].equalsIgnoreCase("DB") == true && ai != null)
									{
									if (AddOpenAirDB(ai, line.substring(3), x, clockWise) == false)
										errorCode = 5;
									}

								if (splitted[0].equalsIgnoreCase("DC") == true && ai != null)
									{
									if (AddOpenAirDC(ai, line.substring(3), x) == false)
										errorCode = 6;
									}

								if (checked % 7 == 0)
									MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + checked + "/" + addedItems + "\n" + getString(R.string.dialogs_PleaseWait));
								}
							}
						}
				
					is.close();

					// The log line is written only when the final block is not saved, and it shows
					// only that block's code.
					if (ai != null && errorCode == 0 && ai.mOutlineList.size() > 3)
						{
						if (ai.mOutlineList.size() > 3)
							{
							addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
							
							if (addedItems % 1000 == 0)
								{
								database.Close();
								database.Open(false, null);
								}
							}
						}
					else
						Log.d("AAA", "Import error code = " + errorCode);
					} 
				catch (FileNotFoundException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
					} 
				catch (IOException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
					}
	        	}
	        else
	    		{
	    		MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
	    		}

			return(addedItems);	
			}

		
		
	/**
	 * General block reader. AC text sets type and class through SetAirspaceItemType, and an
	 * unknown class marks the block as errorCode 1. AN sets the name from the whole rest of the
	 * line, AH the top and AL the bottom. Blocks with no error and more than 3 points are saved at
	 * the next AC and at end of file.
	 */
	private int ImportOpenAir(FIFDatabase database, String directory, String fileName, boolean overWrite, String defCountryCode)
			{
			int 	addedItems = 0;
		    int		checked = 0, errorCode = 0;
			File file = new File(directory + "/" + fileName);
			InputStream is;
			String line, splitted[];
			AirspaceItem ai = null;
			boolean clockWise = true;
			LatLon  x = new LatLon();
			int 	issueDateFile;

			x.SetNoneValue();
			database.Close();
			database.Open(false, null);
	        
	        if (file.exists() == true)
	        	{
	        	issueDateFile = (int)(file.lastModified() / 86400000L);
	        
				try 
					{
					is = new FileInputStream(file);
	
					InputStreamReader inputreader = new InputStreamReader(is);
					BufferedReader buffreader = new BufferedReader(inputreader);
					

					while ((line = buffreader.readLine()) != null)
						{
						line = GetNoCommentString(line);
						line = line.trim();

						if (line.length() > 2 && line.charAt(0) != '*')
							{
							splitted = line.split("[ ]");

							if (splitted.length > 1)
								{
								if (splitted[0].equalsIgnoreCase("AC") == true)
									{
									if (ai != null && errorCode == 0 && ai.mOutlineList.size() > 3)
										{
										if (ai.mOutlineList.size() > 3)
											{
			    							addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
			
											if (addedItems % 1000 == 0)
												{
												database.Close();
												database.Open(false, null);
												}
											}
										}
									
									ai = new AirspaceItem();
									errorCode = 0;
									clockWise = true;
									x.SetNoneValue();

									ai.mCountryCode = defCountryCode;
									ai.mIssueType = 4;
									ai.mIssueDate = issueDateFile;
									
									// An unknown class is recorded, but the block is still read to
									// its end; it is dropped only when it would be saved.
									if (SetAirspaceItemType(ai, splitted[1]) == false)	// set type (RMZ...) from AC 
										errorCode = 1;
									}

								if (splitted[0].equalsIgnoreCase("AN") == true && ai != null) 
									{
									// The name is the line after "AN " and may contain spaces.
									ai.mName = line.substring(3);

									checked++;
									}

								if (splitted[0].equalsIgnoreCase("AH") == true && ai != null)	// top 
									{
									FillOpenAirAltitudes(ai, line.substring(3), true);
									}

								if (splitted[0].equalsIgnoreCase("AL") == true && ai != null)	// bottom 
									{
									FillOpenAirAltitudes(ai, line.substring(3), false);
									}

								if (splitted[0].equalsIgnoreCase("V") ==  true && ai != null)
									{
									if (splitted[1].toUpperCase().contains("D=-") == true)
										clockWise = false;
									
									if (splitted[1].toUpperCase().contains("D=+") == true)
										clockWise = true;

									if (splitted[1].toUpperCase().startsWith("X=") == true)
										if (SetOpenAirX(line, x) == false)
											errorCode = 2;
									}
								
								if (splitted[0].equalsIgnoreCase("DP") == true && ai != null)
									{
									if (AddOpenAirCoordinate(ai, line.substring(3)) == false)
										errorCode = 3;
									}

								if (splitted[0].equalsIgnoreCase("DA") == true && ai != null)
									{
									if (AddOpenAirDA(ai, line.substring(3), x, clockWise) == false)
										errorCode = 4;
									}

								if (splitted[0].equalsIgnoreCase("DB") == true && ai != null)
									{
									if (AddOpenAirDB(ai, line.substring(3), x, clockWise) == false)
										errorCode = 5;
									}

								if (splitted[0].equalsIgnoreCase("DC") == true && ai != null)
									{
									if (AddOpenAirDC(ai, line.substring(3), x) == false)
										errorCode = 6;
									}

								if (checked % 7 == 0)
									MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + checked + "/" + addedItems + "\n" + getString(R.string.dialogs_PleaseWait));
								}
							}
						}
				
					is.close();

					// The last block has no following AC, so it is saved here under the same
					// checks.
					if (ai != null && errorCode == 0 && ai.mOutlineList.size() > 3)
						{
						if (ai.mOutlineList.size() > 3)
							{
							addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
							
							if (addedItems % 1000 == 0)
								{
								database.Close();
								database.Open(false, null);
								}
							}
						}
					else
						Log.d("AAA", "Import error code = " + errorCode);
					} 
				catch (FileNotFoundException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
					} 
				catch (IOException e) 
					{
					e.printStackTrace();
					
					MyPrefs.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
					}
	        	}
	        else
	    		{
	    		MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
	    		}

			return(addedItems);	
			}


		/**
		 * Keeps only blocks whose name contains "(Park)"; they become type 6, class 1200, with
		 * that marker removed from the name. isOK starts at -1, so nothing is saved before the
		 * first AC, and an unknown AC class is not treated as an error here. Unlike the other line
		 * readers, it catches every exception itself, ending with a read-error toast and returning
		 * the count so far.
		 */
		private int ImportParks(FIFDatabase database, String directory, String fileName, boolean overWrite, String defCountryCode) 
		{
			int 	addedItems = 0;
		    int		checked = 0, isOK = -1;
			File file = new File(directory + "/" + fileName);
			InputStream is;
			String line, splitted[];
			AirspaceItem ai = null;
			boolean clockWise = true;
			LatLon  x = new LatLon();
			int 				issueDateFile;

			x.SetNoneValue();
			
			// A missing file returns before the database is reopened.
			if (file.exists() == false)
				{
				MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
				
				return(addedItems);
				}
			try 
				{
				database.Close();
				database.Open(false, null);
	
				issueDateFile = (int)(file.lastModified() / 86400000L);
				
				is = new FileInputStream(file);
		
				InputStreamReader inputreader = new InputStreamReader(is);
				BufferedReader buffreader = new BufferedReader(inputreader);
		
				while ((line = buffreader.readLine()) != null)
					{
					line = GetNoCommentString(line);
					line = line.trim();

					if (line.length() > 2 && line.charAt(0) != '*')
						{
						splitted = line.split("[ ]");

						if (splitted.length > 1)
							{
							if (splitted[0].equalsIgnoreCase("AC") == true)
								{
	
								if (ai != null && isOK == 0 && ai.mOutlineList.size() > 3)
									{
									// The "(Park)" test runs on the finished block, so the AN line
									// may come anywhere in it.
									if (ai.mName.contains("(Park)") == true)
										{
										ai.mType = 6;
										ai.mClass = 1200;

										// Only the marker is removed, so surrounding spaces stay;
										// "Lake (Park)" becomes "Lake " with the space kept.
										ai.mName = ai.mName.replace("(Park)", "");
										
	    								addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
	    								
										if (addedItems % 1000 == 0)
											{
											database.Close();
											database.Open(false, null);
											}
										}
									}

								ai = new AirspaceItem();
								isOK = 0;
								clockWise = true;
								x.SetNoneValue();

								ai.mCountryCode = defCountryCode;
								ai.mIssueType = 4;
								ai.mIssueDate = issueDateFile;
								
								// The return value is ignored; the type and class set here are
								// replaced at save time.
								SetAirspaceItemType(ai, splitted[1]);	// set type (RMZ...) from AC 
								}
	
							if (splitted[0].equalsIgnoreCase("AN") == true && ai != null) 
								{
								ai.mName = line.substring(3);
	
								checked++;
								}
	
							if (splitted[0].equalsIgnoreCase("AH") == true && ai != null)	// top 
								{
								FillOpenAirAltitudes(ai, line.substring(3), true);
								}
	
							if (splitted[0].equalsIgnoreCase("AL") == true && ai != null)	// bottom 
								{
								FillOpenAirAltitudes(ai, line.substring(3), false);
								}
	
							if (splitted[0].equalsIgnoreCase("V") ==  true && ai != null)
								{
								if (splitted[1].toUpperCase().contains("D=-") == true)
									clockWise = false;
								
								if (splitted[1].toUpperCase().contains("D=+") == true)
									clockWise = true;
	
								if (splitted[1].toUpperCase().startsWith("X=") == true)
									if (SetOpenAirX(line, x) == false)
										isOK = 2;
								}
							
							if (splitted[0].equalsIgnoreCase("DP") == true && ai != null)
								{
								if (AddOpenAirCoordinate(ai, line.substring(3)) == false)
									isOK = 3;
								}
	
							if (splitted[0].equalsIgnoreCase("DA") == true && ai != null)
								{
								if (AddOpenAirDA(ai, line.substring(3), x, clockWise) == false)
									isOK = 4;
								}
	
							if (splitted[0].equalsIgnoreCase("DB") == true && ai != null)
								{
								if (AddOpenAirDB(ai, line.substring(3), x, clockWise) == false)
									isOK = 5;
								}
	
							if (splitted[0].equalsIgnoreCase("DC") == true && ai != null)
								{
								if (AddOpenAirDC(ai, line.substring(3), x) == false)
									isOK = 6;
								}
	
							if (checked % 7 == 0)
								MyPrefs.SendMessage(4, 0, handlerProgress, getString(R.string.dialogs_CheckedImported) + " " + checked + "/" + addedItems + "\n" + getString(R.string.dialogs_PleaseWait));
							}
						}
					}
	
				is.close();
	
				// The end-of-file save applies the same park test as the loop.
				if (ai != null && isOK == 0 && ai.mOutlineList.size() > 3)
					if (ai.mName.contains("(Park)") == true)
						{
						ai.mType = 6;
						ai.mClass = 1200;
	
						ai.mName = ai.mName.replace("(Park)", "");
						
						addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
						
						if (addedItems % 1000 == 0)
							{
							database.Close();
							database.Open(false, null);
							}
						}
	
				}
			catch (FileNotFoundException e) 
				{
				e.printStackTrace();
				
				MyPrefs.SendMessage(47, R.string.dialogs_FileOpenError, handlerProgress, "");
				} 
			catch (Exception e) 
				{
				// Exception is caught broadly, so number format and index errors also end here
				// instead of reaching ImportFileThread.
				e.printStackTrace();
				
				MyPrefs.SendMessage(47, R.string.dialogs_FileReadError, handlerProgress, "");
				}
	
			return(addedItems);	
		}

		
		
		/**
		 * Walks the XML with a pull parser and a stack of open tag names. While inside a
		 * Placemark, text is assigned to a field by the innermost tag name, and coordinates are
		 * taken only when their parent tag is LineString. Each Placemark with coordinates is saved
		 * with type 10, class 1700, a bottom of -100000 (type 1) and a top of 2000 (type 3),
		 * replacing any such values read from the file.
		 */
		private int ImportXMLAirspace(FIFDatabase database, String directory, String fileName, boolean overWrite, String defContryCode) throws IOException, XmlPullParserException
		{
			int addedItems = 0;
			File file = new File(directory + "/" + fileName);
			InputStream is;
			int eventType;
			// Tag stack: START_TAG pushes a name and END_TAG pops one, so the last entry is always
			// the tag that encloses the current text.
			ArrayList<String> tagList = new ArrayList<String>();
			// The file's modification day is the default issue date; an issueDate tag inside a
			// Placemark replaces it.
			final int issueDateFile = (int)(file.lastModified() / 86400000L);
			boolean insidePlacemark = false;

			AirspaceItem ai = null;

			is = new FileInputStream(file);
	
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	        XmlPullParser parser = factory.newPullParser();
	        // A null encoding lets the parser take the encoding from the XML declaration.
	        parser.setInput(is, null);

	        eventType = parser.getEventType();
			// The database is reopened after the parser is ready; a file that cannot be opened has
			// already thrown to ImportFileThread before this point.
			database.Close();
			database.Open(false, null);
			
	        while (eventType != XmlPullParser.END_DOCUMENT)
	        	{
	            switch (eventType)
	            	{
	            	case XmlPullParser.START_TAG:
	            		{
	            		String startTag = parser.getName();
	                   
	            		tagList.add(startTag);
	            		
	            		// Each Placemark gets a fresh item. The default country is applied only
	            		// when it is non-empty, and a countryCode tag inside the Placemark
	            		// replaces it.
	            		if (startTag.compareToIgnoreCase("Placemark") == 0)
	            			{
	            			insidePlacemark = true;
	            			ai = new AirspaceItem();
	            			ai.mIssueType = 4;
	                        
	    					ai.mIssueDate = issueDateFile;

	    					if (defContryCode.length() != 0)
	    						ai.mCountryCode = defContryCode;
	            			}
	                    break;
	            		}
	            		
	            	case XmlPullParser.END_TAG:
	            		{
	            		String endTag = parser.getName();
	                   
	            		if (endTag.compareToIgnoreCase("Placemark") == 0)
	            			{
	            			insidePlacemark = false;
	            			
	            			// Placemarks without coordinates, or whose coordinates failed and were
	            			// cleared, are skipped.
	            			if (ai.mOutlineList.size() != 0)	// coordinates were read
	            				{
	            				ai.mType = 10;
	    						ai.mClass = 1700;
	    						ai.mBottomType = 1;
	    						ai.mBottom = -100000;
	    						ai.mTopType = 3;
	    						ai.mTop = 2000;

	    						addedItems += SaveAirspaceFromImport(database, ai, overWrite);	
	    						
								// Same reopen test as in the line readers, including the case of a
								// count of 0.
								if (addedItems % 1000 == 0)
									{
									database.Close();
									database.Open(false, null);
									}
	            				}

	            			}

	            		// The stack is popped for every end tag, matching the push in START_TAG,
	            		// so nesting stays balanced.
	            		tagList.remove(tagList.size() - 1);
	            		
	                    break;
	            		}
	            		
	            	case XmlPullParser.TEXT:
	            		{
 	            		String text = parser.getText();
	            		// Tag names are compared ignoring case, so "Name" and "name" both fill
	            		// mName.
	            		String actualTag = tagList.get(tagList.size() - 1);
	            		String prevTag;
	            		
	            		// The parent tag is known only when at least three tags are open;
	            		// otherwise prevTag stays empty and coordinates are not read.
	            		if (tagList.size() > 2)
	            			prevTag = tagList.get(tagList.size() - 2);
	            		else
	            			prevTag = "";
	            		
	            		if (insidePlacemark == true)
		            		{
	            			if (actualTag.compareToIgnoreCase("name") == 0)
	            				ai.mName = text;
	            			
	            			if (actualTag.compareToIgnoreCase("code") == 0)
	            				ai.mCode = text;
	            			
	            			if (actualTag.compareToIgnoreCase("countryCode") == 0)
	            				ai.mCountryCode = text;

	            			if (actualTag.compareToIgnoreCase("color") == 0)
	            				ai.mColor = text;

	            			// Integer.valueOf and Float.valueOf throw on text that is not a
	            			// number, and ImportFileThread reports that as an import error.
	            			if (actualTag.compareToIgnoreCase("display") == 0)
	            				ai.mDisplay = Integer.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("class") == 0)
	            				ai.mClass = Integer.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("type") == 0)
	            				ai.mType = Integer.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("minLat") == 0)
	            				ai.mMinLat = Float.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("maxLat") == 0)
	            				ai.mMaxLat = Float.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("minLon") == 0)
	            				ai.mMinLon = Float.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("maxLon") == 0)
	            				ai.mMaxLon = Float.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("bottom") == 0)
	            				ai.mBottom = Float.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("bottomType") == 0)
	            				ai.mBottomType = Integer.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("top") == 0)
	            				ai.mTop = Float.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("topType") == 0)
	            				ai.mTopType = Integer.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("issueDate") == 0)
	            				ai.mIssueDate = Integer.valueOf(text);

	            			if (actualTag.compareToIgnoreCase("issueType") == 0)
	            				ai.mIssueType = Integer.valueOf(text);

	            			// read coordinates
	            			
	            			if (prevTag.compareToIgnoreCase("LineString") == 0 && actualTag.compareToIgnoreCase("coordinates") == 0 && 
	            					text != null)
	            				{
	            				// A failed parse clears the outline, so the Placemark is skipped
	            				// at its end tag.
	            				if (TranslateCoordinates(ai, text) == false)
	            					ai.mOutlineList.clear();
	            				}
		            		}
	            		break;
	            		}
	            	}
	        	
	        	eventType = parser.next();
	        	}

			is.close();
			
	        return(addedItems);
		}
		
		/**
		 * Parses KML "lon,lat[,alt]" entries separated by single spaces; entries without at least
		 * two comma fields are skipped, and at least three entries are required. An out-of-range
		 * longitude or latitude returns false at once, leaving the points read so far in the
		 * outline; the caller then clears them.
		 */
		private boolean TranslateCoordinates(AirspaceItem ai, String text)
			{
			boolean result = false;
			LatLon ll;
			String latLon[];
            
			// The outline is cleared first, so a second coordinates element replaces the first one
			// rather than extending it.
			ai.mOutlineList.clear();
			
			latLon = text.split("[ ]");
			
			if (latLon.length >= 3)
				{
				for (int i = 0; i < latLon.length; i++) 
					{
					String coord[] = latLon[i].split("[,]");

					if (coord.length >= 2)
						{
						ll = new LatLon();
						
						// KML puts longitude first, the same order GetCoordinatesString writes on
						// export.
						ll.mLongitude = Float.valueOf(coord[0]);
						ll.mLatitude = Float.valueOf(coord[1]);
						
						if (ll.mLongitude > 180 || ll.mLongitude < -180 ||
								ll.mLatitude > 90 || ll.mLatitude < -90)
						{
							return(result);
						}
						
						ai.mOutlineList.add(ll);
						
						CheckMinMax(ai, ll);
						}
					}
				
				// true means the text had at least three entries, even if some of them were
				// skipped.
				result = true;
				}
			
			return(result);
			}

		
		/**
		 * Thins the outline with RemoveNearPoints and then requires at least 3 points. An existing
		 * airspace with the same country, name, top and bottom is kept, and nothing is inserted,
		 * unless overWrite is set and deleting it succeeds. Returns 1 for an insert and 0
		 * otherwise; the readers add this to their counts.
		 */
		private int SaveAirspaceFromImport(FIFDatabase database, AirspaceItem ai, boolean	overWrite)
	    	{
			int		result = 0;
			
			// Thinning happens before the point count is checked, so a block that had more than 3
			// points can still fall below 3 here and be skipped.
			ai.RemoveNearPoints();

			if (ai.mOutlineList.size() >= 3)
				{
				long id = database.GetAirspaceID(ai.mCountryCode, ai.mName, ai.mTop, ai.mBottom);

				// The delete result must be 0 or more before the new record is inserted in place
				// of the old one.
				if (id < 0 || (overWrite == true && database.DeleteAirspace(id, true) >= 0))
					if (database.InsertAirspaceToTable(ai, true) == true)
						result = 1;
				}
			
			return(result);
	    	}

		/**
		 * Widens the item's bounding box to include the point. A bound equal to -1000000 is
		 * replaced whatever the comparison says, so that value acts as "not set yet" and the first
		 * point sets all four bounds.
		 */
		private void CheckMinMax(AirspaceItem ai, LatLon ll)
			{
			if (ll.mLongitude < ai.mMinLon || ai.mMinLon == -1000000) 
				ai.mMinLon = ll.mLongitude;
			
			if (ll.mLongitude > ai.mMaxLon || ai.mMaxLon == -1000000) 
				ai.mMaxLon = ll.mLongitude;
			
			if (ll.mLatitude < ai.mMinLat || ai.mMinLat == -1000000) 
				ai.mMinLat = ll.mLatitude;

			if (ll.mLatitude > ai.mMaxLat || ai.mMaxLat == -1000000)	
				ai.mMaxLat = ll.mLatitude;
			}

		// ------------------------------------------------------ update
		
 		private void UpdateAirspaceInListThread() 
			 {
 			// Locks the orientation before the dialog appears; message 2 restores it.
 			FIFActivity.FixCurrentOrientation(this);

 	    	  	mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Updating), 
 	 		    			getString(R.string.dialogs_PleaseWait), true);
 	 		    final Thread	CheckFilesThread = new Thread() { public void run() 
 	 		    		{
 	 					
 			 			// The stored index may no longer exist if the list changed while the
 			 			// editor was open; then no reload happens.
 			 			if (mEditedAirspacePos < mAirspaceList.size())
 			 				{
 			 				FIFDatabase database = new FIFDatabase();
 			 				
 			 				if (database.Open(true, null) == true)
	 			        		{
	 			        		AirspaceItem ai = mAirspaceList.get(mEditedAirspacePos);
	 			        		// Loads the airspace by id without coordinates, so the row gets
	 			        		// the edited text fields; a null result leaves the old row in
	 			        		// place.
	 			        		AirspaceItem ai1 = database.GetAirspaceFromID(ai.mID, false); 	// Don't load coordinates!!
	 			        		
	 			        		database.Close();
	 			        		
	 			        		if (ai1 != null)
	 			        			mAirspaceList.set(mEditedAirspacePos, ai1);
	
	 			        		}
	 			        	}
	 			        
 	 		    		// Sent even when nothing was reloaded, so the dialog always closes.
 	 		    		MyPrefs.SendMessage(2, 0, handlerProgress, "");
 	 			        } 
 	 			     };
 	 		    	
 	 				CheckFilesThread.start();	 	
 	 			}

		/**
		 * The question names the count when more than one row is selected; only OK starts the
		 * delete worker.
		 */
		private void DeleteSelectedItems() 
			{
	        
			String msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
			
       		if (mSwipeDetector.GetSelectedNum() >  1)
       			msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) + " " + mSwipeDetector.GetSelectedNum() + " " + getResources().getString(R.string.dialogs_SelectedItems) + "?";
       		
			MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener()
	 			{
	 			public void cancelPressed() {}
	 			},
	 			new MessageDlg.OKListener()
		 			{
		 			public void okPressed(String edit) 
		 				{
						DeleteSelectedItemThread();
		 				}
				    }, mHideUI);
			
			dlg.setTitle(R.string.dialogs_Delete);
			dlg.setMessage(msg);
			dlg.setTitleIcon(R.drawable.stop);
			
			if (isFinishing() == false)
				dlg.show();
			}
		
		/**
		 * A result of 0 or less, meaning nothing was deleted or the database did not open, adds a
		 * generic delete-error toast before message 2.
		 */
		private void DeleteSelectedItemThread()
	    	{
			FIFActivity.FixCurrentOrientation(this);

			mProgressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Deleting), 
			    			getString(R.string.dialogs_PleaseWait), true);
			final Thread	CheckFilesThread = new Thread() { public void run() {
			    			
			    			if (DeleteSelectedItem() <= 0)
			    				MyPrefs.SendMessage(47, R.string.dialogs_ErrorDeleting, handlerProgress, "");
			    				
			    			MyPrefs.SendMessage(2, 0, handlerProgress, "");
			    			} 
			    	};
			    	
					CheckFilesThread.start();	 	
	    	}

		/**
		 * Walks from the end, so removing row i does not shift the rows still to be visited.
		 * DeleteItem results of 0 or more count as success. The first negative result stops the
		 * walk and returns the count so far, and rows already deleted stay deleted.
		 */
		private int DeleteSelectedItem()
			{
		       	AirspaceItem ai;
			int deletedNum = 0;
	    	
			FIFDatabase database = new FIFDatabase();
  			
	 		if (database.Open(true, null) == true)
	 			{
	    		for (int i = mAirspaceList.size() - 1; i >= 0; i--)
	        		{
	           		ai = mAirspaceList.get(i);
	           		
	           		if (ai.mSelected == 1)
	           			{
			           	if (DeleteItem(database, i) >= 0)
			           		{
			           		deletedNum++;
	
			           		// The selection count drops with each removed row, so
			           		// displayBottomMenu hides the bar once every selected row is gone.
			           		mSwipeDetector.DecreaseSelectedNum(); 
			           		mAirspaceList.remove(i);
			           		}
			           	else
			           		{
	    					MyPrefs.SendMessage(47, R.string.dialogs_ErrorDeleting, handlerProgress, "");
	    					
			        		database.Close();
	    					
	    					return(deletedNum);
			           		}
	           			}
	        		}
	 			   
		 		database.Close();
	 			}
	 		else 
	 			{
	    		MyPrefs.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
	
	    		// -1 tells DeleteSelectedItemThread that nothing was attempted.
	    		deletedNum = -1;
	 			}
			
 		return(deletedNum);
			}

	    /**
	     * Opens the same menu as the hardware key, without vibration.
	     */
	    public void onOptionMenuPressed(View v) 
		    {
		    	prepareOptionsMenu(false);
		    }
		
	    public void onCancelPressed(View v) 
	    	{
	    	onBackPressed();
	    	}
	    
   		/**
   		 * The selection bar is shown exactly when at least one row is swipe-selected.
   		 */
   		private void displayBottomMenu()
			{
			LinearLayout mainLayout;
			
			if (mSwipeDetector.GetSelectedNum() == 0)
				{
				mainLayout = (LinearLayout)findViewById(R.id.layoutSelection);
				
				mainLayout.setVisibility(LinearLayout.GONE);
				}
			else
				{
				mainLayout = (LinearLayout)findViewById(R.id.layoutSelection);
				
				mainLayout.setVisibility(LinearLayout.VISIBLE);
				}
			}

	    /**
	     * Click handler on the selection bar; the same confirmation as the context menu's
	     * delete-selected action.
	     */
	    public void onDeleteSelectedPressed(View v)
			{
			DeleteSelectedItems();
			}

		// =========================================================================================== Adapters
	    
	class CompareAirspaceItem implements Comparator<AirspaceItem>		// sort inside airspaces
		{
		
		/**
		 * Delegates to the outer CompareAirspaceItem method, so the sort rule lives in one place.
		 */
		public int compare(AirspaceItem ai1, AirspaceItem ai2)
			{
			return(CompareAirspaceItem(ai1, ai2));
			}
		}

    /**
     * Uses mAirspaceList as its data, so changes to that list show after notifyDataSetChanged.
     * Rows are recycled, so each branch sets the visibility of every view itself, because a
     * recycled row may come from the other level.
     */
    class AirspaceAdapter extends ArrayAdapter<AirspaceItem> {
	        AirspaceAdapter() {
	            super(AirspaceList.this, R.layout.airspacerow, mAirspaceList);
	        }
	        
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View row = convertView;
	            
	            if (row == null) {
	            LayoutInflater inflater = getLayoutInflater();
	            
	            row = inflater.inflate(R.layout.airspacerow, parent, false);
	            }
	            
	            AirspaceItem ai = mAirspaceList.get(position);
	            
	            // The background follows the item's mSelected flag, so selected rows stay marked
	            // after scrolling and recycling.
	            SwipeDetector.SetBackgroundResource(row, ai.mSelected);
	            
	            // Level-0 rows show only "code - country name" and hide all airspace details.
	            if (mDirectoryLevel == 0)
	            	{
					LinearLayout airspaceLayout = (LinearLayout)row.findViewById(R.id.altitudeLayout);
					
					airspaceLayout.setVisibility(LinearLayout.GONE);
					
					TextView label = (TextView)row.findViewById(R.id.labelCode1);
					
					label.setText(ai.mCountryCode + " - " + ai.mCountryName);
		            
					label = (TextView)row.findViewById(R.id.labelName);
		            
		            label.setVisibility(TextView.GONE);
	
					label = (TextView)row.findViewById(R.id.issueType);
			        
		            label.setVisibility(TextView.GONE);

					label = (TextView)row.findViewById(R.id.labelClass);
		            
					label.setVisibility(TextView.GONE);

					label = (TextView)row.findViewById(R.id.altPosition);
		            
		            label.setVisibility(TextView.GONE);
		            
		            ImageView issueIcon = (ImageView)row.findViewById(R.id.issueIcon);

		            issueIcon.setVisibility(ImageView.GONE);
			            
		            ImageView icon = (ImageView)row.findViewById(R.id.mainIcon);
		            
		            icon.setVisibility(ImageView.GONE);
		            
	            	}
	            else
	            	{
					LinearLayout airspaceLayout = (LinearLayout)row.findViewById(R.id.altitudeLayout);
					
					airspaceLayout.setVisibility(LinearLayout.VISIBLE);
					
					TextView label = (TextView)row.findViewById(R.id.labelCode1);
					
		            label.setText(ai.mCode);
		            
					label = (TextView)row.findViewById(R.id.labelName);
		            
		            label.setVisibility(TextView.VISIBLE);
		            
		            label.setText(ai.mName);
	   
		            label = (TextView)row.findViewById(R.id.labelClass);
		            
		            label.setVisibility(TextView.VISIBLE);
		            
		            // The class text depends on both class and type, because the same class number
		            // is used with different types.
		            label.setText(AirspaceItem.GetClassString(ai.mClass, ai.mType));

					label = (TextView)row.findViewById(R.id.issueType);
			        
		            label.setVisibility(TextView.VISIBLE);
		        		      
		            NavItem.SetIssueTypeLabel(label, ai.mIssueType);

		            label = (TextView)row.findViewById(R.id.topValue);
		            
		            // Altitudes are formatted in the unit from NavigationEngine.getAltUnit each
		            // time a row is drawn.
		            label.setText(AirspaceItem.GetAltitudeStringForDisplaying(ai.mTop, ai.mTopType, NavigationEngine.getAltUnit(), true));

					label = (TextView)row.findViewById(R.id.bottomValue);
		            
					label.setText(AirspaceItem.GetAltitudeStringForDisplaying(ai.mBottom, ai.mBottomType, NavigationEngine.getAltUnit(), true));

					label = (TextView)row.findViewById(R.id.altPosition);
		            
		            // The position label is shown only for airspaces marked as containing the
		            // search position.
		            if (ai.mIsInside == true)
		            	{
				        label.setVisibility(TextView.VISIBLE);
		            
			            // mAltitudePosition 2, 3 and 4 give the labels Above, Inside and Below;
			            // any other value shows "(inside)" in grey.
			            switch (ai.mAltitudePosition)
			            	{
			            	case 2:
			            		label.setText("Above");
			            		label.setTextColor(Color.YELLOW);
						        break;

			                case 3:
			            		label.setText("Inside");
			            		label.setTextColor(Color.RED);
						        break;

						   case 4:
			            		label.setText("Below");
			            		label.setTextColor(Color.YELLOW);
					            break;

					       default:
			            		label.setText("(inside)");
			            		label.setTextColor(Color.GRAY);
					            break;
					            }
			            }
		            else
		            	label.setVisibility(TextView.GONE);
		            
		            ImageView issueIcon = (ImageView)row.findViewById(R.id.issueIcon);

		            issueIcon.setVisibility(ImageView.VISIBLE);
			            
		            // The issue icon compares the item's issue date with mCurrentDays, both
		            // counted in days since the epoch.
		            NavItem.SetIssueTypeIcon(issueIcon, ai.mIssueDate, mCurrentDays);

		            ImageView icon = (ImageView)row.findViewById(R.id.mainIcon);
		            
		            icon.setVisibility(ImageView.VISIBLE);
		            
		            AirspaceItem.SetAirspaceTypeIcon(icon, ai.mType);
	            	}

	            return (row);
	        }
	 }
}
