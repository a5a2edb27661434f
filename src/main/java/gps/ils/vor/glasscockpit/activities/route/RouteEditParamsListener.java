/*
 * Applies the minimum altitude dialog's result to the route and stores the chosen values. value1
 * is parsed as a float minimum altitude, and the radio index picks a rounding value from
 * AirspaceItem's table (0 when no radio is chosen). The checkbox is passed on and also saved as
 * the only-raise preference.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import androidx.preference.PreferenceManager;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ValueResultCallback;
import gps.ils.vor.glasscockpit.dialogs.RadioRowState;

/**
 * Dialog listener that applies the minimum altitudes to the route.
 */
public final class RouteEditParamsListener implements ValueResultCallback {

    final RouteEdit routeEdit;

    public RouteEditParamsListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onResult(RadioRowState rowState) {
        float minAltitude;
        int wptAltitude;
        try {
            // Float.valueOf throws on a bad or empty value, which jumps straight to the toast, so
            // nothing is applied or saved.
            minAltitude = Float.valueOf(rowState.value1);
            // A negative radioOrder gives 0; for example, radioOrder 2 takes the third entry of
            // the rounding table.
            wptAltitude = rowState.radioOrder >= 0 ? AirspaceItem.getAltRoundValues()[rowState.radioOrder] : 0;
            RouteEdit.applyMinAltitudes(routeEdit, minAltitude, wptAltitude, rowState.checkBoxChecked);
            RouteEdit.saveAltitudeSettings(routeEdit, minAltitude, rowState.radioOrder);
            PreferenceManager.getDefaultSharedPreferences(routeEdit).edit()
                    .putBoolean("RouteEdit.onlyRaiseAltitude", rowState.checkBoxChecked).commit();
        } catch (NumberFormatException nf) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, routeEdit, routeEdit.getString(R.string.error_MissingOrBadValue));
        }
    }
}
