/*
 * Stores an RGBA color picked in a dialog in the pager's hp outline fields, then repaints the
 * matching color label in the lines fragment.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

public final class HpOutlineColorListener implements ValuesListener {

    final CustomizeLinesFragment owner;

    final ScreenCustomizePager pager;

    public HpOutlineColorListener(CustomizeLinesFragment owner, ScreenCustomizePager page) {
        this.owner = owner;
        this.pager = page;
    }

    @Override
    public final void onValuesChanged(float r, float g, float b, float a) {
        this.pager.hpOutlineR = r;
        this.pager.hpOutlineG = g;
        this.pager.hpOutlineB = b;
        this.pager.hpOutlineA = a;
        // The label is updated after the pager fields so that it shows the value just stored.
        this.owner.setColorLabel(r, g, b, a, R.id.hpColorOutline);
    }
}
