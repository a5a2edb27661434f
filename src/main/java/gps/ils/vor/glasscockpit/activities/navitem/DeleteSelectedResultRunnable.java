/*
 * UI-thread step that closes the delete thread's progress dialog and applies its OperationResult
 * to the adapter or shows its message.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Posted to the UI thread when the delete thread finishes, to report its result.
 */
public final class DeleteSelectedResultRunnable implements Runnable {

	final DeleteSelectedThread thread;
	final OperationResult result;
	
	public DeleteSelectedResultRunnable(DeleteSelectedThread thread, OperationResult result) {
		this.thread = thread;
		this.result = result;
	}

	@Override
	public final void run() {
		// The dialog is closed before either branch runs, so it does not stay open after a
		// failure.
		ProgressDlg.dismissSafely(thread.progressDlg, thread.list);
		// Code 0 means success: selected items are removed. Otherwise the message is shown; the
		// list reloads in both cases.
		if (result.getCode() == 0) {
			NavItemList.getAdapter(thread.list).removeSelectedItems();
		} else {	
			InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.list, result.getMessage());
		}
		// loadList runs after either branch, with the same false and two nulls that the filter
		// cancel path passes.
		thread.list.loadList(false, null, null);
	}
}
