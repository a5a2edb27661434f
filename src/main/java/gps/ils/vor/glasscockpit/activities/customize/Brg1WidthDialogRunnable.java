/*
 * Runnable that calls CustomizeLinesFragment.showLineWidthDialog with the fragment and the fixed
 * index 1. Brg2WidthDialogRunnable does the same with 5.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Opens the line width dialog for preset 1.
 */
public final class Brg1WidthDialogRunnable implements Runnable
{
  final CustomizeLinesFragment fragment;

  public Brg1WidthDialogRunnable( CustomizeLinesFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void run() { CustomizeLinesFragment.showLineWidthDialog( fragment, 1 ); }
}
