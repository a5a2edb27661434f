package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

/**
 * Click handler that shares the graph image of the fragment it was built with.
 */
public final class FourthButtonListener implements View.OnClickListener {
    final AircraftEditWbFragment fragment;

    public FourthButtonListener(AircraftEditWbFragment fragment2) {
        this.fragment = fragment2;
    }

    public final void onClick(View view) {
        AircraftEditWbFragment.shareGraphImage(this.fragment);
    }
}
