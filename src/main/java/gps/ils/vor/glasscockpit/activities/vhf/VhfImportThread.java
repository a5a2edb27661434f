/*
 * Background thread that opens its own NavDatabase, imports a corrections CSV from the given
 * directory and file, and turns the outcome into a status string. Screen updates go through
 * runOnUiThread. At directory level 2 the list is reloaded here and FillListRunnable gets the
 * progress dialog, the status and the reload result. Otherwise ShowMessageRunnable only shows the
 * status.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

/**
 * Thread to import a file in background
 */
public final class VhfImportThread extends Thread
{
    final VhfList vhfList;
    final String directory, filename;
    final ProgressDlg progressDlg;

    public VhfImportThread(VhfList vhfList, String directory, String filename, ProgressDlg progressDlg) {
        this.vhfList = vhfList;
        this.directory = directory;
        this.filename = filename;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run() {
        String status;
        NavDatabase db = new NavDatabase();
        if (db.openDatabase(null, true)) {
            boolean success = VhfList.importCorrectionsCsv(db, directory, filename);
            if (success)
                status = vhfList.getString(R.string.dialogs_Imported);
            else
                status = vhfList.getString(R.string.dialogs_ImportError);
            // The database is closed only on the branch where it was opened.
            db.closeDatabase();
        }
        else
            status = vhfList.getString(R.string.dialogs_DatabaseOpeningError);

        // Show message in main thread
        if (VhfList.getDirectoryLevel(vhfList) == 2) {
            // Loading runs on this background thread, so the UI thread only fills in the result.
            OperationResult refreshResult = VhfList.loadItems(vhfList);
            vhfList.runOnUiThread(new FillListRunnable(vhfList, progressDlg, status, refreshResult));
        }
        else
            vhfList.runOnUiThread(new ShowMessageRunnable(this, status));
    }
}
