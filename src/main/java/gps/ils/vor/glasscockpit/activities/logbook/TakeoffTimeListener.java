/*
 * Takes the takeoff time picked for LogbookEdit, stores it in the edited item and shows it on the
 * from-date and from-time buttons. Switching between UTC and local time reloads the time settings.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.DateTimeCallback;

/**
 * Listener for handling takeoff time selection
 */
public final class TakeoffTimeListener implements DateTimeCallback {

	final LogbookEdit edit;

	public TakeoffTimeListener(LogbookEdit edit) {
		this.edit = edit;
	}

	@Override
	public final void onUtcChanged(boolean utc) {
		LogbookEdit.reloadTimeSettings(edit, utc);
	}

	@Override
	public final void onDateTimeSet(long time) {
	    // Time in milliseconds since 1970
		LogbookEdit.getLogBookItem(edit).takeoffTime = time;
		edit.setDateTimeButtons(LogbookEdit.getLogBookItem(edit).takeoffTime,
				(Button) edit.findViewById(R.id.fromDate),
				(Button) edit.findViewById(R.id.fromTime));
		// Runs after the item holds the new takeoff time, so the total is computed from that time.
		LogbookEdit.updateDurationTotal(edit);
	}
}
