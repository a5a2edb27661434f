/*
 * Posted task that calls ObjectsCustomizeFragment.showRwyDialog for its fragment, so that dialog
 * can be shown later from a queue.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class RwyDialogRunnable implements Runnable {
	final ObjectsCustomizeFragment owner;

	public RwyDialogRunnable(ObjectsCustomizeFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Opens the runway dialog again when run.
		ObjectsCustomizeFragment.showRwyDialog(owner);
	}
}
