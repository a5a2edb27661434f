package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Listener to handle confirmation of deletion of multiple logbook entries.
 *
 */
public final class DeleteAllConfirmListener implements ResultCallback {
	final LogbookList list;

	public DeleteAllConfirmListener(LogbookList list) {
		this.list = list;
	}

	@Override
	public final void onResult(String ignore) {
		// The confirmation text is ignored; the current selection decides what is deleted.
		LogbookList.deleteSelected(list);
	}
}
