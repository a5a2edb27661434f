/*
 * Runs on the UI thread after a list export: it closes the thread's progress dialog, then shows a
 * long toast with the exported message on success or the result's own message on failure.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportResultRunnable implements Runnable
{
	final ExportFlightPlanFileThread thread;
	final OperationResult result;

	public ExportResultRunnable(ExportFlightPlanFileThread t, OperationResult r)
	{
		thread=t;
		result=r;
	}
	@Override
	public final void run()
	{
		// The dialog is dismissed in both outcomes, before any toast appears.
		ProgressDlg.dismissSafely(thread.progressDlg, thread.activity);
		if (result.isSuccess())
			InfoDialogManager.showToastResource(thread.activity,
					R.string.dialogs_Exported,Toast.LENGTH_LONG);
		else
			InfoDialogManager.showToast(Toast.LENGTH_LONG,thread.activity,
					result.getMessage());
	}
}
