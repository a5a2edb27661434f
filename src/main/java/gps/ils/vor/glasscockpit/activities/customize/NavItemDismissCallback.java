/*
 * Action callback for the objects fragment. Its onAction body is empty, so invoking it changes no
 * state.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NavItemDismissCallback implements ActionCallback2
{
  final ObjectsCustomizeFragment fragment;

  public NavItemDismissCallback( ObjectsCustomizeFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onAction()
  {

  }
}
