/*
 * Forwards both values of a range selection, from and to, to
 * MetarActivity.onContextMenuItemSelected for the activity given at construction.
 */
package gps.ils.vor.glasscockpit.activities.metar_taf;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class MetarSortListener implements RangeListener {
    final MetarActivity activity;

    public MetarSortListener(MetarActivity metarActivity) {
        activity = metarActivity;
    }
    @Override
    public final void onRangeChanged(int from, int to) {
        MetarActivity.onContextMenuItemSelected(activity, from, to);
    }
}
