/*
 * Receives RGBA components from a color picker and copies them into the pager's alternate fill
 * color. It then has the fragment repaint the matching label.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

/** Fires when the alternate fill color picker changes. */
public final class AltnFillColorCallback implements ValuesListener {
    final CustomizeLinesFragment fragment;
    /**
     * The pager is supplied at construction, so the callback needs no activity lookup when the
     * picker fires.
     */
    final ScreenCustomizePager pager;

    public AltnFillColorCallback(CustomizeLinesFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    /**
     * The existing color object is changed in place, field by field. The label update comes after,
     * so it shows the values just stored.
     */
    @Override public void onValuesChanged(float r, float g, float b, float a) {
        pager.altnFillColor.r = r;
        pager.altnFillColor.g = g;
        pager.altnFillColor.b = b;
        pager.altnFillColor.a = a;
        fragment.setColorLabel(r, g, b, a, R.id.altnColorFill);
    }
}
