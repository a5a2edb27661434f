/*
 * Runs on the UI thread after DeleteAircraftThread: closes the progress dialog, removes the
 * deleted ids from the list, updates the bottom buttons, and shows a toast on failure.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Toast;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Show result after deleting aircraft and reload list.
 *
 *
 */
public final class ReloadAircraftRunnable implements Runnable
{
    final DeleteAircraftThread thread;
    final OperationResult result;

    public ReloadAircraftRunnable(DeleteAircraftThread thread, OperationResult result)
    {
        this.thread = thread;
        this.result = result;
    }

    @Override
    public void run()
    {
        ProgressDlg.dismissSafely(thread.progressDlg, thread.list);
        // DeleteAircraftThread always stores an ArrayList of Long as the data, possibly empty or
        // partial after a failure.
        AircraftList.removeAircraftIds(thread.list, (ArrayList<Long>)result.getData());
        // The selected count is read after removal, so the buttons match the rows that remain.
        thread.list.updateBottomButtons(AircraftList.getAdapter(thread.list).getSelectedCount());
        if (!result.isSuccess())
            InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.list, result.getMessage());
    }
}
