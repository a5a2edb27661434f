/*
 * Opens a color picker seeded with the pager's zoom circle fill color. Results go to
 * ZoomCircleFillColorListener, which holds both the fragment and the pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

/**
 * Setting of the color of zoom circle fill
 */
public final class ZoomCircleFillColorRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public ZoomCircleFillColorRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ScreenCustomizePager p = (ScreenCustomizePager) fragment.requireActivity();
        // The title uses the zoom circle string with the fill flag true; the outline picker uses
        // the same string with false.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(p, p.zoomCircleFillColor.r, p.zoomCircleFillColor.g, p.zoomCircleFillColor.b, p.zoomCircleFillColor.a,
                fragment.getColorLabel(R.string.screen_ZoomCircleColor, true), new ZoomCircleFillColorListener(fragment, p), p.hideUi);
        // Showing is skipped during activity finish, when the dialog could not attach to a window.
        if (!p.isFinishing()) { colorPickerDialog.show(); }
    }
}
