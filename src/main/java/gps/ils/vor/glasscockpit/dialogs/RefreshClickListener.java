package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * A tap saves the current VHF priorities.
 */
public final class RefreshClickListener implements View.OnClickListener {
    final VhfPriorityDialog dialog;

    public RefreshClickListener(VhfPriorityDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        VhfPriorityDialog.savePriorities(dialog);
    }
}
