/*
 * Opens a one-column text menu of three aircraft symbols, with the pager's current aircraftSymbol
 * choice preselected. The picked item goes to AircraftSymbolListener, and dismissal goes to
 * NavDismissListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

public final class AircraftSymbolClickListener implements View.OnClickListener {
    final ObjectsCustomizeFragment owner;

    public AircraftSymbolClickListener(ObjectsCustomizeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        ObjectsCustomizeFragment f = owner;
        ScreenCustomizePager act = (ScreenCustomizePager) f.requireActivity();

// Create button's context menu
        ContextMenuBuilder mb = new ContextMenuBuilder(act);
        mb.setColumns(1, 1);
        mb.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
        mb.setRootTitle(f.getString(R.string.prefs_t_aircraftSymbol));
        mb.addItems(new String[] {
                f.getString(R.string.arrays_aircraftSymbolArray_Plane2),
                f.getString(R.string.arrays_aircraftSymbolArray_Helicopter),
                f.getString(R.string.arrays_aircraftSymbolArray_Airline)});
        try {
            // The stored aircraftSymbol is looked up as an item id minus one, so a stored value of
            // 2 looks for id 1. If the lookup fails, the exception is swallowed and the menu opens
            // with nothing preselected.
            mb.findItemById(act.aircraftSymbol - 1).selected = true;
        } catch (Exception ignored) {
        }

// Show the context menu
        ListDialog dialog = new ListDialog(
                act,
                /*contextMenuBuilder*/ mb,
                -1,
                /*listener*/ new AircraftSymbolListener(f, act),
                new NavDismissListener(f),
                /*hideUi*/ act.hideUi);

        dialog.setStyle(1);
        // The dialog is shown only while the activity is not finishing, so nothing opens on an
        // activity that is closing.
        if (!act.isFinishing()) {
            dialog.show();
        }
    }
}
