/*
 * Completes a pilot import on the UI thread once the progress dialog has been dismissed.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

/**
 * Zavrsi import do databazy.
 */
public final class ImportResultRunnable implements Runnable {
    final ImportThread thread;
    final OperationResult finalResult;
    final int importedNum;

    public ImportResultRunnable(ImportThread thread, OperationResult finalResult, int importedNum) {
        this.thread = thread;
        this.finalResult = finalResult;
        this.importedNum = importedNum;
    }

    @Override
    public void run() {
        ProgressDlg.dismissSafely(thread.progressDlg, thread.pilotList);

        // On success the toast shows the imported string, the count and the items string, e.g.
        // "<Imported> 3 <Items>". The result data, which is the freshly loaded pilot list, then
        // replaces the adapter items, and the view scrolls to the top because no scroll state is
        // passed. On failure only the message is shown.
        if (finalResult.isSuccess()) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.pilotList, thread.pilotList.getString(R.string.dialogs_Imported) + " " + importedNum + " " + thread.pilotList.getString(R.string.dialogs_Items));
            PilotList.getAdapter(thread.pilotList).setItemsAndScroll(((ArrayList)finalResult.getData()), null);
        } else
            InfoDialogManager.showToast(Toast.LENGTH_LONG, thread.pilotList, finalResult.getMessage());
    }
}
