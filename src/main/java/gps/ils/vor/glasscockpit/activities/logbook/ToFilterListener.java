package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.DateTimeCallback;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Implementation of the callback interface for selection the filtering end filter.
 *
 */
public final class ToFilterListener implements DateTimeCallback {
	final LogbookList list;

	public ToFilterListener(LogbookList list) {
		this.list = list;
	}

	/** This is called if the UTC/local time mode is changed */
	@Override
	public final void onUtcChanged(boolean utc) {
		list.setUtcMode(utc);
	}

	/** The milliseconds are since the epoch (as from java.util.Date.getTime()). */
	@Override
	public final void onDateTimeSet(long milliseconds) {
		// Same zone choice as the list's UTC setting, so the shown end date matches the entries.
		Calendar cal = Calendar.getInstance((LogbookList.getAdapter(list).isShowUtc() ?
				TimeZone.getTimeZone("GMT"):TimeZone.getDefault()));
		// The end filter is stored before refreshing, so the refreshed list already applies it.
		LogbookList.setToFilter(list, milliseconds);
		cal.setTimeInMillis(milliseconds);
		((Button)list.findViewById(R.id.toFilter)).setText(AppUtils.formatDate(cal));
		list.refreshList(null, false);
	}
}
