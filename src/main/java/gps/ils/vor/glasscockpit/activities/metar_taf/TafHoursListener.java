/*
 * Passes the from value of a range selection to TafActivity.handleMenuItem as the menu item to
 * handle; the to value is not passed on.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class TafHoursListener implements RangeListener {
    final TafActivity activity;

    public TafHoursListener(TafActivity tafActivity) {
        activity = tafActivity;
    }
    @Override
    public final void onRangeChanged(int from, int to) {
        activity.handleMenuItem(from);
    }
}
