/*
 * Button handler that leaves all saving to VhfPriorityDialog.savePriorities and makes no dismiss
 * call of its own.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * A tap saves the current VHF priorities.
 */
public final class PrioritySaveListener implements View.OnClickListener {
    final VhfPriorityDialog dialog;

    public PrioritySaveListener(VhfPriorityDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        VhfPriorityDialog.savePriorities(dialog);
    }
}
