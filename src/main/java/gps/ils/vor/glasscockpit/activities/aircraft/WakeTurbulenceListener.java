/*
 * Sets the flight plan aircraft's wake turbulence from the index chosen in a range dialog and
 * shows its code on the button.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Button;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/**
 * Listens to wake turbulence changes via a range dialog.
 */
public final class WakeTurbulenceListener implements RangeListener
{
    final AircraftFplFragment fragment;

    public WakeTurbulenceListener(AircraftFplFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onRangeChanged(int value1, int value2)
    {
        // value1 is the chosen index; FlightPlan turns it into the stored value, and value2 is not
        // used.
        fragment.getAircraftItem().FPL_AFCT.wakeTurbulence =
                FlightPlan.wakeTurbulenceAt(value1);
        Button wakeTurbulenceBut = fragment.getFragmentView().findViewById(R.id.wakeTurbulenceButton);
        // The text comes from the stored value, so the button shows what was actually saved.
        wakeTurbulenceBut.setText(FlightPlan.wakeTurbulenceCode(fragment.getAircraftItem().FPL_AFCT.wakeTurbulence));
    }
}
