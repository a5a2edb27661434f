/*
 * Row holder for the route list that attaches a click listener and a long-click listener to the
 * row's frame view. It implements MultiSwipe but returns null for both swipe lists and for the
 * swipe result.
 */
package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class RouteViewHolder extends RecyclerView.ViewHolder implements MultiSwipe
{
	final RouteListAdapter adapter;
	/**
	 * Clickable part of the row, looked up by R.id.frame, so the row layout must contain that
	 * view.
	 */
	LinearLayoutCompat frame;

	public RouteViewHolder(RouteListAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;
		frame = itemView.findViewById(R.id.frame);
		frame.setOnClickListener(new RouteListClickListener(this, adapter));
		frame.setOnLongClickListener(new RouteItemLongClickListener(this, adapter));
	}

	@Override
	public final Object onSwipeDone(int mode)
	{
		return null;
	}

	@Override
	public final RightSwipeList getRightSwipeList()
	{
		return(null);
	}

	@Override
	public final LeftSwipeList getLeftSwipeList()
	{
		return(null);
	}
}
