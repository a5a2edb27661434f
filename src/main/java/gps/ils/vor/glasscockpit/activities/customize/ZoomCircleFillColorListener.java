/*
 * Writes the picked RGBA values field by field into the pager's existing zoomCircleFillColor
 * instance, updating it in place. It then refreshes the fill color label with the same four
 * values.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public final class ZoomCircleFillColorListener implements ValuesListener
{
  final CustomizeLinesFragment fragment;
  final ScreenCustomizePager pager;

  public ZoomCircleFillColorListener( CustomizeLinesFragment fragment, ScreenCustomizePager pager)
  {
    this.fragment = fragment;
    this.pager = pager;
  }

  @Override
  public final void onValuesChanged( float r, float g, float b, float a)
  {
    ColorRgba color = pager.zoomCircleFillColor;
    color.r = r;
    color.g = g;
    color.b = b;
    color.a = a;
    fragment.setColorLabel( r, g, b, a, R.id.zoomCircleColorFill);
  }
}
