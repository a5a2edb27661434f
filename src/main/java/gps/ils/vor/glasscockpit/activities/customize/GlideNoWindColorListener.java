/*
 * Colour callback for the no-wind glide range. Each change is first written into the shared
 * ColorRgba and then shown on one of two labels of the lines fragment, so the stored colour and
 * the label stay in step.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

/**
 * One class serves both the glide range fill and its outline; fill picks which label is refreshed.
 */
public final class GlideNoWindColorListener implements ValuesListener
{
  final CustomizeLinesFragment fragment;
  final ColorRgba color;
  final boolean fill;

  public GlideNoWindColorListener( CustomizeLinesFragment fragment, ColorRgba color, boolean fill)
  {
    this.fragment = fragment;
    this.color = color;
    this.fill = fill;
  }

  @Override
  public final void onValuesChanged( float r, float g, float b, float a)
  {
    // The color passed in is changed in place, so the owner of that object sees the update.
    color.set( r, g, b, a);
    // The label id is chosen on each call from fill. For example, fill false sends the new colour
    // to glideRangeNoWindColorOutline.
    fragment.setColorLabel( r, g, b, a, fill ? R.id.glideRangeNoWindColorFill : R.id.glideRangeNoWindColorOutline);
  }
}
