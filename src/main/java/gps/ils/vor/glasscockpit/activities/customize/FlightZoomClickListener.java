/*
 * Click handler that calls TerrainFragment.showZoomDialog for its fragment with false on every
 * click; it keeps no state besides that fragment reference.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

/**
 * Hides the terrain zoom panel.
 */
public final class FlightZoomClickListener implements View.OnClickListener {

    final TerrainFragment fragment;

    public FlightZoomClickListener(TerrainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TerrainFragment.showZoomDialog(fragment, false);
    }
}
