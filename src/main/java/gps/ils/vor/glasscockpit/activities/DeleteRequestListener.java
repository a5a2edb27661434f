package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.Listener;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ExportOptions;

/**
 * Starts data deletion after the user confirms it. It shows a progress dialog with the deleting
 * and please-wait strings, then passes that dialog to a DeleteDataThread, which later dismisses it
 * through DeleteCompleteRunnable.
 */
public final class DeleteRequestListener implements Listener {
  final FIFActivity activity;

  public DeleteRequestListener(FIFActivity fifActivity) {
		activity = fifActivity;
	}

	public void onDeleteConfirmed(ExportOptions whatToDelete) {
    final String deleting = activity.getString(R.string.dialogs_Deleting);
    final String waiting = activity.getString(R.string.dialogs_PleaseWait);
    final ProgressDlg progressDlg = ProgressDlg.showWithoutListener(activity, deleting,
        waiting, FIFActivity.hideUi);
    new DeleteDataThread(activity, whatToDelete,
        progressDlg)
        .start();
	}
}
