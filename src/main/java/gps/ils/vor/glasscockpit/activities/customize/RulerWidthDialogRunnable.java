/*
 * Runnable wrapper so the ruler line width dialog can be posted; it shares showLineWidthDialog
 * with the route, track and hp runnables.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Opens the line width dialog for width type 6.
 */
public final class RulerWidthDialogRunnable implements Runnable {

    final CustomizeLinesFragment owner;

    public RulerWidthDialogRunnable(CustomizeLinesFragment owner) { this.owner = owner; }

    @Override public final void run() { CustomizeLinesFragment.showLineWidthDialog(this.owner, 6); }
}
