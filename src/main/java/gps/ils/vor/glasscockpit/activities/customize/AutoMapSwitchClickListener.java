/*
 * Builds a one-column text list from the autoMapSwitch string array, marks the choice currently
 * stored on the pager, and opens it as a list dialog. The selection is handled by
 * AutoMapSwitchListener and the dismissal by AutoMapSwitchDismissListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

/** Listens to click on the "Auto Map Switch" button.
 * Shows the dialog to select an option. */
public final class AutoMapSwitchClickListener implements View.OnClickListener
 {
  final MapZoomFragment owner;


  public AutoMapSwitchClickListener (MapZoomFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onClick (View view)
   {
    final ScreenCustomizePager customizePager = (ScreenCustomizePager)owner.requireActivity();
    final ContextMenuBuilder builder = new ContextMenuBuilder(customizePager);
    builder.setColumns(1, 1);
    builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
    builder.setRootTitle(owner.getString(R.string.prefs_t_autoMapSwitch));
    final String[] items = owner.getResources().getStringArray(R.array.autoMapSwitchArray);
    builder.addItems(items);
    // Any exception while marking the current option, such as a stored value with no matching
    // item, is swallowed so the dialog still opens with no row marked.
    try { builder.findItemById(customizePager.autoMapSwitch).selected = true; } catch (Exception e) {}
    final ListDialog listDialog = new ListDialog(customizePager, builder, -1, new AutoMapSwitchListener(owner, customizePager), new AutoMapSwitchDismissListener(owner), customizePager.hideUi);
    listDialog.setMode(ListDialog.SHOW_ALWAYS);
    // Shows the dialog only while the activity is not finishing, so no dialog is opened over a
    // closing activity.
    if (! customizePager.isFinishing()) listDialog.show();
   }

 }
