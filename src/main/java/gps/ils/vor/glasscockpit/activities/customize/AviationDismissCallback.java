/*
 * Action callback for the map zoom fragment. Its onAction body is empty, so invoking it changes no
 * state.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class AviationDismissCallback implements ActionCallback2
{
  final MapZoomFragment fragment;

  public AviationDismissCallback( MapZoomFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onAction()
  {

  }
}
