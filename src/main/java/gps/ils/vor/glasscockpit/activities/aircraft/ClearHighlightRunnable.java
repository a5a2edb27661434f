package gps.ils.vor.glasscockpit.activities.aircraft;

// Clears the highlight of an aircraft list item
public final class ClearHighlightRunnable implements Runnable
{
   final HighlightTimerTask task;

   public ClearHighlightRunnable(HighlightTimerTask task)
   {
      this.task = task;
   }

   @Override
   public void run()
   {
      // The position may be out of range by the time this runs, for example if the list shrank. In
      // that case the exception is printed and ignored.
      try {
         AircraftListItem item = (AircraftListItem) AircraftListAdapter.getItemList(task.adapter).get(task.position);
         item.isHighlighted = false;
         // Update item to remove highlight
         task.adapter.notifyItemChanged(task.position, null);
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
