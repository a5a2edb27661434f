package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

/**
 * Click handler that opens the envelope editor of the fragment it was built with.
 */
public final class FirstButtonListener implements View.OnClickListener {
    final AircraftEditWbFragment fragment;

    public FirstButtonListener(AircraftEditWbFragment fragment2) {
        this.fragment = fragment2;
    }

    public final void onClick(View view) {
        AircraftEditWbFragment.openEnvelopeEditor(this.fragment);
    }
}
