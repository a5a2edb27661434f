/*
 * Copies a switch's checked state into the hosting ScreenCustomizePager's showActiveRoute flag
 * whenever the switch is clicked.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class ActiveRouteSwitchListener implements View.OnClickListener {
    final TerrainFragment owner;

    public ActiveRouteSwitchListener(TerrainFragment owner) {
        this.owner = owner;
    }

    /**
     * The clicked view must be a SwitchCompat, and the owner's activity a ScreenCustomizePager.
     */
    @Override
    public final void onClick(View v) {
        ((ScreenCustomizePager) owner.requireActivity()).showActiveRoute = ((SwitchCompat) v).isChecked();
    }
}
