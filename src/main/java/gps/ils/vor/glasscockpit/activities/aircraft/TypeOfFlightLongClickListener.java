/*
 * Clears the type of flight on a long click: plays tap feedback, stores -1 and blanks the button.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;
import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Long click listener to clear value on type of flight button
 */
public final class TypeOfFlightLongClickListener implements View.OnLongClickListener
{
    final AircraftFplFragment fragment;

    public TypeOfFlightLongClickListener(AircraftFplFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v)
    {
        AppUtils.playLongTapFeedback(fragment.requireContext(), 100);
        fragment.getAircraftItem().FPL_AFCT.typeOfFlight = -1;
        Button typeOfFlightBtn = fragment.getFragmentView().findViewById(R.id.typeOfFlightButton);
        typeOfFlightBtn.setText("");
        // Returning true consumes the long click.
        return true;
    }
}
