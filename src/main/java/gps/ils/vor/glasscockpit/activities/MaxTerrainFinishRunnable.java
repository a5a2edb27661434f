/*
 * UI-thread runnable that ends a terrain check: it shows the calculator's results, then closes the
 * progress dialog.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ProgressDlg;

public final class MaxTerrainFinishRunnable implements Runnable {
    final MaxTerrainElevCalculator calculator;
    final ProgressDlg progressDlg;

    public MaxTerrainFinishRunnable(
            MaxTerrainElevCalculator calculator, final ProgressDlg progressDlg) {
        this.calculator = calculator;
        this.progressDlg = progressDlg;
    }

    @Override public final void run() {
        // Results are updated before the dialog closes, so the screen under it already shows the
        // final values.
        MaxTerrainElevCalculator.updateResults(calculator);
        ProgressDlg.dismissSafely(progressDlg, calculator);
    }
}
