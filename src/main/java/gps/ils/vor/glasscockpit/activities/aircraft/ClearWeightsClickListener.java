/*
 * Forwards any click to the static AircraftEditWbFragment.clearWeights with the stored fragment.
 * The clicked view itself is never read.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

/**
 * Click handler that clears the weights of the fragment it was built with.
 */
public final class ClearWeightsClickListener implements View.OnClickListener {
    final AircraftEditWbFragment fragment;

    public ClearWeightsClickListener(AircraftEditWbFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        AircraftEditWbFragment.clearWeights(this.fragment);
    }
}
