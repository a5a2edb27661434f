/*
 * Dialog callback for the filter screen whose action is empty, so cancelling leaves all filter
 * fields as they were.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class FilterCancelListener implements ActionCallback2 {
    final NotamFaaListFilterActivity owner;

    public FilterCancelListener(NotamFaaListFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        // No action required!
    }
}
