/*
 * Runs on the UI thread after a CallSignUpdateThread finishes. It closes that thread's progress
 * dialog and shows a long toast only when the update reported an error. It then clears the
 * selection whether or not the update succeeded.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Runnable on UI thread to display completion of updating call sign for multiple logbook entries.
 */
public final class CallSignUpdateDoneRunnable implements Runnable {
	final CallSignUpdateThread thread;
	final OperationResult      finalResult;

	public CallSignUpdateDoneRunnable(CallSignUpdateThread thread, OperationResult result) {
		this.thread = thread;
		this.finalResult = result;
	}

	@Override
	public final void run() {
		ProgressDlg.dismissSafely(thread.progressDlg, thread.list);
		if (!finalResult.isSuccess()) {
			InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.list, finalResult.getMessage());
		}
		/* We also deselect all */
		LogbookList.getAdapter(thread.list).setAllSelected(false);
		// Passes the recount rather than a literal zero, so the selection layout matches the
		// adapter after clearing.
		thread.list.updateSelectionLayout(LogbookList.getAdapter(thread.list).countSelected());
	}
}
