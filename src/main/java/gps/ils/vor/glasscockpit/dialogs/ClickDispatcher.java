/*
 * Turns a view click into one of PositionInfoDialog's static handlers, passing the owning dialog.
 * The handler is picked by the integer action fixed at construction, so one dialog can attach a
 * separate instance to each of its views with a different action. The instance keeps no other
 * state and does nothing besides the switch.
 */
package gps.ils.vor.glasscockpit.dialogs;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener
   {
   /**
    * Read only in onClick and immutable after construction, so a view's behaviour cannot change
    * once its listener is attached.
    */
   public final int
      action;
   public final PositionInfoDialog
      owner;

   public ClickDispatcher( PositionInfoDialog dialog, int action )
      {
      this.action = action;
      owner = dialog;
      }

   @Override
   public void onClick( View view )
      {
      switch ( action )
         {
         case 0:
            PositionInfoDialog.openNearestNavItem(owner);
            break;
         case 1:
            PositionInfoDialog.showSetQNHDialog(owner);
            break;
         case 2:
            PositionInfoDialog.requestAircraftSelection(owner);
            break;
         case 3:
            PositionInfoDialog.onOriginClick(owner);
            break;
         case 4:
            PositionInfoDialog.onOriginVhfClick(owner);
            break;
         case 5:
            PositionInfoDialog.onNavigateRouteClick(owner);
            break;
         case 6:
            PositionInfoDialog.openDestinationMetar(owner);
            break;
         // Every action outside 0 to 6 falls through to navigateToNearest, so an unknown
         // number still triggers that handler.
         default:
            PositionInfoDialog.navigateToNearest(owner);
            break;
         }
      }
   }
