/*
 * Holds weight-and-balance data, an envelope array of fixed length ENVELOPE_NUM plus an arm item
 * array, converted to and from JSON with Gson. The parse methods never throw: parse falls back to
 * a fresh object, while the array parsers return null. The serializers include null fields and
 * return "" when Gson gives null or throws, printing the stack trace on an exception.
 */
package gps.ils.vor.glasscockpit.data.logbook;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class WeightAndBalance {
    public static final int ENVELOPE_NUM = 3;

    public Envelope[] envelopeArr = null;
    public ArmItem[] armItemArr = null;

    public WeightAndBalance() {
        // The envelopes start filled with three empty Envelope objects; armItemArr stays null
        // until it is set.
        envelopeArr = getNewEnvelopeArr();
    }


    // Create a new Envelope array
    public static Envelope[] getNewEnvelopeArr()
    {
        Envelope[] envelopeArr = new Envelope[ENVELOPE_NUM];
        for (int i = 0; i < ENVELOPE_NUM; ++i)
            envelopeArr[i] = new Envelope();
        return envelopeArr;
    }

    public static WeightAndBalance parse(String src)
    {
        try {
            // Gson returns null for empty input, so "" yields a new default object, just as
            // malformed JSON does through the catch.
            WeightAndBalance weightAndBalance = new Gson().fromJson(src, WeightAndBalance.class);
            if (weightAndBalance == null)
                return new WeightAndBalance();
            return weightAndBalance;
        }
        catch (Exception e) {
            return new WeightAndBalance();
        }
    }

    public static ArmItem[] parseArmItemArr(String src)
    {
        try {
            // Unlike parse there is no fallback object: empty input and malformed JSON both give
            // null.
            ArmItem[] armItemArr = new Gson().fromJson(src, ArmItem[].class);
            return armItemArr;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static Envelope[] parseEnvelopeArr(String src)
    {
        try {
            Envelope[] envelopeArr = new Gson().fromJson(src, Envelope[].class);
            return envelopeArr;
        }
        catch (Exception e) {
            return null;
        }
    }

    public static String serialize(WeightAndBalance weightAndBalance)
    {
        String str = "";
        try {
            GsonBuilder builder = new GsonBuilder();
            // serializeNulls writes a null armItemArr as an explicit null field instead of leaving
            // it out.
            Gson gson = builder.serializeNulls().create();
            str = gson.toJson(weightAndBalance); // serializes target to Json
            if (str == null)
                return "";
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String serializeArmItemArr(ArmItem[] items)
    {
        String str = "";
        try {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.serializeNulls().create();
            str = gson.toJson(items); // serializes target to Json
            if (str == null)
                return "";
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }

    public static String serializeEnvelopeArr(Envelope[] items)
    {
        String str = "";
        try {
            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.serializeNulls().create();
            str = gson.toJson(items); // serializes target to Json
            if (str == null)
                return "";
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
}
