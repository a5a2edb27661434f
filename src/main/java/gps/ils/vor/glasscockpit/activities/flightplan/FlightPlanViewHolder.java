/*
 * Row holder for the flight plan list that binds the row's views, attaches tap and long-press
 * listeners to its frame and answers swipe queries. The swipe lists it offers depend on whether
 * the current item is selected. A finished swipe either toggles selection and refreshes the
 * selection bar, or schedules opening the plan.
 */
package gps.ils.vor.glasscockpit.activities.flightplan;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

import java.util.ArrayList;

//   ===========================
// class FlightPlanViewHolder :
//   ===========================
public final class FlightPlanViewHolder extends RecyclerView.ViewHolder
                                 implements MultiSwipe {
   final FlightPlanListAdapter adapter;
   ImageView selectIcon;
   AppCompatTextView origDest;
   AppCompatTextView dateTime;
   AppCompatTextView callSign;
   AppCompatTextView pic;
   AppCompatTextView depDest18;
   AppCompatTextView notes;
   LinearLayoutCompat frame;
   /**
    * Must be set before any swipe list is requested, since both getters read item.isSelected.
    */
   FlightPlanItem item;                  // currents list value

   public FlightPlanViewHolder(FlightPlanListAdapter adap, View view) {
      super(view);
      adapter = adap;
      frame = view.findViewById(R.id.frame);
      frame.setOnClickListener(new FlightPlanItemClickListener(this, adapter));
      frame.setOnLongClickListener(new FlightPlanItemLongClickListener(this, adapter));
      selectIcon = view.findViewById(R.id.selectIcon);
      origDest = view.findViewById(R.id.origDest);
      dateTime = view.findViewById(R.id.dateTime);
      callSign = view.findViewById(R.id.callSign);
      pic = view.findViewById(R.id.pic);
      depDest18 = view.findViewById(R.id.depDest18);
      notes = view.findViewById(R.id.notesForUser);
      frame  = view.findViewById(R.id.frame);
   }

   // command 1 toggles the selection, command 2 opens the flight plan
   @Override
   public Object onSwipeDone(int command) {
      ArrayList<FlightPlanItem> items = FlightPlanListAdapter.getItems(adapter);
      // FlightPlanItem keeps Object equality, so this is an identity lookup in the live list; a
      // removed item gives -1 and the swipe is ignored.
      int position = items.indexOf(item);
      if (position < 0)
         return null;
      if (command == 1) {
         item.isSelected = !item.isSelected; // Toggle selected status
         // Redraws only this row; the bar then receives the adapter's new selected count.
         adapter.notifyItemChanged(position);
         ((FlightPlanListCallback)FlightPlanListAdapter.getClickListener(adapter)).    // call to the class implementing FlightPlanItemActions
            activity.updateSelectionBar(adapter.getSelectedCount());
      }
      else if (command == 2) {
         Activity activity = (Activity)FlightPlanListAdapter.getContext(adapter);
         Runnable myRunnable = new ItemOpenRunnable(this, position);
         View decor = activity.getWindow().getDecorView();
         // Opening is posted 100 ms later on the decor view rather than run inside the swipe
         // callback, with position fixed now.
         decor.postDelayed(myRunnable, 100);
      }
       // Any command other than 1 or 2 does nothing, and every path returns null.
       return null;
   }

   @Override
   public RightSwipeList getRightSwipeList() {
      if (item.isSelected)
         return FlightPlanListAdapter.getRightSwipeListSelected(adapter);
      else
         return FlightPlanListAdapter.getRightSwipeList(adapter);
   }
   @Override
   public LeftSwipeList getLeftSwipeList() {
      // A selected item gets the selected left list only when removeSelectionBySwipeFromLeft
      // allows it; otherwise it gets the normal left list.
      if (item.isSelected && FlightPlanListAdapter.removeSelectionBySwipeFromLeft(adapter))
         return FlightPlanListAdapter.getLeftSwipeListSelected(adapter);
      else
         return FlightPlanListAdapter.getLeftSwipeList(adapter);
   }
}
