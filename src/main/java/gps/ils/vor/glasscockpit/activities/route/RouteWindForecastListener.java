/*
 * Handles the outcome of a wind forecast calculation for a saved route. With at least one good
 * leg, it stores the wind direction and speed for the route in the nav database, warns with a
 * toast when only some legs succeeded, then starts navigation on the route. With no good legs, or
 * when onIndexChanged is called, it shows the wind failure dialog instead. Nothing happens once
 * the route list is finishing.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.route.SavedRoute;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.tools.OptionSelectionListener;
import gps.ils.vor.glasscockpit.tools.RouteWindCalculator;

/** Listener for the wind forecast calculation of a saved route */
public final class RouteWindForecastListener implements OptionSelectionListener {
    final RouteList routeList;
    final SavedRoute savedRoute;

    public RouteWindForecastListener(RouteList routeList, SavedRoute savedRoute) {
        this.routeList = routeList;
        this.savedRoute = savedRoute;
    }

    @Override
    public final void onOptionSelected(RouteWindCalculator.WindResult windResult) {
        if (!routeList.isFinishing()) {
            // Zero good legs counts as failure, so nothing is saved and navigation does not start.
            if (windResult.legsOk == 0) {
                RouteList.showWindFailedDialog(routeList, savedRoute);
                return;
            }
            NavDatabase navDB = new NavDatabase();
            // If the database fails to open, the wind is not saved, but navigation still starts.
            if (navDB.openDatabase(null, false)) {
                // Save wind
                navDB.saveWindForecast(RouteList.getCurrentDirectory(routeList), savedRoute.name, windResult.windDir_true, windResult.windSpeed_kmh);
                navDB.close();
            }
            // For example, 3 good legs of 5 gives a toast reporting 2 failed out of 5.
            if (windResult.legsOk < windResult.legsTotal) {
                InfoDialogManager.showToast(Toast.LENGTH_LONG, routeList, routeList.getString(R.string.routeLegAlt_WindForecastPartial, windResult.legsTotal - windResult.legsOk, windResult.legsTotal));
            }
            routeList.startRouteNavigation(savedRoute.name);
        }
    }

    @Override
    public final void onIndexChanged(int actionId) {
        if (!routeList.isFinishing()) {
            RouteList.showWindFailedDialog(routeList, savedRoute);
        }
    }
}
