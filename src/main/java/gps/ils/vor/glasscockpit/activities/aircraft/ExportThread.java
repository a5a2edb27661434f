/*
 * Runs the aircraft export off the UI thread: AircraftList.exportToFile writes the file on this
 * worker thread, and its result is then posted to the UI thread inside a ShowResultRunnable.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class ExportThread extends Thread {
    final AircraftList aircraftList;
    final String directory;
    final String fileName;
    final int format;
    final ProgressDlg progressDialog;

    public ExportThread(AircraftList aircraftList, String directory, String fileName, int format, ProgressDlg progressDialog) {
        this.aircraftList = aircraftList;
        this.directory = directory;
        this.fileName = fileName;
        this.format = format;
        this.progressDialog = progressDialog;
    }

    public final void run() {
        // exportToFile is evaluated here, before runOnUiThread is called, so the blocking write
        // stays on the worker thread.
        aircraftList.runOnUiThread(new ShowResultRunnable(this, aircraftList.exportToFile(format, directory, fileName)));
    }
}
