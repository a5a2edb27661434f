/*
 * Forwards each click to VhfPriorityDialog.showTypePicker; getPattern is read fresh at click time,
 * so later pattern edits are picked up.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Click listener that opens the type picker of the owning VhfPriorityDialog with that dialog's
 * current pattern.
 */
public final class PatternTypePickerListener implements android.view.View.OnClickListener {
    final VhfPriorityDialog owner;

    public PatternTypePickerListener(VhfPriorityDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        // The local copy only shortens the two calls below.
        VhfPriorityDialog dialog = owner;
        VhfPriorityDialog.showTypePicker(dialog, VhfPriorityDialog.getPattern(dialog));
    }
}
