/*
 * Runnable wrapper around showZoomCircleWidthDialog; the glide range width runnable uses the same
 * method with type 8 instead of 7.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Opens the zoom circle width dialog for type 7.
 */
public final class ZoomCircleWidthDialogRunnable implements Runnable {

    final CustomizeLinesFragment owner;

    public ZoomCircleWidthDialogRunnable(CustomizeLinesFragment owner) { this.owner = owner; }

    @Override public final void run() { CustomizeLinesFragment.showZoomCircleWidthDialog(this.owner, 7); }
}
