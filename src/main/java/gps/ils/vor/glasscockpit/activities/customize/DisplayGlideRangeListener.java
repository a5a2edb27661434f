/*
 * Copies a switch's checked state into the pager's displayGlideRange flag on each click.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class DisplayGlideRangeListener implements View.OnClickListener {
    final CustomizeLinesFragment fragment;

    public DisplayGlideRangeListener(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View switchView) {
        ScreenCustomizePager c = (ScreenCustomizePager) fragment.requireActivity();
        // The clicked view must be a SwitchCompat; any other view fails this cast.
        c.displayGlideRange = ((SwitchCompat) switchView).isChecked();
    }
}
