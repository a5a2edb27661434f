/*
 * On each click, copies the clicked switch's checked state into the pager's
 * mapOverlaysMasterSwitch flag.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class MapOverlaysSwitchListener implements View.OnClickListener {
    final MapOverlaysFragment fragment;

    public MapOverlaysSwitchListener(MapOverlaysFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View clickedView) {
        ScreenCustomizePager owner = (ScreenCustomizePager) this.fragment.getActivity();
        // getActivity returns null when the fragment is not attached; the click is then ignored.
        if(owner != null) {
            owner.mapOverlaysMasterSwitch = ((SwitchCompat) clickedView).isChecked();
        }
    }
}
