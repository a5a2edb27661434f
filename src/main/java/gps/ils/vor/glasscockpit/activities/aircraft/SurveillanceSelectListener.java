/*
 * Copies the ids picked in a context menu into FPL_AFCT.surveillances of the aircraft item and
 * writes their codes onto the surveillance button. The range arguments are not used; the selection
 * is read from the ContextMenuBuilder.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.widget.Button;

import app.flightplan.FlightPlan;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.tools.TextBuilder;

public final class SurveillanceSelectListener implements RangeListener {
    final AircraftFplFragment fragment;
    final ContextMenuBuilder contextMenu;

    public SurveillanceSelectListener(AircraftFplFragment fragment, ContextMenuBuilder contextMenuBuilder) {
        this.fragment = fragment;
        this.contextMenu = contextMenuBuilder;
    }

    public final void onRangeChanged(int low, int high) {
        String label = "";
        int[] selectedIds = contextMenu.getSelectedIds();
        // A null selection clears the array and leaves the button label empty.
        if (selectedIds == null) {
            fragment.getAircraftItem().FPL_AFCT.surveillances = null;
        } else {
            // A fresh array sized to the selection replaces the old one, so deselected ids do not
            // remain.
            fragment.getAircraftItem().FPL_AFCT.surveillances = new int[selectedIds.length];
            for (int i = 0; i < selectedIds.length; i++) {
                // Codes are appended in selection order; for ids a then b the label holds the code
                // for a followed by the code for b, joined as TextBuilder joins them.
                label = TextBuilder.start(label).append(FlightPlan.surveillanceCode(selectedIds[i])).toString();
                fragment.getAircraftItem().FPL_AFCT.surveillances[i] = selectedIds[i];
            }
        }
        ((Button) fragment.getFragmentView().findViewById(R.id.surveillanceButton)).setText(label);
    }
}
