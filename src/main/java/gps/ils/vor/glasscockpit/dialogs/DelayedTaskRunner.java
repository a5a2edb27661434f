package gps.ils.vor.glasscockpit.dialogs;

/**
 * Runnable that calls the host's execute method when run.
 */
public final class DelayedTaskRunner
implements Runnable {
    final DelayedTask owner;

    public DelayedTaskRunner(DelayedTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.dismissToast();
    }
}
