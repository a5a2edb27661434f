/*
 * A dialog callback tied to an aircraft list whose onAction does nothing, so firing it leaves the
 * list as it is.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

// Dialog callback without action
public final class AircraftListDialogCloseListener implements ActionCallback2
{
   final AircraftList list;

   public AircraftListDialogCloseListener(AircraftList list)
   {
      this.list = list;
   }

   @Override
   public void onAction()
   {

   }
}
