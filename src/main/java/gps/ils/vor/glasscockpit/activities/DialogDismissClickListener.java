/*
 * Click listener that dismisses the given confirm dialog when its view is clicked.
 */
package gps.ils.vor.glasscockpit.activities;

import android.view.View;

import gps.ils.vor.glasscockpit.dialogs.ConfirmDialog;

public final class DialogDismissClickListener implements View.OnClickListener {
    final FIFActivity activity;
    final ConfirmDialog dlg;

    public DialogDismissClickListener(FIFActivity activity, ConfirmDialog dlg) {
        this.activity = activity;
        this.dlg = dlg;
    }

    @Override
    public final void onClick(View view) {
        // Any exception from dismiss is caught and dropped, so the click never propagates an error
        // to the caller.
        try {
            dlg.dismiss();
        }
        catch (Exception e) {
        }
    }
}
