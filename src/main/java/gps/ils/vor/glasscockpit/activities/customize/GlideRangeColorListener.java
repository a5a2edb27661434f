/*
 * Receives RGBA values from a color dialog, writes them into the ColorRgba given at construction,
 * then refreshes a glide range color label. The fill flag picks the label: true targets the fill
 * label and false the outline label, so one class serves both colors.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public final class GlideRangeColorListener implements ValuesListener
 {
  final CustomizeLinesFragment owner;
  final ColorRgba color;
  final boolean fill;


  public GlideRangeColorListener (CustomizeLinesFragment owner, ColorRgba color, boolean fill)
   { this.owner = owner;
     this.color = color;
       this.fill = fill;
   }


  @Override
  public final void onValuesChanged (float red, float green, float blue, float alpha)
   {
    // Updates the shared ColorRgba in place, so every holder of that reference sees the new color.
    color.set(red, green, blue, alpha);
    owner.setColorLabel(red, green, blue, alpha, (fill) ? R.id.glideRangeColorFill : R.id.glideRangeColorOutline);
   }

 }
