/*
 * Opens a color picker seeded with the components of the pager's nav1_BrgFillColor. The picker is
 * titled with the fragment's BRG1 color label, and its result goes to a Brg1FillColorListener
 * bound to the same fragment and pager.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ColorPickerDialog;
import gps.ils.vor.glasscockpit.opengl.ColorRgba;

public final class Brg1ColorDialogRunnable implements Runnable
{
  final CustomizeLinesFragment fragment;

  public Brg1ColorDialogRunnable( CustomizeLinesFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void run()
  {
    final ScreenCustomizePager page = (ScreenCustomizePager)fragment.requireActivity();
    ColorRgba c = page.nav1_BrgFillColor;
    ColorPickerDialog dlg = new ColorPickerDialog( page, c.r, c.g, c.b, c.a,
      fragment.getColorLabel( R.string.screen_BRG1Color, true), new Brg1FillColorListener( fragment, page), page.hideUi);
    // The finishing check comes right before show, so no dialog is opened over an activity that is
    // closing.
    if( !page.isFinishing())
      dlg.show();
  }
}
