/*
 * Opens a one-column list dialog of map button options from the mapButtonsArray resource, with the
 * pager's current mapButtons value marked. The choice is handled by MapButtonsListener and the
 * dismissal by EmptyActionListener.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;

/** Listens to click on the "Map buttons" button.
 * Shows the map buttons menu. */
public final class MapButtonsClickListener implements View.OnClickListener
 {
  final MapZoomFragment owner;


  public MapButtonsClickListener (MapZoomFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onClick (View view)
   {
    final ScreenCustomizePager customizePager = (ScreenCustomizePager)owner.requireActivity();
    final ContextMenuBuilder builder = new ContextMenuBuilder(customizePager);
    builder.setColumns(1, 1);
    builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
    builder.setRootTitle(owner.getString(R.string.prefs_t_mapButtonsPrefs));
    final String[] items = owner.getResources().getStringArray(R.array.mapButtonsArray);
    builder.addItems(items);
    // Exceptions while marking the current option, for example when no item has that id, are
    // ignored so the dialog opens with no row marked.
    try { builder.findItemById(customizePager.mapButtons).selected = true; } catch (Exception e) {}
    final ListDialog listDialog = new ListDialog(customizePager, builder, -1, new MapButtonsListener(owner, customizePager), new EmptyActionListener(owner), customizePager.hideUi);
    listDialog.setMode(ListDialog.SHOW_ALWAYS);
    // Shows the dialog only while the activity is not finishing.
    if (! customizePager.isFinishing()) listDialog.show();
   }

 }
