/*
 * Tap handler for a row's frame; all lookups go through the holder's own adapter reference rather
 * than the adapter field.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.view.View;

import app.flightplan.FlightPlan;

//   ===========================
// class FlightPlanItemClickListener :
//   ===========================

public final class FlightPlanItemClickListener implements View.OnClickListener {
  final FlightPlanViewHolder viewHolder;
  final FlightPlanListAdapter adapter;

  public FlightPlanItemClickListener(FlightPlanViewHolder holder, FlightPlanListAdapter adap) {
     viewHolder = holder;
     adapter = adap;
  }

  @Override
  public void onClick(View v) {
     // FlightPlanItemActions declares no action, so a tap only looks the item up
     int p = FlightPlanListAdapter.getItems(viewHolder.adapter).indexOf(viewHolder.item);
     FlightPlanItemActions listener = FlightPlanListAdapter.getClickListener(viewHolder.adapter);
     FlightPlan fpl = viewHolder.item.fpl;
  }
}
