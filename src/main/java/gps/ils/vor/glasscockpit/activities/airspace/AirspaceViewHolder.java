/*
 * Holds the views of one airspace row and wires its gestures: a click and a long click on the
 * frame, and a touch on the main icon, each go to their own listener bound to this holder and the
 * adapter. The item field is the row's data and is read by every swipe and gesture handler, which
 * cast its data to AirspaceItem. Through the MultiSwipe interface, the swipe lists offered depend
 * on whether the row is selected, and a finished swipe either toggles selection or opens the item.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.views.TagView;

import com.github.ygngy.multiswipe.LeftSwipeList;
import com.github.ygngy.multiswipe.MultiSwipe;
import com.github.ygngy.multiswipe.RightSwipeList;

/**
 * Row's view holder.
 */
public final class AirspaceViewHolder extends RecyclerView.ViewHolder implements MultiSwipe
{
	final AirspaceAdapter adapter;
	/**
	 * Row data shown by this holder; its data must be an AirspaceItem for the swipe code.
	 */
	ListItem item;

	LinearLayoutCompat tagLayout;
	TagView tagIcon;
	TextView issueType;
	TextView altPosition;
	TextView name;
	TextView code;
	TextView airspaceClass;
	TextView vhfs;
	TextView topValue;
	TextView bottomValue;
	ImageView mainIcon;
	ImageView issueIcon;
	ImageView selectIcon;
	LinearLayoutCompat publishInfo;
	ImageView aupIcon;
	TextView aupTime;

	RelativeLayout frame;

	public AirspaceViewHolder(AirspaceAdapter adapter, View view)
	{
		super(view);
		this.adapter = adapter;

		tagLayout = (LinearLayoutCompat) view.findViewById(R.id.tagLayout);
		tagIcon = (TagView) view.findViewById(R.id.tagIcon);
		issueType = (TextView) view.findViewById(R.id.issueType);
		altPosition = (TextView) view.findViewById(R.id.altPosition);
		name = (TextView) view.findViewById(R.id.name);
		code = (TextView) view.findViewById(R.id.code);
		airspaceClass = (TextView) view.findViewById(R.id.airspaceClass);
		vhfs = (TextView) view.findViewById(R.id.vhfs);
		topValue = (TextView) view.findViewById(R.id.topValue);
		bottomValue = (TextView) view.findViewById(R.id.bottomValue);
		mainIcon = (ImageView) view.findViewById(R.id.mainIcon);
		issueIcon = (ImageView) view.findViewById(R.id.issueIcon);
		selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
		publishInfo = (LinearLayoutCompat) view.findViewById(R.id.publishInfo);
		aupIcon = (ImageView) view.findViewById(R.id.aupIcon);
		aupTime = (TextView) view.findViewById(R.id.aupTime);

		frame = (RelativeLayout) view.findViewById(R.id.frame);
		frame.setOnClickListener(new ItemClickListener(this, adapter));
		frame.setOnLongClickListener(new ItemLongClickListener(this, adapter));
		mainIcon.setOnTouchListener(new ItemTouchListener(this, adapter));
	}
	
	/*********************************************** MultiSwipe Part **************************************************/

	@Override
	public Object onSwipeDone(int direction)
	{
		// The position is looked up by airspace id in the adapter's items, so it matches the item
		// this holder shows now.
		int position = AirspaceAdapter.indexOfId(AirspaceAdapter.getItems(adapter), ((AirspaceItem)item.data).id);

		switch (direction)
		{
		case 1: // Select or deselect
			// After the flag flips, the row is redrawn and the list's selection bar gets the new
			// selected count; the list is reached through the adapter's click listener, which must
			// be a SelectionListener.
			item.isSelected = !item.isSelected;
			adapter.notifyItemChanged(position);
			AirspaceList.updateSelectionLayout(((SelectionListener)AirspaceAdapter.getClickListener(adapter)).airspaceList,
					adapter.countSelected());
			break;
			
		case 2: // Open item
			final View view = ((Activity)AirspaceAdapter.getContext(adapter)).getWindow().getDecorView();
			// Opening is posted on the window's decor view with a 100 ms delay instead of running
			// at once.
			view.postDelayed(new OpenItemRunnable(this, position), 100);
			break;
		}
		// Returns null for every direction; directions other than 1 and 2 do nothing.
		return null;
	}
	
	@Override
	public RightSwipeList getRightSwipeList()
	{
		// A selected row gets the adapter's alternate right swipe list, any other row the default
		// one.
		if (item.isSelected) return AirspaceAdapter.getRightSwipeListSelected(adapter);
		return AirspaceAdapter.getRightSwipeList(adapter);
	}
	
	@Override
	public LeftSwipeList getLeftSwipeList()
	{
		// A selected row gets the alternate left list only when the adapter allows removing
		// selection by a swipe from the left; otherwise the default left list is used.
		if (item.isSelected && AirspaceAdapter.getRemoveSelectionBySwipeFromLeft(adapter))
			return AirspaceAdapter.getLeftSwipeListSelected(adapter);
		
		return AirspaceAdapter.getLeftSwipeList(adapter);
	}
}
