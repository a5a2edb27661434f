/*
 * Clears the DownloadTopoMap info as soon as the list starts to move.
 */
package gps.ils.vor.glasscockpit.activities.download;

import androidx.recyclerview.widget.RecyclerView;

/** Clears the info when the state is not 0*/
public final class TopoMapScrollListener extends RecyclerView.OnScrollListener
{
	final DownloadTopoMap activity;

	public TopoMapScrollListener(final DownloadTopoMap linkedActivity)
	{
		activity = linkedActivity;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, final int newState)
	{
		// RecyclerView state 0 is SCROLL_STATE_IDLE, so both dragging and settling clear the info,
		// while returning to idle leaves it alone.
		if (newState != 0)
			activity.clearInfo();
	}
}
