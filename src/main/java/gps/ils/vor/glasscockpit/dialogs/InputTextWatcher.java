/*
 * Watches an edit field and, on each text change, calls the owning ArmItemDlg's static
 * maxWeightToTank helper; the before and after callbacks do nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

public final class InputTextWatcher implements TextWatcher {

    final ArmItemDlg owner;

    public InputTextWatcher(ArmItemDlg dlg) {
        this.owner = dlg;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        ArmItemDlg.maxWeightToTank(this.owner);
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
