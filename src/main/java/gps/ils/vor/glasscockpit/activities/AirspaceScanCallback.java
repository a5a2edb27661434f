/*
 * Receives the list produced by a route airspace scan and, unless the activity is finishing,
 * presents it in an airspace list dialog. The route info and time range captured at construction
 * are passed on to the load callback, so a later selection in the dialog works with the same route
 * and interval.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.data.RouteQuery;
import gps.ils.vor.glasscockpit.data.TimeRange;
import gps.ils.vor.glasscockpit.dialogs.AirspaceListDialog;

import java.util.ArrayList;

/** Callback called to show airspace list after the route scan completed */
public final class AirspaceScanCallback  implements AirspaceScanListener {
    final FIFActivity fifActivity;
    final RouteQuery.RouteInfo info;
    final TimeRange interval;
    public AirspaceScanCallback(FIFActivity fifActivity, RouteQuery.RouteInfo info, TimeRange interval) {
        this.fifActivity = fifActivity;
        this.info = info;
        this.interval = interval;
    }
    @Override
    public final void onResult(ArrayList fileList) {
        // Results that arrive after the activity began finishing are dropped without showing
        // anything.
        if (fifActivity.isFinishing())
            return;
        AirspaceListDialog dlg = new AirspaceListDialog(fifActivity, FIFActivity.hideUi, fileList,
                new AirspaceListener(fifActivity, true), new AirspaceLoadCallback(fifActivity, info, interval));
        // Any exception from show is swallowed, so a dialog that cannot be shown leaves no visible
        // result.
        try {
            dlg.show();
        } catch (Exception e) {
            // ignored
        }
    }
}
