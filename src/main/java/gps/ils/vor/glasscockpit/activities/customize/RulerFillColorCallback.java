/*
 * Receives RGBA components from a color picker and copies each into the pager's ruler fill color.
 * It then updates the fill color label in the lines fragment so the view shows the new value.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

public final class RulerFillColorCallback implements ValuesListener {
    final CustomizeLinesFragment fragment;

    final ScreenCustomizePager pager;

    public RulerFillColorCallback(CustomizeLinesFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public final void onValuesChanged(float red, float green, float blue, float alpha) {
        // Components are stored exactly as given, without clamping.
        this.pager.rulerFillColor.r = red;
        this.pager.rulerFillColor.g = green;
        this.pager.rulerFillColor.b = blue;
        this.pager.rulerFillColor.a = alpha;
        this.fragment.setColorLabel(red, green, blue, alpha, R.id.rulerColorFill);
    }
}
