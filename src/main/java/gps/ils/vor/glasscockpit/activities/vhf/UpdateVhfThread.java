/*
 * Opens the database on a worker thread and updates one column of the station's row. It then
 * reloads the list and posts FillListRunnable with any error message.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.content.ContentValues;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Writes -1 (no priority) into the station's priority column on a worker thread, then reloads the list like
 * SaveVhfThread.
 */
public final class UpdateVhfThread extends Thread {
    final VhfStation vhf;

    final ProgressDlg progressDlg;

    final VhfList vhfList;

    public UpdateVhfThread(final VhfList vhfList, final VhfStation vhf, final ProgressDlg progressDlg) {
        this.vhfList = vhfList;
        this.vhf = vhf;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        // Empty means success. It becomes the write error when the update reports failure, or the
        // opening error when the database cannot be opened.
        String string = "";

        NavDatabase navDatabase = new NavDatabase();

        ContentValues m_cv;

        if (navDatabase.open(null, true)) {
            m_cv = new ContentValues();
            int m_recalculate = -1;
            // Only this key is placed in the ContentValues, so no other column of the row is
            // touched.
            m_cv.put("priority", m_recalculate);
            // The row is chosen by vhf.id alone; none of the other fields of vhf are written.
            if (!navDatabase.updateVhfValues(vhf.id, m_cv)) {
                string = vhfList.getString(R.string.dialogs_DatabaseWriteError);
            }
            navDatabase.close();
        }
        else {
            string = vhfList.getString(R.string.dialogs_DatabaseOpeningError);
        }

        // Reloaded regardless of the outcome, as in SaveVhfThread.
        OperationResult fillListBoxResult = VhfList.loadItems(vhfList);

        vhfList.runOnUiThread(new FillListRunnable(vhfList, progressDlg, string, fillListBoxResult));
    }
}
