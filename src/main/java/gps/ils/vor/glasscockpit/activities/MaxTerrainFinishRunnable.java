package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ProgressDialog;

/**
 * Shows the calculated results first, then dismisses the progress dialog; must run on the UI
 * thread.
 */
public final class MaxTerrainFinishRunnable implements Runnable {
    final MaxTerrainElevCalculator calculator;
    final ProgressDialog progressDlg;

    public MaxTerrainFinishRunnable(
            MaxTerrainElevCalculator calculator, final ProgressDialog progressDlg) {
        this.calculator = calculator;
        this.progressDlg = progressDlg;
    }

    @Override public final void run() {
        MaxTerrainElevCalculator.updateResults(calculator);
        ProgressDialog.dismissSafely(progressDlg, calculator);
    }
}
