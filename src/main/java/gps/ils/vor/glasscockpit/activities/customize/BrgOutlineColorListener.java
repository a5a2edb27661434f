/*
 * Takes the channels a colour picker reports through onValuesChanged, writes them into the owner
 * pager's colour, and has the fragment redraw the swatch under R.id.brg1ColorOutline.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

/**
 * Writes the picked colour into the NAV1 bearing outline colour in place and refreshes its swatch.
 */
public final class BrgOutlineColorListener implements ValuesListener {
    final CustomizeLinesFragment fragment;
    final ScreenCustomizePager owner;

    public BrgOutlineColorListener(CustomizeLinesFragment fragment, ScreenCustomizePager owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public final void onValuesChanged(float red, float green, float blue, float alpha) {
        // The four channels are set on the existing colour object rather than replacing it, so any
        // code holding that nav1_BrgOutlineColor reference sees the new values.
        this.owner.nav1_BrgOutlineColor.r = red;
        this.owner.nav1_BrgOutlineColor.g = green;
        this.owner.nav1_BrgOutlineColor.b = blue;
        this.owner.nav1_BrgOutlineColor.a = alpha;
        this.fragment.setColorLabel(red, green, blue, alpha, R.id.brg1ColorOutline);
    }
}
