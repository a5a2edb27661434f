/*
 * A long press on the sub item row plays long-tap feedback and calls goBack on the airspace list,
 * reached through the adapter's click listener, which must be a SelectionListener.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Goes back on a long click of the sub item.
 */
public final class SubItemLongClickListener implements View.OnLongClickListener
{
	final SubItemViewHolder holder;
	final AirspaceAdapter adapter;
	public SubItemLongClickListener(SubItemViewHolder holder, AirspaceAdapter adapter)
	{
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public boolean onLongClick(View v)
	{
		AppUtils.playLongTapFeedback(AirspaceAdapter.getContext(holder.adapter), 100);
		AirspaceList list = ((SelectionListener)AirspaceAdapter.getClickListener(holder.adapter)).airspaceList;
		list.goBack();
		// Returning true consumes the long press, so no ordinary click follows it.
		return true;
	}
}
