/*
 * On each text change, updates the owning VnavDialog: first through the static
 * updateHeightOverWpt, then through its updateOkButton. The before and after callbacks do nothing.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

public final class ValueTextWatcher implements TextWatcher {

    final VnavDialog owner;

    public ValueTextWatcher(VnavDialog dlg) {
        owner = dlg;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        VnavDialog.updateHeightOverWpt(this.owner);
        owner.updateOkButton();
    }

    @Override
    public void afterTextChanged(Editable s) {}
}
