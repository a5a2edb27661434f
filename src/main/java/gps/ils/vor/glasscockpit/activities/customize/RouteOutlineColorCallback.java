/*
 * Receives RGBA components from the route-outline color picker and writes them into the pager's
 * route outline color. It then updates the fragment's outline label.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

/** Fires when the route-outline picker changes. */
public final class RouteOutlineColorCallback implements ValuesListener {
    final CustomizeLinesFragment fragment;
    final ScreenCustomizePager pager;

    /**
     * The pager is given by the creator, so the callback does no activity lookup while the picker
     * fires.
     */
    public RouteOutlineColorCallback(CustomizeLinesFragment fragment, ScreenCustomizePager pager) {
        this.fragment = fragment;
        this.pager = pager;
    }

    /**
     * Fields are set one by one on the existing color object, and the label is refreshed
     * afterwards from the same four values.
     */
    @Override public void onValuesChanged(float r, float g, float b, float a) {
        pager.routeOutlineColor.r = r;
        pager.routeOutlineColor.g = g;
        pager.routeOutlineColor.b = b;
        pager.routeOutlineColor.a = a;
        fragment.setColorLabel(r, g, b, a, R.id.routeColorOutline);
    }
}
