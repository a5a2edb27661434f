/*
 * Opens a color picker for the pager's ruler fill color, titled by the fragment's ruler color
 * label. The chosen color is handed to RulerFillColorCallback.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public final class RulerFillColorRunnable implements Runnable {
    final CustomizeLinesFragment owner;

    public RulerFillColorRunnable(CustomizeLinesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        CustomizeLinesFragment f = owner;
        final ScreenCustomizePager act = (ScreenCustomizePager) f.requireActivity();

// Open the color picker dialog
        ColorRgba color = act.rulerFillColor;
        // The current r, g, b and a components are passed in as starting values, so the picker
        // opens on the existing color.
        ColorPickerDialog dialog = new ColorPickerDialog(
                act,
                color.r, color.g, color.b, color.a,
                /*title*/ f.getColorLabel(R.string.screen_RulerColor, true),
                /*listener*/ new RulerFillColorCallback(f, act),
                /*hideUi*/ act.hideUi);
        // The picker is shown only while the activity is not finishing.
        if (!act.isFinishing()) {
            dialog.show();
        }
    }
}
