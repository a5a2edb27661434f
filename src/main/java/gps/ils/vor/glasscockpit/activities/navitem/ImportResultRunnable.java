/*
 * Finishes an import on the UI side: it closes the import thread's progress dialog, shows either
 * the imported toast or the result's error message, then reloads the list.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ImportResultRunnable implements Runnable {
    final ImportNavItemsThread importNavItemsThread;
    final OperationResult result;

    public ImportResultRunnable(ImportNavItemsThread importNavItemsThread, OperationResult result) {
        this.importNavItemsThread = importNavItemsThread;
        this.result = result;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ProgressDlg.dismissSafely(this.importNavItemsThread.progressDlg, this.importNavItemsThread.navItemList);
        // Only code 0 counts as success; any other code shows the message carried by the result.
        if (this.result.getCode().intValue() == 0) {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.importNavItemsThread.navItemList, this.importNavItemsThread.navItemList.getString(R.string.dialogs_Imported));
        } else {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.importNavItemsThread.navItemList, this.result.getMessage());
        }
        // The list is reloaded after both success and failure, so the view reflects the database
        // after either outcome.
        this.importNavItemsThread.navItemList.loadList(false, null, null);
    }
}
