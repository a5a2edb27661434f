package gps.ils.vor.glasscockpit.activities.flightplan;

import android.widget.Toast;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.io.File;

/**
 * Runs on the UI thread after the temporary export for sharing; on success the exported file is
 * handed to sharing.
 */
public final class ShareResultRunnable implements Runnable
{
	final ShareFlightPlanThread thread;
	final OperationResult result;

	public ShareResultRunnable(ShareFlightPlanThread t, OperationResult r)
	{
		thread=t;
		result=r;
	}
	@Override
	public final void run()
	{
		ProgressDlg.dismissSafely(thread.progressDlg, thread.activity);
		// On success the result data is taken as the written file's path, and the share name is
		// that file's name.
		if (result.isSuccess())
			AppUtils.sendFile(thread.activity, (String)result.getData(),
					new File((String)result.getData()).getName(), FlightPlan.mimeTypeFor(thread.format));
		else
		InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.activity,
				result.getMessage());
	}
}
