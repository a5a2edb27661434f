/*
 * Passes the index picked in the sort choice dialog, carried as min, to the list screen's menu
 * handler. max is ignored.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class NotamListSortChoiceListener implements RangeListener {
    final NotamFaaListActivity owner;

    public NotamListSortChoiceListener(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onRangeChanged(int min, int max) {
        // Invoke handler
        NotamFaaListActivity.handleMenuAction(owner, min);
    }
}
