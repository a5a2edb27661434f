/*
 * On click, builds a one-column menu listing the three zoom circle modes and marks the pager's
 * current mode as selected. It shows the menu in a list dialog that sends the choice to
 * ZoomCircleModeListener, with an EmptyDialogCallback as the second callback.
 */
package gps.ils.vor.glasscockpit.activities.customize;

import android.view.View;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.dialogs.ListDialog;
import gps.ils.vor.glasscockpit.dialogs.ContextMenuBuilder;

public final class ZoomCircleModeClickListener implements View.OnClickListener
{
  final CustomizeLinesFragment fragment;

  public ZoomCircleModeClickListener( CustomizeLinesFragment fragment ) { this.fragment = fragment; }

  @Override
  public final void onClick( View v)
  {
   final ScreenCustomizePager pager = (ScreenCustomizePager) fragment.requireActivity();
   ContextMenuBuilder contextMenu = new ContextMenuBuilder( pager);
   contextMenu.setColumns( 1, 1);
   contextMenu.setType( 3);
   contextMenu.setRootTitle( fragment.getString( R.string.screen_ZoomCircleMode));
   // The items are added in the order off, circle, arc. The current mode is then looked up with
   // findItemById using pager.zoomCircleMode.
   String[] items = { fragment.getString( R.string.zoomCircleMode_Off), fragment.getString( R.string.zoomCircleMode_Circle), fragment.getString( R.string.zoomCircleMode_Arc)};
   contextMenu.addItems( items);

   try {
     // Any exception, such as a null result when no item matches the stored mode, is swallowed, so
     // the dialog still opens with nothing preselected.
     contextMenu.findItemById( pager.zoomCircleMode).selected = true;
   } catch (Exception e) { }

   ListDialog listDialog = new ListDialog( pager, contextMenu, -1, new ZoomCircleModeListener( fragment, pager), new EmptyDialogCallback( fragment), pager.hideUi);

   listDialog.setMode(ListDialog.SHOW_ALWAYS);

   // The finishing check comes right before show, so no dialog is opened over a closing activity.
   if( !pager.isFinishing())
      listDialog.show();
  } // onClick
}
