package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.data.notam.faa.NotamSearchSettings;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/** Listener for sorting choice */
public final class NotamListSortListener implements RangeListener {
    /**
     * Applies the chosen sort mode, given as min, and refills the list.
     */
    final NotamFaaListActivity owner;

    public NotamListSortListener(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onRangeChanged(int min, int max) {
        NotamSearchSettings s = NotamFaaListActivity.getFilter(owner);
        // Sort mode 4 groups the list; remember the previous mode for sorting inside groups
        if (min == 4 && s.sortBy != 4)
            s.sortByInGroup = s.sortBy;
        s.sortBy = min;
        owner.fillList();
    }
}
