/*
 * Runs on the UI thread after a LogbookLoadThread finishes. It closes the progress dialog, then
 * shows the error as a long toast or inserts the loaded entry into the list.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.LogbookEntry;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Runnable to be executed when logbook entry loading thread completes.
 */
public final class LogbookLoadDoneRunnable implements Runnable {
	final LogbookLoadThread thread;
	final OperationResult   result;

	public LogbookLoadDoneRunnable(LogbookLoadThread thread, OperationResult result) {
		this.thread = thread;
		this.result = result;
	}

	@Override
	public final void run() {
		ProgressDlg.dismissSafely(thread.progressDlg, thread.list);
		if (!result.isSuccess()) {
			InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.list, result.getMessage());
		} else {
			// The result's data holds the LogbookEntry set by the load thread, and isEdit is
			// passed through unchanged to insertEntry.
			LogbookList.insertEntry(thread.list, (LogbookEntry)result.getData(), thread.isEdit);
		}
	}
}
