/*
 * Receives RGBA components from a color picker and writes them into the pager's alternate outline
 * color. It then refreshes the fragment's outline label.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

/** Fires when the alternate outline color picker changes. */
public final class AltnOutlineColorCallback implements ValuesListener {
    final CustomizeLinesFragment fragment;
    final ScreenCustomizePager pager;

    public AltnOutlineColorCallback(CustomizeLinesFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    /**
     * The color object is mutated in place rather than replaced, so any holder of the same object
     * sees the new values.
     */
    @Override public void onValuesChanged(float r, float g, float b, float a) {
        pager.altnOutlineColor.r = r;
        pager.altnOutlineColor.g = g;
        pager.altnOutlineColor.b = b;
        pager.altnOutlineColor.a = a;
        fragment.setColorLabel(r, g, b, a, R.id.altnColorOutline);
    }
}
