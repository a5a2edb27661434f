/*
 * TextWatcher that keeps VnavDialog's OK button state in step with the watched field by calling
 * updateOkButton after each change.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-checks the OK button on every keystroke.
 */
public final class InputChangeWatcher
implements TextWatcher {
    final VnavDialog owner;

    /**
     * It holds only the owner, so one instance can be attached to several fields.
     */
    public InputChangeWatcher(VnavDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged reacts; the other two callbacks do nothing.
        this.owner.updateOkButton();
    }
}
