/*
 * Range callback for one compass label slot. It stores the chosen value v at the fixed index in
 * the pager's compassLabels array and has the fragment update the matching button's text. The
 * second argument is not read, and index must be a valid position in the array.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.Button;

import gps.ils.vor.glasscockpit.dialogs.RangeListener;

public final class CompassLabelListener implements RangeListener
{
  final CustomizeValuesFragment fragment;
  final ScreenCustomizePager pager;
  final int index;
  final Button btn;

  public CompassLabelListener( CustomizeValuesFragment fragment, ScreenCustomizePager pager, int index, Button btn)
  {
    this.fragment = fragment;
    this.pager = pager;
    this.index = index;
    this.btn = btn;
  }

  @Override
  public final void onRangeChanged( int v, int s)
  {
    pager.compassLabels[index] = v;
    fragment.setButtonLabel( btn, v);
  }
}
