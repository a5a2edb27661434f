/*
 * A list row that stands for the parent level. Its frame sends both taps and long presses to the
 * list's goBackToParent. A tap passes false and a long press passes true, and the two listeners
 * hold this holder so they can reach the adapter. It implements MultiSwipe but returns null for
 * both swipe lists and for the swipe result, so no swipe actions are offered.
 */
package gps.ils.vor.glasscockpit.activities.navitem;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.views.NavItemIcon;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.RightSwipeList;

public final class BackViewHolder extends RecyclerView.ViewHolder implements MultiSwipe {

	NavItemIcon navItemIcon;
	LinearLayoutCompat frame;
	/**
	 * Read by the click listeners through the holder to reach the adapter's click listener and
	 * context.
	 */
	final NavItemAdapter adapter;

	public BackViewHolder(NavItemAdapter adapter, View view) {
		super(view);
		this.adapter = adapter;
		navItemIcon = view.findViewById(R.id.navItemIcon);
		frame = view.findViewById(R.id.frame);
		frame.setOnClickListener(
				new FrameClickListener(this, adapter) );
		
        frame.setOnLongClickListener(
                new FrameLongClickListener(this, adapter) );
	}
	
	@Override
	public final Object onSwipeDone(int action) {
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
