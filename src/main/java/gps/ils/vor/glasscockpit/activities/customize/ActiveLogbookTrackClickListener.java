/*
 * Copies a checkbox's checked state into the hosting ScreenCustomizePager's
 * displayActiveLogbookTrack flag each time the box is clicked.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;

public final class ActiveLogbookTrackClickListener implements View.OnClickListener {

    final CustomizeLinesFragment fragment;

    public ActiveLogbookTrackClickListener(CustomizeLinesFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The casts assume the clicked view is a CheckBox and the host activity is a
     * ScreenCustomizePager.
     */
    @Override
    public void onClick(View v) {
        ((ScreenCustomizePager) fragment.requireActivity()).displayActiveLogbookTrack = ((CheckBox) v).isChecked();
    }
}
