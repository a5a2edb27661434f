/*
 * Stores the four color components chosen in a color dialog as the pager's HP fill color. The
 * lines fragment then repaints the hpColorFill label with the same values.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ValuesListener;

/** Listens to changing the HP fill color. */
public final class HpColorListener implements ValuesListener
 {
  final CustomizeLinesFragment owner;
  final ScreenCustomizePager screenPager;


  public HpColorListener (CustomizeLinesFragment owner, ScreenCustomizePager screenPager)
   {
    this.owner = owner;
    this.screenPager = screenPager;
   }


  @Override
  public final void onValuesChanged (float r, float g, float b, float a)
   {
    final ScreenCustomizePager customizePager = screenPager;
    customizePager.hpFillR = r;
    customizePager.hpFillG = g;
    customizePager.hpFillB = b;
    customizePager.hpFillA = a;
    // The label gets the same r, g, b and a values that were just stored, so the label and the
    // stored setting match.
    owner.setColorLabel(r, g, b, a, R.id.hpColorFill);
   }

 }  // HpColorListener
