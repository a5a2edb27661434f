/*
 * Passes the registration picked from the list to LogbookList.startUpdatingEntry, along with a
 * fixed selection value.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// This listener takes care of aircraft registration assignment for entries.
public final class RegistrationChoiceListener implements RangeListener
{
	// Source objects
	final LogbookList logbookList;
	final int selected;
	final String[] allRegistrations;

	public RegistrationChoiceListener(LogbookList list, String[] registrations)
	{
		logbookList = list;
		// Always -2; it is passed unchanged to startUpdatingEntry.
		selected = -2;
		allRegistrations = registrations;
	}

	@Override public final void onRangeChanged(int selIndex, int port)
	{
		LogbookList.startUpdatingEntry(logbookList, selected, allRegistrations[selIndex]);
	}

}
