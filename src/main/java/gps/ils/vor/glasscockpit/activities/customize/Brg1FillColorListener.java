/*
 * Applies a color chosen in a picker to the pager's nav1 bearing fill color. It writes red, green,
 * blue and alpha into the fields of the existing color object, then refreshes the brg1ColorFill
 * label in the fragment with the same four values.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

public final class Brg1FillColorListener implements ValuesListener {
    final CustomizeLinesFragment fragment;
    final ScreenCustomizePager owner;

    public Brg1FillColorListener(CustomizeLinesFragment fragment, ScreenCustomizePager owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public final void onValuesChanged(float red, float green, float blue, float alpha) {
        this.owner.nav1_BrgFillColor.r = red;
        this.owner.nav1_BrgFillColor.g = green;
        this.owner.nav1_BrgFillColor.b = blue;
        this.owner.nav1_BrgFillColor.a = alpha;
        this.fragment.setColorLabel(
                red, green, blue, alpha, R.id.brg1ColorFill);
    }
}
