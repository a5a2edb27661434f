/*
 * Runs on the UI thread after a logbook export. It dismisses the export thread's progress dialog
 * and shows a long toast with a completion message or the failure message. It then redraws the
 * list and updates the selection layout with the current count of selected rows.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

// This runnable lets users know the result of the operation
public final class OperationResultRunnable implements Runnable
{
	// Source objects
	final LogbookExportThread exportThread;
	final OperationResult result;

	public OperationResultRunnable(LogbookExportThread thread, OperationResult operationResult)
	{
		exportThread = thread;
		result = operationResult;
	}

	@Override public final void run()
    {
		// Stop the progress monitor
		ProgressDlg.dismissSafely(exportThread.progressDlg, exportThread.logbookList);

		if (result.isSuccess())
		{
			InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.logbookList, exportThread.logbookList.getString(R.string.dialogs_ActionCompleted));
		}
		else
		{
			InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.logbookList, result.getMessage());
		}

    	// Runs after both success and failure, so the rows and the selection bar match the state
    	// after the export.
    	LogbookList.getAdapter(exportThread.logbookList).refresh();
		exportThread.logbookList.updateSelectionLayout(LogbookList.getAdapter(exportThread.logbookList).countSelected());
    }

}
