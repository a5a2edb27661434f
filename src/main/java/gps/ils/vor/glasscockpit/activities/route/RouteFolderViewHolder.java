/*
 * RecyclerView holder for a folder row of the route list that is also the MultiSwipe target for
 * that row. The constructor caches the name, notes and select icon views and wires tap and
 * long-tap listeners to the frame; binding code sets item. Swipe callbacks read item, find its
 * current index through the adapter and either toggle selection in place or hand the item on after
 * a delay, while the two swipe-list getters choose a style from the item's selected flag.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

/**
* View holder
*/
public final class RouteFolderViewHolder extends RecyclerView.ViewHolder implements MultiSwipe
  {
  /**
   * Every context, item list and click listener lookup in this holder goes through this adapter.
   */
  final RouteListAdapter adapter;
  final LinearLayoutCompat frame;
  /**
   * Reassigned on each bind; the click, long-click and swipe handlers all read its current value.
   */
  RouteListItem item;
  TextView name;
  TextView notes;
  ImageView selectIcon;

  public RouteFolderViewHolder(RouteListAdapter adapter, View itemView)
    {
    // Let the base class run first
    super(itemView);
    this.adapter = adapter;
    // findViewById yields null for an id the layout lacks; only frame is dereferenced in this
    // constructor.
    name = itemView.findViewById(R.id.name);
    notes = itemView.findViewById(R.id.notes);
    selectIcon = itemView.findViewById(R.id.selectIcon);

    // The listeners go on the frame, not itemView, so taps on the row's frame reach them.
    frame = itemView.findViewById(R.id.frame);
    // Event listeners
    frame.setOnClickListener(new RouteListItemClickListener(this, adapter));
    frame.setOnLongClickListener(new RouteFolderLongClickListener(this, adapter));
    }

  /** Swipe action handler */
  @Override
  public final Object onSwipeDone(int mode)
    {
    // The position is looked up at swipe time, because it changes as items are added or removed.
    int position = RouteListAdapter.indexOfItem(adapter, item);
    // Modes other than 1 and 2 do nothing and fall through to the null return.
    switch (mode)
      {
      // Mode 2 hands the item on after a 100 ms delay so the swipe animation can finish first.
      case 2:
        // Pass the item to the route list after a short delay
        ((Activity)RouteListAdapter.getContext(adapter)).getWindow().
          getDecorView().postDelayed(
          new RouteListItemUpdateRunnable(this, position), 100L);
        break;

      // Select mode
      case 1:
        // Swap the flag
        item.isSelected = !item.isSelected;
        // Notify to redraw
        adapter.notifyItemChanged(position);
        // Update the buttons with the number of selected items
        RouteListener a = RouteListAdapter.getClickListener(adapter);
        // Counted after the flip and the redraw request, so the bottom bar sees the new total;
        // e.g. two selected rows plus this one toggled on give 3.
        int n = adapter.countSelected();
        ((RouteListItemListener)a).routeList.updateBottomLayouts(n);
        break;
      }
        // No result object is handed back to MultiSwipe in any mode.
        return null;
    }

  /** Right swipe style provider */
  @Override
  public final RightSwipeList getRightSwipeList()
    {
    // item must be bound before a swipe starts, or reading its flag throws NullPointerException.
    if (item.isSelected)
      return RouteListAdapter.getRightSwipeListSelected(adapter);
    else
      return RouteListAdapter.getRightSwipeList(adapter);
    }

  /** Left swipe style provider */
  @Override
  public final LeftSwipeList getLeftSwipeList()
    {
    // The selected style is used only when the adapter allows removing a selection by a left
    // swipe.
    if (item.isSelected && RouteListAdapter.isRemoveSelectionBySwipeFromLeft(adapter))
      return RouteListAdapter.getLeftSwipeListSelected(adapter);
    else
      return RouteListAdapter.getLeftSwipeList(adapter);
    }
  }
