/*
 * Opens a color picker seeded with the pager's zoom circle outline color. Picked values are handed
 * to ZoomCircleOutlineColorListener, bound to the fragment and the pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

/**
 * Setting of the color of zoom circle outlines
 */
public final class ZoomCircleOutlineColorRunnable implements Runnable {
    final CustomizeLinesFragment fragment;

    public ZoomCircleOutlineColorRunnable(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        ScreenCustomizePager p = (ScreenCustomizePager) fragment.requireActivity();
        // It shares its title string with the fill picker; only the false flag passed to
        // getColorLabel tells the two titles apart.
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(p, p.zoomCircleOutlineColor.r, p.zoomCircleOutlineColor.g, p.zoomCircleOutlineColor.b, p.zoomCircleOutlineColor.a,
                fragment.getColorLabel(R.string.screen_ZoomCircleColor, false), new ZoomCircleOutlineColorListener(fragment, p), p.hideUi);
        // Showing is skipped while the activity finishes, since the dialog could not attach to a
        // window then.
        if (!p.isFinishing()) { colorPickerDialog.show(); }
    }
}
