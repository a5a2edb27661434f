/*
 * Forwards any click to the static AircraftEditWbFragment.openArmEditor with the stored fragment.
 * The clicked view is ignored, so one instance can serve several views.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

/**
 * Click handler that opens the arm editor of the fragment it was built with.
 */
public final class ArmEditClickListener implements View.OnClickListener {
    final AircraftEditWbFragment fragment;

    public ArmEditClickListener(AircraftEditWbFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        AircraftEditWbFragment.openArmEditor(this.fragment);
    }
}
