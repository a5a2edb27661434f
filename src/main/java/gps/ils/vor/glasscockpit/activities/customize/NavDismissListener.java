/*
 * Dismiss callback for a dialog opened from ObjectsCustomizeFragment; onAction does nothing, so
 * dismissal changes no setting.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/** Empty dismiss listener. */
public final class NavDismissListener implements ActionCallback2
 {
  final ObjectsCustomizeFragment owner;


  public NavDismissListener (ObjectsCustomizeFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onAction()
   {
   }

 }
