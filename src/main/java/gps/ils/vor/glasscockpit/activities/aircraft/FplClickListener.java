/*
 * Opens the flight rules dialog of the flight plan page when a view carrying this listener is
 * clicked.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.view.View;

// Click listener of the FPL page
public final class FplClickListener implements View.OnClickListener
{
	final AircraftFplFragment fragment;

   public FplClickListener(AircraftFplFragment fragment)
   {
      this.fragment = fragment;
   }

   @Override
    public void onClick(View v) {
    	fragment.showFlightRulesDialog();
    }
}
