/*
 * Cancel button handler of the pressure correction dialog. It only closes the dialog and runs no
 * save helper.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class CorrectionCancelListener implements View.OnClickListener {
    final PressureCorrectionDialog pressureCorrectionDialog;

    public CorrectionCancelListener(PressureCorrectionDialog pressureCorrectionDialog) {
        this.pressureCorrectionDialog = pressureCorrectionDialog;
    }

    /**
     * Dismiss failures are ignored because the dialog may already be detached when the button
     * fires.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        try {
            // Only dismiss is called here; saving happens in CorrectionSaveListener through
            // saveCorrection.
            this.pressureCorrectionDialog.dismiss();
        } catch (Exception e) {
        }
    }
}
