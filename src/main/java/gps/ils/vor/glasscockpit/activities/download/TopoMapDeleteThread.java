/*
 * Deletes a downloaded topo map file on its own thread, then hands control back to the UI thread
 * to finish up and close the progress dialog.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.data.DataFolders;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.io.File;

public final class TopoMapDeleteThread extends Thread {

    final DownloadTopoMap topoMap;
    final DownloadTopoMap.MapEntry mapEntry;
    final ProgressDlg progressDlg;

    public TopoMapDeleteThread(DownloadTopoMap topoMap, DownloadTopoMap.MapEntry mapEntry, ProgressDlg progressDlg)
    {
        this.topoMap = topoMap;
        this.mapEntry = mapEntry;
        this.progressDlg = progressDlg;
    }

    @Override
    public void run()
    {
        // The path is the map folder that DataFolders derives from the file name, followed by the
        // file name itself.
        final File downloadedFile = new File(DataFolders.getMapFileDir(mapEntry.fileName) + "/" +
                mapEntry.fileName);
        // downloaded is cleared only when the delete succeeds, so a failed delete keeps the entry
        // marked as downloaded.
        if(downloadedFile.delete())
            mapEntry.downloaded = false;
        // Posted whether or not the delete succeeded, so the progress dialog is closed in both
        // cases.
        topoMap.runOnUiThread(new TopoMapFinishRunnable(topoMap, progressDlg));
    }
}
