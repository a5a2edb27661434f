/*
 * Runnable wrapper so the hp line width dialog can be posted; the fixed width type argument is its
 * only logic.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Opens the line width dialog for width type 4.
 */
public final class HpWidthDialogRunnable implements Runnable {

    final CustomizeLinesFragment owner;

    public HpWidthDialogRunnable(CustomizeLinesFragment owner) { this.owner = owner; }

    @Override public final void run() { CustomizeLinesFragment.showLineWidthDialog(this.owner, 4); }
}
