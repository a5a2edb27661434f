/*
 * A dialog callback tied to the flight plan page whose onAction does nothing, so firing it changes
 * neither the page nor its aircraft.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

// Dialog callback without action
public final class FplDialogDismissListener implements ActionCallback2
{
   final AircraftFplFragment fragment;

   public FplDialogDismissListener(AircraftFplFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onAction()
   {

   }
}
