package gps.ils.vor.glasscockpit.activities.helper;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Passes the chosen long-click menu id to the activity; the value is not used.
 */
public final class PageSelectionListener implements RangeListener {
    final HelperActivity helperActivity;

    public PageSelectionListener(HelperActivity helperActivity) {
        this.helperActivity = helperActivity;
    }

    @Override
    public final void onRangeChanged(int id, int value) {
        HelperActivity.handleLongClickOption(this.helperActivity, id);
    }
}
