/*
 * Receives a float from the pager's value callback and stores it directly as the pager's
 * aircraftSize. The fragment reference is held here but not read.
 */
package gps.ils.vor.glasscockpit.activities.customize;

public final class AircraftSizeListener implements PagerValueCallback
{
  final ObjectsCustomizeFragment fragment;

  public AircraftSizeListener( ObjectsCustomizeFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onValueChanged( ScreenCustomizePager pager, float value) { pager.aircraftSize = value; }
}
