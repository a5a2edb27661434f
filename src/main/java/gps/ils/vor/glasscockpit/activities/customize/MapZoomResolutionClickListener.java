/*
 * Click handler that builds a one-column, text-only list of zoom labels up to the pager's maxOrder
 * and marks the current scaleOrder in it. It then opens the list as a ListDialog. The choice goes
 * to a ZoomRangeListener, and the second callback is a MapZoomNoopCallback.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.opengl.MapZoom;

/** Listens to clicks on the Resolution button. */
public final class MapZoomResolutionClickListener implements View.OnClickListener
 {
  final MapZoomFragment owner;


  public MapZoomResolutionClickListener (MapZoomFragment owner)
   { this.owner = owner;
   }


  @Override
  public final void onClick (View view)
   {
    // The activity must be a ScreenCustomizePager, or the cast throws; requireActivity also throws
    // if the fragment is not attached.
    final ScreenCustomizePager customizePager = (ScreenCustomizePager)owner.requireActivity();
    final ContextMenuBuilder builder = new ContextMenuBuilder(customizePager);
    builder.setColumns(1, 1);
    builder.setType(ContextMenuBuilder.WIDE_TEXT_ONLY);
    builder.setRootTitleRes(R.string.OtherMenuHeaders_SelectResolution);
    // The item list depends on maxOrder, and the current scaleOrder is preselected by id.
    String[] items = MapZoom.getZoomLabels(customizePager.maxOrder);
    builder.addItems(items);
    // If scaleOrder has no matching item, the exception is swallowed and nothing is preselected.
    try { builder.findItemById(customizePager.scaleOrder).selected = true; } catch (Exception e) {}
    // The pager is the dialog's context and is also handed to the ZoomRangeListener together with
    // this fragment, so a selection can update both.
    final ListDialog listDialog = new ListDialog(customizePager, builder, -1, new ZoomRangeListener(owner, customizePager), new MapZoomNoopCallback(owner), customizePager.hideUi);
    listDialog.setMode(ListDialog.SHOW_ALWAYS);
    // Does not show the dialog while the activity is finishing.
    if (! customizePager.isFinishing()) listDialog.show();
   }

 }  // MapZoomResolutionClickListener
