/*
 * Runs on the UI thread after a background pilot delete ends. It closes the progress dialog,
 * removes the deleted pilots from the list, refreshes the selection bar from the selected count
 * that remains, and shows the result message as a long toast if the delete failed.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

/**
 * Zmaze pilotov z listu.
 */
public final class DeleteResultRunnable implements Runnable {
    final DeleteThread thread;
    final OperationResult result;

    public DeleteResultRunnable(DeleteThread thread, OperationResult result) {
        this.thread = thread;
        this.result = result;
    }

    @Override
    public void run() {
        ProgressDlg.dismissSafely(thread.progressDlg, thread.pilotList);
        // The result data holds only the ids that were really deleted, so after a partial failure
        // the rows that were not deleted stay in the list.
        PilotList.removePilotsByIds(thread.pilotList, (ArrayList)result.getData());
        thread.pilotList.setSelectionLayoutVisible(PilotList.getAdapter(thread.pilotList).getSelectedCount());

        if (!result.isSuccess())
            InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.pilotList, result.getMessage());
    }
}
