/*
 * Turns seek bar moves into a percentage label and a fraction. On user changes it writes the
 * progress followed by "%" into a terrain fragment text view, then passes progress divided by 100
 * to the pager through the supplied setter.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.widget.SeekBar;
import android.widget.TextView;

import gps.ils.vor.glasscockpit.R;

public final class PercentSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
  final TerrainFragment fragment;
  final int textId;
  final PagerFloatCallback setter;

  public PercentSeekBarListener( TerrainFragment fragment, PagerFloatCallback setter)
  {
    this.fragment = fragment;
    // The label id is fixed here, so every instance writes to the same value text view, whichever
    // seek bar it is attached to.
    this.textId = R.id.vcAsTextBgOpacityValue;
    this.setter = setter;
  }

  @Override
  public final void onProgressChanged( SeekBar s, int p, boolean f)
  {
    // Changes made in code arrive with fromUser false and are ignored, so neither the label nor
    // the pager value is touched.
    if( !f)
      return;
    ((TextView) TerrainFragment.getRoot( fragment).findViewById( textId)).setText( p + "%");
    // This is float division: progress 45 gives 0.45f, where integer division would give 0.
    setter.apply( (ScreenCustomizePager)fragment.requireActivity(), p / 100f);
  }

  @Override
  public final void onStartTrackingTouch( SeekBar s) {}

  @Override
  public final void onStopTrackingTouch( SeekBar s) {}
}
