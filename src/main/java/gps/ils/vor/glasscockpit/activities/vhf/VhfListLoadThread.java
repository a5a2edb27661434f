/*
 * Background thread that loads the items through VhfList.loadItems. It hands the OperationResult,
 * along with its progress dialog and scroll state, to VhfListLoadResultRunnable on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class VhfListLoadThread extends Thread {
    final VhfList vhfList;
    final ProgressDlg progressDlg;
    final ScrollState scrollState;

    public VhfListLoadThread(
            VhfList vhfList,
            ProgressDlg progressDlg,
            ScrollState scrollState) {
        this.vhfList = vhfList;
        this.progressDlg = progressDlg;
        this.scrollState = scrollState;
    }
    @Override
    public void run() {
        // Runs off the UI thread; only the posted runnable touches views.
        OperationResult result = VhfList.loadItems(vhfList);
        vhfList.runOnUiThread(new VhfListLoadResultRunnable(
                this, result));
    }
}
