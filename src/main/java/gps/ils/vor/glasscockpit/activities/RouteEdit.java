/*
 * Runs the screen where a flight route's waypoint list is built, reordered, edited and saved, or,
 * when started with ThisRouteIsActive, shown while navigation runs. Waypoints load from
 * FIFDatabase or from RouteMapEdit on worker threads, and every such thread reports back through
 * handlerProgress, which touches the views only on the UI thread. Each refresh goes through
 * NotifyDataChanged, which calls recalculate to fill leg distance, course, time, fuel and ETA on
 * the end waypoint of every leg; WPItemsAdapter then draws those fields row by row. Choices such
 * as a new active waypoint, a map edit or a direct-to target leave through setResult and finish,
 * and SaveRoute rewrites the whole route in one database transaction.
 */
package gps.ils.vor.glasscockpit.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.GeomagneticField;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.aircraft.AircraftList;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.Logbook;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavListItem;
import gps.ils.vor.glasscockpit.data.notam.NotamQuery;
import gps.ils.vor.glasscockpit.data.route.RouteListItem;
import gps.ils.vor.glasscockpit.data.route.RouteSummaryData;
import gps.ils.vor.glasscockpit.data.route.RouteWPT;
import gps.ils.vor.glasscockpit.dlgs.CustomMenu;
import gps.ils.vor.glasscockpit.dlgs.CustomMenuDlg;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.dlgs.FlightLogExportDlg;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.dlgs.MessageDlg;
import gps.ils.vor.glasscockpit.dlgs.SetDateTimeDlg;
import gps.ils.vor.glasscockpit.dlgs.SetValuesDlg;
import gps.ils.vor.glasscockpit.dlgs.SunriseSunsetDlg;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.MaxTerrain;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteCalculator;
import gps.ils.vor.glasscockpit.tools.RouteEngine;
import gps.ils.vor.glasscockpit.tools.RouteExport;
import gps.ils.vor.glasscockpit.tools.RouteLeg;
import gps.ils.vor.glasscockpit.tools.RouteMapEdit;
import gps.ils.vor.glasscockpit.tools.SunriseSunset;
import gps.ils.vor.glasscockpit.tools.SwipeDetector;
import gps.ils.vor.glasscockpit.tools.Template;
import gps.ils.vor.glasscockpit.tools.Tools;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class RouteEdit extends ListActivity
{
	/**
	 * WPT_NOTES_SPLITTER joins waypoint names in getWptString; ALTN_SPLITTER holds the same
	 * four-character separator.
	 */
	public static final String WPT_NOTES_SPLITTER = "%%%%";
	public static final String ALTN_SPLITTER = "%%%%";

	/**
	 * BAD_DISTANCE marks a leg that could not be measured, for example with no GPS position, and
	 * drawDistance paints it in the error colour. NONE_DISTANCE marks a leg already flown on an
	 * active route. getListDistanceString prints both as NONE_STRING.
	 */
	public  static final float BAD_DISTANCE  = -2;
	public  static final float NONE_DISTANCE = -1;

	/**
	 * BAD_TIME marks an ETE or ETA that could not be worked out, and drawTime paints it in the
	 * error colour. NONE_TIME marks flown legs. getListTimeString prints both as NONE_STRING.
	 */
	public  static final long BAD_TIME = -1;
	public  static final long NONE_TIME = 0;

	public  static final String NONE_STRING = "-----"; // for example HDG is "-----", if active WP is not next

	/**
	 * Stored in RouteWPT.direction by recalculate when a bearing stays outside 0..360 after
	 * normalising.
	 */
	private static final int NONE_DIRECTION = -1000;
	
	/**
	 * Static display settings filled by loadPreferences and read by the static string builders, so
	 * they are shared by every instance and keep these initial values until loadPreferences runs.
	 */
	private static 	   int 	 newWPTNotesDistUnit;
	private static boolean	 isNewWPTNotesMagnetic	= true;
	private static boolean	 displayCoordinates		= true;
	private static boolean	 displayAPT_RAD_DME		= true;
	private static boolean	 displayVOR_RAD_DME		= true;

	/**
	 * Request codes given to startActivityForResult and dispatched again in onActivityResult.
	 */
	private static final int SUMMARY_ACTIVITY		= 10108;
	private static final int VORILSLIST_ACTIVITY	= 10005;
	private static final int EDIT_VORILS_ACTIVITY	= 10006;
	private static final int EDIT_WPT_ACTIVITY		= 10007;
	private static final int ALTN_AIRPORTS_ACTIVITY = 10110;
	private static final int METAR_ACTIVITY			= 10109;
	private static final int NOTAM_QUERY_ACTIVITY	= 10111;
	private static final int NOTAM_LIST_ACTIVITY	= 10112;
	private static final int AIRCRAFT_LIST_ACTIVITY	= 10113;
	private static final int EXPORT_FLIGHT_LOG_ACTIVITY	= 10114;

	/**
	 * endAction values for recalculateElevThread: END_ACTION_ALTITUDE_SET makes the thread open
	 * the altitude dialog once terrain is known. The MENUITEM_ ids below are the waypoint
	 * context-menu items handled in onContextMenuItemPressed.
	 */
	private static final int END_ACTION_NOTHING			= 0;
	private static final int END_ACTION_ALTITUDE_SET	= 1;
	private static final int MENUITEM_DELETE_WPT		= 10000;
	private static final int MENUITEM_MOVE_UP			= 10001;
	private static final int MENUITEM_MOVE_DOWN			= 10002;
	private static final int MENUITEM_EDIT_WPT			= 10003;
	private static final int MENUITEM_SET_ORDER			= 10005;
	private static final int MENUITEM_SHOW_WPT			= 10004;
	private static final int MENUITEM_VHF				= 10006;
	private static final int MENUITEM_PDF				= 10007;
	private static final int MENUITEM_SHOW_IN_MAP		= 10008;
	private static final int MENUITEM_SHOW_IN_MAP_ACTIVE= 10009;
	private static final int MENUITEM_SEND_COORD		= 10010;	
	private static final int MENUITEM_TOOLS_ROOT		= 10011;	// root menu item
	private static final int MENUITEM_WPT_METAR			= 10013;
	private static final int MENUITEM_SRSS				= 10014;
	private static final int MENUITEM_WPT_NOTAM			= 10015;

	/**
	 * Values of the ApplyWind and ApplyAlt extras returned by the waypoint editor;
	 * saveEditedChanges copies the edited waypoint's wind or altitude to no other waypoint, to all
	 * of them, or only to the ones after it.
	 */
	public  static final int APPLY_TO_THIS_WPT_ONLY	= 0;
	public  static final int APPLY_TO_ALL_WPTS		= 1;
	public  static final int APPLY_TO_NEXT_WPTS		= 2;

	/**
	 * Name of the route last opened in the map editor; onMapPressed compares it with the current
	 * route to decide whether to hand the last waypoint to the map.
	 */
	public  static String mLastMapEditedRoute   = "";

	/**
	 * colorIcao is replaced from R.color.icao_code in onCreate; because both colours are static,
	 * the last instance to start sets them for all.
	 */
	private static int  colorCrs	= Color.argb(255, 0, 255, 0);
	private static int  colorIcao	= Color.argb(255, 255, 255, 255);
	private  ProgressDialog progressDialog;
	private  WPItemsAdapter adapter;
	private  ArrayList<RouteWPT> wpList = null;
	private  SwipeDetector swipeDetector = new SwipeDetector();
	private  String  originalRouteName="";
	private  String  routeName = "";
	private  String  currentPath = "";
	private  String  pathForNavItemList = "";
	/**
	 * Index of the waypoint sent to an editor; the two save handlers write the result back at this
	 * index and do nothing while it is -1.
	 */
	private  int     editedPos	= -1;

	/**
	 * wasEdited drives the save question in onBackPressed; isActive selects the navigation layout
	 * and read-only behaviour; isFromEdit means the list comes back from the map editor.
	 */
	private  boolean wasEdited	= false;
	private  boolean isActive	= false;
	private  boolean isFromEdit	= false;
	private  boolean showUTC	= true;

	/**
	 * Shortest allowed leg in kilometres, checked by CheckRoute and overwritten by
	 * loadPreferences.
	 */
	private static float minWPTDist_km = 0.458f;
	/**
	 * Hand-off between mapEdit and the next onCreate started with IsFromEdit: mapEdit stores
	 * aircraft, departure and alternates here before finishing, and onCreate and FillListBoxThread
	 * read them back, clearing altnAirportsMapEdit after use.
	 */
	private static RouteListItem   routeListItemMapEdit;
	private static NavItem[]       altnAirportsMapEdit;

	
	/**
	 * Search radius for the nearest airport and VOR strings; LoadActivityPreferences converts the
	 * preference into metres.
	 */
	private float nearestRangeMetre = 100000f;

	private boolean hideUI = false;
	
	/**
	 * Created only for active routes by SetTimer and cancelled in onDestroy.
	 */
	private Timer 	timer = null;

	/**
	 * Set around programmatic setText calls in fillAircraft so the cruise-speed watcher does not
	 * treat them as user edits and mark the route changed.
	 */
	private boolean isSpeedEditListenerLocked = false;

	/**
	 * Field initialisers run before this body, so these assignments restate the defaults; both
	 * alternate-airport slots always hold a NavItem, so code that indexes [0] and [1] never meets
	 * null.
	 */
	public RouteEdit()
	{
		hideUI = FIFActivity.enableHideAndroidUIOtherScreens();
		adapter = null;
		wpList	= new ArrayList<RouteWPT>();
		wasEdited	= false;
		isActive	= false;
		isFromEdit	= false;
		showUTC		= true;
		nearestRangeMetre = 100000f;
		timer = null;
		isSpeedEditListenerLocked = false;

		altnAirports = new NavItem[2];		// 2 airports, indexes 0 and 1
		for( int i = 0; i < altnAirports.length; i++ )
		{
			altnAirports[i] = new NavItem();
		}
		aircraftItem = new AircraftItem();

		isDefaultAircraft = false;
		departureTime = 0;
		
		isFullToolBarDisplayed = true;
		
	}

	/**
	 * Aircraft whose cruise TAS and fuel flow feed recalculate; onCreate replaces a missing one,
	 * or one with an empty registration, by the default aircraft.
	 */
	private AircraftItem aircraftItem; 
	
	private NavItem[] altnAirports = new NavItem[2];

	private boolean   isDefaultAircraft = false; // true when the default aircraft is used

	/**
	 * Planned departure in epoch milliseconds; 0 means not set, which blanks the departure button
	 * and leaves ETAs at 0 for routes that are not active.
	 */
	private long departureTime;

	private boolean isFullToolBarDisplayed;
	
	/**
	 * Carries the editing state across a configuration change: onRetainNonConfigurationInstance
	 * fills it and onCreate restores from it instead of reloading waypoints from the database.
	 */
	public class SavedState
	{
		private  ArrayList<RouteWPT> wpList;
		private  NavItem[] mAltnAirports;
		private  boolean   mWasEdited;
		private  AircraftItem mAircraft;

		private long departureTime;
		private boolean isDefaultAircraft;

		private boolean isFullToolBarDisplayed;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FIFActivity.SetScreen(this);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Non-null only when the activity is recreated after a configuration change.
		final SavedState ss = (SavedState) getLastNonConfigurationInstance();
		LoadActivityPreferences();

		Intent intent = getIntent();
		if( intent.hasExtra("RouteName") )
		{
			originalRouteName = intent.getExtras().getString("RouteName");
		}
		if( intent.hasExtra("RoutePath") )
		{
			currentPath = intent.getExtras().getString("RoutePath");
		}
		// ThisRouteIsActive switches to the navigation layout and starts with the small toolbar;
		// the headline reads Paused route when RouteEngine reports a pause.
		if( intent.hasExtra("ThisRouteIsActive") )
		{
			isActive = true;
			isFullToolBarDisplayed = false;
			setContentView(R.layout.route_edit_active);
			if(RouteEngine.IsPaused())
			{
				TextView textView = (TextView)findViewById(R.id.headingInfo);
				textView.setText("Paused route");
			}
		}
		else 
		{
			setContentView(R.layout.route_edit);
		}
		// Returning from the map editor: the names and edited flag come from RouteMapEdit, the
		// hint shows the editor's edited state, and aircraft and departure come from the static
		// hand-off filled by mapEdit.
		if( intent.hasExtra("IsFromEdit") )
		{
			routeName       = RouteMapEdit.GetName();
			originalRouteName = RouteMapEdit.GetOriginalName();
			isFromEdit = true;
			SetRouteNameHint(RouteMapEdit.GetEdited(), true);
			setRouteName(routeName);

			setValuesFromMapEdit(routeListItemMapEdit); 
		}
		else
		{
			setRouteName(originalRouteName);
		}

		Tools.SetListDivider(this, getListView());

		// A long tap opens the custom waypoint menu for the tapped row instead of the system
		// context menu.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0,	View arg1, int arg2, long arg3)
				{
					FIFActivity.LongTapAction(100, RouteEdit.this);
					onCreateCustomContextMenu(arg2);
					return true;
				}
			}
		);

		Resources resources = getResources();
		colorIcao			= ResourcesCompat.getColor(resources, R.color.icao_code, null);

		// Fresh start: for a saved route only its aircraft is read here and the waypoints load on
		// a worker thread; a new unnamed route only updates the buttons. On recreation the
		// retained objects are reused and the list is redrawn without the database.
		if (ss == null) {
			// probably entered fresh
			if (!isFromEdit && !originalRouteName.isEmpty())
			{
				RouteListItem routeListItem = FIFDatabase.getRouteListItemStatic(currentPath, originalRouteName);
				if( routeListItem != null )
				{
					aircraftItem = routeListItem.aircraftItem;
				}

			}
			// Load when there is a saved route name to read or a map-editor list to pull in.
			if( originalRouteName.length() > 0 || isFromEdit )
			{
				FillListBoxThread();
			}
			else
			{
				// add a new route
				EnableButtons();
			}
		} else {
			wpList = ss.wpList;
			altnAirports = ss.mAltnAirports;
			wasEdited = ss.mWasEdited;

			// restore state variables
			departureTime = ss.departureTime;
			aircraftItem = ss.mAircraft;
			isDefaultAircraft = ss.isDefaultAircraft;
			isFullToolBarDisplayed = ss.isFullToolBarDisplayed;
						
			NotifyDataChanged();
			// The one-second refresh is restarted on recreation because the old instance cancelled
			// its timer in onDestroy.
			SetTimer();
		}
		ListView listView   = (ListView)getListView();	listView.setOnTouchListener(swipeDetector);
		listView.setBackgroundColor(0); // make background transparent

		setUnits();

		setTimeTypeToToolBar(showUTC);
		
		// An empty registration also counts as no aircraft, which is what SaveRoute stores for the
		// default aircraft, so a route saved with the default comes back with the default.
		if (aircraftItem == null || aircraftItem.registration.isEmpty()) {
			// no aircraft selected, use the default aircraft
			aircraftItem = AircraftItem.getDefaultAircraft(this);
			isDefaultAircraft = true;
		}
		
		fillAircraft(aircraftItem);
		setDepartureTime(departureTime);

		// show the full or small toolbar 
		if (isFullToolBarDisplayed) {
			onShowFullToolbar(null);
		}
		else {
			onShowSmallToolbar(null);
		}
		
		setListeners();
	}

	/**
	 * Wires the cruise-speed watcher and the long-press shortcuts; each view may be missing from
	 * the active layout, hence the null checks.
	 */
	private void setListeners() {
		// set edit text to cruise speed
		final EditText et = findViewById(R.id.cruiseSpeed);
		if (et != null) {
			// The watcher is attached inside a posted Runnable, after onCreate has already put the
			// initial speed into the field through fillAircraft.
			et.post(new Runnable() {
				
				@Override
				public void run() {

					et.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
							// Skips changes made by fillAircraft; a change typed by the user marks
							// the route edited and recomputes with the new speed.
							if (isSpeedEditListenerLocked) {
								return;
							}
							wasEdited = true;
							onSpeedEdited(s.toString().trim());
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}
						
						@Override
						public void afterTextChanged(Editable s) {
						}
					});
				}
			});
		}
		
		// A long press on the search button opens the search list with options instead of
		// searching directly.
		final ImageButton ikpb = (ImageButton)findViewById(R.id.findWPTButton);
		if( ikpb !=  null )
		{
			ikpb.setOnLongClickListener(
				new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View arg0)
					{
						FIFActivity.LongTapAction(100, RouteEdit.this);
						StartVORILSTextToFindActivityWithOptions();
						return true;
					}
				}
			);
		}
		
		// A long press goes back to the default aircraft; the flag is set before setNewAircraft so
		// fillAircraft shows the default-aircraft layout and locks the speed field.
		final Button selectAircraftButton = findViewById(R.id.selectAircraftButton);
		if( selectAircraftButton !=  null )
		{
			selectAircraftButton.setOnLongClickListener(
				new View.OnLongClickListener()
				{
					
					@Override
					public boolean onLongClick(View arg0)
					{
						FIFActivity.LongTapAction(100, RouteEdit.this);

						HideKeyboard();
						
						// this will set aircraft as default
						isDefaultAircraft = true;
						setNewAircraft(AircraftItem.getDefaultAircraft(RouteEdit.this));
						return true;
					}
				}
			);
		}

		// A long press clears the departure time, as 0 means not set.
		final Button departureDateTimeButton = findViewById(R.id.departureDateTime);
		if( departureDateTimeButton !=  null )
		{
			departureDateTimeButton.setOnLongClickListener(
				new View.OnLongClickListener()
				{
					
					@Override
					public boolean onLongClick(View arg0)
					{
						FIFActivity.LongTapAction(100, RouteEdit.this);

						HideKeyboard();
						setNewDeparture(0);
						return true;
					}
				}
			);
		}

		
	}
	
	/**
	 * The same list and arrays are handed over, not copies made here, so the new instance goes on
	 * editing the same objects.
	 */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		SavedState ss = new SavedState();
		ss.wpList = wpList;
		ss.mAltnAirports = altnAirports;
		ss.mWasEdited = wasEdited;
		ss.mAircraft = aircraftItem;
		
		ss.isDefaultAircraft = isDefaultAircraft;
		ss.departureTime = departureTime;
		ss.isFullToolBarDisplayed = isFullToolBarDisplayed;
		return ss;
	}

	/**
	 * With the name cleared, the next onMapPressed on a named route hands its last waypoint to the
	 * map again.
	 */
	public static void resetLastMapEditedRoute()
	{
		mLastMapEditedRoute = "";
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the one-second refresh so no further timer messages are posted for a destroyed
		// activity.
		if( timer != null )
		{
			timer.cancel();
		}
	}

	/**
	 * Returns false so the system options menu never appears; the custom menu dialog is shown
	 * instead.
	 */
	@Override
	public boolean	onPrepareOptionsMenu (Menu menu)
	{
		prepareOptionsMenu(true);
		return(false); // do not show original options menu
	}

	
	/**
	 * Builds the menu from the active or editing resource; list-changing items need at least two
	 * waypoints, METAR and NOTAM items at least one, and the UTC and local items show the current
	 * time mode as selected.
	 */
	private void prepareOptionsMenu(boolean isLongTap) {
		if (isLongTap) {
			FIFActivity.LongTapAction(100, this);
		}
		CustomMenu customMenu = new CustomMenu(this);

		customMenu.setType(1);

		customMenu.setColumnNum(2, 2);

		customMenu.setInteligentLandscape(true);
		
		if (isActive) {

			// createMenu returning false leaves without showing anything.
			if (!customMenu.createMenu(R.menu.route_edit_menu_active)) return;
		}
		else {
			if (!customMenu.createMenu(R.menu.route_edit_menu)) return;
			
 			customMenu.findItem(R.id.invertWPTOrder).setEnabled(wpList.size() > 1);
 			customMenu.findItem(R.id.setWind).setEnabled(wpList.size() > 1);
 			customMenu.findItem(R.id.setAltitude).setEnabled(wpList.size() > 1);
 			customMenu.findItem(R.id.otherSettings).setEnabled(wpList.size() > 1);
 		}
		if (customMenu.getItemNum() <= 0) return;
		
		CustomMenu.Item item = customMenu.findItem(R.id.routeSummary); 
		if (item != null) {

			item.setEnabled(enableRouteSummary());
		}
		
		customMenu.findItem(R.id.metarsAround).setEnabled(wpList.size() > 0);
		customMenu.findItem(R.id.notam).setEnabled(wpList.size() > 0);

		customMenu.findItem(R.id.utcTime).setSelected(showUTC);
		customMenu.findItem(R.id.localTime).setSelected(!showUTC);
		
		openOptionsCustomMenu(customMenu);
	}
	
	private void openOptionsCustomMenu(CustomMenu customMenu)
	{
		// Only one custom menu dialog is opened at a time.
		if (CustomMenuDlg.isAlreadyOpened()) {
			return;
		}
		
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, 
			customMenu, 
			-1, // no need to specify a location
			new CustomMenuDlg.OnMenuItemClickListener() {
				
				@Override
				public void menuItemPressed(int itemId, int parentItemId) {

					onCustomMenuItemPressed(itemId, parentItemId);
				}
			},
			new CustomMenuDlg.OnDetachedFromWindow() {
				
				@Override
				public void detachedFromWindow() {
				}
			}
			, hideUI
		);
		customMenuDlg.setTitleBarVisibility(1); 
		
		// Check if the activity is finishing
		if (!isFinishing()) {
			customMenuDlg.show();  
		}
	}
	
	private void onCustomMenuItemPressed(int itemId, int parentItemId) {
		
		switch(itemId) {
		// On an active route the summary needs a GPS position; NavigationEngine.currLatitude equal
		// to -1E06F is treated as having none.
		case R.id.routeSummary:
			
			if (isActive && NavigationEngine.currLatitude == -1E06F) {
				InfoEngine.Toast(this, getString(R.string.dialogs_noGPSFix), 1);
				return;
			}
			
			OpenSummary();
			break;
		case R.id.metarsAround:
			
			openMetarNearest();
			break;
		case R.id.send:
			
			shareFlightLogQuestion(true);
			break;
			
		case R.id.export:
			
			shareFlightLogQuestion(false);
			break;
			
		case R.id.notam:
			
			openNotamQueryActivity();
			
			break;
		case R.id.invertWPTOrder:
			
			invertWptOrderThread();
			break;
			
		case R.id.setWind:
			
			setWindDlg();
			break;
			
		case R.id.setAltitude:
			
			setAltitude(true);
			break;
			
		case R.id.utcTime:
			
			setTimeType(true);
			break;

		case R.id.localTime:
			
			setTimeType(false);
			break;
			
		case R.id.showInMap:
			
			showRouteInMap();
			break;
			
		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch( requestCode )
			{
			// The aircraft list returns the chosen id, which selectAircraft loads from the logbook
			// and applies.
			case AIRCRAFT_LIST_ACTIVITY:
				
				if( data.hasExtra("AircraftID") )
				{
					long aircraftID = data.getExtras().getLong("AircraftID");
					selectAircraft(aircraftID);

				}

				break;
			case VORILSLIST_ACTIVITY:

				// The chosen nav item is read and appended to the end of the list on a worker
				// thread.
				if( data.hasExtra("SelectedWPID") ) // add segments
				{
					int itemID = data.getExtras().getInt("SelectedWPID");
					AddWPFromDatabaseToListThread(itemID);
				}
				break;
			case EDIT_VORILS_ACTIVITY:
	
				// Replaces the nav item of the waypoint at editedPos with the returned serialized
				// item.
				if( data.hasExtra("Edit") && data.hasExtra("VORILS") ) // then something is selected
				{
					String vorilsStr = data.getExtras().getString("VORILS");
					SaveEditedChanges(vorilsStr);
				}
				break;
			case EDIT_WPT_ACTIVITY:

				saveEditedChanges(data);
				
				break;
			case METAR_ACTIVITY:
				
				//Nothing needs to be done  
				break;
			// Action 1 from the query creator opens the NOTAM list for the returned query; the
			// creator can also hand back an aircraft id, which is applied as well.
			case NOTAM_QUERY_ACTIVITY:
				// check if we should open notam list
				if(resultCode == RESULT_OK && data.hasExtra("NotamQueryCreator.actionKey")) {
					int resultAction = data.getExtras().getInt("NotamQueryCreator.actionKey", -1);
					if (resultAction == 1) {
						// show notam
						String queryKey = data.getExtras().getString("NotamQueryCreator.queryKey", "");
						NotamList.openNotamList(this, this,
							queryKey, RouteEdit.NOTAM_LIST_ACTIVITY); 
					}
				}

				// check if aircraft was selected
				if( data.hasExtra("AircraftID") )
				{
					long aircraftID = data.getExtras().getLong("AircraftID");
					selectAircraft(aircraftID);

				}

				break;
				
			// The export picker returns a directory and a base name; .xls is appended before the
			// export dialog opens.
			case EXPORT_FLIGHT_LOG_ACTIVITY:
				
				if( data.hasExtra("FileName") ) // then something is selected
				{
					saveFlightLogDlg(
						data.getExtras().getString("Directory"),
						data.getExtras().getString("FileName") + ".xls",
						false
					);
				}
				break;
				
			// Actions 1 and 2 leave at once with a direct-to result for the first or second
			// alternate; action 3 stores both alternates from their serialized strings and marks
			// the route edited.
			case ALTN_AIRPORTS_ACTIVITY:
	
				if (data.hasExtra("AlternateAirportActivity.Action")) 
				{
					int action = data.getExtras().getInt("AlternateAirportActivity.Action");
	
					switch (action) {
					case 1:
						ditectToAlternateAirport("RouteAltnAirportSelectedNAV1", data.getExtras().getString("AlternateAirportActivity.DirectToNavItem"));
						break;
					case 2:
						ditectToAlternateAirport("RouteAltnAirportSelectedNAV2", data.getExtras().getString("AlternateAirportActivity.DirectToNavItem"));
						break;
					case 3:
						altnAirports[0].TranslateString(data.getExtras().getString("AlternateAirportActivity.Airport1NavItem"));
						altnAirports[1].TranslateString(data.getExtras().getString("AlternateAirportActivity.Airport2NavItem"));
						wasEdited = true;
						break;
					default:
						break;
					}
				}
			default:
				break;
			}
		} else { // RESULT_CANCEL

			// Cancelling the aircraft list while the default aircraft is in use reloads the
			// default, so the display matches the current default settings.
			if (requestCode == AIRCRAFT_LIST_ACTIVITY) {
				// return default aircraft
				if (isDefaultAircraft) {
					setNewAircraft(AircraftItem.getDefaultAircraft(this));
				}
			}
		}

	}

	/**
	 * Builds the long-tap menu for one waypoint: VHF and PDF need an ICAO code and NOTAM a
	 * 4-character one. Active routes get read-only items; editing routes get a tools submenu plus
	 * edit, move, order and delete.
	 */
	public void onCreateCustomContextMenu(int position)
	{
		RouteWPT wpt;
		wpt	 = wpList.get(position);

		CustomMenu customMenu = new CustomMenu(this);

		customMenu.setType(1);

		customMenu.setInteligentLandscape(true); // automatic shift to 2 or 3 columns

		customMenu.setRootTitle(wpt.navItem.Name);
		
		customMenu.addMenuItem(MENUITEM_VHF, -1,
			getString(R.string.ContextMenu_VHF),
			"", R.drawable.icon_nearest_vhf).setEnabled(!getICAO(position).isEmpty());

		customMenu.addMenuItem(MENUITEM_PDF, -1,
				getString(R.string.ContextMenu_PDF),
				"", R.drawable.icon_nearest_pdf).setEnabled(!getICAO(position).isEmpty());
		
			
		if (isActive) { // add items for METAR and SR/SS
						
			customMenu.addMenuItem(MENUITEM_WPT_METAR, -1,
					getString(R.string.ContextMenu_METARsAround), 
					"", R.drawable.icon_nearest_metars_blue);			
		
			customMenu.addMenuItem(MENUITEM_WPT_NOTAM, -1,
				getString(R.string.ContextMenu_Notam),
				"", R.drawable.icon_notam_light).setEnabled(wpt.navItem.ICAOCode.trim().length() == 4);
				
			
			// show in map
				
			customMenu.addMenuItem(MENUITEM_SHOW_IN_MAP_ACTIVE, -1, 
					getString(R.string.ContextMenu_ShowInMap), 
					"", R.drawable.icon_show_at_map_centre_white);			
			
			// properties (read only)

			customMenu.addMenuItem(MENUITEM_SHOW_WPT, -1,
					getString(R.string.RouteEdit_WPTProperties),
					"", R.drawable.icon_edit_white);			
			
			customMenu.addMenuItem(MENUITEM_SRSS, -1, 
					getString(R.string.NavItemList_SR_SS_Calculator),
					"", R.drawable.icon_sunrise_sunset_yellow);			

			// add items for showing at other applications

			customMenu.addMenuItem(MENUITEM_SEND_COORD, -1,
				getString(R.string.ContextMenu_SendCoordinates),
				"", R.drawable.icon_show_in_another_app_white);
			
		} else { // add tools group to have enough space in menu for not active route

			// tools group
			customMenu.addMenuItem(MENUITEM_TOOLS_ROOT, -1, 
					getString(R.string.mainmenu_n_tools1), 
					"", R.drawable.icon_tools_white);
			
			// add sunrise and sunset
			customMenu.addMenuItem(MENUITEM_SRSS, MENUITEM_TOOLS_ROOT, 
					getString(R.string.NavItemList_SR_SS_Calculator),
					"", R.drawable.icon_sunrise_sunset_yellow);
		
			// add metars
			customMenu.addMenuItem(MENUITEM_WPT_METAR, MENUITEM_TOOLS_ROOT, 
				getString(R.string.ContextMenu_METARsAround),
				"", R.drawable.icon_nearest_metars_blue);
			
			// show in map
			customMenu.addMenuItem(MENUITEM_SHOW_IN_MAP, MENUITEM_TOOLS_ROOT, 
					getString(R.string.ContextMenu_ShowInMap), 
					"", R.drawable.icon_show_at_map_centre_white);			
			
			// add items for showing at other applications
			customMenu.addMenuItem(MENUITEM_SEND_COORD, MENUITEM_TOOLS_ROOT,
					getString(R.string.ContextMenu_SendCoordinates),
					"", R.drawable.icon_show_in_another_app_white);
		
			// now add main properties
			customMenu.addMenuItem(MENUITEM_EDIT_WPT, -1,
					getString(R.string.RouteEdit_WPTProperties),
					"", R.drawable.icon_edit_white);
			// Move up is disabled on the first row and move down on the last.
			customMenu.addMenuItem(MENUITEM_MOVE_UP, -1,
				getString(R.string.RouteEdit_MoveUp),
				"", R.drawable.icon_move_up_white).setEnabled(position > 0);
			customMenu.addMenuItem(MENUITEM_MOVE_DOWN, -1, 
				getString(R.string.RouteEdit_MoveDown),
				"", R.drawable.icon_move_down_white).setEnabled(position < wpList.size() - 1);
			customMenu.addMenuItem(MENUITEM_SET_ORDER, -1, 
				getString(R.string.RouteEdit_SetOrder),
				"", R.drawable.icon_duplicate_and_invert_white);
			
			customMenu.addMenuItem(MENUITEM_DELETE_WPT, -1,
					getString(R.string.RouteEdit_DeleteWPT),
					"", R.drawable.icon_delete_red);			
			
		}
		

		if (customMenu.getItemNum() <= 0) return;

		openCustomContextCustomMenu(customMenu, position);
	}
	
	private void openCustomContextCustomMenu(CustomMenu customMenu, int wptPosition)
	{
		if (CustomMenuDlg.isAlreadyOpened()) {
			return;
		}
		
		// onContextMenuItemPressed receives the listener's parentItemId and uses it as the
		// waypoint index.
		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, 
			customMenu, 
			wptPosition,
			new CustomMenuDlg.OnMenuItemClickListener() {
				
				@Override
				public void menuItemPressed(int itemId, int parentItemId) {

					onContextMenuItemPressed(itemId, parentItemId);
				}
			},
			new CustomMenuDlg.OnDetachedFromWindow() {
				
				@Override
				public void detachedFromWindow() {

				}
			}
			, hideUI
		);
		customMenuDlg.setTitleBarVisibility(1); 
		
		// Check if the activity is finishing
		if (!isFinishing()) {
			customMenuDlg.show();  
		}
	}
	
	
	
	private void onContextMenuItemPressed(int itemId, int wptPosition) {
		
		switch(itemId) {
		
		case MENUITEM_VHF:
			
			NavItemList.ShowVHF(getCountryCode(wptPosition), getICAO(wptPosition), this);
			break;
			
		case MENUITEM_PDF:
			
			NavItemList.showPDF(this, getCountryCode(wptPosition), getICAO(wptPosition), this, hideUI);
			break;
		
		case MENUITEM_SHOW_IN_MAP:
			
			showWPTInMap(wptPosition);
			break;

		case MENUITEM_SHOW_IN_MAP_ACTIVE:
			
			showWPTInMapActive(wptPosition);
			break;

		// The read-only editor for active routes, the writable one otherwise.
		case MENUITEM_SHOW_WPT:
			EditWPT_Route(wptPosition, true);
			break;

		case MENUITEM_EDIT_WPT:
			EditWPT_Route(wptPosition, false);
			break;

		case MENUITEM_SRSS:

			openSunriseSunsetDlg(wptPosition);
			break;

		case MENUITEM_MOVE_UP:
			// -1 moves the waypoint up one place and 1 moves it down one place.
			MoveItemThread(wptPosition, -1);
			break;

		case MENUITEM_MOVE_DOWN:
			
			MoveItemThread(wptPosition, 1);
			break;

		case MENUITEM_SET_ORDER:
			
			SetOrder(wptPosition);
			break;

		case MENUITEM_WPT_METAR:
			openMetarNearestWPT(wptPosition);
			break;

		case MENUITEM_DELETE_WPT:

			DeleteWPDlg(wptPosition);
			break;

		case MENUITEM_SEND_COORD:

			showCoordinatestToAntoherApplication(wptPosition);
			break;

		case MENUITEM_WPT_NOTAM:

			openNotamQuery(wptPosition);
			
			break;
			
		default:
			
			break;
		}
	}
	
	/**
	 * The range is the METAR default range preference multiplied by 1.85166f, a thousandth of the
	 * factor LoadActivityPreferences uses for nautical miles to metres.
	 */
	private void openMetarNearest() {
		// get range for metar list
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);			

		float range = MetarTafHelper.getDefaultRange(sharedPrefs) * 1.85166f;

		Intent metarIntent = new Intent(RouteEdit.this,MetarList.class);

		metarIntent.putExtra("MetarListType", 2);
		metarIntent.putExtra("MetarListRange", range);
		metarIntent.putExtra("MetarListLatitude", NavigationEngine.currLatitude);
		metarIntent.putExtra("MetarListLongitude", NavigationEngine.currLongitude);
		metarIntent.putExtra("MetarListName", originalRouteName);
		metarIntent.putExtra("MetarListRoutePath", currentPath);
		
		// get route coords string
		
		String routeCoordsStr = getRouteCoordsString();
		
		// With no waypoints the coordinate string is empty and the list is not opened.
		if (routeCoordsStr.isEmpty()) return;

		metarIntent.putExtra("RouteCoordsString", routeCoordsStr);

		startActivityForResult( metarIntent, METAR_ACTIVITY);

		
	}
	
	private void openMetarNearestWPT(int wptPosition) {
		// get range for metar list
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);			

		float range = MetarTafHelper.getDefaultRange(sharedPrefs) * 1.85166f;
		
		final RouteWPT wpt = wpList.get(wptPosition); 

		// Opens the METAR list around this waypoint's coordinates with the same range as the route
		// list.
		Tools.OpenMetarRangeActivity(this, METAR_ACTIVITY, 
				range, (float)wpt.navItem.Latitude, (float)wpt.navItem.Longitude, wpt.navItem.Name, false);
		
	}
	
	
	private void openNotamQueryActivity() {
		
		// NOTAM features are behind the licence check; without it a toast explains.
		if( FIFLicence.isNewFeaturesOk() )
		{
			Intent notamIntent = new Intent(this, NotamQueryCreator.class);
	
			NotamQuery notamQuery = new NotamQuery();
			// set initial date to today
			notamQuery.setDates(); // sets today's date for dateFrom
			
			// No query opens when the route has no waypoints or the airspace step in
			// fillNotamQuery returns false.
			if (!fillNotamQuery(notamQuery)) return;
			
			notamIntent.putExtra("NotamQueryCreator.queryKey", NotamQuery.toJson(notamQuery));
			
			startActivityForResult(notamIntent, NOTAM_QUERY_ACTIVITY);
		}
		else
		{
			InfoEngine.Toast(this, getString(R.string.newFeatures_text), 1); 
		}
		
	}
	
	private void openNotamQuery(int wptPosition) {
		
		if( FIFLicence.isNewFeaturesOk() )
		{
			Intent notamIntent = new Intent(this, NotamQueryCreator.class);
	
			NotamQuery notamQuery = new NotamQuery();
			// set initial date to today
			notamQuery.setDates(); // sets today's date for dateFrom
			
			// For one waypoint the query holds only its ICAO code.
			notamQuery.addCodesToAll(wpList.get(wptPosition).navItem.ICAOCode);
			
			notamIntent.putExtra("NotamQueryCreator.queryKey",
				NotamQuery.toJson(notamQuery));
			
			startActivityForResult(notamIntent, NOTAM_QUERY_ACTIVITY);
		}
		else
		{
			InfoEngine.Toast(this, getString(R.string.newFeatures_text), 1); 
		}
		
	}

	/**
	 * Adds origin and destination airports, then both alternates, and returns the result of adding
	 * the airspaces along the route; an empty route returns false at once.
	 */
	public boolean fillNotamQuery(NotamQuery notamQuery) {

		if (wpList.size() < 1) return false;

		RoutesList.addOriginAndDestAirportsToNotamQuery(notamQuery, wpList);

		if (altnAirports != null) {
			RoutesList.addAlternateAirportsToNotamQuery(notamQuery, altnAirports[0], altnAirports[1]);
		}

		return RoutesList.addAirspacesToNotamQuery(notamQuery, wpList);
	}
	
	
	/**
	 * Toolbar buttons call these with a view; onCreate calls them with null to restore the
	 * remembered choice.
	 */
	public void onShowFullToolbar(View view) {
		isFullToolBarDisplayed = true;
		onShowHideToolbars(View.VISIBLE, View.GONE);
	}
	public void onShowSmallToolbar(View view) {

		isFullToolBarDisplayed = false;
		
		// The small toolbar shows the route name as text, so it is refreshed from getRouteName,
		// which falls back to the hint.
		TextView routeName = (TextView) findViewById(R.id.routeName);
		if (routeName != null) {
			routeName.setText(getRouteName());
		}
		onShowHideToolbars(View.GONE, View.VISIBLE);

	}

	/**
	 * The active layout has no switchable toolbars; both full-toolbar variants are toggled because
	 * a given layout holds only one of them.
	 */
	private void onShowHideToolbars(int visibilityFull, int visibilitySmall) {
		if (isActive) {
			return;
		}
		
		TableLayout toolbar = (TableLayout) findViewById(R.id.fullToolBarPortrait); 
		if (toolbar != null) {
			toolbar.setVisibility(visibilityFull);
		}
		
		LinearLayout toolbarLandscape = (LinearLayout) findViewById(R.id.fullToolBarLandscape); 
		if (toolbarLandscape != null) {
			toolbarLandscape.setVisibility(visibilityFull);
		}
	
		LinearLayout smallToolbar = (LinearLayout) findViewById(R.id.smallToolBar); 
		if (smallToolbar != null) {
			smallToolbar.setVisibility(visibilitySmall);
		}
		

	}
	
	
	/**
	 * Opens at most one sunrise/sunset dialog, for this waypoint's coordinates.
	 */
	private void openSunriseSunsetDlg(int wptPosition) {
		
		// check if the dialog is already opened. if yes, then do not open another one
		if (SunriseSunsetDlg.IsAlreadyOpened()) {
			return;
		}
		
		final RouteWPT wpt = wpList.get(wptPosition); 

		// open dialog for SR/SS calculator
		
		SunriseSunsetDlg sunriseSunsetDlg =  new SunriseSunsetDlg(this, 
				(float)wpt.navItem.Latitude, (float)wpt.navItem.Longitude, 
				SunriseSunsetDlg.getDefaulShowUTC()
				);

		if (!isFinishing()) {
			sunriseSunsetDlg.show();
		}
	}

	private void showCoordinatestToAntoherApplication(int position) {
		
		final RouteWPT wpt = wpList.get(position); 
		
		NavItemList.openWPTInAnotherApplication(this, wpt.navItem.Latitude, wpt.navItem.Longitude);
	}

	/**
	 * Switches list rows, toolbar unit and departure button between UTC and local time, and stores
	 * the choice under RouteEditShowUTC, which LoadActivityPreferences reads on the next start.
	 */
	public void setTimeType(boolean useUTC) {
		showUTC = useUTC;
		NotifyDataChanged();
		
		setTimeTypeToToolBar(useUTC);
		
		setDepartureTime(departureTime);

		// save to settings
		SharedPreferences 		   sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor   ed = sharedPrefs.edit();
		ed.putBoolean("RouteEditShowUTC", showUTC);
		ed.commit();
	}

	/**
	 * Reads the showUTC field rather than the parameter, so callers set the field first.
	 */
	private void setTimeTypeToToolBar(boolean useUTC) {
		
		TextView textView = (TextView) findViewById(R.id.unitDeparture);
		if (textView == null) return;
		
		if (showUTC) {
			textView.setText(getString(R.string.unit_UTC));
		}
		else {
			textView.setText(getString(R.string.unit_LT));
		}
		
	}

	
	/**
	 * Needs at least two waypoints, since getRouteLegs returns empty otherwise; the aircraft is
	 * passed serialized only when it has a registration.
	 */
	private void OpenSummary()
	{
		String routeLegs = getRouteLegs();
		if(routeLegs.length() == 0) return;
		
		
		Intent summaryIntent = new Intent(RouteEdit.this, RouteSummary.class);

		summaryIntent.putExtra("RouteName", getRouteName());
		summaryIntent.putExtra("RouteLegs", routeLegs);
		summaryIntent.putExtra("IsActive", isActive);
		
		if (aircraftItem != null && !aircraftItem.registration.isEmpty()) {
			summaryIntent.putExtra("RouteSummary.aircraftJson", AircraftItem.serialize(aircraftItem));
		}
		
		startActivityForResult( summaryIntent, SUMMARY_ACTIVITY);
	}
	
	private boolean enableRouteSummary() {
		if (wpList.size() >= 2) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the summary input leg by leg with RouteCalculator.formatItemToString, using the start
	 * waypoint's declination and the end waypoint's wind. On an active route the first leg starts
	 * at the current position and runs to the active waypoint, so flown legs are left out. A leg
	 * from the last waypoint to the first alternate is added when one is set.
	 */
	private String getRouteLegs()
	{
		if(wpList.size() < 2) return "";

		int j;
		RouteWPT oldWPT, olderWPT;
		String routeLegs = "";
		if (isActive)
		{
			// j is the index of the leg that ends at the active waypoint; the made-up start point
			// holds the current coordinates.
			j = RouteEngine.GetActiveWP() -1;
			if(j < 0 || j > wpList.size()) return "";
			oldWPT = new RouteWPT();
			oldWPT.navItem.Latitude  = NavigationEngine.currLatitude;
			oldWPT.navItem.Longitude = NavigationEngine.currLongitude;
		}
		else
		{
			j = 0;
			oldWPT = wpList.get(j);
		}
		// Each step pairs the previous end point with waypoint j+1; with three waypoints and j
		// starting at 0 this gives legs 0-1 and 1-2.
		for (; j < wpList.size()-1; j++)
		{
			olderWPT = oldWPT;
			oldWPT = wpList.get(j+1);
			routeLegs += RouteCalculator.formatItemToString(olderWPT.navItem.Latitude, olderWPT.navItem.Longitude, 
					                                        oldWPT.navItem.Latitude, oldWPT.navItem.Longitude, GetDeclination(olderWPT),
					                                        oldWPT.windDir_true, oldWPT.windSpeed_kmh);
		}

		// leg from the last WPT to the first alternate airport
		String altnLeg;
		// Any exception while building the alternate leg leaves it empty so the summary still gets
		// the route legs.
		try
		{
			final RouteWPT lastWPT = wpList.get(wpList.size()-1);
			if(altnAirports != null && !altnAirports[0].Name.isEmpty())
			{
				altnLeg = RouteCalculator.formatItemToString(lastWPT.navItem.Latitude, lastWPT.navItem.Longitude,
						altnAirports[0].Latitude, altnAirports[0].Longitude, GetDeclination(lastWPT),
						lastWPT.windDir_true, lastWPT.windSpeed_kmh);
			}
			else
			{
				altnLeg = "";
			}
		}
		catch (Exception e)
		{
			altnLeg = "";
		}

		return RouteCalculator.addALTN(routeLegs, altnLeg);
	}
	
	private void setUnits() {
		
		TextView textView = (TextView) findViewById(R.id.cruiseSpeedUnit); 
		if (textView != null) {
			textView.setText(NavigationEngine.getSpeedUnitStr());
		}
		
	}

	/**
	 * Shows the aircraft and its cruise speed; with no aircraft all labels and the speed field are
	 * emptied. The default aircraft shows the extra layout, and the speed field is editable only
	 * for a chosen aircraft, never for the default or none.
	 */
	private void fillAircraft(AircraftItem aircraft) {

		EditText valueEditText = (EditText) findViewById(R.id.cruiseSpeed);
		
		if (aircraft == null || aircraft.registration.isEmpty()) {
			
			RelativeLayout aircraftLayout = (RelativeLayout) findViewById(R.id.activeAircraftLayout);
			if (aircraftLayout != null) {
				aircraftLayout.setVisibility(View.GONE);
				
			}

			TextView textView = (TextView) findViewById(R.id.selectAircraftLabel);
			if (textView != null) {
				textView.setText("");
			}

			textView = (TextView) findViewById(R.id.aircraftRegistration);
			if (textView != null) {
				textView.setText("");
			}
			
			textView = (TextView) findViewById(R.id.aircraftSpeedInfo);
			if (textView != null) {
				textView.setText("");
			}
			
			// set cruise speed edit
			isSpeedEditListenerLocked = true;

			if (valueEditText != null) {
				valueEditText.setText("");
			}

			isSpeedEditListenerLocked = false;
			
		}
		else {
			
			RelativeLayout aircraftLayout = (RelativeLayout) findViewById(R.id.activeAircraftLayout);
			if (aircraftLayout != null) {
				
				if (isDefaultAircraft) {
					aircraftLayout.setVisibility(View.VISIBLE);
				}
				else {
					aircraftLayout.setVisibility(View.GONE);
				}
			}

			TextView textView = (TextView) findViewById(R.id.selectAircraftLabel);
			if (textView != null) {
				textView.setText(aircraft.registration);
			}

			textView = (TextView) findViewById(R.id.aircraftRegistration);
			if (textView != null) {
				textView.setText(aircraft.registration);
			}

			// Cruise TAS is stored in knots and converted to the display unit; 119.6 shows as 120,
			// and an unset value leaves the field blank.
			float cruiseTas = NavigationEngine.convertSpeed(aircraft.cruiseTAS_kt,
					0, NavigationEngine.getSpeedUnit());
			
			// Locked so the setText below does not reach onSpeedEdited.
			isSpeedEditListenerLocked = true;
			
			if (valueEditText != null) {
				valueEditText.setText(cruiseTas == -1E06F ? "" : "" + (int)(cruiseTas + 0.5f));
			}
			
			setCruiseSpeedInfo(cruiseTas);

			isSpeedEditListenerLocked = false;
			
		}

		if (valueEditText != null) {
			// edit only for custom aircraft
			valueEditText.setEnabled(aircraft == null || aircraft.registration.isEmpty() 
					|| isDefaultAircraft ? false : true);
		}
		
	}

	/**
	 * An unset speed shows ??? with the unit, otherwise the value rounded to a whole number.
	 */
	private void setCruiseSpeedInfo(float cruiseTas) {
		
		TextView textView = (TextView) findViewById(R.id.aircraftSpeedInfo);

		if (cruiseTas == -1E06F) {
			if (textView != null) {
				textView.setText("??? " + NavigationEngine.getSpeedUnitStr());
			}
		}
		else {
			
			String speedStr = "" + (int)(cruiseTas + 0.5f);
			// add speed unit
			if (textView != null) {
				textView.setText(speedStr + " " + NavigationEngine.getSpeedUnitStr());
			}
		}
		
	}
	
	/**
	 * Each waypoint adds ';lon,lat' with longitude first, so two points give
	 * ';14.0,50.0;15.0,49.0' with a leading semicolon.
	 */
	private String getRouteCoordsString()
	{
		int numWPT = wpList.size(); 
		if( numWPT < 1 ) return "";
		
		String coordString = "";

		for (int i = 0; i < numWPT; i++)
		{
			final RouteWPT wpt = wpList.get(i);
			coordString += ";" + wpt.navItem.Longitude  + "," + wpt.navItem.Latitude;
		}
		
		return coordString;
	}

	/**
	 * Runs on a worker thread: appends the item, then message 7 redraws and selects the new last
	 * row, 25 updates the buttons, and the hint update marks the route edited and clears terrain
	 * data.
	 */
	private void AddOneWPT(int itemID)
	{
		AddWPFromDatabaseToList(itemID);
		Tools.SendMessage(7, wpList.size()-1, handlerProgress, "");
		Tools.SendMessage(25, 0, handlerProgress, "");
		SetRouteNameHint(true, true);
	}

	private void AddWPFromDatabaseToListThread(final int itemID)
	{
		progressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Adding), getString(R.string.dialogs_PleaseWait), true);
		Thread thread = new Thread()
		{
			public void run()
			{
				AddOneWPT(itemID);
			}
		};
		thread.start();
	}

	/**
	 * Refuses to move row 0 up; the worker removes the item and reinserts it shift places away,
	 * then selects it at its new index.
	 */
	private void MoveItemThread(final int pos, final int shift)
	{
		if( shift == -1 ) // move up
		{
			if( pos < 1 ) return;
		}
		else if( shift == 1 ) // move down
		{
			if( pos >= wpList.size() ) return;
		}
		progressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Moving), getString(R.string.dialogs_PleaseWait), true);
		Thread thread = new Thread()
		{
			public void run()
			{
				RouteWPT wpt = wpList.get(pos);
				wpList.remove(pos);
				wpList.add(pos+shift, wpt);
			    Tools.SendMessage(7, pos+shift, handlerProgress, "");
				Tools.SendMessage(25, 0, handlerProgress, "");
				SetRouteNameHint(true, true);
			}
		};
		thread.start();
	}

	/**
	 * Keeps the row in editedPos for the result handler and sends the waypoint as JSON with nulls
	 * kept; for every row but the first, the previous waypoint's name and position go along as
	 * WPT1.
	 */
	private void EditWPT_Route(int pos, boolean readOnly)
	{
		Intent EditWPT = new Intent(this, RouteWPTEdit.class);

		editedPos = pos;
		RouteWPT wpt = wpList.get(pos);
		if( readOnly ) EditWPT.putExtra("ReadOnly", "true");
		
		// convert to json
		try {
			EditWPT.putExtra("RouteEdit.WPT", new GsonBuilder().serializeNulls().create().toJson(wpt));
		}
		catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// put previous WPT if it exists
		if (pos > 0) {
			RouteWPT wptPrevious = wpList.get(pos - 1);
			EditWPT.putExtra("WPT1Name", wptPrevious.navItem.Name);
			EditWPT.putExtra("WPT1Latitude", (float)wptPrevious.navItem.Latitude);
			EditWPT.putExtra("WPT1Longitude", (float)wptPrevious.navItem.Longitude);
		}

		startActivityForResult(EditWPT, EDIT_WPT_ACTIVITY);
	}
	
	/**
	 * Result of the waypoint editor, handled on a worker thread: the returned JSON replaces the
	 * waypoint at editedPos, wind and altitude may be copied to other rows, its radial/DME strings
	 * are rebuilt, totals recalculated, and message 2 redraws the list.
	 */
	private void saveEditedChanges(Intent data) {
		if(editedPos != -1)
		{
			progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.routeEdit_SavingChanges), getString(R.string.dialogs_PleaseWait), true);
			Thread thread = new Thread()
			{
				public void run()
				{
					// get returned wpt
					
					try {
						Gson gson = new Gson();

						// A null parse result leaves the list unchanged.
						final RouteWPT returnedWpt = gson.fromJson(data.getExtras().getString("RouteEdit.WPT"), RouteWPT.class);
						if (returnedWpt == null) {
							return;
						}
						// save returned wpt to list
						wpList.set(editedPos, returnedWpt);
						

					} catch (JsonSyntaxException e) {
						e.printStackTrace();
						return;
					}
					
					int applyCompleteWind = 0; // 0 only selected, 
					int applyCompleteAlt = 0; 
					if (data.hasExtra("ApplyWind")) {
						applyCompleteWind = data.getExtras().getInt("ApplyWind", APPLY_TO_THIS_WPT_ONLY);
					}

					if (data.hasExtra("ApplyAlt")) {
						applyCompleteAlt = data.getExtras().getInt("ApplyAlt", APPLY_TO_THIS_WPT_ONLY);
					}
					
					final RouteWPT wpt = wpList.get(editedPos);
					
					// fromIndex starts at the list size, so an unknown apply value copies nothing;
					// APPLY_TO_ALL_WPTS starts at 0 and APPLY_TO_NEXT_WPTS after the edited row.
					// With five rows, editedPos 2 and NEXT, rows 3 and 4 get the wind.
					int fromIndex, toIndex;
					if (applyCompleteWind != APPLY_TO_THIS_WPT_ONLY) {
						
						toIndex   = wpList.size();
						fromIndex = toIndex; 
						
						switch (applyCompleteWind) {
						
						case APPLY_TO_ALL_WPTS:
							fromIndex = 0;
							break;
							
						case APPLY_TO_NEXT_WPTS:
							fromIndex = editedPos + 1;
							break;

						}
						
						for (int i = fromIndex; i < toIndex; i++) {
						
							if (i == editedPos) continue; // skip edited WPT
							
							RouteWPT aWpt = wpList.get(i);

							aWpt.windDir_true = wpt.windDir_true;
							aWpt.windSpeed_kmh = wpt.windSpeed_kmh;
						}		
						
					}
					
					// Altitude and altitude type follow the same range rules as the wind.
					if (applyCompleteAlt != APPLY_TO_THIS_WPT_ONLY) {
						
						toIndex = wpList.size();
						fromIndex = toIndex; 
						
						switch (applyCompleteAlt) {
						
						case APPLY_TO_ALL_WPTS:
							fromIndex = 0;
							break;
							
						case APPLY_TO_NEXT_WPTS:
							fromIndex = editedPos + 1;
							break;

						}
						
						for (int i = fromIndex; i < toIndex; i++) {
						
							if (i == editedPos) continue; // skip edited WPT
							
							RouteWPT aWpt = wpList.get(i);
							
							aWpt.altitude = wpt.altitude;
							aWpt.altitudeType = wpt.altitudeType;
						}		
						
					}
					

					create_RAD_DME_Strings(wpt);

					recalculate();
					// Marks the route edited but keeps the per-leg terrain values.
					SetRouteNameHint(true, false);

					Tools.SendMessage(2, 0, handlerProgress, "");

				}
			};
			thread.start();
		}

	}

	
	/**
	 * Result of the nav-item editor on a worker thread: the item at editedPos is rebuilt from its
	 * serialized string, its radial/DME strings are rebuilt, and terrain data is cleared as after
	 * any change of waypoints.
	 */
	private void SaveEditedChanges(final String vorilsStr)
	{
		if(editedPos != -1)
		{
			progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.routeEdit_SavingChanges), getString(R.string.dialogs_PleaseWait), true);
			Thread thread = new Thread()
			{
				public void run()
				{
					final RouteWPT wpt = wpList.get(editedPos);
					wpt.navItem.TranslateString(vorilsStr);

					create_RAD_DME_Strings(wpt);
					
					SetRouteNameHint(true, true);
					Tools.SendMessage(2, 0, handlerProgress, "");
				}
			};
			thread.start();
		}
	}

	/**
	 * ICAO 'ABCD' with name 'TOWN' gives 'ABCD TOWN'; an empty code, or a name that already
	 * contains the code, gives the name alone.
	 */
	private String GetNameForListBox(final RouteWPT wpt)
	{
		if( wpt.navItem.ICAOCode.length() == 0 || wpt.navItem.Name.contains(wpt.navItem.ICAOCode) )
		{
			return(wpt.navItem.Name);
		}
		else
		{
			return( wpt.navItem.ICAOCode + " " + wpt.navItem.Name );
		}
	}
			
	/**
	 * Magnetic declination at the waypoint for 1000 m altitude and the current time, from
	 * Android's GeomagneticField, where east is positive.
	 */
	private float GetDeclination(final RouteWPT wpt)
	{
		GeomagneticField geomagneticField = new GeomagneticField(
			(float)wpt.navItem.Latitude,
		    (float)wpt.navItem.Longitude, 1000,
		    System.currentTimeMillis()
		);

		return geomagneticField.getDeclination();
	}
	
	/**
	 * Converts minWPTDist_km from unit 1, kilometres here, to the requested unit for messages.
	 */
	public static float getMinWPTDist(int unit)
	{
		return NavigationEngine.convertDist(minWPTDist_km, 1, unit);
	}


	/**
	 * Needs two waypoints and every leg at least minWPTDist_km long; legDistance is in the display
	 * unit and is converted to kilometres first, so it must be current from recalculate.
	 */
	public boolean CheckRoute()
	{
		if(wpList.size() < 2)
		{
			InfoEngine.Toast(this, R.string.routeEdit_TwoWPTs, 0);
			return(false);
		}
		for(int i = 1; i < wpList.size(); i++)
		{
			// check if some WPTs are too close to each other
			if(NavigationEngine.convertDist(wpList.get(i).legDistance, NavigationEngine.getDistUnit(), 1) < minWPTDist_km)
			{
				InfoEngine.Toast(this, getString(R.string.routeEdit_MinDistance) + " " + String.format("%.3f", getMinWPTDist(NavigationEngine.getDistUnit())) + " " + NavigationEngine.getDistUnitStr(), 0);
				return(false);
			}
		}
		return(true);
	}

	/**
	 * Created with the activity on the UI thread, so worker threads post to it through
	 * Tools.SendMessage and every view change happens here. The int payload is read from the
	 * bundle key total and text from message.
	 */
	Handler handlerProgress = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int prog;
			String str = msg.getData().getString("message");
			if( str == null ) str = "";

			switch( msg.what )
			{
			// 1, 4 and 5 set progress value, text and maximum on the open progress dialog.
			case 1:
				prog = msg.getData().getInt("total");
				progressDialog.setProgress(prog);
				break;

			// 3 shows the text as a toast.
			case 3:
				InfoEngine.Toast(RouteEdit.this, str, 1);
				break;

			case 33: // route name hint
				if( isActive == false )
				{
					EditTextWithDelete et = (EditTextWithDelete)findViewById(R.id.routeNameEdit);
					if (et != null) et.setHint(str);
				}

				break;

			case 4:

				progressDialog.setMessage(str);
				break;

			case 5:
				prog = msg.getData().getInt("total");
				progressDialog.setMax(prog);
				break;

			// 6 only selects the row given in total.
			case 6:
				prog = msg.getData().getInt("total");
				setSelection(prog);
				break;

			// 37 only closes the progress dialog.
			case 37:
				dismissProgressDlg();
				break;

			case 2:
			case 7:
				// 7 selects the item given in "total", 2 selects nothing
				prog = msg.what == 7 ? msg.getData().getInt("total") : -1;
				NotifyDataChanged();
				if( prog >= 0 )
				{
					setSelection(prog);
				}
				dismissProgressDlg();

				HideKeyboard();
				EnableButtons();

				break;

			// 23 is the timer tick: recompute and redraw with the latest position.
			case 23:
				UpdateList();
				break;

			// 48 and 47 carry a string resource id for the progress text or a toast.
			case 48:
				if( progressDialog != null ) progressDialog.setMessage(getString(msg.getData().getInt("total")));
				break;

			case 47:
				InfoEngine.Toast(RouteEdit.this, getString(msg.getData().getInt("total")), 1);
				break;

			// 42 means the search matched several items: close progress and open the search list
			// with the text.
			case 42:
				dismissProgressDlg();
				StartVORILSTextToFindActivity(str, false);
				break;

			// 36 means an export for sending is done: mail the file whose path is in the text.
			case 36:
				
				dismissProgressDlg();
				
				Tools.SendFileByEmail(RouteEdit.this, str, getRouteName());
				break;
				
			// 25 re-evaluates which buttons are enabled after the list changed.
			case 25:
				
				EnableButtons();
				break;
		
			// 78 means the terrain pass finished: redraw and close progress.
			case 78:
				
				NotifyDataChanged();
				dismissProgressDlg();
				break;
				
			// 101 opens the altitude dialog after a terrain pass, with recalculation off so a
			// failed pass cannot start another.
			case 101:
				setAltitude(false);
				break;
			// 34 inverts the route name after the waypoint order was inverted.
			case 34:
				invertRouteName();
				break;
			default:
				break;
			}

		}
	};
	
	

	/**
	 * Opens the nav item list in selection mode, preset with the search text; its pick returns
	 * under VORILSLIST_ACTIVITY and is appended.
	 */
	private void StartVORILSTextToFindActivity( String nameAndICAO, boolean isWithOptions )
	{
		Intent VORILSTextToFind = new Intent(RouteEdit.this,  NavItemList.class);
		VORILSTextToFind.putExtra("VORILSList", "Select");

		VORILSTextToFind.putExtra("NameAndICAO", nameAndICAO);
		VORILSTextToFind.putExtra("DisableSaveToPref", true);
		if (isWithOptions) {
			VORILSTextToFind.putExtra("IsWithOptions", true);
		}
			
		startActivityForResult( VORILSTextToFind, VORILSLIST_ACTIVITY );
	}

	private void StartVORILSTextToFindActivityWithOptions()
	{
		// At least two characters are needed before searching.
		final String textToFind = NavItemList.GetTextToFind((EditTextWithDelete)findViewById(R.id.findWPT));
		if( textToFind.length() <= 1 )
		{
			InfoEngine.Toast(this, R.string.error_TextTofind2Characters, 1);
			return;
		}
		StartVORILSTextToFindActivity(textToFind, true);
	}

	/**
	 * Called after each progress dialog ends, so FIFActivity.SetRequestOrientation is applied
	 * again each time, including after the terrain pass that fixed the orientation.
	 */
	private void dismissProgressDlg()
	{
		if( progressDialog != null && progressDialog.isShowing() )
		{
			try
			{
				progressDialog.dismiss();
				progressDialog		= null;
			}
			catch( Exception e )
			{
			}
		}

		FIFActivity.SetRequestOrientation(this);
	}

	/**
	 * Loads waypoints on a worker thread, either from the map editor's list, rebuilding terrain,
	 * radial/DME and sunrise data only when the editor changed it, or from the database together
	 * with the alternates. It then selects the active waypoint or nothing, sets the hint without
	 * marking the route edited, and starts the timer for active routes.
	 */
	private  void FillListBoxThread()
	{
		progressDialog = ProgressDialog.show(this, getString(R.string.dialogs_FillingListBox), getString(R.string.dialogs_PleaseWait), true);
		Thread thread = new Thread()
		{
			public void run()
			{
				if (isFromEdit) { 
					RouteMapEdit.GetEditedList(wpList);
					if(RouteMapEdit.GetEdited())
					{
						resetElev();
						updateAll_RAD_DME_strings();
						updateAll_SR_SS();
						
					}
					// check all WPT and set iconType
					CheckAPTs();
					// The alternates stashed by mapEdit are used once and the stash is cleared.
					if( altnAirportsMapEdit != null )
					{
						altnAirports = altnAirportsMapEdit;
						altnAirportsMapEdit = null;
					}
				}
				else
				{
					altnAirports = RouteEdit.readAltnAirports(currentPath, originalRouteName);
					FillListBox();
				}
				if(isActive && RouteEngine.GetActiveWP() >= 0)
					Tools.SendMessage(7, RouteEngine.GetActiveWP(), handlerProgress, "");
				else
					Tools.SendMessage(2, 0, handlerProgress, "");
				SetRouteNameHint(false, false);
				SetTimer();
			}
		};
		thread.start();
	}

	/**
	 * For item type 8 waypoints looks up a surface value by ICAO code and path id and stores it as
	 * iconType, which getView passes to NavItem.GetIconID; a path id below 0 leaves the icon
	 * unchanged.
	 */
	private boolean CheckAPTs()
	{
		final FIFDatabase database = new FIFDatabase();
		if(!database.OpenForReadOnly())
		{
			Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			return(false);
		}
		for (RouteWPT wpt : wpList)
		{
			if( wpt.navItem.ItemType == 8 )
			{
				long pathID;
				if( (pathID = database.GetVIPathID(wpt.navItem.Path, false)) >= 0L )
				{
					wpt.iconType = database.GetAPTSurface(wpt.navItem.ICAOCode, (int)pathID);
				}
			}
		}
		database.Close();
		return(true);
	}

	
	/**
	 * Only for active routes: runs at once and then every 1000 ms, posting message 23 from the
	 * timer thread so the list is recomputed with the latest position.
	 */
	private void SetTimer()
	{
		if(isActive)
		{
			timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run() {
					ResetList();
				}
			}, 0 ,1000);
		}
	}

	private void ResetList()
	{
		Tools.SendMessage(23, 0, handlerProgress, "");
	}

	/**
	 * Joins names with WPT_NOTES_SPLITTER, so A, B, C gives 'A%%%%B%%%%C'; the buffer starts with
	 * room for 15 characters per waypoint.
	 */
	public static String getWptString(ArrayList<RouteWPT> wpts)
	{
		int i, size = wpts.size();
		StringBuffer wptString = new StringBuffer(15*size);
		for( i = 0; i < size; i++ )
		{
			RouteWPT wpt = wpts.get(i);
			wptString.append(wpt.navItem.Name);
			if( i < size-1 ) wptString.append(WPT_NOTES_SPLITTER);
		}
		return( wptString.toString() );
	}

	
	
	/**
	 * Copies one calculated leg onto the waypoint at its end: times from hours to milliseconds
	 * with -1E06 EET becoming 0, and heading, ground speed and fuel as floats. ETA is departure
	 * plus total ETE, so a 10:00 departure and 1.5 h total give 11:30; without a departure ETA is
	 * 0. A missing calculator or leg resets the values.
	 */
	public static void copyCalculatorLegToRouteListItem(
		RouteWPT wpt, 
		RouteCalculator calculator,
		int legIndex,
		long departureTimeMillis 
	) {
		
		if (calculator == null) {
			resetRouteWPTCalculatedValues(wpt);
			return;
		}
		final RouteLeg leg = calculator.getLeg(legIndex);
		if (leg == null) {
			resetRouteWPTCalculatedValues(wpt);
			return;
		}
		
		// convert to millis
		wpt.legETE = leg.mLegEET_h == -1E06 ? 0 : Tools.hourToMils(leg.mLegEET_h);
		wpt.totalETE = leg.mTotalEET_h == -1E06 ? 0 : Tools.hourToMils(leg.mTotalEET_h);
		wpt.heading_true = (float)leg.mHeading_true;

		wpt.gs_kmh = (float)leg.mGS_kmh;
		wpt.legFuel = (float)leg.mLegFuel;
		wpt.totalFuel = (float)leg.mTotalFuel;
		
		if (departureTimeMillis > 0) {
			wpt.eta = departureTimeMillis + wpt.totalETE;  // ETE is in millis
		}
		else {
			wpt.eta = 0;
		}
		
	}
	
	/**
	 * Fuel for the leg to the active waypoint is fuel flow per hour times the live ETE: 30 l/h
	 * over 1,800,000 ms gives 30 × 1,800,000 / 3,600,000 = 15 l. An ETE of one second or less, or
	 * no fuel flow, leaves it unset.
	 */
	private static void fillFuelForActiveWPT(final RouteWPT wpt, final AircraftItem aircraft) {

		float fuelFlow =  aircraft != null ? aircraft.cruiseFuelFlow_l : -1E06F; 

		// consumption per hour * whole ETE to the next WP

		if (wpt.legETE <= 1000 || fuelFlow == -1E06F) { //  ETE is not calculated
			wpt.legFuel = -1E06F;
			return;
		}

		wpt.legFuel = fuelFlow * wpt.legETE / (1000.0f * 60.0f * 60.0f); // convert to litres
	}
	
	/**
	 * The unset state: zero times and -1E06F for speed, heading and fuel, which getView prints as
	 * NONE_STRING.
	 */
	public static void resetRouteWPTCalculatedValues(final RouteWPT wpt) {
		
		wpt.legETE = 0;
		wpt.totalETE = 0;
		wpt.eta = 0;
		wpt.gs_kmh = -1E06F;
		wpt.heading_true = -1E06F;
		wpt.legFuel = -1E06F;
		wpt.totalFuel = -1E06F;
		
	}
	/**
	 * ETE to the active waypoint from the live ground speed: 50 km at 100 km/h is 0.5 h, stored as
	 * 1,800,000 ms. Below 2 km/h or with a bad distance both ETEs become BAD_TIME; at 12 h or more
	 * only legETE does.
	 */
	private static void fill_ETE_ForActiveWPT(final RouteWPT wpt, float legDist_km)
	{
		// calculate ETE
		
		float GS_kmh = NavigationEngine.mGS_kmh;

		if (GS_kmh < 2f || legDist_km == BAD_DISTANCE) { // BAD loc or GPS speed not available
			
			wpt.legETE = BAD_TIME;
			wpt.totalETE = BAD_TIME;
			
		}
		else {
			
			float ET_hours = legDist_km / GS_kmh;

			if (ET_hours < 12) {

				wpt.legETE = (long)(ET_hours * (60f * 60f * 1000f));
			}
			else {
				wpt.legETE = BAD_TIME;
			}
			
		}
		
		
	}
	
	/**
	 * Fills leg values on the end waypoint of each leg, so row 0 never gets any. A RouteCalculator
	 * is used when the aircraft has a cruise TAS, giving heading, ground speed, times and fuel per
	 * leg; without one, times come from distance and the live ground speed and fuel stays unset.
	 * Active routes blank flown legs, measure the first open leg from the current position and
	 * take ETAs from the GPS clock; other routes take ETAs from departureTime.
	 */
	private void recalculate() {

		if(wpList.size() < 2) return;

		RouteCalculator routeCalculator = null;
		
		if (aircraftItem != null && aircraftItem.cruiseTAS_kt != -1E06F) {
			
			// make calculator and calculate route

			routeCalculator = new RouteCalculator();
			
			routeCalculator.fillArray(wpList, null);
			
			// Cruise TAS is converted from knots, unit 0, to unit 1 before the calculation; the
			// other arguments are passed as they stand.
			routeCalculator.calculate(
				1, 
				-1E06, 
				-1E06, 
				aircraftItem.cruiseFuelFlow_l, 
				0.0,
				NavigationEngine.convertSpeed(aircraftItem.cruiseTAS_kt, 0, 1), 
				0.0,
				0.0
			);
			
		}
		
		long totalETE = 0;
		
		float totalDist = 0f;
		float totalFuel = 0f;
		double legDist = 0;

		RouteWPT oldWPT = null;

		int j = 0;
		// wpt is the start and oldWPT the end of leg j; for [A,B,C] the legs are A→B at j=0 and
		// B→C at j=1, written into B and C.
		for(j = 0, oldWPT = wpList.get(j); j < wpList.size()-1; j++)
		{
			final RouteWPT wpt = oldWPT;
			oldWPT = wpList.get(j+1);

			float legDist_km;

			final float mGS_kmh = NavigationEngine.mGS_kmh;

			if (isActive) {
				
				// Legs ending before the active waypoint are flown: distances and times get NONE
				// values, heading, speed and fuel are unset.
				if (j < RouteEngine.GetActiveWP()-1){ // WPT is passed
					
					oldWPT.legDistance	= NONE_DISTANCE;
					oldWPT.totalDistance= NONE_DISTANCE;
					oldWPT.eta = NONE_TIME;
					oldWPT.legETE = NONE_TIME;
					oldWPT.totalETE = NONE_TIME;
					oldWPT.legFuel = -1E06F;
					oldWPT.totalFuel = -1E06F;
					
					oldWPT.heading_true = -1E06F;
					oldWPT.gs_kmh = -1E06F;
				}
				else {

					// Leg j ends at the active waypoint, so it starts at the current position;
					// without a GPS position its distance is BAD_DISTANCE.
					if (j == RouteEngine.GetActiveWP() - 1) // leg from the current position to the active WPT
					{ 
						if (NavigationEngine.currLatitude == -1E06F) {
							legDist_km = BAD_DISTANCE;
						}
						else {
							// calculate distance from last known position to next WPT
							legDist = NavigationEngine.GetDistanceBetween(
								NavigationEngine.currLatitude, NavigationEngine.currLongitude, 
								oldWPT.navItem.Latitude, oldWPT.navItem.Longitude
							);
					
							legDist_km = (float)(legDist / 1000.0);
						}
					} 
					else  // others
					{ 
						legDist = NavigationEngine.GetDistanceBetween(
							wpt.navItem.Latitude, wpt.navItem.Longitude, 
							oldWPT.navItem.Latitude, oldWPT.navItem.Longitude
						);
				
						legDist_km = (float)(legDist / 1000.0);
					}

					// calculate the final distance for WPT
					if (legDist_km == BAD_DISTANCE) { // bad position for this WPT
					
						oldWPT.legDistance = BAD_DISTANCE;
						oldWPT.totalDistance = BAD_DISTANCE;
						totalDist = BAD_DISTANCE;
					
					}
					else {
						oldWPT.legDistance = NavigationEngine.convertDist(legDist_km, 1);

						if (totalDist != BAD_DISTANCE) { // we have something from previous legs
							totalDist += oldWPT.legDistance;
						}
						oldWPT.totalDistance = totalDist;

					}
					
					RouteLeg leg = null;
					
					if (routeCalculator != null) {
						 leg = routeCalculator.getLeg(j);
					}

					// Without a calculator leg, ETE is distance over the live ground speed, so 90
					// km at 180 km/h gives 1,800,000 ms; no speed or a bad distance gives
					// BAD_TIME.
					if (leg == null) {
						
						// route calculator not used => calculate everything simply
							
						if (j == RouteEngine.GetActiveWP() - 1) {

							// we need the ETE to the next WPT for every position update
							fill_ETE_ForActiveWPT(oldWPT, legDist_km); 
							
						}
						else if (legDist_km == BAD_DISTANCE || mGS_kmh <= 0f) {
						
							oldWPT.legETE = BAD_TIME; 
						}
						else {
							oldWPT.legETE  = (long) (legDist_km / mGS_kmh * (1000.0f * 60.0f * 60.0f)); // convert to ms
						}
						
						// One BAD_TIME leg makes the running total bad for the rest of the route.
						if (totalETE != BAD_TIME && oldWPT.legETE != BAD_TIME) {
							totalETE += oldWPT.legETE;
						}
						else {
							totalETE = BAD_TIME;
						}
						
						oldWPT.totalETE = totalETE;
						
						oldWPT.legFuel = -1E06F;
						
						oldWPT.totalFuel = -1E06F;

						// Marks the times as computed, which showCalculatedItems draws in bold on
						// rows after the active one.
						oldWPT.wasET_Calculated = true;
						
					}
					else {

						// With a calculator leg, heading and ground speed come from the
						// calculation; the leg ending at the active waypoint takes ETE and fuel
						// from the live position and speed instead.
						oldWPT.heading_true = (float)leg.mHeading_true;
						
						oldWPT.gs_kmh = (float)leg.mGS_kmh;
						
						if (j == RouteEngine.GetActiveWP() - 1) {

							// we need the ETE to the next WPT for every position update
							fill_ETE_ForActiveWPT(oldWPT, legDist_km); 
							
						}
						else {
							
							oldWPT.legETE  = leg.mLegEET_h == -1E06 ? BAD_TIME :
								(long)(leg.mLegEET_h * (60.0 * 60.0 * 1000.0));
						}
								
						if (totalETE != BAD_TIME && oldWPT.legETE != BAD_TIME) {
									
							totalETE += oldWPT.legETE;
									
						}
						else {
							totalETE = BAD_TIME;
						}
								
						oldWPT.totalETE = totalETE;
								
						if (j == RouteEngine.GetActiveWP() - 1) {
										
							fillFuelForActiveWPT(oldWPT, aircraftItem);
						}
						else {
										
							oldWPT.legFuel = (float)leg.mLegFuel;
						}
								
						if (totalFuel != -1E06F) {
							totalFuel += oldWPT.legFuel;
						}
								
						oldWPT.totalFuel = totalFuel;
								
					}

					// calculate ETA

					if (totalETE > 1000 && totalETE < 24 * 60 * 60 * 1000 && NavigationEngine.mUTC > 0)
					{
						oldWPT.eta = NavigationEngine.mUTC + totalETE;
					}
					else
					{
						oldWPT.eta = BAD_TIME;
					}
				}
			}
			// route is not active
			else  {

				// Route not active: times, fuel and ETA come from the calculator and
				// departureTime, then distances straight from the coordinates, converted from km
				// (unit 1) to the display unit and summed.
				copyCalculatorLegToRouteListItem(oldWPT, routeCalculator, j, departureTime);
				
				legDist  = NavigationEngine.GetDistanceBetween(wpt.navItem.Latitude, wpt.navItem.Longitude, oldWPT.navItem.Latitude, oldWPT.navItem.Longitude);
				legDist_km = (float)(legDist / 1000.0);

				oldWPT.legDistance	= NavigationEngine.convertDist(legDist_km, 1);
				totalDist         += oldWPT.legDistance;
				oldWPT.totalDistance= totalDist;

			}
			
			// Course of the leg from its start; a negative bearing is brought into 0..360, so -90
			// becomes 270, and anything still outside becomes NONE_DIRECTION. In magnetic mode the
			// start's declination is subtracted and RepairCourse normalises the result.
			oldWPT.direction = (float)NavigationEngine.GetBearingTo(wpt.navItem.Latitude, wpt.navItem.Longitude, oldWPT.navItem.Latitude, oldWPT.navItem.Longitude);
			if(oldWPT.direction < 0 && oldWPT.direction > -360) oldWPT.direction += 360;
			if(oldWPT.direction < 0 || oldWPT.direction > 360) 
				{
				oldWPT.direction = NONE_DIRECTION;
				}
			else
				if(NavigationEngine.ShowMagnetic)
				{
					oldWPT.direction = NavigationEngine.RepairCourse(oldWPT.direction - GetDeclination(wpt));
				}
			
		}
	}

	/*
	  findWPT button pressed
	*/
	public  void onfindWPTButtonPressed( View view )
	{
		// Searches on a worker thread: no match shows a toast, exactly one is added at once, more
		// than 1000 are refused, and any other count opens the list with the text.
		final String textToFind = NavItemList.GetTextToFind((EditTextWithDelete)findViewById(R.id.findWPT));
		if( textToFind.length() <= 1 )
		{
			InfoEngine.Toast(this, R.string.error_TextTofind2Characters, 1);
			return;
		}
		progressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Searching), getString(R.string.dialogs_PleaseWait), true);
		Thread thread = new Thread()
		{
			public void run()
			{
				final FIFDatabase database = NavItemList.GetReadOnlyDatabase(37, handlerProgress);
				// A null database ends the search thread here.
				if(database == null) return;

				final Cursor getTextToFindVICursor = database.GetTextToFindVICursor(textToFind, NavItemList.mShowVFR, NavItemList.mShowIFR);
				if(getTextToFindVICursor != null)
				{
					final int count = getTextToFindVICursor.getCount();
					switch(count)
					{
					case 0:
						Tools.SendMessage(47, R.string.routeEdit_WPTNotFound, handlerProgress, "");
						Tools.SendMessage(37, 0, handlerProgress, "");
						break;

					case 1:
						NavListItem navItem = new NavListItem();
						getTextToFindVICursor.moveToFirst();
						if(database.FillVILItemForListBox(navItem, getTextToFindVICursor, false, false) == true)
						{
							AddOneWPT(navItem.ItemID);
						}
						else Tools.SendMessage(37, 0, handlerProgress, "");
						break;

					default:
						if(count > 1000)
						{
							Tools.SendMessage(47, R.string.routeEdit_TooManyWPTs, handlerProgress, "");
							Tools.SendMessage(37, 0, handlerProgress, "");
						}
						else Tools.SendMessage(42, 0, handlerProgress, textToFind);
						break;
					}
					getTextToFindVICursor.close();
				}
				database.Close();
			}
		};
		thread.start();
	}

	
	/*
	   onAlternateAirportsPressed
	  */
	public  void onAlternateAirportsPressed( View view )
	{
		// Sends both alternates as file strings plus the time mode; the answer comes back under
		// ALTN_AIRPORTS_ACTIVITY.
		Intent alternateAirportIntent;

		alternateAirportIntent = new Intent( this, AlternateAirportActivity.class);
		
		if(isActive)
		{
			alternateAirportIntent.putExtra("ThisRouteIsActive", true);
		}

		alternateAirportIntent.putExtra("AlternateAirportActivity.Airport1NavItem", altnAirports[0].FormatStringToFile());
		alternateAirportIntent.putExtra("AlternateAirportActivity.Airport2NavItem", altnAirports[1].FormatStringToFile());
		alternateAirportIntent.putExtra("AlternateAirportActivity.showUTCKey", showUTC);

		startActivityForResult(alternateAirportIntent, ALTN_AIRPORTS_ACTIVITY );
	}
	
	public void onCancelPressed( View view )
	{
		onBackPressed();
	}

	public void onClosePressed( View view )
	{
		onBackPressed();
	}
	

	@Override
	public void onBackPressed()
	{
		if(isActive)
		{
			finishActivity();
		}
		
		final String idlRouteName = getRouteName();
		
		// Leaves at once when nothing changed and the name equals the original ignoring case;
		// otherwise asks, with OK running the same save as the save button and cancel leaving
		// without saving.
		if( wasEdited == false && !(originalRouteName.compareToIgnoreCase(idlRouteName) != 0))
		{
			finishActivity();
		}
		else
	{
		MessageDlg messageDlg = new MessageDlg(
			RouteEdit.this, 
			new MessageDlg.CancelListener() {
				
				@Override
				public void cancelPressed() {
					finishActivity();
				}
			}, 
			new MessageDlg.OKListener() {
				
				@Override
				public void okPressed(String note) {
					
					onSaveChangesPressed(null);
					
				}
			}
			, hideUI
		);
		messageDlg.setTitle(R.string.routeEdit_RouteEdited);
		messageDlg.setMessage(R.string.routeEdit_Save);
		messageDlg.setTitleIcon(R.drawable.stop);

		if( !isFinishing() ) messageDlg.show();
	}
	}

		
	/**
	 * Passes the current registration so the list can mark it; the choice returns under
	 * AIRCRAFT_LIST_ACTIVITY.
	 */
	public  void onSelectAircraftPressed(View view) {

		Intent aircraftListIntent;

		aircraftListIntent = new Intent(this, AircraftList.class);

		// set selector for aircraft selection
		aircraftListIntent.putExtra("SelectItemPossible", true);
		// put here selectedRegistration
		if (aircraftItem != null) {
			aircraftListIntent.putExtra("selectedRegistration", aircraftItem.registration);
		}
		
		startActivityForResult(aircraftListIntent, AIRCRAFT_LIST_ACTIVITY);
		
	}

	/**
	 * Opens at most one date/time dialog in the current time mode; a chosen time goes through
	 * setNewDeparture.
	 */
	public void onDepartureDateTimePressed(View view) {

		if (SetDateTimeDlg.isAlreadyOpened()) {
			return;
		}

		new SetDateTimeDlg(this, departureTime, showUTC, new SetDateTimeDlg.OnTimeChangedListener() {

			@Override
			public void timeChanged(long time) {
				setNewDeparture(time);
			}
		}, hideUI).show();
	}
	
	/**
	 * The last waypoint goes to the map only the first time a named, non-empty route is opened
	 * there; afterwards, or for an empty or unnamed route, the map opens without one.
	 * resetLastMapEditedRoute makes it pass the waypoint again.
	 */
	public  void onMapPressed( View view )
	{
		if( mLastMapEditedRoute.equalsIgnoreCase(originalRouteName) || wpList.size() <= 0 || originalRouteName.length() == 0)
		{
			mapEdit(null);
		}
		else
		{
			String lastWP  = wpList.get(wpList.size()-1).navItem.FormatStringToFile();
			mLastMapEditedRoute = originalRouteName;
			mapEdit(lastWP);
		}
	}

	/**
	 * Hands the route to the map editor and finishes: aircraft, departure and alternates go to
	 * static fields, the list and names to RouteMapEdit, and the result intent tells the caller to
	 * open the map. The next onCreate with IsFromEdit reads them back.
	 */
	public void mapEdit(String selectedWP)
	{
		altnAirportsMapEdit = altnAirports;
		routeListItemMapEdit = new RouteListItem();
		
		routeListItemMapEdit.aircraftItem = aircraftItem;
		routeListItemMapEdit.departureTime = departureTime;
		routeListItemMapEdit.isDefaultAircraft = isDefaultAircraft;

		final Intent MapToSelectPlaces = new Intent();
		MapToSelectPlaces.putExtra("RouteMapEdit", "true");
		if( selectedWP != null )
		{
			MapToSelectPlaces.putExtra("SelectedWP", selectedWP);   
		}
		setResult(RESULT_OK, MapToSelectPlaces);
		RouteMapEdit.SetActive();
		RouteMapEdit.PutEditedList(wpList);
		RouteMapEdit.ImportStringFields(currentPath, getRouteName(), originalRouteName);
		RouteMapEdit.SetEdited(wasEdited);
		HideKeyboard();
		finish();
	}

	private void setValuesFromMapEdit(RouteListItem routeListItem) {

		// Null means nothing was stashed, so the current values stay.
		if (routeListItem == null) {
			return;
		}

		departureTime = routeListItem.departureTime;
		aircraftItem = routeListItem.aircraftItem;
		isDefaultAircraft = routeListItem.isDefaultAircraft;
	}
	
	/**
	 * Two empty items, so callers indexing [0] and [1] never meet null.
	 */
	public static NavItem[] getEmptyAltnAirports() {
		
		NavItem[] altAirports = new NavItem[2];
		for( int i = 0; i < altAirports.length; i++ )
		{
			altAirports[i] = new NavItem();
		}
		
		return altAirports;
		
	}
	
	/**
	 * Reads the alternates of a saved route; a failed open, a null result or any exception gives
	 * two empty items instead.
	 */
	public static NavItem[] readAltnAirports(final String routePath, final String routeNameStatic ) {
		
		NavItem[] retNavArray = null;
		
		try {
			FIFDatabase fifDatabase = new FIFDatabase();
			if( !fifDatabase.OpenForReadOnly() ) return getEmptyAltnAirports();
			
			retNavArray = fifDatabase.getAltnAirports(routePath, routeNameStatic);
			
			fifDatabase.Close();
			
			if (retNavArray == null) {
				retNavArray = getEmptyAltnAirports();
			}
			
		} catch (Exception e) {
			
			retNavArray = getEmptyAltnAirports();
		}
		
		
		
		return retNavArray;
	}


	/**
	 * User edit of the cruise speed: the text is parsed and converted from the display unit to
	 * knots into the aircraft, then totals are recomputed. The info label gets the typed value
	 * unconverted because it is already in the display unit.
	 */
	private void onSpeedEdited(String speedStr) {

		// convert speed from the unit used to knots

		float speed = Tools.stringToFloat(speedStr);
		float speedKt = NavigationEngine.convertSpeed(speed, NavigationEngine.getSpeedUnit(), 0);

		Log.d("AAA", "Speed = " + speedKt);
		
		setCruiseSpeedInfo(speed);

		if (aircraftItem != null) {
			aircraftItem.cruiseTAS_kt = speedKt;
			
			recalculate();
			NotifyDataChanged();
		}

	}
	
	
	/**
	 * Validates, saves, and returns both the new and the original name so the caller can follow a
	 * rename.
	 */
	public  void onSaveChangesPressed( View view )
	{
		if(!CheckRoute())
		{
			return;
		}

		if(SaveRoute() == false) return;

		Intent intent = new Intent();
		intent.putExtra("RouteName", routeName);
		intent.putExtra("OriginalRouteName", originalRouteName);
		setResult(RESULT_OK, intent);

		finishActivity();
	}

	/**
	 * Opens the nav item list at the folder of the last added waypoint.
	 */
	public  void onNewWptPressed( View view )
	{
		Intent	VORILSTextToFind;

		VORILSTextToFind = new Intent( this,  NavItemList.class);
		VORILSTextToFind.putExtra( "VORILSList", "Select" );

		VORILSTextToFind.putExtra("SelectedPath", pathForNavItemList);  // try to obtain last used path
		VORILSTextToFind.putExtra("DisableSaveToPref", true);

		startActivityForResult( VORILSTextToFind, VORILSLIST_ACTIVITY );
	}

	/**
	 * Moves the active waypoint back by one through SetActiveWP, which returns the choice to the
	 * caller and closes this screen.
	 */
	public  void onPrevWPPressed(final View view )
	{
		if( RouteEngine.GetActiveWP() > 0 )
		{
			SetActiveWP(RouteEngine.GetActiveWP()-1);
		}
	}

	public  void onNextWPPressed( View view)
	{
		if( RouteEngine.GetActiveWP() < wpList.size()-1 )
		{
			SetActiveWP(RouteEngine.GetActiveWP()+1);
		}
	}

	/**
	 * Active route: returns StopRouteNavigation. Editing: validates and saves first, then returns
	 * RouteNavigation; a failed check or save keeps the screen open.
	 */
	public  void onStopNavigatePressed( View view )
	{

		final Intent intent  = new Intent();
		routeName = getRouteName();
		intent.putExtra("RouteName", routeName);
		intent.putExtra("OriginalRouteName", originalRouteName);
		setResult(RESULT_OK, intent);

		if(isActive)
		{
			intent.putExtra("StopRouteNavigation", "true");
		}
		else
		{
			if(CheckRoute() == false) return;
			
			if(SaveRoute() == false) return;
			
			intent.putExtra("RouteNavigation", "true");
		}
		
		finishActivity();
	}

	/**
	 * Each exit path through here clears RouteMapEdit's list so a later start does not pick up an
	 * old map edit.
	 */
	private void finishActivity() {
		// call when leaving the activity
		RouteMapEdit.DeleteList();
		HideKeyboard();
		finish();

	}
	
	/*
	 onOptionMenuPressed
	 */
	public  void onOptionMenuPressed(View view)
	{
		prepareOptionsMenu(false);
	}
	
	/**
	 * getCurrentFocus is null when no view has focus; the resulting exception is caught and
	 * printed.
	 */
	public void HideKeyboard()
	{
		try
		{
			final InputMethodManager inm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
			inm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads one nav item by id and fills the extras each row shows: surface icon for type 8, the
	 * VHF list with line breaks turned into spaces, radial/DME strings and sunrise/sunset, then
	 * appends it. Database failures post a toast and add nothing.
	 */
	private void AddWPFromDatabaseToList(int id)
	{
		final RouteWPT wpt = new RouteWPT();
		final FIFDatabase database;
		database = new FIFDatabase();
		if(!database.OpenForReadOnly())
		{
			Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			return;
		}
		
		// get the nav item from database
		wpt.navItem = database.GetVI(id);
		if (wpt.navItem == null) {
			Tools.SendMessage(47, R.string.dialogs_DatabaseReadError, handlerProgress, "");
			database.Close();
			return;
		}
		if( wpt.navItem.ItemType == 8 )
		{
			long pathID;
			if( (pathID = database.GetVIPathID(wpt.navItem.Path, false)) >= 0L )
			{
				wpt.iconType = database.GetAPTSurface(wpt.navItem.ICAOCode, (int)pathID);
			}
		}
		wpt.vhfString = database.GetVHFsToListBox(wpt.navItem.countryCode, wpt.navItem.ICAOCode).replace("\n", "   ");

		create_RAD_DME_Strings(database, wpt);

		calculateSR_SS(wpt);
		
		database.Close();

		// A new waypoint starts without altitude, as type -1 takes the default branch in getView,
		// with source 1 and order -1.
		wpt.altitude = -1f;
		wpt.altitudeType = -1;
		wpt.source = 1;

		wpt.itemOrder = -1;
		wpList.add(wpt);
		
		// Remembered so onNewWptPressed opens the list at the same folder.
		pathForNavItemList = wpt.navItem.Path;			
	}
	
	/**
	 * Date for the calculation: inactive routes use the departure when set, otherwise now; active
	 * routes always use now. A missing sunrise or sunset is stored as 0, which prints as
	 * NONE_STRING.
	 */
	private void calculateSR_SS(RouteWPT wpt) {
		
		Date date = !isActive ? (departureTime > 0 ? new Date(departureTime) : 
			new Date()) : new Date();

		SunriseSunset sunrise_sunset = new SunriseSunset(wpt.navItem.Latitude, wpt.navItem.Longitude, date, 0);

		if( sunrise_sunset.isSunrise() == true )
		{
			wpt.sunriseTime = sunrise_sunset.getSunrise().getTime();
		}
		else
		{
			wpt.sunriseTime = 0;
		}

		if( sunrise_sunset.isSunset() == true )
		{
			wpt.sunsetTime = sunrise_sunset.getSunset().getTime();
		}
		else
		{
			wpt.sunsetTime  = 0;
		}
		
	}

	/**
	 * Nearest airport and VOR strings within nearestRangeMetre, each left blank when its display
	 * preference is off.
	 */
	private void create_RAD_DME_Strings(FIFDatabase database, RouteWPT wpt) {
		
		if (displayAPT_RAD_DME) {
			wpt.nearestAPTString = getNearestAPTString(database, nearestRangeMetre,
					wpt.navItem.ItemType, wpt.navItem.ICAOCode, wpt.navItem.Latitude, wpt.navItem.Longitude);
		}
		else {
			wpt.nearestAPTString = "";
		}
		
		if (displayVOR_RAD_DME) {
			wpt.nearestVORString = getNearestVORString(database, nearestRangeMetre,
					wpt.navItem.ItemType, wpt.navItem.Latitude, wpt.navItem.Longitude);
		}
		else {
			wpt.nearestVORString = "";
		}
		
	}

	/**
	 * Opens its own read-only database and returns false, leaving the strings as they were, when
	 * that fails.
	 */
	private boolean create_RAD_DME_Strings(RouteWPT wpt) {

		FIFDatabase database = new FIFDatabase();
		if (!database.OpenForReadOnly()) {
			return false;
		}
		
		create_RAD_DME_Strings(database, wpt);
		
		database.Close();

		return true;
		
	}

	/**
	 * Rebuilds the strings of every waypoint over one database connection.
	 */
	private boolean updateAll_RAD_DME_strings() {

		FIFDatabase database = new FIFDatabase();
		if (database.OpenForReadOnly()) {
			for(int i = 0; i < wpList.size(); i++)
			{
				RouteWPT wpt = wpList.get(i);
				
				create_RAD_DME_Strings(database, wpt);
				
			}
			database.Close();
		}
		else {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Recomputes sunrise and sunset for every waypoint, for example after the departure date
	 * changed.
	 */
	private boolean updateAll_SR_SS() {
		
		FIFDatabase database = new FIFDatabase();
		if (database.OpenForReadOnly()) {
			for(int i = 0; i < wpList.size(); i++)
			{
				final RouteWPT wpt = wpList.get(i);
				
				calculateSR_SS(wpt);
				
			}
			database.Close();
		}
		else {
			return false;
		}
		return true;
	}

	
	/**
	 * Distance and radial from the named point to the waypoint, formatted 'NAME RRR DDD', so
	 * 'ABC', 5° and 12 give 'ABC 005 012'. Points closer than minRangeKm give an empty string.
	 * Distance uses newWPTNotesDistUnit and the radial is magnetic or true by
	 * isNewWPTNotesMagnetic, both rounded to whole numbers.
	 */
	public static String getDistanceRadialString(String name, double itemLatitude, double itemLongitude,
            double fixLatitude, double fixLongitude, double minRangeKm) {
		
		String distanceRadialStr = "";
	
		// calculate distance and radial
		double distMetre = NavigationEngine.GetDistanceBetween(
			itemLatitude, itemLongitude, 
			fixLatitude, fixLongitude
		);
		
		double distKm = distMetre / 1000.0;
		if (distKm < minRangeKm) {
			return distanceRadialStr;
		}
		
		
		int dist = (int)(NavigationEngine.convertDist(distKm, 1, newWPTNotesDistUnit) + 0.5);
		double directionDouble = NavigationEngine.ConsolidateBearing(
			NavigationEngine.GetBearingTo(
					itemLatitude, itemLongitude, 
					fixLatitude, fixLongitude
			)
		);
		
		
		int radial = 0;
		if (isNewWPTNotesMagnetic) {
			
			radial = (int)(NavigationEngine.RepairCourse(
					directionDouble - (double)NavigationEngine.GetDeclination((float)itemLatitude, (float)itemLongitude)) + 0.5);
		}
		else {
			radial = (int)(directionDouble + 0.5);
		}

		// Rounding 359.6 gives 360, which is written as 000.
		if (radial == 360) {
			radial = 0;
		}
		
		distanceRadialStr = String.format("%s %03d %03d", name, radial, dist);
		return distanceRadialStr;
	}
	
	/**
	 * Skips item types 1 and 4 and type-8 items with a 4-character ICAO code; otherwise finds the
	 * nearest airport within rangeMetre and formats its code, radial and distance with no minimum
	 * range.
	 */
	public static String getNearestAPTString(FIFDatabase database, double rangeMetre,
											 int itemType, String icaoCode, double fixLatitude, double fixLongitude) {
		
		String nearestAPTString = "";
		
		if (itemType == 1 || 
				itemType == 4 ||
				(itemType == 8 && icaoCode.length() == 4)) {

			return nearestAPTString;
		}
		
		String[] aptDetail;

		// prepare detail
		aptDetail = NavItem.getAptDetailArrForSearchingNearestApt();
		
		NavItem navItem = database.getNearestAPT((float)rangeMetre, (float)fixLatitude, 
        		(float)fixLongitude, true, aptDetail);
		
		if (navItem == null) {
			// not found
			return nearestAPTString;
		}
		
		nearestAPTString = getDistanceRadialString(navItem.ICAOCode, navItem.Latitude, navItem.Longitude,
				fixLatitude, fixLongitude, -1);
		
		return nearestAPTString;
	}

	/**
	 * Skipped for type 1; uses the nearest VOR with a three-letter name within rangeMetre, left
	 * blank when the waypoint is within 1.5 km of it.
	 */
	public static String getNearestVORString(FIFDatabase database, double rangeMetre,
			 int itemType, double fixLatitude, double fixLongitude) {

		String nearestVORString = "";
		
		if (itemType == 1) {
			return nearestVORString;
		}

		NavItem navItem = database.getNearestVORWithName3Letters(rangeMetre, fixLatitude, fixLongitude);
		
		if (navItem == null) {
			return nearestVORString;
		}

		nearestVORString = getDistanceRadialString(navItem.Name, navItem.Latitude, navItem.Longitude,
        		fixLatitude, fixLongitude, 1.5);
		
		return nearestVORString;
		
	}
	
	/**
	 * Same pattern for NDBs, skipped for type 4.
	 */
	public static String getNearestNDBString(FIFDatabase database, double rangeMetre,
			 int itemType, double fixLatitude, double fixLongitude) {

		String nearestNDBString = "";
		
		if (itemType == 4) {
			return nearestNDBString;
		}
		
		NavItem navItem = database.getNearestNDBWithName3Letters(rangeMetre, fixLatitude, fixLongitude);
		
		if (navItem == null) {
			return nearestNDBString;
		}

		nearestNDBString = getDistanceRadialString(navItem.Name, navItem.Latitude, navItem.Longitude,
        		fixLatitude, fixLongitude, 1.5);
		
		return nearestNDBString;
		
	}
	
	
	/**
	 * Returns the position as a string under WPSelected and closes; the caller makes it the active
	 * waypoint.
	 */
	public void SetActiveWP(int position)
	{
		Intent intent  = new Intent();
		intent.putExtra("WPSelected", "" + position);
		setResult(RESULT_OK, intent);
		finishActivity();
	}

	/**
	 * Returns the serialized alternate under the NAV1 or NAV2 key and closes.
	 */
	private void ditectToAlternateAirport(final String airportID, final String stringItem) {

		Intent intent = new Intent();
		intent.putExtra(airportID,
				stringItem);
		setResult(RESULT_OK, intent);
		finishActivity();
	}

	/**
	 * Adapter over wpList itself, so list changes appear after notifyDataSetChanged. Row 0 shows
	 * units in place of values, and the active waypoint's row uses the NAV1 colour.
	 */
	class WPItemsAdapter extends ArrayAdapter<RouteWPT>
	{
		WPItemsAdapter()
		{
			super(RouteEdit.this, R.layout.route_edit_row, wpList);
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)  {
				row = getLayoutInflater().inflate(R.layout.route_edit_row, parent, false /* attachToRoot */);
			}

			final RouteWPT wpt = wpList.get(index);

			// -1 is the int of opaque white, used on rows other than the active waypoint.
			int fontColor = -1;

			int icaoColor = isNAV1(index) ? FIFRenderer.COLOR_NAV1_INT : colorIcao;
			fontColor = isNAV1(index) ? FIFRenderer.COLOR_NAV1_INT : -1;

			TextView tv;

			// set NAV1 color to separate labels
			tv = (TextView)row.findViewById(R.id.etelabel);
			tv.setTextColor(fontColor);
			
			tv = (TextView)row.findViewById(R.id.etalabel);
			tv.setTextColor(fontColor);
			
			tv = (TextView)row.findViewById(R.id.altlabel);
			tv.setTextColor(fontColor);
			
			tv = (TextView)row.findViewById(R.id.srsslabel);
			tv.setTextColor(fontColor);

			// WPT name
			tv			= (TextView)row.findViewById(R.id.wpname);
			tv.setTextColor(icaoColor);
			tv.setText(GetNameForListBox(wpt));

			// WPT notes
			tv			=  (TextView)row.findViewById(R.id.wpnotes);
			if (wpt.navItem.Notes.isEmpty()) {
				tv.setVisibility(View.GONE);
			}
			else {
				tv.setVisibility(View.VISIBLE);
				tv.setText(wpt.navItem.Notes);
				tv.setTextColor(icaoColor);
			}
			
			// WPT coordinates
			String coordinateStr = "";
			
			// Coordinates appear only while editing and when the preference allows them.
			if (displayCoordinates && !isActive) {
				coordinateStr = Tools.getRouteCoordinateString(wpt.navItem.Latitude,
						wpt.navItem.Longitude);
			}
			
			drawPositionInfo(row, R.id.wpCoord, coordinateStr, icaoColor);
			
			// nearest VOR/DME
			coordinateStr = wpt.nearestVORString;
			
			drawPositionInfo(row, R.id.wpVOR, coordinateStr, icaoColor);

			// nearest APT/RWY
			coordinateStr = wpt.nearestAPTString;
			
			drawPositionInfo(row, R.id.wpAPT, coordinateStr, icaoColor);

			
			// ELEV/ELEV VFR
			tv			= (TextView)row.findViewById(R.id.elevlabel);
			tv.setTextColor(fontColor);
			
			ImageView elevIcon = (ImageView)row.findViewById(R.id.elevTypeIcon);

			tv			= (TextView)row.findViewById(R.id.elevValue);

			if( index == 0 ) // unit
			{
				tv.setTextColor(Color.WHITE);
				tv.setText(NavigationEngine.getAltUnitStr());
				elevIcon.setVisibility(View.INVISIBLE);
			}
			else
			{
				// Highest terrain or obstacle on the leg into this waypoint, in the altitude unit;
				// the icon shows terrain when terrain is higher than the obstacle, otherwise the
				// obstacle.
				float elev = wpt.getMaxLegElevIncludeObstacles(NavigationEngine.getAltUnit()); 
				tv.setTextColor(fontColor);
				if( elev == -1E06F ) 
				{
					tv.setText( "-----");
					elevIcon.setVisibility(View.INVISIBLE);
				}
				else
				{
					elevIcon.setVisibility(View.VISIBLE);
							
					// write terrain or obstacle elevation
					
					tv.setText( (int)(elev + 0.5f) + " " + NavigationEngine.getAltUnitStr() );

					if (wpt.legElev_m > wpt.legObst_m) {
						elevIcon.setImageResource(R.drawable.icon_terrain_green);
					}
					else {
						elevIcon.setImageResource(R.drawable.wrng_obst_lit);
					}
				}
			}

			// UTC/LT
			tv			= (TextView)row.findViewById(R.id.utclabel);
			tv.setTextColor(fontColor);
			if (showUTC) {
				tv.setText(getString(R.string.unit_UTC));
			}
			else {
				tv.setText(getString(R.string.unit_LT));
			}

			// WPT order
			tv			= (TextView)row.findViewById(R.id.wpOrder);
			tv.setTextColor(fontColor);
			// Two-digit index, so row 3 shows 03.
			tv.setText(String.format("%02d", index));

			// Direction, CRS/QDR, MAG/TRUE
			tv			= (TextView)row.findViewById(R.id.direction);
			if (isNAV1(index)) {
				tv.setTextColor(fontColor);
			}
			else {
				tv.setTextColor(colorCrs);
			}
			// Row 0 shows whether courses are magnetic or true.
			tv.setText( index == 0
					? (NavigationEngine.ShowMagnetic ? getString(R.string.unit_mag) : getString(R.string.unit_true))
					: NavItem.FormatCourse(wpt.direction));

			final TextView distTV  = (TextView)row.findViewById(R.id.distance);
			final TextView DistTV1 = (TextView)row.findViewById(R.id.wholedistance);

			drawDistance(distTV, wpt.legDistance, index, fontColor );
			drawDistance(DistTV1, wpt.totalDistance, index, fontColor );

			TextView eteTV = (TextView)row.findViewById(R.id.eteitem);
			TextView etaTV	= (TextView)row.findViewById(R.id.etawhole);
			TextView ete1TV	= (TextView)row.findViewById(R.id.etewhole);

			drawTime(eteTV, wpt.legETE, index, Calendar.HOUR, fontColor);
			drawTime(ete1TV, wpt.totalETE, index, Calendar.HOUR, fontColor);
			drawTime(etaTV, wpt.eta, index, Calendar.HOUR_OF_DAY, fontColor);

			ImageView iconIV		= (ImageView)row.findViewById(R.id.icon);
			iconIV.setImageResource(NavItem.GetIconID(wpt.navItem.ItemType, wpt.iconType, wpt.navItem.Detail));

			// Altitude
			LinearLayout altitudeLL		= (LinearLayout)row.findViewById(R.id.altitudeLayout);
			
			// Types 1, 2 and 3 draw MSL, flight level and AGL; any other value hides the altitude
			// layout, or writes ----- where the row has no such layout.
			int altType = wpt.altitudeType;
			switch( altType )
			{
			case 1: // MSL
				if (altitudeLL != null) altitudeLL.setVisibility(View.VISIBLE);
				
				DrawAltitude(row, wpt.altitude, "MSL", fontColor);
				
				break;
			case 2: // FL
				if (altitudeLL != null) altitudeLL.setVisibility(View.VISIBLE);
				
				DrawAltitude(row, "FL " + (int)wpt.altitude, "", fontColor);
				
				break;
			case 3: // AGL
				if (altitudeLL != null) altitudeLL.setVisibility(View.VISIBLE);
				
				DrawAltitude(row, wpt.altitude, "AGL", fontColor);
				
				break;
			default:
				if (altitudeLL != null) { 
					altitudeLL.setVisibility(View.GONE);
				}
				else {
					TextView altTypeView		= (TextView)row.findViewById(R.id.altType); 
					altTypeView.setText("");
										
					TextView altValueView		= (TextView)row.findViewById(R.id.altValue); 
					altValueView.setText("-----");
					altValueView.setTextColor(fontColor);
				}
				
				break;
			}
			

			// Reminder
			drawReminder(row, wpt.reminder, fontColor);
			
			// VHF
			drawVHF(row, wpt.vhfString, fontColor);
			
			// WIND
			drawWind(row, wpt, index, fontColor);

			//HDG/GS
			draw_HDG_GS(row, wpt, index, fontColor);
			
			// Sunrise/Sunset
			draw_SR_SS(row, wpt, index, fontColor);

			iconIV				= (ImageView)row.findViewById(R.id.border);
			if( wpt.fir.length() == 0 ) iconIV.setVisibility(View.GONE);
			else iconIV.setVisibility(View.VISIBLE);

			// FUEL FLOW, TOTAL FUEL
			tv = (TextView)row.findViewById(R.id.fuellabel);
			tv.setTextColor(fontColor);

			final TextView fuelItemTV = (TextView)row.findViewById(R.id.fuelItem);
			fuelItemTV.setTextColor(fontColor);
			
			final TextView fuelWholeTV = (TextView)row.findViewById(R.id.fuelWhole);
			fuelWholeTV.setTextColor(fontColor);
			
			// Row 0 shows the fuel unit; other rows convert litres to the display unit for the
			// aircraft's engine type, or show NONE_STRING, red on an active route from the active
			// waypoint onward.
			if (index == 0) {
				// write just units
				fuelItemTV.setText(AircraftItem.getFuelAmountUnitStr());
				fuelWholeTV.setText(AircraftItem.getFuelAmountUnitStr());
			}
			else {
				
				// legFuel
				if (wpt.legFuel != -1E06F && aircraftItem != null) {

					// show in selected unit and with the engine details

					float fuelAmount = wpt.legFuel / AircraftItem.litreTo(AircraftItem.getFuelFlowUnit(), 
							aircraftItem.engineType);

					fuelItemTV.setText(
							String.format("%.1f", fuelAmount) + " " + AircraftItem.getFuelAmountUnitStr() 
							);
					
				}
				else {
					
					if (isPossibleDisplayRedValue(index)) {
						fuelItemTV.setTextColor(OpenGLLabel.getErrorTextColor());
					}
					
					fuelItemTV.setText(NONE_STRING);
				}

				if (wpt.totalFuel != -1E06F && aircraftItem != null) {
					
					float fuelAmount = wpt.totalFuel / AircraftItem.litreTo(AircraftItem.getFuelFlowUnit(), 
							aircraftItem.engineType);

					fuelWholeTV.setText(
							String.format("%.1f", fuelAmount) + " " + AircraftItem.getFuelAmountUnitStr()
						); 
					
					// Total fuel is red when getFuelCheckStatus returns 2 for it.
					if (aircraftItem != null && aircraftItem.getFuelCheckStatus(wpt.totalFuel) == 2) {
						fuelWholeTV.setTextColor(OpenGLLabel.getErrorTextColor());
					}

					
				}
				else {
					
					if (isPossibleDisplayRedValue(index)) {
						fuelWholeTV.setTextColor(OpenGLLabel.getErrorTextColor());
					}

					fuelWholeTV.setText(NONE_STRING);
				}
			}

			setTimeBackground(row, R.id.linearLayout_ETA);
			setTimeBackground(row, R.id.linearLayout_SR_SS);
			
			// Bold or normal styling is applied last, after text and colours.
			showCalculatedItems(index, wpt,
				distTV, DistTV1,
				eteTV, ete1TV, etaTV, 
				fuelItemTV,
				fuelWholeTV
			);
			
			return(row);
		}

		/**
		 * The activated state lets the layout's selector switch the background for local time.
		 */
		private void setTimeBackground(View row, int layoutID) {
			
			LinearLayout timeLayout = (LinearLayout)row.findViewById(layoutID);
			if (timeLayout != null) {
				// layout is the background, we use colors from selector
				timeLayout.setActivated(showUTC ? false : true);
			}
		}
		
		
		/**
		 * An empty string hides the line.
		 */
		private void drawPositionInfo(View row, int id, String stringData, int color) {
			
			TextView valueTextView	= (TextView)row.findViewById(id);
			
			if (stringData.isEmpty()) {
				valueTextView.setVisibility(View.GONE);
			}
			else {
				valueTextView.setVisibility(View.VISIBLE);
				valueTextView.setTextColor(color);
				valueTextView.setText(stringData);
			}

		}
		
	}

	
	
	/**
	 * Lists all waypoints as '00 NAME' with this one preselected; the chosen item id is taken as
	 * the new index and this waypoint is moved there.
	 */
	private void SetOrder(int position)
	{
		final int oldPos = position;
		String [] itemNames = new String[wpList.size()];

		for (int i = 0; i < wpList.size(); i++) {
			
			final RouteWPT wpt = wpList.get(i);
			itemNames[i] = String.format("%02d %s", i, wpt.navItem.Name);
		}

		CustomMenu customMenu = new CustomMenu(this);

		customMenu.setColumnNum(1, 1);

		customMenu.setType(3);

		customMenu.setRootTitle(getString(R.string.OtherMenuHeaders_SelectWPTOrder));

		customMenu.setItems(itemNames);

		// If findItem throws, the list still opens without a preselection.
		try {   				   	
			customMenu.findItem(position).setSelected(true);
		} 
		catch (Exception e) {
		}

		CustomMenuDlg customMenuDlg = new CustomMenuDlg(this, 
			customMenu, 
			-1, // no need to specify a location
			new CustomMenuDlg.OnMenuItemClickListener() {
				
				@Override
				public void menuItemPressed(int itemId, int parentItemId) {

					final int newPos = itemId;
					
					if (newPos == oldPos) {
						return;
					}
					SetRouteNameHint(true, true);
					SetOrderThread(oldPos, newPos);
				}
			},
			new CustomMenuDlg.OnDetachedFromWindow() {
				
				@Override
				public void detachedFromWindow() {
				}
			}
			, hideUI
		);
		customMenuDlg.setTitleBarVisibility(1); 
		
		// Check if the activity is finishing
		if (!isFinishing()) {
			customMenuDlg.show();  
		}
	}

	/**
	 * Same remove and insert as a move, to any index, then selects the new position.
	 */
	private void SetOrderThread(final int oldPos, final int newPos)
	{
		progressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Moving), getString(R.string.dialogs_PleaseWait), true);
		Thread thread = new Thread()
		{
			public void run()
			{
				RouteWPT wpt = wpList.get(oldPos);
				wpList.remove(oldPos);
				wpList.add(newPos, wpt);
				Tools.SendMessage(7, newPos, handlerProgress, "");
				Tools.SendMessage(25, 0, handlerProgress, "");
				SetRouteNameHint(true, true);
			}
		};
		thread.start();
	}

	/**
	 * Deletes only after the user confirms.
	 */
	private void DeleteWPDlg(final int delPos)
	{
		MessageDlg messageDlg = new MessageDlg(
			RouteEdit.this,
			new MessageDlg.CancelListener() {
				
				@Override
				public void cancelPressed() {

					
				}
			}, 
			new MessageDlg.OKListener() {
				
				@Override
				public void okPressed(String note) {

					DeleteWPThread(delPos);
					
				}
			}
			, hideUI
		);
		messageDlg.setTitle(R.string.dialogs_Delete);
		messageDlg.setMessage(R.string.dialogs_DoYouReallyWantToDeleteSelItem);
		messageDlg.setTitleIcon(R.drawable.stop);

		if( !isFinishing() ) messageDlg.show();
	}

	/**
	 * The worker removes the row, then redraws without a selection and updates buttons and hint.
	 */
	private void DeleteWPThread(final int delPos)
	{
		progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.dialogs_Deleting), getString(R.string.dialogs_PleaseWait), true);

		Thread thread = new Thread()
		{
			public void run()
			{
				wpList.remove(delPos);
				Tools.SendMessage(2, 0, handlerProgress, "");
				Tools.SendMessage(25, 0, handlerProgress, "");
				SetRouteNameHint(true, true);
			}
		};
		thread.start();
	}

	/**
	 * Reads the route's waypoints from the cursor in stored order, adding radial/DME strings and
	 * sunrise/sunset to each. A read error closes cursor and database and stops with a toast,
	 * keeping what was already added.
	 */
	private boolean FillListBox()
	{
		int i;
		final FIFDatabase database;
		database = new FIFDatabase();
		if(!database.OpenForReadOnly())
		{
			Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			return(false);
		}
		Cursor dbVI = database.GetRouteItemCursor(currentPath, originalRouteName);
		if( dbVI == null )
		{
			database.Close();
			Tools.SendMessage(47, R.string.dialogs_DatabaseOpeningError, handlerProgress, "");
			return(false);
		}
		dbVI.moveToFirst();
		for(i=0; !dbVI.isAfterLast(); i++)
		{
			RouteWPT wpt = new RouteWPT();

			if( database.FillWPItemForListBox(wpt, dbVI, true) == false )
			{
				dbVI.close();
				database.Close();
				Tools.SendMessage(47, R.string.dialogs_DatabaseReadError, handlerProgress, "");
				return(false);
			}
			create_RAD_DME_Strings(database, wpt);

			calculateSR_SS(wpt);

			wpList.add(wpt);

			dbVI.moveToNext();
		}
		dbVI.close();
		database.Close();
		return(true);
	}

	/**
	 * A left-to-right swipe opens the editor, read-only when active; right-to-left does nothing; a
	 * plain tap on an active route makes that waypoint active, except row 0.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int pos, long id) {

		if(swipeDetector.getAction() == SwipeDetector.Action.LR)
		{
			EditWPT_Route(pos, isActive);
		}
		else if(swipeDetector.getAction() == SwipeDetector.Action.RL)
		{

		}
		else
		{
			if (isActive)
			{
				if (pos == 0)
				{
				}
				else
				{
					SetActiveWP(pos); // not for the first WP
				}
			}
		}
	}

	/**
	 * Opens the map editor with this waypoint passed as SelectedWP and remembers the route name.
	 */
	public void showWPTInMap(int pos)
	{
		final RouteWPT wpt = wpList.get(pos);
		String lastWP  = wpt.navItem.FormatStringToFile();
		mLastMapEditedRoute = originalRouteName;
		mapEdit(lastWP);
	}

	/**
	 * Returns the waypoint under RouteShowWPTInMap and closes, without handing the list to the map
	 * editor.
	 */
	public void showWPTInMapActive(int pos)
	{
		final RouteWPT wpt = wpList.get(pos);

		final Intent MapToSelectPlaces = new Intent();
		MapToSelectPlaces.putExtra("RouteShowWPTInMap", wpt.navItem.FormatStringToFile());
		setResult(RESULT_OK, MapToSelectPlaces);
		HideKeyboard();
		finish();
	}

	/**
	 * Timer path; NotifyDataChanged runs recalculate once more.
	 */
	private void UpdateList()
	{
		recalculate();
		NotifyDataChanged();
	}

	/**
	 * recalculate runs on every refresh; the adapter is created on the first one.
	 */
	private void NotifyDataChanged()
	{
		recalculate();
		if(adapter == null)
		{
			adapter = new WPItemsAdapter();
			setListAdapter(adapter);
		}
		else adapter.notifyDataSetChanged();
	}


	/**
	 * An out-of-range position gives an empty string.
	 */
	private String getCountryCode(int pos) {
		try {
			return wpList.get(pos).navItem.countryCode; 
		}
		catch (Exception e) {
			return "";
		}
	}

	private String getICAO(int pos) {
		try {
			return wpList.get(pos).navItem.ICAOCode; 
		}
		catch (Exception e) {
			return "";
		}
	}


	/*
	   onCalculateElevPressed
	  */
	public  void onCalculateElevPressed( View view )
	{
		recalculateElevThread(END_ACTION_NOTHING);
	}
	
	/**
	 * Starts at 1 because row 0 ends no leg and gets no terrain value.
	 */
	private boolean isElevSetForAllWpts() {
		
		int count = wpList.size();
		for (int i = 1; i < count; i++) {
			
			RouteWPT wpt = wpList.get(i);
			if (wpt.legElev_m == -1E06F) {
				
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Computes terrain and obstacle maxima for each leg on a worker thread with the orientation
	 * fixed. Each leg uses a 5000 m strip with 2000 m overlap, a failed leg leaves both unset, and
	 * results go on the leg's end waypoint. Message 78 redraws; with END_ACTION_ALTITUDE_SET,
	 * message 101 then opens the altitude dialog.
	 */
	private void recalculateElevThread(final int endAction) {		

		// freeze the screen orientation
		FIFActivity.FixCurrentOrientation(RouteEdit.this);

		final MaxTerrain maxTerrain = new MaxTerrain();
		maxTerrain.mHandler = handlerProgress;

		showElevCalcProgress(maxTerrain, getString(R.string.dialogs_Calculating));
		Thread thread = new Thread()
		{
			public void run()
			{
				// Cleared before the loop; the dialog's Cancel and back key set it to ask
				// MaxTerrain to stop.
				maxTerrain.mFinishImportThread = false;

				for (int i = 1; i < wpList.size(); i++) {
					
					RouteWPT fromWpt = wpList.get(i - 1);
					
					RouteWPT toWpt = wpList.get(i);

					maxTerrain.resetResults();
					
					maxTerrain.mFromLatitude = (float)fromWpt.navItem.Latitude;
					maxTerrain.mFromLongitude = (float)fromWpt.navItem.Longitude;
					maxTerrain.mToLatitude = (float)toWpt.navItem.Latitude;
					maxTerrain.mToLongitude = (float)toWpt.navItem.Longitude;
					maxTerrain.mStripWidthMetres = 5000f; 
					maxTerrain.mStripOverlapMetres = 2000f;

					maxTerrain.mUseTerrain = true;
					maxTerrain.mUseObstacle = true;
					
					if( !maxTerrain.calculateMaxElev(handlerProgress, getString(R.string.dialogs_Calculating)) ) {
						
						toWpt.legElev_m = -1E06F;
						toWpt.legObst_m = -1E06F;
					}
					else {
						
						toWpt.legElev_m = maxTerrain.mMaxTerrainAltitude;
						toWpt.legObst_m = maxTerrain.mMaxObstacleAltitude;
					}
				}

				// signalize to the list view that something has changed
				wasEdited = true;

				Tools.SendMessage(78, 0, handlerProgress, "");
				
				
				if (endAction == END_ACTION_ALTITUDE_SET) {
					
					Tools.SendMessage(101, 0, handlerProgress, "");
				}
				
			}
		};
		thread.start();
	}

	/**
	 * Progress dialog whose back key and Cancel button set mFinishImportThread instead of closing
	 * it; it is not cancelable otherwise. Returns false without showing when the activity is
	 * finishing.
	 */
	private boolean showElevCalcProgress(final MaxTerrain maxTerrain, String title) {

		progressDialog = new ProgressDialog(this) {

			@Override
			public void onBackPressed() {
				// stop the calculation
				try {
					maxTerrain.mFinishImportThread = true;
				}
				catch (Exception e) {
				}
			}
		};
		progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.dialogs_Cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// stop the calculation
				try {
					maxTerrain.mFinishImportThread = true;
				}
				catch (Exception e) {
				}
			}
		});
		progressDialog.setTitle(title);
		progressDialog.setMessage(getString(R.string.dialogs_PleaseWait));
		progressDialog.setCancelable(false);

		if (!isFinishing()) {
			progressDialog.show();
			return true;
		}
		return false;
	}
	
	/**
	 * Makes terrain unset on every waypoint, so isElevSetForAllWpts is false until the terrain
	 * pass runs again.
	 */
	private void resetElev() {

		RouteWPT wpt;
		for (int i = 0; i < wpList.size(); i++) {
			wpt = wpList.get(i);
			wpt.legElev_m = -1E06F;
			wpt.legObst_m = -1E06F;
		}
		
	}

	/**
	 * Kilometres from the current position, or BAD_DISTANCE without a GPS position.
	 */
	private double getCurrentDistanceToWP(RouteWPT wpt)
	{
		if (NavigationEngine.currLatitude == -1E06F) {
			return BAD_DISTANCE;
		}
		
		final double distance = NavigationEngine.GetDistanceBetween(NavigationEngine.currLatitude, NavigationEngine.currLongitude,
				wpt.navItem.Latitude, wpt.navItem.Longitude);

		return distance / 1000.0; // convert to km
	}

	/**
	 * True only for the active waypoint's row on an active route.
	 */
	private boolean isNAV1(int index) {
		
		if( index == RouteEngine.GetActiveWP() && isActive) {
			return true;
		}
		else {
			return false;
		} 
	}
	
	/**
	 * Missing values are drawn red only on an active route from the active waypoint onward.
	 */
	private boolean isPossibleDisplayRedValue(int index) {

		return isActive && index >= RouteEngine.GetActiveWP();
	}

	/**
	 * Landscape rows only: shows the VHF/fuel line when the row has one.
	 */
	private void showHide_VHF_HDG_GS_LineLandscape(View row, RouteWPT wpt)
	{
		if (IsPortrait()) return;
		
		LinearLayout vhf_FuelLayout = (LinearLayout)row.findViewById(R.id.VHF_Fuel_Layout);
		if (vhf_FuelLayout == null) return;
		
		vhf_FuelLayout.setVisibility(View.VISIBLE);
	}
	
	private void drawDistance(TextView tv, float distance, int index, int activeColor) {
		
		if( distance == BAD_DISTANCE )
		{
			tv.setTextColor(OpenGLLabel.getErrorTextColor());

		}
		else
		{
			tv.setTextColor(activeColor);
		}

		tv.setText( getListDistanceString(index, distance) );
		
	}
	
	/**
	 * Row 0 shows the unit; NONE and BAD values show NONE_STRING; otherwise one decimal, so 12.34
	 * shows as 12.3 with the unit.
	 */
	private String getListDistanceString(int index, float distance) {
		
		return index == 0 ? NavigationEngine.getDistUnitStr(): (distance == NONE_DISTANCE || distance == BAD_DISTANCE ? NONE_STRING : "" + Math.round(distance * 10.0f) / 10.0f + " " + NavigationEngine.getDistUnitStr());
	}
	
	/**
	 * -1, BAD_TIME, is red except on row 0.
	 */
	private void drawTime(TextView tv, long etx, int index, int calendarField, int activeColor) {
		
		if( etx == -1 && index != 0)
		{
			tv.setTextColor(OpenGLLabel.getErrorTextColor());
		}
		else
		{
			tv.setTextColor(activeColor);
		}

		tv.setText(getListTimeString(index, etx, calendarField));
		
	}

	private void drawTime(View row, int resourceID, long etx, int index, int calendarField, int activeColor) {
		
		TextView tv = (TextView)row.findViewById(resourceID);
	
		drawTime(tv, etx, index, calendarField, activeColor);
	}

	
	
	/**
	 * Below ten days a value is a duration: 5,025,000 ms is 5025 s, which gives 01:23:45. Larger
	 * values are epoch times shown in UTC or local time, with calendarField choosing HOUR or
	 * HOUR_OF_DAY. 0 and -1 print NONE_STRING, and row 0 prints the format label.
	 */
	private String getListTimeString(int index, long etx, int calendarField) {
		
		String timeStr = "";
		
		if (index == 0) {
			
			timeStr = getString(R.string.unit_hhmmss);
		}
		else {
			
			if (etx == 0 || etx == -1) {

				timeStr = NONE_STRING;
			}
			else {
				
				if( etx < 10L*24L*60L*60L*1000L )
				{
					etx /= 1000;
			        int second  = (int)(etx % 60);
			        etx /= 60;
			        int minute  = (int)(etx % 60);
			        int hour    = (int)(etx /60);

			        timeStr = String.format("%02d:%02d:%02d", hour, minute, second);
				}
				else
				{
					
					Calendar calendar;

					if (showUTC) {
						calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					}
					else { // we get the default timezone
						calendar = Calendar.getInstance(TimeZone.getDefault());
					}

					
					calendar.setTimeInMillis(etx);
					int hour = calendar.get(calendarField);
					int minute = calendar.get(Calendar.MINUTE);
					int second = calendar.get(Calendar.SECOND);
					
					timeStr = String.format("%02d:%02d:%02d", hour, minute, second);
				}
				
			}
		}

		return timeStr;
	}
	
	
	private void drawReminder(View row, String reminder, int fontColor) {
	}

	/**
	 * Hides the VHF line when empty; the portrait wrapper may be missing from a given layout.
	 */
	private void drawVHF(View row, String vhfString, int fontColor) {
		
		TextView vhfValue		= (TextView)row.findViewById(R.id.vhfValue);
		
		LinearLayout vhfLL	   = (LinearLayout)row.findViewById(R.id.whfPortraitLayout);
		
		if( vhfString.length() <= 0)
		{
			if (vhfLL != null) vhfLL.setVisibility(View.GONE);
			vhfValue.setVisibility(View.INVISIBLE);
		}
		else 
		{
			if (vhfLL != null) vhfLL.setVisibility(View.VISIBLE);
			vhfValue.setVisibility(View.VISIBLE);
			vhfValue.setTextColor(fontColor);
			vhfValue.setText(vhfString);
		}
		
	}

	/**
	 * Row 0 shows units; unset wind shows NONE_STRING; otherwise the direction is truncated with
	 * the waypoint's declination and the speed converted from km/h and rounded.
	 */
	private void drawWind(View row, RouteWPT wpt, int index, int fontColor) {
		
		LinearLayout windLL		   = (LinearLayout)row.findViewById(R.id.windLayout);
		TextView windLabel		= (TextView)row.findViewById(R.id.windlabel);
		TextView windDir		= (TextView)row.findViewById(R.id.windDir);
		TextView windSpeed 		= (TextView)row.findViewById(R.id.windSpeed);

		windLabel.setTextColor(fontColor);
		windDir.setTextColor(fontColor);
		windSpeed.setTextColor(fontColor);

		if( index == 0 ) // unit
		{
			windDir.setText(NavigationEngine.getDirectionUnitString());
			windSpeed.setText(NavigationEngine.getWindSpeedUnitStr());
		}
		else
		{
			if(wpt.windDir_true == -1E06F || wpt.windSpeed_kmh == -1E06F) 
			{
				windDir.setText(NONE_STRING);
				windSpeed.setText(NONE_STRING);
			}
			else
			{
				if (windDir == null || windSpeed == null) return;

				final double windSpeed_show_units = NavigationEngine.convertWindSpeed(wpt.windSpeed_kmh, 1);
				windDir.setText(String.format("%03d %s", NavigationEngine.getTruncatedDirection(wpt.windDir_true, wpt.navItem.GetDeclination()), NavigationEngine.getDirectionUnitString()));
				windSpeed.setText(String.format("%d %s", (int)(windSpeed_show_units + 0.5), NavigationEngine.getWindSpeedUnitStr()) );
			}
		}
		
	}

	/**
	 * Heading and ground speed come from recalculate; unset values hide the portrait line and are
	 * red from the active waypoint onward on an active route.
	 */
	private void draw_HDG_GS(View row, RouteWPT wpt, int index, int fontColor) {

		LinearLayout hdgGsLayout = (LinearLayout)row.findViewById(R.id.HDG_GS_Layout);
		TextView headingHdgGsLabel		= (TextView)row.findViewById(R.id.HDG_GS_label);
		TextView headingHdgDegree   = (TextView)row.findViewById(R.id.hdgLabel);
		TextView headingGsUnit   = (TextView)row.findViewById(R.id.gsLabel);
		
		headingHdgGsLabel.setTextColor(fontColor);
		
		headingHdgDegree.setTextColor(fontColor);
		headingGsUnit.setTextColor(fontColor);
		
		if( index == 0 ) 
		{
			headingHdgDegree.setText(NavigationEngine.getDirectionUnitString());
			headingGsUnit.setText(NavigationEngine.getSpeedUnitStr());
		}
		else
		{
			if(wpt.heading_true == -1E06F || wpt.gs_kmh == -1E06F)
			{
				if (IsPortrait() && hdgGsLayout != null) {
					hdgGsLayout.setVisibility(View.GONE);
				}

				// display red values only when the active waypoint was passed or it is currently active waypoint
				headingHdgDegree.setText(NONE_STRING);
				headingGsUnit.setText(NONE_STRING);
				
				if (isPossibleDisplayRedValue(index)) {
					
					headingHdgDegree.setTextColor(OpenGLLabel.getErrorTextColor());
					headingGsUnit.setTextColor(OpenGLLabel.getErrorTextColor());
				}
				
			}
			else
			{
				if (IsPortrait() && hdgGsLayout != null) {
					hdgGsLayout.setVisibility(View.VISIBLE);
				}

				if (headingHdgDegree == null || headingGsUnit == null) return;
				
				final int truncatedDirection = NavigationEngine.getTruncatedDirection(wpt.heading_true, wpt.navItem.GetDeclination());
				final double convertedSpeed = NavigationEngine.convertSpeed(wpt.gs_kmh, 1);

				headingHdgDegree.setText(String.format("%03d %s", truncatedDirection, NavigationEngine.getDirectionUnitString())); 
				headingGsUnit.setText(String.format("%d %s", (int)(convertedSpeed + 0.5), NavigationEngine.getSpeedUnitStr()));
			}
		}

	}

	
	/**
	 * Sunset turns red when the ETA is after it; timeTextView is the sunset view by then.
	 */
	private void draw_SR_SS(View row, RouteWPT wpt, int index, int fontColor) {

		TextView timeTextView = (TextView)row.findViewById(R.id.srValue);
		timeTextView.setTextColor(fontColor);

		timeTextView = (TextView)row.findViewById(R.id.ssValue);
		timeTextView.setTextColor(fontColor);
		
		drawTime(row, R.id.srValue, wpt.sunriseTime, index, Calendar.HOUR_OF_DAY, fontColor);
		drawTime(row, R.id.ssValue, wpt.sunsetTime, index, Calendar.HOUR_OF_DAY, fontColor);
		
		if (wpt.sunsetTime > 0 && wpt.eta > 0 && wpt.eta > wpt.sunsetTime) {
			// this means that we are landing after sunset, we should show in red
			timeTextView.setTextColor(OpenGLLabel.getErrorTextColor());
		}
		
	}

	/**
	 * Converts the altitude for display with convertAltitude and rounds it to a whole number
	 * before drawing.
	 */
	private void DrawAltitude(View rowView, float altitude, String altType, int fontColor) {
		
		altitude = NavigationEngine.convertAltitude(altitude, 0);
		String altitudeStr = (int)(altitude + 0.5f) + " " + NavigationEngine.getAltUnitStr();

		DrawAltitude(rowView, altitudeStr, altType, fontColor);
		
	}
	
	private void DrawAltitude(View rowView, String altitudeStr, String altType, int fontColor) {
		
		TextView altValueView		= (TextView)rowView.findViewById(R.id.altValue); 
		altValueView.setText(altitudeStr);
		altValueView.setTextColor(fontColor);
					
		TextView altTypeView		= (TextView)rowView.findViewById(R.id.altType); 
		altTypeView.setText(altType);
		altTypeView.setTextColor(fontColor);
		
	}
	
	
	/**
	 * Typeface rules: inactive routes are all normal. On an active route the active row is all
	 * bold; later rows have bold ETA and totals, with leg ETE and fuel bold when wasET_Calculated;
	 * rows before the active one are left as they are.
	 */
	private void showCalculatedItems(
			int index, RouteWPT wpt,
			TextView distanceTextView, 
			TextView totalDistTextView,
			TextView eteTextView, 
			TextView totalETE_TextView,
			TextView etaTextView,
			TextView fuelFlowTextView, 
			TextView totFuelTextView) {


		// when active, only from the active waypoint, otherwise for all

		if (!isActive) {

			showCalculatedItems(false, false, false, false, false,
					distanceTextView, 
					totalDistTextView,
					eteTextView, 
					totalETE_TextView,
					etaTextView,
					fuelFlowTextView, 
					totFuelTextView);
			return;  
		}

		if (index >= RouteEngine.GetActiveWP()) {

			if (!isActive) {
				
				showCalculatedItems(false, false, false, false, false,
						distanceTextView, 
						totalDistTextView,
						eteTextView, 
						totalETE_TextView,
						etaTextView,
						fuelFlowTextView, 
						totFuelTextView);
				
			}
			else {
				
				// show everything in bold on the active waypoint
				
				if (index == RouteEngine.GetActiveWP()) {
					
					showCalculatedItems(true, true, true, true, true,
							distanceTextView, 
							totalDistTextView,
							eteTextView, 
							totalETE_TextView,
							etaTextView,
							fuelFlowTextView, 
							totFuelTextView);
				}
				else {
					
					// for others, highlight the calculated values, using wasET_Calculated
					
					showCalculatedItems(false, wpt.wasET_Calculated, true, wpt.wasET_Calculated, true,
							distanceTextView, 
							totalDistTextView,
							eteTextView, 
							totalETE_TextView,
							etaTextView,
							fuelFlowTextView, 
							totFuelTextView);
				}
				
			}
		}
		
	}

	private void showCalculatedItems(boolean dist, boolean ete, boolean eta, boolean fuel, boolean total, 
			TextView distanceTextView, 
			TextView totalDistanceTextView,
			TextView eteTextView, 
			TextView totalETE_TextView,
			TextView etaTextView,
			TextView fuelFlowTextView, 
			TextView totFuelTextView) {

		showCalculatedItem(dist, total, distanceTextView, totalDistanceTextView);

		showCalculatedItem(ete, total, eteTextView, totalETE_TextView);

		showCalculatedItem(fuel, total, fuelFlowTextView, totFuelTextView);
		
		if (eta) {
			etaTextView.setTypeface(null, Typeface.BOLD);
		}
		else {
			etaTextView.setTypeface(null, Typeface.NORMAL);
		}
		
	}
	
	/**
	 * partItem bolds both views; otherwise the part is normal and totalItem decides the total.
	 */
	private void showCalculatedItem(boolean partItem, boolean totalItem, TextView parTextView, TextView totalTextView) {
		
		if (partItem) {
			
			parTextView.setTypeface(null, Typeface.BOLD);
			totalTextView.setTypeface(null, Typeface.BOLD);
		}
		else {
			
			parTextView.setTypeface(null, Typeface.NORMAL);
			
			if (totalItem) {
				totalTextView.setTypeface(null, Typeface.BOLD);
			}
			else {
				totalTextView.setTypeface(null, Typeface.NORMAL);
				
			}
			
		}
		
	}

	
	/**
	 * Per-instance settings: the UTC mode and the nearest range, where the default 100 gives 100 ×
	 * 1851.66 = 185,166 m.
	 */
	private void LoadActivityPreferences()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		showUTC	= prefs.getBoolean("RouteEditShowUTC", true);
		
		// load nautical miles and convert to metres
		nearestRangeMetre = Float.valueOf(
				prefs.getString("maxnearestdistance","100.0")) * 1851.66f;
	}

	/**
	 * Static settings shared by all instances: minimum leg, radial direction mode where '1' means
	 * magnetic, distance unit 0..2 with any other value read as 0, and the three row display
	 * switches.
	 */
	public static void loadPreferences(SharedPreferences prefs) {
		minWPTDist_km = Float.valueOf(prefs.getString("minWPTDist", "0.458"));

		final String directionUnitStr = prefs.getString("newWPTDirectionUnit", "1");

		if( directionUnitStr.equalsIgnoreCase("1") )
		{
			isNewWPTNotesMagnetic = true;
		}
		else
		{
			isNewWPTNotesMagnetic = false;
		}
		
		final int newWPTNotesDistUnit_int = Integer.parseInt(prefs.getString("newWPTdistanceUnit", "0"));
		switch(newWPTNotesDistUnit_int)
		{
		case 0:
			newWPTNotesDistUnit	= 0;
			break;

		case 1:
			newWPTNotesDistUnit	= 1;
			break;

		case 2:
			newWPTNotesDistUnit	= 2;
			break;

		default:
			newWPTNotesDistUnit	= 0;
			break;
		}

		displayCoordinates = prefs.getBoolean("routeDisplayCoordinates", true);
		displayAPT_RAD_DME = prefs.getBoolean("routeDisplayAPT_RAD_DME", true);
		displayVOR_RAD_DME = prefs.getBoolean("routeDisplayVOR_RAD_DME", true);
		
	}
	
	/**
	 * Every orientation except landscape counts as portrait.
	 */
	public boolean IsPortrait()
	{
		 int orientation = this.getResources().getConfiguration().orientation;
		
		 switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			return false;

		default:
			// all others are treated as portrait
			return true;
		}
		
	}	

	
	/**
	 * Once the export dialog returns an aircraft and template, the XLS file is written on a worker
	 * thread; with sendFile the path is then mailed.
	 */
	private void saveFlightLogDlg(final String path, final String name, final boolean sendFile)
	{
		FlightLogExportDlg flightLogExportDlg = new FlightLogExportDlg(
			RouteEdit.this, 
			new FlightLogExportDlg.OnExportListener() {
				
				@Override
				public void onExportXLS(AircraftItem aircraft, Template template) {

					Log.d("AAA", path + "/" + name + ", " + sendFile + ", AFCT = " + aircraftItem.registration);
					
					exportRouteXLSThread(path, name, currentPath, getRouteName(), aircraft, template, sendFile);
					
				}

				
			}
			, hideUI
		);
		
		if( !isFinishing() ) flightLogExportDlg.show();
	}

	/**
	 * Asks first, then saves; a failed save stops the export. Sending writes into the temp folder
	 * under the route name, while exporting first lets the user pick a location.
	 */
	private void shareFlightLogQuestion(final boolean sendFile)
	{
		MessageDlg messageDlg = new MessageDlg(
			RouteEdit.this,
			new MessageDlg.CancelListener() {

				@Override
				public void cancelPressed() {
				}
			},
			new MessageDlg.OKListener() {

				@Override
				public void okPressed(String note) {

					// the route must be saved before export
					if (!SaveRoute()) return;

					if (sendFile) {
						saveFlightLogDlg(DataFolderDlg.GetTempDirectory(), getRouteName() + ".xls", sendFile);
					}
					else {
						openExportActivity();
					}
				}
			}
			, hideUI
		);
		messageDlg.setTitle(R.string.dialogs_Question);
		messageDlg.setMessage(R.string.routeEdit_ExportQuestion);
		messageDlg.setTitleIcon(R.drawable.icon_question);

		if( !isFinishing() ) messageDlg.show();
	}

	private void openExportActivity()
	{
		Intent exportIntent = new Intent(this, FileOpenActivity.class);
		exportIntent.putExtra("ExportRoute", "1");
		exportIntent.putExtra("NameHint", getRouteName());
		exportIntent.putExtra("Type", 21);

		startActivityForResult(exportIntent, EXPORT_FLIGHT_LOG_ACTIVITY);
	}

	
	/**
	 * Stored per altitude unit, so each unit remembers its own last height and rounding choice.
	 */
	private void saveLastUsedHeightOverTerrainValuesToPref(float altitude, int roundOrderorderPos) {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPrefs.edit();

		editor.putFloat("RouteEdit.heightOverTerrainSet_" + NavigationEngine.getAltUnitStr(), altitude);
	
		editor.putInt("RouteEdit.roundOrder_" + NavigationEngine.getAltUnitStr(), roundOrderorderPos);
		editor.commit();
		
	}

	/**
	 * Unset gives an empty field; the stored float is truncated, so 500.7 shows as 500.
	 */
	private String getLastUsedHeightOverTerrainFromPref() {
		
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);	
		float altitude = sharedPrefs.getFloat("RouteEdit.heightOverTerrainSet_" + NavigationEngine.getAltUnitStr(), -1E06F);

		if (altitude == -1E06F) {
			return "";
		}
		
		final String altStr = "" + (int)(altitude);
		
		return altStr;
	}
	
	private int getLastUsedHeightOverTerrainRoundOrderFromPref() {
		
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);	
		int orderPos = sharedPrefs.getInt("RouteEdit.roundOrder_" + NavigationEngine.getAltUnitStr(), 0);

		return orderPos;
	}

	/**
	 * The dialog needs terrain for every leg; if some is missing it either starts the terrain
	 * pass, which comes back here with recalculation off, or reports the gap.
	 */
	private void setAltitude(boolean isRecalculateElevEnabled) {
		
		// check if we have the terrain for all waypoints

		if (!isElevSetForAllWpts()) {
			if (isRecalculateElevEnabled) {
				recalculateElevThread(END_ACTION_ALTITUDE_SET);
			}
			else {
				InfoEngine.Toast(this, getString(R.string.error_MissingElevData), 1);
			}
			return;
		}
		
		setAltitudeDlg();
		
	}
	
	private void setAltitudeDlg() {

		SetValuesDlg setValuesDlg = new SetValuesDlg(this, 
				new SetValuesDlg.CancelListener() {
					
					@Override
					public void cancelPressed() {
						// nothing
					}
				}, 
				new SetValuesDlg.OkListener() {
				
					@Override
					public void okPressed(SetValuesDlg.Values values) {
						float heighOverTerrain = -1E06F;
						
						try {
							
							heighOverTerrain = Float.valueOf(values.value1);
							// radioOrder indexes AirspaceItem.getAltroundArr; a negative order
							// passes 0.
							int roundAltitude = values.radioOrder >= 0 ? AirspaceItem.getAltroundArr()[values.radioOrder] : 0;
							setHeighttOverTerrainToAll(heighOverTerrain, roundAltitude);
							
							saveLastUsedHeightOverTerrainValuesToPref(heighOverTerrain, values.radioOrder);
						}
						catch (NumberFormatException e) {
							InfoEngine.Toast(RouteEdit.this, getString(R.string.error_MissingOrBadValue), 1);
						}
						
					}
				},
				hideUI);
		setValuesDlg.setTitle(R.string.routeEdit_AltitudeCalculator);
		setValuesDlg.setTitleIcon(R.drawable.icon_terrain_altitude_white);
		
		setValuesDlg.setMessage(R.string.routeEdit_AltitudeSetInfo, "RouteEdit.setAltitude");
		


		setValuesDlg.setValueRow1(getString(R.string.routeEdit_desiredHeight), "", NavigationEngine.getAltUnitStr());
		setValuesDlg.setMinMaxForValue1(0, 100000);
		setValuesDlg.setValue1(getLastUsedHeightOverTerrainFromPref());


		setValuesDlg.setRadioButtons(getString(R.string.routeEdit_roundValues), AirspaceItem.getAltroundStrArr(), getLastUsedHeightOverTerrainRoundOrderFromPref());

		if( !isFinishing() ) setValuesDlg.show();
		
	}

	/**
	 * For each waypoint the higher of terrain and obstacle plus the height, converted to metres,
	 * becomes an MSL altitude rounded by AirspaceItem. Terrain 400 m, obstacle 450 m and height
	 * 300 m give 750 m before rounding. Waypoints with neither value, such as row 0 after a
	 * terrain pass, keep their altitude.
	 */
	private void setHeighttOverTerrainToAll(float heightOverTerrain, int roundAltitude) {
		if (heightOverTerrain == -1E06F) {
			return;
		}
		// convert height to metres
		heightOverTerrain = NavigationEngine.convertAltitude(heightOverTerrain, NavigationEngine.getAltUnit(),
				1);
		
		int count = wpList.size();
		RouteWPT wpt;

		// we must synchronize all updating wpList
		
		synchronized(wpList) {

			for (int i = 0; i < count; i++) {
				
				wpt = wpList.get(i);
	
				float legElev_m = -1E06F;
				
				if (wpt.legElev_m != -1E06F) {
					legElev_m = wpt.legElev_m;
				}
		
				if (wpt.legObst_m != -1E06F && wpt.legObst_m > wpt.legElev_m) {
					
					legElev_m = wpt.legObst_m;
				}
				
				if (legElev_m != -1E06F) {
					
					wpt.altitudeType = 1; // MSL
					wpt.altitude = AirspaceItem.getRoundedAltitude_ft(legElev_m + heightOverTerrain,
							1, NavigationEngine.getAltUnit(), roundAltitude);
				}
				
				
			}
		
		}
		
		wasEdited = true;

		NotifyDataChanged();
	}

	/**
	 * Wind direction 0..359 and a speed; a speed of 0 means no wind and clears both values on
	 * every waypoint.
	 */
	private void setWindDlg() {

		SetValuesDlg setValuesDlg = new SetValuesDlg(this,
				new SetValuesDlg.CancelListener() {

					@Override
					public void cancelPressed() {
						// nothing
					}
				},
				new SetValuesDlg.OkListener() {

					@Override
					public void okPressed(SetValuesDlg.Values values) {

						try {

							float windDir = Float.valueOf(values.value1);
							float windSpeed = Float.valueOf(values.value2);

							if (windSpeed == 0.0f) { // no wind
								windSpeed = -1E06F;
								windDir = -1E06F;
							}
							setWindToAll(windDir, windSpeed);
						}
						catch (NumberFormatException e) {
							InfoEngine.Toast(RouteEdit.this, getString(R.string.error_MissingOrBadValue), 1);
						}

					}
				},
				hideUI);
		setValuesDlg.setTitle(R.string.routeeditmenu_n_SetWind);
		setValuesDlg.setTitleIcon(R.drawable.icon_wind_white);

		setValuesDlg.setMessage(R.string.routeEdit_WindSetInfo, "RouteEdit.setWind");

		setValuesDlg.setValueRow1(getString(R.string.routeSummary_WindDirection), "", NavigationEngine.getDirectionUnitString());
		setValuesDlg.setMinMaxForValue1(0, 359);

		setValuesDlg.setValueRow2(getString(R.string.routeSummary_WindSpeed), "", NavigationEngine.getWindSpeedUnitStr());
		setValuesDlg.setMinMaxForValue2(0, -1E06F);

		if( !isFinishing() ) setValuesDlg.show();

	}

	/**
	 * The speed is converted to km/h by RouteWPTEdit, and the direction is converted per waypoint
	 * from its own coordinates by RouteWPTEdit.getWindDir_true, so equal input can give different
	 * stored values along the route.
	 */
	private void setWindToAll(float windDir, float windSpeed) {

		float windSpeed_kmh;

		if (windDir != -1E06F && windSpeed != -1E06F) {
			windSpeed_kmh = RouteWPTEdit.getWindSpeed_kmh(windSpeed);
		}
		else {
			windDir = -1E06F;
			windSpeed_kmh = -1E06F;
		}

		int count = wpList.size();
		RouteWPT wpt;

		// we must synchronize all updating wpList

		synchronized(wpList) {

			for (int i = 0; i < count; i++) {

				wpt = wpList.get(i);

				wpt.windSpeed_kmh = windSpeed_kmh;

				if (windDir == -1E06F) {
					wpt.windDir_true = -1E06F;
				}
				else {
					wpt.windDir_true = RouteWPTEdit.getWindDir_true(windDir, wpt.navItem.Latitude, wpt.navItem.Longitude);
				}
			}
		}

		wasEdited = true;

		NotifyDataChanged();
	}
	
	/**
	 * Loads the aircraft from the logbook by id, drops the default flag and applies it; if the
	 * logbook cannot open, the current aircraft stays.
	 */
	private void selectAircraft(final long aircraftId) {
		
		// get new aircraft
		Logbook logbook = new Logbook();
		if (!logbook.Open(false)) {
			InfoEngine.Toast(this, R.string.dialogs_DatabaseOpeningError, 1);
			return;
		}
		aircraftItem = logbook.GetAircraft(aircraftId);
		isDefaultAircraft = false;
		
		logbook.Close();

		setNewAircraft(aircraftItem);
		
	}
	

	/**
	 * On success message 36 mails the file when sending, otherwise 37 only closes progress;
	 * failure also closes progress.
	 */
	private void exportRouteXLSThread(final String path, final String name, 
			final String routePath, final String shortRouteName,
			final AircraftItem aircraft, final Template template, final boolean sendFile) {
		
		progressDialog = ProgressDialog.show(this, getString(R.string.dialogs_Exporting), getString(R.string.dialogs_PleaseWait), true);

		Thread thread = new Thread()
		{
			public void run()
			{

				if (exportRouteXLS(path, name,
						routePath, shortRouteName,
						aircraft, template)) { 
					if (sendFile) {
						Tools.SendMessage(36, 0, handlerProgress, path + "/" + name);
					}
					else {
						Tools.SendMessage(37, 0, handlerProgress, "");
					}
				}
				else {
					Tools.SendMessage(37, 0, handlerProgress, "");
				}

			}
		};
		thread.start();
		
	}

	/**
	 * Without a template nothing is written. An empty aircraft is replaced by the active aircraft,
	 * and departure 0 is passed as a null date.
	 */
	private boolean exportRouteXLS(final String path, final String name, 
			final String routePath, final String shortRouteName,
			final AircraftItem aircraft, final Template template) {
		
		
		RouteExport routeExport = new RouteExport();
		
		if (template == null) {
			return false; 
		}
		
		String xlsFileName = shortRouteName.isEmpty() ? "route.xls" : shortRouteName;

		AircraftItem initAircraft = aircraft == null ? new AircraftItem() : aircraft;
		
		if (initAircraft.registration.isEmpty()) {
			initAircraft = AircraftItem.getActiveAircraft(this);
		}
		
		RouteSummaryData routeSummaryData = new RouteSummaryData();

		routeSummaryData.copyFromAircraftItem(initAircraft);
		
		FIFDatabase fifDatabase = new FIFDatabase();
		if( !fifDatabase.OpenForReadOnly() ) {
			InfoEngine.Toast(RouteEdit.this, getString(R.string.dialogs_DatabaseOpeningError), 1);
			return false;
		}
		
		Date date = departureTime == 0 ? null : new Date(departureTime);  

		boolean retVal = routeExport.exportRouteXLS(template, this, handlerProgress,
				fifDatabase, path, name, routePath, xlsFileName, 
				date,
				routeSummaryData, initAircraft
			);  

		fifDatabase.Close();
		
		return retVal;
		
	}
	
	
	/**
	 * Routes that are not active show the first waypoint; active routes show the active waypoint
	 * when its index is in range, else the first.
	 */
	public void showRouteInMap() {
		// show the active waypoint in map

		if (!isActive) {
			showWPTInMapActive(0);
			return;
		}
		
		int activeWPT = RouteEngine.GetActiveWP();

		if (activeWPT < 0 || activeWPT >= wpList.size()) {
			showWPTInMapActive(0);
			return;
		}
		else {
			showWPTInMapActive(activeWPT);
		}
		
	}

	/**
	 * 0 clears the departure. Sunrise and sunset are recomputed since they use the departure date,
	 * then totals and ETAs follow.
	 */
	public void setNewDeparture(long departure) {
		
		departureTime = departure; 
		wasEdited = true;
		setDepartureTime(departureTime);

		updateAll_SR_SS();
		
		// do the recalculation of all
		recalculate();
		NotifyDataChanged();
		
	}

	private void setDepartureTime(long departureTime) {
		Button departureButton = (Button)findViewById(R.id.departureDateTime);
		
		if (departureButton == null) return;
		
		if (departureTime == 0) {
			// not set
			departureButton.setText("");
		}
		else {

			departureButton.setText(Tools.formatDateTimeNoSeconds(departureTime, 
					showUTC ? TimeZone.getTimeZone("GMT") : TimeZone.getDefault()));
		}
		
	}

	/**
	 * Shows, recomputes and marks the route edited; callers set isDefaultAircraft before calling.
	 */
	private void setNewAircraft(AircraftItem aircraft) {

		aircraftItem = aircraft;
		
		fillAircraft(aircraft);

		recalculate(); 
		
		NotifyDataChanged();
		
		wasEdited = true;
		
	}
	
	/**
	 * Active routes invert the shown name; editing routes invert only a non-empty typed name.
	 */
	private void invertRouteName() {
		
		final String existngRouteNameStr = isActive ? ((TextView)findViewById(R.id.routeName)).getText().toString()
				: ((EditTextWithDelete)findViewById(R.id.routeNameEdit)).getText().toString().trim();

		if (isActive) {
			setRouteName(RoutesList.GetInvertedRouteName(existngRouteNameStr, ""));
		}
		else if (!existngRouteNameStr.isEmpty()) {
			setRouteName(RoutesList.GetInvertedRouteName(existngRouteNameStr, ""));
		}
	}

	/**
	 * Reverses the list in place by moving the last item to index i: [A,B,C] becomes [C,A,B] and
	 * then [C,B,A]. Then row 0 is selected, buttons updated, the name inverted through message 34,
	 * and terrain cleared.
	 */
	private void invertWptOrderThread() {
		
		if(wpList.size() < 2) return;

		progressDialog = ProgressDialog.show(RouteEdit.this, getString(R.string.routeEdit_Inverting), getString(R.string.dialogs_PleaseWait), true);

		Thread thread = new Thread()
		{
			public void run()
			{
				RouteWPT wpt;
				for(int i=0; i < (wpList.size()-1); i++)
				{
					wpt = wpList.get(wpList.size()-1);
					wpList.remove(wpList.size()-1);
					wpList.add(i, wpt);
				}
				Tools.SendMessage(7, 0, handlerProgress, "");
				Tools.SendMessage(25, 0, handlerProgress, "");
				Tools.SendMessage(34, 0, handlerProgress, "");
				SetRouteNameHint(true, true);
			}
		};
		thread.start();
	}
	
	/**
	 * Active: previous is disabled at active index 1 or below and next at the last index. Editing:
	 * saving needs two waypoints.
	 */
	private void EnableButtons()
	{
		ImageButton button;
		if( isActive )
		{
			button = (ImageButton)findViewById(R.id.prewwp);
			final ImageButton nwpb = (ImageButton)findViewById(R.id.nextwp);
			if(RouteEngine.GetActiveWP() <= 1) button.setEnabled(false);
			else button.setEnabled(true);
			if(RouteEngine.GetActiveWP() >= wpList.size()-1) nwpb.setEnabled(false);
			else nwpb.setEnabled(true);
		}
		else
		{
			button = (ImageButton)findViewById(R.id.savechanges);
			if(wpList.size() < 2) button.setEnabled(false);
			else button.setEnabled(true);
		}
	}

	/**
	 * Called from worker threads too; the hint text reaches the view only through message 33.
	 */
	private void SetRouteNameHint(boolean isEdited, boolean isUpdatedElevData)
	{
		if (isEdited) wasEdited = true;
		if (isUpdatedElevData) resetElev();
  		Tools.SendMessage(33, 0, handlerProgress, GetRouteNameHint());
	}
 
	/**
	 * First and last waypoint names joined with '-', such as 'ALPHA-BRAVO'; a single waypoint
	 * gives its name alone.
	 */
	private String GetRouteNameHint()
	{
		if(wpList.size() <= 0) return("");
		if(wpList.size() == 1) return GetWPTNameForRouteName(0);
		else return( GetWPTNameForRouteName(0) + "-" + GetWPTNameForRouteName(wpList.size()-1) );
	}

	/**
	 * Types 6 and 7 get the ICAO code in front; type 8 keeps only the first word, so 'ABC DEF'
	 * gives 'ABC'.
	 */
	private  String GetWPTNameForRouteName(int idx)
	{
		final RouteWPT wpt = wpList.get(idx);
		String name = wpt.navItem.Name;
		if( name.length() == 0 ) return("");
		switch(wpt.navItem.ItemType)
		{
			case 6:
			case 7:
				name = (wpt.navItem.ICAOCode + " " + name).trim();
				break;

			case 8:
				name = name.split(" ")[0];
				break;
		}
		return name;
	}

	/**
	 * Active layouts show plain text; editing layouts also fill the name editor.
	 */
	private void setRouteName(String newName)
	{
		TextView tv = (TextView)findViewById(R.id.routeName);
		if (tv != null) tv.setText(newName);

		if( isActive == false )
		{
			EditTextWithDelete et = (EditTextWithDelete)findViewById(R.id.routeNameEdit);
			if (et != null) et.setText(newName);
		}
	}

	/**
	 * An empty typed name falls back to the hint, so a route with waypoints always has a name to
	 * save under.
	 */
	private String getRouteName()
	{
		if( isActive )
		{
			final TextView tv = (TextView)findViewById(R.id.routeName);
			return tv.getText().toString();
		}
		else
		{
			final EditTextWithDelete et = (EditTextWithDelete)findViewById(R.id.routeNameEdit);
			String str = et.getText().toString().trim();
			if( str.length() == 0 ) str = GetRouteNameHint();
			return str;
		}
	}

	/**
	 * Replaces the stored route in one transaction: remove the old name, insert the route with
	 * alternates, aircraft and departure, then its waypoints. Any failure ends the transaction
	 * without marking it successful, so SQLite rolls it back. Active routes always return false
	 * here.
	 */
	private boolean SaveRoute()
	{
		if( isActive ) return(false);
		routeName = getRouteName();
		// Saves only when NavItem.TestName returns false and the name is not empty; otherwise the
		// bad-name message is shown.
		if( NavItem.TestName(routeName) == false && routeName.length() > 0 )
		{
			FIFDatabase database = new FIFDatabase();
			if( !database.Open(false, null) )
			{
				InfoEngine.Toast(this, getString(R.string.dialogs_DatabaseOpeningError), 1);
				return(false);
			}
			// A rename may not take the name of an existing route or folder; keeping the original
			// name, ignoring case, is allowed.
			if( originalRouteName.compareToIgnoreCase(routeName) != 0 && database.CheckIfRouteFolderExists(currentPath, routeName, null) == true )
			{
				InfoEngine.Toast(this, getString(R.string.routeEdit_FolderOrRouteExists), 1);
				database.Close();
				return(false);
			}
			database.db.beginTransaction();
			if( (originalRouteName.length() > 0) && (database.RemoveRoute(currentPath, originalRouteName, false) < 0) )
			{
				InfoEngine.Toast(this, getString(R.string.dialogs_DatabaseWriteError), 1);
				database.db.endTransaction();
				database.Close();
				return(false);
			}
			// if it is default aircraft, write empty aircraft item to db
			AircraftItem initAircraft = isDefaultAircraft ? new AircraftItem() : aircraftItem;
			
			String wptString = getWptString(wpList);
			if( database.InsertNewRouteFolderOrRoute(currentPath, routeName, 4, altnAirports[0].FormatStringToFile(),
					altnAirports[1].FormatStringToFile(), wptString, initAircraft, departureTime, false) == -1L )
			{
				InfoEngine.Toast(this, getString(R.string.dialogs_DatabaseWriteError), 1);
				database.db.endTransaction();
				database.Close();
				return(false);
			}
			
			if( database.InsertWPs(currentPath, routeName, wpList) == false )
			{
				InfoEngine.Toast(this, getString(R.string.dialogs_DatabaseWriteError), 1);
				database.db.endTransaction();
				database.Close();
				return(false);
			}

			database.db.setTransactionSuccessful();
			database.db.endTransaction();
			database.Close();
		}
		else
		{
			final String Error;
			Error = getString(R.string.error_BadName) + NavItem.GetBadString();
			InfoEngine.Toast(this, Error, 0);
			return(false);
		}
		return(true);
	}
}
