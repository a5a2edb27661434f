/*
 * Finishes a KML import on the UI thread. It dismisses the progress dialog, refreshes the adapter,
 * and shows either a count of imported items or the error message. If the reload succeeded, it
 * then swaps in the freshly loaded rows.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

import java.util.ArrayList;

public final class ImportDoneRunnable implements Runnable {
    final ImportThread importThread;
    final OperationResult finalResult;
    final int finalImported;
    final OperationResult fillListBoxResult;
    
    public ImportDoneRunnable(final ImportThread importThread, final OperationResult finalResult, final int finalImported, final OperationResult fillListBoxResult) {
        this.importThread = importThread;
        this.finalResult = finalResult;
        this.finalImported = finalImported;
        this.fillListBoxResult = fillListBoxResult;
    }
    
    @Override
    public final void run() {
        ProgressDlg.dismissSafely(this.importThread.progressDlg, this.importThread.vhfList);
        VhfList.getAdapter(this.importThread.vhfList).notifyDataSetChanged();
        if (this.finalResult.isSuccess()) {
            final StringBuilder sb = new StringBuilder();
            sb.append(this.importThread.vhfList.getString(R.string.dialogs_Imported));
            sb.append(" ");
            // With finalImported 12, the toast reads the Imported string, a space, 12, a space,
            // then the Items string.
            sb.append(this.finalImported);
            sb.append(" ");
            sb.append(this.importThread.vhfList.getString(R.string.dialogs_Items));
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.importThread.vhfList, sb.toString());
        }
        else {
            // On failure, the message set by ImportThread is shown: the file-read, import or
            // database-opening error.
            InfoDialogManager.showToast(Toast.LENGTH_LONG, this.importThread.vhfList, this.finalResult.getMessage());
        }
        if (this.fillListBoxResult.isSuccess()) {
            final ArrayList list = (ArrayList)this.fillListBoxResult.getData();
            // A null scroll state is passed, unlike in FillListRunnable, so no earlier position is
            // carried over after an import.
            VhfList.getAdapter(this.importThread.vhfList).setItems(list, null);
        }
    }
}
