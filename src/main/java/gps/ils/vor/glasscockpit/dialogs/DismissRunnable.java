/*
 * A Runnable that dismisses the given CircleProgressDialog when run and ignores any exception the
 * dismiss throws.
 */
package gps.ils.vor.glasscockpit.dialogs;

public final class DismissRunnable implements Runnable {
    final CircleProgressDialog owner;

    public DismissRunnable(CircleProgressDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            owner.dismiss();
        } catch (Exception ignored) {
        }
    }
}
