package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/**
 * Display cutout toggle listener. 
 * <p>
 * Toggles whether drawing is done over the display cutout.
 */
public final class CutoutToggleListener implements View.OnClickListener {
    final CustomizeValuesFragment owner;

    public CutoutToggleListener(CustomizeValuesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // The pager owns the setting; this only records the switch state after the click.
        ScreenCustomizePager pager = (ScreenCustomizePager)owner.requireActivity();
        boolean isChecked = ((SwitchCompat)v).isChecked();
        pager.drawOverCutout = isChecked; 
    }
}
