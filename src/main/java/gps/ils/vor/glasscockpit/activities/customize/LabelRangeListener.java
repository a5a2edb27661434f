/*
 * Applies a choice from the label type list. The chosen value is stored in the pager's label list
 * at this slot, and the slot's button text is refreshed to match.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Button;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class LabelRangeListener implements RangeListener {
    final CustomizeValuesFragment fragment;

    final ScreenCustomizePager pager;

    final int slotNumber;

    final Button button;

    public LabelRangeListener(CustomizeValuesFragment fragment, ScreenCustomizePager pager, int slotNumber, Button button) {
        this.fragment = fragment;
        this.pager = pager;
        this.slotNumber = slotNumber;
        this.button = button;
    }

    @Override
    public final void onRangeChanged(int actualValue, int userValue) {
        // Only actualValue is used here; userValue is ignored.
        this.pager.labelsList[this.slotNumber] = actualValue;
        this.fragment.setButtonLabel(this.button, actualValue);
    }
}
