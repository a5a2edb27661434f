/*
 * Ignores the action string it receives. For any result it passes the restarting info message to
 * FIFActivity.showErrorThenRestart, on the activity of the task's restore dialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.FIFActivity;

/**
 * Shows the restarting info once the result arrives.
 *
 */

public final class RestartInfoListener implements ResultCallback
{
	final BackupRestoreTask task;
	public RestartInfoListener(BackupRestoreTask aTask) {task = aTask;}
	@Override
	public void onResult(String action) { FIFActivity.showErrorThenRestart(DataRestoreDialog.getDialogActivity(task.dataRestoreDialog), R.string.FIFActivity_RestartingInfo); }
}
