package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Opens the line width dialog for preset 1.
 */
public final class PresetOneRunnable implements Runnable
{
  final CustomizeLinesFragment fragment;

  public PresetOneRunnable( CustomizeLinesFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void run() { CustomizeLinesFragment.showLineWidthDialog( fragment, 1 ); }
}
