/*
 * Background thread that runs the route's maximum terrain and obstacle check while a progress
 * dialog is shown. It clears the cancel flag, sets the calculating flags on the calculator and its
 * view model, then runs checkRoute with a progress listener. A false result or an exception sets
 * both altitudes to NONE_FVALUE. The finish runnable then runs on the UI thread to show the
 * results and dismiss the dialog. At the end the flags are cleared and the screen orientation is
 * reapplied.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;
import gps.ils.vor.glasscockpit.tools.ActivityHelper;
import gps.ils.vor.glasscockpit.tools.NavigationState;

public final class MaxTerrainCalcThread extends Thread {
    final MaxTerrainElevCalculator calculator;
    final ProgressDlg progressDlg;

    public MaxTerrainCalcThread(
            MaxTerrainElevCalculator calculator, final ProgressDlg progressDlg) {
        this.calculator = calculator;
        this.progressDlg = progressDlg;
    }

    @Override
    public final void run() {
        // Cleared before the check starts, so a cancel from an earlier run cannot stop this one.
        MaxTerrainElevCalculator.getMaxTerrain(calculator).finishImportThread = false;
        MaxTerrainElevCalculator.setInCalculating(calculator, true);
        MaxTerrainElevCalculator.getViewModel(calculator).isInCalculating = true;

        try {
            final boolean ok = MaxTerrainElevCalculator.getMaxTerrain(calculator).checkRoute(
                    calculator.getString(R.string.dialogs_Calculating),
                    new ProgressMessageListener(this));

            if (!ok) {
                // A check that returns false sets both altitudes to NONE_FVALUE, so no partial
                // values are shown.
                MaxTerrainElevCalculator.getMaxTerrain(calculator).maxTerrainAltitude = NavigationState.NONE_FVALUE;
                MaxTerrainElevCalculator.getMaxTerrain(calculator).maxObstacleAltitude = NavigationState.NONE_FVALUE;
            }

            // The result view and dialog are Android views, so the update is posted to the UI
            // thread instead of run here.
            calculator.runOnUiThread(new MaxTerrainFinishRunnable(calculator, progressDlg));
        }
        catch (Exception e) {
            e.printStackTrace();
            // A failed check shows "nothing found" and closes the dialog like any other end.
            MaxTerrainElevCalculator.getMaxTerrain(calculator).maxTerrainAltitude = NavigationState.NONE_FVALUE;
            MaxTerrainElevCalculator.getMaxTerrain(calculator).maxObstacleAltitude = NavigationState.NONE_FVALUE;
            calculator.runOnUiThread(new MaxTerrainFinishRunnable(calculator, progressDlg));
        }

        // Reached after both the success and the exception path, so the calculating flags never
        // stay set.
        MaxTerrainElevCalculator.setInCalculating(calculator, false);
        MaxTerrainElevCalculator.getViewModel(calculator).isInCalculating = false;

        // Called last, once the run is over.
        ActivityHelper.applyDesiredOrientation(calculator);
    }
}
