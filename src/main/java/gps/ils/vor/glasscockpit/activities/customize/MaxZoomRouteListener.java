package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

/** Listens to change of the max zoom of the vertical profile.
 * Sets the value for the route or the flight mode.
 * Notifies the owner. */
public final class MaxZoomRouteListener implements RangeListener
 {
  final TerrainFragment owner;
  final boolean route;
  final ScreenCustomizePager pager;
  final int buttonId;


  public MaxZoomRouteListener (TerrainFragment owner, boolean route, ScreenCustomizePager pager, int buttonId)
   { this.owner = owner;
     this.route = route;
     this.pager = pager;
     this.buttonId = buttonId;
   }


  @Override
  public final void onRangeChanged (int newValue, int max)
   {
    // The route flag chosen at construction decides which of the two zoom limits is written.
    if (route) pager.maxVcZoomRoute = newValue;
     else pager.maxVcZoomFlight = newValue;
    // Refreshes the button label with the same value that was stored.
    owner.setZoomButtonText(buttonId, newValue);
   }

 }
