package gps.ils.vor.glasscockpit.activities.route;

import androidx.preference.PreferenceManager;
import gps.ils.vor.glasscockpit.dialogs.DateTimeCallback;
import gps.ils.vor.glasscockpit.tools.TimeDisplayPrefs;

/**
 * Callback for UTC display and departure time changes
 */
public final class RouteSettingsListener implements DateTimeCallback {
    final RouteListMenuListener menuListener;

    public RouteSettingsListener(RouteListMenuListener menuListener) {
        super();
        this.menuListener = menuListener;
    }

    @Override
    public final void onUtcChanged(boolean showUtc) {
        // The flag is applied to the list and then saved to the default preferences, so it still
        // holds on the next start.
        RouteList.setBriefingShowUTC(menuListener.routeList, showUtc);
        TimeDisplayPrefs.saveUtcSetting(PreferenceManager.getDefaultSharedPreferences(menuListener.routeList), showUtc);
    }


    @Override
    public final void onDateTimeSet(long time) {
        // The departure time is applied with the list's current UTC flag, which onUtcChanged
        // sets.
        RouteList.applyBriefingDeparture(menuListener.routeList, time, RouteList.isBriefingShowUTC(menuListener.routeList));
    }

}
