/*
 * Copies the clicked switch's checked state into the pager's showNavLinesInRouteEdit flag. The
 * state is read after the click, so it is the toggled value.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

public final class NavLinesToggleListener implements android.view.View.OnClickListener
{
  final CustomizeLinesFragment fragment;

  public NavLinesToggleListener( CustomizeLinesFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onClick( View v )
  {
    ScreenCustomizePager page = (ScreenCustomizePager)fragment.requireActivity();
    page.showNavLinesInRouteEdit = ((SwitchCompat)v).isChecked();
  }
}
