/*
 * Imports a KML file into the navigation database on a worker thread, then reloads the list and
 * posts ImportDoneRunnable to the UI thread. The import runs through VhfList.importKmlFile with
 * the overwrite flag. The progress dialog text is then switched, and the indexes are rebuilt and
 * committed before the database is closed.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public final class ImportThread extends Thread {
    final VhfList vhfList;
    final String directory;
    final String fileName;
    final boolean overwrite;
    final ProgressDlg progressDlg;
    
    public ImportThread(final VhfList vhfList, final String directory, final String fileName, final boolean overwrite, final ProgressDlg progressDlg) {
        this.vhfList = vhfList;
        this.directory = directory;
        this.fileName = fileName;
        this.overwrite = overwrite;
        this.progressDlg = progressDlg;
    }
    
    @Override
    public final void run() {
        // Stays 0 unless the import and the index rebuild both finish without an exception.
        int importItems = 0;
        // Starts as success with an empty message; only the catch blocks and a failed open replace
        // it.
        OperationResult operationResult = new OperationResult("", OperationResult.OK);
        final NavDatabase navDatabase = new NavDatabase();
        if (navDatabase.open(null, true)) {
            try {
                final ImportThread importThread = this;
                final int imported = VhfList.importKmlFile(importThread.vhfList, navDatabase, importThread.directory, this.fileName, this.overwrite);
                // The dialog shows the rebuilding message while the indexes are rebuilt and
                // committed.
                this.progressDlg.notifyMessage(this.vhfList, this.vhfList.getString(R.string.dialogs_RebuildingIndexes));
                navDatabase.rebuildIndexes();
                navDatabase.commitIndexes();
                importItems = imported;
            }
            catch (IOException e) {
                e.printStackTrace();
                operationResult = new OperationResult(this.vhfList.getString(R.string.dialogs_FileReadError), OperationResult.ERROR);
            } catch (XmlPullParserException e2) {
                e2.printStackTrace();
                operationResult = new OperationResult(this.vhfList.getString(R.string.dialogs_ImportError), OperationResult.ERROR);
            }
            // The database is closed both on success and after either caught exception.
            navDatabase.close();
        }
        else {
            operationResult = new OperationResult(this.vhfList.getString(R.string.dialogs_DatabaseOpeningError), OperationResult.ERROR);
        }
        // The list is reloaded whatever the outcome, so the rows shown match the database even
        // after a failed import.
        final OperationResult fillListBoxResult = VhfList.loadItems(this.vhfList);
        this.vhfList.runOnUiThread(new ImportDoneRunnable(this, operationResult, importItems, fillListBoxResult));
    }
}
