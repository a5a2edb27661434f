/*
 * Forwards any click to the static AircraftEditWbFragment.shareGraphImage with the stored
 * fragment, ignoring which view was clicked.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

/**
 * Click handler that shares the graph image of the fragment it was built with.
 */
public final class ShareGraphClickListener implements View.OnClickListener {
    final AircraftEditWbFragment fragment;

    public ShareGraphClickListener(AircraftEditWbFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        AircraftEditWbFragment.shareGraphImage(this.fragment);
    }
}
