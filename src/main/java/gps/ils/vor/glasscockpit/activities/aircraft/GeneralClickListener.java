/*
 * Opens the plane type picker of the general aircraft page when a view carrying this listener is
 * clicked.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

// Click listener of the general page
public final class GeneralClickListener implements View.OnClickListener
{
   final AircraftEditFragment fragment;

   public GeneralClickListener(AircraftEditFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
   public void onClick(View v)
   {
      fragment.showPlaneTypePicker();
   }
}
