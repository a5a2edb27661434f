/*
 * Forwards nav item events to FIFActivity, passing an added item to activateNavItem and a removed
 * item to deactivateNavItem, unchanged.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ActionListener;
import geo.NavItem;

public final class NavItemActionHandler implements ActionListener {
    final FIFActivity activity;

    public NavItemActionHandler(FIFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNavItemAdded(NavItem navItem) {
        activity.activateNavItem(navItem);
    }

    @Override
    public void onNavItemRemoved(NavItem navItem) {
        activity.deactivateNavItem(navItem);
    }
}
