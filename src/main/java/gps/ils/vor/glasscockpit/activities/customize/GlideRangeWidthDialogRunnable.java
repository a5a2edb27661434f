/*
 * Posted task for the glide range width. It reuses showZoomCircleWidthDialog, and only its width
 * type separates it from ZoomCircleWidthDialogRunnable, which passes 7.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class GlideRangeWidthDialogRunnable implements Runnable {
	final CustomizeLinesFragment owner;

	public GlideRangeWidthDialogRunnable(CustomizeLinesFragment owner) {
		this.owner = owner;
	}

	@Override public final void run() {
		// Opens the zoom circle width dialog with width type 8.
		CustomizeLinesFragment.showZoomCircleWidthDialog(owner, 8);
	}
}
