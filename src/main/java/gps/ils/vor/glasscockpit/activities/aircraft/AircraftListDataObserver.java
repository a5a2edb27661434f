package gps.ils.vor.glasscockpit.activities.aircraft;

import androidx.recyclerview.widget.RecyclerView;

// Updates the empty state of the aircraft list when its data changes
public final class AircraftListDataObserver extends RecyclerView.AdapterDataObserver
{
   final AircraftList list;

   public AircraftListDataObserver(AircraftList list)
   {
      this.list = list;
   }

   /**
    * onChanged() and the insert and remove callbacks all refresh the empty-list view, so changes, inserts and removals keep it
    * current.
    */
   @Override
   public void onChanged()
   {
      list.updateEmptyState();
   }

   @Override
   public void onItemRangeInserted(int positionStart, int itemCount)
   {
      list.updateEmptyState();
   }

   @Override
   public void onItemRangeRemoved(int positionStart, int itemCount)
   {
      list.updateEmptyState();
   }
}
