/*
 * On a click, finds the country row's position for its NamedCode data and passes that data and
 * position to the adapter's SelectionListener, with the last argument false.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

/**
 * Passes the clicked country sub item to the selection listener.
 */
public final class SubItemSelectClickListener implements View.OnClickListener
{
	final CountryViewHolder holder;
	final AirspaceAdapter adapter;
	public SubItemSelectClickListener(CountryViewHolder holder, AirspaceAdapter adapter)
	{
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v)
	{
		int position = CountryViewHolder.findPosition(holder, (NamedCode) holder.item.data);
		((SelectionListener)AirspaceAdapter.getClickListener(holder.adapter)).onSelected((NamedCode) holder.item.data, position,
				false);
	}
}
