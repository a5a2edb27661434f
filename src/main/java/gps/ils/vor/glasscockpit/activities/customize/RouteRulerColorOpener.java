/*
 * Opens a color picker for the pager's route leg label color, with a plain route-and-ruler text
 * title instead of a getColorLabel result. The chosen color goes to RouteLegLabelColorListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public final class RouteRulerColorOpener implements Runnable {
    final CustomizeLinesFragment owner;

    public RouteRulerColorOpener(CustomizeLinesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        CustomizeLinesFragment f = owner;
        final ScreenCustomizePager act = (ScreenCustomizePager) f.requireActivity();

// Open the color picker dialog
        ColorRgba color = act.routeLegLabelColor;
        // The current r, g, b and a components are passed in as starting values, so the picker
        // opens on the existing color.
        ColorPickerDialog dialog = new ColorPickerDialog(
                act,
                color.r, color.g, color.b, color.a,
                /*title*/ f.getString(R.string.screen_RouteAndRulerText),
                /*listener*/ new RouteLegLabelColorListener(f, act),
                /*hideUi*/ act.hideUi);
        // The picker is shown only while the activity is not finishing.
        if (!act.isFinishing()) {
            dialog.show();
        }
    }
}
