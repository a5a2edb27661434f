/*
 * Opens the airspace colors dialog from the lines fragment, handing it the host pager's colors
 * helper and UI-hiding flag plus a load listener bound to both fragment and pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dlgs.airspace.AirspaceColorsDialog;

public final class AirspaceColorsDialogRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public AirspaceColorsDialogRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CustomizeLinesFragment fragment = this.fragment;

        ScreenCustomizePager pager = (ScreenCustomizePager) fragment.requireActivity();
        AirspaceColorsDialog dialog = new AirspaceColorsDialog(pager, pager.airspaceColorsHelper, pager.hideUi, 1,
                new AirspaceColorsLoadListener(this.fragment, pager));
        // The dialog is built either way but is shown only while the activity is not finishing.
        if (!pager.isFinishing()) {
            dialog.show();
        }
    }
}
