/*
 * Opens a color picker for the pager's nav1 bearing outline color. The title comes from the
 * fragment's BRG1 color label, and the chosen color is handed to BrgOutlineColorListener, which
 * receives the pager as well.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public final class Brg1ColorRunnable implements Runnable {
    final CustomizeLinesFragment owner;

    public Brg1ColorRunnable(CustomizeLinesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        CustomizeLinesFragment f = owner;
        final ScreenCustomizePager act = (ScreenCustomizePager) f.requireActivity();

// Open the color picker dialog
        ColorRgba color = act.nav1_BrgOutlineColor;
        // The current r, g, b and a components are passed in as starting values, so the picker
        // opens on the existing color.
        ColorPickerDialog dialog = new ColorPickerDialog(
                act,
                color.r, color.g, color.b, color.a,
                /*title*/ f.getColorLabel(R.string.screen_BRG1Color, false),
                /*listener*/ new BrgOutlineColorListener(f, act),
                /*hideUi*/ act.hideUi);
        // The picker is shown only while the activity is not finishing.
        if (!act.isFinishing()) {
            dialog.show();
        }
    }
}
