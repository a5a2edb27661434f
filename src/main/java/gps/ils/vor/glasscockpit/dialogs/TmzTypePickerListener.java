/*
 * Click handler for VhfPriorityDialog; getTmz is read on each click and passed to showTypePicker,
 * whichever view was clicked.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Opens the type picker seeded with the owning dialog's current Tmz value.
 */
public final class TmzTypePickerListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        VhfPriorityDialog.showTypePicker(outer, VhfPriorityDialog.getTmz(outer));
    }

    final VhfPriorityDialog outer;

    public TmzTypePickerListener(VhfPriorityDialog o) {
        outer = o;
    }
}
