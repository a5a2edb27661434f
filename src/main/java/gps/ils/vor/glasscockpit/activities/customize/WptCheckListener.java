/*
 * Toggles waypoint display for the current scale order. The checkbox state goes into that scale's
 * NavItemFilter.wpt, and the waypoint row background is updated using the same filter's
 * wptDetails. Checking the box also opens the waypoint details dialog.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import geo.NavItemFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import gps.ils.vor.glasscockpit.R;

public final class WptCheckListener implements View.OnClickListener
{
  final ObjectsCustomizeFragment fragment;

  public WptCheckListener( ObjectsCustomizeFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onClick( View v )
  {
   final ScreenCustomizePager pager = (ScreenCustomizePager) fragment.requireActivity();
   NavItemFilter f = pager.navItemFilter[pager.scaleOrder];
   CheckBox cb = (CheckBox) v;
   f.wpt = cb.isChecked();
   CustomizeDisplayPrefs.updateCheckBoxBackground((LinearLayout) ObjectsCustomizeFragment.getRoot( fragment).findViewById( R.id.linearLayoutWPT), cb, pager.navItemFilter[pager.scaleOrder].wptDetails);
   // Only a newly checked box opens the dialog; unchecking just clears the flag and updates the
   // background.
   if( cb.isChecked() )
      ObjectsCustomizeFragment.showWptDialog( fragment);
  }
}
