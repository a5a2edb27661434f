/*
 * Implements the GLSurfaceView renderer that owns five screen objects and routes drawing, layout,
 * touch and data-change calls to the one that screenType selects. The GL thread drives
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame. A size change, or a reload posted from
 * another thread, recomputes the GL-to-pixel and GL-to-millimetre factors and lays out the active
 * screen. A java.util.Timer started by onResume and cancelled by onPause runs every 500 ms to
 * request redraws and run periodic geo-map checks. Static fields hold geometry, cutout padding,
 * colors and line-width settings that other drawing classes read, and static helpers load bitmaps
 * into GL textures.
 */
package gps.ils.vor.glasscockpit.views;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.MapObjectsDisplayTime;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;
import gps.ils.vor.glasscockpit.dlgs.InfoEngine;
import gps.ils.vor.glasscockpit.opengl.FIFSurfaceView;
import gps.ils.vor.glasscockpit.opengl.GLColor;
import gps.ils.vor.glasscockpit.opengl.OpenGLAirspaces;
import gps.ils.vor.glasscockpit.opengl.OpenGLAnalog;
import gps.ils.vor.glasscockpit.opengl.OpenGLBattery;
import gps.ils.vor.glasscockpit.opengl.OpenGLCompass;
import gps.ils.vor.glasscockpit.opengl.OpenGLDatabaseObjects;
import gps.ils.vor.glasscockpit.opengl.OpenGLLabel;
import gps.ils.vor.glasscockpit.opengl.OpenGLMapLabel;
import gps.ils.vor.glasscockpit.opengl.OpenGLMapObjectText;
import gps.ils.vor.glasscockpit.opengl.OpenGLMarkerBeacons;
import gps.ils.vor.glasscockpit.opengl.OpenGLPicture;
import gps.ils.vor.glasscockpit.opengl.OpenGLRadar;
import gps.ils.vor.glasscockpit.opengl.OpenGLSystemIcons;
import gps.ils.vor.glasscockpit.opengl.ScreenGeoMap;
import gps.ils.vor.glasscockpit.opengl.ScreenTerrainMap;
import gps.ils.vor.glasscockpit.opengl.ScreenValuesILS;
import gps.ils.vor.glasscockpit.opengl.ScreenValuesSmallILS;
import gps.ils.vor.glasscockpit.opengl.ScreenlNotepad;
import gps.ils.vor.glasscockpit.tools.AirspaceWarningItem;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.RouteEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

//////////////////////////////////////////////////////////////////////
//
//	FIFRenderer.java - implements OpenGL ES functions
//
//////////////////////////////////////////////////////////////////////

public class FIFRenderer implements GLSurfaceView.Renderer
{
	public	FIFSurfaceView				surfaceView;

	private Context						appContext;
	private TouchEventEngine			touchEngine;
	public View							appView;
	private MapObjectsDisplayTime		displayTime;
	/**
	 * Stays null until setHandler is called; the progress messages sent from the timer and from
	 * onSurfaceChanged are passed to it.
	 */
	private Handler						activityHandler = null;

	public	static	final	int			SCREEN_BIG_VALUES = 0;
	public	static	final	int			SCREEN_TERRAIN_MAP = 1;
	public	static	final	int			SCREEN_SMALL_VALUES = 2;
	public	static	final	int			SCREEN_GEO_MAP = 3;
	public	static	final	int			SCREEN_NOTEPAD = 4;
	/**
	 * Volatile because the UI thread, the GL thread, the timer thread and the highlight threads
	 * all read it. Every dispatch method switches on it, so changing it redirects all later calls
	 * at once.
	 */
	private	volatile	int				screenType = SCREEN_GEO_MAP;
	/**
	 * The order in which screens are listed by getAllScreenNames and getScreenName. It differs
	 * from the constant values: position 2 holds SCREEN_GEO_MAP (3) and position 3 holds
	 * SCREEN_SMALL_VALUES (2).
	 */
	public	static	final	int[]	screensOrder = new int[] { SCREEN_BIG_VALUES, SCREEN_TERRAIN_MAP, SCREEN_GEO_MAP, SCREEN_SMALL_VALUES, SCREEN_NOTEPAD };
	/**
	 * Indexed by the screen-type constant, not by position in screensOrder; loadScreenAvailable
	 * fills index 1 from "screenTerrain" and index 3 from "screenTopo".
	 */
	private	static	final	boolean[] screensAvailable = new boolean[] {true, true, true, true, true};
	private	static	final	long	TIMER_CHECK_INTERVAL = 500;
	public static	final	int		SCALE_VIBRATE_TIME = 50;
	/**
	 * Minimum time since the last frame before the timer asks for a redraw. Because it is shorter
	 * than the 500 ms timer period, an idle dirty-mode display is still repainted about twice a
	 * second.
	 */
	private static final long		MIN_REDRAW_INTERVAL = 400;
	/**
	 * Written on the GL thread in onDrawFrame and read on the timer thread to decide whether a
	 * redraw is needed.
	 */
	private long					lastDrawTime = 0;
	private Timer					redrawTimer = null;
	private OpenGLPicture			geo90Picture = null;
	/**
	 * Set by postReloadScreen on any thread and consumed by the next onDrawFrame, so the relayout
	 * runs on the GL thread with the context current.
	 */
	private volatile boolean		reloadScreen = false;

	/**
	 * Equals the highest screen-type constant, SCREEN_NOTEPAD.
	 */
	public		static	final	int			MAX_SCREEN = 4;

	public		ScreenValuesILS			bigValues;
	public		ScreenTerrainMap		terrainMap;
	public		ScreenValuesSmallILS	smallValues;
	public		ScreenGeoMap			geoMap;
	public		ScreenlNotepad			notepad;

	public static final int WHITE_BACKGROUND_DAY = 2;
	public static final int DARK_BACKGROUND_DAY = 1;
	public static final int WHITE_BACKGROUND_NIGHT = 2;
	public static final int DARK_BACKGROUND_NIGHT = 1;

	private static boolean		mapObjectLabelOutlined = true;

	public	static	final	GLColor		COLOR_NAV1_GL = new GLColor(0.0f,1.0f,1.0f,1.0f);
	public	static	final	int			COLOR_NAV1_INT = Color.rgb(0, 255, 255);


	public	static	final	GLColor		COLOR_NAV2_GL = new GLColor(1.0f,0.84313725f,0.0f,1.0f);
	public	static	final	int			COLOR_NAV2_INT = Color.rgb(255, 215, 0);

	public	static	final	GLColor		COLOR_ROUTE_GL = new GLColor(1.0f,0.3f,1.0f,1.0f);
	public	static	final	int			COLOR_ROUTE_INT = Color.rgb(255, 76, 255);


	public	static	final	int			CRS_WIDTH = 0;
	public	static	final	int			BRG1_WIDTH = 1;
	public	static	final	int			ROUTE_WIDTH = 2;
	public	static	final	int			TRACK_WIDTH = 3;
	public	static	final	int			HP_WIDTH = 4;
	public	static	final	int			BRG2_WIDTH = 5;

	private static final GLColor 	mBackgroundColorDay = new GLColor(0.4f,0.4f,0.4f,1.f);
	private static final GLColor 	mMaxColorDay = new GLColor(0.5f,0.5f,0.5f,1.f);
	private static final GLColor 	mFrameColorDay = new GLColor(0.9f,0.9f,0.9f,1.f);
	/**
	 * Default line-width factors, indexed by the *_WIDTH constants CRS_WIDTH..BRG2_WIDTH.
	 * getLineWidthKoef falls back to these values when no preference is stored.
	 */
	private static final float[] DEF_LINE_WIDTHS = new float[] {
			0.008f,		// CRS
			0.007f,		// BRG1
			0.010f,		// ROUTE
			0.007f,		// TRACK
			0.007f,		// HP
			0.007f		// BRG2
						};
	public	static final int WIDTH_NUM = DEF_LINE_WIDTHS.length;

	public static final int MIN_ICON_SIZE_PX = 18;
	public static final float TRK_UNIT_RECT_SIZE = 0.6f;
	public static final int MIN_NORTH_HALF_SIZE_PX = 20;
	public static final float TRK_RATIO = 2.5f;
	public static final int MIN_AIRCRAFT_SIZE_PX = 15;
	/**
	 * Width divided by height of the GL surface; it is below 1 in portrait and above 1 in
	 * landscape, and it picks the frustum branch in setOriginalGLSettings.
	 */
	public	static	float		screenRatio = 1.0f;
	/**
	 * Half-extents of the visible area in GL units, set by getMaxVisibleXY. The longer screen side
	 * always gets 1.65.
	 */
	public	static	float		maxVisibleX = 0, maxVisibleY = 0;
	/**
	 * Start at 1 so that the first onSurfaceChanged sees a size change and performs the full
	 * layout.
	 */
	public	static	int			screenWidthPx = 1, screenHeightPx = 1;
	public	static	float		glToMm = 1.f;			// koeficient pre switching z gl na mm a naspat
	/**
	 * Pixels per GL unit. It stays 0 until the first layout, and the cutout getters test for that
	 * before dividing by it.
	 */
	public	static	float		glToPixels = 0;

	public	static	float		xDpi = 1.0f;			// DPI of screen width
	public	static	int			diagonal = 1000;

	public	static	final	float	COLOR_HB_R = 0.2265625f;
	public	static	final	float	COLOR_HB_G = 0.37109375f;
	public	static	final	float	COLOR_HB_B = 0.80078125f;
	public	static	final	float	COLOR_HB_OUTLINE_R = 0.390625f;
	public	static	final	float	COLOR_HB_OUTLINE_G = 0.7421875f;
	public	static	final	float	COLOR_HB_OUTLINE_B = 1.f;
	public	static	final	float	COLOR_OK_R = 0;
	public	static	final	float	COLOR_OK_G = 1.f;
	public	static	final	float	COLOR_OK_B = 0;
	public	static	final	float	COLOR_BAD_R = 1.f;
	public	static	final	float	COLOR_BAD_G = 0;
	public	static	final	float	COLOR_BAD_B = 0;
	public	static	final	float	COLOR_OUT_OF_RANGE_R = 1.f;
	public	static	final	float	COLOR_OUT_OF_RANGE_G = 0.50f;
	public	static	final	float	COLOR_OUT_OF_RANGE_B = 0;
	public	static	final	float	COLOR_COURSE_R = 0.4453125f;
	public	static	final	float	COLOR_COURSE_G = 0.63671875f;
	public	static	final	float	COLOR_COURSE_B = 0.09765625f;
	public	static	final	float	COLOR_TREND_R = 0.859375f;
	public	static	final	float	COLOR_TREND_G = 0.078125f;
	public	static	final	float	COLOR_TREND_B = 0.234375f;
	public	static	final	float	COLOR_SELECTED_R = 0.96484375f;
	public	static	final	float	COLOR_SELECTED_G = 0.78125f;
	public	static	final	float	COLOR_SELECTED_B = 0.11328125f;
	public	static	final	float	COLOR_DTK_O_R = 0.00f;
	public	static	final	float	COLOR_DTK_O_G = 0.10f;
	public	static	final	float	COLOR_DTK_O_B = 0.10f;
	public	static	final	float	COLOR_NAV1_R = 0;
	public	static	final	float	COLOR_NAV1_G = 1.f;
	public	static	final	float	COLOR_NAV1_B = 1.f;
	public	static	final	float	COLOR_NAV2_R = 1.f;
	public	static	final	float	COLOR_NAV2_G = 0.84313725f;
	public	static	final	float	COLOR_NAV2_B = 0;
	public	static	final	float	COLOR_ROUTE_R = 1.f;
	public	static	final	float	COLOR_ROUTE_G = 0.30f;
	public	static	final	float	COLOR_ROUTE_B = 1.f;
	public	static	final	float	COLOR_HIGHLIGHT_R = 1.f;
	public	static	final	float	COLOR_HIGHLIGHT_G = 1.f;
	public	static	final	float	COLOR_HIGHLIGHT_B = 0;

	/**
	 * Milliseconds between progress messages with code 75. loadStaticPreferences overwrites it,
	 * and values of 1000 or less switch the check off.
	 */
	private static long hiddenActivityInterval = 10000;
	private long lastHiddenActivityTime = 0;
	/**
	 * Guards that keep one highlightMapObjectThread or highlightVerticalCutObjectThread job
	 * running at a time; each job's thread clears its own flag when it finishes.
	 */
	private boolean isInHighlightMapObject = false;
	private boolean isInHighlightVerticalCutObject = false;

	/**
	 * Shared six-index buffer that describes a quad as two triangles; label drawing code reads it
	 * together with its length.
	 */
	public	static	int			mLabelIndexBufferLength;
	public	static	boolean		isPortrait = true;
	public	static	ByteBuffer	mLabelIndexBuffer;
	public	static	boolean		stencilConfigOK = true;

	private static final String CRS_ARROW_DISPLAYING_KEY = "CRSArrowDisplaying";
	private static final String CRS_DISPLAYING_KEY = "CRSDisplaying";
	public static final int CRS_DISPLAY_ALWAYS = 0;
	public static final int CRS_DISPLAY_FINAL_APP = 1;
	public static final int CRS_DISPLAY_NEVER = 2;
	public static final String CRS_WIDTH_KEY = "CRSLineWidth";
	public static final String BRG1_WIDTH_KEY = "BRG1LineWidth";
	public static final String ROUTE_WIDTH_KEY = "RouteLineWidth";
	public static final String TRACK_WIDTH_KEY = "TrackLineWidth";
	public static final String HP_WIDTH_KEY = "HPLineWidth";
	public static final String BRG2_WIDTH_KEY = "BRG2LineWidth";
	public static final String DISPLAY_ACTIVE_LOGBOOK_TRACK = "DisplayActiveLogbookTrack";
	private static int statusBarHeight =0;
	private static GLSurfaceView glView = null;
	/**
	 * Mirrors the "renderWhenDirty" preference. When it is false the view renders continuously, so
	 * render() and the timer skip requestRender.
	 */
	private static boolean renderWhenDirty;
	/**
	 * Cutout sizes in pixels, filled by setCutouts. The *Gl getters convert them to GL units,
	 * while getCutoutBottomGl and getCutoutTopPx return the raw values.
	 */
	private static int cutoutLeft = 0;
	private static int cutoutRight = 0;
	private static int cutoutBottom = 0;
	private static int cutoutTop = 0;

	public FIFRenderer(NavigationEngine navigData, Context context, TouchEventEngine t, View view, MapObjectsDisplayTime dt)
	{
		appContext = context;
		touchEngine = t;
		appView = view;
		displayTime = dt;

		// The shared label paint is initialised before any screen is constructed.
		OpenGLMapObjectText.initPaint();
		bigValues = new ScreenValuesILS( navigData, context, touchEngine);
		terrainMap = new ScreenTerrainMap( navigData, context, touchEngine, displayTime);
		smallValues = new ScreenValuesSmallILS( navigData, context, touchEngine);
		geoMap = new ScreenGeoMap( navigData, context, touchEngine,  displayTime);
		notepad = new ScreenlNotepad( navigData, context, touchEngine);
		geo90Picture = new OpenGLPicture( 1, "geo90.dat");
		geo90Picture.setDisplayingCenterPercent( 0.9f);
		// Resets the static size fields, which a previous renderer instance may have left set, so
		// that the next onSurfaceChanged always takes the full relayout path.
		screenWidthPx = 1;
		screenHeightPx = 1;
		lastHiddenActivityTime = SystemClock.elapsedRealtime();
		initLabelIndexBuffer();

		// Loads the point arrays of a route that is already paused or active, so both maps show it
		// from their first frame.
		if ( RouteEngine.isPausedOrActive())
			reloadRoute();
	}

	/**
	 * Scales a GL length to pixels using glToPixels plus 0.5 and never returns less than one
	 * pixel. Example: with glToPixels 654.5, 0.01 GL gives 6.55 px, and 0.001 GL gives 0.655,
	 * which is raised to 1.
	 */
	public static float GetPixelSize( float gl_size)
	{
		float pixelSize = ( gl_size*(glToPixels + 0.5f));
		return  ( pixelSize < 1.0f ?  1.0f : pixelSize);
	}

	/**
	 * texture[0] must hold either -1 or a texture name from the current context, because any other
	 * value is deleted first. Linear filtering and edge clamping are set before the bitmap is
	 * uploaded as level 0. The method always returns true, and callers recycle the bitmap
	 * afterwards, which is allowed once the pixels are in GL.
	 */
	public static boolean bindTexture(GL10 mGl, int[] texture, Bitmap bitmap)
	{
		if ( texture[0] != -1)
			mGl.glDeleteTextures(1, texture, 0);
		mGl.glGenTextures(1, texture, 0);

		mGl.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);

		mGl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER,   GLES20.GL_LINEAR);
		mGl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER,   GLES20.GL_LINEAR);

		mGl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S,       GLES20.GL_CLAMP_TO_EDGE);
		mGl.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T,       GLES20.GL_CLAMP_TO_EDGE);

		GLUtils.texImage2D( GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

		return(true);
	}

	/**
	 * Runs on the timer thread. The first message goes out one interval after construction and the
	 * next ones follow one interval apart.
	 */
	private void checkOpenBlindActivity()
	{
		if ( hiddenActivityInterval <= 1000)
			return;

		long now = SystemClock.elapsedRealtime();

		if ( now - lastHiddenActivityTime > hiddenActivityInterval)
		{
			lastHiddenActivityTime = now;
			AppUtils.sendProgressMessage( 75, 0, activityHandler, "");
		}
	}

	private long lastRainfallRadarUpdateTime = 0;

	/**
	 * Runs on the timer thread every 500 ms, but reloads rainfall data at most every 120000 ms
	 * (two minutes) and only while the geo map is shown. Because the start time is 0, the first
	 * call on the geo map reloads at once.
	 */
	private void checkRainfallRadarUpdate()
	{
		if ( screenType != FIFRenderer.SCREEN_GEO_MAP)
			return;

		long now = SystemClock.elapsedRealtime();

		if ( now - lastRainfallRadarUpdateTime > 120000L)
		{
			lastRainfallRadarUpdateTime = now;
			geoMap.reloadRainFall();
		}
	}

	private void checkSwitchManualModeToAuto()
	{
		if ( screenType != FIFRenderer.SCREEN_GEO_MAP)
			return;

		geoMap.CheckSwitchManualModeToAuto();
	}

	/**
	 * Decides whether the course line is drawn. CRS_DISPLAY_FINAL_APP draws it only when nav1's
	 * item type has runway parameters, and any unknown setting value is treated as
	 * CRS_DISPLAY_ALWAYS.
	 */
	public static boolean displayCrs( int crsDisplaying)
	{
		switch ( crsDisplaying)
		{
			case CRS_DISPLAY_FINAL_APP:
				return ( NavItem.hasRwyParameters( NavigationEngine.nav1.itemType));

			case CRS_DISPLAY_NEVER:
				return ( false);

			case CRS_DISPLAY_ALWAYS:
			default:
				return ( true);
		}
	}

	/**
	 * Names are returned in screensOrder order, so the array index matches the position used by
	 * getScreenName and not the screen-type constant.
	 */
	public static String[] getAllScreenNames( Context context)
	{
		String[] n = new String[screensOrder.length];
		for ( int i = 0; i < screensOrder.length; i++)
			n[i] = getScreenName( context, i);
		return ( n);
	}

	/**
	 * The geo map uses the configured background gray as it is. Every other screen is capped at
	 * mMaxColorDay; only red is compared, which is enough because loadStaticPreferences sets all
	 * three channels to the same value. Example: a brightness of 0.8 gives the geo map 0.8 gray
	 * and the other screens 0.5.
	 */
	public static final GLColor getBackgroundColor( int screenType)
	{
		switch ( screenType)
		{
			case SCREEN_GEO_MAP:
				return ( mBackgroundColorDay);

			default:
				if ( mBackgroundColorDay.r > mMaxColorDay.r)
					return ( mMaxColorDay);
				return ( mBackgroundColorDay);
		}
	}

	/**
	 * The key is the same for every navIndex, so the arrow setting is shared by all maps and nav
	 * sources.
	 */
	public static String getCRSArrowDisplayingKey( int navIndex)
	{
		return ( "AllMaps" + CRS_ARROW_DISPLAYING_KEY);
	}

	public static boolean getCrsArrowDisplaying( SharedPreferences prefs, int navIndex)
	{
		return ( prefs.getBoolean( getCRSArrowDisplayingKey( navIndex), true));
	}

	public static int getCrsDisplaying( SharedPreferences prefs, int navIndex)
	{
		return ( prefs.getInt( getCrsDisplayingKey( navIndex), CRS_DISPLAY_ALWAYS));
	}

	public static String getCrsDisplayingKey( int navIndex)
	{
		return ( "AllMaps" + CRS_DISPLAYING_KEY);
	}

	public static float getCutoutBottomGl()
	{
		return ( cutoutBottom);
	}

	/**
	 * Converts the left cutout width from pixels to GL units. Example: an 80 px cutout with
	 * glToPixels 654.5 gives about 0.122. It returns 0 when there is no cutout, before the first
	 * layout, or when the display mode does not use left padding.
	 */
	public static float getCutoutLeftGl( int displayMode)
	{
		if ( cutoutLeft == 0 || glToPixels == 0 || !useLeftCutoutPadding( displayMode))
			return ( 0.0f);

		float mapsScreenPadding = cutoutLeft/ glToPixels;

		return (  mapsScreenPadding);
	}

	public static float getCutoutRightGl( int displayMode)
	{
		if ( cutoutRight == 0 || glToPixels == 0 || !useRightCutoutPadding( displayMode))
			return ( 0.0f);

		return ( cutoutRight/ glToPixels);
	}

	public static float getCutoutTopGl( int displayMode)
	{
		if ( cutoutTop == 0 || glToPixels == 0 || !useTopCutoutPadding( displayMode))
			return ( 0.0f);

		return ( cutoutTop/ glToPixels);
	}

	public static int getCutoutTopPx()
	{
		return ( cutoutTop);
	}

	public static float getDefWidthKoef( int widthType)
	{
		return ( DEF_LINE_WIDTHS[widthType]);
	}

	public static final GLColor getFrameColor()
	{
		return ( mFrameColorDay);
	}

	public static float getGlFromMm( float mmToGL)
	{
		return ( mmToGL/ glToMm);
	}

	/**
	 * Example: getWidthPreferenceKey returns an empty key for a widthType outside 0..5, so 0 is
	 * returned before DEF_LINE_WIDTHS could be indexed out of range.
	 */
	public static float getLineWidthKoef( SharedPreferences prefs, int navIndex, int widthType)
	{
		String key = getWidthPreferenceKey( navIndex, widthType);

		if ( key.isEmpty())
			return ( 0.0f);

		return ( prefs.getFloat( key, FIFRenderer.getDefWidthKoef( widthType)));
	}

	public static OpenGLMapObjectText getMapObjectOpenGlTextInstance()
	{
		return (mapObjectLabelOutlined ? new OpenGLMapObjectText( true, 0.3f, 32) : new OpenGLMapObjectText());
	}

	/**
	 * The longer side always gets a half-extent of 1.65 and the shorter side is scaled by the
	 * aspect ratio. Portrait 1080x2160 gives X 0.825 and Y 1.65; landscape 2160x1080 gives X 1.65
	 * and Y 0.825. This is slightly under the 5/3 half-extent that the frustum shows at the origin
	 * plane.
	 */
	private void getMaxVisibleXY()
	{
		float isTabletScreen = 1.65f;

		if ( screenWidthPx < screenHeightPx)
		{
			maxVisibleX = isTabletScreen/(( float) screenHeightPx / screenWidthPx);
			maxVisibleY = isTabletScreen/(( float) screenHeightPx / screenWidthPx)/ screenRatio;
		}
		else
		{
			maxVisibleX = isTabletScreen/(( float) screenWidthPx / screenHeightPx)* screenRatio;
			maxVisibleY = isTabletScreen/(( float) screenWidthPx / screenHeightPx);
		}
	}

	/**
	 * Enlarges a GL size up to a pixel minimum. Example: with glToPixels 654.5, 0.02 GL is about
	 * 13.1 px, which is below 18, so pixelToGL(18), about 0.0275, is returned.
	 */
	public static float getMinGlSize( float glSize, float pxMinSize)
	{
		float sizePx = GetPixelSize( glSize);
		return ( sizePx < pxMinSize ? FIFRenderer.pixelToGL( pxMinSize) : glSize);
	}

	public static float getMmFromGL( float mm)
	{
		return ( glToMm*mm);
	}

	/**
	 * screenIndex is a position in screensOrder. An out-of-range index throws inside the try block
	 * and is reported as "?".
	 */
	public static String getScreenName( Context context, int screenIndex)
	{
		try
		{
			switch ( screensOrder[screenIndex])
			{
				case SCREEN_BIG_VALUES:
					return ( context.getString( R.string.bigCompass));

				case SCREEN_SMALL_VALUES:
					return ( context.getString( R.string.smallCompass));

				case SCREEN_TERRAIN_MAP:
					return ( context.getString( R.string.terrainMap));

				case SCREEN_GEO_MAP:
					return ( context.getString( R.string.topoMap));

				case SCREEN_NOTEPAD:
					return ( context.getString( R.string.notepad));

				default:
					return ( "?");
			}
		}
		catch ( Exception e)
		{
			return ( "?");
		}
	}

	public static int getStatusBarHeight()
	{
		return ( statusBarHeight);
	}

	/**
	 * @param navIndex not used
	 * @param widthType widthType value
	 * @return key string for width calculation. Empty if width is fixed (unchangeable)
	 */
	public static String getWidthPreferenceKey( int navIndex, int widthType)
	{
		switch ( widthType)
		{
			case ( TRACK_WIDTH):
				return ( "AllMaps" + TRACK_WIDTH_KEY);

			case (CRS_WIDTH):
				return ( "AllMaps" + CRS_WIDTH_KEY);

			case ROUTE_WIDTH:
				return ( "AllMaps" + ROUTE_WIDTH_KEY);

			case BRG1_WIDTH:
				return ( "AllMaps" + BRG1_WIDTH_KEY);

			case BRG2_WIDTH:
				return ( "AllMaps" + BRG2_WIDTH_KEY);

			case HP_WIDTH:
				return ( "AllMaps" + HP_WIDTH_KEY);

			default:
				return ( "");
		}
	}

	/**
	 * Builds the indices of two triangles, (0,1,2) and (1,2,3), that cover a four-vertex quad. A
	 * direct buffer is used because GL reads it from native memory.
	 */
	private void initLabelIndexBuffer()
	{
		byte[] indices = new byte[]{ 0, 1, 2, 1, 2, 3};
		mLabelIndexBufferLength = indices.length;

		// index buffer
		mLabelIndexBuffer = ByteBuffer.allocateDirect( mLabelIndexBufferLength);
		// After put, the position sits at the end, so it is set back to 0 so that GL reads from
		// the first index. The cast to Buffer keeps the call on Buffer.position.
		mLabelIndexBuffer.put( indices);

		((Buffer) mLabelIndexBuffer).position( 0);
	}

	private void killTimer()
	{
		if ( redrawTimer != null)
		{
			redrawTimer.cancel();
			redrawTimer = null;
		}
	}

	/**
	 * The stream is closed on every path. Null is returned after an OutOfMemoryError or any
	 * exception, and decodeStream itself returns null for data it cannot decode.
	 */
	public static Bitmap loadBitmap( InputStream is)
	{
		Bitmap bitmap;

		try
		{
			bitmap = BitmapFactory.decodeStream( is);

			try
			{
				is.close();
			}
			catch ( IOException e)
			{
			}
		}
		catch ( OutOfMemoryError m)
		{
			try
			{
				is.close();
			}
			catch ( IOException e)
			{
				e.printStackTrace();
			}
			return(null);
		}
		catch ( Exception e)
		{
			try
			{
				is.close();
			}
			catch ( IOException e1)
			{
				e1.printStackTrace();
			}
			return(null);
		}
		return ( bitmap);
	}

	public static Bitmap loadBitmapFromAssets( Context context, String filename)
	{
		InputStream iStream;

		try
		{
			iStream = context.getResources().getAssets().open( filename);
		}
		catch ( IOException e)
		{
			e.printStackTrace();
			return ( null);
		}
		if ( iStream == null)
			return ( null);
		return ( loadBitmap( iStream));
	}

	public static Bitmap loadBitmapFromResource( Context context, int resourceId)
	{
		Resources res = context.getResources();
		InputStream iStream = res.openRawResource( resourceId);

		if ( iStream == null)
			return ( null);
		return ( loadBitmap( iStream));
	}

	/**
	 * On a load failure, texture[0] is set to -1 so that a later bindTexture does not try to
	 * delete a name that was never created.
	 */
	public static void loadGlTexture( GL10 mGl, Context context, int resourceId, int[] texture)
	{
		Bitmap bitmap = loadBitmapFromResource( context, resourceId);

		if ( bitmap == null)
		{
			texture[0] = -1;
			return;
		}

		bindTexture( mGl, texture, bitmap);
		bitmap.recycle();
	}

	public static void loadGlTexture( GL10 mGl, Context context, String filename, int[] texture)
	{
		Bitmap bitmap = loadBitmapFromAssets( context, filename);

		if ( bitmap == null)
		{
			texture[0] = -1;
			return;
		}

		bindTexture( mGl, texture, bitmap);
		bitmap.recycle();
	}

	/**
	 * Screen flags are read by screen-type index; the first screen defaults to off and the others
	 * to on.
	 */
	public static void loadScreenAvailable( SharedPreferences prefs)
	{
		screensAvailable[0] = prefs.getBoolean( "screenBigCompass", false);
		screensAvailable[1] = prefs.getBoolean( "screenTerrain", true);
		screensAvailable[2] = prefs.getBoolean( "screenSmallCompass", true);
		screensAvailable[3] = prefs.getBoolean( "screenTopo", true);
		screensAvailable[4] = prefs.getBoolean( "screenNotepad", true);

		// The notepad is made unavailable when the licence check for new features fails, whatever
		// its preference says.
		if (!FIFLicence.isNewFeaturesOk())
			screensAvailable[4] = false;

		boolean anyEnabled = false;

		for ( int i = 0; i < screensAvailable.length; i++)
			if ( screensAvailable[i])
				anyEnabled = true;
		// If every screen ended up disabled, all of them are re-enabled so that at least one can
		// be shown.
		if ( !anyEnabled)
			for ( int i = 0; i < screensAvailable.length; i++)
				screensAvailable[i] = true;
	}

	/**
	 * setGlView must have been called first, because glView is used here without a null check.
	 */
	public static void loadStaticPreferences( SharedPreferences prefs)
	{
		mapObjectLabelOutlined = prefs.getBoolean( "mapObjectLabelOutlined", true);
		OpenGLCompass.LoadPreferences( prefs);
		OpenGLLabel.loadPreferences( prefs);
		OpenGLAirspaces.loadPreferences( prefs);
		OpenGLDatabaseObjects.loadPreferences( prefs);
		OpenGLRadar.loadPreferences( prefs);
		loadScreenAvailable( prefs);

		// The assignment inside the condition both stores the preference in renderWhenDirty and
		// chooses the render mode.
		if ( renderWhenDirty = prefs.getBoolean( "renderWhenDirty", true))
			glView.setRenderMode( GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		else
			glView.setRenderMode( GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		float m = 0.4f;
		// An unparsable brightness string keeps the 0.4 default.
		try { m = Float.valueOf( prefs.getString( "backgroundBrightnessDay", Float.toString( m)));} catch ( Exception e) {}
		mBackgroundColorDay.set( m, m, m, 1.f);
		// Backgrounds darker than 0.2 get a 0.3 gray slip color and all others get black. Example:
		// 0.15 gives 0.3, and 0.4 gives 0.
		float h = (m < 0.1f || m < 0.2 ? 0.3f : 0); 
		OpenGLCompass.SetSlipColor( h, h, h);
		m = 0.9f;
		try { m = Float.valueOf( prefs.getString( "frameBrightnessDay", Float.toString( m)));} catch ( Exception e) {}
		mFrameColorDay.set( m, m, m, 1.f);

		// Unlike the brightness values, this parse has no catch, so a non-numeric string throws
		// NumberFormatException out of the method.
		hiddenActivityInterval = Integer.valueOf( prefs.getString( "hiddenActivityInterval", "30000"));
	}

	/**
	 * Inverse of the glToPixels scale without the 0.5 term used by GetPixelSize. Example: 18 px at
	 * 654.5 px per unit gives about 0.0275.
	 */
	public static float pixelToGL( float pixels)
	{
		return ( pixels/ glToPixels);
	}

	/**
	 * Safe to call from any thread, since requestRender only schedules a frame; in continuous mode
	 * nothing is needed.
	 */
	public static void render()
	{
		if (  renderWhenDirty && glView != null)
			glView.requestRender();
	}

	public static void resetCutouts()
	{
		cutoutLeft = cutoutRight = cutoutBottom = cutoutTop = 0;
	}

	/**
	 * Each rectangle is assigned to the side it touches. A top cutout starts at y 0 and its height
	 * is bottom, a left cutout starts at x 0 and its width is right, and a right cutout ends at
	 * the display width. The largest value per side is kept, and the bottom value stays 0.
	 */
	public static void setCutouts( Activity activity, List<Rect> rects)
	{
		// Clearing first makes a shorter or empty list drop the padding left from an earlier call.
		resetCutouts();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics);

		int screenHeightPx = displayMetrics.heightPixels;
		// These locals shadow the static size fields and hold the display metrics, not the GL
		// surface size.
		int screenWidthPx = displayMetrics.widthPixels;

		for ( int index = 0; index < rects.size(); index++)
		{
			Rect rect = rects.get( index);
			Log.i( "AAA", "rect: left = " + rect.left + ", right = " + rect.right + ", bottom = " + rect.bottom + ", top = " + rect.top);
			// A cutout is assumed to lie on a single side of the screen.
			if ( rect.top == 0 && rect.bottom > 0 && cutoutTop < rect.bottom)
				cutoutTop = rect.bottom;
			if ( rect.left == 0 && rect.right > 0 && cutoutLeft < rect.right)
				cutoutLeft = rect.right;
			if ( rect.right == screenWidthPx && rect.left < rect.right && cutoutRight < rect.right - rect.left)
				cutoutRight = rect.right - rect.left;
		}

		Log.i( "AAA", "cutout padding Left,   " + cutoutLeft);
		Log.i( "AAA", "cutout padding Right,  " + cutoutRight);
		Log.i( "AAA", "cutout padding Top,    " + cutoutTop);
		Log.i( "AAA", "cutout padding bottom, " + cutoutBottom);
	}

	/**
	 * Frustum near 3 and far 7 with the camera at z -5 keeps z 0 inside the view. At distance 5,
	 * the unit half-extent of the near plane widens to 5/3 at the origin.
	 */
	public static void setOriginalGLSettings( GL10 gl)
	{
		gl.glViewport( 0, 0, screenWidthPx, screenHeightPx);
		gl.glMatrixMode( GL10.GL_PROJECTION);
		gl.glLoadIdentity();

		// x axis is mirrored because the camera looks from -z towards the origin
		if ( screenRatio <= 1.0f)
		{
			gl.glFrustumf( screenRatio, -screenRatio,-1, 1, 3, 7);
			isPortrait = true;
		}
		else
		{
			gl.glFrustumf( 1,-1,-1/screenRatio, 1/screenRatio, 3, 7);
			isPortrait = false;
		}
	}

	/**
	 * The task starts at once and repeats every 500 ms on the timer thread. Besides the redraw and
	 * the geo-map checks, it calls the activity's alarm-clock and work-time helpers.
	 */
	private void setRedrawTimer()
	{
		redrawTimer = new Timer();

		redrawTimer.schedule( new TimerTask() {

			@Override
			public void run()
			{
				FIFActivity.CheckAlarmClock( appContext);
				FIFActivity.SetApplicationWorkTime( appContext);

				long now = SystemClock.elapsedRealtime();

				// A redraw is requested only if the GL thread has not drawn a frame within the
				// last 400 ms, so frames triggered by other events are not doubled.
				if ( renderWhenDirty && now - lastDrawTime > MIN_REDRAW_INTERVAL)
					glView.requestRender();
				checkSwitchManualModeToAuto();
				checkOpenBlindActivity();
				checkRainfallRadarUpdate();
			}}, 0, TIMER_CHECK_INTERVAL);
	}

	public static void setStatusBarHeight( int statusBarHeightPx)
	{
		statusBarHeight = statusBarHeightPx;
	}

	/**
	 * Side padding applies only in landscape and only for display modes 0 to 3;
	 * useRightCutoutPadding follows the same rule.
	 */
	private static boolean useLeftCutoutPadding( int displayMode)
	{
		if ( isPortrait)
			return ( false);
		switch ( displayMode)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				return true;
			case 4:
			default:
				return false;
		}
	}

	private static boolean useRightCutoutPadding( int displayMode)
	{
		if ( isPortrait)
			return ( false);
		switch ( displayMode)
		{
			case 0:
			case 1:
			case 2:
			case 3:
				return true;
			case 4:
			default:
				return false;
		}
	}

	/**
	 * Top padding applies only in portrait and only for display modes 0 and 2.
	 */
	private static boolean useTopCutoutPadding( int displayMode)
	{
		if ( isPortrait)
		{
			switch ( displayMode)
			{
				case 0:
				case 2:
					return true;
				default:
					return false;
			}
		}
		else
			return false;
	}

	/**
	 * Only the two map screens convert a touch-up point; every other screen reports false.
	 */
	public		boolean		GetXYFromTouchUp_gl( float[] xy)
	{
		switch ( screenType)
		{
			case SCREEN_TERRAIN_MAP:
				return ( terrainMap.GetXYFromTouchUp_gl( xy));

			case SCREEN_GEO_MAP:
				return ( geoMap.GetXYFromTouchUp_gl( xy));

			default:
				return ( false);
		}
	}

	public		void						MapTouchEventUp()
	{
		if ( screenType != SCREEN_GEO_MAP)
			return;

		geoMap.MapTouchEventUp();
	}

	/**
	 * The elevation scale is reset only when the scale diameter actually changed. Each branch
	 * resets the elevation data of its own map.
	 */
	public		void		changeMapScale( boolean zoomIn)
	{
		switch ( screenType)
		{
			case SCREEN_TERRAIN_MAP:
				// Java evaluates the left operand first, so the old diameter is read before
				// ChangeMapScale applies the zoom and returns the new one.
				if ( terrainMap.GetMapScaleDiametre() != terrainMap.ChangeMapScale( zoomIn))
					terrainMap.mElevLayer.mElevData.resetScale();
				render();
				break;

			case SCREEN_GEO_MAP:
				if ( geoMap.GetMapScaleDiametre() != geoMap.ChangeMapScale( zoomIn, null))
					geoMap.mElevLayer.mElevData.resetScale();
				render();
				break;
		}
	}

	public		void		changeNorthUp()
	{
		switch ( screenType)
		{
			case SCREEN_TERRAIN_MAP:
				InfoEngine.toast( appContext, R.string.FIFLicence_northUp, Toast.LENGTH_LONG);
				break;

			case SCREEN_GEO_MAP:
				geoMap.ChangeNorthUp();
				break;
		}
	}

	/**
	 * Refreshes the route layer of both maps, not just the active screen, so a screen switched to
	 * later also shows the change.
	 */
	public		void		clearRoute()
	{
		geoMap.mRoute.updateAll();
		terrainMap.mRoute.updateAll();
	}

	public		void		disableGps()
	{
		terrainMap.DisableGPS();
	}

	/**
	 *
	 * @return false if touch screen switcher is blocked
	 */
	public		boolean		enableTouchScreenSwitch()
	{
		// Only the geo map can block screen switching; every other screen allows it.
		if ( screenType != SCREEN_GEO_MAP)
			return( true);
		return ( geoMap.EnableTouchScreenSwitch());
	}

	/**
	 *
	 * @return false if touch screen map zoom is blocked
	 */
	public		boolean		enableTouchScreenZoom()
	{
		switch ( screenType)
		{
			case SCREEN_TERRAIN_MAP:
				return ( terrainMap.EnableTouchScreenZoom());

			case SCREEN_GEO_MAP:
				return ( geoMap.EnableTouchScreenZoom());

			default:
				return ( true);
		}
	}

	public		void						eraseAll()
	{
		if ( screenType != SCREEN_NOTEPAD)
			return;

		notepad.eraseAll();
	}

	public		void		finishApp()
	{
		notepad.finishApp();
	}

	public		int			getActiveScreenType()
	{
		return ( screenType);
	}

	public NotamFilterFaa getCopyOfLastUsedNotamFilter()
	{
		switch ( screenType)
		{
			case ( SCREEN_TERRAIN_MAP):
				return ( terrainMap.getCopyOfLastUsedNotamFilter());

			// Any screen other than the terrain map, including the value screens and the notepad,
			// takes the geo map's filter.
			case ( SCREEN_GEO_MAP):
			default:
				return ( geoMap.getCopyOfLastUsedNotamFilter());
		}
	}

	/**
	 * @param xy receives the map coordinates
	 * @return true if success
	 */
	public		boolean		getMapCoordinatesFromGLCoordinates( float x, float y, double[] xy)
	{
		switch ( screenType)
		{
			case ( SCREEN_TERRAIN_MAP):
				return ( terrainMap.GetMapCoordinatesFromGLCoordinates( x, y, xy));

			case ( SCREEN_GEO_MAP):
				return ( geoMap.GetMapCoordinatesFromGLCoordinates( x, y, xy));

			default:
				return ( false);
		}
	}

	public		float		getMapScaleDiametre()
	{
		switch ( screenType)
		{
			case ( SCREEN_TERRAIN_MAP):
				return ( terrainMap.GetMapScaleDiametre());

			case ( SCREEN_GEO_MAP):
				return ( geoMap.GetMapScaleDiametre());

			default:
				return ( 0.f);
		}
	}

	public		NavItem		getNearestObject( float x, float y, float radius)
	{
		switch ( screenType)
		{
			case ( SCREEN_TERRAIN_MAP):
				return ( terrainMap.getNearestObject( x, y, radius));

			case ( SCREEN_GEO_MAP):
				return ( geoMap.getNearestObject( x, y, radius));

			default:
				return ( null);
		}
	}

	public		int			getScreenType()
	{
		return ( screenType);
	}

	/**
	 * 	@return empty string unless the geo map is displayed
	 */
	public		String		getSelectedMapName( boolean forTaf)
	{
		switch ( screenType)
		{
			case ( SCREEN_GEO_MAP):
				return ( geoMap.getSelectedMapName( forTaf));

			default:
				return ( "");
		}
	}

	public		float		getVerticalCutHeight()
	{
		switch ( screenType)
		{
			case ( SCREEN_GEO_MAP):
				return ( geoMap.getVerticalCutHeight());

			default:
				return ( 0.f);
		}
	}

	/**
	 *
	 * @return visible map scale order
	 */
	public		int			getVisibleMapOrder()
	{
		switch ( screenType)
		{
			case ( SCREEN_TERRAIN_MAP):
				return ( terrainMap.mapScale.getCurrOrder());

			case ( SCREEN_GEO_MAP):
				return ( geoMap.mMapScale.getCurrOrder());

			default:
				return ( 0);
		}
	}

	/**
	 *
	 * @return max map scale index
	 */
	public		int			getVisibleMaxMapOrder()
	{
		switch ( screenType)
		{
			case ( SCREEN_TERRAIN_MAP):
				return ( terrainMap.mapScale.getMaxScale());

			case ( SCREEN_GEO_MAP):
				return ( geoMap.mMapScale.getMaxScale());

			default:
				return ( 0);
		}
	}

	/**
	 *
	 * @return preference key suffix for the terrain map, empty otherwise
	 */
	public		String			getVisibleMaxPrefAppend()
	{
		switch ( screenType)
		{
			case ( SCREEN_TERRAIN_MAP):
				return ( "_2D");

			case ( SCREEN_BIG_VALUES):
			case ( SCREEN_SMALL_VALUES):
			case ( SCREEN_GEO_MAP):
			default:
				return ( "");
		}
	}

	public		void		highlightAirspace( AirspaceWarningItem airspace, int action)
	{
		switch ( screenType)
		{
			case ( SCREEN_TERRAIN_MAP):
				terrainMap.HighlightAirspace( airspace, action);
				render();
				break;

			case ( SCREEN_GEO_MAP):
				geoMap.HighlightAirspace( airspace, action);
				render();
				break;
		}
	}

	/**
	 * Returns without work while either highlight job is running. Otherwise it runs the lookup on
	 * a new thread at priority 4, one below Thread.NORM_PRIORITY. The handler is passed on to the
	 * map for its reply.
	 */
	public		void		highlightMapObjectThread( final double latitude, final double longitude, final Handler handler, final boolean hideUi)
	{
		if ( isInHighlightMapObject || isInHighlightVerticalCutObject)
			return;

		isInHighlightMapObject = true;
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// screenType is read when the thread runs, so a screen switch between the call and
				// the start of the thread sends the work to the new screen. For a non-map screen,
				// the flag is just cleared.
				switch ( screenType)
				{
					case ( SCREEN_TERRAIN_MAP):
						terrainMap.HighlightMapObject( latitude, longitude, handler, hideUi);
						break;

					case ( SCREEN_GEO_MAP):
						geoMap.HighlightMapObject( latitude, longitude, handler, hideUi);
						break;
				}
				isInHighlightMapObject = false;
			}
		};
		thread.setPriority( 4);
		thread.start();
	}

	/**
	 * Same single-job guard and threading as highlightMapObjectThread, but it takes GL coordinates
	 * and sends no handler.
	 */
	public		void		highlightVerticalCutObjectThread( final double x_gl, final double y_gl)
	{
		if ( isInHighlightMapObject || isInHighlightVerticalCutObject)
			return;

		isInHighlightVerticalCutObject = true;
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				switch ( screenType)
				{
					case ( SCREEN_TERRAIN_MAP):
						terrainMap.HighlightVerticalCutObject( x_gl, y_gl);
						break;

					case ( SCREEN_GEO_MAP):
						geoMap.HighlightVerticalCutObject( x_gl, y_gl);
						break;
				}
				isInHighlightVerticalCutObject = false;
			}
		};
		thread.setPriority( 4);
		thread.start();
	}

	/**
	 * The notepad has no such display, so it falls to the false default.
	 */
	public		boolean		isFisDisplayed()
	{
		switch ( screenType)
		{
			case ( SCREEN_BIG_VALUES):
				return ( bigValues.isFisDisplayed());

			case ( SCREEN_TERRAIN_MAP):
				return ( terrainMap.isFisDisplayed());

			case ( SCREEN_SMALL_VALUES):
				return ( smallValues.isFisDisplayed());

			case ( SCREEN_GEO_MAP):
				return ( geoMap.isFisDisplayed());

			default:
				return ( false);
		}
	}

	/**
	 *
	 * @return is map terrain visible?
	 */
	public		boolean		isGeoMapTerrainDisplayed()
	{
		return ( geoMap.isMapTerrainDisplayed());
	}

	/**
	 *
	 * @return true if GeoMap is in manual move mode
	 */
	public		boolean		isManualMoveMapMode()
	{

		switch ( screenType)
		{
			case ( SCREEN_GEO_MAP):
				return ( geoMap.isManualMoveMapMode());

			default:
				return ( false);
		}
	}

	/**
	 *
	 * @return false if customizing is blocked
	 */
	public		boolean		isPossibleCustomizeScreen()
	{
		if ( screenType == SCREEN_NOTEPAD)
			return ( false);

		return ( true);
	}

	public		boolean		isScreenAvailable( int index)
	{
		return ( screensAvailable[index]);
	}

	/**
	 * The active screen is read from a string preference that defaults to the geo map; a
	 * non-numeric value throws NumberFormatException. Only the terrain map, the geo map and the
	 * notepad reload their own settings here.
	 */
	public		void		loadPreferences( SharedPreferences prefs)
	{
		screenType = Integer.valueOf( prefs.getString( "screendisplaying", "" + SCREEN_GEO_MAP));
		terrainMap.loadPreferences();
		geoMap.loadPreferences();
		notepad.loadPreferences();
	}

	public		void						newLocation()
	{
		switch ( screenType)
		{
			case SCREEN_SMALL_VALUES:
				smallValues.NewLocation();
				break;

			case SCREEN_GEO_MAP:
				geoMap.NewLocation();
				break;

			case SCREEN_BIG_VALUES:
				bigValues.NewLocation();
				break;

			case SCREEN_TERRAIN_MAP:
				terrainMap.NewLocation();
				break;

			case SCREEN_NOTEPAD:
				notepad.newLocation();
				break;
		}
	}

	/**
	 * Unlike newLocation, this notifies all five screens, so inactive screens stay current for
	 * when they are shown.
	 */
	public		void						nextWptChanged()
	{
		bigValues.NextWPTChanged();
		terrainMap.NextWPTChanged();
		smallValues.NextWPTChanged();
		geoMap.NextWPTChanged();
		notepad.nextWPTChanged();
	}

	public		void						onAirspaceTagChanged( int navIndex, int offset)
	{
		switch ( screenType)
		{
			case ( SCREEN_TERRAIN_MAP):
				terrainMap.onAirspaceTagChanged( navIndex, offset);
				break;

			case ( SCREEN_GEO_MAP) :
				geoMap.onAirspaceTagChanged( navIndex, offset);
				break;
		}
	}

	/**
	 * Both maps are notified whichever screen is active.
	 */
	public		void						onCourseChanged()
	{
		geoMap.OnCourseChanged();
		terrainMap.OnCourseChanged();
	}

	@Override
	public void onDrawFrame( GL10 mGl)
	{
		// Stamped before drawing so that the timer thread sees this frame even if drawing takes
		// longer than the 400 ms minimum.
		lastDrawTime = SystemClock.elapsedRealtime();

		// The flag is cleared before the relayout so that a reload posted during the relayout is
		// kept for the next frame.
		if ( reloadScreen)
		{
			reloadScreen = false;
			onReallySurfaceChanged( mGl);
		}

		// The clear color is set every frame because it depends on the active screen and on
		// brightness preferences that can change at run time.
		GLColor col = getBackgroundColor( screenType);
		mGl.glClearColor( col.r, col.g, col.b, col.a);

		mGl.glDisable( GL10.GL_TEXTURE_2D);
		mGl.glEnableClientState( GL10.GL_VERTEX_ARRAY);

		mGl.glClear( GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);

		mGl.glMatrixMode( GL10.GL_MODELVIEW);
		mGl.glLoadIdentity();

		// The eye at z -5 looks at the origin with y up, the view that the mirrored frustum in
		// setOriginalGLSettings is built for.
		GLU.gluLookAt( mGl, 0,0,-5, 0,0,0, 0,1,0);

		switch (screenType)
		{
			case SCREEN_BIG_VALUES:
				bigValues.Draw( mGl);
				break;

			case SCREEN_TERRAIN_MAP:
				terrainMap.draw( mGl);
				break;

			case SCREEN_SMALL_VALUES:
				smallValues.Draw( mGl);
				break;

			case SCREEN_GEO_MAP:
				geoMap.draw( mGl);
				break;

			case SCREEN_NOTEPAD:
				notepad.draw( mGl);
				break;
		}
		// The vertex array is enabled again after the screen draws, in case that screen disabled
		// it.
		mGl.glEnableClientState( GL10.GL_VERTEX_ARRAY);
	}

	public		void		onMetarTafOffPressed()
	{
		if ( screenType != SCREEN_GEO_MAP)
			return;

		geoMap.onMetarTafOffPressed();
	}

	public		void		onMetarTafSwitcherPressed()
	{
		if ( screenType != SCREEN_GEO_MAP)
			return;

		geoMap.onMetarTafSwitcherPressed();
	}

	public		void						onNotepadTouchDown()
	{
		if ( screenType != SCREEN_NOTEPAD)
			return;

		notepad.onNotepadTouchDown();
	}

	public		void						onNotepadTouchMove()
	{
		if ( screenType != SCREEN_NOTEPAD)
			return;

		notepad.onNotepadTouchMove();
	}

	public		void						onNotepadTouchUp()
	{
		if ( screenType != SCREEN_NOTEPAD)
			return;

		notepad.onNotepadTouchUp();
	}

	/**
	 * Stops the redraw and check timer; onResume creates a new one.
	 */
	public		void		onPause()
	{
		killTimer();
	}

	public		void		onRainfallRadarEnabledChanged()
	{
		if ( screenType != SCREEN_GEO_MAP)
			return;

		geoMap.onRainfallRadarEnabledChanged();
	}

	/**
	 * Only the active screen receives the new dimensions. A screen made active later is laid out
	 * when this runs again, for example through postReloadScreen. The touch engine gets the new
	 * extents and its list is cleared.
	 */
	public void onReallySurfaceChanged( GL10 mGl)
	{
		getMaxVisibleXY();

		if ( maxVisibleX > 0)
		{
			//in OpenGL floats coordinates
			glToPixels = screenWidthPx / (2*maxVisibleX);
			// glToMm is millimetres per GL unit and is only updated once setScreenDpi has given a
			// DPI above 1. Example: 1080 px at 400 dpi is 6.858 cm, times 10 gives 68.58 mm, and
			// divided by 1.65 gives about 41.6 mm per unit.
			if ( xDpi > 1)
				glToMm = screenWidthPx / (xDpi / 2.54f) *10/ (2*maxVisibleX);
		}
		else
			glToPixels = 200;

		touchEngine.setGlDimensions( maxVisibleX, maxVisibleY);
		touchEngine.clearList();

		switch (screenType)
		{
			case SCREEN_BIG_VALUES:
				bigValues.OnSurfaceChanged( mGl, screenRatio, maxVisibleX, maxVisibleY);
				break;

			case SCREEN_TERRAIN_MAP:
				terrainMap.OnSurfaceChanged( mGl, screenRatio, maxVisibleX, maxVisibleY);
				break;

			case SCREEN_SMALL_VALUES:
				smallValues.OnSurfaceChanged( mGl, screenRatio, maxVisibleX, maxVisibleY);
				break;

			case SCREEN_GEO_MAP:
				geoMap.onSurfaceChanged( mGl, screenRatio, maxVisibleX, maxVisibleY);
				break;

			case SCREEN_NOTEPAD:
				notepad.onSurfaceChanged( mGl, screenRatio, maxVisibleX, maxVisibleY, appView);
				break;
		}
		// The geo90 picture is laid out for every screen type, not just one.
		geo90Picture.onSurfaceChanged(mGl, screenRatio, maxVisibleX, maxVisibleY);
	}

	/**
	 * Any running timer is cancelled first, so repeated resumes never leave two timers running.
	 */
	public		void		onResume()
	{
		killTimer();
		setRedrawTimer();
	}

	/**
	 * The ratio is recomputed on every call. The full relayout and the progress message with code
	 * 59 happen only when the pixel size actually changed.
	 */
	@Override
	public void onSurfaceChanged( GL10 mGl, int screenWidthPx, int screenHeightPx)
	{
		screenRatio = ( float)screenWidthPx / screenHeightPx;

		if ( FIFRenderer.screenWidthPx != screenWidthPx || FIFRenderer.screenHeightPx != screenHeightPx)
		{
				FIFRenderer.screenWidthPx = screenWidthPx;
				FIFRenderer.screenHeightPx = screenHeightPx;
				// Example: 1080x2160 gives sqrt(1166400 + 4665600), about 2414.9, which is
				// truncated to 2414.
				diagonal = (int)Math.sqrt( screenWidthPx*screenWidthPx + screenHeightPx*screenHeightPx);
				setOriginalGLSettings( mGl);
				onReallySurfaceChanged( mGl);
				// Width goes in the low 16 bits and height times 65536 above them. Example:
				// 1080x2160 sends 141558840.
				AppUtils.sendProgressMessage( 59, screenWidthPx + screenHeightPx*65536, activityHandler, "");
		}
		else
		{
			// The projection is set again even when the size is unchanged, so the viewport and the
			// frustum are always current for this surface.
			setOriginalGLSettings( mGl);
		}
	}

	@Override
	public void onSurfaceCreated( GL10 gl, EGLConfig config)
	{
		// A newly created surface comes with a new GL context in which earlier texture names are
		// no longer valid, so the shared textures are loaded again here.
		OpenGLLabel.loadGlTexture( gl, appContext); 	//textures for the whole program
		OpenGLMapLabel.LoadGLTexture( gl, appContext);
		OpenGLBattery.loadGLTexture( gl, appContext);
		OpenGLCompass.loadGLTexture( gl, appContext);
		OpenGLAnalog.loadGLTexture( gl, appContext);
		OpenGLMarkerBeacons.loadGLTexture( gl, appContext);
		OpenGLSystemIcons.loadGLTexture( gl, appContext);

		// Every screen is given the new context, not just the active one, so any of them can be
		// drawn after a later switch.
		bigValues.onSurfaceCreated( gl);
		terrainMap.onSurfaceCreated( gl);
		smallValues.onSurfaceCreated( gl);
		geoMap.onSurfaceCreated( gl);
		notepad.onSurfaceCreated( gl);

		GLColor c = getBackgroundColor( screenType);
		gl.glClearColor( c.r, c.g, c.b, c.a);
		gl.glClearDepthf( 1.0f);
		gl.glEnableClientState( GL10.GL_VERTEX_ARRAY);
		gl.glHint( GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
	}

	public		void		onWeatherColorSchemeChanged()
	{
		if ( screenType != SCREEN_GEO_MAP)
			return;

		geoMap.onWeatherColorSchemeChanged();
	}

	/**
	 * May be called from any thread; the relayout itself runs at the start of the next
	 * onDrawFrame.
	 */
	public		void		postReloadScreen()
	{
		reloadScreen = true;
	}

	public		void		reloadAll( boolean centerToGps)
	{
		switch ( screenType)
		{
			case SCREEN_BIG_VALUES:
				bigValues.reloadAll();
				break;

			case SCREEN_TERRAIN_MAP:
				terrainMap.reloadAll( centerToGps);
				break;

			case SCREEN_SMALL_VALUES:
				smallValues.reloadAll();
				break;

			case SCREEN_GEO_MAP:
				geoMap.reloadAll( centerToGps);
				break;
			case SCREEN_NOTEPAD:
				notepad.reloadAll( centerToGps);
				break;
		}
	}

	public		void		reloadLabelShowWhat()
	{
		switch ( screenType)
		{
			case SCREEN_BIG_VALUES:
				bigValues.LoadWhatToDisplay();
				break;

			case SCREEN_TERRAIN_MAP:
				terrainMap.LoadWhatToDisplay();
				break;

			case SCREEN_SMALL_VALUES:
				smallValues.LoadWhatToDisplay();
				break;

			case SCREEN_GEO_MAP:
				geoMap.loadWhatToDisplay();
				break;
			case SCREEN_NOTEPAD:
				notepad.loadWhatToDisplay();
				break;
		}
		render();
	}

	/**
	 * Both maps reload their route points whichever screen is active.
	 */
	public		void		reloadRoute()
	{
		terrainMap.mRoute.reloadRoutePointArray();
		geoMap.mRoute.reloadRoutePointArray();
	}

	public		void		reloadTerrain()
	{
		geoMap.reloadTerrain();
		terrainMap.reloadTerrain();
	}

	/**
	 * A redraw is requested only when the geo map reports that its coordinates changed.
	 */
	public		void		scaleMap()
	{
		double[] xy = new double[2];

		if ( screenType != SCREEN_GEO_MAP)
			return;

		if (geoMap.SetMapCoordinatesFromScaleChange( xy))
			render();
	}

	/**
	 * The preferences are reloaded after the display choices, and that reload may change
	 * screenType. postReloadScreen comes last so that the next frame lays out whichever screen is
	 * now active.
	 */
	public		void		screenCustomizeFinish()
	{
		reloadLabelShowWhat();
		geoMap.FindDefaultDatabaseThread( null);
		loadPreferences( PreferenceManager.getDefaultSharedPreferences( appContext));
		postReloadScreen();
	}

	public		void						selectPen()
	{
		if ( screenType != SCREEN_NOTEPAD)
			return;

		notepad.selectPen();
	}

	public		void						selectRubber()
	{
		if ( screenType != SCREEN_NOTEPAD)
			return;

		notepad.selectRubber();
	}

	/**
	 * Only stores the type; the new screen is laid out at the next onReallySurfaceChanged.
	 */
	public		void		setActiveScreenType(int _screenType) { screenType = _screenType; }

	/**
	 *
	 * Sets setAutoMoveMapMode 	- Auto move mode.
	 * @return false if mode can not be set (not geo map)
	 */
	public		boolean		setAutoMoveMapMode()
	{
		if ( screenType != SCREEN_GEO_MAP)
			return ( false);

		geoMap.SetAutoMoveMapMode();
		render();
		return ( true);
	}

	/**
	 * Static, so render() and the timer reach the view without a renderer reference;
	 * loadStaticPreferences requires it to be set.
	 */
	public		void		setGlView( GLSurfaceView _glView) { glView = _glView; }

	public void setHandler(Handler handler)
	{
		activityHandler  = handler;
	}

	/**
	 *
	 * @param order - new map scale order
	 */
	public		void		setMapScale( int order)
	{
		// A matching order returns early, so the elevation scale is reset only for a real change.
		if ( order == getVisibleMapOrder())
			return; 				// no change

		switch ( screenType)
		{
			case ( SCREEN_TERRAIN_MAP):
				terrainMap.setMapScale( order);
				terrainMap.mElevLayer.mElevData.resetScale();
				render();
				break;

			case ( SCREEN_GEO_MAP) :
				geoMap.setMapScale( order);
				geoMap.mElevLayer.mElevData.resetScale();
				render();
				break;
		}
	}

	public		void		setMapTerrainDisplaying( boolean enable)
	{
		geoMap.setMapTerrainDisplaying( enable);
	}

	/**
	 * Values of 1 or less leave glToMm at its previous value in onReallySurfaceChanged.
	 */
	public		void		setScreenDpi( float _xDpi) { xDpi = _xDpi; }

	public		void		settingsPressed()
	{
		if ( screenType != SCREEN_NOTEPAD)
			return;

		notepad.settingsPressed();
	}

	public		void		showWptInMap( float lat, float lon)
	{
		geoMap.showWPTInMap( lat, lon);
	}

	/**
	 *
	 * Toggle between auto move map and manual move map mode
	 * @return false if mode can not be set (only in GeoMap mode)
	 */
	public		boolean		switchMapManualMode()
	{
		if ( screenType != SCREEN_GEO_MAP)
			return ( false);

		geoMap.SwitchManual();
		render();
		return ( true);
	}

	public		void		tapMap()
	{
		if ( screenType != SCREEN_GEO_MAP)
			return;

		geoMap.TapMap();
	}

	/**
	 * Ends a two-finger gesture on the geo map.
	 */
	public		void		tapMap2FingersFinish( int scale, Handler handler)
	{
		if ( screenType != SCREEN_GEO_MAP)
			return;

		geoMap.tapMap2FingersFinish( scale, handler);
	}

	/**
	 * Starts a two-finger gesture on the geo map with the current touch points.
	 */
	public		void		tapMap2FingersStart ( int scale, Handler handler)
	{
		// Both touch points are converted to GL coordinates before the screen check, so the
		// conversion also runs on screens that then ignore the gesture.
		float [] p0 = new float[2];
		float [] p1 = new float[2];
		touchEngine.translateMulti0ToGL( p0);
		touchEngine.translateMulti1ToGL( p1);

		if ( screenType != SCREEN_GEO_MAP)
			return;

		geoMap.tapMap2FingersStart( scale,  handler, p0, p1);
	}

	/**
	 * Like the other notepad actions, this does nothing unless the notepad is the active screen.
	 */
	public		void		undo()
	{
		if ( screenType != SCREEN_NOTEPAD)
			return;

		notepad.undo();
	}

}
