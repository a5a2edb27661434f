/*
 * Applies an elevation file list produced by a worker thread back onto the ElevDownload screen. It
 * closes the progress dialog, copies the new list into the screen's view-model list, and refreshes
 * the adapter, so it must be posted to the UI thread. The mode chooses how the thread is cast and
 * what follows: mode 0 shows the restart dialog, and any other mode either shows the no-file
 * message or starts the download.
 */
package gps.ils.vor.glasscockpit.activities.download;

import gps.ils.vor.glasscockpit.data.elev.ElevationFileInfo;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

import java.util.ArrayList;

public final class ElevDownloadUpdateTask implements java.lang.Runnable {

    /**
     * Selects the branch in run; the thread's actual class must match it, or the cast throws
     * ClassCastException.
     */
    public final int mode;
    public final Thread thread;
    public final ProgressDlg progressDlg;
    public final ArrayList<ElevationFileInfo> downloadList;
    /**
     * reload and keepOpen are passed on unchanged, except that in the tiles branch reload chooses
     * between the no-file message and starting the download.
     */
    public final boolean reload, keepOpen;

    // mode 0: thread is an ElevImportThread, otherwise an ElevTilesThread
    public ElevDownloadUpdateTask(Thread thread, ProgressDlg progressDlg,
                           ArrayList<ElevationFileInfo> list, boolean reload, boolean keepOpen, int mode) {
        this.mode = mode;
        this.thread = thread;
        this.progressDlg = progressDlg;
        this.downloadList = list;
        this.reload = reload;
        this.keepOpen = keepOpen;
    }

    @Override
    public void run() {
        ArrayList<ElevationFileInfo> downloadedList;
        switch(mode) {
            case 0: {
                ElevImportThread importThread = (ElevImportThread) thread;
                // Dismiss the progress dialog
                ProgressDlg.dismissSafely(progressDlg, importThread.owner);

                // Copy files data
                downloadedList = ElevDownload.getVm(importThread.owner).downloadList;
                // The view-model list is emptied and refilled in place rather than replaced, so
                // anything holding that same list object sees the new contents.
                downloadedList.clear();
                downloadedList.addAll(downloadList);

                // Refresh the list
                importThread.owner.adapter.notifyDataSetChanged();
                // Show restart download dialog
                importThread.owner.showRestartDialog(reload, keepOpen);
                break;
            }

            default: {
                ElevTilesThread tilesThread = (ElevTilesThread) thread;
                // Dismiss the progress dialog
                ProgressDlg.dismissSafely(progressDlg, tilesThread.activity);

                // Copy files data
                downloadedList = ElevDownload.getVm(tilesThread.activity).downloadList;
                downloadedList.clear();
                downloadedList.addAll(downloadList);

                // Refresh the list
                tilesThread.activity.adapter.notifyDataSetChanged();
                // With reload set, nothing is downloaded and the no-file message is shown instead;
                // otherwise the download starts with the given keepOpen flag.
                if (reload)
                    ElevDownload.showNoFileMessage(tilesThread.activity);
                else
                    // Start the download
                    tilesThread.activity.startDownload(keepOpen);
                break;
            }
        }
    }
}
