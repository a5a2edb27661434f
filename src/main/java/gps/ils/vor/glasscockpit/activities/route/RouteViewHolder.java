package gps.ils.vor.glasscockpit.activities.route;

import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import gps.ils.vor.glasscockpit.R;
import selection.ItemSelectable;
import selection.NormalStyle;
import selection.RowStyle;

/**
 * Binds click and long-click listeners to the row frame once, when the holder is created.
 */
public final class RouteViewHolder extends RecyclerView.ViewHolder implements ItemSelectable
{
	final RouteListAdapter adapter;
	LinearLayoutCompat frame;

	public RouteViewHolder(RouteListAdapter adapter, View itemView)
	{
		super(itemView);
		this.adapter = adapter;
		frame = itemView.findViewById(R.id.frame);
		frame.setOnClickListener(new RouteListClickListener(this, adapter));
		frame.setOnLongClickListener(new RouteItemLongClickListener(this, adapter));
	}

	/**
	 * Selection styling is not applied by this holder, so both style getters return null.
	 */
	@Override
	public final void setItemState(int mode)
	{
	}

	@Override
	public final RowStyle getRowStyle()
	{
		return(null);
	}

	@Override
	public final NormalStyle getNormalStyle()
	{
		return(null);
	}
}
