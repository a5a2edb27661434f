/*
 * Clears the highlight of the item at a fixed adapter index on the UI thread and redraws that row.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

//   ===========================
// class HighlightResetTask :
//   ===========================

public final class HighlightResetTask implements Runnable {
   final HighlightTimerTask timerTask;

   public HighlightResetTask(HighlightTimerTask task) {
      timerTask = task;
   }

   @Override
   public void run() {
      // If the list has shrunk below the index, get throws and the exception is only printed,
      // leaving the list unchanged.
      try {
         FlightPlanItem item = (FlightPlanItem) FlightPlanListAdapter.getItems(timerTask.adapter).get(timerTask.position);
         item.isHighlighted = false;
         timerTask.adapter.notifyItemChanged(timerTask.position, null);
      }
      catch (Exception e) {
         e.printStackTrace();
      }
   }
}
