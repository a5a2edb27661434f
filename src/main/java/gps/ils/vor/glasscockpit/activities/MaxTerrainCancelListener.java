/*
 * Cancel callback for the terrain check's progress dialog: it sets finishImportThread on the
 * shared checker, the same flag MaxTerrainCalcThread clears before each run.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;
import gps.ils.vor.glasscockpit.tools.StripClearanceChecker;

public final class MaxTerrainCancelListener implements ActionCallback {
    final FIFActivity activity;
    final StripClearanceChecker maxTerrain;

    public MaxTerrainCancelListener(FIFActivity activity, StripClearanceChecker maxTerrain) {
        this.activity = activity;
        this.maxTerrain = maxTerrain;
    }

    @Override public final void onDone() {
        // Finish the import thread.
        try {
            // The exception from setting the flag is caught and dropped, so cancelling never
            // raises an error.
            maxTerrain.finishImportThread = true;
        }
        catch (Exception e) {
        }
    }
}
