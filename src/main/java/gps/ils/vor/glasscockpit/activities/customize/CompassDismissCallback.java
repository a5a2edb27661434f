/*
 * Action callback for the values fragment. Its onAction body is empty, so invoking it changes no
 * state.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class CompassDismissCallback implements ActionCallback2
{
  final CustomizeValuesFragment fragment;

  public CompassDismissCallback( CustomizeValuesFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onAction()
  {

  }
}
