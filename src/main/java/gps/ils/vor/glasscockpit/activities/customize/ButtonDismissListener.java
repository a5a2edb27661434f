/*
 * Dismiss callback handed to a dialog opened from CustomizeValuesFragment; onAction does nothing,
 * so closing the dialog changes no setting.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/** Empty dismiss listener. */
public final class ButtonDismissListener implements ActionCallback2
 {
  final CustomizeValuesFragment owner;


  public ButtonDismissListener (CustomizeValuesFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onAction()
   {
   }

 }  // ButtonDismissListener
