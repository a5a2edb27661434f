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
    final AutoLokbookController outer;

    public StatusChangeThread(AutoLokbookController this$0, int newStatus)
    {
        super();
        outer = this$0;
        this.newStatus = newStatus;
    }

    @Override
    public final void run()
    {
        // The flag is set before the header is touched and cleared only at the end of run(), so it
        // is true for the whole time this thread edits the header.
        AutoLokbookController.setInHeaderThread(outer, true);
        AutoLokbookController.getHeader(outer).dest = AutoLokbookController.findNearestAirportIcao(outer, UnitConverter.currLatitude, UnitConverter.currLongitude);
        AutoLokbookController.getHeader(outer).issueType = 3;
        AutoLokbookController.getHeader(outer).landingsTotal = 1;
        AutoLokbookController.getHeader(outer).flightTrackMetre = AutoLokbookController.getTrackDistanceMetres(outer);
        if(AutoLokbookController.isAutoMode())
            AutoLokbookController.getHeader(outer).landingTime = LogbookEntry.getCurrentMinuteMillis(AutoLokbookController.getTimeZone());
        else
            AutoLokbookController.getHeader(outer).landingTime = AutoLokbookController.getManualEndTime();
        // Derived from the landing time just stored, so it has to follow the branch above; both
        // times are in milliseconds, e.g. a landing at 5,400,000 after a takeoff at 1,800,000
        // gives 3,600,000.
        AutoLokbookController.getHeader(outer).durationTotal = AutoLokbookController.getHeader(outer).landingTime - AutoLokbookController.getHeader(outer).takeoffTime;
        // Long enough flights are saved; shorter ones are removed from the database, not kept.
        if(AutoLokbookController.hasRecordedMinDuration())
        {
            // Recording stops only when saveEntry returns 0; on any other result the status stays
            // unchanged.
            if(AutoLokbookController.getHeader(outer).saveEntry(AutoLokbookController.getHeader(outer).id) == 0)
            {
                AutoLokbookController.stopRecording(outer, newStatus);
                if(AutoLokbookController.isNotifyEnabled())
                    MessageSender.sendProgressMessage(47, R.string.AutoLokbook_Finalized, outer.handlerProgress, "");
            }
        } else
        {
            long id = AutoLokbookController.getHeader(outer).id;
            LogbookDatabase db = new LogbookDatabase();
            // Starts as an error, so a database that fails to open counts as a failed delete and
            // recording is not stopped.
            int dbError = 1;
            if(db.openAndUpgrade(false))
            {
                // Fewer than one deleted row is treated as failure.
                dbError = db.deleteEntry(id, true) <= 0 ? 1 : 0;
                db.closeDatabase();
            }
            if(dbError == 0)
            {
                // status 3 is replaced by 0 once the entry has been deleted
                if(newStatus == 3)
                    AutoLokbookController.stopRecording(outer, 0);
                else
                    AutoLokbookController.stopRecording(outer, newStatus);
                if(AutoLokbookController.isNotifyEnabled())
                    MessageSender.sendProgressMessage(47, R.string.AutoLokbook_Deleted, outer.handlerProgress, "");
            }
        }
        AutoLokbookController.setInHeaderThread(outer, false);
    }
}
