/*
 * Handles the title-bar buttons of the envelope editor. Back hides the keyboard and closes without
 * saving, and the right button saves and returns.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import gps.ils.vor.glasscockpit.views.TitleBarActions;

public final class EnvelopeEditListener implements TitleBarActions {
    private final EnvelopeEdit outer;

    public EnvelopeEditListener(EnvelopeEdit outerInstance) {
        outer = outerInstance;
    }

    @Override
    public void onBackClick() {
        // hide keyboard, so we see input value
        try {
            ((InputMethodManager) outer.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(outer.getCurrentFocus().getWindowToken(), 2);
        } catch (Exception e) {
        }
        // The screen finishes even when hiding the keyboard failed, because that exception is
        // swallowed.
        outer.finish();
    }

    @Override
    public void onRightClick() { outer.saveAndReturn(); }
}
