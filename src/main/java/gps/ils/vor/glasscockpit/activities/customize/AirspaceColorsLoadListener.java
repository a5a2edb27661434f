/*
 * Stores an edited set of airspace styles on the customize pager and refreshes the VFR pattern
 * color swatch in the lines fragment.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dlgs.airspace.ColorsChangeListener;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyle;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public final class AirspaceColorsLoadListener implements ColorsChangeListener {

    final CustomizeLinesFragment owner;

    final ScreenCustomizePager pager;

    public AirspaceColorsLoadListener(CustomizeLinesFragment owner, ScreenCustomizePager page) {
        this.owner = owner;
        this.pager = page;
    }

    @Override
    public final void onColorsChanged(AirspaceStyles styles) {
        this.pager.airspaceColorsHelper = styles;
        // The swatch takes the outline of the pattern's not-activated style, not its active style,
        // and passes it as separate r, g, b and a values.
        final ColorRgba color = AirspaceStyle.notActivatedOf(styles.pattern).getOutline();
        this.owner.setVfrPatternsColor(color.r, color.g, color.b, color.a);
    }
}
