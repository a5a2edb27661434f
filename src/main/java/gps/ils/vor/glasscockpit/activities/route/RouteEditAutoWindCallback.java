/*
 * Dialog result handler that turns off automatic wind forecasting and opens the manual wind dialog
 * in its place.
 */
package gps.ils.vor.glasscockpit.activities.route;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.dialogs.ResultCallback;
import gps.ils.vor.glasscockpit.tools.RouteMapAutoWind;

public final class RouteEditAutoWindCallback implements ResultCallback {

    final RouteEdit routeEdit;

    public RouteEditAutoWindCallback(RouteEdit routeEdit) {
        this.routeEdit = routeEdit;
    }

    @Override
    public final void onResult(String input) {
        // The preference flag is cleared so the choice persists, and apply() writes it
        // asynchronously; the dialog's input text is ignored.
        PreferenceManager.getDefaultSharedPreferences(
            routeEdit)
            .edit()
            .putBoolean(
                "RouteMapEdit.autoWindForecast",
                false)
            .apply();
        RouteMapAutoWind.stopAutoWind();
        // The auto-wind source is stopped and the editor's pending request is cancelled before the
        // wind dialog opens.
        routeEdit.cancelAutoWind();
        routeEdit.showWindDialog();
    }
}
