/*
 * Holds the precomputed drawing values of TAF forecast periods and converts a whole array of them
 * to and from JSON with Gson. parse returns null when the JSON is malformed. The static serialize
 * writes nulls explicitly and yields an empty string on any exception.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

/**
 * Class used to store precalculated information of a TAF forecast
 * for airport drawing.
 */

public class AptTafData implements Serializable {

    /**
     * timeFrom and timeTo bound the period this entry applies to and default to 0.
     */
    public long     timeFrom = 0L, timeTo = 0L;
    public int      ruleOrder = -1;
    public float    windSpeed = -1000000;
    public float    windDir = -1000000;
    public float    windGustSpeed = -1000000;

    public static AptTafData[] parse(String jsonStr) {
        AptTafData[] data;
        try {
            data = new Gson().fromJson(jsonStr, AptTafData[].class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * This method is static because it takes the entire array at once rather than a single entry.
     */
    public static String serialize(AptTafData[] data) {
        String jsonStr;
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            jsonStr = gson.toJson(data);
        } catch (Exception e) {
            e.printStackTrace();
            jsonStr = "";
        }
        return jsonStr;
    }
}
