package gps.ils.vor.glasscockpit.activities.customize;

public final class DelayedHideRunnable implements Runnable {
	final CustomizeLinesFragment owner;

	public DelayedHideRunnable(CustomizeLinesFragment owner) {
		this.owner = owner;
	}

	@Override public final void run() {
		// Opens the zoom circle width dialog with width type 8.
		CustomizeLinesFragment.showZoomCircleWidthDialog(owner, 8);
	}
}
