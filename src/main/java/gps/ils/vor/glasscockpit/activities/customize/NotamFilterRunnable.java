/*
 * Posted task that leaves opening the NOTAM filter to the hosting ScreenCustomizePager; the
 * fragment only supplies the activity reference.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class NotamFilterRunnable implements Runnable {
	final ObjectsCustomizeFragment owner;

	public NotamFilterRunnable(ObjectsCustomizeFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		ScreenCustomizePager activity = (ScreenCustomizePager)owner.requireActivity();
		// Opens the NOTAM filter when run.
		activity.openNotamFilter();
	}
}
