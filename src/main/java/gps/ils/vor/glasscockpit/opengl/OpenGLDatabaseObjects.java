/*
 * Loads the navigation items, runways, NOTAM icons and METAR/TAF weather around a map position
 * from local databases and draws them with OpenGL ES 1.x. Two sets of lists, index 0 and 1, work
 * as a double buffer: a background thread started by loadNearestThread fills the set that is not
 * being shown, then switches listInUseChecked so that draw reads the new set, while isDraw marks a
 * set being drawn so that loadNearest refuses to overwrite it. The sized reloadAll must run before
 * loading or drawing, because it builds the nav item filter that loadNearest queries with and the
 * icon, runway-label and texture-coordinate buffers that the draw methods bind. clearLists gathers
 * the GL texture ids of replaced labels on the loader thread, and deleteOldTextures frees them on
 * the GL thread at the end of draw. Shared preferences keyed by prefNameAppend and map scale order
 * hold the per-zoom visibility filters, NOTAM filters and the METAR/TAF switcher state.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.Altitude;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.MapObjectsDisplayTime;
import gps.ils.vor.glasscockpit.data.metar_taf.AirportWeather;
import gps.ils.vor.glasscockpit.data.metar_taf.DownloadHelper;
import gps.ils.vor.glasscockpit.data.metar_taf.Metar;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarQuery;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafDatabase;
import gps.ils.vor.glasscockpit.data.metar_taf.MetarTafHelper;
import gps.ils.vor.glasscockpit.data.metar_taf.Taf;
import gps.ils.vor.glasscockpit.data.metar_taf.WeatherCondColorScheme;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItemFilter;
import gps.ils.vor.glasscockpit.data.notam.NotamEngine;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaa;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaHelper;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.MapHighlight;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLDatabaseObjects {
	private Context                           ownerContext = null;
	/**
	 * Suffix added to every preference key this instance reads or writes, so that separate map
	 * views keep separate settings; a non-empty suffix also makes the constructor switch METAR/TAF
	 * display off.
	 */
	private String							  prefNameAppend = "";
	private NavigationEngine                  navEngine;
	/**
	 * scaleDiameterGL and scaleDiameterMetre form the metre-to-GL ratio used everywhere: GL =
	 * metres * scaleDiameterGL / scaleDiameterMetre.
	 */
	private float							  scaleDiameterGL;
	private float							  scaleDiameterMetre;
	private float							  mapDiagonal;
	private float 							  iconSize;
	private float 							  obstSize;
	private float 							  textSize;
	private FloatBuffer                       obstTriangles;
	private FloatBuffer                       iconTriangles;
	/**
	 * One texture-coordinate buffer per TEX_* index from 0 to 34, each selecting one icon cell of
	 * the map label atlas; filled by updateTextureTriangle and bound by drawIcon.
	 */
	private FloatBuffer[]                     LabelTextureBuffer = new FloatBuffer[35];
	private OpenGLLabelData                   labelData = new OpenGLLabelData();
	/**
	 * Reset to -1000000 by resetStartLatLon; newLocation compares the new position against it to
	 * decide whether to start a load.
	 */
	private double							  startLatLon[] = new double[2];   // Position of the airplane during the load is started
	/**
	 * GL texture ids collected by clearLists on the loader thread; only the first
	 * texturesToDeleteNum entries are valid, and deleteTexturesOk turns true once the array is
	 * complete so deleteOldTextures on the GL thread can free them.
	 */
	private int                               texturesToDelete[] = null;
	private int                               texturesToDeleteNum;
	private boolean                           deleteTexturesOk = false;
	/**
	 * isDraw[i] is true while draw walks list set i; loadNearest returns false for that set
	 * instead of clearing it mid-frame.
	 */
	private volatile boolean[]                isDraw = new boolean[2];
	private boolean                           colorObstacles = true;
	private boolean                           obstaclesText = true;
	private boolean                           useProjectedFlightPath = false;
	/**
	 * -1 until the first successful load, then 0 or 1, naming the list set that draw,
	 * getNearestObject and highlighting read.
	 */
	private volatile int                      listInUseChecked = -1;
	/**
	 * Indexed by list set: the position each set was loaded around, which is the origin from which
	 * draw computes every object's metre offset.
	 */
	private float[]                            startLat = new float[2];   // Map position when the load is started
	private float[]                            startLon = new float[2];
	/**
	 * Stores the search radius including the 8000 m margin added in loadNearest; the no-argument
	 * reloadAll subtracts the margin again before reloading.
	 */
	private float[]                            maxDistanceToDraw = new float[2];
	/**
	 * Scale order each set was loaded with; draw only draws airports when it equals the current
	 * mapScaleOrder.
	 */
	private int[]                              objectScaleOrder = new int[2];
	private int                               mapScaleOrder = 0;
	/**
	 * Each kind of list exists twice, one per set index; loadNearest locks a list while rebuilding
	 * it.
	 */
	private ArrayList<NoRwyObject>            noRwyList0 = new ArrayList<>();
	private ArrayList<NoRwyObject>            noRwyList1 = new ArrayList<>();
	private ArrayList<Airport>			      airportList0 = new ArrayList<>();
	private ArrayList<Airport>			      airportList1 = new ArrayList<>();
	private ArrayList<AirportWeather>         weatherList0 = new ArrayList<>();
	private ArrayList<AirportWeather>         weatherList1 = new ArrayList<>();
	public  GLShape						      aptRwy = new GLShape();
	private boolean							  showRwyLabel = true;
	private boolean							  isAnyAirportDisplayed = true;
	private NavItemFilter                     navItemFilter = null;
	private MapHighlight					  highlight;
	private static final long                 HM = 3600000L;
	private static final float                ICON_SIZE = 0.03125f;
	/**
	 * When a query returns more rows than this, loadNearest builds no text labels for that load,
	 * so large areas skip the bitmap work.
	 */
	private static final int                  MAX_OBJECTS_WITH_LABEL = 1500;
	//  TEXTURES SHIFTS
	private static final int                  TEX_NDB = 1;
	private static final int                  TEX_LOC = 2;
	private static final int                  TEX_FIX = 3;
	private static final int                  TEX_WPT = 4;
	private static final int                  TEX_TWPT_VRP = 14;
	private static final int                  TEX_TWPT_VRP_NON_COMP = 29;
	private static final int                  TEX_APT_NOT_SPEC = 5;
	private static final int                  TEX_APT_SERVICED_S = 6;
	private static final int                  TEX_APT_NON_SERVICED_S = 7;
	private static final int                  TEX_APT_RESTRICTED = 8;
	private static final int                  TEX_APT_MILITARY = 9;
	private static final int                  TEX_APT_UL = 10;
	private static final int                  TEX_APT_SERVICED_H = 11;
	private static final int                  TEX_APT_NON_SERVICED_H = 12;
	private static final int                  TEX_APT_WATER = 13;
	private static final int                  TEX_APT_HELI = 15;
	private static final int                  TEX_APT_GLIDER = 16;
	private static final int                  TEX_OBST_NO_LIT_S = 17;
	private static final int                  TEX_OBST_LIT_S = 18;
	private static final int                  TEX_MB = 19;
	private static final int                  TEX_APT_NOT_REGISTERED = 20;
	private static final int                  TEX_WPT_VFR_COMPULSORY = 21;
	private static final int                  TEX_WPT_VFR_AS_REQUIRED = 22;
	private static final int                  TEX_WPT_VFR_CHECK = 23;
	private static final int                  TEX_WPT_VFR_APPROACH = 24;
	private static final int                  TEX_WPT_VFR_TRACKING = 25;
	private static final int                  TEX_WPT_NAMED = 26;
	private static final int                  TEX_WPT_NDB = 27;
	private static final int                  TEX_WPT_RNAV = 28;
	private static final int                  TEX_VOR = 0;
	private static final int                  TEX_DME = 31;
	private static final int                  TEX_TACAN = 32;
	private static final int                  TEX_VOR_DME = 30;
	private static final int 				  TEX_VORTAX = 33;
	private static final int                  TEX_NOTAM = 34;
	public static final float                 ORANGE_R = 1.0f;
	public static final float                 ORANGE_G = 0.8f;
	public static final float                 ORANGE_B = 0.4f;
	/**
	 * Vertical texture coordinates of the atlas rows: icons in the first row span LINE0 to LINE1,
	 * icons in the second row span LINE1 to LINE2.
	 */
	private static final float                LINE0 = 0.0f;
	private static final float                LINE1 = 0.25f;
	private static final float                LINE2 = 0.5f;
	public static final boolean 			DEF_DISPLAY_NA_METARS = false;
	/**
	 * Highest switcher state; it matches the last index of METAR_TAF_LOOP_STRINGS, so
	 * onMetarTafSwitcherPressed wraps from 10 back to 0.
	 */
	private static 		int 				maxMetarTafSwitcherState = 10;
	private float 							  rwyLabelTextSize;
	private float 							  rwyLabelTextWidth;
	private GLColor 						  rwyLabelFillColor = new GLColor(1,1,1,1);
	private GLColor 						  rwyLabelFrameColor = new GLColor(0,0,0,1);
	private GLColor 						  rwyLabelTextColor = new GLColor(0,0,0,1);
	private GLShape                  		  rwyLabelFill2 = new GLShape();
	private GLShape                  		  rwyLabelFrame2 = new GLShape();
	private GLShape                  		  rwyLabelFill3 = new GLShape();
	private GLShape                  		  rwyLabelFrame3 = new GLShape();
	private FloatBuffer                		  rwyDigitsTriangles2[] = new FloatBuffer[2];
	private FloatBuffer                		  rwyDigitsTriangles3[] = new FloatBuffer[3];
	private OpenGLMetatTaf 					  metarTaf = null;
	/**
	 * Index 0 turns weather off, 1 shows METARs and 2 to 10 show the TAF n hours ahead;
	 * METAR_TAF_LOOP_TIME holds the matching offset in ms, for example index 4 (TAF+3) gives 3 *
	 * 3600000 = 10800000.
	 */
	public  static final String 			  METAR_TAF_LOOP_STRINGS[] = {"OFF","METAR","TAF+1","TAF+2","TAF+3","TAF+4","TAF+5","TAF+6","TAF+7","TAF+8","TAF+9"};
	public  static final long                 METAR_TAF_LOOP_TIME[] = {0,0,60*60*1000l,60*60*1000l*2,60*60*1000l*3,60*60*1000l*4,60*60*1000l*5,60*60*1000l*6,60*60*1000l*7,60*60*1000l*8,60*60*1000l*9};
	/**
	 * One helper per report kind; it records the last downloaded area and result, and
	 * downloadMetars/downloadTafs ask it for the area still to fetch.
	 */
	private DownloadHelper 					  metarHelper = new DownloadHelper();
	private DownloadHelper 					  tafHelper = new DownloadHelper();
	private boolean							  displayNotAvailableMetars = DEF_DISPLAY_NA_METARS;
	private static boolean                    useHighlighting = true;
	private NotamFilterFaa 					  lastUsedNotamFilter = null;
	private MapObjectsDisplayTime 			  displayTime = null;

	/**
	 * Stores the collaborators and creates the METAR/TAF renderer; geometry and the nav item
	 * filter are built later by reloadAll, so an instance cannot load or draw before that call.
	 */
	public OpenGLDatabaseObjects (NavigationEngine navEngineIn, Context ownerContextIn, String prefNameAppendIn, boolean colorObstaclesIn, boolean obstaclesTextIn, MapHighlight highlightIn, OpenGLLabelData labelDataIn, MapObjectsDisplayTime displayTimeIn){
		
		
		ownerContext = ownerContextIn;
		prefNameAppend = prefNameAppendIn;
		navEngine = navEngineIn;
		colorObstacles = colorObstaclesIn;
		obstaclesText = obstaclesTextIn;
		highlight = highlightIn;
		labelData = labelDataIn;
		displayTime = displayTimeIn;
		resetStartLatLon();
		isDraw[0] = false;
		isDraw[1] = false;
		metarTaf = new OpenGLMetatTaf(ownerContextIn);
		// For any non-empty preference suffix the weather switcher starts at state 0, which is
		// OFF.
		if (!prefNameAppend.equalsIgnoreCase("")) metarTaf.setMetarTafState(0);
		
	}
	
	/**
	 * Reads the global highlight switch used by testHighlightNearestObject; it is static, so every
	 * instance shares it.
	 */
	public static void loadPreferences(SharedPreferences preferences){
		useHighlighting = preferences.getBoolean("highlightNavItems", true);
	}

	/**
	 * Restores this view's switcher state and the flag that keeps METARs without a colour scheme;
	 * without a context it does nothing.
	 */
	public void loadPreferences(){
		if (ownerContext == null) return;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ownerContext);
		metarTaf.setMetarTafState(preferences.getInt(getMetarTafStateKey(prefNameAppend), 0));
		displayNotAvailableMetars = readDisplayNaMetarsFromPreferencies(preferences, prefNameAppend);
	}
	
	/**
	 * The key is the suffix followed by ".displayNaMetars", for example "_2D" gives
	 * "_2D.displayNaMetars"; DEF_DISPLAY_NA_METARS is the default.
	 */
	public static boolean readDisplayNaMetarsFromPreferencies(SharedPreferences preferences, String prefNameAppend){
		boolean displayNa = preferences.getBoolean(prefNameAppend + ".displayNaMetars", DEF_DISPLAY_NA_METARS);
		return displayNa;
	}	
	
	public static void saveDisplayNaMetarsToPreferencies(SharedPreferences.Editor editor, String prefNameAppend, boolean displayNa){
		editor.putBoolean(prefNameAppend + ".displayNaMetars", displayNa);
	}
	
	private void saveMetarTafSwitcherToPreferencies(){
		if (ownerContext == null) return;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ownerContext);
		saveMetarTafSwitcherToPreferencies (preferences, prefNameAppend, metarTaf.getMetarTafState());
	}

	/**
	 * Writes the switcher state with commit(), which stores synchronously before returning.
	 */
	public static void saveMetarTafSwitcherToPreferencies(SharedPreferences preferences, String prefNameAppend, int metarTafState){
		SharedPreferences.Editor editor;

		editor = preferences.edit();
		editor.putInt(getMetarTafStateKey(prefNameAppend), metarTafState);
		editor.commit();
	}

	/**
	 * The key ends with the suffix, so an empty suffix gives
	 * "OpenGLDatabaseObjects.metarTafState_".
	 */
	public static String getMetarTafStateKey(String prefAppend){
		return "OpenGLDatabaseObjects.metarTafState_" + prefAppend;
	}

	public void setUseProjectedFlightPath( boolean useIn){
		useProjectedFlightPath = useIn;
	}
	
	/**
	 * Passes the new GL handle to every label of one list set after the surface is recreated; each
	 * list is locked so the loader cannot clear it meanwhile, and an exception on one label is
	 * logged without stopping the rest.
	 */
	private void setTextureDisabledOnSurfaceCreated(GL10 gl, ArrayList<NoRwyObject> noRwyList, ArrayList<Airport> airportList){
		int listSize;

		synchronized (noRwyList) {
			listSize = noRwyList.size();
			for (int c = 0; c < listSize; c++) {
				try {
					NoRwyObject object = noRwyList.get(c);
					// Point objects may have no label (text set to null when labels are skipped or
					// for types without text), so null is checked here.
					if (object.text != null) object.text.onSurfaceCreated(gl);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		synchronized (airportList) {
			listSize = airportList.size();
			for (int c = listSize - 1; c >= 0; c--) {
				try {
					Airport apt = airportList.get(c);
					apt.text.onSurfaceCreated(gl);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Drops the pending deletion ids so that ids collected before the surface was recreated are
	 * never passed to glDeleteTextures, refreshes both sets' labels, and resets the recorded load
	 * position.
	 */
	public void onSurfaceCreated(GL10 gl){
		texturesToDelete = null;

		try {
			setTextureDisabledOnSurfaceCreated(gl, noRwyList0, airportList0);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		try {
			setTextureDisabledOnSurfaceCreated(gl, noRwyList1, airportList1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		resetStartLatLon();
	}

	/**
	 * Starts a background load around a position; a radius of 0.1 m or less only resets the load
	 * position.
	 */
	public void loadNearestThread(final float startLat, final float startLon, final float maxDistanceToDraw, final int scaleOrder){
		if (maxDistanceToDraw <= 0.1f){
			resetStartLatLon();
			return;
		}
				
		(new Thread(){
			public void run(){
				boolean result;
				
				// mThreadSynchronizedNum counts loader threads that have started and not finished;
				// getNearestObject returns null while it is non-zero.
				synchronized (OpenGLDatabaseObjects.this){
					mThreadSynchronizedNum ++;
				}
				// The startLat array is the lock that runs loads one at a time. A thread loads
				// only if no other thread is counted behind it: with A loading and B, C waiting
				// the count is 3, so when A ends B sees 2 and skips, then C sees 1 and loads, so
				// only the latest request is served.
				synchronized (OpenGLDatabaseObjects.this.startLat){
					if (mThreadSynchronizedNum <= 1){
						// Fills the set that is not shown: with 1 or -1 in use it fills set 0,
						// with 0 in use it fills set 1, and switches listInUseChecked only after
						// success so draw never sees a half-built set.
						if (listInUseChecked != 0){
							result = loadNearest(startLat, startLon, maxDistanceToDraw, noRwyList0, airportList0, weatherList0, 0, scaleOrder);
							if (result) listInUseChecked = 0;
							else resetStartLatLon();
						}
						else{
							result = loadNearest(startLat, startLon, maxDistanceToDraw, noRwyList1, airportList1, weatherList1, 1, scaleOrder);		
							if (result) listInUseChecked = 1;
							else resetStartLatLon();
						}						
						// Requests a new frame so the switched set, or the reset state after a
						// failure, becomes visible.
						FIFRenderer.render ();
					}
					synchronized (OpenGLDatabaseObjects.this){
						mThreadSynchronizedNum --;
					}
				}
			}
		}).start();
	}
	
	/**
	 * Builds a filter for the given scale order from this view's preferences; as a side effect it
	 * caches showRwyLabel, which addToAPTList reads, and isAnyAirportDisplayed, which reloadAll
	 * passes to the weather renderer. It needs a non-null ownerContext.
	 */
	public NavItemFilter loadNavItemFilter(int scaleOrder){
		NavItemFilter navItemFilter = new NavItemFilter();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ownerContext);
		loadWhichObjectToShow(preferences, navItemFilter, prefNameAppend, scaleOrder);
		showRwyLabel = navItemFilter.rwyLabel;
		isAnyAirportDisplayed = navItemFilter.isAnyAirportDisplayed();
		return navItemFilter;
	}
	
	/**
	 * Rebuilds one list set around a position and returns true only when the set is complete; on
	 * false the caller resets the load position so the next newLocation can retry.
	 */
	public boolean loadNearest(float startLat, float startLon, float maxDistanceToDraw, ArrayList<NoRwyObject> noRwyList, ArrayList<Airport> airportList, ArrayList<AirportWeather> weatherList, int listIndex, int scaleOrder) {
		FIFDatabase database;
		Cursor cursor = null;
		NavItem newitem;  // Read the database query result
		
    	float startLatIn = startLat;
    	float startLonIn = startLon;
    	boolean reloadAptText = true;
    	
    	// The set is being drawn right now, so it must not be cleared.
    	if (isDraw[listIndex] == true) return false;
		
		if ((startLatIn == -1000000.0f) || (startLonIn == -1000000.0f)) return false; // Incorrect Position
		// The search radius gets an 8000 m margin, for example 20000 m to draw becomes 28000 m;
		// the stored radius includes it and reloadAll removes it again.
		float calcRadius = maxDistanceToDraw + 8000.0f;
		
		FIFDatabase fifDatabase = new FIFDatabase();
		if (fifDatabase.openForReadOnly () == false) return false;
		
		database = fifDatabase;
		
		// navItemFilter is shared with reloadAll and is overwritten here for this query; if
		// reloadAll has not run yet it is null, the assignment throws, and the catch closes the
		// database and returns false.
		try {
			navItemFilter.databaseSection = 0;
			navItemFilter.maxDist_m = calcRadius;
			navItemFilter.latitude = startLatIn;
			navItemFilter.longitude = startLonIn;
			navItemFilter.select = "SELECT * ";
			cursor = fifDatabase.getNearestNavItemCursor (navItemFilter);
		}
		catch (Exception e){
			e.printStackTrace();
			database.close();
			return false;
		}
		
		try{
			// All three lists are locked, in the order point list, airport list, weather list, for
			// the whole rebuild, so no other locker sees them half cleared.
			synchronized(noRwyList){
				synchronized(airportList){
					synchronized (weatherList){

						// clearLists runs first so that the labels' texture ids are gathered for
						// deletion before the lists are emptied.
						clearLists(noRwyList, airportList, weatherList);

						if (cursor != null){						
							if (cursor.getCount() > MAX_OBJECTS_WITH_LABEL) reloadAptText = false;

							cursor.moveToFirst();
							while (cursor.isAfterLast()==false){
								newitem = new NavItem();
								database.readNavItemFromCursor (newitem, cursor);
						    	// Every row is checked again against calcRadius with
						    	// getDistanceBetween, so only items inside the circle are kept.
						    	if (NavigationEngine.getDistanceBetween(startLatIn, startLonIn, newitem.latitude, newitem.longitude) <= calcRadius) {
						    		// Types 0, 3, 7 and 8 go to the airport list, where rows are
						    		// grouped into one Airport per ICAO; types 1, 2, 4, 5, 6, 9
						    		// and 10 become point objects; any other type is dropped.
						    		switch (newitem.itemType){
									case 0:
									case 3:
									case 7:
									case 8:
										addToAPTList(airportList, weatherList, newitem, database, reloadAptText, false);
										break;
									case 1:
									case 2:
									case 4:
									case 5:
									case 6:
									case 9:
									case 10:
										addToNoRwyList(noRwyList, newitem, reloadAptText, false);
										break;
									}
						    	}
								cursor.moveToNext();
							}
							cursor.close();
						}
						else {
							Log.d("AAA", "OpenGLDatabaseObjects.LoadNearest Cursor == null");
							database.close();
							return false;
						}
					}
				}
			}
		}
		catch (Exception e){
			e.printStackTrace();
			Log.d("AAA", "OpenGLDatabaseObjects.LoadNearest Error:" + e.getMessage ());
			database.close();
			return false;
		}

		// Items of the active route are added after the query with routeItem true, which feeds
		// getMapDisplayPriority; an airport merges into an existing entry with the same ICAO,
		// while a point item is appended as a further entry.
		NavItem[] navItemsToDraw = navEngine.routeNavEngine.getNavItemsToDraw();
		if (navItemsToDraw != null){
			for (int c = 0; c < navItemsToDraw.length; c ++){
				if (NavigationEngine.getDistanceBetween(startLatIn, startLonIn, navItemsToDraw[c].latitude, navItemsToDraw[c].longitude) <= calcRadius){

					switch (navItemsToDraw[c].itemType){
					case 0:
					case 3:
					case 7:
					case 8:
						addToAPTList(airportList, weatherList, navItemsToDraw[c], database, reloadAptText, true);										
						break;
					case 1:
					case 2:
					case 4:
					case 5:
					case 6:
					case 9:
					case 10:
						addToNoRwyList(noRwyList, navItemsToDraw[c], reloadAptText, true);										
						break;
					}
				}
			}
		}
		
		database.close();
		database = null;		

		// Airports that collected no runway are moved to the point list here and the rest get
		// their name labels; this happens after the route items so those airports are handled too.
		if (checkAptInList(noRwyList, airportList, reloadAptText) == false) return false;
		
		// NOTAM icons are only added when NotamEngine.getSource() returns 1 and the filter enables
		// NOTAMs; the filter is stored in lastUsedNotamFilter and given this area, display time
		// and zoom level before the cursor is opened.
		if ((NotamEngine.getSource() == 1) && (navItemFilter.notam)){
			lastUsedNotamFilter = navItemFilter.notamFilter;
			lastUsedNotamFilter.downloadQuery.type = 2;
			lastUsedNotamFilter.downloadQuery.rectArea = CoordArea.createCoordArea(startLat, startLon, calcRadius);
			lastUsedNotamFilter.notamFilter.displayTime = displayTime.getTimeInterval();
			lastUsedNotamFilter.downloadQuery.zoomLevel = scaleOrder;
			NotamFaaDatabase notamDatabase = new NotamFaaDatabase();
			if (notamDatabase.openForReadOnly()){
				// The current icon size in metres is passed to the NOTAM cursor query.
				float metres = getIconSize_m();
				Cursor notamCursor = notamDatabase.getNotamIconCursorForMap(lastUsedNotamFilter, metres);
				if (notamCursor != null){
					notamCursor.moveToFirst();
					while (!notamCursor.isAfterLast()){
						// Each NOTAM row becomes a point object of type 99; rows with detail 1
						// also carry notes and bottom/top altitudes from columns 4 to 8, and
						// columns 9 to 11 give the location.
						NoRwyObject noRwyObject = new NoRwyObject();
						noRwyObject.itemType = 99;
						noRwyObject.latitude = notamCursor.getFloat(0);
						noRwyObject.longitude = notamCursor.getFloat(1);
						noRwyObject.itemId = notamCursor.getLong(2);
						noRwyObject.detail = notamCursor.getInt(3);
						if (noRwyObject.detail == 1){
							noRwyObject.notes = notamCursor.getString(4);
							noRwyObject.bottom = new Altitude(notamCursor.getFloat(5), notamCursor.getInt(6));
							noRwyObject.top = new Altitude(notamCursor.getFloat(7), notamCursor.getInt(8));
						}
						noRwyObject.icao = NotamFaa.getLocation(notamCursor.getString(9), notamCursor.getString(10), notamCursor.getString(11));
						// Priority 1000 sorts NOTAMs to the end, and draw keeps them for its last
						// pass so they appear above airports.
						noRwyObject.priority = 1000;
						// NOTAM objects never get a text label, so clearLists has no texture to
						// collect for them.
						noRwyObject.text = null;
						noRwyObject.additionalInfo = scaleOrder;
						noRwyObject.rwyMainTrueDir = 0;
						noRwyList.add(noRwyObject);
						notamCursor.moveToNext();
					}
					notamCursor.close();
				}
				notamDatabase.close();
			}
		}
		
		// Sorts the point list by ascending priority; draw walks it in this order, so
		// higher-priority numbers are drawn on top.
		sortList (noRwyList);
		
		// The weather list is only filled while METAR or TAF display is on;
		// onMetarTafSwitcherPressed reloads when display is switched on from OFF.
		if (metarTaf.isMetarOrTafDisplayed()){
			loadWeatherList (startLat, startLon, calcRadius, weatherList);
		}
		
		// The origin and radius are recorded only after the set is built, and the caller switches
		// listInUseChecked afterwards, so draw pairs this origin with this set.
		this.startLat[listIndex] = startLat;
		this.startLon[listIndex] = startLon;
		this.maxDistanceToDraw[listIndex] = calcRadius;
		objectScaleOrder[listIndex] = scaleOrder;
		
		// Downloads run in the background; when they bring new data they start another load
		// through loadNearestThread.
		loadMetarsTafsAsync (startLat, startLon, calcRadius, scaleOrder);
		
		if (navItemFilter.notam) loadNotamsAsync(startLat, startLon, calcRadius, scaleOrder);
		
 		return true;
	}
	
	/**
	 * Converts the GL icon size to metres, for example iconSize 0.05 with scaleDiameterGL 1 and
	 * scaleDiameterMetre 10000 gives 500 m.
	 */
	public float getIconSize_m(){
		return (iconSize * scaleDiameterMetre / scaleDiameterGL);
	}
	
	/**
	 * Orders point objects by ascending priority; Collections.sort is stable, so objects of equal
	 * priority keep their query order.
	 */
	private void sortList (ArrayList<NoRwyObject> noRwyList){
		
        Collections.sort(noRwyList, new Comparator<NoRwyObject>() {
			@Override
			public int compare(NoRwyObject o1, NoRwyObject o2) {
				if (o1.priority > o2.priority) return 1;
				if (o1.priority < o2.priority) return -1;
				return 0;
			}
		});

	}
	
	/**
	 * Fills the weather list from the local METAR/TAF database for the square area around the
	 * position; returns false at the first step that fails, leaving any METARs already added in
	 * the list.
	 */
	private boolean loadWeatherList (float startLat, float startLon, float maxDistance, ArrayList<AirportWeather> weatherList){
		CoordArea area = CoordArea.createCoordArea(startLat, startLon, maxDistance);
		if (area == null) return false;		
		
		WeatherCondColorScheme colorScheme = new WeatherCondColorScheme(ownerContext);
		MetarQuery metarQuery = new MetarQuery();
		metarQuery.type = 6;
		metarQuery.coordArea = area;
		ArrayList<Metar> metarList = new ArrayList<Metar>();
		// Type 6 selects the query mode of MetarQuery used here for a coordinate area.
		if (MetarTafDatabase.fillLastMetarArray(ownerContext, metarQuery, metarList, false, false) == false) return false;
		
		for (Metar metar:metarList){
			// A METAR is kept only if NA METARs are wanted or the colour scheme has a colour for
			// its visibility; every TAF found is added.
			if ((displayNotAvailableMetars == true) || (colorScheme.isColorSchemeAvailable(metar.visibility))) weatherList.add(new AirportWeather (colorScheme, metar));
		}
		
		ArrayList<Taf> tafList = new ArrayList<Taf>();
		if (MetarTafDatabase.fillLastTafListCoordStatic(ownerContext, area, tafList) == false) return false;
		
		for (Taf taf:tafList){
			weatherList.add(new AirportWeather (colorScheme, taf));
		}
		
		return true;
	}
	
	
	/**
	 * Incremented and decremented under the instance lock by loader threads; see
	 * loadNearestThread.
	 */
	private volatile int                     mThreadSynchronizedNum = 0;
	/**
	 * Runs on the GL thread at the end of draw; it deletes ids only after clearLists has finished
	 * filling the array, then drops the array so the ids are freed once.
	 */
	private void deleteOldTextures(GL10 gl) {
		
		if ((deleteTexturesOk) && (texturesToDelete != null)){
			if (texturesToDeleteNum != 0){
				IntBuffer deletedNr = IntBuffer.wrap(texturesToDelete, 0, texturesToDeleteNum);
				gl.glDeleteTextures(texturesToDeleteNum, deletedNr);
			}
			deleteTexturesOk = false;
			texturesToDelete = null;
		}		

	}
	
	/**
	 * Frees every label bitmap in one set, records each label's texture id for deletion on the GL
	 * thread and empties the lists; texturesToDelete is sized to both list lengths, an upper bound
	 * on the ids found.
	 */
	private void clearLists(ArrayList<NoRwyObject> noRwyList, ArrayList<Airport> airportList, ArrayList<AirportWeather> weatherList){
		int listSize;
		
		// deleteTexturesOk stays false while the array is being filled, so deleteOldTextures
		// cannot read it half written.
		deleteTexturesOk = false;
		texturesToDelete = new int[noRwyList.size() + airportList.size()];
		texturesToDeleteNum = 0;

		listSize = noRwyList.size();
		for (int c = 0; c < listSize; c++){
			try{
				NoRwyObject object = noRwyList.get(c);
				if (object.text != null){
					object.text.BitmapDelete ();
					if (object.text.mTextures[0] != -1){
						texturesToDelete[texturesToDeleteNum] = object.text.mTextures[0];
						texturesToDeleteNum ++;
						// The id is set to -1 after recording so the same texture is not queued
						// twice.
						object.text.mTextures[0] = -1;
					}
				}
			}
			catch (Exception e){
		
			}
		}
		noRwyList.clear();

		listSize = airportList.size();
		for (int c = 0; c < listSize; c++){
			try{
				Airport apt = airportList.get(c);
				apt.text.BitmapDelete ();

				if (apt.text.mTextures[0] != -1){
					texturesToDelete[texturesToDeleteNum] = apt.text.mTextures[0];
					texturesToDeleteNum ++;
					apt.text.mTextures[0] = -1;
				}
			}
			catch (Exception e){

			}				 
		}		
		
		airportList.clear();
		// Set only after both loops, meaning the recorded ids are complete.
		deleteTexturesOk = true;
		weatherList.clear();
	}
	
	/**
	 * Returns the index of the airport with the same ICAO, compared case-insensitively, or -1; an
	 * empty ICAO never matches, so each such row creates its own Airport.
	 */
	private int findAirportInList(ArrayList<Airport> airportList, NavItem newitem){
		int size;
		
		if (newitem.icao.length() == 0) return -1;
		size = airportList.size();
		for (int c = 0; c < size; c++){
			if (airportList.get(c).icao.equalsIgnoreCase(newitem.icao)) return c;
		}
		return -1;
	}
	
	
	/**
	 * Builds a runway's fill and frame geometry in GL units, with the threshold at the origin and
	 * the runway running along +y.
	 */
	private void initRwyTriangles(RWY rwy){
		float tempVertex[];
		int tempVertexLength[];
		float rwyWidth;
		float rwyLength;

		// Length and width are given in feet and converted to metres with 0.3048, then to GL; for
		// example 8000 ft is 2438.4 m, which with scaleDiameterGL 2 and scaleDiameterMetre 20000
		// gives 0.24384 GL.
		rwyLength = rwy.mLength * 0.3048f * scaleDiameterGL / scaleDiameterMetre;
		rwyWidth = rwy.mWidth * 0.3048f * scaleDiameterGL / scaleDiameterMetre;
		// A width under 1 ft is treated as 40 m; the result is then raised to at least mapDiagonal
		// / 250 and passed through FIFRenderer.getMinGlSize with 6, so narrow runways stay visible
		// at small scales.
		if (rwy.mWidth < 1.0f) rwyWidth = 40.0f * scaleDiameterGL / scaleDiameterMetre;
		if (rwyWidth < mapDiagonal / 250.0f) rwyWidth = mapDiagonal / 250.0f;
		rwyWidth = FIFRenderer.getMinGlSize(rwyWidth, 6.0f);

		tempVertex = new float[20];
		tempVertexLength = new int[]{0};
		// Two triangles cover the rectangle from -width/2 to +width/2 across and from 0 to
		// rwyLength along.
		GLShape.AddTriangle(tempVertex, tempVertexLength, 1, -rwyWidth / 2.0f, 0.0f, rwyWidth / 2.0f, 0.0f, rwyWidth / 2.0f, rwyLength);
		GLShape.AddTriangle(tempVertex, tempVertexLength, 1, -rwyWidth / 2.0f, 0.0f, -rwyWidth / 2.0f,rwyLength, rwyWidth / 2.0f, rwyLength);
		rwy.mShapeFill.makeFloatBufferFromTriangle(tempVertex, tempVertexLength[0]);
		
		tempVertex = new float[80];
		tempVertexLength = new int[]{0};
		// The outline is four line strips of thickness mapDiagonal * 0.0025 along the rectangle's
		// edges.
		float width = (mapDiagonal * 0.0025f);
		GLShape.addLineTriangles (tempVertex, tempVertexLength, -rwyWidth / 2.0f, 0.0f, rwyWidth / 2.0f, 0.0f, width);
		GLShape.addLineTriangles (tempVertex, tempVertexLength, -rwyWidth / 2.0f, rwyLength, rwyWidth / 2.0f, rwyLength, width);
		GLShape.addLineTriangles (tempVertex, tempVertexLength, -rwyWidth / 2.0f, 0.0f, -rwyWidth / 2.0f, rwyLength, width);
		GLShape.addLineTriangles (tempVertex, tempVertexLength, rwyWidth / 2.0f, 0.0f, rwyWidth / 2.0f, rwyLength, width);

		rwy.mShapeFrame.makeFloatBufferFromTriangle(tempVertex, tempVertexLength[0]);
		
	}
	
	/**
	 * Moves airports without runways to the point list and builds name labels for the others;
	 * returns false only on an index error.
	 */
	private boolean checkAptInList(ArrayList<NoRwyObject> noRwyList, ArrayList<Airport> airportList, boolean reloadAptText){
		Airport airport;
		int c;
		try{
			// The loop walks backwards so that remove(c) does not shift entries still to be
			// visited.
			for (c = airportList.size() - 1; c >= 0; c--){
				airport = airportList.get(c);
				if (airport.rwys.size() == 0) {
					addToNoRwyList(noRwyList, airport, reloadAptText);
					airportList.remove(c);
				}
				else {
					disableToShowOppositeRWYs (airport.rwys);
					if (reloadAptText) airport.text.createBitmapAndInitTriangles(airport.name, LINE0, -iconSize / 2.0f, textSize, 2, false, getObjectBackground (airport.itemType));
					else airport.text = null;
				}
			}
			return true;
		}
		catch (IndexOutOfBoundsException e){
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Turns a runway-less airport into a type-8 icon object; its surface goes into additionalInfo,
	 * which drawIcon uses to choose the icon, and its priority is computed as a non-route item.
	 */
	private void addToNoRwyList(ArrayList<NoRwyObject> noRwyList, Airport airport, boolean reloadAptText){
		NoRwyObject object = new NoRwyObject();
		object.itemType = 8;
		object.latitude = airport.latitude;
		object.longitude = airport.longitude;
		object.detail = airport.detail;
		object.additionalInfo = airport.aptSurface;
		object.rwyMainTrueDir = airport.rwyMainTrueDir;
		if (reloadAptText) object.text.createBitmapAndInitTriangles(airport.name, LINE0, -iconSize / 2.0f, textSize, 2, false, getObjectBackground (object.itemType));
		else object.text = null;
		object.itemId = airport.itemId;
		object.priority = NavItem.getMapDisplayPriority (object.itemType, false);
		noRwyList.add(object);		
	}
	
	/**
	 * Turns a nav item into a point object with its label; a type-10 item without a main direction
	 * (-1000000) is skipped, because drawIcon rotates that icon by rwyMainTrueDir.
	 */
	private void addToNoRwyList(ArrayList<NoRwyObject> noRwyList, NavItem newitem, boolean reloadAptText, boolean routeItem){

		if ((newitem.itemType == 10) && (newitem.rwyMainTrueDir == -1000000.0f)) return;
		NoRwyObject object = new NoRwyObject();
		object.itemType = newitem.itemType;
		object.latitude = newitem.latitude;
		object.longitude = newitem.longitude;
		object.detail = newitem.detail;
		object.rwyMainTrueDir = newitem.rwyMainTrueDir;
		object.itemId = newitem.itemId;
		object.priority = NavItem.getMapDisplayPriority (object.itemType, routeItem);

		if (reloadAptText){
			switch (newitem.itemType){
			case 9:
				// For type 9 additionalInfo holds elev + thrCrossAltitude converted from feet to
				// whole metres, for example 1000 + 200 ft gives 365.76 + 0.5, truncated to 366;
				// getHeightOverObst subtracts it from the current altitude.
				object.additionalInfo = (int)((newitem.elev + newitem.thrCrossAltitude) * 0.3048f + 0.5f);
				if (obstaclesText == true) {
					// The label shows the same height in the user's altitude unit through
					// convertAlt and getAltUnitStr, unless obstacle text is turned off.
					object.text.createBitmapAndInitTriangles((int)(NavigationEngine.convertAlt(newitem.elev + newitem.thrCrossAltitude, 0) + 0.5f) + " " + NavigationEngine.getAltUnitStr(), LINE0, -iconSize / 2.0f, textSize, 2, false, getObjectBackground (object.itemType));
				}
				else object.text = null;
				break;
			case 10: object.text = null; break;
			default: object.text.createBitmapAndInitTriangles(OpenGLSelectedWptsLabel.getAnyName (newitem), LINE0, -iconSize / 2.0f, textSize, 2, false, getObjectBackground (object.itemType));
			}
		}
		else object.text = null;
		
		noRwyList.add(object);
	}
	
	/**
	 * Returns the first space-separated word of the item's display name, for example "ABCD NORTH
	 * FIELD" gives "ABCD"; an empty name gives "", and a name starting with a space also gives ""
	 * because split yields an empty first part.
	 */
	private String getAptName (NavItem newitem){
		String[] parts, name = {""};
		name[0] = OpenGLSelectedWptsLabel.getAnyName (newitem);
		if (name[0].length() == 0) return "";
		parts = name[0].split("[ ]");
		if (parts.length == 0) return "";
		return parts[0];
	}
	
	/**
	 * Merges one database row into the airport list: each runway row adds a RWY, and the airport
	 * row sets the identity and surface, so rows of one airport may arrive in any order.
	 */
	private void addToAPTList(ArrayList<Airport> airportList, ArrayList<AirportWeather> weatherList, NavItem newitem, FIFDatabase database, boolean reloadAptText, boolean routeItem){
		Airport airport;
		int number;

		number = findAirportInList (airportList, newitem);
		if (number == -1) airport = new Airport();

		else airport = airportList.get(number);
		
		switch (newitem.itemType){
		case 0:
		case 3:
		case 7:
			// The first runway row fills the ICAO, and if no name is set yet also the name,
			// position and id; a later airport row (type 8) overwrites them.
			if (airport.icao.length() == 0) airport.icao = newitem.icao;
			if (airport.name.length() == 0){
				airport.name = newitem.name;
				airport.latitude = newitem.latitude;
				airport.longitude = newitem.longitude;
				airport.itemType = newitem.itemType;
				airport.detail = newitem.detail;
				airport.itemId = newitem.itemId;
			}
			RWY rwy = new RWY();
			rwy.mTHRLatitude = newitem.latitude;
			rwy.mTHRLongitude = newitem.longitude;
			rwy.mDirection = newitem.trueDirection;
			rwy.mWidth = (float) newitem.rwyWidth;
			rwy.mLength = newitem.rwyLength;
			rwy.mName = newitem.name;
			// Runway number labels are made only for type 7 rows while the filter shows runway
			// labels; mTextureShift then holds one atlas index per character of a number such as
			// "09L".
			if ((newitem.itemType == 7) && (showRwyLabel == true)){
				String runwayNumber = GetRWYNumber (newitem.name);
				if (runwayNumber != ""){
					rwy.mTextureShift = new int [runwayNumber.length()];
					OpenGLLabel.getStringShift(rwy.mTextureShift, runwayNumber, runwayNumber.length());
				}
			}
			rwy.mShow = true;
			rwy.mDetail = newitem.detail;
			// The geometry uses the scale stored by the last reloadAll, so runways keep that scale
			// until the next load.
			initRwyTriangles (rwy);
			airport.rwys.add(rwy);
			break;
		case 8:
			airport.icao = newitem.icao;
			airport.name = getAptName (newitem);
			airport.latitude = newitem.latitude;
			airport.longitude = newitem.longitude;
			airport.itemType = newitem.itemType;
			airport.detail = newitem.detail;
			airport.rwyMainTrueDir = newitem.rwyMainTrueDir;
			airport.aptSurface = database.getAptSurface(newitem.icao, newitem.pathId);
			airport.itemId = newitem.itemId;
			break;
		}
		
		// The priority is recomputed for every merged row, so the last row's routeItem flag
		// decides the airport's priority.
		airport.priority = NavItem.getMapDisplayPriority (airport.itemType, routeItem);

		if (number == -1){
			airportList.add(airport);
		}
	}
	
	/**
	 * Detail 2 counts as grass.
	 */
	public static boolean isGrass(NavItem newitem){
		if (2 == newitem.detail) return true;				
		return false;
	}
	
	/**
	 * Builds the icon quad, a square of side iconSize centred on the origin, with vertices
	 * top-left, top-right, bottom-left, bottom-right for a triangle strip; it is drawn with the
	 * label index buffer.
	 */
	private void initIconTriangles(){
		float[] tempcoord;
		ByteBuffer bb;
		
		tempcoord = new float[12];

		tempcoord[0] = - iconSize / 2; tempcoord[1] = iconSize / 2;	tempcoord[2] = 0.0f;
		tempcoord[3] = iconSize / 2; tempcoord[4] = iconSize / 2; tempcoord[5] = 0.0f;
		tempcoord[6] = -iconSize / 2; tempcoord[7] = -iconSize / 2; tempcoord[8] = 0.0f;
		tempcoord[9] = iconSize / 2; tempcoord[10] = -iconSize / 2; tempcoord[11] = 0.0f;

        // GL pointer calls need a direct buffer in native byte order; position(0) rewinds it after
        // filling.
        bb = ByteBuffer.allocateDirect(tempcoord.length * 4);
	    bb.order(ByteOrder.nativeOrder());
	    iconTriangles = bb.asFloatBuffer();
	    iconTriangles.put(tempcoord);
	    iconTriangles.position(0);
	}
	
	/**
	 * Same square as the icon quad but with side obstSize, bound by drawIcon for type-9 objects.
	 */
	private void initObstTriangles(){
		float[] tempcoord;
		ByteBuffer bb;
		
		tempcoord = new float[12];

		tempcoord[0] = - obstSize / 2; tempcoord[1] = obstSize / 2;	tempcoord[2] = 0.0f;
		tempcoord[3] = obstSize / 2; tempcoord[4] = obstSize / 2; tempcoord[5] = 0.0f;
		tempcoord[6] = -obstSize / 2; tempcoord[7] = -obstSize / 2; tempcoord[8] = 0.0f;
		tempcoord[9] = obstSize / 2; tempcoord[10] = -obstSize / 2; tempcoord[11] = 0.0f;

        bb = ByteBuffer.allocateDirect(tempcoord.length * 4);
	    bb.order(ByteOrder.nativeOrder());
	    obstTriangles = bb.asFloatBuffer();
	    obstTriangles.put(tempcoord);
	    obstTriangles.position(0);
	}	
	
	/**
	 * Must run whenever map size or scale changes and before any load or draw: it rebuilds the nav
	 * item filter for the new scale order, stores the sizes, resets the load position and rebuilds
	 * every shared quad and texture buffer.
	 */
	public void reloadAll(float iconSize, float obstSize, float textSize, float scaleDiameterGL, float scaleDiameterMetre, float mapDiagonal, int newMapScaleOrder){
		
		// The filter is built first because loadNavItemFilter also sets showRwyLabel and
		// isAnyAirportDisplayed, and the latter is passed to metarTaf.reloadAll below.
		navItemFilter = loadNavItemFilter(newMapScaleOrder);
		
		this.iconSize = iconSize;
		this.obstSize = obstSize;
		this.textSize = textSize;
		// Runway numbers use 80% of the label text size.
		this.rwyLabelTextSize = textSize * 0.8f;
		this.scaleDiameterGL = scaleDiameterGL;
		this.scaleDiameterMetre = scaleDiameterMetre;
		this.mapDiagonal = mapDiagonal;
		mapScaleOrder = newMapScaleOrder;
		
		resetStartLatLon();
		
		initIconTriangles ();
		initObstTriangles ();
		updateTextureTriangle ();

		updateAptRwy (iconSize);
		
		initRwyLabelTriangles ();
		
		metarTaf.reloadAll(iconSize, this.scaleDiameterGL, this.scaleDiameterMetre, mapScaleOrder, isAnyAirportDisplayed);
		
	}
	
	/**
	 * Builds the white box and its outline for one runway-number label of the given width; the box
	 * spans from y = 0 down to -(rwyLabelTextSize + 2 * space) and is widened by space on each
	 * side.
	 */
	private void initRwyLabelTriangles(float width, GLShape fill, GLShape frame, float space){
		float triangle[];

		triangle = new float[50];
		fill.clear ();

		// The fill is four vertices in strip order: top-left, bottom-left, top-right,
		// bottom-right.
		fill.addVertex(triangle, - width /2.0f - space, 0);
		fill.addVertex(triangle, - width /2.0f - space, - rwyLabelTextSize - space * 2.0f);
		fill.addVertex(triangle, + width /2.0f + space, 0);
		fill.addVertex(triangle, + width /2.0f + space, - rwyLabelTextSize - space * 2.0f);

		fill.makeFloatBuffer(triangle);
		
		triangle = new float[50];
		frame.clear();

		// The frame is four separate segments, two vertices each, drawn as lines by
		// DrawLinesPixelSize.
		frame.addVertex(triangle, - width /2.0f - space, 0);
		frame.addVertex(triangle, width /2.0f + space, 0);

		frame.addVertex(triangle, width /2.0f + space, 0);
		frame.addVertex(triangle, + width /2.0f + space, - rwyLabelTextSize - space * 2.0f);

		frame.addVertex(triangle, + width /2.0f + space, - rwyLabelTextSize - space * 2.0f);
		frame.addVertex(triangle, - width /2.0f - space, - rwyLabelTextSize - space * 2.0f);

		frame.addVertex(triangle, - width /2.0f - space, - rwyLabelTextSize - space * 2.0f);
		frame.addVertex(triangle, - width /2.0f - space, 0);

		frame.makeFloatBuffer(triangle);
		
	}
	
	/**
	 * Builds one quad per digit, centred horizontally; with three digits of width w the first
	 * starts at -1.5w and digit c spans from -1.5w + c*w to -1.5w + (c+1)*w, vertically from
	 * -space down to -rwyLabelTextSize - space.
	 */
	private void initRwyDigitsTriangles(FloatBuffer[] rwyDigitsTriangles, float space){
		int numFigures;
		ByteBuffer bb;
		
		if (rwyDigitsTriangles == null) return;
		numFigures = rwyDigitsTriangles.length;

		float[] tempcoord = new float[12];	

		float start = - (rwyLabelTextWidth * numFigures) / 2.0f;
		for (int c = 0; c < numFigures; c++){
			
			tempcoord[0] = start + rwyLabelTextWidth * c; tempcoord[1] = - rwyLabelTextSize - space;	tempcoord[2] = 0.0f;
			tempcoord[3] = start + rwyLabelTextWidth * (c + 1);tempcoord[4] = - rwyLabelTextSize - space; tempcoord[5] = 0.0f;
			tempcoord[6] = start + rwyLabelTextWidth * c; tempcoord[7] = -space; tempcoord[8] = 0.0f;
			tempcoord[9] = start + rwyLabelTextWidth * (c + 1); tempcoord[10] = -space; tempcoord[11] = 0.0f;

	        bb = ByteBuffer.allocateDirect(tempcoord.length * 4);
		    bb.order(ByteOrder.nativeOrder());
		    rwyDigitsTriangles[c] = bb.asFloatBuffer();
		    rwyDigitsTriangles[c].put(tempcoord);
		    rwyDigitsTriangles[c].position(0);
		}
	}
	
	/**
	 * Digit width is rwyLabelTextSize * 42 / 64 and the margin is 15% of it; for example text size
	 * 0.05 gives rwyLabelTextSize 0.04, width 0.02625 and space 0.0039375. Two-digit and
	 * three-digit labels get separate box, frame and digit buffers.
	 */
	private void initRwyLabelTriangles(){
		float space;
		
		rwyLabelTextWidth = (rwyLabelTextSize / 64.0f) * 42.0f;
		space = rwyLabelTextWidth * 0.15f;
		
		initRwyLabelTriangles (rwyLabelTextWidth *2.0f, rwyLabelFill2, rwyLabelFrame2, space);
		initRwyLabelTriangles (rwyLabelTextWidth *3.0f, rwyLabelFill3, rwyLabelFrame3, space);
		
		initRwyDigitsTriangles(rwyDigitsTriangles2, space);
		initRwyDigitsTriangles(rwyDigitsTriangles3, space);
	}

	/**
	 * Builds the runway bar drawn over serviced and non-serviced airport icons: half-length 0.4 *
	 * iconSize and half-width a quarter of that, so iconSize 0.04 gives a rectangle of ±0.004 by
	 * ±0.016.
	 */
	private void updateAptRwy(float itemIconSize){
		float tempPoints[];				
		float iconRwySize, iconRwyWidth;
		
	    iconRwySize = iconSize * 0.4f;
	    iconRwyWidth = iconRwySize * 2.0f / 8.0f;
		
		tempPoints = new float[18];
		int[] tempPointsLength = new int[]{0};
		GLShape.addRectangle(tempPoints, tempPointsLength, -iconRwyWidth, iconRwyWidth, -iconRwySize, iconRwySize);
		
		aptRwy.makeFloatBufferFromTriangle(tempPoints, tempPointsLength[0]);
	}
	
	/**
	 * Clears both list sets and queues all their label textures for deletion at the next draw.
	 */
	public void clearAllArrays(){
		clearLists(noRwyList0, airportList0, weatherList0);
		clearLists(noRwyList1, airportList1, weatherList1);
	}
	
	public void onSurfaceChanged (GL10 gl, float iconSize, float obstSize, float textSize, float scaleDiameterGL, float dscaleDiameterMetre, float mapDiagonal, int newMapScaleOrder){
		reloadAll(iconSize, obstSize, textSize, scaleDiameterGL, dscaleDiameterMetre, mapDiagonal, newMapScaleOrder);
	}
	
	
	
	/**
	 * Stores one icon's texture coordinates in vertex order of iconTriangles: the first two
	 * vertices (the quad's upper edge) get rightDown as v, the last two get leftDown, and
	 * leftUp/rightUp give u for the left and right columns.
	 */
	private void initLabelTexture(int number, float leftUp, float rightUp, float leftDown, float rightDown){
        float[] texturetemp = new float[8];

	    texturetemp[0] = leftUp;  texturetemp[1] = rightDown;
	    texturetemp[2] = rightUp;  texturetemp[3] = rightDown;
	    texturetemp[4] = leftUp;  texturetemp[5] = leftDown;
	    texturetemp[6] = rightUp;  texturetemp[7] = leftDown;
        ByteBuffer bb = ByteBuffer.allocateDirect(texturetemp.length * 4);
        bb.order(ByteOrder.nativeOrder());
        LabelTextureBuffer[number] = bb.asFloatBuffer();
        LabelTextureBuffer[number].put(texturetemp);
        LabelTextureBuffer[number].position(0);
        
	}
	
	/**
	 * The atlas is split into 32 columns of width 1/32; each icon takes one column in either the
	 * first or the second row, for example TEX_NDB uses column 27, giving u from 0.84375 to 0.875
	 * and v from 0 to 0.25.
	 */
	private void updateTextureTriangle(){
        float left, right;
		float texWidth = 1.0f / 32.0f;
        
		left = 27 * texWidth;
        right = 28 * texWidth;
        initLabelTexture (TEX_NDB, left, right, LINE0, LINE1);
        
        left = 25 * texWidth;
        right = 26 * texWidth;
        initLabelTexture (TEX_LOC, left, right, LINE0, LINE1);
        
        left = 26 * texWidth;
        right = 27 * texWidth;
        initLabelTexture (TEX_FIX, left, right, LINE0, LINE1);
        
        left = 28 * texWidth;
        right = 29 * texWidth;
        initLabelTexture (TEX_WPT, left, right, LINE0, LINE1);
        
        left = 29 * texWidth;
        right = 30 * texWidth;
        initLabelTexture (TEX_TWPT_VRP, left, right, LINE0, LINE1);

        left = 31 * texWidth;
        right = 32 * texWidth;
        initLabelTexture (TEX_TWPT_VRP_NON_COMP, left, right, LINE1, LINE2);

        left = 9 * texWidth;
        right = 10 * texWidth;
        initLabelTexture (TEX_APT_NOT_SPEC, left, right, LINE0, LINE1);

        left = 10 * texWidth;
        right = 11 * texWidth;
        initLabelTexture (TEX_APT_SERVICED_S, left, right, LINE0, LINE1);

        left = 11 * texWidth;
        right = 12 * texWidth;
        initLabelTexture (TEX_APT_NON_SERVICED_S, left, right, LINE0, LINE1);

        left = 12 * texWidth;
        right = 13 * texWidth;
        initLabelTexture (TEX_APT_RESTRICTED, left, right, LINE0, LINE1);

        left = 13 * texWidth;
        right = 14 * texWidth;
        initLabelTexture (TEX_APT_MILITARY, left, right, LINE0, LINE1);

        left = 14 * texWidth;
        right = 15 * texWidth;
        initLabelTexture (TEX_APT_UL, left, right, LINE0, LINE1);
        
        left = 15 * texWidth;
        right = 16 * texWidth;
        initLabelTexture (TEX_APT_SERVICED_H, left, right, LINE0, LINE1);
        
        left = 16 * texWidth;
        right = 17 * texWidth;
        initLabelTexture (TEX_APT_NON_SERVICED_H, left, right, LINE0, LINE1);
        
        left = 17 * texWidth;
        right = 18 * texWidth;
        initLabelTexture (TEX_APT_HELI, left, right, LINE0, LINE1);
        
        left = 18 * texWidth;
        right = 19 * texWidth;
        initLabelTexture (TEX_APT_GLIDER, left, right, LINE0, LINE1);
        
        left = 19 * texWidth;
        right = 20 * texWidth;
        initLabelTexture (TEX_APT_NOT_REGISTERED, left, right, LINE0, LINE1);
        
        left = 20 * texWidth;
        right = 21 * texWidth;
        initLabelTexture (TEX_APT_WATER, left, right, LINE0, LINE1);
        
        left = 30 * texWidth;
        right = 31 * texWidth;
        initLabelTexture (TEX_OBST_NO_LIT_S, left, right, LINE0, LINE1);
        
        left = 31 * texWidth;
        right = 32 * texWidth;
        initLabelTexture (TEX_OBST_LIT_S, left, right, LINE0, LINE1);       
        
        left = 9 * texWidth;
        right = 10 * texWidth;
        initLabelTexture (TEX_WPT_VFR_COMPULSORY, left, right, LINE1, LINE2);
        
        left = 10 * texWidth;
        right = 11 * texWidth;
        initLabelTexture (TEX_WPT_VFR_AS_REQUIRED, left, right, LINE1, LINE2);
        
        left = 11 * texWidth;
        right = 12 * texWidth;
        initLabelTexture (TEX_WPT_VFR_CHECK, left, right, LINE1, LINE2);
        
        left = 12 * texWidth;
        right = 13 * texWidth;
        initLabelTexture (TEX_WPT_VFR_APPROACH, left, right, LINE1, LINE2);
        
        left = 13 * texWidth;
        right = 14 * texWidth;
        initLabelTexture (TEX_WPT_VFR_TRACKING, left, right, LINE1, LINE2);
   
        left = 14 * texWidth;
        right = 15 * texWidth;
        initLabelTexture (TEX_WPT_NAMED, left, right, LINE1, LINE2);
        
        left = 15 * texWidth;
        right = 16 * texWidth;
        initLabelTexture (TEX_WPT_NDB, left, right, LINE1, LINE2);

        left = 16 * texWidth;
        right = 17 * texWidth;
        initLabelTexture (TEX_WPT_RNAV, left, right, LINE1, LINE2);
             
        left = 23 * texWidth;
        right = 24 * texWidth;
        initLabelTexture (TEX_MB, left, right, LINE0, LINE1);
             
        left = 17 * texWidth;
        right = 18 * texWidth;
        initLabelTexture (TEX_DME, left, right, LINE1, LINE2);
             
        left = 18 * texWidth;
        right = 19 * texWidth;
        initLabelTexture (TEX_TACAN, left, right, LINE1, LINE2);
             
        left = 19 * texWidth;
        right = 20 * texWidth;
        initLabelTexture (TEX_VOR, left, right, LINE1, LINE2);
             
        left = 20 * texWidth;
        right = 21 * texWidth;
        initLabelTexture (TEX_VOR_DME, left, right, LINE1, LINE2);
        
        left = 21 * texWidth;
        right = 22 * texWidth;
        initLabelTexture (TEX_VORTAX, left, right, LINE1, LINE2);
             
        left = 30 * texWidth;
        right = 31 * texWidth;
        initLabelTexture (TEX_NOTAM, left, right, LINE1, LINE2);
             
	}
	
	/**
	 * Decides whether an obstacle icon is drawn: always when green obstacles are to be shown,
	 * otherwise only when the height above the obstacle is not over mGreenHeightOverTerrain; an
	 * unknown altitude gives -1000000, which passes for any threshold above that value.
	 */
	private boolean showObstacle (NoRwyObject object){
		float currentHeight;
		
		if (AltitudeEngine.mShowGreenObstacle == true) return true;
		
		currentHeight = getHeightOverObst(navEngine, object.additionalInfo);
		
		if (currentHeight > AltitudeEngine.mGreenHeightOverTerrain) return false;
		
		return true;
	}
	
	/**
	 * Draws one point object at its offset from the set's origin; the -azimuth rotation cancels
	 * the map rotation applied in draw, so icon and text stay upright on screen.
	 */
	public void drawNoRwyObject(GL10 gl, NoRwyObject object, float azimuth, int flightCondition, int listIndex){
		float x, y;
		double coordinateRes[] = new double [2];
		boolean highlightObject;

	   // The offset is computed in metres from the set's load origin and then scaled to GL units.
	   NavItem.calculateCoordinates_dXdY (startLat[listIndex], startLon[listIndex], object.latitude, object.longitude, coordinateRes);
	   x = (float)coordinateRes[0] * scaleDiameterGL / scaleDiameterMetre;
	   y = (float)coordinateRes[1] * scaleDiameterGL / scaleDiameterMetre;
		
	   highlightObject = highlight.isObjectHighlighted (object.itemId, listInUseChecked);
	   
	    gl.glPushMatrix();
		gl.glTranslatef(x, y, 0.0f);
	    gl.glRotatef(-azimuth, 0, 0, 1.0f);
	    // Obstacles filtered out by showObstacle skip both the icon and its label.
	    if ((object.itemType != 9) || (showObstacle (object))){
	    	drawIcon(gl, object, flightCondition, azimuth, highlightObject);
	    	if (object.text != null) object.text.Draw(gl, navEngine, object.itemType, object.detail, object.additionalInfo, highlightObject);
	    }
	    gl.glPopMatrix();

	}
	
	/**
	 * Places one weather symbol at its offset from the set's origin; unlike icons no -azimuth
	 * rotation is applied here before metarTaf.draw.
	 */
	public void drawMetarTaf(GL10 gl, AirportWeather airportWeather, float azimuth, int flightCondition, int listIndex){
		float x, y;
		double coordinateRes[] = new double [2];
		
	   NavItem.calculateCoordinates_dXdY (startLat[listIndex], startLon[listIndex], airportWeather.latitude, airportWeather.longitude, coordinateRes);
	   x = (float)coordinateRes[0] * scaleDiameterGL / scaleDiameterMetre;
	   y = (float)coordinateRes[1] * scaleDiameterGL / scaleDiameterMetre;
		
	    gl.glPushMatrix();
		gl.glTranslatef(x, y, 0.0f);
	    metarTaf.draw(gl, airportWeather);
	    gl.glPopMatrix();

	}

	
	/**
	 * Draws the runway number digits from the runway label atlas; quad c takes the character at
	 * index length - c - 1, so the characters are laid out in reverse order across the quads.
	 */
	private void drawRwyLabelText(GL10 gl, RWY rwy){
		int rwyLabelLength;
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, OpenGLLabel.textures[0]);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnable (GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(rwyLabelTextColor.r, rwyLabelTextColor.g, rwyLabelTextColor.b, rwyLabelTextColor.a);
        
        rwyLabelLength = rwy.mTextureShift.length;
        
		for (int c = 0; c < rwyLabelLength; c++){
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, OpenGLLabel.shiftTextureBuffer [rwy.mTextureShift[rwyLabelLength - c - 1]]);
			// Two-character numbers use the two-quad set, others the three-quad set; drawRwyLabel
			// lets only lengths 2 and 3 reach here.
			if (rwyLabelLength == 2) gl.glVertexPointer(3, GL10.GL_FLOAT, 0, rwyDigitsTriangles2[c]);
			else gl.glVertexPointer(3, GL10.GL_FLOAT, 0, rwyDigitsTriangles3[c]);
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
		}
        
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY); 
		gl.glDisable (GL10.GL_TEXTURE_2D);
		gl.glDisable (GL10.GL_BLEND);


	}
	
	/**
	 * Draws a runway number label at the threshold, rotated with the runway direction: the box,
	 * then its frame, then the digits on top.
	 */
	private void drawRwyLabel(GL10 gl, RWY rwy, float azimuth, int flightCondition, int listIndex){
		float x, y;
		double coordinateRes[] = new double [2];
		
		if (rwy.mTextureShift == null) return;
		if ((rwy.mTextureShift.length != 2) && (rwy.mTextureShift.length != 3)) return;
			
		NavItem.calculateCoordinates_dXdY (startLat[listIndex], startLon[listIndex], rwy.mTHRLatitude, rwy.mTHRLongitude, coordinateRes);
		x = (float)coordinateRes[0] * scaleDiameterGL / scaleDiameterMetre;
		y = (float)coordinateRes[1] * scaleDiameterGL / scaleDiameterMetre;
	    gl.glPushMatrix();
		gl.glTranslatef(x, y, 0.0f);
	    gl.glRotatef(-rwy.mDirection, 0, 0, 1.0f);

	    if (rwy.mTextureShift.length == 2){
			rwyLabelFill2.drawStrip(gl, rwyLabelFillColor);
			rwyLabelFrame2.DrawLinesPixelSize(gl, 1, 3, rwyLabelFrameColor.r, rwyLabelFrameColor.g, rwyLabelFrameColor.b, rwyLabelFrameColor.a, false);
	    }
	    else{
			rwyLabelFill3.drawStrip(gl, rwyLabelFillColor);
			rwyLabelFrame3.DrawLinesPixelSize(gl, 1, 3, rwyLabelFrameColor.r, rwyLabelFrameColor.g, rwyLabelFrameColor.b, rwyLabelFrameColor.a, false);
	    }
	    
	    drawRwyLabelText(gl, rwy);
	    
	    gl.glPopMatrix();

	}

	
	/**
	 * Draws one runway at its threshold, rotated by the runway direction; the fill colour is
	 * chosen by mDetail (details 5 and 6 share one colour, unknown details are grey) and the frame
	 * is white, or dark when flightCondition is 2.
	 */
	private void DrawRwy(GL10 gl, RWY rwy, float azimuth, int flightCondition, int listIndex){
		float x, y;
		double coordinateRes[] = new double [2];

		NavItem.calculateCoordinates_dXdY (startLat[listIndex], startLon[listIndex], rwy.mTHRLatitude, rwy.mTHRLongitude, coordinateRes);
		x = (float)coordinateRes[0] * scaleDiameterGL / scaleDiameterMetre;
		y = (float)coordinateRes[1] * scaleDiameterGL / scaleDiameterMetre;
	    gl.glPushMatrix();
		gl.glTranslatef(x, y, 0.0f);
	    gl.glRotatef(-rwy.mDirection, 0, 0, 1.0f);
		switch (rwy.mDetail){
		case 2: rwy.mShapeFill.draw(gl, 0.0f, 0.70f, 0.0f, 1.0f); break;
		case 3: rwy.mShapeFill.draw(gl, 0.0f, 0.0f, 0.70f, 1.0f); break;
		case 4: rwy.mShapeFill.draw(gl, 0.85f, 0.85f, 0.85f, 1.0f); break;
		case 5:
		case 6: rwy.mShapeFill.draw(gl, 0.45f, 0.37f, 0.32f, 1.0f); break;
		default: rwy.mShapeFill.draw(gl, 0.40f, 0.40f, 0.40f, 1.0f);
		}

		if (flightCondition != 2) rwy.mShapeFrame.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);
		else rwy.mShapeFrame.draw(gl, 0.10f, 0.10f, 0.10f, 1.0f);
	    gl.glPopMatrix();

	}
	
	/**
	 * Draws all runway shapes of an airport before any of its number labels, so no runway covers a
	 * label of the same airport, and then the name label, kept upright by the -azimuth rotation.
	 */
	public void drawAirport(GL10 gl, Airport airport, float azimuth, int flightCondition, int listIndex){
		float x, y;
		double coordinateRes[] = new double [2];
		boolean highlightObject;
		
		for (int c = 0; c < airport.rwys.size(); c++){
			DrawRwy(gl, airport.rwys.get(c), azimuth, flightCondition, listIndex);
		}
		for (int c = 0; c < airport.rwys.size(); c++){
			drawRwyLabel(gl, airport.rwys.get(c), azimuth, flightCondition, listIndex);
		}
		
	    NavItem.calculateCoordinates_dXdY (startLat[listIndex], startLon[listIndex], airport.latitude, airport.longitude, coordinateRes);
	    x = (float)coordinateRes[0] * scaleDiameterGL / scaleDiameterMetre;
	    y = (float)coordinateRes[1] * scaleDiameterGL / scaleDiameterMetre;
	    
		highlightObject = highlight.isObjectHighlighted (airport.itemId, listInUseChecked);

	    if (airport.text != null) {
		    gl.glPushMatrix();
			gl.glTranslatef(x, y, 0.0f);
		    gl.glRotatef(-azimuth, 0, 0, 1.0f);
		    airport.text.Draw(gl, navEngine, 7, airport.detail, 0, highlightObject);
		    gl.glPopMatrix();
	    }
		
	}
	
	/**
	 * Draws the set named by listInUseChecked around the current position; the map is rotated by
	 * azimuth about the screen origin.
	 */
	public void draw(GL10 gl, float currentLat, float currentLon, float azimuth, int flightCondition){
		ArrayList<NoRwyObject> noRwyList;
		ArrayList<Airport> airportList;
		ArrayList<AirportWeather> weatherList;
		float x, y;
		double coordinateRes[] = new double [2];
		long nowTime = AppUtils.getUtcNowMillis();
		int listIndex, size;
		NoRwyObject noRwyObject;

		// Nothing is drawn until the map label atlas has a texture id.
		if ((OpenGLMapLabel.textures[0] == -1)) return;

		// The set index is read once, so a switch by the loader during this frame cannot mix two
		// sets.
		listIndex = listInUseChecked;
		if (listIndex == 0){
			noRwyList = noRwyList0;
			airportList = airportList0;
			weatherList = weatherList0;
		}
		else if (listIndex == 1){
			noRwyList = noRwyList1;
			airportList = airportList1;
			weatherList = weatherList1;			
		}
		else{
			return;
		}
		
		// Marks the set as drawn so loadNearest will not clear it before isDraw is reset at the
		// end.
		isDraw[listIndex] = true;

	   // Offset from the current position to the set's origin; every object below is drawn
	   // relative to that origin.
	   NavItem.calculateCoordinates_dXdY (currentLat, currentLon, startLat[listIndex], startLon[listIndex], coordinateRes);
	   x = (float)coordinateRes[0] * scaleDiameterGL / scaleDiameterMetre;
	   y = (float)coordinateRes[1] * scaleDiameterGL / scaleDiameterMetre;
		
	   gl.glPushMatrix();
	   gl.glRotatef(azimuth, 0, 0, 1.0f);
	   gl.glTranslatef(x, y, 0.0f);

	   // Weather symbols are drawn first, so icons and airports cover them; isDrawPossible decides
	   // per report at the current UTC time.
	   if (metarTaf.isMetarOrTafDisplayed()){
		   for (int c = 0; c < weatherList.size(); c++){
			   AirportWeather airportWeather = weatherList.get(c);
			   if (metarTaf.isDrawPossible(airportWeather, nowTime)) drawMetarTaf(gl, airportWeather, azimuth, flightCondition, listIndex);
		   }

		}

	   size = noRwyList.size();
	   for (int c = 0; c < size; c++){
		   noRwyObject = noRwyList.get(c);
		   // Non-NOTAM point objects are drawn in their sorted priority order.
		   if (noRwyObject.priority != 1000) drawNoRwyObject(gl, noRwyObject, azimuth, flightCondition, listIndex);		   
	   }
	   

		// Airports are skipped while the set was loaded with another scale order, because their
		// runway geometry was built for that scale.
		if (objectScaleOrder[listIndex] == mapScaleOrder){
			for (int c = 0; c < airportList.size(); c++){
				drawAirport(gl, airportList.get(c), azimuth, flightCondition, listIndex);
			}
		}
		

	    // A last pass draws the NOTAM icons (priority 1000) above everything else.
	    for (int c = 0; c < size; c++){
			noRwyObject = noRwyList.get(c);
			if (noRwyObject.priority == 1000) drawNoRwyObject(gl, noRwyObject, azimuth, flightCondition, listIndex);		   
	    }

	   gl.glPopMatrix();


		// Label textures released by the last clearLists are freed here because glDeleteTextures
		// needs the GL thread.
		deleteOldTextures (gl);
		
		isDraw[listIndex] = false;
		
	}

	/**
	 * Returns AltitudeEngine.getAltitude(1) minus the obstacle height, for example 500 - 366 =
	 * 134; an unknown altitude (-1000000) is returned unchanged so callers can detect it.
	 */
	private static float getHeightOverObst(NavigationEngine navEngineIn, float obstHeight){
		float heightOverObstacle = AltitudeEngine.getAltitude(1);
		
		if (heightOverObstacle == -1000000.0f) return -1000000.0f;
		
		heightOverObstacle -= obstHeight;
		return heightOverObstacle;
	}
	
	/**
	 * Colours an obstacle by the height above it: unknown altitude falls back to the normal object
	 * colour, a highlighted obstacle uses the elevation text colour scale and others the elevation
	 * colour scale.
	 */
	public static void setObstacleColor(GL10 gl, NavigationEngine navEngine, int itemType, int detail, int aditionalInfo, int flightCondition, float alfa, boolean highlightObject){
		float altitude;
		
		altitude = getHeightOverObst(navEngine, aditionalInfo);
		
		if (altitude == -1000000.0f) setObjectColor(gl, itemType, detail, flightCondition, alfa, highlightObject);
		else if (highlightObject == true) AltitudeEngine.SetElevTextColor(gl, altitude);
		     else AltitudeEngine.setElevColor(gl, altitude, false);			
	}
	
	/**
	 * Sets the GL colour for an icon by item type and detail; flightCondition 2 selects the second
	 * palette, where the default colour turns black instead of white, and highlighted items get
	 * lighter variants.
	 */
	public static void setObjectColor(GL10 gl, int itemType, int detail, int flightCondition, float alfa, boolean highlightObject){
		
		if (flightCondition != 2){
			switch (itemType){
			case 1:
			case 100: gl.glColor4f(0.0f, 1.0f, 1.0f, alfa); break;
			case 99: gl.glColor4f(1.0f, 1.0f, 1.0f, alfa); break;
			case 102: gl.glColor4f(1.0f, 0.0f, 0.0f, alfa); break;
			case 103: gl.glColor4f(ORANGE_R, ORANGE_G, ORANGE_B, alfa); break;
			case 4:
			case 7:
			case 8: if (highlightObject == true) gl.glColor4f(1.0f, 0.8f, 1.0f, alfa); else gl.glColor4f(1.0f, 0.3f, 1.0f, alfa); break;
			case 5:
				switch (detail){
				case 0:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11: gl.glColor4f(1.0f, 1.0f, 1.0f, alfa); break;
				default: if (highlightObject == true) gl.glColor4f(1.0f, 0.8f, 1.0f, alfa); else gl.glColor4f(0.7f, 0.1f, 0.7f, alfa); break;
				}
				break;
			case 6:
				switch (detail){
				case 1:
				case 8: if (highlightObject == true) gl.glColor4f(0.8f, 0.9f, 1.0f, alfa); else gl.glColor4f(0.0f, 0.0f, 1.0f, alfa); break;
				default: gl.glColor4f(1.0f, 1.0f, 1.0f, alfa); break;
				}
				break;
			default: gl.glColor4f(1.0f, 1.0f, 1.0f, alfa); break;
			}
		}
		else{
			switch (itemType){
			case 1:
			case 100: gl.glColor4f(0.0f, 1.0f, 1.0f, alfa); break;
			case 99: gl.glColor4f(1.0f, 1.0f, 1.0f, alfa); break;
			case 102: gl.glColor4f(1.0f, 0.0f, 0.0f, alfa); break;
			case 103: gl.glColor4f(ORANGE_R, ORANGE_G, ORANGE_B, alfa); break;
			case 4:
			case 7:
			case 8: if (highlightObject == true) gl.glColor4f(1.0f, 0.5f, 1.0f, alfa); else gl.glColor4f(1.0f, 0.0f, 1.0f, alfa); break;
			case 5:
				switch (detail){
				case 0:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11: if (highlightObject == true) gl.glColor4f(1.0f, 1.0f, 1.0f, alfa); else gl.glColor4f(0.0f, 0.0f, 0.0f, alfa); break;
				default: if (highlightObject == true) gl.glColor4f(1.0f, 0.8f, 1.0f, alfa); else gl.glColor4f(0.7f, 0.1f, 0.7f, alfa); break;
				}
				break;
			case 6:
				switch (detail){
				case 1:
				case 8: gl.glColor4f(0.0f, 0.0f, 1.0f, alfa); break;
				default: gl.glColor4f(0.0f, 0.0f, 0.0f, alfa); break;
				}
				break;
			default: gl.glColor4f(0.0f, 0.0f, 0.0f, alfa); break;
			}
		}
		
	}
	 
	/**
	 * Binds the atlas texture and the texture cell for the object's type and detail, draws the
	 * icon quad and, for airports with a known main direction, the runway bar.
	 */
	private void drawIcon(GL10 gl, NoRwyObject object, int flightCondition, float azimuth, boolean highlightObject){
		int rwyIcon = 0;   // Runway bar drawn over the airport icon: 0 = none, 1 = dark, 2 = magenta

		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable (GL10.GL_BLEND);
		// NOTAM icons (type 99) blend with GL_ONE as source factor, all others with GL_SRC_ALPHA.
		if (object.itemType != 99) gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		else gl.glBlendFunc(GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		
		if ((object.itemType == 9) && (colorObstacles == true)) setObstacleColor(gl, navEngine, object.itemType, object.detail, object.additionalInfo, flightCondition, 1.0f, false);
		else setObjectColor(gl, object.itemType, object.detail, flightCondition, 1.0f, false);
		
		gl.glBindTexture(GL10.GL_TEXTURE_2D, OpenGLMapLabel.textures[0]);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		
		switch (object.itemType){
		case 1:
			switch (object.detail){
			case 1: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_VOR]); break;
			case 3: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_DME]); break;
			case 4: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_TACAN]); break;
			case 5: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_VORTAX]); break;
			case 2:
			default: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_VOR_DME]); break;
			}
			break;
		case 2: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_FIX]); break;
		case 3: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_LOC]); break;
		case 4: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_NDB]); break;
		case 5:
			switch (object.detail){
			case 0: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT]); break;
			case 1: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_VFR_COMPULSORY]); break;
			case 2: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_VFR_AS_REQUIRED]); break;
			case 3: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_VFR_CHECK]); break;
			case 4: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_VFR_APPROACH]); break;
			case 5: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_VFR_TRACKING]); break;
			case 6:
			case 7:
			case 9:
			case 10: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_NAMED]); break;
			case 8: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_NDB]); break;
			case 11: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_RNAV]); break;
			default: return;
			}
			break;
		case 6:
			switch (object.detail){
			case 0: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT]); break;
			case 1: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_TWPT_VRP]); break;
			case 2:
			case 3:
			case 5:
			case 6: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_NAMED]); break;
			case 4: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_NDB]); break;
			case 7: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_WPT_RNAV]); break;
			case 8: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_TWPT_VRP_NON_COMP]); break;
			default: return;
			}
			break;
		case 8:
			switch (object.detail){
			case 0: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_NOT_SPEC]); break;
			case 1:
				// Airport surface 1 selects the H icon and a dark runway bar, other surfaces the S
				// icon and a magenta bar; the bar is only drawn when the main direction is known.
				if (object.additionalInfo == 1){
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_SERVICED_H]);
					if (object.rwyMainTrueDir != -1000000.0f) rwyIcon = 1;
				}
				else{
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_SERVICED_S]);
					if (object.rwyMainTrueDir != -1000000.0f) rwyIcon = 2;
				}
				break;
			case 2:
				if (object.additionalInfo == 1){
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_NON_SERVICED_H]);
					if (object.rwyMainTrueDir != -1000000.0f) rwyIcon = 1;
				}
				else{
					gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_NON_SERVICED_S]);
					if (object.rwyMainTrueDir != -1000000.0f) rwyIcon = 2;
				}
				break;
			case 3: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_RESTRICTED]); break;
			case 4: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_MILITARY]); break;
			case 5: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_UL]); break;
			case 6: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_HELI]); break;
			case 7: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_GLIDER]); break;
			case 8: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_NOT_REGISTERED]); break;
			case 9: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_APT_WATER]); break;
			default: return;
			}
			break;
		case 9:
			switch (object.detail){
			case 0:
			case 1: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_OBST_NO_LIT_S]); break;
			case 2: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_OBST_LIT_S]); break;
			default: return;
			}
			break;
		case 10: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_MB]); break;
		case 99: gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, LabelTextureBuffer[TEX_NOTAM]); break;
		default: return;
		}
		// Obstacles use the obstacle-size quad, all other icons the icon-size quad.
		if (object.itemType == 9) gl.glVertexPointer(3, GL10.GL_FLOAT, 0, obstTriangles);
		else gl.glVertexPointer(3, GL10.GL_FLOAT, 0, iconTriangles);
		
		if (10 == object.itemType){
			gl.glPushMatrix();
		    // Rotating by azimuth - rwyMainTrueDir on top of the -azimuth from drawNoRwyObject
		    // leaves a net rotation of -rwyMainTrueDir, aligning the icon with the stored
		    // direction in map space.
		    gl.glRotatef(azimuth - object.rwyMainTrueDir, 0, 0, 1.0f);
	        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
		    gl.glPopMatrix();
		}
		else{
			gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength, GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);			
		}
		
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);			
		gl.glDisable (GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		
		// The runway bar is drawn after texturing and blending are turned off, with the same
		// direction rotation as the type-10 icon.
		if (rwyIcon != 0){
			gl.glPushMatrix();
			gl.glRotatef(azimuth - object.rwyMainTrueDir, 0, 0, 1.0f);
			if (rwyIcon == 1) aptRwy.draw(gl, 0.0f, 0.0f, 0.0f, 0.0f);
			else aptRwy.draw(gl, 1.0f, 0.0f, 1.0f, 0.0f);
			gl.glPopMatrix();
		}

	}

	/**
	 * Tells whether an item type is enabled at a scale order: NOTAMs depend on the maximum NOTAM
	 * zoom level, orders 0 to 6 allow every type, and from order 7 the cases fall through, for
	 * example type 6 at order 7 falls to case 10 and returns true, type 8 at order 11 falls to
	 * case 13 and returns true, and orders above 13 return false.
	 */
	public static boolean isItemTypeEnabled (int itemType, int mapScaleOrder){
		switch (itemType){
		case 99: return mapScaleOrder <= NotamFaaHelper.getMaxNotamZoomLevel();
		}

		switch (mapScaleOrder){
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6: return true;
		case 7: if ((itemType == 7) || (itemType == 9) || (itemType == 99)) return true;
		case 8:
		case 9:
		case 10: if (itemType == 6) return true;
		case 11: if ((itemType == 1) || (itemType == 2) || (itemType == 4) || (itemType == 5)) return true;
		case 12:
		case 13: return itemType == 8;
		default: return false;
		}
	}

	/**
	 * Adds detail rules on top of isItemTypeEnabled: above order 11 only airport details 1 and 4
	 * pass, and above order 6 only type-6 details 1 and 8 pass.
	 */
	public static boolean isdetailEnabled (int itemType, int detail, int mapScaleOrder){
		switch (itemType){
		case 8:
			if (isItemTypeEnabled (itemType, mapScaleOrder) == false) return false;
			if (mapScaleOrder <= 11) return true;
			return (detail == 1) || (detail == 4);
		case 6:
			if (isItemTypeEnabled (itemType, mapScaleOrder) == false) return false;
			if (mapScaleOrder <= 6) return true;
			return (detail == 1) || (detail == 8);
		default: return isItemTypeEnabled (itemType, mapScaleOrder);
		}
	}

	/**
	 * Fills a filter with the defaults stored under the "mrdat" key suffix.
	 */
	public static void LoadDefaultObjectToShow(SharedPreferences preferences, NavItemFilter navItemFilter, int mapScaleOrder){
		loadWhichObjectToShow(preferences, navItemFilter, "mrdat", mapScaleOrder);
	}

	

	/**
	 * Reads the JSON NOTAM filter stored under "MapNotamFilter1" + suffix + scale order; if
	 * fromJson returns null a filter with map defaults is made, and if reading throws, a new
	 * filter without setMapDefault is returned.
	 */
	public static NotamFilterFaa getNotamFilter(SharedPreferences preferences, String prefNameAppend, int mapScaleOrder){
		NotamFilterFaa notamFilter;

		try{
			notamFilter = NotamFilterFaa.fromJson(preferences.getString("MapNotamFilter1" + prefNameAppend + mapScaleOrder, ""));
			if (notamFilter == null){
				notamFilter = new NotamFilterFaa();
				notamFilter.setMapDefault();
			}
			return notamFilter;
		}
		catch (Exception e){

		}
		return new NotamFilterFaa();
	}

	/**
	 * Stores the filter under the key getNotamFilter reads, so the two must keep the same key
	 * format.
	 */
	public static void saveNotamFilter(SharedPreferences.Editor editor, String prefNameAppend, int mapScaleOrder, NotamFilterFaa notamFilter){
		editor.putString("MapNotamFilter1" + prefNameAppend + mapScaleOrder, NotamFilterFaa.toJson(notamFilter));
	}
	
	/**
	 * Fills a filter from preferences keyed by flag name + suffix + scale order, for example
	 * "ShowInMapVOR" + "_2D" + 5 gives "ShowInMapVOR_2D5"; stored values win, the zoom-based flags
	 * below only set the defaults.
	 */
	public static void loadWhichObjectToShow(SharedPreferences preferences, NavItemFilter navItemFilter, String prefNameAppend, int mapScaleOrder){
		boolean apt = true, ndb = true, fix = true, wpt = true, rwy = true;
		
		// Default visibility shrinks with zoom: airports off above order 13, VOR/NDB above 10,
		// fixes and waypoints above 8, runways, obstacles and markers above 6, and runway labels
		// plus most terminal waypoint kinds above 3.
		if (mapScaleOrder > 13) apt = false;
		if (mapScaleOrder > 10) ndb = false;
		if (mapScaleOrder > 8) fix = false;
		if (mapScaleOrder > 6) rwy = false;
		if (mapScaleOrder > 3) wpt = false;
		
		
		navItemFilter.ils = preferences.getBoolean("ShowInMapILS" + prefNameAppend + mapScaleOrder, false);
		navItemFilter.vor = preferences.getBoolean("ShowInMapVOR" + prefNameAppend + mapScaleOrder, ndb);
		navItemFilter.loc = preferences.getBoolean("ShowInMapLOC" + prefNameAppend + mapScaleOrder, false);
		navItemFilter.fix = preferences.getBoolean("ShowInMapFIX" + prefNameAppend + mapScaleOrder, fix);
		navItemFilter.ndb = preferences.getBoolean("ShowInMapNDB" + prefNameAppend + mapScaleOrder, ndb);
		navItemFilter.wpt = preferences.getBoolean("ShowInMapWPT" + prefNameAppend + mapScaleOrder, fix);
		navItemFilter.twpt = preferences.getBoolean("ShowInMapTWPT" + prefNameAppend + mapScaleOrder, true);
		navItemFilter.rwy = preferences.getBoolean("ShowInMapRWY" + prefNameAppend + mapScaleOrder, rwy);
		navItemFilter.apt = preferences.getBoolean("ShowInMapAPT" + prefNameAppend + mapScaleOrder, apt);
		navItemFilter.obst = preferences.getBoolean("ShowInMapOBST" + prefNameAppend + mapScaleOrder, rwy);
		navItemFilter.marker = preferences.getBoolean("ShowInMapMB" + prefNameAppend + mapScaleOrder, rwy);
		navItemFilter.notam = preferences.getBoolean("ShowInMapNotam" + prefNameAppend + mapScaleOrder,  (mapScaleOrder <= NotamFaaHelper.getMaxNotamZoomLevel()) ? true: false);
		// NOTAMs are forced off beyond the maximum NOTAM zoom level even when stored as on.
		if (mapScaleOrder > NotamFaaHelper.getMaxNotamZoomLevel()) navItemFilter.notam = false;
		navItemFilter.notamFilter = getNotamFilter(preferences, prefNameAppend, mapScaleOrder);
		if (fix) {
			navItemFilter.forceUserDefined = preferences.getBoolean("ShowInMapForcedUserDefined" + prefNameAppend + mapScaleOrder, false);
			navItemFilter.forceString = preferences.getString("ShowInMapForcedString" + prefNameAppend + mapScaleOrder, "");
		}
		else {
			navItemFilter.forceUserDefined = preferences.getBoolean("ShowInMapForcedUserDefined" + prefNameAppend + mapScaleOrder, false);
			navItemFilter.forceString = preferences.getString("ShowInMapForcedString" + prefNameAppend + mapScaleOrder, "");
		}
		navItemFilter.ifr = preferences.getBoolean("ShowInMapIFR" + prefNameAppend + mapScaleOrder, true);
		navItemFilter.vfr = preferences.getBoolean("ShowInMapVFR" + prefNameAppend + mapScaleOrder, true);
		navItemFilter.flightRulesNotSpec = preferences.getBoolean("ShowInMapNotSpecified" + prefNameAppend + mapScaleOrder, true);
		navItemFilter.rwyLabel = preferences.getBoolean("ShowInMapRWYLabel" + prefNameAppend + mapScaleOrder, wpt);
		
		navItemFilter.aptDetails[0] = preferences.getBoolean("ShowInMapAPTTypeNotSpecified" + prefNameAppend + mapScaleOrder, ndb);
		navItemFilter.aptDetails[1] = preferences.getBoolean("ShowInMapAPTTypeServiced" + prefNameAppend + mapScaleOrder, apt);
		navItemFilter.aptDetails[2] = preferences.getBoolean("ShowInMapAPTTypeNonServiced" + prefNameAppend + mapScaleOrder, ndb);
		navItemFilter.aptDetails[3] = preferences.getBoolean("ShowInMapAPTTypeRestricted" + prefNameAppend + mapScaleOrder, fix);
		navItemFilter.aptDetails[4] = preferences.getBoolean("ShowInMapAPTTypeMilitary" + prefNameAppend + mapScaleOrder, apt);
		navItemFilter.aptDetails[5] = preferences.getBoolean("ShowInMapAPTTypeUltralight" + prefNameAppend + mapScaleOrder, fix);
		navItemFilter.aptDetails[6] = preferences.getBoolean("ShowInMapAPTTypeHeli" + prefNameAppend + mapScaleOrder, false);
		navItemFilter.aptDetails[7] = preferences.getBoolean("ShowInMapAPTTypeGlider" + prefNameAppend + mapScaleOrder, rwy);
		navItemFilter.aptDetails[8] = preferences.getBoolean("ShowInMapAPTTypeNotRegistered" + prefNameAppend + mapScaleOrder, rwy);
		navItemFilter.aptDetails[9] = preferences.getBoolean("ShowInMapAPTTypeWater" + prefNameAppend + mapScaleOrder, rwy);
		
		navItemFilter.twptDetails[0] = preferences.getBoolean("ShowInMapTWPTTypeNotSpecified" + prefNameAppend + mapScaleOrder, wpt);
		navItemFilter.twptDetails[1] = preferences.getBoolean("ShowInMapTWPTTypeVRP" + prefNameAppend + mapScaleOrder, fix);
		navItemFilter.twptDetails[2] = preferences.getBoolean("ShowInMapTWPTTypeNamedRNAV" + prefNameAppend + mapScaleOrder, wpt);
		navItemFilter.twptDetails[3] = preferences.getBoolean("ShowInMapTWPTTypeUnnamed" + prefNameAppend + mapScaleOrder, wpt);
		navItemFilter.twptDetails[4] = preferences.getBoolean("ShowInMapTWPTTypeNDB" + prefNameAppend + mapScaleOrder, wpt);
		navItemFilter.twptDetails[5] = preferences.getBoolean("ShowInMapTWPTTypeNamed" + prefNameAppend + mapScaleOrder, wpt);
		navItemFilter.twptDetails[6] = preferences.getBoolean("ShowInMapTWPTTypeUnchartedAWY" + prefNameAppend + mapScaleOrder, wpt);
		navItemFilter.twptDetails[7] = preferences.getBoolean("ShowInMapTWPTTypeRNAV" + prefNameAppend + mapScaleOrder, wpt);
		navItemFilter.twptDetails[8] = preferences.getBoolean("ShowInMapTWPTTypeVRPNonComp" + prefNameAppend + mapScaleOrder, fix);
		
		// Waypoint and runway detail flags are stored per array index, with the index inserted
		// between the flag name and the suffix.
		for (int c = 0; c < navItemFilter.wptDetails.length; c ++){
		   navItemFilter.wptDetails[c] = preferences.getBoolean("ShowInMapWPTType" + c + prefNameAppend + mapScaleOrder, fix);
		}
		
		for (int c = 0; c < navItemFilter.rwyDetails.length; c ++){
			navItemFilter.rwyDetails[c] = preferences.getBoolean("ShowInMapRWYType" + c + prefNameAppend + mapScaleOrder, rwy); 
		}

	}
	
	/**
	 * Writes every flag under the same keys loadWhichObjectToShow reads; any key change must be
	 * made in both methods.
	 */
	public static void SaveWhichObjectToShow(SharedPreferences.Editor editor, NavItemFilter navItemFilter, String prefNameAppend, int mapScaleOrder){
		editor.putBoolean("ShowInMapILS" + prefNameAppend + mapScaleOrder, navItemFilter.ils);
		editor.putBoolean("ShowInMapVOR" + prefNameAppend + mapScaleOrder, navItemFilter.vor);
		editor.putBoolean("ShowInMapLOC" + prefNameAppend + mapScaleOrder, navItemFilter.loc);
		editor.putBoolean("ShowInMapFIX" + prefNameAppend + mapScaleOrder, navItemFilter.fix);
		editor.putBoolean("ShowInMapNDB" + prefNameAppend + mapScaleOrder, navItemFilter.ndb);
		editor.putBoolean("ShowInMapWPT" + prefNameAppend + mapScaleOrder, navItemFilter.wpt);
		editor.putBoolean("ShowInMapTWPT" + prefNameAppend + mapScaleOrder, navItemFilter.twpt);
		editor.putBoolean("ShowInMapRWY" + prefNameAppend + mapScaleOrder, navItemFilter.rwy);
		editor.putBoolean("ShowInMapAPT" + prefNameAppend + mapScaleOrder, navItemFilter.apt);
		editor.putBoolean("ShowInMapOBST" + prefNameAppend + mapScaleOrder, navItemFilter.obst);
		editor.putBoolean("ShowInMapMB" + prefNameAppend + mapScaleOrder, navItemFilter.marker);
		editor.putBoolean("ShowInMapNotam" + prefNameAppend + mapScaleOrder, navItemFilter.notam);
		editor.putBoolean("ShowInMapForcedUserDefined" + prefNameAppend + mapScaleOrder, navItemFilter.forceUserDefined);
		editor.putString("ShowInMapForcedString" + prefNameAppend + mapScaleOrder, navItemFilter.forceString);
		editor.putBoolean("ShowInMapIFR" + prefNameAppend + mapScaleOrder, navItemFilter.ifr);
		editor.putBoolean("ShowInMapVFR" + prefNameAppend + mapScaleOrder, navItemFilter.vfr);
		editor.putBoolean("ShowInMapNotSpecified" + prefNameAppend + mapScaleOrder, navItemFilter.flightRulesNotSpec);
		editor.putBoolean("ShowInMapRWYLabel" + prefNameAppend + mapScaleOrder, navItemFilter.rwyLabel);
		
		editor.putBoolean("ShowInMapAPTTypeNotSpecified" + prefNameAppend + mapScaleOrder, navItemFilter.aptDetails[0]);
		editor.putBoolean("ShowInMapAPTTypeServiced" + prefNameAppend + mapScaleOrder, navItemFilter.aptDetails[1]);
		editor.putBoolean("ShowInMapAPTTypeNonServiced" + prefNameAppend + mapScaleOrder, navItemFilter.aptDetails[2]);
		editor.putBoolean("ShowInMapAPTTypeRestricted" + prefNameAppend + mapScaleOrder, navItemFilter.aptDetails[3]);
		editor.putBoolean("ShowInMapAPTTypeMilitary" + prefNameAppend + mapScaleOrder, navItemFilter.aptDetails[4]);
		editor.putBoolean("ShowInMapAPTTypeUltralight" + prefNameAppend + mapScaleOrder, navItemFilter.aptDetails[5]);
		editor.putBoolean("ShowInMapAPTTypeHeli" + prefNameAppend + mapScaleOrder, navItemFilter.aptDetails[6]);
		editor.putBoolean("ShowInMapAPTTypeGlider" + prefNameAppend + mapScaleOrder, navItemFilter.aptDetails[7]);
		editor.putBoolean("ShowInMapAPTTypeNotRegistered" + prefNameAppend + mapScaleOrder, navItemFilter.aptDetails[8]);
		editor.putBoolean("ShowInMapAPTTypeWater" + prefNameAppend + mapScaleOrder, navItemFilter.aptDetails[9]);
		
		editor.putBoolean("ShowInMapTWPTTypeNotSpecified" + prefNameAppend + mapScaleOrder, navItemFilter.twptDetails[0]);
		editor.putBoolean("ShowInMapTWPTTypeVRP" + prefNameAppend + mapScaleOrder, navItemFilter.twptDetails[1]);
		editor.putBoolean("ShowInMapTWPTTypeNamedRNAV" + prefNameAppend + mapScaleOrder, navItemFilter.twptDetails[2]);
		editor.putBoolean("ShowInMapTWPTTypeUnnamed" + prefNameAppend + mapScaleOrder, navItemFilter.twptDetails[3]);
		editor.putBoolean("ShowInMapTWPTTypeNDB" + prefNameAppend + mapScaleOrder, navItemFilter.twptDetails[4]);
		editor.putBoolean("ShowInMapTWPTTypeNamed" + prefNameAppend + mapScaleOrder, navItemFilter.twptDetails[5]);
		editor.putBoolean("ShowInMapTWPTTypeUnchartedAWY" + prefNameAppend + mapScaleOrder, navItemFilter.twptDetails[6]);
		editor.putBoolean("ShowInMapTWPTTypeRNAV" + prefNameAppend + mapScaleOrder, navItemFilter.twptDetails[7]);
		editor.putBoolean("ShowInMapTWPTTypeVRPNonComp" + prefNameAppend + mapScaleOrder, navItemFilter.twptDetails[8]);
		
		for (int c = 0; c < navItemFilter.wptDetails.length; c ++){
		   editor.putBoolean("ShowInMapWPTType" + c + prefNameAppend + mapScaleOrder, navItemFilter.wptDetails[c]);
		}
		
		for (int c = 0; c < navItemFilter.rwyDetails.length; c ++){
			editor.putBoolean("ShowInMapRWYType" + c + prefNameAppend + mapScaleOrder, navItemFilter.rwyDetails[c]); 
		}
		
		
	}
	
		/**
		 * Writes the three flight-rule flags for every scale order from 0 to maxOrder inclusive.
		 */
		public static void setVFR_IFR_ToAll(SharedPreferences.Editor editor, boolean VFR, boolean IFR, boolean notSpec, String prefNameAppend, int maxOrder){
		
		for (int c = 0; c <= maxOrder; c ++){
			editor.putBoolean("ShowInMapIFR" + prefNameAppend + c, IFR);
			editor.putBoolean("ShowInMapVFR" + prefNameAppend + c, VFR);
			editor.putBoolean("ShowInMapNotSpecified" + prefNameAppend + c, notSpec);
		}		
	}
	
	/**
	 * Applies the flight-rule flags to the main map suffix "" for orders 0 to 14 and to the "_2D"
	 * suffix for orders 0 to 11.
	 */
	public static void setVFR_IFR_ToAll(SharedPreferences.Editor editor, boolean VFR, boolean IFR, boolean notSpec){
			
		setVFR_IFR_ToAll (editor, VFR, IFR, notSpec, "", 14);
		setVFR_IFR_ToAll (editor, VFR, IFR, notSpec, "_2D", 11);
	}


	/**
	 * Sets the recorded load position to the -1000000 sentinel that newLocation compares against.
	 */
	public void resetStartLatLon(){
		startLatLon[0] = -1000000.0;
		startLatLon[1] = -1000000.0;
	}

	/**
	 * Starts a load when testCoordMetreDiff returns false for the new position, the recorded one
	 * and minDistanceMetres; the screen diagonal in metres becomes the draw radius.
	 */
	public void newLocation (float latitude, float longitude, float screenDiagonalMetres, float minDistanceMetres, int mapScaleOrder){
		if (NavItem.testCoordMetreDiff(latitude, longitude, startLatLon, minDistanceMetres) == false) loadNearestThread (latitude, longitude, screenDiagonalMetres, mapScaleOrder);
	}
	
	/**
	 * Finds the object nearest to a point in the shown set and, when highlightList is given,
	 * collects every object within screenDiagonalMetres * getNearestArrayConst(); returns null
	 * while a load is running, when the set is empty or when the nearest object is farther than
	 * screenDiagonalMetres.
	 */
	public NavItem getNearestObject(float latitude, float longitude, float screenDiagonalMetres, MapHighlight.ObjectMin pickObjectInitPoint, ArrayList<MapHighlight.NearestObject> highlightList){
		if (mThreadSynchronizedNum != 0) return null;
		int size, listInUse;
		ArrayList<NoRwyObject> noRwyList;
		ArrayList<Airport> airportList;
		NoRwyObject noRwyObject;
		float dist = 1000000000.0f, distCheck;
		Airport airport;
		long objectId = -1;
		FIFDatabase fifDatabase;
		NavItem navItem;
		MapHighlight.NearestObject nearestObject;
		
		listInUse = listInUseChecked;
		
		if (listInUse == 0){
			noRwyList = noRwyList0;
			airportList = airportList0;
		}
		else if (listInUse == 1){
			noRwyList = noRwyList1;
			airportList = airportList1;
		}
		else return null;
		
		if ((noRwyList.size() == 0) && (airportList.size() == 0)) return null;
		
		fifDatabase = new FIFDatabase();
		if (fifDatabase.open(true, null) == false) return null;
		
		size = noRwyList.size();
		for (int c = 0; c < size; c++){
			noRwyObject = noRwyList.get(c);
			// Obstacles never take part in picking or highlighting.
			if (noRwyObject.itemType == 9) continue;
			distCheck = (float)NavigationEngine.getDistanceBetween(latitude, longitude, noRwyObject.latitude, noRwyObject.longitude);
			if (distCheck < dist){
				// Objects with id -1 are not picked, because the result is looked up by id in the
				// database.
				if (noRwyObject.itemId != -1){
					objectId = noRwyObject.itemId;
					dist = distCheck;
				}				
			}
			if (highlightList != null){
				if (distCheck < screenDiagonalMetres * MapHighlight.getNearestArrayConst()){
					// NOTAM objects are listed with the object itself, since their ids are not
					// rows of the nav database; other objects are looked up with getNavItem and
					// tagged with the set index.
					if (noRwyObject.itemType == 99){
						highlightList.add(new MapHighlight.NearestObject(noRwyObject.itemId, distCheck, noRwyObject));
					}
					else{
						if (noRwyObject.itemId != -1){
							navItem = fifDatabase.getNavItem (noRwyObject.itemId);
							if (navItem != null){
								nearestObject = new MapHighlight.NearestObject(noRwyObject.itemId, distCheck, navItem);
								nearestObject.listInUse = listInUseChecked;
								highlightList.add(nearestObject);
							}
						}
					}
				}
			}
		}

		size = airportList.size();
		for (int c = 0; c < size; c++){
			airport = airportList.get(c);
			distCheck = (float)NavigationEngine.getDistanceBetween(latitude, longitude, airport.latitude, airport.longitude);
			if (distCheck < dist){
				if (airport.itemId != -1){
					objectId = airport.itemId;
					dist = distCheck;
				}				
			}
			if (highlightList != null){
				if (distCheck < screenDiagonalMetres * MapHighlight.getNearestArrayConst()){
					if (airport.itemId != -1){
						navItem = fifDatabase.getNavItem (airport.itemId);
						if (navItem != null){
							nearestObject = new MapHighlight.NearestObject(airport.itemId, distCheck, navItem);
							nearestObject.listInUse = listInUseChecked;
							highlightList.add(nearestObject);
						}
					}
				}
			}
		}

		// The database is closed before any of the null returns below; the highlight data is only
		// updated for a valid pick inside the radius.
		NavItem pickObject = fifDatabase.getNavItem (objectId);
		fifDatabase.close();
		
		if (pickObject == null) return null;
		
		if (dist > screenDiagonalMetres) return null;

		if (pickObjectInitPoint != null) pickObjectInitPoint.setObjectHighlightedData (objectId, listInUseChecked, dist);

		return pickObject;
	}
	
	/**
	 * Inverse of the metre-to-GL scaling, for example 0.05 GL with scaleDiameterMetre 10000 and
	 * scaleDiameterGL 1 gives 500 m.
	 */
	public float translateGlToMetre(float dist){
		float result = dist * scaleDiameterMetre / scaleDiameterGL;
		return result;
	}
	
	/**
	 * Picks within a quarter of the zoom radius of the current scale order in the current distance
	 * unit; returns null at once when highlighting is off in preferences.
	 */
	public NavItem testHighlightNearestObject (double latitude, double longitude, MapHighlight.ObjectMin pickObjectInitPoint, ArrayList<MapHighlight.NearestObject> highlightList){
		float screenDiagonalMetres;
		NavItem pickObject;
		
		if (useHighlighting == false) return null;
		
		screenDiagonalMetres = MapScale.getZoomRadiusMetre (NavigationEngine.getDistUnit(), mapScaleOrder) * 0.25f;
		pickObject = getNearestObject((float)latitude, (float)longitude, screenDiagonalMetres, pickObjectInitPoint, highlightList);

		if (pickObject != null) return pickObject;
		return null;
	}
	
	/**
	 * Requests a redraw when an object was picked and passes the pick through.
	 */
	public NavItem SetHighlight (NavItem pickObject){
		if (pickObject != null){
			FIFRenderer.render ();
			return pickObject;
		}
		return null;
	}
	
	/**
	 * Extracts a runway number from the last space-separated word of a name: two digits,
	 * optionally followed by L, R or C; for example "RWY 09L" gives "09L", while "RWY 9" and "RWY
	 * 09X" give "" (the case-3 test falls through to default when the suffix is not L, R or C).
	 */
	public static String GetRWYNumber(String rwyName){
		String testLabel, parts[];

		try{
			if ((rwyName == null) || (rwyName.length() == 0)) return "";
			testLabel = rwyName.trim();

			parts = testLabel.split(" ");
			testLabel = parts[parts.length - 1].trim();

			switch (testLabel.length()){
				case 2: break;
				case 3: if ((testLabel.charAt(2) == 'L') || (testLabel.charAt(2) == 'R') || (testLabel.charAt(2) == 'C')) break;
				default: return "";
			}

			if ((testLabel.charAt(0) < '0') || (testLabel.charAt(0) > '9') ||
					(testLabel.charAt(1) < '0') || (testLabel.charAt(1) > '9')) return "";

			return testLabel;

		}
		catch (Exception e){

		}
		return "";
	}

	/**
	 * Holds the running NOTAM download; a new request is ignored while it is alive.
	 */
	Thread notamThread = null;
	private void loadNotamsAsync (final float startLat, final float startLon, final float maxDistance, final int scaleOrder){

		if ((notamThread != null) && (notamThread.isAlive())) return;

		notamThread = new Thread() {
			public void run() {
				CoordArea coordArea;

				coordArea = CoordArea.createCoordArea(startLat, startLon, maxDistance);
				// After a successful download the area is reloaded; the 8000 m margin is
				// subtracted because loadNearest adds it again. run() is called directly, so
				// loadNearestThread executes on this download thread and starts its own loader
				// thread.
				if (NotamFaaHelper.downloadNotamMapArea (ownerContext, coordArea) == true){
					(new Thread(){
						public void run(){
							loadNearestThread(startLat, startLon, maxDistance - 8000.0f, scaleOrder);
						}
					}).run();
				}
			}
		};

		notamThread.start();

	}

	/**
	 * Holds the running weather download; a new request is ignored while it is alive or while
	 * weather display is off.
	 */
	Thread metarTafthread = null;
	private void loadMetarsTafsAsync (final float latitude, final float longitude, final float range_m, final int scaleOrder){

		if ((metarTafthread != null) && (metarTafthread.isAlive())) return;
		if (metarTaf.isMetarOrTafDisplayed() == false) return;

		metarTafthread = new Thread() {
			public void run() {
				boolean resultMetars, resultTafs;
				// isMetarTafUpdating is set around the downloads so the shared label data shows
				// the update in progress.
				labelData.isMetarTafUpdating = true;
				// The report kind currently displayed is downloaded first, then the other one.
				if (metarTaf.isMetarDisplayed()){
					resultMetars = downloadMetars(latitude, longitude, range_m);
					resultTafs = downloadTafs(latitude, longitude, range_m);
				}
				else{
					resultTafs = downloadTafs(latitude, longitude, range_m);
					resultMetars = downloadMetars(latitude, longitude, range_m);
				}
				labelData.isMetarTafUpdating = false;
				// A reload runs when either download brought new data, again with the 8000 m
				// margin removed before loadNearest re-adds it.
				if ((resultMetars == true) || (resultTafs == true)){
					(new Thread(){
						public void run(){
							loadNearestThread(latitude, longitude, range_m - 8000.0f, scaleOrder);
						}
					}).run();
				}
			}
		};

		metarTafthread.start();
	}

	/**
	 * Downloads METARs for the area the helper still needs; when getCoordAreaForDownload returns
	 * null nothing is fetched and false is returned, and a result code of 0 counts as success and
	 * is recorded in the helper.
	 */
	private boolean downloadMetars (float latitude, float longitude, float range_m){
		CoordArea coordArea = metarHelper.getCoordAreaForDownload(latitude, longitude, range_m);
		if (coordArea != null){
			if (MetarTafHelper.downloadMetarCoordArea(ownerContext, coordArea, 3, true).getCode().intValue() == 0){
				metarHelper.setNewDataOk (latitude, longitude, range_m);
				return true;
			}
			else{
				metarHelper.setNewDataError (latitude, longitude, range_m);
			}
		}
		return false;
	}

	/**
	 * Same flow as downloadMetars, using the TAF helper and downloadTafCoordArea.
	 */
	private boolean downloadTafs (float latitude, float longitude, float range_m){
		CoordArea coordArea = tafHelper.getCoordAreaForDownload(latitude, longitude, range_m);
		if (coordArea != null){
				if (MetarTafHelper.downloadTafCoordArea(ownerContext, coordArea, 24).getCode().intValue() == 0){
					tafHelper.setNewDataOk (latitude, longitude, range_m);
					return true;
				}
				else{
					tafHelper.setNewDataError (latitude, longitude, range_m);
				}
		}
		return false;
	}

	 /**
	  * Advances the weather switcher through states 0 to 10 and wraps, for example 10 becomes 0;
	  * the new state is shown on the labels and saved.
	  */
	 public void onMetarTafSwitcherPressed(OpenGLLabel[] labelArray){
			int oldState, newState;

		 	oldState = metarTaf.getMetarTafState();

			newState = metarTaf.getMetarTafState() + 1;
			if (newState > maxMetarTafSwitcherState) newState = 0;
		 	metarTaf.setMetarTafState(newState);
		 	setMetarTafSwitcherButton(labelArray, newState);

			// Leaving OFF reloads the set, because loadNearest fills the weather list only while
			// weather display is on.
			if (oldState == 0) reloadAll();
	 }

	 /**
	  * Turns weather display off and saves the state; no reload is needed since draw checks
	  * isMetarOrTafDisplayed before drawing weather.
	  */
	 public void onMetarTafOffPressed(OpenGLLabel[] labelArray){
			if (metarTaf.getMetarTafState() == 0) return;
			metarTaf.setMetarTafState(0);
			setMetarTafSwitcherButton(labelArray, metarTaf.getMetarTafState());
	 }

	 /**
	  * Reloads this view's preferences and syncs the switcher labels with the stored state, which
	  * is then written back.
	  */
	 public void setMetarTafSwitcherButton(OpenGLLabel[] labelArray){
		 loadPreferences();
		 setMetarTafSwitcherButton(labelArray, metarTaf.getMetarTafState());
	 }

	 /**
	  * Sets the state on every non-null label of type 99 and persists it through
	  * saveMetarTafSwitcherToPreferencies.
	  */
	 public void setMetarTafSwitcherButton(OpenGLLabel[] labelArray, int newState){
		 if (labelArray == null) return;

		 for (int c = 0; c < labelArray.length; c ++){
			 if (labelArray[c] == null) continue;
			 if (labelArray[c].labelType == 99) labelArray[c].setSwitcherState(newState);
		 }
		saveMetarTafSwitcherToPreferencies ();
	 }
	 
	 /**
	  * Reloads the shown set with its stored origin, radius and scale order; nothing happens
	  * before the first successful load. The stored radius includes the 8000 m margin, so 28000 m
	  * becomes 20000 m here and loadNearest turns it back into 28000 m.
	  */
	 public void reloadAll (){
		 if ((listInUseChecked == -1) || (startLat[listInUseChecked] == -1000000.0f)) return;
		 loadNearestThread(startLat[listInUseChecked], startLon[listInUseChecked], maxDistanceToDraw[listInUseChecked] - 8000.0f, objectScaleOrder[listInUseChecked]);
	 }

	 /**
	  * Returns the filter object used by the last NOTAM load itself, so changes through it affect
	  * that stored filter.
	  */
	 public NotamFilterFaa getLastUsedNotamFilter(){
		 return lastUsedNotamFilter;
	 }

	 /**
	  * A JSON round trip produces a separate copy that the caller can change without touching
	  * lastUsedNotamFilter.
	  */
	 public NotamFilterFaa getCopyOfLastUsedNotamFilter(){
		 return NotamFilterFaa.fromJson(NotamFilterFaa.toJson(lastUsedNotamFilter));
	 }

	private void disableToShowOppositeRWYs (ArrayList<RWY> rwys){

	}
	
	/**
	 * Background value passed to label bitmap creation: 0.5 for obstacles (type 9), 0.8 for every
	 * other type.
	 */
	public static float getObjectBackground (int objectType){
		switch (objectType){
		case 9: return 0.5f;
		default: return 0.8f;
		}		
	}
	

}
