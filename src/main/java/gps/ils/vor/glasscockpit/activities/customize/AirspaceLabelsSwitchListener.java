/*
 * Copies a switch's checked state into the hosting ScreenCustomizePager's airspaceLabelsSwitch
 * flag each time the switch is clicked.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class AirspaceLabelsSwitchListener implements View.OnClickListener {
    final AirspaceSettingsFragment owner;

    public AirspaceLabelsSwitchListener(AirspaceSettingsFragment owner) {
        this.owner = owner;
    }

    /**
     * The clicked view must be a SwitchCompat, or the cast fails.
     */
    @Override
    public final void onClick(View v) {
        ((ScreenCustomizePager) owner.requireActivity()).airspaceLabelsSwitch = ((SwitchCompat) v).isChecked();
    }
}
