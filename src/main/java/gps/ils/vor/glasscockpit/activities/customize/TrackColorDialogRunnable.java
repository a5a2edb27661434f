/*
 * Opens a color picker seeded with the pager's track fill color, passing the picked color to
 * TrackFillListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class TrackColorDialogRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public TrackColorDialogRunnable(CustomizeLinesFragment customizeLinesFragment) {
        this.fragment = customizeLinesFragment;
    }

    @Override
    public final void run() {
        ScreenCustomizePager screenCustomizePager = (ScreenCustomizePager)this.fragment.requireActivity();
        // Unlike the BRG2 picker, the initial color comes from four separate fields. The label
        // call passes true as its flag.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(screenCustomizePager, screenCustomizePager.trackFillR, screenCustomizePager.trackFillG, screenCustomizePager.trackFillB, screenCustomizePager.trackFillA, this.fragment.getColorLabel(R.string.screen_TrackColor, true), new TrackFillListener(this.fragment, screenCustomizePager), screenCustomizePager.hideUi);
        // The dialog is shown only if the activity is not finishing.
        if (!screenCustomizePager.isFinishing()) {
            colorPickerDialog.show();
        }
    }
}
