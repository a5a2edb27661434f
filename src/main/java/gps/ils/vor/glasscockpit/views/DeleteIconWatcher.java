package gps.ils.vor.glasscockpit.views;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows or hides the delete icon of an {@link EditTextWithDelete} as its text changes.
 */
public final class DeleteIconWatcher implements TextWatcher {
    private final EditTextWithDelete view;

    public DeleteIconWatcher(EditTextWithDelete view) {
        this.view = view;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every change, setText and clearing included, so the icon follows the text
        // however it was edited.
        view.updateDeleteIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
