package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;

import geo.NavItemFilter;

/** Listens to user clicking the "NOTAM" check box.
 * Sets the correspondent flag in the NavItemFilter.
 * If ticked, opens the NOTAM filter. */
public final class NotamCheckListener implements View.OnClickListener
 {
  final ObjectsCustomizeFragment owner;


  public NotamCheckListener (ObjectsCustomizeFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onClick (View view)
   {
    final ScreenCustomizePager pager = (ScreenCustomizePager)owner.requireActivity();
    // Changes the NOTAM flag of the current scale order only.
    NavItemFilter filter = pager.navItemFilter[pager.scaleOrder];
    final CheckBox checkBox = (CheckBox)view;
    filter.notam = checkBox.isChecked();
    owner.updateNotamBackground();
    // The NOTAM filter opens only when ticking.
    if (checkBox.isChecked()) pager.openNotamFilter();
   }

 }
