/*
 * Dismiss callback for a dialog opened from TerrainFragment; onAction does nothing, so dismissal
 * changes no setting.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/** Empty dismiss listener. */
public final class RouteDismissListener implements ActionCallback2
 {
  final TerrainFragment owner;


  public RouteDismissListener (TerrainFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onAction()
   {
   }

 }  // RouteDismissListener
