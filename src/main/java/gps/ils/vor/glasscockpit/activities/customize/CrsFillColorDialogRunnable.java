/*
 * Runnable that builds a ColorPickerDialog from the hosting pager's course fill red, green, blue
 * and alpha values and its hideUi flag, with a label from getColorLabel. The chosen colour goes to
 * a CrsFillColorListener that holds both the fragment and the pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

/**
 * Opens the color picker for the course fill color with the pager's current RGBA values.
 */
public final class CrsFillColorDialogRunnable implements Runnable {

    final CustomizeLinesFragment owner;

    public CrsFillColorDialogRunnable(CustomizeLinesFragment owner) { this.owner = owner; }

    @Override
    public final void run() {
        // requireActivity throws IllegalStateException when the fragment is detached. The cast
        // also requires the host to be a ScreenCustomizePager.
        final ScreenCustomizePager page = (ScreenCustomizePager) this.owner.requireActivity();
        final ColorPickerDialog dialog2 = new ColorPickerDialog(page,
                page.crsFillR, page.crsFillG, page.crsFillB, page.crsFillA,
                this.owner.getColorLabel(R.string.screen_CRSColor, true),
                new CrsFillColorListener(this.owner, page), page.hideUi);
        // The dialog is not shown once the activity is finishing.
        if (!page.isFinishing())
            dialog2.show();
    }
}
