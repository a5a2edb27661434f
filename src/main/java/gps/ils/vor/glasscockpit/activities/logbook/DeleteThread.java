/*
 * Deletes the logbook entry at one list position through LogbookList.deleteEntry off the UI
 * thread. It then hands the result to a DeleteDoneRunnable on the UI thread, which updates the
 * list.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Background thread to perform delete of a logbook entry.
 */
public final class DeleteThread extends Thread {
	final LogbookList list;
	final int position;
	final ProgressDlg progressDlg;

	public DeleteThread(LogbookList list, int position, ProgressDlg progressDlg) {
		this.list = list;
		this.position = position;
		this.progressDlg = progressDlg;
	}

	@Override
	public final void run() {
		OperationResult result = LogbookList.deleteEntry(list, position);
		list.runOnUiThread(new DeleteDoneRunnable(this, result));
	}
}
