/*
 * Runnable meant to be posted or scheduled. When it runs, it calls dismissToast on the DelayedTask
 * it was built with.
 */
package gps.ils.vor.glasscockpit.dialogs;

/**
 * Runnable that dismisses the host's toast when run.
 */
public final class DismissToastRunnable
implements Runnable {
    final DelayedTask owner;

    public DismissToastRunnable(DelayedTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.dismissToast();
    }
}
