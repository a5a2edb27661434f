/*
 * Recalculates the edit screen's coordinates whenever the attached field gains or loses focus;
 * neither the view nor the hasFocus flag is read.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;

public final class NavItemEditFieldFocusListener implements View.OnFocusChangeListener {
    final NavItemEdit navItemEdit;

    public NavItemEditFieldFocusListener(NavItemEdit navItemEdit) {
        this.navItemEdit = navItemEdit;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        this.navItemEdit.calculateCoordinates();
    }
}
