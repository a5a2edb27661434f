/*
 * Runnable wrapper so ObjectsCustomizeFragment.showTwptDialog can be posted and run later; it
 * holds only the fragment passed to that call.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Posted task that opens the TWPT dialog.
 */
public final class TwptDialogRunnable implements Runnable {

    final ObjectsCustomizeFragment owner;

    public TwptDialogRunnable(ObjectsCustomizeFragment owner) { this.owner = owner; }

    @Override
    public final void run() {
        ObjectsCustomizeFragment.showTwptDialog(this.owner);
    }
}
