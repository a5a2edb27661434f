/*
 * Runs off the UI thread to decide whether logbook recording should resume at the given location.
 * If it should, it reads the last recorded entry from a read-only database and restores the
 * tracker's static distance and start-time counters from their last values. It then sets status to
 * 1 and can post a reopen progress message. The controller's inHeaderThread flag is set while the
 * work runs.
 */
package gps.ils.vor.glasscockpit.tools;

import android.location.Location;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import aircraft.LogbookDatabase;

/**
 * Autolokbook database access thread
 */
public final class AutoLokbookThread extends Thread
{
	final LogbookTracker controller;
	final Location location;

	public AutoLokbookThread(LogbookTracker controller, Location location)
	{
		this.controller = controller;
		this.location = location;
	}

	@Override
	public final void run()
	{
		controller.inHeaderThread = true;
		// If recording should not start, the flag is cleared and status goes to 0 before any
		// database access.
		if (controller.shouldStartRecording(location)==false) {
			controller.inHeaderThread = false;
			LogbookTracker.status = 0;
			return;
		}
		LogbookDatabase database = new LogbookDatabase();
		if (database.openReadOnly()==false) return;
		controller.header = database.getEntry(LogbookTracker.lastRecordedId);
		database.closeDatabase();
		// With no stored entry, the tracker gets a fresh empty header and status 0 instead of
		// resuming.
		if (controller.header == null) {
			controller.header = new LogbookEntry();
			LogbookTracker.status = 0;
			controller.inHeaderThread = false;
			return;
		}
		// The stored distance is restored before updateTrackDistance is called with the current
		// location.
		LogbookTracker.trackDistMetre = LogbookTracker.lastTrackDistMetre;
		controller.updateTrackDistance(location);
		LogbookTracker.startRecordTime = LogbookTracker.lastStartRecordTime;
		LogbookTracker.status = 1;
		if (LogbookTracker.notifyEnabled)
			AppUtils.sendProgressMessage(47, R.string.AutoLokbook_Reopen, controller.handlerProgress, "");
		controller.inHeaderThread = false;
	}
}
