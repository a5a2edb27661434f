/*
 * Updates a button's text when a range value changes: it looks up the button in the
 * holding-pattern edit screen by the stored view id on every call, then shows the altitude-type
 * name that matches the chosen value.
 */
package gps.ils.vor.glasscockpit.activities;

import android.widget.Button;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class ButtonTextUpdater implements RangeListener {
    final HoldingPatternEdit edit;
    final int btnId;

    public ButtonTextUpdater(HoldingPatternEdit holdingPatternEdit, int i) {
        this.edit = holdingPatternEdit;
        this.btnId = i;
    }

    @Override
    public final void onRangeChanged(int i, int extra) {
        Button button = (Button) this.edit.findViewById(this.btnId);
        button.setText(AirspaceItem.getAltTypeName(i));
    }
}
