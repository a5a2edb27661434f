/*
 * Carries a fixed boolean, so running it calls InfoDialogManager.showNextInfo with that value.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class BooleanRunnable
implements Runnable {
    public final boolean value;

    public BooleanRunnable(boolean value) {
        this.value = value;
    }

    @Override
    public final void run() {
        InfoDialogManager.showNextInfo(this.value);
    }
}
