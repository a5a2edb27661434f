/*
 * Runs on its own thread to finish the current flight's logbook header. It fills in the
 * destination, landings, track length, landing time and duration from tracker state. It then
 * either saves the entry or, when the minimum recorded duration has not been reached, deletes it
 * from the logbook database. Recording is stopped with the requested status only after the save or
 * delete succeeds, and a progress message is then sent through the tracker's handler if
 * notifications are enabled. The tracker's in-header-thread flag stays raised for the whole run.
 */
package gps.ils.vor.glasscockpit.tools;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;

/**
 * Closes the current logbook entry in the background: saves it, or deletes it from the logbook database.
 */
public final class StatusChangeThread extends Thread
{
    final int newStatus;
    final LogbookTracker tracker;

    public StatusChangeThread(LogbookTracker tracker, int newStatus)
    {
        super();
        this.tracker = tracker;
        this.newStatus = newStatus;
    }

    @Override
    public final void run()
    {
        LogbookTracker.setInHeaderThread(tracker, true);
        // The destination is the airport nearest to the current position when the thread runs.
        LogbookTracker.getHeader(tracker).dest = LogbookTracker.findNearestAirportIcao(tracker, NavigationState.currLatitude, NavigationState.currLongitude);
        LogbookTracker.getHeader(tracker).issueType = 3;
        LogbookTracker.getHeader(tracker).landingsTotal = 1;
        LogbookTracker.getHeader(tracker).flightTrackMetre = LogbookTracker.getTrackDistanceMetres(tracker);
        // In auto mode the landing time is the current minute in the tracker's time zone;
        // otherwise it is the manually entered end time.
        if(LogbookTracker.isAutoMode())
            LogbookTracker.getHeader(tracker).landingTime = LogbookEntry.getCurrentMinuteMillis(LogbookTracker.getTimeZone());
        else
            LogbookTracker.getHeader(tracker).landingTime = LogbookTracker.getManualEndTime();
        LogbookTracker.getHeader(tracker).durationTotal = LogbookTracker.getHeader(tracker).landingTime - LogbookTracker.getHeader(tracker).takeoffTime;
        if(LogbookTracker.hasRecordedMinDuration())
        {
            // Only a result of 0 counts as success; on any other result recording is not stopped
            // and no message is sent.
            if(LogbookTracker.getHeader(tracker).saveEntry(LogbookTracker.getHeader(tracker).id) == 0)
            {
                LogbookTracker.stopRecording(tracker, newStatus);
                if(LogbookTracker.isNotifyEnabled())
                    AppUtils.sendProgressMessage(47, R.string.AutoLokbook_Finalized, tracker.handlerProgress, "");
            }
        } else
        {
            long id = LogbookTracker.getHeader(tracker).id;
            LogbookDatabase db = new LogbookDatabase();
            // The error flag starts at 1, so a database that fails to open counts as a failed
            // delete, and a delete result of 0 or less also counts as failure.
            int dbError = 1;
            if(db.openAndUpgrade(false))
            {
                dbError = db.deleteEntry(id, true) <= 0 ? 1 : 0;
                db.closeDatabase();
            }
            if(dbError == 0)
            {
                // status 3 is replaced by 0 once the entry has been deleted
                if(newStatus == 3)
                    LogbookTracker.stopRecording(tracker, 0);
                else
                    LogbookTracker.stopRecording(tracker, newStatus);
                if(LogbookTracker.isNotifyEnabled())
                    AppUtils.sendProgressMessage(47, R.string.AutoLokbook_Deleted, tracker.handlerProgress, "");
            }
        }
        LogbookTracker.setInHeaderThread(tracker, false);
    }
}
