/*
 * Shows the chosen engine type on the engine type button of the general page, then has the
 * fragment update the aircraft from its UI.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Button;

import aircraft.Aircraft;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// Engine type has been chosen
public final class GeneralEngineTypeListener implements RangeListener
{
   final AircraftEditFragment fragment;

   public GeneralEngineTypeListener(AircraftEditFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onRangeChanged(int type, int index)
   {
      ((Button) AircraftEditFragment.getFragmentView(fragment).findViewById(R.id.engineType)).setText(Aircraft.engineTypeToString(type));
      // This runs only after the button text is set, so the update sees the new engine type label.
      // The index value is not used.
      fragment.updateAircraftFromUi();
   }
}
