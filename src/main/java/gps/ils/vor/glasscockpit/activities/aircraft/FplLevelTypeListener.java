/*
 * Stores the chosen level type in the aircraft's flight plan data, then refreshes the level fields
 * on the page to match.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import app.flightplan.FplAircraft;
import app.flightplan.FlightPlan;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// Level type has been chosen
public final class FplLevelTypeListener implements RangeListener
{
   final AircraftFplFragment fragment;

   public FplLevelTypeListener(AircraftFplFragment fragment)
   {
      this.fragment = fragment;
   }



    @Override
    public void onRangeChanged(int newValue, int unused)
    {
        // The chosen value is mapped through FlightPlan.levelAt before it is stored, and the
        // stored value is what the field update reads. The second value is ignored.
        fragment.getAircraftItem().FPL_AFCT.levelType = FlightPlan.levelAt(newValue);
        FplAircraft.updateLevelFields(fragment.getFragmentView(), fragment.getAircraftItem().FPL_AFCT.levelType);
    }
}
