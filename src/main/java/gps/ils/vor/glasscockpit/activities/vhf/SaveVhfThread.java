/*
 * Saves an edited VHF station to the database on a worker thread. It then reloads the list and
 * hands the message and the reload result to FillListRunnable on the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class SaveVhfThread extends Thread {
    final VhfStation vhf;
    final ProgressDlg progressDlg;
    final VhfList vhfList;

    public SaveVhfThread(final VhfList vhfList, final VhfStation vhf, final ProgressDlg progressDlg) {
        this.vhfList = vhfList;
        this.vhf = vhf;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        // Stays empty on success; FillListRunnable shows a toast only for a non-empty message.
        String string = "";

        final NavDatabase navDatabase = new NavDatabase();
        if (navDatabase.open(null, true)) {
            if (!navDatabase.updateVhf(this.vhf)) {
                string = this.vhfList.getString(R.string.dialogs_DatabaseWriteError);
            }
            navDatabase.close();
        }
        else {
            string = this.vhfList.getString(R.string.dialogs_DatabaseOpeningError);
        }

        // The list is reloaded even after a failed write or open, so what is shown reflects the
        // database as it now stands.
        final OperationResult fillListBoxResult = VhfList.loadItems(this.vhfList);
        this.vhfList.runOnUiThread(new FillListRunnable(this.vhfList, this.progressDlg, string, fillListBoxResult));
    }
}
