/*
 * Stores a zoom picked in a range dialog in the pager's autozoom settings, as the taxi zoom or as
 * one ring's zoom, and shows it on the button identified by buttonId.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class ZoomValuePickListener implements RangeListener {

    final AutozoomSettingsFragment owner;

    final int ring;

    final ScreenCustomizePager pager;

    final int buttonId;

    public ZoomValuePickListener(AutozoomSettingsFragment owner, int ring, ScreenCustomizePager page, int id) {
        this.owner = owner;
        this.ring = ring;
        this.pager = page;
        this.buttonId = id;
    }

    @Override
    public final void onRangeChanged(int value, int ignored) {
        // A negative ring stands for the taxi zoom
        if (this.ring < 0) {
            this.pager.autozoom.zoomTaxi = value;
        } else {
            // A non-negative ring must be a valid index into zoom; for example, ring 2 writes
            // zoom[2].
            this.pager.autozoom.zoom[this.ring] = value;
        }
        // The button label is refreshed in both branches, so it always shows the stored value.
        this.owner.setButtonLabel(this.buttonId, value);
    }
}
