/*
 * Receives RGBA components from a color picker and writes them into the pager's ruler outline
 * color. It then refreshes the outline color label in the lines fragment.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

public final class RulerOutlineColorCallback implements ValuesListener {
    final CustomizeLinesFragment fragment;

    final ScreenCustomizePager pager;

    public RulerOutlineColorCallback(CustomizeLinesFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    @Override
    public final void onValuesChanged(float red, float green, float blue, float alpha) {
        // Components are stored exactly as given, without clamping.
        this.pager.rulerOutlineColor.r = red;
        this.pager.rulerOutlineColor.g = green;
        this.pager.rulerOutlineColor.b = blue;
        this.pager.rulerOutlineColor.a = alpha;
        this.fragment.setColorLabel(red, green, blue, alpha, R.id.rulerColorOutline);
    }
}
