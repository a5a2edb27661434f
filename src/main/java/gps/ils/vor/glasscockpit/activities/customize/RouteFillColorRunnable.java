/*
 * Opens a color picker seeded with the pager's current route fill color. Picked values are sent to
 * RouteFillColorListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class RouteFillColorRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public RouteFillColorRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ScreenCustomizePager c = (ScreenCustomizePager) fragment.requireActivity();
        // getColorLabel receives true, the flag the fill pickers here pass; the outline pickers
        // pass false.
        ColorPickerDialog colorDialog = new ColorPickerDialog(c, c.routeFillColor.r, c.routeFillColor.g, c.routeFillColor.b, c.routeFillColor.a,
                fragment.getColorLabel(R.string.screen_RouteColor, true), new RouteFillColorListener(fragment, c), c.hideUi);
        // The dialog is not shown while the activity is finishing, when it could not attach to a
        // window.
        if (!c.isFinishing()) { colorDialog.show(); }
    }
}
