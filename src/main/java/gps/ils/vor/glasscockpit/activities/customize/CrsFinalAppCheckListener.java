package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;
import android.widget.CheckBox;

/** Listens to the user setting the Show CRS FINAL APP option. */
public final class CrsFinalAppCheckListener implements View.OnClickListener
 {
  final CustomizeLinesFragment owner;


  public CrsFinalAppCheckListener (CustomizeLinesFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onClick (View view)
   { ((ScreenCustomizePager)owner.requireActivity()).crsDisplayFinalApp = ((CheckBox)view).isChecked();
   }

 }  // CrsFinalAppCheckListener
