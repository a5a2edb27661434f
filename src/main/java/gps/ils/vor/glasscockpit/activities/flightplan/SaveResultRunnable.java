/*
 * Runs on the UI thread after a save: it dismisses the progress dialog, stays silent on success
 * and shows the error as a long toast on failure.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class SaveResultRunnable implements Runnable
{
	final SaveFlightPlanThread thread;
	final OperationResult result;

	public SaveResultRunnable(SaveFlightPlanThread t, OperationResult r)
	{
		thread=t;
		result=r;
	}
	@Override
	public final void run()
	{
		ProgressDlg.dismissSafely(thread.progressDlg, thread.activity);
		// The dialog is dismissed before this check, so it closes in both outcomes.
		if (result.isSuccess()) return;
		InfoDialogManager.showToast(Toast.LENGTH_LONG,thread.activity,result.getMessage());
	}
}
