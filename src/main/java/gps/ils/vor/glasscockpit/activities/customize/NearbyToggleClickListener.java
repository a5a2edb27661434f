/*
 * Click handler that flips the overlays fragment's nearby-only flag, passes it on to the list
 * adapter and redraws the toggle button.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.ImageButton;

public final class NearbyToggleClickListener implements View.OnClickListener {
    final MapOverlaysFragment fragment;
    final ImageButton nearbyButton;

    public NearbyToggleClickListener(MapOverlaysFragment mapOverlaysFragment, ImageButton imageButton) {
        this.fragment = mapOverlaysFragment;
        this.nearbyButton = imageButton;
    }

    @Override
    public final void onClick(View view) {
        // The flag is flipped first, so each later read already sees the new value.
        MapOverlaysFragment.setNearbyOnly(this.fragment, !MapOverlaysFragment.isNearbyOnly(this.fragment));
        // The adapter can be null here. In that case only the fragment flag and the button change.
        if (MapOverlaysFragment.getAdapter(this.fragment) != null) {
            MapOverlaysFragment.getAdapter(this.fragment).setNearbyOnly(MapOverlaysFragment.isNearbyOnly(this.fragment));
        }
        this.fragment.updateNearbyButton(this.nearbyButton);
    }
}
