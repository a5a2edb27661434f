/*
 * Builds and draws an OpenGL side profile along the current track. Terrain elevations from
 * ElevationData form a strip along x, and altitude runs along y. Airspace cross-sections, navaid
 * markers, a glide slope line, an altitude grid with digit labels, a zoom line and the aircraft
 * symbol with minute marks are drawn over it. setDimensions fixes the gl-to-metre scales and the
 * back and front lengths, then rebuilds the terrain and airspaces; initTriangles builds the static
 * shapes from those values; newLocation updates vertical placement and navaid positions for each
 * fix; draw renders a frame. Terrain and airspace geometry are double-buffered: a builder fills
 * the entry not in use, then switches a volatile index, while drawing locks the entry in use.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.util.Log;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.VerticalCutSet;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.elev.ElevationData;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.FloatPoint;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.LatLonTriangle;
import gps.ils.vor.glasscockpit.tools.MapHighlight;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.TouchEventEngine;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class OpenGLVerticalCut
	{
	// ****************
	// *** DEFAULTS ***
	// ****************
	public final static int MIN_DIGITS_NUM = 1;
	/**
	 * Grid labels are clamped to between MIN_DIGITS_NUM and this many digits. It also sizes
	 * digitTriangles, and it matches the five label background shapes chosen in drawGridLine.
	 */
	public final static int MAX_DIGITS_NUM = 5;
	public final static float MIN_RATIO = 3;
	public final static float MAX_RATIO = 7;
	public final static float DEF_RATIO = 5;

	// *******************
	// *** CONSTANTS ***
	// *******************
	private final static float GRID_AIRCRAFT_POS = 0.2f;
	/**
	 * These are fractions of the frame width, measured from the left edge, where the aircraft
	 * sits; setDimensions picks one by showGrid. With the grid shown the aircraft sits at 0.2 of
	 * the width.
	 */
	private final static float NO_GRID_AIRCRAFT_POS = 0.1f;
	/**
	 * This extra fraction of the width is added to both the back and the front length, so the
	 * terrain strip runs past the frame on each side. With the aircraft at 0.2, the back covers
	 * 0.27 of the width and the front 0.87.
	 */
	private final static float OVERLAP = 0.07f;
	/**
	 * getDistances records at most this many track/border crossings per airspace; more makes it
	 * return null, so the airspace is skipped.
	 */
	private final static int MAX_DISTANCES = 20;
	/**
	 * Below this ground speed in km/h, getSinkAngle returns 0 and the aircraft symbol is not
	 * tilted.
	 */
	private static final float MIN_GS_FOR_SPEED_LINES = 20;
	/**
	 * setNavShift keeps a navaid when the sine of its bearing difference lies within
	 * ±MAX_ANGLE_SIN_DIFF, or when its sideways offset in metres lies within ±MAX_DIST_DIFF.
	 */
	private static final float MAX_ANGLE_SIN_DIFF = 0.052f;
	private static final float MAX_DIST_DIFF = 609.60004f;
	/**
	 * setGS shows the glide slope only when the cosine of course minus track reaches this value,
	 * flying with the course or against it.
	 */
	private static final float MAX_ANGLE_COS_LOC_DIFF = 0.985f;
	/**
	 * These index navShiftX_gl and navShiftY_gl; the glide slope always starts from the INDEX_NAV1
	 * entry.
	 */
	public static final int INDEX_NAV1 = 0;
	public static final int INDEX_NAV2 = 1;

	// *************
	// *** TOOLS ***
	// *************
	private Context context = null;

	// *** DIMENSIONS ****
	private float backLenMetre = 0; // size of back of vertical cut in real
	private float frontLenMetre = 0; // size of front of vertical cut in real
	private float fromX_gl = 0; // left edge of terrain profile [float gl points]
	private float toX_gl = 0; // right edge of terrain profile [float gl points]
	private float outlineWidth = 0.01f; // width of outline inside shape
	private float shadowWidth = 0.02f; // width of shadow inside shape
	/**
	 * initBackground builds these three rectangles. The mask is only rendered into the stencil
	 * buffer, and it limits later drawing to the frame area.
	 */
	private GLShape vcSkyBackground = new GLShape();
	private GLShape vcLineBackground = new GLShape();
	private GLShape mask = new GLShape(); // stencil mask
	/**
	 * This fraction of the width is turned into aircraftPositionX_gl in setDimensions.
	 */
	private float aircraftPositionX = NO_GRID_AIRCRAFT_POS;
	private float aircraftPositionX_gl;
	private float minX, minY;
	private float maxX, maxY;
	private float aircraftPosMinY = 0.20f; // aircraft triangle cannot appear
											// on the bottom
	private float aircraftPosMaxY = 0.70f; // aircraft triangle cannot appear
											// on the top
	private float glToMetreX = 1.0f; // conversion constants horizontally and
										// vertically
	private float glToMetreY = 1.0f;
	/**
	 * setGl_Y_Shifts derives both values. mMapShiftY_GL is the y translation applied to terrain
	 * and airspaces, whose y is altitude divided by glToMetreY, so the aircraft's altitude lines
	 * up with aircraftPositionY_gl.
	 */
	private float aircraftPositionY_gl;
	private float mMapShiftY_GL; // shift in [float gl points]
	/**
	 * This is false when no altitude is known; drawGrid then draws nothing.
	 */
	private boolean altitudeOk = false;
	/**
	 * These are the altitudes in metres at the bottom (minY) and top (maxY) of the frame. They
	 * place the grid, navaids and glide slope, and they filter airspaces vertically.
	 */
	private float minDisplayableAlt_m = 0;
	private float maxDisplayableAlt_m = 0;
	private float minBottomLineY; // left bottom point of vertical cut baseline
									// [float gl points]
	private float frameLineWidth; // width of frame of vertical cut

	// mapping
	public boolean mapAndVcEqualZoom;
	/**
	 * mapAndVcEqualZoom is set in setResolutionText and picks the resolution text variant.
	 * xyEqualZoom is false when the preference cap made the vertical scale differ from the
	 * horizontal one; the grid digits then turn orange instead of white.
	 */
	public boolean xyEqualZoom;

	// *** GRID ****
	private boolean showGrid = true;
	private float gridLineWidth; // visualisation constants
	/**
	 * gridWidthMetre is the spacing between grid lines, and gridWidthGl is the same spacing in gl
	 * units on the y axis.
	 */
	private float gridWidthMetre = 1;
	private float gridWidthGl = 1; // [float gl points]
	/**
	 * These are set at the end of setDimensions. digitsWidth is digitsHeight*42/64, and digitsLeft
	 * is a third of a digit right of minX.
	 */
	private float digitsHeight;
	private float digitsWidth;
	private float digitsLeft;

	// NAV
	private boolean displayNav = true;
	/**
	 * Each entry holds the gl position of a navaid marker tip, or -1000000 when that navaid is not
	 * shown.
	 */
	private float[] navShiftX_gl = new float[2];
	private float[] navShiftY_gl = new float[2];

	// GS
	private boolean displayGs = true;
	/**
	 * The glide slope angle in degrees, already rescaled to the gl axes; -1000000 means no glide
	 * slope is drawn.
	 */
	private float gsAngle = -1000000;
	private float gsShiftX_gl = 0, gsShiftY_gl = 0; // where glide slope line
													// starts
	private float scaleDiameterMetreX;
	private float scaleDiameterGL;

	// object
	private GLShape aircraftSymbol = new GLShape();
	private GLShape aircraftOutlineIn = new GLShape();
	private GLShape aircraftDot = new GLShape();
	private GLShape speedLineFill = new GLShape();
	private GLShape speedLineOutline = new GLShape();
	private GLShape min1LineFill = new GLShape();
	private GLShape min5LineFill = new GLShape();
	private GLShape gridLine = new GLShape();
	private GLShape gridLabelBackground1 = new GLShape();
	private GLShape gridLabelBackground2 = new GLShape();
	private GLShape gridLabelBackground3 = new GLShape();
	private GLShape gridLabelBackground4 = new GLShape();
	private GLShape gridLabelBackground5 = new GLShape();
	private GLShape wptBackground = new GLShape();
	private GLShape wptOutline = new GLShape();
	private GLShape gsLine = new GLShape();
	private GLShape zoomLineFill = new GLShape();
	private GLShape aircraftMovedFill = new GLShape();
	private GLShape aircraftMovedOutline = new GLShape();
	private GLShape disabledCross = new GLShape();
	private static GLColor skyColorDay = new GLColor(0.48f, 0.73f, 0.93f, 1);
	private static GLColor lineColorDay = new GLColor(0, 0, 0, 1);
	private static GLColor terrainDay = new GLColor(0.04f, 0.35f, 0.04f, 1);
	private static GLColor noDataDay = new GLColor(0, 0, 0.3515625f, 1);
	private static GLColor aircraftOutlineDay = new GLColor(0, 0, 0, 1);
	private static GLColor speedLinetOutlineDay = new GLColor(1, 1, 1, 0.7f);
	private static GLColor gridColorDay = new GLColor(0.8f, 0.8f, 0.8f, 0.7f);
	private static GLColor gridLabelBackgroundDay = new GLColor(0, 0, 0, 0.9f);
	private static GLColor gridTextColorDay = new GLColor(1, 1, 1, 1);
	private static GLColor nav1ColorDay = new GLColor(0, 1, 1, 1);
	private static GLColor nav2ColorDay = new GLColor(1, 0.84313726f, 0, 1);
	private static GLColor navColorOutlineDay = new GLColor(0, 0, 0, 1);
	private static GLColor gsLineColorDay = new GLColor(0, 1, 0, 1);
	private static GLColor zoomLineFillColorDay = new GLColor(0, 0, 0, 0.9f);
	private static GLColor aircraftMovedFillColorDay = new GLColor(0, 0, 0, 1);
	private static GLColor aircraftMovedOutlineColorDay = new GLColor(1, 1, 1, 0.5f);

	// terrain
	private float gs_kmh = -1000000.0f;
	/**
	 * This is set by initTerrain and cleared by setDimensions and disableGPS. draw skips the
	 * terrain while it is false, and initAirspacesAsync does nothing while it is false.
	 */
	private boolean isTerrainReady = false;
	private ElevationData elevData = null;
	/**
	 * This indexes the terrainSet entry that draw reads. initTerrain builds into the other entry
	 * and flips this value only after the buffers are complete.
	 */
	private volatile int terrainSetInUse = 0;
	private TerrainSet[] terrainSet = new TerrainSet[2];

	// airspaces
	private boolean displayAirspaces = true;
	private boolean isAirspaceReady = false;
	private OpenGLAirspaces airspaces = null;
	/**
	 * This works like terrainSetInUse, but for the airspace lists that the background thread
	 * builds.
	 */
	private volatile int airspaceSetInUse = 0;
	private AirspaceSet[] airspaceSet = new AirspaceSet[2];
	/**
	 * loadColors recreates this helper; it assigns a colour set to each airspace copy before the
	 * copy is listed.
	 */
	private AirspaceColorsHelper colorsHelper = null;

	// manually moved
	private boolean isManual = false;

	// refferences
	private MapHighlight highlight;
	private TouchEventEngine touchEngine;

	// Zoom
	private MapScale mapScale;

	/**
	 * This prefix is passed to MapScale when reading the maximum vertical height preference.
	 */
	private String prefsPrefix;

	// Zoom text
	private OpenGLMapObjectText resolution;

	// *** TEXTURES ***
	private FloatBuffer[] digitTriangles; // buffer
											// for
											// digits

	public OpenGLVerticalCut(ElevationData elevData, OpenGLAirspaces airspaces, MapHighlight highlight,
			MapScale mapScale, TouchEventEngine touchEngine, Context context, String prefsPrefix)
		{
		// The constructor only stores references and allocates buffers; the shapes stay empty
		// until setDimensions and initTriangles run.
		this.elevData = elevData;
		this.airspaces = airspaces;
		this.highlight = highlight;
		this.touchEngine = touchEngine;
		this.context = context;
		this.mapScale = mapScale;
		this.prefsPrefix = prefsPrefix;
		resolution = new OpenGLMapObjectText();

		// When the elevation data publishes a new cut and the zoom allows, terrain is rebuilt on
		// the calling thread and airspaces on a new thread.
		this.elevData.registerVirtualCutListener(new ElevationData.OnVerticalCutListener()
			{
				@Override
				public void verticalCutChanged()
					{
					if (isEnabled())
						{
						initTerrain();
						if (displayAirspaces)
							initAirspacesAsync();
						}
					}
			});
		// Both buffer entries exist from the start, so either index value always refers to a
		// valid, lockable object.
		terrainSet[0] = new TerrainSet();
		terrainSet[1] = new TerrainSet();
		airspaceSet[0] = new AirspaceSet();
		airspaceSet[1] = new AirspaceSet();
		loadColors();

		// The array only gets slots here; initGridShapes fills each slot with a digit quad.
		digitTriangles = new FloatBuffer[MAX_DIGITS_NUM];

		// Both navaids start hidden until the first newLocation.
		resetNavs();
		}

	/**
	 * This builds shapes in aircraft-local coordinates, because drawSpeedLine runs inside the
	 * aircraft translation and rotation. The bar runs from the aircraft out to maxX+2.5, so it
	 * leaves the frame even when tilted. Its outline is 1.2 frame line widths thick and its fill
	 * 0.7. For a frame width of 2, the one-minute tick is 2/300≈0.0067 wide by 2/140≈0.0143 tall
	 * at half size. The five-minute diamond lists its left, top, bottom and right points in that
	 * order, so the triangle strip forms two triangles.
	 */
	private void InitSpeedLine()
		{
		float[] coords = new float[4 * 3];
		this.speedLineFill.clear();
		this.speedLineFill.addVertex(coords, 0, -this.frameLineWidth * 0.7f);
		this.speedLineFill.addVertex(coords, 0, this.frameLineWidth * 0.7f);
		this.speedLineFill.addVertex(coords, this.maxX + 2.5f, -this.frameLineWidth * 0.7f);
		this.speedLineFill.addVertex(coords, this.maxX + 2.5f, this.frameLineWidth * 0.7f);
		this.speedLineFill.makeFloatBuffer(coords);
		this.speedLineOutline.clear();
		this.speedLineOutline.addVertex(coords, 0, -this.frameLineWidth * 1.2f);
		this.speedLineOutline.addVertex(coords, 0, this.frameLineWidth * 1.2f);
		this.speedLineOutline.addVertex(coords, this.maxX + 2.5f, -this.frameLineWidth * 1.2f);
		this.speedLineOutline.addVertex(coords, this.maxX + 2.5f, this.frameLineWidth * 1.2f);
		this.speedLineOutline.makeFloatBuffer(coords);
		// 1 minute mark
		float min1HalfHeight = (this.maxX - this.minX) / 140.0f;
		float min1HalfWidth = (this.maxX - this.minX) / 300.0f;
		this.min1LineFill.clear();
		this.min1LineFill.addVertex(coords, -min1HalfWidth, -min1HalfHeight);
		this.min1LineFill.addVertex(coords, -min1HalfWidth, min1HalfHeight);
		this.min1LineFill.addVertex(coords, min1HalfWidth, -min1HalfHeight);
		this.min1LineFill.addVertex(coords, min1HalfWidth, min1HalfHeight);
		this.min1LineFill.makeFloatBuffer(coords);
		// 5 minutes mark (diamond)
		float min5HalfHeight = (this.maxX - this.minX) / 60.0f;
		float min5HalfWidth = (this.maxX - this.minX) / 180.0f;
		this.min5LineFill.clear();
		this.min5LineFill.addVertex(coords, -min5HalfWidth, 0);
		this.min5LineFill.addVertex(coords, 0, min5HalfHeight);
		this.min5LineFill.addVertex(coords, 0, -min5HalfHeight);
		this.min5LineFill.addVertex(coords, min5HalfWidth, 0);
		this.min5LineFill.makeFloatBuffer(coords);
		}

	/**
	 * This appends one point per elevation sample from indexFrom to indexTo inclusive, walking up
	 * or down as needed, so the bottom edge can run left to right and the top edge right to left.
	 * Each y is elevation plus aglShift in metres, divided by glToMetreY. It always returns true.
	 */
	private boolean addAGlPoints(ArrayXY cplxPolygon, float aglShift, VerticalCutSet verticalCutSet,
			float gridStepGl, int indexFrom, int indexTo)
		{
		if (indexFrom < indexTo)
			{
			for (int i = indexFrom; i <= indexTo; ++i)
				cplxPolygon.set(this.fromX_gl + i * gridStepGl, (verticalCutSet.data[i] + aglShift)
						/ this.glToMetreY);
			}
		else
			{
			for (int i = indexFrom; i >= indexTo; --i)
				cplxPolygon.set(this.fromX_gl + i * gridStepGl, (verticalCutSet.data[i] + aglShift)
						/ this.glToMetreY);
			}
		return true;
		}

	/**
	 * The copy builders return null when copying fails; such entries are skipped, and every listed
	 * item gets its colour set first.
	 */
	private void addAirspaceToList(AirspaceSet set, AirspaceItem space)
		{
		if (space != null)
			{
			space.colorSet = colorsHelper.getAirspaceColorSet(space);
			set.list.add(space);
			}
		}

	/**
	 * The distances array holds sorted pairs of entry and exit distances in metres along the
	 * track, negative behind the aircraft. Each pair becomes one cross-section polygon.
	 */
	private void addAirspaceToList(AirspaceSet set, AirspaceItem item, float[] distances)
		{
		for (int i = 0; i < distances.length; i += 2)
			{
			// Sections narrower in gl units than the inner shadow band are skipped.
			if (((distances[i + 1] - distances[i]) / this.glToMetreX) < this.shadowWidth) continue;
			// With neither border AGL, the section is a plain rectangle. Its x is
			// aircraftPositionX_gl plus distance/glToMetreX, and its y comes from the fixed border
			// altitudes.
			if (!AirspaceItem.isAGL(item.bottomType, item.bottom)
					&& !AirspaceItem.isAGL(item.topType, item.top))
				{
				ArrayXY cplxPolygon = new ArrayXY(4);
				cplxPolygon.set(this.aircraftPositionX_gl + distances[i] / this.glToMetreX,
						getAltitudeGlNoAgl(item.bottom, item.bottomType));
				cplxPolygon.set(this.aircraftPositionX_gl + distances[i + 1] / this.glToMetreX,
						getAltitudeGlNoAgl(item.bottom, item.bottomType));
				cplxPolygon.set(this.aircraftPositionX_gl + distances[i + 1] / this.glToMetreX,
						getAltitudeGlNoAgl(item.top, item.topType));
				cplxPolygon.set(this.aircraftPositionX_gl + distances[i] / this.glToMetreX,
						getAltitudeGlNoAgl(item.top, item.topType));
				addAirspaceToList(set, getAirspaceItemNoAgl(item, cplxPolygon, distances, i));
				}
			else
				{
				// AGL sections follow the terrain, so they are clamped to the range that has
				// elevation data; the caller's array is changed in place.
				if (distances[i] < -this.backLenMetre) distances[i] = -this.backLenMetre;
				if (distances[i + 1] > this.frontLenMetre) distances[i + 1] = this.frontLenMetre;
				VerticalCutSet verticalCutSet = this.elevData.getVerticalCutInUse();
				if (verticalCutSet == null) continue;
				synchronized (verticalCutSet)
					{
					if (verticalCutSet.data == null) continue;
					final int gridCellNo = verticalCutSet.data.length;
					// The grid step values assume at least two elevation samples spread evenly
					// from fromX_gl to toX_gl.
					final float gridStepGl = (this.toX_gl - this.fromX_gl) / (gridCellNo - 1);
					final float gridStepMetre = (this.backLenMetre + this.frontLenMetre)
							/ (gridCellNo - 1);
					// These are fractional sample indices of the two vertical borders. With 101
					// samples over a back length of 2700 m and a front length of 8700 m (step 114
					// m), -1000 m gives 14.9 and 2000 m gives 41.2.
					final float indexFrom = (this.backLenMetre + distances[i]) / gridStepMetre;
					final float indexTo = (this.backLenMetre + distances[i + 1]) / gridStepMetre;
					// terrain following points between the two vertical borders
					int indexFromAGlFrom1;
					int indexToAGlFrom0_1;
					int bottomCount;
					int topCount;
					if (AirspaceItem.isAGL(item.bottomType, item.bottom))
						{
						indexFromAGlFrom1 = (int)indexFrom + 1;
						indexToAGlFrom0_1 = (int)(indexTo + 0.99f) - 1;
						if (indexToAGlFrom0_1 > indexFromAGlFrom1)
							bottomCount = indexToAGlFrom0_1 - indexFromAGlFrom1 + 1;
						else
							bottomCount = 0;
						}
					else
						indexFromAGlFrom1 = indexToAGlFrom0_1 = bottomCount = 0;
					// The top edge reuses the same interior indices. When only the bottom is AGL,
					// topCount stays 0 while the indices keep the bottom's values.
					if (AirspaceItem.isAGL(item.topType, item.top))
						{
						indexFromAGlFrom1 = (int)indexFrom + 1;
						indexToAGlFrom0_1 = (int)(indexTo + 0.99f) - 1;
						if (indexToAGlFrom0_1 > indexFromAGlFrom1)
							topCount = indexToAGlFrom0_1 - indexFromAGlFrom1 + 1;
						else
							topCount = 0;
						}
					else
						topCount = 0;
					// The polygon goes bottom-left, then terrain points left to right, then
					// bottom-right, top-right, terrain points right to left and top-left. This
					// gives one consistent winding for calculateDirection. The AGL offsets are
					// given in feet and converted with 0.3048.
					final ArrayXY cplxPolygon = new ArrayXY(4 + bottomCount + topCount);
					addOneAirspacePoint(cplxPolygon, item.bottom, item.bottomType,
							this.backLenMetre + distances[i], verticalCutSet, gridStepMetre);
					if (bottomCount > 0) addAGlPoints(cplxPolygon, item.bottom * 0.3048f, verticalCutSet, gridStepGl, indexFromAGlFrom1, indexToAGlFrom0_1);
					addOneAirspacePoint(cplxPolygon, item.bottom, item.bottomType,
							this.backLenMetre + distances[i + 1], verticalCutSet, gridStepMetre);
					addOneAirspacePoint(cplxPolygon, item.top, item.topType, this.backLenMetre
							+ distances[i + 1], verticalCutSet, gridStepMetre);
					if (topCount > 0) addAGlPoints(cplxPolygon, item.top * 0.3048f, verticalCutSet, gridStepGl, indexToAGlFrom0_1, indexFromAGlFrom1);
					addOneAirspacePoint(cplxPolygon, item.top, item.topType, this.backLenMetre
							+ distances[i], verticalCutSet, gridStepMetre);
					addAirspaceToList(set, getAirspaceItemWithAgl(item, cplxPolygon, distances, i));
					} // end synchronized
				} // end if (!AirspaceItem.isAGL(item.bottomType, item.bottom)
							// &&...
			}
		}

	/**
	 * This adds one border corner. Type 1 is feet, type 2 is a flight level in hundreds of feet
	 * (FL 65 gives 1981.2 m), and type 3 is feet above the interpolated terrain. Other types add
	 * nothing and return false.
	 */
	private boolean addOneAirspacePoint(ArrayXY cplxPolygon, float alt, int altType,
			float horizontalShift_metre, VerticalCutSet verticalCutSet, float gridStepMetre)
		{
		float y;
		switch (altType)
			{
				case 2: // flight level
					y = alt * 0.3048f * 100f;
					break;

				case 1: // feet
					y = alt * 0.3048f;
					break;

				case 3: // AGL
					// The -100000 AGL value is converted as plain feet, without adding terrain.
					if (alt != -100000.0f)
						y = getTerrainElev_m(horizontalShift_metre, verticalCutSet, gridStepMetre)
								+ alt * 0.3048f;
					else
						y = alt * 0.3048f;
					break;

				default:
					return false;
			}
		// horizontalShift_metre is measured from the back edge. Since fromX_gl =
		// aircraftPositionX_gl - backLenMetre/glToMetreX, this x equals the one the rectangle
		// branch computes from a track distance.
		float x = this.fromX_gl + horizontalShift_metre / this.glToMetreX;
		cplxPolygon.set(x, y / this.glToMetreY);
		return true;
		}

	private void drawAirspace(GL10 gl)
		{
		// When nothing is highlighted, the id -10 is used.
		AirspaceItem hlAs = highlight.copyHighlightedAirspace();
		long hlAsId = (hlAs != null) ? hlAs.id : -10;
		try
			{
			// The index is read once, so the list that is locked is the same list that is
			// iterated, even if the builder thread switches the entry meanwhile.
			int currEntry = airspaceSetInUse;
			synchronized (airspaceSet[currEntry])
				{
				for (AirspaceItem asi : airspaceSet[currEntry].list)
					{
					// Each airspace has its own try, so one failing item does not stop the rest
					// from drawing.
					try
						{
						asi.proximity = 1;
						asi.showType = OpenGLAirspaces.getShowType(asi, hlAsId, asi.proximity);
						// Show type 4, from OpenGLAirspaces.getShowType, takes the highlighted
						// drawing path.
						if (asi.showType == 4)
							{
							OpenGLAirspaces.drawAirspaceHighlighted(gl, asi, colorsHelper);
							}
						else
							{
							OpenGLAirspaces.drawAirspace(gl, asi, colorsHelper);
							}
						}
					catch (Exception ex)
						{
						ex.printStackTrace();
						}
					}
				}
			}
		catch (Exception ex)
			{
			ex.printStackTrace();
			Log.e("AAA", "drawAirspace() ERROR: "+ex.getMessage());
			}
		}

	private void drawGrid(GL10 gl)
		{
		// Without a known altitude the grid cannot be placed, so nothing is drawn.
		if (!this.altitudeOk) return;
		if (!showGrid) return;
		float gridAltitude = 0;
		// The first line is at the largest multiple of the spacing at or below the bottom
		// altitude, or at 0 when that altitude is not positive. With a bottom of 1234 m and a
		// spacing of 300 m, the first line is at 1200 m, just under the frame, where the stencil
		// clips it.
		if (minDisplayableAlt_m > 0)
			gridAltitude = this.gridWidthMetre * (int)(minDisplayableAlt_m / this.gridWidthMetre);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		// The gl y of an altitude is minY + (altitude - minDisplayableAlt_m)/glToMetreY. Later
		// lines only add gridWidthGl to this translation.
		gl.glTranslatef(0, (gridAltitude - minDisplayableAlt_m) / glToMetreY + minY, 0);
		while (true)
			{
			drawGridLine(gl, gridAltitude);
			// The check follows the draw, so the last line drawn is the first one above the top
			// altitude.
			if (gridAltitude > maxDisplayableAlt_m) break;
			gl.glTranslatef(0, this.gridWidthGl, 0);
			gridAltitude += this.gridWidthMetre;
			}
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		}

	private void drawGridLine(GL10 gl, float altitude)
		{
		// draw line
		int[] labelNumber = new int[MAX_DIGITS_NUM];
		int numberLen;
		// The -1000000 sentinel fills all five label positions with index 10 instead of digits.
		if (altitude == -1000000)
			{
			Arrays.fill(labelNumber, 10);
			numberLen = MAX_DIGITS_NUM;
			}
		else
			{
			String number;
			// A non-zero altitude unit labels whole metres. Otherwise the label is feet rounded to
			// tens: 1200 m / 3.048 = 393.7, which rounds to 394 and is shown as 3940.
			if (NavigationEngine.getAltUnit() != 0)
				number = String.valueOf((int)altitude);
			else
				number = String.valueOf(((int)(altitude / 3.048f + 0.5f)) * 10);
			numberLen = number.length();
			if (numberLen < MIN_DIGITS_NUM) numberLen = MIN_DIGITS_NUM;
			if (numberLen > MAX_DIGITS_NUM) numberLen = MAX_DIGITS_NUM;
			OpenGLLabel.getStringShift(labelNumber, number, numberLen);
			}
		// The line and its label background are drawn at the current grid translation, and the
		// background shape matches the clamped digit count.
		this.gridLine.drawStrip(gl, gridColorDay);
		switch (numberLen)
			{
				case 1:
					this.gridLabelBackground1.drawFan(gl, gridLabelBackgroundDay);
					break;

				case 2:
					this.gridLabelBackground2.drawFan(gl, gridLabelBackgroundDay);
					break;

				case 3:
					this.gridLabelBackground3.drawFan(gl, gridLabelBackgroundDay);
					break;

				case 4:
					this.gridLabelBackground4.drawFan(gl, gridLabelBackgroundDay);
					break;

				case 5:
					this.gridLabelBackground5.drawFan(gl, gridLabelBackgroundDay);
					break;
			}
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// The text is white when both axes share one scale, and orange when the vertical scale is
		// capped.
		if (xyEqualZoom)
			{
			gl.glColor4f(gridTextColorDay.r, gridTextColorDay.g, gridTextColorDay.b,
					gridTextColorDay.a);
			}
		else
			{
			gl.glColor4f(1.0f, 0.8f, 0.4f, 1.0f);
			}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, OpenGLLabel.textures[0]);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (this.digitTriangles != null)
			{
			// Slot i is the i-th digit quad from the left and takes labelNumber[numberLen-1-i];
			// values of 30 or above use texture 10.
			for (int i = 0; (i < numberLen) && (i < digitTriangles.length); ++i)
				{
				try
					{
					if (digitTriangles[i] == null) continue;
					int j = numberLen - i - 1;
					if (labelNumber[j] >= 30)
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
								OpenGLLabel.shiftTextureBuffer[10]);
					else
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
								OpenGLLabel.shiftTextureBuffer[labelNumber[j]]);
					gl.glVertexPointer(3, GL10.GL_FLOAT, 0, digitTriangles[i]);
					gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, FIFRenderer.mLabelIndexBufferLength,
							GL10.GL_UNSIGNED_BYTE, FIFRenderer.mLabelIndexBuffer);
					}
				catch (Exception ex)
					{
					ex.printStackTrace();
					}
				}
			}

		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		}

	private void drawGs(GL10 gl)
		{
		// Both the display switch and the -1000000 sentinel suppress the line.
		if (!this.displayGs) return;
		if (this.gsAngle == -1000000) return;
		gl.glPushMatrix();
		// gsLine runs from the origin toward negative x. Rotating it by -gsAngle about the nav1
		// point makes a positive angle rise toward smaller x, and a negative angle rise toward
		// larger x.
		gl.glTranslatef(this.gsShiftX_gl, this.gsShiftY_gl, 0);
		gl.glRotatef(-this.gsAngle, 0, 0, 1);
		this.gsLine.drawStrip(gl, gsLineColorDay);
		gl.glPopMatrix();
		}

	private void drawNav(GL10 gl, float shiftX_gl, float shiftY_gl, GLColor colorInner)
		{
		if (!this.displayNav) return;
		// A hidden navaid has -1000000 in either coordinate.
		if ((shiftX_gl == -1000000) || (shiftY_gl == -1000000)) return;
		gl.glPushMatrix();
		// The marker is built with its tip at the origin, so the tip lands on the navaid's
		// position and elevation.
		gl.glTranslatef(shiftX_gl, shiftY_gl, 0);
		this.wptBackground.drawFan(gl, colorInner);
		this.wptOutline.drawStrip(gl, navColorOutlineDay);
		gl.glPopMatrix();
		}

	private void drawSpeedLine(GL10 gl)
		{
		// Everything here runs in aircraft-local coordinates, after draw has translated to the
		// aircraft and rotated it by the sink angle.
		GLColor speedLineOutlineColor = getSpeedLineOutlineColor();
		GLColor aircraftOutlineColor = getAircraftOutlineColor();
		gl.glEnable(GL10.GL_BLEND);
		this.speedLineOutline.drawStrip(gl, speedLineOutlineColor);
		this.speedLineFill.drawStrip(gl, aircraftOutlineColor);
		if (!isManual)
			{
			// Min1Dist is the gl spacing that OpenGLSpeedLines reports for the current ground
			// speed and zoom, or -1000000 when there is none. The marks stop once they cover about
			// twice scaleDiameterGL: with a spacing of 0.1 and a diameter of 0.5, max is 10 and
			// marks 1 to 11 are visited.
			float Min1Dist = OpenGLSpeedLines.GetMin1GLDist(this.gs_kmh, this.scaleDiameterGL,
					this.scaleDiameterMetreX);
			if (Min1Dist != -1000000)
				{
				int max = (int)((this.scaleDiameterGL * 2 / Min1Dist) + 0.5f);
				boolean m1Enable = OpenGLSpeedLines.GetM1Enable(Min1Dist, this.scaleDiameterGL);
				boolean m5Enable = OpenGLSpeedLines.GetM5Enable(Min1Dist, this.scaleDiameterGL);
				if (!m1Enable && !m5Enable) return;
				// distance since the last drawn mark (translations accumulate)
				float mindistGl_traveler = 0;
				gl.glPushMatrix();
				for (int minuteMark = 1; minuteMark <= max + 1; minuteMark++)
					{
					mindistGl_traveler += Min1Dist;
					// Every fifth mark uses the diamond and the others use the small tick; each
					// kind is drawn only when its enable flag is set.
					if ((minuteMark % 5) == 0)
						{
						if (m5Enable)
							{
							gl.glTranslatef(mindistGl_traveler, 0, 0);
							min5LineFill.drawStrip(gl, aircraftOutlineColor);
							mindistGl_traveler = 0;
							}
						}
					else
						{
						if (m1Enable)
							{
							gl.glTranslatef(mindistGl_traveler, 0, 0);
							min1LineFill.drawStrip(gl, aircraftOutlineColor);
							mindistGl_traveler = 0;
							}
						}
					}
				gl.glPopMatrix();
				}
			}
		gl.glDisable(GL10.GL_BLEND);
		}

	private void drawTerrain(GL10 gl)
		{
		// The index is read once, so the entry that is locked is also the one drawn if initTerrain
		// flips the index during the frame.
		int currEntry = this.terrainSetInUse;
		synchronized (terrainSet[currEntry])
			{
			// The terrain is drawn first and the no-data strip over it, so missing samples show in
			// the no-data colour.
			terrainSet[currEntry].terrain.drawStrip(gl, getTerrainColor());
			terrainSet[currEntry].noData.drawStrip(gl, getNoDataColor());
			}
		}

	private AirspaceItem getAirspaceItemNoAgl(AirspaceItem item1, ArrayXY outlineNoInside,
			float[] distances, int index)
		{
		try
			{
			// The item is copied so that the built shapes and colour set live on the per-cut copy;
			// if copying fails, null is returned and the caller skips it.
			item1 = new AirspaceItem(item1);
			}
		catch (Exception ex)
			{
			return null;
			}
		// The inner band is limited to half the section's gl height, so the offsets from top and
		// bottom cannot cross.
		float leftM = getShadowWidth(item1); // width of internal line
		float topBottomM = (getAltitudeGlNoAgl(item1.top, item1.topType) - getAltitudeGlNoAgl(
				item1.bottom, item1.bottomType)) * 0.5f;
		float insiddeVertexWidth = (leftM > topBottomM) ? topBottomM : leftM;
		item1.outlineGls = new GLShape();
		item1.fillGls = new GLShape();
		outlineNoInside.calculateDirection();
		outlineNoInside.calculateInsidePoints(this.outlineWidth, insiddeVertexWidth);
		item1.outlineGls.makeLineLoopStrip(outlineNoInside.x, outlineNoInside.y,
				outlineNoInside.x1, outlineNoInside.y1);
		int style = item1.colorSet.getFillStyle(item1.tag);
		// Style 0 has no fill. Styles 2, 4, 6, 8 and 10 fill the whole rectangle. Any other style
		// fills only the band between the outline and its inner xS/yS points.
		switch (style)
			{
				case 0:
					break;

				case 2:
				case 4:
				case 6:
				case 8:
				case 10:
				{
				float startPointX = this.aircraftPositionX_gl + distances[index] / this.glToMetreX;
				float endPointX = this.aircraftPositionX_gl + distances[index + 1] / this.glToMetreX;
				float bottomVertexY = getAltitudeGlNoAgl(item1.bottom, item1.bottomType);
				float topVertexY = getAltitudeGlNoAgl(item1.top, item1.topType);
				float[] coords = new float[4 * 3];
				item1.fillGls.addStripRectangle(coords, startPointX, bottomVertexY, endPointX,
						topVertexY);
				item1.fillGls.makeFloatBuffer(coords);
				item1.fillGls.setMode(GL10.GL_TRIANGLE_STRIP);
				break;
				}

				default:
				{
				item1.fillGls.makeLineLoopStrip(outlineNoInside.x, outlineNoInside.y,
						outlineNoInside.xS, outlineNoInside.yS);
				}
			}

		// Styles 3 to 10 also get stripe texture coordinates on the fill shape.
		switch (style)
			{
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					item1.fillGls.computeStripeTextureCoords();
					break;
			}

		return item1;
		}

	private AirspaceItem getAirspaceItemWithAgl(AirspaceItem item1, ArrayXY cplxPolygon,
			float[] distances, int index)
		{
		try
			{
			item1 = new AirspaceItem(item1);
			}
		catch (Exception ex)
			{
			return null;
			}
		float insiddeVertexWidth = getShadowWidth(item1);
		// With both borders AGL, the band is limited to half the thickness. For 1000 ft to 3000 ft
		// AGL, that is 2000*0.5*0.3048 = 304.8 m divided by glToMetreY.
		if ((item1.bottomType == 3) && (item1.topType == 3))
			{
			float aglShadowWidth = (item1.top - item1.bottom) * 0.5f * 0.3048f
					/ this.glToMetreY;
			if (insiddeVertexWidth > aglShadowWidth) insiddeVertexWidth = aglShadowWidth;
			}
		item1.outlineGls = new GLShape();
		item1.fillGls = new GLShape();
		boolean verticesExist = cplxPolygon.calculateDirection();
		cplxPolygon.calculateInsidePoints(this.outlineWidth, insiddeVertexWidth);
		item1.outlineGls.makeLineLoopStrip(cplxPolygon.x, cplxPolygon.y,
				cplxPolygon.x1, cplxPolygon.y1);
		int style = item1.colorSet.getFillStyle(item1.tag);
		// The polygon follows the terrain, so solid styles need tessellation rather than a
		// rectangle. If tessellation fails, it falls back to the inner band when the direction
		// could be computed; a zero band width leaves the fill empty.
		switch (style)
			{
				case 0:
					break;

				case 2:
				case 4:
				case 6:
				case 8:
				case 10:
				{
				if (insiddeVertexWidth != 0.0f)
					{
					ArrayList<LatLonTriangle> fanArray = ShapeTools.tessellate(cplxPolygon);
					if (fanArray != null)
						{
						item1.fillGls.makeTriangles(fanArray);
						item1.fillGls.isTessOk = true;
						}
					else if (verticesExist)
						{
						item1.fillGls.makeLineLoopStrip(cplxPolygon.x, cplxPolygon.y,
								cplxPolygon.xS, cplxPolygon.yS);
						}
					}
				break;
				}

				default:
				{
				item1.fillGls.makeLineLoopStrip(cplxPolygon.x, cplxPolygon.y,
						cplxPolygon.xS, cplxPolygon.yS);
				}
			}

		switch (style)
			{
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
					item1.fillGls.computeStripeTextureCoords();
					break;
			}
		return item1;
		}

	public static GLColor getAircraftOutlineColor()
		{
		return aircraftOutlineDay;
		}

	/**
	 * This converts a border to metres above sea level. AGL borders add the given terrain
	 * altitude: 1500 ft AGL over 200 m is 657.2 m. Unknown types give 0.
	 */
	public static float getAirspaceBorderAlt(float alt, int altType, float terrainAltMsl_m)
		{
		float altMeters;

		switch (altType)
			{
				case 3: // AGL
					altMeters = alt * 0.3048f + terrainAltMsl_m;
					break;

				case 1: // feet
					altMeters = alt * 0.3048f;
					break;

				case 2: // flight level
					altMeters = alt * 0.3048f * 100f;
					break;

				default:
					altMeters = 0;
			}
		return altMeters;
		}

	/**
	 * This returns gl y before the map shift. AGL borders are placed at -30480 m; unknown types
	 * return 0 without scaling.
	 */
	private float getAltitudeGlNoAgl(float altitude, int altitudeType)
		{
		float altitudeMetres;

		switch (altitudeType)
			{
				case 1: // feet
					altitudeMetres = altitude * 0.3048f;
					break;

				case 2: // flight level
					altitudeMetres = altitude * 0.3048f * 100f;
					break;

				case 3: // AGL: placed far below the displayed range
					altitudeMetres = -30480.0f;
					break;

				default:
					return 0;
			}
		return altitudeMetres / glToMetreY;
		}

	public static GLColor getBottomLineColor()
		{
		return lineColorDay;
		}

	/**
	 * The result is the smallest distance from the point to any segment between consecutive
	 * outline points, or 1E09 when the item has no outline.
	 */
	private static float getDist_gl(AirspaceItem item1, float testedX_gl, float testedY_gl)
		{
		if (item1.outlineGls == null) return 1E09f;
		float[][] outlineCoords = item1.outlineGls.getFloatArrayFromLineLoopStrip();
		if (outlineCoords == null) return 1E09f;
		int size = outlineCoords.length;
		float minDist = 1E09f;
		for (int j = 0; j < (size - 1); ++j)
			{
			float[] p1 = outlineCoords[j];
			float[] p2 = outlineCoords[j + 1];
			float tmpDist = (float)AirspaceItem.getDistFromLineSegment(testedX_gl, testedY_gl,
					p1[0], p1[1], p2[0], p2[1]);
			if (tmpDist < minDist) minDist = tmpDist;
			}
		return minDist;
		}

	public static GLColor getNoDataColor()
		{
		return noDataDay;
		}

	/**
	 * The band is 0.4 of shadowWidth for type 2 class 8 and for types 7 to 9, and 0.8 for all
	 * others.
	 */
	private float getShadowWidth(AirspaceItem item1)
		{
		switch (item1.type)
			{
				case 2:
					switch (item1.airspaceClass)
						{
							case 8:
								return this.shadowWidth*0.4f;

							default:
								return this.shadowWidth*0.8f;
						}

				case 7:
				case 8:
				case 9:
					return this.shadowWidth*0.4f;

				default:
					return this.shadowWidth*0.8f;
			}
		}

	private float getSinkAngle()
		{
		float vs;
		vs = AltitudeEngine.getVS(1);
		// A result of 0 tells draw not to rotate. It occurs for slow ground speed or when the
		// vertical speed is the -1000000 sentinel.
		if ((this.gs_kmh < MIN_GS_FOR_SPEED_LINES) || (vs == -1000000)) return 0;
		// Ground speed is divided by 3.6 to get metres per second. Each axis is scaled by its own
		// gl factor, so the tilt matches the drawn slope. With equal scales, a vertical speed of 5
		// at 180 km/h gives atan(5/50) ≈ 5.7 degrees.
		float sinkAngle = (float)Math.atan((vs * this.glToMetreX)
				/ (this.gs_kmh * this.glToMetreY / 3.6f));
		return (float)Math.toDegrees(sinkAngle);
		}

	public static GLColor getSkyColor(boolean isTerrainOK)
		{
		if (isTerrainOK) return skyColorDay;
		// Without terrain, the sky takes the renderer's background colour.
		return FIFRenderer.getBackgroundColor(1);
		}

	public static GLColor getSpeedLineOutlineColor()
		{
		return speedLinetOutlineDay;
		}

	public static GLColor getTerrainColor()
		{
		return terrainDay;
		}

	private float getTerrainElev_m(float horizontalShift_metre, VerticalCutSet verticalCutSet,
			float gridStepMetre)
		{
		// calculate number of grid cells
		int gridCellNo = verticalCutSet.data.length;
		// This is a linear interpolation between the two samples around the position, clamped to
		// the first and last samples. With a step of 100 m, a position of 250 m gives index 2.5,
		// the average of samples 2 and 3.
		float latGrid = horizontalShift_metre / gridStepMetre;
		if (horizontalShift_metre <= 0) return verticalCutSet.data[0];
		if (latGrid >= gridCellNo - 1) return verticalCutSet.data[gridCellNo - 1];
		// convert horizontal position to cell index
		int firstLat = (int)latGrid;
		float weight1 = latGrid - firstLat; // within range <0,1)
		return ((1 - weight1) * verticalCutSet.data[firstLat] + weight1
				* verticalCutSet.data[firstLat + 1]);
		}

	private void initAircraft(float widthToSymbolsLen)
		{
		// All aircraft shapes are centred on the origin, because draw translates to the aircraft
		// position before drawing them.
		this.aircraftSymbol.initSideAircraftTriangles(widthToSymbolsLen);
		initAircraftDot(widthToSymbolsLen);
		ArrayXY array = GLShape.initSideAircraftArrayXY(widthToSymbolsLen);
		array.calculateDirection();
		array.turnToLeft = true;
		double modWidth = -widthToSymbolsLen / 15.0f;
		array.calculateInsidePoints(modWidth, modWidth);
		this.aircraftOutlineIn.makeLineLoopStrip(array.x, array.y, array.x1, array.y1);
		// **********************
		// *** FILLED OCTAGON ***
		// **********************
		float[] or = new float[8 * 3 * 3];
		int[] orIndex = new int[1];
		this.aircraftMovedFill.clear();
		// The arrays hold 8 triangles of 3 vertices with 3 coordinates each. The manual-mode
		// outline octagon has a radius of width/4, larger than the fill's width/5, and draw paints
		// it first, so it shows as a ring.
		GLShape.addOctanTriangles(or, orIndex, 0, 0, widthToSymbolsLen / 5.0f);
		this.aircraftMovedFill.makeFloatBufferFromTriangle(or, orIndex[0]);
		float[] db = new float[8 * 3 * 3];
		orIndex[0] = 0;
		this.aircraftMovedOutline.clear();
		GLShape.addOctanTriangles(db, orIndex, 0, 0, widthToSymbolsLen / 4.0f);
		this.aircraftMovedOutline.makeFloatBufferFromTriangle(db, orIndex[0]);
		}

	private void initAircraftDot(float widthToSymbolsLen)
		{
		// The dot is a square with a half-size of widthToSymbolsLen/15, made of two triangles.
		float dotSize = widthToSymbolsLen / 15.0f;
		float[] tmpCoords = new float[2 * 3 * 3];
		int[] index = new int[1];
		this.aircraftDot.clear();
		GLShape.addRectangle(tmpCoords, index, -dotSize, dotSize, -dotSize, dotSize);
		this.aircraftDot.makeFloatBufferFromTriangle(tmpCoords, index[0]);
		}

	private void initAirspacesAsync()
		{
		// The airspace build reads track, position and bounds from the terrain entry, so it waits
		// until a terrain build has finished.
		if (!isTerrainReady) return;
		Thread myAirspaceThread = new Thread()
			{
				@Override
				public void run()
					{
					try
						{
						ArrayList<AirspaceItem> list = airspaces.getActiveList();
						if (list == null) return;
						// Building goes into the entry not being drawn. terrainSetInUse is
						// captured once, so every geometry value comes from one terrain build.
						int currEntry = (airspaceSetInUse == 0) ? 1 : 0;
						int terrainId = terrainSetInUse;
						synchronized (airspaceSet[currEntry])
							{
							synchronized (list)
								{
								airspaceSet[currEntry].list.clear();
								float minElev = terrainSet[terrainId].minElev;
								float maxElev = terrainSet[terrainId].maxElev;
								float trk = terrainSet[terrainId].trk;
								float lat = terrainSet[terrainId].latitude;
								float lon = terrainSet[terrainId].longitude;
								float latTo, lonTo, latFrom, lonFrom;
								latTo = terrainSet[terrainId].latitudeTo;
								lonTo = terrainSet[terrainId].longitudeTo;
								latFrom = terrainSet[terrainId].latitudeFrom;
								lonFrom = terrainSet[terrainId].longitudeFrom;
								// Only the listed airspace types are considered. Each must overlap
								// the cut's bounding box and the displayed altitude band, and
								// cross the track, before it is added.
								for (AirspaceItem item1 : list)
									{
									switch (item1.type)
										{
											case 1:
											case 2:
											case 4:
											case 5:
											case 6:
											case 7:
											case 8:
											case 9:
											case 12:
												if (isAirspaceRectangleOK(item1, latFrom, lonFrom,
														latTo, lonTo))
													if (isAirspaceVerticalBorderOK(item1, minElev,
															maxElev))
														{
														// Distances are measured from the cut's aircraft
														// position toward its far end point.
														float[] distances = getDistances(
																item1,
																trk,
																lat,
																lon,
																latTo,
																lonTo);
														if (distances == null) continue;
														addAirspaceToList(
																airspaceSet[currEntry], item1,
																distances);
														}
												break;
										}
									}
								// correct selection is set now
								airspaceSetInUse = currEntry;
								isAirspaceReady = true;
								}
							}
						}
					catch (Exception ex)
						{
						ex.printStackTrace();
						}
					}
			};
		myAirspaceThread.start();
		}

	private void initBackground(boolean withTerrainTiles)
		{
		// One coordinate array is reused for the three rectangles, and the index is reset before
		// each. With terrain tiles, each rectangle reaches 0.5 further left, past minX.
		float[] coords = new float[2 * 3 * 3];
		int[] index = new int[1];
		this.vcSkyBackground.clear();
		if (withTerrainTiles)
			GLShape.addRectangle(coords, index, minX - 0.5f, maxX + 0.5f, minBottomLineY, maxY
					+ 0.5f);
		else
			GLShape.addRectangle(coords, index, minX, maxX + 0.5f, minBottomLineY, maxY
					+ 0.5f);
		this.vcSkyBackground.makeFloatBufferFromTriangle(coords, index[0]);
		index[0] = 0;
		// This band runs from minBottomLineY up to minY, and draw paints it last, outside the
		// stencil.
		this.vcLineBackground.clear();
		if (withTerrainTiles)
			GLShape.addRectangle(coords, index, minX - 0.5f, maxX + 0.5f, minBottomLineY, minY);
		else
			GLShape.addRectangle(coords, index, minX, maxX + 0.5f, minBottomLineY, minY);
		this.vcLineBackground.makeFloatBufferFromTriangle(coords, index[0]);
		// cover all background
		index[0] = 0;
		// This area (minY up to maxY+0.2) is written into the stencil by setStencil, and later
		// drawing is limited to it.
		this.mask.clear();
		if (withTerrainTiles)
			GLShape.addRectangle(coords, index, minX - 0.5f, maxX + 0.5f, minY, maxY
					+ 0.2f);
		else
			GLShape
					.addRectangle(coords, index, minX, maxX + 0.5f, minY, maxY + 0.2f);
		this.mask.makeFloatBufferFromTriangle(coords, index[0]);
		}

	private void initDigitsTriangles(int number, float coordx, float coordy, float coordz1,
			float coordz2)
		{
		// coordx and coordy are the left and bottom edges; coordz1 is the right edge and coordz2
		// the top.
		float x1 = coordx;
		float x2 = coordz1;
		float y1 = coordy;
		float y2 = coordz2;
		// The four corners are listed in triangle strip order: bottom-left, bottom-right,
		// top-left, top-right.
		float[] triangle =
			{
				x1,
				y1,
				0,
				x2,
				y1,
				0,
				x1,
				y2,
				0,
				x2,
				y2,
				0
			};
		// OpenGL needs a direct buffer in native byte order. The position is reset so that drawing
		// reads from the first float.
		ByteBuffer vbb = ByteBuffer.allocateDirect(triangle.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		digitTriangles[number] = vbb.asFloatBuffer();
		digitTriangles[number].put(triangle);
		((Buffer)digitTriangles[number]).position(0);
		}

	private void initDisabledCrossTriangles()
		{
		float cx = (minX + maxX) / 2.0f;
		float cy = (minY + maxY) / 2.0f;
		float dx = maxX - minX;
		float dy = maxY - minY;
		// The X is centred in the frame. Its half-extent is 0.8 of half the shorter side, and its
		// bars are a fifth of that thick; a 2 by 1 frame gives 0.4 and 0.08.
		float margin = (dx < dy) ? dx / 2.0f : dy / 2.0f;
		margin *= 0.8f;
		float or = margin / 5.0f;
		float[] orX = new float[40];
		int[] orIndex = new int[1];
		GLShape.addLineTriangles(orX, orIndex, cx - margin, cy + margin, cx + margin, cy - margin,
				or);
		GLShape.addLineTriangles(orX, orIndex, cx - margin, cy - margin, cx + margin, cy + margin,
				or);
		this.disabledCross.makeFloatBufferFromTriangle(orX, orIndex[0]);
		}

	private void initGridShapes()
		{
		float[] coords = new float[3 * 4];
		this.gridLine.clear();
		// The line is centred on y=0 and runs from the labels to well past the right edge;
		// drawGrid moves it to each altitude.
		this.gridLine.addStripRectangle(coords, this.digitsLeft, -this.gridLineWidth / 2,
				this.maxX * 2, this.gridLineWidth / 2);
		this.gridLine.makeFloatBuffer(coords);
		float digitTop = +this.digitsHeight / 2;
		float digitBottom = -this.digitsHeight / 2;
		float digitLeft, digitRight;
		initLabelBackground(this.gridLabelBackground1, 1, digitBottom, digitTop);
		initLabelBackground(this.gridLabelBackground2, 2, digitBottom, digitTop);
		initLabelBackground(this.gridLabelBackground3, 3, digitBottom, digitTop);
		initLabelBackground(this.gridLabelBackground4, 4, digitBottom, digitTop);
		initLabelBackground(this.gridLabelBackground5, 5, digitBottom, digitTop);
		// Digit quad i spans digitsWidth, starting i widths right of digitsLeft.
		for (int i = 0; i < MAX_DIGITS_NUM; ++i)
			{
			digitLeft = this.digitsLeft;
			digitRight = this.digitsLeft;
			digitLeft += i * this.digitsWidth;
			digitRight += (i + 1) * this.digitsWidth;
			initDigitsTriangles(i, digitLeft, digitBottom, digitRight, digitTop);
			}
		}

	private void initLabelBackground(GLShape glShape, int len, float yMin, float yMax)
		{
		glShape.clear();
		float[] fanCoords = new float[5 * 3];
		// This builds a fan whose centre is a point half a digit right of the last digit, on y=0,
		// so the background tapers toward the grid line. It then covers the label with a padding
		// of digitsHeight/10; for three digits, x is digitsLeft + 3*digitsWidth.
		float x = this.digitsLeft + len * this.digitsWidth;
		float shift = this.digitsHeight / 10;
		glShape.addVertex(fanCoords, x + this.digitsWidth * 0.5f, 0);
		glShape.addVertex(fanCoords, x, yMax + shift);
		glShape.addVertex(fanCoords, this.digitsLeft - shift, yMax + shift);
		glShape.addVertex(fanCoords, this.digitsLeft - shift, yMin - shift);
		glShape.addVertex(fanCoords, x, yMin - shift);
		glShape.makeFloatBuffer(fanCoords);
		}

	private boolean initTerrain()
		{
		// Both setDimensions and the elevation listener call this, and the lock keeps two builds
		// from writing the same inactive entry at once.
		synchronized (this)
			{
			VerticalCutSet verticalCutSet = this.elevData.getVerticalCutInUse();
			if (verticalCutSet == null)
				{
				return false;
				}
			// The build goes into the entry not in use and is published only at the end.
			int currEntry = (this.terrainSetInUse == 0) ? 1 : 0;
			boolean areNoData = false;
			int index = -1;
			float[] coords1, coords2;
			synchronized (verticalCutSet)
				{
				// calculate number of grid cells
				int dataNo = verticalCutSet.data.length;
				float gridStep = (this.toX_gl - this.fromX_gl) / (dataNo - 1);
				// Elevation in metres becomes gl y through this factor, before the map shift.
				float offsetY_gl = 1 / this.glToMetreY;
				coords1 = new float[dataNo * 2 * 3];
				coords2 = new float[dataNo * 2 * 3];
				terrainSet[currEntry].terrain.clear();
				terrainSet[currEntry].noData.clear();
				// Each sample adds a bottom vertex at gl y -2 and a top vertex, forming a triangle
				// strip.
				for (int d = 0; d < dataNo; ++d)
					{
					index++;
					float x = this.fromX_gl + index * gridStep;
					terrainSet[currEntry].terrain.addVertex(coords1, x, -2);
					terrainSet[currEntry].noData.addVertex(coords2, x, -2);
					// Samples below -1000 count as no data. The terrain top drops to 0 there, and
					// the no-data strip rises to 0 to cover it. With data, the no-data strip stays
					// 0.1 tall at the bottom.
					if (verticalCutSet.data[d] < -1000)
						{
						areNoData = true;
						terrainSet[currEntry].terrain.addVertex(coords1, x, 0);
						terrainSet[currEntry].noData.addVertex(coords2, x, 0);
						}
					else
						{
						terrainSet[currEntry].terrain.addVertex(coords1, x,
								verticalCutSet.data[d] * offsetY_gl);
						terrainSet[currEntry].noData.addVertex(coords2, x, -1.9f);
						}
					// These cut parameters are copied from the same VerticalCutSet;
					// initAirspacesAsync reads them from the entry in use.
					terrainSet[currEntry].trk = verticalCutSet.trk;
					terrainSet[currEntry].latitude = verticalCutSet.lat;
					terrainSet[currEntry].longitude = verticalCutSet.lon;
					terrainSet[currEntry].minElev = verticalCutSet.minElev;
					terrainSet[currEntry].maxElev = verticalCutSet.maxElev;
					terrainSet[currEntry].latitudeFrom = verticalCutSet.latFrom;
					terrainSet[currEntry].longitudeFrom = verticalCutSet.lonFrom;
					terrainSet[currEntry].latitudeTo = verticalCutSet.latTo;
					terrainSet[currEntry].longitudeTo = verticalCutSet.lonTo;
					}
				}
			synchronized (terrainSet[currEntry])
				{
				terrainSet[currEntry].terrain.makeFloatBuffer(coords1);
				// When every sample has data, the no-data shape is emptied instead of built.
				if (areNoData)
					terrainSet[currEntry].noData.makeFloatBuffer(coords2);
				else
					terrainSet[currEntry].noData.clear();
				}
			// correct selection is set now
			this.terrainSetInUse = currEntry;
			isTerrainReady = true;
			return true;
			}
		}

	private void initWptShapes()
		{
		// x is 5% of the frame height. The marker is a four-point arrow with its tip at the
		// origin, arms at (±2x, 7x) and a notch at (0, 6x).
		float x = (maxY - minY) * 0.05f; // size unit of the waypoint symbol
		this.wptBackground.clear();
		float[] coords4 = new float[4 * 3];
		this.wptBackground.addVertex(coords4, 0 * x, 0 * x);
		this.wptBackground.addVertex(coords4, 2 * x, 7 * x);
		this.wptBackground.addVertex(coords4, 0 * x, 6 * x);
		this.wptBackground.addVertex(coords4, -2f * x, 7 * x);
		this.wptBackground.makeFloatBuffer(coords4);
		this.wptOutline.clear();
		ArrayXY array = new ArrayXY(4);
		array.set(0 * x, 0 * x);
		array.set(2 * x, 7 * x);
		array.set(0 * x, 6 * x);
		array.set(-2 * x, 7 * x);
		array.calculateDirection();
		array.calculateInsidePoints(2 * this.gridLineWidth, 2 * this.gridLineWidth);
		this.wptOutline.makeLineLoopStrip(array.x, array.y, array.x1, array.y1);
		this.gsLine.clear();
		float[] coords2 = new float[4 * 3];
		// The glide slope strip runs from the origin to -100 times maxX, long enough to leave the
		// frame at any shown angle.
		this.gsLine.addStripRectangle(coords2, 0, -this.gridLineWidth, -this.maxX * 100.0f,
				this.gridLineWidth);
		this.gsLine.makeFloatBuffer(coords2);
		}

	private void initZoomLineShapes()
		{
		float[] coords = new float[3 * 4];
		this.zoomLineFill.clear();
		// This vertical bar sits scaleDiameterGL right of the aircraft and spans the full height
		// plus 0.5 on each side. It is two grid line widths wide.
		this.zoomLineFill.addStripRectangle(coords, this.aircraftPositionX_gl + this.scaleDiameterGL
				- this.gridLineWidth, this.minY - 0.5f, this.aircraftPositionX_gl
				+ this.scaleDiameterGL + this.gridLineWidth, this.maxY + 0.5f);
		this.zoomLineFill.makeFloatBuffer(coords);
		}

	private boolean isAirspaceRectangleOK(AirspaceItem asi, float latFrom, float lonFrom,
			float latTo, float lonTo)
		{
		float temp;
		// latFrom/lonFrom become the maximum, latTo/lonTo the minimum
		if (!(latFrom > latTo))
			{
			temp = latFrom;
			latFrom = latTo;
			latTo = temp;
			}
		if (!(lonFrom > lonTo))
			{
			temp = lonFrom;
			lonFrom = lonTo;
			lonTo = temp;
			}

		// This tests whether the airspace's bounding box overlaps the box spanned by the cut's two
		// end points. After the swaps above, latFrom and lonFrom hold the maxima.
		if (asi.minLat > latFrom) return false; // above
		if (asi.maxLat < latTo) return false; // below
		if (asi.minLon > lonFrom) return false; // right
		if (asi.maxLon < lonTo) return false; // left
		return true;
		}

	private boolean isAirspaceVerticalBorderOK(AirspaceItem item1, float minElev, float maxElev)
		{
		// ** TOP *****
		if ((item1.topType != 0)
				&& (item1.bottomType != 0))
			{
			float top = getAirspaceBorderAlt(item1.top, item1.topType, maxElev);
			// ** BOTTOM *****
			float bottom = getAirspaceBorderAlt(item1.bottom, item1.bottomType, minElev);
			if (bottom > maxDisplayableAlt_m) return false;
			if (top < minDisplayableAlt_m) return false;
			}
		return true;
		}

	private boolean isEnabled()
		{
		// The cut is active only while the map scale's current zoom order is 11 or lower;
		// otherwise draw shows the disabled cross.
		return (this.mapScale.getCurrOrder() <= 11);
		}

	private void resetNavs()
		{
		for (int i = 0; i < navShiftX_gl.length; ++i)
			{
			navShiftX_gl[i] = -1000000;
			navShiftY_gl[i] = -1000000;
			}
		}

	private void setGS(float crsMinusTrk)
		{
		// With a cosine of 0.985 or more the track runs with the course; with -0.985 or less it
		// runs against it. In between, no glide slope is shown.
		float cosCRS = (float)Math.cos(Math.toRadians(crsMinusTrk));
		// if flying along the course
		if (cosCRS >= MAX_ANGLE_COS_LOC_DIFF)
			this.gsAngle = NavigationEngine.nav1.descentAngle;
			// if flying against the course
		else if (cosCRS <= -MAX_ANGLE_COS_LOC_DIFF)
			this.gsAngle = 180.0f - NavigationEngine.nav1.descentAngle;
		else
			{ // track not aligned with the course
			this.gsAngle = -1000000.0f;
			return;
			}
		// convert the angle to the differently scaled gl axes
		this.gsAngle = (float)Math.toDegrees(Math.atan(Math.tan(Math.toRadians(this.gsAngle))
				* 1E06 * this.glToMetreX / this.glToMetreY
				/ 1E06));
		this.gsShiftX_gl = this.navShiftX_gl[INDEX_NAV1]; // gls starts
															// always
															// from nav1
		this.gsShiftY_gl = this.minY
				+ (NavigationEngine.nav1.elev * 0.3048f - this.minDisplayableAlt_m)
				/ this.glToMetreY;
		}

	private void setGS(float deviceLat, float deviceLon, float deviceTrk, boolean isManual)
		{

		// gls calc.
		if ((!NavItem.hasAltitudeGuidance(NavigationEngine.nav1.itemType))
				|| (this.navShiftX_gl[INDEX_NAV1] == -1000000))
			{ // no nav1, no gs
			this.gsAngle = -1000000.0f;
			return;
			}
		// In manual mode the given track is used directly, and the localizer check is skipped.
		if (isManual)
			{
			float crs = (float)(deviceTrk - NavigationEngine.getCrs());
			setGS(crs);
			return;
			}
		float localizerPos = NavigationEngine.getLocalizerPos();
		// Outside ±1 of localizer position, the live glide slope is hidden.
		if ((localizerPos < -1.0f)
				|| (localizerPos > 1.0f))
			{
			this.gsAngle = -1000000.0f;
			return;
			}
		setGS((float)(NavigationEngine.trk_true - NavigationEngine.getCrs()));
		}

	private void setGl_Y_Shifts()
		{
		float y_gl = AltitudeEngine.getAltitude(1);
		// In manual mode without an altitude, 500 is assumed so the display can still be placed.
		if ((y_gl == -1000000) && (isManual)) y_gl = 500.0f;
		if (y_gl != -1000000)
			{
			// Altitude as a fraction of the frame's height in metres, clamped to 0.2–0.7, sets the
			// aircraft's height on screen. With a 3000 m frame, 1200 m gives 0.4 and a bottom
			// altitude of 0 m; 6000 m is clamped to 0.7, which gives a bottom of 3900 m.
			float scaledAltitude = y_gl / ((maxY - minY) * glToMetreY);
			if (scaledAltitude < aircraftPosMinY) scaledAltitude = aircraftPosMinY;
			if (scaledAltitude > aircraftPosMaxY) scaledAltitude = aircraftPosMaxY;

			aircraftPositionY_gl = minY + scaledAltitude * (maxY - minY);
			mMapShiftY_GL = minY + scaledAltitude * (maxY - minY) - y_gl / glToMetreY;
			altitudeOk = true;
			}
		else
			{
			// Without an altitude the aircraft is centred and altitudeOk is false. The displayable
			// range below is then computed from the -1000000 sentinel.
			aircraftPositionY_gl = minY + (maxY - minY) * 0.5f;
			mMapShiftY_GL = minY;
			altitudeOk = false;
			}
		this.minDisplayableAlt_m = y_gl - (this.aircraftPositionY_gl - this.minY) * this.glToMetreY;
		this.maxDisplayableAlt_m = this.minDisplayableAlt_m + (this.maxY - this.minY)
				* this.glToMetreY;
		}

	private void setNavShift(NavItem nav, int index, float brngDiffTrue, float dmeNavKm)
		{
		// The bearing difference is wrapped into -180..180 degrees before taking the sine and
		// cosine.
		if (brngDiffTrue > 180) brngDiffTrue = brngDiffTrue - 360;
		if (brngDiffTrue < -180) brngDiffTrue = brngDiffTrue + 360;
		float sinBrngDiff = (float)Math.sin(Math.toRadians(brngDiffTrue));
		float dmeMetre = dmeNavKm * 1000f;
		float dmeKmGl = dmeMetre * sinBrngDiff; // distance aside of the track
		// The navaid is kept when it lies nearly on the track by angle, or close beside it by
		// distance. At 0.5 km and 60°, the sine of 0.866 fails, but the 433 m offset passes.
		if (!(((sinBrngDiff >= -MAX_ANGLE_SIN_DIFF) && (sinBrngDiff <= MAX_ANGLE_SIN_DIFF)) || ((dmeKmGl >= -MAX_DIST_DIFF) && (dmeKmGl <= MAX_DIST_DIFF))))
			{ // navaid too far aside of the track
			this.navShiftX_gl[index] = -1000000;
			this.navShiftY_gl[index] = -1000000;
			return;
			}
		// x is the along-track distance, which is negative behind the aircraft. At 10 km and 2°,
		// it is about 9994 m converted to gl.
		this.navShiftX_gl[index] = this.aircraftPositionX_gl + dmeMetre *
				(float)Math.cos(Math.toRadians(brngDiffTrue)) / this.glToMetreX;
		float y = this.minY + (nav.elev * 0.3048f - this.minDisplayableAlt_m)
				/ this.glToMetreY;
		// Navaids below the frame bottom are pinned to minY.
		if (y < this.minY)
			this.navShiftY_gl[index] = this.minY;
		else
			this.navShiftY_gl[index] = y;
		}

	private void setNavShiftLocked(NavItem nav, int indexNAV, float brng, float dmeNavKm)
		{
		// A missing navaid, or one with an unknown position or elevation, is hidden.
		if ((nav == null) || (nav.latitude == -1000000) || (nav.longitude == -1000000)
				|| (nav.elev == -1000000))
			{
			this.navShiftX_gl[indexNAV] = -1000000;
			this.navShiftY_gl[indexNAV] = -1000000;
			return;
			}
		// The live mode uses the navigation engine's true track and its bearing and distance to
		// the navaid.
		float brngDiffTrue = (float)(NavigationEngine.trk_true - brng);
		this.setNavShift(nav, indexNAV, brngDiffTrue, dmeNavKm);
		}

	private void setNavShiftMoved(NavItem nav, int index, float deviceLat, float deviceLon,
			float deviceTrk)
		{
		if ((nav == null) || (nav.latitude == -1000000) || (nav.longitude == -1000000)
				|| (nav.elev == -1000000))
			{
			this.navShiftX_gl[index] = -1000000;
			this.navShiftY_gl[index] = -1000000;
			return;
			}
		// In manual mode, bearing and distance are computed from the given position, and the
		// difference is taken against the given track.
		double brngTo = NavigationEngine.getBearingTo(deviceLat, deviceLon, nav.latitude,
				nav.longitude);
		double dmeMetre = NavigationEngine.getDistanceBetween(deviceLat, deviceLon, nav.latitude,
				nav.longitude);
		float dmeNavKm = (float)dmeMetre / 1000.0f;
		float brngDiffTrue = deviceTrk - (float)brngTo;
		this.setNavShift(nav, index, brngDiffTrue, dmeNavKm);
		}

	private void setNavShifts(float deviceLat, float deviceLon, float deviceTrk, boolean isManual)
		{
		if (isManual)
			{
			setNavShiftMoved(NavigationEngine.nav1, INDEX_NAV1, deviceLat, deviceLon, deviceTrk);
			setNavShiftMoved(NavigationEngine.nav2, INDEX_NAV2, deviceLat, deviceLon, deviceTrk);
			}
		else
			{
			setNavShiftLocked(NavigationEngine.nav1, INDEX_NAV1, NavigationEngine.brg1_true,
					NavigationEngine.dme1_km);
			setNavShiftLocked(NavigationEngine.nav2, INDEX_NAV2, NavigationEngine.brg2_true,
					NavigationEngine.dme2_km);
			}
		}

	private void setNewTag(ArrayList<AirspaceItem> list, int id, int tag)
		{
		try
			{
			if (list != null)
				for (AirspaceItem asi : list)
					{
					// Every entry with a matching id is updated; exceptions are ignored.
					if (asi.id == id) asi.tag = tag;
					}
			}
		catch (Exception ex)
			{
			}
		}

	private void setResolutionText(MapScale mapScale)
		{
		if (mapScale.getCurrOrder() == mapScale.getCurrOrderVC())
			{
			mapAndVcEqualZoom = true;
			}
		else
			{
			mapAndVcEqualZoom = false;
			}

		// The resolution text is placed at the zoom line's left edge, on the frame bottom.
		resolution.createBitmapAndInitTriangles(mapScale.getResolutionTextVC(), 
				aircraftPositionX_gl + scaleDiameterGL - gridLineWidth, minY, 
				digitsHeight * 1.3f, 2, true, 0.5f);
		}

	private void setStencil(GL10 gl)
		{
		// The stencil is cleared, and 1 is written over the mask rectangle while colour and depth
		// writes are off. Then only pixels where the stencil equals 1 pass, which clips everything
		// drawn until draw disables the test.
		gl.glEnable(GL10.GL_STENCIL_TEST);
		gl.glClearStencil(0);
		gl.glClear(GL10.GL_STENCIL_BUFFER_BIT);
		gl.glColorMask(false, false, false, false);
		gl.glDepthMask(false);
		gl.glStencilFunc(GL10.GL_ALWAYS, 1, 1);
		gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);
		this.mask.draw(gl, 1.0f, 1.0f, 1.0f, 1.0f);
		gl.glColorMask(true, true, true, true);
		gl.glDepthMask(true);
		gl.glStencilFunc(GL10.GL_EQUAL, 1, 1);
		gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
		}

	public static void sortArray(float[] distances, int entryNo)
		{
		// This is an ascending bubble sort of the first entryNo values, in place.
		for (int i = entryNo - 1; i >= 1; --i)
			{
			for (int j = 0; j < i; ++j)
				{
				if (distances[j] > distances[j + 1])
					{
					float temp = distances[j];
					distances[j] = distances[j + 1];
					distances[j + 1] = temp;
					}
				}
			}
		}

	public void disableGPS()
		{
		// The layers are hidden but not freed; the next setDimensions or cut change makes them
		// ready again.
		this.isTerrainReady = false;
		this.isAirspaceReady = false;
		this.altitudeOk = false;
		this.gsAngle = -1000000;
		resetNavs();
		}

	public void draw(GL10 gl)
		{
		if (!isEnabled())
			{
			drawDisabled(gl);
			return;
			}
		// The order of drawing is significant. The sky comes first, then the stencil. Airspaces
		// are drawn under the terrain, both shifted by mMapShiftY_GL. Navaids, the glide slope,
		// the grid, the zoom line, the text and the aircraft come next, all clipped. The bottom
		// band comes last, unclipped.
		GLColor skyColor = getSkyColor(this.isTerrainReady);
		GLColor bottomLineColor = getBottomLineColor();
		GLColor aircraftOutlineColor = getAircraftOutlineColor();
		vcSkyBackground.draw(gl, skyColor.r, skyColor.g, skyColor.b, skyColor.a);
		setStencil(gl);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glPushMatrix();
		gl.glTranslatef(0, mMapShiftY_GL, 0);
		if ((isAirspaceReady) && (displayAirspaces)) drawAirspace(gl);
		if (isTerrainReady) drawTerrain(gl);
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_BLEND);
		drawNav(gl, navShiftX_gl[INDEX_NAV1], navShiftY_gl[INDEX_NAV1], nav1ColorDay);
		drawNav(gl, navShiftX_gl[INDEX_NAV2], navShiftY_gl[INDEX_NAV2], nav2ColorDay);
		drawGs(gl);
		drawGrid(gl);
		zoomLineFill.drawStrip(gl, zoomLineFillColorDay);
		// The number passed to draw selects the text variant: equal map and vertical zoom with or
		// without barometric terrain use, or a different zoom.
		if (mapAndVcEqualZoom)
			{
			if (AltitudeEngine.isBaroAvailableForTerrain())
				{
				resolution.draw(gl, null, 100, 0, 0, false);
				}
			else
				{
				resolution.draw(gl, null, 101, 0, 0, false);
				}
			}
		else
			{
			resolution.draw(gl, null, 103, 0, 0, false);
			}
		gl.glPushMatrix();
		// The speed line and the aircraft shapes are drawn around the aircraft point, tilted by
		// the sink angle.
		gl.glTranslatef(aircraftPositionX_gl, aircraftPositionY_gl, 0);
		float sinkAngle = this.getSinkAngle();
		if (sinkAngle != 0) gl.glRotatef(sinkAngle, 0, 0, 1);
		drawSpeedLine(gl);
		AltitudeEngine.setElevColorForAircraftSymbol(gl);
		// In manual mode the octagon marker replaces the aircraft triangle.
		if (isManual)
			{
			aircraftMovedOutline.draw(gl, aircraftMovedOutlineColorDay);
			aircraftMovedFill.draw(gl, aircraftMovedFillColorDay);
			}
		else
			{
			aircraftSymbol.draw(gl);
			aircraftOutlineIn.drawStrip(gl, aircraftOutlineColor);
			aircraftDot.draw(gl, aircraftOutlineColor.r, aircraftOutlineColor.g,
					aircraftOutlineColor.b, aircraftOutlineColor.a);
			}
		gl.glPopMatrix();
		gl.glDisable(GL10.GL_STENCIL_TEST);
		vcLineBackground.draw(gl, bottomLineColor.r, bottomLineColor.g, bottomLineColor.b, bottomLineColor.a);
		}

	public void drawDisabled(GL10 gl)
		{
		// The disabled view has no terrain, so the sky uses the background colour and a red cross
		// fills the frame.
		GLColor skyColor = getSkyColor(false);
		GLColor bottomLineColor = getBottomLineColor();
		vcSkyBackground.draw(gl, skyColor.r, skyColor.g, skyColor.b, skyColor.a);
		disabledCross.draw(gl, 0.8f, 0, 0, 1);
		vcLineBackground.draw(gl, bottomLineColor.r, bottomLineColor.g, bottomLineColor.b,
				bottomLineColor.a);
		}

	public float getBackLenMetre()
		{
		return backLenMetre;
		}

	// signed distances along the track where it crosses the airspace border
	float[] getDistances(AirspaceItem asi, float trk, float latFrom, float lonFrom, float latTo,
			float lonTo)
		{
		FloatPoint pointOut = new FloatPoint();
		// The walk starts with the closing edge, from the last vertex to the first, so every
		// polygon edge is tested against the track segment.
		LatLon prevCoords = asi.coordsList.get(asi.coordsList.size() - 1);
		float px_from, py_from, px_to, py_to;
		float[] distances = new float[MAX_DISTANCES];
		int count = 0; // empty
		for (int i = 0; i < asi.coordsList.size(); i++)
			{
			LatLon coords = asi.coordsList.get(i);
			px_from = coords.longitude;
			py_from = coords.latitude;
			px_to = prevCoords.longitude;
			py_to = prevCoords.latitude;
			if (AirspaceItem.hasIntersectionLine(lonFrom, latFrom, lonTo, latTo, px_from, py_from,
					px_to, py_to, pointOut))
				{
				if (count >= MAX_DISTANCES)
					{
					return null;
					}
				// An intersection whose bearing differs from the track by 90–270 degrees counts as
				// behind and gets a negative distance. Track 350 with bearing 10 gives 340, which
				// counts as ahead.
				float angle = trk
						- (float)NavigationEngine.repairCourse(NavigationEngine.getBearingTo(latFrom,
								lonFrom, pointOut.y, pointOut.x));
				angle = Math.abs(angle);
				if (angle > 90 && angle < 270)
					distances[count] = -(float)NavigationEngine.getDistanceBetween(latFrom, lonFrom,
							pointOut.y, pointOut.x);
				else
					distances[count] = (float)NavigationEngine.getDistanceBetween(latFrom, lonFrom,
							pointOut.y, pointOut.x);
				count++;
				}
			prevCoords = coords;
			}
		// Fewer than two crossings, or an odd number of them, cannot form entry/exit pairs, so
		// null is returned.
		if (count < 2)
			{ // track does not cross the airspace
			return null;
			}
		if ((count % 2) != 0)
			{ // it should NOT happen
			return null;
			}
		sortArray(distances, count);
		// return all crossings if at least one section is inside VC range
		for (int i = 0; i < count; i += 2)
			{
			if (((distances[i] < -this.backLenMetre) && (distances[i + 1] < -this.backLenMetre))
					|| ((distances[i] > this.frontLenMetre) && (distances[i + 1] > this.frontLenMetre)))
				continue;
			float[] distancesRet = new float[count];
			for (int j = 0; j < distancesRet.length; ++j) {
				distancesRet[j] = distances[j];
			}
			return distancesRet;
			}
		return null;
		}

	public float getFrontLenMetre()
		{
		return frontLenMetre;
		}

	public void initTriangles(boolean withTerrainTiles, float widthToSymbolsLen)
		{
		// These builders read the sizes that setDimensions stored, so setDimensions has to run
		// first.
		initBackground(withTerrainTiles);
		initAircraft(widthToSymbolsLen);
		InitSpeedLine();
		initGridShapes();
		initWptShapes();
		initZoomLineShapes();
		initDisabledCrossTriangles();
		}

	public void loadColors()
		{
		colorsHelper = new AirspaceColorsHelper(context, "FIFAllMaps3", "all");
		// The colours are adjusted with vertical-cut alpha values.
		colorsHelper.setAlphaForVerticalCut();
		}

	public void newLocation(float deviceLat, float deviceLon, float deviceTrk, float gs_kmh,
			boolean isManual)
		{
		this.gs_kmh = gs_kmh;
		this.isManual = isManual;
		// The vertical shift comes first because navaid and glide slope heights use
		// minDisplayableAlt_m. The glide slope follows the navaid shifts because it starts at
		// nav1's x.
		setGl_Y_Shifts();
		if (displayNav)
			{
			setNavShifts(deviceLat, deviceLon, deviceTrk, isManual);
			if (displayGs) setGS(deviceLat, deviceLon, deviceTrk, isManual);
			}
		}

	public void onAirspaceTagChanged(int id, int newTag)
		{
		// Both buffer entries are updated, so the tag persists when the entries switch.
		setNewTag(airspaceSet[0].list, id, newTag);
		setNewTag(airspaceSet[1].list, id, newTag);
		}

	public void onSurfaceCreated(GL10 gl)
		{
		resolution.onSurfaceCreated(gl);
		}

	public void setDimensions(
			float mapMinX, float mapMaxX, float mapMinY, float mapMaxY,
			float minBottomLineY, float scaleDiameterGL, float frameLineWidth, 
			boolean displayAirspaces, float textHeightGl, boolean refreshTouchEvents)
		{
		this.displayAirspaces = displayAirspaces;
		if (showGrid)
			this.aircraftPositionX = GRID_AIRCRAFT_POS;
		else
			this.aircraftPositionX = NO_GRID_AIRCRAFT_POS;
		// These are the frame bounds in gl units; all shapes are built inside them.
		this.minX = mapMinX; this.maxX = mapMaxX; this.minY = mapMinY; this.maxY = mapMaxY;
		this.minBottomLineY = minBottomLineY;
		this.frameLineWidth = frameLineWidth;
		float scaleDiameterMetre = MapScale.getZoomRadiusMetre(NavigationEngine.getDistUnit(), this.mapScale.getCurrOrderVC());
		this.scaleDiameterMetreX = scaleDiameterMetre;
		this.scaleDiameterGL = scaleDiameterGL;
		// Both axes start with the same metres-per-gl scale. For example, 10000 m over 0.5 gl
		// gives 20000.
		this.glToMetreX = scaleDiameterMetre/this.scaleDiameterGL;
		this.glToMetreY = scaleDiameterMetre/this.scaleDiameterGL;
		float occupyiedMetre = this.glToMetreY * (this.maxY-this.minY);
		float preferencesMax = MapScale.getMaxVCHeightMetre(PreferenceManager.getDefaultSharedPreferences(this.context), this.prefsPrefix);
		// When the frame would show more height than the preference allows, the vertical scale is
		// reduced. A 0.6-tall frame at 20000 covers 12000 m; a 6000 m cap makes glToMetreY 10000
		// and xyEqualZoom false.
		if (occupyiedMetre > preferencesMax)
			{
			this.glToMetreY = preferencesMax/(this.maxY-this.minY);
			occupyiedMetre = (this.maxY-this.minY) * this.glToMetreY;
			this.xyEqualZoom = false;
			}
		else
			this.xyEqualZoom = true;
		this.gridLineWidth = frameLineWidth;
		// A non-zero altitude unit takes the grid spacing in metres; otherwise it takes feet and
		// converts them to metres.
		if (NavigationEngine.getAltUnit() != 0)
			{
			this.gridWidthMetre = (float)this.mapScale.getVCGridWidth(1, occupyiedMetre);
			this.gridWidthGl = this.gridWidthMetre / this.glToMetreY;
			}
		else
			{
			float gridWidthFeet = (float)this.mapScale.getVCGridWidth(0, occupyiedMetre);
			this.gridWidthMetre = gridWidthFeet*0.3048f;
			this.gridWidthGl = this.gridWidthMetre / this.glToMetreY;
			}
		// The aircraft x must be set before the back and front lengths and the shifts that depend
		// on it.
		this.aircraftPositionX_gl = this.minX + this.aircraftPositionX * (this.maxX - this.minX);
		setGl_Y_Shifts();
		// The metres covered behind and ahead of the aircraft follow from its position plus
		// OVERLAP on each side, at the horizontal scale.
		float realXSize = (this.maxX - this.minX) * (this.aircraftPositionX + OVERLAP) * this.glToMetreX;
		this.backLenMetre = realXSize;
		realXSize = (this.maxX - this.minX) * (1.0f + OVERLAP - this.aircraftPositionX) * this.glToMetreX;
		this.frontLenMetre = realXSize;
		this.fromX_gl = this.aircraftPositionX_gl - this.backLenMetre / this.glToMetreX;
		this.toX_gl = this.aircraftPositionX_gl + this.frontLenMetre / this.glToMetreX;
		// The band and outline widths scale with the frame width and the vertical cut zoom order.
		this.shadowWidth = (this.maxX - this.minX) *
				MapScale.getAirspacesWholeOutlineWidth(this.mapScale.getCurrOrderVC());
		this.outlineWidth = this.shadowWidth / 7 + (this.maxX - this.minX) * 0.002f;
		// The old geometry no longer matches the new scales, so both layers are marked not ready.
		// Terrain is rebuilt first because the airspace thread needs it ready.
		this.isTerrainReady = false;
		this.isAirspaceReady = false;
		this.initTerrain();
		if (displayAirspaces) initAirspacesAsync();
		this.digitsHeight = textHeightGl;
		this.digitsWidth = this.digitsHeight * 42.0f / 64.0f;
		this.digitsLeft = this.minX + this.digitsWidth/3.0f;
		if (refreshTouchEvents)
			touchEngine.addEvent(minX, maxX, minY, maxY, 33);
		// This comes last because it uses digitsHeight, set just above.
		setResolutionText(this.mapScale);
		}

	public boolean testHighlightNearestAirspace(float touchX, float touchY, MapHighlight.AirspaceMin data)
		{
		if (!isAirspaceReady) return false;
		if (!OpenGLAirspaces.useHighlighting) return false;
		// Only an outline closer than 10% of the frame width can be chosen.
		double minDist = (maxX - minX)*0.1f;
		AirspaceItem minItem = null;
		// Airspaces are drawn shifted by mMapShiftY_GL, so the touch point is moved into the same
		// coordinates.
		touchY -= mMapShiftY_GL;
		int currEntry = airspaceSetInUse;
		synchronized (airspaceSet[currEntry])
			{
			for (AirspaceItem item1 : airspaceSet[currEntry].list)
				{
				double dist = getDist_gl(item1, touchX, touchY);
				if (dist < minDist)
					{
					minDist = dist;
					minItem = item1;
					}
				} // end for
			} // end sychronized
		if (minItem != null)
			{
			// The VHF information is stored on the listed item itself; when the database cannot be
			// opened, the item is reported without it.
			FIFDatabase fifData = new FIFDatabase();
			if (fifData.openForReadOnly())
				{
				minItem.vhf = fifData.getVhfsToAirspaceInfo(minItem.name, minItem.countryCode, minItem.code,
						minItem.vhfCode, minItem.airspaceClass, minItem.type, true, true);
				fifData.close();
				}
			data.setAirspaceHighlightedData(minDist, minItem);
			}
		return (minItem != null);
		}

	static class TerrainSet
		{
		/**
		 * A terrain entry keeps the strip shapes together with the track, position, elevation
		 * range and end points of the cut they came from. Its fields start at -1000000 until the
		 * first build.
		 */
		public TerrainSet()
			{
			terrain = new GLShape();
			noData = new GLShape();
			trk = -1000000.0f;
			latitude = longitude = maxElev = trk = minElev = -1000000.0f;
			latitudeFrom = longitudeFrom = latitudeTo = longitudeTo = -1000000.0f;
			}

		public GLShape terrain;
		public GLShape noData;
		public float trk;
		public float latitude, longitude;
		public float maxElev, minElev;
		public float latitudeFrom, longitudeFrom;
		public float latitudeTo, longitudeTo;
		}

	static class AirspaceSet
		{
		/**
		 * An airspace entry holds the per-cut copies, each with its outline and fill shapes built.
		 */
		public AirspaceSet()
			{
			list = new ArrayList<AirspaceItem>();
			}

		public ArrayList<AirspaceItem> list;
		}
	}
