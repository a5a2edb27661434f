/*
 * Action callback for the weather fragment. Its onAction body is empty, so invoking it changes no
 * state.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class RainfallDismissCallback implements ActionCallback2
{
  final WeatherCustomizeFragment fragment;

  public RainfallDismissCallback( WeatherCustomizeFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onAction()
  {

  }
}
