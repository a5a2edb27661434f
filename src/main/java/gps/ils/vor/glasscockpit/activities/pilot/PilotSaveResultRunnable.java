/*
 * UI-thread completion step of PilotFetchThread. It dismisses the progress dialog. On success it
 * passes the loaded Pilot and the thread's isEdit flag to PilotList.insertPilot; on failure it
 * shows the result message as a long toast.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.widget.Toast;
import aircraft.Pilot;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class PilotSaveResultRunnable implements Runnable {
    final PilotFetchThread thread;
    final OperationResult result;
    public PilotSaveResultRunnable(PilotFetchThread thread, OperationResult result) {
        this.thread = thread;
        this.result = result;
    }
    @Override
    public final void run(){
        ProgressDlg.dismissSafely(thread.progressDlg, thread.pilotList);
        if (result.isSuccess()) {
            PilotList.insertPilot(thread.pilotList, (Pilot) result.getData(), thread.isEdit);
        }
        else InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.pilotList, result.getMessage());
    }
}
