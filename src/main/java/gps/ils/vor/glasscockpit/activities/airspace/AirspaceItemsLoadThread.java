/*
 * Background thread that calls AirspaceList.loadItems for its list. It then posts a
 * ShowResultRunnable, built from this thread and the load result, to the list's UI thread. The
 * progress dialog and scroll state are only stored here. The runnable receives this thread, so it
 * can reach them.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import gps.ils.vor.glasscockpit.adapters.ScrollState;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Loads list items off the UI thread. All view updates are posted back through runOnUiThread,
 * because views must not be touched from this thread.
 */
public final class AirspaceItemsLoadThread extends Thread {
    final AirspaceList airspaceList;
    final ProgressDlg progressDlg;
    final ScrollState recyclerViewState;

    public AirspaceItemsLoadThread(AirspaceList airspaceList, ProgressDlg progressDlg, ScrollState recyclerViewState) {
        this.airspaceList = airspaceList;
        this.progressDlg = progressDlg;
        this.recyclerViewState = recyclerViewState;
    }

    @Override
    public final void run() {
        OperationResult result = AirspaceList.loadItems(this.airspaceList);
        this.airspaceList.runOnUiThread(new ShowResultRunnable(this, result));
    }
}
