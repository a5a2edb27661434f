/*
 * Stores the clicked switch's checked state, read after the click, as the pager activity's
 * showAltnLegs flag. The view must be a SwitchCompat and the fragment attached, or the cast or
 * requireActivity throws.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class AltnLegsToggleListener implements android.view.View.OnClickListener
{
  final CustomizeLinesFragment fragment;

  public AltnLegsToggleListener( CustomizeLinesFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onClick( View v )
  {
    ScreenCustomizePager page = (ScreenCustomizePager)fragment.requireActivity();
    page.showAltnLegs = ((SwitchCompat)v).isChecked();
  }
}
