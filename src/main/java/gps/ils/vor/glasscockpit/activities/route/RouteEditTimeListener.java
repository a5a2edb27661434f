/*
 * Forwards date-time picker events to RouteEdit: the UTC toggle goes to setUtcMode, and a chosen
 * long time goes to setDepartureTime.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.DateTimeCallback;

public final class RouteEditTimeListener implements DateTimeCallback {
    final RouteEdit edit;

    public RouteEditTimeListener(RouteEdit edit) {
        this.edit = edit;
    }

    @Override
    public final void onUtcChanged(boolean useUTC) {
        edit.setUtcMode(useUTC);
    }

    @Override
    public final void onDateTimeSet(long time) {
        edit.setDepartureTime(time);
    }
}
