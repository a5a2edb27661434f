/*
 * Runs on the UI thread after ExportFlightPlanThread. It closes the progress dialog, then on
 * success sends the written file through AppUtils.sendFile with the MIME type for the thread's
 * format. On failure it shows the result message as a long toast.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Toast;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.io.File;

public final class ShareEditResultRunnable implements Runnable
{
	final ExportFlightPlanThread thread;
	final OperationResult result;

	public ShareEditResultRunnable(ExportFlightPlanThread t, OperationResult r)
	{
		thread=t;
		result=r;
	}
	@Override
	public final void run()
	{
		ProgressDlg.dismissSafely(thread.progressDlg, thread.activity);
		// On success the result data is cast to a String path, and the share name is the last part
		// of that path.
		if (result.isSuccess())
			AppUtils.sendFile(thread.activity, (String)result.getData(),
									new File((String)result.getData()).getName(), FlightPlan.mimeTypeFor(thread.format));
		else
			InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.activity,
					result.getMessage());
	}
}
