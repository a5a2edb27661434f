/*
 * Feeds a route wind forecast into the wind fields of the leg altitude dialog. onIndexChanged
 * shows the given resource id as a long toast. onOptionSelected does nothing once the dialog is
 * closed, and shows a no-data toast when the result has no wind at the dialog's waypoint index.
 * Otherwise it writes that waypoint's direction as a rounded bearing, and its speed converted from
 * the km/h array and rounded, into the two edit fields.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.NavigationState;
import gps.ils.vor.glasscockpit.tools.OptionSelectionListener;
import gps.ils.vor.glasscockpit.tools.RouteWindCalculator;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

public final class WindForecastListener implements OptionSelectionListener {
    final RouteLegAltitudeDialog routeLegAltitudeDialog;

    public WindForecastListener(RouteLegAltitudeDialog routeLegAltitudeDialog) {
        this.routeLegAltitudeDialog = routeLegAltitudeDialog;
    }

    @Override // gps.ils.vor.glasscockpit.tools.OptionSelectionListener
    public void onIndexChanged(int i) {
        InfoDialogManager.showToastResource(this.routeLegAltitudeDialog.getContext(), i, InfoDialogManager.LENGTH_LONG);
    }

    @Override // gps.ils.vor.glasscockpit.tools.OptionSelectionListener
    public void onOptionSelected(RouteWindCalculator.WindResult windResult) {
        if (!this.routeLegAltitudeDialog.isShowing()) {
            return;
        }
        if (!windResult.hasWindAt(RouteLegAltitudeDialog.getWptOrder(this.routeLegAltitudeDialog))) {
            InfoDialogManager.showToastResource(this.routeLegAltitudeDialog.getContext(), R.string.routeLegAlt_WindForecastNoData, InfoDialogManager.LENGTH_LONG);
            return;
        }
        // The same waypoint index selects both the direction and the speed, so both fields
        // describe one point.
        float f = windResult.windDir_true[RouteLegAltitudeDialog.getWptOrder(this.routeLegAltitudeDialog)];
        RouteLegAltitudeDialog routeLegAltitudeDialog = this.routeLegAltitudeDialog;
        // The true direction becomes a displayed bearing using the waypoint's magnetic variation
        // and the global isDirMagnetic setting.
        int roundedBearing = NavigationState.getRoundedBearing(f, RouteLegAltitudeDialog.getWptMagVar(routeLegAltitudeDialog), NavigationState.isDirMagnetic);
        // Adding 0.5 before the int cast rounds half up for positive speeds, so 12.5 becomes 13
        // and 12.4 becomes 12.
        int iConvertWindSpeed = (int) (NavigationState.convertWindSpeed(windResult.windSpeed_kmh[RouteLegAltitudeDialog.getWptOrder(this.routeLegAltitudeDialog)], 1) + 0.5d);
        ((EditTextWithDelete) this.routeLegAltitudeDialog.findViewById(R.id.windDirection)).setText("" + roundedBearing);
        ((EditTextWithDelete) this.routeLegAltitudeDialog.findViewById(R.id.windSpeed)).setText("" + iConvertWindSpeed);
    }
}
