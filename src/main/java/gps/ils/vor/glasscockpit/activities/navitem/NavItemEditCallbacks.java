/*
 * Callback whose action does nothing. It only holds the edit activity it was given, for code that
 * needs an ActionCallback2.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.dialogs.ActionCallback2;

public final class NavItemEditCallbacks implements ActionCallback2 {
    final NavItemEdit navItemEdit;
    public NavItemEditCallbacks(NavItemEdit navItemEdit) {
        this.navItemEdit = navItemEdit;
    }

    @Override
    public void onAction() {
        // Nothing
    }
}
