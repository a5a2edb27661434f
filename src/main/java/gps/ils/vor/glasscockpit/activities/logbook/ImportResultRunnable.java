/*
 * Reports an ImportThread's outcome on the UI thread: closes the progress dialog, then either
 * shows the imported count and replaces the list items or shows the error message.
 */
package gps.ils.vor.glasscockpit.activities.logbook;

import android.widget.Toast;

import java.util.ArrayList;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ImportResultRunnable implements Runnable {

    final ImportThread importThread;
    final OperationResult finalResult;
    final int imported;

    public ImportResultRunnable(final ImportThread importThread, final OperationResult finalResult, final int imported) {
        this.importThread = importThread;
        this.finalResult = finalResult;
        this.imported = imported;
    }

    @Override
    public final void run() {
        ProgressDlg.dismissSafely(importThread.progressDlg, importThread.logbookList);
        // On success the toast joins the imported label, the count and the items label with
        // spaces, e.g. 5 imported rows give label, 5, label; the new items come from finalResult's
        // data, which must be an ArrayList of LogbookItem, and are set with a null scroll state.
        if(finalResult.isSuccess()) {
            // Display results
            InfoDialogManager.showToast(Toast.LENGTH_LONG, importThread.logbookList, importThread.logbookList.getString(R.string.dialogs_Imported) + " " + imported + " " + importThread.logbookList.getString(R.string.dialogs_Items));
            // Recreate list items
            LogbookList.getAdapter(importThread.logbookList).setItems((ArrayList<LogbookItem>) finalResult.getData(), null);
        }
        else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, importThread.logbookList, finalResult.getMessage());
    }
}
