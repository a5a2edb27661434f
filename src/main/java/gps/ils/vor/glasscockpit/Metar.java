/*
 * Holds the values of one METAR or SPECI weather report: station, raw text, time, pressure,
 * position, temperature, wind, visibility, weather, flight category and up to four cloud layers.
 * All fields are public and are filled in by other code. The constructor sets strings to empty,
 * time to -1 and every float to -1000000, so readers can spot values the report did not supply.
 */
package gps.ils.vor.glasscockpit;

class Metar {
    /**
     * Possible values of mMetarType; a new object starts as TYPE_NOT_AVAILABLE.
     */
    public final static int TYPE_NOT_AVAILABLE = -1;
    public final static int TYPE_METAR = 0;
    public final static int TYPE_SPECI = 1;
    /**
     * The constructor sizes both layer arrays with the literal 4, which matches this limit.
     */
    public final static int MAX_LAYERS = 4;

    public String mICAO;
    public String mAirportName;
    public String mRAW;
    public long mTime;
    public float mQNH;
    public float mLatitude;
    public float mLongitude;
    public float mTemperature;
    public float mDewPoint;
    public float mWindDirection;
    public float mWindSpeed;
    public float mWindGustSpeed;
    public float mVisibility;
    public String mWXString;
    public String mFlightCathegory;
    public int mMetarType;
    public int mLayers;
    public String[] mLayerStrings;
    public float[] mLayerValues;

    public Metar()
    {
        mICAO = "";
        mAirportName = "";
        mRAW = "";
        mTime = -1;
        // -1000000 marks "not set" for every float field, since it lies far outside any real
        // reading.
        mQNH = -1000000;
        mLatitude = -1000000;
        mLongitude = -1000000;
        mTemperature = -1000000;
        mDewPoint = -1000000;
        mWindDirection = -1000000;
        mWindSpeed = -1000000;
        mWindGustSpeed = -1000000;
        mVisibility = -1000000;
        mWXString = "";
        mFlightCathegory = "";
        mMetarType = TYPE_NOT_AVAILABLE;
        mLayers = 0;                            // Number of cloud layers
        // The two layer arrays run in parallel; only indexes below mLayers hold data.
        mLayerStrings = new String[4];
        mLayerValues = new float[4];
    }

}
