/*
 * Binds one aircraft row of the list and turns MultiSwipe results into actions on the adapter. The
 * constructor looks up the row's views and wires the frame's click, the frame's long click and the
 * default layout's click to listeners that share this holder and the adapter. The item field must
 * be set before a swipe, because both swipe lists and onSwipeDone read it.
 */
package gps.ils.vor.glasscockpit.activities.aircraft;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

/**
 * Row holder for one aircraft in the list; also receives selection actions through MultiSwipe.
 */
public final class AircraftViewHolder extends RecyclerView.ViewHolder
    implements MultiSwipe
    {
    AppCompatTextView name, callSign, cruiseInfo, inUseBadge;
    ImageView selectIcon;
    RelativeLayout frame, defaultLayout;
    /**
     * Current row's data; its isSelected flag picks the swipe lists, and swipe action 1 flips it.
     */
    AircraftListItem item;
    final AircraftListAdapter adapter;

	public AircraftViewHolder(AircraftListAdapter adapter, View itemView) 
        {
        super(itemView);
        this.adapter = adapter;
        frame = itemView.findViewById(R.id.frame);
        name = itemView.findViewById(R.id.name);
        callSign = itemView.findViewById(R.id.callSign);
        cruiseInfo = itemView.findViewById(R.id.cruiseInfo);
        inUseBadge = itemView.findViewById(R.id.inUseBadge);
        selectIcon = itemView.findViewById(R.id.selectIcon);
        defaultLayout = itemView.findViewById(R.id.defaultLayout);
        frame.setOnClickListener(new AircraftItemClickListener(this, adapter));
        frame.setOnLongClickListener(new AircraftItemLongClickListener(this, adapter));
        defaultLayout.setOnClickListener(new AircraftItemAddClickListener(this, adapter));
        }

    @Override
    public Object onSwipeDone(int action)
        {
        // Action 1 toggles selection on the item and in the adapter at the found index, then
        // refreshes the bottom buttons with the new selected count. Action 2 posts an
        // AircraftSelectRunnable for that index on the window's decor view after 100 ms. Any other
        // code does nothing, and null is returned either way.
        int index = indexOfAircraft(item);
        switch (action)
            {
            case 1:
                // Toggle selection
                item.isSelected = !item.isSelected;
                adapter.toggleItemSelected(index);
                // The adapter's item listener must be an AircraftSelectionListener, or this cast
                // throws ClassCastException.
                AircraftList aircraftList = ((AircraftSelectionListener)adapter.getItemListener()).outer;
                aircraftList.updateBottomButtons(adapter.getSelectedCount());
                break;
            case 2:
                ((Activity)adapter.getActivity()).getWindow().getDecorView().postDelayed(
                        new AircraftSelectRunnable(this, index), 100);
                break;
            }
            return null;
        }

    @Override
    public final RightSwipeList getRightSwipeList() {
        return item.isSelected ? adapter.getSelectedRowStyle() : adapter.getDefaultRowStyle();
    }

    @Override
    public final LeftSwipeList getLeftSwipeList() {
        return (item.isSelected && adapter.isAccessoryEnabled())
                ? adapter.getSelectedAccessory()
                : adapter.getDefaultAccessory();
    }

    /**
     * Does a linear scan that matches by aircraft id, not by object identity. It returns the first
     * match, or -1 when the adapter has no list or no id matches.
     */
    public final int indexOfAircraft(AircraftListItem item) {
        if (adapter.getItems() != null) {
            int NUMBER_OF_ITEMS = adapter.getItems().size();
            for (int i = 0; i < NUMBER_OF_ITEMS; ++i) {
                if (item.aircraft.id == ((AircraftListItem) adapter.getItems().get(i)).aircraft.id) {
                    return i;
                }
            }
        }
        return -1;
    }
}
