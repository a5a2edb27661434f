/*
 * Shows and manages the stored routes as a folder tree. The rows come from FIFDatabase for
 * mCurrentDirectory. The user enters folders; creates, renames, copies, inverts and deletes
 * routes; imports KML, GPX or internal XML; and exports or mails KML, GPX, internal XML or XLS.
 * Picking a route returns it to the calling activity through setResult and finish. Slow database
 * and file work runs on plain threads that report through handlerProgress, which drives the
 * progress dialog and refreshes the list on the UI thread. mRoutesList is shared by the adapter,
 * menus and export code, which address rows by index, so mExportSelected and editedPos must be set
 * before the export or rename that reads them.
 */
package gps.ils.vor.glasscockpit;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.Menu;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import gps.ils.vor.glasscockpit.CustomMenuDlg.OnMenuItemClickListener;
import gps.ils.vor.glasscockpit.SwipeDetector.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class RoutesList extends ListActivity
{

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on the folder, new
	 * route, export, import and route edit codes, and only when the result is RESULT_OK.
	 */
	private static final int FOLDER_ACTIVITY = 10101;
	private static final int NEWROUTE_ACTIVITY = 10102;
	private static final int EXPORT_ACTIVITY = 10103;
	private static final int IMPORT_ACTIVITY = 10104;
	private static final int METAR_ACTIVITY = 10105;
	private static final int SUMMARY_ACTIVITY = 10106;
	private static final int FLIGHT_PLAN_EDIT_ACTIVITY = 10107;
	private static final int AIRCRAFT_LIST_ACTIVITY = 10108;
	private static final int ROUTE_EDIT_ACTIVITY = 10100;
	/**
	 * Item ids for the custom context menus built in onCreateCustomContextMenu and dispatched in
	 * onContextMenuItemPressed; MENUITEM_EDIT_ROOT and MENUITEM_SHARE_ROOT are parents whose
	 * children name them as the second argument of addMenuItem.
	 */
	private static final int MENUITEM_DELETE_FOLDER = 10000;
	private static final int MENUITEM_DELETE_ROUTE = 10001;
	private static final int MENUITEM_RENAME_FOLDER = 10002;
	private static final int MENUITEM_NAVIGATE = 10004;
	private static final int MENUITEM_EDIT = 10005;
	private static final int MENUITEM_STOP_NAVIGATION = 10006;
	private static final int MENUITEM_COPY_ROUTE = 10007;
	private static final int MENUITEM_PASTE_ROUTENAME = 10008;
	private static final int MENUITEM_OPEN_FOLDER_WITH = 10009;
	private static final int MENUITEM_METAR = 10010;
	private static final int MENUITEM_SUMMARY = 10011;
	private static final int MENUITEM_DUPLICATE_INV = 10012;
	private static final int MENUITEM_DELETE_SEL = 10013;
	private static final int MENUITEM_SHOW_IN_MAP = 10014;
	private static final int MENUITEM_EXPORT_SEL = 10015;
	private static final int MENUITEM_SEND_SEL = 10016;
	private static final int MENUITEM_EXPORT = 10017;
	private static final int MENUITEM_SEND = 10018;
	private static final int MENUITEM_SELECT_ALL = 10019;
	private static final int MENUITEM_EDIT_ROOT = 10020;
	private static final int MENUITEM_SHARE_ROOT = 10021;
	private static final int MENUITEM_FPL = 10023;
	
	/**
	 * Id of the KML Style written once per exported document; every Placemark, and every
	 * internal-format route, points to it through styleUrl.
	 */
	private static final String KML_ROUTE_STYLE = "routestyle0";
	
	/**
	 * Bottom bar states; the import state wins over the paste and selection bars in
	 * displayBottomMenu.
	 */
	private static final int BOTTOM_BUTTON_HIDEN = 0;
	private static final int BOTTOM_BUTTOM_IMPORT_FILE = 1;
	
	private int mBottomButtonsState = BOTTOM_BUTTON_HIDEN;
	/**
	 * Full path from the ImportExternalFile extra; empty means no external import is pending.
	 */
	private String mFileForImport = "";
	
	/**
	 * Row index of the folder or route being renamed or edited, read back when the rename thread
	 * or the route editor finishes. Being static, it is shared by every instance and survives the
	 * activity being recreated.
	 */
	private static int editedPos = -1;
	/**
	 * Which rows an export or send covers: -1 the whole current folder, -2 every row with
	 * mSelected set, any other value one row index.
	 */
	private int mExportSelected = -1;
	/**
	 * Set by the send thread and used as the email subject when message 36 arrives.
	 */
	private String mEmailSubject = "";
	   
	/**
	 * Folder path below the route root, segments joined by '/', empty at the root; mDirectoryLevel
	 * is its depth, so "A/B" has level 2 and the root 0.
	 */
	private String mCurrentDirectory = "";
	private int mDirectoryLevel = 0;
	/**
	 * True when started with the SelectOnly extra: tapping a route returns it to the caller
	 * without starting navigation, and creating folders and routes is disabled.
	 */
	private boolean mSelectOnly = false;
	/**
	 * Route held for pasting, set by CopyRoute and DuplicateRoute; an empty name means nothing to
	 * paste and hides the paste bar.
	 */
	private String mCopyRouteName = "";
	private String mCopyRoutePath = "";
	/**
	 * Shared by every long operation; each shows a new dialog here and DismissProgress closes it.
	 */
	ProgressDialog mProgressDialog;
	
	/**
	 * Last scroll state reported by the list; folder navigation and list reloads do nothing unless
	 * it is idle.
	 */
	int mScrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;
	
	/**
	 * Created lazily by notifyDataChanged and wraps mRoutesList itself, so once it exists the list
	 * must be changed in place, not replaced.
	 */
	RoutesAdapter mAdapter = null;
	ArrayList<RouteListItem> mRoutesList = new ArrayList<RouteListItem>();
	
	/**
	 * Holds the direction of the last swipe and the count of selected rows; onListItemClick reads
	 * its action to tell swipes from taps.
	 */
	private SwipeDetector mSwipeDetector = new SwipeDetector();
	private boolean mHideUI = false;

	/**
	 * Runs on the UI thread and carries results of the worker threads to dialogs, toasts and the
	 * list. msg.what picks the action; the integer payload arrives as "total" (a progress value, a
	 * row position or a string resource id) and the text as "message".
	 */
	Handler handlerProgress = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// A missing text payload becomes empty so the toast and dialog calls never get null.
			String message = msg.getData().getString("message");
			// Stays -1 except for message 7, so a plain message 2 never scrolls.
			int pos = -1;
			if(message == null) message = "";
	        switch(msg.what)
	        {
	        // Messages 1 and 5 set the progress position and maximum from "total".
	        case 1: 	        	
	        	mProgressDialog.setProgress(msg.getData().getInt("total"));
	        	break;
	        case 7: 
	        	pos = msg.getData().getInt("total");
	        	// falls through: fill the list and select the item
	        case 2: 
	        	// Ends a long operation: refreshes the rows, scrolls to pos when message 7
	        	// supplied one, closes the progress dialog and recomputes which bottom bar is
	        	// shown.
	        	notifyDataChanged();
	        	if(pos >= 0) setSelection(pos);
	        	DismissProgress();
	        	displayBottomMenu();
	        	break;
	        // Shows the text payload as a long toast, such as the import count.
	        case 3: 	        	
	        	InfoEngine.Toast(RoutesList.this, message, Toast.LENGTH_LONG);
	        	break;
	        // Replaces the progress text, for example with the folder being exported.
	        case 4: 
	        	mProgressDialog.setMessage(message);
	        	break;
	        case 5: 
	        	mProgressDialog.setMax(msg.getData().getInt("total"));
	        	break;
	        case 6:
	        	setSelection(msg.getData().getInt("total"));
	        	break;
	        // Sending finished: the file named in "message" goes to MyPrefs.SendFileByEmail with
	        // the subject stored by the send thread.
	        case 36:
	        	DismissProgress();
	        	MyPrefs.SendFileByEmail(RoutesList.this, message, mEmailSubject);
	        	break;
	        // Messages 47 and 48 carry a string resource id in "total" instead of text; 48 skips
	        // the update when the progress dialog is already gone.
	        case 47: 	        	
	        	InfoEngine.Toast(RoutesList.this, getString(msg.getData().getInt("total")), Toast.LENGTH_LONG);
	        	break;
	        case 48: 	
	        	if(mProgressDialog != null)mProgressDialog.setMessage(getString(msg.getData().getInt("total")));
	        	break;
	         }
		};
	};
	
	/**
	 * Sets up the list and its listeners and picks the starting folder: a pending external import
	 * keeps the root, an active or paused route opens its folder, and a return from the map editor
	 * reopens the route editor. A retained SavedState from a configuration change restores folder,
	 * rows and selection without touching the database; otherwise the rows are loaded on a worker
	 * thread.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{		
        super.onCreate(savedInstanceState);
        FIFActivity.SetScreen(this);
        setContentView(R.layout.routeslist);
        MyPrefs.SetListDivider(getListView());
        
       
        ListView listView = getListView();
        listView.setOnItemLongClickListener(new OnItemLongClickListener
        		() 
        {
        	// A long press on the back row jumps straight to the root; on any other row it opens
        	// the context menu.
        	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) 
        	{
        		FIFActivity.LongTapAction(100, RoutesList.this);
        		
        		// position indexes mRoutesList directly; below the root, row 0 is the back row.
        		RouteListItem rli = mRoutesList.get(position);
            	if(rli.Type == 1)
            		GoBack(true);
            	else
            		onCreateCustomContextMenu(position);
            	return true;
        	}
		});

    	// Non-null only when the activity is recreated after a configuration change; see
    	// onRetainNonConfigurationInstance.
    	final RoutesList.SavedState savedState = (RoutesList.SavedState)getLastNonConfigurationInstance();
        mCurrentDirectory = "";
        mDirectoryLevel = 0;
        
        Intent data = getIntent();

        if(data.hasExtra("SelectOnly"))
        	mSelectOnly = data.getExtras().getBoolean("SelectOnly");

        // The import path is taken from the intent only on a fresh start, not after a
        // configuration change.
        if(savedState == null)
        {
        	if(data.hasExtra("ImportExternalFile"))
            	mFileForImport = data.getExtras().getString("ImportExternalFile");
        }

        
        // Only the state is set here; displayBottomMenu draws the bar later.
        if(mFileForImport.length() == 0)
        	showBottomButtons(BOTTOM_BUTTON_HIDEN);
        else
        	showBottomButtons(BOTTOM_BUTTOM_IMPORT_FILE);
        
    	// A pending import keeps the root folder and skips both the active-route and the
    	// map-editor cases.
    	if(mFileForImport.length() == 0)
    	{
	    	// Opens the folder holding the route RouteEngine is navigating, so the list starts
	    	// where that route lives.
	    	if(RouteEngine.IsPausedOrActive() == true)
	        {
	        	// Out parameter that CheckIfRouteFolderExists fills with the found entry's type;
	        	// only a route (4) moves the list.
	        	int type[] = new int[1];
	    		FIFDatabase database = new FIFDatabase();
	            // When the database cannot be opened the error is queued and the activity finishes
	            // before any list is loaded.
	            if(database.Open(true, null) == false)
	            {
	        		MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
	                finish();
	                return;
	            }
	            if(database.CheckIfRouteFolderExists(RouteEngine.GetRoutePath(), RouteEngine.GetRouteName(), type) == true)
	            {
	            	if(type[0] == 4)
	            	{
	            		mCurrentDirectory = RouteEngine.GetRoutePath();
	            		// Depth is one for a non-empty path plus one per '/', e.g. "A/B" gives 1 +
	            		// 1 = 2.
	            		if(mCurrentDirectory.length() > 0) mDirectoryLevel ++;
	            		for(int i = 0; i < mCurrentDirectory.length(); i++)
	            		{
	                		char c = mCurrentDirectory.charAt(i);
	                		if(c == '/')
	                			mDirectoryLevel ++;
	            		}
	            	}
	            }
	            database.Close();
	        }
	        else
	        {
	        	// Back from the map editor on a fresh start: shows the edited route's folder and
	        	// reopens the route editor for it, flagged as coming from the map editor.
	        	if(data.hasExtra("IsFromEdit") && (savedState == null))
		        {
		        	mCurrentDirectory = RouteMapEdit.GetDirectory();
		        	mDirectoryLevel = MyPrefs.GetDirectoryLevelFromPath(mCurrentDirectory); 
		        	TextView label = (TextView)findViewById(R.id.directoryInfo);
		            label.setText(mCurrentDirectory);
		            OpenRouteEditActivity(RouteMapEdit.GetName(), true);
		        }
	        }
    	}

	    getWindow().addFlags ( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // On a fresh start the rows are loaded and, when the active route's path matches the
        // current folder, its row is scrolled to.
        if(savedState == null)
        	FillListBoxThread(RouteEngine.GetRouteName(), RouteEngine.GetRoutePath());
        else
        {
        	// Restores the rows and the SwipeDetector together so the selection marks and the
        	// selected count stay consistent.
        	mCurrentDirectory = savedState.mCurrentDirectory;
        	mDirectoryLevel = savedState.mDirectoryLevel;
        	mRoutesList = savedState.mRoutesList;
        	mSwipeDetector = savedState.mSwipeDetector;
        	
        	notifyDataChanged();
	        TextView label = (TextView)findViewById(R.id.directoryInfo);
	        label.setText(mCurrentDirectory);
	        displayBottomMenu();
        }
        // Button states depend on the folder depth set above.
        EnableButtons();
        
        ListView lv = getListView();
        lv.setOnTouchListener(mSwipeDetector);
		lv.setBackgroundColor(Color.TRANSPARENT);
    	// Scroll state gates navigation, so the back button is re-enabled only once scrolling
    	// stops.
    	getListView().setOnScrollListener(new OnScrollListener()
    	{
    	    @Override
    	    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
    	    {
    	    	
    	    }
    	    @Override
    	    public void onScrollStateChanged(AbsListView view, int scrollState) 
    	    {
    	      mScrollState = scrollState;
    	      EnableButtons();
    	    }
    	});
		ImageButton iButton = (ImageButton)findViewById(R.id.gobackbutton);
		// A long press on the back button returns to the root folder.
		iButton.setOnLongClickListener(new OnLongClickListener() 
		{
			@Override
			public boolean onLongClick(View v)
			{
	    		FIFActivity.LongTapAction(100, RoutesList.this);
	    		hideKeyboard();
	    		GoBack(true);
				return true;
			}
        });
	}

	/**
	 * Hands the current folder, rows and SwipeDetector to the next instance after a configuration
	 * change; onCreate reads them back instead of querying the database again.
	 */
	public Object onRetainNonConfigurationInstance()
	{
		RoutesList.SavedState state = new RoutesList.SavedState();
		state.mCurrentDirectory = mCurrentDirectory; 
		state.mDirectoryLevel = mDirectoryLevel; 
		state.mRoutesList = mRoutesList;
		state.mSwipeDetector = mSwipeDetector;
		return state;
	}    
	
	 /**
	  * When the import bar state is set, back only clears that state and keeps the activity;
	  * otherwise it closes the activity.
	  */
	 @Override
	 public void onBackPressed() 
	 {
	     if(isBottomButtonShown()) 
	    	 showBottomButtons(BOTTOM_BUTTON_HIDEN);
	     else 
	    	 finish(); 
	 }


	/**
	 * Routes the results of the child activities; anything but RESULT_OK is ignored. The name
	 * dialog serves both creation and renaming: an empty OriginalFolderName creates a folder (3)
	 * or route (4), anything else renames the entry with that name.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		hideKeyboard();

    	if(resultCode != RESULT_OK)
    		return;
		
		switch(requestCode)
		{
		case FOLDER_ACTIVITY:
			if(data.hasExtra("FolderName") && data.hasExtra("OriginalFolderName"))
			{
				String str = data.getExtras().getString("OriginalFolderName"); 
				if(str.length() == 0)				
					AddFolderOrRoute(data.getExtras().getString("FolderName"), 3);
				else
					RenameFolderThread(str, data.getExtras().getString("FolderName"), 3); 
			}
			break;
		case NEWROUTE_ACTIVITY:
			if(data.hasExtra("FolderName") && data.hasExtra("OriginalFolderName"))
			{
				String str = data.getExtras().getString("OriginalFolderName"); 
				if(str.length() == 0)				
					AddFolderOrRoute(data.getExtras().getString("FolderName"), 4);
				else
					RenameFolderThread(str, data.getExtras().getString("FolderName"), 4); 
			}
			break;
		case EXPORT_ACTIVITY:
			if(data.hasExtra("FileName"))
				ExportRoutes(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.getExtras().getInt("FileType"));
			break;
		case IMPORT_ACTIVITY:
			if(data.hasExtra("FileName"))
				ImportRoutesThread(data.getExtras().getString("Directory"), data.getExtras().getString("FileName"), data.hasExtra("Internal"));
			break;
		case ROUTE_EDIT_ACTIVITY:
			
				// The route editor returns at most one action; the extras are tested in this order
				// and only the first one present is acted upon, so a result with both WPSelected
				// and RouteName only forwards the waypoint.
				if(data.hasExtra("RouteAltnAirportSelectedNAV1"))
					directToAltnAirport("RouteAltnAirportSelectedNAV1",data.getExtras().getString("RouteAltnAirportSelectedNAV1"));
				else if(data.hasExtra("RouteAltnAirportSelectedNAV2"))
					directToAltnAirport("RouteAltnAirportSelectedNAV2",data.getExtras().getString("RouteAltnAirportSelectedNAV2"));
				else if(data.hasExtra("WPSelected"))
					WPSelected(data.getExtras().getString("WPSelected")); 			
				else if(data.hasExtra("StopRouteNavigation"))
					StopNavigation();
				else if(data.hasExtra("RouteNavigation"))				
					SaveSelectedItemAndFinish(data.getExtras().getString("RouteName")); 
				else if(data.hasExtra("RouteMapEdit"))
					RouteMapEdit(data.getExtras().getString("SelectedWP")); 
				else if(data.hasExtra("RouteShowWPTInMap"))
					ShowWPTInMap(data.getExtras().getString("RouteShowWPTInMap"));
				else if(data.hasExtra("RouteName") && data.hasExtra("OriginalRouteName"))
					RouteEditActivityFinish(data.getExtras().getString("RouteName"), data.getExtras().getString("OriginalRouteName")); 
			
			break;
		}
	}

	 /**
	  * Returns false so the platform menu never shows; the custom menu dialog opens instead, with
	  * the same vibration as a long tap.
	  */
	 @Override
	 public boolean onPrepareOptionsMenu(Menu menu)
	 {
		 prepareOptionsMenu(true);
		 return false;
	 }

	/**
	 * Builds the options menu from R.menu.routeslistmenu; Paste is enabled only while a route is
	 * held in mCopyRouteName.
	 */
	private void prepareOptionsMenu(boolean vibrate)
	{
		if(vibrate)
			FIFActivity.LongTapAction(100, this);

		CustomMenu cm = new CustomMenu(this);
		cm.setType(1);
		cm.setColumnNum(2, 2);
		cm.setInteligentLandscape(true);

		if(cm.createMenu(R.menu.routeslistmenu) && cm.getItemNum() > 0)
		{
			cm.findItem(R.id.pasteRoute).setEnabled(mCopyRouteName.isEmpty() ? false : true);
			openOptionsCustomMenu(cm);
		}
	}

	/**
	 * Does nothing while another CustomMenuDlg is already open, and never shows the dialog on a
	 * finishing activity.
	 */
	private void openOptionsCustomMenu(CustomMenu cm) 
	{
		if(CustomMenuDlg.isAlreadyOpened() == true)
			return;

		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int pos)
			{
				onCustomMenuItemPressed(id, pos);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{

			}
		}, mHideUI); 
		dlg.setTitleBarVisibility(1); 

		if(isFinishing() == false)
			dlg.show();
	}

	/**
	 * Dispatches the options menu ids; import opens the file picker, whose result arrives as
	 * IMPORT_ACTIVITY, and export covers the whole current folder (-1).
	 */
	private void onCustomMenuItemPressed(int id, int pos) 
	{
		switch(id)
		{
		case R.id.selectAll:
			selectAll();
			break;
		case R.id.pasteRoute:
			PasteRouteThread();
			break;
		case R.id.importRoute:
			{
				Intent i = new Intent(this, FileOpenActivity.class);		
				i.putExtra("ImportRoute", "1");
				i.putExtra("Type", 3);
				startActivityForResult(i,IMPORT_ACTIVITY);
			}
			break;
		case R.id.exportRoute:
			OpenExportActivity(-1);
			break;
		}
	}

	/**
	 * Builds the context menu for row pos. With no rows selected it offers actions for that row by
	 * its type; with a selection it offers share and delete for all selected rows, whichever row
	 * was pressed. A row the licence does not cover shows the licence dialog instead.
	 */
	public void onCreateCustomContextMenu(final int pos)
	{
		if(FIFLicence.IsItemTrialFree(pos) == false)
		{
			FIFLicence.showLicenceDlg(this, this, mHideUI);
			return;
		}

		RouteListItem rli = mRoutesList.get(pos);

		CustomMenu cm = new CustomMenu(this);
		cm.setType(1); 
		cm.setInteligentLandscape(true);

		if(mSwipeDetector.GetSelectedNum() == 0)
		{
			cm.setRootTitle(rli.Name);
			switch(rli.Type)
			{
			case 1:
				cm.addMenuItem(MENUITEM_PASTE_ROUTENAME, -1, getString(R.string.ContextMenu_Paste), "", R.drawable.icon_paste_white).setEnabled(!mCopyRouteName.isEmpty());
				break;
			case 3:
				cm.addMenuItem(MENUITEM_RENAME_FOLDER, -1, getString(R.string.ContextMenu_Rename), "", R.drawable.icon_edit_white);
				cm.addMenuItem(MENUITEM_DELETE_FOLDER, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
				cm.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
				cm.addMenuItem(MENUITEM_SEND, -1, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
				break;
			default:	
				// For the active route, Navigate becomes Stop and Delete is disabled.
				boolean routeActive = CheckIfRouteIsActive(rli.Name);
				if(routeActive == true)
					cm.addMenuItem(MENUITEM_STOP_NAVIGATION, -1, getString(R.string.RouteList_StopNavigation), "", R.drawable.icon_stop_route);
				else
					cm.addMenuItem(MENUITEM_NAVIGATE, -1, getString(R.string.RouteList_Navigate), "", R.drawable.icon_route).setEnabled(!mSelectOnly);

				cm.addMenuItem(MENUITEM_METAR, -1, getString(R.string.ContextMenu_METARsAround), "", R.drawable.icon_nearest_metars_blue);

				// Showing in the map is disabled while a route is navigated or paused, and in
				// select mode.
				cm.addMenuItem(MENUITEM_SHOW_IN_MAP, -1, getString(R.string.ContextMenu_ShowInMap), "", R.drawable.map_selection_white).setEnabled(RouteEngine.IsPausedOrActive() == false && mSelectOnly == false);

				cm.addMenuItem(MENUITEM_EDIT_ROOT, -1, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_root_white).setEnabled(mSelectOnly == false);
				cm.addMenuItem(MENUITEM_EDIT, MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Edit), "", R.drawable.icon_edit_white);
				cm.addMenuItem(MENUITEM_COPY_ROUTE, MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Copy), "", R.drawable.icon_copy_white);
				cm.addMenuItem(MENUITEM_PASTE_ROUTENAME, MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Paste), "", R.drawable.icon_paste_white).setEnabled(!mCopyRouteName.isEmpty());
				cm.addMenuItem(MENUITEM_DUPLICATE_INV, MENUITEM_EDIT_ROOT, getString(R.string.RouteList_DuplicateAndInvert), "", R.drawable.icon_duplicate_and_invert_white);
				cm.addMenuItem(MENUITEM_SELECT_ALL, MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_SelectAll), "", R.drawable.icon_select_all_white);
				cm.addMenuItem(MENUITEM_DELETE_ROUTE, MENUITEM_EDIT_ROOT, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red).setEnabled(routeActive == false);

				cm.addMenuItem(MENUITEM_FPL, -1, getString(R.string.dialogs_FlightPlan), "", R.drawable.icon_flight_plan_white).setEnabled(mSelectOnly == false);
				cm.addMenuItem(MENUITEM_SUMMARY, -1, getString(R.string.ContextMenu_Summary), "", R.drawable.icon_sumary_white);

				cm.addMenuItem(MENUITEM_EXPORT, -1, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
				cm.addMenuItem(MENUITEM_SEND, -1, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
				break;
			} 
		}
		else
		{
			// One selected row gets a fixed title; more rows get a title built with the count.
			if(mSwipeDetector.GetSelectedNum() == 1)
				cm.setRootTitle(getString(R.string.ContextMenu_SelectedItem1));
			else
				cm.setRootTitle(MyPrefs.GetSelectedItemsMenu(this, -1, mSwipeDetector.GetSelectedNum()));

			cm.addMenuItem(MENUITEM_SHARE_ROOT, -1, getString(R.string.ContextMenu_Share), "", R.drawable.icon_share_filled_white);

			cm.addMenuItem(MENUITEM_EXPORT_SEL, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Export), "", R.drawable.icon_export_white);
			cm.addMenuItem(MENUITEM_SEND_SEL, MENUITEM_SHARE_ROOT, getString(R.string.ContextMenu_Send), "", R.drawable.icon_share_white);
			cm.addMenuItem(MENUITEM_DELETE_SEL, -1, getString(R.string.ContextMenu_Delete), "", R.drawable.icon_delete_red);
		}

		if(cm.getItemNum() > 0)
			openCustomContextCustomMenu(cm, pos);
	}
	
	/**
	 * Like openOptionsCustomMenu, but passes pos so the handler knows which row the menu belongs
	 * to.
	 */
	private void openCustomContextCustomMenu(CustomMenu cm, int pos)
	{
		if(CustomMenuDlg.isAlreadyOpened() == true)
			return;

		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, pos, new OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int pos)
			{
				onContextMenuItemPressed(id, pos);
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{

			}
		}, mHideUI); 
		dlg.setTitleBarVisibility(1);

		if(isFinishing() == false)
			dlg.show();
	}


	/**
	 * Acts on the chosen context menu item for row pos. Delete asks for confirmation and then
	 * deletes on a worker thread; export and send check the licence for the row again before going
	 * on.
	 */
	private void onContextMenuItemPressed(final int id, final int pos)
	{
		RouteListItem rli = mRoutesList.get(pos);

		switch(id)
		{
		case MENUITEM_DELETE_FOLDER:
		case MENUITEM_DELETE_ROUTE:
			MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() {
				public void cancelPressed()	{}	
			}, 
			new MessageDlg.OKListener() {
				public void okPressed(String edit) { DeleteFolderThread(pos); }
			}, mHideUI);
			dlg.setTitle(R.string.dialogs_Delete);
			dlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
			dlg.setTitleIcon(R.drawable.stop);

			if(isFinishing() == false)
				dlg.show();
			break;
		case MENUITEM_RENAME_FOLDER:
			RenameFolder(rli, pos);
			break;
		case MENUITEM_EDIT:
			EditRoute(rli, pos);
			break;
		case MENUITEM_COPY_ROUTE:
			CopyRoute(rli.Name);
			break;
		case MENUITEM_DUPLICATE_INV:
			DuplicateRoute(rli.Name);
			break;
		case MENUITEM_PASTE_ROUTENAME:
			PasteRouteThread();
			break;
		case MENUITEM_OPEN_FOLDER_WITH:
			GoInsideDirectory(rli.Name);
			break;
		case MENUITEM_NAVIGATE:
			SaveSelectedItemAndFinish(rli.Name);
			break;
		case MENUITEM_STOP_NAVIGATION:
			StopNavigation();
			break;
		case MENUITEM_METAR:
			OpenMetarNearest(rli.Name);
			break;
		case MENUITEM_SUMMARY:
			OpenSummary(rli.Name);
			break;
		case MENUITEM_SHOW_IN_MAP:
			editRouteInMapInMap(rli,pos);
			break;
		case MENUITEM_DELETE_SEL:
			DeleteSelectedItems();
			break;
		case MENUITEM_EXPORT_SEL:
			OpenExportActivity(-2);
			break;
		case MENUITEM_EXPORT:
			if(FIFLicence.IsItemTrialFree(pos) == false)
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			else
				OpenExportActivity(pos);
			break;
		case MENUITEM_SEND_SEL:
			SendDialog(-2);
			break;
		case MENUITEM_SELECT_ALL:
			selectAll();
			break;
		case MENUITEM_SEND:
			if(FIFLicence.IsItemTrialFree(pos) == false)
				FIFLicence.showLicenceDlg(this, this, mHideUI);
			else
				SendDialog(pos);
			break;
		case MENUITEM_FPL:
			openFlightPlanEditActivity(pos);
			break;
		}
	}


	/**
	 * Opens the route summary with legs computed from the database; does nothing when GetRouteLegs
	 * returns empty, which it does after reporting a read error or a route of fewer than two
	 * waypoints.
	 */
	private void OpenSummary(String name)
	{
		String legs = GetRouteLegs(name);
		if(legs.length() == 0)
			return;

		Intent i = new Intent(this, RouteSummary.class);		
		i.putExtra("RouteName", name);
		i.putExtra("RouteLegs", legs);
		startActivityForResult(i,SUMMARY_ACTIVITY);
	}

	/**
	 * The METAR search range is the preference default scaled by a fixed factor, and the route is
	 * identified by its name plus the current folder.
	 */
	private void OpenMetarNearest(String name)
	{
		float range = 1.85166F * MetarTaf.GetDefaultRange(PreferenceManager.getDefaultSharedPreferences(this));
		MyPrefs.OpenMetarRouteActivity(this, METAR_ACTIVITY, range, name, mCurrentDirectory);
	}

	/**
	 * A left-to-right swipe clears the selection of a selected row, or else opens the rename
	 * dialog for a folder or the editor for a route; a right-to-left swipe selects an unselected
	 * row. A plain tap opens a route, enters a folder or goes up from the back row. The back row
	 * never takes part in selection.
	 */
	@Override
	public void onListItemClick(ListView list, View view, int position, long id)
	{
		RouteListItem rli = mRoutesList.get(position);
		hideKeyboard();
		
		if(FIFLicence.IsItemTrialFree(position) == false)
			FIFLicence.showLicenceDlg(this, this, mHideUI);
		else
		{
			if(mSwipeDetector.getAction() == Action.LR)
			{
				if(rli.Type != 1)
				{
					if(rli.mSelected == 1)
					{
						rli.mSelected = 0;
						// Rebinds only the tapped row's view, so its background follows mSelected
						// without refreshing the whole list.
						list.getAdapter().getView(position, view, list);
						mSwipeDetector.DecreaseSelectedNum();
						displayBottomMenu();
					}
					else
					{
						if(rli.Type == 3)
							RenameFolder(rli, position);
						else if(mSelectOnly == false)
							EditRoute(rli, position);
					}
				}
			}
			else if(mSwipeDetector.getAction() == Action.RL)
			{
				if(rli.Type != 1)
				{
					if(rli.mSelected == 0)
					{
						rli.mSelected = 1;
						list.getAdapter().getView(position, view, list);
						mSwipeDetector.IncreaseSelectedNum();
						displayBottomMenu();
					}
				}
			}
			else
			{
	        	switch(rli.Type)
	        	{
	        	case 4:
	        		// In select mode the route goes back to the caller; otherwise it is also
	        		// stored as the route to navigate.
	        		if(mSelectOnly == true)
	        			selectAndFinish(rli.Name);
	        		else
	    				SaveSelectedItemAndFinish(rli.Name);
	        		break;
	        	case 3:
	        		// Entering folders needs a full licence, not just a trial-free row.
	        		if(FIFLicence.IsLicenceOK() == false)
	        			FIFLicence.showLicenceDlg(this, this, mHideUI);
	        		else
	        			GoInsideDirectory(rli.Name);
	        		break;
	        	case 1:
	        		GoBack(false);
	        		break;
	        	}
			}
		}
	}

	/**
	 * Remembers the row so the rename result, handled in onActivityResult, knows which row to
	 * replace.
	 */
	private void RenameFolder(RouteListItem rli, int position)
	{
		editedPos = position;
		OpenAddFolderDlg(rli.Name, getString(R.string.dialogs_RenameFolder), FOLDER_ACTIVITY);
	}
	
	/**
	 * Remembers the row so RouteEditActivityFinish can replace it when the edited route comes
	 * back.
	 */
	private void EditRoute(RouteListItem rli, int position)
	{
		editedPos = position;
		RouteEdit.resetLastMapEditedRoute();
		OpenRouteEditActivity(rli.Name, false);
	}

	/**
	 * Returns the chosen route to the caller without touching the navigation preferences.
	 */
	private void selectAndFinish(String routeName)
	{
		Intent data = new Intent();
		data.putExtra("RoutePath", mCurrentDirectory);
		data.putExtra("RouteName", routeName);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Stores the route in the default preferences with commit, so the values are written before
	 * the result is set and the activity finishes.
	 */
	private void SaveSelectedItemAndFinish(String routeName)
	{
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString("RoutePath", mCurrentDirectory);
    	editor.putString("RouteName",routeName);
    	editor.putInt("RouteStatus",1);
    	editor.putInt("RouteWPName", 1);
		editor.commit();

		Intent data = new Intent();
		data.putExtra("RoutePath", mCurrentDirectory);
		data.putExtra("RouteName", routeName);
		setResult(RESULT_OK, data);
		finish();
	}

	private void WPSelected(String selectedWP)
	{
		Intent data = new Intent();
		data.putExtra("WPSelected", selectedWP);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * An empty path and name plus the StopRouteNavigation flag tell the caller to stop.
	 */
	private void StopNavigation()
	{
		Intent data = new Intent();
		data.putExtra("RoutePath", "");
		data.putExtra("RouteName", "");
		data.putExtra("StopRouteNavigation", "true");
		setResult(RESULT_OK, data);
		finish();
	}

	
	/**
	 * Appends the folder to the path, with a '/' below the root: at level 0 "Alps" gives "Alps",
	 * at level 1 "North" then gives "Alps/North". Ignored while the list scrolls.
	 */
	private void GoInsideDirectory(String name)
	{
		if(mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			if( mDirectoryLevel == 0 ) mCurrentDirectory += name;
			else mCurrentDirectory  += "/" + name;
			mDirectoryLevel ++;
			
			TextView label = (TextView)findViewById(R.id.directoryInfo);
			label.setText(mCurrentDirectory);
			FillListBoxThread(null, null);
			EnableButtons();
		}
	}
	
	/**
	 * True only when RouteEngine is navigating or paused on a route with this name in the current
	 * folder; both comparisons ignore case.
	 */
	private boolean CheckIfRouteIsActive(String name)
	{
		return RouteEngine.IsPausedOrActive() && RouteEngine.GetRouteName().equalsIgnoreCase(name) && RouteEngine.GetRoutePath().equalsIgnoreCase(mCurrentDirectory);
	}


	/**
	 * Index of the row named name, ignoring case, but only when path is the current folder; -1
	 * otherwise or when no row matches.
	 */
	private int GetItemPos(String name, String path)
	{
		if(path.equalsIgnoreCase(mCurrentDirectory))
		{
			for(int i = 0; i < mRoutesList.size(); i++)
			{
				RouteListItem rli = mRoutesList.get(i);
		    	if(rli.Name.equalsIgnoreCase(name) == true) 
		    		return i;
			}
		}
		return -1;
	}
	
	/**
	 * Goes up one folder, or to the root when openRoot is true, and reloads the list. The folder
	 * just left is passed to FillListBoxThread so its row gets selected in the parent; for a root
	 * jump that name is empty. Does nothing at the root or while scrolling.
	 */
	private void GoBack(boolean openRoot)
	{
		if(mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			if( mDirectoryLevel != 0 )
			{
				// Scrolls to the top before reloading so the old position does not carry into the
				// new folder.
				if(mRoutesList.size() > 0)
					setSelection(0);
				
				String[] removedFolder = new String[1];
				if(openRoot == true)
				{
					mCurrentDirectory = "";
					mDirectoryLevel = 0;
					removedFolder[0] = "";
				}
				else
				{
					mCurrentDirectory = FIFDatabase.RemoveLastFolderFromPath(mCurrentDirectory, removedFolder);
					mDirectoryLevel--; 
				}
				TextView label = (TextView)findViewById(R.id.directoryInfo);
				label.setText(mCurrentDirectory);
				
				FillListBoxThread(removedFolder[0], mCurrentDirectory);
				EnableButtons();
			}
		}
	}
	
	/**
	 * The adapter is created and bound on first use; later calls only notify it. It touches the
	 * list view, so it must run on the UI thread.
	 */
	private void notifyDataChanged()
	{
		if(mAdapter == null)
		{
			mAdapter = new RoutesAdapter();
			setListAdapter(mAdapter);
		}
		else
			mAdapter.notifyDataSetChanged(); 
	}
	
	/**
	 * Swallows errors from dismissing a dialog whose window is gone, and keeps the reference when
	 * the dialog is not showing. Afterwards restores orientation handling, undoing the
	 * FixCurrentOrientation done before each progress dialog.
	 */
	private void DismissProgress()
	{
		if(mProgressDialog!=null && mProgressDialog.isShowing()) 
		{
			try
			{
				mProgressDialog.dismiss();
				mProgressDialog = null;
			} catch(Exception e) {}
		}
		
		FIFActivity.SetRequestOrientation(this);
	}
	
	/**
	 * Reloads the rows of mCurrentDirectory on a worker thread behind a progress dialog. With both
	 * name and folder given, message 7 scrolls to that row, or only refreshes when the lookup
	 * gives -1; otherwise message 2 refreshes. Skipped entirely while the list scrolls.
	 */
	private void FillListBoxThread(final String name, final String folder)
	{
		if(mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE)
		{
			FIFActivity.FixCurrentOrientation(this);
			
			mProgressDialog = ProgressDialog.show(this, 
					getString(R.string.dialogs_FillingListBox),getString(R.string.dialogs_PleaseWait), true);
			Thread CheckFilesThread = new Thread() 
			{
	            public void run() 
	            { 
	            	try { sleep(50); } catch (InterruptedException e) {}
	            	// FillListBox swaps the rows into mRoutesList on the UI thread, so the row is
	            	// looked up there too, after the swap.
	            	FillListBox();
	            	if(name != null && folder != null)
	            	{
	            		runOnUiThread(new Runnable()
	            		{
	            			public void run()
	            			{
	            				int pos = GetItemPos(name, folder);
	            				MyPrefs.SendMessage(7, pos, handlerProgress, "");
	            			}
	            		});
	            	}
	            	else
	            		MyPrefs.SendMessage(2, 0, handlerProgress, "");
	            }
	    	};
	    	CheckFilesThread.start();
		}
    }
	
	
	
	private void FillListBox()
	{
		// Runs on a worker thread, so the rows are read into a local list and swapped into
		// mRoutesList, which the adapter shows, on the UI thread. Clearing resets every row's
		// selection, so the selected count is zeroed with it.
		final ArrayList<RouteListItem> list = new ArrayList<RouteListItem>();
		
		FIFDatabase database = new FIFDatabase();
        // On a database error the activity finishes, yet the empty list is still swapped in below.
        if(database.Open(true, null) == false)
        {
    		MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
            finish();
        }
        else
        {
    		// When the route tables cannot be created the old rows stay and nothing is swapped.
    		if(database.CreateRoutesTables() == false)
    		{
    			database.Close();
    			return;
    		}
    		
    		Cursor cursor = database.GetRouteListBoxCursor(mCurrentDirectory);
         
    		if(cursor != null)
    		{
	    		cursor.moveToFirst();
	    		while(cursor.isAfterLast() == false)
	    		{
	    			RouteListItem rli = new RouteListItem();
	    			database.FillRouteListItemForListBox(rli, cursor);
	    			list.add(rli);
		        	cursor.moveToNext();
	    		}
	    		cursor.close();
    		}
	         
    		// Below the root a "[..]" back row of type 1 goes first, so row indexes there are one
    		// higher than the cursor positions.
    		if(mDirectoryLevel > 0)
    		{
	    		RouteListItem rliback = new RouteListItem();
	        	rliback.Name = "[..]";
	        	rliback.Type = 1;
	        	list.add(0, rliback);
    		}
    		database.Close();
        }
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				mRoutesList.clear();
				mRoutesList.addAll(list);
				mSwipeDetector.ResetSelectedNum();
				notifyDataChanged();
			}
		});
    }
	
	/**
	 * Opens the route editor for routeName in the current folder; an empty name creates a new
	 * route. An active route is flagged as such, and the map-editor flag is passed only for a
	 * route that is not active.
	 */
	private void OpenRouteEditActivity(String routeName, boolean isFromEdit)
	{
		Intent i = new Intent(this, RouteEdit.class);
		
		i.putExtra("RouteName", routeName);
		i.putExtra("RoutePath", mCurrentDirectory);
		
		if(CheckIfRouteIsActive(routeName) == true)
			i.putExtra("ThisRouteIsActive", "true");
		else
		{
			if(isFromEdit == true)
				i.putExtra("IsFromEdit", "true");
		}
		startActivityForResult(i,ROUTE_EDIT_ACTIVITY);
	}

	/**
	 * str is the current name, empty for a new item; the result handling treats an empty
	 * OriginalFolderName as a create.
	 */
	private void OpenAddFolderDlg(String str, String title, int activity)
	{
		Intent i = new Intent(this, FolderName.class);		
		i.putExtra("FolderName", str);
		i.putExtra("FolderNoNotes", "1");
		i.putExtra("DialogLabel", title);
		startActivityForResult(i,activity);
	}
	
	public void onGoBackPressed(View v)
    {
		hideKeyboard();
		GoBack(false);
    }

	public void onAddFolderPressed(View v)
    {
		if(FIFLicence.IsLicenceOK() == false)
			FIFLicence.showLicenceDlg(this, this, mHideUI);
		else
			OpenAddFolderDlg("", getString(R.string.dialogs_NewFolder), FOLDER_ACTIVITY);
    }
	
	/**
	 * A new route has no row being edited, so editedPos is -1 and RouteEditActivityFinish removes
	 * nothing.
	 */
	public void onNewRoutePressed(View v)
    {
		editedPos = -1;
		RouteEdit.resetLastMapEditedRoute();
    	OpenRouteEditActivity("", false); 
    }
	
	public void onOpenAircraftList(View v)
    {
    	Intent i = new Intent(this, AircraftList.class);		
		startActivityForResult(i,AIRCRAFT_LIST_ACTIVITY);
    }
	
	/**
	 * Asks the caller to open the flight plan list instead of a route.
	 */
	public void onOpenFlightPlanList(View v)
	{
		Intent data = new Intent();
		data.putExtra("OpenFlighPlan", true);
		setResult(RESULT_OK, data);
		finish();
	}

	public void onFindPressed(View v)
	{
		FindItemAndSetVisible();
	}
	
	/**
	 * Searches from the row after the first visible one, wrapping past the end, and scrolls to the
	 * first row whose name contains the text, ignoring case. With 5 rows and row 3 first visible
	 * the order is 4, 0, 1, 2, and row 3 is tested last so a match there reports that it is
	 * already first. An empty search text matches the next row.
	 */
	public void FindItemAndSetVisible()
	{
		if(mRoutesList.isEmpty() == true)
			return;
		
		EditTextWithDelete et = (EditTextWithDelete)findViewById(R.id.etfind);
    	
		String textToFind = et.getText().toString().trim();    		
		
		int firstVisible = getListView().getFirstVisiblePosition();
		int length = mRoutesList.size();
		int stop = (firstVisible) + length;
		for(int i = firstVisible + 1; i < stop; i++)
		{
			int itemPos = i;
			// Wraps an index past the last row back to the start, e.g. 5 becomes 0 with 5 rows.
			if(itemPos >= length) 
				itemPos -= length;

			if(CompareItemtoFind(itemPos, textToFind) == true)
				return;
		}
		
		if(CompareItemtoFind(firstVisible, textToFind) == true)
			InfoEngine.Toast(this, getString(R.string.dialogs_SearchedItemIsFirst), Toast.LENGTH_LONG);
		else
			InfoEngine.Toast(this, getString(R.string.dialogs_NoMatch), Toast.LENGTH_LONG);
	}

	/**
	 * getCurrentFocus can be null when nothing has focus; the resulting exception is swallowed and
	 * the keyboard stays as it is.
	 */
	private void hideKeyboard()
	{
		try
		{
			InputMethodManager imm = (InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch(Exception e) {}
	}
	
	/**
	 * Scrolls to pos and hides the keyboard on a match.
	 */
	public boolean CompareItemtoFind(int pos, String textToFind)
	{
		RouteListItem rli = mRoutesList.get(pos);
		
		if(rli.Name.toUpperCase().contains(textToFind.toUpperCase()) == true)
		{
			setSelection(pos);
			hideKeyboard();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Inserts a row in sorted position in memory only; the caller must notify the adapter, and the
	 * database is written before this call.
	 */
	private int AddNewItemToList(String name, int type)
	{
		RouteListItem rli = new RouteListItem(); 
		rli.Name = name;
		rli.Type = type;
		int pos = FindListPositionToAdd(rli);
		mRoutesList.add(pos, rli);
		return pos;
	}

	
	/**
	 * Creates a folder (type 3) or an empty route (type 4) in the current folder, inserts its row
	 * in place and lets message 6 scroll to it. A name for which NavItem.TestName returns true is
	 * rejected with NavItem.GetBadString() in the message; the database returns -1 on failure and
	 * -2 when the name is taken.
	 */
	private void AddFolderOrRoute(final String name, final int type)
	{
		FIFDatabase database = new FIFDatabase();
        if(database.Open(true, null) == false)
        {
    		MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
            finish();
            return;
        }
        
	       // str names the kind of item in the failure toast.
	       String str = getString(R.string.routeList_route);
	       if(type == 3)
	    	   str = getString(R.string.routeList_folder);
	         
	       if(NavItem.TestName(name) == true)
	       {
	    	   MyPrefs.SendMessage(3,0,handlerProgress,getString(R.string.error_BadName) + NavItem.GetBadString());
		       database.Close();
		       return;
	       }
	              
	       long result = database.InsertNewRouteFolderOrRoute(mCurrentDirectory, name, type,  "", "", true);
	       if(result == -1)
	    	   InfoEngine.Toast(this,getString(R.string.routeList_UnableCreate) + " " + str, Toast.LENGTH_LONG);
	       else if(result == -2)
	    	   InfoEngine.Toast(this,R.string.routeEdit_FolderOrRouteExists, Toast.LENGTH_LONG);
	       else
	       {
	    	   int pos = AddNewItemToList(name, type);
	    	   notifyDataChanged();
	    	   // Scrolling goes through the handler queue, so it runs after the adapter has been
	    	   // notified.
	    	   MyPrefs.SendMessage(6, pos, handlerProgress,"");
	       }
		       
	       database.Close(); 
	     
	}
	
	/**
	 * Linear search for the first row that sorts after rli1, or the end of the list; keeps the
	 * list ordered only when it already is. Example: adding route "B" to [..], folder "F", routes
	 * "A" and "C" gives index 3, before "C", since types 1 and 3 sort before 4.
	 */
	private int FindListPositionToAdd(RouteListItem rli1)
	{
		int length  = mRoutesList.size();
		if(length != 0)
		{
			int i;
			for(i = 0; i < length; i++)
			{
				RouteListItem rli2 = mRoutesList.get(i);
				int result = CompareRouteListItems(rli1, rli2);
				if(result < 0) 
					return i;
			}
			return i;
		}
		else 
			return 0;
	}
	
	//lower than zero means rli1 is less than rli2
	private int CompareRouteListItems(RouteListItem rli1, RouteListItem rli2)
	{
		// Type decides first, so the back row (1) comes before folders (3) and routes (4); then
		// the name decides, ignoring case.
		if(rli1.Type < rli2.Type) return -1;
		if(rli1.Type > rli2.Type) return 1;
		return rli1.Name.compareToIgnoreCase(rli2.Name);
	}

	/**
	 * Deletes the folder or route in row pos on a worker thread and removes the row only when the
	 * database reports success; message 2 then refreshes. pos is read on the worker, so the list
	 * must not change between the confirmation and this thread.
	 */
	private void DeleteFolderThread(final int pos)
	{
		FIFActivity.FixCurrentOrientation(this);

		mProgressDialog = ProgressDialog.show(this, 
				getString(R.string.dialogs_Deleting),getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread() 
		{
            public void run() 
            { 
            	RouteListItem rli = mRoutesList.get(pos);
            	
            	FIFDatabase database = new FIFDatabase();
                if(database.Open(true, null) == false)
                {
                	MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
                    finish();
                }
                else
                {
                	int result = DeleteItem(database, rli);
                	
                	database.Close();
                	
                	if(result >= 0)
                		mRoutesList.remove(pos); 
                	MyPrefs.SendMessage(2, 0, handlerProgress, "");
                }
            }
    	};
    	CheckFilesThread.start();
    }

	/**
	 * Returns the database result for a folder (3) or a route (4); any other type, such as the
	 * back row, gives -1 and counts as a failure.
	 */
	private int DeleteItem(FIFDatabase database, RouteListItem rli)
	{
    	int result = -1;
    	
    	switch(rli.Type)
    	{
    	case 3: 
    		result = database.RemoveRouteFolder(mCurrentDirectory, rli.Name, true);
    		break;
    	case 4:
    		result = database.RemoveRoute(mCurrentDirectory, rli.Name, true);
    		break;
    	};
		return result;
	}

	
	
	/**
	 * Called when the route editor returns a saved route. For an edited route, with a non-empty
	 * original name, the old row at editedPos is removed; the route is then reinserted in sorted
	 * order, which also covers a rename, and message 6 scrolls to it.
	 */
	private void RouteEditActivityFinish(final String routeName, String originalRouteName)
	{
		if(originalRouteName.length() != 0)
			mRoutesList.remove(editedPos);

		int pos = AddNewItemToList(routeName, 4);
		notifyDataChanged();
		MyPrefs.SendMessage(6, pos, handlerProgress,"");
	}


	/**
	 * Renames a folder or route in the current folder. The checks for a bad, unchanged or taken
	 * name run on the UI thread; the database rename then runs on a worker, which moves the row at
	 * editedPos to the sorted place of the new name. Message 7 then selects it, or only refreshes
	 * with -1 when the rename failed.
	 */
	private void RenameFolderThread(final String originalFolderName, final String newFolderName, final int type)
	{
		if(NavItem.TestName(newFolderName) == true)
		{
			InfoEngine.Toast(this,getString(R.string.error_BadName) + NavItem.GetBadString(), Toast.LENGTH_SHORT);
			return;
		}
		
		// An unchanged name needs no work, and no progress dialog is shown.
		if(originalFolderName.equals(newFolderName))
			return; //no change
		
		FIFDatabase database = new FIFDatabase();
		if(database.Open(true, null) == false)
		{
			MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			finish();
			return;
		}
		// Passing null skips the type; any entry of that name in the folder blocks the rename.
		if(database.CheckIfRouteFolderExists(mCurrentDirectory, newFolderName, null) == true)
		{
			InfoEngine.Toast(this,R.string.routeEdit_FolderOrRouteExists, Toast.LENGTH_LONG);
			database.Close();
			return;
		}
		database.Close();
		
		FIFActivity.FixCurrentOrientation(this);

		mProgressDialog = ProgressDialog.show(this, 
				getString(R.string.dialogs_Renaming),getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread() 
		{
			public void run() 
			{ 
				int pos = -1;
				RouteListItem rli = mRoutesList.get(editedPos);
            	
				FIFDatabase database = new FIFDatabase();
				if(database.Open(true, null) == false)
				{
					MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			        finish();
				}				
				else
				{
               	
					boolean result = database.RenameRouteFolder(mCurrentDirectory, originalFolderName, newFolderName);
					if(result == true)
					{
						mRoutesList.remove(editedPos);
						pos = AddNewItemToList(newFolderName, rli.Type);
					}
					
					database.Close();
					
					MyPrefs.SendMessage(7, pos, handlerProgress, "");
				}
			}
    	};
    	CheckFilesThread.start();
    }
	
	/**
	 * Back is usable only inside a folder and while the list is idle; creating folders and routes
	 * is off in select mode.
	 */
	void EnableButtons()
	{
		ImageButton bt = (ImageButton)findViewById(R.id.gobackbutton);
		if(mDirectoryLevel > 0 && mScrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE)
			bt.setEnabled(true);
		else
			bt.setEnabled(false);
		
		bt = (ImageButton)findViewById(R.id.addfolderbutton);
		bt.setEnabled(!mSelectOnly);
		
		bt = (ImageButton)findViewById(R.id.newroute);
		bt.setEnabled(!mSelectOnly);
	}
	
	/**
	 * Format 15 first asks for an aircraft and template in FlightLogExportDlg and exports from its
	 * callback; every other format starts the export thread at once without them.
	 */
	private void ExportRoutes(final String directory, final String fileName, final int format)
	{
		switch(format)
		{
		case 15: //Windows XLS
			FlightLogExportDlg dlg = new FlightLogExportDlg(this, new FlightLogExportDlg.OnExportListener()
			{
				@Override
				public void onExportXLS(AircraftItem aircraft, Template template)
				{
					exportRoutesThread(directory, fileName, format, aircraft, template);
				}
			}, mHideUI);
			if(isFinishing() == false)
				dlg.show();
			break;
		default:
			exportRoutesThread(directory, fileName, format, null, null);
		}
	}
	/**
	 * Runs ExportRoutesBegin on a worker behind a progress dialog and refreshes with message 2
	 * when done, whether or not the export succeeded.
	 */
	private void exportRoutesThread(final String directory, final String fileName, final int format, final AircraftItem aircraft, final Template template)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, 
				getString(R.string.dialogs_Exporting),getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread() 
		{
	        public void run() 
	        {
	        	ExportRoutesBegin(directory, fileName, format, aircraft, template);
	        	MyPrefs.SendMessage(2, 0, handlerProgress, "");
	        }
		};
		CheckFilesThread.start();
	}

	/**
	 * Writes the rows chosen by mExportSelected to the file built from directory, fileName and
	 * format. The file is created or truncated before the database is opened. KML and internal XML
	 * (0, 7) and GPX (2) go through the stream; XLS (15) closes it and lets exportRouteXLS write
	 * to the path itself; any other format leaves an empty file. Open and write errors are
	 * reported with message 47.
	 */
	private void ExportRoutesBegin(final String directory, final String fileName, final int format,final AircraftItem aircraft, final Template template)
	{
		File file = new File(FileOpenActivity.GetPath(directory, fileName, format)); 

        FileOutputStream fo = null; 
        try 
        {
			 fo = new FileOutputStream(file,false);
		} 
        catch (FileNotFoundException e)
		{
			e.printStackTrace();
			MyPrefs.SendMessage(47,R.string.dialogs_FileOpenError, handlerProgress, "");
		}
        
        if(fo != null)
        {
	        try 
	        {	        	
	        	FIFDatabase database = new FIFDatabase();
	    		if(database.Open(true, null) == false)
		        {
	        		MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
		            finish();
		        }
		        else
		        {
		        	switch(format)
		        	{
		        	case 0:
		        	case 7:
		        		ExportRoutes(database, format,fo);
		        		fo.close();
		        		break;
		        	case 2:
		        		ExportRoutesGPX(database, fo);
		        		fo.close();
		        		break;
		        	case 15: //Windows XLS
		        		fo.close();
		        		exportRouteXLS(database, directory, fileName, aircraft, template);
		        		break;	     
		        	default:
		        		fo.close();
		    		}
		        	database.Close();
		        }	
	        }
	        catch (IOException e) 
	        { 
	        	e.printStackTrace();
	        	MyPrefs.SendMessage(47,R.string.dialogs_FileWriteError, handlerProgress, "");
	        } 
        }
	}
	
	/**
	 * Writes a GPX document with the routes chosen by mExportSelected: the whole current folder
	 * tree, the selected rows or one row. Any exception ends the document early and gives false.
	 */
	boolean ExportRoutesGPX(FIFDatabase database, FileOutputStream fo)
	{
		 boolean result = true;
	     XmlSerializer serializer = Xml.newSerializer();

	     try 
	     {
			 serializer.setOutput(fo, "UTF-8");
			 serializer.startDocument("UTF-8", true);
		     serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

		     serializer.startTag("", "gpx");
		     LogbookList.writeGPXHeader(serializer); 

		     // Uses the same three cases as the KML and internal export.
		     if(mExportSelected == -1)
	        	exportRouteFolderGPX(database, serializer, mCurrentDirectory, "");
	        else if(mExportSelected == -2)
	        {
	        	int itemsNum = mRoutesList.size();
	        	for(int i = 0; i < itemsNum; i++)
	        	{
	        		RouteListItem rli = mRoutesList.get(i);
	        		if(rli.mSelected == 1)
	        			exportRouteFromListGPX(database, serializer, i);
	        	}
	        }
	        else if(mExportSelected >= 0)
	        	exportRouteFromListGPX(database, serializer, mExportSelected);

	        serializer.endTag("", "gpx");
	      
	        serializer.endDocument();
		} catch (Exception e) 
		{
			e.printStackTrace();
			result = false;
		}
		 
		 return result;
	}
	
	/**
	 * Exports row index: a folder with everything below it, or a single route.
	 */
	private void exportRouteFromListGPX(FIFDatabase database, XmlSerializer serializer, int index) throws IllegalArgumentException, IllegalStateException, IOException
	{
		RouteListItem rli = mRoutesList.get(index);
		
		switch(rli.Type)
    	{
    	case 3: 
    		exportRouteFolderGPX(database, serializer, FIFDatabase.AddFolderToPath(mCurrentDirectory, rli.Name),  rli.Name);
    		break;
    	case 4:
    		exportOneRouteGPX(database, serializer, mCurrentDirectory, rli.Name);
    		break;
    	};
	}
	
	/**
	 * Walks folder path depth first, writing each route as a GPX rte, so the folder tree is
	 * flattened into one list of routes. Returns false only when the folder cursor is null;
	 * progress message 4 shows the folder being read.
	 */
	boolean exportRouteFolderGPX(FIFDatabase database, XmlSerializer serializer, String path, String kmlFolder) throws IllegalArgumentException, IllegalStateException, IOException
	{
		boolean result = false;
		
		MyPrefs.SendMessage(4,0, handlerProgress, path + "\n" +getString(R.string.dialogs_PleaseWait));
        Cursor cursor = database.GetRouteListBoxCursor(path);

        if(cursor != null)
        {
	        cursor.moveToFirst();
	        while(cursor.isAfterLast() == false)
	        {
		        RouteListItem rli = new RouteListItem();
		        database.FillRouteListItemForListBox(rli, cursor);
		        
		        switch(rli.Type)
		    	{
		    	case 3: 
		    		exportRouteFolderGPX(database, serializer, FIFDatabase.AddFolderToPath(path, rli.Name),  rli.Name);
		    		break;
		    	case 4:
		    		exportOneRouteGPX(database, serializer, path, rli.Name);
		    		break;
		    	};
		        
		        cursor.moveToNext();
	        }
	        cursor.close();
	        result = true;
        }
		return result;
	}
	
	/**
	 * Writes one rte with the route name, a fixed description and one rtept per waypoint, with lat
	 * and lon as attributes. Rows the database cannot read are left out and make the result false.
	 */
	private boolean exportOneRouteGPX(FIFDatabase database, XmlSerializer serializer, String path, String name) throws IllegalArgumentException, IllegalStateException, IOException
	{
		boolean result = true;
    	boolean result1 = false;
        Cursor cursor1=null;
        
        serializer.startTag("", "rte");
        serializer.startTag("", "name");
        serializer.text(name);
	    serializer.endTag("", "name");
	    serializer.startTag("", "desc");
        serializer.text(getString(R.string.homePage1));
	    serializer.endTag("", "desc");
        
        cursor1 = database.GetRouteItemCursor(path, name);
        
        if(cursor1 != null)
	    {
	        cursor1.moveToFirst();
	        while(cursor1.isAfterLast() == false)
	        {
	        	RouteWPT wpi = new RouteWPT();    		
    			if(database.FillWPItemForListBox(wpi, cursor1, false) == false)
    			{
					result = false;
					// Skips the row, moving the cursor on so the loop does not retry the same row.
					cursor1.moveToNext();
					continue;
    			}
    			serializer.startTag("", "rtept");
                serializer.attribute("", "lat", "" + (wpi.vi.Latitude));
                serializer.attribute("", "lon", "" + (wpi.vi.Longitude));
                serializer.startTag("", "name");
                serializer.text(wpi.vi.Name);
	            serializer.endTag("", "name");
	            serializer.startTag("", "cmt");
		        serializer.text(wpi.vi.Notes);
	            serializer.endTag("", "cmt");
	            serializer.startTag("", "desc");
		        serializer.text(wpi.vi.Description);
	            serializer.endTag("", "desc");
	            serializer.endTag("", "rtept");
	            
	            cursor1.moveToNext();
	        }
	        cursor1.close();
	        result1 = true;
	        serializer.endTag("", "rte");
	    }
	    	    
	    return result && result1;
	}
	
	/**
	 * Writes a KML document for format 0 or the internal XML for format 7; both share the kml and
	 * Document wrapper and one line style. Returns true only when the whole document was written;
	 * serializer errors are caught and give false.
	 */
	private boolean ExportRoutes(FIFDatabase database, int format, FileOutputStream fo)
    {	    
        boolean result = true;
        boolean result1 = false;
        
        XmlSerializer serializer = Xml.newSerializer();
        try 
        {
			serializer.setOutput(fo, "UTF-8");
			serializer.startDocument("UTF-8", true);
	        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			
	        serializer.startTag("", "kml");
	        serializer.startTag("", "Document");
	        serializer.startTag("", "name");
	        // The document is named after the current folder, or a fixed title at the root.
	        if(mDirectoryLevel > 0)
	        	serializer.text(mCurrentDirectory);
	        else
	        	serializer.text("FLY is FUN");
	        serializer.endTag("", "name");
	        // KML colour text in the format's aabbggrr order, used with width 5 for every route
	        // line.
	        String color = "ff00aaff";
	        serializer.startTag("", "Style");
	        serializer.attribute("", "id", KML_ROUTE_STYLE);
	        serializer.startTag("", "LineStyle");
	        serializer.startTag("", "color");
	        serializer.text(color);
	        serializer.endTag("", "color");
	        serializer.startTag("", "width");
	        serializer.text("5");
	        serializer.endTag("", "width");
	        serializer.endTag("", "LineStyle");
	        serializer.endTag("", "Style");
	        	        
	        if(mExportSelected == -1)
	        	exportRouteFolder(database, serializer, mCurrentDirectory, "", format);
	        else if(mExportSelected == -2)
	        {
	        	int itemsNum = mRoutesList.size();
	        	for(int i = 0; i < itemsNum; i++)
	        	{
	        		RouteListItem rli = mRoutesList.get(i);
	        		if(rli.mSelected == 1)
	        			exportRouteFromList(database, serializer, format, i);
	        	}
	        }
	        else if(mExportSelected >= 0)
	        	exportRouteFromList(database, serializer, format, mExportSelected);

	        serializer.endTag("", "Document");
	        serializer.endTag("", "kml");
	        
	        serializer.endDocument();
			result1 = true;
		} catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
			result = false;
		} catch (IllegalStateException e) 
		{
			e.printStackTrace();
			result = false;
		} catch (IOException e) 
		{
			e.printStackTrace();
			result = false;
		} 
		 
		 return result && result1;
    }

	private void exportRouteFromList(FIFDatabase database, XmlSerializer serializer, int format, int index) throws IllegalArgumentException, IllegalStateException, IOException
	{
		RouteListItem rli = mRoutesList.get(index);
		
		switch(rli.Type)
    	{
    	case 3: 
    		exportRouteFolder(database, serializer, FIFDatabase.AddFolderToPath(mCurrentDirectory, rli.Name),  rli.Name, format);
    		break;
    	case 4:
    		exportOneRoute(database, serializer, mCurrentDirectory, rli.Name, format);
    		break;
    	};
	}
	
	/**
	 * Recursive KML walk of folder path: each nested folder becomes a KML Folder named kmlFolder
	 * and set open; the top call passes an empty kmlFolder so its routes sit directly in the
	 * Document. Progress message 4 shows the folder being written.
	 */
	boolean exportRouteFolder(FIFDatabase database, XmlSerializer serializer, String path, String kmlFolder, int format) throws IllegalArgumentException, IllegalStateException, IOException
	{
		boolean result = false;
		
		MyPrefs.SendMessage(4,0, handlerProgress, path + "\n" +getString(R.string.dialogs_PleaseWait));
        Cursor cursor1 = database.GetRouteListBoxCursor(path);
        if(cursor1 != null)
        {
        	if(kmlFolder.length() != 0)
        	{
        		serializer.startTag("", "Folder");
    	        serializer.startTag("", "name");
    	        serializer.text(kmlFolder);
    	        serializer.endTag("", "name");
    	        serializer.startTag("", "open");
    	        serializer.text("1");
    	        serializer.endTag("", "open");
        	}
	        cursor1.moveToFirst();
	        while(cursor1.isAfterLast() == false)
	        {
		        RouteListItem rli = new RouteListItem();
		        database.FillRouteListItemForListBox(rli, cursor1);
		        
		        switch(rli.Type)
		    	{
		    	case 3: 
		    		exportRouteFolder(database, serializer, FIFDatabase.AddFolderToPath(path, rli.Name),  rli.Name, format);
		    		break;
		    	case 4:
		    		exportOneRoute(database, serializer, path, rli.Name, format);
		    		break;
		    	};
		        
		        cursor1.moveToNext();
	        }
	        cursor1.close();
	        if(kmlFolder.length() != 0)
	        	serializer.endTag("", "Folder");
	        result = true;
        }
		return result;
	}

	/**
	 * Picks the writer for the format; other formats write nothing for the route.
	 */
	private void exportOneRoute(FIFDatabase database, XmlSerializer serializer, String path, String name, int format) throws IllegalArgumentException, IllegalStateException, IOException
	{
		switch(format)
		{
		case 0: //KML
    		CreateXMLFileRouteKML(database, serializer, path, name);
    		break;
        case 7: // XMLInternal format
        	CreateXMLFileRouteInternal(database, serializer, path, name);
        	break;
		}

	}
	
	String FormatWPToString(RouteWPT wpi)
    {
		return wpi.vi.FormatStringToFile();
	}
	
	/**
	 * Writes one route in the internal format that ImportRoutes reads back: the name, optional
	 * ALTN, and a Route element with WayPointNum and one WayPointN element per readable waypoint,
	 * numbered from 0 without gaps, holding every NavItem and leg field as text.
	 */
	boolean CreateXMLFileRouteInternal(FIFDatabase database, XmlSerializer serializer, String path, String name) throws IllegalArgumentException, IllegalStateException, IOException
	{
		boolean result = true;
		boolean result1 = false;
		NavItem[] altns = database.getAltnAirports(path, name);
		
        Cursor cursor = database.GetRouteItemCursor(path, name);
        if(cursor != null)
        {
	        cursor.moveToFirst();

	        serializer.startTag("", "GPSILSVORroute");
	        serializer.startTag("", "name");
	        serializer.text(name);
	        serializer.endTag("", "name");
	        // Both alternates are joined by %%%% into one ALTN text, which ImportRoutes splits
	        // again; it is written only when at least two alternates are returned.
	        if(altns != null && altns.length >= 2)
	        {
	        	serializer.startTag("", "ALTN");
	        	serializer.text(altns[0].FormatStringToFile()+ "%%%%" + altns[1].FormatStringToFile());
	        	serializer.endTag("", "ALTN");
	        }
	        serializer.startTag("", "styleUrl");
	        serializer.text(KML_ROUTE_STYLE);
	        serializer.endTag("", "styleUrl");
			serializer.startTag("", "Route");
	        serializer.startTag("", "WayPointNum");
	        // WayPointNum is the cursor's row count, including rows that fail to read and are
	        // skipped below.
	        serializer.text("" + cursor.getCount());
	        serializer.endTag("", "WayPointNum");
	        
	        int wpNum = 0;
	        while(cursor.isAfterLast() == false)
	        {
	        	RouteWPT wpi = new RouteWPT();    		
    			if(database.FillWPItemForListBox(wpi, cursor, false) == false)
    			{
					result = false;
					cursor.moveToNext();
					continue;
    			}
    			// The cursor can move on here because wpi already holds this row.
    			cursor.moveToNext();
    			
    			
		        serializer.startTag("", "WayPoint" + wpNum);
		        serializer.startTag("", "viItemType");
		        serializer.text("" + wpi.vi.ItemType);
		        serializer.endTag("", "viItemType");
		        serializer.startTag("", "viName");
		        serializer.text("" + wpi.vi.Name);
		        serializer.endTag("", "viName");
		        serializer.startTag("", "viPath");
		        serializer.text("" + wpi.vi.Path);
		        serializer.endTag("", "viPath");
		        serializer.startTag("", "viNotes");
		        serializer.text("" + wpi.vi.Notes);
		        serializer.endTag("", "viNotes");
		        serializer.startTag("", "viDescription");
		        serializer.text("" + wpi.vi.Description);
		        serializer.endTag("", "viDescription");
		        serializer.startTag("", "viURL");
		        serializer.text("" + wpi.vi.URL);
		        serializer.endTag("", "viURL");
		        serializer.startTag("", "viCountryCode");
		        serializer.text("" + wpi.vi.countryCode);
		        serializer.endTag("", "viCountryCode");
		        serializer.startTag("", "viLongitude");
		        serializer.text("" + wpi.vi.Longitude);
		        serializer.endTag("", "viLongitude");
		        serializer.startTag("", "viLatitude");
		        serializer.text("" + wpi.vi.Latitude);
		        serializer.endTag("", "viLatitude");
		        serializer.startTag("", "viElev");
		        serializer.text("" + wpi.vi.Elev);
		        serializer.endTag("", "viElev");
		        serializer.startTag("", "viTrueDirection");
		        serializer.text("" + wpi.vi.TrueDirection);
		        serializer.endTag("", "viTrueDirection");
		        serializer.startTag("", "viRWYLength");
		        serializer.text("" + wpi.vi.RWYLength);
		        serializer.endTag("", "viRWYLength");
		        serializer.startTag("", "viIssueDate");
		        serializer.text("" + wpi.vi.IssueDate);
		        serializer.endTag("", "viIssueDate");
		        serializer.startTag("", "viRWYWidth");
		        serializer.text("" + wpi.vi.RWYWidth);
		        serializer.endTag("", "viRWYWidth");
		        serializer.startTag("", "viICAOCode");
		        serializer.text("" + wpi.vi.ICAOCode);
		        serializer.endTag("", "viICAOCode");
		        serializer.startTag("", "viIssueType");
		        serializer.text("" + wpi.vi.IssueType);
		        serializer.endTag("", "viIssueType");
		        serializer.startTag("", "viLocLongitude");
		        serializer.text("" + wpi.vi.LocLongitude);
		        serializer.endTag("", "viLocLongitude");
		        serializer.startTag("", "viLocLatitude");
		        serializer.text("" + wpi.vi.LocLatitude);
		        serializer.endTag("", "viLocLatitude");
		        serializer.startTag("", "viLocTrueDirection");
		        serializer.text("" + wpi.vi.LocTrueDirection);
		        serializer.endTag("", "viLocTrueDirection");
		        serializer.startTag("", "viThresholdCrossAltitude");
		        serializer.text("" + wpi.vi.ThresholdCrossAltitude);
		        serializer.endTag("", "viThresholdCrossAltitude");
		        serializer.startTag("", "viVFRIFR");
		        serializer.text("" + wpi.vi.VFRIFR);
		        serializer.endTag("", "viVFRIFR");
		        serializer.startTag("", "viDetail");
		        serializer.text("" + wpi.vi.Detail);
		        serializer.endTag("", "viDetail");
		        
		        serializer.startTag("", "wpAltitude");
		        serializer.text("" + wpi.Altitude);
		        serializer.endTag("", "wpAltitude");
		        
		        serializer.startTag("", "wpAltitudeType");
		        serializer.text("" + wpi.AltitudeType);
		        serializer.endTag("", "wpAltitudeType");
		        
		        serializer.startTag("", "wpResource");
		        serializer.text("" + wpi.mSource);
		        serializer.endTag("", "wpResource");
		        
		        serializer.startTag("", "wpItemOrder");
		        serializer.text("" + wpi.ItemOrder);
		        serializer.endTag("", "wpItemOrder");
		        
		        serializer.startTag("", "wpTimeOverWPT");
		        serializer.text("" + wpi.TimeOverWPT);
		        serializer.endTag("", "wpTimeOverWPT");
		        
		        serializer.startTag("", "wpReminder");
		        serializer.text(wpi.Reminder);
		        serializer.endTag("", "wpReminder");
		        
		        serializer.startTag("", "legElev");
		        serializer.text("" + wpi.mlegElev);
		        serializer.endTag("", "legElev");
		        
		        serializer.startTag("", "legObst");
		        serializer.text("" + wpi.mlegObst);
		        serializer.endTag("", "legObst");
		        
		        serializer.startTag("", "WindSpeed_kmh");
		        serializer.text("" + wpi.mWindSpeed_kmh);
		        serializer.endTag("", "WindSpeed_kmh");
		        
		        serializer.startTag("", "WindDir_true");
		        serializer.text("" + wpi.mWindDir_true);
		        serializer.endTag("", "WindDir_true");
		        
		        serializer.startTag("", "CrossingFIR");
		        serializer.text(wpi.mFIR);
		        serializer.endTag("", "CrossingFIR");
		        
		        serializer.startTag("", "PositionTypeForFPL");
		        serializer.text("" + wpi.mPositionTypeForFPL);
		        serializer.endTag("", "PositionTypeForFPL");
		        
			    serializer.endTag("", "WayPoint" + wpNum);

	            wpNum ++;
	        }
	        serializer.endTag("", "Route");
	        serializer.endTag("", "GPSILSVORroute");
	        cursor.close();
	        result1 = true;
        }
		return result && result1;
	}
	
	/**
	 * Writes one route as a KML Placemark whose LineString coordinates are "lon,lat,elev" tuples
	 * separated by spaces, the form FillWPListfromKMLText parses back; e.g. 14.5, 50.2 and 300
	 * give "14.5,50.2,300.0 ".
	 */
	boolean CreateXMLFileRouteKML(FIFDatabase database, XmlSerializer serializer, String path, String name) throws IllegalArgumentException, IllegalStateException, IOException
	{
		boolean result = true;
		boolean result1 = false;
		
        Cursor cursor = database.GetRouteItemCursor(path, name);
        if(cursor != null)
        {
	        cursor.moveToFirst();
	        serializer.startTag("", "Placemark");
	        serializer.startTag("", "name");
	        serializer.text(name);
	        serializer.endTag("", "name");
	        serializer.startTag("", "styleUrl");
	        serializer.text(KML_ROUTE_STYLE);
	        serializer.endTag("", "styleUrl");
	        serializer.startTag("", "LineString");
	        serializer.startTag("", "coordinates");
	        String coordinates = "";
	        while(cursor.isAfterLast() == false)
	        {
	        	RouteWPT wpi = new RouteWPT();    		
    			if(database.FillWPItemForListBox(wpi, cursor, false) == false)
    			{
					result = false;
					cursor.moveToNext();
					continue;
    			}
    			
    			float elev = wpi.vi.Elev;
    			// Elevations below -10000 are written as 0.
    			if(elev < -10000) elev = 0;
    			coordinates = coordinates + wpi.vi.Longitude + ",";
    			coordinates = coordinates + wpi.vi.Latitude + ",";
    			coordinates = coordinates + elev + " ";
    			
    			cursor.moveToNext();
	        }
	        serializer.text(coordinates);
	        serializer.endTag("", "coordinates");
	        serializer.endTag("", "LineString");
	        serializer.endTag("", "Placemark");
	        cursor.close();
	        result1 = true;
        }
		return result && result1;
	}
	
	/**
	 * Imports a file into the current folder on a worker thread: a name ending in .gpx, in any
	 * case, goes to ImportGPX, anything else to ImportRoutes, which reads KML and the internal
	 * format. With overwrite, a route of the same name is replaced. Parse, read and number errors
	 * stop the import and show an error, while routes saved before it stay. Once the database has
	 * opened, the list is reloaded afterwards in every case.
	 */
	private void ImportRoutesThread(final String directory, final String fileName, final boolean overwrite)
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, 
				getString(R.string.dialogs_Importing),getString(R.string.dialogs_PleaseWait), true);
		Thread CheckFilesThread = new Thread() 
		{
	        public void run() 
	        {
	        	FIFDatabase database = new FIFDatabase();
	        	if(database.Open(true, null) == false)
		        {
		        	MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
		            finish();
		        }
	        	else
	        	{
		        	try
		        	{
		        		if(fileName.toUpperCase().endsWith(".GPX") == true)
		        			ImportGPX(database, directory, fileName, overwrite);
		        		else
		        			ImportRoutes(database, directory, fileName, overwrite);
				        
				    } catch (FileNotFoundException e) {
				    	MyPrefs.SendMessage(47,R.string.dialogs_ImportError, handlerProgress, "");
				    	e.printStackTrace();
				    } catch (XmlPullParserException e) {
				    	MyPrefs.SendMessage(47,R.string.dialogs_ImportError, handlerProgress, "");
				    	e.printStackTrace();
				    } catch (IOException e) {
				    	MyPrefs.SendMessage(47,R.string.dialogs_ImportError, handlerProgress, "");
					    e.printStackTrace();
				    } catch (NumberFormatException e) {
				    	MyPrefs.SendMessage(47,R.string.dialogs_ImportError, handlerProgress, "");
				    	e.printStackTrace();
				    }
				    database.Close();
					FillListBox();
				    MyPrefs.SendMessage(2, 0, handlerProgress, "");
					
	        	}
	        } 
		};
		CheckFilesThread.start();
	}
	
	
	/**
	 * Parses a GPX file with a pull parser. tagList is a stack of open element names, so each text
	 * event is assigned by the innermost element. name, cmt and desc count only inside an rte;
	 * inside an rtept they fill the waypoint, otherwise name is the route name. Each finished rte
	 * is saved at the current folder through AddKMLRoute, unnamed ones as Route0, Route1 and so
	 * on, and message 3 reports how many were saved.
	 */
	private void ImportGPX(FIFDatabase database, String directory, String fileName, boolean overwrite) throws XmlPullParserException, IOException
	{
		String routeName = ""; 
		int addedRoutes = 0;
		
		File file = new File(directory + "/" + fileName);
		
		// The waypoint issue date is the file's modification time in whole days since the epoch,
		// e.g. 172800000 ms gives 2.
		int issueDateFile = (int)(file.lastModified()/86400000L);
		ArrayList<String> tagList = new ArrayList<String>();
		
		int count = 0;
		boolean insideRte = false;
		boolean insideWPT = false;
		ArrayList <RouteWPT> wpList = new ArrayList<RouteWPT>();
		RouteWPT wpi = new RouteWPT();
		
		InputStream is = new FileInputStream(file);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, null);
        
        int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT)
        {
	        String startTag = null;
	        String endTag = null;
	         
	        switch (eventType)
	        {
	        	case XmlPullParser.START_DOCUMENT:	            	
	             break;
	             
	          	case XmlPullParser.START_TAG:
	          		startTag = parser.getName();
		          	tagList.add(startTag);
		          	
		          	if(startTag.compareToIgnoreCase("rte") == 0)
		          	{
		          		wpi = new RouteWPT();
		          		insideRte = true;
		          	}
		          	
		          	if(startTag.compareToIgnoreCase("rtept") == 0)
		            {
		            	if(insideRte == true)
		            	{
		            		// Only the first two attributes are checked for lat and lon, and an
		            		// rtept with fewer than two attributes is ignored.
		            		if(parser.getAttributeCount() >= 2 )
		            		{
			            		wpi = new RouteWPT();
			            		wpi.mSource = 2;
			            		wpi.vi.ItemType = 5;
			            		wpi.vi.IssueType = 4;
			            		wpi.vi.IssueDate = issueDateFile;
			            		
		            			for(int i = 0; i < 2; i++)
		            			{		            			
			            			if( parser.getAttributeName(i).equalsIgnoreCase("lat") == true)
			            				wpi.vi.TestLatitude(parser.getAttributeValue(i));
			                    	if( parser.getAttributeName(i).equalsIgnoreCase("lon") == true)
			                    		wpi.vi.TestLongitude(parser.getAttributeValue(i));
		                        }
		            			
		            			// Coordinates out of range leave the current rte: its later points
		            			// and its end tag are then ignored and the route is not saved.
		            			if(wpi.vi.Latitude < -90 || wpi.vi.Latitude > 90 || wpi.vi.Longitude < -180 || wpi.vi.Longitude > 180)
		            			{
		            				insideRte = false;
		            				insideWPT = false;
		            				break;
		            			}
		            			
		                    	insideWPT = true;
		            		}
		            	}
		            }
		           break;
	                     
	          	case XmlPullParser.TEXT:
	          		String text = parser.getText();
		        	String actualTag = tagList.get(tagList.size()-1);
		
		        	if(insideRte == true && actualTag.compareToIgnoreCase("name") == 0)
		        	{
		        		text = NavItem.RemoveAllBadChars(text);
		        		if(insideWPT == true)
		        			wpi.vi.Name = text;
		        		else
		        			routeName = text;
		        	}
		        	
		        	if(insideRte == true && actualTag.compareToIgnoreCase("cmt") == 0)
		        	{
		        		text = NavItem.RemoveAllBadChars(text);
		        		if(insideWPT == true)
		        		{
		        			wpi.vi.Notes = text;
		        		}
		        	}
		        	
		        	if(insideRte == true && actualTag.compareToIgnoreCase("desc") == 0)
		        	{
		        		text = NavItem.RemoveAllBadChars(text);
		        		if(insideWPT == true)
		        		{
		        			wpi.vi.Description = text;
			            }
		        	}
		        	
		        break;
	        
	          case XmlPullParser.END_TAG:
	        	  endTag = parser.getName();
		       
	        	  if(endTag.compareToIgnoreCase("rte") == 0)
	        	  {
	        		  if(insideRte == true)
	        		  {
	        			  insideRte = false;
	        			  // A route without a name gets Route plus a counter that advances only
	        			  // for unnamed routes.
	        			  if(routeName.length() == 0)
	        			  {
	        				  routeName = "Route" + count;
	        				  count++;
	        			  }
	        			  if(AddKMLRoute(database, "", routeName, wpList, overwrite, "", ""))
	        				  addedRoutes++;
	        			  // Resets for the next rte after the route has been saved.
	        			  wpList.clear();
	        			  routeName = "";
	        		  }
	        	  }
	        	  
	        	  if(endTag.compareToIgnoreCase("rtept") == 0)
	        	  {
	        		 if(insideWPT == true)
	        		 {
	        			insideWPT = false;
	        			wpList.add(wpi);
	        		 }
	        	  }
	              
	              // Pops the closed element from the stack.
	              tagList.remove(tagList.size()-1);
		         break;
	        }
	        eventType = parser.next();
       }
       is.close();
       
       // Reported through the handler because this runs on the worker thread.
       MyPrefs.SendMessage(3,0,handlerProgress,getString(R.string.dialogs_Imported) + " " + addedRoutes + " " + getString(R.string.routeList_routes));
	}

	/**
	 * Parses KML and the internal format in one pass. KML Folder names build kmlDir, so routes are
	 * saved under the same folder tree below the current folder. A LineString's coordinates
	 * directly in a top-level Placemark become one route, and an internal Route element becomes
	 * one route built from its WayPoint elements. Message 3 reports the number of routes saved.
	 */
	private void ImportRoutes(FIFDatabase database, String directory, String fileName, boolean overwrite) throws XmlPullParserException, IOException
	{
		String kmlDir = "";
		ArrayList<String> tagList = new ArrayList<String>();
		int insidePlacemark = 0;
		boolean insideRoute = false;
		boolean insideWP = false;
		String routeName = "";
		int addedRoutes = 0;
		ArrayList <RouteWPT> wpList = new ArrayList<RouteWPT>();
		RouteWPT wpi = new RouteWPT();
		
		String altns = "";
		
		File file = new File(directory + "/" + fileName);
		
		InputStream is = new FileInputStream(file);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
        parser.setInput(is, null);
       
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
	        String startTag = null;
	        String endTag = null;
	         
	        switch (eventType)
	        {
	        	case XmlPullParser.START_DOCUMENT:	            	
	             break;
	             
	          	case XmlPullParser.START_TAG:
	          		startTag = parser.getName();
		          	tagList.add(startTag);
		          	// Counts Placemark nesting; coordinates are used only at depth 1.
		          	if(startTag.compareToIgnoreCase("Placemark") == 0)
		          	{
		          		insidePlacemark++;
		          	}
		          	
		          	if(startTag.compareToIgnoreCase("Route") == 0)
		          		insideRoute = true;
		          	
		          	// Any element inside Route whose name contains WayPoint, other than
		          	// WayPointNum, starts a new waypoint, e.g. WayPoint0 or WayPoint12.
		          	if(insideRoute == true && startTag.contains("WayPoint") && startTag.compareToIgnoreCase("WayPointNum") != 0)
		          	{
		          		insideWP = true;
		          		wpi = new RouteWPT();
		          	}
		          	
		           break;
	                     
	          	case XmlPullParser.TEXT:
	          		String text = parser.getText();
		        	String actualTag = tagList.get(tagList.size()-1);
		
		        	// A name's meaning comes from its parent: under Folder it adds a level to
		        	// kmlDir and shows it in the progress dialog, under Placemark or
		        	// GPSILSVORroute it is the route name. At least three open elements are
		        	// needed, so a name one level below the document root is ignored. Every name
		        	// clears altns, so ALTN must follow the route name, as the exporter writes it.
		        	if(actualTag.compareToIgnoreCase("name") == 0)
		        	{
		        		text = NavItem.RemoveAllBadChars(text);
		        		if(tagList.size() > 2)
		        		{
				        	String prevTag = tagList.get(tagList.size()-2);
				        	if(prevTag.compareToIgnoreCase("Folder") == 0)
				        	{
				        		kmlDir = FIFDatabase.AddFolderToPath(kmlDir, text);
				        		
				        		MyPrefs.SendMessage(4,0,handlerProgress,kmlDir + "\nplease wait...");
				        	}
				        	
				        	if(prevTag.compareToIgnoreCase("Placemark") == 0)
				        		routeName = text;
				        	
				        	if(prevTag.compareToIgnoreCase("GPSILSVORroute") == 0)
				        		routeName = text;
		        		}
		        		altns = "";
		        	}
		        	
		        	if(actualTag.compareToIgnoreCase("ALTN") == 0)
		        	{
		        		altns = text;
		        	}


		        	// A route is saved as soon as its coordinates text arrives, under the last
		        	// route name seen.
		        	if(actualTag.compareToIgnoreCase("coordinates") == 0)
		        	{
		        		if(tagList.size() > 2)
		        		{
				        	String prevTag = tagList.get(tagList.size()-2);
				        	if(insidePlacemark == 1 && prevTag.compareToIgnoreCase("LineString") == 0)
				        	{
				        		if(AddKMLRoute(database, kmlDir, routeName, text, overwrite) == true)
				        			addedRoutes ++;
				        	}
		        		}
		        	}
		        	

		        	if(insideRoute == true)
		        	{
		        		actualTag.compareToIgnoreCase("WayPointNum");
		        		if(insideWP == true)
		        		{
				        	// Numbers are parsed directly; a malformed one throws
				        	// NumberFormatException, which ImportRoutesThread catches and which
				        	// ends the whole import.
				        	if(actualTag.compareToIgnoreCase("viItemType") == 0)
				        		wpi.vi.ItemType = Integer.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viName") == 0)
				        		wpi.vi.Name = text;
				        	if(actualTag.compareToIgnoreCase("viPath") == 0)
				        		wpi.vi.Path = text;
				        	if(actualTag.compareToIgnoreCase("viNotes") == 0)
				        		wpi.vi.Notes = text;
				        	if(actualTag.compareToIgnoreCase("viDescription") == 0)
				        		wpi.vi.Description = text;
				        	if(actualTag.compareToIgnoreCase("viURL") == 0)
				        		wpi.vi.URL = text;
				        	if(actualTag.compareToIgnoreCase("viCountryCode") == 0)
				        		wpi.vi.countryCode = text;
				        	if(actualTag.compareToIgnoreCase("viLongitude") == 0)
				        		wpi.vi.Longitude = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viLatitude") == 0)
				        		wpi.vi.Latitude = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viElev") == 0)
				        		wpi.vi.Elev = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viTrueDirection") == 0)
				        		wpi.vi.TrueDirection = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viRWYLength") == 0)
				        		wpi.vi.RWYLength = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viThresholdCrossAltitude") == 0)
				        		wpi.vi.ThresholdCrossAltitude = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viIssueDate") == 0)
				        		wpi.vi.IssueDate = Integer.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viRWYWidth") == 0)
				        		wpi.vi.RWYWidth = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viICAOCode") == 0)
				        		wpi.vi.ICAOCode = text;
				        	if(actualTag.compareToIgnoreCase("viIssueType") == 0)
				        		wpi.vi.IssueType = Integer.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viLocLongitude") == 0)
				        		wpi.vi.LocLongitude = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viLocLatitude") == 0)
				        		wpi.vi.LocLatitude = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viLocTrueDirection") == 0)
				        		wpi.vi.LocTrueDirection = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viVFRIFR") == 0)
				        		wpi.vi.VFRIFR = Integer.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("viDetail") == 0)
				        		wpi.vi.Detail = Integer.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("wpAltitude") == 0)
				        		wpi.Altitude = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("wpAltitudeType") == 0)
				        		wpi.AltitudeType = Integer.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("wpResource") == 0)
				        		wpi.mSource = Integer.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("wpItemOrder") == 0)
				        		wpi.ItemOrder = Integer.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("wpTimeOverWPT") == 0)
				        		wpi.TimeOverWPT = Long.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("wpReminder") == 0)
				        		wpi.Reminder = text;
				        	if(actualTag.compareToIgnoreCase("legElev") == 0)
				        		wpi.mlegElev = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("legObst") == 0)
				        		wpi.mlegObst = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("WindSpeed_kmh") == 0)
				        		wpi.mWindSpeed_kmh = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("WindDir_true") == 0)
				        		wpi.mWindDir_true = Float.valueOf(text);
				        	if(actualTag.compareToIgnoreCase("CrossingFIR") == 0)
				        		wpi.mFIR = text;
				        	if(actualTag.compareToIgnoreCase("PositionTypeForFPL") == 0)
				        		wpi.mPositionTypeForFPL = Integer.valueOf(text);
		        		}
		        	}
		        	
		        break;
	        
	          case XmlPullParser.END_TAG:
	        	  endTag = parser.getName();

	        	  // Leaving a Folder drops the last level from kmlDir.
	        	  if(endTag.compareToIgnoreCase("Folder") == 0)
	        		  kmlDir = FIFDatabase.RemoveLastFolderFromPath(kmlDir, null);
	        	 
	        	  if(endTag.compareToIgnoreCase("Placemark") == 0) 
	        		  insidePlacemark --;
	              
	        	  // End of an internal-format route: the ALTN text is split at %%%% and used only
	        	  // when it gives exactly two parts; the route is saved, then the waypoint list
	        	  // and alternates are reset.
	        	  if(endTag.compareToIgnoreCase("Route") == 0)
	        	  {
	        		  insideRoute = false;
	        		  String altn1 = "";
	        		  String altn2 = "";
	        		  
	        		  if(altns.isEmpty() == false)
	        		  {
	        			  String [] altnsArray = altns.split("%%%%");
	        			  if(altnsArray.length == 2)
	        			  {
	        				  altn1 = altnsArray[0];
	        				  altn2 = altnsArray[1];
	        			  }
	        		  }
	        		  
		        	  if(AddKMLRoute(database, kmlDir, routeName, wpList, overwrite, altn1, altn2) == true)
			  			addedRoutes ++;
		        	  wpList.clear();
		        	  altns = "";
	        	  }
	        	  // Closing a waypoint element adds the waypoint just filled.
	        	  if(insideRoute == true && endTag.contains("WayPoint") && endTag.compareToIgnoreCase("WayPointNum") != 0)
	        	  {
	        		 insideWP = false;
	        		 wpList.add(wpi);
	        	  }
	              
	              tagList.remove(tagList.size()-1);
		         break;
	        }
	        eventType = parser.next();
       }
       is.close();
       
       MyPrefs.SendMessage(3,0,handlerProgress,getString(R.string.dialogs_Imported) + " " + addedRoutes + " " + getString(R.string.routeList_routes));
	}
	

	/**
	 * Saves a KML coordinates text as a route; any unparsable tuple rejects the whole route.
	 */
	private boolean AddKMLRoute(FIFDatabase database, String path, String name, String coordinates,  boolean overwrite)
	{
		ArrayList<RouteWPT> wpList = new ArrayList<RouteWPT>();
		if(FillWPListfromKMLText(wpList, coordinates) == false)
			return false;
		
		return AddKMLRoute(database, path, name, wpList, overwrite, "", "");
	}
	
	/**
	 * Saves a route under path below the current folder within one database transaction, after it
	 * passes CheckRoute. A taken name is replaced only with overwrite and only when it is a route;
	 * a folder of that name, or no overwrite, rejects it. Any failed step ends the transaction
	 * without marking it successful, so the removal and inserts are not committed; true is
	 * returned only after a commit.
	 */
	private boolean AddKMLRoute(FIFDatabase database, String path, String name, ArrayList<RouteWPT> wpList, boolean overwrite, String altn1, String altn2)
	{
		boolean result1 = false;
		String pathToSave = FIFDatabase.AddFolderToPath(mCurrentDirectory, path);
		int[] type = new int[1];
		
		if(CheckRoute(database, wpList) == false)
			return false;
		
		if(database.CheckIfRouteFolderExists(pathToSave, name, type) == true)
		{
			if(overwrite == true)
			{
				if(type[0] == 4)
				{
					database.db.beginTransaction();
					if(database.RemoveRoute(pathToSave, name, false)  < 0) //delete other route
					{
						database.db.endTransaction();
						return false;
					}
				}
				else
					return false;
			}
			else
				return false;
		}
		else
		{
			database.db.beginTransaction();
		}
		
		if(database.CreateRoutePath(pathToSave, false) == false)
		{
			database.db.endTransaction();
			return false;
		}
		if(database.InsertNewRouteFolderOrRoute(pathToSave,name,4, altn1, altn2, false) == -1)
		{
			database.db.endTransaction();
			return false;
		}
		
		result1 = database.InsertWPs(pathToSave,name, wpList);
		if(result1 == false)
		{
			database.db.endTransaction();
			return false;
		}
		
		database.db.setTransactionSuccessful();
		database.db.endTransaction();
		
		return true;
	}
		
	/**
	 * Parses one "lon,lat,elev" or "lon,lat" tuple into wpi. Returns false for a bad longitude or
	 * missing latitude. A pair with no comma returns true but leaves the coordinates unset.
	 */
	private boolean TranslateCoordinatePair(RouteWPT wpi, String coordPair, int Order)
    {
    	int pos;
    	int nextPos;
    	
    	
    	try
        {
    		// Defaults for a waypoint made from bare coordinates; Order gives the name, e.g. 3
    		// gives "WP3".
    		wpi.Altitude = -1.0F;
    		wpi.AltitudeType = -1;
    		wpi.mSource = 2;
    		wpi.ItemOrder = -1;
    		wpi.vi.Name = "WP" + Order;
    		wpi.vi.ItemType = 5;
    		wpi.vi.Path = "";
    		
    		// Skips leading characters until a sign or digit, so a separator left before the
    		// tuple, such as a second space, is passed over.
    		for(pos = 0; pos < coordPair.length(); pos ++)
	        {
	        	char c = coordPair.charAt(pos); 
	        	if(c == '+' || c == '-' || c == '0' || c == '1' || c == '2' || c == '3' || c == '4' || c == '5' || c == '6' || c == '7' || c == '8' || c == '9') 
	        		break;
	        }

        	nextPos = coordPair.indexOf(",",pos);
        	if(nextPos == -1) return true;
        	wpi.vi.Longitude = Double.valueOf(coordPair.substring(pos, nextPos));
        	if(wpi.vi.Longitude > 180 || wpi.vi.Longitude < -180 ) return false;
        	pos = nextPos+1;
        	
        	// A longitude followed by a comma and nothing else, such as "14.5,", is rejected.
        	if(pos > coordPair.length() -1) return false;
        	
        	nextPos = coordPair.indexOf(",",pos);
        	if(nextPos == -1) nextPos = coordPair.length(); // "lon,lat": no elevation
        	wpi.vi.Latitude = Double.valueOf(coordPair.substring(pos, nextPos));
        	if(wpi.vi.Latitude > 90 || wpi.vi.Latitude < -90 ) return true;
        	
        	coordPair.substring(nextPos, coordPair.length());
        	// An elevation is read only when a second comma follows the latitude, e.g.
        	// "14.5,50.2,300" gives 300.
        	if(nextPos < coordPair.length())
        		wpi.vi.Elev = Float.valueOf(coordPair.substring(nextPos + 1, coordPair.length()));
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            return false;
        }
    	
        return true;
    }
	
	/**
	 * Splits coordinates into whitespace-separated tuples and appends one waypoint per tuple,
	 * numbered from 1; the first bad tuple makes it return false, leaving the earlier ones in
	 * list. Example: "1,2,0  3,4,0" with two spaces gives "1,2,0" and then " 3,4,0", whose leading
	 * space TranslateCoordinatePair skips.
	 */
	private boolean FillWPListfromKMLText(ArrayList<RouteWPT> list , String coordinates)
	{
		String coordPair;
		int start = 0;
		int order = 1;
		
		// Tuples are separated by spaces or line breaks; the end of the text closes the last one.
		for(int i = 0; i <= coordinates.length(); i++)
		{
			if(i < coordinates.length() && Character.isWhitespace(coordinates.charAt(i)) == false)
				continue;
			
			coordPair = coordinates.substring(start, i);
			// Whitespace between tuples is no waypoint.
			if(coordPair.trim().length() == 0)
			{
				start = i + 1;
				continue;
			}
			
			RouteWPT wpi = new RouteWPT();
			if(TranslateCoordinatePair(wpi, coordPair, order) == false)
				return false;
			list.add(wpi);
			// Also skips the character after the separator, so the next tuple starts one character
			// further on.
			i++;
			start = i;
			order ++;
		}

		return true;
	}
	
	/**
	 * Rejects a route with fewer than two waypoints, or with two consecutive waypoints whose
	 * distance divided by 1000 is below RouteEdit.getMinWPTDist(1). Waypoints with source 1 whose
	 * item is no longer found in the database are switched to source 2, changing the list in
	 * place.
	 */
	public boolean CheckRoute(FIFDatabase database, ArrayList<RouteWPT> wpList)
	{
    	int size = wpList.size();
 	
		if(size < 2) return false;
		
		for(int i = 0; i < size -1; i++)
		{
	    	RouteWPT wpi1 = wpList.get(i);
	    	RouteWPT wpi2 = wpList.get(i+1);
	    	double dist = NavigationEngine.GetDistanceBetween(wpi1.vi.Latitude, wpi1.vi.Longitude, wpi2.vi.Latitude, wpi2.vi.Longitude) / 1000.0;
	    	if(dist < RouteEdit.getMinWPTDist(1))
	    		return false;
		}
		
		for(int i = 0; i < size; i ++)
		{
			RouteWPT wpi = wpList.get(i);
			if(wpi.mSource == 1)
			{
				if(database.CheckIfVIExists(wpi.vi.Path, wpi.vi.Name, wpi.vi.Notes, null, null) <= 0)
					wpi.mSource = 2;
			}
		}
		
		return true;
	}

	/**
	 * Remembers the route and its folder for a later paste and shows the paste bar.
	 */
	private void CopyRoute(String name)
	{
		mCopyRouteName = name;
		mCopyRoutePath = mCurrentDirectory;
		displayBottomMenu();
	}
	
	/**
	 * Fills the same clipboard and pastes at once as an inverted duplicate into the current
	 * folder.
	 */
	private void DuplicateRoute(String name)
	{
		mCopyRouteName = name;
		mCopyRoutePath = mCurrentDirectory;
		DuplicateRouteThread();
    }
	
	/**
	 * Runs PasteRoute(false) on a worker; message 7 then selects the new row, or only refreshes
	 * with -1. The clipboard stays set, so the paste bar shows afterwards.
	 */
	private void DuplicateRouteThread()
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, 
				getString(R.string.dialogs_Copying),getString(R.string.dialogs_PleaseWait), true);
		Thread thread=new Thread() 
		{
			public void run() 
			{ 
				int pos = PasteRoute(false); 
				MyPrefs.SendMessage(7, pos, handlerProgress, "");
			}
		};
		thread.start();
	}
	
	/**
	 * Pastes a plain copy on a worker and empties the clipboard whether or not the paste worked.
	 */
	private void PasteRouteThread()
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, 
				getString(R.string.dialogs_Pasting),getString(R.string.dialogs_PleaseWait), true);
		Thread thread=new Thread() 
		{
			public void run() 
			{ 
				int pos = PasteRoute(true); 
				mCopyRouteName = "";
				mCopyRoutePath = "";
				MyPrefs.SendMessage(7, pos, handlerProgress, "");
			}
		};
		thread.start();
	}
	
	/**
	 * Swaps the two parts of a name with exactly one '-': "A-B" gives "B-A" and "-B" gives "B-".
	 * Any other name gets invertedAdd appended: "A-B-C" and "A-" (split drops the trailing empty
	 * part) both keep their text plus the suffix. An empty name gives empty.
	 */
	public static String GetInvertedRouteName(String origName, String invertedAdd)
	{
		if(origName.length() == 0)
			return "";
		
		String [] splitted = origName.split("[-]");
		if(splitted.length != 2)
			return origName + invertedAdd;
		else
			return splitted[1] + "-" + splitted[0];
	}

	/**
	 * Copies the clipboard route into the current folder on the calling worker thread and returns
	 * the index of its new row, or -1 after reporting an error with message 47. A name clash uses
	 * a copy prefix when isCopy is true, or the inverted name otherwise; a second clash fails.
	 * With isCopy false the waypoint order is reversed. Alternates are copied, and the route is
	 * saved without overwrite.
	 */
	private int PasteRoute(boolean isCopy)
	{
		if(mCopyRouteName.length() == 0)
			return -1;

		FIFDatabase database = new FIFDatabase();
		if(database.Open(true, null) == false)
		{
    		MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
            finish();
        	return -1;
		}
		if(database.CheckIfRouteFolderExists(mCopyRoutePath, mCopyRouteName, null) == false)
		{
			MyPrefs.SendMessage(47,R.string.routeList_RouteNotExist, handlerProgress, "");
			database.Close();
			return -1;
		}
		
		String nameForCopy = mCopyRouteName;
		
		// For a duplicate the source lies in this folder, so its own name always clashes and the
		// inverted name is always used.
		if(database.CheckIfRouteFolderExists(mCurrentDirectory, nameForCopy, null) == true)
		{
			if(isCopy == true)
				nameForCopy = getString(R.string.routeList_CopyOf) + " " + mCopyRouteName;
			else
				nameForCopy = GetInvertedRouteName(mCopyRouteName, " " + getString(R.string.routeList_inverted));
			
			if(database.CheckIfRouteFolderExists(mCurrentDirectory, nameForCopy, null) == true)
			{
				if(isCopy == true)
					MyPrefs.SendMessage(47,R.string.routeList_CopyExists, handlerProgress, "");
				else
					MyPrefs.SendMessage(47,R.string.routeList_RouteExistsInverting, handlerProgress, "");
				database.Close();
				return -1;
			}
		}

		
		ArrayList<RouteWPT> wpList = new ArrayList<RouteWPT>(); 
		Cursor cursor = database.GetRouteItemCursor(mCopyRoutePath, mCopyRouteName);
		if(cursor == null)
		{
			MyPrefs.SendMessage(47,R.string.dialogs_DatabaseReadError, handlerProgress, "");
			database.Close();
			return -1;
		}
		// A route needs at least two waypoints; fewer is reported as damaged.
		if(cursor.getCount() >= 2)
		{
			cursor.moveToFirst();
			while(cursor.isAfterLast() == false)
	        {
				RouteWPT wpi = new RouteWPT();
				if(database.FillWPItemForListBox(wpi, cursor, false) == false)
				{
					cursor.close();
					MyPrefs.SendMessage(47,R.string.dialogs_DatabaseReadError, handlerProgress, "");
					database.Close();
					return -1;
				}
				wpList.add(wpi);
				cursor.moveToNext();
			}
			cursor.close();
		}
		else
		{
			cursor.close();
			MyPrefs.SendMessage(47,R.string.routeList_DamagedRoute, handlerProgress, "");
			database.Close();
			return -1;
		}
		
		ArrayList<RouteWPT> wpList1 = new ArrayList<RouteWPT>();
		// Inserting each waypoint at the front reverses the order: A, B, C becomes C, B, A.
		if(isCopy == false)
		{
			for(int i = 0; i < wpList.size(); i ++)
			{
				RouteWPT wpi = wpList.get(i);
				wpList1.add(0, wpi);
			}
			
			wpList = wpList1;
		}
		
		NavItem[] altns = database.getAltnAirports(mCopyRoutePath, mCopyRouteName);
		String altn1 = "";
		String altn2 = "";
		if(altns != null && altns.length >= 2)
		{
			altn1 = altns[0].FormatStringToFile();
			altn2 = altns[1].FormatStringToFile();
		}
		
		if(AddKMLRoute(database,"", nameForCopy, wpList, false, altn1, altn2) == false)
		{
			MyPrefs.SendMessage(47, R.string.dialogs_DatabaseWriteError, handlerProgress, "");
			return -1;
		}
		
		database.Close();

		// The row is added here on the worker thread; message 7 refreshes the adapter afterwards.
		return AddNewItemToList(nameForCopy, 4);
	}

	/**
	 * Builds the legs text for the route summary: one RouteCalculator entry per pair of
	 * consecutive waypoints, so four waypoints give three legs, each using the declination at its
	 * start and the wind stored on its end waypoint. When the first alternate has a name, a leg
	 * from the last waypoint to it is added. Returns empty after reporting any error or a route of
	 * fewer than two waypoints.
	 */
	private String GetRouteLegs(String routeName)
	{
		FIFDatabase database = new FIFDatabase();
		if(database.Open(true, null) == false)
		{
			MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			finish();
			return "";
		}
		
		String legs = "";
		Cursor cursor = database.GetRouteItemCursor(mCurrentDirectory, routeName);
		if(cursor == null)
		{
			MyPrefs.SendMessage(47,R.string.dialogs_DatabaseReadError, handlerProgress, "");
			database.Close();
			return "";
		}
		if(cursor.getCount() < 2)
		{
			cursor.close();
			MyPrefs.SendMessage(47,R.string.routeList_DamagedRoute, handlerProgress, "");
			database.Close();
			return "";
		}
		
		int i = 0;
		// Sized by the row count; every row must read or the method returns empty, so no slot is
		// left null.
		RouteWPT[] wpi = new RouteWPT[cursor.getCount()];
		cursor.moveToFirst();
		while(cursor.isAfterLast() == false)
		{
			wpi[i] = new RouteWPT();
			if(database.FillWPItemForListBox(wpi[i], cursor, false) == false)
			{
				cursor.close();
				database.Close();
				MyPrefs.SendMessage(47,R.string.dialogs_DatabaseReadError, handlerProgress, "");
				return "";
			}
			i++;
			cursor.moveToNext();
		}
		cursor.close();
		NavItem[] altns = database.getAltnAirports(mCurrentDirectory, routeName);
		database.Close();
		
		for(i = 0; i < wpi.length - 1; i++)
		{
			legs = legs + RouteCalculator.formatItemToString(wpi[i].vi.Latitude, wpi[i].vi.Longitude, 
					wpi[i + 1].vi.Latitude, wpi[i + 1].vi.Longitude, GetDeclination(wpi[i]), 
					wpi[i + 1].mWindDir_true, wpi[i + 1].mWindSpeed_kmh);
		}
		
		String altnLeg = "";
		if(altns != null)
		{
			try
			{
				if(altns[0].Name.isEmpty() == false)
				{
					RouteWPT last = wpi[wpi.length - 1];
					altnLeg = RouteCalculator.formatItemToString(last.vi.Latitude, last.vi.Longitude, 
							altns[0].Latitude, altns[0].Longitude, GetDeclination(last), 
							last.mWindDir_true, last.mWindSpeed_kmh);
				}
			} catch(Exception e) {} // no usable alternate airport
		}
		return RouteCalculator.addALTN(legs, altnLeg);
	}

	/**
	 * Magnetic declination in degrees from the platform geomagnetic model at the waypoint, for a
	 * fixed 2000 m altitude and the current time.
	 */
	public float GetDeclination(RouteWPT wpi)
	{
		GeomagneticField geoField = new GeomagneticField((float)wpi.vi.Latitude, (float)wpi.vi.Longitude, 2000.0F, System.currentTimeMillis());
		return geoField.getDeclination();
	}

	
	/**
	 * One list row. Type is 1 for the [..] back row, 3 for a folder and 4 for a route, matching
	 * the icons in RoutesAdapter; mSelected is 1 when the row is selected by swipe or select all,
	 * else 0.
	 */
	public class RouteListItem
	{
		public String Name;
		public int Type;
		public int mSelected = 0;//not selected
	}

	/**
	 * Backed by mRoutesList itself, so row changes show after notifyDataSetChanged. Rows the trial
	 * does not cover get a lock icon, the active route's name is drawn in the route colour, and
	 * unknown types get an error icon.
	 */
	class RoutesAdapter extends ArrayAdapter<RouteListItem>
	{
		RoutesAdapter()
		{
			super(RoutesList.this, R.layout.routerow, mRoutesList);
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			  View row = convertView;
      	
			  // Reuses a recycled row view when the list supplies one.
			  if(convertView == null) 
			  {
				  row = getLayoutInflater().inflate(R.layout.routerow, parent, false);
			  }
      	
			  RouteListItem rli = mRoutesList.get(position);
			  SwipeDetector.SetBackgroundResource(row, rli.mSelected);
      	
			  ImageView iconLock = (ImageView)row.findViewById(R.id.iconlock);
			  if(FIFLicence.IsItemTrialFree(position) == false)
				  iconLock.setVisibility(View.VISIBLE);
			  else
				  iconLock.setVisibility(View.GONE);
			  
			  TextView label=(TextView)row.findViewById(R.id.routelabel);
    	   
			  if(CheckIfRouteIsActive(rli.Name) == true)
				  label.setTextColor(FIFRenderer.COLOR_ROUTE_INT);
			  else
				  label.setTextColor(Color.WHITE);
			  label.setText(rli.Name);
			  
			  ImageView icon=(ImageView)row.findViewById(R.id.icon);
			  switch(rli.Type)
			  {
			  case 3: icon.setImageResource(R.drawable.foldericon);
				  break;
			  case 1: icon.setImageResource(R.drawable.folderback);
				  break;
			  case 4: icon.setImageResource(R.drawable.icon_route);
				  break;
			  default: icon.setImageResource(R.drawable.error);
			  }
			  return(row);
		  }
	}
	
	/**
	 * Asks before deleting the selected rows; the message names the count when more than one is
	 * selected.
	 */
	private void DeleteSelectedItems()
	{
    	String msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
    	if(mSwipeDetector.GetSelectedNum() > 1)
    		msg = getResources().getString(R.string.dialogs_DoYouReallyWantToDelete) 
    				+ " " + mSwipeDetector.GetSelectedNum() + " " + getResources().getString(R.string.dialogs_SelectedItems) + "?";
		
		MessageDlg dlg = new MessageDlg(this, new MessageDlg.CancelListener() 
				{
					public void cancelPressed()	{}	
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
		if(isFinishing() == false)
			dlg.show();
	}
	
	/**
	 * Deletes on a worker and reports a general error when nothing was deleted; message 2
	 * refreshes afterwards.
	 */
	private void DeleteSelectedItemThread()
	{
		FIFActivity.FixCurrentOrientation(this);
		mProgressDialog = ProgressDialog.show(this, 
				getString(R.string.dialogs_Deleting),getString(R.string.dialogs_PleaseWait), true);
		
		Thread CheckFilesThread = new Thread() 
		{
			public void run() 
			{
				if(DeleteSelectedItem() <= 0)
					MyPrefs.SendMessage(47,R.string.error_DeletingError, handlerProgress, "");
				MyPrefs.SendMessage(2, 0, handlerProgress, "");
			}
		};
		CheckFilesThread.start();
	}

	/**
	 * Deletes every selected folder and route, removes its row and lowers the selection count per
	 * row. Walks from the end so removing row i leaves the indexes of rows not yet visited
	 * unchanged. Stops at the first failure, returning how many were deleted before it, or -1 when
	 * the database cannot be opened. The back row is skipped.
	 */
	private int DeleteSelectedItem()
	{
		int deletedNum = 0;
		
		FIFDatabase database = new FIFDatabase();
		if(database.Open(true, null) == false)
		{
			MyPrefs.SendMessage(47,R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			return -1;
		}
		
		for(int i = mRoutesList.size() - 1; i >= 0; i--)
		{
			RouteListItem rli = mRoutesList.get(i);
			if(rli.mSelected == 1)
			{
				switch(rli.Type)
				{
				case 4: 
				case 3: 
					if(DeleteItem(database, rli) >= 0)
						deletedNum ++;
					else
					{
						MyPrefs.SendMessage(47,R.string.error_DeletingError, handlerProgress, "");
						database.Close();
						return deletedNum;
					}
					mSwipeDetector.DecreaseSelectedNum();
				    
					mRoutesList.remove(i);
					break;
				case 1:
					break;
				}
			}
		}
		database.Close();
		return deletedNum;
	}
	
	/**
	 * Asks the caller to show the waypoint described by navItemString in the map.
	 */
	private void ShowWPTInMap(String navItemString)
	{
		Intent data = new Intent();
		data.putExtra("RouteShowWPTInMap", navItemString);
		setResult(RESULT_OK, data);
		finish();
	}
	
	 /**
	  * Carrier for the state kept across a configuration change; it holds the same list and
	  * detector objects, not copies.
	  */
	 class SavedState
	 {
    	public String mCurrentDirectory = "";
    	public int mDirectoryLevel = 0;
    	ArrayList<RouteListItem> mRoutesList = null;
    	public SwipeDetector mSwipeDetector = null;
	 }

	public void onOptionMenuPressed(View v)
	{
		prepareOptionsMenu(false);
	}

	public void onCancelPressed(View v)
	{
		onBackPressed();
	}

	public void onPastePressed(View v) 
	{
		PasteRouteThread();
	}
	
	public void onExportSelectedPressed(View v)
	{
		OpenExportActivity(-2);
	}
	
	public void onSendSelectedPressed(View v)
	{
		SendDialog(-2);
	}
	
	public void onDeleteSelectedPressed(View v)
	{
		DeleteSelectedItems();
	}

	/**
	 * Splits the external file's path at the last '/' and imports it with overwrite on, e.g.
	 * "/data/r.kml" gives folder "/data" and file "r.kml"; a path with no '/' is not imported. The
	 * import bar state is cleared either way.
	 */
	public void onImportExternalFilePressed(View v)
	{
		String path;
		try {
			File file = new File(mFileForImport);
			path = file.getPath();
	        int index = mFileForImport.lastIndexOf('/');
	        if(index != -1)
	        {
	        	ImportRoutesThread(path.substring(0,index), path.substring(index+1), true);
	        }
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		showBottomButtons(BOTTOM_BUTTON_HIDEN);
	}


	private boolean isBottomButtonShown()
	{
		return mBottomButtonsState != BOTTOM_BUTTON_HIDEN;
	}
	
	/**
	 * Records which rows the export covers and opens the file picker in export mode. For one row
	 * its trimmed name is offered as the file name hint, and the Type extra is 19 for a single row
	 * and 2 for a folder or selection.
	 */
	private void OpenExportActivity(int exportSelected)
	{
		mExportSelected = exportSelected;
    	
		Intent i = new Intent(this, FileOpenActivity.class);		
		i.putExtra("ExportRoute", "1");
		
		if(exportSelected >= 0)
		{
			try
			{
				i.putExtra("NameHint",mRoutesList.get(exportSelected).Name.trim());
			} catch(Exception e){e.printStackTrace();}
		}
		
		if(exportSelected >= 0)
			i.putExtra("Type", 19);
		else
			i.putExtra("Type", 2);
		startActivityForResult(i,EXPORT_ACTIVITY);
	}
	
	/**
	 * Offers the formats for one route or for several, depending on selected, and sends in the
	 * chosen one; the pressed item's id indexes formats. XLS (15) first asks for an aircraft and
	 * template.
	 */
	private void SendDialog(final int selected)
	{
		int [] formats;
		if(selected >= 0)
			formats = FileOpenActivity.EXPORT_ONE_ROUTE_AS;
		else
			formats = FileOpenActivity.EXPORT_ROUTE_AS;
		
		String [] menuItems = new String[formats.length];
		for(int i = 0; i < formats.length; i++)
			menuItems[i] = FileOpenActivity.getFileTypeDescription(formats[i]);
		    	
		CustomMenu cm = new CustomMenu(this);		
		cm.setColumnNum(1, 1);
		cm.setType(3);
		cm.setRootTitle(getString(R.string.ContextMenu_SelectFormat));
		cm.setItems(menuItems);

		final int [] is = formats;
		CustomMenuDlg dlg = new CustomMenuDlg(this, cm, -1, new OnMenuItemClickListener()
		{
			@Override
			public void menuItemPressed(int id, int pos)
			{
				switch(is[id])
		    	{
		    	case 15: //Windows XLS
		    		openFlightLogSendDlg(selected);
		    		break;
		    	default:
		    		sendItemsThread(selected, is[id], null, null);
		    		break;
		    	}
			}
		}, new CustomMenuDlg.OnDetachedFromWindow()
		{
			@Override
			public void detachedFromWindow()
			{
			}
		}, mHideUI); 
		dlg.setTitleBarVisibility(1);

		if(isFinishing() == false)
			dlg.show();
	}
	
	/**
	 * Exports into the temporary folder on a worker and mails the file, named from the email
	 * subject, a time stamp and the format's extension (.gpx, .gir, .kml or .xls). An unknown
	 * format only refreshes the list. Message 36 closes the progress dialog and hands the path to
	 * the mail sender.
	 */
	private void sendItemsThread(final int selected, final int format, final AircraftItem aircraft, final Template template) 
	{
		mExportSelected = selected;
		FIFActivity.FixCurrentOrientation(this);

		mProgressDialog = ProgressDialog.show(this, 
				getString(R.string.dialogs_Exporting),getString(R.string.dialogs_PleaseWait), true);

		Thread sendThread = new Thread() 
		{
	        public void run() 
	        {
	        	String fileName;
	        	mEmailSubject = getEmailSubject(selected);
	    		switch(format)
	    		{
	    		case 2:
	    	    	fileName = mEmailSubject + "_" + MyPrefs.getFileTimeStamp() + ".gpx";
	    			break;
	    		case 7:
	    	    	fileName = mEmailSubject + "_" + MyPrefs.getFileTimeStamp() + ".gir";
	    			break;
	    		case 0:
	    	    	fileName = mEmailSubject + "_" + MyPrefs.getFileTimeStamp() + ".kml";
	    			break;
	    		case 15: //Windows XLS
	    	    	fileName = mEmailSubject + "_" + MyPrefs.getFileTimeStamp() + ".xls";
	    			break;
	    		default:
	    			MyPrefs.SendMessage(2, 0, handlerProgress, "");
	    			return;
	    		}
	    		
	    		// The export reads mExportSelected, set above before the thread starts.
	    		ExportRoutesBegin(DataFolderDlg.GetTempDirectory(), fileName, format, aircraft, template);
	    		MyPrefs.SendMessage(36, 0, handlerProgress, DataFolderDlg.GetTempDirectory() + "/" + fileName);
	        } 
		};
		sendThread.start();
	}
	
	
	/**
	 * The subject is the generic routes label for the whole folder (-1) or a selection (-2), else
	 * the row's name.
	 */
	private String getEmailSubject(int selected)
	{
		String result;
		
		switch(selected)
		{
		case -1:
			result = getString(R.string.routeList_Routes);
			mEmailSubject = result;
			break;
		case -2:
			result = getString(R.string.routeList_Routes);
			mEmailSubject = result;
			break;
		default:
			RouteListItem rli = mRoutesList.get(selected);
			result = rli.Name;
			break;
		}
		
		return result;
	}
	
	/**
	 * Selects every row except the back row, sets the detector's count to match and shows the
	 * selection bar; errors are swallowed.
	 */
	private void selectAll()
	{
        try
        {
        	int selNum = 0;
        	for(RouteListItem rli : mRoutesList)
        	{
        		if(rli.Type == 1)
        			rli.mSelected = 0;
        		else
        		{
        			rli.mSelected = 1;	
        			selNum ++;
        		}
        	}
        	mSwipeDetector.SetSelectedNum(selNum);
        	
        	notifyDataChanged();
        	displayBottomMenu();
        }catch(Exception e){};
	}
	
	

	/**
	 * Only stores the state; displayBottomMenu makes it visible.
	 */
	private void showBottomButtons(int state)
	{
		mBottomButtonsState = state;
	}
	
	private boolean isPastePossible()
	{
		return mCopyRouteName.isEmpty() == false;
	}
	
	/**
	 * Shows at most one bar: the import bar while an external import is pending, else the
	 * selection bar when rows are selected, else the paste bar while a route is held.
	 */
	private void displayBottomMenu()
	{
		if(mBottomButtonsState == BOTTOM_BUTTOM_IMPORT_FILE)
		{
			LinearLayout lli = (LinearLayout)this.findViewById(R.id.layoutImportMain);
			lli.setVisibility(View.VISIBLE);
			lli = (LinearLayout)this.findViewById(R.id.layoutSelection);
			lli.setVisibility(View.GONE);
			lli = (LinearLayout)this.findViewById(R.id.layoutPasteMain);
			lli.setVisibility(View.GONE);
		}
		else if(mSwipeDetector.GetSelectedNum() == 0)
		{
			if(isPastePossible() == true)
			{
				LinearLayout lli = (LinearLayout)this.findViewById(R.id.layoutPasteMain);
				lli.setVisibility(View.VISIBLE);
			}
			else
			{
				LinearLayout lli = (LinearLayout)this.findViewById(R.id.layoutPasteMain);
				lli.setVisibility(View.GONE);
			}
			LinearLayout lli = (LinearLayout)this.findViewById(R.id.layoutSelection);
			lli.setVisibility(View.GONE);
			lli = (LinearLayout)this.findViewById(R.id.layoutImportMain);
			lli.setVisibility(View.GONE);
		}
		else
		{
			LinearLayout lli = (LinearLayout)this.findViewById(R.id.layoutSelection);
			lli.setVisibility(View.VISIBLE);
			lli = (LinearLayout)this.findViewById(R.id.layoutPasteMain);
			lli.setVisibility(View.GONE);
			lli = (LinearLayout)this.findViewById(R.id.layoutImportMain);
			lli.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns the route to the caller with waypoint order 0 and action 1.
	 */
	private void showInMap(RouteListItem rli)
	{
		Intent data = new Intent();
		data.putExtra("RoutePath", mCurrentDirectory);
		data.putExtra("RouteName", rli.Name);
		data.putExtra("RouteWPTOrder", 0);
		data.putExtra("ActivityAction", 1);
    	setResult(RESULT_OK, data);
		finish();
	}
	/**
	 * Loads all waypoints of the route read-only into RouteMapEdit's shared state, marks it
	 * unmodified and returns to the caller with the first waypoint selected for map editing. Does
	 * nothing on a read error or a route of fewer than two waypoints.
	 */
	private void editRouteInMapInMap(RouteListItem rli, int pos)
	{

		FIFDatabase db = new FIFDatabase();
		if(db.OpenForReadOnly() == false)
		{
			return;
		}

		ArrayList<RouteWPT>	wpList = new ArrayList<RouteWPT>(); 
		Cursor cursor = db.GetRouteItemCursor(mCurrentDirectory, rli.Name);
		if(cursor == null)
		{
			db.Close();
			return;
		}

		cursor.moveToFirst();
		while(cursor.isAfterLast() == false)
		{
			RouteWPT wpi = new RouteWPT();
			if(db.FillWPItemForListBox(wpi, cursor, true) == false)
			{
				cursor.close();
				db.Close();
				return;
			}
			wpList.add(wpi);
			cursor.moveToNext();
		}

		cursor.close();
		db.Close();

		if(wpList.size() < 2)
			return;
		
		RouteEdit.mLastMapEditedRoute = rli.Name;   
		
		RouteMapEdit.SetActive();
		RouteMapEdit.PutEditedList(wpList);
		RouteMapEdit.ImportStringFields(mCurrentDirectory, rli.Name, rli.Name);
		RouteMapEdit.SetEdited(false);
		editedPos = pos;
		RouteMapEdit(wpList.get(0).vi.FormatStringToFile());
	}
	
	/**
	 * The selected waypoint extra is added only when one is given.
	 */
	private void RouteMapEdit(String navItemString)
	{
		Intent data = new Intent();
		data.putExtra("RouteMapEdit", true);
		if(navItemString != null)
			data.putExtra("SelectedWP", navItemString);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Opens the flight plan editor for row pos in the current folder, with OpenedFrom set to 1.
	 */
	private void openFlightPlanEditActivity(int pos)
	{
		Intent i = new Intent(this, FlightPlanEditActivity.class);
		RouteListItem rli = mRoutesList.get(pos);
		i.putExtra("OpenedFrom", 1);
		i.putExtra("RouteName", rli.Name);
		i.putExtra("RoutePath", mCurrentDirectory);
		startActivityForResult(i,FLIGHT_PLAN_EDIT_ACTIVITY);
	}
	
	/**
	 * Passes the alternate back under the same extra key the route editor used, so the caller can
	 * tell the two keys apart.
	 */
	private void directToAltnAirport(String key, String navItemStr)
	{
		Intent data = new Intent();
		data.putExtra(key, navItemStr);
		setResult(RESULT_OK, data);
		finish();
	}
	
	/**
	 * Exports the single row at mExportSelected as XLS with the given template, falling back to
	 * the active aircraft when none was chosen. Returns false when no single row is chosen, the
	 * index is past the list or there is no template.
	 */
	private boolean exportRouteXLS(FIFDatabase database, String filePath, String fileName, AircraftItem aircraft, Template template)
    {
		RouteExport routeExport = new RouteExport();    	
    		
    	if(mExportSelected < 0)
        	return false;
        
        if(mExportSelected >= mRoutesList.size())
        	return false;
        
        if(template == null)
        	return false;

        RouteListItem rli = mRoutesList.get(mExportSelected);
        
        RouteSummaryData rs = new RouteSummaryData();
        if(aircraft == null)
        	aircraft = AircraftItem.GetActiveAircraft(this);
		rs.copyFromAircraftItem(aircraft);
        
        return routeExport.exportRouteXLS(template, this, handlerProgress, database, filePath, fileName, 
        		mCurrentDirectory, rli.Name, 
        		new Date(), rs, aircraft);
    }
	
	/**
	 * Asks for an aircraft and template, then sends as XLS (format 15).
	 */
	private void openFlightLogSendDlg(final int selected)
	{
		FlightLogExportDlg dlg = new FlightLogExportDlg(this, new FlightLogExportDlg.OnExportListener()
		{
			@Override
			public void onExportXLS(AircraftItem aircraft, Template template)
			{
				sendItemsThread(selected, 15, aircraft, template);
			}
		}, mHideUI);
		if(isFinishing() == false)
			dlg.show();
	}
}
