package gps.ils.vor.glasscockpit.views;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Looper;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.NotamTimeFilter;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.opengl.CockpitDisplayRenderer;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;
import gps.ils.vor.glasscockpit.opengl.InstrumentPanelRenderer;
import gps.ils.vor.glasscockpit.opengl.NotepadScreen;
import gps.ils.vor.glasscockpit.opengl.GeoMap;
import gps.ils.vor.glasscockpit.opengl.GlTextLabel;
import gps.ils.vor.glasscockpit.opengl.SmallIlsPanel;
import gps.ils.vor.glasscockpit.opengl.TerrainMap2D;
import gps.ils.vor.glasscockpit.tools.AirspaceWarning;
import gps.ils.vor.glasscockpit.tools.MapTouchHandler;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteOpener;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLSurfaceView.Renderer of the cockpit screen: it owns the screens (big values, 2D terrain
 * map, small values, geo map, notepad), draws the active one and keeps the screen-wide GL
 * scale (GL units, pixels, millimetres), the cutout and rounded-corner paddings and the
 * colours shared by all screens. views.FIFRenderer is its older form.
 */
public class GlScreenRenderer implements GLSurfaceView.Renderer
{
	public	static	final	int		SCREEN_BIG_VALUES = 0;
	public	static	final	int		SCREEN_TERRAIN_MAP = 1;
	public	static	final	int		SCREEN_SMALL_VALUES = 2;
	public	static	final	int		SCREEN_GEO_MAP = 3;
	public	static	final	int		SCREEN_NOTEPAD = 4;
	/** The order a swipe goes through the screens; each is shown when its setting is on (loadScreenAvailable). */
	public	static	final	int[]	screensOrder = new int[] { SCREEN_BIG_VALUES, SCREEN_TERRAIN_MAP, SCREEN_GEO_MAP, SCREEN_SMALL_VALUES, SCREEN_NOTEPAD };
	/**
	 * Indexed by position in screensOrder, not by screen constant: index 2 is the geo map and
	 * index 3 the small values.
	 */
	private	static	final	boolean[] screensAvailable = new boolean[] { true, true, true, true, true };

	public	static	final	int		COLOR_NAV1_INT = Color.rgb(0, 255, 255);
	public	static	final	int		COLOR_NAV2_INT = Color.rgb(255, 215, 0);
	public	static	final	int		COLOR_ROUTE_INT = Color.rgb(255, 76, 255);

	public	static	final	int		CRS_WIDTH = 0;
	public	static	final	int		BRG1_WIDTH = 1;
	public	static	final	int		ROUTE_WIDTH = 2;
	public	static	final	int		TRACK_WIDTH = 3;
	public	static	final	int		HP_WIDTH = 4;
	public	static	final	int		BRG2_WIDTH = 5;
	// The ruler, zoom circle and glide range lines (GeoMap, TerrainMap2D and the customize screen use types 6 to 8).
	public	static	final	int		RULER_WIDTH = 6;
	public	static	final	int		ZOOM_CIRCLE_WIDTH = 7;
	public	static	final	int		GLIDE_RANGE_WIDTH = 8;
	private static final String[]	WIDTH_KEYS = { "CRSLineWidth", "BRG1LineWidth", "RouteLineWidth", "TrackLineWidth", "HPLineWidth", "BRG2LineWidth",
			"RulerLineWidth", "ZoomCircleLineWidth", "GlideRangeLineWidth" };
	/**
	 * Indexed by the width types 0 to 8 and kept the same length as WIDTH_KEYS; WIDTH_NUM follows
	 * from this array.
	 */
	private static final float[]	DEF_LINE_WIDTHS = { 0.008f, 0.007f, 0.010f, 0.007f, 0.007f, 0.007f, 0.007f, 0.008f, 0.008f };
	public	static	final	int		WIDTH_NUM = DEF_LINE_WIDTHS.length;

	/**
	 * Final references, but loadStaticPreferences overwrites their values, and every screen shares
	 * them.
	 */
	private static final ColorRgba	mBackgroundColorDay = new ColorRgba(0.4f, 0.4f, 0.4f, 1.f);
	private static final ColorRgba	mMaxColorDay = new ColorRgba(0.5f, 0.5f, 0.5f, 1.f);
	private static final ColorRgba	mFrameColorDay = new ColorRgba(0.9f, 0.9f, 0.9f, 1.f);

	public	static	float		screenRatio = 1.0f;
	public	static	float		maxVisibleX = 0, maxVisibleY = 0;
	public	static	int			screenWidthPx = 1, screenHeightPx = 1;
	/** Millimetres per GL unit. */
	public	static	float		glToMm = 1.f;
	/** Pixels per GL unit, 0 until the first surface change. */
	public	static	float		glToPixels = 0;
	public	static	float		xDpi = 1.0f;
	public	static	boolean		isPortrait = true;
	public	static	boolean		stencilConfigOK = true;
	public	static	int			mLabelIndexBufferLength;
	public	static	ByteBuffer	mLabelIndexBuffer;

	private static GLSurfaceView	glView = null;
	private static boolean			renderWhenDirty = true;
	private static boolean			mapObjectLabelOutlined = true;
	/**
	 * Posts to the main looper, so a delayed render can be asked for from any thread.
	 */
	private static final Handler	delayHandler = new Handler(Looper.getMainLooper());
	private static final Runnable	delayedRender = GlScreenRenderer::requestRenderIfDirty;
	private static int				statusBarHeight = 0;
	private static int				cutoutLeft = 0, cutoutRight = 0, cutoutTop = 0;
	/** The screens draw over the display cutout: no cutout offsets. */
	private static boolean			drawOverCutout = false;
	private static int				cornerTopLeft = 0, cornerTopRight = 0, cornerBottomLeft = 0, cornerBottomRight = 0;

	public		InstrumentPanelRenderer		bigValues;
	public		TerrainMap2D			terrainMap;
	public		SmallIlsPanel			smallValues;
	public		GeoMap					geoMap;
	public		NotepadScreen			notepad;

	private final FIFActivity		owner;
	private final MapTouchHandler	touchEngine;
	private final NotamTimeFilter	displayTime;
	/**
	 * Volatile because the UI thread writes these and the GL thread reads them in onDrawFrame.
	 */
	private volatile int			screenType = SCREEN_GEO_MAP;
	private volatile boolean		reloadScreen = false;
	private volatile boolean		screenReady = false;

	public GlScreenRenderer(NavigationState navEngine, FIFActivity owner, MapTouchHandler touch, NotamTimeFilter dt)
	{
		this.owner = owner;
		touchEngine = touch;
		displayTime = dt;
		bigValues = new InstrumentPanelRenderer(navEngine, owner, touch);
		terrainMap = new TerrainMap2D(navEngine, owner, touch, dt);
		smallValues = new SmallIlsPanel(navEngine, owner, touch);
		geoMap = new GeoMap(navEngine, owner, touch, dt);
		notepad = new NotepadScreen(navEngine, owner, touch);
		SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(owner);
		// A stored value that is not a number keeps the geo map. The number itself is not
		// range-checked.
		try { screenType = Integer.parseInt(prefs.getString("screendisplaying", "" + SCREEN_GEO_MAP)); } catch (NumberFormatException e) {}
		if (screenType == SCREEN_NOTEPAD && !gps.ils.vor.glasscockpit.tools.LicenceManager.isNewFeaturesOk())
			screenType = SCREEN_GEO_MAP;	// the notepad is a new feature
		// The statics may still hold the size from an earlier renderer. Resetting them to 1 makes
		// the first onSurfaceChanged see a change and lay out the screen.
		screenWidthPx = 1;
		screenHeightPx = 1;
		initLabelIndexBuffer();
	}

	// ---- render requests ----

	public static void setGlView(GLSurfaceView view) { glView = view; }

	/** Renders once now when the view renders only on request; a continuous view needs nothing. */
	public static void requestRenderIfDirty()
	{
		if (renderWhenDirty && glView != null)
			glView.requestRender();
	}

	public static void requestRender()
	{
		if (glView != null)
			glView.requestRender();
	}

	public static void requestRefresh()
	{
		requestRender();
	}

	/** A later render, e.g. when data being loaded in the background may be ready by then. */
	public static void requestRenderDelayed(int delayMs)
	{
		// Only the one shared Runnable is posted, so repeated calls merge into a single render
		// delayMs after the last call.
		delayHandler.removeCallbacks(delayedRender);
		delayHandler.postDelayed(delayedRender, delayMs);
	}

	public static void setRenderWhenDirty(boolean whenDirty)
	{
		renderWhenDirty = whenDirty;
		if (glView != null)
			glView.setRenderMode(whenDirty ? GLSurfaceView.RENDERMODE_WHEN_DIRTY : GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	// ---- unit conversions ----

	/** GL size in pixels, at least one pixel so thin lines stay visible. */
	public static float glToPx(float glSize)
	{
		// The scale is increased by 0.5 before multiplying, and the result is never below 1 px.
		// With 709 px per GL unit, 0.01 gives 7.1 px and 0.001 gives 1 px.
		float pixelSize = glSize * (glToPixels + 0.5f);
		return pixelSize < 1.0f ? 1.0f : pixelSize;
	}

	public static float pxToGl(float pixels)
	{
		// Needs a laid-out surface. While glToPixels is still 0 the result is infinite, or NaN for
		// 0 pixels.
		return pixels / glToPixels;
	}

	/** A GL size at least minPx pixels large. */
	public static float minSize(float glSize, int minPx)
	{
		return clampToMinSize(glSize, minPx);
	}

	public static float clampToMinSize(float glSize, float minPx)
	{
		// At 709 px per GL unit and minPx 3, glSize 0.002 (1.42 px) becomes 3/709 = 0.0042, while
		// 0.01 (7.1 px) stays as it is.
		return glToPx(glSize) < minPx ? pxToGl(minPx) : glSize;
	}

	public static float ensureMinPixelSize(float glSize, float minPx)
	{
		return clampToMinSize(glSize, minPx);
	}

	public static float mmToGl(float mm)
	{
		return mm / glToMm;
	}

	public static float mms(float mm)
	{
		return mmToGl(mm);
	}

	public static float dpToGl(float dp)
	{
		// With a density of 2.75, 10 dp is 27.5 px, which is 0.039 GL at 709 px per GL unit.
		return pxToGl(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	// ---- line widths ----

	public static float getDefaultWidth(int widthType)
	{
		// Out-of-range types throw here, whereas getWidthPreferenceKey returns an empty key for
		// them.
		return DEF_LINE_WIDTHS[widthType];
	}

	public static String getWidthPreferenceKey(int widthType)
	{
		return widthType >= 0 && widthType < WIDTH_NUM ? "AllMaps" + WIDTH_KEYS[widthType] : "";
	}

	/** Line width factor (of the map diagonal) stored for the width type. */
	public static float getLineWidth(SharedPreferences prefs, int widthType)
	{
		String key = getWidthPreferenceKey(widthType);
		// An unknown type has no key and gets width 0.
		if (key.isEmpty())
			return 0.0f;
		// The key is the name with an "AllMaps" prefix, e.g. "AllMapsRouteLineWidth", which
		// defaults to 0.010.
		return prefs.getFloat(key, getDefaultWidth(widthType));
	}

	public static float loadLineWidth(SharedPreferences prefs, int widthType)
	{
		return getLineWidth(prefs, widthType);
	}

	/** Whether the course line is drawn for NAV1: final approach, route waypoint or other waypoint. */
	public static boolean isCourseDisplayed(boolean finalApp, boolean wpt, boolean route)
	{
		geo.NavItem nav1 = NavigationState.nav1;
		if (nav1 == null)
			return false;
		if (geo.NavItem.isLandingItem(nav1.itemType))
			return finalApp;
		if (RouteOpener.isActive())
			return route;
		return wpt;
	}

	// ---- colours ----

	/** Screens other than the geo map cap the grey background at 0.5. */
	public static ColorRgba getBackgroundColor(int screen)
	{
		// These are the shared static objects, so callers must not change them. With a day
		// brightness of 0.7, the other screens get 0.5 and the geo map keeps 0.7.
		if (screen != SCREEN_GEO_MAP && mBackgroundColorDay.r > mMaxColorDay.r)
			return mMaxColorDay;
		return mBackgroundColorDay;
	}

	public static ColorRgba backgroundColorFor(int screen)
	{
		return getBackgroundColor(screen);
	}

	public static ColorRgba getThemeColor(int screen)
	{
		return getBackgroundColor(screen);
	}

	/** The colour map colours are blended towards: the geo map background. */
	public static ColorRgba getBlendColor()
	{
		return getBackgroundColor(SCREEN_GEO_MAP);
	}

	public static ColorRgba getFrameColorDay()
	{
		return mFrameColorDay;
	}

	/** Background and frame brightness from the settings; a value that does not parse keeps the default. */
	public static void loadStaticPreferences(SharedPreferences prefs)
	{
		mapObjectLabelOutlined = prefs.getBoolean("mapObjectLabelOutlined", true);
		drawOverCutout = prefs.getBoolean("ScreenLabelDrawOverCutout", false);
		// Applied at once: the render mode switches when a view is already set.
		setRenderWhenDirty(prefs.getBoolean("renderWhenDirty", true));
		float m = 0.4f;
		// There is no range check, so any number that parses becomes the grey level.
		try { m = Float.parseFloat(prefs.getString("backgroundBrightnessDay", Float.toString(m))); } catch (Exception e) {}
		mBackgroundColorDay.set(m, m, m, 1.f);
		m = 0.9f;
		try { m = Float.parseFloat(prefs.getString("frameBrightnessDay", Float.toString(m))); } catch (Exception e) {}
		mFrameColorDay.set(m, m, m, 1.f);
	}

	/** The text style of map object labels: outlined or plain. */
	public static GlTextLabel createOutlineParams()
	{
		return mapObjectLabelOutlined ? new GlTextLabel(true, 0.3f, 32) : new GlTextLabel();
	}

	// ---- status bar, cutouts and rounded corners ----

	public static void setStatusBarHeight(int px) { statusBarHeight = px; }

	public static int getStatusBarHeight() { return statusBarHeight; }

	/** Display cutouts: the largest extent on each side wins (a cutout lies on one side). */
	public static void setCutouts(Activity activity, List<Rect> rects)
	{
		// Each call starts again from zero. A rect touching the top edge gives its bottom, one
		// touching the left edge gives its right, and one ending at the display width gives its
		// width. A corner rect can count for two sides.
		cutoutLeft = cutoutRight = cutoutTop = 0;
		int widthPx = activity.getResources().getDisplayMetrics().widthPixels;
		for (Rect rect : rects)
		{
			if (rect.top == 0 && rect.bottom > 0 && cutoutTop < rect.bottom)
				cutoutTop = rect.bottom;
			if (rect.left == 0 && rect.right > 0 && cutoutLeft < rect.right)
				cutoutLeft = rect.right;
			if (rect.right == widthPx && rect.left < rect.right && cutoutRight < rect.right - rect.left)
				cutoutRight = rect.right - rect.left;
		}
	}

	/** Side paddings apply in landscape to the screens 0-3, the top padding in portrait to 0 and 2. */
	private static boolean useSidePadding(int screen)
	{
		// Screens 0 to 3 are all but the notepad. cutoutTopOffset pads only screens 0 (big values)
		// and 2 (small values).
		return !isPortrait && screen >= 0 && screen <= 3;
	}

	public static float cutoutLeftOffset(int screen)
	{
		// Pixels turned into GL units: an 80 px cutout at 709 px per GL unit is 0.113. The offset
		// is 0 while drawing over the cutout, before the scale is known, or for an unpadded
		// screen.
		return drawOverCutout || cutoutLeft == 0 || glToPixels == 0 || !useSidePadding(screen) ? 0.0f : cutoutLeft / glToPixels;
	}

	public static float cutoutRightOffset(int screen)
	{
		return drawOverCutout || cutoutRight == 0 || glToPixels == 0 || !useSidePadding(screen) ? 0.0f : cutoutRight / glToPixels;
	}

	public static float cutoutTopOffset(int screen)
	{
		return drawOverCutout || cutoutTop == 0 || glToPixels == 0 || !isPortrait || (screen != 0 && screen != 2) ? 0.0f : cutoutTop / glToPixels;
	}

	public static float getLeftPadding(int screen) { return cutoutLeftOffset(screen); }

	public static float getRightPadding(int screen) { return cutoutRightOffset(screen); }

	public static float getTopPadding(int screen) { return cutoutTopOffset(screen); }

	/** Rounded display corners in pixels (0 where the display has none). */
	public static void setRoundedCorners(int topLeftPx, int topRightPx, int bottomLeftPx, int bottomRightPx)
	{
		cornerTopLeft = topLeftPx;
		cornerTopRight = topRightPx;
		cornerBottomLeft = bottomLeftPx;
		cornerBottomRight = bottomRightPx;
	}

	private static float pxToGlOrZero(int px) { return px == 0 || glToPixels == 0 ? 0.0f : px / glToPixels; }

	public static float getRoundedCornerTopLeftGl() { return pxToGlOrZero(cornerTopLeft); }

	public static float getRoundedCornerTopRightGl() { return pxToGlOrZero(cornerTopRight); }

	public static float getRoundedCornerBottomLeftGl() { return pxToGlOrZero(cornerBottomLeft); }

	public static float getRoundedCornerBottomRightGl() { return pxToGlOrZero(cornerBottomRight); }

	public static float getRoundedCornerBottomLeftPx() { return cornerBottomLeft; }

	public static float getRoundedCornerBottomRightPx() { return cornerBottomRight; }

	public static float topLeftCornerSize() { return getRoundedCornerTopLeftGl(); }

	public static float topRightCornerSize() { return getRoundedCornerTopRightGl(); }

	public static float bottomLeftCornerSize() { return getRoundedCornerBottomLeftGl(); }

	/** The largest rounded corner, kept free around the labels at the screen edge. */
	public static float getScreenPadding()
	{
		return Math.max(Math.max(getRoundedCornerTopLeftGl(), getRoundedCornerTopRightGl()),
				Math.max(getRoundedCornerBottomLeftGl(), getRoundedCornerBottomRightGl()));
	}

	// ---- GL scale ----

	/** Half-extent of the visible GL area: the shorter side is 1.65 / (long/short pixel ratio). */
	public static void computeMaxVisible(int widthPx, int heightPx)
	{
		// The long side's half-extent is always 1.65. At 1080x2340: X = 1.65/2.167 = 0.762, Y =
		// 1.65 and glToPixels = 709. At 2340x1080, X = 1.65, Y = 0.762 and the scale is again 709.
		screenRatio = (float) widthPx / heightPx;
		if (widthPx < heightPx)
		{
			maxVisibleX = 1.65f / ((float) heightPx / widthPx);
			maxVisibleY = maxVisibleX / screenRatio;
		}
		else
		{
			maxVisibleY = 1.65f / ((float) widthPx / heightPx);
			maxVisibleX = maxVisibleY * screenRatio;
		}
		// A square screen counts as portrait.
		isPortrait = screenRatio <= 1.0f;
		// 200 is used only when the width is 0.
		glToPixels = maxVisibleX > 0 ? widthPx / (2 * maxVisibleX) : 200;
		// glToMm keeps its last value until setScreenDpi gives a dpi above 1. At 400 dpi, 1080 px
		// is 68.6 mm, so glToMm = 68.6/1.523 = 45 mm per GL unit.
		if (maxVisibleX > 0 && xDpi > 1)
			glToMm = widthPx / (xDpi / 2.54f) * 10 / (2 * maxVisibleX);
	}

	public static void setScreenDpi(float dpi) { xDpi = dpi; }

	/** Two triangles of a label quad: 0,1,2 and 1,2,3. */
	private static void initLabelIndexBuffer()
	{
		byte[] indices = new byte[]{ 0, 1, 2, 1, 2, 3};
		mLabelIndexBufferLength = indices.length;
		mLabelIndexBuffer = ByteBuffer.allocateDirect(mLabelIndexBufferLength);
		// put leaves the position at 6, so it is rewound to let GL read from the first index. The
		// Buffer cast binds the call to Buffer.position on every JDK.
		mLabelIndexBuffer.put(indices);
		((Buffer) mLabelIndexBuffer).position(0);
	}

	// ---- screens ----

	public int getScreenType() { return screenType; }

	public void setScreenType(int type)
	{
		screenType = type;
		// Stored as a string because the constructor reads it with getString and parseInt.
		androidx.preference.PreferenceManager.getDefaultSharedPreferences(owner).edit().putString("screendisplaying", "" + type).apply();
		// The layout itself runs on the GL thread before the next frame.
		reloadScreen = true;
		requestRender();
	}

	/**
	 * The screen flags follow screensOrder positions. The notepad is off without the new features;
	 * if every screen ends up off, all of them are on so at least one can be shown.
	 */
	public static void loadScreenAvailable(SharedPreferences prefs)
	{
		screensAvailable[0] = prefs.getBoolean("screenBigCompass", false);
		screensAvailable[1] = prefs.getBoolean("screenTerrain", true);
		screensAvailable[2] = prefs.getBoolean("screenTopo", true);
		screensAvailable[3] = prefs.getBoolean("screenSmallCompass", true);
		// The defaults differ: the big compass screen is off unless it has been set.
		screensAvailable[4] = prefs.getBoolean("screenNotepad", true) && gps.ils.vor.glasscockpit.tools.LicenceManager.isNewFeaturesOk();
		boolean anyEnabled = false;
		for (boolean available : screensAvailable)
			anyEnabled |= available;
		if (!anyEnabled)
			java.util.Arrays.fill(screensAvailable, true);
	}

	/** Shows the next available screen of screensOrder (direction 1) or the one before (-1), going round. */
	public void switchScreen(int direction)
	{
		loadScreenAvailable(androidx.preference.PreferenceManager.getDefaultSharedPreferences(owner));
		// A screen missing from screensOrder counts as position 0.
		int index = 0;
		for (int i = 0; i < screensOrder.length; i++)
			if (screensOrder[i] == screenType)
				index = i;
		// Starts at 1, so the current screen is skipped. If no other screen is available, nothing
		// changes. Adding the length keeps the index non-negative for direction -1; from the geo
		// map (position 2), -1 goes to the terrain map.
		for (int i = 1; i < screensOrder.length; i++)
		{
			int next = (index + direction * i + screensOrder.length) % screensOrder.length;
			if (screensAvailable[next])
			{
				setScreenType(screensOrder[next]);
				return;
			}
		}
	}

	public boolean isScreenReady() { return screenReady; }

	public NotamTimeFilter getDisplayTime() { return displayTime; }

	/** The active screen is laid out again on the GL thread before the next frame. */
	public void markReloadScreen()
	{
		reloadScreen = true;
		requestRender();
	}

	/** After NAV1/NAV2 or the route changed: each screen rebuilds its NAV label (the geo map as it is laid out again). */
	public void resetAllScreens()
	{
		bigValues.invalidateTextLabel();
		terrainMap.updateRouteLabels();
		smallValues.markRouteTextDirty();
		markReloadScreen();
	}

	/** On every new fix (and a data refresh) the laid out map's layers follow the position, the vertical cut too. */
	public void clearScreenCache()
	{
		if (screenType == SCREEN_GEO_MAP && screenReady)
			geoMap.updateLayers();
		else if (screenType == SCREEN_TERRAIN_MAP && screenReady)
			terrainMap.updatePosition();
		markReloadScreen();
	}

	public void reloadPreferences()
	{
		terrainMap.loadPreferences();
		geoMap.loadPreferences();
		smallValues.loadPreferences();
		markReloadScreen();
	}

	/** Airspace entry and exit distances shown in the vertical cut. */
	public void onAirspaceTouch(AirspaceItem airspace, float entryDistM, float exitDistM)
	{
		if (screenType == SCREEN_GEO_MAP)
			geoMap.handleAirspaceTouch(airspace, entryDistM, exitDistM);
		else if (screenType == SCREEN_TERRAIN_MAP)
			terrainMap.selectAirspace(airspace, entryDistM, exitDistM);
	}

	public void highlightAirspace(AirspaceItem airspace, float latitude, float longitude)
	{
		if (screenType == SCREEN_GEO_MAP)
			geoMap.highlightAirspace(airspace, latitude, longitude);
		requestRenderIfDirty();
	}

	/**
	 * The NOTAM filter the active map loaded its objects with (a copy; the geo map's unless the
	 * terrain map shows), or null before the first load.
	 */
	public NotamSearchSettings getActiveObjects()
	{
		return (screenType == SCREEN_TERRAIN_MAP ? terrainMap.mObjects : geoMap.mObjects).getNotamFilter();
	}

	/** Highlights the warned airspace on the active map while the warning's info message shows. */
	public void setAirspaceFilter(AirspaceWarning warning, int infoDlgId)
	{
		if (screenType == SCREEN_TERRAIN_MAP)
			terrainMap.mAirspaces.highlightAirspace(warning, infoDlgId);
		else if (screenType == SCREEN_GEO_MAP)
			geoMap.mAirspaces.highlightAirspace(warning, infoDlgId);
		requestRenderIfDirty();
	}

	/** True while the geo map is moved by hand, away from the aircraft. */
	public boolean isMapCentered()
	{
		return screenType == SCREEN_GEO_MAP && geoMap.mMapCoordinates.isManual();
	}

	/** Puts the moved geo map back on the aircraft. */
	public void centerOnAircraft()
	{
		if (isMapCentered())
			geoMap.toggleCenterLock();
		requestRenderIfDirty();
	}

	public void refresh(boolean justMapSettings)
	{
		terrainMap.refreshMapObjects(justMapSettings);
		markReloadScreen();
	}

	public void onPause()
	{
		geoMap.onPause();
	}

	public void onResume()
	{
		geoMap.onResume();
	}

	private void layoutScreen(GL10 gl)
	{
		// The touch area and cleared actions are set before the screen lays itself out.
		touchEngine.setMaxGl(maxVisibleX, maxVisibleY);
		touchEngine.clearActions();
		switch (screenType)
		{
			case SCREEN_BIG_VALUES:
				bigValues.onScreenChanged(screenRatio, maxVisibleX, maxVisibleY);
				break;
			case SCREEN_TERRAIN_MAP:
				terrainMap.mRoute.updateOrthodromes();	// the waypoints of the running or edited route
				terrainMap.onLayoutChanged(screenRatio, maxVisibleX, maxVisibleY);
				break;
			case SCREEN_SMALL_VALUES:
				smallValues.onScreenChanged(screenRatio, maxVisibleX, maxVisibleY);
				break;
			case SCREEN_GEO_MAP:
				geoMap.mRoute.updateOrthodromes();
				geoMap.updateMapLayers(screenRatio, maxVisibleX, maxVisibleY);
				break;
			case SCREEN_NOTEPAD:
				notepad.setScreenSize(screenRatio, maxVisibleX, maxVisibleY);
				break;
		}
		// Set even for an unknown screen type.
		screenReady = true;
	}

	/** Viewport and projection; the x axis is mirrored because the camera looks from -z. */
	private static void setProjection(GL10 gl)
	{
		// The eye is at z = -5 and the planes are 3 and 7 away, so only z between -2 and 2 is
		// drawn. At z = 0 the long half-extent is 5/3 = 1.667, just beyond maxVisible's 1.65.
		gl.glViewport(0, 0, screenWidthPx, screenHeightPx);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		if (screenRatio <= 1.0f)
			gl.glFrustumf(screenRatio, -screenRatio, -1, 1, 3, 7);
		else
			gl.glFrustumf(1, -1, -1 / screenRatio, 1 / screenRatio, 3, 7);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		// A new surface means a new GL context: textures and buffers of the old one are gone, so
		// each screen reloads or drops its own here.
		CockpitDisplayRenderer.loadGlTexture(gl);	// glyphs of the runway numbers
		gps.ils.vor.glasscockpit.opengl.MapButtonRenderer.loadGlTexture(gl, owner);	// map buttons and object symbols
		terrainMap.resetGlResources(gl);
		geoMap.draw(gl);	// drops the geo map's textures and buffers of the old surface
		smallValues.releaseGl(gl);
		bigValues.releaseTextures(gl);
		notepad.refreshPageLabel();
		ColorRgba c = getBackgroundColor(screenType);
		gl.glClearColor(c.r, c.g, c.b, c.a);
		gl.glClearDepthf(1.0f);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int widthPx, int heightPx)
	{
		// The screen is laid out only when the size changes; other changes go through
		// reloadScreen.
		boolean changed = screenWidthPx != widthPx || screenHeightPx != heightPx;
		screenWidthPx = widthPx;
		screenHeightPx = heightPx;
		computeMaxVisible(widthPx, heightPx);
		touchEngine.setScreenSize(owner, widthPx, heightPx);
		setProjection(gl);
		if (changed)
			layoutScreen(gl);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		// A reload asked for on another thread runs here, on the GL thread.
		if (reloadScreen)
		{
			// Cleared before the layout, so a request made during it is kept for the next frame.
			reloadScreen = false;
			layoutScreen(gl);
		}
		ColorRgba col = getBackgroundColor(screenType);
		gl.glClearColor(col.r, col.g, col.b, col.a);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		GLU.gluLookAt(gl, 0, 0, -5, 0, 0, 0, 0, 1, 0);
		switch (screenType)
		{
			case SCREEN_BIG_VALUES: bigValues.draw(gl); break;
			case SCREEN_TERRAIN_MAP: terrainMap.draw(gl); break;
			case SCREEN_SMALL_VALUES: smallValues.draw(gl); break;
			case SCREEN_GEO_MAP: geoMap.drawMap(gl); break;
			case SCREEN_NOTEPAD: notepad.draw(gl); break;
		}
		// Left enabled after every frame, whatever the screen's draw changed.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
