package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;

import v1.ActionMenu;
import v1.ItemSelectable;
import v1.SwipeBackground;

/**
 * Subitem's view holder.
 */
public final class SubItemViewHolder extends RecyclerView.ViewHolder implements ItemSelectable
{
	/**
	 * Only the adapter is kept; the row has no item data.
	 */
	final AirspaceAdapter adapter;
	LinearLayoutCompat frame;
	
	public SubItemViewHolder(AirspaceAdapter adapter, View view)
	{
		super(view);
		this.adapter = adapter;

		frame = (LinearLayoutCompat) view.findViewById(R.id.frame);
		frame.setOnClickListener(new SubItemOpenClickListener(this, adapter));
		frame.setOnLongClickListener(new SubItemLongClickListener(this, adapter));
	}
	
	@Override
	public void onSelectionAction(int direction) {
		// The sub item does not support selection.
	}

	/**
	 * Null means the sub item has no swipe background.
	 */
	@Override
	public SwipeBackground getSelectBackground()
	{
		return null;
	}

	/**
	 * Null means the sub item has no swipe action menu.
	 */
	@Override
	public ActionMenu getActionMenu()
	{
		return null;
	}
}
