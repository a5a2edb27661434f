/*
 * Shows a list of METAR weather reports in three modes: stations around a point or along a route,
 * the user's favourite stations, or the recent reports of one station together with weather
 * charts. onCreate reads the launch extras that set the area and behaviour. It then either
 * downloads fresh data on a worker thread or, when the retained MetarViewModel is already filled
 * after a configuration change, redraws from it. Many methods are static, take the activity as an
 * argument and work on its private fields directly. The buttonPressEnable flag is shared across
 * them and blocks a second load or download while one is running. The item menus copy a report's
 * QNH or wind into shared preferences, edit favourites, open the history view, or download and
 * open a TAF, and finishWithResult hands the last wind chosen back to the caller as JSON.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import android.widget.Toast;
import com.google.gson.GsonBuilder;
import androidx.recyclerview.widget.DividerItemDecoration;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.transition.Visibility;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.lifecycle.ViewModel;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alanvan.segmented_control.SegmentedControlButton;
import com.alanvan.segmented_control.SegmentedControlGroup;

import base.BaseActivity;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.WindReport;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.metar_taf.Metar;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarDecoder;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarQuery;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherColorRules;
import gps.ils.vor.glasscockpit.data.route.Waypoint;
import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.MenuItem;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.dialogs.WeatherColorSchemeDialog;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.GeoPoint;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OperationResult;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;
import gps.ils.vor.glasscockpit.views.TitleBarView;
import gps.ils.vor.glasscockpit.views.WeatherChartItem;
import gps.ils.vor.glasscockpit.views.WeatherChartsContainer;

import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

/** METAR list */
public class MetarActivity extends BaseActivity
{
	/**
	 * Search mode from the MetarListType extra: 1 lists reports around latitude/longitude, 2 lists
	 * them along a route. onCreate finishes the activity for any other value, including the
	 * initial METAR_LIST (0) when the extra is absent.
	 */
	private int type;
	/**
	 * Search radius in kilometres, 50 unless the MetarListRange extra sets it. It is used both to
	 * build the download area and to filter the stored reports shown in the list.
	 */
	private float range;
	/**
	 * Display name of the search centre, shown under the "around" segment label and passed with
	 * routePath when waypoints are read from the navigation database.
	 */
	private String name;
	/**
	 * Centre of the search in degrees; in route mode onCreate overwrites it and latitude with the
	 * first route point, and both serve as the reference for distance sorting.
	 */
	private float longitude;
	private float latitude;
	/**
	 * When set, choosing "adjust QNH" closes the activity right after the value is saved.
	 */
	private boolean exitOnQNHSet;
	private boolean exitOnWindSet;
	/**
	 * When set, saveWindFromMetar still keeps the wind in lastWindSet for the result intent but
	 * does not write it to the app-wide wind preferences.
	 */
	private boolean doNotSetAppWindAndQnh;
	/**
	 * Disables the matching context menu entry without removing it from the menu.
	 */
	private boolean disableQnhSet;
	private boolean disableWindSet;
	/**
	 * Route identifier given to NavDatabase.queryRouteWaypoints when the caller sends no
	 * RouteCoordsString extra.
	 */
	private String routePath = "";
	/**
	 * ICAO code whose past reports fillMetarList loads while the history view is active.
	 */
	private String historyIcaoCode = "";

	/**
	 * Gate against overlapping work: set to false when a load, download or TAF fetch starts, and
	 * set back to true by onMetarListLoaded or onTafDownloaded. Handlers that find it false ignore
	 * the request.
	 */
	private boolean buttonPressEnable;

	/**
	 * Only the download thread started by downloadMetars is kept here, so onDestroy can interrupt
	 * it; reload threads from loadList are not tracked.
	 */
	private Thread thread;

	private boolean hideUi;
	private boolean isUTC;
	private boolean showRawData;
	private boolean showDensityAlt;
	private boolean showCloudIcons;
	private boolean showDecodedWx;
	private boolean showDecodedData;
	/**
	 * GMT when isUTC is set, otherwise the device default zone; setUtc keeps the two in step and
	 * the adapter and charts use it to format times.
	 */
	private TimeZone timeZone;

	private static final int METAR_LIST = 0;			//List displayed
	private static final int METAR_FAVOURITE = 1;		//List favourites displayed
	public static final int METAR_HISTORY = 2;			//List historic METARs for a particular station
	/**
	 * Mode to return to when leaving the history view; onBackButtonPressed treats any value except
	 * METAR_FAVOURITE as the normal list.
	 */
	private int whatIsDisplayingPrev;					//Backup of whatIsDisplaying / used with METAR_HISTORY
	private int listBoxPosPrevFirstPos;					//List position stored before loading historic METARs for a particular station. Unused for other cases
	private int listBoxPosPrevTopViev;					//List position stored before loading historic METARs for a particular station. Unused for other cases
	/**
	 * Either flag makes the next refreshList(true) scroll back to the saved position instead of
	 * the top; refreshList clears both afterwards.
	 */
	private boolean backButtonPressed;
	private boolean setPrevListPos;

	private static final int SORT_BY_ICAO = 1;
	private static final int SORT_BY_DIST = 2;

	private static final int MENUITEM_ADJUST_QNH = 10000;
	private static final int MENUITEM_ADDTOFAVORITES = 10002;
	private static final int MENUITEM_DELFROMFAVORITES = 10003;
	private static final int MENUITEM_ADJUST_WIND = 10004;
	private static final int MENUITEM_ADJUST_QNH_WIND = 10005;
	private static final int MENUITEM_SHOW_HISTORY = 10006;
	private static final int MENUITEM_SHOW_TAF = 10007;

	/**
	 * Age limit, in hours, of the stored reports shown in the history view.
	 */
	private static final int HOURS_BEFORE_NOW = 5;
	private MetarDecoder decoder;
	private WindReport lastWindSet;
	private MetarViewModel vm;
	private RecyclerView recyclerView;
	private MetarListAdapter adapter;
	private long currentTime;
	/**
	 * Last scroll state reported through setListScrollState; updateAddButton disables the add
	 * button while the list is settling after a fling.
	 */
	private int listScrollState;
	private static final long BUTTON_ROW_ANIM_MS = 250;
	public static final int MAX_HISTORY_COLORS_NUM = 4;
	private WeatherColorRules colorScheme;

	/**
	 * Kept by ViewModelProvider across configuration changes, so a rotation reuses the downloaded
	 * lists instead of fetching again. The initialized flag records that the one-time setup in
	 * onCreate has already run.
	 */
	public static class MetarViewModel extends ViewModel
	{
		boolean initialized = false;
		ArrayList<MetarListItem> metarList = new ArrayList<>();
		ArrayList<String> favoriteIcaoList = new ArrayList<>();
		/**
		 * Route points as "lon,lat" pairs joined by ';'. When built from the navigation database
		 * the string starts with ';', which fillMetarList strips before querying.
		 */
		String routeCoords = "";
		int whatIsDisplaying = METAR_LIST;
		/**
		 * Parsed form of routeCoords, used to filter reports by their distance to route points and
		 * legs; null when parsing failed or in non-route modes.
		 */
		GeoPoint[] routeLatLonArr = null;
	}

	/**
	 * Registering the TAF launcher here, during construction, meets the AndroidX rule that
	 * registerForActivityResult be called before the activity reaches the STARTED state.
	 */
	public MetarActivity()
	{
		super();
		buttonPressEnable = true;
		thread = null;
		hideUi = false;
		currentTime = 0;
		type = METAR_LIST;
		range = 50;
		name = "???";
		longitude = 0;
		latitude = 0;
		exitOnQNHSet = false;
		exitOnWindSet = false;
		doNotSetAppWindAndQnh = false;
		disableQnhSet = false;
		disableWindSet = false;
		routePath = "";
		historyIcaoCode = "";
		whatIsDisplayingPrev = METAR_LIST;
		listBoxPosPrevFirstPos = 0;
		listBoxPosPrevTopViev = 0;
		backButtonPressed = false;
		setPrevListPos = false;
		adapter = null;
		recyclerView = null;
		vm = null;
		listScrollState = RecyclerView.SCROLL_STATE_IDLE;
		StartActivityForResult tafLauncherContract = new StartActivityForResult();
		tafLauncher = registerForActivityResult(tafLauncherContract, new MetarResultListener(this));
		isUTC = true;
		timeZone = null;
		showRawData = true;
		showDensityAlt = true;
		showCloudIcons = true;
		showDecodedWx = true;
		showDecodedData = true;
		lastWindSet = null;
		colorScheme = null;
		decoder = new MetarDecoder();
	}


	@Override
	public final void attachBaseContext(Context context)
	{
		// Wraps the base context with the app's chosen locale so every string resource loads in
		// that language.
		super.attachBaseContext(ActivityHelper.applyLocale(context));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		hideUi = ActivityHelper.setupActivity(getClass().getName(), this, R.layout.activity_metar_list,
						R.id.mainLayout, true);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Preferences must be loaded before any list refresh, because refreshList and
		// updateWeatherCharts read timeZone and colorScheme, which are set here.
		loadPreferences();

		vm = (MetarViewModel) new ViewModelProvider(this).get(MetarViewModel.class);
		recyclerView = findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(MetarActivity.this, DividerItemDecoration.VERTICAL));
		recyclerView.addOnScrollListener(new MetarScrollListener(MetarActivity.this));
		// The add button is looked up without a null check, so activity_metar_list must contain
		// R.id.addButton.
		updateAddButton();

		SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnRefreshListener(new MetarResultListener(this));

		SegmentedControlGroup sourceGroup = findViewById(R.id.sourceSegment);
		sourceGroup.setOnSelectedOptionChangeCallback(new MetarValueCallback(MetarActivity.this));

		Intent intent = getIntent();
		// Each extra is read only when present; otherwise the constructor default stays.
		if (intent.hasExtra("MetarListType"))
			type = intent.getExtras().getInt("MetarListType");

		if (intent.hasExtra("MetarListRange"))
			range = intent.getExtras().getFloat("MetarListRange");

		if (intent.hasExtra("MetarListName"))
			name = intent.getExtras().getString("MetarListName");

		if (intent.hasExtra("MetarListLatitude"))
			latitude = intent.getExtras().getFloat("MetarListLatitude");

		if (intent.hasExtra("MetarListLongitude"))
			longitude = intent.getExtras().getFloat("MetarListLongitude");

		if (intent.hasExtra("MetarListExitOnQNHSet"))
			exitOnQNHSet = intent.getExtras().getBoolean("MetarListExitOnQNHSet");

		if (intent.hasExtra("MetarListExitOnWindSet"))
			exitOnWindSet = intent.getExtras().getBoolean("MetarListExitOnWindSet");

		if (intent.hasExtra("MetarListDoNotSetAppWindQNH"))
			doNotSetAppWindAndQnh = intent.getExtras().getBoolean("MetarListDoNotSetAppWindQNH");

		if (intent.hasExtra("MetarListDisableQnhSet"))
			disableQnhSet = intent.getExtras().getBoolean("MetarListDisableQnhSet");

		if (intent.hasExtra("MetarListDisableWindSet"))
			disableWindSet = intent.getExtras().getBoolean("MetarListDisableWindSet");


		switch (type)
		{
			// METARs around a position.
			case 1:		// METARs around a position
				updateTitleBar();
				break;

			case 2:		// METARs along a route
			{
				if (intent.hasExtra("MetarListRoutePath"))
					routePath = intent.getExtras().getString("MetarListRoutePath");

				// If ViewModel is already initialized, reuse its data
				if (!vm.initialized)
				{
					if (intent.hasExtra("RouteCoordsString"))
					{
						vm.routeCoords = intent.getExtras().getString("RouteCoordsString");
						Log.d("AAA", "RouteCoordsString = " + vm.routeCoords);

						try
						{
							ArrayList<GeoPoint> tmpRouteCoords = new ArrayList<>();
							// Example: "16.5,49.1;17.2,48.8" yields two GeoPoints, longitude
							// first. Empty pieces, such as one before a leading ';', are skipped,
							// and pairs without exactly two numbers are ignored.
							String[] latLons = vm.routeCoords.split("[;]");
							for (String latLon : latLons)
							{
								if (!latLon.isEmpty())
								{
									String[] cord = latLon.split("[,]");
									if (cord.length == 2)
									{
										GeoPoint point = new GeoPoint();
										point.longitude = Float.valueOf(cord[0]);
										point.latitude = Float.valueOf(cord[1]);
										tmpRouteCoords.add(point);
									}
								}
							}

							if (!tmpRouteCoords.isEmpty())
							{
								vm.routeLatLonArr = tmpRouteCoords.toArray(new GeoPoint[] {});
								latitude = vm.routeLatLonArr[0].latitude;
								longitude = vm.routeLatLonArr[0].longitude;
							}
						}
						catch (NumberFormatException e)
						{
							// Any malformed number drops the whole parsed route. The route filter
							// in fillMetarList then keeps every report, and the centre stays at
							// the launch extras.
							vm.routeLatLonArr = null;
						}
					}
					else if (vm.routeCoords.length() == 0)
					{
						//Extract latitude / longitude from route
						NavDatabase db = new NavDatabase();
						if (!db.open(null, true))
						{
							// Without a database the route cannot be built, so the activity closes
							// and returns a cancelled result unless a wind was already chosen.
							finishWithResult();
							return;
						}

						Cursor cursor = db.queryRouteWaypoints(routePath, name);
						if (cursor == null)
						{
							db.close();
							finishWithResult();
							return;
						}

						// Sized from the cursor count so every row has a slot; cnt indexes the
						// slots in cursor order.
						vm.routeLatLonArr = new GeoPoint[cursor.getCount()];
						cursor.moveToFirst();
						int cnt = 0;
						while (!cursor.isAfterLast())
						{
							Waypoint waypoint = new Waypoint();
							db.readWaypoint(waypoint, cursor, false);
							vm.routeCoords += ";" + waypoint.navItem.longitude + "," + waypoint.navItem.latitude;
							vm.routeLatLonArr[cnt] = new GeoPoint();
							vm.routeLatLonArr[cnt].latitude = (float)waypoint.navItem.latitude;
							vm.routeLatLonArr[cnt].longitude = (float)waypoint.navItem.longitude;
							cnt++;

							cursor.moveToNext();
						}

						cursor.close();
						db.close();
						if (vm.routeLatLonArr.length > 0)
						{
							latitude = vm.routeLatLonArr[0].latitude;
							longitude = vm.routeLatLonArr[0].longitude;
						}
					}
				}
				else if (vm.routeLatLonArr != null && vm.routeLatLonArr.length > 0)
				{
					latitude = vm.routeLatLonArr[0].latitude;
					longitude = vm.routeLatLonArr[0].longitude;
				}
				updateTitleBar();
				break;
			}

			default:
			{
				finishWithResult();
				return;
			}
		}

		// The first creation loads favourites and downloads; later creations only rebuild the
		// adapter and views from the kept data.
		if (!vm.initialized)
		{
			vm.initialized = true;

			//Restore favourites from user preference
			vm.favoriteIcaoList.clear();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Favourites are stored as ICAO codes joined by ';' (see saveFavorites). An empty
			// string means none, and it is skipped because splitting it would yield one empty
			// code.
			String data = prefs.getString("MetarFavorites", "");
			if (data.length() != 0)
			{
				String[] icaoArr = data.split("[;]");
				for (int i = 0; i < icaoArr.length; i++)
					vm.favoriteIcaoList.add(icaoArr[i]);
			}

			downloadMetars();
		}
		else
		{
			refreshList(false);
			updateWeatherCharts();
			updateAddButton();
		}

		//Transparent background for the list box
		recyclerView.setBackgroundColor(Color.TRANSPARENT);
		// The chart panel starts hidden unless the restored mode is history; updateWeatherCharts
		// shows it when history data arrives.
		if (vm.whatIsDisplaying != METAR_HISTORY)
		{
			ConstraintLayout weatherLayout = findViewById(R.id.weatherLayout);
			if (weatherLayout != null)
				weatherLayout.setVisibility(View.GONE);
		}

		//Let's handle the "back" button ourselves
		getOnBackPressedDispatcher().addCallback(this, new MetarBackCallback(this));
		TitleBarView titleBar = findViewById(R.id.titleBar);
		titleBar.setListener(new MetarViewListener(this));
	}


	@Override
	public final void onDestroy()
	{
		super.onDestroy();
		// Interrupts the download worker so it can stop after the activity is gone.
		stopThread();
	}


	@Override
	public final void onResume()
	{
		super.onResume();

		// Before the first refreshList there is no adapter and nothing to redraw, so the check is
		// skipped.
		if (adapter != null)
		{
			boolean sysSettingIsUTC = TimeDisplayPrefs.isUtc(
							androidx.preference.PreferenceManager.getDefaultSharedPreferences(this));

			// The time-display setting may have changed in another screen. Handling the opposite
			// menu item stores the new value, switches timeZone and redraws both the list and the
			// charts.
			if (sysSettingIsUTC != isUTC)
			{
				// Time field in the list is wrong - refresh
				handleMenuItem(isUTC ? R.id.localTime : R.id.utcTime);
			}
		}
	}


	//Shows the weather charts for METAR history, hides them otherwise
	public final void updateWeatherCharts()
	{
		ConstraintLayout weatherLayout = findViewById(R.id.weatherLayout);
		if (weatherLayout == null)
			return;

		if (vm.whatIsDisplaying == METAR_HISTORY)
		{
			//Allocate weather chart items
			WeatherChartsContainer container = findViewById(R.id.weatherChartContainer);
			// With no reports the container gets a null array, which clears the charts.
			if (vm.metarList.size() <= 0)
			{
				WeatherChartItem[] tmp = null;
				container.setCharts(tmp, timeZone);
			}
			else
			{
				//Count items
				int cnt = 0;
				// First pass counts the METAR items (type 0) so the array fits exactly; the second
				// pass applies the same filter, so it fills every slot.
				for (MetarListItem wxListItem : vm.metarList)
				{
					if (wxListItem.type == 0)
						cnt++;
				}

				WeatherChartItem[] chartItemArr = new WeatherChartItem[cnt];
				cnt = 0;
				for (int i = vm.metarList.size() - 1; i >= 0; i--)		//Older first
				{
					MetarListItem wxListItem = vm.metarList.get(i);
					if (wxListItem.type != 0)
						continue;

					Metar metar = (Metar)wxListItem.data;
					WeatherChartItem chartItem = new WeatherChartItem();
					chartItem.latitude = metar.latitude;
					chartItem.longitude = metar.longitude;
					chartItem.observationTime = metar.observationTime;
					chartItem.qnh = metar.qnh;
					chartItem.windDir = metar.windDir;
					chartItem.windSpeed = metar.windSpeed;
					chartItem.windGustSpeed = metar.windGustSpeed;
					chartItem.isSpeci = metar.metarType == 1;
					chartItem.visibility = metar.visibility;
					chartItem.layerNum = metar.layerNum;
					chartItem.skyConditionArr = metar.skyConditionArr;
					chartItem.temperature = metar.temperature;
					chartItem.dewPoint = metar.dewPoint;
					// Each point is coloured by the active color scheme, so colorScheme must
					// already be set by loadPreferences.
					chartItem.flightCategoryColor = colorScheme.getObservationColor(metar);
					chartItemArr[cnt++] = chartItem;
				}
				container.setCharts(chartItemArr, timeZone);
			}

			setVisibilityAnimated(weatherLayout, View.VISIBLE, new Fade());
		}
		else
		{
			setVisibilityAnimated(weatherLayout, View.GONE, new Fade());
		}
	}



	/**
	 * Opens an input dialog for a new favourite code; IcaoInputListener receives the entered text.
	 */
	public void onAddFavouritePressed(View view)
	{
		ConfirmDialog dlg = new ConfirmDialog(this, new MetarEmptyListener(this),
						new IcaoInputListener(this), hideUi);
		dlg.setTitle(R.string.term_AddFavourite);
		dlg.setMessage(R.string.term_AddValidICAO);
		dlg.setIcon(R.drawable.icon_add_white);
		dlg.setEditText("");
		EditText edit = dlg.findViewById(R.id.editText);
		InputFilter.AllCaps allCaps = new InputFilter.AllCaps();
		// Input is forced to upper case and at most 4 characters, the length of an ICAO code.
		InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(4);
		edit.setFilters(new InputFilter[] { allCaps, lengthFilter });
		if (!isFinishing())
			dlg.show();
	}


	public void onCancelPressed(View view)
	{
		finishWithResult();
	}


	public void onBackButtonPressed(View view)
	{
		// Ignored while a load is running; otherwise the gate closes until onMetarListLoaded
		// reopens it.
		if (!buttonPressEnable)
			return;
		else
			buttonPressEnable = false;

		// Makes the next refreshList(true) restore the scroll position saved when the history view
		// was opened.
		backButtonPressed = true;
		switch (whatIsDisplayingPrev)
		{
			case METAR_FAVOURITE: {
				vm.whatIsDisplaying = METAR_FAVOURITE;
				updateTitleBar();
				loadList();
				break;
			}

			default:
			case METAR_LIST: {
				vm.whatIsDisplaying = METAR_LIST;
				updateTitleBar();
				loadList();
				break;
			}
		}
	}


	/**
	 * Closes the activity with RESULT_OK and a "Wind" JSON extra when a wind was chosen, and
	 * RESULT_CANCELED otherwise.
	 */
	public final void finishWithResult()
	{
		Intent intent = new Intent();
		if (lastWindSet == null)
		{
			setResult(RESULT_CANCELED, intent);
		}
		else
		{
			//Wind as JSON
			String json = "";
			try
			{
				GsonBuilder builder = new GsonBuilder();
				// Gson by default rejects NaN and infinite floats; this lets the wind serialize
				// even when some of its fields hold such values.
				builder.serializeSpecialFloatingPointValues();
				json = builder.create().toJson(lastWindSet);
			}
			catch (Exception e)
			{ }
			// If serialization throws, the extra is the empty string and the result is still
			// RESULT_OK.
			intent.putExtra("Wind", json);
			setResult(RESULT_OK, intent);
		}
		finish();
	}


	/**
	 * Builds the QNH/wind/favourites menu for one list row. Rows that are not METARs (type other
	 * than 0) get no menu.
	 */
	public final void showItemContextMenu(int listPosition)
	{
		MetarListItem item = vm.metarList.get(listPosition);
		if (item.type != 0)
			return;  // not METAR item

		final ContextMenuBuilder dlg = new ContextMenuBuilder(this);
		dlg.setType(1);

		dlg.clearItems();
		MenuItem mi = dlg.addItem(getString(R.string.MetarList_AdjustQNH),
						MENUITEM_ADJUST_QNH, -1, R.drawable.icon_qnh_white,
						"");
		mi.enabled = !disableQnhSet;
		mi = dlg.addItem(getString(R.string.MetarList_AdjustWind), MENUITEM_ADJUST_WIND, -1, R.drawable.icon_wind_white, "");
		mi.enabled = !disableWindSet;

		// Removal is offered when the favourites list is shown or when the station is already a
		// favourite, so adding never creates a duplicate.
		if ((vm.whatIsDisplaying == MetarActivity.METAR_FAVOURITE) ||
						(findFavouriteIndex(((Metar)item.data).icao) != -1))
		{
			dlg.addItem(getString(R.string.MetarList_DeleteFromFavorites),
							MENUITEM_DELFROMFAVORITES, -1,
							R.drawable.icon_delete_red, "");
		}
		else
		{
			dlg.addItem(getString(R.string.MetarList_AddToFavorites),
							MENUITEM_ADDTOFAVORITES, -1,
							R.drawable.icon_favorite_add_filled_white, "");
		}

		if (dlg.getItemCount() > 0)
			showContextMenu(dlg, listPosition);
	}


	public final void showContextMenu(ContextMenuBuilder menu, int requestId)
	{
		// Only one list dialog may be open at a time; a second request while one is showing is
		// dropped.
		if (ListDialog.isOpen())
			return;

		ListDialog dlg = new ListDialog(this, menu, requestId,
						new MetarSortListener(this), new MetarCancelListener(this), hideUi);
		dlg.setStyle(1);
		if (!isFinishing())
			dlg.show();
	}


	/**
	 * Dispatches the options menu choices. Each display toggle is saved to preferences first and
	 * then redraws the list without scrolling; sort choices re-sort the list and scroll to the
	 * top.
	 */
	public final void handleMenuItem(int itemId)
	{
		switch (itemId)
		{
			case R.id.showRaw:
				setShowRawData(true);
				refreshList(false);
				break;


			case R.id.hideRaw:
				setShowRawData(false);
				refreshList(false);
				break;


			case R.id.showIcon:
				setShowCloudIcons(true);
				refreshList(false);
				break;


			case R.id.showText:
				setShowCloudIcons(false);
				refreshList(false);
				break;


			// Time zone changes also redraw the charts, because chart times are formatted with
			// timeZone.
			case R.id.utcTime:
				setUtc(true);
				refreshList(false);
				updateWeatherCharts();
				break;


			case R.id.localTime:
				setUtc(false);
				refreshList(false);
				updateWeatherCharts();
				break;


			case R.id.showDensityAlt:
				setShowDensityAlt(true);
				refreshList(false);
				break;


			case R.id.hideDensityAlt:
				setShowDensityAlt(false);
				refreshList(false);
				break;


			case R.id.sortByIcao:
				setSortOrder(SORT_BY_ICAO);
				break;


			case R.id.sortByDist:
				setSortOrder(SORT_BY_DIST);
				break;


			case R.id.showDecodedData:
				setShowDecodedData(true);
				refreshList(false);
				break;


			case R.id.hideDecodedData:
				setShowDecodedData(false);
				refreshList(false);
				break;


			case R.id.colorScheme:
			{
				//Select the color scheme
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// The saved scheme, WeatherColorRules.FIF by default, is passed to the listener
				// together with the dialog.
				int colorScheme = prefs.getInt("WeatherCondColorScheme.colorScheme", WeatherColorRules.FIF);

				WeatherColorSchemeDialog dlg = new WeatherColorSchemeDialog(this,
								new ColorSchemeListener(this, colorScheme), hideUi);
				dlg.show();
				break;
			}
		}
	}


	/**
	 * Saves the sort order separately for each display mode, then sorts and redraws the current
	 * list at its top. Because sortList returns early in history mode, a choice made there is
	 * stored but the list is not reordered.
	 */
	public final void setSortOrder(int val)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		String key;
		switch (vm.whatIsDisplaying)
		{
			case METAR_LIST:
				key = "MetarActivity.sortBy.List";
				break;

			case METAR_HISTORY:
				key = "MetarActivity.sortBy.History";
				break;

			case METAR_FAVOURITE:
				key = "MetarActivity.sortBy.Favourite";
				break;

			default:
				key = "MetarActivity.sortBy.Undefined";
				break;
		}

		e.putInt(key, val);
		// commit writes synchronously, so the sortList call below already reads the new value.
		e.commit();

		sortList(vm.metarList, latitude, longitude);
		refreshList(true);
	}


	/**
	 * Stored as the strings "1" and "0", which loadPreferences compares against.
	 */
	public final void setShowRawData(boolean val)
	{
		showRawData = val;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		if (showRawData)
			e.putString("MetarActivity.showRawData", "1");
		else
			e.putString("MetarActivity.showRawData", "0");

		e.commit();
	}


	/**
	 * Uses the TafActivity key, so the cloud icon choice is shared with the TAF screen.
	 */
	private void setShowCloudIcons(boolean val)
	{
		showCloudIcons = val;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();

		if (showCloudIcons)
			editor.putString("TafActivity.showCloudIcons", "1");
		else
			editor.putString("TafActivity.showCloudIcons", "0");

		editor.commit();
	}


	public final void setShowDensityAlt(boolean val)
	{
		showDensityAlt = val;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		if (showDensityAlt)
			e.putString("MetarActivity.showDensityAlt", "1");
		else
			e.putString("MetarActivity.showDensityAlt", "0");

		e.commit();
	}


	public final void setShowDecodedData(boolean val)
	{
		showDecodedData = val;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		if (showDecodedData)
			e.putString("MetarActivity.showDecodedData", "1");
		else
			e.putString("MetarActivity.showDecodedData", "0");

		e.commit();
	}


	/**
	 * Saves the choice through TimeDisplayPrefs and sets timeZone to GMT or the device default to
	 * match.
	 */
	public final void setUtc(boolean val)
	{
		isUTC = val;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		TimeDisplayPrefs.setUtc(prefs, isUTC);

		if (isUTC)
			timeZone = TimeZone.getTimeZone("GMT");
		else
			timeZone = TimeZone.getDefault();
	}


	private final ActivityResultLauncher<Intent> tafLauncher;


	/**
	 * Builds the "show" menu for one row: station history and TAF download.
	 */
	public static void showItemWeatherMenu(MetarActivity activity, int listPosition)
	{
		MetarListItem item = activity.vm.metarList.get(listPosition);
		if (item.type != 0)
			return;  // not METAR item

		final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		menu.setType(1);

		menu.clearItems();
		menu.setRootTitleRes(R.string.dialogs_Show);

		String title = activity.getString(R.string.metarList_Metar_history);
		MenuItem mi;
		mi = menu.addItem(title, MENUITEM_SHOW_HISTORY, -1, R.drawable.icon_trend_white, "");
		// History cannot be opened from inside history, because there is only one saved list mode
		// and scroll position to return to.
		mi.enabled = (activity.vm.whatIsDisplaying == METAR_LIST) || (activity.vm.whatIsDisplaying == METAR_FAVOURITE);

		title = activity.getString(R.string.metarList_TAF);
		menu.addItem(title, MENUITEM_SHOW_TAF, -1, R.drawable.icon_weather_forecast_white, "");

		if (menu.getItemCount() > 0)
		{
			//Show context menu
			activity.showContextMenu(menu, listPosition);
		}
	}


	/**
	 * Saves the first visible row and its pixel offset below the list padding, then switches to
	 * history mode for one station. onBackButtonPressed later restores the saved row with
	 * scrollToPositionWithOffset.
	 */
	private static void showHistoryMetar(final MetarActivity activity, final String icaoCode)
	{
		activity.listBoxPosPrevFirstPos = ((LinearLayoutManager)activity.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
		View v = activity.recyclerView.getChildAt(0);
		// With no child views the offset is 0, so the saved row lands at the top.
		activity.listBoxPosPrevTopViev = (v == null ? 0 : (v.getTop() - activity.recyclerView.getPaddingTop()));

		// Only backButtonPressed should restore the position; this clears any pending restore so
		// the history list opens at its top.
		activity.setPrevListPos = false;
		activity.whatIsDisplayingPrev = activity.vm.whatIsDisplaying;
		activity.vm.whatIsDisplaying = METAR_HISTORY;
		activity.historyIcaoCode = icaoCode;
		activity.updateTitleBar();
		activity.loadList();
	}

	//Updates the title bar, the source segment and the button row for the current display mode
	public final void updateTitleBar()
	{
		TitleBarView titleBar = findViewById(R.id.titleBar);
		if (titleBar != null)
		{
			boolean doBack = (vm.whatIsDisplaying == METAR_HISTORY);

			int nameID;
			if (doBack)
				nameID = R.string.metarList_Metar_history;
			else
				nameID = R.string.metarList_Heading;
			titleBar.setName(nameID);

			int leftIconID;
			if (doBack)
				leftIconID = R.drawable.icon_back_arrow_white;
			else
				leftIconID = R.drawable.cancel;
			titleBar.setLeftIcon(leftIconID);
		}

		updateSourceSegment();

		//Button row is hidden for METAR history
		View buttonRow = findViewById(R.id.buttonRow);
		if (buttonRow == null)
			return;

		//Put titleBar on top of buttonRow while animating it
		View titleBar1 = findViewById(R.id.titleBar);
		// A Z translation keeps the title bar drawn above the button row while the row slides
		// under it.
		if (titleBar1 != null)
			titleBar1.setTranslationZ(1);

		setVisibilityAnimated(buttonRow, (vm.whatIsDisplaying == METAR_HISTORY)
								? View.GONE : View.VISIBLE, new Slide(Gravity.TOP));
	}


	public final void updateSourceSegment()
	{
		SegmentedControlGroup group = findViewById(R.id.sourceSegment);
		if (group == null)
			return;

		SegmentedControlButton aroundButton = findViewById(R.id.segmentAround);
		SegmentedControlButton favoritesButton = findViewById(R.id.segmentFavorites);

		// The range is converted with NavigationState.convertDistance and rounded for the label;
		// for example, 50 becomes "50" followed by the unit label when the conversion leaves it
		// unchanged.
		String rangeText = Math.round(NavigationState.convertDistance(range, 1)) + " "
						+ NavigationState.getDistanceUnitLabel();
		String aroundText;
		if (type == 2)
			aroundText = getString(R.string.metarList_SegmentAroundRoute);
		else
			aroundText = getString(R.string.metarList_SegmentAround, rangeText) + "\n" + name;
		aroundButton.setText(aroundText);

		//White star in front of the favourites label
		String star = getString(R.string.metarList_FavoriteStar);
		// An em space (U+2003) separates the star from the label, and the span colours only the
		// star.
		SpannableString favoritesText = new SpannableString(star + "\u2003"
						+ getString(R.string.metarList_SegmentFavorites));
		favoritesText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, star.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		favoritesButton.setText(favoritesText);

		boolean favourites = (vm.whatIsDisplaying == METAR_FAVOURITE);
		int normalColor = getColor(R.color.textview_text_normal);
		int selectedColor = getColor(R.color.selected_color);
		aroundButton.setTextColor(favourites ? normalColor : selectedColor);
		favoritesButton.setTextColor(favourites ? selectedColor : normalColor);
		// Index 0 is the around list and 1 the favourites; onSourceSegmentChanged relies on the
		// same numbering. The false argument is passed on to the library.
		group.setSelectedIndex(favourites ? 1 : 0, false);
	}


	/**
	 * Sets a view's visibility with an animated transition; does nothing when the view already has
	 * that visibility.
	 */
	public static void setVisibilityAnimated(View v, int visibility, Visibility transition)
	{
		if (v.getVisibility() == visibility)
			return;

		if (v.getParent() instanceof ViewGroup && ((ViewGroup)v.getParent()).isLaidOut())
		{
			// Animate only when already laid out, otherwise transition
			// takes place at the top-left corner of the screen
			TransitionSet set = new TransitionSet();
			set.addTransition(transition.addTarget(v));
			// ChangeBounds moves the neighbouring views smoothly while the target view fades or
			// slides.
			set.addTransition(new ChangeBounds());
			set.setDuration(BUTTON_ROW_ANIM_MS);
			TransitionManager.beginDelayedTransition((ViewGroup) v.getParent(), set);
		}
		v.setVisibility(visibility);
	}




	/**
	 * Shows one legend text view per colour rule, up to nine (rule0 to rule8), and colours each
	 * with its rule's colour.
	 */
	public static void setupColorRuleViews(View parent, WeatherColorRules colorCheme)
	{
		TextView ruleTextView;
		ruleTextView = parent.findViewById(R.id.rule0);
		ruleTextView.setVisibility(View.VISIBLE);
		ruleTextView = parent.findViewById(R.id.rule1);
		ruleTextView.setVisibility(View.VISIBLE);
		ruleTextView = parent.findViewById(R.id.rule2);
		ruleTextView.setVisibility(View.VISIBLE);
		ruleTextView = parent.findViewById(R.id.rule3);
		ruleTextView.setVisibility(View.VISIBLE);
		ruleTextView = parent.findViewById(R.id.rule4);
		ruleTextView.setVisibility(View.VISIBLE);
		ruleTextView = parent.findViewById(R.id.rule5);
		ruleTextView.setVisibility(View.VISIBLE);
		ruleTextView = parent.findViewById(R.id.rule6);
		ruleTextView.setVisibility(View.VISIBLE);
		ruleTextView = parent.findViewById(R.id.rule7);
		ruleTextView.setVisibility(View.VISIBLE);
		ruleTextView = parent.findViewById(R.id.rule8);
		ruleTextView.setVisibility(View.VISIBLE);

		int rulesNum = colorCheme.getRuleCount();
		// The cases fall through on purpose. Example: 3 rules start at case 3 and hide rule3
		// through rule8, leaving rule0 to rule2. A count of 9 or more matches no case, so all nine
		// stay visible.
		switch (rulesNum)
		{
			case 1:     ((TextView)parent.findViewById(R.id.rule1)).setVisibility(View.GONE);
			case 2:     ((TextView)parent.findViewById(R.id.rule2)).setVisibility(View.GONE);
			case 3:     ((TextView)parent.findViewById(R.id.rule3)).setVisibility(View.GONE);
			case 4:     ((TextView)parent.findViewById(R.id.rule4)).setVisibility(View.GONE);
			case 5:     ((TextView)parent.findViewById(R.id.rule5)).setVisibility(View.GONE);
			case 6:     ((TextView)parent.findViewById(R.id.rule6)).setVisibility(View.GONE);
			case 7:     ((TextView)parent.findViewById(R.id.rule7)).setVisibility(View.GONE);
			case 8:     ((TextView)parent.findViewById(R.id.rule8)).setVisibility(View.GONE);	break;
		}

		for (int i = 0; i < rulesNum; i++)
		{
			switch (i)
			{
				case 0: ((TextView)parent.findViewById(R.id.rule0)).setTextColor(colorCheme.getRuleColor(i));	break;
				case 1: ((TextView)parent.findViewById(R.id.rule1)).setTextColor(colorCheme.getRuleColor(i));	break;
				case 2: ((TextView)parent.findViewById(R.id.rule2)).setTextColor(colorCheme.getRuleColor(i));	break;
				case 3: ((TextView)parent.findViewById(R.id.rule3)).setTextColor(colorCheme.getRuleColor(i));	break;
				case 4: ((TextView)parent.findViewById(R.id.rule4)).setTextColor(colorCheme.getRuleColor(i));	break;
				case 5: ((TextView)parent.findViewById(R.id.rule5)).setTextColor(colorCheme.getRuleColor(i));	break;
				case 6: ((TextView)parent.findViewById(R.id.rule6)).setTextColor(colorCheme.getRuleColor(i));	break;
				case 7: ((TextView)parent.findViewById(R.id.rule7)).setTextColor(colorCheme.getRuleColor(i));	break;
				case 8: ((TextView)parent.findViewById(R.id.rule8)).setTextColor(colorCheme.getRuleColor(i));	break;
			}
		}
	}


	//Source segment clicked
	public static void onSourceSegmentChanged(MetarActivity activity, int checkedId)
	{
		// The segment index is compared with METAR_FAVOURITE (1), so index 1 selects favourites
		// and any other index selects the normal list.
		int whatIsDisplaying = (checkedId == MetarActivity.METAR_FAVOURITE)
						? MetarActivity.METAR_FAVOURITE : MetarActivity.METAR_LIST;
		if (activity.vm.whatIsDisplaying == whatIsDisplaying || activity.vm.whatIsDisplaying == MetarActivity.METAR_HISTORY)
			return;  // same list is already displayed, history mode cannot be turned off manually

		if (!activity.buttonPressEnable)
		{
			//Revert the segment to the current display mode
			activity.updateSourceSegment();
			return;
		}
		activity.buttonPressEnable = false;

		//Set display mode
		activity.vm.whatIsDisplaying = whatIsDisplaying;

		//Re-create the list
		activity.updateTitleBar();
		activity.loadList();
	}


	/**
	 * Carries out a chosen menu entry for the row at listPosition; for all entries the row's data
	 * must be a Metar.
	 */
	public static void onContextMenuItemSelected(MetarActivity activity, int menuItem, int listPosition)
	{
		MetarListItem item = activity.vm.metarList.get(listPosition);

		//Menu action
		Metar metar = (Metar)item.data;
		switch (menuItem)
		{
			case MENUITEM_ADJUST_QNH:
			{
				// -1E06F marks a report without a pressure value.
				if (metar.qnh == -1E06F)
				{
					InfoDialogManager.showToastResource(activity, R.string.dialogs_NotAvailable, Toast.LENGTH_LONG);
					break;
				}
				// Rounds to one decimal place: 1013.26 becomes 10132.6, rounds to 10133, and
				// divides back to 1013.3.
				float qnhAdjusted = Math.round(metar.qnh * 10f) / 10f;
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
				AirDataHelper.saveQnh(qnhAdjusted, preferences);
				InfoDialogManager.showToast(Toast.LENGTH_LONG, activity, activity.getString(R.string.metarList_QNHAdjusted) + " " +
										AirDataHelper.formatPressure(qnhAdjusted, AirDataHelper.mPressureUnit, true));
				if (activity.exitOnQNHSet)
					activity.finishWithResult();
				break;
			}

			case MENUITEM_ADJUST_WIND:
			{
				activity.saveWindFromMetar(metar);
				InfoDialogManager.showToastResource(activity, R.string.metarList_WindAdjusted, Toast.LENGTH_LONG);
				if (activity.exitOnWindSet)
					activity.finishWithResult();
				break;
			}

			// Saves both pressure and wind, and closes if either exit flag is set.
			case MENUITEM_ADJUST_QNH_WIND:
			{
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
				AirDataHelper.saveQnh(Math.round(metar.qnh * 10f) / 10f, preferences);
				activity.saveWindFromMetar(metar);
				InfoDialogManager.showToastResource(activity, R.string.metarList_WindQnhAdjusted, Toast.LENGTH_LONG);
				if (activity.exitOnQNHSet || activity.exitOnWindSet)
					activity.finishWithResult();
				break;
			}

			case MENUITEM_ADDTOFAVORITES:
			{
				activity.addFavourite(metar.icao);
				break;
			}

			case MENUITEM_DELFROMFAVORITES:
			{
				int listIndex = activity.findFavouriteIndex(metar.icao);
				if (listIndex != -1)
				{
					activity.vm.favoriteIcaoList.remove(listIndex);
					activity.saveFavorites();
				}

				//Remove the item from the displayed favourites list, too
				if (activity.vm.whatIsDisplaying == METAR_FAVOURITE)
					activity.vm.metarList.remove(listPosition);
				activity.refreshList(false);
				break;
			}

			case MENUITEM_SHOW_HISTORY:
			{
				//Show historic weather for the item station
				showHistoryMetar(activity, metar.icao);
				break;
			}

			case MENUITEM_SHOW_TAF:
			{
				// Ignored while another load or download runs.
				if (!activity.buttonPressEnable)
					return;
				else
					activity.buttonPressEnable = false;

				//Show progress dialog and download the TAF for the station
				final String icaoCode = metar.icao;

				// Orientation is locked so a rotation does not recreate the activity while the
				// progress dialog and worker refer to it; onTafDownloaded restores it.
				ActivityHelper.lockOrientation(activity);
				ProgressDlg d = ProgressDlg.showWithoutListener(activity, activity.getString(R.string.metarList_Downloading),
								activity.getString(R.string.dialogs_PleaseWait), activity.hideUi);
				new Thread(() -> {
					ArrayList<String> icaoList = new ArrayList<>();
					icaoList.add(icaoCode);
					// The database is checked even when the download fails, so an earlier stored
					// TAF can still be opened; downloadOk tells TafActivity whether it is fresh.
					boolean downloadOk = MetarTafHelper.fetchTafsByIds(icaoList).getCode() == OperationResult.OK;
					boolean tafFound = MetarTafDatabase.getLatestTaf(icaoCode) != null;
					activity.runOnUiThread(new MetarDialogRunnable(activity, d, tafFound, downloadOk, icaoCode));
				}).start();
				break;
			}

			default:
				break;
		}
	}


	/**
	 * Takes the list built by a loader and shows it. The adapter still holds the previous list
	 * object, so setList must pass it the new one before the refresh.
	 */
	public static void onMetarListLoaded(MetarActivity activity, ArrayList<MetarListItem> sourceList, ProgressDlg progressDialog)
	{
		activity.vm.metarList = sourceList;
		if (activity.adapter != null)
		{
			activity.adapter.setList(sourceList);
		}

		ProgressDlg.dismissSafely(progressDialog, activity);
		// Scrolls to the top, or to the position saved before history when coming back. Only then
		// is the button gate reopened and the orientation lock released.
		activity.refreshList(true);
		activity.buttonPressEnable = true;
		activity.updateAddButton();
		ActivityHelper.applyDesiredOrientation(activity);
		activity.updateWeatherCharts();
	}



	/**
	 * Runs on the UI thread after the TAF fetch; the dialog, gate and orientation are released
	 * even when the activity is finishing, before the early return.
	 */
	public static void onTafDownloaded(MetarActivity activity, ProgressDlg downloadProgress, boolean tafFound, boolean downloadOk, String icaoCode)
	{
		ProgressDlg.dismissSafely(downloadProgress, activity);
		activity.buttonPressEnable = true;
		ActivityHelper.applyDesiredOrientation(activity);

		if (activity.isFinishing())
			return;

		if (tafFound)
		{
			Intent intent = new Intent(activity, TafActivity.class);
			intent.putExtra("TafActivity.icaoKey", icaoCode);
			intent.putExtra("TafActivity.downloadOk", downloadOk);
			activity.tafLauncher.launch(intent, null);
		}
		else
		{
			// No TAF stored: the message depends on whether the download succeeded (no TAF for the
			// station) or failed (download error).
			InfoDialogManager.showToastResource(activity, (downloadOk ? R.string.Taf_NotFound : R.string.error_DownloadError), Toast.LENGTH_LONG);
		}
	}

	public static void onSwipeRefresh(MetarActivity activity)
	{
		SwipeRefreshLayout swipeRefreshLayout = activity.findViewById(R.id.swipeRefresh);
		// The spinner is cleared at once because downloadMetars shows its own progress dialog.
		swipeRefreshLayout.setRefreshing(false);

		if (activity.buttonPressEnable == false)
			return;
		else
			activity.buttonPressEnable = false;

		activity.downloadMetars();
	}


	public static WeatherColorRules getColorScheme(MetarActivity activity)
	{
		return activity.colorScheme;
	}

	public static float getLatitude(MetarActivity activity)
	{
		return activity.latitude;
	}

	public static float getLongitude(MetarActivity activity)
	{
		return activity.longitude;
	}

	public static MetarViewModel getViewModel(MetarActivity activity)
	{
		return activity.vm;
	}

	public static void setListScrollState(MetarActivity activity, int listScrollState)
	{
		activity.listScrollState = listScrollState;
	}


	/**
	 * Builds the options menu from R.menu.metar_menu and marks the current choice in each pair; it
	 * stops if the menu fails to load or is empty.
	 */
	public static void showOptionsMenu(MetarActivity activity)
	{
		final ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		menu.setType(1);
		menu.setColumns(2, 2);

		menu.clearItems();
		menu.setRootTitleRes(R.string.ContextMenu_Header);
		if (!menu.loadMenu(R.menu.metar_menu))
			return;

		if (menu.getItemCount() <= 0)
			return;

		if (activity.isUTC)
			menu.findItemById(R.id.utcTime).selected = true;
		else
			menu.findItemById(R.id.localTime).selected = true;

		if (activity.showRawData)
			menu.findItemById(R.id.showRaw).selected = true;
		else
			menu.findItemById(R.id.hideRaw).selected = true;

		if (activity.showCloudIcons)
			menu.findItemById(R.id.showIcon).selected = true;
		else
			menu.findItemById(R.id.showText).selected = true;

		if (activity.showDensityAlt)
			menu.findItemById(R.id.showDensityAlt).selected = true;
		else
			menu.findItemById(R.id.hideDensityAlt).selected = true;

		if (activity.showDecodedData)
			menu.findItemById(R.id.showDecodedData).selected = true;
		else
			menu.findItemById(R.id.hideDecodedData).selected = true;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int sortBy;
		switch (activity.vm.whatIsDisplaying)
		{
			case METAR_LIST:
				// Sorting defaults to distance when no choice has been saved for the mode.
				sortBy = prefs.getInt("MetarActivity.sortBy.List", SORT_BY_DIST);
				break;

			case METAR_HISTORY:
				sortBy = prefs.getInt("MetarActivity.sortBy.History", SORT_BY_DIST);
				break;

			case METAR_FAVOURITE:
				sortBy = prefs.getInt("MetarActivity.sortBy.Favourite", SORT_BY_DIST);
				break;

			default:
				sortBy = prefs.getInt("MetarActivity.sortBy.Undefined", SORT_BY_DIST);
				break;
		}

		menu.findItemById(R.id.sortByIcao).selected = (sortBy == SORT_BY_ICAO);
		menu.findItemById(R.id.sortByDist).selected = (sortBy == SORT_BY_DIST);

		//Sorting is not supported for METAR history
		menu.findItemById(R.id.sortByIcao).enabled = (activity.vm.whatIsDisplaying != MetarActivity.METAR_HISTORY);
		menu.findItemById(R.id.sortByDist).enabled = (activity.vm.whatIsDisplaying != MetarActivity.METAR_HISTORY);

		if (!ListDialog.isOpen())
		{
			ListDialog dlg = new ListDialog(activity, menu,
							-1, new MetarHoursListener(activity), new MetarNoopListener(activity), activity.hideUi);
			dlg.setStyle(1);
			if (!activity.isFinishing())
				dlg.show();
		}
	}


	/**
	 * Sets each Metar's verticalVisibility from its raw text, leaving -1000000 when no value can
	 * be read.
	 */
	public static void parseVerticalVisibility(MetarActivity activity, ArrayList<MetarListItem> inputList)
	{
		//Process the inputList - retrieve Metar.verticalVisibility
		for (MetarListItem metarListItem : inputList)
		{
			if (!(metarListItem.data instanceof Metar))
				continue;

			Metar metar = (Metar)metarListItem.data;

			//Find the "VV" token in a raw row
			//METAR EHBK 121415Z 24004KT 160V300 0000 R26/1000N R44/0900N FZFG VV001 01/01 Q1023 TEMPO 8000 RA BKN010
			final String raw = metar.raw;
			int vvPos = raw.indexOf("VV");
			float vertycalVisibility = -1000000;
			// The "VV" must come after the first character of the raw text. The three characters
			// after it are read as hundreds of feet: "VV001" gives 1 × 100 = 100 ft, and "VV015"
			// gives 1500 ft.
			if (vvPos > 0)
			{
				//METAR contains the "VV" token - get Metar.verticalVisibility
				vvPos += 2;
				int spacePos = vvPos + 3;

				try
				{
					float vvVal = Float.valueOf(raw.substring(vvPos, spacePos));
					vertycalVisibility = vvVal * 100f;		//100s of feet
				}
				catch (Exception e)
				{ }
			}

			metar.verticalVisibility = vertycalVisibility;
		}
	}


	/**
	 * Runs the area download for the current mode, then the favourites download. It returns true
	 * only when both report OK, and false for an unknown mode, without downloading anything.
	 */
	public static boolean downloadMetarData(MetarActivity activity)
	{
		//Download METARs of the area and of the favourite airports
		int type = activity.type;
		OperationResult wxResult;
		switch (type)
		{
			case 1:
			{
				//List METARs around the location
				float latitudeDegrees = activity.latitude;
				float longitudeDegrees = activity.longitude;
				// Adds a 10 km margin to the radius: a 50 km range gives 60 km, that is 60000 m,
				// passed to BoundingBox.fromCenter.
				float km = activity.range + 10f;
				float squareDistMeters = km * 1000f;
				BoundingBox searchArea = BoundingBox.fromCenter(latitudeDegrees, longitudeDegrees, squareDistMeters);
				// No position fix: no area, nothing is downloaded for it, as for an empty result
				if (searchArea == null)
				{
					wxResult = new OperationResult("No position fix", OperationResult.OK);
					break;
				}
				String request = MetarTafHelper.getServerUrl(PreferenceManager.getDefaultSharedPreferences(activity)) + "/api/data/metar?format=xml";
				request += '&';
				request += "bbox=" + searchArea.minLat + "," + searchArea.minLon + "," +
								searchArea.maxLat + "," + searchArea.maxLon;
				// Asks the server for reports from the last 5 hours.
				request += "&hours=5";
				wxResult = MetarTafHelper.downloadAndStoreMetars(request, "METAR_range.xml");
				break;
			}

			case 2:
			{
				//List METARs along the route
				float km = activity.range + 10f;
				float squareDistMeters = km * 1000f;

				String request = MetarTafHelper.getServerUrl(PreferenceManager.getDefaultSharedPreferences(activity)) + "/api/data/metar?format=xml";
				request += '&';

				String routeCoords = activity.vm.routeCoords;
				BoundingBox searchArea = BoundingBox.fromPointsWithMargin(routeCoords, squareDistMeters);
				// If no area can be built from the route points, the bbox parameter is left out
				// and the request goes out with only format and hours.
				request += (searchArea != null) ? "bbox=" + searchArea.minLat +
								"," + searchArea.minLon + "," + searchArea.maxLat + "," +
								searchArea.maxLon : "";
				request += "&hours=5";
				wxResult = MetarTafHelper.downloadAndStoreMetars(request, "METAR_range.xml");
				break;
			}

			default:
				return false;
		}

		//Download METARs of the favourite airports
		OperationResult wxFavoritesResult = MetarTafHelper.fetchMetarsByIds(activity.vm.favoriteIcaoList);

		boolean error = (wxResult.getCode() != OperationResult.OK) ||
						(wxFavoritesResult.getCode() != OperationResult.OK);
		return(!error);
	}


	/**
	 * Fills targetList from the local database for the current display mode. For the around and
	 * route lists it then removes stored reports that lie outside the range, because the stored
	 * data also includes reports beyond it.
	 */
	public static void fillMetarList(MetarActivity activity, ArrayList<MetarListItem> targetList)
	{
		MetarQuery qry = new MetarQuery();

		//Initialize the list with METARs
		switch (activity.vm.whatIsDisplaying)
		{
			case METAR_HISTORY:
			{
				qry.type = 4;

				//From database
				qry.historyIcaoCode = activity.historyIcaoCode;
				qry.hoursBeforeNow = HOURS_BEFORE_NOW;
				// Cleared first so a failed database open leaves an empty history list.
				targetList.clear();
				MetarTafDatabase db = new MetarTafDatabase();
				if (db.open())
				{
					//Build the items
					MetarTafDatabase.cursorToMetarList(activity, db.queryMetarHistory(qry), targetList, false);
					db.close();
				}
				break;
			}


			case METAR_FAVOURITE:
			{
				qry.type = 3;

				qry.icaoList = activity.vm.favoriteIcaoList;
				MetarTafDatabase.loadMetarsForView(activity, qry, targetList);

				//Add favourite airports missing from the list as empty METARs
				for (int fav = 0; fav < activity.vm.favoriteIcaoList.size(); fav++)
				{
					boolean found = false;
					String icaoKey = activity.vm.favoriteIcaoList.get(fav);
					for (int i = 0; i < targetList.size(); i++)
					{
						Metar metar = (Metar) targetList.get(i).data;
						if (metar.icao.equalsIgnoreCase(icaoKey))
						{
							found = true;
							break;
						}
					}

					if (!found)
					{
						//Add empty metar with ICAO code defined only
						Metar wx = new Metar();
						wx.icao = icaoKey;
						wx.metarType = -1;
						targetList.add(new MetarListItem(wx));
					}
				}
				break;
			}


			case METAR_LIST:
			{
				if (activity.type == 1)
				{
					qry.type = 1;
					qry.range_lat = activity.latitude;
					qry.range_lon = activity.longitude;
					qry.range_km = activity.range;
					MetarTafDatabase.loadMetarsForView(activity, qry, targetList);

					//Exclude those of the Metar items whose location is beyond the activity.range [km]
					try
					{
						// Walking backwards means removing an item does not shift the indexes
						// still to be visited.
						for (int listPos = targetList.size() - 1; listPos >= 0; listPos--)
						{
							MetarListItem listItem = targetList.get(listPos);
							if (!(listItem.data instanceof Metar))
								continue;
							Metar metar = (Metar)listItem.data;
							// The result is divided by 1000 to compare with range in kilometres;
							// with a 50 km range, a station 52.3 km from the centre is removed.
							double distKM = NavigationState.calculateDistance(activity.latitude, activity.longitude,
											metar.latitude, metar.longitude) / 1000.0;
							if (distKM > activity.range)
								targetList.remove(listPos);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else if (activity.type == 2)
				{
					qry.type = 2;
					qry.range_km = activity.range;
					// The string built from the database starts with ';', which is dropped here
					// before it goes into the query.
					if (activity.vm.routeCoords.startsWith(";"))
						qry.routeCoords = activity.vm.routeCoords.replaceFirst(";", "");
					else
						qry.routeCoords = activity.vm.routeCoords;

					MetarTafDatabase.loadMetarsForView(activity, qry, targetList);

					//Exclude those of the Metar items whose location is beyond the activity.range [km]
					try
					{
						nextWx:
						for (int listPos = targetList.size() - 1; listPos >= 0; listPos--)
						{
							MetarListItem listItem = targetList.get(listPos);
							if (!(listItem.data instanceof Metar))
								continue;

							Metar metar = (Metar)listItem.data;
							// Without parsed route points nothing can be measured, so every report
							// is kept.
							if (activity.vm.routeLatLonArr == null)
								continue;

							//Check the distance to each of the route points
							for (int i = 0; i < activity.vm.routeLatLonArr.length; i++)
							{
								double distKM = NavigationState.calculateDistance(
												activity.vm.routeLatLonArr[i].latitude,
												activity.vm.routeLatLonArr[i].longitude,
												metar.latitude, metar.longitude) / 1000.0;
								if (distKM <= activity.range)
								{
									// A report within range of any route point is kept, and the
									// labelled continue moves on to the next report.
									continue nextWx;
								}
							}

							//Check the distance to each of the route segments
							for (int i = 0; i < activity.vm.routeLatLonArr.length - 1; i++)
							{
								double distKM = AirspaceItem.distanceToEdgeMeters(
												metar.latitude, metar.longitude,
												activity.vm.routeLatLonArr[i].latitude,
												activity.vm.routeLatLonArr[i].longitude,
												activity.vm.routeLatLonArr[i + 1].latitude,
												activity.vm.routeLatLonArr[i + 1].longitude) / 1000.0;
								if (distKM <= activity.range)
									continue nextWx;
							}

							targetList.remove(listPos);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					MetarTafDatabase.loadMetarsForView(activity, qry, targetList);
				}
				break;
			}

			default:
				MetarTafDatabase.loadMetarsForView(activity, qry, targetList);
				break;
		}
	}


	/**
	 * Starts a full download with a progress dialog. The worker is kept in thread so stopThread
	 * can interrupt it, and the orientation stays locked until the result is delivered.
	 */
	public final void downloadMetars()
	{
		//Open progress dialog, download data from aviationweather.gov
		//Re-create the list
		ActivityHelper.lockOrientation(this);
		ProgressDlg dlg = ProgressDlg.showWithListener(this, getString(R.string.metarList_Downloading),
						getString(R.string.dialogs_PleaseWait), new MetarRefreshListener(this),
						hideUi);
		thread = new MetarLoadThread(this, dlg);
		thread.start();
	}


	/**
	 * Disabled while the list is settling after a fling, so a tap meant to stop the scroll does
	 * not trigger the button.
	 */
	public final void updateAddButton()
	{
		View addButton = findViewById(R.id.addButton);
		addButton.setEnabled(listScrollState != RecyclerView.SCROLL_STATE_SETTLING);
	}


	/**
	 * Rebuilds the list from the database only, with no download, on a separate thread; callers
	 * close the buttonPressEnable gate before calling.
	 */
	public final void loadList()
	{
		//Show progress dialog
		ActivityHelper.lockOrientation(this);
		ProgressDlg dlg = ProgressDlg.showWithoutListener(this, getString(R.string.dialogs_FillingListBox),
						getString(R.string.dialogs_PleaseWait), hideUi);
		MetarReloadThread reloadThread = new MetarReloadThread(this, dlg);
		reloadThread.start();
	}


	/**
	 * Creates the adapter on first use and pushes the current display options and favourites into
	 * it. With atListTop it then scrolls either to the saved position or to the top.
	 */
	public final void refreshList(boolean atListTop)
	{
		currentTime = AppUtils.getCurrentTime();

		if (adapter == null)
		{
			adapter = new MetarListAdapter(vm.metarList, this,
							new MetarDialogListener(this));
			recyclerView.setAdapter(adapter);
		}

		adapter.setDisplayOptions(currentTime, timeZone, isUTC,
						showRawData, showDensityAlt, showCloudIcons, showDecodedData,
						decoder, colorScheme, vm.whatIsDisplaying);

		adapter.setFavoriteIcaoList(vm.favoriteIcaoList);
		adapter.notifyDataSetChanged();

		if (atListTop)
		{
			// The saved position is used only if it is still a valid index in the new list;
			// otherwise the list goes to its top.
			if ((backButtonPressed || setPrevListPos) &&
							listBoxPosPrevFirstPos >= 0 && listBoxPosPrevFirstPos < vm.metarList.size())
			{
				try
				{
					((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPositionWithOffset(listBoxPosPrevFirstPos, listBoxPosPrevTopViev);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				if (vm.metarList.size() > 0)
					recyclerView.scrollToPosition(0);
			}
		}

		backButtonPressed = false;
		setPrevListPos = false;
	}


	/**
	 * Keeps the report's wind, with its time and station position, for the activity result. It is
	 * also written to the shared wind preferences unless the caller asked not to.
	 */
	public final void saveWindFromMetar(Metar metar)
	{
		lastWindSet = new WindReport();
		lastWindSet.dir_true = metar.windDir;
		lastWindSet.speed_ms = metar.windSpeed;
		lastWindSet.gusts_ms = metar.windGustSpeed;
		lastWindSet.timeStamp = metar.observationTime;
		lastWindSet.latitude = metar.latitude;
		lastWindSet.longitude = metar.longitude;

		if (!doNotSetAppWindAndQnh)
		{
			//Set airdata wind
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor e = prefs.edit();
			e.putInt("windSource", 2);
			e.putFloat("windDirection", lastWindSet.dir_true);
			e.putFloat("windSpeed", lastWindSet.speed_ms);
			e.putFloat("windGusts", lastWindSet.gusts_ms);
			e.putLong("windTimeStamp", lastWindSet.timeStamp);
			e.putFloat("windLatitude", lastWindSet.latitude);
			e.putFloat("windLongitude", lastWindSet.longitude);
			e.commit();
		}
	}


	/**
	 * Returns the case-insensitive index of a code in the favourites, or -1 when it is not there.
	 */
	public final int findFavouriteIndex(String icao)
	{
		for (int i = 0; i < vm.favoriteIcaoList.size(); i++)
		{
			if (vm.favoriteIcaoList.get(i).equalsIgnoreCase(icao))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Duplicates are ignored; a new code is saved at once and the list redrawn so its favourite
	 * marking appears.
	 */
	public final void addFavourite(String icaoCode)
	{
		int favIndex = findFavouriteIndex(icaoCode);
		if (favIndex == -1)
		{
			//Add new favourite
			vm.favoriteIcaoList.add(icaoCode);
			saveFavorites();
			refreshList(false);
		}
	}

	/**
	 * Joins the codes with ';' and no trailing separator, for example EHAM and EDDF become
	 * "EHAM;EDDF", which onCreate splits again.
	 */
	public final void saveFavorites()
	{
		//Save favorites to user preference
		String data = "";
		for (int i = 0; i < vm.favoriteIcaoList.size(); i++)
		{
			if (i == (vm.favoriteIcaoList.size() - 1))
				data += vm.favoriteIcaoList.get(i);
			else
				data += vm.favoriteIcaoList.get(i) + ";";
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = prefs.edit();
		e.putString("MetarFavorites", data);
		e.commit();
	}


	/**
	 * Only requests an interrupt; the worker has to notice it and stop by itself.
	 */
	public final void stopThread()
	{
		if ((thread != null) && (!thread.isInterrupted()))
			thread.interrupt();
	}

	/**
	 * Example: 20 °C × 1.8 + 32 = 68 °F.
	 */
	public static float celsiusToFahrenheit(float c)
	{
		return c * 1.8f + 32;
	}

	/**
	 * Sorts in place using the saved order for the current mode; history keeps its database order.
	 */
	public final void sortList(ArrayList<MetarListItem> items, float latitude, float longitude)
	{
		//METAR history is not sorted
		if (vm.whatIsDisplaying == METAR_HISTORY)
			return;

		//Sort list by user preference
		int sortBy;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		switch (vm.whatIsDisplaying)
		{
			case METAR_LIST:
				sortBy = prefs.getInt("MetarActivity.sortBy.List", SORT_BY_DIST);
				break;

			case METAR_HISTORY:
				sortBy = prefs.getInt("MetarActivity.sortBy.History", SORT_BY_DIST);
				break;

			case METAR_FAVOURITE:
				sortBy = prefs.getInt("MetarActivity.sortBy.Favourite", SORT_BY_DIST);
				break;

			default:
				sortBy = prefs.getInt("MetarActivity.sortBy.Undefined", SORT_BY_DIST);
				break;
		}

		if (sortBy == SORT_BY_ICAO)
		{
			//Sort by ICAO code
			if (items.size() >= 2)
				Collections.sort(items, new IcaoComparator(this));
		}
		else
		{
			//Sort by distance
			if ((items.size() >= 2) && (latitude != -1000000f) &&
							(longitude != -1000000f))
			{
				Collections.sort(items, new DistanceComparator(this,
								latitude, longitude));
			}
		}
	}


	/**
	 * Loads the display toggles, stored as "1" or "0" and defaulting to on, along with the time
	 * setting and the color scheme. onCreate calls it before anything is drawn.
	 */
	public final void loadPreferences()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String json = prefs.getString("TafActivity.showCloudIcons", "1");
		showCloudIcons = (json.equalsIgnoreCase("1")) ? true : false;

		isUTC = TimeDisplayPrefs.isUtc(prefs);
		// setUtc writes the value back unchanged, but it also sets timeZone, which nothing else
		// initialises.
		setUtc(isUTC);

		json = prefs.getString("MetarActivity.showRawData", "1");
		showRawData = (json.equalsIgnoreCase("1")) ? true : false;

		json = prefs.getString("MetarActivity.showDensityAlt", "1");
		showDensityAlt = (json.equalsIgnoreCase("1")) ? true : false;

		json = prefs.getString("MetarActivity.showDecodedData", "1");
		showDecodedData = (json.equalsIgnoreCase("1")) ? true : false;

		colorScheme = new WeatherColorRules(this);

		// The legend update is posted to the UI thread queue, so it runs after onCreate has
		// finished.
		runOnUiThread(new ColorSchemeInfoUpdater(this));
	}

}
