/*
 * Posted task that calls ObjectsCustomizeFragment.showWptDialog for its fragment, as the Twpt and
 * Rwy runnables do for their dialogs.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Posted task that opens the waypoint dialog.
 */
public final class WptDialogRunnable implements Runnable {

    final ObjectsCustomizeFragment owner;

    public WptDialogRunnable(ObjectsCustomizeFragment owner) { this.owner = owner; }

    @Override
    public final void run() {
        ObjectsCustomizeFragment.showWptDialog(this.owner);
    }
}
