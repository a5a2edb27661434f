/*
 * Runs PilotList.loadPilots off the UI thread. It then posts a PilotLoadResultRunnable to the UI
 * thread to apply the result and dismiss the progress dialog this thread carries.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class PilotLoadThread extends Thread {
    final PilotList pilotList;
    final ProgressDlg progressDlg;
    public PilotLoadThread(PilotList list, ProgressDlg dlg) {
        this.pilotList = list;
        this.progressDlg = dlg;
    }
    @Override
    public final void run() {
        OperationResult result = PilotList.loadPilots(pilotList);
        pilotList.runOnUiThread(new PilotLoadResultRunnable(this, result));
    }
}
