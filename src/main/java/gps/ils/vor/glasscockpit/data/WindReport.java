/*
 * Holds one wind observation (time stamp, position, true and magnetic direction, mean speed and
 * gusts) and builds it from JSON with Gson. Unset fields keep the -1E06 value from their
 * initializers, so a value absent from the JSON stays distinguishable from a real zero.
 */
package gps.ils.vor.glasscockpit.data;

import com.google.gson.Gson;

import com.google.gson.JsonSyntaxException;

import gps.ils.vor.glasscockpit.tools.AppUtils;

// wind information
public class WindReport {

    public static final int NOT_DEFINED = 0;
    public static final int USER = 1;
    public static final int METAR = 2;
    public static final int MEASURED = 3;

    public long timeStamp = 0;

    // position
    public float latitude = -1E06F;
    public float longitude = -1E06F;

    // direction true,
    // [deg]
    public float dir_true = -1E06F;

    // direction magnetic,
    // [deg]
    public float dir_mag = -1E06F;

    // wind average speed
    // [m/s]
    public float speed_ms = -1E06F;

    // wind gusts
    // [m/s]
    public float gusts_ms = -1E06F;

    /**
     * Calm means a magnetic direction of exactly 0 and a speed below 2.4 m/s: (0, 2.0) is calm,
     * (10, 1.0) is not.
     */
    public static boolean isCalm(float dir_mag, float speed_ms) {
        return (dir_mag == 0.0F && speed_ms < 2.4F);
    }

    /**
     * Returns null for null or empty input and for malformed JSON, which is only logged.
     */
    public static WindReport fromJson(String s) {
        try {
            if (AppUtils.isNullOrEmpty(s))
                return null;
            return (WindReport) new Gson().fromJson(s, WindReport.class);
        }
        catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}
