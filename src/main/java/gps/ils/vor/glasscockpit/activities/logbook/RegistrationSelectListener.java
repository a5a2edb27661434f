/*
 * Sets the list's aircraft filter to the call sign of the picked aircraft summary, taken from the
 * array at the chosen index.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.tools.AppUtils;

// This listener takes care of aircraft registration selection
public final class RegistrationSelectListener implements RangeListener
{
	// Source objects
	final LogbookList logbookList;
	final LogbookDatabase.AircraftSummary[] items;

	public RegistrationSelectListener(LogbookList list, LogbookDatabase.AircraftSummary[] summaries)
	{
		logbookList = list;
		items = summaries;
	}

	@Override public final void onRangeChanged(int selIndex, int port)
	{
		// A null or empty call sign is swapped for a fixed marker string, so the filter is never
		// set to an empty value.
		logbookList.setAircraftFilter(AppUtils.isNullOrEmpty(items[selIndex].callSign) ? "#^@." : items[selIndex].callSign);
	}
}
