package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Posted to the UI thread when the import thread finishes, to report its result.
 */
public final class ActionHandler implements Runnable {

	final FileImportThread thread;
	final OperationResult result;
	
	public ActionHandler(FileImportThread thread, OperationResult result) {
		this.thread = thread;
		this.result = result;
	}

	@Override
	public final void run() {
		ProgressDlg.dismissSafely(thread.progressDlg, thread.list);
		// Code 0 means success: selected items are removed. Otherwise the message is shown; the
		// list reloads in both cases.
		if (result.getCode() == 0) {
			NavItemList.getAdapter(thread.list).removeSelectedItems();
		} else {	
			InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.list, result.getMessage());
		}
		thread.list.loadList(false, null, null);
	}
}
