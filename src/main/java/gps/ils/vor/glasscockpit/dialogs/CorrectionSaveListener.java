/*
 * Save button handler that passes the click to a static saveCorrection helper on the owning
 * PressureCorrectionDialog.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

/**
 * Click handler that saves the correction of the owning pressure dialog.
 */
public final class CorrectionSaveListener implements View.OnClickListener {
    @Override
    public void onClick(View v) { PressureCorrectionDialog.saveCorrection(outer); }

    final PressureCorrectionDialog outer;

    public CorrectionSaveListener(PressureCorrectionDialog o) {
        outer = o;
    }
}
