/*
 * When an entry is picked from a context menu, copies that entry's title into the newFIRCode text
 * field of the RouteWptEdit screen.
 */
package gps.ils.vor.glasscockpit.activities.route;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.views.EditTextWithDelete;

public final class FirCodeSelectListener implements RangeListener {
    final RouteWptEdit edit;
    final ContextMenuBuilder menu;

    public FirCodeSelectListener(RouteWptEdit edit, ContextMenuBuilder menu) {
        this.edit = edit;
        this.menu = menu;
    }

    @Override
    public final void onRangeChanged(int index, int distance) {
        // Only the index selects the menu item; the distance argument is ignored.
        String ICAO = menu.getItemAt(index).title;
        EditTextWithDelete editText = edit.findViewById(R.id.newFIRCode);
        editText.setText(ICAO);
    }
}
