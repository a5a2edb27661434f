/*
 * Click handler that finds the airspace list through the adapter's click listener and calls its
 * goBack.
 */
package gps.ils.vor.glasscockpit.activities.airspace;

import android.view.View;

/**
 * Goes back on a click of the sub item.
 */
public final class SubItemBackClickListener implements View.OnClickListener
{
	final SubItemViewHolder holder;
	final AirspaceAdapter adapter;
	public SubItemBackClickListener(SubItemViewHolder holder, AirspaceAdapter adapter)
	{
		this.holder = holder;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v)
	{
		// Any click on the sub item row goes back, whatever it shows.
		AirspaceList list = ((SelectionListener)AirspaceAdapter.getClickListener(holder.adapter)).airspaceList;
		list.goBack();
	}
}
