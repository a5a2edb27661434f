/*
 * Takes the landing time picked for LogbookEdit, stores it in the edited item and shows it on the
 * to-date and to-time buttons. Switching between UTC and local time reloads the time settings.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.DateTimeCallback;

/**
 * Listener for handling landing time selection
 */
public final class LandingTimeListener implements DateTimeCallback {

	final LogbookEdit edit;

	public LandingTimeListener(LogbookEdit edit) {
		this.edit = edit;
	}

	@Override
	public final void onUtcChanged(boolean utc) {
		LogbookEdit.reloadTimeSettings(edit, utc);
	}

	@Override
	public final void onDateTimeSet(long time) {
		// Time in milliseconds since 1970
		LogbookEdit.getLogBookItem(edit).landingTime = time;
		edit.setDateTimeButtons(LogbookEdit.getLogBookItem(edit).landingTime, (Button) edit.findViewById(R.id.toDate),
				(Button) edit.findViewById(R.id.toTime));
		// Runs after the item holds the new landing time, so the total is computed from that time.
		LogbookEdit.updateDurationTotal(edit);
	}
}
