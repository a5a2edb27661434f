package gps.ils.vor.glasscockpit.activities.flightplan;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Reports the outcome of a list-screen export: a short "exported" toast on success, the error text
 * otherwise.
 */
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
		ProgressDlg.dismissSafely(thread.progressDlg, thread.activity);
		if (result.isSuccess())
			InfoDialogManager.showToastResource(thread.activity,
					R.string.dialogs_Exported,1);
		else
			InfoDialogManager.showToast(1,thread.activity,
					result.getMessage());
	}
}
