/*
 * Runs one of three updates on a PositionInfoDialog when it is posted: 0 refreshes its values, 1
 * rebuilds its rows, and any other code shows the no-GPS-fix text in place of the frequencies.
 */
package gps.ils.vor.glasscockpit.dialogs;

import gps.ils.vor.glasscockpit.R;

public final class DelayedDialogAction implements Runnable {
    public final int action;
    public final PositionInfoDialog dialog;

    public DelayedDialogAction(final PositionInfoDialog dialog, final int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                if (dialog.isShowing()) dialog.updateValues();
                break;
            }
            case 1: {
                // Unlike the other two cases, this one runs even when the dialog is not showing.
                PositionInfoDialog.updateRows(dialog);
                break;
            }
            default: {
                if (dialog.isShowing()) {
                    dialog.setFrequencies(dialog.getContext().getString(R.string.dialogs_noGPSFix));
                }
                break;
            }
        }
    }
}
