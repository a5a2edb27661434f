/*
 * Scans the route for airspaces using the saved filter preferences, the time range and the route
 * info. It then dismisses the progress dialog and hands the list to the UI thread through
 * ScanResultsPoster, which calls the scan listener.
 */
package gps.ils.vor.glasscockpit.activities;

import android.util.Log;

import gps.ils.vor.glasscockpit.data.RouteAirspaceScanner;
import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

public final class RouteScanTask implements Runnable {
    final FIFActivity fifActivity;
    final TimeRange interval;
    final RouteQuery.RouteInfo info;
    final ProgressDlg progressDialog;
    final AirspaceScanListener scanListener;
    public RouteScanTask(FIFActivity fifActivity, TimeRange interval, RouteQuery.RouteInfo info, ProgressDlg progressDialog, AirspaceScanListener scanListener) {
        this.fifActivity = fifActivity;
        this.interval = interval;
        this.info = info;
        this.progressDialog = progressDialog;
        this.scanListener = scanListener;
    }
    @Override
    public final void run() {
        ArrayList list;
        try {
            list = RouteAirspaceScanner.scanRoute(RouteAirspaceScanner.loadFilterPrefs(fifActivity), interval, info);
        } catch (Exception e) {
            Log.e("AAA",
                    "scanRouteAirspacesAsync() error: "+e.getMessage());
            list = new ArrayList();
        }
        // Dismissal of the progress dialog is requested before the results are posted.
        ProgressDlg.dismissOnUiThread(progressDialog, fifActivity);
        // Update UI from UI thread
        fifActivity.runOnUiThread(new ScanResultsPoster(this, list));
    }
}
