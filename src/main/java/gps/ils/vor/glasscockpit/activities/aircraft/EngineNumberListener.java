/*
 * Writes the chosen engine number into the engine number button of the general aircraft page.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// Engine number has been chosen
public final class EngineNumberListener implements RangeListener
{
   final AircraftEditFragment fragment;
   final String[] numbers;

   public EngineNumberListener(AircraftEditFragment fragment, String[] numbers)
   {
      this.fragment = fragment;
      this.numbers = numbers;
   }

   /**
    * The index selects the label from the numbers array given at construction, and an index
    * outside that array throws. The second value is not used.
    */
   @Override
   public void onRangeChanged(int index, int id)
   {
      ((Button) AircraftEditFragment.getFragmentView(fragment).findViewById(R.id.engineNumber)).setText(numbers[index]);
   }
}
