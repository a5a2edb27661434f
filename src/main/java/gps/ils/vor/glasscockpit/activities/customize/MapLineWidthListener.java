/*
 * Stores a line width picked in a dialog in the pager's width array, in the slot chosen by the
 * width type.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.FloatValueCallback;

public final class MapLineWidthListener implements FloatValueCallback {

    final CustomizeLinesFragment owner;

    final ScreenCustomizePager pager;

    final int widthType;

    public MapLineWidthListener(CustomizeLinesFragment owner, ScreenCustomizePager page, int type) {
        this.owner = owner;
        this.pager = page;
        this.widthType = type;
    }

    @Override
    public final void onValueChanged(float value) {
        // widthType must be a valid index into mapLineWidths, or this assignment throws.
        this.pager.mapLineWidths[this.widthType] = value;
    }
}
