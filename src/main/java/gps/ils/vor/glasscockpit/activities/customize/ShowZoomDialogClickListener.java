/*
 * Click listener that opens the terrain fragment's zoom dialog, passing true as its flag,
 * whichever view it is attached to.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

public final class ShowZoomDialogClickListener implements View.OnClickListener {
    final TerrainFragment fragment;

    public ShowZoomDialogClickListener(TerrainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        TerrainFragment.showZoomDialog(this.fragment, true);
    }
}
