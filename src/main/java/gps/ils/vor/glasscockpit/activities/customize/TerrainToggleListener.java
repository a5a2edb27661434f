/*
 * Sets the pager's displayTerrain flag from the checked state of the clicked switch, which must be
 * a SwitchCompat or the cast throws.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class TerrainToggleListener implements View.OnClickListener {

    final TerrainFragment owner;

    public TerrainToggleListener(TerrainFragment owner) { this.owner = owner; }


    @Override
    public final void onClick(View ignoredView) {
        ((ScreenCustomizePager) this.owner.requireActivity()).displayTerrain = ((SwitchCompat) ignoredView).isChecked();
    }
}
