/*
 * Opens the engine count picker of the AircraftEditFragment given at construction whenever the
 * view it is attached to is clicked.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

public final class EngineNumberClickListener implements View.OnClickListener {
    final AircraftEditFragment fragment;

    public EngineNumberClickListener(AircraftEditFragment aircraftEditFragment) {
        this.fragment = aircraftEditFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.showEngineNumberPicker();
    }
}
