/*
 * Keeps a double-buffered list of airspace and NOTAM area shapes around the aircraft and draws
 * them on the OpenGL map. newLocation or loadNearestThread starts a background thread that reads
 * the database into whichever RenderInfo list is not being drawn, converts each outline into GL
 * triangle buffers relative to the load position, then switches listInUseChecked to it. draw runs
 * on the GL thread, shifts the whole list by the distance moved since loading and draws it in four
 * passes chosen by each item's show type. The show type comes from the vertical distance to the
 * airspace, the tag and the highlighted item. Preferences, thresholds and the three generated
 * pattern textures are static and shared by all instances.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.opengl.GLUtils;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.FIFDatabase;
import gps.ils.vor.glasscockpit.data.MapObjectsDisplayTime;
import gps.ils.vor.glasscockpit.data.airspace.Airspace;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceFilter;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.aup.Aup;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFaaDatabase;
import gps.ils.vor.glasscockpit.data.notam.faa.NotamFilterFaa;
import gps.ils.vor.glasscockpit.tools.AirspaceWarningItem;
import gps.ils.vor.glasscockpit.tools.AltitudeEngine;
import gps.ils.vor.glasscockpit.tools.ArrayXY;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.LatLon;
import gps.ils.vor.glasscockpit.tools.LatLonTriangle;
import gps.ils.vor.glasscockpit.tools.MapHighlight;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.views.FIFRenderer;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * Each instance keeps its own pair of lists and its own GL geometry scale; the thresholds, flags
 * and texture ids are class-wide.
 */
public class OpenGLAirspaces
{
	// altitude used for hiding airspaces while not in flight
	public static float maxNoFlightAltitude_m = 5000.0f;
	
	/**
	 * Passed to AirspaceFilter with the map scale, so each instance reads its own set of filter
	 * preferences.
	 */
	private final String prefNameAppend;
	
	// textures of the patterned fills, generated in code
	private static final int[] stripeTexture = new int[1];
	private static final int[] tileTexture = new int[1];
	private static final int[] dotTexture  = new int[1];

	// show types
	public static final int NOT_CALCULATED = 0;
	/**
	 * getAltitudeProximity only yields SHOW_NORMAL, SHOW_GRAYED or DO_NOT_SHOW; getShowType adds
	 * SHOW_TAGGED and SHOW_HIGHLIGHTED. draw paints grayed, then normal, then tagged, then
	 * highlighted items, so each later group lands on top of the earlier ones.
	 */
	public static final int SHOW_NORMAL = 1;
	public static final int SHOW_GRAYED = 2;
	public static final int SHOW_TAGGED = 3;
	public static final int SHOW_HIGHLIGHTED = 4;
	public static final int DO_NOT_SHOW = 5;

	// index of the list used for drawing, -1 = none loaded yet
	private volatile int listInUseChecked = -1;
	/**
	 * Latitude and longitude compared by newLocation to decide whether to reload; resetStartLatLon
	 * writes -1e6 into both when a reload is wanted.
	 */
	private final double[] startLatLon = new double[2];
	
	// two lists: one is drawn while the other one is loaded
	private final RenderInfo[] renderInfo 
		= new RenderInfo[]
		{
			new RenderInfo(),
			new RenderInfo(),
		};

	/**
	 * Per-buffer state. startLat, startLon and scaleOrder are written only at the end of a
	 * successful loadNearest, so they always describe the shapes held in list.
	 */
	private static class RenderInfo
	{
		// position the list was loaded for
		float startLat = 0;
		float startLon = 0;
		int scaleOrder = 0;
		// the list must not be changed while it is drawn
		volatile boolean isDraw = false;
		
		/**
		 * Guarded by synchronized(list) for adds and clears; draw reads it without that lock and
		 * relies on isDraw and the buffer switch instead.
		 */
		ArrayList<AirspaceItem> list = new ArrayList<AirspaceItem>(100);
	}	
	
	/**
	 * Serialises loading threads and highlightAirspace, so at most one load runs at a time and no
	 * buffer switch happens during a highlight search.
	 */
	private final Object loadLock = new Object();
	
	/**
	 * Scale the geometry was last set up for; draw skips a list loaded at another scale, and
	 * testHighlightNearestAirspace uses it for the pick radius.
	 */
	private int mapScaleOrder = 0;
	
	/**
	 * Icon size in GL units, converted to metres in loadNearest as iconSize * scaleDiameterMetre /
	 * scaleDiameterGL for the NOTAM area query.
	 */
	private float iconSize;
	/**
	 * Together with scaleDiameterMetre this is the metre-to-GL factor used for outline points and
	 * for the draw offset.
	 */
	private float scaleDiameterGL;
	private float scaleDiameterMetre;
	/**
	 * Base widths in GL units; the colour set multiplies them by its own width constants before
	 * the shapes are built.
	 */
	private float outlineWidth = 0.01f; 
	private float shadowWidth = 0.02f; 
	
	/**
	 * When false, testHighlightNearestAirspace returns null at once and no airspace is picked from
	 * the map.
	 */
	public static boolean useHighlighting = true;
	
	// show all airspaces regardless of altitude
	public static boolean showAll = false;
	
	/**
	 * Name of a colour definition set; not read by the code in this class.
	 */
	public final static String COLOR_DEF="All";
	
	// distance from an airspace within which it is drawn normally, otherwise grayed (metres)
	public static float maxDistToShowNormal_m = 100.0f;

	// distance from an airspace beyond which it is hidden (metres)
	public static float minDistToHide_m = 300.0f;
	
	/**
	 * Returns 500 when isMile is set; otherwise converts 500 ft to metres, 500 * 0.3048 = 152.4.
	 */
	public static float getDefaultMaxDistToShowNormal(boolean isMile) 
	{
		if (isMile)
			return (500.0f);
		else
			return (500.0f * 0.3048f); // 500 ft
	}

	/**
	 * Returns 2000 when isMile is set, else 2000 * 0.3048 = 609.6 metres.
	 */
	public static float getDefaultMinDistToHide(boolean isMile) 
	{
		if (isMile)
			return (2000.0f);
		else
			return (2000.0f * 0.3048f); // 2000 ft
	}

	/**
	 * Returns 15000 when isMile is set, else 15000 * 0.3048 = 4572 metres.
	 */
	public static float getDefaultMaxNoFlightAltitude(boolean isMile) 
	{
		if (isMile)
			return (15000.0f);
		else
			return (15000.0f * 0.3048f); // 15000 ft
	}
	
	/**
	 * Used for the default shared preferences and for loading the country colour files.
	 */
	private final Context context;
	/**
	 * Holds the currently selected airspace; draw asks it for a copy each frame, and loading
	 * resets it after every buffer switch.
	 */
	private final MapHighlight highlight;
	
	/**
	 * Starts a reload only when testCoordMetreDiff reports that the position moved too far from
	 * startLatLon for the given diffRatio; otherwise the loaded list keeps being drawn with an
	 * offset.
	 */
	public void newLocation(float latitude, float longitude, float maxDistanceToDraw, float diffRatio, int mapScaleOrder)
	{
		if (!NavItem.testCoordMetreDiff(latitude, longitude, startLatLon, diffRatio))
		{
			loadNearestThread(latitude, longitude, maxDistanceToDraw, mapScaleOrder); 
		}
	}
	
	/**
	 * Reads display options into the static fields shared by every instance. Distances are stored
	 * in feet and converted to metres, so "500" gives 152.4 m and "2000" gives 609.6 m. Text that
	 * fails to parse falls back to the metric default of that field.
	 */
	public static void loadPreferences(SharedPreferences prefs)
	{
		useHighlighting = prefs.getBoolean("highlightAirspaces", true);
		showAll = prefs.getBoolean("showallairspaces", false);

		// preference values are in feet
		try { maxDistToShowNormal_m = Float.parseFloat(prefs.getString("maxdisttoshownormal", "500")) * 0.3048f; }
		 catch (NumberFormatException e)
		 {
			// Passing false picks the metre value of the default, matching the feet-to-metre
			// conversion in the try branch.
			maxDistToShowNormal_m = getDefaultMaxDistToShowNormal(false);
		 }
		
		// A value of "1000" ft becomes 304.8 m here.
		try { minDistToHide_m = Float.parseFloat(prefs.getString("mindisttohide", "2000")) * 0.3048f; }
		 catch (NumberFormatException e)
		 {
			minDistToHide_m = getDefaultMinDistToHide(false);
		 }
		
		// protection when the normal distance is bigger than the hide distance
		if (maxDistToShowNormal_m > minDistToHide_m)
		{
			maxDistToShowNormal_m = getDefaultMaxDistToShowNormal(false);
			minDistToHide_m = getDefaultMinDistToHide(false);
		}
		
		// One foot is subtracted after the conversion, so the default 15000 ft gives 4572 - 0.3048
		// = 4571.6952 m; the catch branch applies the same one-foot offset.
		try { maxNoFlightAltitude_m = Float.parseFloat(prefs.getString("altToHideAirspacesNoFlying", "15000")) * 0.3048f - 0.3048f; }
		catch (NumberFormatException e)
		{
			maxNoFlightAltitude_m = getDefaultMaxNoFlightAltitude(false) - 0.3048f;
		}
	}

	/**
	 * resetStartLatLon runs first so the first newLocation call always loads. The colour helper is
	 * built here, so countryColorHelper is never null during draw or loading.
	 */
	public OpenGLAirspaces(Context context, String prefNameAppend, MapHighlight highlight, MapObjectsDisplayTime displayTime)
	{
		resetStartLatLon();
		this.context = context;
		this.highlight = highlight;
		this.prefNameAppend = prefNameAppend;
		this.displayTime = displayTime;
		loadColors();
	}
	
	/**
	 * Supplies the time interval used for AUP activation and for NOTAM display; set only by the
	 * constructor.
	 */
	private MapObjectsDisplayTime displayTime = null;
	
	// set in loadNearest
	private NotamFilterFaa lastUsedNotamFilter = null;
	
	/**
	 * Gives colour sets per country code; rebuilt by loadColors, replacing the previous helper as
	 * a whole.
	 */
	private AirspaceCountryColorsHelper countryColorHelper = null;
	
	// number of loading threads started and not finished yet
	private volatile int threadSynchronizedNum = 0;
	/**
	 * Only the increment and decrement of threadSynchronizedNum are taken under this lock; readers
	 * use the volatile field directly.
	 */
	private final Object threadCountLock = new Object();

	/**
	 * Called when the GL surface changes. It stores the new scale and widths, forces the next
	 * newLocation to reload through resetStartLatLon, and clears both isDraw flags so loadNearest
	 * will not refuse either buffer. The fourth argument is not stored.
	 */
	public void reloadAll(float iconSize, float scaleDiameterGL, float scaleDiameterMetre, float noUsedDiameterGL, int mapScaleOrder,
			float forutlineWidth, float forShadowWidth)
	{
		this.iconSize = iconSize;
		this.scaleDiameterGL = scaleDiameterGL;
		this.scaleDiameterMetre = scaleDiameterMetre;
		this.mapScaleOrder = mapScaleOrder;
		this.outlineWidth = forutlineWidth;
		this.shadowWidth = forShadowWidth;
		resetStartLatLon();
		renderInfo[0].isDraw = false;
		renderInfo[1].isDraw = false;
	}

	/**
	 * -1e6 is far outside any real coordinate and serves as the "reload needed" marker in the
	 * other methods.
	 */
	public void resetStartLatLon()
	{
		startLatLon[0] = -1e6;
		startLatLon[1] = -1e6;
	}
	
	/**
	 * Each list is cleared under its own monitor, the same one the add methods lock.
	 */
	public void clearAll()
	{
		synchronized (renderInfo[0].list)
		{
			renderInfo[0].list.clear();
		}
		synchronized (renderInfo[1].list)
		{
			renderInfo[1].list.clear();
		}
	}

	private void clearLists(ArrayList<AirspaceItem> localList)
	{
		localList.clear();
	}

	/**
	 * Appending under the list's monitor keeps the ArrayList from being resized while clearAll
	 * runs on another thread.
	 */
	public void addAirspaceToListSynchronized(ArrayList<AirspaceItem> localList, AirspaceItem airspace)
	{
		synchronized (localList)
		{
			localList.add(airspace);
		}
	}

	/**
	 * Inserting at pos shifts later items; loadNearest uses pos 0 so NOTAM areas end up ahead of
	 * the airspaces in draw order.
	 */
	public void addAirspaceToListSynchronized(ArrayList<AirspaceItem> localList, AirspaceItem airspace, int pos)
	{
		synchronized (localList)
		{
			localList.add(pos, airspace);
		}
	}

	/**
	 * Draws the active list on the GL thread. altitudeClass is not read here. The list index is
	 * copied once so that a buffer switch by the loading thread during this frame does not mix two
	 * lists.
	 */
	public void draw(GL10 gl,
			float startLat, float startLon, float startAngle, int altitudeClass)
	{
		// Read once from the volatile field; all later accesses use this copy.
		int localListInUse = listInUseChecked;
		ArrayList<AirspaceItem> list = getActiveList(localListInUse);
		
		if (list == null)
		{
			return;
		}

		// Marks the buffer as busy so loadNearest returns false instead of clearing it while it is
		// being drawn.
		renderInfo[localListInUse].isDraw = true;
		
		// offset of the current position from the position the list was loaded for
		double[] newDxDy = new double[2];
		// The shapes were built relative to the load position, so the whole list is moved by the
		// distance from there to the current centre instead of rebuilding vertices each frame.
		NavItem.calculateCoordinates_dXdY(
				startLat,
				startLon,
				renderInfo[localListInUse].startLat,
				renderInfo[localListInUse].startLon, 
				newDxDy);
		// Metres to GL units; with scaleDiameterGL 2 and scaleDiameterMetre 10000, a 500 m offset
		// becomes 0.1 GL units.
		float dx = (float) newDxDy[0] * scaleDiameterGL / scaleDiameterMetre;
		float dy = (float) newDxDy[1] * scaleDiameterGL / scaleDiameterMetre;

		// A list loaded at another scale has vertices of the wrong size; the frame is skipped and
		// isDraw cleared until a reload at the current scale switches buffers.
		if (renderInfo[localListInUse].scaleOrder != this.mapScaleOrder)
		{
			renderInfo[localListInUse].isDraw = false;
			return;
		}
		
		// The push here and the pop at the end keep the rotation and translation from leaking into
		// later map layers.
		gl.glPushMatrix();

		// Rotation is applied before translation, so the offset is turned with the map heading.
		gl.glRotatef(startAngle, 0, 0, 1);

		gl.glTranslatef(dx, dy, 0);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

		// A copy is taken once per frame; selectedItemId stays -10 when nothing is highlighted.
		AirspaceItem selectedItem = highlight.copyHighlightedAirspace();
		long selectedItemId = -10;
		if (selectedItem != null)
		{
			selectedItemId = selectedItem.id;
		}
		
		// The in-flight flag picks between the ground rule and the altitude-distance rule in
		// getAltitudeProximity.
		boolean isTransparent = FIFActivity.IsInFlight();

		// first compute the show type of every airspace
		for (int i = 0; i < list.size(); i++)
		{
			AirspaceItem  airspace = list.get(i);

			if (!airspace.isOkForDisplay)
			{
				continue;
			}

			// proximity and showType are stored on each item in this first pass so the four
			// drawing passes only compare integers.
			airspace.proximity = OpenGLAirspaces.getAltitudeProximity(airspace, isTransparent);
			airspace.showType = OpenGLAirspaces.getShowType(airspace, selectedItemId, airspace.proximity);
		}
		
		// Grayed items go first so that all others are painted over them.
		for (int i = 0; i < list.size(); i++)
		{
			AirspaceItem  airspace = list.get(i);

			if (!airspace.isOkForDisplay)
			{
				continue;
			}
			
			// The colour helper is looked up per item because the list can mix countries.
			if (airspace.showType == SHOW_GRAYED)
			{
				AirspaceColorsHelper colorHelper = countryColorHelper.getColorHelper(airspace.countryCode);
				drawAirspace(gl, airspace, colorHelper);
			}
		}

		// Normal items, drawn over the grayed ones.
		for (int i = 0; i < list.size(); i++)
		{
			AirspaceItem  airspace = list.get(i);

			if (!airspace.isOkForDisplay)
			{
				continue;
			}

			if (airspace.showType == SHOW_NORMAL)
			{
				AirspaceColorsHelper colorHelper = countryColorHelper.getColorHelper(airspace.countryCode);
				drawAirspace(gl, airspace, colorHelper);
			}
		}
		
		// Tagged items (user tags and AUP-activated ones), drawn over the normal ones.
		for (int i = 0; i < list.size(); i++)
		{
			AirspaceItem  airspace = list.get(i);

			if (!airspace.isOkForDisplay)
			{
				 continue;
			}

			if (airspace.showType == SHOW_TAGGED)
			{
				AirspaceColorsHelper colorHelper = countryColorHelper.getColorHelper(airspace.countryCode);
				drawAirspace(gl, airspace, colorHelper);
			}
		}
		
		// The highlighted pass is skipped when there is no selection, since no item can have
		// SHOW_HIGHLIGHTED then.
		if (selectedItem != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				AirspaceItem airspace = list.get(i);

				if (airspace.isOkForDisplay && (airspace.showType == SHOW_HIGHLIGHTED))
				{
					AirspaceColorsHelper colorHelper = countryColorHelper.getColorHelper(airspace.countryCode);
					drawAirspaceHighlighted(gl, airspace, colorHelper);
				}
			}
		}
		
		// Blending is switched off again so later layers start from the default state.
		gl.glDisable(GL10.GL_BLEND);
		
		gl.glPopMatrix();

		// Releases the buffer for loadNearest; reached only on the full drawing path, the scale
		// check above clears it separately.
		renderInfo[localListInUse].isDraw = false;
	}
	
	/**
	 * Priority order: hidden when not displayable, then the selected item, then any tag, then the
	 * altitude result. An item far below or above the aircraft is still shown if it is tagged or
	 * selected.
	 */
	public static int getShowType(AirspaceItem airspace, long selectedItemId, int altitudeProximity)
	{
		if (!airspace.isOkForDisplay)
		{
			return (DO_NOT_SHOW);
		}
		
		// the selected item has priority
		if (selectedItemId == airspace.id)
		{
			return (SHOW_HIGHLIGHTED);
		}

		// Any nonzero tag counts: 1 is the user tag and loadNearest sets 2 for an active AUP.
		if (airspace.tag != 0)
		{
			return (SHOW_TAGGED);
		}

		return (altitudeProximity);
	}
	
	/**
	 * Returns SHOW_NORMAL, SHOW_GRAYED or DO_NOT_SHOW depending on the vertical distance from the airspace.
	 */
	private static int getAltitudeProximity(AirspaceItem airspace, boolean isInFlight)
	{
		// showAll overrides every altitude rule.
		if (showAll)
		{
			return (SHOW_NORMAL);
		}

		// Items of type 3 are always shown normally regardless of altitude.
		if (airspace.type == 3)
		{
			return (SHOW_NORMAL);
		}
		
		// If either limit has type 0 no vertical distance is computed and the item is shown
		// normally.
		if ((airspace.topType == 0) 
				||
				(airspace.bottomType == 0))
		{
			return (SHOW_NORMAL);
		}
		
		// On the ground only the lower limit matters. It is compared with maxNoFlightAltitude_m
		// used as altitude, with AGL set to the -1e6 marker and the flight level derived from it;
		// a negative result hides the item.
		if (!isInFlight)
		{
			// The flight level argument is the height in feet divided by 100: 4571.6952 m / 0.3048
			// / 100 = 149.99.
			float fromBottomDist_m 
				= AirspaceItem.calculateDistance(airspace.bottom,
					airspace.bottomType, 
					maxNoFlightAltitude_m, 
					-1e6f, 
					maxNoFlightAltitude_m / 0.3048f / 100f);
			if (fromBottomDist_m < 0)
			{
				return (DO_NOT_SHOW);
			}
			return (SHOW_NORMAL);
		}

		float alt;
		float agl;
		float fl;
		// Barometric values are preferred when available for terrain; otherwise GPS-based
		// altitude, AGL and flight level are used.
		if (AltitudeEngine.isBaroAvailableForTerrain())
		{
			alt = AltitudeEngine.getBaroAlt(1);
			agl = AltitudeEngine.GetBaroAGL(1);
			fl = AltitudeEngine.GetFL();
		}
		else   
		{
			alt = AltitudeEngine.getCorrectedAltitude(1);
			agl = AltitudeEngine.mGPS_AGL_m;   
			fl = AltitudeEngine.GetGPSFL();
		}

		// no information
		if (alt == -1e6f)
		{
			return (SHOW_NORMAL);
		}

		// Both distances come from AirspaceItem.calculateDistance with the same altitude triple,
		// so their signs can be compared directly in the rules below.
		float fromTopDist_m = AirspaceItem.calculateDistance(
				airspace.top, 
				airspace.topType,
				alt, 
				agl, 
				fl);
		float fromBottomDist_m = AirspaceItem.calculateDistance(
				airspace.bottom,
				airspace.bottomType, 
				alt, 
				agl, 
				fl);

		// With the defaults 152.4 m and 609.6 m: fromTop -800 and fromBottom -300 is not hidden
		// (-300 is above -609.6) but is grayed by the third rule (-300 is below -152.4). With
		// fromBottom -700 it would be hidden.
		if (fromTopDist_m < 0 && fromBottomDist_m < -minDistToHide_m)
		{
			return (DO_NOT_SHOW);
		}
		if (fromBottomDist_m >= 0 && fromTopDist_m > minDistToHide_m)
		{
			return (DO_NOT_SHOW);	
		}
		if (fromTopDist_m < 0 && fromBottomDist_m < -maxDistToShowNormal_m)
		{
			return (SHOW_GRAYED);
		}
		if (fromBottomDist_m >= 0 && fromTopDist_m > maxDistToShowNormal_m)
		{
			return (SHOW_GRAYED);
		}
		return (SHOW_NORMAL);
	}

	/**
	 * Picks a colour and draws fill then outline. The fill style decides which routine and texture
	 * draw the fill; style 0 draws only the outline.
	 */
	public static void drawAirspace(GL10 gl, AirspaceItem airspace, AirspaceColorsHelper colorHelper)
	{
		AirspaceColorsHelper.Color color = null;
		// A user-tagged item takes its colours from the user tag set instead of its own colour
		// set, and may be skipped if that set returns null.
		if (airspace.tag == 1) // user tag
			color = colorHelper.userTag.getColor(airspace); // null if it is not to be drawn
		else
			color = airspace.colorSet.getColor(airspace);
		if (color == null)
			return;
		
		GLShape fill = airspace.fillGls;
		GLShape outline = airspace.outlineGls;
		// Read from the item's own colour set with the tag, so a tag can change the fill pattern
		// as well as the colour.
		int fillStyle = airspace.colorSet.getFillStyle(airspace.tag);
		if (fill != null)
		{
			switch (fillStyle)
			{
				case 9: // grid
				case 10: // grid
				{
					drawGridFill(gl, airspace, fill, color.fill);
					break;
				}
				case 7: // dots
				case 8:
				{
					drawDotFill(gl, airspace, fill, color.fill);
					break;
				}
				case 5: // tiles
				case 6:
				{
					drawTileFill(gl, airspace, fill, color.fill);
					break;
				}
				case 3: // stripes
				case 4:
				{
					drawStripedFill(gl, airspace, fill, color.fill);
					break;
				}
				case 0: // none
				{
					break;
				}
				default: // Color fill: 1, 2
				{
					fill.drawAirspaceFill(gl, color.fill);
				}
			}
		}

		if (outline != null)
		{
			outline.drawMode(gl, color.outline);
		}
	}
	
	/**
	 * Same fill dispatch as drawAirspace but always with the highlight colours. Any exception is
	 * printed and stops the drawing of this item only.
	 */
	public static void drawAirspaceHighlighted(GL10 gl, AirspaceItem airspace, AirspaceColorsHelper colorHelper)
	{
		try
		{
			// Uses the "not activated" normal colours of the highlight set for every highlighted
			// item.
			GLColor selectedOutline = colorHelper.highLight.getNotActivated().getNormalOutlineColor();
			GLColor selectedFill = colorHelper.highLight.getNotActivated().getNormalFillColor();
			
			GLShape fill = airspace.fillGls;
			GLShape outline = airspace.outlineGls;
			int fillStyle = airspace.colorSet.getFillStyle(airspace.tag);
			if (fill != null)
			{
				switch (fillStyle)
				{
					case 9: // grid
					case 10: // grid
					{
						drawGridFill(gl, airspace, fill, selectedFill);
						break;
					}
					case 7: // dots
					case 8:
					{
						drawDotFill(gl, airspace, fill, selectedFill);
						break;
					}
					case 5: // tiles
					case 6:
					{
						drawTileFill(gl, airspace, fill, selectedFill);
						break;
					}
					case 3: // stripes
					case 4:
					{
						drawStripedFill(gl, airspace, fill, selectedFill);
						break;
					}
					case 0: // none
					{
						break;
					}
					default: // Color fill: 1, 2
					{
						fill.drawAirspaceFill(gl, selectedFill);
					}
				}
			}
			if (outline != null)
			{
				outline.drawMode(gl, selectedOutline);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills with the checkerboard texture scaled to the configured tile size on screen. The
	 * texture matrix is set, used for one draw and reset to identity, and the mode is returned to
	 * MODELVIEW, which draw and later layers expect.
	 */
	private static void drawTileFill(GL10 gl, AirspaceItem airspace, GLShape gls, GLColor color)
	{
		float tileSizeMm = airspace.colorSet.getTileSizeMm();
		float glToPixels = FIFRenderer.glToPixels;
		final float INCH = 25.4f;
		// Size in millimetres to pixels, doubled; 2 mm at 320 dpi gives 2 * 2 * 320 / 25.4 = 50.4
		// px. A size of zero or below leaves the scale at 1.
		float tileSizePx = tileSizeMm * 2f * FIFRenderer.xDpi / INCH;
		float tileScale = 1.0f;
		if (tileSizePx > 0)
		{
			tileScale = glToPixels / tileSizePx;
		}

		// Scaling texture coordinates by glToPixels / pixels makes one texture repeat span the
		// requested screen size whatever the zoom.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(tileScale, tileScale, 1f);
		gl.glRotatef(airspace.colorSet.getTileAngleDeg(), 0, 0, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// The patterned fills share drawAirspaceFillStriped and differ only in texture id and
		// texture matrix.
		gls.drawAirspaceFillStriped(gl, color, tileTexture[0]);

		// reset the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

	}

	/**
	 * Same scaling scheme as drawTileFill, using the dot size and angle and the dot texture.
	 */
	private static void drawDotFill(GL10 gl, AirspaceItem airspace, GLShape gls, GLColor color)
	{
		float dotSizeMm = airspace.colorSet.getDotSizeMm();
		float glToPixels = FIFRenderer.glToPixels;
		final float INCH = 25.4f;
		float dotSizePx = dotSizeMm * 2f * FIFRenderer.xDpi / INCH;
		float dotScale = 1.0f;
		if (dotSizePx > 0)
		{
			dotScale = glToPixels / dotSizePx;
		}

		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(dotScale, dotScale, 1f);
		gl.glRotatef(airspace.colorSet.getDotAngleDeg(), 0, 0, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gls.drawAirspaceFillStriped(gl, color, dotTexture[0]);

		// reset the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

	}

	/**
	 * Grid fill: the stripe texture is drawn twice with the same scale, the second time turned by
	 * 90 degrees, so the two sets of stripes cross.
	 */
	private static void drawGridFill(GL10 gl, AirspaceItem airspace, GLShape gls, GLColor color)
	{
		float stripeWidthMm = airspace.colorSet.getStripeWidthMm();
		float glToPixels = FIFRenderer.glToPixels;
		final float INCH = 25.4f;
		float stripeWidthPx = stripeWidthMm * 2f * FIFRenderer.xDpi / INCH;
		float stripeScale = 1.0f;
		if (stripeWidthPx > 0)
		{
			stripeScale = glToPixels / stripeWidthPx;
		}
		
		float angle = airspace.colorSet.getStripeAngleDeg();
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(stripeScale, stripeScale, 1f);
		gl.glRotatef(angle, 0, 0, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// First set of stripes at the configured angle.
		gls.drawAirspaceFillStriped(gl, color, stripeTexture[0]);

		// second set of stripes perpendicular to the first one
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(stripeScale, stripeScale, 1f);
		gl.glRotatef(angle + 90f, 0, 0, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gls.drawAirspaceFillStriped(gl, color, stripeTexture[0]);
		
		// reset the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

	}

	/**
	 * Single set of stripes at the configured width and angle; the texture matrix is reset
	 * afterwards like the other patterned fills.
	 */
	private static void drawStripedFill(GL10 gl, AirspaceItem airspace, GLShape gls, GLColor color)
	{
		float stripeWidthMm = airspace.colorSet.getStripeWidthMm();
		float glToPixels = FIFRenderer.glToPixels;
		final float INCH = 25.4f;
		float stripeWidthPx = stripeWidthMm * 2f * FIFRenderer.xDpi / INCH;
		float stripeScale = 1.0f;
		if (stripeWidthPx > 0)
		{
			stripeScale = glToPixels / stripeWidthPx;
		}
		
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(stripeScale, stripeScale, 1f);
		gl.glRotatef( airspace.colorSet.getStripeAngleDeg(), 0, 0, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gls.drawAirspaceFillStriped(gl, color, stripeTexture[0]);

		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	// Sets the nearest airspace into airspaceMin; returns an airspace of type 12 the point lies in, if any
    public AirspaceItem testHighlightNearestAirspace(double ginX_DP, double ginY_DP,
		MapHighlight.AirspaceMin airspaceMin, ArrayList<MapHighlight.NearestObject> nearestObjectList)
	{
		// Picking is off, so neither the nearest item nor the enclosing one is reported.
		if (!useHighlighting)
		{
			return (null);
		}
		
		// lists are being loaded
		if (threadSynchronizedNum != 0)
		{
			return (null);
		}
		
		// Pick radius is a quarter of the zoom radius in metres for the current scale.
		double mouseMaxDistanceScaled = MapScale.getZoomRadiusMetre(NavigationEngine.getDistUnit(), mapScaleOrder) * 0.25f;
		
		ArrayList<AirspaceItem> list;
		list = getActiveList();

		if (list == null)
		{
			return (null);
		}
		
		if (list.size() <= 0)
		{
			return (null);
		}
		
		AirspaceItem enclosingAirspace = null;

		// Hidden items are skipped with the same altitude rule draw uses, so only visible shapes
		// can be picked.
		boolean isTransparent = FIFActivity.IsInFlight();
		for (int j = 0; j < list.size(); j++)
		{
			AirspaceItem airspace = list.get(j);
			if (!airspace.isOkForDisplay)
			{
				continue;
			}
			
			// Uses the altitude rule only; tag and selection are ignored here.
			if (getAltitudeProximity(airspace, isTransparent) == DO_NOT_SHOW)
			{
				continue;
			}

			// Cheap rejection before computing the exact distance.
			if (airspace.isDistanceBigger(mouseMaxDistanceScaled, ginX_DP, ginY_DP))
			{
				continue;
			}

			// 1e9 is the value getAirspaceDist uses for "no distance"; such items are never picked
			// or enclosing.
			double airspaceDist = airspace.getAirspaceDist(ginX_DP, ginY_DP);
			if (airspaceDist != 1e9)
			{
				if (airspaceDist < mouseMaxDistanceScaled)
				{
					// prefer airspaces the point lies in
					if (airspace.isInside(ginX_DP, ginY_DP))
						airspaceDist *= 0.9;

					// An item the point lies in has its distance multiplied by 0.9, so 100 becomes
					// 90 and it wins against an outside item at 95. Only a value below the current
					// best stored in highlight replaces it.
					if (airspaceDist < highlight.getDistAirspace())
					{
						airspaceMin.setAirspaceHighlightedData(airspaceDist, airspace);
					}
				}
				else if (airspace.type == 12 && airspace.isInside(ginX_DP, ginY_DP))
				{
					enclosingAirspace = airspace;
				}
			}

			// Every item within getNearestArrayConst() times the pick radius is listed, even one
			// not chosen as nearest; each entry also gets the AUPs active now for its country and
			// code, read from the database.
			if ((nearestObjectList != null) && (airspaceDist < MapHighlight.getNearestArrayConst() * mouseMaxDistanceScaled))
			{
				MapHighlight.NearestObject nearestObject = new MapHighlight.NearestObject(j, airspaceDist, airspace); 
				nearestObject.aups = FIFDatabase.getAupsStatic(airspace.countryCode, airspace.code, AppUtils.getUtcNowMillis());
				nearestObjectList.add(nearestObject);
			}
		}
		
		return enclosingAirspace;
	}
	
	// loads into the list not in use, then switches to it
	public void loadNearestThread(final float latitude, final float longitude, final float maxDistanceToDraw, final int scaleOrder)
	{
		// A draw distance of 0.1 or less loads nothing; startLatLon is reset so the next call with
		// a real distance reloads.
		if (maxDistanceToDraw <= 0.1f)
		{
			resetStartLatLon();
			return;
		}

		// Loading runs off the GL thread; the new thread renders once it is done so the switched
		// buffer appears without waiting for another frame.
		new Thread()
		{
			@Override
			public void run()
			{
				// The counter is raised before taking the lock. A thread that finds another one
				// queued skips its own load and leaves it to the later request, so only the newest
				// position is loaded. The ++ and -- operations are guarded by threadCountLock.
				synchronized (threadCountLock)
				{
					threadSynchronizedNum++;
				}
				synchronized (loadLock)
				{
					// another request is waiting, let it do the loading
					if (threadSynchronizedNum <= 1)
					{
						// Loads into the buffer not in use: index 1 when 0 is in use, index 0
						// otherwise, including when listInUseChecked is -1.
						if (listInUseChecked != 0)
						{
							if (loadNearest(latitude, longitude, maxDistanceToDraw, 0, scaleOrder))
							{
								listInUseChecked = 0;
								highlight.resetAirspaceHighlight();
							} else
							{
								resetStartLatLon();
							}
						} else
						{
							if (loadNearest(latitude, longitude, maxDistanceToDraw, 1, scaleOrder))
							{
								listInUseChecked = 1;
								highlight.resetAirspaceHighlight();
							} else
							{
								resetStartLatLon();
							}
						}
						// Requested after a successful switch and after a failed load alike.
						FIFRenderer.render();
					}
					synchronized (threadCountLock)
					{
						threadSynchronizedNum--;
					}
				}
			}
		}.start();
	}
	
	/**
	 * Returns null until the first successful load sets listInUseChecked to 0 or 1.
	 */
	public ArrayList<AirspaceItem> getActiveList()
	{
		if (listInUseChecked < 0 || listInUseChecked > 1)
			return null;
		return renderInfo[listInUseChecked].list;
	}
	
	/**
	 * Range check on the index captured by the caller, so draw works on one buffer throughout even
	 * if the other thread switches.
	 */
	public ArrayList<AirspaceItem> getActiveList(int num)
	{
		if (num < 0 || num > 1)
			return null;
		return renderInfo[num].list;
	}

	// WHERE condition selecting all airspaces of the active list by id
	public String getAllAirspaceWhereCond()
	{
		// Returns an empty string when no list exists or it is empty.
		ArrayList<AirspaceItem> list = getActiveList();
		if (list == null)
		{
			return "";
		}
		if (list.isEmpty())
		{
			return "";
		}
		// For ids 5 and 9 the result is "((_id=5) OR (_id=9))". Items not displayable are
		// included, because the list also holds items outside the map area.
		StringBuilder builder = new StringBuilder("(");
		for (int i = 0; i < list.size(); i++)
		{
			if (i != 0)
			{
				builder.append(" OR ");
			}
			AirspaceItem airspace = list.get(i);
			builder.append("(_id=");
			builder.append(airspace.id);
			builder.append(")");
		}
		return builder.append(")").toString();
	}

	/**
	 * Marks the first displayable item whose name and code both match the warning; mode is passed
	 * on to the highlight unchanged. Returns false when nothing matches or on any exception.
	 */
	public boolean highlightAirspace(AirspaceWarningItem warningItem, int mode)
	{
		// Holding loadLock keeps a loading thread from switching or clearing buffers during the
		// search.
		synchronized (loadLock)
		{
			try
			{
				ArrayList<AirspaceItem> list = getActiveList();
				if (list == null)
				{
					return false;
				}
				int size = list.size();
				for (int i = 0; i < size; i++)
				{
					AirspaceItem airspace = list.get(i);
					// Name and code must both be equal; the id is not compared.
					if (airspace.isOkForDisplay && airspace.name.equals(warningItem.name) && airspace.code.equals(warningItem.code))
					{
						highlight.highlightAirspace(mode, airspace);
						return true;
					}
				}
				return false;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Returns a copy of the highlighted airspace with its VHF list filled, or null. The render
	 * request goes out before the database read so the map updates at once.
	 */
	public AirspaceItem setHighlight()
	{
		AirspaceItem airspace = highlight.copyAirspace();
		if (airspace == null)
		{
			return null;
		}
		FIFRenderer.render();
		// VHF data is fetched lazily, only when the copy has none yet, and stays empty if the
		// database cannot be opened.
		if (airspace.vhf.isEmpty())
		{
			FIFDatabase database = new FIFDatabase();
			if (database.openForReadOnly())
			{
				airspace.vhf = database.getVhfsToAirspaceInfo(airspace.name, airspace.countryCode, airspace.code,
						airspace.vhfCode, airspace.airspaceClass, airspace.type, true, true);
				database.close();
			}
		}
		return airspace;
	}
	
	/**
	 * Builds a new helper from the colour settings; items already loaded keep the colour sets
	 * assigned when they were loaded until the next load.
	 */
	public void loadColors()
	{
		countryColorHelper = new AirspaceCountryColorsHelper(context, "FIFAllMaps3");
	}
	
	/**
	 * Loads the airspaces (and NOTAM areas if visible) around the given position into list listNum.
	 */
	public boolean loadNearest(float latitude, float longitude, float maxDistanceToDraw, int listNum, int scaleOrder)
	{
		// the list must not be changed while it is drawn
		if (renderInfo[listNum].isDraw)
		{
			return (false);
		}
		
		// -1e6 is the "no position" marker; no query is made for it.
		if (latitude == -1e6f || longitude == -1e6f)
		{
			return (false);
		}
		
		// A separate read-only connection is opened for each load and closed on every exit path
		// below.
		FIFDatabase database = new FIFDatabase();
		if (!database.openForReadOnly())
		{
			return false;
		}

		// One time interval serves both AUP activation and the NOTAM display filter, so they agree
		// on the time shown.
		MapObjectsDisplayTime.TimeInterval timeFilter = displayTime.getTimeInterval();
		CoordArea area = new CoordArea();

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Built from current preferences on each load, so filter changes take effect at the next
		// reload.
		AirspaceFilter airspaceFilter = new AirspaceFilter(sharedPreferences, prefNameAppend, scaleOrder);

		try
		{
			// area is passed in and filled by the query; it is then used to decide which items
			// fall on the map.
			Cursor airspaceCursor = database.getNearestAirspaceCursor(maxDistanceToDraw, latitude, longitude, area, airspaceFilter);

			// The target list is cleared before the null check, so a failed query leaves it empty
			// rather than stale.
			clearLists(renderInfo[listNum].list);
			
			if (airspaceCursor == null)
			{
				database.close();
				return false;
			}
			
			airspaceCursor.moveToFirst();
			
			while (!airspaceCursor.isAfterLast())
			{
				AirspaceItem airspace = new AirspaceItem();
				database.fillAirspaceItem(airspace, airspaceCursor, true, scaleOrder);
				// Computed before the area test, which always accepts CTRs.
				airspace.isCTR = AirspaceItem.isCTR(airspace.name, airspace.type, airspace.airspaceClass);
				airspace.colorSet = countryColorHelper.getAirspaceColorSet(airspace);
				airspace.isOkForDisplay = false;
				
				// Only items crossing the queried area get shapes; the others are still added,
				// with isOkForDisplay false, so every drawing and picking loop skips them.
				if (checkIfMapContainsThisAirspace(area, airspace))
				{
					ArrayList<Aup> activeAup = new ArrayList<Aup>();
					// Only untagged items are checked, so a user tag is never replaced. An active
					// AUP sets tag 2 and adjusts the altitude limits before the shape is built, so
					// the tagged fill style and the new limits are used.
					if ((airspace.tag == 0) && database.isAupActivated(airspace, timeFilter, activeAup))
					{
						airspace.tag = 2;
						airspace.adjustByAupAltitudes(activeAup);
					}
					// Items in the area whose outline has fewer than three usable points are not
					// added at all.
					if (makeTrianglesStripFloatBuffer(airspace, latitude, longitude))
					{
						airspace.isOkForDisplay = true;
						addAirspaceToListSynchronized(renderInfo[listNum].list, airspace);
					}
				}
				else
				{
					addAirspaceToListSynchronized(renderInfo[listNum].list, airspace);
				}
				
				airspaceCursor.moveToNext();
			}
			
			airspaceCursor.close();
			database.close();
			
		} catch (Exception e)
		{
			// On any exception the list may be partly filled, but false is returned and the buffer
			// is not switched.
			database.close();
			return false;
		}
		
		// NOTAM areas, inserted at the start of the list so they are drawn first
		if (airspaceFilter.notam.isVisible)
		{
			// The filter is stored before the query so getLastUsedNotamFilter reports the query of
			// the latest load.
			lastUsedNotamFilter = airspaceFilter.notamFilter;
			lastUsedNotamFilter.downloadQuery.type = 2;
			lastUsedNotamFilter.downloadQuery.rectArea = CoordArea.createCoordArea(latitude, longitude, maxDistanceToDraw);
			lastUsedNotamFilter.notamFilter.displayTime = timeFilter;
			lastUsedNotamFilter.downloadQuery.zoomLevel = scaleOrder;

			NotamFaaDatabase notamDatabase = new NotamFaaDatabase();
			if (notamDatabase.openForReadOnly())
			{
				// Example: iconSize 0.05 GL, scaleDiameterMetre 10000, scaleDiameterGL 2 give 250
				// m.
				float iconSizeMetre = iconSize * scaleDiameterMetre / scaleDiameterGL;
				Cursor areaCursor = notamDatabase.getNotamAreaCursorForMap(lastUsedNotamFilter, iconSizeMetre);
				if (areaCursor != null)
				{
					areaCursor.moveToFirst();
					while (!areaCursor.isAfterLast())
					{
						AirspaceItem[] areas = notamDatabase.getAirspaceItems(areaCursor);
						if (areas != null)
						{
							for (AirspaceItem area1 : areas)
							{
								// NOTAM areas use the NOTAM colour set of their country instead of
								// a per-type set.
								area1.colorSet = countryColorHelper.getColorHelper(area1.countryCode).notam;
								
								if (makeTrianglesStripFloatBuffer(area1, latitude, longitude))
								{
									area1.isOkForDisplay = true;
									// Each area is inserted at index 0, so the last one read ends
									// up first.
									addAirspaceToListSynchronized(renderInfo[listNum].list, area1, 0);
								}
							}
						}
						areaCursor.moveToNext();
					}
					areaCursor.close();
				}
				notamDatabase.close();
			}
		}
		
		// Written last, only after both loads finish, so draw never pairs a list with the position
		// of a previous load.
		renderInfo[listNum].startLat = latitude;
		renderInfo[listNum].startLon = longitude;
		renderInfo[listNum].scaleOrder = scaleOrder;
		return true;
	}
	
	/**
	 * Tests whether any segment of the airspace outline may cross the given area.
	 */
	private boolean checkIfMapContainsThisAirspace(CoordArea area, AirspaceItem airspaceItem)
	{
		// An item with no points is never shown.
		if (airspaceItem.coordsList.isEmpty())
		{
			return (false);
		}
		
		// CTR is always taken
		if (airspaceItem.isCTR)
		{
			return (true);
		}

		// Items of type 5, like CTRs, skip the segment test.
		if (airspaceItem.type == 5)
		{
			return (true);
		}
		
		// Walks consecutive point pairs and rejects a segment only when both ends lie past the
		// same edge of the area; the first segment not rejected returns true. This is a
		// conservative test: a segment can pass yet miss the area.
		final int size = airspaceItem.coordsList.size();
		LatLon startP = airspaceItem.coordsList.get(0);

		for (int k = 1; k < size; k++)
		{
			LatLon endP = airspaceItem.coordsList.get(k);

			// Points are compared with latitude against minLat and maxLat, and longitude against
			// minLon and maxLon; only the names of the flags refer to sides.
			boolean isAllLeft = (startP.latitude < area.minLat) && (endP.latitude < area.minLat);
			if (isAllLeft)
			{
				startP = endP;
				continue;
			}
			boolean isAllRight = (startP.latitude > area.maxLat) && (endP.latitude > area.maxLat);
			if (isAllRight)
			{
				startP = endP;
				continue;
			}
			
			boolean isAllTop = (startP.longitude < area.minLon) && (endP.longitude < area.minLon);
			if (isAllTop)
			{
				startP = endP;
				continue;
			}
			
			boolean isAllBottom = (startP.longitude > area.maxLon) && (endP.longitude > area.maxLon);
			if (isAllBottom)
			{
				startP = endP;
				continue;
			}
			
			// Accepts as soon as one segment may cross; the remaining points are not examined.
			return (true);
		}
		
		// Reached when every segment lies wholly beyond one edge, or there is only one point.
		return (false);
	}

	/**
	 * Builds the outline and fill shapes of the airspace in GL coordinates relative to the start position.
	 */
	private boolean makeTrianglesStripFloatBuffer(AirspaceItem airspaceItem, float startLatitude, float startLongitude)
	{
		// Points are cleaned first, so the size check below counts only usable points.
		Airspace.removeBadPoints(airspaceItem.coordsList);
		final int size = airspaceItem.coordsList.size();
		if (size < 3)
		{
			return false;
		}
		
		// Vertex coordinates are in GL units relative to the load position, which is why draw
		// needs only one translation.
		ArrayXY xy = new ArrayXY(size);
		makeOutlinePoints(xy, airspaceItem.coordsList, startLatitude, startLongitude);

		// The winding direction must be known before the segments are precomputed, because the
		// perpendiculars and turnToLeft decide which side the bands are built on.
		xy.calculateDirection();
		xy.precomputeSegments(xy.turnToLeft);

		// The outline style comes from the colour helper of the item's country, while widths and
		// fill come from airspaceItem.colorSet.
		AirspaceColorsHelper colorHelper = countryColorHelper.getColorHelper(airspaceItem.countryCode);
		AirspaceColorsHelper.AirspaceColorSet set = colorHelper.getAirspaceColorSet(airspaceItem);
		int outlineStyle = (set != null) ? set.getOutlineStyle() : 0;

		airspaceItem.outlineGls = new GLShape();
		// The outline width depends on the colour set, so different types can have different line
		// widths.
		double outlinePx = outlineWidth * airspaceItem.colorSet.getOutlineWidthConst();
		buildOutlineShape(airspaceItem.outlineGls, xy, outlinePx, outlineStyle);
		
		airspaceItem.fillGls = new GLShape();

		// With shadowWidth 0 no fill triangles are built, leaving an empty fill shape.
		if (airspaceItem.colorSet.isFillRequired() && (shadowWidth != 0))
		{
			int fillStyle = airspaceItem.colorSet.getFillStyle(airspaceItem.tag);
			if (fillStyle != 0)
			{
				// Even styles 2 to 10 fill the whole area; odd styles 1 to 9 draw a band along the
				// inside of the border.
				if ((fillStyle == 2) || (fillStyle == 4) || (fillStyle == 6) || (fillStyle == 8) || (fillStyle == 10))
				{
					// whole area filled, falls back to a band when tessellation fails
					ArrayList<LatLonTriangle> areaTriangles = ShapeTools.tessellate(xy);
					if (areaTriangles != null)
					{
						airspaceItem.fillGls.makeTriangles(areaTriangles);
						airspaceItem.fillGls.isTessOk = true;
					}
					else
					{
						double fillPx = shadowWidth * airspaceItem.colorSet.getFillWidthConst();
						buildSolidBand(airspaceItem.fillGls, xy, fillPx);
					}
				}
				else
				{
					// band along the border
					double fillPx = shadowWidth * airspaceItem.colorSet.getFillWidthConst();
					buildSolidBand(airspaceItem.fillGls, xy, fillPx);
				}
			}
			
			// patterned fills need texture coordinates
			if (fillStyle == 3 || fillStyle == 4 || fillStyle == 5 || fillStyle == 6 
					|| fillStyle == 7 || fillStyle == 8 || fillStyle == 9 || fillStyle == 10)
			{
				// Both whole-area and band fills of styles 3 to 10 get texture coordinates, since
				// those styles are drawn with a texture.
				airspaceItem.fillGls.computeStripeTextureCoords();
			}
		}
		
		return true;
	}

	/**
	 * Fills xy with each point's metre offset from the start position, scaled to GL units; xy must
	 * hold at least coords.size() entries.
	 */
	private void makeOutlinePoints(ArrayXY xy, ArrayList<LatLon> coords, float startLatitude, float startLongitude)
	{
		double[] dXdY = new double[2];

		for (int i = 0; i < coords.size(); ++i)
		{
			LatLon point = coords.get(i);
			NavItem.calculateCoordinates_dXdY(
					startLatitude,
					startLongitude,
					point.latitude,
					point.longitude,
					dXdY);
			// Same metre-to-GL factor as in draw, so shape and offset line up.
			xy.x[i] = dXdY[0] * scaleDiameterGL / scaleDiameterMetre;
			xy.y[i] = dXdY[1] * scaleDiameterGL / scaleDiameterMetre;
		}
	}

	// true when the outline has no corner sharper than the corner threshold
	private static boolean isCircle(ArrayXY xy, double outlinePx)
	{
		// The segment arrays are read as filled by precomputeSegments, so calculateDirection and
		// precomputeSegments must run first.
		double[] sLen = xy.segLen;
		double[] sDx = xy.sDx;
		double[] sDy = xy.sDy;
		int n = xy.size();
		
		// find perimeter
		double totalLength = 0;
		for (int k = 0; k < n; ++k)
		{
			totalLength += sLen[k];
		}
		// The corner threshold shrinks as the perimeter grows relative to the outline width, see
		// dynamicCornerThresholdSin.
		final double threshold = dynamicCornerThresholdSin(totalLength, outlinePx);
		for (int k = 0; k < n; ++k)
		{
			int prev = xy.prev(k);
			if (sLen[prev] < SEGMENT_EPSILON || sLen[k] < SEGMENT_EPSILON)
			{
				return (false);
			}
			
			// Cross product of the incoming and outgoing directions; for unit directions its
			// magnitude is the sine of the turn angle.
			double s = sDx[prev] * sDy[k] - sDy[prev] * sDx[k];
			if (Math.abs(s) > threshold)
			{
				return (false);
			}
		}

		return (true);
	}

	/**
	 * Chooses the outline builder for the style: 1 to 3 patterned, 4 solid band with squares,
	 * anything else a solid band.
	 */
	private void buildOutlineShape(GLShape outLine, ArrayXY xy, double outlinePx, int outlineStyle)
	{
		// Styles 2 to 4 fall back to a solid band when the perimeter is below 10 outline widths
		// for round outlines or 50 for others; style 1 is never downgraded. With outlinePx 0.01 a
		// non-round outline shorter than 0.5 is drawn solid.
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
				buildDottedOutline(outLine, xy, outlinePx, style);
				break;
			}
			case 4:
			{
				buildSolidRectOutline(outLine, xy, outlinePx);
				break;
			}
			default:
			{
				buildSolidBand(outLine, xy, outlinePx);
			}
		}
	}

	// Patterned outline: style 1 dotted, 2 dashed, 3 alternating dots and dashes.
	// The outline is split into runs at sharp corners; within each run the pattern is centred,
	// the remaining space at both ends of the run is filled and a square is drawn on each corner.
	// Short outlines get a smaller pattern so that at least MIN_DASH_COUNT elements fit.
	private void buildDottedOutline(GLShape outLine, ArrayXY xy, double outlinePx, int style)
	{
		// Builds dots or dashes as small rectangles along the outline, then uploads them as one
		// buffer. Widths are in GL units like the vertices.
		final int n = xy.size();

		double dash;
		double gap;
		// Dashed: dash and gap are both 4 outline widths. Dotted and mixed: dot and gap are both 1
		// outline width.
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

		// The perpendicular half-width of every element is half the outline width.
		double halfSubWidth = outlinePx / 2.0;
		double halfDot = dash / 2.0;
		// In the mixed style the long element between dots is groupGap long, 4 outline widths by
		// default.
		double groupGap = 4.0 * outlinePx;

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
		// A zero-length outline or dash would lead to division by zero below, so nothing is built.
		if (totalLength < SEGMENT_EPSILON || dash < SEGMENT_EPSILON)
		{
			return;
		}

		if (style == 2)
		{
			// Example: perimeter 40 widths, dash and gap 4 each: 40 / 8 = 5 dashes, fewer than 10,
			// so scale = max(0.25, 0.5) = 0.5 and dash and gap become 2 widths each.
			double estimatedDashes = totalLength / (dash + gap);
			if (estimatedDashes < MIN_DASH_COUNT)
			{
				// The lower bound outlinePx / dash keeps a dash from getting shorter than one
				// outline width.
				double scale = Math.max(outlinePx / dash, estimatedDashes / MIN_DASH_COUNT);
				dash *= scale;
				gap *= scale;
				halfDot = dash / 2.0;
			}
		}
		else if (style == 3)
		{
			// Example: groupPitch is 1 + 4 + 2 = 7 widths; with a 50-width perimeter 50 / 7 is
			// about 7 groups, fewer than 10, so groupGap = max(1, 5 - 1 - 2) = 2 widths.
			double twoGaps = gap * 2.0;
			if (totalLength / (dash + groupGap + twoGaps) < MIN_DASH_COUNT)
			{
				groupGap = Math.max(outlinePx, totalLength / MIN_DASH_COUNT - dash - twoGaps);
			}
		}

		// Holds a sine threshold, the same value isCircle uses.
		double cosThreshold = dynamicCornerThresholdSin(totalLength, outlinePx);

		// locate corners; zero-length segments count as corners
		boolean[] isCorner = new boolean[n];
		// A vertex next to a degenerate segment is always a corner so that no run starts or walks
		// through a zero-length segment.
		for (int k = 0; k < n; ++k)
		{
			int prev = xy.prev(k);
			if (sLen[prev] < SEGMENT_EPSILON || sLen[k] < SEGMENT_EPSILON)
			{
				isCorner[k] = true;
				continue;
			}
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
		// In closed-loop mode vertex 0 is made the one corner, so the ring forms a single run
		// starting and ending there.
		int segmentCount;
		if (closedLoopMode)
		{
			segmentCount = 1;
			isCorner[0] = true;
		}
		else
		{
			segmentCount = cornerCount;
		}

		// The first corner found is the start; cornerV then lists corners in ring order starting
		// from it.
		int start = 0;
		for (int k = 0; k < n; ++k)
		{
			if (isCorner[k])
			{
				start = k;
				break;
			}
		}

		// Exactly segmentCount corners exist, so the writes after index 0 fill the array without
		// overrun.
		int[] cornerV = new int[segmentCount];
		cornerV[0] = start;
		int cur = xy.next(start);
		int writeIdx = 1;
		while (cur != start)
		{
			if (isCorner[cur])
			{
				cornerV[writeIdx++] = cur;
			}
			cur = xy.next(cur);
		}

		// per run: pattern count and the free space before the first element
		double[] segmentStart = new double[segmentCount];
		int[] segmentCountSeg = new int[segmentCount];

		// For each run, sums segment lengths from its corner to the next, then fits whole pattern
		// periods and splits what is left evenly between both ends.
		for (int k = 0; k < segmentCount; ++k)
		{
			int v = cornerV[k];
			int nextCornerV = cornerV[(k + 1) % segmentCount];
			double arc = 0;

			while (true)
			{
				arc += sLen[v];
				v = xy.next(v);
				if (v == nextCornerV)
				{
					break;
				}
			}
			int count;
			double startOffset;
			// Mixed style: one group is a dot, a long element and two gaps. totalSpan keeps one
			// gap in reserve so the run does not end on an element.
			if (style == 3)
			{
				double groupPitch = dash + groupGap + gap * 2.0;
				double totalSpan = arc - gap;
				count = Math.max(0, (int) Math.floor(totalSpan / groupPitch));
				startOffset = (totalSpan - count * groupPitch) / 2.0;
			}
			else
			{
				// Example with dotted style: arc 20 widths, pitch 2: totalSpan 19, count 9,
				// leftover 1, so startOffset 0.5 widths.
				double totalSpan = arc - gap;
				double pitch = dash + gap;
				count = Math.max(0, (int) Math.floor(totalSpan / pitch));
				startOffset = (totalSpan - count * pitch) / 2.0;
			}
			// An arc shorter than one gap gives a negative offset; half the arc is used instead
			// and count is 0.
			segmentStart[k] = (startOffset >= 0) ? startOffset : arc / 2.0;
			segmentCountSeg[k] = count;
		}

		// Capacity sized from the element count at the current dash length, plus room for the
		// corner pieces and a margin.
		float[] verts = new float[(int) (totalLength / dash * 2.0 + segmentCount * 8 + 20.0) * 18];
		// One-element array used as a counter that GLShape.AddTriangle advances; its final value
		// is multiplied by three for makeFloatBuffer.
		int[] triIdx = new int[]{ 0 };

		// Each run adds its corner pieces first, then the elements spaced along it.
		for (int c = 0; c < segmentCount; ++c)
		{
			int cv = cornerV[c];
			int nextCv = cornerV[(c + 1) % segmentCount];
			int prevSeg = (c - 1 + segmentCount) % segmentCount;

			// Without real corners there are no corner pieces; the single dot added after the loop
			// marks vertex 0.
			if (!closedLoopMode)
			{
				// fill the free space at the end of the previous run
				int prevCv = xy.prev(cv);
				// The free space left at the end of the previous run equals its startOffset, since
				// the leftover was split evenly; it is filled as a solid piece ending at this
				// corner.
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
				int pv = xy.prev(cv);
				// Two quads joining the ends across both segment widths cover the corner, so sharp
				// turns do not show a gap between the incoming and outgoing pieces.
				float inAx = (float) (xy.x[cv] - sPx[pv] * halfSubWidth);
				float inAy = (float) (xy.y[cv] - sPy[pv] * halfSubWidth);
				float inBx = (float) (xy.x[cv] + sPx[pv] * halfSubWidth);
				float inBy = (float) (xy.y[cv] + sPy[pv] * halfSubWidth);
				float outAx = (float) (xy.x[cv] - sPx[cv] * halfSubWidth);
				float outAy = (float) (xy.y[cv] - sPy[cv] * halfSubWidth);
				float outBx = (float) (xy.x[cv] + sPx[cv] * halfSubWidth);
				float outBy = (float) (xy.y[cv] + sPy[cv] * halfSubWidth);
				// The two triangles form the quad between the incoming ends A and the outgoing
				// ends B.
				GLShape.AddTriangle(verts, triIdx, 1.0f,
						inAx, inAy, inBx, inBy, outAx, outAy);
				GLShape.AddTriangle(verts, triIdx, 1.0f,
						inBx, inBy, outBx, outBy, outAx, outAy);
			}

			// pattern elements along the run
			int dashesInSeg = segmentCountSeg[c];
			// Runs too short for one element keep only their corner pieces.
			if (dashesInSeg > 0)
			{
				if (style == 3)
				{
					// Centres are spaced by half a dot, one gap and half a long element, so dots
					// and long elements alternate with a gap between each.
					double halfGroupGap = groupGap / 2.0;
					double step = halfSubWidth + gap + halfGroupGap;
					// The first centre is past the start offset, one gap and half a dot.
					double targetArc = segmentStart[c] + gap + halfSubWidth;
					double arc = 0;
					int v = cv;
					// alternately a dot and a dash
					for (int subIdx = 0; subIdx < dashesInSeg * 2; ++subIdx)
					{
						// Even indexes are dots half an outline width long, odd indexes are long
						// elements of half groupGap.
						double halfLen = (subIdx % 2 == 0) ? halfSubWidth : halfGroupGap;
						// Moves to the segment holding targetArc but never past the run's last
						// segment, so a rounding excess stays on that segment.
						while (arc + sLen[v] < targetArc && xy.next(v) != nextCv)
						{
							arc += sLen[v];
							v = xy.next(v);
						}
						if (sPx[v] != 0 || sPy[v] != 0)
						{
							// The fraction is capped at 1 so an element never lands beyond the
							// segment end; a degenerate segment places it at the start vertex.
							double sFrac = sLen[v] > SEGMENT_EPSILON
								? Math.min(1.0, (targetArc - arc) / sLen[v]) : 0.0;
							int next = xy.next(v);
							double cx = xy.x[v] + (xy.x[next] - xy.x[v]) * sFrac;
							double cy = xy.y[v] + (xy.y[next] - xy.y[v]) * sFrac;
							addDotRect(verts, triIdx, cx, cy, sDx[v], sDy[v],
									sPx[v], sPy[v], halfLen, halfSubWidth);
						}
						// Targets keep growing past segment boundaries; arc tracks how much of the
						// run lies before v.
						targetArc += step;
					}
				}
				else
				{
					// Example, dotted with startOffset 0.5 widths: the first centre is at 0.5 + 1
					// + 0.5 = 2 widths and each next one 2 widths further.
					double pitch = dash + gap;
					double targetArc = segmentStart[c] + gap + halfDot;
					double arc = 0;
					int v = cv;
					for (int d = 0; d < dashesInSeg; ++d)
					{
						// Same walk and capping as in the mixed style above.
						while (arc + sLen[v] < targetArc && xy.next(v) != nextCv)
						{
							arc += sLen[v];
							v = xy.next(v);
						}
						if (sPx[v] != 0 || sPy[v] != 0)
						{
							double sLenSeg = sLen[v] > SEGMENT_EPSILON
								? Math.min(1.0, (targetArc - arc) / sLen[v]) : 0.0;
							int next = xy.next(v);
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

		// Marks the start of a closed loop with one more element at vertex 0, if its segment has a
		// direction.
		if (closedLoopMode && sLen[0] > SEGMENT_EPSILON
				&& (sPx[0] != 0 || sPy[0] != 0))
		{
			addDotRect(verts, triIdx, xy.x[0], xy.y[0], sDx[0], sDy[0],
				sPx[0], sPy[0], halfDot, halfSubWidth);
		}

		// Vertex size 4 is passed with the number of vertices, three per triangle written.
		outLine.makeFloatBuffer(verts, 4, triIdx[0] * 3);
	}

	// rectangle centred at (cx, cy), halfX along the direction (dx, dy), halfY along the perpendicular (px, py)
	private static void addDotRect(float[] verts, int[] triIdx,
								 double cx, double cy, double dx, double dy,
								 double px, double py, double halfX, double halfY)
	{
		// The four corners are centre plus or minus halfX along the direction and halfY along the
		// perpendicular; two triangles sharing the diagonal from a to d cover the rectangle.
		double ax = cx + dx * halfX + px * halfY;
		double ay = cy + dy * halfX + py * halfY;
		double bx = cx + dx * halfX - px * halfY;
		double by = cy + dy * halfX - py * halfY;
		double cxv = cx - dx * halfX + px * halfY;
		double cyv = cy - dy * halfX + py * halfY;
		double dxv = cx - dx * halfX - px * halfY;
		double dyv = cy - dy * halfX - py * halfY;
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
	private void buildSolidBand(GLShape outLine, ArrayXY xy, double outlinePx)
	{
		// Builds, per segment, a quad from the outline to a line offset by the width along the
		// perpendicular, plus round joins where needed.
		final int n = xy.size();
		// 30 triangles of three values per vertex are reserved per vertex: two for the quad and at
		// most 17 for a round join.
		float[] verts = new float[n * 30 * 3];
		int[] triIdx = new int[]{ 0 };
		
		double[] sDx = xy.sDx;
		double[] sDy = xy.sDy;
		double[] sPx = xy.sPx;
		double[] sPy = xy.sPy;

		// Fills x1 and y1 with the intersection points of neighbouring offset lines, used at
		// corners where the band would overlap itself.
		xy.calculateInsidePoints(outlinePx, outlinePx);

		// corners using the inside intersection point
		boolean[] useInside = new boolean[n];
		// A vertex next to a degenerate segment uses neither intersection nor join logic for that
		// side.
		for (int k = 0; k < n; ++k)
		{
			int prev = xy.prev(k);
			if (sPx[prev] == 0 && sPy[prev] == 0 || sPx[k] == 0 && sPy[k] == 0)
			{
				continue;
			}
			double cross = sDx[prev] * sDy[k] - sDy[prev] * sDx[k];
			// Corners where the turn matches the winding use the intersection point; the others
			// get the plain offset and may get a round join.
			boolean isOuter = cross > 0 == xy.turnToLeft;
			useInside[k] = isOuter;
		}

		// The outer edge of each quad lies on the outline and the inner edge on the offset line.
		for (int k = 0; k < n; ++k)
		{
			int next = xy.next(k);
			// degenerate segment
			if (sPx[k] == 0 && sPy[k] == 0)
			{
				continue;
			}

			float outerAx = (float) xy.x[k];
			float outerAy = (float) xy.y[k];
			float outerBx = (float) xy.x[next];
			float outerBy = (float) xy.y[next];
			
			// At an intersection corner both adjacent quads share x1, y1, so the band closes there
			// without overlap.
			double prevX = useInside[k] ? xy.x1[k] : (xy.x[k] + sPx[k] * outlinePx);
			double prevY = useInside[k] ? xy.y1[k] : (xy.y[k] + sPy[k] * outlinePx);
			// Without the intersection, the end point is offset along this segment's
			// perpendicular, leaving a wedge to be closed by the join.
			double nextX = useInside[next] ? xy.x1[next] : (xy.x[next] + sPx[k] * outlinePx);
			double nextY = useInside[next] ? xy.y1[next] : (xy.y[next] + sPy[k] * outlinePx);
			
			float innerAx = (float) prevX;
			float innerAy = (float) prevY;
			float innerBx = (float) nextX;
			float innerBy = (float) nextY;
			
			// Both triangles share the edge between innerA and outerB, covering the quad.
			GLShape.AddTriangle(verts, triIdx, 1.0f, outerAx, outerAy, innerAx, innerAy, outerBx, outerBy);
			GLShape.AddTriangle(verts, triIdx, 1.0f, innerAx, innerAy, innerBx, innerBy, outerBx, outerBy);

			// round join at the next vertex
			if (useInside[next] || (sPx[next] == 0 && sPy[next] == 0))
			{
				continue;
			}
			// Same turn test as for useInside, now at the end vertex of this segment.
			double cross = sDx[k] * sDy[next] - sDy[k] * sDx[next];
			// Turns matching the winding are already closed by the intersection point, so the fan
			// is built only for the opposite turns.
			boolean isOuterRoundWedge = cross > 0.0 == xy.turnToLeft;
			if (isOuterRoundWedge) continue;
			double startAngle = Math.atan2(sPy[k], sPx[k]);
			double endAngle = Math.atan2(sPy[next], sPx[next]);
			double deltaAngle = endAngle - startAngle;
			while (deltaAngle > Math.PI) deltaAngle -= 2.0 * Math.PI;
			while (deltaAngle < -Math.PI) deltaAngle += 2.0 * Math.PI;
			
			// 16 steps per full turn; a 90 degree join uses ceil(0.25 * 16) = 4 triangles and a
			// very small turn at least 1.
			final double roundStep = 2.0 * Math.PI / FAN_STEPS_360;
			// deltaAngle was wrapped to the range -pi to pi, so the fan always takes the shorter
			// way round.
			int segments = Math.max(1, (int) Math.ceil(Math.abs(deltaAngle) / roundStep));
			
			// the fan starts at the inner end of this segment
			double prevX2 = innerBx;
			// The fan starts at the inner end of this quad and steps along a circle of the band
			// width around the vertex to the next segment's perpendicular.
			double prevY2 = innerBy;
			
			for (int seg = 1; seg <= segments; ++seg)
			{
				// Evenly spaced angles from the perpendicular of this segment to that of the next.
				double angle = startAngle + deltaAngle * seg / segments;
				float arcX = (float) (xy.x[next] + Math.cos(angle) * outlinePx);
				float arcY = (float) (xy.y[next] + Math.sin(angle) * outlinePx);
				
				// All fan triangles share the outline vertex, so they form a pie slice closing the
				// gap between the two quads.
				GLShape.AddTriangle(verts, triIdx, 1.0f, outerBx, outerBy, (float) prevX2, (float) prevY2, arcX, arcY);
				
				prevX2 = arcX;
				prevY2 = arcY;
			}
		}

		// The vertex count is three times the triangles written.
		outLine.makeFloatBuffer(verts, 4, triIdx[0] * 3);
	}

	// solid band with small squares placed along its inner side
	private void buildSolidRectOutline(GLShape outLine, ArrayXY xy, double basePx)
	{
		// Builds the same band as buildSolidBand with width basePx, then adds squares of side
		// basePx spaced along the outline beyond the band.
		int n = xy.size();
		double[] sDx = xy.sDx;
		double[] sDy = xy.sDy;
		double[] sPx = xy.sPx;
		double[] sPy = xy.sPy;
		double[] sLen = xy.segLen;
		
		// Inside points use the same distance as the band width, so the intersection corners match
		// the band edges.
		xy.calculateInsidePoints(basePx, basePx);
		
		boolean[] useInside = new boolean[n];
		for (int k = 0; k < n; ++k)
		{
			int prev = xy.prev(k);
			if (sPx[prev] == 0 && sPy[prev] == 0 || sPx[k] == 0 && sPy[k] == 0)
			{
				continue;
			}
			double cross = sDx[prev] * sDy[k] - sDy[prev] * sDx[k];
			boolean isOuter = cross > 0 == xy.turnToLeft;
			useInside[k] = isOuter;
		}

		// Square spacing is 20 widths, giving a period of 21 widths from one square to the next.
		double toothGap = RECT_TOOTH_GAP_RATIO * basePx;
		double halfBase = basePx / 2.0;
		// A square centre lies 1.5 widths from the outline: the band width plus half a square, so
		// each square sits just beyond the band.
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

		// Example: basePx 0.01 and perimeter 2.1 give period 0.21 and room for 2.1 / 0.21 + 2 = 12
		// squares.
		double period = basePx + toothGap;
		int maxLines = (int) (perimeter / period + 2.0);
		
		// Reserved as 10 triangles per vertex for the band and joins plus two per square, at 9
		// values per triangle.
		float[] verts = new float[(n * 10 + maxLines * 2) * 9];
		int[] triIdx = new int[]{ 0 };

		// solid band
		for (int k = 0; k < n; ++k)
		{
			int next = xy.next(k);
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
			// Same round join rule as buildSolidBand, inline.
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
		// The square walk starts at vertex 0 and goes forward only, since targets grow.
		int segIndex = 0;

		// The first square is centred half a gap plus half a square from vertex 0, so the spacing
		// at the start equals half the gap.
		for (double target = toothGap / 2.0 + halfBase; target < perimeter; target += period)
		{
			// The last segment stops the walk, so a target beyond the sum of lengths stays on it
			// and is capped by frac.
			while (distanceWalked + sLen[segIndex] < target && segIndex < n - 1)
			{
				distanceWalked += sLen[segIndex];
				segIndex++;
			}
			
			// Squares falling on a degenerate segment are skipped, since it has no perpendicular.
			if (sPx[segIndex] == 0 && sPy[segIndex] == 0)
			{
				continue;
			}

			// The fraction is capped at 1 and is 0 on a near-zero segment.
			double frac = sLen[segIndex] > SEGMENT_EPSILON ? Math.min(1.0, (target - distanceWalked) / sLen[segIndex]) : 0;

			int nxt = xy.next(segIndex);
			// Position on the segment plus toothOffset along its perpendicular, the side the band
			// is built on.
			double cx = xy.x[segIndex] + (xy.x[nxt] - xy.x[segIndex]) * frac + sPx[segIndex] * toothOffset;
			double cy = xy.y[segIndex] + (xy.y[nxt] - xy.y[segIndex]) * frac + sPy[segIndex] * toothOffset;

			addDotRect(verts, triIdx, cx, cy,
					sDx[segIndex], sDy[segIndex],
					sPx[segIndex], sPy[segIndex],
					halfBase, halfBase);
		}
		outLine.makeFloatBuffer(verts, 4, triIdx[0] * 3);
	}

	/**
	 * Updates both buffers so the new tag stays after the next switch; the change shows at the
	 * next draw through getShowType.
	 */
	public void onAirspaceTagChanged(int id, int tag)
	{
		setNewTag(renderInfo[0].list, id, tag);
		setNewTag(renderInfo[1].list, id, tag);
	}
	
	/**
	 * Every item with the id gets the tag; exceptions thrown while iterating are ignored, leaving
	 * the remaining items unchanged.
	 */
	private void setNewTag(ArrayList<AirspaceItem> list, int id, int tag)
	{
		if (list == null)
		{
			return;
		}
		try
		{
			for (AirspaceItem airspace : list)
			{
				if (airspace.id == id)
				{
					airspace.tag = tag;
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Null until a load ran with NOTAM areas visible; after that it is the filter of the last such
	 * load.
	 */
	public NotamFilterFaa getLastUsedNotamFilter()
	{
		return lastUsedNotamFilter;
	}

	
	/**
	 * Exposes the stripe texture id for other drawing code; 0 until onSurfaceCreated generated it.
	 */
	public static int getStripeTextureId()
	{
		return (stripeTexture[0]);
	}

	/**
	 * A new GL surface needs new texture ids, so all three are generated again, and startLatLon is
	 * reset to force a reload.
	 */
	public void onSurfaceCreated(GL10 gl10)
	{
		resetStartLatLon();
		
		// Texture ids are stored in static arrays, so a later call by any instance replaces the
		// ids all instances use.
		createStripeTexture(gl10);
		createTileTexture(gl10);
		createDotTexture(gl10);
	}

	/**
	 * A 64 by 4 stripe: left half opaque white, right half fully transparent. With REPEAT wrapping
	 * the texture matrix scale sets the stripe width on screen.
	 */
	private static void createStripeTexture(GL10 gl10)
	{
		int w = 64;
		int h = 4;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// 0x00FFFFFF is white with alpha 0, so the transparent half lets the map show through.
		int black = 0x00FFFFFF;
		int white = 0xFFFFFFFF;
		for (int i = 0; i < h; i++)
		{
			for (int j = 0; j < w; j++)
			{
				b.setPixel(j, i, (((j < w / 2) ? white : black)));
			}
		}
		int[] id = OpenGLAirspaces.stripeTexture;
		gl10.glGenTextures(1, id, 0);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// REPEAT in both directions lets the texture tile across a whole airspace from one small
		// bitmap.
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);

		// The bitmap is released after GLUtils.texImage2D has uploaded it to the bound texture.
		b.recycle();
	}

	/**
	 * A 64 by 64 checkerboard: the XOR of the two half-tests makes two opposite quarters opaque
	 * and the other two transparent.
	 */
	private static void createTileTexture(
			GL10 gl10)
	{
		int w = 64, h = 64;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		int black = 0x00FFFFFF;
		int white = 0xFFFFFFFF;
		for (int i = 0; i < h; i++)
		{
			for (int j = 0; j < w; j++)
			{
				b.setPixel(j, i, (((j < w / 2) ^ (i < h / 2)) ? white : black));
			}
		}
		int[] id = OpenGLAirspaces.tileTexture;
		gl10.glGenTextures(1, id, 0);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, id[0]);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);

		b.recycle();
	}

	/**
	 * A 64 by 64 tile with opaque circles of radius 13 pixels around the centre and around the
	 * corners.
	 */
	private static void createDotTexture(GL10 gl10)
	{
		int w = 64;
		int h = 64;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		int black = 0x00FFFFFF;
		int white = 0xFFFFFFFF;
		for (int y= 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				// dots in the corners and in the centre of the tile
				final float r2 = 13 * 13;
				// Distance to the nearest tile edge on each axis, so the four corner
				// quarter-circles join into one dot when the tile repeats.
				float x1 = Math.min(x, 64 - x);
				float y1 = Math.min(y, 64 - y);
				float x2 = Math.abs(x - 32);
				float y2 = Math.abs(y - 32);
				// A pixel is opaque when its squared distance to a corner or to the centre is at
				// most 169.
				b.setPixel(x, y, (((x1*x1+y1*y1<=r2 || x2*x2+y2*y2<=r2) ? white : black)));
			}
		}
		int[] idDot = OpenGLAirspaces.dotTexture;
		gl10.glGenTextures(1, idDot, 0);
		gl10.glBindTexture(GL10.GL_TEXTURE_2D, idDot[0]);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
		gl10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, b, 0);

		b.recycle();
	}

	/**
	 * Passes the new sizes to reloadAll; notamDistMetres goes into reloadAll's fourth parameter.
	 */
	public void onSurfaceChanged(GL10 gl, float maxSymbolSize_gl, float diameterInGL,
			float diameterMetres, float notamDistMetres, int mapScaleOrder, float finalOutlineWidth,
			float finalShadowWidth)
	{
		reloadAll(maxSymbolSize_gl, diameterInGL, diameterMetres, notamDistMetres, mapScaleOrder,
				finalOutlineWidth, finalShadowWidth);
	}

	private final static float RECT_LENGTH_RATIO		= 4.0f;  // dash length of the dashed outline, in outline widths
	private final static float DOT_GAP_RATIO			= 1.0f;  // single dot gap
	private final static float RECT_TOOTH_GAP_RATIO		= 20.0f; // solid-rect square spacing ratio
	private final static int   MIN_DASH_COUNT             = 10;   // sub-threshold compensation
	private final static int   FAN_STEPS_360			= 16;  // triangles of a full round join

	/**
	 * Perimeter in outline widths at which the corner threshold reaches its lowest value.
	 */
	private final static double CORNER_THRESHOLD_FULL_RATIO = 250.0;
	/**
	 * Bounds for the corner sine threshold, about 11.5 and 20.5 degrees of turn.
	 */
	private final static double CORNER_THRESHOLD_SIN_MIN = 0.2;
	private final static double CORNER_THRESHOLD_SIN_MAX = 0.35;

	private static final float MIN_PATTERN_PERIMETER_RATIO = 50.0f; // shorter outlines (in outline widths) are drawn solid
	private static final float MIN_PATTERN_PERIMETER_RATIO_CIRCLE = 10.0f; // the same for round outlines

	/**
	 * Segment lengths and widths below this count as zero.
	 */
	private static final double SEGMENT_EPSILON = 1e-10;

	// sine of the turn angle above which a vertex counts as a corner; lower for longer outlines
	private static double dynamicCornerThresholdSin(double perimeterPx, double basePx)
	{
		// A zero width gives the lowest threshold, avoiding division by zero.
		if (basePx <= SEGMENT_EPSILON)
		{
			return CORNER_THRESHOLD_SIN_MIN;
		}
		// Linear blend from 50 to 250 outline widths: a perimeter of 150 widths gives ratio 0.5
		// and a threshold of 0.35 - 0.075 = 0.275.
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
		// Below 50 widths the result is 0.35, above 250 it is 0.2, so long outlines count smaller
		// turns as corners.
		return ratio * (CORNER_THRESHOLD_SIN_MIN - CORNER_THRESHOLD_SIN_MAX) + CORNER_THRESHOLD_SIN_MAX;
	}

	/**
	 * Compares the summed segment lengths with outlinePx times the ratio; the segment lengths must
	 * already be precomputed.
	 */
	private static boolean isOutlineTooSmallForPattern(ArrayXY xy, double outlinePx, float thresholdRatio)
	{
		double[] sLen = xy.segLen;

		final int n = xy.size();
		double totalLength = 0;
		for (int k = 0; k < n; ++k)
		{
			totalLength += sLen[k];
		}
		// Example: outlinePx 0.01 and ratio 50 treat outlines shorter than 0.5 GL units as too
		// small.
		return totalLength < outlinePx * thresholdRatio;
	}
		
}
