package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback;

/**
 * Dismiss callback for the edit dialog; intentionally takes no action.
 */
public final class NavItemEditDismissListener implements ActionCallback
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
