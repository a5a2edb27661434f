/*
 * Routes the edit screen's title bar buttons to NavItemEdit: back cancels the edit and the right
 * button saves it, each call made with a null argument.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class NavItemEditButtonsListener implements TitleBarActions {
    final NavItemEdit navItemEdit;

    public NavItemEditButtonsListener(NavItemEdit navItemEdit) {
        this.navItemEdit = navItemEdit;
    }

    @Override // gps.ils.vor.glasscockpit.views.TitleBarActions
    public final void onBackClick() {
        this.navItemEdit.onCancelPressed(null);
    }

    @Override // gps.ils.vor.glasscockpit.views.TitleBarActions
    public final void onRightClick() {
        this.navItemEdit.onSavePressed(null);
    }
}
