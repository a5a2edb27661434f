/*
 * Action callback bound to a NavItemEdit whose onAction body is empty, so invoking it changes
 * nothing.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NavItemEditSaveListener implements ActionCallback2
{
    final NavItemEdit edit;

    public NavItemEditSaveListener(NavItemEdit edit)
    {
        this.edit = edit;
    }

    @Override
    public final void onAction()
    {
    }
}
