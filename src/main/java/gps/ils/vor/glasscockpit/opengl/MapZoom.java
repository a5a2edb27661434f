package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.GeometryUtil;

/**
 * Map zoom manager to control the range of zoom scale
 */
public final class MapZoom {

    private static final int DATA_3 = 0;
    private static final int DATA_9 = 1;
    private static final int DATA_30 = 2;
    private static final int DATA_60 = 3;
    private static final int DATA_120 = 4;
    private static final int DATA_240 = 5;

    public static final float KM_TO_M = 1000f;
    public static final float NM_TO_M = 1851f;
    public static final float SM_TO_M = 1609f;

    public static final int GRID_HI_RES = 0;
    public static final int GRID_LOW_RES = 1;

    public static final int DEF_MAP_SCALE_VC = 8;
    public static final int DEF_MAP_SCALE_VC_ROUTE = 11;

    private static final long MAX_LATITUDE = 80;

    public static final int MAX_MAP_SCALE_VC = 11;
    public static final int MAX_MAP_SCALE_VC_ROUTE = 12;

    public static int MAX_MOBAC_MORE_ZOOM = 2;
    public static int MAX_MOBAC_ZOOM = 16;
	
    public static final int MAX_TERRAIN_ZOOM_LEVEL = 11;
    public static final int MAX_VC_ZOOM_LEVEL = 14;

    private static final String RMAP_ZOOM_PREF = "RMapPrefZoom";

    // zoom radii in metres for NM, SM and km units
    private static final float[] ZOOM_RADIUS_LIST_NM = {462.75f, 925.5f, 1851.0f, 3702.0f, 5553.0f, 7404.0f, 11106.0f, 18510.0f, 27765.0f, 46275.0f, 74040.0f, 111060.0f, 166590.0f, 277650.0f, 462750.0f};
    private static final float[] ZOOM_RADIUS_LIST_SM = {402.25f, 804.5f, 1609.0f, 3218.0f, 4827.0f, 6436.0f, 9654.0f, 16090.0f, 24135.0f, 40225.0f, 64360.0f, 96540.0f, 144810.0f, 241350.0f, 402250.0f};
    private static final float[] ZOOM_RADIUS_LIST_KM = {500f, 1000f, 2000f, 4000f, 6000f, 8000f, 12000f, 20000f, 30000f, 50000f, 80000f, 120000f, 180000f, 300000f, 500000f};
    private static final long[] notamAggregationSec = {2, 5, 10, 20, 40, 80, 80, 160, 320, 320, 600, 1200, 1200, 2400, 4800};
    private static final long[] obstAggregationSec = {1, 4, 8, 30, 40, 60, 100, 150, 300, 450, 600, 900, 1200, 1800, 3600};

    // outlines width multiplication factors for airspaces
    private static final float[] AIRSPACE_OUTLINE_WIDTH = {0.0297f, 0.027f, 0.0252f, 0.0225f, 0.0207f, 0.018f, 0.0144f, 0.0126f, 0.0099f, 0.0081f, 0.0063f, 0.0045f, 0.003f, 0.0023f, 0.0015f};

    // default zoom levels for terrain map
	public static final int[] MAP_ZOOM_DEF_LEVELS_LOWEST = {13, 12, 11, 10,  9,  9,  8,  8,  7, 7, 6, 6, 5, 4, 4};
	public static final int[] MAP_ZOOM_DEF_LEVELS_LO_RES = {14, 13, 12, 11, 10, 10,  9,  9,  8, 8, 7, 7, 6, 5, 5};
	public static final int[] MAP_ZOOM_DEF_LEVELS        = {15, 14, 13, 12, 11, 11, 10, 10,  9, 9, 8, 8, 7, 6, 6};
	public static final int[] MAP_ZOOM_DEF_LEVELS_HI_RES = {15, 14, 14, 13, 12, 12, 11, 11, 10,10, 9, 9, 8, 7, 7}; 
	public static final int[] MAP_ZOOM_DEF_LEVELS_ULTRA_RES = {15, 15, 14, 14, 13, 13, 12, 12, 11,11, 10, 10, 9, 9, 7};

	public static final float[] ALFA_FILL_REDUCE = {0.5f, 0.55f, 0.6f, 0.65f, 0.7f, 0.8f, 0.9f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.0f};
	private static final int[] TERRAIN_DATA_GRID = {0, 0, 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5};
	private static final int[] TERRAIN_DATA_GRID_LOW_RES = {0, 0, 0, 0, 1, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};

	public static int[] mapZoomLevels = new int[MAP_ZOOM_DEF_LEVELS.length];
	
    private int currZoomLevel;
    /**
     * Stays -1 until getVerticalCutLevel or changeVerticalCut sets it, so preferences are read at
     * most once per instance.
     */
    private int currZoomLevelVC = -1; // -1: this value is not set yet, it will be retrieved from preferences upon first call
	private int maxScale;
	private int maxScaleVcRoute;
	private int maxScaleVcFlight;

	private boolean vcZoomLinked = true;
    private Context context;
    private String key;

	private static final double [] VC_GRID_STEPS_FEET = new double[] {100, 200, 300, 500, 1000, 1500, 2000, 3000, 5000, 10000, 20000, 30000, 50000, 100000};
	private static final double [] VC_GRID_STEPS_METRE = new double[] {50, 100, 200, 500, 1000, 1500, 2000, 2500, 5000, 10000, 20000, 30000, 50000};

	/**
	 * Get nearest grid step not lower than given value
	 * @param r Value in metres
	 * @param scale 0 - feet grid, otherwise metre grid
	 * @return Grid step in metres
	 */
	public static double nearestGridStep(double r, int scale) {
		double[] grid;
		if (scale != 0)
			grid = VC_GRID_STEPS_METRE;
		else {
			grid = VC_GRID_STEPS_FEET;
			// metres to feet
			r = r / 0.30480000376701355;
		}
		// Starts at the largest step so values above the table still get a step; the loop below
		// multiplies by 10 until it covers r. Example 150000 m in metre grid: 50000 -> 500000.
		double h = grid[grid.length - 1];
		for (int i = 0; i < grid.length; i++) {
			if (grid[i] >= r) {
				h = grid[i];
				break;
			}
		}
		while (h < r)
			h *= 10d;
		if (scale == 0)
			h *= 0.30480000376701355;
		return h;
	}

	/**
    * Get zoom transparency multiplier for tile alfa blending
   	 * @param zoom Zoom level
   	 * @return Alfa multiplier
   	 */
    public static float getZoomAlpha(int zoom) {
    	float z = ZOOM_RADIUS_LIST_KM[zoom];
    	float m = ZOOM_RADIUS_LIST_KM[0];
    	float M = ZOOM_RADIUS_LIST_KM[ZOOM_RADIUS_LIST_KM.length - 1];
    	// Alfa falls linearly from about 1.0 at the smallest km radius to 0.6 at the largest;
    	// example zoom 0 gives 1.0, the last zoom gives 0.6.
    	return 0.6F + (1 - (z - m) / (M - m)) * 0.39999998F;
    }
  
	/**
     * Get airspace outline width for zoom level 
     * @param zoom Zoom level
   	 * @return Width
     */
    public static float getAirspaceOutlineWidth(int zoom) {
    	if (zoom < 0)
    		return AIRSPACE_OUTLINE_WIDTH[0];
    	if (zoom >= AIRSPACE_OUTLINE_WIDTH.length)
    		return AIRSPACE_OUTLINE_WIDTH[AIRSPACE_OUTLINE_WIDTH.length - 1];
    	float w = AIRSPACE_OUTLINE_WIDTH[zoom];
    	
		// The configured width is a percentage, so 100 keeps the table factor unchanged.
		float base = FIFActivity.configFile.getFloatValue("AllScreens_AirspacesWidth", 100f);
		w = w * base / 100f;
		
    	return w;
    }
    
    /**
     * Get NOTAM aggregation distance in seconds for zoom level
     * @param zoom Zoom level no. 0.. 
     * @return Aggregation time distance between NOTAMs in seconds 
     */
    public static long getNotamAggregationSec(int zoom) {
    	return notamAggregationSec[zoom];
    }
    
    /**
     * Get obstacles aggregation distance in seconds for zoom level
     * @param zoom Zoom level no. 0..
     * @return Aggregation time distance between obstacles in seconds 
     */
    public static long getObstAggregationSec(int zoom) {
    	return obstAggregationSec[zoom];
    }
    
    /**
     * Get zoom labels
     * @param n Index of the last zoom level to label
     * @return String array with zoom labels
     */
    public static String[] getZoomLabels(int n) {
    	// n is the last index, so the count is n+1 capped at the table length; n below -1 would
    	// throw on the negative array size.
    	n++;
    	if (n >= ZOOM_RADIUS_LIST_NM.length)
    		n = ZOOM_RADIUS_LIST_NM.length;
    	String[] labels = new String[n];
    	for (int i = 0; i < n; i++)
    		labels[i] = getZoomLabel(NavigationState.getDistUnit(), i);
    	return labels;
    }
    
    /**
     * Get zoom level label
     * @param um Distance units (0 - NM, 1 - km, 2 - SM)
     * @param zoom Zoom level index
     * @return String label
     */
    public static String getZoomLabel(int um, int zoom) {
    	float v = 0;
    	float conv = 0;
    	switch (um) {
    	case 1 :
    		v = ZOOM_RADIUS_LIST_KM[zoom];
    		conv = KM_TO_M;
    		break;
    	case 2 :
     		v = ZOOM_RADIUS_LIST_SM[zoom];
     		conv = SM_TO_M;
     		break;
    	case 0 :
     		v = ZOOM_RADIUS_LIST_NM[zoom];
     		conv = NM_TO_M;
     		break;
    	default:
    		return "???";
    	}
    	// Each table entry divided by its unit factor gives the label value; the km table gives
    	// 0.5, 1, 2 ... km.
    	v = v / conv;
    	// Radii of one unit or more are rounded to whole units, smaller ones to two decimals;
    	// example NM level 0: 462.75/1851 = 0.25 -> "0.25".
    	if (v >= 1)
    		return ((int) (v + 0.5f)) + " " + NavigationState.getDistanceUnitLabel(um);
    	else {
    		v = ((float) Math.round(v * 100f)) / 100f;
    		return v + " " + NavigationState.getDistanceUnitLabel(um);
    	}
    }
    
    /**
     * Get total zoom count
     * @return Total zoom count
     */
    public static int getZoomCount() {
    	return ZOOM_RADIUS_LIST_NM.length;
    }
    
    /**
     * Get radius for given zoom scale level and units
     * @param um Units
     * @param i Zoom level index
     * @return Radius in metres
     */
    public static float getZoomRadius(int um, int i) {
    	float r;
    	switch (um) {
    	case 1 :
    		r = ZOOM_RADIUS_LIST_KM[i]; 
     		break;
    	case 2 :
     		r = ZOOM_RADIUS_LIST_SM[i]; 
     		break;
    	case 0 :
     	default:
     		r = ZOOM_RADIUS_LIST_NM[i]; 
     		break;
     	}
    	return r;
    }
    
    /**
     * Parses zoom radius from given text
     * @param defZoom Zoom level returned when the text cannot be parsed
     * @param text Text
     * @param nextHigher Find next higher zoom distance
     * @return Zoom level
     */
    public static int parseZoomRadius(int defZoom, String text, boolean nextHigher) {
    	if (text == null)
    		return defZoom;
    	text = text.trim();
    	if (text.isEmpty())
    		return defZoom;
    	
    	// Parse radius
    	String[] parts = text.split("\\s+");
		int scale = 0;
		float radius = 0;
		if (parts.length == 1) {
			try {
				// a single number is taken as the zoom level itself
				return Math.round(Float.parseFloat(parts[0].replace(',', '.')));
			} catch (NumberFormatException e) {
				return defZoom;
			}
		}
		else {
			try {
				radius = Float.parseFloat(parts[0].replace(',', '.'));
			} catch (NumberFormatException e) {
				return defZoom;
			}
			// Units are case insensitive; only km, sm and nm are accepted, anything else gives
			// defZoom. Words after the second are ignored.
			String su = parts[1].trim().toLowerCase();
			switch (su) {
			case "km" :
				scale = 1;
				radius *= KM_TO_M;
				break;
			case "sm" :
				scale = 2;
				radius *= SM_TO_M;
				break;
			case "nm" :
				scale = 0;
				radius *= NM_TO_M;
				break;
			default:
				return defZoom;
			}
		}
		
		// Match to zoom
		float[] z;
       	switch (scale) {
    	case 1 :
    		z = ZOOM_RADIUS_LIST_KM; 
     		break;
    	case 2 :
     		z = ZOOM_RADIUS_LIST_SM; 
     		break;
    	case 0 :
     	default:
     		z = ZOOM_RADIUS_LIST_NM; 
     		break;
     	}
       	// nextHigher picks the smallest radius that covers the request, and returns z.length (one
       	// past the end) if none does; otherwise it picks the largest radius not above it, or -1.
       	// Callers must range check both.
       	if (nextHigher) {
	       	for (int i = 0; i < z.length; i++)
	       		if (z[i] >= radius)
	       			return i;
	       	return z.length;
       	}
       	else {
 	       	for (int i = z.length - 1; i >= 0; i--)
	       		if (z[i] <= radius)
	       			return i;
	       	return -1;
       	}
    }
    
    /**
     * Constructor
     * @param maxZoom Maximum zoom level
     * @param c Context
     * @param key Preference key
     */
    public MapZoom(int maxZoom, Context c, String key) {
    	this.key = key;
   		maxScale = maxZoom;
    	this.context = c;
    	maxScaleVcFlight = MAX_MAP_SCALE_VC;
     	maxScaleVcRoute = MAX_MAP_SCALE_VC;
    	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// mapZoomLevels is static, so every new instance reloads it from preferences for all
		// instances; missing entries default to the HI_RES table.
		for (int i = 0; i < MAP_ZOOM_DEF_LEVELS.length; i++)
			mapZoomLevels[i] = prefs.getInt(GeometryUtil.concat(i, RMAP_ZOOM_PREF), MAP_ZOOM_DEF_LEVELS_HI_RES[i]);  
    }
    
    /**
     * Load zoom level from shared preferences
     * @param defaultZoom Default zoom value
     * @return Zoom radius for loaded zoom level
     */
    public float loadZoomLevel(int defaultZoom) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		currZoomLevel = prefs.getInt(key, defaultZoom);
		// Stored values may come from an older range, so they are clamped to the table bounds;
		// maxScale is not applied here, unlike setZoomLevel.
		if (currZoomLevel < 0)
			currZoomLevel = 0;
		if (currZoomLevel >= ZOOM_RADIUS_LIST_NM.length)
			currZoomLevel = ZOOM_RADIUS_LIST_NM.length - 1;
		return getCurrentZoomRadius();
    }
    
    /**
     * Load max scale limits from preferences
     * @param prefs Shared preferences
     * @param key Preference key prefix 
     */
    public void loadScaleLimits(SharedPreferences prefs, String key) {
    	maxScaleVcFlight = prefs.getInt(key.concat("MaxScaleVerticalCut"), DEF_MAP_SCALE_VC);
    	if (maxScaleVcFlight > MAX_MAP_SCALE_VC)
    		maxScaleVcFlight = MAX_MAP_SCALE_VC;
     	maxScaleVcRoute = prefs.getInt(key.concat("MaxScaleVerticalCutRoute"), DEF_MAP_SCALE_VC_ROUTE);
    	if (maxScaleVcRoute > MAX_MAP_SCALE_VC_ROUTE)
    		maxScaleVcRoute = MAX_MAP_SCALE_VC_ROUTE;
    }
    
    /**
     * Set scale
     * @param z Zoom scale index
     * @return Zoom radius that is valid and was set for given zoom scale  
     */
    public float setZoomLevel(int z) {
    	currZoomLevel = z;
    	if (currZoomLevel < 0)
    		currZoomLevel = 0;
    	if (currZoomLevel > maxScale)
    		currZoomLevel = maxScale;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(key, currZoomLevel);
		// commit writes synchronously, unlike the apply used for the VC level.
		ed.commit();
    	return getCurrentZoomRadius();
    }
    
    /**
     * Set the VC zoom level to be driven directly or depend on 2D map level
     * @param link Set VC zoom level depended on 2D map level
     */
    public void setVcZoomLinked(boolean link) {
		vcZoomLinked = link;
    }
    
    /**
    * Indicate that the map was requested by user to zoom in desired direction
    * @param in True - zoom in, false - zoom out
    * @return Zoom radius that is valid and was set for given zoom scale  
    */
	public float zoomBy(boolean in) {
    	if (in && currZoomLevel < ZOOM_RADIUS_LIST_NM.length - 1)
    		currZoomLevel++;
    	if (!in && currZoomLevel > 0)
    		currZoomLevel--;
    	// A level above maxScale can remain after loadZoomLevel, so the clamp is applied again
    	// before saving.
    	if (currZoomLevel > maxScale)
    		currZoomLevel = maxScale;
    	return setZoomLevel(currZoomLevel);
    }
    
	/**
    * Indicate that the vertical cut scale was requested by user to change its level
    * @param in True - zoom in, false - zoom out
    * @return true if vc level was changed 
   */
	public boolean changeVerticalCut(boolean in) {
		int vcl = getVerticalCutLevel();
		int vcm = in ? vcl + 1 : vcl - 1;
		// Route mode and flight mode keep separate VC limits, by default 11 for both until
		// loadScaleLimits runs.
		int vcLimit = RouteManager.isRouteEditActive() ? maxScaleVcRoute : maxScaleVcFlight;
    	if (vcm < 0)
    		vcm = 0;
    	else if (vcm > vcLimit)
    		vcm = vcLimit;
    	// Returning false when clamping leaves the level unchanged lets callers skip a redraw at
    	// either end of the range.
    	if (vcm == vcl)
    		return false;
    	currZoomLevelVC = vcm;

		// Save VC scale in preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putInt(key + "VerticalCut", vcm).apply();
		return true;
	}
    
	/**
    * Test given zoom multiplication factor for screen scale if zoom may be executed or not 
    * @param f Zoom multiplication factor
    * @return True if zoom for given factor can be done
    */
    public boolean canZoomBy(float f) {
    	// -1000000 is the same "no factor" marker checked in getVerticalCutAdjustment; f above 1
    	// shrinks the level index and f below 1 grows it, hence the checks against 0 and maxScale.
    	if (f == -1000000f)
    		return false;
    	if (f == 1f)
    		return false;
    	if (currZoomLevel <= 0 && f > 1)
    		return false;
   		if (currZoomLevel >= maxScale && f < 1)
   			return false;
    	return true;
    }

    /**
     * Get zoom level adjustment or okay for given proposed zoom multiplication factor
     * @param f Zoom multiplication factor
     * @return Zoom level adjustment: +1 - increase required, 0 - no adjustment, -1 - decrease 
     */
    public int getZoomAdjustment(float f) {
		try {
			if (f > 1) {
				// Pinch factor f above the ratio of this radius to the next smaller one means a
				// whole level step in; at level 0 the index -1 throws and is caught, giving 0.
				// Example NM level 2: 1851/925.5 = 2, so f > 2 returns -1.
				if (f > ZOOM_RADIUS_LIST_NM[currZoomLevel] / ZOOM_RADIUS_LIST_NM[currZoomLevel - 1])
					return -1;
			}
			else if (f < ZOOM_RADIUS_LIST_NM[currZoomLevel] / ZOOM_RADIUS_LIST_NM[currZoomLevel + 1])
				return 1;
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
    	return 0;
    }
    
    /**
     * Get VC zoom level adjustment or okay for given proposed zoom multiplication factor
     * @param f Zoom multiplication factor
     * @return VC zoom level adjustment: +1 - increase required, 0 - no adjustment, -1 - decrease 
     */
    public int getVerticalCutAdjustment(float f) {
		// -1000000 is treated as a "no factor" marker, and zero or negative factors would make no
		// sense as a scale, so all of these give no adjustment.
		if (f == -1000000f || f <= 0 || f == 1f)
			return 0;
		int level = getVcZoomLevel();
		try {
			if (f > 1) {
				if (level > 0)
					if (f > ZOOM_RADIUS_LIST_NM[level] / ZOOM_RADIUS_LIST_NM[level - 1])
						return -1;
			}
			else {
					// Stepping out is allowed only below the VC limit of the current mode (route
					// or flight), so the returned +1 never pushes VC past that limit.
					if (level < (RouteManager.isRouteEditActive() ? this.maxScaleVcRoute : this.maxScaleVcFlight))
					if (f < ZOOM_RADIUS_LIST_NM[level] / ZOOM_RADIUS_LIST_NM[level + 1])
						return 1;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			return 0;
		}
    	return 0;
    }
    
    /**
     * Limit the stored VC zoom level to the flight VC scale limit
     */
    public void clampVerticalCut() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// -1 as default means nothing is stored; then zv stays below any limit and nothing is
		// written.
		int zv = currZoomLevelVC < 0 ? prefs.getInt(key + "VerticalCut", -1) : currZoomLevelVC;
			// Only the flight limit is applied here, even while in route mode, because the stored
			// level is clamped to maxScaleVcFlight.
			if (zv > this.maxScaleVcFlight) {
			currZoomLevelVC = this.maxScaleVcFlight;
			prefs.edit().putInt(GeometryUtil.append(new StringBuilder(), key, "VerticalCut"), currZoomLevelVC).apply();
		}
    }
    /**
	 * Get current zoom level index
	 * @return Current zoom level index
	 */
	public int getCurrZoomLevel() {
		return currZoomLevel;
	}
	
	/**
     * Get current zoom level index on VC
     * @return Current zoom level index
     */
    public int getVcZoomLevel() {
    	// When unlinked, VC follows its own stored level; when linked, it follows the 2D map level
    	// capped at the mode's VC limit.
    	if (!vcZoomLinked)
    		return getVerticalCutLevel();
    	int vcLimit = RouteManager.isRouteEditActive() ? maxScaleVcRoute : maxScaleVcFlight;
    	return (currZoomLevel <= vcLimit) ? currZoomLevel : vcLimit;
    }
    
    /**
   	 * Get radius corresponding to the current zoom scale
   	 * @return Current zoom radius
   	 */
   	public float getCurrentZoomRadius() {
   		return getZoomRadius(NavigationState.getDistUnit(), currZoomLevel);
   	}

   	/**
   	 * Get radius corresponding to the current zoom scale on VC
   	 * @return Current VC zoom radius
   	 */
   	public float getCurrentZoomRadiusKm() {
   		int um = NavigationState.getDistUnit();
       	switch (um) {
    	case 1 :
    		// The method name says km, but it returns a radius in metres for the active unit,
    		// taken at the VC level rather than the 2D level.
    		return ZOOM_RADIUS_LIST_KM[getVcZoomLevel()]; 
    	case 2 :
     		return ZOOM_RADIUS_LIST_SM[getVcZoomLevel()]; 
    	case 0 :
     	default:
     		return ZOOM_RADIUS_LIST_NM[getVcZoomLevel()]; 
     	}
   	}
   	
    /**
     * Get max zoom scale allowed
     * @return Zoom level index of the maximum allowed scale
     */
    public int getMaxScale() {
		return maxScale;
	}
    
    /**
     * Get label corresponding to the current zoom scale
     * @return Current zoom label
     */
    public String getCurrentZoomLabel() {
		return getZoomLabel(NavigationState.getDistUnit(), currZoomLevel);
	}
    
    /**
     * Get terrain data grid for the current zoom level and given level of detail
     * @return Terrain data grid
     */
    public int getTerrainGrid(int detail) {
		// Any detail other than GRID_HI_RES picks the low-resolution table; the index must be a
		// valid current level.
		return detail == GRID_HI_RES ? TERRAIN_DATA_GRID[currZoomLevel] : TERRAIN_DATA_GRID_LOW_RES[currZoomLevel];
    }
 
    /**
     * Get VC zoom level, loaded from preferences on first use
     * @return VC zoom level index
     */
    public int getVerticalCutLevel() {
		if (currZoomLevelVC < 0) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String vcKey = GeometryUtil.append(new StringBuilder(), key, "VerticalCut");
			int limit = RouteManager.isRouteEditActive() ? this.maxScaleVcRoute : this.maxScaleVcFlight;
			// Used only when no VC level is stored yet: the current map level clamped to the mode
			// limit becomes the default, so the first VC view matches the 2D map.
			int zv = prefs.getInt(vcKey, currZoomLevel < 0 ? 0 : currZoomLevel > limit ? limit : currZoomLevel);
			currZoomLevelVC = zv;
		}
    	int cl = currZoomLevelVC;
    	int vcLimit = RouteManager.isRouteEditActive() ? maxScaleVcRoute : maxScaleVcFlight;
    	// A stored value may be out of range or exceed the limit of the mode now active, so the
    	// result is clamped on every call rather than once on load.
    	if (cl < 0)
    		return 0;
    	if (cl > vcLimit)
    		return vcLimit;
    	return cl;
    }
}
