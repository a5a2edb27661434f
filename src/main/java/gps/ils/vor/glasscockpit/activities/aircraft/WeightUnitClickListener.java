/*
 * Click handler that calls AirspaceList-style static entry point
 * AircraftEditWbFragment.showWeightUnitDialog, passing the fragment given at construction so the
 * dialog opens for that fragment.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

/**
 * Opens the weight unit dialog on click
 */
public final class WeightUnitClickListener implements View.OnClickListener
{
    final AircraftEditWbFragment fragment;

    public WeightUnitClickListener(AircraftEditWbFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // This opens the weight unit dialog.
        AircraftEditWbFragment.showWeightUnitDialog(fragment);
    }
}
