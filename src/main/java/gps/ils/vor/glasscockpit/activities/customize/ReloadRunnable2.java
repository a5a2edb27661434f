package gps.ils.vor.glasscockpit.activities.customize;

public final class ReloadRunnable2 implements Runnable {
	final ObjectsCustomizeFragment owner;

	public ReloadRunnable2(ObjectsCustomizeFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Opens the runway dialog again when run.
		ObjectsCustomizeFragment.showRwyDialog(owner);
	}
}
