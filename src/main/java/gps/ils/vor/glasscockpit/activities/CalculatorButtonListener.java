/*
 * Connects the title bar of MaxTerrainElevCalculator to its handlers. The back button calls
 * onCancelPressed and the right button calls onOkPressed, each with a null argument.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Listener for calculate/cancel title bar buttons.
 */
public final class CalculatorButtonListener implements TitleBarActions {
    final MaxTerrainElevCalculator calculator;

    public CalculatorButtonListener(MaxTerrainElevCalculator calculator) {
        this.calculator = calculator;
    }

    @Override
    public void onBackClick() {
        calculator.onCancelPressed(null);
    }

    @Override
    public void onRightClick() {
        calculator.onOkPressed(null);
    }
}
