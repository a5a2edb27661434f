/*
 * On a long press of the route summary, gives long-tap feedback and then clears the summary's
 * departure time.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Clears the departure time
 */
public final class RouteSummaryLongClickListener implements View.OnLongClickListener {
    final RouteSummary summary;

    public RouteSummaryLongClickListener(RouteSummary summary) {
        super();
        this.summary = summary;
    }

    @Override
    public final boolean onLongClick(View view) {
        AppUtils.playLongTapFeedback(summary, 100);
        RouteSummary.clearDepartureTime(summary);
        // Returning true marks the long press as handled, so the view does not also report it as a
        // normal click.
        return true;
    }
}
