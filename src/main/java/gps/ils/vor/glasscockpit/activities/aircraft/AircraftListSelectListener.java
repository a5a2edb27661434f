/*
 * Forwards a range selection to AircraftList.onMenuItemSelected for its list. Only the first
 * value, the aircraft adapter position, is passed; the menu item id is dropped.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

// Passes the chosen item to the aircraft list
public final class AircraftListSelectListener implements RangeListener
{
   final AircraftList list;

   public AircraftListSelectListener(AircraftList list)
   {
      this.list = list;
   }

   @Override
   public void onRangeChanged(int aircraftAdapterPosition, int optionMenuItemId)
   {
      AircraftList.onMenuItemSelected(list, aircraftAdapterPosition);
   }
}
