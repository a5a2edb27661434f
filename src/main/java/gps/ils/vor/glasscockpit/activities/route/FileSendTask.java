/*
 * Finishes a flight briefing export on the UI thread. It closes the progress dialog, then shows a
 * toast if the write failed, or on success shares the written file as text when asked to. The
 * export thread object supplies the dialog, the activity, the file location and the send flag.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.widget.Toast;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.InfoDialogManager;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;

public final class FileSendTask implements Runnable {
        final FlightBriefingExportThread exportThread;
        final boolean success;

        public FileSendTask(FlightBriefingExportThread exportThread, boolean success) {
            this.exportThread = exportThread;
            this.success = success;
        }

        @Override
        public void run() {
            // The dialog is dismissed before the lifecycle check, so it closes even when the
            // activity is going away.
            ProgressDlg.dismissSafely(exportThread.progressDlg, exportThread.flightBriefing);
            // Once the activity is finishing or destroyed, no toast or share request is started.
            if (exportThread.flightBriefing.isFinishing() ||
                    exportThread.flightBriefing.isDestroyed())
                return;

            if (!success) {
                InfoDialogManager.showToastResource(exportThread.flightBriefing,
                        R.string.dialogs_FileWriteError, Toast.LENGTH_LONG);
            } else {
                // The path is the directory, a slash and the file name, so "/docs" and "brief.xls"
                // give "/docs/brief.xls"; the briefing's name is passed along with it.
                if (exportThread.sendFile)
                    AppUtils.sendFileAsText(exportThread.flightBriefing,
                            exportThread.filePath + "/" + exportThread.fileName,
                            FlightBriefing.getData(exportThread.flightBriefing).name);
            }
        }
    }
