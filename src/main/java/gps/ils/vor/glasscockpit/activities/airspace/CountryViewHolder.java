/*
 * View holder for a country row. It sends taps to SubItemSelectClickListener and long presses to
 * FrameLongClickListener, and takes part in multi-swipe through the adapter's swipe lists. The
 * adapter sets its item field at each bind, and the swipe callbacks read that field. A completed
 * swipe with action 1 toggles the row's selection, redraws that row and passes the new selected
 * count to the owning AirspaceList.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

import java.util.ArrayList;

import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class CountryViewHolder extends RecyclerView.ViewHolder implements MultiSwipe {
    ListItem item;
    final AirspaceAdapter adapter;
    RelativeLayout frame;
    TextView countryCode;
    TextView countryName;
    ImageView selectIcon;

    public CountryViewHolder(AirspaceAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.frame = (RelativeLayout) view.findViewById(R.id.frame);
        this.frame.setOnClickListener(new SubItemSelectClickListener(this, adapter));
        this.frame.setOnLongClickListener(new FrameLongClickListener(this, adapter));
        this.countryCode = (TextView) view.findViewById(R.id.countryCode);
        this.countryName = (TextView) view.findViewById(R.id.countryName);
        this.selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
    }

    /**
     * Returns the index of the first row whose code and name both match, ignoring case, or -1 when
     * none matches. Precondition: every row with data must hold a NamedCode, because each one is
     * cast without a type check.
     */
    public static int findPosition(CountryViewHolder holder, NamedCode country) {
        int size = AirspaceAdapter.getItems(holder.adapter).size();
        for (int i = 0; i < size; i++) {
            Object data = ((ListItem) AirspaceAdapter.getItems(holder.adapter).get(i)).data;
            if (data != null) {
                NamedCode other = (NamedCode) data;
                if (other.code.equalsIgnoreCase(country.code) && other.name.equalsIgnoreCase(country.name)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public Object onSwipeDone(int action) {
        ArrayList items = AirspaceAdapter.getItems(this.adapter);
        NamedCode data = (NamedCode) this.item.data;
        int size = items.size();
        int position = 0;

        // Uses the same match as findPosition but skips rows that are not NamedCode; position ends
        // as -1 when nothing matches.
        while (true) {
            if (position >= size) {
                position = -1;
                break;
            }

            ListItem listItem = (ListItem) items.get(position);
            if (listItem != null) {
                Object listData = listItem.data;
                if (listData != null && listData instanceof NamedCode) {
                    NamedCode country = (NamedCode) listData;
                    if (data.code.equalsIgnoreCase(country.code) && data.name.equalsIgnoreCase(country.name)) {
                        break;
                    }
                }
            }

            ++position;
        }

        // The toggle is applied to this.item directly; the position found above is used only to
        // redraw that row.
        if (action == 1) {
            ListItem item = this.item;
            item.isSelected = !item.isSelected;
            this.adapter.notifyItemChanged(position);
            AirspaceCallbacks callbacks = AirspaceAdapter.getClickListener(this.adapter);
            int selectedCount = this.adapter.countSelected();
            // The adapter's click listener is the SelectionListener it was built with, which
            // exposes the AirspaceList whose selection layout needs the new count.
            AirspaceList.updateSelectionLayout(((SelectionListener) callbacks).airspaceList, selectedCount);
        }
        return null;
    }

    @Override
    public RightSwipeList getRightSwipeList() {
        // A selected row gets the right swipe list with the selected background color.
        return this.item.isSelected ? AirspaceAdapter.getRightSwipeListSelected(this.adapter) : AirspaceAdapter.getRightSwipeList(this.adapter);
    }

    @Override
    public LeftSwipeList getLeftSwipeList() {
        // Returning null disables the left swipe; it is offered only on a selected row while the
        // removeSelectionBySwipeFromLeft preference is on.
        return (this.item.isSelected && AirspaceAdapter.getRemoveSelectionBySwipeFromLeft(this.adapter)) ? AirspaceAdapter.getLeftSwipeListSelected(this.adapter) : null;
    }
}
