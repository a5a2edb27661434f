/*
 * Background worker for deleting the selected list items. Run calls
 * AirspaceList.deleteSelectedItems off the UI thread, then hands the result and this thread to a
 * DeleteSelectedDoneRunnable posted to the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Runs the list operation off the UI thread and reports the result back on it.
 */
public final class DeleteSelectedThread extends Thread
{
	final AirspaceList list;
	final ProgressDlg progressDlg;

	/**
	 * The progress dialog is only held so that the done runnable can dismiss it. This thread never
	 * touches it.
	 */
	public DeleteSelectedThread(AirspaceList list, ProgressDlg progressDlg)
	{ super(); this.list = list; this.progressDlg = progressDlg; }

	@Override
	public void run()
	{
		// The list operation runs here, off the UI thread; its result is then handed to the UI
		// thread.
		OperationResult res = AirspaceList.deleteSelectedItems(list);

		// Views and dialogs may only be touched on the UI thread, so the result is posted there.
		list.runOnUiThread(new DeleteSelectedDoneRunnable(this, res));
	}
}
