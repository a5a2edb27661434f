/*
 * Forwards both values of a range selection, option and position, unchanged to
 * AircraftList.onContextItemSelected for the list it was built with.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// Context menu option selected for aircraft
public final class AircraftListSortListener implements RangeListener
{
   final AircraftList list;

   public AircraftListSortListener(AircraftList list)
   {
      this.list = list;
   }

   @Override
   public void onRangeChanged(int option, int position)
   {
      AircraftList.onContextItemSelected(list, option, position);
   }
}
