/*
 * Stores a chosen radar label value in the pager's whatToShowRadar entry for the current scale
 * order. It then sets the radar aircraft label button's text from AircraftLabel.labelText. The
 * entry is picked by pager.scaleOrder at call time, so a different scale order writes a different
 * entry.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.opengl.AircraftLabel;

public final class RadarLabelListener implements RangeListener
{
  final ObjectsCustomizeFragment fragment;
  final ScreenCustomizePager pager;

  public RadarLabelListener( ObjectsCustomizeFragment fragment, ScreenCustomizePager pager)
  {
    this.fragment = fragment;
    this.pager = pager;
  }

  @Override
  public final void onRangeChanged( int v, int s)
  {
    pager.whatToShowRadar[pager.scaleOrder].label = v;
    ((Button) ObjectsCustomizeFragment.getRoot( fragment).findViewById( R.id.radarAircraftLabel)).setText( AircraftLabel.labelText( pager, pager.whatToShowRadar[pager.scaleOrder].label));
  }
}
