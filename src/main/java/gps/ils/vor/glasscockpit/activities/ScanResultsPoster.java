/*
 * Delivers a finished scan's list to the task's listener on the UI thread, and skips delivery when
 * the activity is already finishing.
 */
package gps.ils.vor.glasscockpit.activities;

import java.util.ArrayList;

public final class ScanResultsPoster implements Runnable {
    final RouteScanTask routeScanTask;
    final ArrayList list;
    public ScanResultsPoster(RouteScanTask routeScanTask, ArrayList list) {
        this.routeScanTask = routeScanTask;
        this.list = list;
    }
    @Override
    public final void run() {
        if (!routeScanTask.fifActivity.isFinishing())
            routeScanTask.scanListener.onResult(list);
    }
}
