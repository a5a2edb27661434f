/*
 * Copies a switch's checked state into the pager's showAllAirspaces flag on each click.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class ShowAllAirspacesClickListener implements View.OnClickListener {

    final AirspaceSettingsFragment fragment;

    public ShowAllAirspacesClickListener(AirspaceSettingsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The casts assume the view is a SwitchCompat and the host activity is a ScreenCustomizePager.
     */
    @Override
    public void onClick(View v) {
        ((ScreenCustomizePager) fragment.requireActivity()).showAllAirspaces = ((SwitchCompat) v).isChecked();
    }
}
