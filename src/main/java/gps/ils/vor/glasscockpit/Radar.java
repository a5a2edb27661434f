/*
 * Exchanges positions with a virtual radar server. A one-second Timer calls ExchangeDataThread,
 * which, once the refresh interval has passed and no worker is running, starts a thread that runs
 * Refresh. Refresh builds one URL with query parameters: the device serial number and
 * registration, a receive filter when a valid map area is set, and the latest GPS fix when
 * transmitting applies. It then downloads the reply to refresh.xml. FillArray parses that file
 * into a back list and swaps it in, so readers of GetArrayInUse see complete results. Settings and
 * aircraft identity are static and shared, while each instance keeps its own fix, timer and lists.
 */
package gps.ils.vor.glasscockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

////////////////////////////////////////////////////////////////////////////////////////////////////
/**
 *  Implements radar for a mobile unit.
 */

public class Radar {

    /**
     * These are the query parameter names used in the refresh URL. Several have the same text as
     * the XML tag names FillArray matches, but FillArray compares against its own string literals
     * rather than these constants.
     */
    public static final String REGISTRATION = "registration";
    public static final String SER_NUM = "serialnumber";
    public static final String SECONDS_BACK = "secondsback";
    public static final String PLANE_NAME = "planename";
    public static final String TYPE_DESIGNATOR = "typedesignator";
    public static final String LAT = "latitude";
    public static final String LON = "longitude";
    public static final String ALT = "altitude";
    public static final String GPS_TRACK = "gpstrack";
    public static final String GS = "groundspeed";
    public static final String VS = "verticalspeed";
    public static final String TIME_STAMP = "timestamp";
    public static final String GROUP_NAME = "groupname";
    public static final String MIN_LAT = "minlat";
    public static final String MAX_LAT = "maxlat";
    public static final String MIN_LON = "minlon";
    public static final String MAX_LON = "maxlon";
    public static final String PRIVATE_GROUPS = "privategroups";
    public static final String SHOW_PUBLIC = "showpublic";


    /**
     * Refresh does not transmit a fix older than this. Age is measured with
     * SystemClock.elapsedRealtime against mLastNewLocationTime, so position reports stop about 3 s
     * after NewLocation stops being called.
     */
    private static final long MAX_GPS_INFO_AGE = 3*1000;        // 3s


    /**
     * NewLocation stores the last fix here and the refresh worker thread reads it. Altitude,
     * speeds and track are sent rounded to one decimal place, while latitude and longitude are
     * sent as String.valueOf writes them.
     */
    private float mLastLat;
    private float mLastLon;
    private float mLastGSMetre;
    private float mLastVSMetre;
    private float mLastAltitudeMetre;
    private float mLastGPSTrack;



    /**
     * These placeholders are sent when there is no active aircraft, or when its registration or
     * designator fails the AircraftItem validity checks.
     */
    public static final String UNKNOWN_REGISTRATION = "UN-KNOWN";
    public static final String UNKNOWN_DESIGNATOR = "ZZZZ";

    private Context mOwnerContext;

    /**
     * The timer thread sets this before starting a worker and the worker clears it when it
     * finishes, which keeps the timer from starting a second Refresh while one is still running.
     */
    private boolean mIsInRefreshThread = false;
    /**
     * Holds the elapsedRealtime value taken when the last Refresh finished; ResetReceiveTime sets
     * it back to 0.
     */
    public long mLastRefreshTime = 0;
    /**
     * Refresh takes a copy of the static mGeoArea here at its start, so every bound written into
     * one URL comes from the same area.
     */
    private CoordArea mAreaToShow = new CoordArea();
    private Timer mReceiveTimer = null;

    /**
     * Selects the list readers get: 0 means mObjects0 and 1 means mObjects1. The other list is the
     * one FillArray rebuilds.
     */
    private int mArrayInUse = 0;
    private ArrayList<RadarObject> mObjects0 = new ArrayList<>();
    private ArrayList<RadarObject> mObjects1 = new ArrayList<>();
    private long mLastNewLocationTime = 0;                  // To detect stale GPS data



    //******************************************************************************************************
    // SETTINGS
    //******************************************************************************************************
    public static final String DEF_REFRESH_URL = "http://www.radar-host.example/virtualradar/refresh.php";
    /**
     * Every refresh request starts from this base address, with the query string appended after a
     * '?'.
     */
    private static String mRefreshURL = DEF_REFRESH_URL;

    /**
     * This is the master switch checked by ExchangeDataThread; Switch toggles and persists it, and
     * LoadPreferences reloads it.
     */
    private static boolean mEnableRadar = false;
    private static boolean mEnableTransmitting = true;
    /**
     * The interval is counted from the end of the previous Refresh. LoadPreferences replaces this
     * initial value with the stored one, which falls back to 10000.
     */
    private static long mRefreshInterval = 20000;                                      // Refresh interval (ms)

    private static int mReceivePublic = 1;                                  // 1 = yes , 0 = no
    /**
     * Sent as the secondsback parameter. LoadPreferences replaces this value with the stored
     * setting, which falls back to 120.
     */
    private static long mSecondsBack = 24*3600;                             // To receive only latest positions

    /**
     * LoadPreferences cuts the transmit group name to 20 characters and removes invalid XML
     * characters from it, but stores the receive group list exactly as kept in preferences.
     */
    private static String mTransmitGroupName = "";                               // Transmit group name
    private static String mReceiveGroups = "";                               // Receive group names
    /**
     * SetMapCoordintes replaces this object rather than changing it; Refresh reads it only through
     * the copy in mAreaToShow.
     */
    private static CoordArea mGeoArea = new CoordArea();                     // Rectangle area of flight, to be sent to server to filter flights of our interests

    /**
     * This is the aircraft identity sent to the server. FillDefaultAircraft sets it, and the name
     * is limited to 20 characters.
     */
    private static String mPlaneName = "";
    private static String mPlaneDesignator = UNKNOWN_DESIGNATOR;
    private static String mPlaneRegistration = UNKNOWN_REGISTRATION;

    public static final String DEF_REFRESH_FILE_NAME = "refresh.xml";

    /**
     * Counts completed imports. FillArray increments it just before swapping the lists, so a
     * caller can compare it with an earlier value to tell whether GetArrayInUse now holds new
     * content.
     */
    private static int mReceiveNum = 0;

    private static boolean mRegistrationChanged = true;

    // ------------------------------------------------------------------------------------
    // Constructor, loads the default aircraft
    // ------------------------------------------------------------------------------------
    public Radar(Context context) {
        mOwnerContext = context;
        // The identity fields are static, so creating any instance overwrites the aircraft data
        // for all instances.
        GetDefaultAircraft(mOwnerContext);
    }

    // Active aircraft item
    public static void GetDefaultAircraft(Context context)
    {
        // Passes the active aircraft to FillDefaultAircraft, which also handles a null item.
        AircraftItem ai = AircraftItem.GetActiveAircraft(context);
        FillDefaultAircraft(ai);
    }

    // Fill default aircraft data
    public static void FillDefaultAircraft(AircraftItem ai)
    {
        // A null item resets name, registration and designator to empty or placeholder values
        // rather than keeping the previous aircraft.
        if (ai != null) {
            // The name is truncated first and invalid characters are removed afterwards, so the
            // result can be shorter than 20 characters. For example, a 25-character name is cut to
            // its first 20, then loses any invalid characters.
            mPlaneName = MyPrefs.RemoveInvalidXMLCharacters(TruncateString(ai.mName, 20));
            mPlaneRegistration = ai.mRegistration;
            mPlaneDesignator = ai.mDesignator;
            // Registration and designator are taken from the item as they are, and are replaced by
            // the placeholders only when a validity check fails.
            if (! AircraftItem.IsRegistrationValid(mPlaneRegistration))
                mPlaneRegistration = UNKNOWN_REGISTRATION;
            if (! AircraftItem.IsDesignatorValid(mPlaneDesignator))
                mPlaneDesignator = UNKNOWN_DESIGNATOR;
        } else {
            mPlaneName = "";
            mPlaneRegistration = UNKNOWN_REGISTRATION;
            mPlaneDesignator = UNKNOWN_DESIGNATOR;
        }
        mRegistrationChanged = true;
    }

    /**
     * This is the Timer period. Because ExchangeDataThread is polled this often, a refresh can
     * start up to about 1 s after mRefreshInterval has elapsed.
     */
    private static final long TIMER_STEP = 1*1000;    // 1s

    //******************************************************************************************************
    // Timer
    //******************************************************************************************************


    // ------------------------------------------------------------------------------------
    // Kill timer (ON PAUSE)
    // ------------------------------------------------------------------------------------
    private void KillTimer() {
        // With no timer present this does nothing, so onPause can run without an earlier onResume.
        if (mReceiveTimer != null)
        {
            // cancel stops any further ticks, but a Refresh worker thread that has already started
            // runs to its end.
            mReceiveTimer.cancel();
            mReceiveTimer = null;
        }
    }



    // ------------------------------------------------------------------------------------
    // Set timer (ON RESUME)
    // ------------------------------------------------------------------------------------
    private void SetTimer() {
        // Any existing timer is cancelled first, so repeated onResume calls never leave two timers
        // polling.
        KillTimer();
        mReceiveTimer = new Timer();
        // The task runs at once (delay 0) and then every TIMER_STEP, on the Timer's own background
        // thread rather than the UI thread.
        mReceiveTimer.schedule(
                new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        ExchangeDataThread();
                    }
                }
                , 0, TIMER_STEP);
    }


    // ------------------------------------------------------------------------------------
    // Set timer on ON RESUME
    // ------------------------------------------------------------------------------------
    public void onResume() {
        // Polling runs only between onResume and onPause; without onResume no refresh ever
        // happens.
        SetTimer();
    }


    // ------------------------------------------------------------------------------------
    // Kill timer on ON PAUSE
    // ------------------------------------------------------------------------------------
    public void onPause() {
        KillTimer();
    }

    static public boolean Switch(SharedPreferences prefs) {
        // Toggles the static flag, writes it under enableVirtualRadar with a synchronous commit,
        // and returns the new state.
        mEnableRadar = !mEnableRadar;
        SharedPreferences.Editor editPrefs = prefs.edit();
        editPrefs.putBoolean("enableVirtualRadar", mEnableRadar);
        editPrefs.commit();
        return mEnableRadar;
    }

    static public void LoadPreferences(SharedPreferences prefs) {
        // The keys and fallback values here override the field initializers. The interval and age
        // limit are stored as strings, so a non-numeric stored value makes Long.valueOf throw
        // NumberFormatException.
        mEnableRadar = prefs.getBoolean("enableVirtualRadar", false);
        mEnableTransmitting = prefs.getBoolean("enableTransmitting", true);
        mRefreshInterval = Long.valueOf(prefs.getString("virtualRadarRefresh", "10000"));  // ms
        mSecondsBack = Long.valueOf(prefs.getString("receivingSecondsBack", "120"));
        mTransmitGroupName = MyPrefs.RemoveInvalidXMLCharacters(TruncateString(prefs.getString("transmittingGroupName", ""), 20));
        mReceiveGroups = prefs.getString("receivingGroup", "");
    }


    //******************************************************************************************************
    // Transmit
    //******************************************************************************************************

    // ------------------------------------------------------------------------------------
    // New GPS location
    // ------------------------------------------------------------------------------------
    public void NewLocation(
            float latitude,
            float longitude,
            float GS,
            float VS,
            float altitude,
            float trackTrue,
            long time,
            float trackGPS)
    {
        // This method only stores the fix; nothing is sent until the next Refresh reads these
        // fields.
        mLastLat = latitude;
        mLastLon = longitude;
        mLastGSMetre = GS;
        mLastVSMetre = VS;
        mLastAltitudeMetre = altitude;
        mLastGPSTrack = trackGPS;
        // The arrival time is taken from the monotonic clock, so Refresh can judge the fix's age
        // even if the wall clock changes.
        mLastNewLocationTime = SystemClock.elapsedRealtime();
    }

    //  ----------------------------------------------------------------------------------
    // Reset receive time
    //  ----------------------------------------------------------------------------------
    public void ResetReceiveTime() {
        // With the last refresh time at 0, elapsedRealtime minus it exceeds mRefreshInterval on
        // the next tick, so a refresh starts about a second later instead of after a full
        // interval.
        mLastRefreshTime = 0;
    }

    //  ----------------------------------------------------------------------------------
    // Exchange data thread
    //  ----------------------------------------------------------------------------------
    // Called every 1s from the timer
    private void ExchangeDataThread()
    {
        // Nothing happens while a simulator is active, while the radar is disabled, or while an
        // earlier worker is still running.
        if(! IsSimulator() && mEnableRadar && !mIsInRefreshThread) {
            // Example: with a 10000 ms interval and the last refresh ending at 50000 ms, the tick
            // at 59000 does nothing and the first tick at 60000 or later starts a worker.
            if (SystemClock.elapsedRealtime() - mLastRefreshTime >= mRefreshInterval) {
                mIsInRefreshThread = true;

                    // Refresh does network I/O, so it runs on a separate thread; this leaves the
                    // Timer thread free to keep its one-second ticks.
                    Thread CheckFilesThread = new Thread() {
                    @Override
                    public void run() {
                        Refresh();
                        // The time is stamped after Refresh returns, so the interval counts from
                        // the end of the exchange. The flag is cleared last so the next tick can
                        // start a new worker.
                        mLastRefreshTime = SystemClock.elapsedRealtime();
                        mIsInRefreshThread = false;
                    }
                };
                CheckFilesThread.start();
            }
        }
    }

    // Always with DOT as decimal point
    private static String GetStringFromFloat(float number)
    {
        // Rounds half up to one decimal place. For example, 123.46 times 10 is 1234.6, plus 0.5
        // gives 1235.1, the cast gives 1235, and dividing by 10 gives 123.5.
        number = (int)(number * 10 + 0.5f);    // One decimal place
        number /= 10.0f;
        // String.format follows the default locale, which may use a comma as the decimal
        // separator. The replace keeps a dot for the server, so 123,5 becomes 123.5.
        String s = String.format("%.1f", number);
        return s.replaceAll(",", ".");    // DOT as decimal point always
    }


    //  ----------------------------------------------------------------------------------
    // Refresh
    //    Must be called ELSEWHERE than from main thread!
    //    This is subthread, in which URL read needs to run
    //  ----------------------------------------------------------------------------------
    private void Refresh()
    {
        // Records whether a receive or a transmit section was added; if neither was added, no
        // request is made.
        boolean any = false;
        String line = mRefreshURL;
        line += "?";

        line += SER_NUM;
        line += "=";
        // The serial number and registration are always sent, even when neither the receive nor
        // the transmit section follows.
        line += GetSerNumForTransmitting();

        line += "&";

        //  ---------------------------
        // Registration for transmit
        //  ---------------------------
        // Always, not depending on transmitting
        line += REGISTRATION;
        line += "=";
        line += mPlaneRegistration;

        //  ---------------------------
        //  To RECEIVE
        //  ---------------------------
        if (SetMinMaxCoordinates()) {
            // The receive filter is added only when the copied area passes IsValid. For example,
            // before any successful SetMapCoordintes call this section may be left out entirely.
            any = true;

            line += "&";
            line += SHOW_PUBLIC;
            line += "=";
            line += mReceivePublic;

            line += "&";
            line += PRIVATE_GROUPS;
            line += "=";
            line += mReceiveGroups;

            line += "&";
            line += MIN_LAT;
            line += "=";
            // Bounds are appended with Java's default number-to-string conversion, not with
            // GetStringFromFloat.
            line += mAreaToShow.minLat;

            line += "&";
            line += MAX_LAT;
            line += "=";
            line += mAreaToShow.maxLat;

            line += "&";
            line += MIN_LON;
            line += "=";
            line += mAreaToShow.minLon;

            line += "&";
            line += MAX_LON;
            line += "=";
            line += mAreaToShow.maxLon;

            // Secondsback - to receive only latest positions
            line += "&";
            line += SECONDS_BACK;
            line += "=";
            line += mSecondsBack;
        }


        //  ---------------------------
        // To TRANSMIT
        //  ---------------------------
        // Planes using mock-location simulators must not be broadcasted
        if (mEnableTransmitting && ! (mLastLat == -1000000.0f) && SystemClock.elapsedRealtime() - mLastNewLocationTime < MAX_GPS_INFO_AGE && ! IsSimulator())
        {
            // Position is sent only when transmitting is enabled, latitude is not -1000000, the
            // fix is less than 3 s old and no simulator is active. IsSimulator is checked again
            // because the worker can run after the timer's own check.
            any = true;

            // Group name
            line += "&";
            line += GROUP_NAME;
            line += "=";
            line += mTransmitGroupName;

            line += "&";
            line += PLANE_NAME;
            line += "=";
            line += mPlaneName;

            line += "&";
            line +=TYPE_DESIGNATOR;
            line += "=";
            line += mPlaneDesignator;

            line += "&";
            line += LAT;
            line += "=";
            // Coordinates keep full float precision through String.valueOf, unlike the one-decimal
            // values that follow.
            line += String.valueOf(mLastLat);

            line += "&";
            line += LON;
            line += "=";
            line += String.valueOf(mLastLon);

            line += "&";
            line += ALT;
            line += "=";
            line += GetStringFromFloat(mLastAltitudeMetre);

            line += "&";
            line += GS;
            line += "=";
            line += GetStringFromFloat(mLastGSMetre);

            line += "&";
            line += VS;
            line += "=";
            line += GetStringFromFloat(mLastVSMetre);

            line += "&";
            line += GPS_TRACK;
            line += "=";
            line += GetStringFromFloat(mLastGPSTrack);
        }


        //  ---------------------------
        // To DOWNLOAD
        //  ---------------------------
        if (any) {
            // Only spaces are escaped, as %20; every other character of the names and group list
            // goes into the URL unchanged.
            line=line.replaceAll(" ", "%20");

            // The reply is stored as refresh.xml in the temp directory, the same path FillArray
            // opens.
            boolean ok = ImportNavDatabase.downloadFile(
                    DataFolderDlg.GetTempDirectory(),
                    DEF_REFRESH_FILE_NAME,
                    line,
                    null,
                    0,
                    0,
                    null,
                    false,
                    false,
                    null);
            if (!ok)
                FillArray();
        }
    }


    private String GetSerNumForTransmitting()
    {
        // The device identifier sent as serialnumber is the literal prefix followed by
        // FIFLicence.GetMobileNum().
        return "FIF" + FIFLicence.GetMobileNum();
    }



    //******************************************************************************************************
    // Settings
    //******************************************************************************************************

    // ------------------------------------------------------------------------------------
    // Is in simulator ?
    // ------------------------------------------------------------------------------------
    public static boolean IsSimulator()
    {
        // Returns true only when PositionSource reports an active simulator and the FIFLicence
        // check returns false; while it is true, no refresh or transmission takes place.
        return PositionSource.IsSimulatorActive() && ! FIFLicence.IsPetrLicence();
    }


    // ------------------------------------------------------------------------------------
    // Set min-max coordinates from current visible map area
    // Return true if set
    // ------------------------------------------------------------------------------------
    private boolean SetMinMaxCoordinates()
    {
        // Copying rather than sharing the object means a later replacement of mGeoArea cannot
        // change the bounds while a URL is being built.
        mAreaToShow.Copy(mGeoArea);
        return mAreaToShow.IsValid();
    }

    // ------------------------------------------------------------------------------------
    // Set coordinates
    // Input:   lat,lon     Map center coordinates
    //          range       Maximum distance to draw (metres)
    // Return true if set
    // ------------------------------------------------------------------------------------
    public static boolean SetMapCoordintes(float lat, float lon, float range)
    {
        boolean set=false;
        // A range under 100 m is rejected and the previous area stays in place. For example, a
        // range of 50 returns false and the next refresh still uses the old bounds.
        if (range < 100.0f) return set;

        // When NavigationEngine returns null, mGeoArea is replaced by a new CoordArea, so
        // SetMinMaxCoordinates always has an object to copy.
        mGeoArea = NavigationEngine.GetCoordinatesArea(lat,lon, range);
        if (mGeoArea == null)
            mGeoArea = new CoordArea();
        else
            set=true;

        return set;
    }


    // ------------------------------------------------------------------------------------
    //  Current objects array
    // ------------------------------------------------------------------------------------
    public ArrayList<RadarObject> GetArrayInUse() {
        // Readers use this list. FillArray writes only the other one and switches the two only
        // after a complete parse.
        return mArrayInUse==0 ? mObjects0 : mObjects1;
    }


    // ------------------------------------------------------------------------------------
    //  Array for fill by radar thread
    // ------------------------------------------------------------------------------------
    private ArrayList<RadarObject> GetArrayForFill() {
        return mArrayInUse==0 ? mObjects1 : mObjects0;
    }

    // ------------------------------------------------------------------------------------
    // Switch array being in-use
    // ------------------------------------------------------------------------------------
    private void SwitchArrayInUse() {
        // After a successful parse the new list becomes current and the old one becomes the next
        // fill target; the next FillArray clears it.
        if (mArrayInUse==0)
            mArrayInUse = 1;
        else
            mArrayInUse = 0;
    }


    public static int GetReceiveNum(){return mReceiveNum;}

    public static boolean GetEnableRadar() {
        return mEnableRadar;
    }

    public static boolean GetEnableRadarTransmitting() {
        return mEnableTransmitting;
    }

    //******************************************************************************************************
    // String functions
    //******************************************************************************************************

    // -------------------------------------------------------------------------------------
    // String operations
    // -------------------------------------------------------------------------------------
    public static String TruncateString(String text, int maxCharacters)
    {
        // Keeps the first maxCharacters characters; text of that length or shorter is returned
        // unchanged. For example, "ABCDEFGH" with a limit of 5 gives "ABCDE".
        if (text.length() > maxCharacters)
        {
            return text.substring(0, maxCharacters);
        }
        else
            return text;
    }


    //******************************************************************************************************
    // Import
    //******************************************************************************************************


    // ------------------------------------------------------------------------------------
    // FILL ARRAY
    //  - Import data from downloaded file
    // ------------------------------------------------------------------------------------
    private void FillArray()
    {
        // Rebuilds the list that readers are not using. It is cleared first so that results from
        // the fill before last do not remain.
        ArrayList<RadarObject> objects = GetArrayForFill();
        objects.clear();


        InputStream stream = null;
        // This is the same path that Refresh downloads into.
        File xmlFile = new File(DataFolderDlg.GetTempDirectory() + "/" + DEF_REFRESH_FILE_NAME);

        // Works as a stack of open element names: START_TAG pushes a name, END_TAG pops one, and
        // each TEXT event is assigned by the name on top.
        ArrayList<String> tagList = new ArrayList<String>();
        boolean IsInPlane = false;
        // Starts as a placeholder so ro is never null; each plane start tag replaces it with a
        // fresh object.
        RadarObject ro = new RadarObject();
        try
        {
            stream = new FileInputStream(xmlFile);
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            // Passing a null encoding lets the parser work out the encoding from the document
            // itself.
            parser.setInput(stream, null);
            int eventType = parser.getEventType();

            String startName="";
            String endName="";
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        startName = parser.getName();
                        tagList.add(startName);
                        // Tag names are compared without regard to case. Each plane element starts
                        // a new RadarObject whose fields keep their constructor defaults until
                        // child elements set them.
                        if (startName.compareToIgnoreCase("plane")==0) {
                            IsInPlane=true;
                            ro = new RadarObject();
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        endName = parser.getName();
                        // An object is added only at its closing plane tag, so a plane cut off by
                        // a parse error never reaches the list.
                        if (endName.compareToIgnoreCase("plane")==0) {
                            IsInPlane=false;
                            objects.add(ro);
                        }
                        tagList.remove(tagList.size() - 1);
                        break;

                    case XmlPullParser.TEXT:

                        final String sText = parser.getText();
                        // Text belongs to the innermost open element. Whitespace directly inside a
                        // plane element, and anything outside one, matches no name and is ignored.
                        final String sTag = tagList.get(tagList.size() - 1);
                        if (IsInPlane) {
                            if (sTag.equalsIgnoreCase("groupname")) {
                                ro.mGroupName = sText;
                            }
                            if (sTag.equalsIgnoreCase("registration")) {
                                ro.mRegistration = sText;
                            }
                            if (sTag.equalsIgnoreCase("planename")) {
                                ro.mDescription = sText;
                            }
                            if (sTag.equalsIgnoreCase("typedesignator")) {
                                ro.mDesignation = sText;
                            }
                            if (sTag.equalsIgnoreCase("latitude")) {
                                // Numbers are parsed with Float.valueOf, which expects a dot as
                                // the decimal separator.
                                ro.mLatitude = Float.valueOf(sText);
                            }
                            if (sTag.equalsIgnoreCase("longitude")) {
                                ro.mLongitude = Float.valueOf(sText);
                            }
                            if (sTag.equalsIgnoreCase("altitude")) {
                                ro.mAltitude = Float.valueOf(sText);
                            }
                            if (sTag.equalsIgnoreCase("groundspeed")) {
                                ro.mGS = Float.valueOf(sText);
                            }
                            if (sTag.equalsIgnoreCase("verticalspeed")) {
                                ro.mVS = Float.valueOf(sText);
                            }
                            if (sTag.equalsIgnoreCase("gpstrack")) {
                                ro.mTRK = Float.valueOf(sText);
                            }
                            if (sTag.equalsIgnoreCase("timestamp")) {
                                ro.mTime = Long.valueOf(sText);
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            stream.close();
        }
        catch (FileNotFoundException e)
        {
            // With no file there is nothing to import: the method returns with the back list
            // cleared, and the current list and mReceiveNum are left unchanged.
            return;
        }
        catch (IOException e)
        {
            // On read or parse errors the stream is closed and the method returns before the swap,
            // so readers keep the previous results.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
            return;
        }
        catch (XmlPullParserException pe)
        {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
            return;
        }

        // This point is reached only after a full parse: the counter is incremented first, then
        // the new list becomes current.
        mReceiveNum++;
        SwitchArrayInUse();
    }

}
