/*
 * Long-press handler for a row. It plays long-tap feedback, finds the row's current index, and
 * asks the list activity to show the context menu for that plan and index. The activity is reached
 * through the adapter's click listener cast to FlightPlanListCallback.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

//   ===========================
// class FlightPlanItemLongClickListener :
//   ===========================

public final class FlightPlanItemLongClickListener
   implements View.OnLongClickListener {

  final FlightPlanViewHolder viewHolder;
  final FlightPlanListAdapter adapter;

  public FlightPlanItemLongClickListener(FlightPlanViewHolder holder, FlightPlanListAdapter adap) {
     viewHolder = holder;
     adapter = adap;
  }

  @Override
  public boolean onLongClick(View v) {
     AppUtils.playLongTapFeedback(FlightPlanListAdapter.getContext(viewHolder.adapter), 100);
     // The index is -1 if the item has left the list.
     int p = FlightPlanListAdapter.getItems(viewHolder.adapter).indexOf(viewHolder.item);
     ((FlightPlanListCallback)FlightPlanListAdapter.getClickListener(viewHolder.adapter)).    // call to the class implementing FlightPlanItemActions
     activity.showContextMenu(viewHolder.item.fpl, p);
     // Returning true consumes the long press, so no plain click follows it.
     return true;
  }
}
