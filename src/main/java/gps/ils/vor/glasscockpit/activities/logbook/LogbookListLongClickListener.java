/*
 * A long click plays long-tap feedback, clears the list filters and reloads the list, consuming
 * the event.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * LogbookList long click listener
 *
 */
public final class LogbookListLongClickListener implements View.OnLongClickListener {

	final LogbookList list;

	public LogbookListLongClickListener(LogbookList list) {
		this.list = list;
	}

	@Override
	public final boolean onLongClick(View v) {
		AppUtils.playLongTapFeedback(list, 100);
		// Filters are reset before the refresh so the reload uses the cleared filters.
		list.resetFilters();
		list.refreshList(null, false);
		return true;
	}
}
