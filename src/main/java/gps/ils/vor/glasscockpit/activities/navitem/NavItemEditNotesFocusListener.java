/*
 * Recalculates the edit screen's coordinates on every focus change of the notes view, whether
 * focus is gained or lost; the arguments are ignored.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import android.view.View;

public final class NavItemEditNotesFocusListener implements View.OnFocusChangeListener {
    final NavItemEdit navItemEdit;

    public NavItemEditNotesFocusListener(NavItemEdit navItemEdit) {
        this.navItemEdit = navItemEdit;
    }

    @Override // android.view.View.OnFocusChangeListener
    public final void onFocusChange(View view, boolean hasFocus) {
        this.navItemEdit.calculateCoordinates();
    }
}
