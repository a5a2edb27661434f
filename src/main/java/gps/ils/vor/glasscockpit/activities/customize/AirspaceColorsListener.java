/*
 * Receives airspace style changes from a colors dialog and assigns the given AirspaceStyles object
 * to the pager's airspaceColorsHelperVp field. This replaces the previous reference; it does not
 * merge individual values.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.dlgs.airspace.ColorsChangeListener;
import gps.ils.vor.glasscockpit.opengl.AirspaceStyles;

public final class AirspaceColorsListener implements ColorsChangeListener
{
  final TerrainFragment fragment;
  final ScreenCustomizePager pager;

  public AirspaceColorsListener( TerrainFragment fragment, ScreenCustomizePager pager)
  {
    this.fragment = fragment;
    this.pager = pager;
  }

  @Override
  public final void onColorsChanged( AirspaceStyles colors)
  {
    pager.airspaceColorsHelperVp = colors;
  }
}
