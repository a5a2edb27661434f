/*
 * Opens the colour picker for the NAV2 bearing fill colour, seeded with the four channels of the
 * pager's nav2_BrgFillColor, and passes the picked colour to a Brg2ColorCallback built from the
 * fragment and that pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class Brg2ColorFillRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public Brg2ColorFillRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        CustomizeLinesFragment fragment2 = this.fragment;
        // requireActivity throws when the fragment is not attached, and the cast requires the host
        // to be a ScreenCustomizePager.
        ScreenCustomizePager pager = (ScreenCustomizePager) fragment2.requireActivity();
        ColorPickerDialog dialog = new ColorPickerDialog(pager, pager.nav2_BrgFillColor.r, pager.nav2_BrgFillColor.g,
                pager.nav2_BrgFillColor.b, pager.nav2_BrgFillColor.a, fragment2.getColorLabel(R.string.screen_BRG2Color, true),
                new Brg2ColorCallback(this.fragment, pager), pager.hideUi);
        // The dialog is built in any case but shown only while the pager is not finishing.
        if (!pager.isFinishing()) {
            dialog.show();
        }
    }
}
