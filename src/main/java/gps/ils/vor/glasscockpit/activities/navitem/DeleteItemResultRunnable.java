/*
 * Reports the outcome of a folder delete run by DeleteFolderThread: it closes that thread's
 * progress dialog, then either drops the deleted row from the list adapter or shows a database
 * write error toast.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class DeleteItemResultRunnable implements Runnable {
    final DeleteFolderThread deleteFolderThread;
    final int result;

    public DeleteItemResultRunnable(DeleteFolderThread deleteFolderThread, int deletedCount) {
        this.deleteFolderThread = deleteFolderThread;
        this.result = deletedCount;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ProgressDlg.dismissSafely(this.deleteFolderThread.progressDlg, this.deleteFolderThread.navItemList);
        // Any positive count removes the row at the thread's stored position; zero or a negative
        // count leaves the list untouched.
        if (this.result > 0) {
            NavItemList.getAdapter(this.deleteFolderThread.navItemList).removeItem(this.deleteFolderThread.position);
        } else {
            InfoDialogManager.showToastResource(this.deleteFolderThread.navItemList, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);
        }
    }
}
