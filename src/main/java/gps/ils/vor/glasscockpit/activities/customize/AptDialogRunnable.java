/*
 * Runnable that calls the fragment's static showAptDialog for the fragment given at construction,
 * on whatever thread it is posted to.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Posted task that opens the airport dialog.
 */
public final class AptDialogRunnable implements Runnable {

    final ObjectsCustomizeFragment owner;

    public AptDialogRunnable(ObjectsCustomizeFragment owner) { this.owner = owner;
    }

    @Override
    public final void run() {
        ObjectsCustomizeFragment.showAptDialog(this.owner);
    }
}
