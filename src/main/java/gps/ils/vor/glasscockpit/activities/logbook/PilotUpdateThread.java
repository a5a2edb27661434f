/*
 * Sets both pilots on logbook entries off the UI thread and writes each changed entry back to the
 * logbook database. It then posts a PilotUpdateDoneRunnable with the outcome to the list's UI
 * thread. The result starts as OK and is replaced by an error when opening the database or any
 * write fails.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import aircraft.LogbookDatabase;
import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Background thread to perform updating pilot for multiple logbook entries.
 */
public final class PilotUpdateThread extends Thread {
	final LogbookList list;
	final int selected;
	final Pilot newPilot1;
	final Pilot newPilot2;
	final ProgressDlg progressDlg;

	public PilotUpdateThread(LogbookList list, int selected, Pilot newPilot1, Pilot newPilot2, ProgressDlg progressDlg) {
		this.list = list;
		this.selected = selected;
		this.newPilot1 = newPilot1;
		this.newPilot2 = newPilot2;
		this.progressDlg = progressDlg;
	}

	@Override
	public final void run() {
		OperationResult result = new OperationResult("", OperationResult.OK);

		LogbookDatabase database = new LogbookDatabase();
		if (database.openAndUpgrade(false)) {
			int count = LogbookList.getAdapter(list).getItemCount();
			LogbookItem item;
			Pilot oldPilot1;
			Pilot oldPilot2;
			for (int j = 0; j < count; j++) {
				item = (LogbookItem) LogbookList.getAdapter(list).getItems().get(j);
				// With selected equal to -2, as PilotFilterListener passes, only selected entries
				// change; any other value updates every entry in the adapter.
				if ((selected == -2) &&
						!item.isSelected) {
					continue; /* We are restricted to selected entries, but this one is not selected */
				}
				/* Set the pilots */
				oldPilot1 = item.logbook.pilot1;
				oldPilot2 = item.logbook.pilot2;
				item.logbook.pilot1 = newPilot1;
				item.logbook.pilot2 = newPilot2;
				// A nonzero return counts as a failed write. Both pilots are restored in memory
				// and the loop goes on, so the result keeps only the last failure.
				if (database.updateEntry(item.logbook, item.logbook.id) != 0) {
					/* Restore the old value */
					item.logbook.pilot1 = oldPilot1;
					item.logbook.pilot2 = oldPilot2;
					result = new OperationResult(list.getString(R.string.dialogs_DatabaseWriteError), OperationResult.ERROR);
				}
			}
			database.closeDatabase();
		} else {
			result = new OperationResult(list.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
		}
		list.runOnUiThread(new PilotUpdateDoneRunnable(this, result));
	}
}
