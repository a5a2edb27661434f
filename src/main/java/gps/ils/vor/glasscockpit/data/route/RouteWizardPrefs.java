/*
 * Loads Route Wizard settings and builds airspace avoid filters. The constructor reads each
 * setting from the given SharedPreferences under a fixed key. createAirspaceFilter loads an
 * AirspaceSettings from the default preferences under a key prefix. On first use it writes a
 * default visibility set and saves it. Then, on every call, it hides the undefined, FIR and FIS
 * types in the returned object.
 */
package gps.ils.vor.glasscockpit.data.route;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceSettings;

/**
 * Used by Route Wizard, loading its settings from shared preferences
 */
final public class RouteWizardPrefs
{
  static final public String PREFS_KEY = "RouteWizard";
  static final private String KEY_PREFERRED_ALT = "RouteWizard_preferredAlt";
  static final private String KEY_PREFERRED_ALT_TYPE = "RouteWizard_preferredAltType";
  static final private String KEY_MAX_ALT = "RouteWizard_maxAlt";
  static final private String KEY_MAX_ALT_TYPE = "RouteWizard_maxAltType";
  static final private String KEY_MIN_AGL_FT = "RouteWizard_minAgl_ft";
  static final private String KEY_MAX_EXTENSION = "RouteWizard_maxExtensionPercent";
  static final private String KEY_MIN_HORIZ_SEP_KM = "RouteWizard_minHorizSep_km";
  static final private String KEY_MIN_VERT_SEP_FT = "RouteWizard_minVertSep_ft";
  static final private String KEY_CTR_ENTRY_EXIT = "RouteWizard_ctrEntryExit";
  /**
   * These two values are used as key prefixes, both for AirspaceSettings and for the first-use
   * marker key checked below.
   */
  static final public String AVOID_HARD_PREFS_KEY = "RouteWizardAvoidHard";
  static final public String AVOID_SOFT_PREFS_KEY = "RouteWizardAvoidSoft";

  public float preferredAltitude = 3500.0f;
  public int preferredAltitudeType = 1;
  public float maxAltitude = 5000.0f;
  public int maxAltitudeType = 1;
  public float minHeightAgl_ft = 500.0f;
  public float maxExtensionPercent = 20.0f;
  public float minHorizSeparation_km = 0.5f;
  public float minVertSeparation_ft = 300.0f;
  public boolean ctrUseEntryExitPoints = true;

  public RouteWizardPrefs(SharedPreferences sp)
  {
    //Read saved settings from persistent storage
    preferredAltitude = sp.getFloat(KEY_PREFERRED_ALT, 3500.0f);
    // Each read falls back to the field's initializer, so a missing key keeps the defaults
    // declared above.
    preferredAltitudeType = sp.getInt(KEY_PREFERRED_ALT_TYPE, preferredAltitudeType);
    maxAltitude = sp.getFloat(KEY_MAX_ALT, maxAltitude);
    maxAltitudeType = sp.getInt(KEY_MAX_ALT_TYPE, maxAltitudeType);
    minHeightAgl_ft = sp.getFloat(KEY_MIN_AGL_FT, minHeightAgl_ft);
    maxExtensionPercent = sp.getFloat(KEY_MAX_EXTENSION, maxExtensionPercent);
    minHorizSeparation_km = sp.getFloat(KEY_MIN_HORIZ_SEP_KM, minHorizSeparation_km);
    minVertSeparation_ft = sp.getFloat(KEY_MIN_VERT_SEP_FT, minVertSeparation_ft);
    ctrUseEntryExitPoints = sp.getBoolean(KEY_CTR_ENTRY_EXIT, ctrUseEntryExitPoints);
  }

  /** Return airspace filter. prefsKey - preferences access key, one of AVOID_HARD_PREFS_KEY, AVOID_SOFT_PREFS_KEY  */
  public static AirspaceSettings createAirspaceFilter(Context context, String prefsKey)
  {
    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);  //storage

    //read values from persistent memory
    final AirspaceSettings result = new AirspaceSettings(sp, prefsKey, 0);

    //Initialize default values, but do that ONLY once
    final boolean avoidSoftAirspaces = RouteWizardPrefs.AVOID_SOFT_PREFS_KEY.equals(prefsKey);
    // A missing "<prefix>_fir_z0_isVisible" key means first use. For example, AVOID_SOFT_PREFS_KEY
    // gives "RouteWizardAvoidSoft_fir_z0_isVisible". Once save writes that key, this block is
    // skipped on later calls.
    if (!sp.contains(prefsKey.concat("_fir_z0_isVisible")))
    {
      result.undefined.isVisible = false;
      result.pattern.isVisible = false;
      result.tmz.isVisible = false;
      result.rmz.isVisible = false;
      result.park.isVisible = false;
      result.para.isVisible = false;
      result.golf.isVisible = false;
      result.ara.isVisible = false;
      result.glider.isVisible = false;
      result.notam.isVisible = false;
      result.fir.isVisible = false;
      result.fis.isVisible = false;
      // These loops need zoneCont to have at least 9 entries and zodan at least 10. Otherwise they
      // throw ArrayIndexOutOfBoundsException.
      for (int t = 0; t < 9; t++) result.zoneCont[t].isVisible = false; //hide all by default
      for (int t = 0; t < 10; t++)
      {
        result.zodan[t].isVisible = false;
        result.zodan[t].activatedOnly = false;
      }
      //make selected types visible
      result.zoneCont[1].isVisible = true;
      result.zoneCont[2].isVisible = true;
      result.zoneCont[3].isVisible = true;
      // This is false for the hard-avoid key and true for the soft-avoid key, so only the soft
      // filter includes zoneCont[4].
      result.zoneCont[4].isVisible = avoidSoftAirspaces; //for soft avoid only
      result.zoneCont[0].isVisible = true;

      result.park.isVisible = true;
      result.golf.isVisible = true;
      result.ara.isVisible = true;

      result.zodan[4].isVisible = true;
      result.zodan[6].isVisible = true;
      result.zodan[8].isVisible = true;
      result.zodan[9].isVisible = true;
      result.zodan[1].isVisible = true;

      // These three zodan types stay visible but are also flagged activatedOnly, unlike zodan[4]
      // and zodan[6].
      result.zodan[8].activatedOnly = true;
      result.zodan[9].activatedOnly = true;
      result.zodan[1].activatedOnly = true;

      //save to persistent memory
      final SharedPreferences.Editor ed = sp.edit();
      result.save(ed);
      // apply writes asynchronously, but sp reflects the new values at once, so the next call's
      // marker check already sees them.
      ed.apply();
    }

    //These types are always hidden
    result.undefined.isVisible = false;
    result.fir.isVisible = false;
    result.fis.isVisible = false;

    return result;
  }
}
