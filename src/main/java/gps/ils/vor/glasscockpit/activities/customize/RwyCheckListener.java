package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import geo.NavItemFilter;
import gps.ils.vor.glasscockpit.R;

/** Listens to user clicking the "RWY" check box.
 * Sets the correspondent flag in the NavItemFilter.
 * Shows or hides sub-options (rwyDetails) accordingly.
 * If ticked, shows the RWY details dialog. */
public final class RwyCheckListener implements View.OnClickListener
 {
  final ObjectsCustomizeFragment owner;


  public RwyCheckListener (ObjectsCustomizeFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onClick (View view)
   {
    final ScreenCustomizePager pager = (ScreenCustomizePager)owner.requireActivity();
    // Only the filter of the current scale order is changed.
    NavItemFilter filter = pager.navItemFilter[pager.scaleOrder];
    final CheckBox checkBox = (CheckBox)view;
    filter.rwy = checkBox.isChecked();
    // Shows or hides the RWY sub-options to match the checkbox.
    CustomizeDisplayPrefs.updateDetailsVisibility((LinearLayout)ObjectsCustomizeFragment.getRoot(owner).findViewById(R.id.linearLayoutRWY), checkBox, pager.navItemFilter[pager.scaleOrder].rwyDetails);
    if (checkBox.isChecked()) ObjectsCustomizeFragment.showRwyDialog(owner);
    // Runs after the dialog is shown, whether or not the box was ticked.
    owner.updateRwyLabels();
   }

 }
