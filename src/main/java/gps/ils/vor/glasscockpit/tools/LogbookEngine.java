/*
 * Turns a stream of location fixes into an automatic logbook entry. NewLocation dispatches on
 * mStatus: while waiting it may start a row on a worker thread, while recording it adds track
 * distance and periodically updates the row and stores track points, and StopRecording either
 * finalizes or deletes the row. After a stop with WAITING_GPS_LOSS, a fix arriving within the
 * recovery time reopens the previous row instead of creating a new one. Recording state lives in
 * static fields shared with the static getters, and each worker thread sets mIsInHeaderThread so
 * new header work is skipped while it is set. LoadPreferences supplies the speed threshold, save
 * interval, altitude source and mode switches.
 */
package gps.ils.vor.glasscockpit.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.SystemClock;

import java.util.TimeZone;

public class LogbookEngine {


    private static boolean mEnableNotify = true;
    private static boolean mManualEnable = false;
    private static long mManualStartTime = 0;
    private static long mManualEndTime = 0;
    private static boolean mAutoEnabled = true;
    private static boolean mEnableAutoSim = false;
    private static long mRecordedID = -1;
    private static long mStartRecordTime = 0;
    private static int mRecordedFixNum = 0;
    private static long mLastRecordedID = -1;
    private static long mLastStartRecordTime = 0;
    private static long mLastStopRecordingTime = 0;
    /**
     * -1000000 is the "no value yet" marker for the position, distance and average-speed fields;
     * the getters return it unchanged.
     */
    private static float mLastTrackDistMetre = -1000000;
    private static float mlastLatitude = -1000000;
    private static float mlastLongitude = -1000000;
    private static float mTrackDistMetre =-1000000;
    private static float mTrackDistKm = -1000000;
    private static float mTrackDistNm = -1000000;
    private static float mTrackDistSm = -1000000;
    private static boolean mAllowSaveTrack = true;
    /**
     * Seconds between row updates; CheckIfSaveUpdate multiplies it by 1000.
     */
    private static long mSaveInterval = 5;
    /**
     * Threshold in km/h, compared against Location.getSpeed in m/s after dividing by 3.6: 50 km/h
     * is about 13.9 m/s.
     */
    private static float mMinSpeed = 50;
    private static int mStatus = LogbookEngine.WAITING;
    private static int mALTInUse = LogbookEngine.ALT_DEFAULT;

    private static final int ALT_DEFAULT = 0;
    private static final int ALT_GPS = 1;
    private static final int ALT_BARO_QNH = 2;
    private static final int ALT_BARO_QNE = 3;

    Handler mHandlerProgress = null;
    private long mLastSaveDateTime = 0;
    private long mActualDateTime = 0;
    private boolean mIsInHeaderThread = false;
    private Context mContext;
    private LogbookItem mHeader = new LogbookItem();

    private static TimeZone mTimeZone = TimeZone.getTimeZone("GMT");
    private static long mFET_forAveSpeed_milis;
    private static final int APT_RANGE = 4000;
    /**
     * Milliseconds of elapsedRealtime within which a stopped recording can still be reopened.
     */
    private long MAX_NO_SIGNAL_RECOVERY_TIME = 1 * 60000;


    /**
     * A recording must last longer than this many milliseconds to be kept; otherwise StopRecording
     * deletes its row.
     */
    public static final long MIN_DURATION = 1*60000;

    public static final int WAITING = 0;
    public static final int RECORDING = 1;
    public static final int CLOSE_APP = 2;
    public static final int WAITING_GPS_LOSS = 3;


    /**
     * Because the state is static, constructing an engine also resets what the static getters
     * report.
     */
    public LogbookEngine(Context context) {
        mContext = context;
        mStatus = WAITING;
        mLastRecordedID = -1;
        mLastStopRecordingTime = 0;
        cleanValues();
    }

    /**
     * Copies the current recording into the mLast fields before cleanValues clears it; reversing
     * the order would make any resume read cleared values. elapsedRealtime is used so wall-clock
     * changes do not affect the recovery window.
     */
    private void setStopRecordingValues(int newStatus){
        mStatus = newStatus;
        mLastRecordedID = mRecordedID;
        mLastStopRecordingTime =  SystemClock.elapsedRealtime();
        mLastStartRecordTime = mStartRecordTime;
        mLastTrackDistMetre = mTrackDistMetre;
        cleanValues();
    }

    /**
     * The last fix position and the fix count are left alone. StartRecordingThread resets the
     * position, and a successful start resets the count.
     */
    private void cleanValues(){
        mRecordedID = -1;
        mStartRecordTime = 0;
        mTrackDistMetre =-1000000;
        mTrackDistKm = -1000000;
        mTrackDistNm = -1000000;
        mTrackDistSm = -1000000;
        mFET_forAveSpeed_milis = 0;
    }

    public void SetHandler(Handler handler){
            mHandlerProgress = handler;
        }

    public static int GetStatus(){
        return mStatus;
    }

    public static boolean GetSimEnabled(){
            return mEnableAutoSim;
        }

    public static long GetRecordedID(){
        return mRecordedID;
    }

    public static int GetRecordedFixes(){
        return mRecordedFixNum;
    }

    /**
     * Flight time in milliseconds since mStartRecordTime, or 0 while no start time is set.
     */
    public static long GetFET(){

        long ret = 0;

        if (mStartRecordTime != 0)
            ret = LogbookItem.GetNow(mTimeZone) - mStartRecordTime;

        return ret;
    }

    public void NewLocation(final Location location){
        switch (mStatus) {
            case WAITING:
                StartRecordingThread(location);
                break;
            case WAITING_GPS_LOSS:
                // Within the recovery window the previous row is reopened; after it, status
                // returns to WAITING and a fresh start is attempted with the same fix.
                if (continueRecordingAfterGPSSignalLoss()) {
                    continueRecordingThread(location);
                }
                else{
                    mStatus = WAITING;
                    StartRecordingThread(location);
                }
                break;
            case RECORDING:
                Record(location);
                break;
            default:
                break;
        }
    }

    public void DisableGPS(){
        switch (mStatus) {
            case WAITING:
                break;
            case RECORDING:
                break;
            default:
                break;
        }
    }

    /**
     * Acts as a toggle, but ManualStart and ManualFinish change nothing while automatic mode is
     * on.
     */
    public void ManualSwitch() {
            switch (mStatus){
                case WAITING:
                case WAITING_GPS_LOSS:
                    ManualStart();
                    break;
                case RECORDING:
                    ManualFinish();
                    break;
                default:
                    break;
        }
    }

    public void ManualStart(){
        if (!mAutoEnabled) {
            mManualEnable = true;
            // The minute-rounded time becomes the row's start time, while the exact time drives
            // GetFET and the minimum-duration check.
            mManualStartTime = LogbookItem.GetNowWithoutSeconds(mTimeZone);
            mStartRecordTime = LogbookItem.GetNow(mTimeZone);
        }

    }

    public static void ManualFinish(){
        if (!mAutoEnabled) {
            mManualEnable = false;
            mManualEndTime = LogbookItem.GetNowWithoutSeconds(mTimeZone);
        }
    }

    private boolean GetSimGPSAutoEnable(){
            // Automatic detection applies to real GPS whenever auto mode is on, and to the
            // simulator only if enableAutoSim is also set.
            return (mAutoEnabled && (!PositionSource.IsSimulatorActive() || (PositionSource.IsSimulatorActive() && mEnableAutoSim)));
        }

    private boolean TestStartRecording(Location location){
            switch (mStatus) {
                case WAITING:
                case WAITING_GPS_LOSS:
                    if (GetSimGPSAutoEnable()) {
                        // In auto mode a fix at or above the threshold starts recording; for
                        // example, 15 m/s passes a 50 km/h threshold of about 13.9 m/s.
                        if (location.getSpeed() >= mMinSpeed / 3.6f) {
                            return true;
                        }
                    } else {
                        if (mManualEnable) {
                            return true;
                        }
                    }
                // A waiting state whose condition is not met falls through here, so any status
                // other than the two waiting ones also gives false.
                default:
                    return false;
            }
        }

    private boolean TestFinishRecording(Location location) {
            if (GetSimGPSAutoEnable()) {
                // The same threshold ends the flight once speed drops strictly below it; in manual
                // mode the flag cleared by ManualFinish ends it.
                if (location.getSpeed() < mMinSpeed / 3.6f) {
                    return true;
                }
            } else {
                if (!mManualEnable) {
                    return true;
                }
            }
            return false;
        }


    private void continueRecordingThread(final Location location){
        if (!mIsInHeaderThread) {
            // Without a previous row id nothing happens, and the status stays WAITING_GPS_LOSS
            // until the recovery window runs out.
            if(mLastRecordedID != -1) {
                Thread CheckFilesThread = new Thread() {
                    public void run() {
                        mIsInHeaderThread = true;
                        // The fix must still meet the start condition; otherwise the engine gives
                        // up resuming and waits for a new start.
                        if (!TestStartRecording(location)) {
                            mIsInHeaderThread = false;
                            mStatus = WAITING;
                            return;
                        }
                        Logbook logBook = new Logbook();
                        if (logBook.OpenForReadOnly()) {
                            mHeader = logBook.GetLogbookItem(mLastRecordedID);
                            logBook.Close();
                            // The previous row could not be read, so a blank header replaces the
                            // null and the engine falls back to waiting.
                            if (mHeader == null) {
                                mHeader = new LogbookItem();
                                mStatus = WAITING;
                                mIsInHeaderThread = false;
                                return;
                            }
                            // Distance and start time are restored so totals and flight time
                            // continue across the gap. Because the last position is kept, the
                            // distance from the last fix before the loss to this fix is added.
                            mTrackDistMetre = mLastTrackDistMetre;
                            calculateTrackLength(location);
                            mStartRecordTime = mLastStartRecordTime;
                            mRecordedID = mLastRecordedID;
                            mStatus = RECORDING;
                            if(mEnableNotify){
                                MyPrefs.SendMessage(47, R.string.AutoLokbook_Reopen, mHandlerProgress, "");
                            }
                            mIsInHeaderThread = false;
                        } else {
                            mIsInHeaderThread = false;
                        }
                    }
                };
                CheckFilesThread.start();
            }
        }
    }

    private void StartRecordingThread(final Location location){

        // Clearing the last position keeps the first fix of a new flight from adding distance.
        mlastLatitude = -1000000;
        mlastLongitude = -1000000;

        if (!mIsInHeaderThread) {
            Thread CheckFilesThread = new Thread() {
                public void run() {
                    mIsInHeaderThread = true;
                    if (!TestStartRecording(location)) {
                        mIsInHeaderThread = false;
                        return;
                    }
                    mHeader = new LogbookItem();
                    // The row is marked as still recording with no landings; StopRecording later
                    // changes it to AUTO with one landing.
                    mHeader.mIssueType = LogbookItem.AUTO_RECORDING;
                    mHeader.mFrom = GetNearestAirportAbbreviation(NavigationEngine.currLatitude, NavigationEngine.currLongitude);
                    mHeader.mLandingsTotal = 0;
                    mHeader.mFlightTrackMetre = getFlightDistMetre();

                    if (mAutoEnabled) {
                        mHeader.mFromDateTime = LogbookItem.GetNowWithoutSeconds(mTimeZone);
                        mStartRecordTime = LogbookItem.GetNow(mTimeZone);
                        if(mAllowSaveTrack) {
                            if (mEnableNotify) {
                                MyPrefs.SendMessage(47, R.string.AutoLokbook_Start, mHandlerProgress,
                                        "");
                            } else {
                                if (mEnableNotify) {
                                    MyPrefs.SendMessage(47, R.string.AutoLokbook_Start1, mHandlerProgress, "");
                                }
                            }
                        }
                    }
                    else {
                        mHeader.mFromDateTime = mManualStartTime;
                    }
                    mHeader.mAircraft = AircraftItem.GetActiveAircraft(mContext);
                    if (mHeader.mAircraft == null) {
                        mHeader.mAircraft = new AircraftItem();
                    }
                    PilotItem.GetActivePilot(mHeader.mPilot1, mContext, 1);
                    PilotItem.GetActivePilot(mHeader.mPilot2, mContext, 2);
                    // Save(-1) inserts a row, and the header's id then becomes the recorded id
                    // used by track points and later updates. On failure the engine stays in
                    // WAITING, so the next fix tries again.
                    if (mHeader.Save(-1) == LogbookItem.NO_ERROR) {
                        mStatus = RECORDING;
                        mRecordedID = mHeader.mID;
                        mRecordedFixNum = 0;
                    }else{
                        setStopRecordingValues(WAITING);
                    }
                    mIsInHeaderThread = false;
                }
            };
            CheckFilesThread.start();
        }
    }

    private void Record(Location location){
            // Stop is checked first, so a fix that ends the flight adds no distance.
            if (TestFinishRecording(location)) {
                StopRecording(WAITING);
            } else {
                calculateTrackLength(location);
                if (CheckIfSaveUpdate())
                    UpdateLowBookRowThread(location);
            }
        }



    public void CloseApplication(int newStatus){
        // ManualFinish runs first so that, in manual mode, StopRecording reads a fresh end time.
        ManualFinish();
        StopRecording(newStatus);
    }

    public static boolean TimeToSaveOK(){
            // Strictly longer than MIN_DURATION: a flight started 90,000 ms ago passes, while one
            // started 60,000 ms ago does not.
            return (LogbookItem.GetNow(mTimeZone) - mStartRecordTime > MIN_DURATION);
        }

    public void StopRecording(final int newStatus) {
        // Only an active recording can be stopped; in any other state the call does nothing.
        if (mStatus != RECORDING)
            return;
        if (!mIsInHeaderThread) {
            Thread CheckFilesThread = new Thread() {
                public void run() {
                    mIsInHeaderThread = true;
                    mHeader.mTo = GetNearestAirportAbbreviation(NavigationEngine.currLatitude, NavigationEngine.currLongitude);
                    mHeader.mIssueType = LogbookItem.AUTO;
                    mHeader.mLandingsTotal = 1;
                    mHeader.mFlightTrackMetre = getFlightDistMetre();
                    if (mAutoEnabled) {
                        mHeader.mToDateTime = LogbookItem.GetNowWithoutSeconds(mTimeZone);
                    } else {
                        mHeader.mToDateTime = mManualEndTime;
                    }
                    // Both ends are whole minutes, so the duration is a multiple of 60,000 ms.
                    mHeader.mDurationTotal = mHeader.mToDateTime - mHeader.mFromDateTime;
                    if (TimeToSaveOK()) {
                        if (mHeader.Save(mHeader.mID) == LogbookItem.NO_ERROR) {
                            // If saving or deleting fails, the status stays RECORDING, so the next
                            // fix that meets the finish condition tries to stop again.
                            setStopRecordingValues(newStatus);
                            if(mEnableNotify) {
                                MyPrefs.SendMessage(47, R.string.AutoLokbook_Finalized, mHandlerProgress, "");
                            }
                        }
                    }else{
                        //Delete it
                        if(LogbookItem.Delete(mHeader.mID) == LogbookItem.NO_ERROR){
                            // A deleted row cannot be resumed, so a request to wait for signal
                            // recovery becomes plain WAITING.
                            if(newStatus == WAITING_GPS_LOSS){
                                setStopRecordingValues(WAITING);
                            }else {
                                setStopRecordingValues(newStatus);
                            }
                            if(mEnableNotify) {
                                MyPrefs.SendMessage(47, R.string.AutoLokbook_Deleted, mHandlerProgress, "");
                            }
                        }
                    }
                    mIsInHeaderThread = false;
                }
            };
            CheckFilesThread.start();
        }
    }

    private String GetNearestAirportAbbreviation(float latitude, float longitude){
            FIFDatabase fifDatabase = new FIFDatabase();
            // Returns an empty string when the database cannot be opened or no airport or runway
            // lies within APT_RANGE.
            if (!fifDatabase.Open(true, null))
                return "";
            NavItem nearest = fifDatabase.GetNearestAPTorRWYwithICAO(APT_RANGE, latitude, longitude);
            fifDatabase.Close();
            if (nearest == null)
                return "";
            return nearest.ICAOCode;
        }



    private boolean CheckIfSaveUpdate(){
        mActualDateTime = LogbookItem.GetNow(mTimeZone);
        // The 50 ms tolerance lets a fix that arrives slightly early still count: a 5 s interval
        // triggers at 4,950 ms. Because mLastSaveDateTime starts at 0, the first call always
        // triggers.
        if (mActualDateTime - mLastSaveDateTime >= mSaveInterval * 1000 - 50) {
            // mActualDateTime, read by the update thread, also becomes the timestamp of the stored
            // track point.
            mLastSaveDateTime = mActualDateTime;
            return true;
        }
        else
            return false;
    }

    private void UpdateLowBookRowThread(final Location location){
        if (mStatus != RECORDING)
            return;
        if (!mIsInHeaderThread) {
            Thread CheckFilesThread = new Thread() {
                public void run() {
                    mIsInHeaderThread = true;
                    mHeader.mToDateTime = LogbookItem.GetNowWithoutSeconds(mTimeZone);
                    mHeader.mDurationTotal = mHeader.mToDateTime - mHeader.mFromDateTime;
                    // The row's end time and duration are refreshed on each interval, so an
                    // interrupted flight keeps its latest length.
                    mHeader.Save(mHeader.mID);
                    if (mAllowSaveTrack) {
                        mRecordedFixNum++;
                        LogbookTrackItem lbt = new LogbookTrackItem();
                        lbt.mMainID = mRecordedID;
                        lbt.mLatitude = (float) location.getLatitude();
                        lbt.mLongitude = (float) location.getLongitude();
                        lbt.mDateTime = mActualDateTime;
                        if (PositionSource.IsSimulatorActive()) {
                            // With the simulator active, the corrected altitude is always used,
                            // whatever the altitude setting.
                            lbt.mAltitude_M = AltitudeEngine.GetCorrectedAltitude(1);
                        } else {
                            switch (mALTInUse) {
                                case ALT_GPS:
                                    lbt.mAltitude_M = AltitudeEngine.GetCorrectedAltitude(1);
                                    break;
                                case ALT_BARO_QNH:
                                    // Both barometric modes fall back to the corrected altitude
                                    // when no barometer is available.
                                    if (AltitudeEngine.IsBaroAvailable()) {
                                        lbt.mAltitude_M = AltitudeEngine.GetBaroAlt(1);
                                    }
                                    else{
                                        lbt.mAltitude_M = AltitudeEngine.GetCorrectedAltitude(1);
                                    }
                                    break;
                                case ALT_BARO_QNE:
                                    if (AltitudeEngine.IsBaroAvailable()) {
                                        lbt.mAltitude_M = AltitudeEngine.GetBaroAltQNE(1);
                                    }
                                    else{
                                        lbt.mAltitude_M = AltitudeEngine.GetCorrectedAltitude(1);
                                    }
                                    break;
                                default:
                                    // ALT_DEFAULT and any unrecognized setting use the uncorrected
                                    // altitude.
                                    lbt.mAltitude_M = AltitudeEngine.GetAltitude(1);
                            }
                        }

                        if (location.hasSpeed())
                            lbt.mSpeed_kmh = location.getSpeed()*3.6f;
                        lbt.Save();
                    }
                    mIsInHeaderThread = false;
                }
            };
            CheckFilesThread.start();
        }
    }

    public static boolean GetAutoEnabled(){
            return mAutoEnabled;
        }

    public static void LoadPreferences(SharedPreferences prefs){
            mEnableNotify = prefs.getBoolean("autoLogbookNotify", true);
            mAutoEnabled = prefs.getBoolean("autoLogbook", true);
            mEnableAutoSim = prefs.getBoolean("enableAutoSim", false);
            mAllowSaveTrack = prefs.getBoolean("saveLogbookTrack", true);
            // Number preferences are stored as strings; text that cannot be parsed throws
            // NumberFormatException.
            mMinSpeed = Float.valueOf(prefs.getString("autoLogbookMinSpeed1", "50"));
            mSaveInterval = Integer.valueOf(prefs.getString("logbookSaveInterval", "5"));
            // The values 0 to 3 correspond to the ALT_ constants used by the track-point writer.
            mALTInUse = Integer.valueOf(prefs.getString("logbookAltInUse", "0"));
        }

    private long getFlightDistMetre(){
            if (mTrackDistMetre == -1000000){
                return 0;
            }else {
                // Fractions of a metre are dropped, and the unset marker maps to 0.
                return (long) mTrackDistMetre;
            }
        }

    public static float getAverageSpeed(int speedUnit){
        if(mTrackDistKm==-1000000 || mFET_forAveSpeed_milis == 0)
            return -1000000;
        else{
            // Kilometres divided by hours: 30 km over 1,800,000 ms is 30 / 0.5 = 60 km/h, which is
            // then converted from unit 1 to the requested unit.
            double aveKmh = (mTrackDistKm)/(mFET_forAveSpeed_milis / (3600.0 * 1000.0));
            return (float) NavigationEngine.convertSpeed(aveKmh, 1, speedUnit);
        }
    }

    public static float getFlightTrackDistance(int distUnit){
        float returnDist;
        // Code 0 gives nautical miles, 1 kilometres and 2 statute miles; other codes, or a flight
        // with no distance yet, give the unset marker.
        switch (distUnit){
            case 0:
                returnDist = mTrackDistNm;
                break;
            case 1:
                returnDist = mTrackDistKm;
                break;
            case 2:
                returnDist = mTrackDistSm;
                break;
            default:
                returnDist = -1000000;
                break;
        }

        return returnDist;
    }

    private void calculateTrackLength(Location location) {

        // The first fix after a reset only stores its position; each later fix adds the distance
        // from the previous one.
        if(mlastLatitude != -1000000){
            if(mTrackDistMetre == -1000000)
                mTrackDistMetre = 0;
            mTrackDistMetre += NavigationEngine.GetDistanceBetween(mlastLatitude,
                    mlastLongitude, location.getLatitude(), location.getLongitude());
            mTrackDistKm = mTrackDistMetre / 1000.0f;
            mTrackDistNm = (float) NavigationEngine.convertDist(mTrackDistKm, 1, 0);
            mTrackDistSm = (float) NavigationEngine.convertDist(mTrackDistKm, 1, 2);
        }
        mlastLatitude = (float) location.getLatitude();
        mlastLongitude = (float) location.getLongitude();
        // Storing the flight time alongside the distance keeps getAverageSpeed's two inputs taken
        // at the same fix.
        mFET_forAveSpeed_milis = GetFET();
    }

    private boolean continueRecordingAfterGPSSignalLoss(){
        long currentTime = SystemClock.elapsedRealtime();
        // True only when less than 60,000 ms have passed since the last stop, measured on the same
        // monotonic clock.
        if(currentTime - mLastStopRecordingTime < MAX_NO_SIGNAL_RECOVERY_TIME){
            return true;
        }
        else{
            return false;
        }
    }

}
