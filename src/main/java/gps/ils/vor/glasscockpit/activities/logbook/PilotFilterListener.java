package gps.ils.vor.glasscockpit.activities.logbook;

import aircraft.Pilot;
import gps.ils.vor.glasscockpit.dialogs.OptionalHandler;

/**
 * Callback that sets the chosen pilots on the selected logbook entries.
 *
 */
public final class PilotFilterListener implements OptionalHandler {
	final LogbookList list;
	final int         selected; /* -2: only the selected entries are updated */

	public PilotFilterListener(LogbookList list) {
		this.list = list;
		// Always -2, so the pilot update touches only the selected entries.
		this.selected = -2;
	}

	public final void onPilotsSelected(Pilot pilot1, Pilot pilot2) {
		LogbookList.startUpdatingPilots(list, selected, pilot1, pilot2);
	}
}
