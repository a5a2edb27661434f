/*
 * Click handler that copies the check box's checked state into the hosting ScreenCustomizePager's
 * crsDisplayWpt field. The clicked view must be a CheckBox and the host a ScreenCustomizePager, or
 * the casts throw.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;

/** Listens to the user setting the Show CRS WPT option. */
public final class CrsWptCheckListener implements View.OnClickListener
 {
  final CustomizeLinesFragment owner;


  public CrsWptCheckListener (CustomizeLinesFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onClick (View view)
   { ((ScreenCustomizePager)owner.requireActivity()).crsDisplayWpt = ((CheckBox)view).isChecked();
   }

 }
