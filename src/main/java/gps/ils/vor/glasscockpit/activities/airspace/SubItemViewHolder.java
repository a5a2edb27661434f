/*
 * View holder for the sub item row: a click and a long click on its frame are each routed to their
 * own listener bound to this holder and the adapter. It takes no part in swiping, offering no
 * swipe lists and doing nothing when a swipe ends.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.RightSwipeList;

/**
 * Subitem's view holder.
 */
public final class SubItemViewHolder extends RecyclerView.ViewHolder implements MultiSwipe
{
	final AirspaceAdapter adapter;
	/**
	 * Clickable root of the row; both listeners are attached to it.
	 */
	LinearLayoutCompat frame;
	
	public SubItemViewHolder(AirspaceAdapter adapter, View view)
	{
		super(view);
		this.adapter = adapter;

		frame = (LinearLayoutCompat) view.findViewById(R.id.frame);
		frame.setOnClickListener(new SubItemBackClickListener(this, adapter));
		frame.setOnLongClickListener(new SubItemLongClickListener(this, adapter));
	}
	
	@Override
	public Object onSwipeDone(int direction) {
		// The sub item does not support selection.
		return null;
	}

	@Override
	public RightSwipeList getRightSwipeList()
	{
		return null;
	}

	@Override
	public LeftSwipeList getLeftSwipeList()
	{
		return null;
	}
}
