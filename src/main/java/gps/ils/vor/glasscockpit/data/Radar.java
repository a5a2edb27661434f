/*
 * Exchanges aircraft positions with a virtual radar server at intervals. A one-second Timer
 * started by onResume calls ExchangeDataThread, which, when radar is enabled, no simulator is
 * active, no exchange is running and the refresh interval has passed, starts a thread that runs
 * Refresh. Refresh builds a request that can ask for other aircraft inside the area set by
 * SetMapCoordintes and can report this aircraft's last fix from NewLocation, downloads the reply
 * into refresh.xml in the temp directory, and FillArray parses it into RadarObjects. Parsing fills
 * the list that is not in use and then swaps the two, so GetArrayInUse always returns a complete
 * set. Settings, map area and aircraft identity are static and shared by all instances.
 */
package gps.ils.vor.glasscockpit.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import gps.ils.vor.glasscockpit.activities.ImportNavDatabase;
import gps.ils.vor.glasscockpit.dlgs.DataFolderDlg;
import gps.ils.vor.glasscockpit.tools.CoordArea;
import gps.ils.vor.glasscockpit.tools.FIFLicence;
import gps.ils.vor.glasscockpit.tools.MyPrefs;
import gps.ils.vor.glasscockpit.tools.PositionSource;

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

public class Radar
{
    public final static String DEF_REFRESH_URL = "http://radar.example/virtualradar/refresh.php";
    public final static String UNKNOWN_DESIGNATOR = "ZZZZ";
    public final static String UNKNOWN_REGISTRATION = "UN-KNOWN";
    /**
     * A fix older than this, measured from the last NewLocation call, is not transmitted.
     */
    private final static long MAX_GPS_INFO_AGE = 3000; // ms

    private static boolean mEnableRadar = false;
    private static boolean mEnableTransmitting = true;

    /**
     * Set on the timer thread before the worker starts and cleared when it ends, so ticks arriving
     * during a slow download do not start a second exchange.
     */
    private boolean mIsInRefreshThread = false;
    /**
     * elapsedRealtime taken after the last exchange finished; 0 makes the next timer tick exchange
     * at once.
     */
    public long mLastRefreshTime = 0;

    private static String mReceiveGroups = "";
    private static int mReceivePublic = 1;
    /**
     * Replaced by the "virtualRadarRefresh" preference in LoadPreferences, whose default there is
     * 10000 ms.
     */
    private static long mRefreshInterval = 20*1000; // 20 seconds
    private static String mRefreshURL = DEF_REFRESH_URL;
    /**
     * Sent as SECONDS_BACK; 1*24*60*60 is 86400 seconds, replaced by "receivingSecondsBack" in
     * LoadPreferences.
     */
    private static long mSecondsBack = 1*24*60*60;  // 24 h (1 day)
    private static String mTransmitGroupName = "";
    public static final String DEF_REFRESH_FILE_NAME = "refresh.xml";
    private CoordArea mAreaToShow = new CoordArea();
    private Timer mReceiveTimer = null;
    private Context mOwnerContext;
    /**
     * Most of these names serve both as URL parameter names in Refresh and as XML element names
     * matched in FillArray.
     */
    public final static String GROUP_NAME = "groupname";
    public final static String REGISTRATION = "registration";
    public final static String PLANE_NAME = "planename";
    public final static String TYPE_DESIGNATOR = "typedesignator";
    public final static String SER_NUM = "serialnumber";
    public final static String PRIVATE_GROUPS = "privategroups";
    public final static String SHOW_PUBLIC = "showpublic";
    public final static String TIME_STAMP = "timestamp";
    public final static String LAT = "latitude";
    public final static String LON = "longitude";
    public final static String ALT = "altitude";
    public final static String MIN_LAT = "minlat";
    public final static String MAX_LAT = "maxlat";
    public final static String MIN_LON = "minlon";
    public final static String MAX_LON = "maxlon";
    public final static String SECONDS_BACK = "secondsback";
    public final static String GS = "groundspeed";
    public final static String VS = "verticalspeed";
    public final static String GPS_TRACK = "gpstrack";

    /**
     * Static receive area written by SetMapCoordintes and copied into mAreaToShow at each refresh.
     */
    private static CoordArea mGeoArea = new CoordArea();
    private static String mPlaneName = "";
    private static String mPlaneDesignator = UNKNOWN_DESIGNATOR;
    private static String mPlaneRegistration = UNKNOWN_REGISTRATION;
    /**
     * Grows by one after each fully parsed reply, so callers can compare it to detect a new set of
     * objects.
     */
    private static int mReceiveNum = 0;
    private static boolean mRegistrationChanged = true;
    private float mLastLat;
    private float mLastLon;
    private float mLastGSMetre;
    private float mLastVSMetre;
    private float mLastAltitudeMetre;
    private float mLastGPSTrack;
    private long mLastNewLocationTime = 0;

    /**
     * Selects which of the two lists readers get (0 means mObjects0); FillArray always writes the
     * other one.
     */
    private int mArrayInUse = 0;
    private ArrayList<RadarObject> mObjects0 = new ArrayList<>();
    private ArrayList<RadarObject> mObjects1 = new ArrayList<>();

    //*****************************
    public Radar(Context context)
    //*****************************
    {
        mOwnerContext = context;
        // Loads the active aircraft into the static identity fields, affecting every instance.
        GetDefaultAircraft( mOwnerContext );
    }

    //******************************
    public static boolean getEnableRadar()
    //******************************
    {
        return mEnableRadar;
    }

    //*************************************
    private String GetSerNumForTransmitting( )
    //*************************************
    {
        return "FIF" + FIFLicence.GetMobileNum();
    }

    //**********************
    public static boolean IsSimulator()
    //**********************
    {
        // When true, ExchangeDataThread does nothing and Refresh omits the position report.
        return PositionSource.IsSimulatorActive() && !FIFLicence.IsPetrLicence();
    }

    //******************************
    public static boolean Switch( SharedPreferences sharedPreferences )
    //******************************
    {
        // Persists under "enableVirtualRadar", the key LoadPreferences reads, so the toggle
        // survives a restart.
        mEnableRadar = !mEnableRadar;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean( "enableVirtualRadar", mEnableRadar );
        editor.commit();
        return mEnableRadar;
    }

    //******************************
    public void onResume()
    //******************************
    {
        // The timer starts on resume and is cancelled on pause, so no exchange runs while paused.
        SetTimer();
    }

    //******************************
    public void onPause()
    //******************************
    {
        KillTimer();
    }

    //******************************
    public void ResetReceiveTime()
    //******************************
    {
        mLastRefreshTime = 0;   // Receive now
    }

    //*****************************
    private void ExchangeDataThread()
    //*****************************
    {
        // Runs on the Timer thread every second; each check returns early, and only when all pass
        // is a worker thread started.
        if ( IsSimulator() )
            return;
        if ( !mEnableRadar )
            return;
        if ( mIsInRefreshThread )
            return;
        if (SystemClock.elapsedRealtime() - mLastRefreshTime < mRefreshInterval)
            return;

        mIsInRefreshThread = true;

        new Thread() {
        public void run()
        {
            Refresh();
            // Taken after Refresh returns, so the interval counts from the end of the download,
            // not its start.
            mLastRefreshTime = SystemClock.elapsedRealtime();;
            mIsInRefreshThread = false;
        }
        }.start();
    }

    //****************************
    private void FillArray() // Fill Array from the xml in the TempDirectory
    //****************************
    {
        InputStream FileStream = null;
        RadarObject radarObject = null;
        // Clears the list not in use, so readers of GetArrayInUse keep the previous set while this
        // one is filled.
        ArrayList<RadarObject> objects = GetArrayForFill();
        objects.clear();

        File file = new File( DataFolderDlg.GetTempDirectory() + "/" + DEF_REFRESH_FILE_NAME );
        // Tracks the open elements so each text node can be matched to its innermost element.
        ArrayList<String> tagsStack = new ArrayList<>();    // List of element tree in XML
        boolean bRadarObjectOn = false;
        try {
            FileStream = new FileInputStream(file);
            XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = parserFactory.newPullParser();
            parser.setInput(FileStream, null);
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.END_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        tagsStack.add(name);
                        // A "plane" element, in any case, begins a new object marked as coming
                        // from the virtual radar.
                        if (name.compareToIgnoreCase("plane") == 0) {
                            bRadarObjectOn = true;
                            radarObject = new RadarObject();
                            radarObject.mSource = RadarObject.VIRTUAL_RADAR;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // The object is added only when its closing tag arrives, holding whatever
                        // child values were seen.
                        if (name.compareToIgnoreCase("plane") == 0) {
                            objects.add(radarObject);
                            bRadarObjectOn = false;
                        }
                        tagsStack.remove(tagsStack.size() - 1);
                        break;
                    case XmlPullParser.TEXT:
                        String text = parser.getText();
                        // Text is used only inside a plane element; fields whose elements are
                        // absent keep their RadarObject defaults.
                        String thisTag = tagsStack.get(tagsStack.size() - 1);
                        if ( bRadarObjectOn ) {
                            if ( thisTag.equalsIgnoreCase( GROUP_NAME ) )
                                radarObject.mGroupName = text;
                            if ( thisTag.equalsIgnoreCase( REGISTRATION ) )
                                radarObject.mRegistration = text;
                            if ( thisTag.equalsIgnoreCase( PLANE_NAME ) )
                                radarObject.mDescription = text;
                            if ( thisTag.equalsIgnoreCase( TYPE_DESIGNATOR ) )
                                radarObject.mDesignation = text;
                            if ( thisTag.equalsIgnoreCase( LAT ) )
                                radarObject.mLatitude = Float.valueOf(text);
                            if ( thisTag.equalsIgnoreCase( LON ) )
                                radarObject.mLongitude = Float.valueOf(text);
                            if ( thisTag.equalsIgnoreCase( ALT ) )
                                radarObject.mAltitude = Float.valueOf(text);
                            if ( thisTag.equalsIgnoreCase( GS ) )
                                radarObject.mGS = Float.valueOf(text);
                            if ( thisTag.equalsIgnoreCase( VS ) )
                                radarObject.mVS = Float.valueOf(text);
                            if ( thisTag.equalsIgnoreCase( GPS_TRACK ) )
                                radarObject.mTRK = Float.valueOf(text);
                            if ( thisTag.equalsIgnoreCase( TIME_STAMP ) )
                                radarObject.mTime = Long.valueOf(text);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            FileStream.close();
        } catch (FileNotFoundException ex) {
            // On a missing file, or the read and parse errors below, the lists are not swapped and
            // mReceiveNum is unchanged, so the previous set stays in use.
            return;
        } catch (IOException ex) {
            if ( FileStream != null )
                try {
                    FileStream.close();
                } catch (IOException e) {
                }
            return;
        } catch (XmlPullParserException ex) {
            if ( FileStream != null )
                try {
                    FileStream.close();
                } catch (IOException e) {
                }
            return;
        }

        // Reached only after the whole document parsed; the new count and the swap publish the
        // filled list.
        mReceiveNum++;
        SwitchArrayInUse();
    }

    //****************************
    public ArrayList<RadarObject> GetArrayInUse()
    //****************************
    {
        // Returns the list readers should draw from; FillArray swaps it only after a fully parsed
        // reply.
        if ( mArrayInUse == 0 )
            return mObjects0;
        else
            return mObjects1;
    }

    //****************************
    private ArrayList<RadarObject> GetArrayForFill()
    //****************************
    {
        // The opposite list to GetArrayInUse, used only by FillArray.
        if ( mArrayInUse == 0 )
            return mObjects1;
        else
            return mObjects0;
    }

    //****************************
    private void SwitchArrayInUse()
    //****************************
    {
        if ( mArrayInUse == 0 )
            mArrayInUse = 1;
        else
            mArrayInUse = 0;
    }

    //****************************
    private void KillTimer() {
    //****************************
        if ( mReceiveTimer != null )
        {
            // Cancelling stops future ticks; the timer is dropped so SetTimer creates a new one.
            mReceiveTimer.cancel();
            mReceiveTimer = null;
        }
    }

    //****************************
    public void NewLocation( float lat, float lon, float groundSpeed, float verticalSpeed, float altitude, float groundtrack, long timeStamp, float gpsTrack )
    //****************************
    {
        mLastLat = lat;
        mLastLon = lon;
        mLastGSMetre = groundSpeed;
        mLastVSMetre = verticalSpeed;
        mLastAltitudeMetre = altitude;
        mLastGPSTrack = gpsTrack;
        // Refresh checks this time against MAX_GPS_INFO_AGE before sending the stored fix.
        mLastNewLocationTime = SystemClock.elapsedRealtime();
    }

    //******************************
    static public String TruncateString( String text, int length )
    //******************************
    {
        // Cuts to at most length characters, e.g. "ABCDEFG" with 3 gives "ABC"; shorter text is
        // returned as is.
        if ( text.length() > length )
            return text.substring( 0, length );
        return text;
    }

    //************************************************************
    static public void FillDefaultAircraft(AircraftItem aircraft )
    //************************************************************
    {
        if ( aircraft != null ) {
            // The name is cut to 20 characters and cleaned of invalid XML characters before it is
            // sent as PLANE_NAME.
            mPlaneName = MyPrefs.RemoveInvalidXMLCharacters(TruncateString( aircraft.mName, 20 ));
            mPlaneRegistration = aircraft.mRegistration;
            mPlaneDesignator = aircraft.mDesignator;
            // Invalid registration or designator values are replaced by the UNKNOWN placeholders,
            // as is everything when no aircraft is given.
            if ( !AircraftItem.IsRegistrationValid( mPlaneRegistration ) )
                mPlaneRegistration = UNKNOWN_REGISTRATION;
            if ( !AircraftItem.IsDesignatorValid( mPlaneDesignator ) )
                mPlaneDesignator = UNKNOWN_DESIGNATOR;
        }
        else
        {
            mPlaneName = "";
            mPlaneRegistration = UNKNOWN_REGISTRATION;
            mPlaneDesignator = UNKNOWN_DESIGNATOR;
        }
        mRegistrationChanged = true;
    }

    //*************************************
    static public void GetDefaultAircraft( Context context )
    //*************************************
    {
        // Reads the active aircraft from the context and copies its identity into the static
        // fields.
        AircraftItem item = AircraftItem.GetActiveAircraft( context );
        FillDefaultAircraft( item );
    }

    //***************************
    static public int GetReceiveNum()
    //***************************
    {
        return mReceiveNum;
    }

    //****************************************
    static public boolean SetMapCoordintes(float lon1, float lat1, float miles )
    //****************************************
    {
        // Areas narrower than 100 miles are rejected and the earlier area is kept, e.g. 50 gives
        // false.
        if ( miles < 100 )
            return false;

        mGeoArea = CoordArea.createCoordArea(lon1, lat1, miles );
        // When no area can be built, a fresh CoordArea replaces the old one so the previous area
        // is not reused.
        if ( mGeoArea == null ) {
            mGeoArea = new CoordArea();
            return false;
        }
        return true;
    }

    //***************************
    private boolean SetMinMaxCoordinates() // returns whether the area to show is valid
    //***************************
    {
        // The copy decides whether this refresh asks for other aircraft.
        mAreaToShow.Copy( mGeoArea );
        return mAreaToShow.IsValid();
    }

    //***************************
    private void Refresh()
    //***************************
    {
        boolean sendXML = false;
        // Every request carries the serial number and registration, whatever else is added.
        String URL = mRefreshURL + "?" + SER_NUM + "=" + GetSerNumForTransmitting() + "&" + REGISTRATION + "=" + mPlaneRegistration;
        // The receive parameters are added only for a valid area, with its bounds and the age
        // limit in seconds.
        if ( SetMinMaxCoordinates() )
        {
            sendXML = true;
            URL += "&" + SHOW_PUBLIC + "=" + mReceivePublic +
                    "&" + PRIVATE_GROUPS + "=" + mReceiveGroups +
                    "&" + MIN_LAT + "=" + mAreaToShow.minLat +
                    "&" + MAX_LAT+ "=" + mAreaToShow.maxLat +
                    "&" + MIN_LON+ "=" + mAreaToShow.minLon +
                    "&" + MAX_LON+ "=" + mAreaToShow.maxLon +
                    "&" + SECONDS_BACK+ "=" + mSecondsBack;
        }

        // The position report needs transmitting enabled, mLastLat different from -1E06F, a fix
        // younger than 3000 ms and no simulator.
        if ( mEnableTransmitting && mLastLat != -1E06F && SystemClock.elapsedRealtime() - mLastNewLocationTime < MAX_GPS_INFO_AGE && !IsSimulator() ) {
            // in case that GPS position is not older than MAX_GPS_INFO_AGE
            sendXML = true;
            URL += "&" + GROUP_NAME + "=" + mTransmitGroupName +
                    "&" + PLANE_NAME + "=" + mPlaneName +
                    "&" + TYPE_DESIGNATOR + "=" + mPlaneDesignator +
                    "&" + LAT + "=" + String.valueOf(mLastLat) +
                    "&" + LON+ "=" + String.valueOf(mLastLon) +
                    "&" + ALT+ "=" + GetStringFromFloat( mLastAltitudeMetre ) +
                    "&" + GS+ "=" + GetStringFromFloat( mLastGSMetre ) +
                    "&" + VS+ "=" + GetStringFromFloat( mLastVSMetre ) +
                    "&" + GPS_TRACK+ "=" + GetStringFromFloat( mLastGPSTrack );
        }

        // With neither a valid area nor a fresh fix, no request is made and the lists stay as they
        // are.
        if ( sendXML ) {
            // Only spaces are encoded, since names and groups can contain them.
            URL = URL.replaceAll(" ", "%20");

            // FillArray runs only when downloadFile returns false.
            if ( !ImportNavDatabase.downloadFile( DataFolderDlg.GetTempDirectory(), DEF_REFRESH_FILE_NAME, URL,
                    null,  0, 0, null, false, false, null) )
                FillArray(); // V pripade uspechu
        }
    }

    private static String GetStringFromFloat( float float1 )
    {
        // Rounds to one decimal and forces a dot, e.g. 123.46 becomes (int)(1235.1)=1235, then
        // 123.5, "123.5" even where the locale writes a comma.
        return String.format( "%.1f", (((int)(float1*10+0.5f))/10.0f) ).replaceAll( ",", "." );
    }

    //**************************************
    public static void LoadPreferences( SharedPreferences sharedPreferences ) {
        //**************************************

        mEnableRadar = sharedPreferences.getBoolean( "enableVirtualRadar", false );
        // Transmitting is always turned back on here, whatever was set before.
        mEnableTransmitting = true;
        // The stored values are parsed with Long.valueOf, so a non-numeric preference throws
        // NumberFormatException.
        mRefreshInterval = Long.valueOf(sharedPreferences.getString("virtualRadarRefresh", "10000"));       // "10000"
        mSecondsBack = Long.valueOf(sharedPreferences.getString("receivingSecondsBack", "120"));      // "120"
        // The group name is cut to 20 characters and cleaned of invalid XML characters, like the
        // plane name.
        mTransmitGroupName = MyPrefs.RemoveInvalidXMLCharacters( TruncateString( sharedPreferences.getString("transmittingGroupName", ""), 20 ));   // ""
        mReceiveGroups = sharedPreferences.getString("receivingGroup", "");        // ""
     }

    //******************************
    private void SetTimer() {
    //******************************
        KillTimer();

        mReceiveTimer = new Timer();
        // Ticks every second from now; ExchangeDataThread decides whether a tick leads to an
        // exchange.
        mReceiveTimer.schedule( new TimerTask() {
            @Override
            public void run()
            {
                ExchangeDataThread();
            }
        }, 0, 1000); /* Execute task now, reexecute after 1s */
    }
}
