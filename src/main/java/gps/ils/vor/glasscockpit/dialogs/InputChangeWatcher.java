package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the VNAV dialog's OK button whenever one of its plain input fields changes.
 */
public final class InputChangeWatcher implements TextWatcher {
    final VnavDialog dialog;

    public InputChangeWatcher(VnavDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        dialog.updateOkButton();
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
