/*
 * When run, opens a color picker preloaded with the pager's alternate fill color and with a label
 * built from the Alternate string, and routes the picked color to AltnFillColorCallback. Nothing
 * is shown while the pager is finishing.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class ShowAlternateColorDialog implements Runnable {
    final CustomizeLinesFragment fragment;

    public ShowAlternateColorDialog(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The fragment must be attached to a ScreenCustomizePager; otherwise owner is null and
        // reading its colors throws.
        ScreenCustomizePager owner = (ScreenCustomizePager) this.fragment.getActivity();
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                owner, owner.altnFillColor.r, owner.altnFillColor.g, owner.altnFillColor.b,
                owner.altnFillColor.a, this.fragment.getColorLabel(R.string.dialogs_Alternate, true),
                new AltnFillColorCallback(this.fragment, owner), owner.hideUi);
        if (!owner.isFinishing()) {
            colorPickerDialog.show();
        }
    }
}
