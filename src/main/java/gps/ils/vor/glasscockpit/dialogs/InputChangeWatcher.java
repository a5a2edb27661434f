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
     * The watcher re-checks the OK button of this one dialog on each text change.
     */
    public InputChangeWatcher(VnavDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int n2, int n3, int n4) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int n2, int n3, int n4) {
        // Only onTextChanged reacts; the other two callbacks do nothing.
        this.owner.updateOkButton();
    }
}
