/*
 * Opens a color picker seeded with the pager's bearing label color. Picked values are handed to
 * BrgLabelColorListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class BrgLabelColorRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public BrgLabelColorRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ScreenCustomizePager p = (ScreenCustomizePager) fragment.requireActivity();
        // The title is a plain string resource rather than a getColorLabel result.
        ColorPickerDialog dlg = new ColorPickerDialog(p, p.brgLabelColor.r, p.brgLabelColor.g, p.brgLabelColor.b, p.brgLabelColor.a,
                fragment.getString(R.string.screen_BrgTextColor), new BrgLabelColorListener(fragment, p), p.hideUi);
        // No dialog is shown once the activity is finishing.
        if (!p.isFinishing()) { dlg.show(); }
    }
}
