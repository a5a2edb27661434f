/*
 * Receives the choice from the type-of-flight dialog, stores the matching type in the edited
 * aircraft's flight plan data and shows its code on the button. Only the first reported value is
 * used.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Button;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// Listener for the type-of flight dialog
// Updates the button
public final class TypeOfFlightListener implements RangeListener {
    final AircraftFplFragment helper;

    public TypeOfFlightListener(AircraftFplFragment helper) { this.helper = helper; }

    @Override
    public final void onRangeChanged(int value, int value2) {
        // The dialog index is mapped through FlightPlan.typeOfFlightAt, and the button then shows
        // the code of the stored value.
        this.helper.getAircraftItem().FPL_AFCT.typeOfFlight =
            FlightPlan.typeOfFlightAt(value);
        ((Button)
            this.helper.getFragmentView().findViewById(R.id.typeOfFlightButton))
            .setText(
                FlightPlan.typeOfFlightCode(
                    this.helper.getAircraftItem().FPL_AFCT.typeOfFlight));
    }
}
