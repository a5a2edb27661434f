/*
 * Dismiss callback for a dialog opened from WeatherCustomizeFragment; onAction does nothing, so
 * dismissal changes no setting.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class RadarDismissListener implements ActionCallback2
 {
  final WeatherCustomizeFragment owner;


  public RadarDismissListener (WeatherCustomizeFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onAction()
   {
   }

 }  // RadarDismissListener
