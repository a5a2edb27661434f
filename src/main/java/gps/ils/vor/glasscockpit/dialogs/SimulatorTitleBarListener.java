/*
 * Adapter from TitleBarActions to SimulatorSetDialog; neither button saves anything here, and only
 * back has an effect.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

/**
 * Title bar actions for SimulatorSetDialog: back closes it and the right button does nothing.
 */
public final class SimulatorTitleBarListener implements TitleBarActions {
    final SimulatorSetDialog simulatorSetDialog;
    public SimulatorTitleBarListener(SimulatorSetDialog dialogInstance) {
        this.simulatorSetDialog = dialogInstance;
    }

    @Override
    public final void onBackClick() {
        // Exceptions from dismiss are ignored, for example when the window is already gone.
        try {
            this.simulatorSetDialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * The empty body means a tap on the right button leaves the dialog open and unchanged.
     */
    @Override
    public final void onRightClick() {
    }
}
