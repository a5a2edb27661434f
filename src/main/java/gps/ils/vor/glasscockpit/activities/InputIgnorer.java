/*
 * Accepts a string result and discards it, for dialogs that need a ResultCallback but no reaction
 * to the entered text.
 */
package gps.ils.vor.glasscockpit.activities;

import gps.ils.vor.glasscockpit.dialogs.ResultCallback;

public final class InputIgnorer implements ResultCallback {
    final FIFActivity fifActivity;
    public InputIgnorer(FIFActivity fifActivity) {
        this.fifActivity = fifActivity;
    }
    @Override
    public final void onResult(String result) {
    }
}
