/*
 * Opens a colour picker seeded with the pager's CRS outline RGBA and a label built from
 * screen_CRSColor, and hands the chosen colour to a CrsOutlineColorListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class CrsColorDialogRunnable implements Runnable {

    final CustomizeLinesFragment fragment;

    public CrsColorDialogRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ScreenCustomizePager pager = (ScreenCustomizePager) fragment.requireActivity();
        ColorPickerDialog dlg = new ColorPickerDialog(pager, pager.crsOutlineR, pager.crsOutlineG, pager.crsOutlineB, pager.crsOutlineA, fragment.getColorLabel(R.string.screen_CRSColor, false), new CrsOutlineColorListener(fragment, pager), pager.hideUi);
        // Not shown once the activity is finishing, since this may run after the user has left.
        if (!pager.isFinishing())
            dlg.show();
    }
}
