/*
 * Wraps a VnavDialog so its refreshNavData runs whenever this Runnable is executed.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class RefreshRunnable implements Runnable {

    final VnavDialog owner;

    public RefreshRunnable(VnavDialog dialog) {
        owner = dialog;
    }

    @Override
    public final void run() {
        owner.refreshNavData();
    }
}
