/*
 * Builds the map tile cache database on a worker thread and reports the boolean outcome back on
 * the activity's UI thread.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

/**
 * Create map tile cache database - thread working in background
 */
public final class TileMapDatabaseThread extends Thread {

    /**
     * Owner activity to create database
     */
    final TileMapImportActivity owner;

    /**
     * Progress dialog to show percentage
     */
    final ProgressDlg  progressDlg;

    /**
     * Constructor
     * @param owner Owner activity to create database
     * @param progressDlg Progress dialog to show percentage
     */
    public TileMapDatabaseThread(TileMapImportActivity owner, ProgressDlg progressDlg) {
        this.owner = owner;
        this.progressDlg = progressDlg;
    }

    /**
     * Create database
     */
    @Override
    public final void run() {
        // This call blocks the worker until the build finishes, and the progress dialog is passed
        // through for the build to update.
        boolean result = TileMapImportActivity.createMapDatabase(owner, progressDlg);
        // runOnUiThread queues the result runnable on the main thread, so whatever it does with
        // the result happens there, after the build is done.
        owner.runOnUiThread(new TileMapImportResultRunnable(this, result));
    }
}
