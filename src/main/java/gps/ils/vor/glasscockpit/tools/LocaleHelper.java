/*
 * Applies user preferences to activities: language from "languageSelect", orientation from
 * "screenselect", screen size class from "screenSizeSelect", plus hiding of the system bars.
 * setScreen(activity) must run before setContentView and setScreenBars after it; the four-argument
 * setScreen runs the whole sequence. desiredOrientation is static state that
 * loadDesiredOrientation fills and setRequestOrientation reads, so it should be loaded first.
 * Changing the language also reloads the type and unit lists through loadTypesAndUnits.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.data.logbook.AircraftItem;
import gps.ils.vor.glasscockpit.data.logbook.PilotItem;
import gps.ils.vor.glasscockpit.data.navitem.NavItem;
import gps.ils.vor.glasscockpit.dlgs.LogbookItem;

import java.util.Locale;

public class LocaleHelper
{
  /**
   * Preference value 0–5 read by setRequestOrientation; 0 (UNSPECIFIED) until
   * loadDesiredOrientation runs.
   */
  private static int desiredOrientation;

  /**
   * Locks the activity to the orientation it is in now. In portrait, rotation 0 or 270 selects
   * PORTRAIT and the others REVERSE_PORTRAIT; otherwise rotation 0 or 90 selects LANDSCAPE and the
   * others REVERSE_LANDSCAPE.
   */
  public static void      fixCurrentOrientation(Activity activity)
  {
    try
    {
      Configuration config = activity.getResources().getConfiguration();
      int displayOrientation = config.orientation;
      WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
      int rotation = wm.getDefaultDisplay().getRotation();

      if (displayOrientation == Configuration.ORIENTATION_PORTRAIT)
      {
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
      }
      else
      {
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  } // fixCurrentOrientation

  private static String   getLanguage(Context context)
  {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The preference is stored as text; a value that is not a number throws here, and setLanguage
    // catches it and keeps the original context.
    int number = Integer.parseInt(prefs.getString("languageSelect", "0"));

    switch (number)
    {
      case 1: return "cs";  // Czech
      case 2: return "en";  // English
      case 3: return "fr";  // French
      case 4: return "de";  // German
      case 5: return "it";  // Italian
      case 6: return "ru";  // Russian
      case 7: return "es";  // Spanish
      case 8: return "pl";  // Polish
      case 9: return "pt";  // Portuguese
      case 10: return "lt";  // Lithuannian
      case 11: return "sl";  // Slovene

      // 0 or an unknown number gives an empty code, so getLocale returns null and the system
      // language stays.
      default:
        return "";
    } // switch
  } // getLanguage

  private static Locale   getLocale(Context context)
  {
    String language = getLanguage(context);
    if (language.isEmpty())
      return null;
    return new Locale(language);
  } // getLocale

  public static void      loadDesiredOrientation(SharedPreferences prefs)
  {
    // Not caught here: a value that is not a number throws to the caller.
    desiredOrientation = Integer.parseInt(prefs.getString("screenselect", "0"));
  }

  /**
   * Reloads static type and unit lists from the given context so they use the language just
   * chosen; setLanguage calls it on every run, with or without a locale change.
   */
  public static void      loadTypesAndUnits(Context context)
  {
    AircraftItem.readTypes(context);
    AirspaceItem.loadTypes(context);
    LogbookItem.loadTypes(context);
    NavItem.loadTypes(context);
    PilotItem.loadTypes(context);
    AltitudeEngine.loadUnits(context);
    NavigationEngine.loadUnits(context);
    FIFLicence.ReadTypes(context);
    RouteMapEdit.loadTypes(context);
  }

  /**
   * Returns false when rootId is not found, after logging the caller with the package prefix
   * removed.
   */
  private static boolean  setFitsSystemWindows(String caller, Activity activity, int rootId)
  {
    // This sets margins for navigation and status bar which are not covered by Toolbar and Drawer
    try
    {
      View rootView = activity.findViewById(rootId);
      if (rootView == null)
      {
        Log.e("AAA", "LocaleHelper.setFitsSystemWindows: rootView == null, tag = " + caller.replaceAll("gps.ils.vor.glasscockpit", ""));
        return false;
      }
      rootView.setFitsSystemWindows(true);
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  } // setFitsSystemWindows

  /**
   * Sets the default Locale and returns a context that carries it. On API 24 and up this is a new
   * configuration context; on older versions the existing resources are changed in place and the
   * same context is returned. On any exception the input context is returned.
   */
  public static Context   setLanguage(Context context)
  {
    try
    {
      Context ctx = context;
      Locale locale = getLocale(context);

      if (locale != null)
      {
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
          ctx = updateResourcesLocale(context, locale);
        else
          ctx = updateResourcesLocaleLegacy(context, locale);
      }
      loadTypesAndUnits(ctx);
      return ctx;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return context;
    }
  } // setLanguage

  public static void      setRequestOrientation(Activity activity)
  {
    try
    {
      // Values 0–5 map to the requested orientations below; any other value leaves the orientation
      // unchanged.
      switch (desiredOrientation)
      {
        case 0:
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
          break;
        case 1:
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          break;
        case 2:
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
          break;
        case 3:
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
          break;
        case 4:
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
          break;
        case 5:
          activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
          break;
        default:
          return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  } // setRequestOrientation

  public static void      setScreen(Activity activity)
  {
    // This method is always called from onCreate before setContentView,
    // setRequestedOrientation can be called only before setContentView
    if (FIFActivity.disclamerOK)
      setRequestOrientation(activity);   // Must be before setContentView !

    // The returned context is not used here; loadTypesAndUnits inside has already run with it.
    setLanguage(activity);

    setScreenLayout(activity);

    // setScreenBars must called from onCreate after setContentView
  } // setScreen

  /**
   * Runs the full sequence around setContentView and returns whether the system bars were hidden;
   * the result of setFitsSystemWindows does not affect the return value.
   */
  public static boolean   setScreen(String caller, Activity activity, int activityLayoutId, int rootId)
  {
    setScreen(activity);
    activity.setContentView(activityLayoutId);
    return setScreenBars(caller, activity, rootId);
  }

  public static boolean   setScreenBars(String caller, Activity activity, int rootId)
  {
    // Bars are hidden before the root view is told to fit system windows.
    boolean ret = setStatusAndNavigationBar(activity);
    setFitsSystemWindows(caller, activity, rootId);
    return ret;
  }

  private static void     setScreenLayout(Activity activity)
  {
    try
    {
      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
      // Values 1–4 equal SCREENLAYOUT_SIZE_SMALL through SCREENLAYOUT_SIZE_XLARGE, so the number
      // itself is written into the size bits; other values leave the layout unchanged.
      int number = Integer.parseInt(prefs.getString("screenSizeSelect", "0"));

      switch (number)
      {
        case 1: case 2: case 3: case 4:
        {
          // The bits LAYOUT MASK are cleared in order to overwrite size bits with new numbers
          // in next then number is added by OR operation

          int screenLayout = activity.getResources().getConfiguration().screenLayout;
          screenLayout = screenLayout & ~Configuration.SCREENLAYOUT_SIZE_MASK; // LAYOUT MASK - clear
          // For example, screenLayout 0x12 with choice 4: 0x12 & ~0x0F = 0x10, then 0x10 | 4 =
          // 0x14, so only the size class changes.
          screenLayout = screenLayout | number;

          Configuration newConfig = new Configuration();
          newConfig.screenLayout = screenLayout;

          activity.getResources().updateConfiguration(newConfig, null);
        } break;

        default:
          return;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  } // setScreenLayout

  /**
   * Returns true only when hiding is enabled and the bars were hidden. It returns false when the
   * feature is off (nothing is changed) or when an exception occurs.
   */
  private static boolean  setStatusAndNavigationBar(Activity activity)
  {
    // This must be called after setContentView
    try
    {
      boolean setStatusAndNavigationBar = FIFActivity.enableHideAndroidUIOtherScreens();
      if (setStatusAndNavigationBar == false)
        return setStatusAndNavigationBar;

      WindowInsetsControllerCompat windowInsetsController =
              WindowCompat.getInsetsController(activity.getWindow(),
                                               activity.getWindow().getDecorView());
      // Hidden bars reappear for a moment when the user swipes from the screen edge.
      windowInsetsController.setSystemBarsBehavior(
              WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
      boolean isPortrait = AppUtils.isPortrait(activity);
      // Portrait with a camera cutout keeps the status bar; landscape, or portrait without a
      // cutout, hides both bars.
      if ((isPortrait && (FIFActivity.hasCameraCutout() == false)) || (isPortrait == false))
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars()); // Status bar + Navigation bar are hidden
      else
        windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars()); // Only navigation bar is hidden

      return setStatusAndNavigationBar;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  } // setStatusAndNavigationBar

  /**
   * API 24+ path: the locale goes into the configuration, and the new context made from it is what
   * carries the language.
   */
  private static Context  updateResourcesLocale(Context context, Locale locale)
  {
    Configuration configuration = context.getResources().getConfiguration();
    configuration.setLocale(locale);

    return context.createConfigurationContext(configuration);
  } // updateResourcesLocale

  /**
   * Pre-24 path: writes the locale field and pushes the configuration into the existing Resources,
   * so the same context now uses the new language.
   */
  private static Context  updateResourcesLocaleLegacy(Context context, Locale locale)
  {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    configuration.locale = locale;
    DisplayMetrics metrics = resources.getDisplayMetrics();
    resources.updateConfiguration(configuration, metrics);

    return context;
  } // updateResourcesLocaleLegacy

  }
