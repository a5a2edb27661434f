package gps.ils.vor.glasscockpit.data.notam.faa;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * FAA NOTAM settings: the API credentials (sent by the info file, see InfoChecker), how old a map
 * NOTAM download may be, and up to which map zoom order NOTAMs are shown.
 */
public class NotamFaaHelper
{
    public static final String CLIENT_ID_KEY = "NotamFaaHelper.clientId";
    public static final String CLIENT_SECRET_KEY = "NotamFaaHelper.clientSecret";
    public static final String MAX_MAP_NOTAM_AGE_KEY = "NotamFaaHelper.maxMapNotamAgeMillis";

    /** Highest map zoom order with NOTAMs when the API can be used; -1 hides them at every order. */
    public static final int MAX_NOTAM_ZOOM_LEVEL = 5;
    public static final int NO_NOTAM_ZOOM_LEVEL = -1;

    /** Map NOTAMs downloaded longer ago than this are downloaded again. */
    public static long maxMapNotamAgeMillis = 24 * 3600_000L;
    /** Requests sent to the API in this run. */
    public static int requestNum = 0;

    private static String clientId = "";
    private static String clientSecret = "";

    public static void loadPreferences(SharedPreferences prefs)
    {
        clientId = prefs.getString(CLIENT_ID_KEY, "");
        clientSecret = prefs.getString(CLIENT_SECRET_KEY, "");
        maxMapNotamAgeMillis = prefs.getLong(MAX_MAP_NOTAM_AGE_KEY, maxMapNotamAgeMillis);
    }

    public static void setDefaultClientId(Context context, String id)
    {
        clientId = id.trim();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CLIENT_ID_KEY, clientId).apply();
    }

    public static void setDefaultClientSecret(Context context, String secret)
    {
        clientSecret = secret.trim();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CLIENT_SECRET_KEY, clientSecret).apply();
    }

    public static boolean hasCredentials()
    {
        return !clientId.isEmpty() && !clientSecret.isEmpty();
    }

    /** Highest map zoom order that shows NOTAMs: none without API credentials. */
    public static int getCredentialsState()
    {
        return hasCredentials() ? MAX_NOTAM_ZOOM_LEVEL : NO_NOTAM_ZOOM_LEVEL;
    }

    public static int getMaxNotamZoomLevel()
    {
        return getCredentialsState();
    }
}
