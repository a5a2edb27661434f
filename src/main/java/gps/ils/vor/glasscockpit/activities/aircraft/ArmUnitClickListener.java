/*
 * Click listener for the arm unit button; it opens the fragment's arm unit dialog.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

/**
 * Opens the arm unit dialog on click
 */
public final class ArmUnitClickListener implements View.OnClickListener
{
    final AircraftEditWbFragment fragment;

    public ArmUnitClickListener(AircraftEditWbFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        AircraftEditWbFragment.showArmUnitDialog(fragment);
    }
}
