/*
 * Runs on the UI thread after a DeleteThread finishes. It closes the progress dialog, then either
 * shows the error as a long toast or removes the deleted row from the list.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Runnable to be executed when logbook entry delete completes.
 */
public final class DeleteDoneRunnable implements Runnable {
	final DeleteThread      thread;
	final OperationResult   result;

	public DeleteDoneRunnable(DeleteThread thread, OperationResult result) {
		this.thread = thread;
		this.result = result;
	}

	@Override
	public final void run() {
		ProgressDlg.dismissSafely(thread.progressDlg, thread.list);
		if (!result.isSuccess()) {
			InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.list, result.getMessage());
		} else {
			// The row leaves the adapter only after the delete succeeded, and notifyItemRemoved
			// refreshes just that position.
			LogbookList.getAdapter(thread.list).getItems().remove(thread.position);
			LogbookList.getAdapter(thread.list).notifyItemRemoved(thread.position);
		}
	}
}
