/*
 * Static helpers that prepare an Android activity around the moment its layout is set. They pick
 * the app language from preferences, build a localized context and reload static label strings on
 * several classes, apply a stored or current screen orientation, override the screen-size class,
 * and can hide system bars. setupActivity is the usual entry point: it calls applyScreenSize,
 * which applies the orientation held in desiredOrientation (filled earlier by
 * loadScreenOrientation) and the locale, then sets the content view and adjusts insets. Many steps
 * catch and print exceptions, so a failure leaves the activity with its defaults.
 */
package gps.ils.vor.glasscockpit.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;


import geo.NavItem;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.opengl.ScreenInfo;



import aircraft.Aircraft;
import aircraft.Pilot;

import java.util.Locale;

public class ActivityHelper {

    /**
     * Orientation choice read from the "screenselect" preference. It stays 0 (unspecified) until
     * loadScreenOrientation runs, and it is shared by every activity that calls
     * applyDesiredOrientation.
     */
    private static int desiredOrientation;

    /**
     * Pins the activity to the orientation it shows now, so the screen stops following device
     * rotation. Square screens get a fixed request code instead of one derived from the display
     * rotation. Any exception is printed and the request is left unchanged.
     */
    public static void lockOrientation(Activity activity) {
        try {
            if (ScreenInfo.isSquareScreen(activity))
                activity.setRequestedOrientation(14);
            else {
                final int orientation = getOrientationCode(activity);
                activity.setRequestedOrientation(orientation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the configuration orientation plus the display rotation into an ActivityInfo
     * screen-orientation constant; the -1 starting values are always overwritten before use.
     */
    public static int getOrientationCode(Activity activity) {
        int orientation = -1;
        int rotation = -1;
        Configuration config = activity.getResources().getConfiguration();
        orientation = config.orientation;
        rotation = ((WindowManager) activity.getSystemService(activity.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait, rotation 0 or 270 counts as normal portrait, and 90 or 180 as reverse
            // portrait.
            if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_270))
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        } else
        {
            // Any non-portrait orientation lands here: rotation 0 or 90 gives landscape, so a
            // landscape device at ROTATION_270 yields REVERSE_LANDSCAPE.
            if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_90))
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            else
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
    }

    /**
     * Maps the "languageSelect" preference index to a language-only Locale, for example "4" to new
     * Locale("de"). It returns null for 0 or any value outside 1 to 11, and callers take null as
     * keeping the system language. A non-numeric value makes parseInt throw; applyLocale catches
     * that.
     */
    public static Locale getLanguageLocale(Context ctx)
    {
        String lang;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
        String language = preferences.getString("languageSelect", "0");
        switch(Integer.parseInt(language))
        {
            case 1:
            {
                lang = "cs";
                break;
            }
            case 2:
            {
                lang = "en";
                break;
            }
            case 3:
            {
                lang = "fr";
                break;
            }
            case 4:
            {
                lang = "de";
                break;
            }
            case 5:
            {
                lang = "it";
                break;
            }
            case 6:
            {
                lang = "ru";
                break;
            }
            case 7:
            {
                lang = "es";
                break;
            }
            case 8:
            {
                lang = "pl";
                break;
            }
            case 9:
            {
                lang = "pt";
                break;
            }
            case 10:
            {
                lang = "lt";
                break;
            }
            case 11:
            {
                lang = "sl";
                break;
            }
            default:
            {
                lang = "";
            }
        }

        // An empty code marks the default branch; returning null instead of a Locale with no
        // language lets callers skip the override.
        if (!lang.isEmpty()) {
            return new Locale(lang);
        }
        return null;
    }

    /**
     * Caches the orientation preference in desiredOrientation; it must run before
     * applyDesiredOrientation for the stored choice to take effect.
     */
    public static void loadScreenOrientation(SharedPreferences preferences)
    {
        String scrOrientation = preferences.getString("screenselect", "0");
        desiredOrientation = Integer.parseInt(scrOrientation);
    }


    /**
     * Fills static label fields on airspace, logbook, aircraft, pilot, navigation and related
     * classes from ctx's resources, so their text follows whatever locale ctx carries. It has to
     * run again after each locale change, which applyLocale does.
     */
    public static void initAirspaceStrings(Context ctx)
    {
        Aircraft.loadLocalizedStrings(ctx);

        AirspaceItem.UNDEFINED_SPACE_STR		        = ctx.getString(R.string.AirspaceType_NotSpecified);
        AirspaceItem.ZODAN_STR		                    = ctx.getString(R.string.AirspaceType_SpecialUse);
        AirspaceItem.CONTROLLED_STR		                = ctx.getString(R.string.AirspaceType_Controlled);
        AirspaceItem.PATTERN_STR		                = ctx.getString(R.string.AirspaceType_Pattern);
        AirspaceItem.TMZ_STR		                    = ctx.getString(R.string.AirspaceType_TMZ);
        AirspaceItem.RMZ_STR		                    = ctx.getString(R.string.AirspaceType_RMZ);
        AirspaceItem.FIRFIS_STR		                    = ctx.getString(R.string.AirspaceType_FIR);
        AirspaceItem.PARA_STR		                    = ctx.getString(R.string.AirspaceType_Para);
        AirspaceItem.GOLF_STR		                    = ctx.getString(R.string.AirspaceType_Golf);
        AirspaceItem.ARA_STR		                    = ctx.getString(R.string.AirspaceType_ABA);
        AirspaceItem.GLIDER_STR		                    = ctx.getString(R.string.AirspaceType_Glider);
        AirspaceItem.NOTAM_STR		                    = ctx.getString(R.string.AirspaceType_NOTAM);

        AirspaceItem.CLASS_A_STR		                = ctx.getString(R.string.ZoneControlle_ClassA);
        AirspaceItem.CLASS_B_STR		                = ctx.getString(R.string.ZoneControlle_ClassB);
        AirspaceItem.CLASS_C_STR		                = ctx.getString(R.string.ZoneControlle_ClassC);
        AirspaceItem.CLASS_D_STR		                = ctx.getString(R.string.ZoneControlle_ClassD);
        AirspaceItem.CLASS_E_STR		                = ctx.getString(R.string.ZoneControlle_ClassE);
        AirspaceItem.CLASS_F_STR		                = ctx.getString(R.string.ZoneControlle_ClassF);
        AirspaceItem.CLASS_G_STR		                = ctx.getString(R.string.ZoneControlle_ClassG);
        AirspaceItem.CLASS_ATZ_STR		                = ctx.getString(R.string.ZoneControlle_ATZ);
        AirspaceItem.CONTROLLED_UNKNOWN_STR	            = ctx.getString(R.string.AirspaceType_UnKnown);

        AirspaceItem.ZODAN_UNKNOWN_STR		            = ctx.getString(R.string.AirspaceType_UnKnown);
        // These special-use subtypes are fixed English text and do not change with the selected
        // language.
        AirspaceItem.ZODAN_RESTRICTED_STR		        = "Restricted";
        AirspaceItem.ZODAN_DANGER_STR		            = "Danger";
        AirspaceItem.ZODAN_ALERT_STR		            = "Alert";
        AirspaceItem.ZODAN_MILITARY_STR		            = "Military";
        AirspaceItem.ZODAN_LFA_STR		                = "LFA";
        AirspaceItem.ZODAN_PROHIBITED_STR		        = "Prohibited";
        AirspaceItem.ZODAN_WARNING_STR		            = "Warning";
        AirspaceItem.ZODAN_TSA_STR		                = "TSA";
        AirspaceItem.ZODAN_TRA_STR		                = "TRA";

        AirspaceItem.PATTERN_UNDEFINED_STR		        = ctx.getString(R.string.AirspaceType_UnKnown);
        AirspaceItem.PATTERN_AIRPORT_STR		        = ctx.getString(R.string.PatternType_VFRAirport);
        AirspaceItem.PATTERN_AIRPORT_UL_STR	            = ctx.getString(R.string.PatternType_UlAirport);
        AirspaceItem.PATTERN_AIRPORT_GLD_STR	        = ctx.getString(R.string.PatternType_GliderAirport);

        AirspaceItem.TMZ_UNDEFINED_STR		            = ctx.getString(R.string.AirspaceType_UnKnown);
        AirspaceItem.RMZ_UNDEFINED_STR		            = ctx.getString(R.string.AirspaceType_UnKnown);
        AirspaceItem.PARK_UNDEFINED_STR		            = ctx.getString(R.string.AirspaceType_UnKnown);
        AirspaceItem.GLIDER_UNDEFINED_STR		        = ctx.getString(R.string.AirspaceType_UnKnown);
        AirspaceItem.NOTAM_UNDEFINED_STR		        = ctx.getString(R.string.AirspaceType_UnKnown);

        LogbookEntry.NOT_DEFINED_STR		            = ctx.getString(R.string.arrays_logBook_NotDefined);
        LogbookEntry.USER_CREATED_STR		            = ctx.getString(R.string.arrays_logBook_UserCreated);
        LogbookEntry.USER_MODIFIED_STR		            = ctx.getString(R.string.arrays_logBook_UserModified);
        LogbookEntry.AUTO_STR		                    = ctx.getString(R.string.arrays_logBook_FIF);
        LogbookEntry.AUTO_MODIFIED_STR		            = ctx.getString(R.string.arrays_logBook_FIFUserModified);
        LogbookEntry.AUTO_RECORDING_STR		            = ctx.getString(R.string.arrays_logBook_AutoRecording);
        LogbookEntry.TYPE_UNKNOWN_STR		            = ctx.getString(R.string.dialogs_NotAvailable);
        // The GL type label is a fixed placeholder, not a resource string.
        LogbookEntry.TYPE_GL_STR		                = "--";
        LogbookEntry.TYPE_SE_STR		                = ctx.getString(R.string.logbookList_SingleEngine);
        LogbookEntry.TYPE_ME_STR		                = ctx.getString(R.string.logbookList_MultiEngine);

        NavItem.initialize(ctx);
        Pilot.loadPositionLabels(ctx);

        AirDataHelper.loadUnitLabels(ctx);
        NavigationState.loadUnitStrings(ctx);
        AccessControl.loadDemoMessages(ctx);
        RouteManager.loadWptLabel(ctx);
    }

    /**
     * Returns a context whose resources use the preferred language, and also makes that language
     * the JVM default locale. With no preference, base comes back unchanged, but the labels are
     * still reloaded. On an exception the original base is returned.
     */
    public static Context applyLocale(Context base)
    {
        try {
            Context ctx = base;

            Locale loc = getLanguageLocale(base);
            if (loc != null) {
                Locale.setDefault(loc);

                // From API 24 a new configuration context is created and returned. Older versions
                // update base's own resources in place, so ctx stays base.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Configuration config = base.getResources().getConfiguration();
                    config.setLocale(loc);
                    ctx = base.createConfigurationContext(config);

                } else {
                    Configuration config;
                    config = base.getResources().getConfiguration();
                    config.locale = loc;
                    base.getResources().updateConfiguration(config, base.getResources().getDisplayMetrics());
                }
            }

            // Runs with ctx, so on newer versions the labels are read through the localized
            // context even though base's resources are not replaced there.
            initAirspaceStrings(ctx);

            return ctx;
        }
        catch(Exception e) {
            e.printStackTrace();
            return base;
        }
    }



    /**
     * Translates desiredOrientation into a requested orientation. 0 leaves it unspecified, 1 and 2
     * request fixed orientations except on square screens, 3 follows the sensor, and 4 and 5 force
     * the reversed forms. Any other value leaves the activity's current request untouched.
     */
    public static void applyDesiredOrientation(Activity needTo)
    {
        try
        {
            boolean isSquareSrc = ScreenInfo.isSquareScreen(needTo);
            switch (desiredOrientation) {
                case 0: {
                    needTo.setRequestedOrientation(-1); // SCREEN_ORIENTATION_UNSPECIFIED
                    break;
                }
                case 1: {
                    if(isSquareSrc)
                        needTo.setRequestedOrientation(-1); // SCREEN_ORIENTATION_UNSPECIFIED
                    else
                        needTo.setRequestedOrientation(1); // SCREEN_ORIENTATION_PORTRAIT
                    break;
                }
                case 2: {
                    if(isSquareSrc)
                        needTo.setRequestedOrientation(-1); // SCREEN_ORIENTATION_UNSPECIFIED
                    else
                        needTo.setRequestedOrientation(0);
                    break;
                }
                case 3: {
                    needTo.setRequestedOrientation(4); //  SCREEN_ORIENTATION_SENSOR
                    break;
                }
                case 4: {
                    needTo.setRequestedOrientation(9); // SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    break;
                }
                case 5: {
                    needTo.setRequestedOrientation(8); //SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    break;
                }
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }


    /**
     * Applies the stored orientation (only once FIFActivity.disclamerOK is set), then the
     * language, then an optional override of the screen-size class.
     */
    public static void applyScreenSize(Activity activity)
    {
        if (FIFActivity.disclamerOK)
            applyDesiredOrientation(activity);
        // The returned context is not kept here. What persists is the default locale, the updated
        // resources on older versions, and the reloaded labels.
        applyLocale(activity);

        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
            String screenSize = preferences.getString("screenSizeSelect", "0");
            int iSize = Integer.parseInt(screenSize);
            // Only preference values 1 to 4 override; 0 or anything else keeps the device's own
            // size class.
            if ((iSize > 0) &&(iSize <= 4)) {
                final int screenSizeMask = Configuration.SCREENLAYOUT_SIZE_MASK;
                int iNewSize;
                int defScr = activity.getResources().getConfiguration().screenLayout;
                // Clears the size bits of the current screenLayout and puts iSize in their place,
                // keeping the other layout flags. For example, a layout whose size bits are 2 with
                // preference "3" ends with size bits 3.
                iNewSize = (defScr & ~screenSizeMask) | iSize;
                // A fresh Configuration carrying only the new screenLayout is applied to the
                // activity's resources, with no new display metrics.
                Configuration configuration = new Configuration();
                configuration.screenLayout = iNewSize;
                activity.getResources().updateConfiguration(configuration, null);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Prepares a screen in an order that matters: configuration changes first, then setContentView
     * so the layout inflates with them, then optional system-bar hiding and fitsSystemWindows on
     * the root view. Returns true only when allowHidingUi is set, the app-wide hide option is on,
     * and hiding finished without an exception.
     */
    public static boolean setupActivity(String tag, Activity activity, int layoutId, int rootViewId, boolean allowHidingUi)
    {
        applyScreenSize(activity);
        activity.setContentView(layoutId);
        boolean hideUiFlagsSet = false;
        if (allowHidingUi)
        {
            boolean hideUi = false;
            Window window = null;
            try {
                hideUi = FIFActivity.isHideUiOthersScr();
                if (hideUi) {
                    window = activity.getWindow();
                    View rootView = activity.getWindow().getDecorView();
                    // The compat controller picks the right implementation per API level.
                    WindowInsetsControllerCompat ic = WindowCompat.getInsetsController(window, rootView);
                    // Hidden bars can be brought back temporarily by a swipe from the screen edge.
                    ic.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);

                    final boolean isPortrait = AppUtils.isPortrait(activity);

                    // Portrait with a camera cutout hides only the navigation bar, keeping the
                    // status bar over the cutout; otherwise status and navigation bars are hidden
                    // (as LocaleHelper.setStatusAndNavigationBar does).
                    if (isPortrait && FIFActivity.hasCameraCutout()) {
                        ic.hide(WindowInsetsCompat.Type.navigationBars());
                    } else {
                        ic.hide(WindowInsetsCompat.Type.systemBars());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A failure partway through counts as not hidden, so the caller gets false.
                hideUi = false;
            }

            hideUiFlagsSet = hideUi;
        }

        try {
            // fitsSystemWindows lets the root view pad its content for the system bars. A missing
            // view id only logs, with the package prefix stripped from tag to shorten the message.
            View rootView = activity.findViewById(rootViewId);

            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
            }
            else
                Log.e("AAA", "LocaleHelper.setFitsSystemWindows: rootView == null, tag = " + tag.replaceAll("gps.ils.vor.glasscockpit", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hideUiFlagsSet;
    }


}
