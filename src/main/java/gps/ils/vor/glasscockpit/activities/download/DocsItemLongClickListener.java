/*
 * Long-click handler for one docs list row: it fetches the adapter's current KeyButtonListener and
 * asks that listener's DownloadDocs activity to show the item menu at the row's position.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.recyclerview.widget.RecyclerView;

import android.view.View;


public final class DocsItemLongClickListener implements View.OnLongClickListener
{
	final DocListAdapter adapter;
	final RecyclerView.ViewHolder holder;

	public DocsItemLongClickListener(final DocListAdapter adapterOwner, final RecyclerView.ViewHolder linkedHolder)
	{
		adapter = adapterOwner;
		holder = linkedHolder;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		if (DocListAdapter.getListener(adapter) != null)
		{
			final KeyButtonListener listener =  DocListAdapter.getListener(adapter);
			// getAdapterPosition is read at click time and can be RecyclerView.NO_POSITION (-1)
			// while the adapter is updating.
			final int pos = holder.getAdapterPosition();
			((DocsItemCallback)listener).activity.showItemMenu(pos);
		}
		// Returns true, so the long click is consumed even when no listener is set.
		return true;
	}
}
