/*
 * Opens a color picker seeded with the pager's current alternate outline color. Picked values flow
 * back through AltnOutlineColorCallback into the pager and the fragment's label.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class AltnOutlineColorRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public AltnOutlineColorRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ScreenCustomizePager c = (ScreenCustomizePager) fragment.requireActivity();
        // The title comes from getColorLabel with false, the flag the outline pickers here pass,
        // while the fill pickers pass true.
        ColorPickerDialog colorDialog = new ColorPickerDialog(c, c.altnOutlineColor.r, c.altnOutlineColor.g, c.altnOutlineColor.b, c.altnOutlineColor.a,
                fragment.getColorLabel(R.string.dialogs_Alternate, false), new AltnOutlineColorCallback(fragment, c), c.hideUi);
        // Skips showing while the activity is finishing, when the dialog could not attach to a
        // window.
        if (!c.isFinishing()) { colorDialog.show(); }
    }
}
