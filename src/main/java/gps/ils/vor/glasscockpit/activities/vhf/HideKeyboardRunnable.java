/*
 * Runnable posted to the UI thread that calls VhfList.hideKeyboard and prints the stack trace of
 * any exception instead of letting it escape.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

public final class HideKeyboardRunnable implements Runnable {
    final VhfList vhfList;

    public HideKeyboardRunnable(VhfList vhfList) {
        this.vhfList = vhfList;
    }

    @Override
    public void run() {
        try {
            vhfList.hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
