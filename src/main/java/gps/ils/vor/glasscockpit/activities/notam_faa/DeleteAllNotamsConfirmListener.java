/*
 * Binds a NotamFaaListActivity at construction so that a later dialog confirmation can reach the
 * static deleteAllNotams helper with that instance; each onResult call triggers it once.
 */
package gps.ils.vor.glasscockpit.activities.notam_faa;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

/**
 * OK handler of the delete-all confirmation: deletes all NOTAMs and clears the list; the result
 * string is ignored.
 */
public final class DeleteAllNotamsConfirmListener implements ResultCallback {
    final NotamFaaListActivity owner;

    public DeleteAllNotamsConfirmListener(NotamFaaListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(String result) {
        NotamFaaListActivity.deleteAllNotams(owner);
    }
}
