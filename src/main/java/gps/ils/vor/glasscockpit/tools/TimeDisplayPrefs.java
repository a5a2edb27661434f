package gps.ils.vor.glasscockpit.tools;

import android.content.SharedPreferences;

/** Whether times are shown in UTC (true, the default) or local time: one setting for the whole app. */
public final class TimeDisplayPrefs {
    /** The setting, also read by the route export. */
    public static final String KEY_SHOW_UTC = "RouteEditShowUTC";

    private TimeDisplayPrefs() {
    }

    public static boolean loadUtcSetting(SharedPreferences prefs) {
        // A missing key reads as true, so UTC is shown until the user changes it.
        return prefs.getBoolean(KEY_SHOW_UTC, true);
    }

    public static void saveUtcSetting(SharedPreferences prefs, boolean utc) {
        // apply() writes in the background. Reads through the same preferences see the new value
        // at once.
        prefs.edit().putBoolean(KEY_SHOW_UTC, utc).apply();
    }

    public static boolean isUtc(SharedPreferences prefs) {
        return loadUtcSetting(prefs);
    }

    public static void setUtc(SharedPreferences prefs, boolean utc) {
        saveUtcSetting(prefs, utc);
    }
}
