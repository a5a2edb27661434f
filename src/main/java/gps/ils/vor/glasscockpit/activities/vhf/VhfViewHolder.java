/*
 * Holds the views of one VHF station row and connects them to the adapter. The constructor looks
 * up each view by id, wires row click and long click on the frame, and attaches the set-active and
 * set-standby button callbacks. Through MultiSwipe it supplies swipe lists that depend on whether
 * the bound item is selected, and swipe action 1 toggles that selection. The bound item is read by
 * all these callbacks, so it must be set before any of them fires.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.VhfStation;
import gps.ils.vor.glasscockpit.views.ButtonView;

import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

// Holds views of a VHF station item
//
public final class VhfViewHolder extends RecyclerView.ViewHolder implements MultiSwipe {
    final VhfListAdapter adapter;
    /**
     * Not final, unlike adapter; the swipe and button callbacks read it when they fire, so they
     * act on the row bound at that moment.
     */
    VhfListItem item;

    // Data views
    TextView frequency = null;
    TextView icaoCode  = null;
    TextView spacing = null;
    TextView callSign = null;
    TextView vhfType = null;
    TextView description = null;
    TextView priority = null;
    ImageView issueIcon = null;
    View bottomLine = null;
    TextView issueType = null;
    ImageView selectIcon = null;
    LinearLayoutCompat publishInfo = null;
    LinearLayoutCompat radioSetLayout = null;

    RelativeLayout frame = null; // For click

    public VhfViewHolder(VhfListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        frequency = itemView.findViewById(R.id.frequency);
        icaoCode = itemView.findViewById(R.id.icaoCode);
        spacing = itemView.findViewById(R.id.spacing);
        callSign = itemView.findViewById(R.id.callSign);
        vhfType = itemView.findViewById(R.id.vhfType);
        description = itemView.findViewById(R.id.description);
        priority = itemView.findViewById(R.id.priority);
        issueIcon = itemView.findViewById(R.id.issueIcon);
        bottomLine = itemView.findViewById(R.id.bottomLine);
        issueType = itemView.findViewById(R.id.issueType);
        selectIcon = itemView.findViewById(R.id.selectIcon);
        publishInfo = itemView.findViewById(R.id.publishInfo);
        radioSetLayout = itemView.findViewById(R.id.radioSetLayout);

        // The frame must exist in the item layout, because setting listeners on a missing view
        // throws NullPointerException.
        frame = itemView.findViewById(R.id.frame);
        frame.setOnClickListener(new RowClickListener(this, adapter));
        frame.setOnLongClickListener(new RowLongClickListener(this, adapter));

        ((ButtonView) itemView.findViewById(R.id.setActive)).setListener(new VhfSetActiveListener(this, adapter));
        ((ButtonView) itemView.findViewById(R.id.setStandby)).setListener(new VhfSetStandbyListener(this, adapter));
    }

    // ----------------------------------
    // Support for swipe and click
    //
    @Override
    public final Object onSwipeDone(int actionId) {
        // The position is found by station id instead of being taken from the holder, and it is -1
        // when no row matches.
        int position = indexOfData((VhfStation) item.data);
        // Action 1 is the only handled action; any other id changes nothing.
        if (actionId == 1) {
            // Toggle selection
            item.isSelected = !item.isSelected;
            // Redraws only this row, so the selection mark updates without rebinding the whole
            // list.
            adapter.notifyItemChanged(position);

            // Update toolbar
            VhfList.updateSelectionLayout(((VhfListItemClickListener) VhfListAdapter.getClickListener(adapter)).vhfList, adapter.getSelectedCount());
        }
        // The swipe result is null for every action.
        return null;
    }

    @Override
    public final RightSwipeList getRightSwipeList() {
        // Selected rows get a different right swipe list, so each toggle changes which list the
        // next swipe offers.
        if (item.isSelected)
            return VhfListAdapter.getRightSwipeListSelected(adapter);
        else
            return VhfListAdapter.getRightSwipeList(adapter);
    }

    @Override
    public final LeftSwipeList getLeftSwipeList() {
        // A left swipe list exists only for a selected row when the adapter allows removing
        // selection by swiping from the left; every other case returns null.
        if (item.isSelected && VhfListAdapter.isRemoveSelectionBySwipeFromLeft(adapter))
            return VhfListAdapter.getLeftSwipeListSelected(adapter);
        else
            return null;
    }

    /**
     * A linear scan over the adapter items that compares station ids, so a different VhfStation
     * object with the same id still matches, and rows with null data are skipped. The data
     * argument must not be null. Example: for items [row without station, id 7, id 9], id 9 gives
     * 2.
     */
    public final int indexOfData(VhfStation data) {
        int totalItems = VhfListAdapter.getAdapterItems(adapter).size();
        for (int k = 0; k < totalItems; k++) {
            VhfStation station = (VhfStation) ((VhfListItem) VhfListAdapter.getAdapterItems(adapter).get(k)).data;
            if (station != null && station.id == data.id)
                return k;
        }
        // Returned when no row holds a station with that id, including when the item list is
        // empty.
        return -1;
    }
}
