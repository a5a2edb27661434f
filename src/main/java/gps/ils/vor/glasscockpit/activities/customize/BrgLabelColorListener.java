/*
 * Stores a picked color as the pager's bearing label color by putting a new ColorRgba in its
 * place. It then updates the brgLabelTextColor button through findColorButton, which receives only
 * red, green and blue, not alpha.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public final class BrgLabelColorListener implements ValuesListener {
    final CustomizeLinesFragment fragment;
    final ScreenCustomizePager owner;

    public BrgLabelColorListener(CustomizeLinesFragment fragment, ScreenCustomizePager owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public final void onValuesChanged(float red, float green, float blue, float alpha) {
        this.owner.brgLabelColor = new ColorRgba(red, green, blue, alpha);
        this.fragment.findColorButton(
                red, green, blue, R.id.brgLabelTextColor);
    }
}
