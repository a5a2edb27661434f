/*
 * Keeps the virtual radar: settings live in static fields shared by every instance, and each
 * instance holds the last own position and the received traffic. A Timer task calls
 * startRefreshIfDue once a second. When the interval has passed and no refresh is running, a
 * RefreshThread runs refreshFromServer. That method builds one GET URL that asks for traffic in an
 * area, reports the own position, or both, then downloads and parses the reply. Parsed planes go
 * into the spare of two lists, and the lists swap only after a full parse, so getObjects keeps
 * returning the previous list until then.
 */
package gps.ils.vor.glasscockpit.data.radar;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import aircraft.Aircraft;

import gps.ils.vor.glasscockpit.activities.FIFActivity;
import gps.ils.vor.glasscockpit.activities.download.DownloadNavDatabase;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.BoundingBox;
import gps.ils.vor.glasscockpit.tools.LicenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class InternalRadar {
    /**
     * These keys serve both as query parameter names in the URL and as XML tag names, which the
     * parser matches ignoring case.
     */
    public static final String LAT = "latitude";
    public static final String LON = "longitude";
    public static final String ALT = "altitude";
    public static final String GS = "groundspeed";
    public static final String VS = "verticalspeed";
    public static final String GPS_TRACK = "gpstrack";
    public static final String TIME_STAMP = "timestamp";
    public static final String MIN_LAT = "minlat";
    public static final String MAX_LAT = "maxlat";
    public static final String MIN_LON = "minlon";
    public static final String MAX_LON = "maxlon";
    public static final String GROUP_NAME = "groupname";
    public static final String PLANE_NAME = "planename";
    public static final String REGISTRATION = "registration";
    public static final String TYPE_DESIGNATOR = "typedesignator";
    public static final String SER_NUM = "serialnumber";
    public static final String SHOW_PUBLIC = "showpublic";
    public static final String PRIVATE_GROUPS = "privategroups";
    public static final String SECONDS_BACK = "secondsback";
    /**
     * These are sent when setPlaneInfo has no aircraft or rejects its values;
     * RadarObject(TrafficTarget) also sets "ZZZZ" as the designation.
     */
    public static final String UNKNOWN_DESIGNATOR = "ZZZZ";
    public static final String UNKNOWN_REGISTRATION = "UN-KNOWN";
    /**
     * Milliseconds of elapsedRealtime; a position fix older than this is left out of the request.
     */
    private static final long MAX_GPS_INFO_AGE = 3000;
    private static final String DEF_REFRESH_FILE_NAME = "refresh.xml";
    private static final String DEF_REFRESH_URL = "https://www.radar-hub.example/virtualradar/refresh.php";
    private static final String DEF_DELETE_ALL_DATA_URL = "https://www.radar-hub.example/virtualradar/deletealldata.php";
    /**
     * Configuration is static, so loadPreferences, setGeoArea and setPlaneInfo affect every
     * InternalRadar instance at once.
     */
    private static boolean enableTransmitting = true;
    private static String transmitGroupName = "";
    private static String planeName = "";
    private static String planeRegistration = UNKNOWN_REGISTRATION;
    private static String planeDesignator = UNKNOWN_DESIGNATOR;
    private static boolean registrationChanged = true;
    private static String receiveGroups = "";
    /**
     * Sent unchanged as the SHOW_PUBLIC parameter with every receiving request.
     */
    private static int receivePublic = 1;
    private static boolean isRadarEnabled = false;
    /**
     * Milliseconds between refreshes; this default holds only until loadPreferences, whose own
     * default is 10000.
     */
    private static long refreshInterval = 20000;
    /**
     * 86400 seconds until loadPreferences replaces it, with 120 if the preference is absent.
     */
    private static long secondsBack = 60 * 60 * 24;
    /**
     * Zero or below turns the ground speed filter in the parse off.
     */
    private static float minSpeed_kmh = 0;
    private static String refreshURL = DEF_REFRESH_URL;
    private static BoundingBox geoArea = new BoundingBox();

    // Background thread variables
    private final Context appContext;
    /**
     * Set by the timer thread before it starts a RefreshThread and cleared in that thread's
     * finally block, so at most one refresh runs at a time.
     */
    private boolean isInRefreshThread = false;
    private long lastRefreshTime = 0; // SystemClock.elapsedRealtime()
    private long lastDataReadTime = 0; // same as lastRefreshTime but after data is read out of file
    private BoundingBox areaToShow = new BoundingBox();
    private Timer receiveTimer = null;


    // Received objects variables
    private int arrayInUse = 0; // alternate arrays to use
    /**
     * Double buffer: arrayInUse selects the list readers get, and refreshFromServer refills the
     * other one.
     */
    private ArrayList<RadarObject> objects0 = new ArrayList<>();
    private ArrayList<RadarObject> objects1 = new ArrayList<>();
    private long lastNewLocationTime = 0; // SystemClock.elapsedRealtime()
    private float lastGs_m;
    private float lastVs_ms;
    private float lastAlt_m;
    private float lastGpsTrack;
    private float lastLat;
    private float lastLon;
    /**
     * Raised once per fully parsed reply; RadarMerger compares it to decide whether to rebuild its
     * merged list.
     */
    private int receiveCounter = 0;

    public InternalRadar(Context context) {
        appContext = context;
        // The plane info is static, so each new instance overwrites it for all instances.
        setPlaneInfo(Aircraft.getActiveAircraft(appContext));
    }

    // Checks every second whether a refresh is due
    public final void startReceiveTimer() {
        // Cancelling first means repeated calls leave only one timer running.
        stopReceiveTimer();
        receiveTimer = new Timer();
        // Zero delay and a 1000 ms period, so the first due check happens at once.
        receiveTimer.schedule(new RefreshTimerTask(this), 0, 1 * 1000);
    }

    public final void stopReceiveTimer() {
        if (receiveTimer != null) {
            receiveTimer.cancel();
            receiveTimer = null;
        }
    }

    public static void onRefreshFinished(InternalRadar radar) {
        radar.isInRefreshThread = false;
    }

    public static void setLastRefreshTime(InternalRadar radar, long time) {
        radar.lastRefreshTime = time;
    }

    public static void startRefreshIfDue(InternalRadar radar) {
        // Example with a 10000 ms interval and the last refresh at 50000: at 59000 the gap is
        // 9000, so nothing starts; at 60000 a thread starts.
        if (!isRadarEnabled) return;
        if (radar.isInRefreshThread) return; // a refresh is still running
        long now = SystemClock.elapsedRealtime();
        if (now - radar.lastRefreshTime < refreshInterval) return;
        // The flag is set here, on the timer thread, before start, so the next tick can't start a
        // second thread.
        radar.isInRefreshThread = true;
        RefreshThread thread = new RefreshThread(radar);
        thread.start();
    }

    /**
     * The time is taken from elapsedRealtime so that refreshFromServer can judge freshness against
     * MAX_GPS_INFO_AGE.
     */
    public final void setOwnLocation(float lat, float lon, float gs_ms, float vs_ms, float alt_m, float gpsTrack)
    {
        lastLat=lat;
        lastLon=lon;
        lastGs_m=gs_ms;
        lastVs_ms=vs_ms;
        lastAlt_m=alt_m;
        lastGpsTrack=gpsTrack;
        lastNewLocationTime=SystemClock.elapsedRealtime();
    }


    /**
     * Runs on a RefreshThread. It starts from the serial number and registration, then appends the
     * receive part, the transmit part, or both. It downloads and parses only if at least one part
     * was added. With neither part there is no network call, and lastDataReadTime stays unchanged.
     */
    public static void refreshFromServer(InternalRadar radar) {
        String url = refreshURL +
                "?" + SER_NUM + "=" + getSerialNumber() +
                "&" + REGISTRATION + "=" + planeRegistration;

        boolean requestIsNotEmpty = false;

        // area and groups to receive
        radar.areaToShow.minLat=geoArea.minLat;
        radar.areaToShow.maxLat=geoArea.maxLat;
        radar.areaToShow.minLon=geoArea.minLon;
        radar.areaToShow.maxLon=geoArea.maxLon;

        // The receive parameters are added only when the box copied from geoArea is valid;
        // setGeoArea decides that box.
        if (radar.areaToShow.isValid()) {
            url += "&" + SHOW_PUBLIC + "=" + receivePublic +
                    "&" + PRIVATE_GROUPS + "=" + receiveGroups +
                    "&" + MIN_LAT + "=" + radar.areaToShow.minLat +
                    "&" + MAX_LAT + "=" + radar.areaToShow.maxLat +
                    "&" + MIN_LON + "=" + radar.areaToShow.minLon +
                    "&" + MAX_LON + "=" + radar.areaToShow.maxLon +
                    "&" + SECONDS_BACK + "=" + secondsBack;
            requestIsNotEmpty = true;
        }

        // data to send
        if (enableTransmitting && radar.lastLat!=-1000000)
            if (SystemClock.elapsedRealtime() - radar.lastNewLocationTime < MAX_GPS_INFO_AGE)
                if (!PositionSource.isSimActive() || LicenceManager.isWhitelisted()) {
                    // Position is sent only when transmitting is on, the last fix is younger than
                    // 3000 ms, and either no simulation is active or the licence is whitelisted.
                    // The float values use formatOneDecimal, so a locale decimal comma can't enter
                    // the URL.
                    url += "&" + GROUP_NAME + "=" + transmitGroupName +
                            "&" + PLANE_NAME + "=" + planeName +
                            "&" + TYPE_DESIGNATOR + "=" + planeDesignator +
                            "&" + LAT + "=" + radar.lastLat +
                            "&" + LON + "=" + radar.lastLon +
                            "&" + ALT + "=" + formatOneDecimal(radar.lastAlt_m) +
                            "&" + GS + "=" + formatOneDecimal(radar.lastGs_m) +
                            "&" + VS + "=" + formatOneDecimal(radar.lastVs_ms) +
                            "&" + GPS_TRACK + "=" + formatOneDecimal(radar.lastGpsTrack);
                    requestIsNotEmpty = true;
                }

        // Send the request and get file
        if (requestIsNotEmpty) {
            // Only spaces are percent-encoded; user text such as names and groups is otherwise
            // appended as it is.
            url = url.replaceAll(" ", "%20");
            boolean ok = DownloadNavDatabase.downloadRefreshFile(DataFolders.getTempDir(), url);
            // Parse the file
            if (ok) {
                ArrayList<RadarObject> refreshedObjects;
                // Fills whichever list readers are not using, so getObjects never returns a list
                // that is being filled.
                if (radar.arrayInUse == 0) refreshedObjects = radar.objects1;
                else refreshedObjects = radar.objects0;
                // The spare list is reused, so it must be emptied of the previous round's planes.
                refreshedObjects.clear();

                // Open the file and parse it
                File file = new File(DataFolders.getTempDir() + "/" + DEF_REFRESH_FILE_NAME);
                // Stack of open tag names: START_TAG pushes and END_TAG pops, so its top is the
                // element a TEXT event belongs to.
                ArrayList<String> xmlParentObjectNames = new ArrayList<>();
                boolean isInsideMainObject = false;
                RadarObject tempObject = new RadarObject();
                tempObject.source = RadarObject.VIRTUAL_RADAR;
                InputStream inputStream = null;
                try {
                    inputStream = new FileInputStream(file);
                    XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                    XmlPullParser parser = xmlFactoryObject.newPullParser();
                    parser.setInput(inputStream, null);
                    int eventType = parser.getEventType();
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG: {
                                String name = parser.getName();
                                xmlParentObjectNames.add(name);
                                // Each plane element gets a fresh object, because the one before
                                // was already added to the list by reference.
                                if (name.compareToIgnoreCase("plane") == 0) {
                                    tempObject = new RadarObject();
                                    tempObject.source = RadarObject.VIRTUAL_RADAR;
                                    isInsideMainObject = true;
                                }
                                break;
                            }
                            case XmlPullParser.TEXT: {
                                String value = parser.getText();
                                String lastObjectName = xmlParentObjectNames.get(xmlParentObjectNames.size() - 1);
                                // Text outside a plane element, such as header data, is ignored.
                                if (isInsideMainObject) {
                                    if (lastObjectName.equalsIgnoreCase(GROUP_NAME))
                                        tempObject.groupName = value;
                                    if (lastObjectName.equalsIgnoreCase(REGISTRATION))
                                        tempObject.callSign = value;
                                    if (lastObjectName.equalsIgnoreCase(PLANE_NAME))
                                        tempObject.description = value;
                                    if (lastObjectName.equalsIgnoreCase(TYPE_DESIGNATOR))
                                        tempObject.designation = value;
                                    // Float.valueOf throws NumberFormatException on text that is
                                    // not a number. That exception is not among the ones caught
                                    // below, so it leaves the method without swapping the lists.
                                    if (lastObjectName.equalsIgnoreCase(LAT))
                                        tempObject.latitude = Float.valueOf(value);
                                    if (lastObjectName.equalsIgnoreCase(LON))
                                        tempObject.longitude = Float.valueOf(value);
                                    if (lastObjectName.equalsIgnoreCase(ALT))
                                        tempObject.altitude_m = Float.valueOf(value);
                                    if (lastObjectName.equalsIgnoreCase(GS))
                                        tempObject.gs_kmh = Float.valueOf(value);
                                    if (lastObjectName.equalsIgnoreCase(VS))
                                        tempObject.vs_ms = Float.valueOf(value);
                                    if (lastObjectName.equalsIgnoreCase(GPS_TRACK))
                                        tempObject.trk_true = Float.valueOf(value);
                                    // Parsed as a whole number into RadarObject.time, which counts
                                    // seconds.
                                    if (lastObjectName.equalsIgnoreCase(TIME_STAMP))
                                        tempObject.time = Long.valueOf(value);
                                }
                                break;
                            }
                            case XmlPullParser.END_TAG: {
                                if (parser.getName().compareToIgnoreCase("plane") == 0) {
                                    // Example with minSpeed 30: a plane at 25 is dropped, one at
                                    // 30 is kept, and one with no groundspeed tag keeps the
                                    // -1000000 sentinel and is kept.
                                    if (minSpeed_kmh<=0 ||
                                        tempObject.gs_kmh==-1000000 ||
                                        tempObject.gs_kmh>=minSpeed_kmh)
                                            refreshedObjects.add(tempObject);
                                    isInsideMainObject = false;
                                }

                                xmlParentObjectNames.remove(xmlParentObjectNames.size() - 1);
                                break;
                            }
                        }// end switch
                        eventType = parser.next();
                    } // end while
                    inputStream.close();

                    // The counter is raised and the lists swap only after the whole document has
                    // parsed, which makes the new list visible to readers.
                    radar.receiveCounter++;

                    if (radar.arrayInUse == 0) radar.arrayInUse = 1;
                    else radar.arrayInUse = 0;
                }
                catch (FileNotFoundException e) {}
                catch (IOException exception) {
                    try {
                        if (inputStream != null) inputStream.close();
                    }
                    catch (IOException e) {}
                }
                catch (org.xmlpull.v1.XmlPullParserException exception) {
                    try {
                        if (inputStream != null) inputStream.close();
                    }
                    catch (IOException e) {}
                }

                // Set after every successful download, even when parsing then failed.
                radar.lastDataReadTime = SystemClock.elapsedRealtime();
            }
        } // end if, request is not empty
    }


    /**
     * The same id is used here and by DeleteDataThread, so deletion targets the data this install
     * sent.
     */
    public static String getSerialNumber() { return "FIF"+FIFActivity.getInstallIdentifier(); }
    /**
     * Rounds half up, then formats with a dot. For example, 12.34 becomes 123.4 + 0.5 = 123.9,
     * which truncates to 123 and gives "12.3". Negative values round toward zero: -1.26 becomes
     * -12.1, which truncates to -12 and gives "-1.2".
     */
    public static String formatOneDecimal(float f) { return String.format("%.1f", (int)(f*10+0.5f)/10f).replaceAll(",","."); }
    public static boolean isRadarEnabled() { return isRadarEnabled; }
    public static boolean isTransmittingEnabled() { return enableTransmitting; }
    /**
     * Returns the live list currently in use, not a copy; RadarMerger copies each element before
     * keeping them.
     */
    public final ArrayList getObjects() { if (arrayInUse==0) return objects0; else return objects1; }
    public final long getLastDataReadTime() { return lastDataReadTime; }
    public final int getReceiveCounter() { return receiveCounter; }


    /**
     * A null aircraft resets name, registration and designator to their unknown values. Otherwise
     * the name is cut to 20 characters before HTML characters are stripped. A registration or
     * designator that fails its pattern is replaced by the unknown value.
     */
    public static void setPlaneInfo(Aircraft aircraft)
        {
        if (aircraft!=null)
            {
            // if name > 20 chars, cut it to up to 20 chars
            planeName = aircraft.name;
            if (planeName.length() > 20)
                planeName = planeName.substring(0, 20);
            planeName = AppUtils.stripHtmlChars(planeName);

            // malformed registration or designator falls back to the unknown values
            planeRegistration = aircraft.callSign;
            planeDesignator = aircraft.designator;
            // The match is case-sensitive and covers the whole string. "OK-ABC" passes, while
            // "ok-abc" and "OK_ABC" become UN-KNOWN.
            if (!planeRegistration.matches("([A-Z0-9]{1,2}|9XR|A4O|A9C|RDPL)-?(([A-Z0-9]{2,7})|([A-Z0-9]{3} [0-9]{2}))"))
                planeRegistration = UNKNOWN_REGISTRATION;
            // Two to four uppercase letters or digits: "C172" passes, while "C1725" and "c172"
            // become ZZZZ.
            if (!planeDesignator.matches("[A-Z0-9]{2,4}"))
                planeDesignator = UNKNOWN_DESIGNATOR;

            }
        else {
            planeName = "";
            planeRegistration = UNKNOWN_REGISTRATION;
            planeDesignator = UNKNOWN_DESIGNATOR;
            }
        registrationChanged=true;
        }

    /**
     * Numbers are stored as strings and parsed with valueOf, so a non-numeric stored value throws
     * NumberFormatException here.
     */
    public static void loadPreferences(SharedPreferences sp) {
        isRadarEnabled = sp.getBoolean("enableVirtualRadar", false);
        // Transmitting is switched back on at every load; no preference is read for it.
        enableTransmitting = true;
        refreshInterval = Long.valueOf(sp.getString("virtualRadarRefresh", "10000"));
        secondsBack = Long.valueOf(sp.getString("receivingSecondsBack","120"));
        minSpeed_kmh = Float.valueOf(sp.getString("virtualRadarMinSpeed","0"));
        transmitGroupName = sp.getString("transmittingGroupName", "");
        // The group name is cut to 20 characters before stripping, so it can end up shorter than
        // 20.
        if (transmitGroupName.length() > 20) transmitGroupName = transmitGroupName.substring(0, 20);
        transmitGroupName = AppUtils.stripHtmlChars(transmitGroupName);
        receiveGroups = sp.getString("receivingGroup", "");
    }


    public static void setGeoArea(float lat,float lon,float range_m)
        {
        // Ranges under 100 m are ignored, and the previous area stays in effect.
        if (range_m<100)
            return;
        BoundingBox area = BoundingBox.fromCenter(lat, lon, range_m);
        // If fromCenter gives null, the area is reset to a new default box, and refreshFromServer
        // adds receive parameters only when the box is valid.
        if (area == null) geoArea = new BoundingBox();
        else geoArea = area;
        }

    public static boolean toggleRadarEnabled(SharedPreferences sp)
        {
        // The flag is static, so the change affects every instance; startRefreshIfDue checks it on
        // the next tick.
        isRadarEnabled = !isRadarEnabled;
        SharedPreferences.Editor e=sp.edit();
        e.putBoolean("enableVirtualRadar", isRadarEnabled);
        // commit writes synchronously, so this blocks the caller until the preference is stored.
        e.commit();
        return isRadarEnabled;
        }


    }
