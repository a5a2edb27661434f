package gps.ils.vor.glasscockpit.activities.download;

import android.view.View;


public final class DocsItemLongClickListener implements View.OnLongClickListener
{
	final DocListAdapter adapter;
	final RecyclerView.ViewHolder holder2;

	public DocsItemLongClickListener(final DocListAdapter adapterOwner, final RecyclerView.ViewHolder linkedHolder)
	{
		adapter = adapterOwner;
		holder2 = linkedHolder;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		if (DocListAdapter.getListener(adapter) != null)
		{
			final DocRowListener listener =  DocListAdapter.getListener(adapter);
			final int pos = holder2.f();
			((DocsItemCallback)listener).activity.showItemMenu(pos);
		}
		return true;
	}
}
