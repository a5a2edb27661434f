/*
 * Action listener bound to a NavItemList whose onAction body is empty, so triggering it has no
 * effect.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionListener2;

public final class NavItemListCancelListener implements ActionListener2
{
    final NavItemList list;

    public NavItemListCancelListener(NavItemList list)
    {
        this.list = list;
    }

    @Override
    public final void onAction()
    {
    }
}
