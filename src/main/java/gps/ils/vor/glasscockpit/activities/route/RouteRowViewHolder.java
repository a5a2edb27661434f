/*
 * RecyclerView holder for one saved-route row in the route list, also acting as that row's
 * MultiSwipe target. The constructor caches the row's text and icon views once; binding code fills
 * them and assigns item. Taps, long taps and swipes all read item and the shared adapter at event
 * time, so a recycled holder acts on the route it currently shows. Swipe action 1 edits the
 * selection in place, while action 2 defers its work to RouteListUpdateRunnable.
 */
package gps.ils.vor.glasscockpit.activities.route;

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

// View holder of a row in the route list.
public final class RouteRowViewHolder extends RecyclerView.ViewHolder implements MultiSwipe {
    AppCompatTextView aircraft;
    View aircraftDot;
    /**
     * All context, item list and listener lookups pass through this adapter, which both row
     * listeners also hold.
     */
    final RouteListAdapter adapter;
    /**
     * Assigned during binding; the swipe methods dereference it, so a swipe before binding throws.
     */
    RouteListItem item;
    AppCompatTextView name;
    AppCompatTextView notes;
    RelativeLayout frame;
    AppCompatTextView fuel;
    AppCompatTextView totalTimeDist;
    ImageView selectIcon;
    AppCompatTextView wpts;
    ImageView windIcon;

    // Binds the row views and sets the tap and long tap listeners on the row frame.
    public RouteRowViewHolder(final RouteListAdapter adapter, View view) {
        super(view);
        this.adapter = adapter;
        this.windIcon = view.findViewById(R.id.windIcon);
        this.name = view.findViewById(R.id.routeName);
        this.fuel = view.findViewById(R.id.routeFuel);
        this.notes = view.findViewById(R.id.routeNotes);
        this.wpts = view.findViewById(R.id.routeWpts);
        this.aircraftDot = view.findViewById(R.id.activeAircraftDot);
        this.aircraft = view.findViewById(R.id.aircraft);
        this.totalTimeDist = view.findViewById(R.id.totalTimeDist);
        this.selectIcon = view.findViewById(R.id.selectIcon);
        // Tap and long tap are attached to the frame, not the root view, so only the frame
        // receives them.
        RelativeLayout frame = view.findViewById(R.id.frame);
        this.frame = frame;
        frame.setOnClickListener(new RouteItemClickListener(this, adapter));
        this.frame.setOnLongClickListener(new RouteRowLongClickListener(this, adapter));
    }

    // Action 1 toggles the selection and updates the bottom buttons;
    // action 2 posts a delayed update for this row.
    @Override // MultiSwipe
    public Object onSwipeDone(int action) {
        // The index is looked up on each call because the holder may have been rebound to another
        // row.
        int position = RouteListAdapter.indexOfItem(this.adapter, this.item);
        // Values other than 1 and 2 do nothing; action 2 posts a RouteListUpdateRunnable 100 ms
        // later on the window's decor view, carrying the index captured above.
        if (action == 1) {
            RouteListItem rli = this.item;
            // The bottom buttons are updated from the adapter's new selection count right after
            // the toggle.
            rli.isSelected = !rli.isSelected;
            // Redraws just this row so its select icon shows the flipped flag; e.g. three selected
            // rows plus this one toggled on give updateBottomLayouts(4).
            this.adapter.notifyItemChanged(position);
            ((RouteListItemListener) RouteListAdapter.getClickListener(this.adapter)).routeList.updateBottomLayouts(this.adapter.countSelected());
        } else if (action == 2) {
            ((Activity) RouteListAdapter.getContext(this.adapter)).getWindow().getDecorView().postDelayed(new RouteListUpdateRunnable(this, position), 100L);
        }
        return null;
    }

    /**
     * Chosen on every call, so after a toggle the very next swipe already uses the other style.
     */
    @Override // MultiSwipe
    public RightSwipeList getRightSwipeList() {
        // Selected rows use the selected right-swipe style.
        return this.item.isSelected ? RouteListAdapter.getRightSwipeListSelected(this.adapter) : RouteListAdapter.getRightSwipeList(this.adapter);
    }

    @Override // MultiSwipe
    public LeftSwipeList getLeftSwipeList() {
        // The selected left-swipe style applies only when the row is selected and removal by left
        // swipe is enabled.
        return (!this.item.isSelected || !RouteListAdapter.isRemoveSelectionBySwipeFromLeft(this.adapter)) ? RouteListAdapter.getLeftSwipeList(this.adapter) : RouteListAdapter.getLeftSwipeListSelected(this.adapter);
    }
}
