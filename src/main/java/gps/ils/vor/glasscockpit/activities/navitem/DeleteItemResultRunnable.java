package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * UI-thread completion for a delete; a positive count removes the row at the thread's position.
 */
public final class DeleteItemResultRunnable implements Runnable {
    final FindNavItemThread findNavItemThread;
    final int result;

    public DeleteItemResultRunnable(FindNavItemThread findNavItemThread, int i) {
        this.findNavItemThread = findNavItemThread;
        this.result = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ProgressDlg.dismissSafely(this.findNavItemThread.progressDlg, this.findNavItemThread.navItemList);
        int i = this.result;
        // Zero or negative means nothing was deleted; the row stays and a write error is shown.
        if (i > 0) {
            NavItemList.getAdapter(this.findNavItemThread.navItemList).removeItem(this.findNavItemThread.position);
        } else {
            InfoDialogManager.showToastResource(this.findNavItemThread.navItemList, R.string.dialogs_DatabaseWriteError, Toast.LENGTH_LONG);
        }
    }
}
