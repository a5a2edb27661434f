package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.DateTimeCallback;
import gps.ils.vor.glasscockpit.tools.AppUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Implementation of the callback interface for selection the filtering start filter.
 *
 */
public final class FromFilterListener implements DateTimeCallback {
	final LogbookList list;

	public FromFilterListener(LogbookList list) {
		this.list = list;
	}

	/** This is called if the UTC/local time mode is changed */
	@Override
	public final void onUtcChanged(boolean utc) {
		// The flag carries the UTC/local mode choice.
		list.setUtcMode(utc);
	}

	/** The milliseconds are since the epoch (as from java.util.Date.getTime()). */
	@Override
	public final void onDateTimeSet(long milliseconds) {
		// The calendar uses GMT when the list shows UTC, otherwise the device zone, so the button
		// text matches the list.
		Calendar cal = Calendar.getInstance((LogbookList.getAdapter(list).isShowUtc() ?
				TimeZone.getTimeZone("GMT"):TimeZone.getDefault()));
		// The filter is stored before the label and refresh, so the refresh below already uses the
		// new start.
		LogbookList.setFromFilter(list, milliseconds);
		cal.setTimeInMillis(milliseconds);
		((Button)list.findViewById(R.id.fromFilter)).setText(AppUtils.formatDate(cal));
		list.refreshList(null, false);
	}
}
