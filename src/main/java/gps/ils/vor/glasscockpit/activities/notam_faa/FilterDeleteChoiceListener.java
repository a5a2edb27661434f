package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.DialogMarker;

/**
 * Listener for action picks (deletion) on filter list dialog.
 */
public final class FilterDeleteChoiceListener implements DialogMarker {
    /**
     * Opens a delete confirmation for the filter name picked at a position.
     */
    final NotamFaaListFilterActivity owner;
    final String[] filterNames;

    public FilterDeleteChoiceListener(NotamFaaListFilterActivity owner, String[] filterNames) {
        this.owner = owner;
        this.filterNames = filterNames;
    }

    /**
     * pos indexes filterNames, so the dialog must list the names in this same order.
     */
    public void onItemSelected(int pos) {
        // Display a deletion dialog
        NotamFaaListFilterActivity.showDeleteDialog(owner, filterNames[pos]);
    }
}
