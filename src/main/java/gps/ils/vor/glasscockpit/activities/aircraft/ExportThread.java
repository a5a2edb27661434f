package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Worker thread that runs the aircraft export off the UI thread and posts the result back to it.
 */
public final class ExportThread extends Thread {
    final AircraftList aircraftList;
    final String directory;
    final String fileName;
    final int format;
    final ProgressDlg progressDialog;

    public ExportThread(AircraftList aircraftList, String directory2, String fileName2, int format2, ProgressDlg progressDialog2) {
        this.aircraftList = aircraftList;
        this.directory = directory2;
        this.fileName = fileName2;
        this.format = format2;
        this.progressDialog = progressDialog2;
    }

    public final void run() {
        // The export runs on this thread; only the result dialog and toast are handed to the UI
        // thread.
        aircraftList.runOnUiThread(new ShowResultRunnable(this, aircraftList.exportToFile(format, directory, fileName)));
    }
}
