/*
 * Recalculates the edit screen's coordinates on every focus change of the attached page view,
 * gained or lost alike; the arguments are not read.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;

public final class NavItemEditPageFocusListener implements View.OnFocusChangeListener {
    final NavItemEdit navItemEdit;

    public NavItemEditPageFocusListener(NavItemEdit navItemEdit) {
        this.navItemEdit = navItemEdit;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        this.navItemEdit.calculateCoordinates();
    }
}
