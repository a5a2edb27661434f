/*
 * Copies the checked state of the clicked switch into the pager's displayGlideSlope flag.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Glide slope display toggle.
 */
public final class GlideSlopeToggleListener implements View.OnClickListener {
    final TerrainFragment owner;

    public GlideSlopeToggleListener(TerrainFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // requireActivity throws IllegalStateException when the fragment is detached, and the cast
        // expects the host to be the customize pager.
        ScreenCustomizePager pager = (ScreenCustomizePager)owner.requireActivity();
        SwitchCompat s = (SwitchCompat)v;
        pager.displayGlideSlope = s.isChecked();
    }
}
