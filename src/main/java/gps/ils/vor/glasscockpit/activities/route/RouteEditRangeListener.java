/*
 * Reads the wind direction and speed from the dialog's two text values and applies them to every
 * waypoint, or shows a toast if either fails to parse.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ValueResultCallback;
import gps.ils.vor.glasscockpit.dialogs.RadioRowState;

/**
 * Dialog listener that applies the entered wind to all legs.
 */
public final class RouteEditRangeListener implements ValueResultCallback {

    final RouteEdit routeEdit;

    public RouteEditRangeListener(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onResult(RadioRowState rowState) {
        try {
            // A parse failure in either value skips applyWindToAllWpts entirely.
            float windDir = Float.valueOf(rowState.value1);
            float windSpd = Float.valueOf(rowState.value2);
            // Zero speed means no wind
            if (windSpd == 0.0F) windDir = windSpd = -1E06F;
            routeEdit.applyWindToAllWpts(windDir, windSpd);
        } catch (NumberFormatException e) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, routeEdit, routeEdit.getString(R.string.error_MissingOrBadValue));
        }
    }
}
