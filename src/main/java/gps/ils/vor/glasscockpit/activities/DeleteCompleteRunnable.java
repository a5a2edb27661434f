/*
 * Runs on the UI thread after deletion: it dismisses the deleting thread's progress dialog, then
 * shows the restarting message and restarts through the activity helper.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class DeleteCompleteRunnable implements Runnable {
  final DeleteDataThread deleteThread;

  public DeleteCompleteRunnable(DeleteDataThread deleteDataThread) {
	  deleteThread = deleteDataThread;
  }

  @Override
  public void run() {
	  ProgressDlg.dismissSafely(deleteThread.progressDlg, deleteThread.activity);

	  FIFActivity.showErrorThenRestart(deleteThread.activity, R.string.FIFActivity_RestartingInfo);

  }
}
