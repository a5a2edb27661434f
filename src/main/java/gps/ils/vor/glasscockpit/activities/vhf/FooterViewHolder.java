/*
 * Holds the list's footer row and wires its frame view. A tap goes to HideSearchClickListener,
 * which calls the activity's goBack. A long press goes to ResetSearchLongClickListener. Both
 * listeners reach the activity through the adapter's click callback.
 */
package gps.ils.vor.glasscockpit.activities.vhf;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

/**
 * Footer row holder; it takes part in neither selection nor swipe styling, so every MultiSwipe
 * method is a no-op or returns null.
 */
public final class FooterViewHolder extends RecyclerView.ViewHolder implements MultiSwipe {
    final VhfListAdapter adapter;
    LinearLayoutCompat frame;

    public FooterViewHolder(final VhfListAdapter adapter, final View view) {
        super(view);
        this.adapter = adapter;
        // The inflated layout must contain a view with id frame; otherwise the listener calls
        // below dereference null.
        this.frame = view.findViewById(R.id.frame);
        this.frame.setOnClickListener(new HideSearchClickListener(this, adapter));
        this.frame.setOnLongClickListener(new ResetSearchLongClickListener(this, adapter));
    }

    @Override
    public final Object onSwipeDone(final int n) {
        return null;
    }

    @Override
    public final RightSwipeList getRightSwipeList() {
        return null;
    }

    @Override
    public final LeftSwipeList getLeftSwipeList() {
        return null;
    }
}
