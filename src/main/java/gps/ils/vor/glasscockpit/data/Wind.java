package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Holds a wind observation. The value -1000000 marks any field as not defined.
 */
public class Wind
{
    public static final int NOT_DEFINED = 0;              // Win source not defined
    public static final int USER = 1;                     // User defined wind
    public static final int METAR = 2;                    // METAR wind
    public static final int MEASURED = 3;                 // Measured wind

    public float dir_true = -1000000;                     // Wind direction in [decimal deg], -1000000 = not defined
    public float speed_ms = -1000000;                     // Wind speed in [m/s], -1000000 = not defined
    public float gusts_ms = -1000000;                     // Wind gusts in [m/s], -1000000 = not defined
    public long timeStamp = 0;                            // Time of entering measure in phone time [msec]
    public float latitude = -1000000;                     // Location source in DecLatitude, -1000000 = not defined
    public float longitude = -1000000;                    // Location source in DecLongitude, -1000000 = not defined
    public float dir_mag = -1000000;                      // Magnetic wind direction in [decimal deg], -1000000 = not defined


    /**********************************************************************
     *
     * Returns wind parametes from preferences
     */

    public static int getWindFromPreferences(Context ctx, String prefix, Wind wind)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The source is returned rather than stored, because the wind object has no source field.
        int src = prefs.getInt(prefix + "windSource", Wind.NOT_DEFINED);
        // dir_mag is neither read nor stored, so after loading it keeps whatever the passed object
        // held.
        wind.dir_true = prefs.getFloat(prefix + "windDirection", -1000000);
        wind.speed_ms = prefs.getFloat(prefix + "windSpeed", -1000000);
        wind.gusts_ms = prefs.getFloat(prefix + "windGusts", -1000000);
        wind.timeStamp = prefs.getLong(prefix + "windTimeStamp", 0);
        wind.latitude = prefs.getFloat(prefix + "windLatitude", -1000000);
        wind.longitude = prefs.getFloat(prefix + "windLongitude", -1000000);
        return src;
    }


    /**********************************************************************
     *
     * Returns true if wind is variable
     */

    public static boolean isWindVariable(float direction, float speedMS)
    {
        // Only an exact 0 direction with speed under 2.4 m/s counts as variable, and a direction
        // of 360 does not.
        if(direction == 0 && speedMS < 2.4f)
            return true;
        return false;
    }


    /**********************************************************************
     *
     * Parses wind in JSON
     */

    public static Wind parse(String jsonString)
    {
        try
        {
            // Empty input and malformed JSON both give null, so callers cannot tell the two apart.
            if(AppUtils.isNullOrEmpty(jsonString))
                return null;
            Gson gson = new Gson();
            return gson.fromJson(jsonString, Wind.class);
        }
        catch(JsonSyntaxException e)
        {
            e.printStackTrace();
        }
        return null;
    }


    /**********************************************************************
     *
     * Resets wind source in preferences
     */

    public static void resetWindInPreferences(Context ctx, String prefix)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        // Only the source is reset, and the stored values stay until they are overwritten.
        editor.putInt(prefix + "windSource", Wind.NOT_DEFINED);
        // commit writes synchronously, so it blocks the calling thread until the preferences are
        // written.
        editor.commit();
    }


    /**********************************************************************
     *
     * Stores wind source and parameters in preferences
     */

    public static void setWindToPreferences(Context ctx, String prefix, int source, Wind wind)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(prefix + "windSource", source);
        editor.putFloat(prefix + "windDirection", wind.dir_true);
        editor.putFloat(prefix + "windSpeed", wind.speed_ms);
        editor.putFloat(prefix + "windGusts", wind.gusts_ms);
        editor.putLong(prefix + "windTimeStamp", wind.timeStamp);
        editor.putFloat(prefix + "windLatitude", wind.latitude);
        editor.putFloat(prefix + "windLongitude", wind.longitude);
        editor.commit();
    }


    /**********************************************************************
     *
     * Converts the object to a JSON String
     */

    public String serialize()
    {
        try
        {
            // serializeNulls has no effect on this class's primitive fields, which are always
            // written. A failure returns an empty string, which parse maps to null.
            Gson gson = new GsonBuilder().serializeNulls().create();
            return gson.toJson(this);
        }
        catch(Exception e)
        {
            return "";
        }
    }

}
