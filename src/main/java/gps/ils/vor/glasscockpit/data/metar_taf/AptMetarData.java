/*
 * Holds the precomputed METAR values for one airport and converts them to and from JSON with Gson
 * so they can be kept as text. parse prints the stack trace and returns null on malformed JSON.
 * serialize writes nulls explicitly and returns an empty string if Gson throws.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

/**
 * Class used to store precalculated airport METAR information
 * in database.
 */

public class AptMetarData implements Serializable {

    /**
     * Gson builds the object through the implicit no-arg constructor, so any field missing from
     * the JSON keeps these defaults.
     */
    public int      ruleOrder = -1;
    public float    windSpeed = -1000000;
    public float    windDir = -1000000;

    public static AptMetarData parse(String jsonStr) {
        AptMetarData data;
        try {
            data = new Gson().fromJson(jsonStr, AptMetarData.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    public String serialize() {
        String jsonStr;
        try {
            Gson gson = new GsonBuilder().serializeNulls().create();
            jsonStr = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
            jsonStr = "";
        }
        return jsonStr;
    }
}
