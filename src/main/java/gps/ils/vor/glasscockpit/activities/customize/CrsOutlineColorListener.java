package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

/**
 * Applies a picked color to the course outline, which the pager keeps as four separate float
 * fields for red, green, blue and alpha. It then refreshes the crsColorOutline label in the
 * fragment with all four values.
 */
public final class CrsOutlineColorListener implements ValuesListener {
    final CustomizeLinesFragment fragment;
    final ScreenCustomizePager owner;

    public CrsOutlineColorListener(CustomizeLinesFragment fragment, ScreenCustomizePager owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public final void onValuesChanged(float red, float green, float blue, float alpha) {
        this.owner.crsOutlineR = red;
        this.owner.crsOutlineG = green;
        this.owner.crsOutlineB = blue;
        this.owner.crsOutlineA = alpha;
        this.fragment.setColorLabel(
                red, green, blue, alpha, R.id.crsColorOutline);
    }
}
