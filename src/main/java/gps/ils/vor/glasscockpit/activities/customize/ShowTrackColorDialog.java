/*
 * When run, opens a color picker preloaded with the pager's four track outline components and with
 * a label from the track color string, and sends the result to TrackOutlineListener. Nothing is
 * shown while the pager is finishing.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;

public final class ShowTrackColorDialog implements Runnable {
    final CustomizeLinesFragment fragment;

    public ShowTrackColorDialog(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // The fragment must be attached to a ScreenCustomizePager; otherwise owner is null and
        // reading its fields throws.
        ScreenCustomizePager owner = (ScreenCustomizePager) this.fragment.getActivity();
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(
                owner, owner.trackOutlineR, owner.trackOutlineG,
                owner.trackOutlineB, owner.trackOutlineA,
                this.fragment.getColorLabel(R.string.screen_TrackColor, false),
                new TrackOutlineListener(this.fragment, owner), owner.hideUi);
        if (!owner.isFinishing()) {
            colorPickerDialog.show();
        }
    }
}
