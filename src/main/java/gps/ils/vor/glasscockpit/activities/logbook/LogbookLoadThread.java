/*
 * Reads one logbook entry by id from the logbook database off the UI thread and posts the result
 * to a LogbookLoadDoneRunnable on the UI thread. isEdit is carried along only for that runnable.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * A thread to load one logbook entry
 */
public final class LogbookLoadThread extends Thread {
	final LogbookList list;
	final long id;
	final ProgressDlg progressDlg;
	final boolean isEdit;

	public LogbookLoadThread(LogbookList list, long id, ProgressDlg dlg, boolean isEdit) {
		this.list = list;
		this.id = id;
		this.progressDlg = dlg;
		this.isEdit = isEdit;
	}

	@Override
	public final void run() {
		OperationResult result;
		LogbookDatabase database = new LogbookDatabase();
		if (!database.openAndUpgrade(false)) {
			result = new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
		} else {
			LogbookEntry entry = database.getEntry(id);
			// The database is closed as soon as the entry is read. A null entry is reported as an
			// internal error rather than as a database error.
			database.closeDatabase();
			result = entry == null ? new OperationResult(list.getString(R.string.error_Internal), OperationResult.ERROR)
					: new OperationResult(0, "", entry);
		}
		list.runOnUiThread(new LogbookLoadDoneRunnable(this, result));
	}
}
