/*
 * Opens the aircraft editor for the owning list when a view carrying this listener is clicked,
 * passing -1 and -1L to openEditor.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

// Click listener that opens the aircraft editor
public final class AircraftListClickListener implements View.OnClickListener
{
   final AircraftList owner;

   public AircraftListClickListener(AircraftList list)
   {
      owner = list;
   }

   @Override
   public void onClick(View v)
   {
      owner.openEditor(-1, -1L);
   }
}
