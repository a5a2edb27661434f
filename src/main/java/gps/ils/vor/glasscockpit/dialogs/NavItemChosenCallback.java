package gps.ils.vor.glasscockpit.dialogs;

import geo.NavItem;

/** Told by VnavDialog the item the user chose. */
public interface NavItemChosenCallback {
    void onNavItemChosen(NavItem navItem);
}
