/*
 * Runs one of two stopwatch dialog actions, chosen by the mode fixed at construction.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class DispatchRunnable implements Runnable {
    public final int mode;
    public final StopWatchDialog target;

    public DispatchRunnable(StopWatchDialog stopWatchDialog, int i) {
        mode = i;
        target = stopWatchDialog;
    }

    @Override
    public final void run() {
        // Mode 0 closes the dialog; any other value, such as 1, refreshes the displayed time.
        switch (mode) {
            case 0:
                target.close();
                return;
            default:
                target.updateTime();
                return;
        }
    }
}
