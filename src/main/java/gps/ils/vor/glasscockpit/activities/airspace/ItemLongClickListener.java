/*
 * Handles a long press on an airspace row: it plays long-tap feedback, finds the row's current
 * index by airspace id in the adapter's items, and asks the airspace list, reached through the
 * adapter's SelectionListener, to show the context menu for that index. Returning true consumes
 * the long press, so no ordinary click follows it.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

import gps.ils.vor.glasscockpit.data.airspace.AirspaceItem;
import gps.ils.vor.glasscockpit.tools.AppUtils;

/**
 * Shows the item menu when a user long-clicks on an airspace list row.
 */
public final class ItemLongClickListener implements View.OnLongClickListener
{
	final AirspaceViewHolder holder;
	final AirspaceAdapter adapter;
	public ItemLongClickListener(AirspaceViewHolder holder, AirspaceAdapter adapter)
	{ this.holder = holder; this.adapter = adapter; }
	
	@Override
	public boolean onLongClick(View v)
	{
		AppUtils.playLongTapFeedback(AirspaceAdapter.getContext(holder.adapter), 100);

		AirspaceItem item = (AirspaceItem) holder.item.data;

		int index = AirspaceAdapter.indexOfId(AirspaceAdapter.getItems(holder.adapter), item.id);
		SelectionListener listener = (SelectionListener) AirspaceAdapter.getClickListener(holder.adapter);

		listener.airspaceList.showItemContextMenu(index);
		return true;
	}
}
