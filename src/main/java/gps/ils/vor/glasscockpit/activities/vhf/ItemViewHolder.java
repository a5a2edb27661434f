/*
 * Holds one airport row and routes its taps, long presses and swipes to the adapter and activity.
 * Which swipe lists are offered depends on the bound item's isSelected flag. A finished swipe with
 * value 1 toggles that flag, redraws the row, and passes the adapter's new selected count to
 * VhfList.updateSelectionLayout. The item field must hold a VhfListItem whose data is an
 * AirportItem before any handler runs.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class ItemViewHolder extends RecyclerView.ViewHolder implements MultiSwipe {
    VhfListItem item;
    final VhfListAdapter adapter;
    RelativeLayout frame;
    TextView icaoCode;
    ImageView selectIcon;

    public ItemViewHolder(final VhfListAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        this.frame = view.findViewById(R.id.frame);
        this.frame.setOnClickListener(new ItemClickListener(this, adapter));
        this.frame.setOnLongClickListener(new ItemLongClickListener(this, adapter));
        this.icaoCode = view.findViewById(R.id.icaoCode);
        this.selectIcon = view.findViewById(R.id.selectIcon);
    }

    @Override
    public final Object onSwipeDone(final int n) {
        // The position is looked up by value in the adapter's items and is -1 if the airport is no
        // longer there.
        final int indexOfEntry = this.indexOfEntry((AirportItem) this.item.data);
        if (n == 1) {
            final VhfListItem item = this.item;
            item.isSelected = !item.isSelected;
            // The row is redrawn to show its new state; the selected count is read from the
            // adapter only after the toggle, so it already includes this change.
            this.adapter.notifyItemChanged(indexOfEntry);
            final ItemClickCallback clickListener = VhfListAdapter.getClickListener(this.adapter);
            final VhfListAdapter adapter = this.adapter;
            final int selectedCount = adapter.getSelectedCount();

            VhfList.updateSelectionLayout(((VhfListItemClickListener) clickListener).vhfList, selectedCount);
        }
        // Always returns null, whatever the value of n.
        return null;
    }

    @Override
    public final RightSwipeList getRightSwipeList() {
        // A selected row offers the adapter's selected-state right swipe list; any other row gets
        // the normal one.
        if (this.item.isSelected) {
            return VhfListAdapter.getRightSwipeListSelected(this.adapter);
        }
        return VhfListAdapter.getRightSwipeList(this.adapter);
    }

    @Override
    public final LeftSwipeList getLeftSwipeList() {
        // Only a selected row can be swiped from the left, and only when the adapter enables
        // removing selection that way. Every other case returns null.
        if (this.item.isSelected) {
            if (VhfListAdapter.isRemoveSelectionBySwipeFromLeft(this.adapter)) {
                return VhfListAdapter.getLeftSwipeListSelected(this.adapter);
            }
            return null;
        }
        return null;
    }

    /**
     * Does a linear scan over the adapter's items, comparing with equals and skipping entries
     * whose data is null. Example: for items [airport A, airport B, row with null data], searching
     * for B gives 1, while an airport not in the list gives -1.
     */
    public final int indexOfEntry(final AirportItem airportItem) {
        final int size = VhfListAdapter.getAdapterItems(this.adapter).size();
        for (int i = 0; i < size; ++i) {
            final Object data = ((VhfListItem) VhfListAdapter.getAdapterItems(this.adapter).get(i)).data;
            if (data != null && ((AirportItem) data).equals(airportItem)) {
                return i;
            }
        }
        return -1;
    }
}
