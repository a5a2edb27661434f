/*
 * Takes the four colour channels chosen for the course fill, writes each to its crsFill field on
 * the pager, and then redraws the crsColorFill colour label through the owning lines fragment with
 * the same values.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

/** Listener on selecting crsFillColor. */
public final class CrsFillColorListener implements ValuesListener {
    final CustomizeLinesFragment owner;
    final ScreenCustomizePager pager;

    public CrsFillColorListener(CustomizeLinesFragment owner, 
            ScreenCustomizePager pager) {
        this.owner = owner;
        this.pager = pager;
    }

    @Override
    public final void onValuesChanged(float r, float g, float b, float a) {
        ScreenCustomizePager pager = this.pager;
        pager.crsFillR = r; 
        pager.crsFillG = g;
        pager.crsFillB = b;
        pager.crsFillA = a;
        owner.setColorLabel(r, g, b, a, R.id.crsColorFill);
    }
}
