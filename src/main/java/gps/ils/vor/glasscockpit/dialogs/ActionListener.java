package gps.ils.vor.glasscockpit.dialogs;

import geo.NavItem;

/**
 * Told when a nav item is added to or removed from the map (implemented by activities.NavItemActionHandler).
 */
public interface ActionListener {
    void onNavItemAdded(NavItem navItem);

    void onNavItemRemoved(NavItem navItem);
}