package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.DialogCallback;

/**
 * Cancel callback for the list dialog; intentionally takes no action.
 */
public final class NavItemListCancelListener implements DialogCallback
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
