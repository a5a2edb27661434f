/*
 * Delayed swipe action that asks the list activity, reached through the adapter's click listener,
 * to edit a plan. The position is fixed when the swipe ends, but the plan id is read from the
 * holder's item only when this runs.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

//   ===========================
// class ItemOpenRunnable :
//   ===========================
public final class ItemOpenRunnable implements Runnable {
   final FlightPlanViewHolder viewHolder;
   final int position;

   public ItemOpenRunnable(FlightPlanViewHolder holder, int pos) {
      viewHolder = holder;
      position = pos;
   }
   @Override
   public void run() {
	    ((FlightPlanListCallback)FlightPlanListAdapter.getClickListener(viewHolder.adapter)).
        activity.editFpl(
           position, viewHolder.item.fpl.id);
   }
}
