package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

/** Dismiss listener of the TWPT dialog; does nothing. */
public final class TwptDismissListener implements ActionCallback2
 {
  final ObjectsCustomizeFragment owner;


  public TwptDismissListener (ObjectsCustomizeFragment owner)
   { this.owner = owner;
   }


  /**
   * Intentionally empty; dismissing the dialog needs no follow-up.
   */
  @Override
  public final void onAction()
   {
   }

 }
