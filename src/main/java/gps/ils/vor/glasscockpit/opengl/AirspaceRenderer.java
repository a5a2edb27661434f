/*
 * Keeps two airspace lists per renderer: loadNearest fills the list not in use while draw, on the
 * GL thread, reads the other, and listInUseChecked switches only after a load has completed. Each
 * item carries GL shapes built relative to the position the list was loaded for, with one label
 * per item in the overlay data, so draw needs one translation and index-aligned labels. The list
 * objects are the locks for items and labels; isDraw stops a load from rewriting a list being
 * drawn, and label textures are released only inside draw. setSizes must give the scale order the
 * loads used, since draw skips a list built for another one. The static band builders turn an
 * OffsetPolyline prepared by computeSegments into triangle buffers for solid, patterned and
 * squared outlines.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.preference.PreferenceManager;

import geo.NavItem;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.NotamTimeFilter;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.opengl.airspace_point_view.AirspaceBand;
import gps.ils.vor.glasscockpit.opengl.airspace_point_view.AirspaceColumnLoader;
import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.AirspaceWarning;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.Coordinate;
import gps.ils.vor.glasscockpit.tools.DistanceEntry;
import gps.ils.vor.glasscockpit.tools.MapTapHighlight;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OffsetPolyline;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

/**
 * Airspaces of the 2D maps: loads the airspaces around the map position from the navigation
 * database in a background thread (AirspaceLoadThread) into one of two lists while the other one
 * is drawn, builds their outline and fill shapes in GL units relative to the load position, and
 * draws them grayed, normal, tagged or highlighted by the vertical distance of the aircraft.
 * Also builds the outline bands used by the airspace thumbnails and the airspace column view.
 * The behaviour follows the older OpenGL airspace renderer of the tree.
 */
public class AirspaceRenderer
{
	// show types
	public static final int NOT_CALCULATED = 0;
	/**
	 * getProximity yields SHOW_NORMAL, SHOW_GRAYED or DO_NOT_SHOW, getShowType may raise that to
	 * SHOW_TAGGED or SHOW_HIGHLIGHTED, and draw runs its passes in the order grayed, normal,
	 * tagged, highlighted rather than by value.
	 */
	public static final int SHOW_NORMAL = 1;
	public static final int SHOW_GRAYED = 2;
	public static final int SHOW_TAGGED = 3;
	public static final int SHOW_HIGHLIGHTED = 4;
	public static final int DO_NOT_SHOW = 5;

	// altitude used for hiding airspaces while not in flight
	public static float maxNoFlightAltitude_m = 9500.0f * 0.3048f - 0.3048f;
	/**
	 * When false, findNearestAirspace returns at once, so taps never select an airspace.
	 */
	public static boolean useHighlighting = true;
	// show all airspaces regardless of altitude
	public static boolean showAll = false;
	// distance from an airspace within which it is drawn normally, otherwise grayed (metres)
	public static float maxDistToShowNormal_m = 500.0f * 0.3048f;
	// distance from an airspace beyond which it is hidden (metres)
	public static float minDistToHide_m = 2000.0f * 0.3048f;

	// airspace peeked from a list (blinks on the map), -1 = none
	private static volatile long peekHighlightId = -1;

	// textures of the patterned fills, made again for every GL context
	private static final int[] stripeTexture = new int[1];
	/**
	 * The texture handle arrays are static, so every renderer shares one handle per pattern and
	 * initTextures of any instance overwrites them for the current GL context.
	 */
	private static final int[] tileTexture = new int[1];
	private static final int[] dotTexture = new int[1];

	/**
	 * A null context leaves styles null, and then loadNearest and draw do nothing.
	 */
	private final Context context;
	/**
	 * Suffix of this map's preference keys, passed to AirspaceSettings and used for the label text
	 * size key.
	 */
	private final String prefNameAppend;
	/**
	 * May be null; tap search, warning highlight and VHF lookup then return at once.
	 */
	private final MapTapHighlight highlight;
	/**
	 * Null disables AUP activation and NOTAM areas in every load.
	 */
	private final NotamTimeFilter displayTime;
	/**
	 * Set by initCountryColorHelper; null stops loading and drawing.
	 */
	private AirspaceStyles styles = null;

	// two lists: one is drawn while the other one is loaded; the labels of a list are in its overlay data
	private final AirspaceOverlayData[] overlays = new AirspaceOverlayData[] { new AirspaceOverlayData(), new AirspaceOverlayData() };
	/**
	 * Aliases of the overlays' lists: locking lists[i] guards both the items and
	 * overlays[i].labels, which hold one label or null per item at the same index.
	 */
	@SuppressWarnings("unchecked")
	private final ArrayList<AirspaceItem>[] lists = new ArrayList[] { overlays[0].list, overlays[1].list };
	// labels of lists loaded again, their textures are deleted by the next draw
	private final ArrayList<TextBoxLabel> oldLabels = new ArrayList<TextBoxLabel>();
	// label settings of the map: the labels master switch and the text size (times the map text size)
	private boolean labelsEnabled = true;
	/**
	 * Multiplied with textSize when a label is built, so a change shows only on labels of a later
	 * load.
	 */
	private float labelTextSize = 1.0f;
	// position and scale each list was loaded for
	private final float[] listLat = new float[2];
	/**
	 * Written last in a successful load; draw translates by the offset from this position and
	 * skips the list when its scale order differs from mapScaleOrder.
	 */
	private final float[] listLon = new float[2];
	private final int[] listScaleOrder = new int[2];
	// a list must not be changed while it is drawn
	private final boolean[] isDraw = new boolean[2];
	// index of the list used for drawing, -1 = none loaded yet
	private volatile int listInUseChecked = -1;
	/**
	 * Last requested position; -1000000 in both marks no position, the value resetStartLatLon
	 * writes.
	 */
	private final double[] startLatLon = new double[] { -1000000., -1000000. };

	/**
	 * Exposed only through getLoadLock; nothing in this class locks it itself.
	 */
	private final Object loadLock = new Object();
	// number of loading threads started and not finished yet
	private final AtomicInteger threadSynchronizedNum = new AtomicInteger(0);
	/**
	 * Newest request, written by requestLoad before its thread starts and exposed through
	 * getLastLoadRequest.
	 */
	private volatile WindRequestKey lastLoadRequest = null;
	/**
	 * Request the active list was built from; setFilter, setSizes and clear null it so that no
	 * request counts as already loaded.
	 */
	private volatile WindRequestKey lastLoadedRequest = null;

	/**
	 * Set by setSizes; draw shows only a list with the same scale order, and findNearestAirspace
	 * takes its hit radius from it.
	 */
	private int mapScaleOrder = 0;
	/**
	 * iconSize, textSize and the GL/metre ratio come from setSizes; one metre is scaleDiameterGL /
	 * scaleDiameterMetre GL units, 1 until setSizes is called.
	 */
	private float iconSize;
	private float textSize;
	private float scaleDiameterGL = 1f;
	private float scaleDiameterMetre = 1f;
	private float mapDiagonal;
	/**
	 * Both in GL units and multiplied by the style factors; a shadow width of zero turns off all
	 * fills.
	 */
	private float outlineWidth = 0.01f;
	private float shadowWidth = 0.02f;

	// altitude band set by setFilter (feet), airspaces wholly outside it are not loaded
	private int filterLower_ft = Integer.MIN_VALUE;
	/**
	 * The defaults span the whole int range, so until setFilter no airspace is dropped by
	 * altitude.
	 */
	private int filterUpper_ft = Integer.MAX_VALUE;

	public AirspaceRenderer(Context context, String prefNameAppend, MapTapHighlight highlight, NotamTimeFilter displayTime)
	{
		this.context = context;
		this.prefNameAppend = prefNameAppend;
		this.highlight = highlight;
		this.displayTime = displayTime;
		// Styles and label settings are read here, so a renderer with a context can load without a
		// separate settings call.
		initCountryColorHelper();
	}

	//------------------------------------------------------------------------------------------
	// settings
	//------------------------------------------------------------------------------------------

	public static float getDefaultMaxDistToShowNormal(boolean isMile)
	{
		// True returns the value in feet, false in metres; the other two defaults follow the same
		// rule.
		return isMile ? 500.0f : 500.0f * 0.3048f; // 500 ft
	}

	public static float getDefaultMinDistToHide(boolean isMile)
	{
		return isMile ? 2000.0f : 2000.0f * 0.3048f; // 2000 ft
	}

	public static float getDefaultMaxNoFlightAltitude(boolean isMile)
	{
		return isMile ? 9500.0f : 9500.0f * 0.3048f;
	}

	public static void loadPreferences(SharedPreferences prefs)
	{
		// Static settings: one call changes the behaviour of every renderer.
		useHighlighting = prefs.getBoolean("highlightAirspaces", true);
		showAll = prefs.getBoolean("showallairspaces", false);

		// preference values are in feet
		try { maxDistToShowNormal_m = Float.parseFloat(prefs.getString("maxdisttoshownormal", "500")) * 0.3048f; }
		catch (NumberFormatException e) { maxDistToShowNormal_m = getDefaultMaxDistToShowNormal(false); }
		try { minDistToHide_m = Float.parseFloat(prefs.getString("mindisttohide", "2000")) * 0.3048f; }
		catch (NumberFormatException e) { minDistToHide_m = getDefaultMinDistToHide(false); }

		// protection when the normal distance is bigger than the hide distance
		if (maxDistToShowNormal_m > minDistToHide_m)
		{
			// Example: normal 3000 ft and hide 2000 ft put both back to 152.4 m and 609.6 m.
			maxDistToShowNormal_m = getDefaultMaxDistToShowNormal(false);
			minDistToHide_m = getDefaultMinDistToHide(false);
		}

		// One foot is subtracted, so an airspace bottom exactly at the limit still counts as below it.
		try { maxNoFlightAltitude_m = Float.parseFloat(prefs.getString("altToHideAirspacesNoFlying", "9500")) * 0.3048f - 0.3048f; }
		catch (NumberFormatException e) { maxNoFlightAltitude_m = getDefaultMaxNoFlightAltitude(false) - 0.3048f; }
	}

	/** Preference key of the airspace label text size of the map with this name suffix. */
	public static String getLabelTextSizeKey(String prefNameAppend)
	{
		return "airspaceLabelTextSize" + prefNameAppend;
	}

	/** Colours, fill styles and label settings of the airspaces, read again from the preferences. */
	public final void initCountryColorHelper()
	{
		// A new style object is made on each call; items already loaded keep the styles they got
		// at load time until they are loaded again.
		styles = (context != null) ? new AirspaceStyles(context, AirspaceStyles.DEFAULT_MASTER_KEY) : null;
		if (context != null)
			loadLabelPreferences(PreferenceManager.getDefaultSharedPreferences(context));
	}

	/** The labels master switch and the label text size of the map with this renderer's name suffix. */
	public final void loadLabelPreferences(SharedPreferences prefs)
	{
		labelsEnabled = AirspaceSettings.areLabelsEnabled(prefs, prefNameAppend);
		// Stored as a float preference with 1.0 as default.
		labelTextSize = prefs.getFloat(getLabelTextSizeKey(prefNameAppend), 1.0f);
	}

	/** Reads the airspace preferences and colours again; the next load rebuilds the shapes. */
	public final void reloadSettings()
	{
		if (context != null)
			loadPreferences(PreferenceManager.getDefaultSharedPreferences(context));
		// Runs even without a context and then clears styles, which stops loading and drawing.
		initCountryColorHelper();
		// Clearing the start position makes the next loadIfMoved reload with the new settings.
		resetStartLatLon();
	}

	/** Altitude band (feet) of the airspaces to load; the next load uses it. */
	public final void setFilter(int lower, int upper)
	{
		filterLower_ft = lower;
		filterUpper_ft = upper;
		resetStartLatLon();
		// Nulling the loaded request marks the active list as matching no request.
		lastLoadedRequest = null;
	}

	public final void setSizes(float iconSize, float textSize, float scaleDiameterGL, float scaleDiameterMetre,
			float mapDiagonal, float outlineWidth, float shadowWidth, int mapScaleOrder)
	{
		this.iconSize = iconSize;
		this.textSize = textSize;
		this.scaleDiameterGL = scaleDiameterGL;
		this.scaleDiameterMetre = scaleDiameterMetre;
		this.mapDiagonal = mapDiagonal;
		this.outlineWidth = outlineWidth;
		this.shadowWidth = shadowWidth;
		this.mapScaleOrder = mapScaleOrder;
		// shapes are built in GL units of the scale, so new sizes need a new load
		resetStartLatLon();
		lastLoadedRequest = null;
	}

	public final void configure(float iconSize, float textSize, float scaleDiameterGL, float scaleDiameterMetre,
			float mapDiagonal, float outlineWidth, float shadowWidth, int mapScaleOrder)
	{
		setSizes(iconSize, textSize, scaleDiameterGL, scaleDiameterMetre, mapDiagonal, outlineWidth, shadowWidth, mapScaleOrder);
	}

	public final void resetStartLatLon()
	{
		startLatLon[0] = -1000000.;
		startLatLon[1] = -1000000.;
	}

	//------------------------------------------------------------------------------------------
	// GL context
	//------------------------------------------------------------------------------------------

	/** Makes the fill textures in a new GL context; the labels make theirs again from their bitmaps. */
	public final void initTextures(GL10 gl)
	{
		// The fill textures are made first, because draw binds them through these handles.
		AirspaceMath.createStripeTexture(gl, stripeTexture);
		AirspaceMath.createTileTexture(gl, tileTexture);
		AirspaceMath.createDotTexture(gl, dotTexture);
		for (int i = 0; i < 2; i++)
			synchronized (lists[i]) { for (TextBoxLabel label : overlays[i].labels) if (label != null) label.invalidateTextures(); }
		// Labels waiting in oldLabels are invalidated too, since draw releases them in this new
		// context.
		synchronized (oldLabels) { for (TextBoxLabel label : oldLabels) if (label != null) label.invalidateTextures(); }
	}

	public final void resetGl(GL10 gl)
	{
		// The position reset makes the next loadIfMoved reload after a context change.
		resetStartLatLon();
		initTextures(gl);
	}

	//------------------------------------------------------------------------------------------
	// loading
	//------------------------------------------------------------------------------------------

	/** Loads the airspaces around the position in a background thread. */
	public final void requestLoad(float latitude, float longitude, float maxDistanceToDraw, int scaleOrder, boolean forced)
	{
		// A draw distance of about zero means nothing to load; resetting the start position forces
		// a load on the next location update.
		if (maxDistanceToDraw <= 0.1f)
		{
			resetStartLatLon();
			return;
		}
		// Stored before the thread starts, so later loadIfMoved calls measure movement from here
		// and small moves start no further loads.
		startLatLon[0] = latitude;
		startLatLon[1] = longitude;
		// Every call starts its own thread; lastLoadRequest holds only the newest request.
		lastLoadRequest = new WindRequestKey(latitude, longitude, maxDistanceToDraw, scaleOrder, forced);
		new AirspaceLoadThread(this, scaleOrder).start();
	}

	public final void load(float latitude, float longitude, float maxDistanceToDraw, int scaleOrder, boolean forced)
	{
		requestLoad(latitude, longitude, maxDistanceToDraw, scaleOrder, forced);
	}

	public final void update(float latitude, float longitude, float maxDistanceToDraw, int scaleOrder, boolean forced)
	{
		requestLoad(latitude, longitude, maxDistanceToDraw, scaleOrder, forced);
	}

	/** Loads again only when the position moved more than minimumMoveToRefresh metres. */
	public final void loadIfMoved(float latitude, float longitude, float maxDistanceToDraw, float minimumMoveToRefresh, int scaleOrder)
	{
		// updateIfMoved stores the position when it moved; the reset value always reloads.
		if (!NavItem.updateIfMoved(latitude, longitude, startLatLon, minimumMoveToRefresh))
			requestLoad(latitude, longitude, maxDistanceToDraw, scaleOrder, false);
	}

	public final void update(float latitude, float longitude, float maxDistanceToDraw, float minimumMoveToRefresh, int scaleOrder)
	{
		loadIfMoved(latitude, longitude, maxDistanceToDraw, minimumMoveToRefresh, scaleOrder);
	}

	public final void clear()
	{
		// Both lists are emptied while listInUseChecked keeps its value, so draw shows nothing
		// until the next load.
		clearList(0);
		clearList(1);
		resetStartLatLon();
		lastLoadedRequest = null;
	}

	public final void clearLists()
	{
		clear();
	}

	// empties list listNum and its labels; the next draw deletes the label textures
	private void clearList(int listNum)
	{
		// Lock order is the list, then oldLabels; code holding both must keep this order or it can
		// deadlock against this method.
		synchronized (lists[listNum])
		{
			lists[listNum].clear();
			// Labels move to oldLabels instead of being released here, because release needs the
			// GL object that only draw has.
			synchronized (oldLabels) { oldLabels.addAll(overlays[listNum].labels); }
			overlays[listNum].labels.clear();
		}
	}

	/** The list drawn now (lock it while reading), or null before the first load. */
	public final ArrayList<AirspaceItem> getActiveList()
	{
		// Read once so the range check and the index use the same value while a loader may switch
		// lists.
		final int listInUse = listInUseChecked;
		return (listInUse < 0 || listInUse > 1) ? null : lists[listInUse];
	}

	/** The airspaces drawn now with their labels, one per airspace (null: none; lock the list while reading), or null before the first load. */
	public final AirspaceOverlayData getOverlayData()
	{
		final int listInUse = listInUseChecked;
		return (listInUse < 0 || listInUse > 1) ? null : overlays[listInUse];
	}

	/**
	 * Accessors of the private load state for code outside this class.
	 */
	public static AtomicInteger getThreadSynchronizedNum(AirspaceRenderer r) { return r.threadSynchronizedNum; }
	public static Object getLoadLock(AirspaceRenderer r) { return r.loadLock; }
	public static WindRequestKey getLastLoadRequest(AirspaceRenderer r) { return r.lastLoadRequest; }
	public static WindRequestKey getLastLoadedRequest(AirspaceRenderer r) { return r.lastLoadedRequest; }
	public static void setLastLoadedRequest(AirspaceRenderer r, WindRequestKey request) { r.lastLoadedRequest = request; }

	/**
	 * Loads the request into the list not in use and switches to it (called by AirspaceLoadThread
	 * under the load lock). False when the load failed.
	 */
	public static boolean loadNearest(AirspaceRenderer r, WindRequestKey request)
	{
		// Loads into the other list: with none loaded yet (-1) or list 1 in use this is 0, with
		// list 0 in use it is 1, so the drawn list is not written.
		final int listNum = (r.listInUseChecked == 0) ? 1 : 0;
		if (!r.loadNearest(request.lat, request.lon, request.maxDistanceToDraw, listNum, request.scaleOrder))
		{
			// A failed load clears the start position so the next loadIfMoved tries again; the
			// list in use stays as it was.
			r.resetStartLatLon();
			return false;
		}
		// The switch comes after the list is complete, so draw never sees a half-built list.
		r.listInUseChecked = listNum;
		r.lastLoadedRequest = request;
		GlScreenRenderer.requestRenderIfDirty();
		return true;
	}

	/**
	 * Loads the airspaces around the given position into list listNum.
	 */
	private boolean loadNearest(float latitude, float longitude, float maxDistanceToDraw, int listNum, int scaleOrder)
	{
		// the list must not be changed while it is drawn
		if (isDraw[listNum] || context == null || styles == null)
			return false;
		if (latitude == -1000000f || longitude == -1000000f)
			return false;

		// A fresh database connection per load, closed in the finally below even when the load
		// fails.
		NavDatabase database = new NavDatabase();
		if (!database.openDatabase())
			return false;

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AirspaceSettings filter = new AirspaceSettings(prefs, prefNameAppend, scaleOrder);
		TimeRange timeRange = (displayTime != null) ? displayTime.getRange() : null;
		ArrayList<AirspaceItem> list = lists[listNum];
		try
		{
			Cursor cursor = database.queryAirspaces(maxDistanceToDraw, latitude, longitude, null, filter);
			// Cleared only after the query, so a failing query leaves this list empty rather than stale.
			clearList(listNum);
			// A null cursor fails the load after the list was already cleared.
			if (cursor == null)
				return false;
			try
			{
				// On an empty cursor isAfterLast is true at once, so the list stays empty and the
				// load still succeeds.
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					AirspaceItem airspace = new AirspaceItem();
					if (database.readAirspace(airspace, cursor, true, scaleOrder) && isInFilter(filter, airspace))
					{
						airspace.isCTR = AirspaceItem.isCtrAirspace(airspace.name, airspace.type, airspace.airspaceClass);
						airspace.colorSet = styles.styleFor(airspace);
						// Items are added even when their shapes fail, with isOkForDisplay false,
						// so draw and the tap search skip them while label indexes stay aligned.
						airspace.isOkForDisplay = false;
						// A matching active AUP tags an untagged item with 2 and takes over its altitudes.
						ArrayList activeAup = new ArrayList();
						if (timeRange != null && airspace.tag == 0 && database.isAupActivated(airspace, timeRange, activeAup))
						{
							airspace.tag = 2;
							airspace.mergeLimits(activeAup);
						}
						if (buildShapes(airspace, latitude, longitude))
							airspace.isOkForDisplay = true;
						// Locked like every other access to the lists, because setTagForAll and
						// initTextures lock both lists.
						synchronized (list) { list.add(airspace); }
					}
					cursor.moveToNext();
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			database.close();
		}

		// NOTAM areas, inserted at the start of the list so they are drawn under the airspaces
		if (filter.notam.isVisible && filter.notamFilter != null && timeRange != null)
			loadNotamAreas(list, filter.notamFilter, timeRange, latitude, longitude, maxDistanceToDraw, scaleOrder);
		// Labels are built after the NOTAM areas were put at the front, so label i belongs to item
		// i, which draw relies on; items without a label get null.
		synchronized (list)
		{
			for (AirspaceItem airspace : list)
				overlays[listNum].labels.add(buildLabel(filter, airspace, latitude, longitude));
		}

		// The load position and scale are stored last; draw translates by the offset from this position.
		listLat[listNum] = latitude;
		listLon[listNum] = longitude;
		listScaleOrder[listNum] = scaleOrder;
		return true;
	}

	// NOTAM areas around the position big enough to be drawn as areas (smaller ones are map cells)
	private void loadNotamAreas(ArrayList<AirspaceItem> list, NotamSearchSettings search, TimeRange timeRange,
			float latitude, float longitude, float maxDistanceToDraw, int scaleOrder)
	{
		// The NOTAM database is not created when missing; then no NOTAM areas are added.
		NotamDatabase notamDb = new NotamDatabase();
		if (!notamDb.openWithoutCreate())
			return;
		Cursor cursor = null;
		try
		{
			// The query is set up by writing into the passed search settings before the cursor is
			// requested.
			search.downloadQuery.type = 2;
			search.downloadQuery.rectArea = BoundingBox.fromCenter(latitude, longitude, maxDistanceToDraw);
			search.notamFilter.displayTime = timeRange;
			search.downloadQuery.zoomLevel = scaleOrder;
			// Example: iconSize 0.1 with scaleDiameterMetre 10000 and scaleDiameterGL 2 gives 500
			// m.
			float iconSizeMetre = iconSize * scaleDiameterMetre / scaleDiameterGL;
			cursor = notamDb.getGroupedCursor(search, iconSizeMetre);
			if (cursor == null)
				return;
			cursor.moveToFirst();
			while (!cursor.isAfterLast())
			{
				AirspaceItem[] areas = NotamDatabase.readAirspacesFromCursor(cursor);
				if (areas != null)
				{
					for (AirspaceItem area : areas)
					{
						// Unlike airspaces, areas whose shapes fail are never added.
						area.colorSet = styles.notam;
						if (buildShapes(area, latitude, longitude))
						{
							area.isOkForDisplay = true;
							// Each area goes to index 0, so among the NOTAM areas the last one
							// read ends up first.
							synchronized (list) { list.add(0, area); }
						}
					}
				}
				cursor.moveToNext();
			}
		}
		catch (Exception e)
		{
			// A failure keeps the airspaces and the areas added before it.
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
			notamDb.close();
		}
	}

	// type filter of the map settings and the altitude band of setFilter
	private boolean isInFilter(AirspaceSettings filter, AirspaceItem airspace)
	{
		// A type without a config entry passes.
		AirspaceSettings.AirspaceTypeConfig c = filter.getSettingFor(airspace);
		if (c != null && !c.isVisible)
			return false;
		// FL limits are in hundreds of feet, so FL95 is 9500 ft; other types are used as stored.
		float bottom_ft = (airspace.bottomType == AirspaceItem.FL) ? airspace.bottom * 100f : airspace.bottom;
		float top_ft = (airspace.topType == AirspaceItem.FL) ? airspace.top * 100f : airspace.top;
		// Example: with setFilter(0, 5000) a bottom of FL65 (6500 ft) is excluded; with
		// setFilter(4000, 10000) a top of 3000 ft is excluded. NO_ALT limits never exclude.
		if (airspace.bottomType != AirspaceItem.NO_ALT && bottom_ft > filterUpper_ft)
			return false;
		return airspace.topType == AirspaceItem.NO_ALT || top_ft >= filterLower_ft;
	}

	/**
	 * Label of the airspace with its name, class or type and limits as the airspace column shows them,
	 * at the middle of its extent in GL coordinates relative to the load position; null where the
	 * labels master switch or the show-label tick of the airspace type is off.
	 */
	private TextBoxLabel buildLabel(AirspaceSettings filter, AirspaceItem airspace, float startLatitude, float startLongitude)
	{
		AirspaceSettings.AirspaceTypeConfig c = filter.getSettingFor(airspace);
		if (!labelsEnabled || c == null || !c.showLabel || !airspace.isOkForDisplay || airspace.name == null)
			return null;
		// The band is used only for its name, class and limit texts.
		AirspaceBand band = AirspaceColumnLoader.createBand(airspace, 0, 0, null);
		// Empty texts are skipped, so a label has one to four lines.
		ArrayList<String> lines = new ArrayList<String>(4);
		for (String line : new String[] { band.name, band.classStr, band.topLabel, band.bottomLabel })
			if (!line.isEmpty())
				lines.add(line);
		// The label sits at the centre of the points' bounding box, not at the area centroid; the
		// start values are overwritten by the first point.
		float minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (Coordinate point : airspace.coordsList)
		{
			minLat = Math.min(minLat, point.latitude);
			maxLat = Math.max(maxLat, point.latitude);
			minLon = Math.min(minLon, point.longitude);
			maxLon = Math.max(maxLon, point.longitude);
		}
		double[] dXdY = new double[2];
		NavItem.computeXYMeters(startLatitude, startLongitude, (minLat + maxLat) / 2, (minLon + maxLon) / 2, dXdY);
		// The offset is converted to GL units the same way as the shapes, so label and outline
		// move together.
		TextBoxLabel label = new TextBoxLabel(lines.toArray(new String[0]), (float) dXdY[0] * scaleDiameterGL / scaleDiameterMetre,
				(float) dXdY[1] * scaleDiameterGL / scaleDiameterMetre, GrayableStyle.normalOf(airspace.colorSet.getNotActivated()).outline, LABEL_BOX_COLOR);
		label.build(textSize * labelTextSize);
		return label;
	}

	// box behind the airspace labels, a light paper colour
	private static final ColorRgba LABEL_BOX_COLOR = new ColorRgba(1f, 1f, 0.9f, 0.75f);

	/**
	 * Builds the outline and fill shapes of the airspace in GL coordinates relative to the load
	 * position.
	 */
	private boolean buildShapes(AirspaceItem airspace, float startLatitude, float startLongitude)
	{
		// Fewer than three points or no style leaves the item without shapes and undrawn.
		final int size = airspace.coordsList.size();
		if (size < 3 || airspace.colorSet == null)
			return false;

		// Points in GL units relative to the load position, so draw needs only one translation for
		// the whole list.
		OffsetPolyline xy = new OffsetPolyline(size);
		double[] dXdY = new double[2];
		for (int i = 0; i < size; i++)
		{
			Coordinate point = airspace.coordsList.get(i);
			NavItem.computeXYMeters(startLatitude, startLongitude, point.latitude, point.longitude, dXdY);
			// Metres are converted to GL units with the current scale.
			xy.x[i] = dXdY[0] * scaleDiameterGL / scaleDiameterMetre;
			xy.y[i] = dXdY[1] * scaleDiameterGL / scaleDiameterMetre;
		}
		// The orientation is found first and handed to computeSegments; the builders below compare
		// cross products with turnToLeft.
		xy.determineTurnDirection();
		xy.computeSegments(xy.turnToLeft);

		AirspaceStyle style = airspace.colorSet;
		airspace.outlineGls = new GLShape();
		// Outline width is the map outline width times the style factor; 4.0 is the gap between
		// dot-dash groups in line widths.
		buildOutline(airspace.outlineGls, xy, outlineWidth * style.getOutlineWidth(), style.getOutlineStyle(), false, 4.0);

		// fillGls is always set, and stays empty when nothing is filled.
		airspace.fillGls = new GLShape();
		// A shadow width of zero disables every fill, including whole-area fills.
		if (style.hasFill() && (shadowWidth != 0))
		{
			int fillStyle = style.getFillStyle(airspace.tag);
			if (fillStyle != AirspaceStyles.WITHOUT_FILL)
			{
				ArrayList triangles = null;
				// Even fill styles fill the whole area, odd ones a band along the border; a failed
				// triangulation falls back to the band.
				if ((fillStyle == AirspaceStyles.FULL_FILL) || (fillStyle == AirspaceStyles.STRIP_FULL_FILL) || (fillStyle == AirspaceStyles.TILE_FULL_FILL) || (fillStyle == AirspaceStyles.DOT_FULL_FILL) || (fillStyle == AirspaceStyles.GRID_FULL_FILL))
					triangles = Triangulator.triangulate(xy);
				// Triangles fill the whole area and isTessOk is set only with them; otherwise a
				// band of shadow width times the style fill width is built.
				if (triangles != null)
				{
					airspace.fillGls.setTriangles(triangles);
					airspace.fillGls.isTessOk = true;
				}
				else
					buildSolidStrokes(airspace.fillGls, xy, shadowWidth * style.getFillWidth());
			}
			// patterned fills need texture coordinates
			if (fillStyle >= AirspaceStyles.STRIP_LINE_FILL && fillStyle <= AirspaceStyles.GRID_FULL_FILL)
				airspace.fillGls.finishFill();
		}
		return true;
	}

	//------------------------------------------------------------------------------------------
	// drawing
	//------------------------------------------------------------------------------------------

	public final void draw(GL10 gl, float startLat, float startLon, float startAngle)
	{
		// Read once, because the loader thread may switch lists while this method is drawing.
		final int listInUse = listInUseChecked;
		// Nothing is drawn before the first load or without styles.
		if (listInUse < 0 || listInUse > 1 || styles == null)
			return;
		ArrayList<AirspaceItem> list = lists[listInUse];
		// A list built for another scale order has GL coordinates at the wrong scale.
		if (listScaleOrder[listInUse] != mapScaleOrder)
			return;
		// Textures of labels from replaced lists are freed here, on the GL thread, before the list
		// is drawn.
		synchronized (oldLabels)
		{
			for (TextBoxLabel label : oldLabels)
				if (label != null)
					label.release(gl);
			oldLabels.clear();
		}
		// A set isDraw makes loadNearest refuse this list; the finally below clears it even when
		// drawing throws.
		isDraw[listInUse] = true;
		try
		{
			// offset of the current position from the position the list was loaded for
			double[] dXdY = new double[2];
			// Example: the aircraft 1000 m east of the load position with 2 GL units per 20000 m
			// gives dx = -0.1, so the shapes move west by that amount.
			NavItem.computeXYMeters(listLat[listInUse], listLon[listInUse], startLat, startLon, dXdY);
			float dx = (float) -dXdY[0] * scaleDiameterGL / scaleDiameterMetre;
			float dy = (float) -dXdY[1] * scaleDiameterGL / scaleDiameterMetre;

			gl.glPushMatrix();
			// In vertex order the translation applies before the rotation, so the map turns about
			// the current position at the origin.
			gl.glRotatef(startAngle, 0, 0, 1);
			gl.glTranslatef(dx, dy, 0);
			gl.glEnable(GL10.GL_BLEND);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

			// Stays -10 unless an airspace is highlighted by a tap.
			long selectedItemId = -10;
			if (highlight != null && highlight.getHighlightedObjectType() == MapTapHighlight.AIRSPACE)
			{
				AirspaceItem selected = highlight.getAirspaceNearestInstance().airspaceItem;
				if (selected != null)
					selectedItemId = selected.id;
			}
			// Read once so a change during this draw does not split its behaviour.
			final long peekId = peekHighlightId;
			// The flight state is read once for all items of this draw.
			final boolean inFlight = isInFlight();

			synchronized (list)
			{
				// first compute the show type of every airspace
				for (AirspaceItem airspace : list)
				{
					if (!airspace.isOkForDisplay)
						continue;
					// The proximity is kept on the item as well as used for the show type.
					airspace.proximity = getProximity(airspace, inFlight);
					airspace.showType = getShowType(airspace, selectedItemId, airspace.proximity);
				}
				// grayed first, then normal, tagged and highlighted on top
				for (int pass : new int[] { SHOW_GRAYED, SHOW_NORMAL, SHOW_TAGGED, SHOW_HIGHLIGHTED })
				{
					for (AirspaceItem airspace : list)
					{
						if (!airspace.isOkForDisplay || airspace.showType != pass)
							continue;
						// Each pass scans the whole list, so within a pass list order holds and
						// the NOTAM areas, placed first, lie under the airspaces.
						drawAirspace(gl, airspace, pass == SHOW_HIGHLIGHTED);
					}
				}
				// the peeked airspace blinks in the highlight colours
				if (peekId != -1)
				{
					AirspaceMath.markBlinkDrawn();
					// On the inverted blink phase the peeked airspace is not redrawn and keeps its
					// normal look, which makes it blink.
					if (!AirspaceMath.isPeekBlinkInverted())
						for (AirspaceItem airspace : list)
							if (airspace.isOkForDisplay && airspace.id == peekId)
								drawAirspace(gl, airspace, true);
				}
				// labels of the shown airspaces on top
				ArrayList<TextBoxLabel> labels = overlays[listInUse].labels;
				for (int i = 0; i < labels.size(); i++)
				{
					// Relies on labels and list being index-aligned as loadNearest builds them.
					AirspaceItem airspace = list.get(i);
					if (labels.get(i) != null && airspace.isOkForDisplay && airspace.showType != DO_NOT_SHOW)
						labels.get(i).draw(gl, startAngle);
				}
			}
			gl.glDisable(GL10.GL_BLEND);
			gl.glPopMatrix();
		}
		finally
		{
			isDraw[listInUse] = false;
		}
	}

	public static int getShowType(AirspaceItem airspace, long selectedItemId, int altitudeProximity)
	{
		// Priority is not displayable, then selected, then tagged, then proximity, so a selected
		// or tagged item shows even where getProximity would hide it.
		if (!airspace.isOkForDisplay)
			return DO_NOT_SHOW;
		// the selected item has priority
		if (selectedItemId == airspace.id)
			return SHOW_HIGHLIGHTED;
		if (airspace.tag != 0)
			return SHOW_TAGGED;
		return altitudeProximity;
	}

	/** True while flying (logbook tracker or speed). */
	public static boolean isInFlight()
	{
		return AutoZoomController.isInFlight();
	}

	/**
	 * SHOW_NORMAL, SHOW_GRAYED or DO_NOT_SHOW by the vertical distance of the aircraft from the
	 * airspace; on the ground airspaces whose bottom is above the no-flight altitude are hidden.
	 */
	public static int getProximity(AirspaceItem airspace, boolean isInFlight)
	{
		// With showAll every displayable item is normal; nothing is grayed or hidden by altitude.
		if (showAll)
			return SHOW_NORMAL;
		// Pattern items and those with a missing top or bottom type are always shown normally.
		if (airspace.type == AirspaceItem.PATTERN)
			return SHOW_NORMAL;
		if ((airspace.topType == AirspaceItem.NO_ALT) || (airspace.bottomType == AirspaceItem.NO_ALT))
			return SHOW_NORMAL;

		if (!isInFlight)
		{
			// The FL is the limit in hundreds of feet; AGL is unknown (-1000000).
			float fromBottomDist_m = AirspaceItem.altitudeToMeters(airspace.bottom, maxNoFlightAltitude_m,
					-1000000f, maxNoFlightAltitude_m / 0.3048f / 100f, airspace.bottomType);
			// On the ground an airspace is either hidden or normal, never grayed.
			return (fromBottomDist_m < 0) ? DO_NOT_SHOW : SHOW_NORMAL;
		}

		float alt, agl, fl;
		// Barometric data is preferred when usable; the GPS values are the fallback.
		if (AirDataHelper.isBaroUsable())
		{
			alt = AirDataHelper.getBaroAltitude(1);
			agl = AirDataHelper.getBaroAglAltitude(1);
			fl = AirDataHelper.getFlightLevel();
		}
		else
		{
			alt = AirDataHelper.getGpsAltitude(1);
			agl = AirDataHelper.mGPS_AGL_m;
			fl = AirDataHelper.mGPS_FL;
		}
		// no information
		if (alt == -1000000f)
			return SHOW_NORMAL;

		// Example with defaults (152.4 m normal, 609.6 m hide): -300 m from the bottom with a
		// negative distance from the top is not below -609.6 but below -152.4, so the airspace is
		// grayed; -700 m would hide it.
		float fromTopDist_m = AirspaceItem.altitudeToMeters(airspace.top, alt, agl, fl, airspace.topType);
		float fromBottomDist_m = AirspaceItem.altitudeToMeters(airspace.bottom, alt, agl, fl, airspace.bottomType);
		// Far below the bottom or far above the top hides the item; between the normal and the hide
		// distance it is grayed.
		if (fromTopDist_m < 0 && fromBottomDist_m < -minDistToHide_m)
			return DO_NOT_SHOW;
		if (fromBottomDist_m >= 0 && fromTopDist_m > minDistToHide_m)
			return DO_NOT_SHOW;
		if (fromTopDist_m < 0 && fromBottomDist_m < -maxDistToShowNormal_m)
			return SHOW_GRAYED;
		if (fromBottomDist_m >= 0 && fromTopDist_m > maxDistToShowNormal_m)
			return SHOW_GRAYED;
		return SHOW_NORMAL;
	}

	private void drawAirspace(GL10 gl, AirspaceItem airspace, boolean highlighted)
	{
		AirspaceStyle style = airspace.colorSet;
		// Tag USER_TAG1 uses the user tag style; other tags keep the item's own style.
		AirspaceStateStyle colors;
		// the highlight colours are drawn whatever the proximity
		if (highlighted)
			colors = GrayableStyle.normalOf((styles.highLight != null ? styles.highLight : style).getNotActivated());
		else if (airspace.tag == AirspaceItem.USER_TAG1)
			colors = stateStyleOrNull(styles.userTag, airspace);
		else
			colors = style.stateStyleOf(airspace);
		// null: not to be drawn at this proximity
		if (colors == null)
			return;

		GLShape fill = airspace.fillGls;
		if (fill != null)
		{
			// The fill style is chosen by tag again, the same choice buildShapes made for fillGls.
			switch (style.getFillStyle(airspace.tag))
			{
				// Grid fills draw the stripe texture twice, the second time turned by 90 degrees.
				case AirspaceStyles.GRID_LINE_FILL:
				case AirspaceStyles.GRID_FULL_FILL:
					drawTexturedFill(gl, fill, colors.fill, colors.fill.a, stripeTexture[0], patternScale(style.getStripeWidthMm()), style.getStripeAngleDeg());
					drawTexturedFill(gl, fill, colors.fill, colors.fill.a, stripeTexture[0], patternScale(style.getStripeWidthMm()), style.getStripeAngleDeg() + 90f);
					break;
				case AirspaceStyles.DOT_LINE_FILL:
				case AirspaceStyles.DOT_FULL_FILL:
					drawTexturedFill(gl, fill, colors.fill, colors.fill.a, dotTexture[0], patternScale(style.getDotSizeMm()), style.getDotAngleDeg());
					break;
				case AirspaceStyles.TILE_LINE_FILL:
				case AirspaceStyles.TILE_FULL_FILL:
					drawTexturedFill(gl, fill, colors.fill, colors.fill.a, tileTexture[0], patternScale(style.getTileSizeMm()), style.getTileAngleDeg());
					break;
				case AirspaceStyles.STRIP_LINE_FILL:
				case AirspaceStyles.STRIP_FULL_FILL:
					drawTexturedFill(gl, fill, colors.fill, colors.fill.a, stripeTexture[0], patternScale(style.getStripeWidthMm()), style.getStripeAngleDeg());
					break;
				case AirspaceStyles.WITHOUT_FILL:
					break;
				default: // colour fill: 1, 2
					fill.drawMode(gl, colors.fill);
			}
		}
		if (airspace.outlineGls != null)
			airspace.outlineGls.drawMode(gl, colors.outline);
	}

	// the user tag and highlight styles follow the proximity of the item like its own style
	private static AirspaceStateStyle stateStyleOrNull(AirspaceStyle style, AirspaceItem airspace)
	{
		// Falls back to the item's own style when no user tag style is configured.
		return (style != null) ? style.stateStyleOf(airspace) : airspace.colorSet.stateStyleOf(airspace);
	}

	// texture scale of a pattern of the given size in mm: the pattern repeats every 2 * size mm
	private static float patternScale(float sizeMm)
	{
		// Example: 1 mm at 254 dpi gives 2 * 254 / 25.4 = 20 px, so the scale is glToPixels / 20;
		// a size of zero or less gives scale 1.
		float sizePx = sizeMm * 2f * GlScreenRenderer.xDpi / 25.4f;
		return (sizePx > 0) ? GlScreenRenderer.glToPixels / sizePx : 1.0f;
	}

	/**
	 * Draws a shape with a repeating fill texture, scaled by scale and turned by angle degrees in
	 * texture space; the texture matrix is reset afterwards.
	 */
	public static void drawTexturedFill(GL10 gl, GLShape shape, ColorRgba color, float alpha, int textureHandle, float scale, float angle)
	{
		// Only the texture matrix is changed; switching back to MODELVIEW before drawing leaves
		// the shape's transform alone.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(scale, scale, 1f);
		gl.glRotatef(angle, 0, 0, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		shape.drawTexturedTriangles(gl, color.r, color.g, color.b, alpha, textureHandle);
		// The reset keeps later textured draws from inheriting this scale and angle.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/**
	 * Outline of the preview shape of an airspace thumbnail, within -0.8..0.8 of the -1..1 image:
	 * 0 a zone polygon, 1 a controlled area polygon, 2 a circle, 3 a traffic pattern (a racetrack).
	 */
	public static OffsetPolyline makeShapePath(int shapeType)
	{
		OffsetPolyline path;
		switch (shapeType)
		{
			// A hexagon with two cut corners, all points within ±0.8.
			case 1:
				path = new OffsetPolyline(6);
				path.addPoint(-0.8, 0.3);
				path.addPoint(-0.3, 0.8);
				path.addPoint(0.8, 0.8);
				path.addPoint(0.8, -0.3);
				path.addPoint(0.3, -0.8);
				path.addPoint(-0.8, -0.8);
				return path;
			case 2:
				return GLShape.createCirclePath(0.8f, 10);
			case 3:
				// two half circles of radius 0.35 joined by straight sides
				path = new OffsetPolyline(2 * 19);
				// Right half circle centred at (0.45, 0): i = 0 gives (0.45, 0.35), i = 18 gives
				// (0.45, -0.35), and x reaches 0.8 at i = 9.
				for (int i = 0; i <= 18; i++)
				{
					double a = Math.toRadians(i * 10);
					path.addPoint(0.45 + 0.35 * Math.sin(a), 0.35 * Math.cos(a));
				}
				// The left half circle runs from (-0.45, -0.35) to (-0.45, 0.35), closing the
				// racetrack.
				for (int i = 0; i <= 18; i++)
				{
					double a = Math.toRadians(180 + i * 10);
					path.addPoint(-0.45 + 0.35 * Math.sin(a), 0.35 * Math.cos(a));
				}
				return path;
			default:
				// Type 0 and any unknown type give this irregular five-point polygon.
				path = new OffsetPolyline(5);
				path.addPoint(-0.8, 0.5);
				path.addPoint(0.2, 0.8);
				path.addPoint(0.8, 0.1);
				path.addPoint(0.4, -0.8);
				path.addPoint(-0.7, -0.6);
				return path;
		}
	}

	//------------------------------------------------------------------------------------------
	// tags and highlight
	//------------------------------------------------------------------------------------------

	/** Sets the tag of the airspace with the id in both lists. */
	public final void setTagForAll(int id, int tag)
	{
		// Both lists are updated so the tag still shows after the next switch to the other list.
		for (ArrayList<AirspaceItem> list : lists)
		{
			synchronized (list)
			{
				for (AirspaceItem airspace : list)
					if (airspace.id == id)
						airspace.tag = tag;
			}
		}
	}

	/** The airspace peeked in a list blinks on the map until cleared. */
	public static void setPeekHighlightId(long id)
	{
		// Static: every renderer that holds an airspace with this id blinks it.
		peekHighlightId = id;
		GlScreenRenderer.requestRenderIfDirty();
	}

	public static void clearPeekHighlight()
	{
		peekHighlightId = -1;
		GlScreenRenderer.requestRenderIfDirty();
	}

	/** Highlights the airspace of a warning while its info message (infoDlgId) shows. */
	public final boolean highlightAirspace(AirspaceWarning warning, int infoDlgId)
	{
		if (highlight == null || warning == null)
			return false;
		final int listInUse = listInUseChecked;
		if (listInUse < 0 || listInUse > 1)
			return false;
		ArrayList<AirspaceItem> list = lists[listInUse];
		synchronized (list)
		{
			// Matches by name and code; the first visible match wins.
			for (AirspaceItem airspace : list)
			{
				if (airspace.isOkForDisplay && airspace.name != null && airspace.name.equals(warning.name)
						&& airspace.code != null && airspace.code.equals(warning.code))
				{
					highlight.highlightAirspace(infoDlgId, airspace);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Copy of the highlighted airspace with its VHF channels read from the database, or null when
	 * none is highlighted.
	 */
	public final AirspaceItem loadVhfForHighlight()
	{
		if (highlight == null)
			return null;
		AirspaceItem airspace = highlight.getAirspaceItemCopy();
		if (airspace == null)
			return null;
		GlScreenRenderer.requestRenderIfDirty();
		// VHF data is loaded lazily on the copy.
		if (airspace.vhf == null || airspace.vhf.isEmpty())
		{
			// The database is opened only when VHF data is missing; if it fails to open the copy
			// is returned without VHF.
			NavDatabase database = new NavDatabase();
			if (database.openDatabase())
			{
				airspace.vhf = database.getAirspaceVhf(airspace.name, airspace.countryCode, airspace.code,
						airspace.vhfCode, airspace.airspaceClass, airspace.type, true);
				database.close();
			}
		}
		return airspace;
	}

	/**
	 * Puts the airspace nearest to the tapped point (latitude, longitude) into airspaceMin and the
	 * airspaces near it into nearestObjects. Returns a NOTAM area the point lies in, if any.
	 */
	public final AirspaceItem findNearestAirspace(double latitude, double longitude,
			MapTapHighlight.AirspaceNearest airspaceMin, ArrayList<DistanceEntry> nearestObjects)
	{
		// With highlighting off or no highlight object, taps find nothing.
		if (!useHighlighting || highlight == null)
			return null;
		// lists are being loaded
		if (threadSynchronizedNum.get() != 0)
			return null;
		final int listInUse = listInUseChecked;
		if (listInUse < 0 || listInUse > 1)
			return null;
		// Hit radius is a quarter of the zoom radius.
		double maxDist = MapZoom.getZoomRadius(NavigationState.getDistUnit(), mapScaleOrder) * 0.25f;

		AirspaceItem enclosingAirspace = null;
		boolean inFlight = isInFlight();
		ArrayList<AirspaceItem> list = lists[listInUse];
		synchronized (list)
		{
			for (AirspaceItem airspace : list)
			{
				// Hidden airspaces are not tap targets; the flight state is read once for the
				// whole scan.
				if (!airspace.isOkForDisplay || getProximity(airspace, inFlight) == DO_NOT_SHOW)
					continue;
				// A cheap bounds test rejects items before the polygon distance is computed.
				if (airspace.isOutsideBounds(maxDist, latitude, longitude))
					continue;
				double dist = airspace.distanceToPolygon(latitude, longitude);
				boolean inside = airspace.isPointInside(latitude, longitude);
				// Within maxDist items compete for the nearest; beyond it a NOTAM area is still
				// returned when the point lies inside it, such as a large area whose border is far
				// away.
				if (dist < maxDist)
				{
					// prefer airspaces the point lies in
					if (inside)
						dist *= 0.9;
					// Compared with the highlight's current minimum, so the nearest item over the
					// whole list wins.
					if (dist < highlight.getMinAirspaceDist())
						airspaceMin.setAirspaceNearest(dist, airspace);
				}
				else if (airspace.type == AirspaceItem.NOTAM && inside)
					enclosingAirspace = airspace;

				// nearestObjects collects items within getNearestArrayConst times maxDist, using
				// the reduced distance for inside points.
				if ((nearestObjects != null) && (dist < MapTapHighlight.getNearestArrayConst() * maxDist))
				{
					DistanceEntry entry = new DistanceEntry(dist, airspace.id, airspace);
					// AUPs are read from the database for each entry at the current UTC time.
					entry.aups = NavDatabase.loadAups(gps.ils.vor.glasscockpit.tools.AppUtils.getUtcNowMillis(), airspace.countryCode, airspace.code);
					nearestObjects.add(entry);
				}
			}
		}
		return enclosingAirspace;
	}

	//------------------------------------------------------------------------------------------
	// outline and fill bands (also used by the thumbnails and the airspace column view)
	//------------------------------------------------------------------------------------------

	// true when the outline has no corner sharper than the corner threshold
	private static boolean isCircle(OffsetPolyline xy, double outlinePx)
	{
		// Needs segLen and the unit directions that computeSegments filled.
		double[] sLen = xy.segLen;
		double[] sDx = xy.sDx;
		double[] sDy = xy.sDy;
		int n = xy.x.length;
		
		// find perimeter
		double totalLength = 0;
		for (int k = 0; k < n; ++k)
		{
			totalLength += sLen[k];
		}
		// The threshold depends on the perimeter in outline widths, as in buildDottedOutline.
		final double threshold = dynamicCornerThresholdSin(totalLength, outlinePx);
		for (int k = 0; k < n; ++k)
		{
			int prev = xy.previousIndex(k);
			if (sLen[prev] < SEGMENT_EPSILON || sLen[k] < SEGMENT_EPSILON)
			{
				return (false);
			}
			
			// Cross product of consecutive unit directions, i.e. the sine of the turn. Any
			// zero-length segment makes the outline count as not round.
			double s = sDx[prev] * sDy[k] - sDy[prev] * sDx[k];
			// With the short-outline threshold 0.35 any turn sharper than about 20.5 degrees makes
			// the outline not round.
			if (Math.abs(s) > threshold)
			{
				return (false);
			}
		}

		return (true);
	}

	/**
	 * Outline band of an airspace shape by outline style: 0 solid, 1 dotted, 2 dashed, 3 dots and
	 * dashes, 4 solid with squares along the inner side. The path needs determineTurnDirection and
	 * computeSegments(turnToLeft) first. addOuterLine lays the band on the outer side of the path;
	 * pathLen is the gap between the dot-dash groups, in line widths.
	 */
	public static void buildOutline(GLShape outLine, OffsetPolyline xy, float lineWidth, int outlineStyle, boolean addOuterLine, double pathLen)
	{
		double outlinePx = lineWidth;
		if (addOuterLine)
		{
			// Flipping turnToLeft and recomputing the segments moves the band to the other side of
			// the path; the same flip at the end restores xy for the caller.
			xy.turnToLeft = !xy.turnToLeft;
			xy.computeSegments(xy.turnToLeft);
		}
		// Styles 0 and 1 are never replaced. Example: width 0.01 and perimeter 0.3 (30 widths)
		// give a polygon a solid outline (below 50), while a round one (10 or more) keeps its
		// pattern.
		int style = outlineStyle;
		// patterns on too short outlines are drawn solid
		if (style != 0 && style != 1
				&& isOutlineTooSmallForPattern(xy, outlinePx, isCircle(xy, outlinePx)
						? MIN_PATTERN_PERIMETER_RATIO_CIRCLE
						: MIN_PATTERN_PERIMETER_RATIO))
		{
			style = 0;
		}

		switch (style)
		{
			case 1:
			case 2:
			case 3:
			{
				buildDottedOutline(outLine, xy, outlinePx, style, pathLen);
				break;
			}
			case 4:
			{
				buildSolidRectOutline(outLine, xy, outlinePx);
				break;
			}
			default:
			{
				buildSolidStrokes(outLine, xy, (float) outlinePx);
			}
		}
		if (addOuterLine)
		{
			xy.turnToLeft = !xy.turnToLeft;
			xy.computeSegments(xy.turnToLeft);
		}
	}

	// Patterned outline: style 1 dotted, 2 dashed, 3 alternating dots and dashes.
	// The outline is split into runs at sharp corners; within each run the pattern is centred,
	// the remaining space at both ends of the run is filled and a square is drawn on each corner.
	// Short outlines get a smaller pattern so that at least MIN_DASH_COUNT elements fit.
	private static void buildDottedOutline(GLShape outLine, OffsetPolyline xy, double outlinePx, int style, double pathLen)
	{
		final int n = xy.x.length;

		double dash;
		double gap;
		// Dashed: dash of 4 widths with an equal gap. Dotted and dot-dash: square dots of one
		// width with a gap of one width.
		if (style == 2)
		{
			dash = outlinePx * RECT_LENGTH_RATIO;
			gap = dash;
		}
		else
		{
			dash = outlinePx;
			gap = outlinePx * DOT_GAP_RATIO;
		}

		double halfSubWidth = outlinePx / 2.0;
		double halfDot = dash / 2.0;
		// Group gap in absolute units, e.g. pathLen 4 and width 0.01 give 0.04; it is also the
		// dash length of the dot-dash style.
		double groupGap = pathLen * outlinePx;

		double[] sLen = xy.segLen;
		double[] sDx = xy.sDx;
		double[] sDy = xy.sDy;
		double[] sPx = xy.sPx;
		double[] sPy = xy.sPy;

		double totalLength = 0;
		for (int k = 0; k < n; ++k)
		{
			totalLength += sLen[k];
		}
		// Nothing is built for an empty ring or a zero width.
		if (totalLength < SEGMENT_EPSILON || dash < SEGMENT_EPSILON)
		{
			return;
		}

		if (style == 2)
		{
			// Number of dashes that would fit. Below MIN_DASH_COUNT, dash and gap are shrunk by
			// the same factor, but never so far that a dash becomes shorter than one outline
			// width.
			double estimatedDashes = totalLength / (dash + gap);
			if (estimatedDashes < MIN_DASH_COUNT)
			{
				// Example: width 1, dash 4, gap 4 and perimeter 40 give 5 dashes, scale max(0.25,
				// 0.5) = 0.5, so dash and gap become 2.
				double scale = Math.max(outlinePx / dash, estimatedDashes / MIN_DASH_COUNT);
				dash *= scale;
				gap *= scale;
				halfDot = dash / 2.0;
			}
		}
		else if (style == 3)
		{
			double twoGaps = gap * 2.0;
			// Example: width 1, dot 1, gap 1, group gap 4 and perimeter 50 give 50 / 7 ≈ 7.1
			// groups, so the group gap becomes max(1, 5 - 1 - 2) = 2.
			if (totalLength / (dash + groupGap + twoGaps) < MIN_DASH_COUNT)
			{
				// For the dot-dash style only the large gap between groups is shrunk, down to no
				// less than one outline width.
				groupGap = Math.max(outlinePx, totalLength / MIN_DASH_COUNT - dash - twoGaps);
			}
		}

		double cosThreshold = dynamicCornerThresholdSin(totalLength, outlinePx);

		// locate corners; zero-length segments count as corners
		boolean[] isCorner = new boolean[n];
		for (int k = 0; k < n; ++k)
		{
			int prev = xy.previousIndex(k);
			if (sLen[prev] < SEGMENT_EPSILON || sLen[k] < SEGMENT_EPSILON)
			{
				isCorner[k] = true;
				continue;
			}
			// Absolute cross product of the unit directions of the incoming and outgoing segments,
			// i.e. the sine of the turn angle. Turns of nearly 180 degrees also give a small sine
			// and are not counted as corners.
			double s = Math.abs(sDx[prev] * sDy[k] - sDy[prev] * sDx[k]);
			isCorner[k] = s > cosThreshold;
		}

		int cornerCount = 0;
		for (int k = 0; k < n; ++k)
		{
			if (isCorner[k])
			{
				cornerCount++;
			}
		}

		// no corner: the whole ring is one run starting at vertex 0
		boolean closedLoopMode = (cornerCount == 0);
		int segmentCount;
		if (closedLoopMode)
		{
			segmentCount = 1;
			// Marks vertex 0 as a corner so that cornerV has exactly one entry and the run covers
			// the whole ring from vertex 0 back to itself.
			isCorner[0] = true;
		}
		else
		{
			// Every corner starts one run, so cornerV is filled exactly; writeIdx below never
			// exceeds segmentCount because only isCorner vertices are written.
			segmentCount = cornerCount;
		}

		// start is the first corner in index order; cornerV is filled in travel order from it.
		int start = 0;
		for (int k = 0; k < n; ++k)
		{
			if (isCorner[k])
			{
				start = k;
				break;
			}
		}

		int[] cornerV = new int[segmentCount];
		cornerV[0] = start;
		int cur = xy.nextIndex(start);
		int writeIdx = 1;
		// Walks the ring once from the first corner, collecting the remaining corners in order of
		// travel.
		while (cur != start)
		{
			if (isCorner[cur])
			{
				cornerV[writeIdx++] = cur;
			}
			cur = xy.nextIndex(cur);
		}

		// per run: pattern count and the free space before the first element
		double[] segmentStart = new double[segmentCount];
		int[] segmentCountSeg = new int[segmentCount];

		for (int k = 0; k < segmentCount; ++k)
		{
			int v = cornerV[k];
			int nextCornerV = cornerV[(k + 1) % segmentCount];
			double arc = 0;

			// Sums the segment lengths from this corner up to the next one; when there is only one
			// run, nextCornerV equals the start, so this covers the full ring.
			while (true)
			{
				arc += sLen[v];
				v = xy.nextIndex(v);
				if (v == nextCornerV)
				{
					break;
				}
			}
			int count;
			double startOffset;
			if (style == 3)
			{
				double groupPitch = dash + groupGap + gap * 2.0;
				// One gap is subtracted so that the run starts and ends with a gap. Example: arc
				// 25, dash 1, gap 1 gives totalSpan 24, pitch 2, count 12 and startOffset 0.
				double totalSpan = arc - gap;
				count = Math.max(0, (int) Math.floor(totalSpan / groupPitch));
				startOffset = (totalSpan - count * groupPitch) / 2.0;
			}
			else
			{
				// Example: arc 25, dash 4, gap 4 give totalSpan 21, pitch 8, count 2 and
				// startOffset 2.5.
				double totalSpan = arc - gap;
				double pitch = dash + gap;
				count = Math.max(0, (int) Math.floor(totalSpan / pitch));
				startOffset = (totalSpan - count * pitch) / 2.0;
			}
			// A negative offset (arc shorter than one gap) puts the single end fill at the middle
			// of the run.
			segmentStart[k] = (startOffset >= 0) ? startOffset : arc / 2.0;
			segmentCountSeg[k] = count;
		}

		// Capacity estimate in floats, 18 per rectangle (two triangles of 9 floats): about two
		// rectangles per dash length of perimeter plus 8 per run for the end fills and corner
		// quad, plus slack of 20. Shrinking any term risks an index overflow in AddTriangle.
		float[] verts = new float[(int) (totalLength / dash * 2.0 + segmentCount * 8 + 20.0) * 18];
		// A one-element array lets AddTriangle advance the triangle count in place.
		int[] triIdx = new int[]{ 0 };

		for (int c = 0; c < segmentCount; ++c)
		{
			int cv = cornerV[c];
			int nextCv = cornerV[(c + 1) % segmentCount];
			int prevSeg = (c - 1 + segmentCount) % segmentCount;

			if (!closedLoopMode)
			{
				// fill the free space at the end of the previous run
				int prevCv = xy.previousIndex(cv);
				// The free space at the end of the previous run equals its start offset, because
				// the pattern is centred within the run.
				double prevDashLen = segmentStart[prevSeg];
				if (prevDashLen > SEGMENT_EPSILON && sLen[prevCv] > SEGMENT_EPSILON
						&& (sPx[prevCv] != 0 || sPy[prevCv] != 0))
				{
					double half = prevDashLen / 2.0;
					double cx = xy.x[cv] - sDx[prevCv] * half;
					double cy = xy.y[cv] - sDy[prevCv] * half;
					addDotRect(verts, triIdx, cx, cy, sDx[prevCv], sDy[prevCv],
							sPx[prevCv], sPy[prevCv], half, halfSubWidth);
				}

				// fill the free space at the start of this run
				double nextDashLen = segmentStart[c];
				if (nextDashLen > SEGMENT_EPSILON && sLen[cv] > SEGMENT_EPSILON
						&& (sPx[cv] != 0 || sPy[cv] != 0))
				{
					double half = nextDashLen / 2.0;
					double cx = xy.x[cv] + sDx[cv] * half;
					double cy = xy.y[cv] + sDy[cv] * half;
					addDotRect(verts, triIdx, cx, cy, sDx[cv], sDy[cv],
							sPx[cv], sPy[cv], half, halfSubWidth);
				}

				// quad joining both segment widths at the corner
				int pv = xy.previousIndex(cv);
				float inAx = (float) (xy.x[cv] - sPx[pv] * halfSubWidth);
				float inAy = (float) (xy.y[cv] - sPy[pv] * halfSubWidth);
				float inBx = (float) (xy.x[cv] + sPx[pv] * halfSubWidth);
				float inBy = (float) (xy.y[cv] + sPy[pv] * halfSubWidth);
				float outAx = (float) (xy.x[cv] - sPx[cv] * halfSubWidth);
				float outAy = (float) (xy.y[cv] - sPy[cv] * halfSubWidth);
				float outBx = (float) (xy.x[cv] + sPx[cv] * halfSubWidth);
				float outBy = (float) (xy.y[cv] + sPy[cv] * halfSubWidth);
				GLShape.AddTriangle(verts, triIdx, 1.0f,
						inAx, inAy, inBx, inBy, outAx, outAy);
				GLShape.AddTriangle(verts, triIdx, 1.0f,
						inBx, inBy, outBx, outBy, outAx, outAy);
			}

			// pattern elements along the run
			int dashesInSeg = segmentCountSeg[c];
			if (dashesInSeg > 0)
			{
				if (style == 3)
				{
					double halfGroupGap = groupGap / 2.0;
					// Distance between the centres of a dot and the following dash: half a dot
					// plus a gap plus half a dash.
					double step = halfSubWidth + gap + halfGroupGap;
					// The first dot centre lies the free space plus a gap plus half a dot from the
					// corner.
					double targetArc = segmentStart[c] + gap + halfSubWidth;
					double arc = 0;
					int v = cv;
					// alternately a dot and a dash
					for (int subIdx = 0; subIdx < dashesInSeg * 2; ++subIdx)
					{
						// Even elements are square dots (half length of half a width); odd
						// elements are dashes whose half length is half the group gap.
						double halfLen = (subIdx % 2 == 0) ? halfSubWidth : halfGroupGap;
						// Advances to the segment that holds targetArc but never past the last
						// segment of the run; the fraction is clamped to 1 so that a target beyond
						// the run lands on its end vertex.
						while (arc + sLen[v] < targetArc && xy.nextIndex(v) != nextCv)
						{
							arc += sLen[v];
							v = xy.nextIndex(v);
						}
						// A segment with a zero perpendicular is degenerate and would give a flat
						// rectangle, so nothing is drawn on it.
						if (sPx[v] != 0 || sPy[v] != 0)
						{
							double sFrac = sLen[v] > SEGMENT_EPSILON
								? Math.min(1.0, (targetArc - arc) / sLen[v]) : 0.0;
							int next = xy.nextIndex(v);
							double cx = xy.x[v] + (xy.x[next] - xy.x[v]) * sFrac;
							double cy = xy.y[v] + (xy.y[next] - xy.y[v]) * sFrac;
							addDotRect(verts, triIdx, cx, cy, sDx[v], sDy[v],
									sPx[v], sPy[v], halfLen, halfSubWidth);
						}
						targetArc += step;
					}
				}
				else
				{
					double pitch = dash + gap;
					// Centre of the first dash; with the values above it is 2.5 + 4 + 2 = 8.5 from
					// the corner.
					double targetArc = segmentStart[c] + gap + halfDot;
					double arc = 0;
					int v = cv;
					for (int d = 0; d < dashesInSeg; ++d)
					{
						while (arc + sLen[v] < targetArc && xy.nextIndex(v) != nextCv)
						{
							arc += sLen[v];
							v = xy.nextIndex(v);
						}
						if (sPx[v] != 0 || sPy[v] != 0)
						{
							double sLenSeg = sLen[v] > SEGMENT_EPSILON
								? Math.min(1.0, (targetArc - arc) / sLen[v]) : 0.0;
							int next = xy.nextIndex(v);
							double cx = xy.x[v] + (xy.x[next] - xy.x[v]) * sLenSeg;
							double cy = xy.y[v] + (xy.y[next] - xy.y[v]) * sLenSeg;
							addDotRect(verts, triIdx, cx, cy, sDx[v], sDy[v],
									sPx[v], sPy[v], halfDot, halfSubWidth);
						}
						targetArc += pitch;
					}
				}
			}
		}

		// In closed-loop mode there is no corner quad, so one extra element is drawn on vertex 0
		// to cover the seam where the run closes.
		if (closedLoopMode && sLen[0] > SEGMENT_EPSILON
				&& (sPx[0] != 0 || sPy[0] != 0))
		{
			addDotRect(verts, triIdx, xy.x[0], xy.y[0], sDx[0], sDy[0],
				sPx[0], sPy[0], halfDot, halfSubWidth);
		}

		// triIdx counts triangles; each has 3 vertices.
		outLine.makeFloatBuffer(verts, 4, triIdx[0] * 3);
	}

	// rectangle centred at (cx, cy), halfX along the direction (dx, dy), halfY along the perpendicular (px, py)
	private static void addDotRect(float[] verts, int[] triIdx,
								 double cx, double cy, double dx, double dy,
								 double px, double py, double halfX, double halfY)
	{
		// a and b are the corners at +halfX, c and d at -halfX; a and c lie on the +perpendicular
		// side.
		double ax = cx + dx * halfX + px * halfY;
		double ay = cy + dy * halfX + py * halfY;
		double bx = cx + dx * halfX - px * halfY;
		double by = cy + dy * halfX - py * halfY;
		double cxv = cx - dx * halfX + px * halfY;
		double cyv = cy - dy * halfX + py * halfY;
		double dxv = cx - dx * halfX - px * halfY;
		double dyv = cy - dy * halfX - py * halfY;
		// The diagonal from a to d splits the rectangle into two triangles.
		GLShape.AddTriangle(verts, triIdx,
				1.0f,
				(float) bx, (float) by, (float) ax, (float) ay, (float) dxv, (float) dyv);
		GLShape.AddTriangle(verts, triIdx,
				1.0f,
				(float) ax, (float) ay, (float) cxv, (float) cyv, (float) dxv, (float) dyv);
	}

	/**
	 * Solid band along the outline. Each segment is offset by the width along its perpendicular;
	 * inner intersection points are used on one side of the corners, round joins are added on the other.
	 */
	public static void buildSolidStrokes(GLShape outLine, OffsetPolyline xy, float outlinePx)
	{
		final int n = xy.x.length;
		// Allows up to 30 triangles per vertex: 2 for the band quad, the rest for the round join
		// (FAN_STEPS_360 = 16 covers a full turn, and the join is at most half of it).
		float[] verts = new float[n * 30 * 3];
		int[] triIdx = new int[]{ 0 };
		
		double[] sDx = xy.sDx;
		double[] sDy = xy.sDy;
		double[] sPx = xy.sPx;
		double[] sPy = xy.sPy;

		// Fills x1/y1 with the offset intersection points used on the corners chosen below.
		xy.computeOffsetPoints(outlinePx, outlinePx);

		// corners using the inside intersection point
		boolean[] useInside = new boolean[n];
		for (int k = 0; k < n; ++k)
		{
			int prev = xy.previousIndex(k);
			// Corners next to a degenerate segment keep useInside false.
			if (sPx[prev] == 0 && sPy[prev] == 0 || sPx[k] == 0 && sPy[k] == 0)
			{
				continue;
			}
			double cross = sDx[prev] * sDy[k] - sDy[prev] * sDx[k];
			// The sign of the cross product tells the turn direction; compared with the ring
			// orientation, it shows on which side of the band the offsets overlap. There the
			// shared intersection point is used instead of two separate offsets.
			boolean isOuter = cross > 0 == xy.turnToLeft;
			useInside[k] = isOuter;
		}

		for (int k = 0; k < n; ++k)
		{
			int next = xy.nextIndex(k);
			// degenerate segment
			if (sPx[k] == 0 && sPy[k] == 0)
			{
				continue;
			}

			float outerAx = (float) xy.x[k];
			float outerAy = (float) xy.y[k];
			float outerBx = (float) xy.x[next];
			float outerBy = (float) xy.y[next];
			
			// Ends without an intersection point use this segment's own perpendicular at both
			// vertices, so the piece is a rectangle and a round join fills the wedge between
			// pieces.
			double prevX = useInside[k] ? xy.x1[k] : (xy.x[k] + sPx[k] * outlinePx);
			double prevY = useInside[k] ? xy.y1[k] : (xy.y[k] + sPy[k] * outlinePx);
			double nextX = useInside[next] ? xy.x1[next] : (xy.x[next] + sPx[k] * outlinePx);
			double nextY = useInside[next] ? xy.y1[next] : (xy.y[next] + sPy[k] * outlinePx);
			
			float innerAx = (float) prevX;
			float innerAy = (float) prevY;
			float innerBx = (float) nextX;
			float innerBy = (float) nextY;
			
			GLShape.AddTriangle(verts, triIdx, 1.0f, outerAx, outerAy, innerAx, innerAy, outerBx, outerBy);
			GLShape.AddTriangle(verts, triIdx, 1.0f, innerAx, innerAy, innerBx, innerBy, outerBx, outerBy);

			// round join at the next vertex
			if (useInside[next] || (sPx[next] == 0 && sPy[next] == 0))
			{
				continue;
			}
			// Only vertices with separate offsets and a non-degenerate next segment reach this
			// point.
			double cross = sDx[k] * sDy[next] - sDy[k] * sDx[next];
			boolean isOuterRoundWedge = cross > 0.0 == xy.turnToLeft;
			// Round joins are drawn only on the side where the offset segments leave a gap.
			if (isOuterRoundWedge) continue;
			double startAngle = Math.atan2(sPy[k], sPx[k]);
			double endAngle = Math.atan2(sPy[next], sPx[next]);
			// The difference is wrapped to -π..π so the fan turns the short way between the two
			// perpendiculars.
			double deltaAngle = endAngle - startAngle;
			while (deltaAngle > Math.PI) deltaAngle -= 2.0 * Math.PI;
			while (deltaAngle < -Math.PI) deltaAngle += 2.0 * Math.PI;
			
			final double roundStep = 2.0 * Math.PI / FAN_STEPS_360;
			// At least one triangle; with 16 steps per full circle a 90 degree join gets 4.
			int segments = Math.max(1, (int) Math.ceil(Math.abs(deltaAngle) / roundStep));
			
			// the fan starts at the inner end of this segment
			double prevX2 = innerBx;
			double prevY2 = innerBy;
			
			for (int seg = 1; seg <= segments; ++seg)
			{
				double angle = startAngle + deltaAngle * seg / segments;
				float arcX = (float) (xy.x[next] + Math.cos(angle) * outlinePx);
				float arcY = (float) (xy.y[next] + Math.sin(angle) * outlinePx);
				
				// Fan triangles share the vertex on the path and walk from the band's inner end
				// along an arc of radius outlinePx.
				GLShape.AddTriangle(verts, triIdx, 1.0f, outerBx, outerBy, (float) prevX2, (float) prevY2, arcX, arcY);
				
				prevX2 = arcX;
				prevY2 = arcY;
			}
		}

		// Only the triangles written are used, three vertices each.
		outLine.makeFloatBuffer(verts, 4, triIdx[0] * 3);
	}

	// solid band with small squares placed along its inner side
	private static void buildSolidRectOutline(GLShape outLine, OffsetPolyline xy, double basePx)
	{
		int n = xy.x.length;
		double[] sDx = xy.sDx;
		double[] sDy = xy.sDy;
		double[] sPx = xy.sPx;
		double[] sPy = xy.sPy;
		double[] sLen = xy.segLen;
		
		// Intersection points at one width, as in buildSolidStrokes.
		xy.computeOffsetPoints(basePx, basePx);
		
		boolean[] useInside = new boolean[n];
		for (int k = 0; k < n; ++k)
		{
			int prev = xy.previousIndex(k);
			if (sPx[prev] == 0 && sPy[prev] == 0 || sPx[k] == 0 && sPy[k] == 0)
			{
				continue;
			}
			double cross = sDx[prev] * sDy[k] - sDy[prev] * sDx[k];
			boolean isOuter = cross > 0 == xy.turnToLeft;
			useInside[k] = isOuter;
		}

		// Squares one width wide and 20 widths apart.
		double toothGap = RECT_TOOTH_GAP_RATIO * basePx;
		double halfBase = basePx / 2.0;
		// Square centres lie one and a half widths inside the outline, so the squares sit just
		// inside the band without touching it.
		double toothOffset = basePx + halfBase;

		double perimeter = 0.0;
		for (int k = 0; k < n; ++k)
		{
			perimeter += sLen[k];
		}
		if (perimeter < SEGMENT_EPSILON)
		{
			return;
		}

		double period = basePx + toothGap;
		// Bounds the number of squares: perimeter / period, plus 2 for rounding.
		int maxLines = (int) (perimeter / period + 2.0);
		
		// Budget of 10 triangles per vertex for the band and joins, plus 2 triangles per square,
		// at 9 floats each. The squares are limited by maxLines.
		float[] verts = new float[(n * 10 + maxLines * 2) * 9];
		int[] triIdx = new int[]{ 0 };

		// solid band
		for (int k = 0; k < n; ++k)
		{
			int next = xy.nextIndex(k);
			if (sPx[k] == 0 && sPy[k] == 0)
			{
				continue;
			}
			
			float outerAx = (float) xy.x[k];
			float outerAy = (float) xy.y[k];
			float outerBx = (float) xy.x[next];
			float outerBy = (float) xy.y[next];
			
			double prevX = useInside[k] ? xy.x1[k] : (xy.x[k] + sPx[k] * basePx);
			double prevY = useInside[k] ? xy.y1[k] : (xy.y[k] + sPy[k] * basePx);
			double nextX = useInside[next] ? xy.x1[next] : (xy.x[next] + sPx[k] * basePx);
			double nextY = useInside[next] ? xy.y1[next] : (xy.y[next] + sPy[k] * basePx);
			
			float innerAx = (float) prevX;
			float innerAy = (float) prevY;
			float innerBx = (float) nextX;
			float innerBy = (float) nextY;
			
			GLShape.AddTriangle(verts, triIdx, 1.0f, outerAx, outerAy, innerAx, innerAy, outerBx, outerBy);
			GLShape.AddTriangle(verts, triIdx, 1.0f, innerAx, innerAy, innerBx, innerBy, outerBx, outerBy);
			if (!useInside[next] && (sPx[next] != 0 || sPy[next] != 0))
			{
				double cross = sDx[k] * sDy[next] - sDy[k] * sDx[next];
				boolean isOuterRoundWedge = cross > 0.0 == xy.turnToLeft;
				if (!isOuterRoundWedge)
				{
					double startAngle = Math.atan2(sPy[k], sPx[k]);
					double endAngle = Math.atan2(sPy[next], sPx[next]);
					double deltaAngle = endAngle - startAngle;
					while (deltaAngle > Math.PI) deltaAngle -= 2.0 * Math.PI;
					while (deltaAngle < -Math.PI) deltaAngle += 2.0 * Math.PI;
					final double roundStep = 2.0 * Math.PI / FAN_STEPS_360;
					int segments = Math.max(1, (int) Math.ceil(Math.abs(deltaAngle) / roundStep));
					double prevX2 = innerBx;
					double prevY2 = innerBy;
					for (int seg = 1; seg <= segments; ++seg)
					{
						double angle = startAngle + deltaAngle * seg / segments;
						float arcX = (float) (xy.x[next] + Math.cos(angle) * basePx);
						float arcY = (float) (xy.y[next] + Math.sin(angle) * basePx);
						GLShape.AddTriangle(verts, triIdx, 1.0f, outerBx, outerBy, (float) prevX2, (float) prevY2, arcX, arcY);
						prevX2 = arcX;
						prevY2 = arcY;
					}
				}
			}
		}

		// squares spaced by period along the perimeter
		double distanceWalked = 0.0;
		int segIndex = 0;

		// The first square is centred half a gap plus half a square from vertex 0; after that,
		// centres are one period apart. Example: base 1 gives gap 20, period 21, centres at 10.5,
		// 31.5 and so on.
		for (double target = toothGap / 2.0 + halfBase; target < perimeter; target += period)
		{
			// The walk is monotonic and stops at the last segment, so float rounding near the
			// perimeter end cannot index past n - 1.
			while (distanceWalked + sLen[segIndex] < target && segIndex < n - 1)
			{
				distanceWalked += sLen[segIndex];
				segIndex++;
			}
			
			// A degenerate segment gets no square; target still advances by one period.
			if (sPx[segIndex] == 0 && sPy[segIndex] == 0)
			{
				continue;
			}

			double frac = sLen[segIndex] > SEGMENT_EPSILON ? Math.min(1.0, (target - distanceWalked) / sLen[segIndex]) : 0;

			int nxt = xy.nextIndex(segIndex);
			// The centre is moved along the perpendicular by toothOffset, on the same side as the
			// band.
			double cx = xy.x[segIndex] + (xy.x[nxt] - xy.x[segIndex]) * frac + sPx[segIndex] * toothOffset;
			double cy = xy.y[segIndex] + (xy.y[nxt] - xy.y[segIndex]) * frac + sPy[segIndex] * toothOffset;

			addDotRect(verts, triIdx, cx, cy,
					sDx[segIndex], sDy[segIndex],
					sPx[segIndex], sPy[segIndex],
					halfBase, halfBase);
		}
		outLine.makeFloatBuffer(verts, 4, triIdx[0] * 3);
	}


	private final static float RECT_LENGTH_RATIO		= 4.0f;  // dash length of the dashed outline, in outline widths
	private final static float DOT_GAP_RATIO			= 1.0f;  // single dot gap
	private final static float RECT_TOOTH_GAP_RATIO		= 20.0f; // solid-rect square spacing ratio
	private final static int   MIN_DASH_COUNT             = 10;   // sub-threshold compensation
	private final static int   FAN_STEPS_360			= 16;  // triangles of a full round join

	/**
	 * Perimeter, in outline widths, at and beyond which the lowest corner threshold applies.
	 */
	private final static double CORNER_THRESHOLD_FULL_RATIO = 250.0;
	private final static double CORNER_THRESHOLD_SIN_MIN = 0.2;
	private final static double CORNER_THRESHOLD_SIN_MAX = 0.35;

	private static final float MIN_PATTERN_PERIMETER_RATIO = 50.0f; // shorter outlines (in outline widths) are drawn solid
	private static final float MIN_PATTERN_PERIMETER_RATIO_CIRCLE = 10.0f; // the same for round outlines

	/**
	 * Lengths below this count as zero.
	 */
	private static final double SEGMENT_EPSILON = 1e-10;

	// sine of the turn angle above which a vertex counts as a corner; lower for longer outlines
	private static double dynamicCornerThresholdSin(double perimeterPx, double basePx)
	{
		// Guards against division by zero for a zero outline width.
		if (basePx <= SEGMENT_EPSILON)
		{
			return CORNER_THRESHOLD_SIN_MIN;
		}
		// Perimeter measured in outline widths, so the threshold does not depend on zoom or line
		// width.
		double ratio = (perimeterPx / basePx - MIN_PATTERN_PERIMETER_RATIO)
				/ (CORNER_THRESHOLD_FULL_RATIO - MIN_PATTERN_PERIMETER_RATIO);
		if (ratio < 0.0)
		{
			ratio = 0.0;
		}
		if (ratio > 1.0)
		{
			ratio = 1.0;
		}
		// Linear interpolation from SIN_MAX down to SIN_MIN. Example: perimeter/width of 150 gives
		// ratio (150-50)/(250-50) = 0.5 and a threshold of 0.5*(0.2-0.35)+0.35 = 0.275; at 50
		// widths or less it is 0.35, at 250 or more it is 0.2.
		return ratio * (CORNER_THRESHOLD_SIN_MIN - CORNER_THRESHOLD_SIN_MAX) + CORNER_THRESHOLD_SIN_MAX;
	}

	private static boolean isOutlineTooSmallForPattern(OffsetPolyline xy, double outlinePx, float thresholdRatio)
	{
		double[] sLen = xy.segLen;

		final int n = xy.x.length;
		double totalLength = 0;
		for (int k = 0; k < n; ++k)
		{
			totalLength += sLen[k];
		}
		// Example: width 0.01 and ratio 50 make any perimeter below 0.5 too small.
		return totalLength < outlinePx * thresholdRatio;
	}
		
}
