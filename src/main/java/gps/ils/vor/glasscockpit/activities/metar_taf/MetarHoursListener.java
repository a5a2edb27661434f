/*
 * Bridges a range selection to the METAR screen. Only the from value reaches handleMenuItem, where
 * it is treated as the menu item to handle.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class MetarHoursListener implements RangeListener {
    final MetarActivity activity;

    public MetarHoursListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final void onRangeChanged(int from, int to) {
        activity.handleMenuItem(from);
    }
}
