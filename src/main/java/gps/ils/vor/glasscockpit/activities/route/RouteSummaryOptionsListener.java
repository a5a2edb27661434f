package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.DateTimeCallback;

/** Listener for both the departure time and zulu/local checkbox
 * onShowUtcChanged -> zulu checkbox changed
 * onTimeSet -> set time and date
 */
public final class RouteSummaryOptionsListener implements DateTimeCallback {

    final RouteSummary routeSummary;

    public RouteSummaryOptionsListener(RouteSummary routeSummary) {
        super();
        this.routeSummary = routeSummary;
    }

    @Override
    public final void onUtcChanged(boolean showUtc) {
        // Switches between UTC and local time display.
        RouteSummary.setTimeType(routeSummary, showUtc);
    }

    @Override
    public final void onDateTimeSet(long milis) {
        routeSummary.setDepartureTime(milis);
    }
}
