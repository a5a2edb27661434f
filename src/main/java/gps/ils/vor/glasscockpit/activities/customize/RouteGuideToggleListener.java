/*
 * Copies the clicked switch's checked state into the pager's displayRouteGuide flag, without
 * refreshing any other control.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Route guide display toggle.
 */
public final class RouteGuideToggleListener implements View.OnClickListener {
    final TerrainFragment owner;

    public RouteGuideToggleListener(TerrainFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Needs the terrain fragment attached to a ScreenCustomizePager host; otherwise
        // requireActivity or the cast throws.
        ScreenCustomizePager pager = (ScreenCustomizePager)owner.requireActivity();
        SwitchCompat s = (SwitchCompat)v;
        pager.displayRouteGuide = s.isChecked();
    }
}
