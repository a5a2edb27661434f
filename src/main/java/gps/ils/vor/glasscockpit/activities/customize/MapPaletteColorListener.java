/*
 * Writes a picked RGBA color into the pager's map palette at a fixed slot. Then it asks the owning
 * fragment to refresh its palette colors and all its buttons.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

public final class MapPaletteColorListener implements ValuesListener {
    final CustomizeValuesFragment owner;
    final ScreenCustomizePager pager;
    final int slot;

    public MapPaletteColorListener(CustomizeValuesFragment owner, ScreenCustomizePager pager, int slot) {
        this.owner = owner;
        this.pager = pager;
        this.slot = slot;
    }

    @Override
    public final void onValuesChanged(float red, float green, float blue, float alpha) {
        // slot must be a valid index into mapPalette; the existing entry is updated in place
        // through set.
        pager.mapPalette[slot].set(red, green, blue, alpha);
        owner.updatePaletteColors();
        owner.updateAllButtons();
    }
}
