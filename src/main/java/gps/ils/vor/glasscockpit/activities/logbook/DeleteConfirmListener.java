package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Listener to handle confirmation of deletion of a logbook entry.
 *
 */
public final class DeleteConfirmListener implements ResultCallback {
	final LogbookList list;
	final int pos;

	public DeleteConfirmListener(LogbookList list, int pos) {
		this.list = list;
		this.pos = pos;
	}

	@Override
	public final void onResult(String ignore) {
		// The confirmation text is ignored; only the stored position decides which entry is
		// deleted.
		LogbookList.startDeletingEntry(list, pos);
	}
}
