/*
 * Background thread that writes the list's items to a temporary file in the requested format, then
 * posts an ExportResultRunnable to the UI thread with the outcome. The file name is fixed per
 * format, and the export runs only while a NavDatabase is open. Dismissing the dialog, sending the
 * file and showing toasts all happen in the posted runnable, not here.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.OperationResult;

public final class ExportThread extends Thread
{
    final NavItemList list;
    final int itemToExport;
    final int format;
    final ProgressDlg progressDlg;

    public ExportThread(NavItemList list, int itemToExport, int format, ProgressDlg progressDlg) {
        super();
        this.list = list;
        this.itemToExport = itemToExport;
        this.format = format;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run()
    {
        String emailSubject = NavItemList.windowTitle(list, itemToExport);
        String directory = DataFolders.getTempDir();
        String fileName;
        // Only formats 0, 2 and 6 get a file name; e.g. format 2 writes NavItems.gpx. Any other
        // value dismisses the progress dialog and returns without posting a result.
        switch (format)
        {
            case 0:
                fileName = "NavItems.kml";
                break;
            case 2:
                fileName = "NavItems.gpx";
                break;
            case 6:
                fileName = "NavItems.giw";
                break;
            default:
                ProgressDlg.dismissOnUiThread(progressDlg, list);
                return;
        }
        // The result starts as an internal error with code 2, so if the database fails to open,
        // the runnable reports that error.
        String message = list.getString(R.string.error_Internal);
        OperationResult result = new OperationResult(message, 2);
        NavDatabase database = new NavDatabase();
        if (database.open())
        {
            NavItemExporter exporter = new NavItemExporter(list, progressDlg, NavItemList.getAdapter(list).getNavItems());
            int i = format;
            String currentDirectory = NavSettings.getCurrentDirectory(NavItemList.getSettings(list));
            result = exporter.exportToFile(directory, i, fileName, itemToExport, currentDirectory);
            database.close();
        }
        list.runOnUiThread(new ExportResultRunnable(this, result, directory, fileName, emailSubject));
    }
}
