/*
 * Holds the fields of one METAR report, using -1E06F (or -1 and empty strings) to mark values not
 * yet set. parseRawFields fills gaps from the raw text: it sets visibility only if it is still
 * unset, and sets the variable wind range only when both directions can be read. getWindType sorts
 * a direction and speed pair into a wind type code. getDensityAltitude needs QNH, temperature, dew
 * point and elevation all set, and passes them through AirDataHelper.
 */
package gps.ils.vor.glasscockpit.data.metar_taf;

import gps.ils.vor.glasscockpit.tools.AirDataHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;

/**
 * Provides access to the contents of a single METAR report.
 */
public class Metar
{
    // 6 statute miles in kilometers
    public static final float MAX_VISIBILITY_KM = 9.656064f;
    /**
     * Labels for visibility at or above the maximum, with a "≥" prefix, for kilometres, nautical
     * miles and statute miles.
     */
    public static final String MAX_VISIBILITY_STR_KM = "\u226510";
    public static final String MAX_VISIBILITY_STR_NM = "\u22655";
    public static final String MAX_VISIBILITY_STR_SM = "\u22656";

    /**
     * A direction with this exact value counts as variable wind in getWindType.
     */
    public static final float WIND_VRB = 0.001f;
    /**
     * Wind type codes returned by getWindType; note that the numeric order does not follow the
     * declaration order.
     */
    public static final int NO_WIND_DATA = 0;
    public static final int CALM = 2;
    public static final int WIND_VARIABLE = 1;
    public static final int WIND = 3;
    public static final int MAX_LAYERS = 4;

    public static final int TYPE_NOT_AVAILABLE = -1;
    public static final int TYPE_METAR = 0;
    public static final int TYPE_SPECI = 1;


    public long timeStamp = 0;
    public String icao = "";
    /**
     * -1E06F means "unset"; the parse and density altitude code test for it by exact equality.
     */
    public float latitude = -1E06F;
    public float longitude = -1E06F;

    public String raw = "";
    public long observationTime = -1;
    public long downloadedTime = -1;

    public int metarType = -1; // TYPE_METAR or TYPE_SPECI

    public float qnh = -1E06F;
    public float temperature = -1E06F;
    public float dewPoint = -1E06F;

    public float windDir = -1E06F;
    public float windDirMin = -1E06F;
    public float windDirMax = -1E06F;

    public float windSpeed = -1E06F;
    public float windGustSpeed = -1E06F;


    public float visibility = -1E06F;
    public float elev_m = -1E06F;
    public String wxString = "";
    public String flightCategory = "";
    public int layerNum = 0;

    public long primaryId = -1;
    public String airportName = "";
    public int[] historyColorArr = null;

    public float verticalVisibility = -1E06F;

    public boolean wasSaved = true;

    public SkyCondition[] skyConditionArr;

    public Metar()
    {
        // Every one of the MAX_LAYERS slots gets an object, so skyConditionArr holds no null
        // entries after construction.
        skyConditionArr = new SkyCondition[MAX_LAYERS];
        for (int i=0; i<MAX_LAYERS; i++)
            skyConditionArr[i] = new SkyCondition();
    }

    public Metar(long timeStamp)
    {
        skyConditionArr = new SkyCondition[MAX_LAYERS];
        for (int i=0; i<MAX_LAYERS; i++)
            skyConditionArr[i] = new SkyCondition();
        this.timeStamp = timeStamp;
    }



    /**
     * returns wind type:
     * NO_WIND_DATA = 0;
     * CALM = 2;
     * WIND_VARIABLE = 1;
     * WIND = 3;
     */
    public static int getWindType(float windDir, float speed)
    {
        if (NavigationState.isInvalid(windDir) || NavigationState.isInvalid(speed))
            return NO_WIND_DATA;
        // Direction 0 or WIND_VRB means no fixed direction: for example (0, 5) gives WIND_VARIABLE
        // (1), (0, 0) gives CALM (2), and (270, 10) falls through to WIND (3).
        if (windDir == Metar.WIND_VRB || windDir == 0)
        {
            if (speed > 0)
                return WIND_VARIABLE;
            else
                return CALM;
        }

        return WIND;
    }

    public final void parseRawFields()
    {
        if (raw.isEmpty())
            return;

        // Only the text before "RMK" is scanned, so groups in the remarks cannot be read as
        // visibility or wind groups.
        String[] sa = raw.split("RMK");
        if (sa == null || sa.length < 1)
            return;
        String raw1 = sa[0];
        String[] saFields = raw1.split("[ ]+");

        // visibility
        float visib = visibility;
        if (visib == -1E06F)
        {
            // can be "extended" in raw
            visib = -1E06F;
            for (int i = 0; i < saFields.length; i++)
            {
                String s = saFields[i];
                // Reads a 7-character group ending in "NDV": "9999NDV" gives 10 km, and "4000NDV"
                // gives 4000 / 1000 = 4 km. A group that is not a number is skipped.
                if (s.length() == 7 && s.endsWith("NDV"))
                {
                    s = s.replace("NDV", "");
                    if (s.equalsIgnoreCase("9999"))
                    {
                        visib = 10;
                        break;
                    }
                    try
                    {
                        float val = Float.valueOf(s);
                        visib = val / 1000;
                        break;
                    }
                    catch (Exception ex)
                    {
                        // not a number, try the next field
                    }
                }
            }

            // If no group matched, this writes -1E06F back, so the field stays unset.
            visibility = visib;
        }

        // wind min and max
        float[] wdir = new float[]{-1E06F, -1E06F};
        for (int i = 0; i < saFields.length; i++)
        {
            String s = saFields[i];
            // Reads a group such as "180V240" as windDirMin 180 and windDirMax 240. If parsing
            // fails, both values are reset and the scan goes on to the next field.
            if (s.length() == 7 && s.charAt(3) == 'V')
            {
                try
                {
                    String fromDir = s.substring(0, 3);
                    String toDir = s.substring(4, 7);
                    wdir[0] = Float.valueOf(fromDir);
                    wdir[1] = Float.valueOf(toDir);
                    break;
                }
                catch (Exception ex)
                {
                    wdir[0] = -1E06F;
                    wdir[1] = -1E06F;
                }
            }
        }
        // The range is applied only when both ends were parsed, so earlier values survive a failed
        // parse.
        if (wdir[0] != -1E06F && wdir[1] != -1E06F)
        {
            windDirMin = wdir[0];
            windDirMax = wdir[1];
        }
    }

    public final float getDensityAltitude(int speedUnit)
    {
        if (qnh == -1E06F || elev_m == -1E06F || temperature == -1E06F || dewPoint == -1E06F)
            return -1E06F;

        float pressure = AirDataHelper.standardPressureAt(qnh, temperature, elev_m);
        float defisa = AirDataHelper.computeDensityAltitude(pressure, temperature, dewPoint);
        // Converts the computed altitude from unit code 1 into the unit the caller asked for.
        float altUnit = NavigationState.convertAltitude(defisa, 1, speedUnit);
        return altUnit;
    }

}
