/*
 * Stores a picked color into the pager's route fill color and updates the routeColorFill label on
 * the owning fragment.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public final class RouteFillColorListener implements ValuesListener {
    final CustomizeLinesFragment owner;
    final ScreenCustomizePager pager;

    public RouteFillColorListener(CustomizeLinesFragment owner, ScreenCustomizePager pager) {
        this.owner = owner;
        this.pager = pager;
    }

    @Override
    public final void onValuesChanged(float red, float green, float blue, float alpha) {
        // The four components are written into the existing ColorRgba object, so anything holding
        // that same object sees the new color at once.
        ColorRgba color = pager.routeFillColor;
        color.r = red;
        color.g = green;
        color.b = blue;
        color.a = alpha;
        owner.setColorLabel(red, green, blue, alpha, R.id.routeColorFill);
    }
}
