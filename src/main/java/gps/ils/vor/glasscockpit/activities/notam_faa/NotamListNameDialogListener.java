package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * Called when the name dialog returns; the result string is ignored and the list only refreshes if
 * needed.
 */
public final class NotamListNameDialogListener implements ResultCallback {
    final NotamFaaListActivity owner;

    public NotamListNameDialogListener(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String result) {
        NotamFaaListActivity.refreshIfNeeded(owner);
    }
}
