/*
 * Holds one pilot row's views. It wires the frame to the short- and long-click listeners and the
 * default area to the set-active listener. As a MultiSwipe row it picks the swipe action lists
 * from the adapter according to the item's selection state, and it reacts to finished swipes. Rows
 * locate themselves in the adapter list by pilot id through findPosition, so lookups still work
 * after indices shift.
 */
package gps.ils.vor.glasscockpit.activities.pilot;

import androidx.recyclerview.widget.RecyclerView;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import gps.ils.vor.glasscockpit.R;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class PilotViewHolder extends RecyclerView.ViewHolder implements MultiSwipe {
    final PilotListAdapter adapter;
    /**
     * Assigned outside this class; it must be set before any listener or swipe callback runs,
     * since they all dereference it.
     */
    PilotListItem item;
    RelativeLayout frame;
    AppCompatTextView name;
    AppCompatTextView surname;
    AppCompatTextView positionText;
    ImageView selectIcon;
    RelativeLayout defaultLayout;

    public PilotViewHolder(PilotListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        frame = (RelativeLayout) itemView.findViewById(R.id.frame);
        name = (AppCompatTextView) itemView.findViewById(R.id.name);
        surname = (AppCompatTextView) itemView.findViewById(R.id.surname);
        positionText = (AppCompatTextView) itemView.findViewById(R.id.positionText);
        selectIcon = (ImageView) itemView.findViewById(R.id.selectIcon);
        defaultLayout = (RelativeLayout) itemView.findViewById(R.id.defaultLayout);

        PilotItemClickListener normalListener = new PilotItemClickListener(this, adapter);
        frame.setOnClickListener(normalListener);

        PilotItemLongClickListener longListener = new PilotItemLongClickListener(this, adapter);
        frame.setOnLongClickListener(longListener);

        PilotDefaultClickListener defaultListener = new PilotDefaultClickListener(this, adapter);
        defaultLayout.setOnClickListener(defaultListener);
    }

    // 1 = toggle selection, 2 = open the pilot after a short delay
    @Override
    public final Object onSwipeDone(int action) {
        // findPosition gives -1 when the pilot is not in the adapter's list.
        int position = findPosition(item);
        if (action == 1)  {
            // Besides redrawing the row, the new selected count is passed to
            // setSelectionLayoutVisible.
            item.isSelected = !item.isSelected;
            adapter.notifyItemChanged(position);
            PilotClickHandler eventHandler = (PilotClickHandler) adapter.clickListener;
            eventHandler.pilotList.setSelectionLayoutVisible(adapter.getSelectedCount());
        }
        else if (action == 2) {
            // The edit is posted on the window's decor view with a 100 ms delay. It runs on the UI
            // thread with the position captured now.
            final PilotSelectRunnable runnable = new PilotSelectRunnable(this, position);
            Activity activity = (Activity) adapter.context;
            View decorView = activity.getWindow().getDecorView();
            decorView.postDelayed(runnable, 100);
        }
        return null;
    }

    @Override
    public final RightSwipeList getRightSwipeList() {
        boolean useSelected = item.isSelected;
        if (useSelected) return adapter.rightSwipeListSelected;
        else return adapter.rightSwipeList;
    }

    @Override
    public final LeftSwipeList getLeftSwipeList() {
        // The left side uses the selected variant only when the adapter also allows removing a
        // selection by a swipe from the left.
        boolean useSelected = item.isSelected && adapter.removeSelectionBySwipeFromLeft;
        if (useSelected) return adapter.leftSwipeListSelected;
        else return adapter.leftSwipeList;
    }

    /**
     * Linear search by pilot id that returns the first match, so looking up pilot 7 in ids [5,7,9]
     * returns 1; a null list or no match gives -1.
     */
    public final int findPosition(PilotListItem item) {
        if (adapter.items == null)
            return -1;
        int itemsCount = adapter.items.size();
        for (int i = 0; i < itemsCount; i++) {
            long id = item.pilot.id;
            PilotListItem other = adapter.items.get(i);
            if (id == other.pilot.id) {
                return i;
            }
        }
        return -1;
    }
}
