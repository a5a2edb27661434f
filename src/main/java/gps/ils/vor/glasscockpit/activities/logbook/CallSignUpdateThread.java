/*
 * Sets one call sign on the aircraft of logbook entries off the UI thread and writes each changed
 * entry back to the logbook database. It then posts a CallSignUpdateDoneRunnable with the outcome
 * to the list's UI thread. The result starts as OK and is replaced by an error when opening the
 * database or any write fails.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import aircraft.Aircraft;
import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Background thread to perform updating call sign for multiple logbook entries.
 */
public final class CallSignUpdateThread extends Thread {
	final LogbookList list;
	final int selected;
	final String newCallSign;
	final ProgressDlg progressDlg;

	public CallSignUpdateThread(LogbookList list, int selected, String newCallSign, ProgressDlg progressDlg) {
		this.list = list;
		this.selected = selected;
		this.newCallSign = newCallSign;
		this.progressDlg = progressDlg;
	}

	@Override
	public final void run() {
		OperationResult result = new OperationResult("", OperationResult.OK);

		LogbookDatabase database = new LogbookDatabase();
		if (database.openAndUpgrade(false)) {
			int count = LogbookList.getAdapter(list).getItemCount();
			LogbookItem item;
			Aircraft aircraft;
			String oldCsign;
			for (int j = 0; j < count; j++) {
				item = (LogbookItem) LogbookList.getAdapter(list).getItems().get(j);
				// With selected equal to -2, only selected entries change; any other value updates
				// every entry in the adapter.
				if ((selected == -2) &&
						!item.isSelected) {
					continue; /* We are restricted to selected entries, but this one is not selected */
				}
				/* Set the call sign */
				aircraft = item.logbook.aircraft;
				oldCsign = aircraft.callSign;
				aircraft.callSign = newCallSign;
				// A nonzero return counts as a failed write. The call sign in memory is restored
				// and the loop goes on, so the result keeps only the last failure.
				if (database.updateEntry(item.logbook, item.logbook.id) != 0) {
					/* Restore the old value */
					item.logbook.aircraft.callSign = oldCsign;
					result = new OperationResult(list.getString(R.string.dialogs_DatabaseWriteError), OperationResult.ERROR);
				}
			}
			database.closeDatabase();
		} else {
			result = new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
		}
		list.runOnUiThread(new CallSignUpdateDoneRunnable(this, result));
	}
}
