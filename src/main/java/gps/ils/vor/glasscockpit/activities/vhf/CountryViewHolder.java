/*
 * Binds a country row of the VHF list and answers the swipe library's queries for it. The
 * constructor looks up the row's views and gives the frame click and long-click listeners. Both
 * swipe lists depend on item.isSelected, so item must be assigned before the swipe library asks
 * for them. A finished swipe with click type 1 flips that flag, redraws the row, and refreshes the
 * selection layout of the VhfList reached through the adapter's click listener.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class CountryViewHolder extends RecyclerView.ViewHolder implements MultiSwipe {
    final VhfListAdapter adapter;
    VhfListItem item;
    RelativeLayout frame;
    TextView countryCode, countryName;
    ImageView selectIcon;


    /**
     * Construct view holder
     */
    public CountryViewHolder(VhfListAdapter adapter, @NonNull View itemView) {
        super(itemView);
        this.adapter = adapter;
                frame = itemView.findViewById(R.id.frame);
        frame.setOnClickListener(new OtherItemClickListener(this, adapter));
        frame.setOnLongClickListener(new OtherItemLongClickListener(this, adapter));
        countryCode = itemView.findViewById(R.id.countryCode);
        countryName = itemView.findViewById(R.id.countryName);
        selectIcon = itemView.findViewById(R.id.selectIcon);
    }


    /**
     * Toggle row selection when the click type is 1
     * @param clickType Click type
     */
    @Override
    public Object onSwipeDone(int clickType) {
        // The index is looked up by matching code and name, not taken from the holder position,
        // and it is computed before the click type is checked.
        int index = indexOf((CountryItem)item.data);
        if (clickType == 1)
        {
            item.isSelected = !item.isSelected;
            adapter.notifyItemChanged(index);
            ItemClickCallback callback = VhfListAdapter.getClickListener(adapter);
            int selectedCount = adapter.getSelectedCount();
            // The cast requires the adapter's click listener to be a VhfListItemClickListener, and
            // the new selected count drives the selection layout.
            VhfList.updateSelectionLayout(((VhfListItemClickListener) callback).vhfList, selectedCount);
        }
        return null;
    }


    /**
     * Get row style according to the selection state
     */
    @Override
    public RightSwipeList getRightSwipeList() {
        if (item.isSelected)
            return VhfListAdapter.getRightSwipeListSelected(adapter);
        else
            return VhfListAdapter.getRightSwipeList(adapter);
    }


    /**
     * Get left swipe style of a selected row, or null
     */
    @Nullable
    @Override
    public LeftSwipeList getLeftSwipeList() {
        // A left swipe is offered only for a selected row when the adapter allows removing
        // selection by swiping from the left; null means no left swipe.
        if (item.isSelected && VhfListAdapter.isRemoveSelectionBySwipeFromLeft(adapter))
            return VhfListAdapter.getLeftSwipeListSelected(adapter);
        else
            return null;
    }


    /**
     * Linear scan of the adapter items that skips rows without data and compares code and name
     * ignoring case. The first match wins, and -1 means no match. For example, with rows [no data,
     * {"CZ", "Czechia"}], a search for "cz", "CZECHIA" returns 1.
     */
    public int indexOf(CountryItem item) {
        int size = VhfListAdapter.getAdapterItems(adapter).size();
        for (int i = 0; i < size; i++) {
            VhfListItem rowItem = (VhfListItem) VhfListAdapter.getAdapterItems(adapter).get(i);
            if (rowItem.data == null)
                continue;
            CountryItem rowCountry = (CountryItem)rowItem.data;
            if (rowCountry.code.equalsIgnoreCase(item.code) && rowCountry.name.equalsIgnoreCase(item.name))
                return i;
        }
        return -1;
    }
}
