/*
 * Applies a route wind forecast result to the route editor unless the editor is finishing. With no
 * usable legs it shows a no-data toast. Otherwise it applies the winds, records the route
 * signature as applied and clears the failed signature. An index change is shown as a toast of the
 * given string resource.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.OptionSelectionListener;
import gps.ils.vor.glasscockpit.tools.RouteWindCalculator;

public final class WindForecastListener implements OptionSelectionListener {
    final RouteEdit routeEdit;

    public WindForecastListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public void onOptionSelected(RouteWindCalculator.WindResult result) {
        if (!routeEdit.isFinishing()) {
            if (result.legsOk == 0) {
                InfoDialogManager.showToastResource(routeEdit, R.string.routeLegAlt_WindForecastNoData, Toast.LENGTH_LONG);
            } else {
                RouteEdit.applyWindUpdate(routeEdit, result, true);
                // Storing the current signature and clearing the failure marker records which
                // route the applied winds belong to.
                RouteEdit.setAutoWindAppliedSig(routeEdit, routeEdit.getRouteSignature());
                RouteEdit.setAutoWindFailedSig(routeEdit, null);
                // A partial result reports the missing and total legs, so 7 usable legs out of 10
                // gives the values 3 and 10.
                if (result.legsOk < result.legsTotal)
                    InfoDialogManager.showToast(Toast.LENGTH_LONG, routeEdit,
                            routeEdit.getString(R.string.routeLegAlt_WindForecastPartial,
                                    result.legsTotal - result.legsOk, result.legsTotal));
            }
        }
    }

    @Override
    public void onIndexChanged(int index) {
        // The index is used directly as a string resource id.
        InfoDialogManager.showToastResource(routeEdit, index, Toast.LENGTH_LONG);
    }
}
