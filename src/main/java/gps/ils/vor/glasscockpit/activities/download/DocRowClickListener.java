/*
 * Row click handler for DocListAdapter. It reads the adapter's listener, takes the holder's
 * current adapter position and opens that item on the listener's activity.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;


public final class DocRowClickListener implements View.OnClickListener
{
	final DocListAdapter adapter;
	final RecyclerView.ViewHolder holder;

	public DocRowClickListener(final DocListAdapter adapterOwner, final RecyclerView.ViewHolder linkedHolder)
	{
		adapter = adapterOwner;
		holder = linkedHolder;
	}

	@Override
	public final void onClick(View v)
	{
		// Clicks before a listener is set are dropped.
		if (DocListAdapter.getListener(adapter) != null)
		{
			final KeyButtonListener listener = DocListAdapter.getListener(adapter);
			// The position is read at click time, so it follows list changes; RecyclerView gives
			// -1 while a row is being removed, and that value is passed on unchanged.
			final int pos = holder.getAdapterPosition();
			// The listener is cast to DocsItemCallback, so any other listener type throws here.
			DownloadDocs.openListItem(((DocsItemCallback)listener).activity, pos);
		}
	}
}
