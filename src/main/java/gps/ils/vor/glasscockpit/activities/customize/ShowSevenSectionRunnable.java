package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Opens the zoom circle width dialog for type 7.
 */
public final class ShowSevenSectionRunnable implements Runnable {

    final CustomizeLinesFragment owner;

    public ShowSevenSectionRunnable(CustomizeLinesFragment owner) { this.owner = owner; }

    @Override public final void run() { CustomizeLinesFragment.showZoomCircleWidthDialog(this.owner, 7); }
}
