package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;

import androidx.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import aircraft.Aircraft;
import geo.NavItem;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.location.PositionSource;

/**
 * Automatic flight logbook driven by position fixes: a flight starts when the ground speed reaches
 * the minimum speed (or when the pilot starts it by hand with automatic mode off), its header and
 * track points are written by the worker threads (FlightStartThread, AutoLokbookThread,
 * FlightRecordThread, StatusChangeThread), and it is closed when the speed drops again. As in the
 * older LogbookEngine, the recording state is static: one flight is recorded at a time.
 */
public class LogbookTracker
{
    public static final int WAITING = 0;
    public static final int RECORDING = 1;
    public static final int CLOSE_APP = 2;
    public static final int WAITING_GPS_LOSS = 3;

    /** A flight must last longer than this to be kept; shorter ones are deleted when they stop. */
    public static final long MIN_DURATION = 60000;
    private static final long MAX_NO_SIGNAL_RECOVERY_TIME = 60000;
    private static final float APT_RANGE = 4000;
    private static final float NONE = -1000000;
    private static final String TANK_PREFIX = "tankAmount_";

    static int status = WAITING;
    static boolean notifyEnabled = true;
    static float trackDistMetre = NONE;
    static float lastTrackDistMetre = NONE;
    static long startRecordTime = 0;
    static long lastStartRecordTime = 0;
    static long lastRecordedId = -1;

    private static long recordedId = -1;
    private static int recordedFixNum = 0;
    private static long lastStopRecordingTime = 0;
    private static boolean autoEnabled = true;
    private static boolean enableAutoSim = false;
    private static boolean allowSaveTrack = true;
    private static long saveInterval = 5;
    private static float minSpeed = 50;
    private static int altInUse = 0;
    private static boolean manualEnable = false;
    private static long manualStartTime = 0;
    private static long manualEndTime = 0;
    private static float lastSpeed_kmh = NONE;
    private static final TimeZone timeZone = TimeZone.getTimeZone("GMT");
    private static final Map<String, Float> tankAmounts_l = new HashMap<String, Float>();

    public Handler handlerProgress = null;
    LogbookEntry header = new LogbookEntry();
    boolean inHeaderThread = false;
    private final Context context;
    private float lastLatitude = NONE;
    private float lastLongitude = NONE;
    private long lastSaveTime = 0;
    private long actualDateTime = 0;

    public LogbookTracker(Context context)
    {
        this.context = context;
        // status is static, so every new tracker resets the shared state to WAITING.
        status = WAITING;
        lastRecordedId = -1;
        lastStopRecordingTime = 0;
        cleanValues();
    }

    public Context getContext()
    {
        return context;
    }

    /** Each fix either starts, reopens or extends the recorded flight. */
    public void onLocationChanged(Location location)
    {
        // m/s to km/h: 20 m/s gives 72 km/h. Fixes without speed store NONE.
        lastSpeed_kmh = location.hasSpeed() ? location.getSpeed() * 3.6f : NONE;
        switch (status) {
            case WAITING:
                startRecording(location);
                break;
            case WAITING_GPS_LOSS:
                // Within the recovery window the last flight is reopened, later a new one starts.
                if (SystemClock.elapsedRealtime() - lastStopRecordingTime < MAX_NO_SIGNAL_RECOVERY_TIME) {
                    // Reopening needs the id kept by stopRecording. Nothing starts while the
                    // header thread runs.
                    if (!inHeaderThread && lastRecordedId != -1)
                        new AutoLokbookThread(this, location).start();
                } else {
                    status = WAITING;
                    startRecording(location);
                }
                break;
            case RECORDING:
                if (shouldFinishRecording(location)) {
                    finishRecording(WAITING);
                } else {
                    updateTrackDistance(location);
                    // Fixes between save intervals only add distance. Points are written only when
                    // the header thread is not busy.
                    if (isTimeToSave() && !inHeaderThread)
                        new FlightRecordThread(this, location).start();
                }
                break;
            default:
                break;
        }
    }

    private void startRecording(Location location)
    {
        // A new flight does not join up with the position of an older one.
        lastLatitude = NONE;
        lastLongitude = NONE;
        if (!inHeaderThread)
            new FlightStartThread(this, location).start();
    }

    /** Starts or finishes a flight by hand; only used when automatic recording is off. */
    public void updateManualState()
    {
        // Ignored in automatic mode, where speed alone starts and ends flights.
        if (autoEnabled)
            return;
        if (status == RECORDING) {
            manualEnable = false;
            manualEndTime = LogbookEntry.getCurrentMinuteMillis(timeZone);
        } else {
            manualEnable = true;
            manualStartTime = LogbookEntry.getCurrentMinuteMillis(timeZone);
            startRecordTime = LogbookEntry.getCurrentTimeMillis(timeZone);
        }
    }

    private static boolean isAutoForSource()
    {
        // Simulated positions drive automatic recording only when enableAutoSim is set.
        return autoEnabled && (!PositionSource.isSimActive() || enableAutoSim);
    }

    boolean shouldStartRecording(Location location)
    {
        if (status != WAITING && status != WAITING_GPS_LOSS)
            return false;
        // minSpeed is in km/h but fixes give m/s: 50 km/h is about 13.9 m/s.
        if (isAutoForSource())
            return location.getSpeed() >= minSpeed / 3.6f;
        return manualEnable;
    }

    private boolean shouldFinishRecording(Location location)
    {
        if (isAutoForSource())
            return location.getSpeed() < minSpeed / 3.6f;
        return !manualEnable;
    }

    private boolean isTimeToSave()
    {
        actualDateTime = LogbookEntry.getCurrentTimeMillis(timeZone);
        // 50 ms of slack so that fixes arriving a little early do not skip a whole interval
        if (actualDateTime - lastSaveTime >= saveInterval * 1000 - 50) {
            lastSaveTime = actualDateTime;
            return true;
        }
        return false;
    }

    /** Adds the leg from the previous fix; the first fix of a flight only sets the start point. */
    void updateTrackDistance(Location location)
    {
        // trackDistMetre stays NONE until a second fix gives a first leg, which then starts from
        // 0.
        if (lastLatitude != NONE) {
            if (trackDistMetre == NONE)
                trackDistMetre = 0;
            trackDistMetre += (float) GeoMath.distance(lastLatitude, lastLongitude, location.getLatitude(), location.getLongitude());
        }
        lastLatitude = (float) location.getLatitude();
        lastLongitude = (float) location.getLongitude();
    }

    /** Closes the flight on a worker thread: saved if long enough, deleted otherwise. */
    private void finishRecording(int newStatus)
    {
        // Ignored unless a flight is recording and no header thread is running. This keeps two
        // threads from closing the same flight.
        if (status != RECORDING || inHeaderThread)
            return;
        new StatusChangeThread(this, newStatus).start();
    }

    /** Finishes a recorded flight when the application closes. */
    public void closeApp(int newStatus)
    {
        // In manual mode, closing the app also ends the flight by hand and stamps its end time.
        if (!autoEnabled) {
            manualEnable = false;
            manualEndTime = LogbookEntry.getCurrentMinuteMillis(timeZone);
        }
        finishRecording(newStatus);
    }

    static void stopRecording(LogbookTracker tracker, int newStatus)
    {
        tracker.stopRecording(newStatus);
    }

    /**
     * Ends the recording state once the flight is saved, deleted or could not be started, keeping
     * what a flight reopened after a signal loss needs.
     */
    void stopRecording(int newStatus)
    {
        status = newStatus;
        // Id, stop time, start time and distance are kept so a flight reopened within the recovery
        // window continues.
        lastRecordedId = recordedId;
        lastStopRecordingTime = SystemClock.elapsedRealtime();
        lastStartRecordTime = startRecordTime;
        lastTrackDistMetre = trackDistMetre;
        // Clears only id, start time and distance. The fix count is left as is.
        cleanValues();
    }

    private static void cleanValues()
    {
        recordedId = -1;
        startRecordTime = 0;
        trackDistMetre = NONE;
    }

    String findNearestAirportIcao(float latitude, float longitude)
    {
        NavDatabase db = new NavDatabase();
        // An empty string means the database did not open or no airport lies within 4000 m.
        if (!db.open())
            return "";
        NavItem nearest = db.findNearestOfType(APT_RANGE, latitude, longitude, NavItem.ITEMTYPE_APT);
        db.close();
        return (nearest == null || nearest.icao == null) ? "" : nearest.icao;
    }

    static String findNearestAirportIcao(LogbookTracker tracker, float latitude, float longitude)
    {
        return tracker.findNearestAirportIcao(latitude, longitude);
    }

    long getTrackDistanceMetres()
    {
        // NONE reads as 0, and other values are truncated to whole metres.
        return (trackDistMetre == NONE) ? 0 : (long) trackDistMetre;
    }

    static long getTrackDistanceMetres(LogbookTracker tracker)
    {
        return tracker.getTrackDistanceMetres();
    }

    LogbookEntry getHeader()
    {
        return header;
    }

    static LogbookEntry getHeader(LogbookTracker tracker)
    {
        return tracker.header;
    }

    void setHeader(LogbookEntry header)
    {
        this.header = header;
    }

    void setInHeaderThread(boolean inHeaderThread)
    {
        this.inHeaderThread = inHeaderThread;
    }

    static void setInHeaderThread(LogbookTracker tracker, boolean inHeaderThread)
    {
        tracker.inHeaderThread = inHeaderThread;
    }

    static long getActualDateTime(LogbookTracker tracker)
    {
        return tracker.actualDateTime;
    }

    public static int getStatus()
    {
        return status;
    }

    static void setStatus(int newStatus)
    {
        status = newStatus;
    }

    public static long getRecordedId()
    {
        return recordedId;
    }

    static void setRecordedId(long id)
    {
        recordedId = id;
    }

    static long getRecordedTrackId()
    {
        return recordedId;
    }

    public static int getRecordedFixNum()
    {
        return recordedFixNum;
    }

    static int getRecordedFixCount()
    {
        return recordedFixNum;
    }

    static void setRecordedFixNum(int fixNum)
    {
        recordedFixNum = fixNum;
    }

    static void setStartRecordTime(long time)
    {
        startRecordTime = time;
    }

    /** Flight time of the recorded flight in milliseconds, 0 when nothing is recorded. */
    public static long getLogTime()
    {
        if (startRecordTime == 0)
            return 0;
        // Uses the same GMT clock that set startRecordTime.
        return LogbookEntry.getCurrentTimeMillis(timeZone) - startRecordTime;
    }

    static boolean hasRecordedMinDuration()
    {
        // Strictly longer: a flight of exactly 60000 ms is not kept.
        return getLogTime() > MIN_DURATION;
    }

    static boolean isAutoMode()
    {
        return autoEnabled;
    }

    static boolean isNotifyEnabled()
    {
        return notifyEnabled;
    }

    static boolean isAllowSaveTrack()
    {
        return allowSaveTrack;
    }

    static int getAltInUse()
    {
        return altInUse;
    }

    static TimeZone getTimeZone()
    {
        return timeZone;
    }

    static long getManualStartTime()
    {
        return manualStartTime;
    }

    static long getManualEndTime()
    {
        return manualEndTime;
    }

    /** Minimum ground speed of a flight in km/h. */
    public static float getMinSpeed()
    {
        return minSpeed;
    }

    public static boolean isMovingFastEnough()
    {
        // Compares km/h values, and is false while the last fix had no speed.
        return lastSpeed_kmh != NONE && lastSpeed_kmh >= minSpeed;
    }

    /** Numbers are stored as strings; the tank amounts are kept in litres under the aircraft call sign. */
    public static void loadSettings(SharedPreferences prefs)
    {
        notifyEnabled = prefs.getBoolean("autoLogbookNotify", true);
        autoEnabled = prefs.getBoolean("autoLogbook", true);
        enableAutoSim = prefs.getBoolean("enableAutoSim", false);
        allowSaveTrack = prefs.getBoolean("saveLogbookTrack", true);
        // These numbers are stored as strings. Non-numeric text throws NumberFormatException.
        minSpeed = Float.valueOf(prefs.getString("autoLogbookMinSpeed1", "50"));
        saveInterval = Integer.valueOf(prefs.getString("logbookSaveInterval", "5"));
        altInUse = Integer.valueOf(prefs.getString("logbookAltInUse", "0"));
        // Every access to the map is made under its own lock.
        synchronized (tankAmounts_l) {
            tankAmounts_l.clear();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet())
                if (entry.getKey().startsWith(TANK_PREFIX) && entry.getValue() instanceof Float)
                    tankAmounts_l.put(entry.getKey().substring(TANK_PREFIX.length()), (Float) entry.getValue());
        }
    }

    /** Stores the fuel in the tanks of the aircraft, given in fuelUnit (Aircraft.FUEL_FLOW_*); -1E06 clears it. */
    public static void setTankAmount(Context context, float amount, int engineType, int fuelUnit, String callSign)
    {
        // Amounts are kept in litres, with FUEL_FLOW_LPH serving as the litre unit. The conversion
        // runs even when clearing.
        float litres = Aircraft.convertFuelAmount(amount, engineType, fuelUnit, Aircraft.FUEL_FLOW_LPH);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        synchronized (tankAmounts_l) {
            // Exact float comparison with the -1E06 marker. Any other negative amount is stored.
            if (amount == -1E06F) {
                tankAmounts_l.remove(callSign);
                editor.remove(TANK_PREFIX + callSign);
            } else {
                tankAmounts_l.put(callSign, litres);
                editor.putFloat(TANK_PREFIX + callSign, litres);
            }
        }
        // apply writes to disk in the background, while the map already holds the new amount.
        editor.apply();
    }

    /** The stored fuel of the aircraft in fuelUnit, -1E06 if none is stored. */
    public static float getTankAmountFor(String callSign, int engineType, int fuelUnit)
    {
        Float litres;
        synchronized (tankAmounts_l) {
            litres = tankAmounts_l.get(callSign);
        }
        if (litres == null)
            return -1E06F;
        // Converted back from litres, so the caller's unit can differ from the unit used when
        // storing.
        return Aircraft.convertFuelAmount(litres, engineType, Aircraft.FUEL_FLOW_LPH, fuelUnit);
    }
}
