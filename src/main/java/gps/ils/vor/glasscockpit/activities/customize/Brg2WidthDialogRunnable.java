/*
 * Runnable that calls CustomizeLinesFragment.showLineWidthDialog with the fragment and the fixed
 * index 5, the counterpart of Brg1WidthDialogRunnable's 1.
 */
package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Opens the line width dialog for preset 5.
 */
public final class Brg2WidthDialogRunnable implements Runnable
{
  final CustomizeLinesFragment fragment;

  public Brg2WidthDialogRunnable( CustomizeLinesFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void run() { CustomizeLinesFragment.showLineWidthDialog( fragment, 5 ); }
}
