/*
 * Sends the back gesture in MaxTerrainElevCalculator to finishWithResult(0).
 */
package gps.ils.vor.glasscockpit.activities;

import androidx.activity.OnBackPressedCallback;

public final class CalculatorBackPressCallback extends OnBackPressedCallback {
    final MaxTerrainElevCalculator calculator;

    public CalculatorBackPressCallback(MaxTerrainElevCalculator calculator) {
        // true registers the callback as enabled, so it intercepts back presses as soon as it is
        // added.
        super(true);
        this.calculator = calculator;
    }

    @Override
    public void handleOnBackPressed() {
        calculator.finishWithResult(0);
    }
}
