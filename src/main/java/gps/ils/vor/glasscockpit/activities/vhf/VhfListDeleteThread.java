package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

/**
 * Deletes the row at the given position on a background thread, then reports on the UI thread.
 */
public final class VhfListDeleteThread extends Thread {
    final VhfList vhfList;
    final int position;
    final ProgressDlg progressDlg;

    public VhfListDeleteThread(VhfList vhfList, int position, ProgressDlg progressDlg) {
        this.vhfList = vhfList;
        this.position = position;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        NavDatabase navDatabase = new NavDatabase();
        // When the database cannot be opened nothing is deleted and the message reports the error.
        boolean isDatabaseOpen = navDatabase.open(null, true);

        int cnt = 0;
        String msg;
        if (isDatabaseOpen) {
            VhfListAdapter adapter = VhfList.getAdapter(vhfList);
            ArrayList<VhfListItem> items = adapter.getItems();
            if (items != null) {
                cnt = vhfList.deleteFromDatabase(navDatabase, items, position);
                if (cnt > 0) {
                    // The row is removed from the list only when at least one database entry was
                    // deleted; a count of 0 leaves the list as it was. The removal runs on the UI
                    // thread together with the adapter's notification.
                    vhfList.runOnUiThread(() -> {
                        items.remove(position);
                        adapter.notifyDataSetChanged();
                        VhfList.updateSelectionLayout(vhfList, VhfList.getAdapter(vhfList).getSelectedCount());
                    });
                }
            }
            navDatabase.close();
            msg = vhfList.getString(R.string.dialogs_Deleted) +
                    " " + cnt + " " +
                    vhfList.getString(R.string.dialogs_Items);
        } else {
            msg = vhfList.getString(R.string.dialogs_DatabaseOpeningError);
        }
        // The result runnable is always posted, so the progress dialog is closed on success and on
        // failure.
        vhfList.runOnUiThread(new VhfListDeleteResultRunnable(
                this, msg));
    }
}
