package gps.ils.vor.glasscockpit.activities.logbook;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Applies the pilot chosen from the list as the pilot filter.
 */

public final class PilotChoiceListener implements RangeListener {
	final LogbookList list;
	final LogbookDatabase.PilotName[] items;

	public PilotChoiceListener(LogbookList list, LogbookDatabase.PilotName[] items) {
		this.list = list;
		this.items = items;
	}

	@Override
	public final void onRangeChanged(int firstItem, int count) {
		String name;
		String surname;
		// firstItem is used as an index into items and must lie within its bounds; count is not
		// used.
		name = items[firstItem].name;
		surname = items[firstItem].surname;
		// Only a pilot whose name and surname are both empty gets the placeholder; one empty part
		// alone is kept as is.
		if (name.isEmpty() && surname.isEmpty()) {
			/* Pilot without a name: show the unknown label */
			name = list.getString(R.string.dialogs_Unknown);
			surname = "#^@."; /* Marker surname for the unnamed pilot */
		}
		LogbookList.setPilotFilter(list, name, surname);
	}
}
