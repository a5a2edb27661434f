/*
 * On each click, copies the switch's checked state into the pager's linkMapProfileZoom flag. The
 * clicked view must be a SwitchCompat, and the fragment must be attached to a
 * ScreenCustomizePager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class LinkZoomSwitchListener implements View.OnClickListener {
    final TerrainFragment fragment;

    public LinkZoomSwitchListener(TerrainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View clickedView) {
        ((ScreenCustomizePager) this.fragment.getActivity()).linkMapProfileZoom =
                ((SwitchCompat) clickedView).isChecked();
    }
}
