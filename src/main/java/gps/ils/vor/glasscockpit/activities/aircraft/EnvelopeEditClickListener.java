/*
 * Forwards any click to the static AircraftEditWbFragment.openEnvelopeEditor with the stored
 * fragment. The view argument is ignored, so one instance may serve several views.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

/**
 * Click handler that opens the envelope editor of the fragment it was built with.
 */
public final class EnvelopeEditClickListener implements View.OnClickListener {
    final AircraftEditWbFragment fragment;

    public EnvelopeEditClickListener(AircraftEditWbFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        AircraftEditWbFragment.openEnvelopeEditor(this.fragment);
    }
}
