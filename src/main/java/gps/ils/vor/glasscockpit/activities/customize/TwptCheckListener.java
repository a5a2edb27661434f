package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import geo.NavItemFilter;
import gps.ils.vor.glasscockpit.R;

/** Listens to user clicking the WPT check box.
 * Sets the correspondent flag in the NavItemFilter.
 * Shows or hides sub-options (twptDetails) accordingly.
 * If ticked, shows the TWPT details dialog. */
public final class TwptCheckListener implements View.OnClickListener
 {
  final ObjectsCustomizeFragment owner;


  public TwptCheckListener (ObjectsCustomizeFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onClick (View view)
   {
    final ScreenCustomizePager customizePager = (ScreenCustomizePager)owner.requireActivity();
    // Edits the filter of the currently selected scale order only; other resolutions keep their
    // own flags.
    NavItemFilter filter = customizePager.navItemFilter[customizePager.scaleOrder];
    final CheckBox checkBox = (CheckBox)view;
    filter.twpt = checkBox.isChecked();
    // Details visibility follows the checkbox state, so unticking hides the sub-options again.
    CustomizeDisplayPrefs.updateDetailsVisibility((LinearLayout)ObjectsCustomizeFragment.getRoot(owner).findViewById(R.id.linearLayoutTWPT), checkBox, customizePager.navItemFilter[customizePager.scaleOrder].twptDetails);
    // The dialog opens only when ticking, never when unticking.
    if (checkBox.isChecked()) ObjectsCustomizeFragment.showTwptDialog(owner);
   }

 }
