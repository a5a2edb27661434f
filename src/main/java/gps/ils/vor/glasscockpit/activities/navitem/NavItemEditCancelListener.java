/*
 * Action callback bound to a NavItemEdit; its onAction body is empty, so invoking it changes
 * nothing.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NavItemEditCancelListener implements ActionCallback2
{
    final NavItemEdit edit;

    public NavItemEditCancelListener(NavItemEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public final void onAction()
    {
    }
}
