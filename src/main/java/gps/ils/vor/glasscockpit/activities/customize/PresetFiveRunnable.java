package gps.ils.vor.glasscockpit.activities.customize;

/**
 * Opens the line width dialog for preset 5.
 */
public final class PresetFiveRunnable implements Runnable
{
  final CustomizeLinesFragment fragment;

  public PresetFiveRunnable( CustomizeLinesFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void run() { CustomizeLinesFragment.showLineWidthDialog( fragment, 5 ); }
}
