/*
 * Range callback for the rainfall radar overlap. It writes the chosen value into the pager's
 * rainfallSet.overlap and sets the overlap button's text from
 * RainfallRadarSettings.getOverlapLabel for the same value. The button is found through the
 * fragment's root view, and the second argument is not read.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Button;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.RangeListener;
import gps.ils.vor.glasscockpit.opengl.RainfallRadarSettings;

public final class RainfallOverlapListener implements RangeListener
{
  final WeatherCustomizeFragment fragment;
  final ScreenCustomizePager pager;

  public RainfallOverlapListener( WeatherCustomizeFragment fragment, ScreenCustomizePager pager)
  {
    this.fragment = fragment;
    this.pager = pager;
  }

  @Override
  public final void onRangeChanged( int v, int s)
  {
    pager.rainfallSet.overlap = v;
    ((Button) WeatherCustomizeFragment.getRoot(fragment).findViewById( R.id.rainfallRadarOverlap)).setText( RainfallRadarSettings.getOverlapLabel( pager, v));
  }
}
