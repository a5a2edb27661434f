/*
 * Dialog callback for the filter screen that does nothing on its action, so a dismissal leaves the
 * filter state unchanged.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class FilterDismissListener implements ActionCallback2 {
    final NotamFaaListFilterActivity owner;

    public FilterDismissListener(NotamFaaListFilterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAction() {
        // Interface callback - no implementation required.
    }
}
