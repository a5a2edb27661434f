/*
 * Row holder for the route editor list. It keeps its adapter and a RouteEditItem field and
 * implements MultiSwipe without supplying any swipe content.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

/**
 * ViewHolder for one row of the route editor list.
 */
public final class RouteItemViewHolder extends RecyclerView.ViewHolder implements MultiSwipe {
    /**
     * Not set by the constructor, so it starts as null.
     */
    RouteEditItem item;

    @Override
    public final LeftSwipeList getLeftSwipeList() {
        // Both swipe lists and the onSwipeDone result are null, so this holder gives the swipe
        // library no actions of its own.
        return null;
    }

    @Override
    public final RightSwipeList getRightSwipeList() {
        return null;
    }

    @Override
    public final Object onSwipeDone(int position) {
        return null;
    }

    final RouteEditAdapter adapter;

    public RouteItemViewHolder(RouteEditAdapter adapter, View viewItem) {
        super(viewItem);
        this.adapter = adapter;
    }
}
