/*
 * Parses a rainfall radar index JSON with Gson into a host and an array of past frames, each a
 * timestamp and a path. parse returns null for empty, malformed or failing input, so a non-null
 * result has a host and at least one past frame.
 */
package gps.ils.vor.glasscockpit.opengl;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import gps.ils.vor.glasscockpit.tools.AppUtils;

public class RainfallMainData {
    private String version;
    private String host;
    private Radar radar;

    public RainfallMainData() {
        version = "";
        host = "";
        radar = new Radar();
    }

    public static RainfallMainData parse(String response) {
        RainfallMainData results;
        try {
            if (AppUtils.isNullOrEmpty(response)) {
                return null;
            }
            // Gson fills the private fields by name, so they must match the JSON keys.
            results = new Gson().fromJson(response, RainfallMainData.class);
            if(!validate(results)) {
                return null;
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
        return results;
    }

    public static boolean validate(RainfallMainData results) {
        if (results == null) {
            return false;
        }
        if (AppUtils.isNullOrEmpty(results.host)) {
            return false;
        }
        if(results.radar.past == null) {
            return false;
        }
        return results.radar.past.length != 0;
    }

    /**
     * Starts at 0, so the result is the largest time above 0, or 0 if no frame has a positive
     * time.
     */
    public long getLastTimeStamp() {
        long result = 0;
        for (Past past : radar.past) {
            if (past.time > result) {
                result = past.time;
            }
        }
        return result;
    }

    /**
     * Returns the path of the frame with exactly this time, minus one leading slash, so /a/b
     * becomes a/b; an unmatched time gives an empty string.
     */
    public String getPartUrl(long timeStamp) {
        for (Past past : radar.past) {
            if (past.time == timeStamp) {
                String result = past.path;
                if (result.startsWith("/")) {
                    result = result.substring(1);
                }
                return result;
            }
        }
        return "";
    }

    public static class Past {
        private long time;
        private String path;
    }

    public static class Radar {
        Past[] past;
    }
}
