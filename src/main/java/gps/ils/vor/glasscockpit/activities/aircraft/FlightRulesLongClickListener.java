/*
 * Clears the flight rules on a long click: plays tap feedback, stores -1 and blanks the button.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;
import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Listen for long click on flight rules button to clear value
 */
public final class FlightRulesLongClickListener implements View.OnLongClickListener
{
    final AircraftFplFragment fragment;

    public FlightRulesLongClickListener(AircraftFplFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v)
    {
        AppUtils.playLongTapFeedback(fragment.requireContext(), 100);
        fragment.getAircraftItem().FPL_AFCT.flightRules = -1;
        Button flightRulesButton = fragment.getFragmentView().findViewById(R.id.flightRulesButton);
        flightRulesButton.setText("");
        // Returning true consumes the long click.
        return true;
    }
}
