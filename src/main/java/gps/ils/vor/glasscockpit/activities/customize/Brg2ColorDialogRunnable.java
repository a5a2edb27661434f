/*
 * Opens a color picker seeded with the pager's current BRG2 outline color. Nav2ColorListener
 * receives the picked color, built with both the fragment and the pager so it can reach each.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class Brg2ColorDialogRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public Brg2ColorDialogRunnable(CustomizeLinesFragment customizeLinesFragment) {
        this.fragment = customizeLinesFragment;
    }

    @Override
    public final void run() {
        CustomizeLinesFragment customizeLinesFragment = this.fragment;
        ScreenCustomizePager screenCustomizePager = (ScreenCustomizePager)customizeLinesFragment.requireActivity();
        // The r, g, b and a fields of nav2_BrgOutlineColor are passed as the picker's initial
        // color. The label comes from the fragment's getColorLabel with false as its flag.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(screenCustomizePager, screenCustomizePager.nav2_BrgOutlineColor.r, screenCustomizePager.nav2_BrgOutlineColor.g, screenCustomizePager.nav2_BrgOutlineColor.b, screenCustomizePager.nav2_BrgOutlineColor.a, customizeLinesFragment.getColorLabel(R.string.screen_BRG2Color, false), new Nav2ColorListener(this.fragment, screenCustomizePager), screenCustomizePager.hideUi);
        // The dialog is built either way but shown only while the activity is not finishing,
        // because a window on a closing activity cannot host it.
        if (!screenCustomizePager.isFinishing()) {
            colorPickerDialog.show();
        }
    }
}
