/*
 * Hides the soft keyboard of the airspace list activity when run; the search listener posts it to
 * the UI thread.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public final class HideKeyboardRunnable implements Runnable {
    final AirspaceList airspaceList;

    public HideKeyboardRunnable(AirspaceList airspaceList) {
        this.airspaceList = airspaceList;
    }

    @Override
    public final void run() {
        try {
            // getCurrentFocus returns null when no view has focus. The exception that follows is
            // caught and printed, and the keyboard is left as it is.
            try {
                ((InputMethodManager) airspaceList.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(airspaceList.getCurrentFocus().getWindowToken(), 2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
