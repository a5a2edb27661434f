/*
 * Finishes an export on the UI thread: it dismisses the export thread's progress dialog, then on
 * success clears the selection, resets the selection bar to zero and shares the written file,
 * whose path is the result's data; on failure it shows the result's message as a toast.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Reports the export result on the UI thread.
 */
public final class ExportResultRunnable implements Runnable
{
	final AirspaceExportThread thread;
	final OperationResult result;

	public ExportResultRunnable( AirspaceExportThread thread, OperationResult result)
	{
		this.thread = thread;
		this.result = result;
	}

	@Override
	public void run()
	{
		ProgressDlg.dismissSafely(thread.progressDlg, thread.list);

		if (result.isSuccess())
		{
			// Disable selection after export.
			AirspaceList.getAdapter(thread.list).clearSelection();
			AirspaceList.updateSelectionLayout(thread.list, 0);

			AppUtils.sendFileAsText(thread.list, (String) result.getData(),
					thread.list.getString(R.string.mainmenu_n_airspaceList));
		}
		else InfoDialogManager.showToast (1, thread.list, result.getMessage());
	}
}
