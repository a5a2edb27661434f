/*
 * Applies the result of a route wind forecast. With no usable legs it shows the failure dialog.
 * Otherwise it sets the forecast wind on every waypoint, warns when only some legs worked, and
 * closes the route map edit dialog. A call to onIndexChanged is always handled as a failure.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.OptionSelectionListener;
import gps.ils.vor.glasscockpit.tools.RouteManager;
import gps.ils.vor.glasscockpit.tools.RouteWindCalculator;

public final class WindForecastListener implements OptionSelectionListener {
    final FIFActivity activity;

    public WindForecastListener(FIFActivity activity) {
        this.activity = activity;
    }

    @Override public final void onOptionSelected(RouteWindCalculator.WindResult result) {
        // A finishing activity gets no dialogs or route changes.
        if (activity.isFinishing())
            return;
        // Zero successful legs means there is no wind to apply, so the route is not changed.
        if (result.legsOk == 0) {
            FIFActivity.showRouteWindFailedDlg(activity);
            return;
        }

        RouteManager.setWindForAllWaypoints(result.windDir_true, result.windSpeed_kmh, null, true, true);
        // For example, 3 of 5 legs succeeding shows a toast built from 2 and 5; the wind is still
        // applied to all waypoints.
        if (result.legsOk < result.legsTotal) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, activity,
                    activity.getString(R.string.routeLegAlt_WindForecastPartial,
                            result.legsTotal - result.legsOk, result.legsTotal));
        }

        FIFActivity.dismissRouteMapEditDlg(activity);
    }

    /**
     * The index is ignored; this path always shows the failure dialog.
     */
    @Override public final void onIndexChanged(int index) {
        if (activity.isFinishing())
            return;
        FIFActivity.showRouteWindFailedDlg(activity);
    }
}
