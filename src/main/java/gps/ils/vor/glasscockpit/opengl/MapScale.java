/*
 * Maps a zoom order (an index from 0 to 14) to a map radius in metres for the selected distance
 * unit, and uses the same order to look up other per-zoom settings: the NOTAM aggregation cell,
 * airspace outline width, aircraft icon size, terrain grid and tile zoom level. An instance keeps
 * a current zoom level. setMapZoom, changeMapZoom and getZoomFromPref set that level, clamped, and
 * setMapZoom and changeMapZoom also save it to the default SharedPreferences under the key passed
 * to the constructor. The getCurr... readers then use it. Vertical-cut variants cap the order at
 * maxScaleVC. The static mapZoomLevels array is shared by all instances and is reloaded from
 * preferences by each constructor call.
 */
package gps.ils.vor.glasscockpit.opengl;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.tools.NavigationEngine;

public class MapScale {
  // zoom radius in NM
  private static final float[] ZOOM_RADIUS_LIST_NM = {
    0.25f * 1851, 0.5f * 1851, 1.0f * 1851,  2.0f * 1851,
    3.0f * 1851,  4.0f * 1851, 6.0f * 1851, 10.0f * 1851,
   15.0f * 1851, 25.0f * 1851, 40.0f * 1851, 60.0f * 1851,
   90.0f * 1851,150.0f * 1851,250.0f * 1851
  };
  /**
   * All three radius lists hold 15 entries in metres, indexed by the same zoom order. Here each
   * multiplier is scaled by 1609 metres per statute mile, so order 0 is 0.25 * 1609 = 402.25 m.
   */
  private static final float[] ZOOM_RADIUS_LIST_SM = {
      0.25f * 1609, 0.5f * 1609, 1.0f * 1609,  2.0f * 1609,
      3.0f * 1609,  4.0f * 1609, 6.0f * 1609, 10.0f * 1609,
     15.0f * 1609, 25.0f * 1609, 40.0f * 1609, 60.0f * 1609,
     90.0f * 1609,150.0f * 1609,250.0f * 1609
  };
  /**
   * Each multiplier here is scaled by 2000, while getResolutionText divides by KM_TO_M (1000).
   * Order 2 is therefore 2000 m and is shown as 2 of the km unit.
   */
  private static final float[] ZOOM_RADIUS_LIST_KM = {
      0.25f * 2000, 0.5f * 2000, 1.0f * 2000,  2.0f * 2000,
      3.0f * 2000,  4.0f * 2000, 6.0f * 2000, 10.0f * 2000,
     15.0f * 2000, 25.0f * 2000, 40.0f * 2000, 60.0f * 2000,
     90.0f * 2000,150.0f * 2000,250.0f * 2000
  };

  /**
   * How long is notam aggregated to a single object (seconds)
   */
  private static final long[] notamAggregationSec = {
                 5,   10,   20,   40,
                40,   80,   80,  160,
               320,  320,  600, 1200,
              1200, 2400, 4800
        };

  /**
   * The latitude limit in degrees for NOTAM squares. Latitudes beyond ±80 get no square number.
   */
  private static final long MAX_LATITUDE = 80;
  /**
   * Converts the position to whole arc seconds offset from (-80, -180) and splits that grid into
   * cells of nSec arc seconds. It returns row * cellsPerRow + column. longOffset holds the
   * latitude offset and latitOffset the longitude offset. For order 0 (5 s) at lat 0, lon 0: row =
   * 288000/5 = 57600, cellsPerRow = 1296000/5 = 259200, column = 648000/5 = 129600, giving
   * 14930049600. The long operands keep this product from overflowing.
   */
  public static long getNotamSquareNumber(int orderOfMap,
                                          double latitude,
                                          double longitude) {
    if (latitude < -MAX_LATITUDE ||
        latitude > MAX_LATITUDE  ||
        longitude < -180.0       ||
        longitude > 180.0) return -1;
    long nSec = getNotamAggregationSec(orderOfMap);
    long longOffset = Math.round((latitude  + MAX_LATITUDE) * 3600);
    long latitOffset  = Math.round((longitude + 180.0) * 3600);
    return (longOffset/nSec)*(360*3600/nSec)+(latitOffset/nSec);
  }
  /**
   * There is no bounds check, so orders outside 0..14 throw ArrayIndexOutOfBoundsException.
   */
  public static long getNotamAggregationSec(int orderOfMap) {
    return notamAggregationSec[orderOfMap];
  }

  /**
   * The index is appended to this prefix, giving one stored tile zoom per map order: RMapPrefZoom0
   * to RMapPrefZoom14.
   */
  private static final String RMAP_ZOOM_PREF = "RMapPrefZoom";

  /**
   * This value selects TERRAIN_DATA_GRID in getTerrainDataGrid. Any other value selects the
   * low-res table.
   */
  public static final int GRID_HI_RES = 0;
  public static final int GRID_LOW_RES = 1;

  /**
   * An index into the MAX_VC_HEIGHT arrays. Index 3 is 3000 m or 10000 ft.
   */
  public static final int DEF_MAX_VC_HEIGHT_ORDER = 3; // 10000 feet or 3000 metres
  public static final float KM_TO_M = 1000f;
  public static final float NM_TO_M = 1851f;
  public static final float SM_TO_M = 1609f;
  /**
   * setMaxScaleVC caps the vertical-cut order at MAX_MAP_SCALE_VC but sets no lower bound.
   */
  public static final int DEF_MAP_SCALE_VC = 6;
  public static final int MAX_MAP_SCALE_VC = 9;

  private Context context;
  private String key; // key in the preferences
  /**
   * currZoomLevel is clamped to this value by setMapZoom and changeMapZoom.
   */
  private int maxScale; // index in ZOOM_RADIUS_LIST
  private int maxScaleVC; // max scale for vertical cut
  private int currZoomLevel; // index in ZOOM_RADIUS_LIST

  public static float getAircraftPercentSize(int orderOfMap) {
    // Interpolates linearly on the km radii, from 1.0 at order 0 down to 0.6 at order 14. For
    // order 7: (20000-500)/(500000-500) = 0.039, and (1-0.039)*0.4+0.6 ≈ 0.984.
    return (1.0f - (ZOOM_RADIUS_LIST_KM[orderOfMap]-ZOOM_RADIUS_LIST_KM[0])/(ZOOM_RADIUS_LIST_KM[ZOOM_RADIUS_LIST_KM.length-1]-ZOOM_RADIUS_LIST_KM[0])) * 0.39999998f + 0.6f;
  }

  /**
   * Relative width of airspace whole outline, absolute units in MapScale
   */
  private static final float[] AIRSPACE_OUTLINE_WIDTH = {
    0.0297f,
    0.027f,
    0.0252f,
    0.0225f,
    0.0207f,
    0.018f,
    0.0144f,
    0.0126f,
    0.0099f,
    0.0081f,
    0.0063f,
    0.0045f,
    0.0036f,
    0.0036f,
    0.0027f
  };

  /**
   * Out-of-range zoom levels are clamped to the first or last width. The width is then scaled by
   * the configured percentage, which defaults to 100. For example, zoom 5 with a setting of 150
   * gives 0.018 * 1.5 = 0.027.
   */
  public static float getAirspacesWholeOutlineWidth(int zoomLevel) {
    if (zoomLevel < 0) return AIRSPACE_OUTLINE_WIDTH[0];
    if (zoomLevel >= AIRSPACE_OUTLINE_WIDTH.length) return AIRSPACE_OUTLINE_WIDTH[AIRSPACE_OUTLINE_WIDTH.length-1];
    float w = AIRSPACE_OUTLINE_WIDTH[zoomLevel];
    return w * FIFActivity.configFile.getFloatValue("AllScreens_AirspacesWidth", 100.0f)/100.0f;
  }
	
	/**
   * Maximum order of scale where we can use Mobile Atlas Creator tile names.
   */
  public static int MAX_MOBAC_ZOOM = 16;

  /**
   * Number of scales more than standard Mobile Atlas set
   */
  public static int MAX_MOBAC_MORE_ZOOM = 1;

  public static final int MAX_VC_ZOOM_LEVEL = 11;  // max allowed index in vertical cut
  public static final int MAX_TERRAIN_ZOOM_LEVEL = MAX_VC_ZOOM_LEVEL; // max allowed index for terrain
  
  /**
   * Both height arrays are indexed by the same order. The last entry is not shown as a number:
   * getVCHeightName and the string array replace it with the localized "scale to zoom level" text.
   */
  private static final float[] MAX_VC_HEIGHT_METRE = {
      600,
      900,
     1500, 
     3000,
     4500,
     6000,
   100000  // last entry: scale to zoom level
  };
  
  private static final float[] MAX_VC_HEIGHT_FEET = {
      2000,
      3000,
      5000,
     10000,
     15000,
     20000,
    300000 // last entry: scale to zoom level
  };

  /**
   * The stored order is used without a range check, so it must lie in 0..6.
   */
  public static float getMaxVCHeightMetre(SharedPreferences prefs, String prefsPrefix) {
    return MAX_VC_HEIGHT_METRE[prefs.getInt(getMaxVCHeightPrefsKey(prefsPrefix), DEF_MAX_VC_HEIGHT_ORDER)];
  }
  public static int getMaxVCHeightOrder(SharedPreferences prefs, String prefsPrefix) {
    return prefs.getInt(getMaxVCHeightPrefsKey(prefsPrefix), DEF_MAX_VC_HEIGHT_ORDER);
  }
  /**
   * The prefix lets several screens store separate vertical-cut heights.
   */
  public static String getMaxVCHeightPrefsKey(String prefsPrefix) {
    return prefsPrefix + "MapScale.MaxVCHeight";
  }

  // descending order
  public static final int[] MAP_ZOOM_DEF_LEVELS_LOWEST = {
    13,
    12,
    11,
    10,
     9,
     9,
     8,
     8,
     7,
     7,
     6,
     6,
     5,
     4,
     4
  };
  /**
   * Same shape as MAP_ZOOM_DEF_LEVELS but one tile zoom lower at every map order. The hi-res table
   * below is one higher.
   */
  public static final int[] MAP_ZOOM_DEF_LEVELS_LO_RES = {
    14,
    13,
    12,
    11,
    10,
    10,
     9,
     9,
     8,
     8,
     7,
     7,
     6,
     5,
     5
  };
  /**
   * These defaults fill mapZoomLevels for any order that has no stored preference.
   */
  public static final int[] MAP_ZOOM_DEF_LEVELS = {
    15,
    14,
    13,
    12,
    11,
    11,
    10,
    10,
     9,
     9,
     8,
     8,
     7,
     6,
     6
  };
  public static final int[] MAP_ZOOM_DEF_LEVELS_HI_RES = {
    16,
    15,
    14,
    13,
    12,
    12,
    11,
    11,
    10,
    10,
     9,
     9,
     8,
     7,
     7
  };
  /**
   * A static array shared by every MapScale. It is overwritten from preferences on each
   * construction and saved only through saveMobacMapZoomLevels.
   */
  public static int[] mapZoomLevels = new int[MAP_ZOOM_DEF_LEVELS.length];

  private static final int DATA_3 = 0; // latitude interval 3 arc seconds
  private static final int DATA_9 = 1; // latitude interval 9 arc seconds
  private static final int DATA_30= 2; // latitude interval 30 arc seconds
  private static final int DATA_60= 3; // latitude interval 60 arc seconds

  /**
   * Chooses the terrain sample spacing per map order: finer grids at closer zoom.
   */
  private static final int[] TERRAIN_DATA_GRID = {
    DATA_3,
    DATA_3,
    DATA_3,
    DATA_3,
    DATA_3,
    DATA_3,
    DATA_9,
    DATA_9,
    DATA_30,
    DATA_30,
    DATA_60,
    DATA_60,
    DATA_60,
    DATA_60,
    DATA_60
  };
  
  /**
   * The low-res table switches to coarser grids at lower orders. For example, order 4 uses DATA_9
   * here but DATA_3 in the hi-res table.
   */
  private static final int[] TERRAIN_DATA_GRID_LOW_RES = {
      DATA_3,
      DATA_3,
      DATA_3,
      DATA_3,
      DATA_9,
      DATA_9,
      DATA_9,
      DATA_30,
      DATA_30,
      DATA_30,
      DATA_60,
      DATA_60,
      DATA_60,
      DATA_60,
      DATA_60
    };
  
  /**
   * The constructor does not read the saved zoom, so currZoomLevel stays 0 until getZoomFromPref
   * or setMapZoom is called.
   */
  public MapScale(Context context, NavigationEngine nav, String prefKey, int maxScaleAvailable, int maxScaleAvailableVC) {
      key = prefKey;
      maxScale = maxScaleAvailable;
      this.context = context;
      setMaxScaleVC(maxScaleAvailableVC);
      loadMobacMapZoomLevels(PreferenceManager.getDefaultSharedPreferences(context));
  }

  public static int getScaleCount() {
    return ZOOM_RADIUS_LIST_NM.length;
  }
  
  /**
   * Unit 0 selects feet and any other unit selects metres. Any order from the last index upward
   * returns the localized label, while a negative order throws.
   */
  public static String getVCHeightName(Context context, int distUnit, int order) {

  	String unitName = NavigationEngine.getAltUnitStr(distUnit);
  	float heights[] = (distUnit==0) ?
  			MAX_VC_HEIGHT_FEET : MAX_VC_HEIGHT_METRE;
  	if (order < heights.length-1) {
  		return ((int)heights[order])+" "+unitName;
  	} else {
  		// strategic - full height
  		return context.getString(R.string.screen_ScaleToZoomLevel);
  	}
  }

  /**
   * Array positions match the height order, so the index a user picks can be stored directly as
   * the order.
   */
  public static String[] getVerticalCutMaxHeightsStringArray(Context context, int distUnit) {
  	String unitName = NavigationEngine.getAltUnitStr(distUnit);
  	float heights[] = (distUnit==0) ?
  			MAX_VC_HEIGHT_FEET : MAX_VC_HEIGHT_METRE;
  	int count = heights.length;
  	String[] ret = new String[count];
  	for (int i=0; i<count-1; i++) {
  		ret[i] = ((int)heights[i])+" "+unitName;
  	}
  	// strategic - full height
  	ret[count-1] = context.getString(R.string.screen_ScaleToZoomLevel);
  	return ret;
  }

  /**
   * Converts the metre radius back into the display unit. Values of at least 1 are rounded to a
   * whole number. Smaller values are rounded to two decimals, so NM order 0 gives 462.75/1851 =
   * 0.25. Unknown units return "???".
   */
  public static String getResolutionText(int distUnit, int idx) {
    float scale = 1.0f;
    float dist = 0.0f;

    switch (distUnit) {
      case 0:
        scale = NM_TO_M;
        dist = ZOOM_RADIUS_LIST_NM[idx];
        break;
      case 1:
        scale = KM_TO_M;
        dist = ZOOM_RADIUS_LIST_KM[idx];
        break;
      case 2:
        scale = SM_TO_M;
        dist = ZOOM_RADIUS_LIST_SM[idx];
        break;
      default:
    	  return "???";
    }

    float d = dist / scale; 

    String s;
    if (d >= 1.0f) {
      s = ((int)(d + 0.5f)) + " " + NavigationEngine.getDistUnitStr(distUnit);
    } else {
      float m = Math.round(d * 100.0f) / 100.0f;
      s = m + " " + NavigationEngine.getDistUnitStr(distUnit);
    }
    return s;
  }

  public static String[] getResolutionStrings(int maxScale) {
    int count = maxScale+1;
    // Clamps the count so that a maxScale above 14 still yields only 15 strings.
    if (count >= ZOOM_RADIUS_LIST_NM.length) count = ZOOM_RADIUS_LIST_NM.length;
    String s[] = new String[count];
    for (int i=0; i<count; i++) {
      s[i] = getResolutionText(NavigationEngine.getDistUnit(), i);
    }
    return s;
  }

  public static void loadMobacMapZoomLevels(SharedPreferences prefs) {
    for (int i=0; i<MAP_ZOOM_DEF_LEVELS.length; i++) {
      mapZoomLevels[i] = prefs.getInt(RMAP_ZOOM_PREF+i, MAP_ZOOM_DEF_LEVELS[i]);
    }
  }

  /**
   * Only stages the values; the caller must commit or apply the editor.
   */
  public static void saveMobacMapZoomLevels(SharedPreferences.Editor editor) {
    for (int i=0; i<mapZoomLevels.length; i++) {
      editor.putInt(RMAP_ZOOM_PREF+i, mapZoomLevels[i]);
    }
  }

  /**
   * Retrieve the max vertical cut scale from the shared preferences
   */
  public static int getMaxScaleVC(SharedPreferences prefs, String prefsPrefix) {
    return prefs.getInt(getMaxScalePrefsKey(prefsPrefix), DEF_MAP_SCALE_VC);
  }
  public static String getMaxScalePrefsKey(String prefsPrefix) {
    return prefsPrefix+"MaxScaleVerticalCut";
  }

  public static void setMaxScaleVC(SharedPreferences.Editor prefsEditor, String prefsPrefix, int maxScale) {
    prefsEditor.putInt(getMaxScalePrefsKey(prefsPrefix), maxScale);
  }

  /**
   * Only the vertical-cut maximum is reloaded; the current zoom level is left unchanged.
   */
  public void loadPreferences(SharedPreferences prefs, String prefsPrefix) {
    setMaxScaleVC(getMaxScaleVC(prefs, prefsPrefix));
  }

  private void setMaxScaleVC(int maxScaleVC) {
    this.maxScaleVC = maxScaleVC;
    if (this.maxScaleVC > MAX_MAP_SCALE_VC) this.maxScaleVC = MAX_MAP_SCALE_VC;
  }

  /**
   * Clamps to 0..maxScale and commits synchronously. It returns the radius in metres for the
   * current global distance unit.
   */
  public float setMapZoom(int scale) {
    currZoomLevel = scale;
    if (currZoomLevel < 0) currZoomLevel = 0;
    if (currZoomLevel > maxScale) currZoomLevel = maxScale;

    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
    editor.putInt(key, currZoomLevel);
    editor.commit();
    return getCurrZoomRadiusMetre();
  }

  /**
   * Clamps only to 0..14, not to maxScale, and writes nothing back to preferences.
   */
  public float getZoomFromPref(int def) {
    SharedPreferences prefMap =
      PreferenceManager.getDefaultSharedPreferences(context);
    currZoomLevel = prefMap.getInt(key, def);
    if (currZoomLevel < 0) currZoomLevel = 0;
    if (currZoomLevel >= ZOOM_RADIUS_LIST_NM.length) currZoomLevel = ZOOM_RADIUS_LIST_NM.length-1;

    return getCurrZoomRadiusMetre();
  }

  /**
   * Steps by one within the list, caps the result at maxScale, then persists it through
   * setMapZoom.
   */
  public float changeMapZoom(boolean zoomIn) {
    if (zoomIn) // want to increase a scale in the map
      if (currZoomLevel < ZOOM_RADIUS_LIST_NM.length-1)
        currZoomLevel++;

    if (!zoomIn) // want to reduce a scale in the map
      if (currZoomLevel > 0)
        currZoomLevel--;

    if (currZoomLevel > maxScale)
      currZoomLevel = maxScale;

    return setMapZoom(currZoomLevel);
  }

  /**
   * Checks whether the zoom level can change by the given scale ratio
   */
  public boolean checkPossibilityOfScale(float newScale) {
    // This sentinel value means the scale request is disabled.
    if (newScale == -1000000.0f) return false; // disabled beacon
    if (newScale == 1.0f) return false; // same scale

    // need to go to a lower zoom level but we are already at the first one
    if (currZoomLevel <=0 && newScale>1.0f) return false;
    // need to go to a higher zoom level but we are already at the max one
    if (currZoomLevel >= maxScale && newScale<1.0f) return false;

    return true;
  }

  /**
   *
   * @param newScale by how much we should change
   * @return -1: go to the previous zoom level
   *          0: no change inside one preset
   *          1: go to the next zoom level
   */
  public int checkScaleChange(float newScale) {
    // Compares the ratio with the step to the neighbouring radius. At NM order 3, a ratio above
    // 2/1 returns -1 and one below 2/3 returns 1. At order 0 or 14, the neighbour index is out of
    // bounds, the exception is caught, and 0 is returned.
    try {
      if (newScale > 1.0f) {
        if (newScale >
          (ZOOM_RADIUS_LIST_NM[currZoomLevel] / ZOOM_RADIUS_LIST_NM[currZoomLevel - 1]))
          return -1;
			} else {
        if (newScale <
          (ZOOM_RADIUS_LIST_NM[currZoomLevel] / ZOOM_RADIUS_LIST_NM[currZoomLevel + 1]))
          return 1;
      }

    } catch (ArrayIndexOutOfBoundsException ex) { }
    return 0;
  }

  /**
   * Return zoom order, index in ZOOM_RADIUS lists.
   */
  public int getCurrOrder() {
    return currZoomLevel;
  }

  /**
   * Return zoom order, index in ZOOM_RADIUS lists, limited to the vertical cut max scale
   */
  public int getCurrOrderVC() {
    // Both the vertical-cut radius and the vertical-cut resolution text use this capped order.
    return (currZoomLevel <= maxScaleVC) ? currZoomLevel : maxScaleVC;
  }

  public int getMaxScale() {
    return maxScale;
  }

  /**
   * Return the current zoom radius in metres
   */
  public float getCurrZoomRadiusMetre() {
    return getZoomRadiusMetre(NavigationEngine.getDistUnit(), currZoomLevel);
  }

  /**
   * Return the current vertical cut zoom radius in metres
   */
  public float getCurrZoomRadiusMetreVC() {
    // Same lookup as getZoomRadiusMetre but with the capped vertical-cut order. Unknown units fall
    // back to nautical miles.
    float useZoom = 0.0f;
    int distUnit = NavigationEngine.getDistUnit();
    switch (distUnit) {
      case 0:
        useZoom = ZOOM_RADIUS_LIST_NM[getCurrOrderVC()];
        break;
      case 1:
        useZoom = ZOOM_RADIUS_LIST_KM[getCurrOrderVC()];
        break;
      case 2:
        useZoom = ZOOM_RADIUS_LIST_SM[getCurrOrderVC()];
        break;
      default:
    	  useZoom = ZOOM_RADIUS_LIST_NM[getCurrOrderVC()];
    }

    return useZoom;
  }

  /**
   *
   * @param distUnit in settings
   * @param order index in the list of ZOOM_RADIUS values
   */
  public static float getZoomRadiusMetre(int distUnit, int order) {
    switch (distUnit) {
      case 0:
        return ZOOM_RADIUS_LIST_NM[order];
      case 1:
        return ZOOM_RADIUS_LIST_KM[order];
      case 2:
        return ZOOM_RADIUS_LIST_SM[order];
    }

  	return ZOOM_RADIUS_LIST_NM[order];
  }

  public String getResolutionText() {
    return getResolutionText(NavigationEngine.getDistUnit(), currZoomLevel);
  }

  public String getResolutionTextVC() {
    return getResolutionText(NavigationEngine.getDistUnit(), getCurrOrderVC());
  }

  public int getTerrainDataGrid(int pref) {
    return getTerrainDataGrid(currZoomLevel, pref);
  }

  /**
   * orders outside 0..14 throw.
   */
  public int getTerrainDataGrid(int order, int pref) {
    if (pref == GRID_HI_RES) return  TERRAIN_DATA_GRID[order];
    else return  TERRAIN_DATA_GRID_LOW_RES[order];
  }
  
  /**
   * Divides the total height by 2.8 to get a nominal spacing. The feet branch first converts
   * metres to feet. For 3000 m in feet: 3000/0.3048/2.8 ≈ 3515 ft, which falls below 5000 and
   * rounds to a step of 1500, giving 3000. In metres, 1071 falls below 1500 and rounds to a step
   * of 1000, giving 1000.
   */
  public double getVCGridWidth(int distUnit, double heightTotal) {
  	if (distUnit != 0) {
  		double nominalMetre = heightTotal / 2.8;
  		
  		return truncateGripWidthMetre(nominalMetre);
  		
  	} else {
  		double nominalFeet = heightTotal
  				/ 0.3048f
  				/ 2.8;
    	
  		return truncateGripWidthFeet(nominalFeet);
  	}
  }
  
  private double truncateGripWidthFeet(double nominalFeet) {
		// Larger spans use larger rounding steps, so the grid keeps a similar number of lines.
		if (nominalFeet < 450) return truncate(nominalFeet,100);
  	else if (nominalFeet < 500) return truncate(nominalFeet,200);
  	else if (nominalFeet < 1000) return truncate(nominalFeet,300);
  	else if (nominalFeet < 1500) return truncate(nominalFeet,500);
  	else if (nominalFeet < 3000) return truncate(nominalFeet,1000);
  	else if (nominalFeet < 5000) return truncate(nominalFeet,1500);
  	else if (nominalFeet < 10000) return truncate(nominalFeet,2000);
  	else if (nominalFeet < 15000) return truncate(nominalFeet,3000);
  	else if (nominalFeet < 20000) return truncate(nominalFeet,5000);
  	
		return truncate(nominalFeet,10000);
  }
  
  private double truncateGripWidthMetre(double nominalMetre) {
  		if (nominalMetre < 200) return truncate(nominalMetre, 50);
    	else if (nominalMetre < 400) return truncate(nominalMetre, 100);
    	else if (nominalMetre < 700) return truncate(nominalMetre, 500);
    	else if (nominalMetre < 1500) return truncate(nominalMetre, 1000);
    	else if (nominalMetre < 5000) return truncate(nominalMetre, 1500);
    	else if (nominalMetre < 10000) return truncate(nominalMetre, 2000);
    	else if (nominalMetre < 15000) return truncate(nominalMetre, 2500);
    	else if (nominalMetre < 20000) return truncate(nominalMetre, 5000);
    	
  		return truncate(nominalMetre,10000);
  }
  
  double truncate(double nominal, double step) {
		// Rounds to the nearest multiple of step, with halves rounded up for positive values. The
		// int cast truncates toward zero, so negative inputs do not round the same way.
		return (((int)(nominal/step + 0.5))*step);
  }
}
