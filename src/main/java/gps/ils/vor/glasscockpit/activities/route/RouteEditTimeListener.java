package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.dialogs.DurationCallback;

/**
 * Forwards the time picker's UTC toggle and the chosen departure time to the route editor.
 */
public final class RouteEditTimeListener implements DurationCallback {
    final RouteEdit edit;

    public RouteEditTimeListener(RouteEdit edit) {
        this.edit = edit;
    }

    @Override
    public final void onUtcChanged(boolean useUTC) {
        edit.setUtcMode(useUTC);
    }

    @Override
    public final void onDurationSet(long duration) {
        edit.setDepartureTime(duration);
    }
}
