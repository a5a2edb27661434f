/*
 * RecyclerView adapter that shows pilots as rows with name, surname, a position label and a
 * selection icon. It keeps a list of PilotListItem entries whose selected and highlighted flags
 * set each row's look. It also holds two active pilots and one used pilot, which are matched to
 * rows by name and surname with case ignored. Callers replace the whole list with
 * setItemsAndScroll and change selection with setAllSelected, and each change calls notify so the
 * view redraws. Swipe lists and the swipe preference are built once in the constructor and kept in
 * package-private fields.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import aircraft.Pilot;
import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.activities.SwipeHelper;
import gps.ils.vor.glasscockpit.adapters.ScrollState;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;
import gps.ils.vor.glasscockpit.tools.ListUtils;

import java.util.ArrayList;

public final class PilotListAdapter extends RecyclerView.Adapter {
    PilotClickCallback clickListener;
    /**
     * These are defaults until setActivePilots replaces them. Binding reads their name, surname
     * and position for every row.
     */
    private Pilot activePilot1 = new Pilot();
    private Pilot activePilot2 = new Pilot();
    /**
     * A row gets the used color only when both its name and surname equal these values, with case
     * ignored.
     */
    private String usedPilotName = "", usedPilotSurname = "";
    /**
     * Both colors are resolved once from resources in the constructor.
     */
    private int normalColor, usedColor;
    /**
     * setItemsAndScroll replaces this by reference, after which the adapter works directly on the
     * caller's list.
     */
    ArrayList<PilotListItem> items = new ArrayList<>(10);
    LeftSwipeList leftSwipeList, leftSwipeListSelected;
    RightSwipeList rightSwipeList, rightSwipeListSelected;
    boolean removeSelectionBySwipeFromLeft;
    Context context;
    private LinearLayoutManager layoutManager;
    private static final int PILOT = 1;

    public PilotListAdapter(PilotList context, LinearLayoutManager layoutManager, PilotClickHandler clickListener) {
        this.context = context;
        this.layoutManager = layoutManager;
        this.clickListener = clickListener;
        normalColor = context.getResources().getColor(R.color.textview_text_normal);
        usedColor = context.getResources().getColor(R.color.textview_text_selected);
        leftSwipeList = SwipeHelper.createSwipeLeft(context);
        leftSwipeListSelected = SwipeHelper.createSwipeRight(context);
        rightSwipeList = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated);
        rightSwipeListSelected = SwipeHelper.createSwipeWithColor(context, R.color.swipe_background_activated_selected);
        // Read once from the default shared preferences, with a default of true. A later change to
        // the preference is not seen by this adapter.
        removeSelectionBySwipeFromLeft = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).getBoolean("removeSelectionBySwipeFromLeft", true);
    }

    public ArrayList<PilotListItem> getItems() {
        return items;
    }

    public Pilot getPilot(int position) {
        return items.get(position).pilot;
    }

    /**
     * Counts the flagged items in one pass and returns 0 when there are no items.
     */
    public int getSelectedCount() {
        if (items == null)
            return 0;

        int selected = 0;
        for (PilotListItem item : items)
            if (item.isSelected)
                selected++;

        return selected;
    }

    /**
     * Redraws every row, since any item may have changed.
     */
    public void setAllSelected(boolean selected) {
        for (PilotListItem item : items)
            item.isSelected = selected;

        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        // Out-of-range positions are ignored, so a stale position does nothing. Otherwise only
        // that one row's removal is animated.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setActivePilots(Pilot pilot1, Pilot pilot2) {
        this.activePilot1 = pilot1;
        this.activePilot2 = pilot2;
        notifyDataSetChanged();
    }

    /**
     * A null scrollState scrolls to the top. Otherwise the first visible item and its pixel offset
     * are restored.
     */
    public void setItemsAndScroll(ArrayList items, ScrollState scrollState) {
        this.items = items;
        notifyDataSetChanged();

        if (scrollState == null)
            layoutManager.scrollToPosition(0);
        else
            layoutManager.scrollToPositionWithOffset(scrollState.firstItemPos, scrollState.firstItemOffset);
    }

    /**
     * No notify call is made here, so the new colors appear only when rows are next bound.
     */
    public void setUsedPilot(String name, String surname) {
        usedPilotName = name;
        usedPilotSurname = surname;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return PILOT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        PilotListItem item = items.get(position);
        PilotViewHolder viewHolder = (PilotViewHolder) vh;
        // The holder is linked to its item before the null check. A row with no pilot therefore
        // keeps whatever its views showed from an earlier binding.
        viewHolder.item = item;
        Pilot pilot = item.pilot;

        if (pilot == null)
            return;

        viewHolder.frame.setActivated(item.isHighlighted);
        // A row is active when it matches either active pilot by name and surname, with case
        // ignored; if both match, pilot 1 wins. That pilot's position gives the label, and the
        // checked background marks the row.
        if ((viewHolder.adapter.activePilot1.name.equalsIgnoreCase(pilot.name) && viewHolder.adapter.activePilot1.surname.equalsIgnoreCase(pilot.surname))
                || (viewHolder.adapter.activePilot2.name.equalsIgnoreCase(pilot.name) && viewHolder.adapter.activePilot2.surname.equalsIgnoreCase(pilot.surname))) {
            int activePosition;
            if ((viewHolder.adapter.activePilot1.name.equalsIgnoreCase(pilot.name) && viewHolder.adapter.activePilot1.surname.equalsIgnoreCase(pilot.surname)))
                activePosition = viewHolder.adapter.activePilot1.position;
            else if ((viewHolder.adapter.activePilot2.name.equalsIgnoreCase(pilot.name) && viewHolder.adapter.activePilot2.surname.equalsIgnoreCase(pilot.surname)))
                activePosition = viewHolder.adapter.activePilot2.position;
            else activePosition = 0;
            viewHolder.positionText.setText(Pilot.positionLabel(activePosition));
            // The position text is shown only for active pilots and cleared for the others.
            viewHolder.defaultLayout.setBackgroundResource(R.drawable.clickable_two_state_list_button_checked);
        } else {
            viewHolder.positionText.setText("");
            viewHolder.defaultLayout.setBackgroundResource(R.drawable.clickable_two_state_list_button);
        }

        int textColor;
        // Name and surname both take the same color. Example: a used pilot set to an all
        // upper-case name still matches the same name written in mixed case.
        if (viewHolder.adapter.usedPilotName.equalsIgnoreCase(viewHolder.item.pilot.name) && viewHolder.adapter.usedPilotSurname.equalsIgnoreCase(viewHolder.item.pilot.surname))
            textColor = viewHolder.adapter.usedColor;
        else
            textColor = viewHolder.adapter.normalColor;

        viewHolder.name.setText(pilot.name);
        viewHolder.name.setTextColor(textColor);
        viewHolder.surname.setText(pilot.surname);
        viewHolder.surname.setTextColor(textColor);

        // GONE rather than INVISIBLE, so unselected rows take no space for the icon.
        viewHolder.selectIcon.setVisibility(viewHolder.item.isSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Every row uses row_pilot, inflated without attaching to the parent because RecyclerView
        // attaches it. The holder gets this adapter so binding can read the active and used pilot
        // data.
        return new PilotViewHolder(this, ListUtils.inflate(parent, R.layout.row_pilot, parent, false));
    }
}
