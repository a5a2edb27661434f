/*
 * Handles the simulator switch by starting or stopping the location engine's simulation, then
 * triggering a redraw.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.SimulatorSetListener;
import gps.ils.vor.glasscockpit.location.PositionSource;
import gps.ils.vor.glasscockpit.views.GlScreenRenderer;

public final class GpsToggleListener implements SimulatorSetListener {
    final FIFActivity activity;

    public GpsToggleListener(FIFActivity activity) {
        this.activity = activity;
    }

    public final void onToggled(boolean enabled) {
        if (enabled)
            FIFActivity.getLocationEngine(activity).startSimulation(false);
        else
            FIFActivity.getLocationEngine(activity).stopSimulation();

        // Redraws first, so the display shows the new position source even when the method returns
        // early below.
        GlScreenRenderer.requestRenderIfDirty();
        // The dialog opens only when the simulator is active after the toggle; turning it off, or
        // a start that fails to activate, ends here.
        if (!PositionSource.isSimActive())
            return;

        activity.showFlySimDialog();
    }

}
