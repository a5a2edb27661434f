/*
 * Completes ExportThread on the UI thread. It dismisses the progress dialog, then on success
 * passes the written file to AppUtils.sendFileAsText with the list title as subject. On failure it
 * shows the result message as a long toast.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.widget.Toast;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportResultRunnable implements java.lang.Runnable
{
    final ExportThread exportThread;
    final OperationResult result;
    final String directory;
    final String fileName;
    final String emailSubject;

    public ExportResultRunnable(ExportThread exportThread, OperationResult result, String directory, String fileName, String emailSubject) {
        this.exportThread = exportThread;
        this.result = result;
        this.directory = directory;
        this.fileName = fileName;
        this.emailSubject = emailSubject;
    }

    @Override
    public final void run()
    {
        ExportThread thread = exportThread;
        ProgressDlg.dismissSafely(thread.progressDlg, thread.list);
        if (result.getCode().intValue() == 0)
        {
            // The path is directory, a slash and fileName, e.g. directory D with NavItems.kml
            // gives D/NavItems.kml.
            AppUtils.sendFileAsText(exportThread.list, (new StringBuilder(String.valueOf(directory))).append("/").append(fileName).toString(), emailSubject);
            ExportThread exportThread1 = exportThread;
            // The selection is cleared only when the thread was started with itemToExport -2.
            if (exportThread1.itemToExport == -2)
                NavItemList.getAdapter(exportThread1.list).clearSelection();
        }
        else
        {
            InfoDialogManager.showToast(Toast.LENGTH_LONG, exportThread.list, result.getMessage());
        }
    }
}
