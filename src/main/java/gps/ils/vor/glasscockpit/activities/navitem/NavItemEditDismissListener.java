/*
 * Action callback bound to a NavItemEdit; its onAction body is empty, so calling it has no effect.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NavItemEditDismissListener implements ActionCallback2
{
    final NavItemEdit edit;

    public NavItemEditDismissListener(NavItemEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public final void onAction()
    {
    }
}
