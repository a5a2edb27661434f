/*
 * Copies a switch's checked state into the hosting ScreenCustomizePager's showAirspaceLabels flag
 * each time the switch is clicked.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class ShowAirspaceLabelsSwitchListener implements View.OnClickListener {
    final TerrainFragment owner;

    public ShowAirspaceLabelsSwitchListener(TerrainFragment owner) {
        this.owner = owner;
    }

    /**
     * The clicked view must be a SwitchCompat, and the owner's activity a ScreenCustomizePager.
     */
    @Override
    public final void onClick(View v) {
        ((ScreenCustomizePager) owner.requireActivity()).showAirspaceLabels = ((SwitchCompat) v).isChecked();
    }
}
