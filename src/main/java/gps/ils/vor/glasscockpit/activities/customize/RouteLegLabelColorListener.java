/*
 * Wraps the picked colour in a new ColorRgba stored as the pager's routeLegLabelColor, then asks
 * the lines fragment to find the colour button for the route leg label text.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

/**
 * Listener for picking color of the route-leg-label.
 * @see ScreenCustomizePager#routeLegLabelColor
 */
public final class RouteLegLabelColorListener implements ValuesListener {
    final CustomizeLinesFragment owner;
    final ScreenCustomizePager pager;

    public RouteLegLabelColorListener(CustomizeLinesFragment owner, 
            ScreenCustomizePager pager) {
        this.owner = owner;
        this.pager = pager;
    }

    @Override
    public final void onValuesChanged(float r, float g, float b, float a) {
        ScreenCustomizePager pager = this.pager;
        ColorRgba rla = new ColorRgba(r, g, b, a);
        pager.routeLegLabelColor = rla;
        int id = R.id.routeLegLabelTextColor;
        // Only the red, green and blue channels are passed here; alpha reaches the pager but not
        // this lookup.
        owner.findColorButton(r, g, b, id);
    }
}
