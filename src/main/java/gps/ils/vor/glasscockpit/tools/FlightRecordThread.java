/*
 * A background thread that closes a flight's logbook entry at landing and, when track saving is
 * allowed, appends one final track point for the given location. While it runs it raises the
 * tracker's in-header-thread flag and lowers it after the track work. The header gets the current
 * minute as its landing time and a total duration measured from takeoff, and is saved under its id
 * before any track point is written.
 */
package gps.ils.vor.glasscockpit.tools;

import android.location.Location;

import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.location.PositionSource;
import aircraft.LogbookDatabase;
import aircraft.TrackPoint;

public final class FlightRecordThread extends Thread {
    final LogbookTracker controller;
    final Location location;
    
    public FlightRecordThread(final LogbookTracker autoLokbookController, final Location location) {
        controller = autoLokbookController;
        this.location = location;
    }
    
    @Override
    public final void run() {
        LogbookTracker.setInHeaderThread(controller, true);
        LogbookTracker.getHeader(controller).landingTime = LogbookEntry.getCurrentMinuteMillis(LogbookTracker.getTimeZone());
        // The duration is the difference of the two header times, so takeoffTime must already be
        // set.
        LogbookTracker.getHeader(controller).durationTotal = LogbookTracker.getHeader(controller).landingTime - LogbookTracker.getHeader(controller).takeoffTime;
        LogbookTracker.getHeader(controller).saveEntry(LogbookTracker.getHeader(controller).id);
        if (LogbookTracker.isAllowSaveTrack()) {
            // The fix counter is increased before the point is built and regardless of whether the
            // insert later succeeds.
            LogbookTracker.setRecordedFixNum(LogbookTracker.getRecordedFixCount() + 1);
            final TrackPoint trackPoint = new TrackPoint();
            trackPoint.mMainID = LogbookTracker.getRecordedTrackId();
            trackPoint.mLatitude = (float)location.getLatitude();
            trackPoint.mLongitude = (float)location.getLongitude();
            trackPoint.mDateTime = LogbookTracker.getActualDateTime(controller);
            // In simulation the GPS altitude is used whatever altitude source is selected.
            if (PositionSource.isSimActive()) {
                trackPoint.mAltitude_M = AirDataHelper.getGpsAltitude(1);
            }
            else {
                // Source 1 uses GPS, 2 uses baro altitude and 3 uses get1013Altitude. Sources 2
                // and 3 fall back to GPS when the barometer is not usable, and any other value
                // uses getAltitude.
                switch (LogbookTracker.getAltInUse()) {
                    default: {
                        trackPoint.mAltitude_M = AirDataHelper.getAltitude(1);
                        break;
                    }
                    case 1: {
                        trackPoint.mAltitude_M = AirDataHelper.getGpsAltitude(1);
                        break;
                    }
                    case 2: {
                        if (AirDataHelper.isBaroUsable()) {
                            trackPoint.mAltitude_M = AirDataHelper.getBaroAltitude(1);
                            break;
                        }
                        trackPoint.mAltitude_M = AirDataHelper.getGpsAltitude(1);
                        break;
                    }
                    case 3: {
                        if (AirDataHelper.isBaroUsable()) {
                            trackPoint.mAltitude_M = AirDataHelper.get1013Altitude();
                            break;
                        }
                        trackPoint.mAltitude_M = AirDataHelper.getGpsAltitude(1);
                        break;
                    }
                }
            }
            if (location.hasSpeed()) {
                // Location speed is in m/s, so 50 m/s is stored as 180 km/h; without speed the
                // field keeps its default.
                trackPoint.mSpeed_kmh = location.getSpeed() * 3.6f;
            }
            // A fresh database is opened for this one point and closed afterwards; if opening
            // fails, the point is dropped without notice.
            final LogbookDatabase logbookDatabase = new LogbookDatabase();
            if (logbookDatabase.openAndUpgrade(false)) {
                logbookDatabase.insertTrackPoint(trackPoint);
                logbookDatabase.closeDatabase();
            }
        }
        LogbookTracker.setInHeaderThread(controller, false);
    }
}
