/*
 * Dialog action callback that does nothing when triggered; onAction does not use the stored route
 * manager.
 */
package gps.ils.vor.glasscockpit.tools;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class EmptyDialogCallback implements ActionListener2
{
 final RouteManager rm;


  public EmptyDialogCallback (RouteManager rm)
    {
     this.rm = rm;
    }

 @Override
 public final void onAction() { }

}
