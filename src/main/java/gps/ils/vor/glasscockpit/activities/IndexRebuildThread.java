/*
 * Rebuilds database indexes on a background thread. It first sets the nav engine's
 * newLocationDisabled flag and pauses, then opens the navigation database and, one index group at
 * a time, drops and recreates each group before closing it. The logbook database then gets the
 * same treatment. Each failed create or failed open is reported to the activity's progress handler
 * through AppUtils.sendProgressMessage, and the work goes on with the next group. The flag is not
 * cleared here; the run ends by posting a RestartRunnable to the UI thread, which reads this
 * thread's owner and progressDlg.
 */
package gps.ils.vor.glasscockpit.activities;

import aircraft.LogbookDatabase;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.NavDatabase;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Rebuild db indexes - thread running in background.
 */
public final class IndexRebuildThread extends Thread {

    /**
     * Owner activity to get nav engine
     */
    final FIFActivity owner;

    /**
     * Progress dialog showing percentage
     */
    final ProgressDlg progressDlg;

    /**
     * The dialog is kept here so that RestartRunnable can dismiss it once the rebuild ends; both
     * fields stay package-private because RestartRunnable reads them directly.
     */
    public IndexRebuildThread(FIFActivity owner, ProgressDlg progressDlg) {
        this.owner = owner;
        this.progressDlg = progressDlg;
    }

    /**
     * Run the thread - rebuild indexes
     */
    @Override
    public final void run() {
        // Disable position updates while the indexes are rebuilt
        FIFActivity.getNavEngine(owner).newLocationDisabled = true;
         // Wait a bit to ensure that database access by position updates is ended
        try {
            // A 500 ms pause after disabling position updates. If it is interrupted, the stack
            // trace is printed and the rebuild still goes ahead, since the exception is caught and
            // not rethrown.
            sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Main navigation database
        NavDatabase navDatabase = new NavDatabase();
        // If opening fails, no navigation index is touched, one opening-error message is sent, and
        // control still falls through to the logbook database below.
        if (navDatabase.openDatabase(null, true)) {
            // The drop's result is not checked. Only a false return from the matching create
            // produces a message, so a failure in one group never stops the groups after it.
            navDatabase.dropVhfIndexes();
            if (!navDatabase.createVhfIndexes()) {
                // Every failure message uses the same code 47 and an empty final argument; only
                // the string resource differs, naming the group that failed.
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_VHFIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            navDatabase.dropAirspaceIndexes();
            if (!navDatabase.createAirspaceIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_AirspaceIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            // Airspace zones report with the same string as airspaces, so the message alone does
            // not tell the two failures apart.
            navDatabase.dropAirspaceZoneIndexes();
            if (!navDatabase.createAirspaceZoneIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_AirspaceIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            navDatabase.dropHistoryIndexes();
            if (!navDatabase.createHistoryIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_HistoryIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            // Obstacles, hotspots, the three airport groups and navaids all share the generic
            // navigation-database error string.
            navDatabase.dropObstacleIndexes();
            if (!navDatabase.createObstacleIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_NavDatabaseIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            navDatabase.dropHotspotIndexes();
            if (!navDatabase.createHotspotIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_NavDatabaseIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            navDatabase.dropAirportIndexes();
            if (!navDatabase.createAirportIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_NavDatabaseIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            navDatabase.dropControlledAirportIndexes();
            if (!navDatabase.createControlledAirportIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_NavDatabaseIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            navDatabase.dropDisusedAirportIndexes();
            if (!navDatabase.createDisusedAirportIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_NavDatabaseIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            navDatabase.dropNavaidIndexes();
            if (!navDatabase.createNavaidIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_NavDatabaseIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            // Airway edges, airways and reporting points share the route index error string.
            navDatabase.dropAirwayEdgeIndexes();
            if (!navDatabase.createAirwayEdgeIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_RouteIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            navDatabase.dropAirwayIndexes();
            if (!navDatabase.createAirwayIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_RouteIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            navDatabase.dropReportingPointIndexes();
            if (!navDatabase.createReportingPointIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_RouteIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            // Close database
            navDatabase.close();
        } else {
            // An error occurred while opening database
            AppUtils.sendProgressMessage(47, R.string.dialogs_DatabaseOpeningError,
                    FIFActivity.getHandlerProgress(owner), "");
        }
        // Logbook database
        LogbookDatabase logbookDatabase = new LogbookDatabase();
        // Opened on its own, whatever happened with the navigation database, so logbook indexes
        // are rebuilt even when that database could not be opened.
        if (logbookDatabase.openAndUpgrade(true)) {
            logbookDatabase.dropAircraftIndex();
            if (!logbookDatabase.createAircraftIndex()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_LogbookIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            logbookDatabase.dropPilotIndexes();
            if (!logbookDatabase.createPilotIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_LogbookIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            logbookDatabase.dropEntryIndexes();
            if (!logbookDatabase.createEntryIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_LogbookIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            logbookDatabase.dropTrackIndexes();
            if (!logbookDatabase.createTrackIndexes()) {
                AppUtils.sendProgressMessage(47, R.string.FIFActivity_LogbookIndexRebuiltError,
                        FIFActivity.getHandlerProgress(owner), "");
            }
            // The logbook is closed only inside the success branch, before the restart is posted
            // to the UI thread.
            logbookDatabase.closeDatabase();
        } else {
            // An error occurred while opening database
            AppUtils.sendProgressMessage(47, R.string.dialogs_DatabaseOpeningError,
                    FIFActivity.getHandlerProgress(owner), "");
        }
        // Notify main thread
        owner.runOnUiThread(new RestartRunnable(this));
   }
}
